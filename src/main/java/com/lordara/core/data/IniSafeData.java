/*
 * Holds named values of mixed types in one untyped map keyed by string, with a setter and a
 * casting getter for each type. Every setter writes into the same map, so a key holds only the
 * last value put under it, whatever its type, and the typed getters return null for a missing key.
 * Callers can reach the map itself through getData or a copy of its values through getArrayList,
 * and toString prints every entry.
 */
package com.lordara.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IniSafeData {
	@SuppressWarnings("unchecked")
	protected HashMap mData; 
	
	@SuppressWarnings("unchecked")
	public IniSafeData() {
		mData = new HashMap(); 
	}
	
	@SuppressWarnings("unchecked")
	public void setString(String key, String val) {
		mData.put(key, val);
	}

	public String getString(String key) {
		// The cast throws ClassCastException when the key was last set through a different typed
		// setter, for example setInteger followed by getString.
		return (String) mData.get(key);
	}

	@SuppressWarnings("unchecked")
	public void setArrayString(String key, String[] val) {
		mData.put(key, val);
	}

	public String[] getArrayString(String key) {
		return (String[]) mData.get(key);
	}	
	
	
	
	@SuppressWarnings("unchecked")
	public void setBytes(String key, byte[] byteVal) {
		mData.put(key, byteVal);
	}	

	public byte[] getBytes(String key) {
		return (byte[]) mData.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public void setInteger(String key, Integer iVal) {
		mData.put(key, iVal);
	}
	
	public Integer getIntger(String key) {
		return (Integer) mData.get(key);
	}

	@SuppressWarnings("unchecked")
	public void setFloat(String key, Float fVal) {
		mData.put(key, fVal);
	}

	public Float getFloat(String key) {
		return (Float) mData.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public void setLong(String key, Long lVal) {
		mData.put(key, lVal);
	}
	
	public Long getLong(String key) {
		return (Long) mData.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public void setDouble(String key, Double dVal) {
		mData.put(key, dVal);
	}
	
	public Double getDouble(String key) {
		return (Double) mData.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public void setBoolean(String key, Boolean bVal) {
		mData.put(key, bVal);
	}
	
	public Boolean getBoolean(String key) {
		return (Boolean) mData.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public void setObject(String key, Object oVal) {
		mData.put(key, oVal);
	}
	
	public Object getObject(String key) {
		return mData.get(key);
	}
	
	public void remove(String key) {
		mData.remove(key);
	}
	
	public HashMap getData() {
		// Returns the live map, so changes made through it show in every getter and in toString.
		return mData;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList getArrayList() {
		return new ArrayList(mData.values());
	}
	
	public String toString() {
		StringBuffer bufer = new StringBuffer();
		Iterator iterator = mData.keySet().iterator();  
		String key = null;
		
		while( iterator.hasNext() ){  
			// Keys are cast to String; entries put through the setters always have String keys,
			// and lines come out in HashMap iteration order, which is neither sorted nor insertion
			// order.
			key = (String)iterator.next();
			bufer.append(key).append("=").append(mData.get(key)).append("\n");
		}		
		return bufer.toString();
	}
}
