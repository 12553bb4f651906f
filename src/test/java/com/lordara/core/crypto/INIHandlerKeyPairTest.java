/*
 * Checks that INIHandlerKeyPair loads private keys from encrypted PKCS#8 (DER or PEM), OpenSSL
 * traditional PEM and PKCS#12 files, changes key passwords, and generates RSA and KCDSA key pairs.
 * Most fixtures are built independently with BouncyCastle, written into a per-test temporary
 * directory, and loaded back by path, string or bytes. Success is judged by comparing encodings,
 * moduli or private exponents with the originals. The helpers write files, wrap DER in PEM armour,
 * and build the SEED-CBC ciphers that the hand-made fixtures use.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PBEParameter;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.generators.PKCS5S1ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.operator.GenericKey;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.bc.BcPKCS12PBEOutputEncryptorBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.core.exception.INICoreException;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

class INIHandlerKeyPairTest {

	/**
	 * JUnit fills this with a fresh temporary directory for each test and removes it afterwards,
	 * so file names can repeat across tests.
	 */
	@TempDir
	File dir;

	/**
	 * Writes the bytes under the given name in the temporary directory and returns the file, so
	 * tests can pass its path to the loaders.
	 */
	private File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** SEED/CBC/PKCS5Padding by BouncyCastle, for the files these tests make. */
	private static Cipher seedCbc(byte[] key, byte[] iv) throws Exception {
		Cipher c = Cipher.getInstance("SEED/CBC/PKCS5Padding", new BouncyCastleProvider());
		// Only the first 16 bytes of the key are used, so a longer derived key, such as a 20-byte
		// PBKDF1 output, can be passed whole; the cipher is returned already in encrypt mode.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "SEED"), new IvParameterSpec(iv));
		return c;
	}

	/**
	 * Headers go between the BEGIN line and the Base64 body and must bring their own trailing
	 * blank line. The MIME encoder breaks the body into 64-character lines joined by "\n" but adds
	 * no final newline, hence the one added before the END line.
	 */
	private static String pem(String label, String headers, byte[] der) {
		return "-----BEGIN " + label + "-----\n" + headers + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END " + label + "-----\n";
	}

	@Test
	void encryptedPkcs8KeyLoadsFromDerAndPemAndChangesPassword() throws Exception {
		// Index 1 of the returned array holds the private key.
		Object[] pair = INIHandlerKeyPair.generate(1024);
		PrivateKey priv = (PrivateKey) pair[1];
		// Encrypted PKCS#8 DER under "old-pw"; loading it back must reproduce the unencrypted
		// PKCS#8 encoding byte for byte.
		byte[] der = INIHandlerKeyPair.getEncryptedPrivateKey(priv, "old-pw");
		File derFile = write("signPri.key", der);
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(derFile.getPath(), "old-pw").getEncoded());
		// A wrong password surfaces as INICoreException.
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(derFile.getPath(), "wrong"));

		// The same DER in PEM armour with no headers; the char[] overload of loadPrivateKey must
		// accept it.
		File pemFile = write("key.pem", pem("ENCRYPTED PRIVATE KEY", "", der).getBytes());
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(pemFile.getPath(), "old-pw".toCharArray()).getEncoded());

		// The password change returns new encrypted bytes, which must load with the new password
		// through the byte[] overload.
		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(derFile.getPath(), "old-pw", "new-pw");
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(changed, "new-pw").getEncoded());

		// Index 0 holds the RSA public key and index 1 the EncryptedPrivateKeyInfo. The algorithm
		// OID asserted next is the same one the PKCS#12 key-bag test pairs with SEED-CBC.
		Object[] gen = INIHandlerKeyPair.generateWithPKCS8("gen-pw");
		com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo epki = (com.lordara.pkcs.pkcs8.EncryptedPrivateKeyInfo) gen[1];
		assertEquals("1.2.410.200004.1.15", epki.getAlgorithmID().getAlg());
		// The pair is checked by comparing the modulus of the public key with that of the
		// decrypted private key.
		assertEquals(((RSAPublicKey) gen[0]).getModulus(), ((RSAPrivateKey) INIHandlerKeyPair.loadPrivateKey(epki.getEncoded(), "gen-pw")).getModulus());
	}

	@Test
	void openSslPemKeyAndRsaPublicKeyPem() throws Exception {
		KeyPair kp = TestPki.rsa();
		File f = new File(dir, "openssl.pem");
		try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
			// BouncyCastle writes an OpenSSL traditional encrypted PEM, with Proc-Type and
			// DEK-Info headers and a DES-EDE3-CBC body.
			w.writeObject(kp.getPrivate(), new JcePEMEncryptorBuilder("DES-EDE3-CBC").build("pem-pw".toCharArray()));
		}
		assertEquals(((java.security.interfaces.RSAPrivateKey) kp.getPrivate()).getPrivateExponent(),
				((java.security.interfaces.RSAPrivateKey) INIHandlerKeyPair.loadPrivateKeyOfPEM(f.getPath(), "pem-pw")).getPrivateExponent());

		byte[] pem = INIHandlerKeyPair.encodePemPubKey((RSAPublicKey) kp.getPublic());
		assertTrue(new String(pem).startsWith("-----BEGIN RSA PUBLIC KEY-----"));
		RSAPublicKey back = INIHandlerKeyPair.decodePemPubKey(new String(pem));
		assertEquals(((RSAPublicKey) kp.getPublic()).getModulus(), back.getModulus());
	}

	@Test
	void openSslSeedCbcPemKeysInTraditionalAndPkcs8Form() throws Exception {
		KeyPair kp = TestPki.rsa();
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo info = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
		// OpenSSL traditional PEM encryption built by hand. A random 16-byte IV supplies, in its
		// first 8 bytes, the salt for OpenSSL's EVP key derivation, which yields a 128-bit SEED
		// key. The plaintext is the PKCS#1 RSAPrivateKey, not the PKCS#8 wrapper.
		byte[] iv = new byte[16];
		new java.security.SecureRandom().nextBytes(iv);
		OpenSSLPBEParametersGenerator evp = new OpenSSLPBEParametersGenerator();
		evp.init("pem-pw".getBytes(), Arrays.copyOf(iv, 8));
		byte[] body = seedCbc(((KeyParameter) evp.generateDerivedParameters(128)).getKey(), iv).doFinal(info.parsePrivateKey().toASN1Primitive().getEncoded());
		// DEK-Info names the cipher and carries the IV in hex; the "\n\n" ends the header block.
		String traditional = pem("RSA PRIVATE KEY", "Proc-Type: 4,ENCRYPTED\nDEK-Info: SEED-CBC," + Hex.toHexString(iv) + "\n\n", body);
		// The same key as password-encrypted PKCS#8 with SEED-CBC as the cipher, written to a file
		// so the path-based PEM loader is exercised.
		byte[] pkcs8 = new PKCS8EncryptedPrivateKeyInfoBuilder(info).build(new JcePKCSPBEOutputEncryptorBuilder(KISAObjectIdentifiers.id_seedCBC)
				.setProvider(new BouncyCastleProvider()).build("pem-pw".toCharArray())).getEncoded();
		File f = write("seed8.pem", pem("ENCRYPTED PRIVATE KEY", "", pkcs8).getBytes());

		BigInteger d = ((RSAPrivateKey) kp.getPrivate()).getPrivateExponent();
		// The traditional form is passed as a PEM string and the PKCS#8 form as a file path; both
		// must give the same private exponent.
		assertEquals(d, ((RSAPrivateKey) INIHandlerKeyPair.loadUserPrivateKey(traditional, "pem-pw".toCharArray())).getPrivateExponent());
		assertEquals(d, ((RSAPrivateKey) INIHandlerKeyPair.loadPrivateKeyOfPEM(f.getPath(), "pem-pw")).getPrivateExponent());
	}

	@Test
	void vidRandomIsReadBackFromTheKeyAttributes() throws Exception {
		KeyPair kp = TestPki.rsa();
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo plain = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
		// 19 bytes, carried as a BIT STRING in a PrivateKeyInfo attribute under the OID that
		// getVIDRandom reads.
		byte[] r = "0123456789012345678".getBytes();
		ASN1Set attrs = new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r))));
		byte[] withAttr = new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(), attrs).getEncoded();
		// Wrapping the attribute-bearing encoding in RSAPrivateCrtKeyImpl lets the attributes pass
		// through encryption and loading.
		byte[] enc = INIHandlerKeyPair.getEncryptedPrivateKey(new RSAPrivateCrtKeyImpl(withAttr), "pw");
		PrivateKey loaded = INIHandlerKeyPair.loadPrivateKey(enc, "pw");
		// With false, the raw bytes come back; the one-argument overload returns them
		// Base64-encoded, as text bytes.
		assertArrayEquals(r, INIHandlerKeyPair.getVIDRandom(loaded, false));
		assertEquals(Base64.getEncoder().encodeToString(r), new String(INIHandlerKeyPair.getVIDRandom(loaded)));
		// A JDK key without attributes gives null.
		assertNull(INIHandlerKeyPair.getVIDRandom(kp.getPrivate(), false));
	}

	@Test
	void pkcs12SaveAndLoad() throws Exception {
		KeyPair kp = TestPki.rsa();
		Certificate cert = TestPki.selfSigned(kp, "CN=user,O=test,C=KR");
		// savePKCS12 takes the certificate chain as an array; the result is written to disk and
		// loaded back by path.
		File p12 = write("user.p12", INIHandlerKeyPair.savePKCS12(new Certificate[] { cert }, kp.getPrivate(), "p12-pw"));
		// Index 0 holds the certificate DER. Index 1 holds the private key still encrypted, which
		// is why it is decrypted below with the same password.
		byte[][] loaded = INIHandlerKeyPair.loadPKCS12(p12.getPath(), "p12-pw");
		assertArrayEquals(cert.getEncoded(), loaded[0]);
		assertArrayEquals(kp.getPrivate().getEncoded(), INIHandlerKeyPair.loadPrivateKey(loaded[1], "p12-pw").getEncoded());
		// Loading with the wrong password throws; the test pins down only the Exception type.
		assertThrows(Exception.class, () -> INIHandlerKeyPair.loadPKCS12(p12.getPath(), "wrong"));
	}

	@Test
	void koreanPkcs12WithKisaSeedKeyBagLoads() throws Exception {
		KeyPair kp = TestPki.rsa();
		X509Certificate cert = TestPki.selfSigned(kp, "CN=user,O=test,C=KR");
		// The key-bag encryption is built by hand: PBKDF1 with SHA-1, an 8-byte salt and 2048
		// iterations gives a 160-bit (20-byte) key dk.
		byte[] salt = "12345678".getBytes();
		PKCS5S1ParametersGenerator kdf = new PKCS5S1ParametersGenerator(new SHA1Digest());
		kdf.init("p12-pw".getBytes(), salt, 2048);
		byte[] dk = ((KeyParameter) kdf.generateDerivedParameters(160)).getKey();
		// The SEED key is dk[0..15], since seedCbc takes 16 bytes. The IV is the first 16 bytes of
		// SHA-1 over dk[16..19], the last four bytes of dk.
		Cipher seed = seedCbc(dk, Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(dk, 16, 20)), 16));
		// Reports the OID, with salt and iteration count, as the bag's algorithm, and encrypts by
		// streaming through the SEED cipher above.
		OutputEncryptor kisaSeed = new OutputEncryptor() {
			public AlgorithmIdentifier getAlgorithmIdentifier() {
				return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.410.200004.1.15"), new PBEParameter(salt, 2048));
			}

			public OutputStream getOutputStream(OutputStream out) {
				return new CipherOutputStream(out, seed);
			}

			public GenericKey getKey() {
				return null;
			}
		};
		// The same local key ID on the certificate bag and the key bag ties the key to its
		// certificate.
		DEROctetString id = new DEROctetString(new byte[] { 1 });
		PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
		// The certificate bag is encrypted with PBE SHA-1 and 40-bit RC2. The key bag sits in a
		// plain data content but is itself encrypted. The whole PFX is MACed with the same
		// password.
		pfx.addEncryptedData(new BcPKCS12PBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC, CBCBlockCipher.newInstance(new RC2Engine()))
				.build("p12-pw".toCharArray()), new JcaPKCS12SafeBagBuilder(cert).addBagAttribute(PKCS12SafeBag.localKeyIdAttribute, id).build());
		pfx.addData(new PKCS12SafeBagBuilder(org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()), kisaSeed)
				.addBagAttribute(PKCS12SafeBag.localKeyIdAttribute, id).build());
		File p12 = write("kisa.p12", pfx.build(new BcPKCS12MacCalculatorBuilder(), "p12-pw".toCharArray()).getEncoded());

		// loadsPKCS12fromFile returns a list; its first entry has the same byte[][] layout as the
		// result of loadPKCS12.
		byte[][] loaded = (byte[][]) INIHandlerKeyPair.loadsPKCS12fromFile(p12.getPath(), "p12-pw").get(0);
		assertArrayEquals(cert.getEncoded(), loaded[0]);
		assertArrayEquals(kp.getPrivate().getEncoded(), INIHandlerKeyPair.loadPrivateKey(loaded[1], "p12-pw").getEncoded());
	}

	@Test
	void kcdsaKeyWrittenAsEncryptedPkcs8LoadsBack() throws Exception {
		// Index 0 holds the KCDSA public key, typed as DSAPublicKey, and index 1 the private key.
		Object[] pair = INIHandlerKeyPair.getKCDSAKeyPair();
		DSAPrivateKey x = (DSAPrivateKey) pair[1];
		// The domain parameters must survive encryption and loading along with x, so p, q and g
		// are compared one by one.
		File f = write("kcdsa.key", INIHandlerKeyPair.getEncryptedPrivateKey(x, "pw"));
		DSAPrivateKey back = (DSAPrivateKey) INIHandlerKeyPair.loadPrivateKey(f.getPath(), "pw");
		assertEquals(x.getX(), back.getX());
		assertEquals(x.getParams().getP(), back.getParams().getP());
		assertEquals(x.getParams().getQ(), back.getParams().getQ());
		assertEquals(x.getParams().getG(), back.getParams().getG());
	}

	@Test
	void kcdsaKeyPairSatisfiesYEqualsGToTheInverseOfX() throws Exception {
		Object[] pair = INIHandlerKeyPair.getKCDSAKeyPair();
		DSAParams p = ((DSAPublicKey) pair[0]).getParams();
		BigInteger x = ((DSAPrivateKey) pair[1]).getX();
		BigInteger y = ((DSAPublicKey) (PublicKey) pair[0]).getY();
		// For y = g^(x⁻¹ mod q) mod p, raising y to x gives g^(x⁻¹·x) = g, because g has order q
		// modulo p.
		assertEquals(p.getG(), y.modPow(x, p.getP()));
		// q must be 160 bits long.
		assertEquals(160, p.getQ().bitLength());
	}
}
