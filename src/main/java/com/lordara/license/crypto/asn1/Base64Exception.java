package com.lordara.license.crypto.asn1;

import java.io.IOException;

/**
 * Base64 부호화 데이터가 올바르지 않을 때 던지는 예외.
 * 스트림({@link Base64InputStream})에서 발생하므로 <code>IOException</code>을 확장한다.
 */
public class Base64Exception extends IOException {

	private static final long serialVersionUID = -4370112530186264917L;

	/**
	 * 오류 메시지로 예외를 생성한다.
	 * @param msg 오류 메시지
	 */
	public Base64Exception(String msg) {
		super(msg);
	}
}
