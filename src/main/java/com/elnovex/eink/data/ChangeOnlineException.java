/*
 * An unchecked exception, with or without a message, that needs no throws clause.
 */
package com.elnovex.eink.data;

public class ChangeOnlineException extends RuntimeException {

    public ChangeOnlineException() {
    }

    /**
     * @param message
     *        the error message.
     */
    public ChangeOnlineException(String message) {
        super(message);
    }
}
