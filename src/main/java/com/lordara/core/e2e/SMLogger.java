/*
 * Wraps a logger from the inibase logging package so that each message starts with a bracketed
 * client, server and keyword tag. When the class loads, it registers a console appender for the
 * SM.Adaptor logger. Each instance holds a logger named after its log_name plus ".log", and
 * configure builds properties that give that name a daily rolling file under a chosen directory.
 * convertLevel maps level names or the digits 0 to 6 to Level values and is shared by configure
 * and setLevel; log dispatches on the same numbers. Exceptions from logging calls are printed to
 * standard output instead of being thrown.
 */
package com.lordara.core.e2e;

import com.lordara.inibase.logger.Level;
import com.lordara.inibase.logger.Logger;
import com.lordara.inibase.logger.PropertyConfigurator;

import java.util.Properties;
import java.util.StringTokenizer;

public class SMLogger {
	private static String SM_ROOT_Logger			= "SM.Adaptor";
	/**
	 * Written as the additivity property for both the class-load console setup and every file
	 * setup made by configure.
	 */
	private static String SM_Additivity				= "false";

	private static String SM_APPENDER_FileAppender				= "com.lordara.inibase.logger.DailyRollingFileAppender";
	private static String SM_APPENDER_ConsolAppender			= "com.lordara.inibase.logger.ConsoleAppender";
	private static String SM_APPENDER_PatternLayout				= "com.lordara.inibase.logger.PatternLayout";
	private static String SM_APPENDER_Layout_ConversionPattern 	= "[%-6p %d{yyyy-MM-dd HH:mm:ss}]%m%n";
	private static String SM_APPENDER_DatePattern				= "'.'yyyy-MM-dd";
	private static String SM_APPENDER_Append					= "true";

	/**
	 * Level given to the SM.Adaptor logger at class load, before any instance exists.
	 */
	private static Level SM_LOG_Level		= Level.INFO;

	/**
	 * Runs once at class load and gives the SM.Adaptor logger this level and a console appender;
	 * an exception from the configurator is ignored, so the class still loads.
	 */
	static 
	{
		try {
			Properties prop = new Properties();

			// The value joins the level with the appender name, and the appender name reuses the
			// logger name.
			prop.setProperty("inilog4j.logger." + SM_ROOT_Logger, SM_LOG_Level + ", " + SM_ROOT_Logger);
			prop.setProperty("inilog4j.additivity." + SM_ROOT_Logger, SM_Additivity);
			prop.setProperty("inilog4j.appender." + SM_ROOT_Logger, SM_APPENDER_ConsolAppender);
			prop.setProperty("inilog4j.appender." + SM_ROOT_Logger + ".layout", SM_APPENDER_PatternLayout);
			prop.setProperty("inilog4j.appender." + SM_ROOT_Logger + ".layout.ConversionPattern", SM_APPENDER_Layout_ConversionPattern);
			PropertyConfigurator.configure(prop);
		} catch (Exception e) {
		}
	}

	private String log_name		= "";
	/**
	 * Holds the directory plus log_name without any suffix; configure adds ".log" only when it
	 * writes the File property.
	 */
	private String log_appender_File = "";
	/**
	 * Stays null until configure or setLevel stores a converted level, so the first setLevel call
	 * always counts as a change.
	 */
	private Level log_level = null;
	private Logger ADlog = null;

	/**
	 * Uses the logger SM.Adaptor.log, which is the root name plus the same ".log" suffix that
	 * configure appends, so properties from configure target this logger.
	 */
	public SMLogger() {
		this.log_name = SM_ROOT_Logger;
		this.ADlog = Logger.getLogger(log_name+".log");
	}

	public SMLogger(String log_name) {
		this.log_name = log_name;
		this.ADlog = Logger.getLogger(log_name+".log");
	}

	/**
	 * Passes a configuration file path straight to the configurator and leaves log_level
	 * unchanged.
	 */
	public void configure(String file) {
		PropertyConfigurator.configure(file);
	}

	/**
	 * Sets up file logging for this instance. For example, log_name "app" and log_dir "logs" give
	 * the File property logs/app.log and the logger key app.log.
	 */
	public void configure(String log_level, String log_dir) {
		this.log_level = convertLevel(log_level);
		this.log_appender_File = log_dir+"/"+log_name;
		try {
			Properties prop = new Properties();
			String msg = "level("+this.log_level+"), file("+this.log_appender_File+")";
			// Written through this instance before the new properties are applied, tagged
			// [log_name][SM.Adaptor][configure].
			info(log_name, SM_ROOT_Logger, "configure", msg);

			// This must match the name the constructors passed to Logger.getLogger, or the file
			// settings would apply to a different logger.
			String log_name2 = log_name + ".log";

			prop.setProperty("inilog4j.logger." + log_name2, (this.log_level + "," + log_name2));
			prop.setProperty("inilog4j.additivity." + log_name2, SM_Additivity );
			prop.setProperty("inilog4j.appender." + log_name2, SM_APPENDER_FileAppender);
			prop.setProperty("inilog4j.appender." + log_name2 + ".layout", SM_APPENDER_PatternLayout);
			prop.setProperty("inilog4j.appender." + log_name2 + ".layout.ConversionPattern", SM_APPENDER_Layout_ConversionPattern);
			prop.setProperty("inilog4j.appender." + log_name2 + ".Append", SM_APPENDER_Append);
			prop.setProperty("inilog4j.appender." + log_name2 + ".File", this.log_appender_File+".log");
			PropertyConfigurator.configure(prop);
		} catch (Exception e)
		{
			error(log_name, SM_ROOT_Logger, "configure()", e.getMessage(), e);
		}
	}

