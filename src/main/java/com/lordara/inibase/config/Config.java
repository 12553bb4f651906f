package com.lordara.inibase.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 설정 정보를 제공하는 Config 의 공통 interface.
 * <code>ConfigFactory</code> 가 생성하여 반환한다.
 */
public interface Config {

	String get(String key);

	/**
	 * key 에 해당하는 값이 없으면 defaultValue 를 반환한다.
	 */
	default String get(String key, String defaultValue) {
		String value = get(key);
		return value == null ? defaultValue : value;
	}

	String get(String key, Object msg);

	String get(String key, Object[] msgs);

	Properties getProperties();

	boolean getBoolean(String key) throws ConfigException;

	int getInt(String key) throws ConfigException;

	long getLong(String key) throws ConfigException;

	List getList(String key);

	void putAll(Map map);

	void putAll(String config) throws ConfigException;

	Object getObject(String key);
}
