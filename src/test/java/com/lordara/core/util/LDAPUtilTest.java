/*
 * Runs LDAPUtil against an in-memory UnboundID directory on loopback, seeded once for the class.
 * The seed is a root, an organization, a user entry that holds a certificate, a "twin" entry whose
 * userCertificate has a second value that is not a certificate, and two entries with two mail
 * values each. The tests cover anonymous and authenticated binds, the filter builders, certificate
 * download as an object or as bytes, searches that match several entries, and closing connections.
 * An access-log handler counts CONNECT and DISCONNECT records in the shared counter open, so the
 * last test can check that every connection LDAPUtil opened was closed again.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

class LDAPUtilTest {

	static InMemoryDirectoryServer server;
	static X509Certificate cert;
	static String url;
	/**
	 * Goes up on each CONNECT access-log record and down on each DISCONNECT; because it is shared
	 * by all tests in the class, it reads 0 only when no connection is open.
	 */
	static final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();

	@BeforeAll
	static void startDirectory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=kr");
		config.addAdditionalBindCredentials("cn=admin,c=kr", "admin-pw");
		// Port 0 picks a free port; url is built from getListenPort after listening starts.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", java.net.InetAddress.getLoopbackAddress(), 0, null));
		// With no schema the server does not validate entries, so the ";binary" attribute names
		// and the object classes used below are accepted as they stand.
		config.setSchema(null);
		config.setAccessLogHandler(new java.util.logging.Handler() {
			public void publish(java.util.logging.LogRecord r) {
				// Matches the record text, brackets and spaces included; any other record adds 0.
				open.addAndGet(r.getMessage().contains("] CONNECT ") ? 1 : r.getMessage().contains("] DISCONNECT ") ? -1 : 0);
			}
			public void flush() {}
			public void close() {}
		});
		server = new InMemoryDirectoryServer(config);
		server.startListening();
		url = "ldap://127.0.0.1:" + server.getListenPort();
		KeyPair kp = TestPki.rsa();
		// The certificate's CN is the same as the cn of the user entry below, so searchCN finds
		// that entry.
		cert = TestPki.selfSigned(kp, "CN=홍길동(Hong)0001,O=yessign,C=KR");
		server.add(new Entry("c=kr", new Attribute("objectClass", "country"), new Attribute("c", "kr")));
		server.add(new Entry("o=yessign,c=kr", new Attribute("objectClass", "organization"), new Attribute("o", "yessign")));
		server.add(new Entry("cn=홍길동(Hong)0001,o=yessign,c=kr", new Attribute("objectClass", "inetOrgPerson"),
				new Attribute("cn", "홍길동(Hong)0001"), new Attribute("sn", "Hong"), new Attribute("mail", "hong@example.kr"),
				new Attribute("uid", "hong"), new Attribute("userCertificate;binary", cert.getEncoded())));
		server.add(new Entry("cn=twin,c=kr", new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", "twin"),
				new Attribute("sn", "twin"), new Attribute("uid", "twin"), new Attribute("userCertificate;binary", cert.getEncoded(), "NULL".getBytes())));
		for (String cn : new String[] { "a", "b" })
			server.add(new Entry("cn=" + cn + ",c=kr", new Attribute("objectClass", "inetOrgPerson"), new Attribute("cn", cn),
					new Attribute("sn", cn), new Attribute("mail", cn + "1@multi.kr", cn + "2@multi.kr")));
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	@Test
	void downloadsTheCertificateFromTheGivenServer() throws Exception {
		// Connects with the JNDI LDAP factory, the server URL and base c=kr, and no credentials.
		LDAPUtil ldap = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", url, "c=kr");
		String filter = ldap.searchCN("홍길동(Hong)0001");
		X509Certificate found = ldap.getCertificate("o=yessign,c=kr", filter);
		assertArrayEquals(cert.getEncoded(), found.getEncoded());
		assertTrue(found instanceof com.lordara.x509.X509CertImpl);
		assertArrayEquals(cert.getEncoded(), ldap.getbyteCertificate("o=yessign,c=kr", ldap.searchuserid("hong")));
		// An unknown uid yields null rather than an exception.
		assertNull(ldap.getbyteCertificate("o=yessign,c=kr", ldap.searchuserid("nobody")));
	}

	@Test
	void searchUsesTheConfiguredServerAndCredentials() throws Exception {
		Properties p = new Properties();
		// probe exists only so its key-name constants can be read.
		LDAPUtil probe = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", url, "c=kr");
		p.setProperty(probe.KEY_PROVIDER_URL, url);
		p.setProperty(probe.KEY_SECURITY_PRINCIPAL, "cn=admin,c=kr");
		p.setProperty(probe.KEY_SECURITY_CREDENTIALS, "admin-pw");
		LDAPUtil ldap = new LDAPUtil(p);
		Object[] mail = ldap.search("c=kr", ldap.searchByEmail2("hong@"), "mail");
		assertArrayEquals(new Object[] { "hong@example.kr" }, mail);
		assertArrayEquals(cert.getEncoded(), ldap.getCertificate("o=yessign,c=kr", ldap.searchuserid("hong")).getEncoded());

		p.setProperty(probe.KEY_SECURITY_CREDENTIALS, "wrong");
		// A wrong password must reach the caller as JNDI's AuthenticationException when the search
		// runs.
		assertThrows(javax.naming.AuthenticationException.class, () -> new LDAPUtil(p).search("c=kr", "(uid=hong)", "mail"));
		// Filter special characters are escaped as a backslash and two hex digits: * becomes \2a,
		// ( becomes \28 and ) becomes \29.
		assertEquals("(cn=a\\2ab\\28c\\29)", ldap.searchCN("a*b(c)"));
	}

	@Test
	void settingsWithoutAPrincipalBindAnonymously() throws Exception {
		Properties p = new Properties();
		// This instance is built before the URL is set and is used only to read KEY_PROVIDER_URL;
		// the one searched next has a URL and no principal.
		LDAPUtil ldap = new LDAPUtil(p);
		p.setProperty(ldap.KEY_PROVIDER_URL, url);
		assertArrayEquals(new Object[] { "hong@example.kr" }, new LDAPUtil(p).search("c=kr", "(uid=hong)", "mail"));
	}

	@Test
	void aSearchMatchingSeveralEntriesKeepsAllValuesOfTheLast() throws Exception {
		LDAPUtil ldap = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", url, "c=kr");
		// Entries a and b both match; the result holds both of b's values and none of a's.
		assertArrayEquals(new Object[] { "b1@multi.kr", "b2@multi.kr" }, ldap.search("c=kr", "(mail=*@multi.kr)", "mail"));
	}

	@Test
	void aCertificateLookupSkipsNullValuesAndClosesItsConnections() throws Exception {
		LDAPUtil ldap = new LDAPUtil("com.sun.jndi.ldap.LdapCtxFactory", url, "c=kr");
		assertArrayEquals(cert.getEncoded(), ldap.getCertificate("c=kr", ldap.searchuserid("twin")).getEncoded());
		// DISCONNECT records may be logged after the call returns, so the loop polls up to 50
		// times at 100 ms, about 5 s, for the counter to reach 0.
		for (int i = 0; i < 50 && open.get() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, open.get());
	}
}
