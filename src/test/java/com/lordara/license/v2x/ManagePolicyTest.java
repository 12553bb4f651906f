/*
 * Walks the management panel through a whole policy editing session. It opens a file, starts a new
 * one and sets the common part. It adds a product with all fourteen fields, adds a custom-named
 * product, then edits, deletes and previews. State is read back through the panel's `prds` list
 * and through the text each step prints.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Menu 2 manages a license policy file. */
class ManagePolicyTest {

	@Test
	void policyIsOpenedClearedAndEditedWithAllFourteenFieldsAndPreviewed(@TempDir Path dir) throws Exception {
		Path lic = Files.writeString(dir.resolve("made-up.lic"), ViewLicenseTest.MADE_UP);
		ScriptedConsole c = new ScriptedConsole(MainPanel.class);
		c.type("2");
		ManagePanel mp = (ManagePanel) c.kit.getPanel();

		// The file holds a common part and one product, so `prds` ends up with two entries.
		String opened = c.type("1", "2", lic.toString(), "Y", "Y", "");
		assertTrue(opened.contains("정상적으로 정보를 읽어들였습니다"), opened);
		assertEquals(2, mp.prds.size());
		assertTrue(c.type("").contains("(1) 라이센스 파일 : 파일 열기 : " + lic.toAbsolutePath()));
		// Option 1 then 1 starts a new file, emptying `prds`.
		c.type("1", "1");
		assertEquals(0, mp.prds.size(), "new file");

		// After this input the common entry at index 0 holds the typed domain.
		c.type("2", "1", "Acme", "P", "Y", "");
		assertEquals("Acme", ((Product) mp.prds.get(0)).getGrantDomain());

		// Menu 3 picks the second listed product and fills fields 1 to 14 in turn. The list fields
		// 10 to 12 end on an empty line. Each date takes an option and an eight-digit day, saved
		// as yyyy-MM-dd. Field 5 answers 3 then 2, saved as `hour:2`.
		String saved = c.type("3", "2", "1", "Acme Corp", "2", "web banking", "3", "only for Acme", "4", "x86/Linux/Java",
				"5", "3", "2", "6", "3", "7", "3", "8", "3", "9", "3", "10", "192.0.2.*", "", "11",
				"com.example.App{main}", "", "12", "com.example.Bad", "", "13", "3", "20240101", "14", "6", "20991231",
				"P", "Y", "");
		assertTrue(saved.contains("[INISAFECPV]\ngrant.domain = Acme Corp\ngrant.service = web banking\n"
				+ "grant.text = only for Acme\ngrant.info = x86/Linux/Java\ncheck.period = hour:2\ncheck.ip.level = block\n"
				+ "grant.ipaddress = 192.0.2.*\ncheck.validdate.level = block\nvaliddate.begin = 2024-01-01\n"
				+ "validdate.end = 2099-12-31\ncheck.access.level = block\ngrant.access = com.example.App{main}\n"
				+ "block.access.level = block\nblock.access = com.example.Bad\n"), saved);
		// The product menu lists three named products and a final free-text choice.
		assertTrue(saved.contains("-> (1) INISAFECore\n\t -> (2) INISAFECPV\n\t -> (3) INIBase\n\t -> (4) (제품명 직접입력)"), saved);

		// Option 4 adds a product under a typed name, placing it at index 2.
		c.type("3", "4", "MyProduct", "P");
		// Chooses entry 2, field 1 and E to type a new value; the change lands on `prds` index 1.
		c.type("5", "2", "1", "E", "Acme Ltd", "P", "Y", "");
		assertEquals("Acme Ltd", ((Product) mp.prds.get(1)).getGrantDomain());
		// Deleting the third entry leaves two; entry 1, the common part, refuses deletion.
		c.type("4", "3", "Y");
		assertEquals(2, mp.prds.size());
		assertTrue(c.type("4", "1", "").contains("공통부는 삭제할 수 없습니다"));

		// Preview 1 shows the effective policy with labelled lines and dates as yyyy.MM.dd.
		// Preview 2 shows the raw sections, where the common domain and the product's own domain
		// both appear.
		String effective = c.type("6", "1", "");
		assertTrue(effective.contains(" * 도메인 : Acme\n") && effective.contains("-INISAFECPV : web banking")
				&& effective.contains("-IP 검증 수준 : 차단") && effective.contains("-허용호스트IP : 192.0.2.*")
				&& effective.contains("-차단 API : com.example.Bad") && effective.contains("-유효기간 만료일 : 2099.12.31"),
				effective);
		String raw = c.type("6", "2", "");
		assertTrue(raw.contains("[COMMON]\ngrant.domain = Acme\n[INISAFECPV]\ngrant.domain = Acme Ltd\n"), raw);
	}
}
