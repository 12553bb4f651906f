/*
 * Tests revocation checks that read CRLs from HTTP, LDAP, FTP and the local file system. The class
 * starts one HTTP, one LDAP and one FTP server and builds one self-signed CA. Each test then
 * issues end-entity certificates whose distribution points name those servers, publishes CRLs
 * there, and asks either a CPVWrapper or a CertStatusManager for the status. The servers, the
 * served `files` map and the temporary directory are shared by every test, so each test uses its
 * own paths and directory entry names.
 */
package com.lordara.cpv.crl;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.cpv.CpvTestSupport;
import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.TrustManager;
import com.lordara.cpv.manager.impl.CRLCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.DefaultTrustManagerParameters;
import com.lordara.cpv.manager.impl.EnhancedCRLCertStatusManagerParameters;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.CRLs;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/** Revocation checks with CRLs fetched over every transport, delta CRLs, user CRLs and the Enhanced manager. */
class CrlRevocationTest {

	/**
	 * JUnit gives this static field one temporary directory for the whole class; the FTP server
	 * serves it, and the file-URI and plain-path cases read the same CRL file from it.
	 */
	@TempDir
	static Path dir;

	/**
	 * Store configuration returned by CpvTestSupport.useCrlStore; the wrapper tests pass it on as
	 * their CRLStoreConfig setting.
	 */
	static String storeConfig;
	/**
	 * eeKp is the key of every end-entity certificate; those certificates differ in subject name
	 * and distribution points.
	 */
	static KeyPair caKp, eeKp;
	static X509Certificate ca;
	static PrivateKey caKey;
	/**
	 * Path-to-bytes map behind the HTTP server; tests add CRLs after the server has started and
	 * expect them to be served.
	 */
	static Map<String, byte[]> files = CpvTestSupport.files();
	static HttpServer http;
	static InMemoryDirectoryServer ldap;
	static FtpServer ftp;
	static String ldapUrl;

	/**
	 * Registers the provider first, so every later step can use it. The LDAP parent entry
	 * o=Lordara,c=KR is added here because LDAP adds the CA entries of later tests under it and
	 * needs the parent to exist.
	 */
	@BeforeAll
	static void servers() throws Exception {
		// callers register the maker's provider, as LdapTransporter.main does
		LordaraProvider.addAsProvider(false, false);
		storeConfig = CpvTestSupport.useCrlStore();
		caKp = TestPki.rsa();
		eeKp = TestPki.rsa();
		caKey = caKp.getPrivate();
		// Null issuer certificate and null issuer key, so the CA certificate is self-signed.
		ca = TestPki.ca("C=KR,O=Lordara,CN=CRL CA", caKp, null, null);
		http = CpvTestSupport.http(files);
		ldap = CpvTestSupport.ldap();
		ldap.add(new Entry("o=Lordara,c=KR", new Attribute("objectClass", "organization")));
		ldapUrl = "ldap://127.0.0.1:" + ldap.getListenPort();
		ftp = CpvTestSupport.ftp(dir);
	}

	/**
	 * Stops all three servers once every test has run; a stop time of 0 does not wait for HTTP
	 * exchanges still open.
	 */
	@AfterAll
	static void stop() {
		http.stop(0);
		ldap.shutDown(true);
		ftp.stop();
	}

	/**
	 * Builds an end-entity certificate issued by the CA and signed with caKey, valid from one
	 * minute in the past. The CRL distribution point extension is added only when at least one URL
	 * is given; with no URLs the certificate has no such extension.
	 */
	static X509Certificate user(String cn, String... crlDp) throws Exception {
		JcaX509v3CertificateBuilder b = TestPki.builder("C=KR,O=Lordara,CN=" + cn, eeKp, TestPki.name(ca),
				new Date(System.currentTimeMillis() - 60000), 30);
		if (crlDp.length > 0)
			b.addExtension(Extension.cRLDistributionPoints, false, TestPki.crlDistPoint(crlDp));
		return TestPki.build(b, caKey);
	}

	/**
	 * The certificate must be set before isValid is called, so every test gets its manager through
	 * this helper.
	 */
	static CertStatusManager manager(String type, CertStatusManagerParameters params, X509Certificate cert) throws Exception {
		CertStatusManager m = CertStatusManager.getInstance(type, params);
		m.setCertificate(cert);
		return m;
	}

