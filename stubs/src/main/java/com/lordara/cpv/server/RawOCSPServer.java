/*
 * Stand-in (not the maker's code) for the maker's OCSP status server that core.ocsp.api.OCSPRequestApi asks over
 * its raw TCP protocol (not RFC OCSP), which can't be had. Framing as the client writes and parses it,
 * big-endian ints: request = int L (bytes after it), int count, then per certificate
 * int length + DER; answer = int R (bytes after it), 3 ASCII code ("000" OK), int count, then per certificate
 * int recLen + ASCII record: 2 status (10 good, 30 revoked, 40 on hold), 14 revocation time (yyyyMMddHHmmss, UTC;
 * blanks when not listed), then the CRL reason. A certificate of an issuer other than the CRL's is answered with
 * code 999 and no records. The connection is then closed.
 *
 * Usage: java com.lordara.cpv.server.RawOCSPServer <port> <crl file>
 */
package com.lordara.cpv.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawOCSPServer extends StatusServer {

	public RawOCSPServer(int port, String crlFile) throws Exception {
		super(port, crlFile);
	}

	public static void main(String[] args) throws Exception {
		new RawOCSPServer(Integer.parseInt(args[0]), args[1]).runByHand();
	}

	protected void answer(InputStream in, OutputStream out) throws IOException {
		DataInputStream r = readFrame(in);
		if (r == null)
			return; // a connection made ahead of use, closed unused
		int count = r.readInt();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream rec = new DataOutputStream(records);
		String error = records(r, count, rec, " ".repeat(14));
		log("answer", error == null ? "000" : "999 " + error);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(payload);
		p.writeBytes(error == null ? "000" : "999");
		p.writeInt(error == null ? count : 0);
		if (error == null)
			records.writeTo(p);
		writeFrame(out, payload);
	}
}
