/*
 * Exercises the status client OCSPRequestApi over raw TCP, first against a RawOCSPServer on an
 * ephemeral loopback port and then against one-shot loopback sockets that send broken replies. The
 * first test sends two certificates in one request and checks the response code, the record count
 * and each record's status, revocation date and reason. It then asks about a self-signed
 * certificate whose issuer the server does not serve, and expects "999" with no records. The
 * second test checks that a refused connection, an empty reply and a truncated reply each raise
 * their own exception type. Each client runs initialize, then an optional setX509Certificate, then
 * requestRAW and close, and the results are read after close.
 */
package com.lordara.core.ocsp.api;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.lordara.TestPki;
import com.lordara.core.x509.x509CertificateInfo;
import com.lordara.cpv.server.RawOCSPServer;
import com.lordara.cpv.status.StatusFixture;

/** The raw TCP status protocol against the stand-in server in stubs/ (RawOCSPServer) on a loopback port. */
class OCSPRequestApiTest {

	@Test
	void asksTheStatusOfAChainAndOfACertificateOfAnIssuerNotServed() throws Exception {
		X509Certificate good = x509CertificateInfo.loadCertificate(StatusFixture.good.getEncoded());
		X509Certificate revoked = x509CertificateInfo.loadCertificate(StatusFixture.revoked.getEncoded());
		X509CRL crl;
		// The expected revocation date comes from the same CRL file the server is built on, so the
		// test does not depend on a fixed date.
		try (InputStream in = new FileInputStream(StatusFixture.crlFile)) {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Port 0 lets the OS choose a free port, which getPort reports; try-with-resources stops
		// the server even when an assertion fails.
		try (RawOCSPServer server = new RawOCSPServer(0, StatusFixture.crlFile)) {
			OCSPRequestApi api = new OCSPRequestApi("127.0.0.1", server.getPort());
			api.initialize();
			// The certificate set here and the one passed to requestRAW make up the two records,
			// with msgs[0] for good and msgs[1] for revoked.
			api.setX509Certificate(good);
			api.requestRAW(revoked);
			api.close();
			assertEquals("000", api.getResponseCode());
			assertEquals(2, api.getRecordNumber());
			OCSPResMsg[] msgs = api.getOCSPResMsg();
			assertEquals("10", msgs[0].getStatus());
			assertEquals("30", msgs[1].getStatus());
			// The client must return the revocation date as 14 digits, yyyyMMddHHmmss, in UTC.
			assertEquals(utc.format(crl.getRevokedCertificate(revoked.getSerialNumber()).getRevocationDate()), msgs[1].getRevokeDate());
			assertEquals("KEY_COMPROMISE", msgs[1].getRevokeReason());

			// A new client for the second request, because the first one is closed.
			api = new OCSPRequestApi("127.0.0.1", server.getPort());
			api.initialize();
			api.requestRAW(TestPki.selfSigned(TestPki.rsa(), "CN=stranger,O=Lordara,C=KR"));
			api.close();
			assertEquals("999", api.getResponseCode());
			assertNull(api.getOCSPResMsg());
		}
	}

	@Test
	void faultsOfTheServerReachTheCallerAsTheirOwnExceptions() throws Exception {
		X509Certificate good = x509CertificateInfo.loadCertificate(StatusFixture.good.getEncoded());
		OCSPRequestApi nobody = new OCSPRequestApi("127.0.0.1", StatusFixture.closedPort());
		// closedPort yields a port with no listener, so the failure shows up in initialize, before
		// any request is sent.
		assertThrows(OCSPRequestApiConnectException.class, nobody::initialize);

		// This peer reads the request and hangs up without writing, so the client fails while
		// reading the reply.
		OCSPRequestApi hangsUp = new OCSPRequestApi("127.0.0.1", peer(new byte[0]));
		hangsUp.initialize();
		assertThrows(OCSPRequestApiReadException.class, () -> hangsUp.requestRAW(good));
		hangsUp.close();

		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(cut);
		d.writeInt(7); // the code and the record count should follow; the count never comes
		d.writeBytes("000");
		// The reply declares 7 bytes but carries only the 3 of the code, so the client must report
		// a format fault rather than a read fault.
		OCSPRequestApi cutShort = new OCSPRequestApi("127.0.0.1", peer(cut.toByteArray()));
		cutShort.initialize();
		assertThrows(OCSPRequestApiIllegalFormatException.class, () -> cutShort.requestRAW(good));
		cutShort.close();
	}

	/** A loopback peer for one connection: it reads the request, writes the given bytes and hangs up. */
	static int peer(byte[] reply) throws IOException {
		// Backlog 1 on the loopback address, and port 0 for a free port.
		ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// Putting the listener in the try closes it after the one connection, so the port
			// serves exactly one client.
			try (listener; Socket s = listener.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// The request is framed by a 4-byte big-endian length, which is read and
				// discarded, so the reply is written only after the whole request has arrived.
				in.readFully(new byte[in.readInt()]);
				s.getOutputStream().write(reply);
			} catch (IOException e) {
				// the test sees what the client made of it
			}
		});
		// A daemon thread, so a peer that never gets a connection does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// The port is returned before accept runs, but the socket is already bound, so a client
		// that connects early waits in the backlog.
		return listener.getLocalPort();
	}
}
