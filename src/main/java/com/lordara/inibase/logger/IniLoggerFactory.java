/*
 * Logger factory whose makeNewLoggerInstance builds a new IniLogger for each requested name.
 */
package com.lordara.inibase.logger;

import com.lordara.inibase.logger.spi.LoggerFactory;

public class IniLoggerFactory implements LoggerFactory {

	  public
	  Logger makeNewLoggerInstance(String name) {
	    return new IniLogger(name);
	  }
}
