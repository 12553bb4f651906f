/*
 * Decides whether a certificate is revoked. It first checks the certificate's extensions and
 * accepts old, CA or self-signed certificates early; otherwise it asks a CRLChecker built from the
 * stored parameters. True means not revoked and false means revoked.
 * UndeterminedCertStatusException means the status could not be settled.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.cpv.crl.CRLChecker;
import com.lordara.cpv.crl.CertStatusInfo;
import com.lordara.cpv.exception.CRLException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;

public class CRLCertStatusManager extends CertStatusManagerSpi {

    private CRLCertStatusManagerParameters params;
    private boolean isDebug = false;

    /**
     * Rejects other parameter classes, because every later step reads its options through
     * CRLCertStatusManagerParameters.
     */
    public CRLCertStatusManager(CertStatusManagerParameters params)
        throws InvalidAlgorithmParameterException{
        super(params);
        if(! (params instanceof CRLCertStatusManagerParameters)){
            throw new InvalidAlgorithmParameterException(
                "Parameters must be CRLCertStatusCheckerParameters.");
        }
        this.params = (CRLCertStatusManagerParameters)params;
    }

	protected boolean engineIsValid(X509Certificate cert)
		throws UndeterminedCertStatusException{
		byte[] extValue = cert.getExtensionValue("2.5.29.19");
		com.lordara.x509.extensions.BasicConstraints bc = null;
		try{
			if(extValue != null){
				bc =
					new com.lordara.x509.extensions.BasicConstraints(extValue);
			}
		}
		catch(com.lordara.asn1.ASN1Exception e){
			com.lordara.cpv.util.Debug.handleException(e);
		}
		// A missing BasicConstraints is fatal only when old-version certificates are not ignored;
		// otherwise bc stays null, so the CA shortcut below cannot fire.
		if(bc == null){
			if(! params.isIgnoreOldVersionCert()){
				throw new UndeterminedCertStatusException(
					"Certificate does not have BasicConstraints extension."
						+"(Maybe old version certificate.)");

			}
		}

		extValue = cert.getExtensionValue("2.5.29.31");
		com.lordara.x509.extensions.CRLDistPoints cdp = null;
		try{
			if(extValue != null){
				cdp = new com.lordara.x509.extensions.CRLDistPoints(extValue);
			}
		}
		catch(com.lordara.asn1.ASN1Exception e){
			com.lordara.cpv.util.Debug.handleException(e);
		}
		if(cdp == null){
			if(! params.isIgnoreOldVersionCert()){
				throw new UndeterminedCertStatusException(
					"Certificate does not have CRLDistributionPoint extension."
						+"(Maybe old version certificate.)");
			}
		}

		// getVersion returns 1, 2 or 3. For example, ignoreOldVersionCert true, version 1 and no
		// user CRLs returns true at once. With user CRLs enabled, the same certificate still goes
		// on to the CRL check.
		int version = cert.getVersion();
		if(params.isIgnoreOldVersionCert()
			&& (version == 1 || version == 2) &&
				! params.isUseUserDefinedCRL()){
			return true;
		}

		//return if the certificate is self-signed(such as root CA)
		if(bc != null && params.isIgnoreCACert() && bc.isCA()){
			if(isDebug){
				System.out.println(new StringBuffer("ROOT CA 인증서 : [")
					.append(cert).append("]").toString());
			}
			return true;
		}
		if (isSelfSigned(cert)) {
			if(isDebug){
				System.out.println(new StringBuffer("ROOT CA 인증서 : [")
					.append(cert).append("]").toString());
			}
			return true;
		}


		CRLChecker checker =	new CRLChecker(
			cert, params.getCrlIssuerManager(), params.isVerifyCRL(),
				params.isUseDeltaCRL());

		// User-supplied complete and delta CRLs reach the checker only when that option is on, and
		// they are set before getCertStatus runs.
		if(params.isUseUserDefinedCRL()){
			checker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}

		try{
			if(checker == null){
				throw new UndeterminedCertStatusException(
					"an error occurred during making object of CRLChecker.");
			}

			int status = checker.getCertStatus();//0 : revoked. -1 : valid.
			// Only UNREVOKED gives true and UNDETERMINED raises an exception; any other status,
			// such as revoked, gives false.
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}
			else if(status == CertStatusInfo.CERT_STATUS_UNREVOKED
				|| status == CertStatusInfo.CERT_STATUS_UNDETERMINED){
				throw new UndeterminedCertStatusException(
					"Certificate status cannot be checked.");
			}
			else{
				return false;
			}
		}
		catch(CRLException e){
			com.lordara.cpv.util.Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}

	/**
	 * Reports the manager as usable without looking at any state.
	 */
	protected boolean engineIsUsable(){
		return true;
	}

	/**
	 * Two-step test: the issuer and subject DN strings must be equal, and then the certificate
	 * must verify with its own public key. Any exception from verify, such as a signature by
	 * another key or an unsupported algorithm, gives false.
	 */
	private static boolean isSelfSigned(X509Certificate cert){
		if(! cert.getIssuerDN().toString().equals(
				cert.getSubjectDN().toString())){
			return false;
		}
		try{
			cert.verify(cert.getPublicKey());
			return true;
		}
		catch(Exception e){
			return false;
		}
	}

	/**
	 * Applies the same decision as engineIsValid(X509Certificate) to the field cert, which
	 * engineSetCertificate must set first; failures are also sent to the core logger before the
	 * throw.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException{
		byte[] extValue = cert.getExtensionValue("2.5.29.19");
		com.lordara.x509.extensions.BasicConstraints bc = null;
		try{
			if(extValue != null){
				bc =
					new com.lordara.x509.extensions.BasicConstraints(extValue);
			}
		}
		catch(com.lordara.asn1.ASN1Exception e){
			com.lordara.cpv.util.Debug.handleException(e);
		}
		if(bc == null && ! params.isIgnoreOldVersionCert()){
			com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.ERROR,
				"X.509 인증서 확장 필드에 BasicConstraints 가 존재하지 않습니다."
				+"(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다");
			throw new UndeterminedCertStatusException(
				"there is not BasicConstraints in extension field of "
					+"X509 certificate (certificate under version 3 "
					+"does not support CRL)");
		}

		extValue = cert.getExtensionValue("2.5.29.31");
		com.lordara.x509.extensions.CRLDistPoints cdp = null;
		try{
			if(extValue != null){
				cdp = new com.lordara.x509.extensions.CRLDistPoints(extValue);
			}
		}
		catch(com.lordara.asn1.ASN1Exception e){
			com.lordara.cpv.util.Debug.handleException(e);
		}
		if(cdp == null && ! params.isIgnoreOldVersionCert()){
			com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.ERROR,
				"X.509 인증서 확장 필드에 CRLDistributionPoint"
					+" 가 존재하지 않습니다."
					+"(버전 3 보다 낮은 버전의 인증서는 CRL 을 지원하지 않습니다.");
			throw new UndeterminedCertStatusException(
				"there is not CRLDistributionPoint in extension field of "
					+"X509 certificate. (certificate under version 3 does "
					+"not support CRL)");
		}

		int version = cert.getVersion();
		if(params.isIgnoreOldVersionCert()
			&& (version == 1 || version == 2)
				&& ! params.isUseUserDefinedCRL()){
			return true;
		}

		//return if the certificate is self-signed(such as root CA)
		if(bc != null && params.isIgnoreCACert() && bc.isCA()){
			return true;
		}
		if (isSelfSigned(cert)) {
			if(isDebug){
				System.out.println( new StringBuffer("Root Ca인증서 : [ ")
					.append( cert ).append(" ]").toString() );
			}
			return true;
		}


		//should check the certificate
		CRLChecker checker =	new CRLChecker(
			cert, params.getCrlIssuerManager(), params.isVerifyCRL(),
				params.isUseDeltaCRL());

		if(params.isUseUserDefinedCRL()){
			checker.setUserCRLs(params.getUserDefinedCompleteCRLs());
			checker.setUserDeltaCRLs(params.getUserDefinedDeltaCRLs());
		}

		try{
			if(checker == null){
				com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.ERROR,
					"an error occurred during making object of CRLChecker");
				throw new UndeterminedCertStatusException(
						"CRLCheck 객체 생성 중 에러가 발생했습니다.");
			}

			int status = checker.getCertStatus();//0 : revoked. -1 : valid
			if(status == CertStatusInfo.CERT_STATUS_UNREVOKED){
				return true;
			}
			else if(	status == CertStatusInfo.CERT_STATUS_UNREVOKED
				|| status == CertStatusInfo.CERT_STATUS_UNDETERMINED){
				com.lordara.core.INISAFECore.CoreLogger(com.lordara.core.INISAFECore.ERROR,
					"인증서의 상태를 검증할 수 없습니다."
						+" 네트워크 상태를 점검하세요.");
				throw new UndeterminedCertStatusException(
						"cannot verify certificate status, "
							+"check network state.");
			}
			else{
				return false;
			}
		}
		catch(CRLException e){
			com.lordara.cpv.util.Debug.handleException(e);
			throw new UndeterminedCertStatusException(e);
		}
	}
}
