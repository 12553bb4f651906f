package com.lordara.license.cons;

/**
 * Panel 출력의 머리말과 입력 대기 문자열을 정하는 장식자.
 * 
 */
public interface PanelDecor {

	/**
	 * Panel의 구성요소를 출력하기 전에 출력할 머리말을 반환한다.
	 * 
	 * @return 머리말 문자열
	 */
	public String getHeadString();

	/**
	 * 사용자 입력을 받기 직전에 출력할 문자열을 반환한다.
	 * 
	 * @return 입력 대기 문자열
	 */
	public String getInputReadyString();
}
