package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체로 변환하거나 ASN.1 객체에서 값을 읽어 들일 수 있는 구조체(AlgorithmID, Attribute 등).
 */
public interface ASN1Structure {

	/**
	 * 주어진 ASN.1 객체에서 이 구조체의 값을 읽어 들인다.
	 * @param asn1 복호화된 ASN.1 객체
	 * @throws ASN1Exception 구조가 맞지 않는 경우
	 */
	public void decode(ASN1 asn1) throws ASN1Exception;

	/**
	 * 이 구조체를 ASN.1 객체로 변환한다.
	 * @return 이 구조체를 나타내는 ASN.1 객체
	 */
	public ASN1 toASN1();
}
