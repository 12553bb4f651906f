/*
 * One entry in the request list of an OCSP request: a CertID, optionally followed by [0] EXPLICIT
 * extensions. set builds the CertID for a certificate and its issuing CA with a hash chosen by
 * name. encode and decode write and read the SEQUENCE. The extension setters mark the entry as
 * modified.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;

import java.security.cert.X509Certificate;

/**
 * This class represents a OCSP Single Request
 * 
 */
public class Request extends ASN1Object {
	/**
	 * The cert ID of single request
	 */
	CertID cid;

	/**
	 * The extensions of single request.
	 */
	Extensions exts = new Extensions();

	/**
	 * Creates an empty CertID for decode to fill in. decode calls cid.decode and never replaces
	 * cid.
	 */
	public Request() {
		cid = new CertID();
	}

	public Request(String hash, X509Certificate ca, X509Certificate crt)
			throws OCSPException {
		modified = true;
		set(hash, ca, crt);
	}

	public void set(String hash, X509Certificate ca, X509Certificate crt)
			throws OCSPException {
		// Names are matched exactly and are case-sensitive. "SHA256" and "SHA-256" both select
		// SHA-256, but "SHA1" and "MD5" are accepted only without a hyphen. Any other name, such
		// as "sha256" or "SHA-1", throws OCSPException, and cid keeps its previous value.
		if (hash.equals("SHA1"))
			cid = new CertID(AlgorithmID.SHA1, ca, crt);
		else if (hash.equals("SHA256") || hash.equals("SHA-256"))
			cid = new CertID(AlgorithmID.SHA256, ca, crt);
		else if (hash.equals("SHA384") || hash.equals("SHA-384"))
			cid = new CertID(AlgorithmID.SHA384, ca, crt);
		else if (hash.equals("SHA512") || hash.equals("SHA-512"))
			cid = new CertID(AlgorithmID.SHA512, ca, crt);
		else if (hash.equals("MD5"))
			cid = new CertID(AlgorithmID.MD5, ca, crt);
		else
			throw new OCSPException("No such algorithm exist");
	}

	public CertID getCertID() {
		return cid;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int reqseq, exp;
		reqseq = enc.encodeSequence();
		cid.encode(enc);
		// Extensions are written only when at least one is present, so a request with no
		// extensions encodes as a SEQUENCE containing only the CertID.
		if (exts.size() > 0) {
			exp = enc.encodeExplicit(ASN1Tag.makeContextTag(0));
			exts.encode(enc);
			enc.endOf(exp);
		}
		enc.endOf(reqseq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int reqseq, exp;
		reqseq = dec.decodeSequence();
		cid.decode(dec);
		// The list is cleared first so that decoding into a reused Request does not keep
		// extensions from an earlier decode when the new data has none.
		exts.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			exp = dec.decodeExplicit(ASN1Tag.makeContextTag(0));
			exts.decode(dec);
			dec.endOf(exp);
		}
		dec.endOf(reqseq);
	}

	/**
	 * Returns the extension value as a byte array.
	 * 
	 * @param oid
	 *            the OID of extension that calling.
	 * @return extension value as a byte array.
	 */
	public byte[] getExtensionValue(String oid) {
		Extension extn = exts.getExtension(oid);
		if (extn != null)
			return extn.getExtValue();
		return null;
	}

	/**
	 * Adds an extension in this request
	 * 
	 * @param ext
	 */
	public void addExtension(Extension ext) {
		modified = true;
		exts.add(ext);
	}

	public void clearExtensions() {
		modified = true;
		exts.clear();
	}

	public void removeExtension(String oid) {
		modified = true;
		exts.remove(oid);
	}
}
