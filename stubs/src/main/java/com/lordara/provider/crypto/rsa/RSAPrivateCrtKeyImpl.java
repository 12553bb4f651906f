/* Replacement for the maker's RSA classes (com.lordara.provider.crypto.rsa), which can't be had: an RSA CRT private key that keeps its PKCS#8 encoding. */
package com.lordara.provider.crypto.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * RSA CRT private key. Built from PKCS#8 bytes it returns exactly those bytes from getEncoded(),
 * attributes included (the NPKI random value is read back from them).
 */
public class RSAPrivateCrtKeyImpl implements RSAPrivateCrtKey {
	private final RSAPrivateKey key;
	private final byte[] encoded;

	/** From a PKCS#8 PrivateKeyInfo holding an RSA key. */
	public RSAPrivateCrtKeyImpl(byte[] pkcs8) throws InvalidKeyException {
		try {
			key = RSAPrivateKey.getInstance(PrivateKeyInfo.getInstance(pkcs8).parsePrivateKey());
		} catch (IOException | RuntimeException e) {
			throw new InvalidKeyException("not a PKCS#8 RSA private key: " + e.getMessage(), e);
		}
		encoded = pkcs8.clone();
	}

	public RSAPrivateCrtKeyImpl(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger dP, BigInteger dQ, BigInteger qInv) {
		key = new RSAPrivateKey(n, e, d, p, q, dP, dQ, qInv);
		byte[] enc;
		try {
			enc = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), key).getEncoded();
		} catch (IOException ex) {
			enc = null;
		}
		encoded = enc;
	}

	public BigInteger getModulus() {
		return key.getModulus();
	}

	public BigInteger getPublicExponent() {
		return key.getPublicExponent();
	}

	public BigInteger getPrivateExponent() {
		return key.getPrivateExponent();
	}

	public BigInteger getPrimeP() {
		return key.getPrime1();
	}

	public BigInteger getPrimeQ() {
		return key.getPrime2();
	}

	public BigInteger getPrimeExponentP() {
		return key.getExponent1();
	}

	public BigInteger getPrimeExponentQ() {
		return key.getExponent2();
	}

	public BigInteger getCrtCoefficient() {
		return key.getCoefficient();
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "PKCS#8";
	}

	public byte[] getEncoded() {
		return encoded == null ? null : encoded.clone();
	}
}
