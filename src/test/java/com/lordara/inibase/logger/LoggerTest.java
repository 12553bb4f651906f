/*
 * Configures file logging through inilog4j properties, checks which levels reach the file, and
 * checks that PropertiesConfiguration applies and reloads the same kind of settings. fileLogger
 * builds the properties for one named logger whose daily rolling file appender has the same name.
 */
package com.lordara.inibase.logger;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.inibase.misc.PropertiesConfiguration;

class LoggerTest {

	@TempDir
	File dir;

	private Properties fileLogger(String name, String level, File log) {
		Properties p = new Properties();
		p.setProperty("inilog4j.logger." + name, level + ", " + name);
		// Additivity is off, so the named logger writes only to its own appender and not through
		// parent loggers as well.
		p.setProperty("inilog4j.additivity." + name, "false");
		p.setProperty("inilog4j.appender." + name, "com.lordara.inibase.logger.DailyRollingFileAppender");
		p.setProperty("inilog4j.appender." + name + ".File", log.getPath());
		p.setProperty("inilog4j.appender." + name + ".layout", "com.lordara.inibase.logger.PatternLayout");
		// %-6p left-aligns the level in six characters, so WARN prints as "[WARN  ]" and NOTICE
		// fills the field.
		p.setProperty("inilog4j.appender." + name + ".layout.ConversionPattern", "[%-6p]%m%n");
		return p;
	}

	@Test
	void logsEveryLevelWithNoticeBetweenWarnAndInfo() throws Exception {
		File log = new File(dir, "notice.log");
		PropertyConfigurator.configure(fileLogger("t.notice", "NOTICE", log));
		Logger logger = Logger.getLogger("t.notice");
		logger.fatal("f");
		logger.error("e");
		logger.warn("w");
		logger.notice("n");
		logger.info("i");
		logger.debug("d");
		// With the threshold at NOTICE, fatal through notice are written and info and debug are
		// dropped, which places NOTICE between WARN and INFO. Carriage returns are removed so the
		// check holds with either line separator.
		assertEquals("[FATAL ]f\n[ERROR ]e\n[WARN  ]w\n[NOTICE]n\n", Files.readString(log.toPath()).replace("\r", ""));

		// Lowering the level afterwards lets debug through on the same appender, which appends to
		// the file.
		logger.setLevel(Level.DEBUG);
		logger.debug("d2");
		assertTrue(Files.readString(log.toPath()).endsWith("[DEBUG ]d2\n"));
		assertEquals("NOTICE", Level.NOTICE.toString());
	}

	@Test
	void propertiesConfigurationConfiguresLoggingAndReloadsOnChange() throws Exception {
		File log = new File(dir, "conf.log");
		File conf = new File(dir, "server.properties");
		Properties p = fileLogger("t.conf", "INFO", log);
		p.setProperty("OPPRA_SERVER", "one");
		try (FileOutputStream out = new FileOutputStream(conf)) {
			p.store(out, null);
		}
		PropertiesConfiguration pc = new PropertiesConfiguration();
		// configFileCompare returns the file's properties and also configures logging from them,
		// as the info line written right after shows.
		assertEquals("one", pc.configFileCompare(conf.getPath()).getProperty("OPPRA_SERVER"));
		Logger.getLogger("t.conf").info("configured");
		assertEquals("[INFO  ]configured\n", Files.readString(log.toPath()).replace("\r", ""));

		p.setProperty("OPPRA_SERVER", "two");
		try (FileOutputStream out = new FileOutputStream(conf)) {
			p.store(out, null);
		}
		// The later modification time makes the rewritten file count as changed, so the second
		// call returns the new value.
		conf.setLastModified(conf.lastModified() + 5000);
		assertEquals("two", pc.configFileCompare(conf.getPath()).getProperty("OPPRA_SERVER"));
	}
}
