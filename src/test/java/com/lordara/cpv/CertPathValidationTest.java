/*
 * Builds one small RSA test PKI (root, a sub CA carrying anyPolicy, and an end entity under it)
 * and checks certificate path validation in two ways: through CPVWrapper instances configured by
 * properties files written to a temporary directory, and by building a path with CertPathBuilder
 * and passing it to CertPathValidator. The key pairs and certificates made in pki() are static and
 * read by every test, so helpers depend on them being set first. Most tests forge a chain that
 * breaks one rule, such as validity, issuer name, basic constraints, path length, key usage,
 * signature, name constraints or policy, and expect the matching exception. Other tests exercise
 * the HSM modes "0", "1" and "2". Each test uses its own category name, so the config files it
 * writes do not overwrite those of another test.
 */
package com.lordara.cpv;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertPolicyId;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.cpv.builder.CertPathBuilder;
import com.lordara.cpv.builder.impl.DefaultCertPathBuilderParameters;
import com.lordara.cpv.exception.CertSigVerifyFailException;
import com.lordara.cpv.exception.CertTimeVerifyFailException;
import com.lordara.cpv.exception.ExplicitPolicyRequiredException;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.exception.IssuerNotMatchedException;
import com.lordara.cpv.exception.KeyUsageViolateException;
import com.lordara.cpv.exception.MaxPathLengthLimitException;
import com.lordara.cpv.exception.NameConstraintsViolationException;
import com.lordara.cpv.exception.NotCACertificateException;
import com.lordara.cpv.exception.PathValidateException;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.paccel.INISAFEPaccelClient;
import com.ncipher.provider.km.nCipherKM;

/** Path validation through CPVWrapper and through CertPathBuilder + CertPathValidator. */
class CertPathValidationTest {

	/**
	 * P1 and P2 are the two policies that the "policies" wrapper accepts, and P3 is outside that
	 * set; no certificate here uses P1 or P2 directly.
	 */
	static final String P1 = "1.2.410.200004.5.1.1.5", P2 = "1.2.410.200004.5.1.1.7", P3 = "1.2.410.200004.5.1.1.9";

	/**
	 * Because the field is static, JUnit gives the whole class one directory, so DER and
	 * properties files from every test live side by side in it.
	 */
	@TempDir
	static Path dir;

	/**
	 * Set once in pki(); eeKp is also the subject key of every leaf made by issued(), so those
	 * leaves differ only in name, validity and signer.
	 */
	static KeyPair rootKp, subKp, eeKp;
	static X509Certificate root, sub, ee;

	@BeforeAll
	static void pki() throws Exception {
		rootKp = TestPki.rsa();
		subKp = TestPki.rsa();
		eeKp = TestPki.rsa();
		// The root is made by TestPki.ca with no issuer and serves as the trust anchor for every
		// chain here.
		root = TestPki.ca("C=KR,O=Lordara,CN=Root CA", rootKp, null, null);
		// The sub CA goes through ca() instead of TestPki.ca so that a policies extension can be
		// added before the root signs it.
		JcaX509v3CertificateBuilder b = ca("C=KR,O=Lordara,CN=Sub CA", subKp, root, new BasicConstraints(true),
				KeyUsage.keyCertSign | KeyUsage.cRLSign);
		// anyPolicy here lets policies asserted by leaves under the sub CA stay in the valid
		// policy tree; without any certificatePolicies in the CA, RFC 5280 processing would leave
		// the tree empty.
		b.addExtension(Extension.certificatePolicies, false, policies("2.5.29.32.0"));
		sub = TestPki.build(b, rootKp.getPrivate());
		ee = TestPki.endEntity("C=KR,O=Lordara,CN=User", eeKp, sub, subKp.getPrivate(), null);
	}

	/** A CPVWrapper read from a config file whose category trusts the root and the sub CA, with extra keys. */
	static CPVWrapper wrapper(String category, String... keyValues) throws Exception {
		Properties p = new Properties();
		// TrustCerts is a "|"-joined list of DER file paths, and both files are rewritten on every
		// call with the same bytes.
		p.setProperty(category + ".TrustCerts", CpvTestSupport.write(dir, "root.der", root.getEncoded()) + "|"
				+ CpvTestSupport.write(dir, "sub.der", sub.getEncoded()));
		return wrapper(category, p, keyValues);
	}

