/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

/** Checked exception for every encoding or decoding failure. */
public class ASN1Exception extends Exception {

	public ASN1Exception() {
	}

	public ASN1Exception(String msg) {
		super(msg);
	}

	static ASN1Exception wrap(Exception e) {
		ASN1Exception ex = new ASN1Exception(e.toString());
		ex.initCause(e);
		return ex;
	}
}
