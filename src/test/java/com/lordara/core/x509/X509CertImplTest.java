/*
 * Builds one certificate from a test CA and checks that the X509CertImpl bean made from its
 * encoding reports each field and extension. The certificate carries an authority key identifier,
 * key usage, a subjectAltName holding the VID otherName built by VIDCheckTest, a CRL distribution
 * point, OCSP authority info access and one certificate policy. Expected values come from the JCA
 * certificate and BouncyCastle helpers wherever possible. Extensions the bean renders as text are
 * checked with contains, because the bean adds its own labels.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.lordara.TestPki;

/** The display bean core.x509.X509CertImpl on a certificate made here with every extension it shows. */
class X509CertImplTest {

	@Test
	void showsTheFieldsAndExtensionsOfACertificate() throws Exception {
		KeyPair caKey = TestPki.rsa(), kp = TestPki.rsa();
		X509Certificate ca = TestPki.ca("CN=Bean CA,O=Lordara,C=KR", caKey, null, null);
		// The VID is computed here as well, so getVid can be compared byte for byte.
		byte[] vid = VIDCheckTest.vid("8001011234567", new byte[20]);
		JcaX509v3CertificateBuilder b = TestPki.builder("CN=홍길동()0001,O=Lordara,C=KR", kp, TestPki.name(ca),
				new Date(System.currentTimeMillis() / 1000 * 1000 - 60000), 365);
		JcaX509ExtensionUtils ext = new JcaX509ExtensionUtils();
		b.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		b.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.otherName, VIDCheckTest.identity("홍길동", vid))));
		b.addExtension(Extension.cRLDistributionPoints, false, TestPki.crlDistPoint("ldap://ldap.example/cn=crl1,o=Lordara,c=KR"));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp,
				new GeneralName(GeneralName.uniformResourceIdentifier, "http://ocsp.example/ocsp")));
		b.addExtension(Extension.certificatePolicies, false,
				new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.1.1.7"))));
		X509Certificate cert = TestPki.build(b, caKey.getPrivate());

		X509CertImpl bean = new X509CertImpl(cert.getEncoded());
		// The version is reported as 3.
		assertEquals(3, bean.getVersion());
		assertEquals(cert.getSerialNumber(), bean.getSerialNumber());
		assertEquals(cert.getSubjectX500Principal().getName(), bean.getSubjectDn());
		assertEquals(ca.getSubjectX500Principal().getName(), bean.getIssuerDn());
		assertEquals("SHA256withRSA", bean.getSigAlgName());
		assertEquals(cert.getNotBefore(), bean.getNotBefore());
		assertEquals(cert.getNotAfter(), bean.getNotAfter());
		assertEquals("RSA", bean.getPublicKeyAlgName());
		assertArrayEquals(kp.getPublic().getEncoded(), bean.getPublicKeyByte());
		// The expected text assumes TestPki.rsa makes 1024-bit keys.
		assertEquals("RSA(1024 bits)", bean.getPublicKeyAlgInfo());
		// The bean's text must contain the lowercase hex of the key identifier that
		// JcaX509ExtensionUtils derives from the subject's public key.
		assertTrue(bean.getSubjectKeyIndent().contains(Hex.toHexString(ext.createSubjectKeyIdentifier(kp.getPublic()).getKeyIdentifier())));
		assertTrue(bean.getAuthorityKey().contains(Hex.toHexString(ext.createAuthorityKeyIdentifier(ca).getKeyIdentifier())));
		// Each usage is followed by CRLF, the last one included.
		assertEquals("Digital Signature\r\nNon-Repudiation\r\n", bean.getKeyUsages());
		assertTrue(bean.getSubjectAltNames().contains("1.2.410.200004.10.1.1"));
		assertArrayEquals(vid, bean.getVid());
		assertTrue(bean.getCrlDistPoint().contains("ldap://ldap.example/cn=crl1,o=Lordara,c=KR"));
		assertTrue(bean.getAia().contains("http://ocsp.example/ocsp"));
		assertTrue(bean.getPolicy().contains("1.2.410.200004.5.1.1.7"));
		// The thumbprint is the SHA-1 of the whole DER certificate.
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()), bean.getThumbPrint());
		// toString prints the VID as uppercase hex after "VID : ".
		assertTrue(bean.toString().contains("VID : " + Hex.toHexString(vid).toUpperCase()));
	}
}