	/**
	 * Each transport gets a good and a revoked certificate, and all of them point at the same CRL.
	 * That CRL lists every revoked certificate and is published to the HTTP map, to the LDAP entry
	 * and to the temporary directory.
	 */
	@Test
	void theWrapperChecksCrlsFetchedOverEveryTransport() throws Exception {
		// A LinkedHashMap keeps the transports in insertion order, and each key becomes the
		// assertion message.
		Map<String, String[]> urls = new LinkedHashMap<>();
		urls.put("http", new String[] { CpvTestSupport.url(http, "/ca.crl") });
		// The entry is created without a CRL, because the CRL can only be built once the revoked
		// certificates exist; the CRL is added at the modify step below.
		ldap.add(new Entry("cn=CRL CA,o=Lordara,c=KR", new Attribute("objectClass", "top", "cRLDistributionPoint")));
		// The space in the DN is written as %20, and the part after '?' names the binary CRL
		// attribute to read.
		urls.put("ldap", new String[] { ldapUrl + "/cn=CRL%20CA,o=Lordara,c=KR?certificateRevocationList;binary" });
		urls.put("ftp", new String[] { "ftp://127.0.0.1:" + CpvTestSupport.port(ftp) + "/ca.crl" });
		urls.put("file", new String[] { dir.resolve("ca.crl").toUri().toString() });
		urls.put("path", new String[] { dir.resolve("ca.crl").toString() });
		// an LDAP server that is down, then the HTTP one
		urls.put("fallback", new String[] { "ldap://127.0.0.1:" + CpvTestSupport.closedPort() + "/cn=CRL%20CA,o=Lordara,c=KR",
				CpvTestSupport.url(http, "/ca.crl") });
		Map<String, X509Certificate> good = new LinkedHashMap<>(), revoked = new LinkedHashMap<>();
		for (Map.Entry<String, String[]> u : urls.entrySet()) {
			good.put(u.getKey(), user("Good " + u.getKey(), u.getValue()));
			revoked.put(u.getKey(), user("Revoked " + u.getKey(), u.getValue()));
		}
		// Nothing is ever served at /none.crl, so the status of this certificate cannot be
		// decided.
		X509Certificate unreachable = user("Unreachable", CpvTestSupport.url(http, "/none.crl"));
		// Built after the loop, because the CRL must list all six revoked certificates.
		byte[] crl = TestPki.crl(ca, caKey, revoked.values().toArray(new X509Certificate[0])).getEncoded();
		files.put("/ca.crl", crl);
		ldap.modify("cn=CRL CA,o=Lordara,c=KR", new com.unboundid.ldap.sdk.Modification(
				com.unboundid.ldap.sdk.ModificationType.ADD, "certificateRevocationList;binary", crl));
		// The FTP server serves this file, and the "file" and "path" URLs read it directly.
		CpvTestSupport.write(dir, "ca.crl", crl);

		// Every key starts with "crl.", the name passed to the wrapper as its second argument.
		Properties p = new Properties();
		p.setProperty("crl.TrustCerts", CpvTestSupport.write(dir, "ca.der", ca.getEncoded()));
		p.setProperty("crl.CertStatus", "CRL");
		p.setProperty("crl.CRLStoreConfig", storeConfig);
		CPVWrapper wrapper = new CPVWrapper(p, "crl");
		for (String t : urls.keySet()) {
			// A good certificate validates to the CA as its trust anchor; the transport name is
			// the failure message.
			assertEquals(ca, wrapper.validate(good.get(t)).getTrustAnchorCert(), t);
			assertThrows(CertRevokedException.class, () -> wrapper.validate(revoked.get(t)), t);
		}
		assertThrows(UndeterminedCertStatusException.class, () -> wrapper.validate(unreachable));
	}

