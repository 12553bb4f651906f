/*
 * A PathValidateException subtype for a certificate that is not a CA, message only.
 */
package com.lordara.cpv.exception;

public class NotCACertificateException extends PathValidateException {

	public NotCACertificateException(String msg) {
		super(msg);
	}
}
