/*
 * Unchecked exception for a function that is not supported; its four constructors hand message and
 * cause straight to RuntimeException, so callers need not declare it.
 */
package com.elnovex.util;

/**
 * This exception means the desired function was not supported
 */
public class NotSupportException extends RuntimeException {

    /**
     * @see java.io.Serializable 
     */
    private static final long serialVersionUID = -6874459534613030369L;

    public NotSupportException(){
        super();
    }

    public NotSupportException(String detailMessage){
        super(detailMessage);
    }

    public NotSupportException(Throwable throwable){
        super(throwable);
    }

    public NotSupportException(String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
    }

}
