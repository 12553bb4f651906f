package com.lordara.license.crypto.asn1;

/**
 * ASN.1 부호화 관련 클래스({@link ASN1Type}, {@link DERInputStream})가 공유하는 표식 인터페이스.
 */
public interface ASN1Constant {
}
