/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

/**
 * Tags are whole identifier octets held in an int: [n] primitive is 0x80|n, [n] constructed 0xA0|n.
 * The encoder and decoder compare tags without the constructed bit (0x20).
 */
public class ASN1Tag {

	static final int CONSTRUCTED = 0x20;

	private ASN1Tag() {
	}

	public static int makeContextTag(int n) {
		return 0x80 | n;
	}

	public static int makeExplicitTag(int n) {
		return 0xA0 | n;
	}

	public static String tagToString(int tag) {
		String cls = new String[] {"UNIVERSAL", "APPLICATION", "CONTEXT", "PRIVATE"}[(tag >> 6) & 3];
		return "[" + cls + " " + (tag & 0x1F) + ((tag & CONSTRUCTED) != 0 ? " constructed" : "") + "]";
	}

	/** True when both identifier octets have the same class and number. */
	static boolean same(int a, int b) {
		return (a & ~CONSTRUCTED) == (b & ~CONSTRUCTED);
	}
}
