/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

/** Decoder over BER input: BouncyCastle turns it into DER first; see ASN1Decoder. */
public class BERDecoder extends ASN1Decoder {

	public BERDecoder(byte[] ber) throws ASN1Exception {
		try {
			init(ASN1Primitive.fromByteArray(ber).getEncoded(ASN1Encoding.DER));
		} catch (Exception e) {
			throw ASN1Exception.wrap(e);
		}
	}
}
