/*
 * Wraps one shared SMLogger with static methods and keeps static flags that tell callers which
 * levels are on. init passes the level and path to the SMLogger, then clears every flag and, when
 * the level parses as an integer, sets each flag whose threshold it reaches: 1 fatal, 2 error, 3
 * warn, 4 notice, 5 info, 6 debug. The constructor only runs that static init, so every instance
 * and caller share the same flags and logger. The logging methods forward to the SMLogger without
 * checking the flags; callers test isDebug and the like themselves.
 */
package com.lordara.core.e2e;

public class IniPluginLogger {
	public static SMLogger log = new SMLogger("IniPluginExtE2E");

	private static boolean flagFatal = false;
	private static boolean flagError = false;
	private static boolean flagWarn = false;
	private static boolean flagNotice = false;
	private static boolean flagInfo = false;
	private static boolean flagDebug = false;

	public static boolean isFatal() {
		return flagFatal;
	}

	public static boolean isError() {
		return flagError;
	}

	public static boolean isWarn() {
		return flagWarn;
	}

	public static boolean isNotice() {
		return flagNotice;
	}

	public static boolean isInfo() {
		return flagInfo;
	}

	public static boolean isDebug() {
		return flagDebug;
	}
	
	public IniPluginLogger(String loglevel, String config) {
		init(loglevel, config);

	}

	public static void init(String loglevel, String logpath) {
		log.configure(loglevel, logpath);
		flagFatal = false;
		flagError = false;
		flagWarn = false;
		flagNotice = false;
		flagInfo = false;
		flagDebug = false;
		try {
			// A non-numeric level throws here and the empty catch leaves every flag false,
			// although the SMLogger has already been configured with that level.
			int level = Integer.parseInt(loglevel);
			// For level 3 only the last three checks pass, turning on warn, error and fatal.
			if (level >= 6) {
				flagDebug = true;
			}
			if (level >= 5) {
				flagInfo = true;
			}
			if (level >= 4) {
				flagNotice = true;
			}
			if (level >= 3) {
				flagWarn = true;
			}
			if (level >= 2) {
				flagError = true;
			}
			if (level >= 1) {
				flagFatal = true;
			}
		} catch (Exception ex) {
			
		}
		
	}

	public static void fatal(String cid, String sid, String key, String msg) {
		log.fatal(cid, sid, key, msg);
	}

	public static void error(String cid, String sid, String key, String msg) {
		log.error(cid, sid, key, msg);
	}

	public static void warn(String cid, String sid, String key, String msg) {
		log.warn(cid, sid, key, msg);
	}

	public static void notice(String cid, String sid, String key, String msg) {
		log.notice(cid, sid, key, msg);
	}

	public static void info(String cid, String sid, String key, String msg) {
		log.info(cid, sid, key, msg);
	}

	public static void debug(String cid, String sid, String key, String msg) {
		log.debug(cid, sid, key, msg);
	}
}
