/*
 * Asks a time server for the current time over UDP, once per call. Any I/O failure falls back to
 * the local clock, and each call closes its socket afterward.
 */
package com.lordara.core.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * SNTP(RFC 4330) client. UDP 로 시간 서버에 시각을 묻는다.
 */
public class TimeServerClient {

	/** 1900-01-01 과 1970-01-01 사이의 초 */
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	/**
	 * Receive timeout in milliseconds; a server that stays silent this long triggers the
	 * local-clock fallback.
	 */
	private static final int TIMEOUT = 3000;

	private final String host;
	private final int port;
	private DatagramSocket socket;

	public TimeServerClient(String host, int port) throws SocketException {
		this.host = host;
		this.port = port;
		this.socket = new DatagramSocket();
		this.socket.setSoTimeout(TIMEOUT);
	}

	/**
	 * 시간 서버의 시각(1970 년부터의 밀리초)을 반환한다.
	 * 서버가 응답하지 않으면 시스템 시각을 반환한다.
	 */
	public long getTimefromTimeServer() {
		try {
			// The finally block closes the socket after every query, so each later call must
			// reopen it here.
			if (socket.isClosed()) {
				socket = new DatagramSocket();
				socket.setSoTimeout(TIMEOUT);
			}
			byte[] buf = new byte[48];
			buf[0] = 0x1B; // LI 0, VN 3, Mode 3 (client)
			socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(host), port));
			DatagramPacket reply = new DatagramPacket(new byte[48], 48);
			socket.receive(reply);
			byte[] data = reply.getData();
			long seconds = 0;
			long fraction = 0;
			for (int i = 0; i < 4; i++) {
				// Bytes 40-43 and 44-47 hold the big-endian seconds and fraction of the reply's
				// transmit timestamp.
				seconds = (seconds << 8) | (data[40 + i] & 0xFF);
				fraction = (fraction << 8) | (data[44 + i] & 0xFF);
			}
			// The fraction counts units of 2^-32 seconds, so 0x80000000 adds 500 ms.
			return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
		} catch (IOException e) {
			return System.currentTimeMillis();
		} finally {
			socket.close();
		}
	}
}
