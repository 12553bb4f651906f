package com.lordara.license;

import java.io.OutputStream;

/**
 * 
 * 라이센스 정책에 따라 제품 사용 가능 여부를 검증하는 검증자입니다.<br>
 * {@link LicenseManager#getVerifier(String, String)}로 얻습니다.
 * 
 */
public interface LicenseVerifier {

	/**
	 * 라이센스 정책에 포함된 검증 항목을 수행합니다.
	 * @throws LicenseException - 라이센스 정책에 맞지 않는 경우
	 */
	public void doVerify() throws LicenseException;

	/**
	 * 검증 중 경고 메시지를 출력할 스트림을 설정합니다.
	 * @param out 메시지를 출력할 스트림
	 */
	public void setOut(OutputStream out);
}
