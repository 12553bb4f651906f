package com.lordara.inibase.config;

/**
 * 설정 정보를 읽거나 변환할 때 발생하는 예외
 */
public class ConfigException extends JengaException {

	/**
	 * ErrorMessage를 생성하는 생성자
	 *
	 * @param errorMessage ErrorMessage String
	 */
	public ConfigException(String errorMessage) {
		super(errorMessage);
	}

	/**
	 * 에러 메시지와 원인 예외를 통한 예외 객체를 생성하는 생성자
	 *
	 * @param  errorMessage ErrorMessage String
	 * @param  exception Java Exception
	 */
	public ConfigException(String errorMessage, Exception exception) {
		super(errorMessage, exception);
	}
}
