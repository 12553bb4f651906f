/*
 * Stand-in (not the maker's code) for the maker's OCSPGD server, which can't be had: the TCP daemon that
 * OCSPGDCertStatusManager asks for a certificate's status (TR 50) and for the registered user (TR 80).
 * Framing as the client writes and parses it: request = 24-char header (TR,
 * YYYYMMDDhhmmss, "0001", 4-digit body length) + body raCode$SHTTPServer$issuerDN$AKI hex$serial hex$OCSP URI$
 * [policy OID$] (v4; v3 has no OID); answer = 24-char header, 3-char code ("000" OK), one filler char, then
 * '$' fields: TR 50 status in field 5 (10 good, 30 revoked, 40 on hold), TR 80 SSN in field 1 and user id
 * in field 2. An issuer other than the CRL's is answered with code 999. The connection is then closed.
 *
 * Usage: java com.lordara.cpv.server.OCSPGDServer <port> <crl file> [<users file>]
 * The users file (Properties) maps a serial in hex (upper case, no leading zeros) to "ssn,userid" for TR 80.
 */
package com.lordara.cpv.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

public class OCSPGDServer extends StatusServer {

	private final Properties users = new Properties();

	public OCSPGDServer(int port, String crlFile, String usersFile) throws Exception {
		super(port, crlFile);
		if (usersFile != null) {
			try (InputStream in = new FileInputStream(usersFile)) {
				users.load(in);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		new OCSPGDServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null).runByHand();
	}

	protected void answer(InputStream in, OutputStream out) throws IOException {
		String[] request = readHeaderAndBody(in);
		if (request == null)
			return; // a connection made ahead of use, closed unused
		String header = request[0];
		String body = request[1];
		String tr = header.substring(0, 2);
		String[] f = body.split("\\$", -1);
		String status = null;
		BigInteger serial = null;
		try {
			serial = new BigInteger(f[4], 16);
			status = status(new X500Principal(f[2]), serial);
		} catch (RuntimeException e) {
			// not a request for a certificate of this issuer
		}
		String reply;
		if (status == null) {
			reply = "999 issuer not served$" + (f.length > 2 ? f[2] : "") + "$";
		} else if (tr.equals("80")) {
			String user = users.getProperty(serial.toString(16).toUpperCase());
			reply = user == null || !status.equals("10") ? "999 no registered user$"
					: "000 " + f[0] + "$" + user.replace(',', '$') + "$";
		} else {
			reply = "000 " + String.join("$", f[0], f[1], f[2], f[3], f[4]) + "$" + status + "$"
					+ revocationTime(serial) + "$$$$$";
		}
		log("answer", reply);
		out.write((header(tr, reply.length()) + reply).getBytes());
	}
}
