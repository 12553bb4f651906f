package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.core.exception.INICoreException;
import com.lordara.provider.crypto.rsa.RSAPrivateCrtKeyImpl;

class INIHandlerKeyPairTest {

	@TempDir
	File dir;

	private File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void encryptedPkcs8KeyLoadsFromDerAndPemAndChangesPassword() throws Exception {
		Object[] pair = INIHandlerKeyPair.generate(1024);
		PrivateKey priv = (PrivateKey) pair[1];
		byte[] der = INIHandlerKeyPair.getEncryptedPrivateKey(priv, "old-pw");
		File derFile = write("signPri.key", der);
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(derFile.getPath(), "old-pw").getEncoded());
		assertThrows(INICoreException.class, () -> INIHandlerKeyPair.loadPrivateKey(derFile.getPath(), "wrong"));

		String pem = "-----BEGIN ENCRYPTED PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
				+ "\n-----END ENCRYPTED PRIVATE KEY-----\n";
		File pemFile = write("key.pem", pem.getBytes());
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(pemFile.getPath(), "old-pw".toCharArray()).getEncoded());

		byte[] changed = INIHandlerKeyPair.doPrivateKeyChangePassword(derFile.getPath(), "old-pw", "new-pw");
		assertArrayEquals(priv.getEncoded(), INIHandlerKeyPair.loadPrivateKey(changed, "new-pw").getEncoded());
	}

	@Test
	void openSslPemKeyAndRsaPublicKeyPem() throws Exception {
		KeyPair kp = TestPki.rsa();
		File f = new File(dir, "openssl.pem");
		try (JcaPEMWriter w = new JcaPEMWriter(new FileWriter(f))) {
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
	void vidRandomIsReadBackFromTheKeyAttributes() throws Exception {
		KeyPair kp = TestPki.rsa();
		org.bouncycastle.asn1.pkcs.PrivateKeyInfo plain = org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded());
		byte[] r = "0123456789012345678".getBytes();
		ASN1Set attrs = new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"), new DERSet(new DERBitString(r))));
		byte[] withAttr = new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(plain.getPrivateKeyAlgorithm(), plain.parsePrivateKey(), attrs).getEncoded();
		byte[] enc = INIHandlerKeyPair.getEncryptedPrivateKey(new RSAPrivateCrtKeyImpl(withAttr), "pw");
		PrivateKey loaded = INIHandlerKeyPair.loadPrivateKey(enc, "pw");
		assertArrayEquals(r, INIHandlerKeyPair.getVIDRandom(loaded, false));
		assertEquals(Base64.getEncoder().encodeToString(r), new String(INIHandlerKeyPair.getVIDRandom(loaded)));
		assertNull(INIHandlerKeyPair.getVIDRandom(kp.getPrivate(), false));
	}

	@Test
	void pkcs12SaveAndLoad() throws Exception {
		KeyPair kp = TestPki.rsa();
		Certificate cert = TestPki.selfSigned(kp, "CN=user,O=test,C=KR");
		File p12 = write("user.p12", INIHandlerKeyPair.savePKCS12(new Certificate[] { cert }, kp.getPrivate(), "p12-pw"));
		byte[][] loaded = INIHandlerKeyPair.loadPKCS12(p12.getPath(), "p12-pw");
		assertArrayEquals(cert.getEncoded(), loaded[0]);
		assertArrayEquals(kp.getPrivate().getEncoded(), INIHandlerKeyPair.loadPrivateKey(loaded[1], "p12-pw").getEncoded());
		assertThrows(Exception.class, () -> INIHandlerKeyPair.loadPKCS12(p12.getPath(), "wrong"));
	}

	@Test
	void kcdsaKeyWrittenAsEncryptedPkcs8LoadsBack() throws Exception {
		Object[] pair = INIHandlerKeyPair.getKCDSAKeyPair();
		DSAPrivateKey x = (DSAPrivateKey) pair[1];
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
		assertEquals(p.getG(), y.modPow(x, p.getP()));
		assertEquals(160, p.getQ().bitLength());
	}
}
