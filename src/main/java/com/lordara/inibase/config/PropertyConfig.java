package com.lordara.inibase.config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties 파일 기반의 Config 구현.
 * 속성 정보는 모든 instance가 공유한다.
 */
public class PropertyConfig implements Config {

	/**
         * List Delimeter
         */
	public static final String DELIM = ",";
	private static Properties staticProps = new Properties();
	/**
	 * Every instance refers to the same static Properties, so a file loaded by any instance is
	 * merged into what all instances see. Keys from earlier files are never removed.
	 */
	private Properties properties = staticProps;
	/**
	 * 0 means no file has been read yet; it disables the shortcut in loadConfigure.
	 */
	private static long lastModified = 0;
	private static String givenFileName = null;
	private static String	givenFileFullName = null;
	private static final String  DEFAULT_CONFIG_FILE = "jenga.properties";


	/**
	 * Constructor,initializes PropertyConfig object with the default config file
	 *
	 * @exception ConfigException 
	 *
	 */ 
	public PropertyConfig() throws ConfigException {
		givenFileFullName = loadConfigure(DEFAULT_CONFIG_FILE);
	}

	/**
	 * Constructor,initializes PropertyConfig object
	 *
	 * @param filename  filename 설정 파일 이름
	 * @exception ConfigException 
	 *
	 */ 
	public PropertyConfig(String filename) throws ConfigException {
		if (filename == null || filename.length() < 1 ) {
			throw new ConfigException("Construct Argument is NULL");
		}
		givenFileFullName = loadConfigure(filename);
	}

