/*
 * Contract a trust store fulfils for TrustManager: list its trusted certificates and find the
 * issuer certificate of a certificate or a CRL.
 */
package com.lordara.cpv.manager;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

public abstract class TrustManagerSpi {

	public TrustManagerSpi(){}

	public TrustManagerSpi(TrustManagerParameters param){
	}

	protected abstract List engineGetTurstedCertificate();

	protected abstract X509Certificate engineFindIssuerCert(X509Certificate cert);

	protected abstract X509Certificate engineFindIssuerCert(X509CRL crl);
}
