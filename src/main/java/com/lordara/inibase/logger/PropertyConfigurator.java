/*
 * Maps properties keyed "inilog4j." onto "log4j." keys and passes everything to log4j's property
 * configurator. Unprefixed keys pass through unchanged.
 */
package com.lordara.inibase.logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.LogManager;

/**
* <pre>
* class PropertyConfigurator
* 
* 1.Comment 
* "inilog4j." 로 시작하는 설정 값으로 로그를 설정한다. (log4j 의 "log4j." 설정과 같다)
* </pre>
*/
public class PropertyConfigurator extends org.apache.log4j.PropertyConfigurator {

	private static final String PREFIX = "inilog4j.";

	public PropertyConfigurator() {
		// Loggers created while configuring come from the same factory Logger.getLogger uses.
		loggerFactory = Logger.FACTORY;
	}

	public static void configure(Properties properties) {
		Properties log4j = new Properties();
		for (String key : properties.stringPropertyNames()) {
			String value = properties.getProperty(key);
			if (key.startsWith(PREFIX)) {
				key = "log4j." + key.substring(PREFIX.length());
				// Example: "inilog4j.rootLogger= notice, A1" becomes "log4j.rootLogger" with
				// "NOTICE#" plus the Level class name, then ", A1". The match ignores case.
				if (key.startsWith("log4j.logger.") || key.equals("log4j.rootLogger") || key.equals("log4j.threshold"))
					value = value.replaceFirst("(?i)^\\s*NOTICE\\s*(?=,|$)", "NOTICE#" + Level.class.getName());
			}
			log4j.setProperty(key, value);
		}
		new PropertyConfigurator().doConfigure(log4j, LogManager.getLoggerRepository());
	}

	public static void configure(String configFileName) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(configFileName)) {
			properties.load(in);
		} catch (IOException e) {
			org.apache.log4j.helpers.LogLog.error("Could not read configuration file [" + configFileName + "].", e);
			// If the file can't be read, nothing is configured and the error goes to log4j's
			// internal log.
			return;
		}
		configure(properties);
	}
}
