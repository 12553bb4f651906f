/*
 * Puts several certificate status checkers behind one type. getInstance picks an implementation by
 * type name, and each instance method forwards to that implementation. The wrapper keeps no state
 * of its own besides the chosen implementation.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.impl.CRLCertStatusManager;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class CertStatusManager {

	private CertStatusManagerSpi managerSpi;

	public CertStatusManager(CertStatusManagerSpi spi){
		this.managerSpi = spi;
	}

	/**
	 * 지원되는 type("CRL", "EnhancedCRL", "OCSPGD", "OPPRA", "VFSVR")의 인스턴스를 생성한다.
	 */
	public static CertStatusManager getInstance(String type,
		CertStatusManagerParameters param) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// Same as the three-argument form with no policy, so an OPPRA manager is built with its
		// one-argument constructor.
		return getInstance(type, null, param);
	}

	/**
	 * 지원되는 type의 인스턴스를 생성한다. policy 는 OPPRA 의 인증서 정책 코드이다.
	 */
	public static CertStatusManager getInstance(String type, String policy,
		CertStatusManagerParameters param) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		// Type names are matched exactly and case-sensitively. A null type matches none of them
		// and ends in the exception below.
		if("CRL".equals(type)){
			return new CertStatusManager(
				new CRLCertStatusManager(param));
		}
		else if("EnhancedCRL".equals(type)){
			return new CertStatusManager(
				new EnhancedCRLCertStatusManager(param));
		}
		else if("OCSPGD".equals(type)){
			return new CertStatusManager(
				new OCSPGDCertStatusManager(param));
		}
		else if("OPPRA".equals(type)){
			// A null policy selects the one-argument OPPRA constructor; any other value, even an
			// empty string, is passed on.
			if(policy == null){
				return new CertStatusManager(
					new OPPRACertStatusManager(param));
			}
			return new CertStatusManager(
				new OPPRACertStatusManager(param, policy));
		}
		else if("VFSVR".equals(type)){
			return new CertStatusManager(
				new VFSVRCertStatusManager(param));
		}
		else{
			// Unknown names fail here; for example "crl" gives "CertStatusManager : Algorithm crl
			// does not exist."
			throw new NoSuchAlgorithmException(
				new StringBuffer().append("CertStatusManager : Algorithm ")
					.append(type).append(" does not exist.").toString());
		}
	}

	public void setCertificate(X509Certificate cert){
		managerSpi.engineSetCertificate(cert);
	}

	/**
	 * The checked exception lets an implementation report an undecidable status apart from a plain
	 * false.
	 */
	public boolean isValid() throws UndeterminedCertStatusException{
		return managerSpi.engineIsValid();
	}

	public boolean isUsable(){
		return managerSpi.engineIsUsable();
	}

	public String getErrorMessage(){
		return managerSpi.getErrorMessage();
	}

	public boolean isInefficacy(){
		return managerSpi.engineIsInefficacy();
	}

	public HashMap getResultInfo(){
		return managerSpi.getResultInfo();
	}

	/**
	 * Assigns the implementation's fields directly rather than through a method, so the values
	 * apply to the checker this instance wraps.
	 */
	public void setClientInfo(String clientInfo, String reqURI){
		managerSpi.clientInfo = clientInfo;
		managerSpi.req_URI = reqURI;
	}
}
