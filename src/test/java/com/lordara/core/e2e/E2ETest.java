/*
 * Checks the E2E plugin helpers: the seed and session key derived from two numeric codes and a
 * value, the permutation table built from them, and level filtering in the plugin logger.
 */
package com.lordara.core.e2e;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class E2ETest {

	@TempDir
	File dir;

	@Test
	void seedAndSessionKeyFollowTheCodes() {
		long seed = IniPluginSeedManager.generateSeed(3, 5, 123456789L);
		// The seed is the XOR of the two code-derived values and the input, masked to 31 bits so
		// it is never negative.
		assertEquals((IniPluginSeedManager.makeCustomMS(3) ^ IniPluginSeedManager.makePartnerMS(5) ^ 123456789L) & 0x7fffffff, seed);
		byte[] key = IniPluginSeedManager.generateSessionKey(3, 5, 123456789L);
		assertEquals(16, key.length);
		// Derivation is deterministic: equal inputs give the same 16-byte key.
		assertArrayEquals(key, IniPluginSeedManager.generateSessionKey(3, 5, 123456789L));
	}

	@Test
	void permutationTableEncodesDecodesAndDecryptsExtendedE2E() throws Exception {
		byte[] key = IniPluginSeedManager.generateSessionKey(1, 2, 42L);
		IniPluginPermutationTable table = new IniPluginPermutationTable(42L, key);
		String plain = "Passw0rd!~";
		String encoded = table.encode(plain);
		assertNotEquals(plain, encoded);
		assertEquals(plain, table.decode(encoded));
		assertEquals(encoded, new IniPluginPermutationTable(42L, key).encode(plain));

		// The extended format as built here: one SEED-ECB block per character, with the character
		// in byte 0, its index in byte 1 and zeros after. Each block is Base64-encoded to 24
		// characters, and the blocks are concatenated.
		Cipher seed = Cipher.getInstance("SEED/ECB/NoPadding", "Lordara");
		seed.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"));
		StringBuffer enc = new StringBuffer();
		for (int i = 0; i < plain.length(); i++) {
			byte[] block = new byte[16];
			block[0] = (byte) plain.charAt(i);
			block[1] = (byte) i;
			enc.append(Base64.getEncoder().encodeToString(seed.doFinal(block)));
		}
		assertEquals(plain, table.ext_decrypt(enc.toString()));
		// Dropping the first character misaligns every 24-character block, and ext_decrypt then
		// returns null.
		assertNull(table.ext_decrypt(enc.substring(1)));
		// Building another table with an ARIA transformation must leave the existing table still
		// decrypting with SEED.
		new IniPluginPermutationTable(42L, key, "ARIA/ECB/NoPadding", null);
		assertEquals(plain, table.ext_decrypt(enc.toString()));
	}

	@Test
	void pluginLoggerWritesNoticeLinesToItsFile() throws Exception {
		// At level NOTICE, notice lines go to IniPluginExtE2E.log in the given directory and info
		// lines are dropped.
		IniPluginLogger.init("NOTICE", dir.getPath());
		IniPluginLogger.notice("cid", "sid", "key", "noticed");
		IniPluginLogger.info("cid", "sid", "key", "not written");
		String log = Files.readString(new File(dir, "IniPluginExtE2E.log").toPath());
		assertTrue(log.contains("[NOTICE ") && log.contains("[cid][sid][key] noticed"), log);
		assertFalse(log.contains("not written"), log);
	}
}
