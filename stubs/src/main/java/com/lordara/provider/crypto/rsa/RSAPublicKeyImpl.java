/* Replacement for the maker's RSA classes (com.lordara.provider.crypto.rsa), which can't be had: an RSA public key from modulus and exponent. */
package com.lordara.provider.crypto.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** RSA public key (n, e), encoded as X.509 SubjectPublicKeyInfo. */
public class RSAPublicKeyImpl implements RSAPublicKey {
	private final BigInteger modulus;
	private final BigInteger exponent;

	public RSAPublicKeyImpl(BigInteger modulus, BigInteger exponent) throws InvalidKeyException {
		if (modulus == null || exponent == null || modulus.signum() <= 0 || exponent.signum() <= 0) {
			throw new InvalidKeyException("invalid RSA public key");
		}
		this.modulus = modulus;
		this.exponent = exponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return exponent;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		try {
			return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
					new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, exponent)).getEncoded();
		} catch (IOException e) {
			return null;
		}
	}
}
