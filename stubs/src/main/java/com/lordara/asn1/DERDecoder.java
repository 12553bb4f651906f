/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;

/** Decoder over DER input; see ASN1Decoder. The bytes are walked as they are, so re-encodings can be exact. */
public class DERDecoder extends ASN1Decoder {

	public DERDecoder(byte[] der) {
		init(der);
	}

	/** Reads one element from the stream (an indefinite-length one is converted to DER). */
	public DERDecoder(InputStream in) throws ASN1Exception {
		try {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int tag = next(in, head);
			if ((tag & 0x1F) == 0x1F) {
				while ((next(in, head) & 0x80) != 0) {
					// high tag number octets
				}
			}
			int len = next(in, head);
			if (len == 0x80) {
				InputStream all = new SequenceInputStream(new ByteArrayInputStream(head.toByteArray()), in);
				init(new ASN1InputStream(all).readObject().getEncoded(ASN1Encoding.DER));
				return;
			}
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | next(in, head);
				}
			}
			if (len < 0) {
				throw new ASN1Exception("bad length");
			}
			byte[] body = in.readNBytes(len);
			if (body.length < len) {
				throw new ASN1Exception("truncated element");
			}
			head.write(body);
			init(head.toByteArray());
		} catch (IOException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	private static int next(InputStream in, ByteArrayOutputStream head) throws IOException, ASN1Exception {
		int b = in.read();
		if (b < 0) {
			throw new ASN1Exception("unexpected end of stream");
		}
		head.write(b);
		return b;
	}
}
