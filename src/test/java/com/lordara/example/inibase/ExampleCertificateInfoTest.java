/*
 * Writes a self-signed certificate to a DER file, runs the example program's main on it and checks
 * two lines of what it prints.
 */
package com.lordara.example.inibase;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;

class ExampleCertificateInfoTest {

	@TempDir
	File dir;

	@Test
	void printsTheDetailsOfTheCertificateFileGiven() throws Exception {
		X509Certificate cert = TestPki.selfSigned(TestPki.rsa(), "C=KR,O=test,OU=dev,CN=user");
		File f = new File(dir, "signCert.der");
		Files.write(f.toPath(), cert.getEncoded());
		// System.out is swapped for a UTF-8 buffer and restored in finally, so later tests print
		// normally even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ExampleCertificateInfo_v104.main(new String[] { f.getPath() });
		} finally {
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		// The name is built with C first, yet both printed forms list CN first. The upper-case
		// form has no spaces after commas, while the lower-case form lowers only the attribute
		// names and keeps the value KR.
		assertTrue(text.contains("getUpperCaseSubjectDN(true, false) -> CN=user,OU=dev,O=test,C=KR"), text);
		assertTrue(text.contains("getLowerCaseIssuerDN(false, true) -> cn=user, ou=dev, o=test, c=KR"), text);
	}
}
