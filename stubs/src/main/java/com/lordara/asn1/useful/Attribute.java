/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import org.bouncycastle.asn1.ASN1Encoding;

import com.lordara.asn1.ASN1Exception;

/** Attribute ::= SEQUENCE { attrType OID, attrValues SET OF ANY } (PKCS#8 / PKCS#9 attributes). */
public class Attribute {

	private final org.bouncycastle.asn1.pkcs.Attribute attr;

	/** @param der the DER of the Attribute SEQUENCE */
	public Attribute(byte[] der) throws ASN1Exception {
		try {
			attr = org.bouncycastle.asn1.pkcs.Attribute.getInstance(org.bouncycastle.asn1.ASN1Sequence.getInstance(der));
		} catch (RuntimeException e) {
			throw ASN1Object.error(e);
		}
	}

	/** Number of values. */
	public int size() {
		return attr.getAttrValues().size();
	}

	/** The DER of the i-th value. */
	public byte[] attributeAt(int i) {
		try {
			return attr.getAttrValues().getObjectAt(i).toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
