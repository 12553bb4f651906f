/* Replacement for the maker's PKCS#8 library (com.lordara.pkcs.pkcs8), which can't be had: a PKCS#8 PrivateKeyInfo (attributes kept) over BouncyCastle's. */
package com.lordara.pkcs.pkcs8;

import java.io.IOException;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Attribute;

/** PKCS#8 PrivateKeyInfo: algorithm, private key and the optional attributes. */
public class PrivateKeyInfo {
	private org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;

	/** From the key's PKCS#8 encoding. */
	public PrivateKeyInfo(PrivateKey key) {
		info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(key.getEncoded());
	}

	public PrivateKeyInfo(byte[] der) throws ASN1Exception {
		try {
			info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(der);
		} catch (RuntimeException e) {
			throw new ASN1Exception("not a PKCS#8 PrivateKeyInfo: " + e);
		}
	}

	/** Replaces the key algorithm; absent parameters keep the old ones when the OID stays the same. */
	public void setPrivateKeyAlgorithm(AlgorithmID alg) {
		try {
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(alg.getAlg());
			AlgorithmIdentifier old = info.getPrivateKeyAlgorithm();
			ASN1Encodable params = alg.getParameter() != null ? ASN1Primitive.fromByteArray(alg.getParameter())
					: oid.equals(old.getAlgorithm()) ? old.getParameters() : null;
			info = new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(new AlgorithmIdentifier(oid, params), info.parsePrivateKey(), info.getAttributes());
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The attribute of that type (dotted OID), or null. */
	public Attribute getAttribute(String oid) {
		if (info.getAttributes() == null) {
			return null;
		}
		for (ASN1Encodable a : info.getAttributes()) {
			org.bouncycastle.asn1.pkcs.Attribute attr = org.bouncycastle.asn1.pkcs.Attribute.getInstance(a);
			if (attr.getAttrType().getId().equals(oid)) {
				try {
					return new Attribute(attr.getEncoded(ASN1Encoding.DER));
				} catch (IOException | ASN1Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}

	byte[] encoded() {
		try {
			return info.getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
