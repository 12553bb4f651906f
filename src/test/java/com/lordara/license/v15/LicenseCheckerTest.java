/*
 * Runs the static v1.5 checker on licence files written to a temp directory. `init` loads a file,
 * then `dataVerify`, `productVerify`, `ipVerify` and `validityCheck` each judge that loaded
 * licence. The signature check fails for these files, yet the product, host and date checks still
 * run on the loaded fields. The validity checks are reached by back-dating the private grace
 * field, which is restored afterwards.
 */
package com.lordara.license.v15;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The v1.5 LicenseChecker. */
class LicenseCheckerTest {

	/**
	 * Writes a minimal v1.5 licence in EUC-KR where only the Validity line varies, given as
	 * begin~end in LocalDate's yyyy-MM-dd form.
	 */
	static Path write(Path dir, String name, String validity) throws Exception {
		return Files.writeString(dir.resolve(name), "-----BEGIN LORDARA LICENSE-----\nVersion=1\nSerialNumber=42\n"
				+ "Site=Acme\nUsage=test\nIP=203.0.113.*\nProduct=INIBase\nValidity=" + validity + "\nKey=AAAA\n"
				+ "-----END LORDARA LICENSE-----\n", Charset.forName("EUC-KR"));
	}

	@Test
	void madeUpLicenceFailsTheSignatureAndItsProductIpAndValidityChecksRefuse(@TempDir Path dir) throws Exception {
		LocalDate today = LocalDate.now();
		LicenseChecker.init(write(dir, "current.lic", today.minusDays(1) + "~" + today.plusDays(1)).toString());
		String e = assertThrows(LicenseException.class, LicenseChecker::dataVerify).getMessage();
		assertTrue(e.contains("전자서명 검증 도중 오류") || e.contains("전자서명값에 문제"), e);
		// Product names compare without case, so the lower-case name passes while a different
		// product name is refused.
		LicenseChecker.productVerify("inibase");
		assertTrue(assertThrows(LicenseException.class, () -> LicenseChecker.productVerify("INISAFECPV")).getMessage()
				.contains("일치하지 않습니다"));
		// The test expects the local host to fall outside the licence's IP pattern, so the host
		// check refuses.
		assertThrows(LicenseException.class, LicenseChecker::ipVerify);

		// past the 12 hours of grace after class load, a dated licence is judged by its dates (the end day included)
		Field grace = LicenseChecker.class.getDeclaredField("exDate");
		grace.setAccessible(true);
		Object granted = grace.get(null);
		// A value one second in the past ends the grace period, so `validityCheck` must read the
		// Validity dates. The original value is put back in finally so other tests keep their
		// grace.
		grace.set(null, new java.sql.Date(System.currentTimeMillis() - 1000));
		try {
			LicenseChecker.validityCheck();
			// A range ending today still passes, so the end day itself counts as valid.
			LicenseChecker.init(write(dir, "ends-today.lic", today.minusYears(1) + "~" + today).toString());
			LicenseChecker.validityCheck();
			LicenseChecker.init(write(dir, "expired.lic", "2000-01-01~" + today.minusDays(1)).toString());
			assertTrue(assertThrows(LicenseException.class, LicenseChecker::validityCheck).getMessage().contains("만료"));
			// A range that starts tomorrow is refused as well, not only one that has ended.
			LicenseChecker.init(write(dir, "future.lic", today.plusDays(1) + "~" + today.plusYears(1)).toString());
			assertThrows(LicenseException.class, LicenseChecker::validityCheck);
		} finally {
			grace.set(null, granted);
		}
	}
}
