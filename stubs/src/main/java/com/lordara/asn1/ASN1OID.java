/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** An OBJECT IDENTIFIER value, compared by its dotted form (also against a String). */
public class ASN1OID implements Cloneable {

	private final String oid;

	/** @throws IllegalArgumentException when the string is not a dotted OID */
	public ASN1OID(String oid) {
		if (!isOID(oid)) {
			throw new IllegalArgumentException("not an OID: " + oid);
		}
		this.oid = oid;
	}

	public static boolean isOID(String s) {
		return s != null && ASN1ObjectIdentifier.tryFromID(s) != null;
	}

	/** The dotted form. */
	public String get() {
		return oid;
	}

	/** The dotted form too: callers compare it with dotted policy OIDs. */
	public String getName() {
		return oid;
	}

	public boolean equals(Object o) {
		if (o instanceof ASN1OID) {
			return oid.equals(((ASN1OID) o).oid);
		}
		return o instanceof String && oid.equals(((String) o).trim());
	}

	public int hashCode() {
		return oid.hashCode();
	}

	public String toString() {
		return oid;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
