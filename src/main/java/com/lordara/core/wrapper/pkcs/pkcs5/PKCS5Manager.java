package com.lordara.core.wrapper.pkcs.pkcs5;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>PKCS#5 (RFC 2898) 패스워드 기반 키 유도: PBKDF1 과 PBKDF2</p>
 */
public class PKCS5Manager
{
	/** PBKDF1 이 만드는 키 길이(바이트): SEED/ARIA 128 비트 키 */
	private static final int PBKDF1_KEY_LENGTH = 16;

	/**
	 * <p>PBKDF1: hash(password || salt) 를 iteration 번 반복한 값의 앞 16 바이트</p>
	 */
	public byte[] createDerivedKey1(byte[] salt, String password, String hashAlg, int iteration) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance(hashAlg);
		md.update(password.getBytes());
		md.update(salt);
		byte[] t = md.digest();
		for (int i = 1; i < iteration; i++)
			t = md.digest(t);
		byte[] key = new byte[PBKDF1_KEY_LENGTH];
		System.arraycopy(t, 0, key, 0, key.length);
		return key;
	}

	/**
	 * <p>PBKDF2: HMAC-hashAlg 를 PRF 로 keyLen 바이트의 키를 만든다.</p>
	 */
	public byte[] createDerivedKey2(byte[] salt, String password, String hashAlg, int iteration, int keyLen) throws Exception
	{
		Mac prf = Mac.getInstance("Hmac" + hashAlg.replace("-", ""));
		prf.init(new SecretKeySpec(password.getBytes(), prf.getAlgorithm()));
		int hLen = prf.getMacLength();
		byte[] key = new byte[keyLen];
		for (int block = 1, off = 0; off < keyLen; block++, off += hLen) {
			prf.update(salt);
			byte[] u = prf.doFinal(new byte[] { (byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block });
			byte[] t = u.clone();
			for (int i = 1; i < iteration; i++) {
				u = prf.doFinal(u);
				for (int j = 0; j < hLen; j++)
					t[j] ^= u[j];
			}
			System.arraycopy(t, 0, key, off, Math.min(hLen, keyLen - off));
		}
		return key;
	}
}
