/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.lordara.asn1.ASN1Exception;

/** SubjectPublicKeyInfo; the algorithm parameters can be replaced (DSA parameter inheritance). */
public class PublicKeyInfo {

	private SubjectPublicKeyInfo spki;

	/** @param der the DER of a SubjectPublicKeyInfo */
	public PublicKeyInfo(byte[] der) throws ASN1Exception {
		if (der == null) {
			throw new ASN1Exception("no SubjectPublicKeyInfo");
		}
		try {
			spki = SubjectPublicKeyInfo.getInstance(der);
		} catch (RuntimeException e) {
			throw ASN1Object.error(e);
		}
	}

	/** @param key a key whose getEncoded() is a SubjectPublicKeyInfo (format "X.509") */
	public PublicKeyInfo(PublicKey key) throws ASN1Exception {
		this(key.getEncoded());
	}

	/** The content of the subjectPublicKey BIT STRING. */
	public byte[] getPublicKeyAsByteArray() {
		return spki.getPublicKeyData().getBytes();
	}

	/** The JCA key algorithm ("RSA", "DSA", "EC"), or the dotted OID when unknown. */
	public String getAlgorithm() {
		return new AlgorithmID(spki.getAlgorithm().getAlgorithm().getId()).getAlgName();
	}

	/** The DER of the algorithm parameters, or null when absent. */
	public byte[] getAlgParameter() {
		try {
			return spki.getAlgorithm().getParameters() == null ? null
				: spki.getAlgorithm().getParameters().toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @param der the DER of the new parameters, or null for none */
	public void setAlgParameter(byte[] der) {
		try {
			AlgorithmIdentifier ai = new AlgorithmIdentifier(spki.getAlgorithm().getAlgorithm(),
				der == null ? null : ASN1Primitive.fromByteArray(der));
			spki = new SubjectPublicKeyInfo(ai, spki.getPublicKeyData().getBytes());
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The key, through the JDK's KeyFactory or else BouncyCastle's. */
	public PublicKey getPublicKey() throws GeneralSecurityException {
		X509EncodedKeySpec spec;
		try {
			spec = new X509EncodedKeySpec(spki.getEncoded(ASN1Encoding.DER));
		} catch (java.io.IOException e) {
			throw new GeneralSecurityException(e);
		}
		String alg = getAlgorithm();
		try {
			return KeyFactory.getInstance(alg).generatePublic(spec);
		} catch (NoSuchAlgorithmException e) {
			return KeyFactory.getInstance(alg, new BouncyCastleProvider()).generatePublic(spec);
		}
	}
}
