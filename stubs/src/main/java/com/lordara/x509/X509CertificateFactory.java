/* Replacement for the maker's X.509 library (com.lordara.x509), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

/**
 * The "X.509" CertificateFactory of the Lordara provider: the JDK's "SUN" factory parses, and the
 * results come back as X509CertImpl / X509CRLImpl.
 */
public class X509CertificateFactory extends CertificateFactorySpi {

	/** Accepts DER, PEM and (for license certificates) bare Base64 text. */
	public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
		byte[] data;
		try {
			data = in.readAllBytes();
		} catch (IOException e) {
			throw new CertificateException(e);
		}
		String text = new String(data, StandardCharsets.ISO_8859_1);
		if (data.length > 0 && data[0] != 0x30 && !text.contains("-----BEGIN")) {
			try {
				data = Base64.getMimeDecoder().decode(text.trim());
			} catch (IllegalArgumentException e) {
				throw new CertificateException("neither DER, PEM nor Base64", e);
			}
		}
		return new X509CertImpl(data);
	}

	public Collection<? extends Certificate> engineGenerateCertificates(InputStream in)
			throws CertificateException {
		List<Certificate> list = new ArrayList<>();
		for (Certificate c : X509CertImpl.sunFactory().generateCertificates(in)) {
			list.add(new X509CertImpl(c.getEncoded()));
		}
		return list;
	}

	public CRL engineGenerateCRL(InputStream in) throws CRLException {
		try {
			return new X509CRLImpl((X509CRL) X509CertImpl.sunFactory().generateCRL(in));
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
	}

	public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
		List<CRL> list = new ArrayList<>();
		try {
			for (CRL c : X509CertImpl.sunFactory().generateCRLs(in)) {
				list.add(new X509CRLImpl((X509CRL) c));
			}
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
		return list;
	}
}
