/*
 * Round-trips data through INICipher's symmetric, password, stream and RSA operations and checks
 * each result against a second path: the one-shot Symmetric_encrypt output, a BouncyCastle or JDK
 * cipher built directly, or the original plaintext. All tests share one INICipher and the fixed
 * key, IV and text fields, and each test cuts its own keys from them. The last test also drives
 * the provider-level wrapper Cipher and the AlgorismMapTable lookups between transformation names
 * and numeric codes.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

import com.lordara.core.wrapper.pkcs.pkcs5.PKCS5Manager;
import com.lordara.cryptox.SecretKey;

class INICipherTest {

	/**
	 * JUnit creates a new test object for each test method, so each test gets a fresh instance.
	 */
	private final INICipher cipher = new INICipher();
	/**
	 * 32 ASCII bytes; tests copy 16, 24 or 32 bytes of it to fit the key size of each algorithm.
	 */
	private final byte[] key = "0123456789abcdef0123456789abcdef".getBytes();
	/**
	 * 16 bytes, one block for SEED, ARIA and AES; DESede takes only its first 8.
	 */
	private final byte[] iv = "fedcba9876543210".getBytes();
	/**
	 * 48 is a multiple of both 16 and 8, so NoPadding works for every block size used here, while
	 * PKCS5Padding appends one whole extra block.
	 */
	private final byte[] text = "The quick brown fox jumps over the lazy dog!!!!!".getBytes(); // 48 bytes

	@Test
	void symmetricRoundTripsForEveryAlgorithmModeAndPadding() throws Exception {
		String[] algs = { "SEED", "ARIA128", "ARIA192", "ARIA256", "AES", "DESede" };
		for (String alg : algs) {
			// DESede gets 24 bytes, every ARIA variant 32 and the others 16; for example, ARIA128
			// receives the whole 32-byte array.
			byte[] k = Arrays.copyOf(key, alg.equals("DESede") ? 24 : alg.startsWith("ARIA") ? 32 : 16);
			// DESede has an 8-byte block, so its IV is cut to 8 bytes.
			byte[] v = alg.equals("DESede") ? Arrays.copyOf(iv, 8) : iv;
			for (String mode : new String[] { "ECB", "CBC" }) {
				for (String pad : new String[] { "PKCS5Padding", "NoPadding" }) {
					String t = alg + "/" + mode + "/" + pad;
					byte[] enc = cipher.Symmetric_encrypt(k, v, t, text);
					// Encryption must change the bytes; with NoPadding the output is still 48
					// bytes long, so only its content can differ.
					assertFalse(Arrays.equals(text, enc), t);
					assertArrayEquals(text, cipher.Symmetric_decrypt(k, v, t, enc), t);
				}
			}
		}
		byte[] aria128 = cipher.Symmetric_encrypt(key, iv, "ARIA128/CBC/NoPadding", text);
		byte[] aria256 = cipher.Symmetric_encrypt(key, iv, "ARIA256/CBC/NoPadding", text);
		assertFalse(Arrays.equals(aria128, aria256), "ARIA256 must use the whole 32-byte key");
	}

	@Test
	void sessionKeysFileStreamAndChunkedEncryption() throws Exception {
		// A random key for the SEED transformation; SEED keys are 16 bytes.
		SecretKey random = cipher.Symmetric_makeSessionKey("SEED/CBC/PKCS5Padding");
		assertEquals(16, random.getEncoded().length);
		// 5000 bytes counting 0..255 over and over; 5000 = 312 × 16 + 8, so the last SEED block is
		// partial and PKCS5Padding adds 8 bytes, giving 5008 bytes of ciphertext.
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) i;
		// Reference ciphertext from the overload that takes the library's own SecretKey and IV
		// spec types and the provider name "Lordara"; the file and buffer variants below must
		// produce exactly these bytes.
		byte[] expected = cipher.Symmetric_encrypt(random, new com.lordara.cryptox.spec.IvParameterSpec(iv), "SEED/CBC/PKCS5Padding", big, "Lordara");

		// Reading the plaintext from a stream must give the same ciphertext as the one-shot call.
		assertArrayEquals(expected, cipher.doFileEncrypt(random, iv, "SEED/CBC/PKCS5Padding", new ByteArrayInputStream(big)));
		assertArrayEquals(expected, cipher.bufferEncrypt(random, iv, "SEED/CBC/PKCS5Padding", big));
		byte[] aes = Arrays.copyOf(key, 16);
		// The bufferEncrypt overload with an extra algorithm name must agree with
		// Symmetric_encrypt; ECB does not use the IV.
		assertArrayEquals(cipher.Symmetric_encrypt(aes, iv, "AES/ECB/PKCS5Padding", big),
				cipher.bufferEncrypt(aes, iv, "AES/ECB/PKCS5Padding", "AES", big));

		ByteArrayOutputStream enc = new ByteArrayOutputStream();
		// The round trip shows that a first argument of 1 encrypts and 2 decrypts. The second
		// argument differs between the two calls (64, then 100), and the output must still match.
		// The 16-byte AES key array also serves SEED, which only needs 16 bytes.
		cipher.streamSymmetricCrypt(1, 64, "SEED/ECB/PKCS5Padding", aes, new ByteArrayInputStream(big), enc);
		ByteArrayOutputStream dec = new ByteArrayOutputStream();
		cipher.streamSymmetricCrypt(2, 100, "SEED/ECB/PKCS5Padding", aes, new ByteArrayInputStream(enc.toByteArray()), dec);
		assertArrayEquals(big, dec.toByteArray());
		// Both buffers are reused for the CBC pass, so they are emptied first.
		enc.reset();
		dec.reset();
		// The overload with an IV must produce exactly the one-shot CBC ciphertext, which means
		// chaining carries across the whole input.
		cipher.streamSymmetricCrypt(1, 64, "SEED/CBC/PKCS5Padding", aes, iv, new ByteArrayInputStream(big), enc);
		assertArrayEquals(cipher.Symmetric_encrypt(aes, iv, "SEED/CBC/PKCS5Padding", big), enc.toByteArray());
		cipher.streamSymmetricCrypt(2, 100, "SEED/CBC/PKCS5Padding", aes, iv, new ByteArrayInputStream(enc.toByteArray()), dec);
		assertArrayEquals(big, dec.toByteArray());
	}

	@Test
	void passwordEncryptionRoundTrips() throws Exception {
		// No key or IV is passed here, so the decrypt call must arrive at the same key material on
		// its own for the round trip to hold.
		byte[] enc = cipher.doPassword_encrypt("p@ssw0rd", "SEED/CBC/PKCS5Padding");
		assertEquals("p@ssw0rd", new String(cipher.doPassword_decrypt(enc, "SEED/CBC/PKCS5Padding")));
		byte[] k = Arrays.copyOf(key, 16);
		// The overload with an explicit 16-byte key and IV must be given the same pair on
		// decryption.
		byte[] enc2 = cipher.doPassword_encrypt("secret", "SEED/CBC/PKCS5Padding", k, iv);
		assertEquals("secret", new String(cipher.doPassword_decrypt(enc2, "SEED/CBC/PKCS5Padding", k, iv)));
	}

	@Test
	void passwordDerivedDecryptingStreams() throws Exception {
		byte[] salt = "saltsaltsaltsalt".getBytes();
		PKCS5Manager p5 = new PKCS5Manager();
		// PBKDF1 with SHA1 and PBKDF2 with SHA256 run over the same salt, password and 1000
		// iterations; the PBKDF2 key is requested at 32 bytes to fit ARIA256.
		byte[] k1 = p5.createDerivedKey1(salt, "pw", "SHA1", 1000);
		byte[] k2 = p5.createDerivedKey2(salt, "pw", "SHA256", 1000, 32);
		// The salt also serves as the 16-byte IV. The cipher streams below take no IV, so their
		// matching output shows they use the salt as the IV.
		byte[] enc1 = cipher.Symmetric_encrypt(k1, salt, "SEED/CBC/PKCS5Padding", text);
		byte[] enc2 = cipher.Symmetric_encrypt(k2, salt, "ARIA256/CBC/PKCS5Padding", text);
		// The argument 2 selects decryption, as in streamSymmetricCrypt, and the stream yields
		// plaintext as it is read.
		assertArrayEquals(text, cipher.createPKBDF1CipherStream(salt, "pw", "SHA1", 1000, 2, "SEED/CBC/PKCS5Padding",
				new ByteArrayInputStream(enc1)).readAllBytes());
		assertArrayEquals(text, cipher.createPKBDF2CipherStream(salt, "pw", "SHA256", 1000, 2, "ARIA256/CBC/PKCS5Padding",
				new ByteArrayInputStream(enc2)).readAllBytes());
		// RFC 6070 PBKDF2-HMAC-SHA1 vector
		assertEquals("4b007901b765489abead49d926f721d065a429c1", new java.math.BigInteger(1,
				p5.createDerivedKey2("salt".getBytes(), "password", "SHA1", 4096, 20)).toString(16));
	}

	@Test
	void pbkdf1StreamTakesTheAriaVariantNames() throws Exception {
		byte[] salt = "saltsaltsaltsalt".getBytes();
		// Independent reference: BouncyCastle's PKCS#5 v1 generator with SHA-1 gives a 128-bit key
		// for plain "ARIA", and the stream must accept the name "ARIA128" for that same cipher.
		PKCS5S1ParametersGenerator kdf = new PKCS5S1ParametersGenerator(new SHA1Digest());
		kdf.init("pw".getBytes(), salt, 1000);
		javax.crypto.Cipher aria = javax.crypto.Cipher.getInstance("ARIA/CBC/PKCS5Padding", new BouncyCastleProvider());
		aria.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(((KeyParameter) kdf.generateDerivedParameters(128)).getKey(), "ARIA"),
				new javax.crypto.spec.IvParameterSpec(salt));
		assertArrayEquals(text, cipher.createPKBDF1CipherStream(salt, "pw", "SHA1", 1000, 2, "ARIA128/CBC/PKCS5Padding",
				new ByteArrayInputStream(aria.doFinal(text))).readAllBytes());
	}

	@Test
	void rsaEncryptionWithPkcs1AndOaep() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 1024-bit key has a 128-byte modulus. PKCS#1 v1.5 fits up to 117 bytes, and OAEP with
		// SHA-256 fits up to 128 − 2×32 − 2 = 62, so the 48-byte text fits both.
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		byte[] enc = cipher.Asymmetric_encrypt(kp.getPublic(), "RSA/ECB/PKCS1Padding", text);
		assertArrayEquals(text, cipher.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/PKCS1Padding", enc));
		byte[] oaep = cipher.Asymmetric_encrypt(kp.getPublic(), "RSA/ECB/OAEPPadding", "SHA-256", text);
		// The JDK cipher is set to SHA-256 for both the OAEP digest and MGF1, so decrypting with
		// it shows that the wrapper's OAEP output uses SHA-256 in both places.
		javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
		jdk.init(javax.crypto.Cipher.DECRYPT_MODE, kp.getPrivate(),
				new javax.crypto.spec.OAEPParameterSpec("SHA-256", "MGF1", java.security.spec.MGF1ParameterSpec.SHA256,
						javax.crypto.spec.PSource.PSpecified.DEFAULT));
		assertArrayEquals(text, jdk.doFinal(oaep));
		assertArrayEquals(text, cipher.Asymmetric_decrypt(kp.getPrivate(), "RSA/ECB/OAEPPadding", "SHA-256", oaep));
	}

	@Test
	void wrapperCipherAndAlgorithmMapTable() throws Exception {
		// The provider-level wrapper class, looked up under "Lordara"; the same object is
		// re-initialised with the same key and IV for decryption.
		com.lordara.core.wrapper.crypto.Cipher c = com.lordara.core.wrapper.crypto.Cipher.getInstance("SEED/CBC/PKCS5Padding", "Lordara");
		SecretKeySpec k = new SecretKeySpec(Arrays.copyOf(key, 16), "SEED");
		c.init(com.lordara.core.wrapper.crypto.Cipher.ENCRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
		byte[] enc = c.doFinal(text);
		c.init(com.lordara.core.wrapper.crypto.Cipher.DECRYPT_MODE, k, new javax.crypto.spec.IvParameterSpec(iv));
		assertArrayEquals(text, c.doFinal(enc));

		// The numeric code for a transformation and the string rebuilt from that code must
		// round-trip.
		assertEquals(34945, AlgorismMapTable.cipherAlgorizmValue("SEED", "OFB", "OAEPPadding"));
		assertEquals("SEED/OFB/OAEPPadding", AlgorismMapTable.cipherAlgorizmInfo(34945));
		// hashAlgorizmName returns several names for one code, and HMAC_IDX selects the HMAC name.
		assertEquals("HMACwithSHA256", AlgorismMapTable.hashAlgorizmName(66)[AlgorismMapTable.HMAC_IDX]);
	}
}
