package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

public class CRLCertStatusManagerParameters implements
		CertStatusManagerParameters {

	public CRLCertStatusManagerParameters() {
		userDefinedCompleteCRLs = new CRLs();
		userDefinedDeltaCRLs = new CRLs();
	}

	private boolean verifyCRL = false;

	private boolean useDeltaCRL;
	private boolean useUserDefinedCRL;

	private CRLs userDefinedCompleteCRLs;
	private CRLs userDefinedDeltaCRLs;

	private TrustManager crlIssuerManager;

	private boolean ignoreOldVersionCert = true;

	private boolean ignoreCACert = true;

	/**
	 * @return Returns the crlIssuerManager.
	 */
	public TrustManager getCrlIssuerManager() {
		return crlIssuerManager;
	}
	/**
	 * @param crlIssuerManager The crlIssuerManager to set.
	 */
	public void setCrlIssuerManager(TrustManager crlIssuerManager) {
		this.crlIssuerManager = crlIssuerManager;
	}
	/**
	 * @return Returns the ignoreCACert.
	 */
	public boolean isIgnoreCACert() {
		return ignoreCACert;
	}
	/**
	 * @param ignoreCACert The ignoreCACert to set.
	 */
	public void setIgnoreCACert(boolean ignoreCACert) {
		this.ignoreCACert = ignoreCACert;
	}
	/**
	 * @return Returns the ignoreOldVersionCert.
	 */
	public boolean isIgnoreOldVersionCert() {
		return ignoreOldVersionCert;
	}
	/**
	 * @param ignoreOldVersionCert The ignoreOldVersionCert to set.
	 */
	public void setIgnoreOldVersionCert(boolean ignoreOldVersionCert) {
		this.ignoreOldVersionCert = ignoreOldVersionCert;
	}
	/**
	 * @return Returns the useDeltaCRL.
	 */
	public boolean isUseDeltaCRL() {
		return useDeltaCRL;
	}
	/**
	 * @param useDeltaCRL The useDeltaCRL to set.
	 */
	public void setUseDeltaCRL(boolean useDeltaCRL) {
		this.useDeltaCRL = useDeltaCRL;
	}
	/**
	 * @return Returns the userDefinedCompleteCRLs.
	 */
	public CRLs getUserDefinedCompleteCRLs() {
		return userDefinedCompleteCRLs;
	}
	/**
	 * @param userDefinedCompleteCRLs The userDefinedCompleteCRLs to set.
	 */
	public void setUserDefinedCompleteCRLs(CRLs userDefinedCompleteCRLs) {
		this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
	}
	/**
	 * @return Returns the userDefinedDeltaCRLs.
	 */
	public CRLs getUserDefinedDeltaCRLs() {
		return userDefinedDeltaCRLs;
	}
	/**
	 * @param userDefinedDeltaCRLs The userDefinedDeltaCRLs to set.
	 */
	public void setUserDefinedDeltaCRLs(CRLs userDefinedDeltaCRLs) {
		this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
	}
	/**
	 * @return Returns the useUserDefinedCRL.
	 */
	public boolean isUseUserDefinedCRL() {
		return useUserDefinedCRL;
	}
	/**
	 * @param useUserDefinedCRL The useUserDefinedCRL to set.
	 */
	public void setUseUserDefinedCRL(boolean useUserDefinedCRL) {
		this.useUserDefinedCRL = useUserDefinedCRL;
	}
	public boolean isVerifyCRL() {
		return verifyCRL;
	}
	public void setVerifyCRL(boolean verifyCRL) {
		this.verifyCRL = verifyCRL;
	}
}
