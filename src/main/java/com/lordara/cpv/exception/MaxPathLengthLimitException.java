/*
 * A PathValidateException subtype for exceeding the maximum path length, message only.
 */
package com.lordara.cpv.exception;

public class MaxPathLengthLimitException extends PathValidateException {

	public MaxPathLengthLimitException(String msg) {
		super(msg);
	}
}