	/**
	 * keyValues are alternating key and value pairs, and each key is prefixed with the category,
	 * e.g. ("Policies", P1 + "|" + P2) sets "policies.Policies"; an odd count fails on the last
	 * key.
	 */
	static CPVWrapper wrapper(String category, Properties p, String... keyValues) throws Exception {
		for (int i = 0; i < keyValues.length; i += 2)
			p.setProperty(category + "." + keyValues[i], keyValues[i + 1]);
		// The file name comes from the category, so calling again with the same category rewrites
		// the same file, which the reload test relies on.
		Path conf = dir.resolve(category + ".properties");
		try (FileOutputStream out = new FileOutputStream(conf.toFile())) {
			p.store(out, null);
		}
		// The test expects getInstance to hand back the cached instance for the same path and
		// category, and to reread the file once it changes.
		return CPVWrapper.getInstance(conf.toString(), category);
	}

	/** Validates the chain (target first) against the root without status checks or a required policy, as x509CertificateInfo does. */
	static CertPathValidateResult validate(String hsm, X509Certificate... chain) throws Exception {
		// Only the root is trusted here, so a chain that stops below the root must still be linked
		// up to it by the builder.
		DefaultTrustManagerParameters tm = new DefaultTrustManagerParameters();
		tm.addTrustCert(root);
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setTrustManager(TrustManager.getInstance("Default", tm));
		params.setCertChain(chain);
		// Revocation status is not checked, so no CRL or OCSP source is needed.
		params.setCheckCertStatus(false);
		params.setInitialExplicitPolicy(false);
		params.setHSMUseable(hsm);
		// A Paccel client is always set, but the tests expect it to matter only for hsm "2".
		params.setPaccelInitial(new INISAFEPaccelClient());
		// Failures can come from build or from validate; tests only check the exception type, not
		// which step threw it.
		return new CertPathValidator(CertPathBuilder.getInstance("Default").build(params)).validate();
	}

	static JcaX509v3CertificateBuilder issued(String dn, X509Certificate issuer, Date notBefore, int days) throws Exception {
		// The caller signs the result, so signing with a key other than the issuer's yields a
		// forged certificate.
		return TestPki.builder(dn, eeKp, TestPki.name(issuer), notBefore, days);
	}

	static JcaX509v3CertificateBuilder ca(String dn, KeyPair kp, X509Certificate issuer, BasicConstraints bc, int keyUsage)
			throws Exception {
		// notBefore is one minute in the past, so the certificate is already valid when it is
		// validated right away.
		JcaX509v3CertificateBuilder b = TestPki.builder(dn, kp, TestPki.name(issuer), new Date(System.currentTimeMillis() - 60000), 30);
		// Both basic constraints and key usage are marked critical, so the validator must enforce
		// them.
		b.addExtension(Extension.basicConstraints, true, bc);
		b.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		return b;
	}

	static CertificatePolicies policies(String... oids) {
		// One PolicyInformation per OID, without qualifiers, in the order given.
		PolicyInformation[] pi = new PolicyInformation[oids.length];
		for (int i = 0; i < oids.length; i++)
			pi[i] = new PolicyInformation(new ASN1ObjectIdentifier(oids[i]));
		return new CertificatePolicies(pi);
	}

