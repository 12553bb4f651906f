/*
 * Marks a failed certificate signature check, handing the cause exception to
 * PathValidateException.
 */
package com.lordara.cpv.exception;

public class CertSigVerifyFailException extends PathValidateException {

	public CertSigVerifyFailException(Exception excep) {
		super(excep);
	}
}
