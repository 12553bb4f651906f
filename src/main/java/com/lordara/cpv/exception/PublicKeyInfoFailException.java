/*
 * A PathValidateException subtype for a public key info failure, carrying a message.
 */
package com.lordara.cpv.exception;

public class PublicKeyInfoFailException extends PathValidateException {

	public PublicKeyInfoFailException(String msg) {
		super(msg);
	}
}
