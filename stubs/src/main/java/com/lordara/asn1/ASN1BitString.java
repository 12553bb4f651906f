/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

/** A BIT STRING holding whole octets (the unused-bit count of a decoded value is kept for re-encoding). */
public class ASN1BitString {

	byte[] bytes = new byte[0];

	int unusedBits;

	public void setByteArray(byte[] b) {
		bytes = b.clone();
		unusedBits = 0;
	}

	public byte[] getAsByteArray() {
		return bytes.clone();
	}
}
