package com.lordara.core.wrapper.pkcs.pkcs7;

/**
 * <p>PKCS#7 내부 프로토콜 관리 Manager. PKCS7Factory 가 생성한다.</p>
 */
public class PKCS7Manager
{
}
