package com.lordara.inibase.config;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * XML 기반의 Config (설정 값을 제공하지 않는다)
 */
public class XMLConfig implements Config {
	/**
	 * Constructor
	 */
	public XMLConfig() {
	}
	/**
	 * Constructor
	 */

	public XMLConfig(String filename) {
	}

	/**
	 *@return null
	 */
	public String get(String name) {
		// Every lookup returns null, so a Config obtained with ConfigFactory.XML yields no values.
		return null;
	}
	/**
	 * @return null
	 */
	public Properties getProperties() {
		return null;
	}

	/**
	 * @return false 
	 */
	public boolean getBoolean(String key) {
		return false;
	}

	/**
	 * @return 0 
	 */
	public int getInt(String key) {
		// Returns 0 for every key, where PropertyConfig throws ConfigException for a missing key.
		return 0;
	}

	/**
	 * @return 0 
	 */
	public long getLong(String key) {
		return 0;
	}

	/**
	 * @return null
	 */
	public List getList(String list) {
		return null;
	}

	/**
	 * 아무 값도 설정하지 않는다.
	 */
	public void putAll(Map map) {
	}

	/**
	 * 아무 값도 설정하지 않는다.
	 */
	public void putAll(String config) {
	}

	/**
	 * @param key
	 * @return null
	 */
	public Object getObject(String key) {
		return null;
	}

	/**
	 * @param key
	 * @param msg
	 */
	public String get(String key, Object msg) {
		Object[] msgs = {msg};
		return get(key, msgs);
	}


	/**
	 * get(String) returns null, so this returns null at the check below for every key.
	 */
	public String get(String key, Object[] msgs) {
		String message = null;
		String value = get(key);
		if (value == null) return null;
		try {
			Object[] nonNullArgs = msgs;
			for (int i = 0; i < msgs.length; ++ i) {
				if (msgs[i] == null) {
					if (nonNullArgs == msgs) {
						nonNullArgs = (Object[]) msgs.clone();
					}
					nonNullArgs[i] = "null";
				}
			}
			message = MessageFormat.format(value, nonNullArgs);
		} catch (IllegalArgumentException iae) {
			StringBuffer buf = new StringBuffer();
			buf.append(value);
			for (int i = 0; i < msgs.length; ++i) {
				buf.append(" arg[")
				.append(i)
				.append("]=")
				.append(msgs[i]);
			}
			message = buf.toString();
		}
		return message;
	}
}
