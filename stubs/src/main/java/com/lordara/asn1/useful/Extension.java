/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;

/**
 * Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
 * extVal is the extnValue content (inside the OCTET STRING). Subclasses derive extVal from their fields in
 * encodeExtValue() and their fields from extVal in decodeExtValue(). A decoded extension re-encodes to the
 * bytes it was read from.
 */
public class Extension extends ASN1Object {

	protected byte[] extVal;

	String id;

	private boolean critical;

	public void setExtensionID(String oid) {
		id = new ASN1OID(oid).get();
		modified = true;
		encoded = null;
	}

	public void setCritical(boolean c) {
		critical = c;
		modified = true;
		encoded = null;
	}

	public boolean isCritical() {
		return critical;
	}

	/** The extnValue content, brought up to date from the fields first when the extension was modified. */
	public byte[] getExtValue() {
		if (modified) {
			try {
				encodeExtValue();
			} catch (ASN1Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return extVal;
	}

	/** Hook: sets extVal from the subclass's fields. */
	protected void encodeExtValue() throws ASN1Exception {
	}

	/** Hook: sets the subclass's fields from extVal. */
	protected void decodeExtValue() throws ASN1Exception {
	}

	/** Hook: true when the extension has no value and Extensions.encode should skip it. */
	protected boolean shouldOmitted() {
		return false;
	}

	/** Decodes extVal (the extnValue content, as set by the caller) into the subclass's fields. */
	protected void decodeExtValue0() throws ASN1Exception {
		decodeExtValue();
		modified = false;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (encoded == null || modified) {
			encodeExtValue();
			com.lordara.asn1.DEREncoder e = new com.lordara.asn1.DEREncoder();
			int seq = e.encodeSequence();
			e.encodeObjectIdentifier(new ASN1OID(id));
			if (critical) {
				e.encodeAny(new byte[] {0x01, 0x01, (byte) 0xFF});
			}
			e.encodeOctetString(extVal == null ? new byte[0] : extVal);
			e.endOf(seq);
			encoded = e.toByteArray();
			modified = false;
		}
		enc.encodeAny(encoded);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		DERDecoder d = new DERDecoder(der);
		int seq = d.decodeSequence();
		id = d.decodeObjectIdentifier().get();
		critical = false;
		if (!d.nextIsDefault(0x01)) {
			byte[] b = d.decodeAnyAsByteArray();
			critical = b.length == 3 && b[2] != 0;
		}
		extVal = d.decodeOctetString();
		d.endOf(seq);
		decodeExtValue();
		encoded = der;
		modified = false;
	}
}
