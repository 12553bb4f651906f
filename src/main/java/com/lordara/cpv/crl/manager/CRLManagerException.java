package com.lordara.cpv.crl.manager;

/**
 * Thrown when an problem occurs while manage the CRL store
 *
 */
public class CRLManagerException extends Exception {

	Exception causeException;
	
	public CRLManagerException() {
		super();
	}

	/**
	 * @param msg
	 */
	public CRLManagerException(String msg) {
		super(msg);
	}
	
	/**
	 * @param e
	 */
	public CRLManagerException(Exception e) {
		// Only the message goes to the superclass; the original exception is kept separately for
		// getCauseException().
		super(e.getMessage());
		causeException = e;
	}

	public Exception getCauseException() {
		return causeException;
	}
}
