package com.lordara.inibase.logger.or;

/**
* <pre>
* interface ObjectRenderer
* 
* 1.Comment 
* 객체를 로그 문자열로 바꾸는 Renderer
* </pre>
*/
public interface ObjectRenderer extends org.apache.log4j.or.ObjectRenderer {
}
