/* Replacement for the maker's PKCS#12 classes (com.lordara.pki.pkcs12), which can't be had: one certificate with its private key. */
package com.lordara.pki.pkcs12;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/** A key entry read from a PKCS#12 file. */
public class CertificateAndPrivateKey {
	private final Certificate certificate;
	private final PrivateKey privateKey;

	CertificateAndPrivateKey(Certificate certificate, PrivateKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}
}
