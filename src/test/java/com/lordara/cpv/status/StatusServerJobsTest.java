/*
 * Drives the three status managers against local servers opened on port 0, so each server takes a
 * free port that the test reads back with getPort and writes into a properties file or a
 * Properties object. Each test opens its servers in try-with-resources, so they close even when an
 * assertion fails. Managers are built by name through CertStatusManager.getInstance, given a
 * fixture certificate with setCertificate and asked isValid. The server's lastRequest field then
 * shows the body the manager sent. The last test runs the same checks through CPVWrapper
 * categories.
 */
package com.lordara.cpv.status;

import static com.lordara.cpv.status.StatusFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.security.cert.X509Certificate;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.lordara.cpv.exception.CertRevokedException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.server.OCSPGDServer;
import com.lordara.cpv.server.OPPRAServer;
import com.lordara.cpv.server.VFSVRServer;
import com.lordara.cpv.vfsvf.VFSVRClient;
import com.lordara.cpv.wrapper.CPVWrapper;

/** The status jobs of OCSPGD, OPPRA and VFSVR against the stand-in servers in stubs/, on loopback ports. */
class StatusServerJobsTest {

	@Test
	void ocspgdStatusByV4AndV3BodiesAndUserInfoWhenDBQueryIsOn() throws Exception {
		// The users file keys each entry by the good certificate's serial in uppercase hex (a
		// serial of 255 becomes "FF") and holds two comma-separated fields that later appear in
		// the result info.
		String users = write("users.properties", (good.getSerialNumber().toString(16).toUpperCase() + "=8001011234567,hong").getBytes());
		try (OCSPGDServer server = new OCSPGDServer(0, crlFile, users)) {
			// Versions 4 and 3 share one server, and each pass writes its own settings file, so
			// only the version and the body format change between passes.
			for (String version : new String[] { "4", "3" }) {
				String file = settings("ocspgd" + version + ".properties", "OCSPGD.Version=" + version, "OCSPGD.IP=127.0.0.1",
						"OCSPGD.Port=" + server.getPort(), "OCSPGD.DBQuery=1", "OCSPGD.Issuer.1=yessign");
				CertStatusManager m = CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(file));

				m.setCertificate(good);
				assertTrue(m.isValid(), "v" + version);
				assertTrue(server.lastRequest.startsWith("80"), "a TR 80 query follows a good status");
				// Version 3 bodies must not end with the policy OID, so the ending is compared
				// against whether the version is "4".
				assertEquals(version.equals("4"), server.lastRequest.endsWith("$" + POLICY_01 + "$"), "v4 body ends with the policy OID");
				assertEquals("8001011234567", m.getResultInfo().get("scs_ocspgd_user_ssn"));
				assertEquals("hong", m.getResultInfo().get("scs_ocspgd_user_id"));

				// The same manager is reused here, so the checks below depend on state left over
				// from the good certificate.
				m.setCertificate(revoked);
				assertFalse(m.isValid(), "v" + version);
				assertTrue(server.lastRequest.startsWith("50"), "no TR 80 query after a revoked status");
				assertTrue(m.getResultInfo().isEmpty(), "no earlier user's data after a revoked status");
			}
		}
	}

	@Test
	void oppraStatusByV5AndV4WithTheServerChosenByIssuerAndSubject() throws Exception {
		// The bank server reads a different CRL from the other two, so a certificate routed to the
		// wrong server would get the wrong verdict.
		try (OPPRAServer bank = new OPPRAServer(0, bankCrlFile); OPPRAServer v4 = new OPPRAServer(0, crlFile);
				OPPRAServer v5 = new OPPRAServer(0, crlFile)) {
			// Entries share one issuer and are told apart by subject: entry 1 takes subjects with
			// OU=Bank and entry 2 takes CN=held. Entry 3 has no subject, and the good and revoked
			// certificates reach its server.
			String file = settings("oppra.properties",
					"OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1", "OPPRA.1.Port=" + bank.getPort(), "OPPRA.1.Issuer=yessign",
					"OPPRA.1.Subject=OU=Bank", "OPPRA.1.Advanced=true",
					"OPPRA.2.Version=4", "OPPRA.2.IP=127.0.0.1", "OPPRA.2.Port=" + v4.getPort(), "OPPRA.2.Issuer=yessign",
					"OPPRA.2.Subject=CN=held",
					"OPPRA.3.Version=5", "OPPRA.3.IP=127.0.0.1", "OPPRA.3.Port=" + v5.getPort(), "OPPRA.3.Issuer=yessign");
			CertStatusManager m = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(file));

			// bankRevoked is listed only in the bank server's CRL, revoked only in the others'
			m.setCertificate(bankGood);
			assertTrue(m.isValid());
			// Only entry 1 sets Advanced, and its body ends with this run of fields, unlike the
			// plain v5 body checked later.
			assertTrue(bank.lastRequest.endsWith("$000$001$00001$$$$$$"), "Advanced v5 body");
			m.setCertificate(bankRevoked);
			assertFalse(m.isValid());
			// The revocation message is compared verbatim, including its trailing space.
			assertEquals("제출한 인증서가 폐기되었습니다. ", m.getErrorMessage());

			m.setCertificate(held);
			assertFalse(m.isValid());
			// A held certificate is invalid and also reported by isInefficacy, which the revoked
			// certificate at the end is not.
			assertTrue(m.isInefficacy());
			// The first 24 characters are skipped, so only the version 4 body after them is
			// compared.
			assertTrue(v4.lastRequest.substring(24).startsWith("0000$SFilterSVR$01$1$"), "v4 body");

			m.setCertificate(good);
			assertTrue(m.isValid());
			assertTrue(v5.lastRequest.substring(24).startsWith("SHTTPServer$01$01$01$1$")
					&& v5.lastRequest.endsWith("$000$001$"), "plain v5 body");
			m.setCertificate(revoked);
			assertFalse(m.isValid());
			assertFalse(m.isInefficacy());
		}
	}

	@Test
	void vfsvrVerifiesACertificateDerBytesAPemStringAndArrays() throws Exception {
		try (VFSVRServer server = new VFSVRServer(0, crlFile)) {
			int port = server.getPort();
			// The overloads take a certificate, its DER bytes or a PEM string, and each returns
			// the server's code. In these runs the codes are "10" for the good, "30" for the
			// revoked and "40" for the held certificate.
			assertEquals("10", VFSVRClient.verify("client", "/verify", "127.0.0.1", port, good));
			assertEquals("30", VFSVRClient.verify("client", "/verify", "127.0.0.1", port, revoked.getEncoded()));
			assertEquals("40", VFSVRClient.verify("client", "/verify", "127.0.0.1", port, VFSVRClient.DERtoPEM(held.getEncoded())));
			// The array overloads return one code per input in input order, which is shown by
			// passing held before good.
			assertArrayEquals(new String[] { "10", "30", "40" },
					VFSVRClient.verify("client", "/verify", "127.0.0.1", port, new X509Certificate[] { good, revoked, held }));
			assertArrayEquals(new String[] { "40", "10" }, VFSVRClient.verify("client", "/verify", "127.0.0.1", port,
					new String[] { VFSVRClient.DERtoPEM(held.getEncoded()), VFSVRClient.DERtoPEM(good.getEncoded()) }));
		}
	}

	@Test
	void eachManagerByNameAndThroughACPVWrapperCategory() throws Exception {
		// OCSPGDServer gets null for its users file, because these checks need only status and no
		// user data.
		try (OCSPGDServer gd = new OCSPGDServer(0, crlFile, null); OPPRAServer pr = new OPPRAServer(0, crlFile);
				VFSVRServer vf = new VFSVRServer(0, crlFile)) {
			// OCSPGD and OPPRA by name are in the tests above
			CertStatusManager m = CertStatusManager.getInstance("VFSVR", new VFSVRCertStatusManagerParameters(
					settings("vfsvr.properties", "VFSVR.IP=127.0.0.1", "VFSVR.Port=" + vf.getPort())));
			m.setCertificate(good);
			assertTrue(m.isValid());
			m.setCertificate(held);
			assertFalse(m.isValid());
			assertTrue(m.isInefficacy());

			// Every category gets the same trust file. Its CertStatus key names the manager, whose
			// settings are read from the same Properties under the plain manager keys.
			Properties props = new Properties();
			for (String category : new String[] { "gd", "pr", "vf" })
				props.setProperty(category + ".TrustCerts", caFile);
			props.setProperty("gd.CertStatus", "OCSPGD");
			props.setProperty("OCSPGD.IP", "127.0.0.1");
			props.setProperty("OCSPGD.Port", "" + gd.getPort());
			props.setProperty("OCSPGD.Issuer.1", "yessign");
			props.setProperty("pr.CertStatus", "OPPRA");
			props.setProperty("OPPRA.1.Version", "5");
			props.setProperty("OPPRA.1.IP", "127.0.0.1");
			props.setProperty("OPPRA.1.Port", "" + pr.getPort());
			props.setProperty("OPPRA.1.Issuer", "yessign");
			props.setProperty("vf.CertStatus", "VFSVR");
			props.setProperty("VFSVR.IP", "127.0.0.1");
			props.setProperty("VFSVR.Port", "" + vf.getPort());
			props.setProperty("VFSVR.Version", "3");
			// For each category, a good certificate must validate to the CA fixture as trust
			// anchor, and a revoked one must throw CertRevokedException.
			for (String category : new String[] { "gd", "pr", "vf" }) {
				CPVWrapper wrapper = new CPVWrapper(props, category);
				assertEquals(ca, wrapper.validate(good).getTrustAnchorCert(), category);
				assertThrows(CertRevokedException.class, () -> wrapper.validate(revoked), category);
			}
			// version is a static field, so it still holds the value read from these Properties
			// after the wrappers are built.
			assertEquals(3, VFSVRCertStatusManagerParameters.version, "VFSVR.Version is read like the other VFSVR keys");
		}
	}
}
