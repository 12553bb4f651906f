package com.lordara.inibase.helper;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;

/**
 * used to Authority Key Identifier Extension
 *
 */
class AuthorityKeyID {

	/**
	 * the object identifier of Authority Key Identifier (2.5.29.35)
	 */
	String OID = "2.5.29.35";

	byte[] extVal = null;

	byte[] id = null;

	/**
	 * Instantiates a new AuthorityKeyId object.
	 *
	 */
	public AuthorityKeyID(byte[] extVal) throws ASN1Exception {
		// Copied because decode() overwrites the first byte, so the caller's array is left as it
		// was passed.
		this.extVal = (byte[]) extVal.clone();
		decode();
	}

	/**
	 * decode the key identifier from the extension value.
	 *
	 * @return byte array of the key identifier, or null if absent
	 *
	 * @throws ASN1Exception
	 */
	byte[] decode() throws ASN1Exception {
		// read the outer wrapper as a SEQUENCE
		extVal[0] = 0x30;
		DERDecoder dec = new DERDecoder(extVal);
		int id1 = dec.decodeSequence();

		int id2 = dec.decodeSequence();
		if (dec.nextIsOptional(ASN1Tag.makeContextTag(0))) {
			this.id = null;
		} else {
			dec.nextIsImplicit(ASN1Tag.makeContextTag(0));
			id = dec.decodeOctetString();
		}

		// The inner sequence is closed before the outer one, the reverse of the order in which
		// they were opened.
		dec.endOf(id2);
		dec.endOf(id1);

		return id;
	}

}
