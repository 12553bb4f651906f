package com.lordara.core.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

import com.lordara.provider.crypto.LordaraProvider;

/**
 * 전자서명 생성/검증 클래스.
 * 알고리즘은 "SHA256withRSA" 같은 서명 알고리즘 이름이나 "SHA256" 같은 해시 이름으로 준다.
 * 해시 이름만 주면 키의 알고리즘을 붙인다.
 */
public class INISignature extends CryptoVerification {

	/*
	 * Default provider(Lordara)를 이용한 서명 검증 메서드.
	 */
	public boolean doVerify(PublicKey key, byte[] data, byte[] sig, String alg) throws Exception {
		Signature signature = Signature.getInstance(getSignatureAlg(alg, key.getAlgorithm()), LordaraProvider.NAME);
		signature.initVerify(key);
		signature.update(data);
		return signature.verify(sig);
	}

	/*
	 * Default provider(Lordara)를 이용한 서명 생성 메서드.
	 */
	public byte[] doSign(PrivateKey key, byte[] data, String alg) throws Exception {
		return doSign(key, data, alg, LordaraProvider.NAME);
	}

	/*
	 * provider를 이용한 서명 생성 메서드.
	 */
	public byte[] doSign(PrivateKey key, byte[] data, String alg, String provider) throws Exception {
		Signature signature = Signature.getInstance(getSignatureAlg(alg, key.getAlgorithm()), provider);
		signature.initSign(key);
		signature.update(data);
		return signature.sign();
	}

	private static String getSignatureAlg(String alg, String keyAlg) {
		if (alg.toUpperCase().indexOf("WITH") >= 0)
			return alg;
		return alg.replace("-", "") + "with" + ("EC".equals(keyAlg) ? "ECDSA" : keyAlg);
	}
}
