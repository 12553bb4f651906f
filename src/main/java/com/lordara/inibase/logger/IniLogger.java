package com.lordara.inibase.logger;

/**
* <pre>
* class IniLogger extends Logger
* 
* 1.Comment 
* IniLoggerFactory 가 생성하는 Logger.
* </pre>
*/
public class IniLogger extends Logger {

	public IniLogger(String name) {
		super(name);
	}
}