	@Test
	void aGoodChainValidatesThroughTheWrapperAndTheBuilder() throws Exception {
		CertPathValidateResult r = wrapper("good").validate(ee);
		assertEquals(root, r.getTrustAnchorCert());
		// The result carries the target's public key, so the wrapper reached ee and not only an
		// intermediate certificate.
		assertEquals(eeKp.getPublic(), r.getPublicKey());
		// the config file changes: the cached wrapper reads it again and no longer trusts the sub CA
		Properties p = new Properties();
		// The new file trusts only root.der, so the sub CA that ee needs is no longer known.
		p.setProperty("good.TrustCerts", dir.resolve("root.der").toString());
		CPVWrapper reloaded = wrapper("good", p);
		// Moving the modification time 5 seconds ahead makes the change visible even when the
		// rewrite falls within the file system's timestamp resolution.
		dir.resolve("good.properties").toFile().setLastModified(System.currentTimeMillis() + 5000);
		assertSame(reloaded, CPVWrapper.getInstance(dir.resolve("good.properties").toString(), "good"));
		assertThrows(InvalidTrustAnchorException.class, () -> reloaded.validate(ee));

		// a config file that can't be read at first is read on a later call
		Path late = dir.resolve("late.properties");
		// A directory at the config path makes the first read fail. After it is deleted and the
		// file written, the same path loads, so the failure is not cached.
		java.nio.file.Files.createDirectory(late);
		assertThrows(Exception.class, () -> CPVWrapper.getInstance(late.toString(), "late"));
		java.nio.file.Files.delete(late);
		assertEquals(root, wrapper("late").validate(ee).getTrustAnchorCert());

		r = validate("0", ee, sub, root);
		assertEquals(root, r.getTrustAnchorCert());
		assertEquals(eeKp.getPublic(), r.getPublicKey());
	}

	@Test
	void brokenChainsFailWithTheirExceptions() throws Exception {
		PrivateKey subKey = subKp.getPrivate();
		long now = System.currentTimeMillis();

		// notBefore is 10 days ago with 1 day of validity, so the certificate expired 9 days ago.
		X509Certificate expired = TestPki.build(issued("C=KR,O=Lordara,CN=Expired", sub, new Date(now - 10 * 86400000L), 1), subKey);
		assertThrows(CertTimeVerifyFailException.class, () -> wrapper("expired").validate(expired));

		// The issuer name matches no known certificate while the signature comes from the sub CA
		// key, so the issuer link fails before the signature does.
		JcaX509v3CertificateBuilder b = TestPki.builder("C=KR,O=Lordara,CN=Stranger", eeKp,
				new X500Name("C=KR,O=Lordara,CN=Other CA"), new Date(now - 60000), 30);
		X509Certificate wrongIssuer = TestPki.build(b, subKey);
		assertThrows(IssuerNotMatchedException.class, () -> validate("0", wrongIssuer, sub));

		// An end-entity certificate with subKp as its subject key, so subKey can sign a child of
		// it that still verifies; only the missing CA status should fail.
		X509Certificate notCa = TestPki.endEntity("C=KR,O=Lordara,CN=Not CA", subKp, root, rootKp.getPrivate(), null);
		X509Certificate underNotCa = TestPki.build(issued("C=KR,O=Lordara,CN=Under Not CA", notCa, new Date(now - 60000), 30), subKey);
		assertThrows(NotCACertificateException.class, () -> validate("0", underNotCa, notCa));

		// pathLen 0 allows no further CA certificate below Len0 CA. Below CA is one such
		// certificate, so Deep's chain goes over the limit by one.
		X509Certificate len0 = TestPki.build(ca("C=KR,O=Lordara,CN=Len0 CA", subKp, root, new BasicConstraints(0),
				KeyUsage.keyCertSign), rootKp.getPrivate());
		X509Certificate below = TestPki.build(ca("C=KR,O=Lordara,CN=Below CA", subKp, len0, new BasicConstraints(true),
				KeyUsage.keyCertSign), subKey);
		X509Certificate deep = TestPki.build(issued("C=KR,O=Lordara,CN=Deep", below, new Date(now - 60000), 30), subKey);
		assertThrows(MaxPathLengthLimitException.class, () -> validate("0", deep, below, len0));

		// The CA has digitalSignature but no keyCertSign, so the certificate it signs breaks key
		// usage.
		X509Certificate noCertSign = TestPki.build(ca("C=KR,O=Lordara,CN=Sign Only CA", subKp, root, new BasicConstraints(true),
				KeyUsage.digitalSignature), rootKp.getPrivate());
		X509Certificate underNoCertSign = TestPki.build(issued("C=KR,O=Lordara,CN=Signed", noCertSign, new Date(now - 60000), 30), subKey);
		assertThrows(KeyUsageViolateException.class, () -> validate("0", underNoCertSign, noCertSign));
	}

