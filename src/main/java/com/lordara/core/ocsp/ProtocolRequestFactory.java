package com.lordara.core.ocsp;

import java.io.IOException;

/**
 * A transport that sends an OCSPRequest and exposes the parsed response together with the raw
 * reply.
 */
public abstract class ProtocolRequestFactory {

    /**
     * Send OCSP Request.
     * 
     * @param req
     * @return
     * @throws IOException
     */
    public abstract int request(OCSPRequest req) throws IOException;

    /**
     * Get OCSP Response
     * 
     * @return OCSPResponse
     */
    public abstract OCSPResponse getOCSPResponse();
    
    public abstract String getResponseMessage();

    public abstract Object getResponse();
    
    /**
     * Declared abstract so that every subclass has to supply its own toString.
     */
    public abstract String toString();

}
