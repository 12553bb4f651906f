/*
 * Signals a failure while fetching CRL data, and can carry the underlying exception whose message
 * it reuses.
 */
package com.lordara.cpv.crl.fetcher;

public class TransportException extends Exception {
    Exception causeException;

    public TransportException(){
        super();
    }

    /**
     * Constructor
     * @param msg String message
     */
    public TransportException(String msg){
        super(msg);
    }

    /**
     * Constructor
     * @param e Exception
     */
    public TransportException(Exception e){
        super(e.getMessage());
        this.causeException = e;
    }

    /**
     * Returns null unless the instance was built from an exception.
     */
    public Exception getCauseException(){
        return causeException;
    }
}
