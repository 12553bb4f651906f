package com.lordara.core.ocsp.api;

/**
 * The OCSP server sent a message of an illegal format.
 */
public class OCSPRequestApiIllegalFormatException extends Exception {

    public OCSPRequestApiIllegalFormatException(String msg) {
        super(msg);
    }
}
