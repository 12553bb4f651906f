/*
 * Checks the INI digest, MAC and random wrappers: SHA256 of "abc" must equal the fixed hex value,
 * HMAC-SHA256 must match the JDK's Mac over the same key and message in full or cut to 16 bytes,
 * and random output must have the asked length and differ between draws.
 */
package com.lordara.core.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DigestMacRandomTest {

	@Test
	void digestOfAKnownInput() throws Exception {
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				HexFormat.of().formatHex(new INIMessageDigest().doDigest("abc", "SHA256")));
	}

	@Test
	void hmacWithAndWithoutTruncation() throws Exception {
		byte[] key = "hmac-key-hmac-key".getBytes();
		Mac jdk = Mac.getInstance("HmacSHA256");
		jdk.init(new SecretKeySpec(key, "HmacSHA256"));
		byte[] full = jdk.doFinal("message".getBytes());
		INIMAC mac = new INIMAC();
		assertArrayEquals(full, mac.doMac("message", "HMACwithSHA256", key));
		// The extra arguments are the key length and the output length; the expected value is the
		// first 16 bytes of the full tag.
		assertArrayEquals(Arrays.copyOf(full, 16), mac.doMac("message", "HMACwithSHA256", key, key.length, 16));
	}

	@Test
	void randomBytesOfTheAskedSize() throws Exception {
		INISecureRandom random = new INISecureRandom();
		byte[] a = random.doSecureRandom(32);
		assertEquals(32, a.length);
		// Without an argument, 16 bytes are returned.
		assertEquals(16, random.doSecureRandom().length);
		assertFalse(Arrays.equals(a, random.doSecureRandom(32)));
	}
}
