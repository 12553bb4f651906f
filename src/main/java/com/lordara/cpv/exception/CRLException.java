package com.lordara.cpv.exception;

/**
 * Thrown when a problem occurs while checking the certificate status by CRL
 */
public class CRLException extends Exception {

	protected Exception causeException;

	public CRLException(Exception excep) {
		super(excep.getMessage());
		this.causeException = excep;
	}

	public Exception getCauseException() {
		return this.causeException;
	}
}
