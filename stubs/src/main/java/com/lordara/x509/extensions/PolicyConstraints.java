/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.math.BigInteger;

/** policyConstraints (2.5.29.36). Absent fields read as -1. */
public class PolicyConstraints extends Extension {

	private final int requireExplicitPolicy;
	private final int inhibitPolicyMapping;

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public PolicyConstraints(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.36");
		extVal = ExtUtil.unwrap(value);
		org.bouncycastle.asn1.x509.PolicyConstraints pc =
				ExtUtil.parse(extVal, org.bouncycastle.asn1.x509.PolicyConstraints::getInstance);
		requireExplicitPolicy = toInt(pc.getRequireExplicitPolicyMapping());
		inhibitPolicyMapping = toInt(pc.getInhibitPolicyMapping());
	}

	private static int toInt(BigInteger v) {
		return v == null ? -1 : v.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
	}

	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}
}
