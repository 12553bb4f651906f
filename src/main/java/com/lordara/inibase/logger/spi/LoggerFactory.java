package com.lordara.inibase.logger.spi;

import com.lordara.inibase.logger.Logger;

/**
* <pre>
* interface LoggerFactory
* 
* 1.Comment 
* Logger 객체를 생성하는 Factory
* </pre>
*/
public interface LoggerFactory extends org.apache.log4j.spi.LoggerFactory {

	Logger makeNewLoggerInstance(String name);
}
