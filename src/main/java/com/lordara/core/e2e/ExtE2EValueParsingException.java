/*
 * Checked exception whose message starts with its own class name, then any given detail.
 */
package com.lordara.core.e2e;

public class ExtE2EValueParsingException extends Exception {


	public ExtE2EValueParsingException() {
		super("ExtE2EValueParsingException");
	}
	
	public ExtE2EValueParsingException(String msg) {
		super("ExtE2EValueParsingException: " + msg );
	}

}
