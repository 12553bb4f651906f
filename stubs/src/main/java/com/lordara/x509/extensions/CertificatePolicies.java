/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.x509.PolicyInformation;

/** certificatePolicies (2.5.29.32). isCritical() is false: the value does not carry the criticality. */
public class CertificatePolicies extends Extension {

	/** The anyPolicy policy, as the root of a valid policy tree. */
	public static final PolicyInfo anyPolicy = new PolicyInfo(PolicyInfo.anyPolicy);

	private final Vector<PolicyInfo> policies = new Vector<>();

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public CertificatePolicies(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.32");
		extVal = ExtUtil.unwrap(value);
		try {
			for (PolicyInformation pi : ExtUtil.parse(extVal,
					org.bouncycastle.asn1.x509.CertificatePolicies::getInstance).getPolicyInformation()) {
				policies.add(new PolicyInfo(pi));
			}
		} catch (IllegalArgumentException e) {
			throw new ASN1Exception("bad policy qualifier: " + e);
		}
	}

	/** Enumeration of PolicyInfo. */
	public Enumeration elements() {
		return policies.elements();
	}

	public ASN1OID[] getPolicyIDs() {
		ASN1OID[] ids = new ASN1OID[policies.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = policies.get(i).getPolicyID();
		}
		return ids;
	}

	/** The policy with that OID, or null. */
	public PolicyInfo getPolicy(ASN1OID id) {
		for (PolicyInfo pi : policies) {
			if (pi.getPolicyID().equals(id)) {
				return pi;
			}
		}
		return null;
	}

	public String toString() {
		return "CertificatePolicies: " + policies;
	}
}
