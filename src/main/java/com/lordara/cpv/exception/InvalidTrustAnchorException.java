/*
 * A PathValidateException subtype for an invalid trust anchor, carrying a message.
 */
package com.lordara.cpv.exception;

public class InvalidTrustAnchorException extends PathValidateException {

	public InvalidTrustAnchorException(String msg) {
		super(msg);
	}
}
