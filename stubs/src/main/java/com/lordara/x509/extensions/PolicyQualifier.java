/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

/** One PolicyQualifierInfo of a policy; the project only passes it along. */
public class PolicyQualifier {

	private final PolicyQualifierInfo bc;

	PolicyQualifier(PolicyQualifierInfo bc) {
		this.bc = bc;
	}

	public String toString() {
		return bc.getPolicyQualifierId().getId() + "=" + bc.getQualifier();
	}
}