	/** Through the wrapper a CRL counts only when the CA's key signed it. */
	@Test
	void theWrapperVerifiesTheCrlSignature() throws Exception {
		// "own" is signed with the CA's key. "forged" carries the CA's name but is signed with a
		// freshly generated key.
		String own = CpvTestSupport.url(http, "/own.crl"), forged = CpvTestSupport.url(http, "/forged.crl");
		X509Certificate good = user("Own Good", own), revoked = user("Own Revoked", own);
		X509Certificate listed = user("Forged Listed", forged), leftOut = user("Forged Left Out", forged);
		files.put("/own.crl", TestPki.crl(ca, caKey, revoked).getEncoded());
		// Neither certificate on the forged CRL comes out revoked or valid: listed and leftOut are
		// both undetermined, so the forged list is ignored entirely.
		files.put("/forged.crl", TestPki.crl(ca, TestPki.rsa().getPrivate(), listed).getEncoded());
		Properties p = new Properties();
		p.setProperty("signed.TrustCerts", CpvTestSupport.write(dir, "ca.der", ca.getEncoded()));
		p.setProperty("signed.CRLStoreConfig", storeConfig);
		// The same Properties object is reused, and only CertStatus is overwritten, so CRL and
		// EnhancedCRL are checked against identical settings.
		for (String type : new String[] { "CRL", "EnhancedCRL" }) {
			p.setProperty("signed.CertStatus", type);
			CPVWrapper wrapper = new CPVWrapper(p, "signed");
			assertEquals(ca, wrapper.validate(good).getTrustAnchorCert(), type);
			assertThrows(CertRevokedException.class, () -> wrapper.validate(revoked), type);
			assertThrows(UndeterminedCertStatusException.class, () -> wrapper.validate(listed), type);
			assertThrows(UndeterminedCertStatusException.class, () -> wrapper.validate(leftOut), type);
		}
	}

