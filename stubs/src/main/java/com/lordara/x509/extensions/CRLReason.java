/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

/** reasonCode (2.5.29.21) of a CRL entry. */
public class CRLReason extends Extension {

	private final int reason;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public CRLReason(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.21");
		extVal = ExtUtil.unwrap(value);
		reason = ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.CRLReason::getInstance).getValue().intValue();
	}

	/** The ENUMERATED value, 0..10. */
	public int getCRLReason() {
		return reason;
	}
}
