/*
 * A PathValidateException subtype for when an explicit policy is required, message only.
 */
package com.lordara.cpv.exception;

public class ExplicitPolicyRequiredException extends PathValidateException {

	public ExplicitPolicyRequiredException(String msg) {
		super(msg);
	}
}