	/** A self-signed certificate is a trust anchor only when it is trusted. */
	@Test
	void anUntrustedSelfSignedCertificateDoesNotValidate() throws Exception {
		KeyPair kp = TestPki.rsa();
		// A self-signed CA in neither trust list.
		X509Certificate stranger = TestPki.ca("C=KR,O=Lordara,CN=Stranger CA", kp, null, null);
		CPVWrapper wrapper = wrapper("untrusted");
		assertThrows(InvalidTrustAnchorException.class, () -> wrapper.validate(stranger));
		assertThrows(InvalidTrustAnchorException.class, () -> wrapper.validate(TestPki.selfSigned(eeKp, "C=KR,O=Lordara,CN=Self")));
		X509Certificate strangerUser = TestPki.endEntity("C=KR,O=Lordara,CN=Stranger", eeKp, stranger, kp.getPrivate(), null);
		assertThrows(InvalidTrustAnchorException.class, () -> validate("0", strangerUser, stranger));
		// The trusted root validates on its own and is its own anchor.
		assertEquals(root, wrapper.validate(root).getTrustAnchorCert());
	}

	/** A root in the chain is checked with its own key every time, not only the first time in the JVM. */
	@Test
	void everySelfSignedCertificateInAChainHasItsSignatureChecked() throws Exception {
		// A first successful run with the real root, so the forged root below is checked after the
		// genuine one has already passed.
		validate("0", ee, sub, root);
		// same name and key as the root, but the self-signature was made with another key
		JcaX509v3CertificateBuilder b = ca("C=KR,O=Lordara,CN=Root CA", rootKp, root, new BasicConstraints(true), KeyUsage.keyCertSign);
		X509Certificate forgedRoot = TestPki.build(b, subKp.getPrivate());
		assertThrows(CertSigVerifyFailException.class, () -> validate("0", ee, sub, forgedRoot));
		// self-signed below the sub CA, in its name: checked with the sub CA's key
		X509Certificate selfSignedLeaf = TestPki.selfSigned(eeKp, "C=KR,O=Lordara,CN=Sub CA");
		assertThrows(CertSigVerifyFailException.class, () -> validate("0", selfSignedLeaf, sub));
		// In mode "2" the same failure is only required to be some PathValidateException.
		assertThrows(PathValidateException.class, () -> validate("2", selfSignedLeaf, sub));
	}

	@Test
	void everySubjectAltNameMeetsTheNameConstraints() throws Exception {
		JcaX509v3CertificateBuilder b = ca("C=KR,O=Lordara,CN=Named CA", subKp, root, new BasicConstraints(true), KeyUsage.keyCertSign);
		// One permitted dNSName subtree and no excluded subtrees, so any DNS name outside
		// lordara.kr breaks the constraint.
		b.addExtension(Extension.nameConstraints, true, new NameConstraints(
				new GeneralSubtree[] { new GeneralSubtree(new GeneralName(GeneralName.dNSName, "lordara.kr")) }, null));
		X509Certificate named = TestPki.build(b, rootKp.getPrivate());
		GeneralName inside = new GeneralName(GeneralName.dNSName, "www.lordara.kr");
		GeneralName outside = new GeneralName(GeneralName.dNSName, "www.example.com");
		validate("0", withSan(named, new GeneralNames(inside).getEncoded()), named);
		// The first name is inside the subtree, yet the second name alone makes the certificate
		// fail, so every name is checked.
		assertThrows(NameConstraintsViolationException.class,
				() -> validate("0", withSan(named, new GeneralNames(new GeneralName[] { inside, outside }).getEncoded()), named));
		// an extension that can't be read is not taken for no names
		X509Certificate unreadable = withSan(named, new ASN1Integer(1).getEncoded());
		// The exact class must be PathValidateException: not a subclass such as
		// NameConstraintsViolationException, and not success.
		assertEquals(PathValidateException.class, assertThrows(PathValidateException.class, () -> validate("0", unreadable, named)).getClass());
	}

