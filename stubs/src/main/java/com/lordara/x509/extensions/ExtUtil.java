/* Replacement for the maker's X.509 library (com.lordara.x509.extensions), which can't be had: only the members this project calls, backed by the JDK and BouncyCastle. */
package com.lordara.x509.extensions;

import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.asn1.useful.GeneralNames;

import java.util.Enumeration;
import java.util.function.Function;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

/** Helpers shared by the extension classes: unwrapping, BC parsing, BC -> maker type conversion. */
final class ExtUtil {

	private ExtUtil() {
	}

	/** Strips the OCTET STRING that X509Certificate.getExtensionValue() puts around extnValue. */
	static byte[] unwrap(byte[] extensionValue) throws ASN1Exception {
		if (extensionValue == null) {
			throw new ASN1Exception("no extension value");
		}
		return parse(extensionValue, ASN1OctetString::getInstance).getOctets();
	}

	/** Parses DER with a BC getInstance method; any failure becomes an ASN1Exception. */
	static <T> T parse(byte[] der, Function<Object, T> getInstance) throws ASN1Exception {
		try {
			return getInstance.apply(ASN1Primitive.fromByteArray(der));
		} catch (Exception e) {
			throw new ASN1Exception("bad extension value: " + e);
		}
	}

	static byte[] der(ASN1Encodable o) throws ASN1Exception {
		try {
			return o.toASN1Primitive().getEncoded(ASN1Encoding.DER);
		} catch (Exception e) {
			throw new ASN1Exception("cannot encode: " + e);
		}
	}

	static GeneralName name(org.bouncycastle.asn1.x509.GeneralName bc) throws ASN1Exception {
		GeneralName gn = new GeneralName();
		gn.decode(new DERDecoder(der(bc)));
		return gn;
	}

	/** Converts BC GeneralNames; null stays null. */
	static GeneralNames names(org.bouncycastle.asn1.x509.GeneralNames bc) throws ASN1Exception {
		if (bc == null) {
			return null;
		}
		GeneralNames names = new GeneralNames();
		for (org.bouncycastle.asn1.x509.GeneralName n : bc.getNames()) {
			names.add(name(n));
		}
		return names;
	}

	/** A new container with the same names, so callers may change it without touching ours. */
	static GeneralNames copy(GeneralNames src) {
		if (src == null) {
			return null;
		}
		GeneralNames names = new GeneralNames();
		for (Enumeration e = src.elements(); e.hasMoreElements();) {
			names.add((GeneralName) e.nextElement());
		}
		return names;
	}

	/** Text of an enumeration of names, for the toString() of the extensions. */
	static String list(Enumeration e) {
		StringBuilder sb = new StringBuilder("[");
		while (e.hasMoreElements()) {
			sb.append(e.nextElement());
			if (e.hasMoreElements()) {
				sb.append(", ");
			}
		}
		return sb.append(']').toString();
	}
}
