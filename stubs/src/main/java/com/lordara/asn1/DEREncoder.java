/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

/** DER encoder; see ASN1Encoder. */
public class DEREncoder extends ASN1Encoder {

	/** The DER of all top-level elements written so far. */
	public byte[] toByteArray() {
		return topLevel();
	}

	/** Closes any container left open. */
	public void finish() {
		try {
			closeAll();
		} catch (ASN1Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
