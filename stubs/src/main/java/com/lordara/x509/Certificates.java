/* Replacement for the maker's X.509 library (com.lordara.x509), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/** SEQUENCE OF Certificate, as carried in OCSP requests and responses (the caller writes the [0] around it). */
public class Certificates {

	private final List<X509Certificate> certs = new ArrayList<>();

	public void add(X509Certificate cert) {
		certs.add(cert);
	}

	public int size() {
		return certs.size();
	}

	public void clear() {
		certs.clear();
	}

	public X509Certificate[] getCertificates() {
		return certs.toArray(new X509Certificate[0]);
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		for (X509Certificate c : certs) {
			try {
				enc.encodeAny(c.getEncoded());
			} catch (CertificateException e) {
				throw new ASN1Exception("cannot encode certificate: " + e);
			}
		}
		enc.endOf(seq);
	}

	/** Decoded certificates are X509CertImpl. */
	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			try {
				certs.add(new X509CertImpl(dec.decodeAnyAsByteArray()));
			} catch (CertificateException e) {
				throw new ASN1Exception("cannot decode certificate: " + e);
			}
		}
	}
}
