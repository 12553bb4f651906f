/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import com.lordara.asn1.ASN1Exception;

/** A RelativeDistinguishedName (e.g. a DistributionPoint's nameRelativeToCRLIssuer), to be appended with Name.add. */
public class RDN {

	final org.bouncycastle.asn1.x500.RDN rdn;

	/** @param der the DER of the SET OF AttributeTypeAndValue (an implicit [n] tag in front is accepted too) */
	public RDN(byte[] der) throws ASN1Exception {
		try {
			byte[] set = der.clone();
			set[0] = 0x31;
			rdn = org.bouncycastle.asn1.x500.RDN.getInstance(org.bouncycastle.asn1.ASN1Primitive.fromByteArray(set));
		} catch (Exception e) {
			throw ASN1Object.error(e);
		}
	}

	public boolean isNull() {
		return rdn.size() == 0;
	}
}
