/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;

/** freshestCRL (2.5.29.46): same syntax as cRLDistributionPoints. */
public class FreshestCRL extends CRLDistPoints {

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public FreshestCRL(byte[] value) throws ASN1Exception {
		super(value);
		setExtensionID("2.5.29.46");
	}
}
