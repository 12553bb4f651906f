/*
 * Runs INISAFECore's NTP setup and TimeServerClient against a loopback UDP responder whose clock
 * is one hour ahead, and expects that offset back within one second. Each responder answers a
 * fixed number of requests on a background thread and then closes its socket. A port where nothing
 * listens checks that the time difference stays near zero.
 */
package com.lordara.core;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import com.lordara.core.util.TimeServerClient;

class NtpTest {

	/** Answers SNTP requests with a transmit time the given offset ahead of this machine. */
	private static DatagramSocket responder(long offsetMillis, int answers) throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			// try-with-resources closes the socket once the set number of replies has been sent.
			try (socket) {
				for (int n = 0; n < answers; n++) {
					DatagramPacket req = new DatagramPacket(new byte[48], 48);
					socket.receive(req);
					long ms = System.currentTimeMillis() + offsetMillis;
					// NTP seconds count from 1900, so 2208988800 is added to Unix seconds; the
					// fraction is in units of 2^-32 s, e.g. 500 ms gives 500 * 2^32 / 1000 =
					// 0x80000000.
					long seconds = ms / 1000 + 2208988800L;
					long fraction = (ms % 1000) * 0x100000000L / 1000;
					byte[] reply = new byte[48];
					reply[0] = 0x1C; // version 3, server
					for (int i = 0; i < 4; i++) {
						// Transmit timestamp, big-endian: seconds in bytes 40 to 43 and fraction
						// in 44 to 47; shifts of 24, 16, 8 and 0 pick each byte.
						reply[40 + i] = (byte) (seconds >>> (24 - 8 * i));
						reply[44 + i] = (byte) (fraction >>> (24 - 8 * i));
					}
					socket.send(new DatagramPacket(reply, 48, req.getSocketAddress()));
				}
			} catch (Exception ignored) {
			}
		});
		t.start();
		return socket;
	}

	@Test
	void timeIsTakenFromTheTimeServer() throws Exception {
		DatagramSocket server = responder(3600000L, 1);
		INISAFECore.INISAFECoreNTPInit("127.0.0.1", server.getLocalPort());
		assertTrue(INISAFECore.NTPEnable());
		assertEquals(3600000L, INISAFECore.getNTPnSysTimeDiff(), 1000);
		assertEquals(System.currentTimeMillis() + 3600000L, INISAFECore.getNTPValue(), 1000);
	}

	@Test
	void oneClientAsksTheTimeServerTwice() throws Exception {
		// Two answers are needed because the same client sends two requests.
		TimeServerClient ts = new TimeServerClient("127.0.0.1", responder(3600000L, 2).getLocalPort());
		assertEquals(System.currentTimeMillis() + 3600000L, ts.getTimefromTimeServer(), 1000);
		assertEquals(System.currentTimeMillis() + 3600000L, ts.getTimefromTimeServer(), 1000);
	}

	@Test
	void aServerThatDoesNotAnswerLeavesTheSystemTime() throws Exception {
		int port;
		// The socket is closed before the port is used, so requests to it get no answer.
		try (DatagramSocket closed = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		INISAFECore.INISAFECoreNTPInit("127.0.0.1", port);
		assertEquals(0, INISAFECore.getNTPnSysTimeDiff(), 1000);
	}
}
