package com.lordara.core.x509;

/**
 * <p>OCSP를 이용한 인증서 검증 실패 시 발생되는 예외.</p>
 * <p>Thrown when the cert is not verified using OCSP.</p>
 */
public class OCSPException extends Exception {

	/**
	 * This stays null unless the (errorCode, msg) constructor is used, so getErrorCode returns
	 * null for every other constructor.
	 */
	private String code;


	/**
	 * Constructor.
	 */
	public OCSPException(){ super(); }

	/**
	 * Constructor.
	 * @param msg 예외 메시지 <p>exception message</p>
	 */
	public OCSPException(String msg){ super(msg); }
	
	/**
	 * Constructor.
	 * @param msg 예외 메시지 <p>exception message</p>
	 * @param errorCode 예외 코드 <p>exception code</p>
	 */
	public OCSPException(String errorCode,String msg){ 
		// The error code comes first and the message second, which is the reverse of the usual
		// (message, code) order.
		super(msg); this.code = errorCode;
	}

	/**
	 * Constructor
	 * @param e 예외 <p>exception</p>
	 */
	public OCSPException(Exception e){ super(e.toString()); }

	/**
	 * 예외 유형에 대한 에러 코드 값을 반환한다.
	 * 
	 * @return 에러 코드 값
	 */
	public String getErrorCode(){ return this.code; }
}
