/*
 * A PathValidateException subtype for a name constraints violation, carrying a message.
 */
package com.lordara.cpv.exception;

public class NameConstraintsViolationException extends PathValidateException {

	public NameConstraintsViolationException(String msg) {
		super(msg);
	}
}
