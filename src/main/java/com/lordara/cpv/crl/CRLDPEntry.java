/*
 * Bundles what CRLManager.getCRL receives for one lookup: a distribution point, the certificate
 * issuer name, whether a delta or a base CRL is wanted, and a directory server URL. CRLChecker
 * builds one per distribution point and per delta candidate.
 */
package com.lordara.cpv.crl;

import com.lordara.asn1.useful.Name;
import com.lordara.x509.extensions.DistPoint;

public class CRLDPEntry {

	private DistPoint dp;
	private Name issuerName;
	private boolean forDeltaCRL;
	private String defaultDirectoryServer;

	/**
	 * Leaves every field null or false.
	 */
	public CRLDPEntry() {
	}
	/**
	 * Asks for a base CRL with the loopback LDAP server, the same default CRLChecker uses.
	 */
	public CRLDPEntry(DistPoint dp, Name issuerName) {
		this(dp, issuerName, false, "ldap://127.0.0.1");
	}

	public CRLDPEntry(DistPoint dp, Name issuerName,boolean forDeltaCRL, String directoryServerUrl) {
		this.dp = dp;
		this.issuerName = issuerName;
		this.forDeltaCRL = forDeltaCRL;
		this.defaultDirectoryServer=directoryServerUrl;
	}

	public String getDefaultDirectoryServer() {
		return defaultDirectoryServer;
	}
	
	public void setDefaultDirectoryServer(String defaultDirectoryServer) {
		this.defaultDirectoryServer = defaultDirectoryServer;
	}

	public DistPoint getDp() {
		return dp;
	}

	public void setDp(DistPoint dp) {
		this.dp = dp;
	}

	public boolean isForDeltaCRL() {
		return forDeltaCRL;
	}

	public void setForDeltaCRL(boolean forDeltaCRL) {
		this.forDeltaCRL = forDeltaCRL;
	}

	public Name getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(Name issuerName) {
		this.issuerName = issuerName;
	}

}
