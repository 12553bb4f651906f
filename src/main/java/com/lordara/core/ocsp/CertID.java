/*
 * Identifies a certificate for OCSP by a hash algorithm, the hash of the issuer's encoded name,
 * the hash of the issuer's public key bytes and the certificate's serial number. The constructors
 * take the issuer's name and key from the CA certificate's subject, or accept them directly,
 * defaulting to SHA1, and all of them go through set, which wraps any failure in OCSPException.
 * equals compares all four parts, and encode and decode map them to a DER SEQUENCE in that order.
 */
package com.lordara.core.ocsp;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.useful.ASN1Object;
import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.asn1.useful.Name;
import com.lordara.asn1.useful.PublicKeyInfo;
import com.lordara.core.crypto.INIMessageDigest;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.x509.X509CertImpl;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public class CertID extends ASN1Object {

	protected AlgorithmID hashAlg = null;

	/**
	 * Digest of the DER-encoded issuer name.
	 */
	protected byte[] idh = null;

	/**
	 * Digest of the bytes PublicKeyInfo.getPublicKeyAsByteArray returns for the issuer key.
	 */
	protected byte[] ikh = null;

	protected BigInteger serial = null;

	public CertID() {
	}

	public CertID(X509Certificate ca, X509Certificate target)
			throws OCSPException {
		this(AlgorithmID.SHA1, ca, target);
	}

	public CertID(AlgorithmID alg, X509Certificate ca, X509Certificate target)
			throws OCSPException {
		try {
			X509CertImpl caCert = null;
			// Other certificate implementations are re-parsed from their encoding so the subject
			// can be read as a Name.
			if (ca instanceof X509CertImpl) {
				caCert = (X509CertImpl) ca;
			} else {
				caCert = new X509CertImpl(ca.getEncoded());
			}
			// The CA's subject is used because it is the issuer name of the target certificate.
			Name issuer = (Name) caCert.getSubjectDN();
			PublicKey issuerPubKey = caCert.getPublicKey();
			set(alg, issuer, issuerPubKey, target.getSerialNumber());
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}
	}

	public CertID(Name issuer, PublicKey issuerPubKey, X509Certificate target)
			throws OCSPException {
		this();
		try {
			set(AlgorithmID.SHA1, issuer, issuerPubKey, target.getSerialNumber());
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}
	}

	public CertID(AlgorithmID alg, Name issuer, PublicKey issuerPubKey,
			X509Certificate target) throws OCSPException {
		this();
		try {
			set(alg, issuer, issuerPubKey, target.getSerialNumber());
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}

	}

	public void set(AlgorithmID alg, Name dn, PublicKey key, BigInteger sn)
			throws OCSPException {
		try {
			// The algorithm is stored as a clone so later changes to the caller's object do not
			// affect this ID.
			hashAlg = (AlgorithmID) alg.clone();

			// hash for Name
			idh = new INIMessageDigest().doDigest(dn.getEncoded(), alg
					.getAlgName());

			// hash for PublicKey
			PublicKeyInfo pkinf = new PublicKeyInfo(key);
			ikh = new INIMessageDigest().doDigest(pkinf
					.getPublicKeyAsByteArray(), alg.getAlgName());

			serial = sn;
		} catch (Exception ex) {
			throw new OCSPException(ex);
		}
	}

	public boolean isMatched(CertID id) throws OCSPException {
		return equals(id);
	}

	public boolean equals(Object a) {
		CertID other = null;
		if (!(a instanceof CertID)) {
			return false;
		}
		CertID b = (CertID) a;

		// Algorithms are compared by OID string, then both digests byte by byte, then the serial;
		// the first mismatch returns false.
		String ha = getHashAlg();
		if (ha.equals(b.getHashAlg())) {
			other = b;
		} else {
			return false;
		}

		if (!byteCompare(idh, other.idh)) {
			return false;
		}

		if (!byteCompare(ikh, other.ikh)) {
			return false;
		}

		return serial.equals(other.serial);
	}

	protected static boolean byteCompare(byte[] a, byte[] b) {
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		int seq = enc.encodeSequence();

		hashAlg.encode(enc);
		enc.encodeOctetString(idh);
		enc.encodeOctetString(ikh);
		enc.encodeInteger(serial);

		enc.endOf(seq);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		int seq = dec.decodeSequence();

		// An existing hashAlg object is reused and overwritten by the decoded value.
		if (hashAlg == null) {
			hashAlg = new AlgorithmID();
		}
		hashAlg.decode(dec);
		idh = dec.decodeOctetString();
		ikh = dec.decodeOctetString();
		serial = dec.decodeInteger();

		dec.endOf(seq);
	}

	public String getHashAlgName() {
		return hashAlg.getAlgName();
	}

	public String getHashAlg() {
		return hashAlg.getAlg();
	}

	public BigInteger getSerialNumber() {
		return serial;
	}

	public byte[] getIssuerDNhash() {
		if (idh != null) {
			// A clone is returned so callers cannot change the stored digest.
			return (byte[]) idh.clone();
		} else {
			return null;
		}
	}

	public byte[] getIssuerKeyhash() {
		if (ikh != null) {
			return (byte[]) ikh.clone();
		} else {
			return null;
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(80);
		buf.append("[CertID/Hash : ");
		buf.append(hashAlg.getAlgName());
		buf.append(", Issuer DN Hash : ");
		buf.append(Hex.dumpHex(idh));
		buf.append(", Issuer Key Hash : ");
		buf.append(Hex.dumpHex(ikh));
		buf.append(", Serial : 0x");
		// The serial is printed in lowercase hex, e.g. 255 becomes "0xff".
		buf.append(serial.toString(16));
		buf.append(']');
		return new String(buf);
	}
}
