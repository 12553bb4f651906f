/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/** IssuerAndSerialNumber of a certificate (the project only sets it). */
public class IssuerAndSerialNumber {

	private X500Principal issuer;

	private BigInteger serial;

	/** Takes the issuer and serial number of the certificate; a null certificate leaves both null. */
	public void set(X509Certificate cert) {
		issuer = cert == null ? null : cert.getIssuerX500Principal();
		serial = cert == null ? null : cert.getSerialNumber();
	}
}
