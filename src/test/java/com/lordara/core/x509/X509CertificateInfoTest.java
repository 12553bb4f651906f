/*
 * Exercises the static helpers of x509CertificateInfo: loading from DER, PEM, a file and a URL;
 * reading the subject, policies, key identifiers, extended key usages and the CRL and OCSP
 * locations; checking signatures and paths; and getting revocation status from a CRL and from the
 * VFSVR, OPPRA and OCSPGD servers. Class setup starts a JDK HttpServer on a free loopback port
 * that serves the CRL at /ca.crl and the good certificate at /cert.der in two writes. It also
 * issues the CA, good with every extension the tests read, and revoked, which the CRL lists, and
 * writes a CRL-store settings file. The extended-key-usage getters read results left by the last
 * getX509ExtensionInfo call on the calling thread.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.cpv.server.OCSPGDServer;
import com.lordara.cpv.server.OPPRAServer;
import com.lordara.cpv.server.VFSVRServer;
import com.lordara.cpv.status.StatusFixture;
import com.sun.net.httpserver.HttpServer;

class X509CertificateInfoTest {

	/**
	 * Placed in good's extended key usage; isHSMCert and the name maps below look for it.
	 */
	static final String HSM_EKU = "1.2.410.200004.10.1.2";

	static HttpServer server;
	static String base;
	static KeyPair caKey;
	static X509Certificate ca, good, revoked;
	static X509CRL crl;
	static Path storeConf;

	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// base is known after create and before start, because the certificates and contexts built
		// next embed it.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		caKey = TestPki.rsa();
		ca = TestPki.ca("CN=Lordara Test CA,O=Lordara,C=KR", caKey, null, null);
		KeyPair kp = TestPki.rsa();
		JcaX509v3CertificateBuilder b = TestPki.builder("CN=홍길동()0001,OU=personal,O=Lordara,C=KR", kp, TestPki.name(ca),
				new java.util.Date(System.currentTimeMillis() - 60000), 365);
		b.addExtension(Extension.basicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(false));
		b.addExtension(Extension.authorityKeyIdentifier, false, new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca));
		// Two policies in this order; getCertOID returns the first one.
		b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation[] {
				new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.1.1.7")),
				new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.4.1.2")) }));
		b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(new KeyPurposeId[] {
				KeyPurposeId.getInstance(new ASN1ObjectIdentifier(HSM_EKU)), KeyPurposeId.id_kp_clientAuth }));
		// The CRL distribution point of good is this server's /ca.crl, so CRL status checks
		// download from it.
		b.addExtension(Extension.cRLDistributionPoints, false, new org.bouncycastle.asn1.x509.CRLDistPoint(
				new org.bouncycastle.asn1.x509.DistributionPoint[] { new org.bouncycastle.asn1.x509.DistributionPoint(
						new org.bouncycastle.asn1.x509.DistributionPointName(new org.bouncycastle.asn1.x509.GeneralNames(
								new GeneralName(GeneralName.uniformResourceIdentifier, base + "/ca.crl"))), null, null) }));
		b.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
				AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, base + "/ocsp")));
		good = TestPki.build(b, caKey.getPrivate());
		revoked = TestPki.endEntity("CN=revoked,O=Lordara,C=KR", TestPki.rsa(), ca, caKey.getPrivate(), base + "/ca.crl");
		crl = TestPki.crl(ca, caKey.getPrivate(), revoked);
		storeConf = dir.resolve("crlstore.properties");
		// Backslashes become slashes because Properties reads a backslash as an escape, which
		// would drop the separators of a Windows path.
		Files.writeString(storeConf, "crl.store.path=" + dir.resolve("crls").toString().replace('\\', '/') + "\n");

		byte[] crlBytes = crl.getEncoded(), certBytes = good.getEncoded();
		server.createContext("/ca.crl", ex -> {
			byte[] body = crlBytes;
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// the certificate comes in two pieces, as it may from a real server
		server.createContext("/cert.der", ex -> {
			byte[] body = certBytes;
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			// Ten bytes, a flush and a 200 ms pause before the rest, so a reader that stops after
			// its first read gets a truncated certificate.
			out.write(body, 0, 10);
			out.flush();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			out.write(body, 10, body.length - 10);
			ex.close();
		});
		server.start();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void loadsInspectsConvertsAndVerifiesACertificate() throws Exception {
		X509Certificate der = x509CertificateInfo.loadCertificate(good.getEncoded());
		String pem = x509CertificateInfo.X509CertificateToPem(der);
		X509Certificate fromPem = x509CertificateInfo.loadCertificate(pem);
		Path file = dir.resolve("user.der");
		Files.write(file, good.getEncoded());
		X509Certificate fromFile = x509CertificateInfo.loadCertificateFromFile(file.toString());
		assertArrayEquals(good.getEncoded(), fromPem.getEncoded());
		assertArrayEquals(good.getEncoded(), fromFile.getEncoded());
		// X509CertificateToStr returns the Base64 of the DER, possibly with line breaks, so
		// whitespace is removed before comparing.
		assertEquals(Base64.getEncoder().encodeToString(good.getEncoded()), x509CertificateInfo.X509CertificateToStr(der).replaceAll("\\s", ""));
		assertEquals(x509CertificateInfo.X509CertificateToStr(der), x509CertificateInfo.binraryCert(pem).trim());

		// getSubjectDN returns only the CN value.
		assertEquals("홍길동()0001", x509CertificateInfo.getSubjectDN(der));
		assertEquals("1.2.410.200004.5.1.1.7", x509CertificateInfo.getCertOID(der));
		assertArrayEquals(new String[] { "1.2.410.200004.5.1.1.7", "1.2.410.200004.5.4.1.2" }, x509CertificateInfo.getCertOIDs(der));
		assertTrue(java.util.Arrays.asList(x509CertificateInfo.getCertOIDs(der)).contains(x509CertificateInfo.getCertificatePolicy(der)));
		Properties accepted = new Properties();
		accepted.setProperty("yessign personal", "1.2.410.200004.5.4.1.2");
		// Accepted because the certificate's second policy equals the listed value.
		assertTrue(new x509CertificateInfo().checkOID(der, accepted));
		assertTrue(x509CertificateInfo.isHSMCert(der));
		HashMap<String, String> names = new HashMap<>();
		names.put(HSM_EKU, "HSM");
		names.put("1.3.6.1.5.5.7.3.2", "clientAuth");
		names.put("1.3.6.1.5.5.7.3.1", "serverAuth");
		// Returns nothing used here; it fills the thread's results that the getters below read.
		x509CertificateInfo.getX509ExtensionInfo(der, names);
		// Both usages are in the map, so two comma-separated OIDs are reported; serverAuth is in
		// the map but not in the certificate, so its name is missing from the text.
		assertEquals(2, x509CertificateInfo.getKeyUsageOID().toString().split(",").length);
		assertFalse(x509CertificateInfo.getKeyUsageText().toString().contains("serverAuth"));
		assertArrayEquals(new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(ca).getKeyIdentifier(),
				x509CertificateInfo.getAuthorityKeyIdentifierKeyID(der));
		assertArrayEquals(new JcaX509ExtensionUtils().createSubjectKeyIdentifier(good.getPublicKey()).getKeyIdentifier(),
				x509CertificateInfo.getSubjectKeyIdentifierKeyID(der));
		// getSimplePublicKeyInfo returns the contents of the BIT STRING of SubjectPublicKeyInfo,
		// not the whole encoding.
		assertArrayEquals(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(good.getPublicKey().getEncoded())
				.getPublicKeyData().getBytes(), x509CertificateInfo.getSimplePublicKeyInfo(der));
		assertEquals(base + "/ca.crl", x509CertificateInfo.getCRLDistPoints(der));
		assertEquals(base + "/ocsp", x509CertificateInfo.getAuthorityInfoAccess(der));

		// verifyCert(issuer, cert) checks cert's signature with issuer's key; good is not
		// self-signed, so checking it against itself fails.
		assertTrue(x509CertificateInfo.verifyCert(ca, der));
		assertFalse(x509CertificateInfo.verifyCert(der, der));
		// the CA directory: CACert/<first 4 bytes of MD5(issuer DN), reversed>.0
		byte[] md5 = MessageDigest.getInstance("MD5").digest(ca.getSubjectX500Principal().getEncoded());
		// The bytes are taken from md5[3] down to md5[0] in lowercase hex; for MD5 bytes ab cd ef
		// 01 ... the name is 01efcdab.
		String hash = String.format("%02x%02x%02x%02x", md5[3], md5[2], md5[1], md5[0]);
		Files.createDirectories(dir.resolve("CACert"));
		Files.write(dir.resolve("CACert").resolve(hash + ".0"), ca.getEncoded());
		// verifyServerCert finds the issuer at <dir>/CACert/<hash>.0.
		assertTrue(x509CertificateInfo.verifyServerCert(der, dir.toString()));

		// path validation through CPVWrapper
		Path caFile = dir.resolve("ca.der");
		Files.write(caFile, ca.getEncoded());
		Properties cpv = new Properties();
		// The settings are keyed by the prefix passed to validate: TrustCerts is the trust-anchor
		// file, Policies the accepted policy.
		cpv.setProperty("Test.TrustCerts", caFile.toString());
		cpv.setProperty("Test.Policies", "1.2.410.200004.5.4.1.2");
		assertTrue(x509CertificateInfo.validate(der, cpv, "Test"));

		// status by CRL
		Hashtable ht = x509CertificateInfo.checkCertStatus(null, new String[] { "CRL" }, new String[] { storeConf.toString() },
				null, der, "127.0.0.1", "/login", null);
		assertEquals("000", ht.get("RETURN_CODE"), String.valueOf(ht));
	}

	@Test
	void extendedKeyUsagesAreThoseOfTheLastCertificateOfTheCallingThread() throws Exception {
		HashMap<String, String> names = new HashMap<>();
		names.put(HSM_EKU, "HSM");
		x509CertificateInfo.getX509ExtensionInfo(ca, names);
		x509CertificateInfo.getX509ExtensionInfo(good, names);
		// A call on another thread must not change this thread's results, which still come from
		// good.
		Thread other = new Thread(() -> assertDoesNotThrow(() -> x509CertificateInfo.getX509ExtensionInfo(ca, names)));
		other.start();
		other.join();
		assertEquals("", x509CertificateInfo.getx509ExtensionObj());
		// Only usages named in the map are reported, so with the HSM entry alone the list is just
		// HSM_EKU.
		assertEquals(HSM_EKU, x509CertificateInfo.getKeyUsageOID().toString());
		// The CA has no extended key usage, so this call replaces good's results: the object
		// becomes null and the text empty.
		x509CertificateInfo.getX509ExtensionInfo(ca, names);
		assertNull(x509CertificateInfo.getx509ExtensionObj());
		assertEquals("", x509CertificateInfo.getKeyUsageText().toString());
	}

	@Test
	void loadsTheWholeCertificateFromAURLThatSendsItInPieces() throws Exception {
		// The whole certificate must be read even though the server sends it in two parts with a
		// pause between.
		X509Certificate c = x509CertificateInfo.loadCertFromURL(base + "/cert.der");
		assertNotNull(c);
		assertArrayEquals(good.getEncoded(), c.getEncoded());
	}

	@Test
	void statusCheckReportsARevokedCertificateAndAnUnknownProvider() throws Exception {
		X509Certificate c = x509CertificateInfo.loadCertificate(revoked.getEncoded());
		Hashtable ht = x509CertificateInfo.checkCertStatus(null, new String[] { "CRL" }, new String[] { storeConf.toString() },
				null, c, "127.0.0.1", "/login", null);
		// "938" is the code the test expects for a revoked certificate.
		assertEquals("938", ht.get("RETURN_CODE"), String.valueOf(ht));
		// An unknown provider name gives "940", even with null for the other arguments.
		ht = x509CertificateInfo.checkCertStatus(null, new String[] { "NOPE" }, new String[] { "" }, null, c, null, null, null);
		assertEquals("940", ht.get("RETURN_CODE"));
	}

	@Test
	void statusByTheVFSVROPPRAAndOCSPGDServers() throws Exception {
		String crl = StatusFixture.crlFile;
		// All three servers read the same CRL file on their own free ports; try-with-resources
		// closes all of them.
		try (VFSVRServer vf = new VFSVRServer(0, crl); OPPRAServer pr = new OPPRAServer(0, crl);
				OCSPGDServer gd = new OCSPGDServer(0, crl, null)) {
			// Each row pairs a provider name with a settings file written by
			// StatusFixture.settings from the given lines.
			String[][] providers = {
					{ "VFSVR", StatusFixture.settings("x509-vfsvr.properties", "VFSVR.IP=127.0.0.1", "VFSVR.Port=" + vf.getPort()) },
					{ "OPPRA", StatusFixture.settings("x509-oppra.properties", "OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1",
							"OPPRA.1.Port=" + pr.getPort(), "OPPRA.1.Issuer=yessign") },
					{ "OCSPGD", StatusFixture.settings("x509-ocspgd.properties", "OCSPGD.IP=127.0.0.1", "OCSPGD.Port=" + gd.getPort(),
							"OCSPGD.Issuer.1=yessign") } };
			X509Certificate good = x509CertificateInfo.loadCertificate(StatusFixture.good.getEncoded());
			X509Certificate revoked = x509CertificateInfo.loadCertificate(StatusFixture.revoked.getEncoded());
			// Every provider must give "000" for good and "938" for revoked; the provider name
			// goes into the failure message.
			for (String[] p : providers) {
				Hashtable ht = x509CertificateInfo.checkCertStatus(null, new String[] { p[0] }, new String[] { p[1] }, null, good,
						"127.0.0.1", "/login", null);
				assertEquals("000", ht.get("RETURN_CODE"), p[0] + " " + ht);
				ht = x509CertificateInfo.checkCertStatus(null, new String[] { p[0] }, new String[] { p[1] }, null, revoked,
						"127.0.0.1", "/login", null);
				assertEquals("938", ht.get("RETURN_CODE"), p[0] + " " + ht);
			}
		}
	}

	@Test
	void refusesACertificateOfAnotherCA() throws Exception {
		KeyPair otherKey = TestPki.rsa();
		X509Certificate other = TestPki.ca("CN=Other CA,O=Lordara,C=KR", otherKey, null, null);
		Path otherFile = dir.resolve("other.der");
		Files.write(otherFile, other.getEncoded());
		X509Certificate c = x509CertificateInfo.loadCertificate(good.getEncoded());
		Properties cpv = new Properties();
		cpv.setProperty("Other.TrustCerts", otherFile.toString());
		// A trust anchor that did not issue the certificate gives false, not an exception.
		assertFalse(x509CertificateInfo.validate(c, cpv, "Other"));
		Path empty = dir.resolve("empty");
		Files.createDirectories(empty.resolve("CACert"));
		// With an empty CACert directory no issuer file exists, and verifyServerCert throws rather
		// than returning false.
		assertThrows(Exception.class, () -> x509CertificateInfo.verifyServerCert(c, empty.toString()));
	}
}