	/**
	 * Checks that a delta CRL is applied only when its base CRL number matches the base CRL that
	 * was served. Deltas come from LDAP, from a certificate's freshest CRL extension, from the
	 * base CRL's own freshest CRL extension, and from user-supplied lists.
	 */
	@Test
	void deltaCrlsAreAppliedWhenTheyBelongToTheBase() throws Exception {
		// This entry's delta names base number 1, and the test expects it to be applied to the
		// served base CRL.
		X509Certificate onDelta = user("On Delta", ldapUrl + "/cn=Delta%20CA,o=Lordara,c=KR");
		X509Certificate onStaleDelta = user("On Stale Delta", ldapUrl + "/cn=Stale%20Delta%20CA,o=Lordara,c=KR");
		// The base CRL lists this certificate, but its freshest CRL path is never published.
		X509Certificate revokedNoDelta = freshest("Revoked Without Delta", "/no-delta.crl");
		X509CRL base = TestPki.crl(ca, caKey, revokedNoDelta);
		for (String cn : new String[] { "Delta CA", "Stale Delta CA" }) {
			// a stale delta is for a base CRL newer than the one served
			BigInteger baseNumber = cn.startsWith("Stale") ? BigInteger.valueOf(Long.MAX_VALUE) : BigInteger.ONE;
			// Both LDAP entries serve the same base CRL and a delta listing onDelta and
			// onStaleDelta; only the base number inside the delta differs.
			ldap.add(new Entry("cn=" + cn + ",o=Lordara,c=KR", new Attribute("objectClass", "top", "cRLDistributionPoint"),
					new Attribute("certificateRevocationList;binary", base.getEncoded()),
					new Attribute("deltaRevocationList;binary", TestPki.deltaCrl(ca, caKey, baseNumber, onDelta, onStaleDelta).getEncoded())));
		}
		// the delta named by the certificate's freshest CRL extension
		X509Certificate onFreshest = freshest("On Freshest", "/delta.crl"), onStaleFreshest = freshest("On Stale Freshest", "/stale.crl");
		// Every certificate built by freshest() names /base.crl as its distribution point.
		files.put("/base.crl", base.getEncoded());
		// Base number 1 matches the served base CRL, so this delta is expected to revoke
		// onFreshest.
		files.put("/delta.crl", TestPki.deltaCrl(ca, caKey, BigInteger.ONE, onFreshest).getEncoded());
		// a base CRL whose own freshest CRL extension names the stale delta
		X509v2CRLBuilder cb = new X509v2CRLBuilder(TestPki.name(ca), new Date());
		// nextUpdate is 86400000 ms, which is 24 hours, after now.
		cb.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		// CRL number 10, so this is a second base CRL in the CA's name.
		cb.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.TEN));
		// The delta is named on the CRL itself, not in the certificate that points to this CRL.
		cb.addExtension(Extension.freshestCRL, false, TestPki.crlDistPoint(CpvTestSupport.url(http, "/stale.crl")));
		files.put("/fresh-base.crl", cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded());
		// The only route to a delta for this certificate is the freshest CRL extension of
		// /fresh-base.crl.
		X509Certificate onCrlsStale = user("On CRL's Stale Delta", CpvTestSupport.url(http, "/fresh-base.crl"));
		// Base number Long.MAX_VALUE matches no served base CRL, so none of the three certificates
		// it lists is expected to be revoked by it.
		X509CRL stale = TestPki.deltaCrl(ca, caKey, BigInteger.valueOf(Long.MAX_VALUE), onStaleFreshest, onFreshest, onCrlsStale);
		files.put("/stale.crl", stale.getEncoded());

		// Deltas are off by default, which the check on onDelta with fresh parameters relies on.
		CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
		params.setUseDeltaCRL(true);
		assertFalse(manager("CRL", params, onDelta).isValid());
		assertTrue(manager("CRL", params, onStaleDelta).isValid());
		assertFalse(manager("CRL", params, onFreshest).isValid());
		assertTrue(manager("CRL", params, onStaleFreshest).isValid());
		assertTrue(manager("CRL", params, onCrlsStale).isValid());
		// Without the delta option only the base CRL is read, and it lists only revokedNoDelta, so
		// onDelta stays valid.
		assertTrue(manager("CRL", new CRLCertStatusManagerParameters(), onDelta).isValid());
		// a delta CRL that can't be fetched leaves the base CRL to decide
		assertFalse(manager("CRL", params, revokedNoDelta).isValid());

		// user-supplied deltas: a stale one is not applied either
		params.setUseUserDefinedCRL(true);
		// From here on, the base CRL and deltas come from these lists.
		params.getUserDefinedCompleteCRLs().add(base);
		params.getUserDefinedDeltaCRLs().add(stale);
		// Only the stale delta with base Long.MAX_VALUE has been supplied, so onFreshest is not
		// yet revoked.
		assertTrue(manager("CRL", params, onFreshest).isValid());
		// A delta for base number 1 matches the supplied base CRL and revokes onFreshest.
		params.getUserDefinedDeltaCRLs().add(TestPki.deltaCrl(ca, caKey, BigInteger.ONE, onFreshest));
		assertFalse(manager("CRL", params, onFreshest).isValid());
	}

	/**
	 * Like user(), but always points at /base.crl and adds a freshest CRL extension naming
	 * deltaPath on the HTTP server.
	 */
	static X509Certificate freshest(String cn, String deltaPath) throws Exception {
		JcaX509v3CertificateBuilder b = TestPki.builder("C=KR,O=Lordara,CN=" + cn, eeKp, TestPki.name(ca),
				new Date(System.currentTimeMillis() - 60000), 30);
		b.addExtension(Extension.cRLDistributionPoints, false, TestPki.crlDistPoint(CpvTestSupport.url(http, "/base.crl")));
		b.addExtension(Extension.freshestCRL, false, TestPki.crlDistPoint(CpvTestSupport.url(http, deltaPath)));
		return TestPki.build(b, caKey);
	}

	/**
	 * These certificates have no distribution point, so only the CRLs handed in through the
	 * parameters can decide their status.
	 */
	@Test
	void userSuppliedCrlsDecideWithoutFetching() throws Exception {
		X509Certificate revoked = user("User Revoked"), good = user("User Good");
		KeyPair otherKp = TestPki.rsa();
		// A second self-signed CA, used for a CRL from an unrelated issuer.
		X509Certificate other = TestPki.ca("C=KR,O=Lordara,CN=Other CA", otherKp, null, null);
		// a CRL for the keyCompromise reason only
		X509v2CRLBuilder cb = new X509v2CRLBuilder(TestPki.name(ca), new Date());
		// nextUpdate is one day ahead, as for the other hand-built CRL.
		cb.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		// A critical issuing distribution point whose only reason is keyCompromise, so this CRL
		// covers revocation for that one reason.
		cb.addExtension(Extension.issuingDistributionPoint, true,
				new IssuingDistributionPoint(null, false, false, new ReasonFlags(ReasonFlags.keyCompromise), false, false));
		// Signed with the CA's key and converted to a JCA X509CRL so it can go into a CRLs list.
		X509CRL partial = new JcaX509CRLConverter().getCRL(cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));

		CRLCertStatusManagerParameters params = new CRLCertStatusManagerParameters();
		params.setUseUserDefinedCRL(true);
		CRLs crls = new CRLs();
		crls.add(TestPki.crl(ca, caKey, revoked));
		// An empty CRL from the other CA; it does not list the certificate.
		crls.add(TestPki.crl(other, otherKp.getPrivate()));
		params.setUserDefinedCompleteCRLs(crls);
		// a later CRL that does not list the certificate must not undo the revocation
		assertFalse(manager("CRL", params, revoked).isValid());
		assertTrue(manager("CRL", params, good).isValid());

		// A fresh list holds only the partial CRL.
		crls = new CRLs();
		crls.add(partial);
		params.setUserDefinedCompleteCRLs(crls);
		// the other reasons stay unchecked
		assertThrows(UndeterminedCertStatusException.class, () -> manager("CRL", params, good).isValid());

		// with CRL verification, a CRL in the CA's name signed with another key is not taken
		DefaultTrustManagerParameters issuers = new DefaultTrustManagerParameters();
		// The CRL issuer manager trusts only the CA. With verification on, each CRL's signature is
		// checked against it.
		issuers.addTrustCert(ca);
		params.setCrlIssuerManager(TrustManager.getInstance("Default", issuers));
		params.setVerifyCRL(true);
		crls = new CRLs();
		// A CRL in the CA's name, signed with the other CA's key, listing good. Because it is not
		// taken, good stays valid.
		crls.add(TestPki.crl(ca, otherKp.getPrivate(), good));
		crls.add(TestPki.crl(ca, caKey, revoked));
		params.setUserDefinedCompleteCRLs(crls);
		assertTrue(manager("CRL", params, good).isValid());
		assertFalse(manager("CRL", params, revoked).isValid());
	}

	/**
	 * The Enhanced manager finds a CRL for a certificate without a distribution point by looking
	 * the issuer up on a default directory server. A CRL registered for one certificate then
	 * applies to that certificate.
	 */
	@Test
	void theEnhancedManagerLooksCrlsUpByIssuerAndPerCertificate() throws Exception {
		KeyPair kp = TestPki.rsa();
		X509Certificate enhancedCa = TestPki.ca("C=KR,O=Lordara,CN=Enhanced CA", kp, null, null);
		// The last argument is null; the test relies on these certificates carrying no
		// distribution point.
		X509Certificate noDpRevoked = TestPki.endEntity("C=KR,O=Lordara,CN=No DP Revoked", eeKp, enhancedCa, kp.getPrivate(), null);
		X509Certificate noDpGood = TestPki.endEntity("C=KR,O=Lordara,CN=No DP Good", eeKp, enhancedCa, kp.getPrivate(), null);
		// The entry's DN is the CA's common name under o=Lordara,c=KR, and it holds a CRL listing
		// noDpRevoked.
		ldap.add(new Entry("cn=Enhanced CA,o=Lordara,c=KR", new Attribute("objectClass", "top", "cRLDistributionPoint"),
				new Attribute("certificateRevocationList;binary", TestPki.crl(enhancedCa, kp.getPrivate(), noDpRevoked).getEncoded())));

		EnhancedCRLCertStatusManagerParameters params = new EnhancedCRLCertStatusManagerParameters();
		params.setLookUpCRLWithNoDP(true);
		params.setDefaultDirectoryServerUrl(ldapUrl);
		assertFalse(manager("EnhancedCRL", params, noDpRevoked).isValid());
		assertTrue(manager("EnhancedCRL", params, noDpGood).isValid());

		params.setUseUserDefinedCRL(true);
		// A CRL tied to noDpGood that lists noDpGood itself, so this certificate now comes out
		// revoked.
		params.addUserDefinedCompleteCRL(noDpGood, TestPki.crl(enhancedCa, kp.getPrivate(), noDpGood));
		assertFalse(manager("EnhancedCRL", params, noDpGood).isValid());
		// noDpRevoked is still revoked after a CRL for a different certificate is added.
		assertFalse(manager("EnhancedCRL", params, noDpRevoked).isValid());
	}
}
