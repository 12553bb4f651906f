/*
 * Uses main menu item 1 to show a license file. A missing path is reported, and a file whose
 * signature fails is printed only after the user answers Y to continue.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Main menu item 1 shows a license file. */
class ViewLicenseTest {

	/** A made-up 2.0.6 license: the signature is not the vendor's. */
	static final String MADE_UP = "ACMESOFT license file\n<version>\n2.0.6\n</version>\n<licensed-products>\n"
			+ "[COMMON]\nissue.date = 2024.01.02_10:00:00\ngrant.domain = example.org\ncheck.period = once\n!\n"
			+ "[INIBase]\ngrant.service = test\n!\n</licensed-products>\n<signature>\nAAAA\n</signature>";

	@Test
	void madeUpFileIsShownOnlyAfterYesAndMissingFileIsReported(@TempDir Path dir) throws Exception {
		Path lic = Files.writeString(dir.resolve("made-up.lic"), MADE_UP);
		ScriptedConsole c = new ScriptedConsole(MainPanel.class);

		String missing = c.type("1", dir.resolve("none.lic").toString(), "");
		assertTrue(missing.contains("none.lic) 파일이 존재하지 않습니다."), missing);

		// Answering N stops before any section of the file is printed.
		String refused = c.type("1", lic.toString(), "N");
		assertTrue(refused.contains("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?(Y/N):"), refused);
		assertFalse(refused.contains("[INIBase]"), refused);

		// With Y the sections are printed as stored, each ending with its ! line.
		String shown = c.type("1", lic.toString(), "Y", "");
		assertTrue(shown.contains("[COMMON]\nissue.date = 2024.01.02_10:00:00\ngrant.domain = example.org"), shown);
		assertTrue(shown.contains("[INIBase]\ngrant.service = test\n!"), shown);
	}
}
