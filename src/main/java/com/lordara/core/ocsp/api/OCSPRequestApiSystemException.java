package com.lordara.core.ocsp.api;

/**
 * An I/O resource of the connection could not be set up or closed.
 */
public class OCSPRequestApiSystemException extends Exception {

    public OCSPRequestApiSystemException(String msg) {
        super(msg);
    }
}
