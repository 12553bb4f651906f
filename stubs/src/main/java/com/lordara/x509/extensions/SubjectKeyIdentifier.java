/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.security.MessageDigest;
import java.security.PublicKey;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.encoders.Hex;

/** subjectKeyIdentifier (2.5.29.14). */
public class SubjectKeyIdentifier extends Extension {

	private final byte[] kid;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public SubjectKeyIdentifier(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.14");
		extVal = ExtUtil.unwrap(value);
		kid = ExtUtil.parse(extVal, ASN1OctetString::getInstance).getOctets();
	}

	/** RFC 5280 method 1: SHA-1 of the subjectPublicKey bits. */
	public SubjectKeyIdentifier(PublicKey key) throws ASN1Exception {
		setExtensionID("2.5.29.14");
		try {
			byte[] bits = ExtUtil.parse(key.getEncoded(), SubjectPublicKeyInfo::getInstance)
					.getPublicKeyData().getBytes();
			kid = MessageDigest.getInstance("SHA-1").digest(bits);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new ASN1Exception(e.toString());
		}
		extVal = ExtUtil.der(new org.bouncycastle.asn1.DEROctetString(kid));
	}

	public byte[] getKID() {
		return kid;
	}

	public String toString() {
		return "SubjectKeyIdentifier: " + Hex.toHexString(kid);
	}
}
