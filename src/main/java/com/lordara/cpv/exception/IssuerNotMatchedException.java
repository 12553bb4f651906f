/*
 * A PathValidateException subtype for when the issuer does not match, message only.
 */
package com.lordara.cpv.exception;

public class IssuerNotMatchedException extends PathValidateException {

	public IssuerNotMatchedException(String msg) {
		super(msg);
	}
}
