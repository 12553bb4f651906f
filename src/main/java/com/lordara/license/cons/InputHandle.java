package com.lordara.license.cons;

import java.io.IOException;

/**
 * 콘솔 시스템이 사용자 입력을 한 줄 단위로 읽어 들이는 입력 핸들.
 * 
 */
public interface InputHandle {

	/**
	 * 사용자 입력 한 줄을 읽는다.
	 * 
	 * @return 줄바꿈 문자를 제외한 입력 문자열. 입력의 끝이면 null
	 * @throws IOException
	 *             콘솔 장치 읽기 에러 발생
	 */
	public String readLine() throws IOException;
}
