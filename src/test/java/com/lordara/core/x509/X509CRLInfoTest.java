/*
 * Covers X509CRLInfo parsing a CRL from bytes and from a file, and fetching one over LDAP from an
 * in-memory directory. Setup issues a CA and a certificate, revoked, and a CRL that lists it. It
 * stores the CRL as certificateRevocationList;binary under cn=dp1p1 and creates cn=dp1p2 without a
 * CRL. getCRL follows the distribution-point URL inside a certificate, while getCRLByte takes an
 * LDAP URL directly.
 */
package com.lordara.core.x509;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

class X509CRLInfoTest {

	static InMemoryDirectoryServer server;
	static String url;
	static KeyPair caKey;
	static X509Certificate ca, revoked;
	static X509CRL crl;

	/**
	 * A static temp directory shared by the class's tests.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=kr");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		// Without a schema the server accepts the cRLDistributionPoint class and the ";binary"
		// attribute without checking them.
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort();

		caKey = TestPki.rsa();
		ca = TestPki.ca("CN=CA131000001,OU=AccreditedCA,O=Lordara,C=KR", caKey, null, null);
		revoked = TestPki.endEntity("CN=revoked,O=Lordara,C=KR", TestPki.rsa(), ca, caKey.getPrivate(), null);
		crl = TestPki.crl(ca, caKey.getPrivate(), revoked);
		server.add(new Entry("c=kr", new Attribute("objectClass", "country"), new Attribute("c", "kr")));
		server.add(new Entry("o=lordara,c=kr", new Attribute("objectClass", "organization"), new Attribute("o", "lordara")));
		server.add(new Entry("ou=dp,o=lordara,c=kr", new Attribute("objectClass", "organizationalUnit"), new Attribute("ou", "dp")));
		server.add(new Entry("cn=dp1p1,ou=dp,o=lordara,c=kr", new Attribute("objectClass", "top", "cRLDistributionPoint"),
				new Attribute("cn", "dp1p1"), new Attribute("certificateRevocationList;binary", crl.getEncoded())));
		server.add(new Entry("cn=dp1p2,ou=dp,o=lordara,c=kr", new Attribute("objectClass", "top", "cRLDistributionPoint"),
				new Attribute("cn", "dp1p2")));
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	@Test
	void parsesAndDownloadsACRL() throws Exception {
		X509CRL parsed = X509CRLInfo.parseCRL(crl.getEncoded());
		assertTrue(parsed.isRevoked(revoked));
		Path file = dir.resolve("ca.crl");
		Files.write(file, crl.getEncoded());
		assertArrayEquals(crl.getEncoded(), X509CRLInfo.loadCRLfromFile(file.toString()).getEncoded());

		X509Certificate user = TestPki.endEntity("CN=user,O=Lordara,C=KR", TestPki.rsa(), ca, caKey.getPrivate(),
				url + "/cn=dp1p1,ou=dp,o=lordara,c=kr?certificateRevocationList;binary");
		X509CRL downloaded = X509CRLInfo.getCRL(user);
		assertArrayEquals(crl.getEncoded(), downloaded.getEncoded());
		// The user certificate is not in the CRL, so a downloaded CRL is read as not revoking it.
		assertFalse(downloaded.isRevoked(user));
	}

	@Test
	void findsTheEntryByItsFirstRDNWhenTheURLHasNoQuery() throws Exception {
		// With no "?attribute" in the URL, the entry is still found through its first RDN,
		// cn=dp1p1.
		assertArrayEquals(crl.getEncoded(), X509CRLInfo.getCRLByte(url + "/cn=dp1p1,ou=dp,o=lordara,c=kr"));
	}

	@Test
	void refusesBadCRLBytesAndADistributionPointWithoutACRL() {
		// A short DER value that is not a CRL must raise IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> X509CRLInfo.parseCRL(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }));
		// The entry exists but has no CRL attribute, so the fetch must fail.
		assertThrows(Exception.class, () -> X509CRLInfo.getCRLByte(url + "/cn=dp1p2,ou=dp,o=lordara,c=kr?certificateRevocationList;binary"));
	}
}
