/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;

import java.util.Enumeration;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

/** policyMappings (2.5.29.33). */
public class PolicyMappings extends Extension {

	/** One issuerDomainPolicy -> subjectDomainPolicy pair. */
	public static class PolicyMapping {

		private final ASN1OID issuerPolicy;
		private final ASN1OID subjectPolicy;

		PolicyMapping(ASN1OID issuerPolicy, ASN1OID subjectPolicy) {
			this.issuerPolicy = issuerPolicy;
			this.subjectPolicy = subjectPolicy;
		}

		public ASN1OID getIssuerPolicy() {
			return issuerPolicy;
		}

		public ASN1OID getSubjectPolicy() {
			return subjectPolicy;
		}
	}

	private final Vector<PolicyMapping> mappings = new Vector<>();

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public PolicyMappings(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.33");
		extVal = ExtUtil.unwrap(value);
		ASN1Sequence seq = ExtUtil.parse(extVal, ASN1Sequence::getInstance);
		try {
			for (int i = 0; i < seq.size(); i++) {
				ASN1Sequence m = ASN1Sequence.getInstance(seq.getObjectAt(i));
				mappings.add(new PolicyMapping(
						new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(0)).getId()),
						new ASN1OID(ASN1ObjectIdentifier.getInstance(m.getObjectAt(1)).getId())));
			}
		} catch (RuntimeException e) {
			throw new ASN1Exception("bad policy mapping: " + e);
		}
	}

	/** Enumeration of PolicyMappings.PolicyMapping. */
	public Enumeration elements() {
		return mappings.elements();
	}
}
