package com.lordara.core.ocsp.api;

/**
 * The connection to the OCSP server could not be established.
 */
public class OCSPRequestApiConnectException extends Exception {

    public OCSPRequestApiConnectException(String msg) {
        super(msg);
    }
}
