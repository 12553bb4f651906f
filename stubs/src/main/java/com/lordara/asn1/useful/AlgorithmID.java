/* Replacement for the maker's ASN.1 library (com.lordara.asn1.useful), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1.useful;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import com.lordara.asn1.ASN1Decoder;
import com.lordara.asn1.ASN1Encoder;
import com.lordara.asn1.ASN1Exception;
import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.DERDecoder;
import com.lordara.asn1.DEREncoder;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OID, parameters ANY OPTIONAL }. The parameters are kept as
 * DER bytes, absent (null) and NULL (05 00) apart, so a decoded identifier re-encodes to the same bytes.
 * getAlgName() gives JCA names: "SHA256" for digests, "SHA256withRSA" for signatures.
 */
public class AlgorithmID extends ASN1Object {

	private static final byte[] NULL = {0x05, 0x00};

	/** JCA name, OID, and whether the parameters are NULL by default. */
	private static final String[][] TABLE = {
		{"MD5", "1.2.840.113549.2.5", "NULL"},
		{"SHA1", "1.3.14.3.2.26", "NULL"},
		{"SHA224", "2.16.840.1.101.3.4.2.4", "NULL"},
		{"SHA256", "2.16.840.1.101.3.4.2.1", "NULL"},
		{"SHA384", "2.16.840.1.101.3.4.2.2", "NULL"},
		{"SHA512", "2.16.840.1.101.3.4.2.3", "NULL"},
		{"RSA", "1.2.840.113549.1.1.1", "NULL"},
		{"MD5withRSA", "1.2.840.113549.1.1.4", "NULL"},
		{"SHA1withRSA", "1.2.840.113549.1.1.5", "NULL"},
		{"SHA224withRSA", "1.2.840.113549.1.1.14", "NULL"},
		{"SHA256withRSA", "1.2.840.113549.1.1.11", "NULL"},
		{"SHA384withRSA", "1.2.840.113549.1.1.12", "NULL"},
		{"SHA512withRSA", "1.2.840.113549.1.1.13", "NULL"},
		{"DSA", "1.2.840.10040.4.1", ""},
		{"SHA1withDSA", "1.2.840.10040.4.3", ""},
		{"SHA256withDSA", "2.16.840.1.101.3.4.3.2", ""},
		{"EC", "1.2.840.10045.2.1", ""},
		{"SHA1withECDSA", "1.2.840.10045.4.1", ""},
		{"SHA256withECDSA", "1.2.840.10045.4.3.2", ""},
		{"SHA384withECDSA", "1.2.840.10045.4.3.3", ""},
		{"SHA512withECDSA", "1.2.840.10045.4.3.4", ""},
		{"PBEWithMD5AndDES", "1.2.840.113549.1.5.3", ""},
		{"PBEWithSHA1AndDESede", "1.2.840.113549.1.12.1.3", ""},
		{"PBEWithSHA1AndSEED", "1.2.410.200004.1.15", ""},
		{"SEED", "1.2.410.200004.1.4", ""},
	};

	private static final Map<String, String[]> BY_NAME = new HashMap<>();

	private static final Map<String, String[]> BY_OID = new HashMap<>();

	static {
		for (String[] e : TABLE) {
			BY_NAME.put(key(e[0]), e);
			BY_OID.put(e[1], e);
		}
		BY_NAME.put("SHA", BY_OID.get("1.3.14.3.2.26"));
		BY_NAME.put("ECDSA", BY_OID.get("1.2.840.10045.2.1"));
	}

	public static final AlgorithmID MD5 = new AlgorithmID("MD5");

	public static final AlgorithmID SHA1 = new AlgorithmID("SHA1");

	public static final AlgorithmID SHA256 = new AlgorithmID("SHA256");

	public static final AlgorithmID SHA384 = new AlgorithmID("SHA384");

	public static final AlgorithmID SHA512 = new AlgorithmID("SHA512");

	public static final AlgorithmID rsaEncryption = new AlgorithmID("RSA");

	private String oid;

	private byte[] params;

	public AlgorithmID() {
	}

	/** @param alg a dotted OID or a name ("SHA256", "SHA256withRSA", "RSA", "PBEWithMD5AndDES", ...) */
	public AlgorithmID(String alg) {
		setAlgorithm(alg);
	}

	/** Sets the algorithm by OID or name, with its default parameters. */
	public void setAlgorithm(String alg) {
		String[] e = ASN1OID.isOID(alg) ? BY_OID.get(alg) : BY_NAME.get(key(alg));
		if (e != null) {
			oid = e[1];
			params = e[2].isEmpty() ? null : NULL.clone();
		} else if (ASN1OID.isOID(alg)) {
			oid = alg;
			params = null;
		} else {
			try {
				AlgorithmIdentifier ai = new DefaultSignatureAlgorithmIdentifierFinder().find(alg);
				oid = ai.getAlgorithm().getId();
				params = ai.getParameters() == null ? null : ai.getParameters().toASN1Primitive().getEncoded(ASN1Encoding.DER);
			} catch (Exception ex) {
				throw new IllegalArgumentException("unknown algorithm: " + alg, ex);
			}
		}
		changed();
	}

	/** The dotted OID. */
	public String getAlg() {
		return oid;
	}

	/** The JCA name; the dotted OID when the algorithm is unknown. */
	public String getAlgName() {
		if (oid == null) {
			return null;
		}
		String[] e = BY_OID.get(oid);
		if (e != null) {
			return e[0];
		}
		return new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(oid)).replace("WITH", "with");
	}

	/** The DER of the parameters, or null when they are absent. */
	public byte[] getParameter() {
		return params == null ? null : params.clone();
	}

	/** @param der the DER of the parameters, or null for none */
	public void setParameter(byte[] der) {
		params = der == null ? null : der.clone();
		changed();
	}

	public void encode(ASN1Encoder enc) throws ASN1Exception {
		if (modified || encoded == null) {
			DEREncoder e = new DEREncoder();
			int seq = e.encodeSequence();
			e.encodeObjectIdentifier(new ASN1OID(oid));
			if (params != null) {
				e.encodeAny(params);
			}
			e.endOf(seq);
			encoded = e.toByteArray();
			modified = false;
		}
		enc.encodeAny(encoded);
	}

	public void decode(ASN1Decoder dec) throws ASN1Exception {
		byte[] der = dec.decodeAnyAsByteArray();
		DERDecoder d = new DERDecoder(der);
		int seq = d.decodeSequence();
		oid = d.decodeObjectIdentifier().get();
		params = d.endOf(seq) ? null : d.decodeAnyAsByteArray();
		encoded = der;
		modified = false;
	}

	public String toString() {
		return getAlgName() + " (" + oid + ")";
	}

	private void changed() {
		modified = true;
		encoded = null;
	}

	private static String key(String name) {
		String k = name.toUpperCase(Locale.ROOT).replace("-", "");
		return k.contains("WITH") && k.endsWith("ENCRYPTION") ? k.substring(0, k.length() - 10) : k;
	}
}
