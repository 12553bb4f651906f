/*
 * Tests how the OCSPGD, OPPRA and VFSVR status managers behave against the local test servers: the
 * OPPRA policy code sent, quote-aware reply splitting, issuers that are not served, and servers
 * that cannot be reached. A last test checks that SocketManager closes the connections it opened
 * ahead of time. Settings files and certificates come from StatusFixture, and every server listens
 * on an ephemeral port read back with getPort.
 */
package com.lordara.cpv.status;

import static com.lordara.cpv.status.StatusFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.junit.jupiter.api.Test;

import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManager;
import com.lordara.cpv.manager.impl.OCSPGDCertStatusManagerParameters;
import com.lordara.cpv.manager.impl.OPPRACertStatusManager;
import com.lordara.cpv.manager.impl.OPPRACertStatusManagerParameters;
import com.lordara.cpv.manager.impl.VFSVRCertStatusManagerParameters;
import com.lordara.cpv.server.OCSPGDServer;
import com.lordara.cpv.server.OPPRAServer;
import com.lordara.cpv.server.VFSVRServer;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;
import com.lordara.cpv.vfsvf.VFSVRCode;
import com.lordara.cpv.vfsvf.VFSVRException;

/** The rules and error paths the OCSPGD, OPPRA and VFSVR status checks rest on. */
class StatusServerFaultsTest {

	/**
	 * good carries policy 01 and bankGood carries policy 05. A code given to getInstance ("68")
	 * replaces the certificate's code, and a new manager created without one goes back to the
	 * certificate's code.
	 */
	@Test
	void oppraPolicyCodeIsTheGivenOneElseThatOfEachCertificate() throws Exception {
		// Port 0 lets the server pick a free port; try-with-resources closes it.
		try (OPPRAServer server = new OPPRAServer(0, crlFile)) {
			OPPRACertStatusManagerParameters params = new OPPRACertStatusManagerParameters(settings("oppra-policy.properties",
					"OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1", "OPPRA.1.Port=" + server.getPort(), "OPPRA.1.Issuer=yessign"));
			CertStatusManager m = CertStatusManager.getInstance("OPPRA", params);
			assertEquals("01", policyCodeSent(m, good, server));
			assertEquals("05", policyCodeSent(m, bankGood, server));
			assertEquals("68", policyCodeSent(CertStatusManager.getInstance("OPPRA", "68", params), good, server));
			assertEquals("05", policyCodeSent(CertStatusManager.getInstance("OPPRA", params), bankGood, server));
		}
	}

	/**
	 * Drops the first 24 characters of the last request the server recorded, splits the rest on
	 * '$' (escaped, because split takes a regex) and returns the field at index 3, the policy
	 * code.
	 */
	private static String policyCodeSent(CertStatusManager m, java.security.cert.X509Certificate cert, OPPRAServer server)
			throws Exception {
		m.setCertificate(cert);
		assertTrue(m.isValid());
		return server.lastRequest.substring(24).split("\\$")[3];
	}

	/** A quoted field of a reply body is one element, and the delimiter after it ends it. */
	@Test
	void replyBodiesSplitOnTheDelimiterOutsideQuotes() {
		String[] fields = { "0", "CN=a$b", "10", "" };
		// Unlike String.split, the trailing empty field after the last '$' is kept, and the quotes
		// around CN=a$b are removed along with the delimiter inside them.
		assertArrayEquals(fields, OCSPGDCertStatusManager.split("0$\"CN=a$b\"$10$", '$'));
		assertArrayEquals(fields, OPPRACertStatusManager.split("0$\"CN=a$b\"$10$", '$'));
	}

	@Test
	void issuersAServerOrTheSettingsDontServe() throws Exception {
		// All three servers answer from crlFile, which is the yessign CA's CRL, so a certificate
		// issued by CrossCert is not served.
		try (OCSPGDServer gd = new OCSPGDServer(0, crlFile, null); OPPRAServer pr = new OPPRAServer(0, crlFile);
				VFSVRServer vf = new VFSVRServer(0, crlFile)) {
			// the settings name the issuer, the server answers with its error code
			CertStatusManager m = CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(settings(
					"ocspgd-other.properties", "OCSPGD.IP=127.0.0.1", "OCSPGD.Port=" + gd.getPort(), "OCSPGD.Issuer.1=yessign", "OCSPGD.Issuer.2=CrossCert")));
			m.setCertificate(other);
			// The settings name CrossCert, so the manager counts as usable; the server's 999 code
			// makes isValid return false with the code in the error message.
			assertTrue(m.isUsable());
			assertFalse(m.isValid());
			assertTrue(m.getErrorMessage().contains("999 issuer not served"), m.getErrorMessage());

			m = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(settings("oppra-other.properties",
					"OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1", "OPPRA.1.Port=" + pr.getPort(), "OPPRA.1.Issuer=CrossCert")));
			m.setCertificate(other);
			assertFalse(m.isValid());
			assertTrue(m.getErrorMessage().contains("999 issuer not served"), m.getErrorMessage());

