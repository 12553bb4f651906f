/*
 * Stand-in (not the maker's code) for the maker's OCSP status server that core.ocsp.api.OCSPRequestApi asks over
 * its raw TCP protocol (not RFC OCSP), which can't be had. Framing as the client writes and parses it (shared
 * notes x509ocsp.md §4.2), big-endian ints: request = int L (bytes after it), int count, then per certificate
 * int length + DER; answer = int R (bytes after it), 3 ASCII code ("000" OK), int count, then per certificate
 * int recLen + ASCII record: 2 status (10 good, 30 revoked, 40 on hold), 14 revocation time (yyyyMMddHHmmss, UTC;
 * blanks when not listed), then the CRL reason. A certificate of an issuer other than the CRL's is answered with
 * code 999 and no records. The connection is then closed.
 *
 * Usage: java com.lordara.cpv.server.RawOCSPServer <port> <crl file>
 */
package com.lordara.cpv.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;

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
					String record = status + (e == null ? " ".repeat(14) : revocationTime(c.getSerialNumber())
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