	private String loadConfigure(String filename) throws ConfigException {
		File curFile = new File(filename);
		// Shortcut for the same name as the last load: if the file is unchanged it is not read
		// again. If it changed, it is loaded on top of the existing keys, because Properties.load
		// adds and overwrites without clearing.
		if (lastModified > 0 && filename.equals(givenFileName) ) {
			curFile = new File(givenFileFullName);
			if (curFile.exists() && curFile.lastModified() == lastModified) {
				return givenFileFullName;
			} else {
				if (curFile.exists() && curFile.canRead()) {
			    		return readConfigure(curFile);
				}
			}
		} 

		// Set before the search and reset to null on failure, so a failed lookup never leaves the
		// shortcut matching that name.
		givenFileName = filename;
    		if (curFile.exists() && curFile.canRead()) {
			return readConfigure(curFile);
    		}
		// search the classpath directories (and the directories of zip/jar entries)
		String classpath = System.getProperty("java.class.path");
		String ps = System.getProperty("path.separator");
		String fs = System.getProperty("file.separator");
		// Searches classpath entries in order, and the first readable match wins. For an archive
		// such as "/app/lib/x.jar" the directory "/app/lib" is searched, not the archive's
		// contents. An archive entry without a separator is skipped.
		StringTokenizer st = new StringTokenizer(classpath, ps);
		File f;
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			if (s.endsWith(".zip") || s.endsWith(".jar")) {
				int i;
				if ((i = s.lastIndexOf(fs)) == -1)
				continue;
				f = new File(s.substring(0, i));
			} else {
				f = new File(s);
			}
			if (f.isDirectory()) {
				String path = f.getAbsolutePath();
				if (path.endsWith(fs) == false) path = path + fs;
				curFile = new File(path, filename);
				if (curFile.isFile() && curFile.canRead())
			    		return readConfigure(curFile);
			}
		}
		givenFileName = null;
		throw new ConfigException("Properties File Not Found! : " + filename);
	}

	private String readConfigure(final File file) throws ConfigException {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			// lastModified and givenFileFullName change only after load succeeds.
			properties.load(in);
			lastModified = file.lastModified();
			givenFileFullName = file.getAbsolutePath();
			return givenFileFullName;
		} catch (FileNotFoundException e) {
			throw new ConfigException("Properties File Not Found!",e);
		} catch (IOException e) {
			throw new ConfigException("Properties load InputStream Error Occurence!",e);
		} finally {
			if (in != null) try { in.close(); } catch (Exception ignore) { }
		}
	}

	/** 
	 * 속성 정보에서 지정한 이름의 속성 값을 반환한다.
         *
	 * @param key 속성 이름
	 * @return 속성 값
	 *
	 */
	public String get(final String key) {
		String value = properties.getProperty(key);
		
		return value;
	}

	/** 
	 * 속성 정보에서 지정한 이름의 속성 값을 반환한다.
         * null이면 defaultValue를 반환한다.
         *
	 * @param key 속성 이름
	 * @param defaultValue 디폴트 값
	 * @return 속성 값 
	 *
	 */
	public String get(String key, String defaultValue) {
		// An empty string counts as present; only a missing key gives defaultValue.
		return get(key) == null ? defaultValue : get(key);
	}

	/** 
	 * 속성 정보 객체를 반환한다.
         *
	 * @return 속성 정보 객체
	 *
	 */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * 속성 정보 중 key값의 정보를 반환한다. (Boolean Type)
         *
	 * @param key 속성 이름
	 * @return 속성에 해당하는 boolean value
	 * @exception ConfigException
	 *
	 */
	public boolean getBoolean(String key) throws ConfigException {
		boolean value = false;
		try {
			// A missing key, or any value other than "true" in any case, yields false without an
			// exception.
			value = (new Boolean(properties.getProperty(key))).booleanValue();
		} catch (Exception e) {
			throw new ConfigException("Illegal Boolean Key : " + key, e);
		}
		return value;
	}

	/**
	 * 속성 정보 중 key값의 정보를 반환한다. (Integer Type)
         *
	 * @param key 속성 이름
	 * @return 속성에 해당하는 integer value
	 * @exception ConfigException
	 *
	 */
	public int getInt(String key) throws ConfigException {
		int value = -1;
		try {
			// A missing key makes parseInt(null) throw, which surfaces as ConfigException.
			value = Integer.parseInt(properties.getProperty(key));
		} catch (Exception e) {
			throw new ConfigException("Illegal Integer Key : " + key, e);
		}
		return value;
	}

	/**
	 * 속성 정보 중 key값의 정보를 반환한다. (Long Type)
         *
	 * @param key 속성 이름
	 * @return 속성에 해당하는 long value
	 * @exception ConfigException
	 *
	 */
	public long getLong(String key) throws ConfigException {
		long value = -1;
		try {
			value = Long.parseLong(properties.getProperty(key));
		} catch (Exception e) {
			throw new ConfigException("Illegal Long Key : " + key, e);
		}
		return value;
	}

	/**
	 * 속성 정보를 PrintStream 객체로 출력한다.
         *
	 * @param out the PrintStream object
	 *
	 */
	public void list(PrintStream out) {
		properties.list(out);
	}

	/**
	 * 속성 정보를 PrintWriter 객체로 출력한다.
         *
	 * @param out PrintWriter
	 *
	 */
	public void list(PrintWriter	out) {
		properties.list(out);
	}

	/**
	 * 속성 이름 목록을 반환한다.
         *
	 * @return 속성 이름의 Enumeration
	 *
	 */
	public Enumeration propertyNames() {
		return properties.propertyNames();
	}

	/**
	 * 속성 값을 delimeter로 나누어 List로 반환한다.
         *
	 * @param key 속성 이름
	 * @return List Object
	 *
	 */
	public List getList(String key) {
		String values = get(key);
		// Returns null for a missing or empty value. Tokens are trimmed, and StringTokenizer drops
		// empty ones, so "a, b,,c" gives [a, b, c].
		if (values == null || values.length() <= 0) return null;
    		
		List list = new ArrayList();
		StringTokenizer st = new StringTokenizer(values, DELIM);
		while (st.hasMoreTokens())
			list.add(st.nextToken().trim());

		return list;
	}

	/** 
	 * 속성 정보에서 이름 기반의 데이터를 설정한다.
         *
	 * @param map 이름 기반의 객체를 가진 Map Object
	 *
	 */
	public void putAll(Map map) {
		properties.putAll(map);
	}

	/**
	 * 지정한 속성 정보(properties) 파일의 값을 모두 설정한다.
         *
	 * @param config 속성 정보(properties) 파일 이름
	 * @exception ConfigException
	 *
	 */
	public void putAll(String config) throws ConfigException {
		// Reads the path as given, with no classpath search, and leaves lastModified untouched.
		// Keys are merged into the shared Properties.
		BufferedInputStream in = null;
		Properties props = new Properties();

		try {
			in = new BufferedInputStream(new FileInputStream(config));
			props.load(in);

			putAll(props);
		} catch (FileNotFoundException e) {
			throw new ConfigException("Properties File Not Found!",e);
		} catch (IOException e) {
			throw new ConfigException("Properties load InputStream Error Occurence!",e);
		} finally {
			if (in != null) try { in.close(); } catch (Exception ignore) { }
		}
	}
	/**
	 * 속성 정보 중 key값의 정보를 반환한다. (Object Type)
         *
	 * @param key 속성 이름
	 * @return 속성에 해당하는 Object value
	 *
	 */
	public Object getObject(String key) {
		// Returns the raw stored value, which may be a non-String added through putAll(Map).
		return properties.get(key);
	}

	/**
	 * 이름에 해당하는 속성 값을 반환한다.
         * {0}같은 파라미터 문자가 있으면 MessageFormat 형식으로 변환한다.
         *
	 * @param key 속성 이름
	 * @param msg Object
	 * @return 속성에 해당하는 String Object
	 *
	 */
	public String get(String key, Object msg) {
		Object[] msgs = { msg };
		return get(key, msgs);
	}

	/** 
	 * 이름에 해당하는 속성 값을 반환한다.
         * {0}같은 파라미터 문자가 있으면 MessageFormat 형식으로 변환한다.
         *
	 * @param key 속성 이름
	 * @param msgs Object Array
	 * @return 속성에 해당하는 String Object
	 *
	 */
	public String get(String key, Object[] msgs) {
		String message = null;
	        String value = get(key);
	        if (value == null) return null;
	        try {
	            // The array is cloned only when a null is found, so the caller's array is never
	            // modified. {null, 3} is formatted as {"null", 3}.
	            Object[] nonNullArgs = msgs;
	            for (int i=0;i<msgs.length;++i) {
		                if (msgs[i] == null) {
		                    if (nonNullArgs == msgs) {
		                        nonNullArgs = (Object[])msgs.clone();
		                    }
		                    nonNullArgs[i] = "null";
		                }
	            }
	            message = MessageFormat.format(value, nonNullArgs);
	        } catch (IllegalArgumentException iae) {
			StringBuffer buf = new StringBuffer();
		        buf.append(value);
		        for (int i=0;i<msgs.length;++i) {
	                	buf.append(" arg[").append(i).append("]=").append(msgs[i]);
		        }
	            	message = buf.toString();
	        }
	        return message;
       }
}
