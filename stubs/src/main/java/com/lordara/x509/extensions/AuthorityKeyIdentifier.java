/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import org.bouncycastle.util.encoders.Hex;

/** authorityKeyIdentifier (2.5.29.35). */
public class AuthorityKeyIdentifier extends Extension {

	private final byte[] kid;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public AuthorityKeyIdentifier(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.35");
		extVal = ExtUtil.unwrap(value);
		kid = ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.AuthorityKeyIdentifier::getInstance)
				.getKeyIdentifierOctets();
	}

	/** keyIdentifier, or null when absent. */
	public byte[] getKID() {
		return kid;
	}

	public String toString() {
		return "AuthorityKeyIdentifier: " + (kid == null ? "<none>" : Hex.toHexString(kid));
	}
}
