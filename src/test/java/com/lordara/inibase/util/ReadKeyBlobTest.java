/*
 * Stores two RSA key entries in a PKCS#12 file used as a token and opens it through
 * InitializedPKCS11. It then checks that ReadKeyBlob finds a private key by label to unwrap an
 * RSA-wrapped session key, and uses a default key when no label is given.
 */
package com.lordara.inibase.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.pkcs.pkcs11.PKCS11Exception;

class ReadKeyBlobTest {

	/**
	 * The directory is static, so the class's tests share one directory.
	 */
	@TempDir
	static File dir;

	@Test
	void unwrapsAKeyBlobWithThePrivateKeyFoundByLabel() throws Exception {
		KeyPair lordara = TestPki.rsa();
		KeyPair other = TestPki.rsa();
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		// Both entries use the password that later serves as the PIN, and each carries a
		// self-signed certificate for its own key.
		store.setKeyEntry("lordara", lordara.getPrivate(), "1234".toCharArray(), new Certificate[] { TestPki.selfSigned(lordara, "CN=lordara") });
		store.setKeyEntry("other", other.getPrivate(), "1234".toCharArray(), new Certificate[] { TestPki.selfSigned(other, "CN=other") });
		File token = new File(dir, "token.p12");
		try (FileOutputStream out = new FileOutputStream(token)) {
			store.store(out, "1234".toCharArray());
		}

		InitializedPKCS11 pkcs11 = InitializedPKCS11.getInstance(token.getPath(), 0, "1234");
		assertEquals(3, pkcs11.getSession().getSessionInfo().getState()); // logged in

		byte[] sessionKey = "0123456789abcdef".getBytes();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// The session key is wrapped with PKCS#1 v1.5 under the public key of other, so only the
		// entry labeled "other" can unwrap it.
		rsa.init(Cipher.ENCRYPT_MODE, other.getPublic());
		ReadKeyBlob blob = new ReadKeyBlob(0, token.getPath(), "1234", "other");
		assertArrayEquals(sessionKey, blob.decrypt(rsa.doFinal(sessionKey)));

		ReadKeyBlob byDefault = new ReadKeyBlob(0, token.getPath(), "1234");
		// Without a label, encrypt wraps under the key of the lordara pair, as the JDK decryption
		// with that private key shows, and decrypt reverses it.
		byte[] wrapped = byDefault.encrypt(sessionKey);
		rsa.init(Cipher.DECRYPT_MODE, lordara.getPrivate());
		assertArrayEquals(sessionKey, rsa.doFinal(wrapped));
		assertArrayEquals(sessionKey, byDefault.decrypt(wrapped));
		// The key labeled "other" cannot unwrap this blob, and an unknown label fails with
		// PKCS11Exception once decrypt looks for the key.
		assertThrows(Exception.class, () -> blob.decrypt(wrapped));
		assertThrows(PKCS11Exception.class, () -> new ReadKeyBlob(0, token.getPath(), "1234", "none").decrypt(wrapped));
	}
}
