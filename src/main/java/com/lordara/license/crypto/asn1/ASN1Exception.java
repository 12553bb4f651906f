package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체의 생성, 부호화, 복호화 중 오류가 발생했을 때 던지는 예외.
 */
public class ASN1Exception extends Exception {

	private static final long serialVersionUID = 3519306325612390241L;

	/**
	 * 오류 메시지로 예외를 생성한다.
	 * @param msg 오류 메시지
	 */
	public ASN1Exception(String msg) {
		super(msg);
	}
}
