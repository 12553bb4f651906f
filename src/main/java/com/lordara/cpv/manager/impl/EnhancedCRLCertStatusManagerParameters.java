/*
 * Holds the settings EnhancedCRLCertStatusManager reads for each check: flags for CRL
 * verification, delta CRLs, user-supplied CRLs, skipping old-version and CA certificates and
 * looking up CRLs with no distribution point, plus the CRL issuer trust manager, a default
 * directory URL and reason codes. User-supplied complete and delta CRLs live in two maps keyed by
 * certificate, filled through the add methods. ignoreOldVersionCert and ignoreCACert start true;
 * the other flags start false.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.x509.CRLs;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class EnhancedCRLCertStatusManagerParameters implements
		CertStatusManagerParameters {
	
	public EnhancedCRLCertStatusManagerParameters() {
		userDefinedCompleteCRLs = new HashMap();
		userDefinedDeltaCRLs = new HashMap();
	}
	
	private boolean verifyCRL = false;

	private boolean useDeltaCRL;
	private boolean useUserDefinedCRL;
	
	/**
	 * Maps each X509Certificate to a CRLs list; lookups use Certificate.equals, which compares
	 * encoded forms, so a separately decoded copy of the same certificate finds the same entry.
	 */
	private HashMap userDefinedCompleteCRLs;
	private HashMap userDefinedDeltaCRLs;
	
	private TrustManager crlIssuerManager;
	
	private boolean ignoreOldVersionCert = true;
	
	private boolean ignoreCACert = true;
	
	private boolean lookUpCRLWithNoDP;
	
	private String defaultDirectoryServerUrl;
	
	private int[] concernedReason;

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
	 * @param ignoreErrorOfCDP The ignoreOldVersionCert to set.
	 */
	public void setIgnoreOldVersionCert(boolean ignoreErrorOfCDP) {
		this.ignoreOldVersionCert = ignoreErrorOfCDP;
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
	public CRLs getUserDefinedCompleteCRLs(X509Certificate cert) {
		// Returns the stored list itself, so later adds for this certificate show through it; a
		// certificate with no entry gets a new empty CRLs that is not stored.
		CRLs retv = (CRLs)userDefinedCompleteCRLs.get(cert);
		return (retv != null) ? retv : new CRLs(); 
	}
	/**
	 * @param userDefinedCompleteCRLs The userDefinedCompleteCRLs to set.
	 */
	public void setUserDefinedCompleteCRLs(HashMap userDefinedCompleteCRLs) {
		// Replaces the whole map; it must be non-null and hold only CRLs values, since the get and
		// add methods dereference it and cast each value.
		this.userDefinedCompleteCRLs = userDefinedCompleteCRLs;
	}
	
	public void addUserDefinedCompleteCRL(X509Certificate cert, X509CRL crl) {
		// Creates and stores the per-certificate list on first use, so repeated calls for one
		// certificate append to a single CRLs.
		CRLs arr = (CRLs)userDefinedCompleteCRLs.get(cert);
		if (arr == null) {
			arr = new CRLs();
			userDefinedCompleteCRLs.put(cert, arr);
		}
		arr.add(crl);
	}
	/**
	 * @return Returns the userDefinedDeltaCRLs.
	 */
	public CRLs getUserDefinedDeltaCRLs(X509Certificate cert) {
		// Same lookup as the complete-CRL getter, on the delta map; an absent entry yields a fresh
		// empty CRLs that is not stored.
		CRLs retv = (CRLs)userDefinedDeltaCRLs.get(cert);
		return (retv != null) ? retv : new CRLs();
	}
	/**
	 * @param userDefinedDeltaCRLs The userDefinedDeltaCRLs to set.
	 */
	public void setUserDefinedDeltaCRLs(HashMap userDefinedDeltaCRLs) {
		this.userDefinedDeltaCRLs = userDefinedDeltaCRLs;
	}
	
	public void addUserDefinedDeltaCRLs(X509Certificate cert, X509CRL crl) {
		CRLs arr = (CRLs)userDefinedDeltaCRLs.get(cert);
		if (arr == null) {
			arr = new CRLs();
			userDefinedDeltaCRLs.put(cert, arr);
		}
		arr.add(crl);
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
	public String getDefaultDirectoryServerUrl() {
		return defaultDirectoryServerUrl;
	}
	public void setDefaultDirectoryServerUrl(String defaultDirectoryServerUrl) {
		this.defaultDirectoryServerUrl = defaultDirectoryServerUrl;
	}
	public boolean isLookUpCRLWithNoDP() {
		return lookUpCRLWithNoDP;
	}
	public void setLookUpCRLWithNoDP(boolean lookUpCRLWithNoDP) {
		this.lookUpCRLWithNoDP = lookUpCRLWithNoDP;
	}
	/**
	 * Returns the stored array itself; EnhancedCRLCertStatusManager passes each element to the
	 * checker, and null means no reasons are set.
	 */
	public int[] getConcernedReason() {
		return concernedReason;
	}
	public void setConcernedReason(int[] concernedReason) {
		this.concernedReason = concernedReason;
	}
}
