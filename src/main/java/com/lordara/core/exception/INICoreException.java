package com.lordara.core.exception;

/**
 * core 패키지의 암호/인증서 처리 중 발생하는 예외.
 * 원인 예외와 에러 코드를 가진다.
 */
public class INICoreException extends Exception {

	private static final long serialVersionUID = 1L;

	private String errorCode;

	public INICoreException() {
	}

	public INICoreException(String msg) {
		super(msg);
	}

	public INICoreException(Throwable cause) {
		super(cause);
	}

	/**
	 * 에러코드를 설정한다.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 에러코드를 반환한다.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
