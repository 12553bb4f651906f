/*
 * Checks verifiers from `LicenseManager.getVerifier` and `LicenseManager_v20.createVerifier`
 * against each kind of refusal: an unsigned or tampered 2.0 file, a 1.0 certificate licence naming
 * another host, an expired range, a host outside the grant and a blocked API. A refusal arrives
 * either as an error code from creating the verifier or as a message from `doVerify`. `doVerify`
 * is run through `verify`, so this class is the caller the access rules see.
 */
package com.lordara.license.v2x;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseManager;
import com.lordara.license.LicenseVerifier;

/** LicenseManager.getVerifier(path | stream, product).doVerify() and the rules of the 2.0 policy. */
class LicenseVerifyTest {

	/** Runs doVerify from here (the caller the access rules see); returns the refusal's message, or "passed". */
	static String verify(LicenseVerifier v) {
		try {
			v.doVerify();
			return "passed";
		} catch (LicenseException e) {
			return e.getMessage();
		}
	}

	/**
	 * Returns the error code of the `LicenseException` the executable must throw; the assertion
	 * fails the test if nothing, or anything else, is thrown.
	 */
	static int codeOf(org.junit.jupiter.api.function.Executable ex) {
		return assertThrows(LicenseException.class, ex).getErrorCode();
	}

	@Test
	void verifierRefusesUnsignedTamperedForeignHostExpiredUngrantedHostAndBlockedApi(@TempDir Path dir) throws Exception {
		Path unsigned = Files.writeString(dir.resolve("lordara.lic"), ViewLicenseTest.MADE_UP);
		// The file carries no valid signature, so `getVerifier` itself throws `INVALID_SIGN`
		// before any verifier exists.
		assertEquals(LicenseException.INVALID_SIGN, codeOf(() -> LicenseManager.getVerifier(unsigned.toString(), "INIBase")));

		// Seed 1 gives the same 128 bytes on every run. Together with the widened service grant,
		// this base64 signature must still be refused as `INVALID_SIGN`.
		byte[] sig = new byte[128];
		new java.util.Random(1).nextBytes(sig);
		String tampered = ViewLicenseTest.MADE_UP.replace("grant.service = test", "grant.service = all")
				.replace("AAAA", Base64.getEncoder().encodeToString(sig));
		assertEquals(LicenseException.INVALID_SIGN, codeOf(() -> LicenseManager.getVerifier(
				new ByteArrayInputStream(tampered.getBytes(StandardCharsets.UTF_8)), "INIBase")));

		// a v1.0 licence: a DER certificate whose SAN URI names another host (TEST-NET-3)
		KeyPair kp = TestPki.rsa();
		JcaX509v3CertificateBuilder b = TestPki.builder("CN=licence", kp, new X500Name("CN=licence"),
				new Date(System.currentTimeMillis() - 60000), 1);
		b.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "203.0.113.77")));
		// The self-signed certificate's DER bytes are accepted as a licence stream; the host
		// refusal comes only from `doVerify`, prefixed with the `NOT_GRATED_HOST` code.
		byte[] der = TestPki.build(b, kp.getPrivate()).getEncoded();
		LicenseVerifier v10 = LicenseManager.getVerifier(new ByteArrayInputStream(der), "INIBase");
		assertTrue(verify(v10).startsWith("[" + LicenseException.NOT_GRATED_HOST + "]"));

		// Expired lies wholly in 2000, so `doVerify` refuses it. ForeignHost blocks on a host this
		// machine is expected not to be, so `createVerifier` throws `INVALID_PRODUCT`. Blocked
		// lists this class's verify method.
		LicenseManager_v20 m = new LicenseManager_v20("[COMMON]\ngrant.domain = example.org\n!\n"
				+ "[Expired]\ncheck.validdate.level = block\nvaliddate.begin = 2000-01-01\nvaliddate.end = 2000-12-31\n!\n"
				+ "[ForeignHost]\ncheck.ip.level = block\ngrant.ipaddress = 203.0.113.77#other host\n!\n"
				+ "[Blocked]\nblock.access.level = block\nblock.access = " + getClass().getName() + "{verify}\n!\n");
		assertTrue(verify(m.createVerifier("Expired")).startsWith("[" + LicenseException.NOT_VALID_DATE + "]"));
		assertEquals(LicenseException.INVALID_PRODUCT, codeOf(() -> m.createVerifier("ForeignHost")));
		// The blocked refusal shows the matched rule prefixed with !, unlike the message for an
		// access that is simply not granted.
		assertEquals("[" + LicenseException.NOT_GRANTED_ACCESS + "] 라이센스 정책에 허가된 접근이 아닙니다 (!"
				+ getClass().getName() + "{verify})", verify(m.createVerifier("Blocked")));
	}
}
