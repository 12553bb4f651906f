package com.lordara.inibase.logger;

import org.apache.log4j.LogManager;

/**
* <pre>
* class Logger
* 
* 1.Comment 
* INILog4J 의 Logger. 로그 처리는 reload4j(log4j 1.2) 에 맡기고, NOTICE 레벨을 추가한다.
* </pre>
*/
public class Logger extends org.apache.log4j.Logger {

	private static final String FQCN = Logger.class.getName();

	static final com.lordara.inibase.logger.spi.LoggerFactory FACTORY = new DefaultCategoryFactory();

	private static volatile boolean encryptLogger = false;

	protected Logger(String name) {
		super(name);
	}

	public static Logger getLogger(String name) {
		return (Logger) LogManager.getLogger(name, FACTORY);
	}

	public void notice(Object message) {
		notice(message, null);
	}

	public void notice(Object message, Throwable t) {
		if (repository.isDisabled(Level.NOTICE.toInt()))
			return;
		if (Level.NOTICE.isGreaterOrEqual(getEffectiveLevel()))
			forcedLog(FQCN, Level.NOTICE, message, t);
	}

	/**
	 * 로그 암호화 사용 여부 설정
	 */
	public static void setEnryptLogger(boolean encrypt) {
		encryptLogger = encrypt;
	}
}
