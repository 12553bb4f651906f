/* Replacement for the maker's ASN.1 library (com.lordara.asn1), which can't be had: only the members this project calls, backed by BouncyCastle. */
package com.lordara.asn1;

import java.util.HashMap;
import java.util.Map;

/** Symbolic names of the OCSP object identifiers. */
public class OIDDictionary {

	private static final Map<String, String> OIDS = new HashMap<>();

	static {
		String ocsp = "1.3.6.1.5.5.7.48.1";
		String[][] names = {
			{"basic", ".1"}, {"id-pkix-ocsp-basic", ".1"}, {"nonce", ".2"}, {"id-pkix-ocsp-nonce", ".2"},
			{"crl", ".3"}, {"id-pkix-ocsp-crl", ".3"}, {"response", ".4"}, {"id-pkix-ocsp-response", ".4"},
			{"nocheck", ".5"}, {"id-pkix-ocsp-nocheck", ".5"}, {"archive-cutoff", ".6"},
			{"id-pkix-ocsp-archive-cutoff", ".6"}, {"service-locator", ".7"}, {"id-pkix-ocsp-service-locator", ".7"},
			{"ocsp", ""}, {"id-pkix-ocsp", ""}};
		for (String[] n : names) {
			OIDS.put(n[0].toLowerCase(), ocsp + n[1]);
		}
	}

	private OIDDictionary() {
	}

	/** @return the dotted OID for a name, or null */
	public static String getOIDbyName(String name) {
		return name == null ? null : OIDS.get(name.trim().toLowerCase());
	}
}
