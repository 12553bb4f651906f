package com.lordara.license.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 4226 HOTP(HMAC-Based One-Time Password) 생성기. HMAC-SHA1을 사용한다.
 * 
 */
public class HOTP {

	// 0 1 2 3 4 5 6 7 8 9
	private static final int[] doubleDigits = { 0, 2, 4, 6, 8, 1, 3, 5, 7, 9 };

	// 0 1 2 3 4 5 6 7 8
	private static final int[] DIGITS_POWER = { 1, 10, 100, 1000, 10000,
			100000, 1000000, 10000000, 100000000 };

	/**
	 * 신용카드 번호 방식(Luhn)의 체크섬 숫자를 계산한다.
	 * 
	 * @param num
	 *            체크섬을 계산할 수
	 * @param digits
	 *            num의 자릿수
	 * @return 체크섬 숫자
	 */
	private static int calcChecksum(long num, int digits) {
		boolean doubleDigit = true;
		int total = 0;
		while (0 < digits--) {
			int digit = (int) (num % 10);
			num /= 10;
			if (doubleDigit) {
				digit = doubleDigits[digit];
			}
			total += digit;
			doubleDigit = !doubleDigit;
		}
		int result = total % 10;
		if (result > 0) {
			result = 10 - result;
		}
		return result;
	}

	private static byte[] hmacSha1(byte[] keyBytes, byte[] text)
			throws GeneralSecurityException {
		Mac hmacSha1 = Mac.getInstance("HmacSHA1");
		hmacSha1.init(new SecretKeySpec(keyBytes, "RAW"));
		return hmacSha1.doFinal(text);
	}

	/**
	 * HOTP 값을 생성한다.
	 * 
	 * @param secret
	 *            공유 비밀키
	 * @param movingFactor
	 *            매번 바뀌는 카운터 값
	 * @param codeDigits
	 *            체크섬을 제외한 OTP 자릿수
	 * @param addChecksum
	 *            OTP 뒤에 체크섬 숫자를 붙일지 여부
	 * @param truncationOffset
	 *            0 ~ (HMAC 길이 - 5) 사이이면 고정 절단 위치, 그 외에는 동적 절단
	 * @return 앞자리를 0으로 채운 (codeDigits [+1]) 자리 숫자 문자열
	 */
	public String generateOTP(byte[] secret, long movingFactor,
			int codeDigits, boolean addChecksum, int truncationOffset) {
		int digits = addChecksum ? (codeDigits + 1) : codeDigits;

		// 카운터를 8바이트 빅엔디언으로 만든다.
		byte[] text = new byte[8];
		for (int i = text.length - 1; i >= 0; i--) {
			text[i] = (byte) (movingFactor & 0xff);
			movingFactor >>= 8;
		}

		byte[] hash;
		try {
			hash = hmacSha1(secret, text);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e.toString());
		}

		// 동적 절단(dynamic truncation)
		int offset = hash[hash.length - 1] & 0xf;
		if ((0 <= truncationOffset) && (truncationOffset < (hash.length - 4))) {
			offset = truncationOffset;
		}
		int binary = ((hash[offset] & 0x7f) << 24)
				| ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8)
				| (hash[offset + 3] & 0xff);

		int otp = binary % DIGITS_POWER[codeDigits];
		if (addChecksum) {
			otp = (otp * 10) + calcChecksum(otp, codeDigits);
		}

		StringBuffer result = new StringBuffer(Integer.toString(otp));
		while (result.length() < digits) {
			result.insert(0, "0");
		}
		return result.toString();
	}
}
