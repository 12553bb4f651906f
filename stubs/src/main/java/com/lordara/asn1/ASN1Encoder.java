/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;

/**
 * Streaming encoder: encodeSequence()/encodeSequenceOf()/encodeExplicit(tag) open a container and return
 * its handle, endOf(handle) closes it (and any container opened inside it). Every other call appends one element.
 * nextIsImplicit(tag) re-tags the next element only, keeping its constructed bit.
 */
public abstract class ASN1Encoder {

	/** Open containers: identifier octet and content so far. Index 0 is the top level. */
	private final List<int[]> ids = new ArrayList<>();

	private final List<ByteArrayOutputStream> contents = new ArrayList<>();

	private int implicitTag = -1;

	protected ASN1Encoder() {
		ids.add(new int[] {0});
		contents.add(new ByteArrayOutputStream());
	}

	public int encodeSequence() throws ASN1Exception {
		return open(takeTag(0x30) | ASN1Tag.CONSTRUCTED);
	}

	public int encodeSequenceOf() throws ASN1Exception {
		return encodeSequence();
	}

	public int encodeExplicit(int tag) throws ASN1Exception {
		implicitTag = -1;
		return open(tag | ASN1Tag.CONSTRUCTED);
	}

	/** Closes the container with this handle and any still open inside it. */
	public void endOf(int handle) throws ASN1Exception {
		if (handle < 1) {
			throw new ASN1Exception("bad handle " + handle);
		}
		while (ids.size() > handle) {
			int id = ids.remove(ids.size() - 1)[0];
			byte[] body = contents.remove(contents.size() - 1).toByteArray();
			ByteArrayOutputStream parent = contents.get(contents.size() - 1);
			parent.write(id);
			writeLength(parent, body.length);
			parent.write(body, 0, body.length);
		}
	}

	public void nextIsImplicit(int tag) throws ASN1Exception {
		implicitTag = tag;
	}

	public void encodeInteger(int v) throws ASN1Exception {
		add(new ASN1Integer(v));
	}

	public void encodeInteger(BigInteger v) throws ASN1Exception {
		add(new ASN1Integer(v));
	}

	public void encodeEnumeration(int v) throws ASN1Exception {
		add(new ASN1Enumerated(v));
	}

	public void encodeNull() throws ASN1Exception {
		add(DERNull.INSTANCE);
	}

	public void encodeOctetString(byte[] b) throws ASN1Exception {
		add(new DEROctetString(b));
	}

	public void encodeBitString(ASN1BitString b) throws ASN1Exception {
		add(new DERBitString(b.bytes, b.unusedBits));
	}

	public void encodeObjectIdentifier(ASN1OID oid) throws ASN1Exception {
		add(new ASN1ObjectIdentifier(oid.get()));
	}

	/** DER form: UTC, fraction of a second only when the milliseconds are not zero, without trailing zeros. */
	public void encodeGeneralizedTime(Date d) throws ASN1Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String s = f.format(d);
		long ms = Math.floorMod(d.getTime(), 1000L);
		if (ms != 0) {
			s += String.format(".%03d", ms).replaceAll("0+$", "");
		}
		add(new DERGeneralizedTime(s + "Z"));
	}

	public void encodePrintableString(String s) throws ASN1Exception {
		add(new DERPrintableString(s));
	}

	public void encodeIA5String(String s) throws ASN1Exception {
		add(new DERIA5String(s));
	}

	/** Appends an already encoded element as it is. */
	public void encodeAny(byte[] der) throws ASN1Exception {
		append(der.clone());
	}

	/** The concatenated encoding of the top-level elements written so far. */
	byte[] topLevel() {
		return contents.get(0).toByteArray();
	}

	/** Closes every open container. */
	void closeAll() throws ASN1Exception {
		if (ids.size() > 1) {
			endOf(1);
		}
	}

	private int open(int id) {
		ids.add(new int[] {id});
		contents.add(new ByteArrayOutputStream());
		return ids.size() - 1;
	}

	private int takeTag(int universal) {
		int t = implicitTag < 0 ? universal : implicitTag & ~ASN1Tag.CONSTRUCTED;
		implicitTag = -1;
		return t;
	}

	private void add(ASN1Encodable o) throws ASN1Exception {
		try {
			append(o.toASN1Primitive().getEncoded(ASN1Encoding.DER));
		} catch (IOException | RuntimeException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	private void append(byte[] tlv) throws ASN1Exception {
		if (tlv.length < 2) {
			throw new ASN1Exception("not an encoded element");
		}
		tlv[0] = (byte) (takeTag(tlv[0] & 0xFF) | (tlv[0] & ASN1Tag.CONSTRUCTED));
		contents.get(contents.size() - 1).write(tlv, 0, tlv.length);
	}

	private static void writeLength(ByteArrayOutputStream out, int len) {
		if (len < 0x80) {
			out.write(len);
			return;
		}
		int n = 0;
		for (int l = len; l != 0; l >>>= 8) {
			n++;
		}
		out.write(0x80 | n);
		for (int i = n - 1; i >= 0; i--) {
			out.write(len >>> (8 * i));
		}
	}
}
