/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.asn1.ASN1Integer;

/** inhibitAnyPolicy (2.5.29.54). */
public class InhibitAnyPolicy extends Extension {

	private final int skipCerts;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public InhibitAnyPolicy(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.54");
		extVal = ExtUtil.unwrap(value);
		skipCerts = ExtUtil.parse(extVal, ASN1Integer::getInstance).intValueExact();
	}

	public int getSkipCerts() {
		return skipCerts;
	}
}
