/*
 * Checks the license package's own RSA and ASN.1 code against the JDK. It covers PKCS#1 encryption
 * both ways, random padding, DER round trips, reading a public key from DER and PEM certificates,
 * stream parsing, and agreement between two E2E random generators. One key pair, made once for the
 * class, is shared by all tests.
 */
package com.lordara.license.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.license.crypto.asn1.DERCoder;
import com.lordara.license.crypto.asn1.DERInputStream;
import com.lordara.license.crypto.asn1.OctetString;

/** The own RSA and ASN.1 code. */
class OwnRsaAsn1Test {

	static final KeyPair KP;
	static {
		try {
			KP = TestPki.rsa();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	void rsaCipherPkcs1AgreesWithTheJdk() throws Exception {
		byte[] msg = "license secret".getBytes(StandardCharsets.UTF_8);
		RSACipher own = new RSACipher();
		// The own key classes are built from the JDK's SPKI and PKCS#8 encodings of the same pair.
		own.engineInit(RSACipher.ENCRYPT_MODE, new RSAPublicKey(KP.getPublic().getEncoded()), null);
		byte[] ownCt = own.engineDoFinal(msg, 0, msg.length);
		Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		jdk.init(Cipher.DECRYPT_MODE, KP.getPrivate());
		assertArrayEquals(msg, jdk.doFinal(ownCt));

		jdk.init(Cipher.ENCRYPT_MODE, KP.getPublic());
		byte[] jdkCt = jdk.doFinal(msg);
		// The same RSACipher instance is initialized again for decryption, so one object serves
		// both modes.
		own.engineInit(RSACipher.DECRYPT_MODE, new RSAPrivateKey(KP.getPrivate().getEncoded()), null);
		assertArrayEquals(msg, own.engineDoFinal(jdkCt, 0, jdkCt.length));
	}

	@Test
	void publicKeyEncryptionPadsWithRandomBytes() throws Exception {
		RSACipher own = new RSACipher();
		own.engineInit(RSACipher.ENCRYPT_MODE, new RSAPublicKey(KP.getPublic().getEncoded()), null);
		byte[] first = own.engineDoFinal(new byte[] { 1 }, 0, 1);
		// Encrypting the same byte twice must give different cipher texts, which takes random
		// padding.
		assertFalse(java.util.Arrays.equals(first, own.engineDoFinal(new byte[] { 1 }, 0, 1)));
		Cipher raw = Cipher.getInstance("RSA/ECB/NoPadding");
		raw.init(Cipher.DECRYPT_MODE, KP.getPrivate());
		// A raw RSA decryption exposes the padded block, which must start 00 02 for public-key
		// encryption.
		byte[] eb = raw.doFinal(first);
		assertEquals(0, eb[0]);
		assertEquals(2, eb[1]);
		int ff = 0;
		// The loop skips the last two bytes, the 00 separator and the one-byte message. Random
		// nonzero padding hits 0xFF about once in 255 bytes, so a limit of 10 tells it apart from
		// padding filled with 0xFF.
		for (int i = 2; i < eb.length - 2; i++) {
			ff += eb[i] == (byte) 0xff ? 1 : 0;
		}
		assertTrue(ff < 10, "padding of 0xFF bytes: " + ff);
	}

	@Test
	void derCoderRoundTripsKeysAndServerPublicKeyReaderReadsDerAndPem() throws Exception {
		DERCoder coder = new DERCoder();
		byte[] spki = KP.getPublic().getEncoded();
		byte[] pkcs8 = KP.getPrivate().getEncoded();
		// Decoding and then encoding must give back the same bytes for both key encodings.
		assertArrayEquals(spki, coder.encode(coder.decode(spki)));
		assertArrayEquals(pkcs8, coder.encode(coder.decode(pkcs8)));

		X509Certificate cert = TestPki.selfSigned(KP, "CN=server");
		java.math.BigInteger n = ((java.security.interfaces.RSAPublicKey) KP.getPublic()).getModulus();
		assertEquals(n, new ServerPublicKeyReader(cert.getEncoded()).getPublicKey().getModulus());
		// This PEM has 64-character lines with LF breaks. Both the DER and the PEM form must give
		// the key's modulus, and the PEM key must also give the exponent 65537.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
				+ "\n-----END CERTIFICATE-----\n";
		RSAPublicKey fromPem = new ServerPublicKeyReader(pem.getBytes(StandardCharsets.US_ASCII)).getPublicKey();
		assertEquals(n, fromPem.getModulus());
		assertEquals(java.math.BigInteger.valueOf(65537), fromPem.getPublicExponent());
	}

	@Test
	void derInputStreamReadsTheNullParametersOfAKeyAndStreamedOctetsAreCopiedWhole() throws Exception {
		// readSequence enters the outer SPKI sequence and then the algorithm sequence. There the
		// rsaEncryption OID is followed by an explicit NULL parameter, which readNull must accept
		// before the key bit string.
		DERInputStream spki = new DERInputStream(new java.io.ByteArrayInputStream(KP.getPublic().getEncoded())).readSequence();
		DERInputStream alg = spki.readSequence();
		assertEquals("1.2.840.113549.1.1.1", alg.readOid().getID());
		alg.readNull();
		assertNotNull(spki.readBitString());

		byte[] head = "first part ".getBytes(StandardCharsets.US_ASCII), tail = "and the rest".getBytes(StandardCharsets.US_ASCII);
		// A SequenceInputStream read returns bytes from one source stream at a time, so
		// OctetString must keep reading past the first part to copy both.
		OctetString os = new OctetString(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(head),
				new java.io.ByteArrayInputStream(tail)));
		assertEquals("first part and the rest", new String(os.toByteArray(), StandardCharsets.US_ASCII));
	}

	@Test
	void pluginE2ERandomAndLicenseE2ERandomGiveTheSameSequence() {
		// The seeds include zero, a negative value and Integer.MAX_VALUE, and for each seed the
		// two generators must give the same 20 values.
		for (int seed : new int[] { 0, 123456, -7, Integer.MAX_VALUE }) {
			E2ERandom lic = new E2ERandom();
			com.lordara.core.e2e.IniPluginE2ERandom plugin = new com.lordara.core.e2e.IniPluginE2ERandom();
			lic.init(seed);
			plugin.init(seed);
			for (int i = 0; i < 20; i++) {
				assertEquals(plugin.next(), lic.next(), "seed " + seed + ", step " + i);
			}
		}
	}
}
