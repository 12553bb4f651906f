/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Cursor over definite-length encoded elements. decodeSequence()/decodeSequenceOf()/decodeExplicit(tag) enter
 * a container and return its handle. endOf(handle) first leaves any container opened inside it (skipping what was
 * left unread there); then, if the container is exhausted, it leaves it and returns true, otherwise it stays and
 * returns false (so it serves as a loop test). nextIsOptional/nextIsDefault return true when the element is ABSENT.
 */
public abstract class ASN1Decoder {

	private byte[] data;

	private int pos;

	/** End offsets of the open containers; index 0 is the whole input. */
	private final List<Integer> ends = new ArrayList<>();

	private int implicitTag = -1;

	void init(byte[] der) {
		data = der;
		pos = 0;
		ends.clear();
		ends.add(der.length);
	}

	public int decodeSequence() throws ASN1Exception {
		return enter(expect(0x30));
	}

	public int decodeSequenceOf() throws ASN1Exception {
		return decodeSequence();
	}

	public int decodeExplicit(int tag) throws ASN1Exception {
		implicitTag = -1;
		return enter(expectTag(tag));
	}

	public boolean endOf(int handle) throws ASN1Exception {
		if (handle < 1) {
			throw new ASN1Exception("bad handle " + handle);
		}
		if (ends.size() <= handle) {
			return true;
		}
		while (ends.size() > handle + 1) {
			pos = ends.remove(ends.size() - 1);
		}
		if (pos < ends.get(handle)) {
			return false;
		}
		pos = ends.remove(handle).intValue();
		return true;
	}

	public boolean nextIsOptional(int tag) throws ASN1Exception {
		int next = peekTag();
		return next < 0 || !ASN1Tag.same(next, tag);
	}

	public boolean nextIsDefault(int tag) throws ASN1Exception {
		return nextIsOptional(tag);
	}

	public void nextIsImplicit(int tag) throws ASN1Exception {
		implicitTag = tag;
	}

	/** @return the entry of tags that matches the next element, or 0 */
	public int decodeChoice(int[] tags) throws ASN1Exception {
		int next = peekTag();
		for (int t : tags) {
			if (next >= 0 && ASN1Tag.same(next, t)) {
				return t;
			}
		}
		return 0;
	}

	public BigInteger decodeInteger() throws ASN1Exception {
		try {
			return ASN1Integer.getInstance(primitive(0x02)).getValue();
		} catch (IllegalArgumentException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	public int decodeIntegerAsInt() throws ASN1Exception {
		return decodeInteger().intValue();
	}

	public int decodeEnumeration() throws ASN1Exception {
		try {
			return ASN1Enumerated.getInstance(primitive(0x0A)).getValue().intValue();
		} catch (IllegalArgumentException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	public void decodeNull() throws ASN1Exception {
		if (content(expect(0x05)).length != 0) {
			throw new ASN1Exception("NULL with content");
		}
	}

	public byte[] decodeOctetString() throws ASN1Exception {
		return content(expect(0x04));
	}

	public ASN1BitString decodeBitString() throws ASN1Exception {
		byte[] c = content(expect(0x03));
		if (c.length == 0 || (c[0] & 0xFF) > 7) {
			throw new ASN1Exception("bad BIT STRING");
		}
		ASN1BitString b = new ASN1BitString();
		b.bytes = Arrays.copyOfRange(c, 1, c.length);
		b.unusedBits = c[0];
		return b;
	}

	public ASN1OID decodeObjectIdentifier() throws ASN1Exception {
		try {
			return new ASN1OID(ASN1ObjectIdentifier.getInstance(primitive(0x06)).getId());
		} catch (IllegalArgumentException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	public Date decodeGeneralizedTime() throws ASN1Exception {
		try {
			return ASN1GeneralizedTime.getInstance(primitive(0x18)).getDate();
		} catch (IllegalArgumentException | ParseException e) {
			throw ASN1Exception.wrap(e);
		}
	}

	public String decodeIA5String() throws ASN1Exception {
		return new String(content(expect(0x16)), StandardCharsets.US_ASCII);
	}

	public String decodeUTF8String() throws ASN1Exception {
		return new String(content(expect(0x0C)), StandardCharsets.UTF_8);
	}

	/** The whole encoding (tag, length, content) of the next element. */
	public byte[] decodeAnyAsByteArray() throws ASN1Exception {
		implicitTag = -1;
		int[] h = header();
		pos = h[2];
		return Arrays.copyOfRange(data, h[3], h[2]);
	}

	/** Tag of the next element in the current container, or -1 when there is none. */
	private int peekTag() throws ASN1Exception {
		return pos < ends.get(ends.size() - 1) ? data[pos] & 0xFF : -1;
	}

	/**
	 * Reads the header at pos: {tag, content start, content end, element start}.
	 * Only the low-tag-number form is compared; lengths must be definite.
	 */
	private int[] header() throws ASN1Exception {
		int end = ends.get(ends.size() - 1);
		int p = pos;
		if (p >= end) {
			throw new ASN1Exception("no more elements");
		}
		int tag = data[p++] & 0xFF;
		if ((tag & 0x1F) == 0x1F) {
			while (p < end && (data[p++] & 0x80) != 0) {
				// skip the high tag number octets
			}
		}
		if (p >= end) {
			throw new ASN1Exception("truncated element");
		}
		int len = data[p++] & 0xFF;
		if (len == 0x80) {
			throw new ASN1Exception("indefinite length");
		}
		if (len > 0x80) {
			int n = len & 0x7F;
			if (n > 4 || p + n > end) {
				throw new ASN1Exception("bad length");
			}
			len = 0;
			for (int i = 0; i < n; i++) {
				len = (len << 8) | (data[p++] & 0xFF);
			}
		}
		if (len < 0 || len > end - p) {
			throw new ASN1Exception("element longer than its container");
		}
		return new int[] {tag, p, p + len, pos};
	}

	/** Checks the next tag against the pending implicit tag or else the universal one. */
	private int[] expect(int universal) throws ASN1Exception {
		int t = implicitTag < 0 ? universal : implicitTag;
		implicitTag = -1;
		return expectTag(t);
	}

	private int[] expectTag(int tag) throws ASN1Exception {
		int[] h = header();
		if (!ASN1Tag.same(h[0], tag)) {
			throw new ASN1Exception("expected " + ASN1Tag.tagToString(tag) + " but found " + ASN1Tag.tagToString(h[0]));
		}
		return h;
	}

	private int enter(int[] h) {
		pos = h[1];
		ends.add(h[2]);
		return ends.size() - 1;
	}

	private byte[] content(int[] h) {
		pos = h[2];
		return Arrays.copyOfRange(data, h[1], h[2]);
	}

	/** The next element with its universal tag restored, parsed by BouncyCastle. */
	private ASN1Primitive primitive(int universal) throws ASN1Exception {
		int[] h = expect(universal);
		byte[] tlv = Arrays.copyOfRange(data, h[3], h[2]);
		tlv[0] = (byte) universal;
		pos = h[2];
		try {
			return ASN1Primitive.fromByteArray(tlv);
		} catch (Exception e) {
			throw ASN1Exception.wrap(e);
		}
	}
}
