/*
 * A PathValidateException subtype for an invalid policy mapping, carrying a message.
 */
package com.lordara.cpv.exception;

public class InvalidPolicyMappingException extends PathValidateException {

	public InvalidPolicyMappingException(String msg) {
		super(msg);
	}
}
