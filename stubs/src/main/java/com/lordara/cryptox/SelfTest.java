/* Replacement for the maker's JCE front end (com.lordara.cryptox), which can't be had: a quick known-answer check of the "Lordara" provider. */
package com.lordara.cryptox;

import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import com.lordara.provider.crypto.LordaraProvider;

/** Known-answer tests run on demand (loaded by reflection when LordaraProvider.VERSION_DOUBLE is 4.0). */
public class SelfTest {
	private SelfTest() {
	}

	/** Runs SHA-256 ("abc", FIPS 180-2) and SEED (RFC 4269 B.1) known-answer tests; reports them with the mode. */
	public static String getStateString() {
		String mode = LordaraProvider.mode ? "proven mode" : "non-proven mode";
		try {
			LordaraProvider.addAsProvider(LordaraProvider.mode, false);
			HexFormat hex = HexFormat.of();
			byte[] sha = MessageDigest.getInstance("SHA-256", LordaraProvider.NAME).digest("abc".getBytes("US-ASCII"));
			boolean shaOk = hex.formatHex(sha).equals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
			javax.crypto.Cipher seed = javax.crypto.Cipher.getInstance("SEED/ECB/NoPadding", LordaraProvider.NAME);
			seed.init(javax.crypto.Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "SEED"));
			byte[] ct = seed.doFinal(hex.parseHex("000102030405060708090a0b0c0d0e0f"));
			boolean seedOk = hex.formatHex(ct).equals("5ebac6e0054e166819aff1cc6d346cdb");
			String state = shaOk && seedOk ? "OK" : "FAILED (" + (shaOk ? "" : "SHA-256 ") + (seedOk ? "" : "SEED") + ")";
			return LordaraProvider.NAME + " " + LordaraProvider.VERSION + " [" + mode + "] self test: " + state;
		} catch (Exception e) {
			return LordaraProvider.NAME + " " + LordaraProvider.VERSION + " [" + mode + "] self test: FAILED (" + e + ")";
		}
	}
}
