package com.lordara.inibase.config;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * JengaException
 */
public class JengaException extends java.lang.Exception
 {
	private String errorCode    = null;
	private String errorMessage = null;
	private java.lang.Throwable exception    = null;
	private String errorType    = null;
	private String programID    = null;
	/**
	 * Loaded once at class initialisation. If the bundle is missing, getBundle throws
	 * MissingResourceException and the class fails to initialise.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.lordara.jenga.Message",Locale.getDefault());

	/**
	  * 기본 생성자
	  */
	public JengaException() {}
	/**
	 * ErrorMessage를 생성하는 생성자
	 *
	 * @param errorMessage ErrorMessage String
	 */

	public JengaException(String errorMessage) { super(errorMessage); }
	/**
	 * 원인 예외로 예외 객체를 생성하는 생성자
	 *
	 * @param exception Java Exception
	 */

	public JengaException(Exception exception) {
		// A null argument throws NullPointerException here. A cause with no message gives a null
		// message.
		this(exception.getMessage());
		// The cause is kept in a field of this class, not passed to the superclass, so getCause()
		// returns null and only causeException() returns it.
		this.exception = exception;
	}
	/**
	 * 에러 메시지와 원인 예외를 통한 예외 객체를 생성하는 생성자
	 *
	 * @param  errorMessage ErrorMessage String
	 * @param  exception Java Exception
	 */

	public JengaException(String errorMessage, Exception exception) {
		this(errorMessage);
		this.exception = exception;
	}

	/**
	 * Return Exception Object
	 */
	public java.lang.Throwable causeException() { return exception; }

	/**
	 * Return Exception Information
	 */
	public String causeExceptionInfo() { return null; }

	/**
	 * ErrorCode 설정
	 *
	 * @param  errorCode Error Code
	 */
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

	/**
	 * ErrorCode 리턴
	 */
	public String getErrorCode() { return errorCode; }

	/**
	 * ErrorMessage 설정
	 *
	 * @param  errorMessage Error메세지
	 */
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

	/**
	 * ErrorMessage 리턴
	 */
	public String getErrorMessage() {
		if( bundle==null ) return "Jenga Message is empty";
		try{
				// A code absent from the bundle makes getString throw, and the code itself is
				// returned. errorMessage, which only setErrorMessage sets, is used when the code
				// is null. If both are unset the result is "JengaException : null : No text
				// available".
				String temp = getErrorCode() == null ? null : bundle.getString(getErrorCode());
				if(temp!=null) return temp;
				else
				return errorMessage!=null&&!errorMessage.equals("")?
				errorMessage
				:"JengaException : "+getErrorCode()+" : No text available" ;
		}catch(MissingResourceException mre) {
			mre.printStackTrace();
			return getErrorCode();
		}
	}

}
