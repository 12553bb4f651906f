/*
 * Checked exception that carries a message; the wrapping constructor reuses the wrapped
 * exception's message and keeps it in causeException, so getCause() stays null.
 */
package com.lordara.cpv.exception;

public class PathValidateException extends Exception {

	protected Exception causeException;

	public PathValidateException() {
		super();
	}

	public PathValidateException(String msg) {
		super(msg);
	}

	public PathValidateException(Exception excep) {
		super(excep.getMessage());
		this.causeException = excep;
	}

	public Exception getCauseException() {
		return this.causeException;
	}
}
