package com.lordara.inibase.logger;

/**
* <pre>
* class DailyRollingFileAppender
* 
* 1.Comment 
* 설정 파일에서 이름으로 지정하는 INILog4J 의 DailyRollingFileAppender (reload4j 의 것과 같다)
* </pre>
*/
public class DailyRollingFileAppender extends org.apache.log4j.DailyRollingFileAppender {
}
