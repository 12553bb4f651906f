/*
 * Extends Properties with typed getters that parse the string value of a key, plus getList, which
 * splits a value on the delim characters. The no-default getters throw IllegalArgumentException on
 * a missing or unparsable value, and the defaulted ones return the default instead.
 */
package com.lordara.inibase.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertiesHelper extends Properties{
	
	private static final long serialVersionUID = -5229529108853706102L;
	
	public String delim = ",";
	
	public PropertiesHelper(){
	}

	/**
	 * The given Properties become defaults that getProperty consults when a key is absent here, so
	 * they back every getter.
	 */
	public PropertiesHelper(Properties properties) {
		super(properties);
	}
	
	/**
	 * Overloads Hashtable.get(Object), so only calls whose argument has static type String reach
	 * this method.
	 */
	public String get(String key){
		return getProperty(key);
	}

	public String get(String key, String defaultkey){
		return getProperty(key, defaultkey);
	}

	public String getString(String key){
		return getProperty(key);
	}

	public String getString(String key, String defaultkey){
		return getProperty(key, defaultkey);
	}
	/**
	 * A missing key or any value other than case-insensitive "true" gives false here rather than
	 * an exception.
	 */
	public boolean getBoolean(String key){
		boolean value = false;
		try{
			value = (new Boolean(getProperty(key))).booleanValue();
		}catch(Exception e){
            throw new IllegalArgumentException("Illegal Boolean Key : "+ key);
		}
		return value;
	}

	public boolean getBoolean(String key, boolean defaultvalue){
		boolean value = false;
		try{
			value = (new Boolean(getProperty(key, String.valueOf(defaultvalue)))).booleanValue();
		}catch(Exception e){
			return defaultvalue;
		}
		return value;
	}

	/**
	 * A missing key also throws, because Integer.parseInt rejects null.
	 */
	public int getInt(String key){
		int value = -1;
		try{
			value = Integer.parseInt(getProperty(key));
		}catch(Exception e){
            throw new IllegalArgumentException("Illegal Integer Key : "+ key);
		}
		return value;
	}

	/**
	 * Unlike getBoolean's default form, the default is used both for a missing key and for a value
	 * such as "12a".
	 */
	public int getInt(String key, int defaultvalue){
		int value = -1;
		try{
			value = Integer.parseInt(getProperty(key));
		}catch(Exception e){
			return defaultvalue;
		}
		return value;
	}

	public long getLong(String key){
		long value = -1L;
		try{
			value = Long.parseLong(getProperty(key));
		}catch(Exception e){
            throw new IllegalArgumentException("Illegal Integer Key : "+ key);
		}
		return value;
	}

	public long getLong(String key, long defaultvalue){
		long value = -1L;
		try{
			value = Long.parseLong(getProperty(key));
		}catch(Exception e){
			return defaultvalue;
		}
		return value;
	}
	
	/**
	 * delim으로 구분된 list를 돌려주는 함수.
	 * 
	 * @return list
	 */
	public List getList(String key){
        String values = getString(key);
        if( values != null && values.length() > 0 ) {
            List list = new ArrayList();
            // Each character of delim is a separator and empty tokens are skipped, so " a, ,b "
            // with "," gives [a, , b] after trim, while "a,,b" gives [a, b].
            StringTokenizer st = new StringTokenizer(values, delim);
            while(st.hasMoreTokens()) list.add((st.nextToken()).trim());
            return list;
        }
        else {
            // Returns null, not an empty list, for a missing or empty value.
            return null;
        }		
	}
	
	/**
	 * list 구분자를 설정하는 함수.
	 */
	public void setDelim(String delim) {
		this.delim = delim;
	}
	
	/**
	 * list 구분자를 돌려주는 함수.
	 * 
	 * @return 구분자
	 */
	public String getDelim() {
		return delim;
	}
}
