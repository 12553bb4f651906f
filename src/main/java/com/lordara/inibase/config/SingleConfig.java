/*
 * Keeps one process-wide Properties behind a lazily created singleton. Whichever getInstance
 * overload runs first decides the content: nothing (properties stays null), a caller's Properties,
 * or a file read from disk. Later calls return that instance and ignore their arguments. Every
 * static accessor goes through getInstance(), so an accessor called before any setup creates an
 * empty instance. After that, get returns null and getInstance(filename) can no longer load a
 * file. Callers must therefore pass the Properties or file name before reading values.
 */
package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * SingleConfig
 */
public class SingleConfig {
	/**
	 * Set once by the first getInstance call and never reset.
	 */
	private static SingleConfig singleConfig = null;
	public static final String DELIM = ",";
	private SingleConfig() {
	}
	/**
	 * Rejects null or empty Properties, then stores the caller's object itself, so later changes
	 * the caller makes to it are visible here.
	 */
	private SingleConfig(Properties properties) throws ConfigException {
		if (properties == null || properties.size() < 1 ) {
			throw new ConfigException("Constructor Argument is NULL");
		}
		this.properties = properties;
	}
	private SingleConfig(String filename) throws ConfigException {
		if (filename == null || filename.length() < 1 ) {
			throw new ConfigException("Constructor Argument is NULL");
		}
		loadConfigure(filename);
	}
	/**
	 * Stays null for an instance made by the no-argument constructor; the static accessors check
	 * for that.
	 */
	private Properties properties = null;

	public static synchronized SingleConfig getInstance() {
		if (singleConfig == null)
			singleConfig = new SingleConfig();
		return singleConfig;
	}

	public static synchronized SingleConfig getInstance(Properties properties)
		throws ConfigException {
		if (singleConfig == null)
			singleConfig = new SingleConfig(properties);
		return singleConfig;
	}

	public static synchronized SingleConfig getInstance(String filename)
		throws ConfigException {
		// An existing instance is returned as is, even one created empty, so filename is only used
		// on the very first call.
		if (singleConfig == null)
			singleConfig = new SingleConfig(filename);

		return singleConfig;
	}

	private void loadConfigure(String filename) throws ConfigException {
		File curFile = new File(filename);
		// Existence and readability are checked first so the error names the path.
		if (!(curFile.exists() && curFile.canRead())) {
			throw new ConfigException(
				"Can't Read File! so, Checking access policy in ["+ filename + "]");
		}
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(curFile));
			// If load throws, the exception leaves the constructor, singleConfig stays null and a
			// later call may try again.
			properties = new Properties();
			properties.load(in);
		} catch (FileNotFoundException e) {
			throw new ConfigException("Properties File Not Found!",e);
		} catch (IOException e) {
			throw new ConfigException("Properties load InputStream Error Occurence!",e);
		} finally {
			try { if(in!=null) in.close(); } catch (Exception ignore) { }
		}
	}

	public static Properties getProperties() {
		return getInstance().properties;
	}

	public static String get(String key) {
		String value = null;
		SingleConfig singleConfig = getInstance();
		if (singleConfig != null) {
			Properties properties = singleConfig.properties;
			if (properties != null) {
				value = properties.getProperty(key);
			}
		}
		return value;
	}

	public static String get(String key, String defaultValue) {
		// A missing key gives defaultValue; a present key is looked up a second time to return it.
		return get(key) == null ? defaultValue : get(key);
	}

	public static boolean getBoolean(String key) {
		boolean value = false;
		try {
			// Only "true" in any letter case gives true; a missing key or any other text gives
			// false.
			value =
				(new Boolean(get(key))).booleanValue();
		} catch (Exception e) {
			throw new IllegalArgumentException(
				"Illegal Boolean Key : " + key);
		}
		return value;
	}

	public static int getInt(String key) {
		int value = -1;
		try {
			// A missing key passes null to parseInt, which throws, so callers get
			// IllegalArgumentException; e.g. "42" gives 42 but " 42" fails.
			value = Integer.parseInt(get(key));
		} catch (Exception e) {
			throw new IllegalArgumentException(
				"Illegal Integer Key : " + key);
		}
		return value;
	}

	public static void list(PrintStream out) {
		SingleConfig singleConfig = getInstance();
		if (singleConfig != null) {
			Properties properties = singleConfig.properties;
			if (properties == null) return;
			// A null stream is skipped silently.
			if (out != null) properties.list(out);
		}
	}

	public static void list(PrintWriter out) {
		SingleConfig singleConfig = getInstance();
		if (singleConfig != null) {
			Properties properties = singleConfig.properties;
			if (properties == null) return;
			properties.list(out);
		}
	}

	public static Enumeration propertyNames() {
		SingleConfig singleConfig = getInstance();
		if (singleConfig != null) {
			Properties properties = singleConfig.properties;
			// Null when the instance holds no Properties.
			if (properties == null) return null;
			return properties.propertyNames();
		}
		return null;
	}

	/**
	* <p> 설정 값중 delimeter 빼고 리스트로 변환.
		설정 값은 S1,S2,S3,S4
		return List : S1,S2,S3,S4 Setted.
	*/
	public static List getList(final String key) {
		String values = get(key);
		if (values == null || values.length() <= 0) return null;

		List list = new ArrayList();
		// Runs of commas are one delimiter and each token is trimmed, e.g. "a, b,,c" gives [a, b,
		// c]; "a, ,b" gives [a, "", b].
		StringTokenizer st = new StringTokenizer(values, DELIM);
		while (st.hasMoreTokens())
			list.add(st.nextToken().trim());

		return list;
	}

}