	/**
	 * san is the raw extension value. Signing with subKp only verifies under an issuer whose key
	 * is subKp, as Named CA's is.
	 */
	static X509Certificate withSan(X509Certificate issuer, byte[] san) throws Exception {
		JcaX509v3CertificateBuilder b = issued("C=KR,O=Lordara,CN=Named User", issuer, new Date(System.currentTimeMillis() - 60000), 30);
		b.addExtension(Extension.subjectAlternativeName, false, san);
		return TestPki.build(b, subKp.getPrivate());
	}

	@Test
	void theHsm2PaccelClientChecksTheSignatures() throws Exception {
		assertEquals(root, wrapper("paccel").validate(ee, "2", new INISAFEPaccelClient()).getTrustAnchorCert());
		assertEquals(root, validate("2", ee, sub, root).getTrustAnchorCert());

		JcaX509v3CertificateBuilder b = issued("C=KR,O=Lordara,CN=Sha1 User", sub, new Date(System.currentTimeMillis() - 60000), 30);
		// Signed with SHA1withRSA rather than the algorithm TestPki uses, and still expected to
		// validate in mode "2".
		X509Certificate sha1 = new JcaX509CertificateConverter().getCertificate(
				b.build(new JcaContentSignerBuilder("SHA1withRSA").build(subKp.getPrivate())));
		validate("2", sha1, sub);

		// Signed with the root key under the sub CA's name, so the signature check fails. In mode
		// "2" the test requires plain PathValidateException rather than
		// CertSigVerifyFailException.
		X509Certificate forged = TestPki.build(issued("C=KR,O=Lordara,CN=Forged", sub, new Date(System.currentTimeMillis() - 60000), 30), rootKp.getPrivate());
		PathValidateException e = assertThrows(PathValidateException.class, () -> validate("2", forged, sub));
		assertEquals(PathValidateException.class, e.getClass());
		b = ca("C=KR,O=Lordara,CN=Root CA", rootKp, root, new BasicConstraints(true), KeyUsage.keyCertSign);
		X509Certificate forgedRoot = TestPki.build(b, subKp.getPrivate());
		// The forged root from the earlier test is also rejected in mode "2".
		assertThrows(PathValidateException.class, () -> validate("2", ee, sub, forgedRoot));
	}

	/** hsm "2" without a client, as x509CertificateInfo calls it, uses a new Paccel client. */
	@Test
	void hsm2WithoutAPaccelClientUsesANewOne() throws Exception {
		CPVWrapper wrapper = wrapper("newPaccel");
		// Only the hsm argument is given, so the wrapper must build its own Paccel client.
		assertEquals(root, wrapper.validate(ee, "2").getTrustAnchorCert());
		X509Certificate forged = TestPki.build(issued("C=KR,O=Lordara,CN=Forged", sub, new Date(System.currentTimeMillis() - 60000), 30), rootKp.getPrivate());
		assertThrows(PathValidateException.class, () -> wrapper.validate(forged, "2"));
	}

	/** hsm "1" asks the HSM's provider "nCipherKM", which the caller installs. */
	@Test
	void theHsm1ProviderChecksTheSignatures() throws Exception {
		// Installs the HSM provider class in the JVM before any mode "1" call.
		Security.addProvider(new nCipherKM());
		CPVWrapper wrapper = wrapper("ncipher");
		assertEquals(root, wrapper.validate(ee, "1").getTrustAnchorCert());
		byte[] der = ee.getEncoded();
		// The final DER byte lies in the signature BIT STRING, the last field of the certificate,
		// so flipping its lowest bit breaks the signature but still parses.
		der[der.length - 1] ^= 1; // a bit of the signature
		X509Certificate tampered = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		X509Certificate forged = TestPki.build(issued("C=KR,O=Lordara,CN=Forged", sub, new Date(System.currentTimeMillis() - 60000), 30), rootKp.getPrivate());
		// Both the tampered and the wrongly signed certificate must fail with exactly
		// PathValidateException.
		for (X509Certificate bad : new X509Certificate[] { tampered, forged })
			assertEquals(PathValidateException.class, assertThrows(PathValidateException.class, () -> wrapper.validate(bad, "1")).getClass());
	}

