/*
 * Signals that a certificate's status could not be decided, built from a message or a cause.
 */
package com.lordara.cpv.exception;

public class UndeterminedCertStatusException extends PathValidateException {

	public UndeterminedCertStatusException(String msg) {
		super(msg);
	}

	public UndeterminedCertStatusException(Exception excep) {
		super(excep);
	}
}
