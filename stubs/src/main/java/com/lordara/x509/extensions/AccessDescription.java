/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;

/** One accessMethod / accessLocation pair of an AuthorityInfoAccess. */
public class AccessDescription {

	final org.bouncycastle.asn1.x509.AccessDescription bc;
	private final ASN1OID method;
	private final GeneralName name;

	AccessDescription(org.bouncycastle.asn1.x509.AccessDescription bc) throws ASN1Exception {
		this.bc = bc;
		method = new ASN1OID(bc.getAccessMethod().getId());
		name = ExtUtil.name(bc.getAccessLocation());
	}

	public ASN1OID getMethod() {
		return method;
	}

	public GeneralName getName() {
		return name;
	}

	public String toString() {
		return method.get() + ": " + name;
	}
}
