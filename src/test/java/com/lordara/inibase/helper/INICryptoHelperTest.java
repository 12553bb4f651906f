/*
 * Round-trips a password-encrypted private key file, a SEED encryption with a fixed key and IV,
 * and certificates in PEM and DER through INICryptoHelper.
 */
package com.lordara.inibase.helper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.core.crypto.INIHandlerKeyPair;

class INICryptoHelperTest {

	@TempDir
	File dir;

	@Test
	void keyFileSeedCipherAndCertificates() throws Exception {
		KeyPair kp = TestPki.rsa();
		File key = new File(dir, "signPri.key");
		// The key file holds INIHandlerKeyPair's encrypted form under "pw1234". A wrong password
		// must raise GeneralSecurityException rather than return a garbled key.
		Files.write(key.toPath(), INIHandlerKeyPair.getEncryptedPrivateKey(kp.getPrivate(), "pw1234"));
		assertArrayEquals(kp.getPrivate().getEncoded(), INICryptoHelper.loadPrivateKey(key.getPath(), "pw1234").getEncoded());
		assertThrows(GeneralSecurityException.class, () -> INICryptoHelper.loadPrivateKey(key.getPath(), "wrong"));

		byte[] k = "0123456789abcdef".getBytes();
		byte[] iv = "fedcba9876543210".getBytes();
		byte[] enc = INICryptoHelper.seedEncrypt(k, iv, "한글 text".getBytes("UTF-8"));
		// The plain text is 11 UTF-8 bytes (two Hangul syllables at three bytes each, plus "
		// text"), so the padded cipher text fills exactly one 16-byte block.
		assertEquals(16, enc.length);
		assertEquals("한글 text", new String(INICryptoHelper.seedDecrypt(k, iv, enc), "UTF-8"));

		X509Certificate cert = TestPki.selfSigned(kp, "CN=user,O=test,C=KR");
		// The PEM uses CRLF breaks, like the MIME encoder's own line breaks. loadCertificate is
		// also fed raw DER from a stream.
		String pem = INICryptoHelper.PEM_BEGIN_CERTIFICATE + "\r\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
				+ "\r\n" + INICryptoHelper.PEM_END_CERTIFICATE + "\r\n";
		assertEquals(cert, INICryptoHelper.loadCertificate(pem.getBytes()));
		assertEquals(cert, INICryptoHelper.loadCertificate(new ByteArrayInputStream(cert.getEncoded())));
	}
}
