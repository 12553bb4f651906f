package com.lordara;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and CRLs that the tests make at run time. */
public final class TestPki {

	private static long serial = System.currentTimeMillis();

	private TestPki() {
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	public static X509Certificate selfSigned(KeyPair kp, String dn) throws Exception {
		return build(builder(dn, kp, new X500Name(dn), new Date(System.currentTimeMillis() - 60000), 1), kp.getPrivate());
	}

	/** A CA certificate (basicConstraints cA, keyCertSign and cRLSign) signed by the issuer; self-signed when issuer is null. */
	public static X509Certificate ca(String dn, KeyPair kp, X509Certificate issuer, PrivateKey issuerKey) throws Exception {
		JcaX509v3CertificateBuilder b = builder(dn, kp, issuer == null ? new X500Name(dn) : name(issuer),
				new Date(System.currentTimeMillis() - 60000), 365);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		return build(b, issuerKey == null ? kp.getPrivate() : issuerKey);
	}

	/**
	 * A certificate builder for subject dn with kp's public key, issued by issuer, valid for days from notBefore,
	 * with a fresh serial and the subject key identifier; add extensions, then {@link #build}.
	 */
	public static JcaX509v3CertificateBuilder builder(String dn, KeyPair kp, X500Name issuer, Date notBefore, int days) throws Exception {
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(serial++),
				notBefore, new Date(notBefore.getTime() + days * 86400000L), new X500Name(dn), kp.getPublic());
		b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
		return b;
	}

	/** The subject name of the certificate, as encoded. */
	public static X500Name name(X509Certificate cert) {
		return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
	}

	public static X509Certificate build(JcaX509v3CertificateBuilder b, PrivateKey signer) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/** A CRL of the issuer, valid for a day, that revokes the given certificates. */
	public static X509CRL crl(X509Certificate issuer, PrivateKey issuerKey, X509Certificate... revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer), now);
		b.setNextUpdate(new Date(now.getTime() + 86400000L));
		for (X509Certificate c : revoked)
			b.addCRLEntry(c.getSerialNumber(), now, org.bouncycastle.asn1.x509.CRLReason.keyCompromise);
		b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial++)));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
