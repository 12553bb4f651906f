/*
 * Defines the checked exception the license code throws. It carries an integer code, and the
 * default text for that code is looked up in a static message table and put after a "[code]"
 * prefix.
 */
package com.lordara.license;

/**
 * 라이센스 처리중 예외 발생시 함께 전달되는
 * 예외 클래스입니다. 
 */
public class LicenseException extends Exception {
	
	private static final long serialVersionUID = -7531133894289209943L;
	
	/**
	 * Counter seeded at 20 that each constant below increments, so UNKNOWN_ERROR is 21 and
	 * INVALID_LICENSEFILE is 29. After class initialization it holds the highest code.
	 */
	static int CNT_HELPER = 20;

	/*-------------------------------------------------------------------*/
	/*	ERROR CODE CONSTANT 					    	 		
	/*-------------------------------------------------------------------*/
	public static final int UNKNOWN_ERROR					= ++ CNT_HELPER;
	public static final int NOT_EXIST_FILE					= ++ CNT_HELPER;
	public static final int INVALID_SIGN					= ++ CNT_HELPER;
	public static final int NOT_GRATED_HOST					= ++ CNT_HELPER;
	public static final int NOT_VALID_DATE					= ++ CNT_HELPER;
	public static final int NOT_GRANTED_ACCESS				= ++ CNT_HELPER;
	public static final int INVALID_JAR_SIGN				= ++ CNT_HELPER;
	public static final int INVALID_PRODUCT					= ++ CNT_HELPER;
	public static final int INVALID_LICENSEFILE				= ++ CNT_HELPER;
	
	int errCode = 0;

	
	/**
	 * Must stay above the static block because static initializers run in text order, and a null
	 * assignment placed after msgInit() would wipe the filled table.
	 */
	static String[] errMsg = null ;
	static {
		msgInit();	
	}
	
	
	
	private static final void msgInit() {
		// Sized CNT_HELPER+1 so that the highest code, 29, is a valid index; slots 0 to 20 stay
		// null.
		errMsg = new String[CNT_HELPER+1];
		errMsg[UNKNOWN_ERROR]  			= "Unexpected error";
		errMsg[NOT_EXIST_FILE]  		= "라이센스 파일이 존재하지 않습니다";
		errMsg[INVALID_SIGN]   			= "라이센스 파일의 전저서명이 올바르지 않습니다";
		errMsg[NOT_GRATED_HOST] 		= "라이센스 정책에 포함된 호스트가 아닙니다";
		errMsg[NOT_VALID_DATE] 			= "라이센스 정책의 유효기간이 만료되었습니다";
		errMsg[NOT_GRANTED_ACCESS]  	= "라이센스 정책에 허가된 접근이 아닙니다";
		errMsg[INVALID_JAR_SIGN]  		= "제품의 전자서명이 올바르지 않습니다";
		errMsg[INVALID_PRODUCT]  		= "라이센스 정책에 포함된 제품이 아닙니다";
		errMsg[INVALID_LICENSEFILE] 	= "잘못된 라이센스 파일입니다";
	}


	/**
	 * 생성자 : 예외 코드에 해당하는 기본 예외 메시지로 예외를 생성 
	 */
	public LicenseException(int code) {
		super("["+code+"] " + errMsg[code]);
		errCode = code;
	}
	
	/**
	 * 생성자 : 기본 제공된 예외 메시지에 전달된 인자 메시지를 덧붙여 예외 메시지를 생성 
	 */
	public LicenseException(int code, String msg) {
		super("["+code+"] " + errMsg[code] + " (" + msg + ")");
		errCode = code;
	}
	
	/**
	 * 예외 코드 값을 반환 
	 */
	public int getErrorCode() {
		return errCode;
	}
}
