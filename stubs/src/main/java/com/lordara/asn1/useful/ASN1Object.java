/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DEREncoder;

/** Base of the encodable structures; getEncoded() caches the DER until the object is modified. */
public abstract class ASN1Object implements Cloneable {

	protected boolean modified;

	protected byte[] encoded;

	public abstract void encode(ASN1Encoder enc) throws ASN1Exception;

	public abstract void decode(ASN1Decoder dec) throws ASN1Exception;

	public byte[] getEncoded() throws ASN1Exception {
		if (modified || encoded == null) {
			DEREncoder enc = new DEREncoder();
			encode(enc);
			encoded = enc.toByteArray();
			modified = false;
		}
		return encoded;
	}

	/** Shallow copy. */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	static ASN1Exception error(Exception e) {
		ASN1Exception ex = new ASN1Exception(e.toString());
		ex.initCause(e);
		return ex;
	}
}
