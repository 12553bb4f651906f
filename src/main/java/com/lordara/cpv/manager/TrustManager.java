/*
 * Picks a trust store implementation by type name, then forwards the trusted-list retrieval and
 * the issuer lookups for certificates or CRLs to the TrustManagerSpi it wraps.
 */
package com.lordara.cpv.manager;

import com.lordara.cpv.manager.impl.DefaultTrustManager;
import com.lordara.cpv.manager.impl.LdapTrustManager;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

public class TrustManager {

	private TrustManagerSpi managerSpi;

	public TrustManager(TrustManagerSpi spi){
		this.managerSpi = spi;
	}

	/**
	 * Type names match case-sensitively: null or "Default" gives DefaultTrustManager, "LDAP" gives
	 * LdapTrustManager, and anything else, such as "default", throws NoSuchAlgorithmException.
	 * DefaultTrustManager throws InvalidAlgorithmParameterException for other parameter classes.
	 */
	public static TrustManager getInstance(String type,
		TrustManagerParameters param) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
		if(type == null || type.equals("Default")){
			return new TrustManager(
				new DefaultTrustManager(param));
		}
		else if(type.equals("LDAP")){
			return new TrustManager(
				new LdapTrustManager(param));
		}
		else{
			throw new NoSuchAlgorithmException(
				new StringBuffer().append("TrustManager : Algorithm ")
					.append(type).append(" does not exist.").toString());
		}
	}

	public List getTurstedCertificate(){
		return managerSpi.engineGetTurstedCertificate();
	}

	public X509Certificate findIssuerCert(X509Certificate cert){
		return managerSpi.engineFindIssuerCert(cert);
	}

	public X509Certificate findIssuerCert(X509CRL crl){
		return managerSpi.engineFindIssuerCert(crl);
	}

}
