/*
 * Stand-in (not the maker's code) for the maker's OPPRA server, which can't be had: the TCP daemon that
 * OPPRACertStatusManager asks for a certificate's status. Framing as the client writes and parses it:
 * request = 24-char header ("50", YYYYMMDDhhmmss, "0001", 4-digit body length) + body
 * v5 SHTTPServer$01$caID$policy$1$serial (12 decimal digits)$000$001$[00001$$$$$$ when Advanced] or
 * v4 raCode$SFilterSVR$policy$1$serial$000$001$; answer = 24-char header, 3-char code ("000" OK), one filler
 * char, then '$' fields with the status in field 10 (10 good, 30 revoked, 40 on hold). A v5 caID other than
 * the CRL issuer's (yessign 01, TradeSign 02, CrossCert 03, SignKorea 04, signGATE 05, NCASign 06, else 99)
 * is answered with code 999; a v4 body names no issuer. The connection is then closed.
 *
 * Usage: java com.lordara.cpv.server.OPPRAServer <port> <crl file>
 */
package com.lordara.cpv.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

public class OPPRAServer extends StatusServer {

	private static final String[][] CA_IDS = { { "yessign", "01" }, { "TradeSign", "02" }, { "CrossCert", "03" },
			{ "SignKorea", "04" }, { "signGATE", "05" }, { "NCASign", "06" } };

	public OPPRAServer(int port, String crlFile) throws Exception {
		super(port, crlFile);
	}

	public static void main(String[] args) throws Exception {
		new OPPRAServer(Integer.parseInt(args[0]), args[1]).runByHand();
	}

	protected void answer(InputStream in, OutputStream out) throws IOException {
		String[] request = readHeaderAndBody(in);
		if (request == null)
			return; // a connection made ahead of use, closed unused
		String header = request[0];
		String body = request[1];
		String[] f = body.split("\\$", -1);
		boolean v4 = f.length > 1 && f[1].equals("SFilterSVR");
		String status = null;
		BigInteger serial = null;
		try {
			serial = new BigInteger(f[v4 ? 4 : 5]);
			if (v4 || f[2].equals(caId(crl.getIssuerX500Principal().getName())))
				status = status(crl.getIssuerX500Principal(), serial);
		} catch (RuntimeException e) {
			// not a request this server can read
		}
		String reply;
		if (status == null) {
			reply = "999 issuer not served$";
		} else {
			String[] r = Arrays.copyOf(f, 10);
			for (int i = 0; i < r.length; i++)
				r[i] = r[i] == null ? "" : r[i];
			reply = "000 " + String.join("$", r) + "$" + status + "$" + revocationTime(serial) + "$";
		}
		log("answer", reply);
		out.write((header("50", reply.length()) + reply).getBytes());
	}

	private static String caId(String issuerDN) {
		for (String[] c : CA_IDS)
			if (issuerDN.indexOf(c[0]) >= 0)
				return c[1];
		return "99";
	}
}
