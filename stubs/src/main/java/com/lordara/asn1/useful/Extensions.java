/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.util.Vector;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;

/** Extensions ::= SEQUENCE OF Extension. Decoded entries are plain Extension objects. */
public class Extensions {

	private final Vector<Extension> exts = new Vector<>();

	public int size() {
		return exts.size();
	}

	public void clear() {
		exts.clear();
	}

	/** Adds an extension, replacing one with the same OID. */
	public void add(Extension e) {
		remove(e.id);
		exts.addElement(e);
	}

	public void remove(String oid) {
		exts.removeIf(e -> e.id != null && e.id.equals(oid));
	}

	/** @return the extension with this OID, or null */
	public Extension getExtension(String oid) {
		for (Extension e : exts) {
			if (e.id != null && e.id.equals(oid)) {
				return e;
			}
		}
		return null;
	}

	/** SEQUENCE OF Extension, skipping those whose shouldOmitted() is true. */
	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequenceOf();
		for (Extension e : exts) {
			if (!e.shouldOmitted()) {
				e.encode(enc);
			}
		}
		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		exts.clear();
		int seq = dec.decodeSequenceOf();
		while (!dec.endOf(seq)) {
			Extension e = new Extension();
			e.decode(dec);
			exts.addElement(e);
		}
	}
}
