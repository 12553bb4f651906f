/*
 * Checks x509CertificateInfo.checkVID, which tests an identity number against the VID held in a
 * subjectAltName otherName. Class setup draws a random 20-byte value and computes the VID from it
 * and IDN. It wraps the VID in the identity otherName and has a test CA issue two certificates:
 * user, with an email and the otherName, and noVid, with the email only. checkVID receives the
 * random value Base64-encoded. The helpers vid and identity are reused by X509CertImplTest.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.core.exception.INICoreException;

/** The KISA identity check: VID = H(H(DER(SEQUENCE{PrintableString idn, BIT STRING random}))) in the otherName 1.2.410.200004.10.1.1. */
class VIDCheckTest {

	static final String IDN = "8001011234567";
	/**
	 * Filled once in makeCertificates and shared by both tests, which must pass the same value the
	 * VID was built from.
	 */
	static byte[] random = new byte[20];
	static X509Certificate user, noVid;

	@BeforeAll
	static void makeCertificates() throws Exception {
		new SecureRandom().nextBytes(random);
		OtherName other = identity("홍길동", vid(IDN, random));

		KeyPair caKey = TestPki.rsa();
		X509Certificate ca = TestPki.ca("CN=VID CA,O=Lordara,C=KR", caKey, null, null);
		user = withSan(ca, caKey, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.rfc822Name, "hong@example.kr"), new GeneralName(GeneralName.otherName, other) }));
		noVid = withSan(ca, caKey, new GeneralNames(new GeneralName(GeneralName.rfc822Name, "hong@example.kr")));
	}

	/** VID = SHA-256(SHA-256(DER(SEQUENCE{PrintableString idn, BIT STRING random}))). */
	static byte[] vid(String idn, byte[] random) throws Exception {
		// The DER of SEQUENCE { PrintableString idn, BIT STRING random }.
		byte[] in = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(random) }).getEncoded();
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// digest resets the MessageDigest after each call, so the outer call hashes only the
		// 32-byte inner digest.
		return md.digest(md.digest(in));
	}

	/** The identity otherName 1.2.410.200004.10.1.1 of realName that carries the (SHA-256) VID. */
	static OtherName identity(String realName, byte[] vid) {
		// SEQUENCE { AlgorithmIdentifier sha256, [0] EXPLICIT OCTET STRING vid }.
		DERSequence vidSeq = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), new DERTaggedObject(true, 0, new DEROctetString(vid)) });
		DERSequence vidUserInfo = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.1"), vidSeq });
		ASN1EncodableVector identifyData = new ASN1EncodableVector();
		identifyData.add(new DERUTF8String(realName));
		// vidUserInfo is wrapped in one more SEQUENCE, so identifyData is SEQUENCE { UTF8String
		// realName, SEQUENCE { SEQUENCE { OID, vidSeq } } }.
		identifyData.add(new DERSequence(vidUserInfo));
		return new OtherName(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"), new DERSequence(identifyData));
	}

	static X509Certificate withSan(X509Certificate ca, KeyPair caKey, GeneralNames san) throws Exception {
		// notBefore is one minute in the past, so the certificate is already valid when the tests
		// run.
		JcaX509v3CertificateBuilder b = TestPki.builder("CN=홍길동()0001,O=Lordara,C=KR", TestPki.rsa(), TestPki.name(ca),
				new Date(System.currentTimeMillis() - 60000), 365);
		b.addExtension(Extension.subjectAlternativeName, false, san);
		// Reloaded through loadCertificate, so the tests work on the certificate object that
		// method returns.
		return x509CertificateInfo.loadCertificate(TestPki.build(b, caKey.getPrivate()).getEncoded());
	}

	@Test
	void checksTheIdentityNumberAgainstTheVID() throws Exception {
		x509CertificateInfo info = new x509CertificateInfo();
		byte[] base64Random = Base64.getEncoder().encode(random);
		assertTrue(info.checkVID(user, IDN, base64Random));
		// After a match the algorithm is reported as "SHA256", and the recomputed double hash
		// equals the VID stored in the certificate.
		assertEquals("SHA256", info.getVIDHashAlgorithm());
		assertArrayEquals(info.getVID(), info.getTwiceHash());
		// A one-digit change in the identity number gives false, not an exception.
		assertFalse(new x509CertificateInfo().checkVID(user, "8001011234568", base64Random));
	}

	@Test
	void refusesACertificateWithoutTheIdentityOtherName() {
		byte[] base64Random = Base64.getEncoder().encode(random);
		// A certificate without the identity otherName, and an empty identity number, both raise
		// INICoreException rather than returning false.
		assertThrows(INICoreException.class, () -> new x509CertificateInfo().checkVID(noVid, IDN, base64Random));
		assertThrows(INICoreException.class, () -> new x509CertificateInfo().checkVID(user, "", base64Random));
	}
}
