/*
 * Types main-menu commands through a scripted console and checks the help text, the system
 * information screen, moving between the main and management panels, and both exit paths. Exits
 * are observed by a security manager that records the status and throws instead of stopping the
 * JVM.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The main menu (help, system information, H/M/P/Q navigation, exit). */
class MainMenuTest {

	@Test
	@SuppressWarnings("removal")
	void mainMenuShowsHelpAndSystemInfoNavigatesAndExits() throws Exception {
		ScriptedConsole c = new ScriptedConsole(MainPanel.class);

		String help = c.type("H", "");
		assertTrue(help.contains("(1) 라이센스 정보 출력") && help.contains("- 프로그램을 종료합니다."), help);

		String info = c.type("3", "");
		// The information screen prints the running JVM's own properties, so the expected text is
		// read from the same properties.
		assertTrue(info.contains("* version : " + System.getProperty("java.vm.version")), info);
		assertTrue(info.contains("* OS : " + System.getProperty("os.name")) && info.contains("** IP Address"), info);

		// Entering menu 2 prints the breadcrumb, and P then returns to the parent, the main panel.
		String manage = c.type("2", "P");
		assertTrue(manage.contains(" ->메인 ->라이센스 파일 관리"), manage);
		assertTrue(c.kit.getPanel() instanceof MainPanel);
		c.type("2");
		assertTrue(c.kit.getPanel() instanceof ManagePanel);
		// M jumps straight back to the main panel from the management panel.
		c.type("M");
		assertTrue(c.kit.getPanel() instanceof MainPanel);

		// Q and item 4 end the program with System.exit(0): a security manager stops the exit and counts it.
		List<Integer> exits = new ArrayList<>();
		// Both `checkPermission` overrides allow everything, so only `checkExit` changes
		// behaviour.
		SecurityManager trap = new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object context) {
			}

			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit " + status);
			}
		};
		try {
			System.setSecurityManager(trap);
		} catch (UnsupportedOperationException e) {
			// When the JVM refuses to install a security manager, the test is skipped rather than
			// failed.
			assumeTrue(false, "this JVM allows no security manager, so System.exit can't be caught");
		}
		try {
			// Q's exit surfaces as the `SecurityException`; item 4 is typed without asserting a
			// throw, and its exit is still recorded.
			assertThrows(SecurityException.class, () -> c.type("Q"));
			c.type("4");
		} finally {
			// Removed in finally so later code can exit normally.
			System.setSecurityManager(null);
		}
		// Exactly two exits were attempted, both with status 0.
		assertEquals(List.of(0, 0), exits);
	}
}
