/*
 * A SimpleDateFormat that always parses and formats in the fixed GMT+09:00 zone taken from
 * LocalSystem.
 */
package com.lordara.license;

import java.text.SimpleDateFormat;

public class KSDateFormat extends SimpleDateFormat{
	
	private static final long serialVersionUID = -8245163513362883941L;
	public KSDateFormat(String pattern) {		
		super(pattern);
		setTimeZone(LocalSystem.getKSTimeZone());
	}
}
