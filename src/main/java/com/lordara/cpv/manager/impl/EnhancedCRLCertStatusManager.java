/*
 * Decides whether an X.509 certificate is unrevoked by checking it against CRLs, using settings
 * held in an EnhancedCRLCertStatusManagerParameters. Both engineIsValid forms first parse the
 * certificate's BasicConstraints and CRLDistPoints extensions and may return true early for
 * old-version or CA certificates. Otherwise they configure a CRLChecker from the parameters and
 * map its status to true, false or an UndeterminedCertStatusException. The parameters object is
 * fixed at construction and read on every call, so changes made to it later apply to later checks.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1Exception;
import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.crl.CertStatusInfo;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.Debug;
import com.lordara.x509.extensions.BasicConstraints;
import com.lordara.x509.extensions.CRLDistPoints;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class EnhancedCRLCertStatusManager extends CertStatusManagerSpi {
	
	/**
	 * Same object as the one handed to the superclass, kept with its concrete type so the
	 * CRL-specific getters can be called.
	 */
	private EnhancedCRLCertStatusManagerParameters params;
	
	/**
	 * Rejects any parameters object that is not EnhancedCRLCertStatusManagerParameters, including
	 * null, so params is always usable after construction.
	 */
	public EnhancedCRLCertStatusManager(CertStatusManagerParameters param) throws InvalidAlgorithmParameterException {
		super(param);
		if (!(param instanceof EnhancedCRLCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
					"Parameters must be CRLCertStatusCheckerParameters.");
		}
		params = (EnhancedCRLCertStatusManagerParameters)param;
	}

	/* (non-Javadoc)
	 * @see com.lordara.cpv.manager.CertStatusManagerSpi#engineIsValid(java.security.cert.X509Certificate)
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		// A missing extension and one that fails to parse both leave bc null; a parse error is
		// only reported to Debug, not thrown.
		byte[] extValue = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		try {
			if (extValue != null) bc = new BasicConstraints(extValue);
		} catch (ASN1Exception ae) {
			Debug.handleException(ae);
		}
		// With ignoreOldVersionCert false, a missing extension makes the status undetermined
		// rather than valid; with it true, processing goes on with bc null.
		if (bc == null && !params.isIgnoreOldVersionCert()) {
			throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}
		
		extValue = cert.getExtensionValue("2.5.29.31");
		CRLDistPoints cdp = null;
		try {
			if (extValue != null) cdp = new CRLDistPoints(extValue);
		} catch (ASN1Exception ae) {
			Debug.handleException(ae);
		}
		if (cdp == null && !params.isIgnoreOldVersionCert()) {
			throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
		}
		
		// getVersion returns 1, 2 or 3 for X.509 v1, v2 or v3, so this skip covers certificates
		// older than v3, and only when no user-defined CRLs are to be used.
		int version = cert.getVersion(); 
		
		if (params.isIgnoreOldVersionCert() && 
				(version == 1 || version == 2) &&
				!params.isUseUserDefinedCRL()) {
			return true;
		}
		
		// CA certificates skip the CRL lookup only when BasicConstraints was present; with bc null
		// this check is passed over and the CRL check runs.
		if (bc != null && params.isIgnoreCACert() && bc.isCA()) {
			return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,
				params.getCrlIssuerManager(),
				params.isVerifyCRL(),
				params.isUseDeltaCRL()
				);
		crlChecker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
		crlChecker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
		// Each reason code in the array is passed to the checker one call at a time; a null array
		// leaves the checker's reasons untouched.
		if (params.getConcernedReason() != null) {
			for(int i = 0; i < params.getConcernedReason().length; i++) {
				crlChecker.setConcernedReason(params.getConcernedReason()[i]);
			}
		}
		
		// User CRLs are looked up by this certificate; when none were added, the parameters return
		// empty CRLs objects rather than null.
		if (params.isUseUserDefinedCRL()) {
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
		}
		
		try {
			if (crlChecker == null) {
				throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
			}
			// UNREVOKED gives true and UNDETERMINED gives an exception; any other status, such as
			// a revoked one, reaches the final return false.
			int retv = crlChecker.getCertStatus();
			if (retv == CertStatusInfo.CERT_STATUS_UNREVOKED) {
				return true;
			}
			if (retv == CertStatusInfo.CERT_STATUS_UNREVOKED || retv == CertStatusInfo.CERT_STATUS_UNDETERMINED) {
				throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
			}
		} catch (CRLException ce) {
			// A CRL retrieval or parse failure is reported and rethrown as undetermined, so the
			// caller never gets false for it.
			Debug.handleException(ce);
			throw new UndeterminedCertStatusException(ce);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.lordara.cpv.manager.CertStatusManagerSpi#engineIsUsable()
	 */
	protected boolean engineIsUsable() {
		return true;
	}

	
	/**
	 * Runs the same steps as the one-argument form, but on the certificate in the inherited cert
	 * field, which must be set before this is called.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		byte[] extValue = cert.getExtensionValue("2.5.29.19");
		BasicConstraints bc = null;
		try {
			if (extValue != null) bc = new BasicConstraints(extValue);
		} catch (ASN1Exception ae) {
			Debug.handleException(ae);
		}
		if (bc == null && !params.isIgnoreOldVersionCert()) {
			throw new UndeterminedCertStatusException("Certificate does not have BasicConstraints extension.(Maybe old version certificate.)");
		}
		
		extValue = cert.getExtensionValue("2.5.29.31");
		CRLDistPoints cdp = null;
		try {
			if (extValue != null) cdp = new CRLDistPoints(extValue);
		} catch (ASN1Exception ae) {
			Debug.handleException(ae);
		}
		if (cdp == null && !params.isIgnoreOldVersionCert()) {
			throw new UndeterminedCertStatusException("Certificate does not have CRLDistributionPoint extension.(Maybe old version certificate.)");
		}
		
		int version = cert.getVersion(); 
		
		if (params.isIgnoreOldVersionCert() && 
				(version == 1 || version == 2) &&
				!params.isUseUserDefinedCRL()) {
			return true;
		}
		
		if (bc != null && params.isIgnoreCACert() && bc.isCA()) {
			return true;
		}
		
		CRLChecker crlChecker = new CRLChecker(cert,
				params.getCrlIssuerManager(),
				params.isVerifyCRL(),
				params.isUseDeltaCRL()
				);
		crlChecker.setLookUpCRLWithNoDP(params.isLookUpCRLWithNoDP());
		crlChecker.setDefaultDirectoryServerUrl(params.getDefaultDirectoryServerUrl());
		if (params.getConcernedReason() != null) {
			for(int i = 0; i < params.getConcernedReason().length; i++) {
				crlChecker.setConcernedReason(params.getConcernedReason()[i]);
			}
		}
		
		if (params.isUseUserDefinedCRL()) {
			crlChecker.setUserCRLs(params.getUserDefinedCompleteCRLs(cert));
			crlChecker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs(cert));
		}
		
		try {
			if (crlChecker == null) {
				throw new UndeterminedCertStatusException("an error occurred during making object of CRLChecker.");
			}
			int retv = crlChecker.getCertStatus();
			if (retv == CertStatusInfo.CERT_STATUS_UNREVOKED) {
				return true;
			}
			if (retv == CertStatusInfo.CERT_STATUS_UNREVOKED || retv == CertStatusInfo.CERT_STATUS_UNDETERMINED) {
				throw new UndeterminedCertStatusException("Certificate status cannot be checked.");
			}
		} catch (CRLException ce) {
			Debug.handleException(ce);
			throw new UndeterminedCertStatusException(ce);
		}
		return false;
	}
}
