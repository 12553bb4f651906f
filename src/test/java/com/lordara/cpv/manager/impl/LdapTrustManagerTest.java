/*
 * Tests a CPVWrapper whose trust anchors and CA certificates come from LDAP servers listed in the
 * TrustLDAP setting. A root CA, a sub CA and a user chain are published on one in-memory
 * directory, listed after a port nobody listens on. Validation must build up to the root, and a
 * chain whose CA is on no server must fail for lack of a trust anchor.
 */
package com.lordara.cpv.manager.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.cpv.CpvTestSupport;
import com.lordara.cpv.exception.InvalidTrustAnchorException;
import com.lordara.cpv.wrapper.CPVWrapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/** Trust anchors and CA certificates from LDAP (TrustManager "LDAP"). */
class LdapTrustManagerTest {

	@Test
	void theWrapperFindsTheCaCertificatesOnTheLdapServers() throws Exception {
		KeyPair kp = TestPki.rsa();
		// All three certificates share kp: the root is self-signed, the sub CA is issued by the
		// root, and the user is issued by the sub CA.
		X509Certificate root = TestPki.ca("C=KR,O=Lordara,CN=Root CA", kp, null, null);
		X509Certificate sub = TestPki.ca("C=KR,O=Lordara,CN=Sub CA", kp, root, kp.getPrivate());
		X509Certificate user = TestPki.endEntity("C=KR,O=Lordara,CN=User", kp, sub, kp.getPrivate(), null);
		KeyPair strangerKp = TestPki.rsa();
		// A separate self-signed CA that is never put on a server.
		X509Certificate stranger = TestPki.ca("C=KR,O=Lordara,CN=Stranger CA", strangerKp, null, null);
		X509Certificate strangerUser = TestPki.endEntity("C=KR,O=Lordara,CN=Stranger", kp, stranger, strangerKp.getPrivate(), null);

		InMemoryDirectoryServer ldap = CpvTestSupport.ldap();
		try {
			ldap.add(new Entry("o=Lordara,c=KR", new Attribute("objectClass", "organization")));
			// The root is stored as cACertificate;binary, and the sub CA as userCertificate;binary
			// under objectClass pkiCA, so both attribute names are exercised.
			ldap.add(new Entry("cn=Root CA,o=Lordara,c=KR", new Attribute("objectClass", "certificationAuthority"),
					new Attribute("cACertificate;binary", root.getEncoded())));
			ldap.add(new Entry("cn=Sub CA,o=Lordara,c=KR", new Attribute("objectClass", "pkiCA"),
					new Attribute("userCertificate;binary", sub.getEncoded())));
			Properties p = new Properties();
			// a server that is down comes first: the next one is asked
			p.setProperty("ldap.TrustLDAP", "ldap://127.0.0.1:" + CpvTestSupport.closedPort() + " | ldap://127.0.0.1:"
					+ ldap.getListenPort());
			// The prefix "ldap" matches the key ldap.TrustLDAP.
			CPVWrapper wrapper = new CPVWrapper(p, "ldap");

			// The chain user to Sub CA to Root CA resolves through the second server.
			assertEquals(root, wrapper.validate(user).getTrustAnchorCert());
			// no CA on the servers: there is no trust anchor
			assertThrows(InvalidTrustAnchorException.class, () -> wrapper.validate(strangerUser));
		} finally {
			ldap.shutDown(true);
		}
	}
}
