/*
 * Checked OCSP error with an optional string code; wrapping an exception keeps only its toString
 * text as the message, not the cause.
 */
package com.lordara.core.ocsp;

public class OCSPException extends Exception {

	private String code;

	public OCSPException() {
		super();
	}

	public OCSPException(String msg) {
		super(msg);
	}

	public OCSPException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public OCSPException(Exception ex) {
		super(ex.toString());
	}

	public String getErrorCode() {
		return this.code;
	}
}
