package com.lordara.core.util;

/**
 * PropertiesManager 가 설정 파일을 읽은(다시 읽은) 뒤에 호출하는 callback.
 */
public interface PropertiesOutCycle {

	/**
	 * 설정 파일을 확인할 때마다 먼저 호출된다.
	 */
	void confirmFirst();

	/**
	 * confirmFirst() 다음에 호출된다.
	 */
	void confirmSecond();
}
