/*
 * Tests CRL retrieval without any status checking: from a certificate's distribution points, from
 * a URL with a flag that picks the delta, from a directory name on an LDAP server, and through the
 * transporter TransporterFactory picks for each URL scheme. A single CRL and delta are served by
 * HTTP, LDAP, FTP and the temporary directory, and are set up once for the class. The failure test
 * expects TransportException for every kind of unreachable or empty source.
 */
package com.lordara.cpv.crl.fetcher;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.cpv.CpvTestSupport;
import com.lordara.cpv.crl.fetcher.impl.FileTransporter;
import com.lordara.cpv.crl.fetcher.impl.FtpTransporter;
import com.lordara.cpv.crl.fetcher.impl.HttpTransporter;
import com.lordara.cpv.crl.fetcher.impl.LdapTransporter;
import com.lordara.provider.crypto.LordaraProvider;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/** Direct CRL fetches through CRLFetcher and TransporterFactory. */
class CRLFetcherTest {

	@TempDir
	static Path dir;

	/**
	 * One base CRL and one delta CRL from the same CA; every fetch is compared against these two
	 * objects.
	 */
	static X509CRL crl, delta;
	static Map<String, byte[]> files = CpvTestSupport.files();
	static HttpServer http;
	static InMemoryDirectoryServer ldap;
	static FtpServer ftp;
	static String ldapUrl;

	/**
	 * The CA certificate is kept only long enough to sign the two CRLs.
	 */
	@BeforeAll
	static void servers() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		KeyPair kp = TestPki.rsa();
		X509Certificate ca = TestPki.ca("C=KR,O=Lordara,CN=Fetch CA", kp, null, null);
		crl = TestPki.crl(ca, kp.getPrivate());
		// A delta CRL for base number 1.
		delta = TestPki.deltaCrl(ca, kp.getPrivate(), BigInteger.ONE);
		http = CpvTestSupport.http(files);
		files.put("/ca.crl", crl.getEncoded());
		ldap = CpvTestSupport.ldap();
		ldap.add(new Entry("o=Lordara,c=KR", new Attribute("objectClass", "top", "organization")));
		// The entry holds both the base CRL and the delta CRL, so the boolean argument of getCRL
		// decides which of the two comes back.
		ldap.add(new Entry("cn=Fetch CA,o=Lordara,c=KR", new Attribute("objectClass", "top", "cRLDistributionPoint"),
				new Attribute("certificateRevocationList;binary", crl.getEncoded()),
				new Attribute("deltaRevocationList;binary", delta.getEncoded())));
		ldapUrl = "ldap://127.0.0.1:" + ldap.getListenPort();
		// Served by FTP and read by the file-URI and plain-path fetches.
		CpvTestSupport.write(dir, "ca.crl", crl.getEncoded());
		ftp = CpvTestSupport.ftp(dir);
	}

	@AfterAll
	static void stop() {
		http.stop(0);
		ldap.shutDown(true);
		ftp.stop();
	}

	@Test
	void crlsAreFetchedFromCertificatesUrlsAndDirectoryNames() throws Exception {
		KeyPair kp = TestPki.rsa();
		// The issuer name is written out to match the CA's subject; the certificate is signed with
		// the user's own key, not the CA's.
		JcaX509v3CertificateBuilder b = TestPki.builder("C=KR,O=Lordara,CN=User", kp, new org.bouncycastle.asn1.x500.X500Name(
				"C=KR,O=Lordara,CN=Fetch CA"), new Date(System.currentTimeMillis() - 60000), 30);
		// the first name of the distribution point fails, the second one serves
		b.addExtension(Extension.cRLDistributionPoints, false,
				TestPki.crlDistPoint(CpvTestSupport.url(http, "/none.crl"), CpvTestSupport.url(http, "/ca.crl")));
		X509Certificate cert = TestPki.build(b, kp.getPrivate());
		// /none.crl fails, yet exactly the one CRL from /ca.crl is returned.
		assertArrayEquals(new X509CRL[] { crl }, CRLFetcher.getCRL(cert));
		// One distribution point, so one map entry.
		assertEquals(1, CRLFetcher.getCRLMap(cert).size());

		String ldapDp = ldapUrl + "/cn=Fetch%20CA,o=Lordara,c=KR";
		// false fetches the base CRL, true fetches the delta CRL.
		assertEquals(crl, CRLFetcher.getCRL(ldapDp, false));
		assertEquals(delta, CRLFetcher.getCRL(ldapDp, true));
		// The DN is given in the reverse order of the LDAP entry's DN, and the server URL is
		// passed separately.
		assertEquals(delta, CRLFetcher.getCRLByDirectoryName("CN=Fetch CA,O=Lordara,C=KR", ldapUrl, true));

		// The five URLs are paired index for index with the expected transporter classes: HTTP,
		// LDAP, FTP, a file: URI and a plain path. The file: URI is expected to go to
		// FtpTransporter and the plain path to FileTransporter.
		String[] urls = { CpvTestSupport.url(http, "/ca.crl"), ldapDp, "ftp://127.0.0.1:" + CpvTestSupport.port(ftp) + "/ca.crl",
				dir.resolve("ca.crl").toUri().toString(), dir.resolve("ca.crl").toString() };
		Class<?>[] types = { HttpTransporter.class, LdapTransporter.class, FtpTransporter.class, FtpTransporter.class,
				FileTransporter.class };
		for (int i = 0; i < urls.length; i++) {
			CRLDataTransporter t = TransporterFactory.getInstance(urls[i]);
			assertEquals(types[i], t.getClass(), urls[i]);
			assertEquals(crl, t.getCRL(), urls[i]);
		}
	}

	/**
	 * Eight failing sources: a missing HTTP path, HTTP and LDAP on a closed port, an LDAP entry
	 * that does not exist, and the organization entry, which has no CRL attribute. The other three
	 * are a missing FTP file and a missing local file given as a URI and as a path.
	 */
	@Test
	void failedFetchesThrowTransportException() throws Exception {
		int closed = CpvTestSupport.closedPort();
		String[] urls = { CpvTestSupport.url(http, "/none.crl"), "http://127.0.0.1:" + closed + "/ca.crl",
				"ldap://127.0.0.1:" + closed + "/cn=Fetch%20CA,o=Lordara,c=KR", ldapUrl + "/cn=Nobody,o=Lordara,c=KR",
				ldapUrl + "/o=Lordara,c=KR", "ftp://127.0.0.1:" + CpvTestSupport.port(ftp) + "/none.crl",
				dir.resolve("none.crl").toUri().toString(), dir.resolve("none.crl").toString() };
		for (String url : urls)
			assertThrows(TransportException.class, () -> CRLFetcher.getCRL(url, false), url);
	}
}
