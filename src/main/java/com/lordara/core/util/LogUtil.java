package com.lordara.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.lordara.inibase.logger.Logger;

/**
 * 예외의 stack trace 를 로그로 남긴다.
 */
public class LogUtil {

	/**
	 * @param logger 로그를 남길 Logger. null 이면(INISAFECore.CoreLogger 설정 전) 아무것도 하지 않는다.
	 */
	public static void writeStackTrace(Logger logger, Throwable e) {
		if (logger == null || e == null)
			return;
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		logger.error(sw.toString());
	}
}
