package com.lordara.core;

import com.lordara.core.crypto.CryptoVerification;
import com.lordara.core.util.TimeServerClient;
import com.lordara.inibase.logger.Logger;
import com.lordara.pki.INISAFEPKI;
import com.lordara.provider.crypto.LordaraProvider;

import java.lang.reflect.Method;
import java.net.SocketException;

/**
 * 
 * INISAFE Core 클래스와 버전 정보등을 설정하기 위한 클래스입니다.<br/>
 * INISAFE Core를 통해서 로거 생성하거나, INISAFE Core의 버전 등을 확인할 수 있습니다.
 * 
 */
public class INISAFECore extends CryptoVerification {

	/** Crypto 모드 설정 (true : 비검증 모드, false : 검증 모드) */
	public static boolean changeMode = true; 
	
	/** Crypto 프로바이더 기본 모드 환경 설정 */
	public static boolean cryptoMode = true;

	/**
	 * Returned by getVersion.
	 */
	private static String version = "2.2.7";

	private static String BuildDate = "2015.08.03";

	private static final String PRODUCT_NAME = "INISAFECore for Java";

	/** 로그 사용 유무 */
	public static boolean isCoreLog = false;

	/** 로그객체 */
	public static Logger CoreLogger  = null;
	
	/** NTP 환경설정 (NTP 서비스를 받을 수 있는 환경인지 체크) */
	public static boolean NTPUseable = false;
	
	/** NTP 서버에서 받아온 시간 값 */
	public static long getTimeServer = 0;
	
	/** NTP 시간과 시스템 시간의 차이 값 */
	public static long diffTime = 0;
	
	/** 로그 레벨 정의 */
	static public final int FATAL = 0;
	/**
	 * Log levels for CoreLogger(int, String). They run from 0 (FATAL) to 4 (DEBUG). Any other
	 * value logs nothing.
	 */
	static public final int ERROR = 1;
	static public final int WARN = 2;
	static public final int INFO = 3;
	static public final int DEBUG = 4;

	/** INISAFE Core Version을 확인합니다. */
	public static String getVersion() {
		return version;
	}

	/** INISAFE Core Product Name을 확인합니다. */
	public static String getProductName() {
		return PRODUCT_NAME;
	}

	/** Crypto 모드를 설정합니다.(true : 비검증 모드, false : 검증 모드) */
	public static void setChangeMode(boolean b){
		// The flag is stored before the switch is attempted. It keeps the requested value even if
		// the switch fails.
		changeMode = b;
		
		if(changeMode){
			CryptoVerification.changeNoProvenMode();
		}
		else{
			CryptoVerification.changeProvenMode();
		}
	}
	
	/** Crypto Version을 확인합니다. */
	public static String getCryptoVersion() {
		return LordaraProvider.VERSION;
	}

	/** PKI Version을 확인합니다. */
	public static String getPKIVersion() {
		return INISAFEPKI.getVersion();
	}
	
	/** Crypto Provider 를 확인합니다. */
	public static LordaraProvider getLordaraProvider(){
		// Each call returns a new instance. It is not the instance registered with Security.
		return new LordaraProvider();
	}
	
	/** Crypto Provider 이름을 확인합니다. */
	public static String getProviderName(){
		return LordaraProvider.NAME;
	}
	
	/** Logger 설정 합니다. */
	public static void setCoreLogger(Logger logger) {
		// Logging through CoreLogger(int, String) stays off until this is called.
		isCoreLog = true;
		INISAFECore.CoreLogger = logger;
	}
	
	/** 로그 암호화 설정 합니다. */
	public static void setEnryptLogger(boolean encrypt) {
		Logger.setEnryptLogger(encrypt);
	}
	
	/** Core 내부 로그를 설정하실수 있습니다. */
	public static void CoreLogger(int logLevel, String str) {
		// Does nothing until setCoreLogger has been called. Every message gets the "[CoreLog] "
		// prefix.
		if (isCoreLog) {
			if (logLevel == FATAL) {
				CoreLogger.fatal("[CoreLog] "+str);
			} else if (logLevel == ERROR) {
				CoreLogger.error("[CoreLog] "+str);
			} else if (logLevel == WARN) {
				CoreLogger.warn("[CoreLog] "+str);
			} else if (logLevel == INFO) {
				CoreLogger.info("[CoreLog] "+str);
			} else if (logLevel == DEBUG) {
				CoreLogger.debug("[CoreLog] "+str);
			}
		}
	}
	
	/** INISAFE 환경에 따른 Crypto Status를 확인합니다.*/
	public static String getCryptoStatus() {
		try {
			
            System.out.println("com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE : "+com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE);
			String className = "com.lordara.cryptox.SelfTest";
			
			// This is an exact double comparison. 4.1 and 4.0 select a class; any other version
			// keeps the cryptox default.
			if (com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE == 4.1) {
				className = "com.lordara.provider.crypto.SelfTest";
			} else if (com.lordara.provider.crypto.LordaraProvider.VERSION_DOUBLE == 4.0) {
				className = "com.lordara.cryptox.SelfTest";
			}
			
			Class clsObject = Class.forName(className);
			// A null parameter list means the no-argument getStateString. The null target in
			// invoke means a static call.
			Method mthod = clsObject.getMethod("getStateString", null);
			return (String)mthod.invoke(null, null);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Any failure (missing class, missing method, a non-String result) ends here with an empty
		// string.
		return "";
	}
	
	/** 서비스 환경이 NTP 서비스를 받을 수 있는 환경인지를 확인합니다.*/
	public static boolean NTPEnable() {
		return NTPUseable;
	}
	
	/** NTP 로 받아온 시간값을 알 수 있다.*/
	public static long getNTPValue() {
		return getTimeServer;
	}
	
	/** NTP 로 받아온 시간값과 실제 시스템 상의 시간에 대하여 시간 지연값을 알 수 있다.*/
	public static long getNTPnSysTimeDiff() {
		return diffTime;
	}
	
	/** 서비스 환경의 정보에 따라 NTP를 초기화 할 수 있다.*/
	public static void INISAFECoreNTPInit(String IP, int port) {
		// The flag is set before contacting the server. Only a SocketException from the
		// constructor clears it.
		NTPUseable = true;
		long currentTime = 0;
		TimeServerClient ts = null;
		
		try {
			ts = new TimeServerClient(IP, port);
		} catch (SocketException e) {
			e.printStackTrace();
			NTPUseable = false;
			return;
		}
		getTimeServer = ts.getTimefromTimeServer();
		currentTime = System.currentTimeMillis();
		// A positive value means the server clock is ahead of the local clock. For example, 1000
		// server minus 400 local gives 600 ms.
		diffTime = getTimeServer - currentTime;
	}
}
