package com.lordara.license.crypto.asn1;

/**
 * ASN.1 객체가 인코딩되기 직전에 통보를 받는 객체.
 * {@link ASN1#addNotifier(ASN1Notifier, int)}로 등록한다.
 */
public interface ASN1Notifier {

	/**
	 * 등록된 ASN.1 객체가 인코딩되기 직전에 호출된다.
	 * @param asn1 인코딩될 ASN.1 객체
	 * @param id 등록할 때 지정한 아이디
	 * @throws ASN1Exception 통보 처리 중 오류시
	 */
	public void callNotified(ASN1 asn1, int id) throws ASN1Exception;
}
