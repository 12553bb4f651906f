/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.net.InetAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

import org.bouncycastle.util.encoders.Hex;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * One GeneralName (RFC 5280 CHOICE). toString() is the bare value: the URI, the e-mail address, the DNS name,
 * or the DN in RFC 2253 form. A decoded name re-encodes to the bytes it was read from.
 */
public class GeneralName extends ASN1Object {

	/** -1 for the null name. */
	private int type = -1;

	private GeneralNameInterface value;

	public GeneralName() {
	}

	public GeneralName(GeneralNameInterface name) {
		set(name);
	}

	public void set(GeneralNameInterface name) {
		type = name.getType();
		value = name;
		changed();
	}

	/** Types 1, 2, 6 (the string), 4 (a DN string), 7 (an IP literal) and 8 (a dotted OID). */
	public void set(int type, String v) {
		switch (type) {
		case 4:
			value = new Name(v);
			break;
		case 1: case 2: case 6:
			value = new Simple(type, v, null);
			break;
		case 7:
			try {
				value = new Simple(7, null, InetAddress.getByName(v).getAddress());
			} catch (java.net.UnknownHostException e) {
				throw new IllegalArgumentException(e);
			}
			break;
		case 8:
			value = new Simple(8, new ASN1OID(v).get(), null);
			break;
		default:
			throw new IllegalArgumentException("cannot set GeneralName type " + type + " from a string");
		}
		this.type = type;
		changed();
	}

	public void setNull() {
		type = -1;
		value = null;
		changed();
	}

	public boolean isNullName() {
		return type < 0;
	}

	public int getType() {
		return type;
	}

	/** A Name for type 4, an AnotherName for type 0, otherwise a value that only supports getType/constrains. */
	public GeneralNameInterface getGeneralNameInterface() {
		return value;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (modified || encoded == null) {
			encoded = build();
			modified = false;
		}
		enc.encodeAny(encoded);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		int t = der[0] & 0x1F;
		DERDecoder d = new DERDecoder(der);
		int ctx = 0x80 | t;
		switch (t) {
		case 0:
			d.nextIsImplicit(ctx);
			int seq = d.decodeSequence();
			ASN1OID oid = d.decodeObjectIdentifier();
			int exp = d.decodeExplicit(0xA0);
			value = new AnotherName(oid, d.decodeAnyAsByteArray());
			d.endOf(exp);
			d.endOf(seq);
			break;
		case 4:
			int h = d.decodeExplicit(ctx);
			Name n = new Name();
			n.decode(d);
			d.endOf(h);
			value = n;
			break;
		case 1: case 2: case 6:
			d.nextIsImplicit(ctx);
			value = new Simple(t, d.decodeIA5String(), null);
			break;
		case 7:
			d.nextIsImplicit(ctx);
			value = new Simple(t, null, d.decodeOctetString());
			break;
		case 8:
			d.nextIsImplicit(ctx);
			value = new Simple(t, d.decodeObjectIdentifier().get(), null);
			break;
		default:
			value = new Simple(t, null, der);
		}
		type = t;
		encoded = der;
		modified = false;
	}

	private byte[] build() throws ASN1Exception {
		if (type < 0) {
			throw new ASN1Exception("null GeneralName");
		}
		DEREncoder enc = new DEREncoder();
		int ctx = 0x80 | type;
		if (type == 4) {
			int h = enc.encodeExplicit(ctx);
			((Name) value).encode(enc);
			enc.endOf(h);
		} else if (type == 0) {
			AnotherName a = (AnotherName) value;
			enc.nextIsImplicit(ctx);
			int seq = enc.encodeSequence();
			enc.encodeObjectIdentifier(a.getOID());
			int h = enc.encodeExplicit(0xA0);
			enc.encodeAny(a.getBytes());
			enc.endOf(h);
			enc.endOf(seq);
		} else {
			Simple s = (Simple) value;
			if (type == 1 || type == 2 || type == 6) {
				enc.nextIsImplicit(ctx);
				enc.encodeIA5String(s.text);
			} else if (type == 7) {
				enc.nextIsImplicit(ctx);
				enc.encodeOctetString(s.bytes);
			} else if (type == 8) {
				enc.nextIsImplicit(ctx);
				enc.encodeObjectIdentifier(new ASN1OID(s.text));
			} else {
				return s.bytes;
			}
		}
		return enc.toByteArray();
	}

	private void changed() {
		modified = true;
		encoded = null;
	}

