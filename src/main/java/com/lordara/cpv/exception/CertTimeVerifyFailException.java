/*
 * A PathValidateException subtype for a failed certificate time check, message only.
 */
package com.lordara.cpv.exception;

public class CertTimeVerifyFailException extends PathValidateException {

	public CertTimeVerifyFailException(String msg) {
		super(msg);
	}
}
