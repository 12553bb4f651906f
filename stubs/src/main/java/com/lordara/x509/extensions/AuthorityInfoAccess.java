/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.GeneralName;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

/**
 * authorityInfoAccess (1.3.6.1.5.5.7.1.1). extVal holds the raw SEQUENCE OF AccessDescription;
 * the hooks are the base of the project's OCSP ServiceLocator.
 */
public class AuthorityInfoAccess extends Extension {

	private final Vector<AccessDescription> descriptions = new Vector<>();

	public AuthorityInfoAccess() {
		setExtensionID("1.3.6.1.5.5.7.1.1");
	}

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public AuthorityInfoAccess(byte[] value) throws ASN1Exception {
		this();
		extVal = ExtUtil.unwrap(value);
		decodeExtValue0();
	}

	/** Writes the access descriptions into extVal. */
	protected void encodeExtValue() throws ASN1Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		for (AccessDescription ad : descriptions) {
			v.add(ad.bc);
		}
		extVal = ExtUtil.der(new DERSequence(v));
	}

	/** Reads the access descriptions from extVal (an empty SEQUENCE is accepted). */
	protected void decodeExtValue() throws ASN1Exception {
		descriptions.clear();
		for (ASN1Encodable ad : ExtUtil.parse(extVal, ASN1Sequence::getInstance)) {
			try {
				descriptions.add(new AccessDescription(org.bouncycastle.asn1.x509.AccessDescription.getInstance(ad)));
			} catch (IllegalArgumentException e) {
				throw new ASN1Exception("bad access description: " + e);
			}
		}
	}

	/** Enumeration of AccessDescription. */
	public Enumeration elements() {
		return descriptions.elements();
	}

	/** The locations of the given access method; never null. */
	public GeneralName[] get(ASN1OID method) {
		List<GeneralName> names = new ArrayList<>();
		for (AccessDescription ad : descriptions) {
			if (ad.getMethod().equals(method)) {
				names.add(ad.getName());
			}
		}
		return names.toArray(new GeneralName[0]);
	}

	public String toString() {
		return "AuthorityInfoAccess: " + ExtUtil.list(descriptions.elements());
	}
}
