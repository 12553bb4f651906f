/*
 * Holds a global debug switch; handleException prints a stack trace only while it is on.
 */
package com.lordara.cpv.util;

/**
 * 디버깅에 필요한 메소드를 제공하는 Utility Class.
 */
public class Debug
{
	public static boolean debug = false;

	private Debug()
	{
	}

	public static void setDebug(boolean b)
	{
		debug = b;
	}

	public static boolean isDebug()
	{
		return debug;
	}

	public static void handleException(Exception e)
	{
		if( isDebug() )
		{
			e.printStackTrace();
		}
	}
}
