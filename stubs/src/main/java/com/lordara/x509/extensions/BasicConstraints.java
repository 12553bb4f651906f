/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/** basicConstraints (2.5.29.19). */
public class BasicConstraints extends Extension {

	private final boolean ca;
	private final int pathLen;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public BasicConstraints(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.19");
		extVal = ExtUtil.unwrap(value);
		org.bouncycastle.asn1.x509.BasicConstraints bc =
				ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.BasicConstraints::getInstance);
		ca = bc.isCA();
		BigInteger len = bc.getPathLenConstraint();
		pathLen = len == null ? Integer.MAX_VALUE : len.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
	}

	public boolean isCA() {
		return ca;
	}

	/** pathLenConstraint, or Integer.MAX_VALUE when the field is absent. */
	public int getPathLen() {
		return pathLen;
	}
}
