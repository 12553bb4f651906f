/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/**
 * An X.500 distinguished name. The DER is kept as it was read (string types included); strings are parsed
 * most specific RDN first, as Principal.getName() gives them. Equality and hashCode use a canonical form
 * (lower case, collapsed spaces, string type ignored), so the hash is the same from run to run.
 */
public class Name extends ASN1Object implements GeneralNameInterface, Principal {

	private X500Name name;

	/** Canonical form of each RDN, in DER order (most general first). */
	private List<String> canon;

	public Name() {
		setName(new X500Name(new org.bouncycastle.asn1.x500.RDN[0]));
	}

	/** Parses "CN=a, OU=b, C=KR" (RFC 1779 / 2253, with OID.n.n=, EMAILADDRESS=, E=, #hex values). */
	public Name(String dn) {
		set(dn);
	}

	/** @throws IllegalArgumentException when the string is not a DN */
	public void set(String dn) {
		X500Name n;
		try {
			n = X500Name.getInstance(new X500Principal(dn).getEncoded());
		} catch (IllegalArgumentException e) {
			List<org.bouncycastle.asn1.x500.RDN> rdns = Arrays.asList(BCStyle.INSTANCE.fromString(dn));
			java.util.Collections.reverse(rdns);
			n = new X500Name(rdns.toArray(new org.bouncycastle.asn1.x500.RDN[0]));
		}
		setName(n);
	}

	private void setName(X500Name n) {
		try {
			setName(n, n.getEncoded(ASN1Encoding.DER));
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private void setName(X500Name n, byte[] der) {
		name = n;
		encoded = der;
		modified = false;
		canon = new ArrayList<>();
		for (org.bouncycastle.asn1.x500.RDN r : n.getRDNs()) {
			List<String> avas = new ArrayList<>();
			for (AttributeTypeAndValue ava : r.getTypesAndValues()) {
				avas.add(ava.getType().getId() + "=" + IETFUtils.canonicalString(ava.getValue()));
			}
			java.util.Collections.sort(avas);
			canon.add(String.join("+", avas));
		}
	}

	/** Appends a more specific RDN. */
	public void add(RDN rdn) {
		List<org.bouncycastle.asn1.x500.RDN> rdns = new ArrayList<>(Arrays.asList(name.getRDNs()));
		rdns.add(rdn.rdn);
		setName(new X500Name(rdns.toArray(new org.bouncycastle.asn1.x500.RDN[0])));
	}

	/** @return the values of an attribute ("CN", "O", ... or a dotted OID), most general first; empty if none */
	public String[] get(String attrType) {
		List<String> values = new ArrayList<>();
		ASN1ObjectIdentifier oid;
		try {
			oid = BCStyle.INSTANCE.attrNameToOID(attrType);
		} catch (IllegalArgumentException e) {
			return new String[0];
		}
		for (org.bouncycastle.asn1.x500.RDN r : name.getRDNs()) {
			for (AttributeTypeAndValue ava : r.getTypesAndValues()) {
				if (ava.getType().equals(oid)) {
					values.add(ava.getValue() instanceof ASN1String ? ((ASN1String) ava.getValue()).getString()
						: IETFUtils.valueToString(ava.getValue()));
				}
			}
		}
		return values.toArray(new String[0]);
	}

	public boolean isNullDN() {
		return name.getRDNs().length == 0;
	}

	public int getType() {
		return 4;
	}

	public int constrains(GeneralNameInterface other) {
		if (!(other instanceof Name)) {
			return -1;
		}
		List<String> o = ((Name) other).canon;
		if (canon.equals(o)) {
			return 0;
		}
		if (o.size() < canon.size() && canon.subList(0, o.size()).equals(o)) {
			return 1;
		}
		if (canon.size() < o.size() && o.subList(0, canon.size()).equals(canon)) {
			return 2;
		}
		return 3;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		enc.encodeAny(encoded);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		try {
			setName(X500Name.getInstance(der), der);
		} catch (IllegalArgumentException e) {
			throw error(e);
		}
	}

	/** The DER as it was read or built. */
	public byte[] getEncoded() {
		return encoded;
	}

	/** RFC 2253 form, most specific RDN first, e.g. "CN=a,OU=b,O=c,C=KR". */
	public String getName() {
		return toString(true);
	}

	public String toString() {
		return toString(true);
	}

	/** RFC 2253 form (usable in an LDAP URL) for either argument. */
	public String toString(boolean rfc2253) {
		org.bouncycastle.asn1.x500.RDN[] rdns = name.getRDNs();
		List<org.bouncycastle.asn1.x500.RDN> list = new ArrayList<>(Arrays.asList(rdns));
		java.util.Collections.reverse(list);
		return BCStyle.INSTANCE.toString(new X500Name(list.toArray(new org.bouncycastle.asn1.x500.RDN[0])));
	}

	/** Same DN, ignoring case, spaces and string types; a GeneralName holding a DN or any Principal also compares. */
	public boolean equals(Object o) {
		if (o instanceof Name) {
			return canon.equals(((Name) o).canon);
		}
		if (o instanceof GeneralName) {
			return o.equals(this);
		}
		if (o instanceof X500Principal) {
			Name n = new Name();
			n.setName(X500Name.getInstance(((X500Principal) o).getEncoded()));
			return equals(n);
		}
		if (o instanceof Principal) {
			try {
				return equals(new Name(((Principal) o).getName()));
			} catch (IllegalArgumentException e) {
				return false;
			}
		}
		return false;
	}

	public int hashCode() {
		return String.join(",", canon).hashCode();
	}
}
