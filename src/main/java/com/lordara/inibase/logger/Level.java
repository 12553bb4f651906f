package com.lordara.inibase.logger;

/**
* <pre>
* class Level
* 
* 1.Comment 
* 로그 레벨. log4j 의 레벨에 WARN 과 INFO 사이의 NOTICE 를 더한다.
* </pre>
*/
public class Level extends org.apache.log4j.Level {

	/**
	 * This lies between log4j's WARN (30000) and INFO (20000), so a NOTICE threshold passes WARN
	 * and NOTICE but not INFO.
	 */
	public static final int NOTICE_INT = 25000;

	public static final Level OFF = new Level(OFF_INT, "OFF", 0);
	public static final Level FATAL = new Level(FATAL_INT, "FATAL", 0);
	public static final Level ERROR = new Level(ERROR_INT, "ERROR", 3);
	public static final Level WARN = new Level(WARN_INT, "WARN", 4);
	public static final Level NOTICE = new Level(NOTICE_INT, "NOTICE", 5);
	public static final Level INFO = new Level(INFO_INT, "INFO", 6);
	public static final Level DEBUG = new Level(DEBUG_INT, "DEBUG", 7);
	public static final Level ALL = new Level(ALL_INT, "ALL", 7);

	protected Level(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * 설정 파일의 "NOTICE#com.lordara.inibase.logger.Level" 값을 레벨로 바꿀 때 log4j 가 부른다.
	 */
	public static org.apache.log4j.Level toLevel(String sArg, org.apache.log4j.Level defaultLevel) {
		// Only NOTICE is handled here. Other names return log4j's own Level constants, not this
		// class's.
		if (sArg != null && sArg.trim().equalsIgnoreCase("NOTICE"))
			return NOTICE;
		return org.apache.log4j.Level.toLevel(sArg, defaultLevel);
	}
}
