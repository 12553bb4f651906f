/*
 * A PathValidateException subtype for a revoked certificate, carrying only a message.
 */
package com.lordara.cpv.exception;

public class CertRevokedException extends PathValidateException {

	public CertRevokedException(String msg) {
		super(msg);
	}
}
