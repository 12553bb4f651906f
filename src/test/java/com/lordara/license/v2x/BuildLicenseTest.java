/*
 * Drives the management panel through a scripted console to open a file, run the applicability
 * checks on its products and attempt a build. It then repeats the build through `Toolkit.main`
 * with a file argument on redirected standard streams. Building asks for a secret against a random
 * challenge, and a wrong answer stops before any save prompt.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Menu 2, item 7 builds a license; without the vendor's key the signing step refuses. */
class BuildLicenseTest {

	@Test
	void checksRunAndSigningRefusesInToolAndInToolkitFileMode(@TempDir Path dir) throws Exception {
		Path lic = Files.writeString(dir.resolve("made-up.lic"), ViewLicenseTest.MADE_UP);
		ScriptedConsole c = new ScriptedConsole(ManagePanel.class);
		ManagePanel mp = (ManagePanel) c.kit.getPanel();
		// With no file opened yet, the build item only reports that no mapping information exists.
		assertTrue(c.type("7", "").contains("맵핑되어 있는 정보가 없습니다."));

		// Option 1 then 2 opens the file; the two Y answers accept the failed signature and load
		// its products into `mp.prds`.
		c.type("1", "2", lic.toString(), "Y", "Y", "");
		// The opened file has a common part, so `checkCommon` passes, but its product has no
		// restriction policy, which `checkCritical` reports as an error.
		CheckApplicable ck = new CheckApplicable(mp.prds, c);
		assertTrue(ck.checkCommon());
		assertFalse(ck.checkCritical());
		assertTrue(c.out.toString().contains("[오류(정책준수)] 제품(INIBase)의 제한 정책이 없고"));
		ArrayList<Product> noCommon = new ArrayList<>();
		// A list with no common entry, holding a product at IP check level 2 with no hosts and no
		// domain, trips all three required-field messages.
		Product ip = new Product("INIBase");
		ip.setIpCheckLevel(2);
		noCommon.add(ip);
		CheckApplicable ck2 = new CheckApplicable(noCommon, c);
		assertFalse(ck2.checkCommon());
		assertFalse(ck2.checkField());
		assertTrue(c.out.toString().contains("[필수] 공통부 입력이 누락되었습니다.")
				&& c.out.toString().contains("[필수] INIBase의 도메인명 입력이 누락되었습니다.")
				&& c.out.toString().contains("호스트IP검증레벨을 [차단]으로 설정하였지만 등록된 호스트IP 값이 없습니다."));

		String build = c.type("7", "123456", "");
		// The challenge is six digits without a leading zero. The typed secret is echoed and
		// rejected with "Invalid code", and no save path is asked.
		assertTrue(build.matches("(?s).*Challenge : [1-9]\\d{5}\nH.SECRET : 123456\nInvalid code\n.*"), build);
		assertFalse(build.contains("저장할 파일 경로"), build);

		// Toolkit <file>: opens the file with scripted answers, then builds on the real console.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// One newline answers the file-mode prompts. `System.out` is captured as UTF-8 so the
			// Korean messages compare intact, and both streams are restored even if main throws.
			System.setIn(new ByteArrayInputStream("\n".getBytes()));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			Toolkit.main(new String[] { lic.toString() });
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String fileMode = printed.toString(StandardCharsets.UTF_8);
		// File mode reaches the same no-mapping refusal and never reports success.
		assertTrue(fileMode.contains("맵핑되어 있는 정보가 없습니다."), fileMode);
		assertFalse(fileMode.contains("정상 처리 되었습니다."), fileMode);
	}
}
