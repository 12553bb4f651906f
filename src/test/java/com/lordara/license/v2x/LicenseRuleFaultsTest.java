/*
 * Pins down three behaviours of the 2.x rules and reader. Access grants are applied on every call,
 * not just the first. A file that begins with a blank line is still parsed up to its signature.
 * Wildcard IP patterns may begin with a star.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.LicenseVerifier;
import com.lordara.license.LocalSystem;
import com.lordara.license.textpattern.PatternUtil;

/** The faults found in the rules and the reader that the other tests rest on. */
class LicenseRuleFaultsTest {

	@Test
	void apiNotGrantedIsRefusedOnEveryCallWhileTheGrantedOnePasses() throws Exception {
		// The rules name `LicenseVerifyTest.verify` because that helper is the method calling
		// `doVerify`, so it is the caller matched against the grant lists.
		String me = LicenseVerifyTest.class.getName();
		// `check.period` is once, yet the access rules are still applied on each call below.
		LicenseManager_v20 m = new LicenseManager_v20("[COMMON]\ngrant.domain = example.org\ncheck.period = once\n!\n"
				+ "[Granted]\ncheck.access.level = block\ngrant.access = " + me + "{verify}\n"
				+ "block.access.level = block\nblock.access = com.example.Bad\n!\n"
				+ "[Other]\ncheck.access.level = block\ngrant.access = com.example.App{main}\n"
				+ "block.access.level = block\nblock.access = com.example.Bad\n!\n");
		LicenseVerifier other = m.createVerifier("Other");
		LicenseVerifier granted = m.createVerifier("Granted");
		// All three rounds expect identical answers: the product that does not grant the caller
		// refuses every time, and the granted one passes every time.
		for (int call = 1; call <= 3; call++) {
			assertEquals("[" + LicenseException.NOT_GRANTED_ACCESS + "] 라이센스 정책에 허가된 접근이 아닙니다 (" + me + "{verify})",
					LicenseVerifyTest.verify(other), "call " + call);
			assertEquals("passed", LicenseVerifyTest.verify(granted), "call " + call);
		}
	}

	@Test
	void fileStartingWithAnEmptyLineReachesTheSignatureCheckAndItsVersionHasNoNewline() throws Exception {
		LicenseFileLoader loader = new LicenseFileLoader();
		// Cuts the header line and puts an empty line before `<version>`. Loading still fails only
		// at the signature, with the version read as 2.0.6 and no trailing newline.
		String file = "\n" + ViewLicenseTest.MADE_UP.substring(ViewLicenseTest.MADE_UP.indexOf("<version>"));
		LicenseException e = assertThrows(LicenseException.class, () -> loader.load(new ByteArrayInputStream(file.getBytes())));
		assertEquals(LicenseException.INVALID_SIGN, e.getErrorCode());
		assertEquals("2.0.6", loader.getVersion());
	}

	@Test
	void ipPatternWithALeadingStarMatchesInsteadOfThrowing() throws Exception {
		// A lone star matches any address. A leading star stands in for the first octet only when
		// the remaining octets match.
		assertTrue(PatternUtil.isPatternMatch("*", "192.0.2.2"));
		assertTrue(PatternUtil.isPatternMatch("*.0.2.2", "192.0.2.2"));
		assertFalse(PatternUtil.isPatternMatch("*.0.2.3", "192.0.2.2"));
		// Only when the machine reports a local address: creating a verifier for a block-level
		// product granted to * must not throw.
		String[] local = LocalSystem.getLocalHostAddress();
		if (local != null && local.length > 0) {
			// a block-level product granted to every host is kept by the host filter
			new LicenseManager_v20("[COMMON]\ngrant.domain = example.org\n!\n"
					+ "[Anywhere]\ncheck.ip.level = block\ngrant.ipaddress = *\n!\n").createVerifier("Anywhere");
		}
	}
}
