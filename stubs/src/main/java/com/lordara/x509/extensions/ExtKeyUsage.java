/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.Extension;

import java.util.HashSet;
import java.util.Set;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/** extKeyUsage (2.5.29.37). */
public class ExtKeyUsage extends Extension {

	private final Set<String> purposes = new HashSet<>();

	/** @param value the bytes of getExtensionValue(), still wrapped in an OCTET STRING */
	public ExtKeyUsage(byte[] value) throws ASN1Exception {
		setExtensionID("2.5.29.37");
		extVal = ExtUtil.unwrap(value);
		for (KeyPurposeId id : ExtUtil.parse(extVal, ExtendedKeyUsage::getInstance).getUsages()) {
			purposes.add(id.getId());
		}
	}

	/** True when the dotted key purpose OID is listed. */
	public boolean isProperUsage(String oid) {
		return purposes.contains(oid);
	}
}
