/*
 * Reads typed values from a Properties object, returning the given default when the key is absent.
 */
package com.lordara.cpv.util;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

public class PropertyUtil
{
	public static boolean getBoolean(Properties props, String key, boolean def)
	{
		String v = props.getProperty(key, null);
		if( v == null ) return def;

		// Any value other than "true" in any case, even an empty one, yields false.
		return "true".equalsIgnoreCase(v);
	}

	public static int getInt(Properties props, String key, int def)
	{
		String v = props.getProperty(key, null);
		if( v != null )
		{
			try
			{
				// "0x1F" parses to 31 and "#FF" to 255. A malformed value returns def instead of
				// throwing.
				if( v.startsWith("0x") )
				{ // radix-16 number case
					return Integer.valueOf(v.substring(2), 16).intValue();
				}
				else if( v.startsWith("#") )
				{ // radix-16 number case
					return Integer.valueOf(v.substring(1), 16).intValue();
				}
				else
				{
					return Integer.valueOf(v).intValue();
				}
			}
			catch(NumberFormatException ignore)
			{
			}
		}
		return def;
	}


	public static String getString(Properties props, String key, String def)
	{
		String v = props.getProperty(key, null);
		if( v != null ) return v;
		return def;
	}

	public static File getFile(Properties props, String key, File def)
	{
		String v = props.getProperty(key, null);
		if( v != null ) return new File(v);
		return def;
	}

	public static String[] getStringArray(Properties props, String key, String[] def)
	{
		String v = props.getProperty(key, null);
		if( v == null ) return def;
		return parseStringArray(v);
	}

	public static String[] parseStringArray(String v)
	{
		// Splits on "|" and drops empty tokens, so "a||b" yields two elements.
		StringTokenizer stk = new StringTokenizer(v, "|");
		int l = stk.countTokens();
		String[] ret = new String[ l ];
		for( int i = 0; i < l; i++ )
		{
			ret[ i ] = stk.nextToken();
		}
		return ret;
	}

	/**
	 * Splits on whitespace and adds up each token's number times the seconds in its unit. For
	 * example, "2day 3hour" gives 2×86400 + 3×3600 = 183600. A token with no unit counts as
	 * seconds. A token whose number part does not parse throws NumberFormatException, and a year
	 * is 365 days and a month 30.
	 */
	public static int parseDuration(String v)
	{
		int ret = 0;
		int n = 0;
		int incr = 0;

		String tk;

		StringTokenizer stk = new StringTokenizer( v );

		while( stk.hasMoreTokens() )
		{
			tk = stk.nextToken();
			String t;
			if( tk.endsWith("year") )
			{
				incr = 365 * 24 * 60 * 60;
				t = tk.substring(0, tk.length() - 4);
			}
			else if( tk.endsWith("month") )
			{
				incr = 30  * 24 * 60 * 60;
				t = tk.substring(0, tk.length() - 5);
			}
			else if( tk.endsWith("day") )
			{
				incr = 24  * 60 * 60;
				t = tk.substring(0, tk.length() - 3);
			}
			else if( tk.endsWith("hour") )
			{
				incr = 60  * 60;
				t = tk.substring(0, tk.length() - 4);
			}
			else if( tk.endsWith("min") )
			{
				incr = 60;
				t = tk.substring(0, tk.length() - 3);
			}
			else if( tk.endsWith("sec") )
			{
				incr = 1;
				t = tk.substring(0, tk.length() - 3);
			}
			else
			{
				incr = 1;
				t = tk;
			}
			n = Integer.parseInt( t, 10 );
			ret += n * incr;
		}

		return ret;
	}

	public static int getDuration(Properties props, String key, int def)
	{
		String v = props.getProperty(key, null);
		if( v == null ) return def;
		return parseDuration( v );
	}


}
