package com.lanvalix.fsc.dcpi.api;

/**
 * <p>This exception indicates that a requested object was not found.</p>
 *
 *
 */
public class DCPIObjectNotFoundException extends DCPIException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with the specified detailed message.
     *
     * @param message the detail message.
     */
    public DCPIObjectNotFoundException(String message) {
        // There is no form without a message, and the reason is always OBJECT_NOT_FOUND.
        super(Reason.OBJECT_NOT_FOUND, message);
    }

    /**
     * Constructs a new exception with the specified detail message
     * and cause.
     *
     * @param message the detail message.
     * @param th the cause.
     */
    public DCPIObjectNotFoundException(String message, Throwable th) {
        super(Reason.OBJECT_NOT_FOUND, message, th);
    }
}
