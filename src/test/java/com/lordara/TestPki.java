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

	/**
	 * One counter feeds both certificate serials and CRL numbers, so within a run they never
	 * repeat and always increase, though not consecutively.
	 */
	private static long serial = System.currentTimeMillis();

	private TestPki() {
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	public static X509Certificate selfSigned(KeyPair kp, String dn) throws Exception {
		// notBefore is a minute back so the certificate is valid at once. It is valid for 1 day
		// and carries no basicConstraints.
		return build(builder(dn, kp, new X500Name(dn), new Date(System.currentTimeMillis() - 60000), 1), kp.getPrivate());
	}

	/** A CA certificate (basicConstraints cA, keyCertSign and cRLSign) signed by the issuer; self-signed when issuer is null. */
	public static X509Certificate ca(String dn, KeyPair kp, X509Certificate issuer, PrivateKey issuerKey) throws Exception {
		// A null issuerKey signs with kp's own private key whatever issuer is, so pass both
		// together or neither.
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
		// Taken from the encoding rather than a string, so the issuer field matches the issuer
		// certificate's subject exactly.
		return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
	}

	public static X509Certificate build(JcaX509v3CertificateBuilder b, PrivateKey signer) throws Exception {
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
	}

	/**
	 * An end-entity certificate (basicConstraints not cA, digitalSignature and nonRepudiation) signed by the issuer,
	 * with the authority key identifier and, when crlDp is not null, a CRL distribution point with that URI.
	 */
	public static X509Certificate endEntity(String dn, KeyPair kp, X509Certificate issuer, PrivateKey issuerKey, String crlDp)
			throws Exception {
		JcaX509v3CertificateBuilder b = builder(dn, kp, name(issuer), new Date(System.currentTimeMillis() - 60000), 365);
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer));
		// With a null crlDp, no distribution point extension is added.
		if (crlDp != null) {
			org.bouncycastle.asn1.x509.GeneralNames uri = new org.bouncycastle.asn1.x509.GeneralNames(
					new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, crlDp));
			b.addExtension(Extension.cRLDistributionPoints, false, new org.bouncycastle.asn1.x509.CRLDistPoint(
					new org.bouncycastle.asn1.x509.DistributionPoint[] { new org.bouncycastle.asn1.x509.DistributionPoint(
							new org.bouncycastle.asn1.x509.DistributionPointName(uri), null, null) }));
		}
		return build(b, issuerKey);
	}

	/** A CRL of the issuer, valid for a day, that revokes the given certificates. */
	public static X509CRL crl(X509Certificate issuer, PrivateKey issuerKey, X509Certificate... revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer), now);
		// nextUpdate is thisUpdate plus 86,400,000 ms, one day.
		b.setNextUpdate(new Date(now.getTime() + 86400000L));
		for (X509Certificate c : revoked)
			b.addCRLEntry(c.getSerialNumber(), now, org.bouncycastle.asn1.x509.CRLReason.keyCompromise);
		// Drawn from the shared counter, so a later CRL always has a larger number.
		b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial++)));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** A delta CRL of the issuer for the base CRL number baseNumber, valid for a day, that revokes the given certificates. */
	public static X509CRL deltaCrl(X509Certificate issuer, PrivateKey issuerKey, BigInteger baseNumber, X509Certificate... revoked)
			throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer), now);
		b.setNextUpdate(new Date(now.getTime() + 86400000L));
		for (X509Certificate c : revoked)
			b.addCRLEntry(c.getSerialNumber(), now, org.bouncycastle.asn1.x509.CRLReason.keyCompromise);
		b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial++)));
		// Critical, and it must carry the cRLNumber of an earlier full CRL from crl.
		b.addExtension(Extension.deltaCRLIndicator, true, new org.bouncycastle.asn1.x509.CRLNumber(baseNumber));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}

	/** A CRL distribution points extension value with one distribution point whose fullName holds the given URIs. */
	public static org.bouncycastle.asn1.x509.CRLDistPoint crlDistPoint(String... uris) {
		org.bouncycastle.asn1.x509.GeneralName[] names = new org.bouncycastle.asn1.x509.GeneralName[uris.length];
		for (int i = 0; i < uris.length; i++)
			names[i] = new org.bouncycastle.asn1.x509.GeneralName(org.bouncycastle.asn1.x509.GeneralName.uniformResourceIdentifier, uris[i]);
		// A single distribution point holds all the URIs in its fullName, with no reasons and no
		// cRLIssuer.
		return new org.bouncycastle.asn1.x509.CRLDistPoint(new org.bouncycastle.asn1.x509.DistributionPoint[] {
				new org.bouncycastle.asn1.x509.DistributionPoint(new org.bouncycastle.asn1.x509.DistributionPointName(
						new org.bouncycastle.asn1.x509.GeneralNames(names)), null, null) });
	}

	/**
	 * A CRL of the issuer, valid for a day, that revokes the certificates in revoked (keyCompromise) and puts those in
	 * onHold on hold (certificateHold).
	 */
	public static X509CRL crlWithHold(X509Certificate issuer, PrivateKey issuerKey, X509Certificate[] revoked,
			X509Certificate[] onHold) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(name(issuer), now);
		b.setNextUpdate(new Date(now.getTime() + 86400000L));
		for (X509Certificate c : revoked)
			b.addCRLEntry(c.getSerialNumber(), now, org.bouncycastle.asn1.x509.CRLReason.keyCompromise);
		// Empty arrays add no entries. A null array throws NullPointerException in the loop.
		for (X509Certificate c : onHold)
			b.addCRLEntry(c.getSerialNumber(), now, org.bouncycastle.asn1.x509.CRLReason.certificateHold);
		b.addExtension(Extension.cRLNumber, false, new org.bouncycastle.asn1.x509.CRLNumber(BigInteger.valueOf(serial++)));
		return new JcaX509CRLConverter().getCRL(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
	}
}
