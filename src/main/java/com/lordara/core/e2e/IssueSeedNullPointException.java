/*
 * Checked exception whose message always begins with IssueSeedNullPointException, optionally
 * followed by detail.
 */
package com.lordara.core.e2e;

public class IssueSeedNullPointException extends Exception
{
	public IssueSeedNullPointException()
	{
		super("IssueSeedNullPointException");
	}
	public IssueSeedNullPointException(String msg)
	{
		super("IssueSeedNullPointException: "+msg);
	}
}
