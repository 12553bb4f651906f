/*
 * Stand-in (not the maker's code) for the maker's VFSVR server, which can't be had: the TCP daemon that
 * VFSVRClient (and VFSVRCertStatusManager) asks for certificates' status. Binary framing as the client writes
 * and parses it, big-endian ints: request = int L (bytes after it), int flag,
 * int count, then per certificate int length + DER; answer = int R (bytes after it), 3 ASCII code ("000" OK),
 * int msgLen + message, int count, then per certificate int recLen + 2 ASCII status (10 good, 30 revoked,
 * 40 on hold), and for a listed one 14 ASCII revocation time (yyyyMMddHHmmss, UTC) + the CRL reason.
 * A certificate of an issuer other than the CRL's is answered with code 999. The connection is then closed.
 *
 * Usage: java com.lordara.cpv.server.VFSVRServer <port> <crl file>
 */
package com.lordara.cpv.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VFSVRServer extends StatusServer {

	public VFSVRServer(int port, String crlFile) throws Exception {
		super(port, crlFile);
	}

	public static void main(String[] args) throws Exception {
		new VFSVRServer(Integer.parseInt(args[0]), args[1]).runByHand();
	}

	protected void answer(InputStream in, OutputStream out) throws IOException {
		DataInputStream r = readFrame(in);
		if (r == null)
			return; // a connection made ahead of use, closed unused
		r.readInt(); // flag
		int count = r.readInt();
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		DataOutputStream rec = new DataOutputStream(records);
		String error = records(r, count, rec, "");
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(payload);
		String msg = error == null ? "OK" : error;
		p.writeBytes(error == null ? "000" : "999");
		p.writeInt(msg.length());
		p.writeBytes(msg);
		p.writeInt(error == null ? count : 0);
		if (error == null)
			records.writeTo(p);
		log("answer", msg);
		writeFrame(out, payload);
	}
}
