/*
 * Checks how CertificateInfo parses a Korean-style bank certificate. It covers the subject CN
 * split into name, English name and bank code, the issuer checks, policy codes, renewal and
 * validity, DN formatting and the authority key identifier. npki builds the certificates, and
 * subject wraps a certificate whose subject DN is replaced so that unusual CN encodings can be fed
 * in directly.
 */
package com.lordara.inibase.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.x509.X509CertImpl;

class CertificateInfoTest {

	/** A yessign bank certificate of 국민은행 (0004), valid for 20 more days. */
	private static X509Certificate npki(KeyPair ca, String policy, int daysLeft) throws Exception {
		KeyPair kp = TestPki.rsa();
		JcaX509v3CertificateBuilder b = TestPki.builder("C=kr,O=yessign,OU=KMB,OU=personal4IB,CN=홍길동(Hong)0004123456789012", kp,
				new X500Name("C=kr,O=yessign,OU=AccreditedCA,CN=yessignCA"), new Date(System.currentTimeMillis() - 86400000L * (365 - daysLeft)), 365);
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
		// The authority key identifier comes from the CA public key, which the last check of the
		// first test reads back.
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()));
		return TestPki.build(b, ca.getPrivate());
	}

	@Test
	void readsTheDetailsOfAKoreanNpkiCertificate() throws Exception {
		KeyPair ca = TestPki.rsa();
		X509Certificate jdk = npki(ca, "1.2.410.200005.1.1.4", 20);
		// The first instance wraps the project's X509CertImpl parsed from the DER bytes; the later
		// ones wrap the JDK certificate directly.
		CertificateInfo info = new CertificateInfo(new X509CertImpl(jdk.getEncoded()));
		assertEquals("홍길동(Hong)0004123456789012", info.getSubjectCN());
		assertEquals("홍길동", info.getUserName());
		assertEquals("Hong", info.getUserEngName());
		assertEquals("yessign", info.getCaName());
		assertTrue(info.isYessign());
		assertFalse(info.isSignKorea());
		assertEquals("0004", info.getBankCode());
		assertEquals("국민은행", info.getBankName());
		// getBankCodeAsName maps the bank name back to its code, and getBankNameAsCode gives
		// "Invalid Code" for an unknown code.
		assertEquals("0004", info.getBankCodeAsName("국민은행"));
		assertEquals("Invalid Code", info.getBankNameAsCode("9999"));
		assertTrue(info.isSelfbank("0004"));
		assertEquals("1.2.410.200005.1.1.4", info.getPolicyOID());
		// The OID ending in .4 gives code "00" and no cross certificate, and with 20 days left the
		// certificate counts as renewable. The second certificate below changes both the policy
		// and the days left, and both results flip.
		assertEquals("00", info.getPolicyCode());
		assertFalse(info.isCrossCertificate());
		assertTrue(info.isRenewable());
		assertTrue(info.checkValidity());
		String hex = jdk.getSerialNumber().toString(16).toUpperCase();
		// Odd-length hex gets one leading zero, so "ABC" becomes "0ABC" while "ABCD" stays as it
		// is.
		assertEquals(hex.length() % 2 == 0 ? hex : "0" + hex, info.getSerialEvenNumberHex());

		// the JDK writes "CN=a, OU=b": the optional DN keeps one space after each comma
		CertificateInfo plain = new CertificateInfo(jdk);
		assertEquals("cn=홍길동(Hong)0004123456789012, ou=personal4IB, ou=KMB, o=yessign, c=kr", plain.getOptionalSubjectDN(false, true));
		// The issuer form with (true, false) keeps the attribute names upper case with no spaces
		// after commas.
		assertEquals("CN=yessignCA,OU=AccreditedCA,O=yessign,C=kr", plain.getOptionalIssuerDN(true, false));

		CertificateInfo general = new CertificateInfo(npki(ca, "1.2.410.200005.1.1.1", 200));
		assertTrue(general.isCrossCertificate());
		assertFalse(general.isRenewable());

		byte[] keyId = new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca.getPublic()).getKeyIdentifierOctets();
		assertArrayEquals(keyId, new AuthorityKeyID(jdk.getExtensionValue("2.5.29.35")).id);
	}

	/** A certificate whose subject DN prints as given. */
	private static CertificateInfo subject(String dn) throws Exception {
		// The anonymous subclass overrides getSubjectDN, so CertificateInfo sees the given string
		// while the certificate itself stays an ordinary self-signed one.
		return new CertificateInfo(new X509CertImpl(TestPki.selfSigned(TestPki.rsa(), "CN=x").getEncoded()) {
			public Principal getSubjectDN() {
				return new Principal() {
					public String getName() { return dn; }
					public String toString() { return dn; }
				};
			}
		});
	}

	@Test
	void shortBankCodesAndHexUtf8Names() throws Exception {
		// With nothing after the parentheses the bank code is empty, and two digits give just
		// those two digits instead of a failure.
		assertEquals("", subject("CN=홍길동(Hong),C=kr").getBankCode());
		assertEquals("00", subject("CN=홍길동(Hong)00,C=kr").getBankCode());
		String name = "홍길동".repeat(15); // 135 bytes: long-form length
		// A DN value after # is hex DER: tag 0C marks a UTF8String and 09 is its length, since the
		// three Hangul syllables take three UTF-8 bytes each.
		assertEquals("홍길동", subject("CN=#0C09" + Hex.toHexString("홍길동".getBytes("UTF-8"))).getSubjectCN());
		// Fifteen repeats make 135 bytes, past the short-form limit of 127. The length is
		// therefore written as 81 87: one length byte follows, holding 0x87, which is 135.
		assertEquals(name, subject("CN=#0C8187" + Hex.toHexString(name.getBytes("UTF-8"))).getSubjectCN());
	}
}
