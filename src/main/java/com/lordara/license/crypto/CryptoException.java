package com.lordara.license.crypto;

/**
 * 라이센스 암호 모듈(키, 서명, RSA 암복호화)에서 오류가 발생했을 때 던지는 예외.
 * 
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = -2270818520383398462L;

	/**
	 * 오류 메시지로 예외를 생성한다.
	 * 
	 * @param msg
	 *            오류 메시지
	 */
	public CryptoException(String msg) {
		super(msg);
	}
}
