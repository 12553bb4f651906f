package com.lordara.inibase.logger;

import com.lordara.inibase.logger.spi.LoggerFactory;

/**
* <pre>
* class DefaultCategoryFactory
* 
* 1.Comment 
* Logger 객체를 생성해 주기 위한 객체 사용자가 설정화일에서 받은 값을 기반으로 처리
* </pre>
*/

class DefaultCategoryFactory implements LoggerFactory {
    
    /**
     * Create a new <code>Logger</code> instance.
     * @param name The sub-class name of category to create
  */
    public
    Logger makeNewLoggerInstance(String name) {
    // Each call returns a new plain Logger; IniLoggerFactory returns IniLogger instead.
    return new Logger(name);
  }
}
