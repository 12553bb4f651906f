package com.lordara.core.ocsp.api;

/**
 * The OCSP request could not be sent or its response could not be read.
 */
public class OCSPRequestApiReadException extends Exception {

    public OCSPRequestApiReadException() {
        super();
    }

    public OCSPRequestApiReadException(String msg) {
        super(msg);
    }
}
