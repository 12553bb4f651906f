/*
 * Turns a PEM string into a PrivateKey. It reads one PEM object, decrypts it if it is an encrypted
 * traditional key or an encrypted PKCS#8 key, then converts the result. BouncyCastle does the
 * parsing and decryption, with a SEED-CBC hook for traditional keys.
 */
package com.lordara.core.util;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMException;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

/**
 * OpenSSL 이 만든 PEM 개인키를 읽는다: 암호화된 전통 형식(Proc-Type/DEK-Info),
 * "ENCRYPTED PRIVATE KEY"(PKCS#8) 와 암호화되지 않은 키.
 */
public class OpenSSLPEM {

	/** 복호화에 쓰는 BouncyCastle: "Lordara" 가 등록되어 있지 않아도 SEED 등을 쓸 수 있다. */
	private static final Provider BC = new BouncyCastleProvider();

	/**
	 * The same password serves both encrypted forms; unencrypted keys go straight to the
	 * conversion steps.
	 */
	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec password) throws Exception {
		Object obj;
		try (PEMParser parser = new PEMParser(new StringReader(pem))) {
			// Only the first object is read. If the text starts with a certificate, or holds no
			// PEM object at all, the method ends in the exception at the bottom.
			obj = parser.readObject();
		}
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		if (obj instanceof PEMEncryptedKeyPair) {
			PEMDecryptorProvider bc = new JcePEMDecryptorProviderBuilder().setProvider(BC).build(password.getPassword());
			// Every DEK-Info algorithm name goes to BouncyCastle's decryptor except SEED-CBC,
			// which is sent to seedCbc with the same password.
			obj = ((PEMEncryptedKeyPair) obj).decryptKeyPair(dekAlg -> "SEED-CBC".equals(dekAlg)
					? (data, iv) -> seedCbc(password.getPassword(), data, iv) : bc.get(dekAlg));
		}
		// This runs after the traditional branch, so an object takes at most one decryption path.
		if (obj instanceof PKCS8EncryptedPrivateKeyInfo)
			obj = ((PKCS8EncryptedPrivateKeyInfo) obj).decryptPrivateKeyInfo(
					new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(password.getPassword()));
		// Traditional keys decrypt to a key pair, and only its private half is returned.
		if (obj instanceof PEMKeyPair)
			return converter.getKeyPair((PEMKeyPair) obj).getPrivate();
		if (obj instanceof PrivateKeyInfo)
			return converter.getPrivateKey((PrivateKeyInfo) obj);
		throw new IllegalArgumentException("No private key in PEM");
	}

	/**
	 * 전통 형식의 DEK-Info: SEED-CBC 를 푼다. 키는 EVP_BytesToKey(MD5, 1회, salt = IV 의 앞 8 바이트),
	 * 암호는 SEED/CBC/PKCS5Padding.
	 */
	private static byte[] seedCbc(char[] password, byte[] data, byte[] iv) throws PEMException {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(new String(password).getBytes(StandardCharsets.UTF_8));
			// Only the first 8 IV bytes salt the hash, and one MD5 digest gives exactly the
			// 16-byte SEED key.
			md5.update(iv, 0, 8);
			Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", BC);
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5.digest(), "SEED"), new IvParameterSpec(iv));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			// The error is wrapped in PEMException because that is the only checked exception the
			// decryptor lambda may throw.
			throw new PEMException("SEED-CBC 개인키를 풀 수 없습니다: " + e, e);
		}
	}
}
