/*
 * Builds, signs, verifies and parses an OCSP basic response: a to-be-signed part (version,
 * responder ID, production time, single responses and extensions), a signature algorithm, a
 * signature bit string and optional certificates. getTBSResponse caches the DER of the
 * to-be-signed part and re-encodes it only when tbsModified is set, so each setter of a field
 * inside that part raises tbsModified along with the inherited modified flag. sign and verify both
 * work over those bytes, and encode embeds them verbatim so the written bytes match what was
 * signed. decode replaces the fields from a DER stream.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1BitString;
import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.ASN1Tag;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Extension;
import com.lordara.asn1.useful.Extensions;
import com.lordara.core.crypto.INISignature;
import com.lordara.x509.Certificates;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class BasicResponse extends ASN1Object implements OCSPResponseType {

	static private final ASN1OID type = new ASN1OID("1.3.6.1.5.5.7.48.1.1");

	/**
	 * Kept one-based: 1 means v1 and is written as INTEGER version - 1.
	 */
	int version = 1;

	ResponderID responder = new ResponderID();

	Date producedAt;

	Vector resps = new Vector(4);

	Extensions exts = new Extensions();

	/**
	 * Cached DER of the to-be-signed part; getTBSResponse reuses it only while tbsModified is
	 * false.
	 */
	protected byte[] encodedTBSRep;

	protected boolean tbsModified;

	AlgorithmID sigAlg = new AlgorithmID();

	ASN1BitString signature;

	Certificates certs = new Certificates();

	public ASN1OID getType() {
		return type;
	}

	/**
	 * The OID argument is not consulted; the bytes are decoded as this type, and the flags force
	 * the to-be-signed part to be re-encoded on next use.
	 */
	public void set(ASN1OID oid, byte[] rawData) throws ASN1Exception {
		DERDecoder dec = new DERDecoder(rawData);
		decode(dec);
		tbsModified = true;
		modified = true;
	}

	public byte[] getTBSResponse() throws ASN1Exception {
		if (!tbsModified && encodedTBSRep != null) {
			return encodedTBSRep;
		}

		DEREncoder enc = new DEREncoder();

		// ToBeSignedResponse ::= SEQUENCE {
		int tbsRep = enc.encodeSequence();

		// version [0] EXPLICIT Version DEFAULT v1,
		if (version > 1) {
			// Version 1 is the default and is omitted; version 2, for example, is written as [0]
			// INTEGER 1.
			int verExp = enc.encodeExplicit(ASN1Tag
					.makeContextTag(0));
			enc.encodeInteger(version - 1);
			enc.endOf(verExp);
		}

		// responderID ResponderID,
		enc.encodeAny(responder.getEncoded());

		// producedAt GeneralizedTime,
		if (producedAt == null) {
			// A missing time is fixed at the first encoding and then reused, so later encodings
			// and signatures keep the same value.
			producedAt = new Date();
		}
		enc.encodeGeneralizedTime(producedAt);

		// responses SEQUENCE OF SingleResponse,
		int respsid = enc.encodeSequenceOf();
		for (int i = 0; i < resps.size(); i++) {
			SingleResponse sr = (SingleResponse) resps.elementAt(i);
			sr.encode(enc);
		}
		enc.endOf(respsid);

		// responseExtensions [1] EXPLICIT Extensions OPTIONAL }
		if (exts.size() > 0) {
			int extId = enc.encodeExplicit(ASN1Tag
					.makeContextTag(1));
			exts.encode(enc);
			enc.endOf(extId);
		}

		enc.endOf(tbsRep);

		encodedTBSRep = enc.toByteArray();

		enc.finish();

		tbsModified = false;
		return encodedTBSRep;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int id = enc.encodeSequence();

		// Inserted as pre-encoded bytes so the signed encoding is reproduced exactly rather than
		// rebuilt.
		enc.encodeAny(getTBSResponse());
		sigAlg.encode(enc);
		enc.encodeBitString(signature);

		if (certs.size() > 0) {
			int cid = enc.encodeExplicit(ASN1Tag
					.makeContextTag(0));
			certs.encode(enc);
			enc.endOf(cid);
		}

		enc.endOf(id);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int tbsRep = 0;

		int id = dec.decodeSequence();

		// tbsResponse
		tbsRep = dec.decodeSequence();

		// An absent [0] means the default v1; otherwise the decoded integer is shifted up by one,
		// so INTEGER 1 becomes version 2.
		if (dec.nextIsDefault(ASN1Tag.makeExplicitTag(0))) {
			version = 1;
		} else {
			int verExp = dec.decodeExplicit(ASN1Tag
					.makeContextTag(0));
			version = dec.decodeIntegerAsInt();
			version++;
			dec.endOf(verExp);
		}

		responder.decode(dec);

		producedAt = dec.decodeGeneralizedTime();

		// Cleared first so decoding replaces earlier responses instead of appending to them.
		resps.clear();
		int respsid = dec.decodeSequenceOf();
		while (!dec.endOf(respsid)) {
			SingleResponse sr = new SingleResponse();
			sr.decode(dec);
			resps.addElement(sr);
		}

		exts.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(1))) {
			int extId = dec.decodeExplicit(ASN1Tag
					.makeContextTag(1));
			exts.decode(dec);
			dec.endOf(extId);
		}

		dec.endOf(tbsRep);

		// signatureAlgorithm
		sigAlg.decode(dec);
		// signature
		signature = dec.decodeBitString();

		certs.clear();
		if (!dec.nextIsOptional(ASN1Tag.makeExplicitTag(0))) {
			int cid = dec.decodeExplicit(ASN1Tag
					.makeContextTag(0));
			certs.decode(dec);
			dec.endOf(cid);
		}

		dec.endOf(id);
	}

	public byte[] getSignature() {
		return signature.getAsByteArray();
	}

	public String getSigAlgName() {
		return sigAlg.getAlgName();
	}

	public String getSigAlgOID() {
		return sigAlg.getAlg();
	}

	public byte[] getSigAlgParams() {
		return sigAlg.getParameter();
	}

	public boolean isSigned() {
		// sigAlg starts non-null, so this normally turns on whether sign, setSignature or decode
		// has supplied a signature.
		return sigAlg != null && signature != null;
	}

	public void addCert(X509Certificate cert) {
		certs.add(cert);
		modified = true;
	}

	public void verify(PublicKey key) throws OCSPException {
		verify(key, "Lordara");
	}

	public void verify(PublicKey key, String sigProvider) throws OCSPException {
		boolean verify = false;
		try {
			// The signature is checked against the to-be-signed encoding using the stored
			// algorithm name; any failure is wrapped, and a false result becomes an OCSPException
			// with "Bad Signature".
			verify = new INISignature().doVerify(key, getTBSResponse(),
					getSignature(), getSigAlgName());
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}
		if (!verify) {
			throw new OCSPException("Bad Signature");
		}
	}

	public void sign(PrivateKey key, AlgorithmID ai) throws OCSPException {
		sign(key, ai, "Lordara");
	}

	public void sign(PrivateKey key, AlgorithmID ai, String provider)
			throws OCSPException {
		try {
			// Forcing tbsModified makes getTBSResponse re-encode, so the signature covers the
			// current field values.
			sigAlg = (AlgorithmID) ai.clone();
			tbsModified = true;

			if (signature == null) {
				signature = new ASN1BitString();
			}
			byte[] sig = new INISignature().doSign(key, getTBSResponse(),
					ai.getAlgName());
			signature.setByteArray(sig);

			modified = true;
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}
	}

	public void setSigAlg(AlgorithmID ai) {
		sigAlg = ai;
	}

	/**
	 * Only the signature bits change, and they lie outside the to-be-signed part, so tbsModified
	 * is left alone.
	 */
	public void setSignature(byte[] b) {
		if (signature == null) {
			signature = new ASN1BitString();
		}
		signature.setByteArray(b);
		modified = true;
	}

	public byte[] getExtensionValue(String oid) {
		Extension extn = exts.getExtension(oid);
		if (extn != null) {
			return extn.getExtValue();
		} else {
			return null;
		}
	}

	public void addExtension(Extension ext) {
		tbsModified = true;
		modified = true;
		exts.add(ext);
	}

	public void clearExtensions() {
		tbsModified = true;
		modified = true;
		exts.clear();
	}

	public void removeExtension(String oid) {
		tbsModified = true;
		modified = true;
		exts.remove(oid);
	}

	public void setVersion(int v) {
		tbsModified = true;
		modified = true;
		version = v;
	}

	public int getVersion() {
		return version;
	}

	public void setProducedAt(Date at) {
		tbsModified = true;
		modified = true;
		// Copies the date so later changes to the caller's object do not alter the encoded time;
		// getProducedAt returns a copy for the same reason.
		producedAt = new Date(at.getTime());
	}

	public Date getProducedAt() {
		return new Date(producedAt.getTime());
	}

	public void add(SingleResponse r) {
		tbsModified = true;
		modified = true;
		resps.addElement(r);
	}

	public void add(CertID id, int status, Date tu) {
		add(id, status, null, tu, null);
	}

	public void add(CertID id, int status, Date tu, Date nu) {
		add(id, status, null, tu, nu);
	}

	/**
	 * nextUpdate and the revocation time are set only when non-null, and add(sr) then marks the
	 * to-be-signed part as changed.
	 */
	public void add(CertID id, int status, Date rt, Date tu, Date nu) {
		SingleResponse sr = new SingleResponse();
		sr.setCertID(id);
		sr.setStatus(status);
		sr.setThisUpdate(tu);
		if (nu != null) {
			sr.setNextUpdate(nu);
		}
		if (rt != null) {
			sr.setStatusRevoked(rt);
		}
		add(sr);
	}

	public void setResponderID(ResponderID rid) {
		responder = rid;
		tbsModified = true;
		modified = true;
	}

	public Enumeration getResponses() {
		return resps.elements();
	}

	public int size() {
		return resps.size();
	}

	public SingleResponse getResponseAt(int i) {
		// Out-of-range indexes give null rather than an exception: with three responses, 0 to 2
		// are valid and 3 returns null.
		if (i < 0 || i > resps.size() - 1) {
			return null;
		}
		return (SingleResponse) resps.elementAt(i);
	}

	public X509Certificate[] getCerts() {
		return certs.getCertificates();
	}
}
