/*
 * A PathValidateException subtype for a key usage violation, carrying a message.
 */
package com.lordara.cpv.exception;

public class KeyUsageViolateException extends PathValidateException {

	public KeyUsageViolateException(String msg) {
		super(msg);
	}
}
