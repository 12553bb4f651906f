/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.util.Arrays;

import org.bouncycastle.util.encoders.Hex;

import com.lordara.asn1.ASN1OID;

/** An otherName: type-id and the DER of the value inside its [0] EXPLICIT wrapper. */
public class AnotherName implements GeneralNameInterface {

	private final ASN1OID oid;

	private final byte[] value;

	AnotherName(ASN1OID oid, byte[] value) {
		this.oid = oid;
		this.value = value;
	}

	public ASN1OID getOID() {
		return oid;
	}

	/** The DER of the value (inside the [0] EXPLICIT). */
	public byte[] getBytes() {
		return value.clone();
	}

	public int getType() {
		return 0;
	}

	public int constrains(GeneralNameInterface other) {
		if (other == null || other.getType() != 0) {
			return -1;
		}
		return equals(other) ? 0 : 3;
	}

	public boolean equals(Object o) {
		return o instanceof AnotherName && oid.equals(((AnotherName) o).oid) && Arrays.equals(value, ((AnotherName) o).value);
	}

	public int hashCode() {
		return oid.hashCode() ^ Arrays.hashCode(value);
	}

	public String toString() {
		return oid.get() + ":" + Hex.toHexString(value);
	}
}
