package com.lordara.cpv.crl;

/**
 *
 * CRLVerifyException is an exception that is thrown to signal that an error has occured while verifying a CRL with PKIX.
 *
 *
 */
public class CRLVerifyException extends Exception {
    /**
     * The wrapped exception is not passed as Throwable's cause, so getCause returns null. Use
     * getCauseException instead.
     */
    Exception causeException;

    public CRLVerifyException(){
        super();
    }

    /**
     * Constructor
     * @param msg String message
     */

    public CRLVerifyException(String msg){
        super(msg);
    }

    /**
     * Constructor
     * @param e Exception
     */


    public CRLVerifyException(Exception e){
        // The message is copied from e and is null when e has none.
        super(e.getMessage());
        this.causeException = e;
    }
    public Exception getCauseException(){
        return causeException;
    }

}
