package com.lordara.core.util;

/**
 * 문자열 유틸리티
 */
public class StringUtil {

	/**
	 * null 이거나 빈 문자열이면 true
	 */
	public static boolean isNullEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
