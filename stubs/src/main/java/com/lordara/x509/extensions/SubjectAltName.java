/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;

/** subjectAltName (2.5.29.17). */
public class SubjectAltName extends Extension {

	private final GeneralNames names;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public SubjectAltName(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.17");
		extVal = ExtUtil.unwrap(value);
		names = ExtUtil.names(ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.GeneralNames::getInstance));
	}

	/** Enumeration of GeneralName. */
	public Enumeration elements() {
		return names.elements();
	}

	public String toString() {
		return "SubjectAltName: " + ExtUtil.list(names.elements());
	}
}
