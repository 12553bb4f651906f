package com.lordara.license.cons;

import java.io.IOException;

/**
 * 콘솔 시스템이 Panel과 Component를 출력하는 데 사용하는 출력 핸들.
 * 
 */
public interface OutputHandle {

	/**
	 * 문자열을 줄바꿈 없이 출력한다.
	 * 
	 * @param line
	 *            출력할 문자열
	 * @throws IOException
	 *             콘솔 장치 쓰기 에러 발생
	 */
	public void print(String line) throws IOException;

	/**
	 * 문자열을 출력하고 줄을 바꾼다.
	 * 
	 * @param line
	 *            출력할 문자열
	 * @throws IOException
	 *             콘솔 장치 쓰기 에러 발생
	 */
	public void println(String line) throws IOException;
}
