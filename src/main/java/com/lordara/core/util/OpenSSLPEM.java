package com.lordara.core.util;

import java.io.StringReader;
import java.security.PrivateKey;

import javax.crypto.spec.PBEKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * OpenSSL 이 만든 PEM 개인키를 읽는다: 암호화된 전통 형식(Proc-Type/DEK-Info),
 * "ENCRYPTED PRIVATE KEY"(PKCS#8) 와 암호화되지 않은 키.
 */
public class OpenSSLPEM {

	public static PrivateKey getDecryptedPrivateKey(String pem, PBEKeySpec password) throws Exception {
		Object obj;
		try (PEMParser parser = new PEMParser(new StringReader(pem))) {
			obj = parser.readObject();
		}
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		if (obj instanceof PEMEncryptedKeyPair)
			obj = ((PEMEncryptedKeyPair) obj).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(password.getPassword()));
		if (obj instanceof PKCS8EncryptedPrivateKeyInfo)
			obj = ((PKCS8EncryptedPrivateKeyInfo) obj).decryptPrivateKeyInfo(
					new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password.getPassword()));
		if (obj instanceof PEMKeyPair)
			return converter.getKeyPair((PEMKeyPair) obj).getPrivate();
		if (obj instanceof PrivateKeyInfo)
			return converter.getPrivateKey((PrivateKeyInfo) obj);
		throw new IllegalArgumentException("No private key in PEM");
	}
}