	/** The bare value; a DN in RFC 2253 form. */
	public String toString() {
		return value == null ? "" : value.toString();
	}

	/** For a DN, Name.toString(rfc2253); otherwise the bare value. */
	public String toString(boolean rfc2253) {
		return type == 4 ? ((Name) value).toString(rfc2253) : toString();
	}

	/** Compares with another GeneralName, or with a Name (as a directoryName). */
	public boolean equals(Object o) {
		if (o instanceof Name) {
			return type == 4 && value.equals(o);
		}
		if (!(o instanceof GeneralName)) {
			return false;
		}
		GeneralName g = (GeneralName) o;
		return type == g.type && (value == null ? g.value == null : value.equals(g.value));
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	/** e-mail, DNS, URI, IP address, registered ID and the raw types 3 and 5. */
	private static final class Simple implements GeneralNameInterface {

		final int type;

		final String text;

		final byte[] bytes;

		Simple(int type, String text, byte[] bytes) {
			this.type = type;
			this.text = text;
			this.bytes = bytes;
		}

		public int getType() {
			return type;
		}

		public int constrains(GeneralNameInterface other) {
			if (other == null || other.getType() != type) {
				return -1;
			}
			Simple o = (Simple) other;
			if (equals(o)) {
				return 0;
			}
			switch (type) {
			case 1:
				return within(mailHost(text), o.text) ? 1 : within(mailHost(o.text), text) ? 2 : 3;
			case 2:
				return within(text, dot(o.text)) ? 1 : within(o.text, dot(text)) ? 2 : 3;
			case 6:
				return within(uriHost(text), uriHost(o.text)) ? 1 : within(uriHost(o.text), uriHost(text)) ? 2 : 3;
			case 7:
				return inRange(bytes, o.bytes) ? 1 : inRange(o.bytes, bytes) ? 2 : 3;
			default:
				return 3;
			}
		}

		/**
		 * Whether a host (or mailbox) lies inside a constraint: ".domain" covers the hosts below it,
		 * "host" covers that host, "user@host" only that mailbox.
		 */
		private static boolean within(String host, String constraint) {
			if (host == null || constraint == null || constraint.indexOf('@') >= 0) {
				return false;
			}
			String h = host.toLowerCase(Locale.ROOT);
			String c = constraint.toLowerCase(Locale.ROOT);
			if (c.isEmpty() || c.equals(".")) {
				return true;
			}
			return c.startsWith(".") ? h.endsWith(c) : h.equals(c);
		}

		private static String dot(String domain) {
			return domain.startsWith(".") ? domain : "." + domain;
		}

		private static String mailHost(String mail) {
			int at = mail.lastIndexOf('@');
			return at < 0 ? null : mail.substring(at + 1);
		}

		private static String uriHost(String uri) {
			try {
				String host = new URI(uri).getHost();
				return host != null ? host : uri;
			} catch (java.net.URISyntaxException e) {
				return uri;
			}
		}

		/** Whether an address lies inside an address/mask constraint of twice its length. */
		private static boolean inRange(byte[] addr, byte[] range) {
			if (addr == null || range == null || addr.length * 2 != range.length) {
				return false;
			}
			for (int i = 0; i < addr.length; i++) {
				byte mask = range[addr.length + i];
				if ((addr[i] & mask) != (range[i] & mask)) {
					return false;
				}
			}
			return true;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Simple) || ((Simple) o).type != type) {
				return false;
			}
			Simple s = (Simple) o;
			if (text != null) {
				return type == 6 || type == 8 ? text.equals(s.text) : text.equalsIgnoreCase(s.text);
			}
			return Arrays.equals(bytes, s.bytes);
		}

		public int hashCode() {
			return text != null ? text.toLowerCase(Locale.ROOT).hashCode() : Arrays.hashCode(bytes);
		}

		public String toString() {
			if (text != null) {
				return text;
			}
			if (type == 7 && (bytes.length == 4 || bytes.length == 16)) {
				try {
					return InetAddress.getByAddress(bytes).getHostAddress();
				} catch (java.net.UnknownHostException e) {
					// falls through to hex
				}
			}
			if (type == 7 && (bytes.length == 8 || bytes.length == 32)) {
				int n = bytes.length / 2;
				return new Simple(7, null, Arrays.copyOf(bytes, n)) + "/"
					+ new Simple(7, null, Arrays.copyOfRange(bytes, n, bytes.length));
			}
			return Hex.toHexString(bytes);
		}
	}
}
