package com.lordara.core.util;

/**
 * 날짜/시간 문자열 유틸리티
 */
public class DateTimeUtil {

	/**
	 * 현재 시각을 yyyyMMddHHmmss 형식으로 반환한다. (백업 파일 이름에 쓴다)
	 */
	public static String getDateTime() {
		return TimeDateUtil.getLocalDateTime("yyyyMMddHHmmss", System.currentTimeMillis());
	}
}