			m = CertStatusManager.getInstance("VFSVR", new VFSVRCertStatusManagerParameters(
					settings("vfsvr-other.properties", "VFSVR.IP=127.0.0.1", "VFSVR.Port=" + vf.getPort())));
			m.setCertificate(other);
			CertStatusManager vfsvr = m;
			// Where OCSPGD and OPPRA return false, VFSVR throws UndeterminedCertStatusException
			// for the same server error.
			assertTrue(assertThrows(UndeterminedCertStatusException.class, vfsvr::isValid).getMessage().contains("issuer not served"));
			// the client keeps the server's error code
			assertEquals("999", assertThrows(VFSVRException.class,
					() -> VFSVRClient.verify("client", "/verify", "127.0.0.1", vf.getPort(), other)).getErrCode());

			// the settings don't name the issuer
			m = CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(settings(
					"ocspgd-yessign.properties", "OCSPGD.IP=127.0.0.1", "OCSPGD.Port=" + gd.getPort(), "OCSPGD.Issuer.1=yessign")));
			// With only yessign named, OCSPGD reports itself unusable and returns false.
			m.setCertificate(other);
			assertFalse(m.isUsable());
			assertFalse(m.isValid());

			m = CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(settings("oppra-yessign.properties",
					"OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1", "OPPRA.1.Port=" + pr.getPort(), "OPPRA.1.Issuer=yessign")));
			m.setCertificate(other);
			// OPPRA throws instead of returning false when its settings do not name the issuer.
			assertThrows(UndeterminedCertStatusException.class, m::isValid);
		}
	}

	@Test
	void aServerThatCannotBeReachedLeavesTheStatusUndetermined() throws Exception {
		// The same closed port is used for all three managers and for the direct VFSVR client
		// call.
		int port = closedPort();
		CertStatusManager[] managers = {
				CertStatusManager.getInstance("OCSPGD", new OCSPGDCertStatusManagerParameters(settings("ocspgd-down.properties",
						"OCSPGD.IP=127.0.0.1", "OCSPGD.Port=" + port, "OCSPGD.Issuer.1=yessign"))),
				CertStatusManager.getInstance("OPPRA", new OPPRACertStatusManagerParameters(settings("oppra-down.properties",
						"OPPRA.1.Version=5", "OPPRA.1.IP=127.0.0.1", "OPPRA.1.Port=" + port, "OPPRA.1.Issuer=yessign"))),
				CertStatusManager.getInstance("VFSVR", new VFSVRCertStatusManagerParameters(
						settings("vfsvr-down.properties", "VFSVR.IP=127.0.0.1", "VFSVR.Port=" + port))) };
		for (CertStatusManager m : managers) {
			m.setCertificate(good);
			assertThrows(UndeterminedCertStatusException.class, m::isValid);
		}
		// The client reports the failed connection as ERR_Socket.
		assertEquals(VFSVRCode.ERR_Socket, assertThrows(VFSVRException.class,
				() -> VFSVRClient.verify("client", "/verify", "127.0.0.1", port, good)).getErrCode());
	}

	@Test
	void removingAHostNameClosesTheSocketsMadeAheadForEachServerUnderIt() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Each listener accepts for at most 5 seconds, so the test fails instead of hanging if
		// SocketManager never connects.
		try (ServerSocket a = new ServerSocket(0, 5, loopback); ServerSocket b = new ServerSocket(0, 5, loopback)) {
			a.setSoTimeout(5000);
			b.setSoTimeout(5000);
			// Both ports are registered under the same name, which removeHost later uses to close
			// both connections.
			SocketManager.addHost("127.0.0.1", a.getLocalPort(), "Status Test");
			SocketManager.addHost("127.0.0.1", b.getLocalPort(), "Status Test");
			try (Socket aheadA = a.accept(); Socket aheadB = b.accept()) {
				Thread.sleep(300); // the connecting threads keep their sockets once connect returns
				SocketManager.removeHost("Status Test");
				assertTrue(closedByPeer(aheadA));
				assertTrue(closedByPeer(aheadB));
			}
		}
	}

	/**
	 * read() returns -1 on an orderly close and throws SocketException on a reset. A timeout means
	 * the peer kept the socket open, so it returns false.
	 */
	private static boolean closedByPeer(Socket s) throws IOException {
		s.setSoTimeout(5000);
		try {
			return s.getInputStream().read() == -1;
		} catch (SocketTimeoutException e) {
			return false;
		} catch (SocketException e) {
			return true; // reset: the client closes with SO_LINGER 0
		}
	}
}
