package com.lordara.core.util;

import java.util.Comparator;

/**
 * Collection 유틸리티
 */
public class CollectionUtil {

	/**
	 * list 속성의 key 정렬. 둘 다 숫자이면 숫자로, 아니면 문자열로 비교한다.
	 */
	public static final Comparator keyStringSort = new Comparator() {
		public int compare(Object o1, Object o2) {
			String s1 = String.valueOf(o1);
			String s2 = String.valueOf(o2);
			if (s1.matches("\\d{1,18}") && s2.matches("\\d{1,18}"))
				return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
			return s1.compareTo(s2);
		}
	};
}
