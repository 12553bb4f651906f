/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1OID;

import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

/** PolicyInformation: a policy OID with its qualifiers. */
public class PolicyInfo {

	/** anyPolicy, 2.5.29.32.0. */
	public static final ASN1OID anyPolicy = new ASN1OID("2.5.29.32.0");

	private final ASN1OID policyID;
	private final Vector<PolicyQualifier> qualifiers = new Vector<>();

	public PolicyInfo(ASN1OID policyID) {
		this.policyID = policyID;
	}

	PolicyInfo(PolicyInformation bc) {
		this(new ASN1OID(bc.getPolicyIdentifier().getId()));
		ASN1Sequence q = bc.getPolicyQualifiers();
		if (q != null) {
			for (int i = 0; i < q.size(); i++) {
				qualifiers.add(new PolicyQualifier(PolicyQualifierInfo.getInstance(q.getObjectAt(i))));
			}
		}
	}

	public ASN1OID getPolicyID() {
		return policyID;
	}

	public boolean isAnyPolicy() {
		return policyID.equals(anyPolicy);
	}

	public void addQualifier(PolicyQualifier q) {
		qualifiers.add(q);
	}

	/** Enumeration of PolicyQualifier. */
	public Enumeration elementsQualifiers() {
		return qualifiers.elements();
	}

	public String toString() {
		return qualifiers.isEmpty() ? policyID.get() : policyID.get() + " " + qualifiers;
	}
}
