/*
 * Stand-in (not the maker's code): the part the stand-ins for the maker's certificate-status servers
 * (OCSPGD, OPPRA, VFSVR — which can't be had) share. It listens on a loopback port, answers each
 * connection in its own daemon thread and takes every status from the CRL it was started with.
 */
package com.lordara.cpv.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public abstract class StatusServer implements AutoCloseable {

	protected final X509CRL crl;
	private final ServerSocket listener;
	/** The last request read, as text (for a look by hand or by a test). */
	public volatile String lastRequest;
	/** Print each request and answer (set by main). */
	protected boolean verbose;

	protected StatusServer(int port, String crlFile) throws Exception {
		try (InputStream in = new FileInputStream(crlFile)) {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, getClass().getSimpleName() + ":" + getPort());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void close() throws IOException {
		listener.close();
	}

	/** Reads one request and writes its answer; the connection is closed afterwards. */
	protected abstract void answer(InputStream in, OutputStream out) throws IOException;

	/**
	 * "10" good, "30" revoked, "40" on hold (certificateHold) by the CRL; null when the CRL's issuer is not
	 * the given one (an issuer this server doesn't serve).
	 */
	protected String status(X500Principal issuer, BigInteger serial) {
		if (!crl.getIssuerX500Principal().equals(issuer))
			return null;
		X509CRLEntry e = crl.getRevokedCertificate(serial);
		return e == null ? "10" : e.getRevocationReason() == CRLReason.CERTIFICATE_HOLD ? "40" : "30";
	}

	/** Revocation time (yyyyMMddHHmmss, UTC) of a listed certificate, else "". */
	protected String revocationTime(BigInteger serial) {
		X509CRLEntry e = crl.getRevokedCertificate(serial);
		if (e == null)
			return "";
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(e.getRevocationDate());
	}

	/** Header of the OCSPGD/OPPRA framing: TR + YYYYMMDDhhmmss + "0001" + 4-digit length. */
	protected static String header(String tr, int length) {
		return tr + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "0001" + String.format("%04d", length);
	}

	/**
	 * An OCSPGD/OPPRA request: its 24-character header, then the body of the length the header gives;
	 * null for a connection made ahead of use and closed unused.
	 */
	protected String[] readHeaderAndBody(InputStream in) throws IOException {
		byte[] head = in.readNBytes(24);
		if (head.length < 24)
			return null;
		String header = new String(head, StandardCharsets.ISO_8859_1);
		String body = new String(in.readNBytes(Integer.parseInt(header.substring(20, 24))));
		lastRequest = header + body;
		log("request", lastRequest);
		return new String[] { header, body };
	}

	/** The body of a length-prefixed request (VFSVR, raw status); null for a connection closed unused. */
	protected static DataInputStream readFrame(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		byte[] req;
		try {
			req = new byte[din.readInt()];
		} catch (EOFException e) {
			return null;
		}
		din.readFully(req);
		return new DataInputStream(new ByteArrayInputStream(req));
	}

	/**
	 * Reads count length-prefixed DER certificates and writes a length-prefixed record for each: its status,
	 * then for a listed one its revocation time and reason, for a good one goodPad. Returns the error that
	 * ends the reading (an issuer not served, not a certificate), or null.
	 */
	protected String records(DataInputStream r, int count, DataOutputStream rec, String goodPad) throws IOException {
		String error = null;
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < count && error == null; i++) {
			byte[] der = new byte[r.readInt()];
			r.readFully(der);
			try {
				X509Certificate c = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(der));
				String status = status(c.getIssuerX500Principal(), c.getSerialNumber());
				seen.append(c.getSerialNumber()).append(' ');
				if (status == null) {
					error = "issuer not served: " + c.getIssuerX500Principal().getName();
				} else {
					X509CRLEntry e = crl.getRevokedCertificate(c.getSerialNumber());
					String record = status + (e == null ? goodPad : revocationTime(c.getSerialNumber())
							+ (e.getRevocationReason() == null ? "" : e.getRevocationReason().name()));
					rec.writeInt(record.length());
					rec.writeBytes(record);
				}
			} catch (CertificateException e) {
				error = "not a certificate: " + e.getMessage();
			}
		}
		lastRequest = count + " certificate(s): " + seen;
		log("request", lastRequest);
		return error;
	}

	/** Writes the answer with its length in front. */
	protected static void writeFrame(OutputStream out, ByteArrayOutputStream payload) throws IOException {
		DataOutputStream dout = new DataOutputStream(out);
		dout.writeInt(payload.size());
		payload.writeTo(dout);
	}

	protected void log(String what, String text) {
		if (verbose)
			System.out.println(getClass().getSimpleName() + " " + what + ": " + text);
	}

	/** Runs until the process is stopped (for main). */
	protected void runByHand() throws InterruptedException {
		verbose = true;
		System.out.println(getClass().getSimpleName() + " on 127.0.0.1:" + getPort() + " for " + crl.getIssuerX500Principal());
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				Socket s = listener.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		try (s) {
			// SocketManager connects ahead of use: such a socket may stay idle up to its 30 s alive time.
			s.setSoTimeout(60000);
			answer(s.getInputStream(), s.getOutputStream());
			s.getOutputStream().flush();
		} catch (IOException | RuntimeException e) {
			log("dropped", String.valueOf(e));
		}
	}
}
