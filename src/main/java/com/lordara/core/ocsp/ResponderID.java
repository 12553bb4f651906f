/*
 * Encodes the DER CHOICE that identifies an OCSP responder, either by subject Name under explicit
 * [1] or by key-identifier bytes under explicit [2]. The selected field records which of the two
 * is active, and encode writes only that one. decode detects the choice from the next tag and sets
 * selected to match. The certificate-based setters ignore any exception, and if one is thrown they
 * leave all fields unchanged.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.Name;
import com.lordara.x509.X509CertImpl;
import com.lordara.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Certificate;

public class ResponderID extends ASN1Object {

	private static final int BY_NAME = 1;

	private static final int BY_KEY = 2;

	Name byName = new Name();

	byte[] byKey;

	int selected = BY_NAME;

	// explicit context tags [1] and [2]
	private static final int[] taglist = new int[] { 161, 162 };

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (selected == BY_NAME) {
			// The selected constant is also used as the context tag number, so BY_NAME gives tag
			// [1] and BY_KEY gives tag [2]. Changing either constant changes the encoding.
			int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(selected));
			byName.encode(enc);
			enc.endOf(exp);
		} else if (selected == BY_KEY) {
			int exp = enc.encodeExplicit(ASN1Tag.makeContextTag(selected));
			enc.encodeOctetString(byKey);
			enc.endOf(exp);
		}
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int exp, tag;
		// decodeChoice peeks at the tag and checks it against the two explicit tags in taglist.
		// The matching branch then consumes that tag and records which choice was decoded.
		tag = dec.decodeChoice(taglist);
		if (tag == taglist[0]) {
			exp = dec.decodeExplicit(taglist[0]);
			byName.decode(dec);
			dec.endOf(exp);
			selected = BY_NAME;
		} else if (tag == taglist[1]) {
			exp = dec.decodeExplicit(taglist[1]);
			byKey = dec.decodeOctetString();
			dec.endOf(exp);
			selected = BY_KEY;
		} else {
			throw new ASN1Exception("Unexpected tag: "
					+ ASN1Tag.tagToString(tag));
		}
	}

	public void setByName(Name n) {
		byName = n;
		selected = BY_NAME;
		modified = true;
	}

	public void setByName(X509Certificate crt) {
		try {
			X509CertImpl c = null;
			// A certificate that is not an X509CertImpl is re-parsed from its encoded bytes, so
			// that getSubjectDN returns the library's Name type for the cast below.
			if (!(crt instanceof X509CertImpl)) {
				c = new X509CertImpl(crt.getEncoded());
			} else
				c = (X509CertImpl) crt;
			byName = (Name) (c.getSubjectDN());
			selected = BY_NAME;
			modified = true;
		} catch (Exception ignore) {
		}
	}

	public void setByKey(byte[] k) {
		byKey = k;
		selected = BY_KEY;
		modified = true;
	}

	public void setByKey(X509Certificate crt) {
		try {
			SubjectKeyIdentifier skid;
			// If the certificate has a subject key identifier extension, its value is used.
			// Otherwise the identifier is derived from the certificate's public key by
			// SubjectKeyIdentifier.
			byte[] d = crt.getExtensionValue("2.5.29.14");
			if (d != null)
				skid = new SubjectKeyIdentifier(d);
			else
				skid = new SubjectKeyIdentifier(crt.getPublicKey());
			byKey = skid.getKID();
			selected = BY_KEY;
			modified = true;
		} catch (Exception ignore) {
		}
	}
}