	@Test
	void certificatePoliciesAreProcessed() throws Exception {
		long now = System.currentTimeMillis();
		// no Policies key: any policy, no explicit policy
		JcaX509v3CertificateBuilder b = issued("C=KR,O=Lordara,CN=P3 User", sub, new Date(now - 60000), 30);
		b.addExtension(Extension.certificatePolicies, false, policies(P3));
		X509Certificate p3 = TestPki.build(b, subKp.getPrivate());
		// With no Policies key the leaf's P3 still shows in the policy tree, which passes through
		// the sub CA's anyPolicy.
		assertTrue(wrapper("anyPolicy").validate(p3).getPolicyTree().toString().contains(P3));

		// An acceptable set of P1 and P2, which the test expects to make an explicit policy
		// required.
		CPVWrapper accepting = wrapper("policies", "Policies", P1 + "|" + P2);
		assertThrows(ExplicitPolicyRequiredException.class, () -> accepting.validate(p3));
		// ee has no policies extension, so no acceptable policy remains.
		assertThrows(ExplicitPolicyRequiredException.class, () -> accepting.validate(ee)); // no policies at all

		// an anyPolicy leaf becomes a node of each accepted policy
		b = issued("C=KR,O=Lordara,CN=Any User", sub, new Date(now - 60000), 30);
		// The leaf asserts anyPolicy, so the acceptable P1 and P2 each become a node in the tree.
		b.addExtension(Extension.certificatePolicies, false, policies("2.5.29.32.0"));
		String tree = accepting.validate(TestPki.build(b, subKp.getPrivate())).getPolicyTree().toString();
		assertTrue(tree.contains(P1) && tree.contains(P2), tree);

		// a CA that maps P1 to P2 (and P1.1 to P2.1) under anyPolicy, next to other policies
		KeyPair mapKp = subKp;
		b = ca("C=KR,O=Lordara,CN=Mapping CA", mapKp, root, new BasicConstraints(true), KeyUsage.keyCertSign);
		b.addExtension(Extension.certificatePolicies, false, policies("2.5.29.32.0", P3, P3 + ".1", P3 + ".2", P3 + ".3"));
		// Maps issuer-domain P1 to subject-domain P2, and P1.1 to P2.1.
		b.addExtension(Extension.policyMappings, false, new PolicyMappings(
				new CertPolicyId[] { CertPolicyId.getInstance(new ASN1ObjectIdentifier(P1)), CertPolicyId.getInstance(new ASN1ObjectIdentifier(P1 + ".1")) },
				new CertPolicyId[] { CertPolicyId.getInstance(new ASN1ObjectIdentifier(P2)), CertPolicyId.getInstance(new ASN1ObjectIdentifier(P2 + ".1")) }));
		X509Certificate mapping = TestPki.build(b, rootKp.getPrivate());
		b = issued("C=KR,O=Lordara,CN=Mapped User", mapping, new Date(now - 60000), 30);
		b.addExtension(Extension.certificatePolicies, false, policies(P2));
		X509Certificate mapped = TestPki.build(b, mapKp.getPrivate());
		DefaultTrustManagerParameters tm = new DefaultTrustManagerParameters();
		tm.addTrustCert(root);
		DefaultCertPathBuilderParameters params = new DefaultCertPathBuilderParameters();
		params.setTrustManager(TrustManager.getInstance("Default", tm));
		// The chain leaves out the root, which the builder takes from the trust manager.
		params.setCertChain(new X509Certificate[] { mapped, mapping });
		params.setCheckCertStatus(false);
		// The user initial policy is P2, the policy the leaf asserts after mapping.
		params.addUserInitialPolicy(P2);
		tree = new CertPathValidator(CertPathBuilder.getInstance("Default").build(params)).validate().getPolicyTree().toString();
		// The tree must contain both P1, which the mapping CA maps from, and P2, which the leaf
		// asserts.
		assertTrue(tree.contains(P1) && tree.contains(P2), tree);
	}
}