	/**
	 * Returns the first token when the key is split on colon or space characters; for example,
	 * "user: id" gives "user". An empty key, or one made only of those characters, makes nextToken
	 * throw, and the error is logged and the key is returned unchanged.
	 */
	public String getKey(String key) {
		String new_key = key;
		try {
			StringTokenizer st = new StringTokenizer(key, ": ");
			new_key = st.nextToken();
		} catch (Exception e) {
			error(log_name, SM_ROOT_Logger, "getKey()", e.getMessage(), e);
		}
		return new_key;
	}

	/**
	 * The trailing space separates the tag from the message text; for example, ("c1", "s1", "k")
	 * gives "[c1][s1][k] ".
	 */
	public String convertTAG(String cid, String sid, String key) {
		return new String("["+cid+"]["+sid+"]["+key+"] ");
	}

	/**
	 * Placeholder tag used by the overloads that take no ids.
	 */
	public String defaultTAG() {
		return convertTAG("client_id", "server_id", "keyword");
	}

	/**
	 * Matching is exact and case-sensitive, so "debug" or "7" falls through, logs a warning and
	 * yields INFO. The digits follow the same order as the cases in log.
	 */
	public Level convertLevel(String level) {
		if (level.equals("OFF") || level.equals("0"))
			return Level.OFF;
		if (level.equals("FATAL") || level.equals("1"))
			return Level.FATAL;
		if (level.equals("ERROR") || level.equals("2"))
			return Level.ERROR;
		if (level.equals("WARN") || level.equals("3"))
			return Level.WARN;
		if (level.equals("NOTICE") || level.equals("4"))
			return Level.NOTICE;
		if (level.equals("INFO") || level.equals("5"))
			return Level.INFO;
		if (level.equals("DEBUG") || level.equals("6"))
			return Level.DEBUG;

		String msg = "로그레벨 설정이 잘못되었습니다. "+level+"을 "+Level.INFO+"로 변경합니다.";
		warn(log_name, SM_ROOT_Logger, "convertLevel()", msg);
		return Level.INFO;
	}

	/**
	 * The level is converted first, so an unrecognised string becomes INFO here too; a change is
	 * logged and applied only when the result differs from the stored level.
	 */
	public void setLevel(String level) {
		Level new_level = convertLevel(level);

		try {
			if(this.log_level != new_level) {
				String msg = "로그레벨을 "+this.log_level+"에서"+new_level+"로 변경합니다.";
				info(log_name, SM_ROOT_Logger, "setLevel()", msg);
				this.log_level = new_level;
				// Sets the level on this instance's logger object directly, whereas configure
				// works through properties.
				ADlog.setLevel(this.log_level);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * The forms that take only a message, with or without a Throwable, use defaultTAG; the longer
	 * forms build the tag from the caller's ids. Every wrapper catches logger exceptions and
	 * prints only their message.
	 */
	public void fatal(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.fatal(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Passes the Throwable to the logger together with the tagged message.
	 */
	public void fatal(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.fatal(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void fatal(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.fatal(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void fatal(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.fatal(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.error(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.error(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.error(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void error(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.error(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.warn(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.warn(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.warn(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void warn(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.warn(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * notice ranks between warn and info, matching code 4 in convertLevel and in log.
	 */
	public void notice(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.notice(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.notice(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.notice(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void notice(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.notice(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.info(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.info(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.info(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void info(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.info(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String msg) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.debug(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String msg, Throwable t) {
		String message = defaultTAG() + msg ;
		try {
			ADlog.debug(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String client_id, String server_id, String keyword, String msg) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.debug(message);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void debug(String client_id, String server_id, String keyword, String msg, Throwable t) {
		String message = convertTAG(client_id, server_id, keyword) + msg ;
		try {
			ADlog.debug(message, t);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * The codes follow convertLevel: 0 drops the message, and 1 to 6 map in order from fatal to
	 * debug.
	 */
	public void log(int level, String client_id, String server_id, String keyword, String msg) {
		switch (level)
		{
		case 0	:
			break;

		case 1	:
			fatal(client_id, server_id, keyword, msg);
			break;

		case 2	:
			error(client_id, server_id, keyword, msg);
			break;

		case 3	:
			warn(client_id, server_id, keyword, msg);
			break;

		case 4	:
			notice(client_id, server_id, keyword, msg);
			break;

		case 5	:
			info(client_id, server_id, keyword, msg);
			break;

		case 6	:
			debug(client_id, server_id, keyword, msg);
			break;

		// An unknown code such as 9 first logs a warning tagged with this logger's name and log(),
		// then still records the message at debug level.
		default:
			String tmp = "로그레벨("+level+")이 잘못되었습니다. " + Level.DEBUG + "로 로깅합니다.";
			warn(log_name, SM_ROOT_Logger, "log()", tmp);
			debug(client_id, server_id, keyword, msg);
			break;
		}
	}
}
