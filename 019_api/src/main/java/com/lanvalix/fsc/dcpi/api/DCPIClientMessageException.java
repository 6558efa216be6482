package com.lanvalix.fsc.dcpi.api;

/**
 * <p>This exception represents a server error that resulted when
 * the request sent to the API was rejected.</p>
 *
 *
 */
public class DCPIClientMessageException extends DCPIException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with the specified detail message,
     * cause and reason.
     *
     * @param reason the reason message.
     * @param message the detail message.
     * @param cause the cause.
     */
    public DCPIClientMessageException(Reason reason, String message,
            Throwable cause) {
        // The reason is passed through as given, so unlike the other subclasses the caller picks
        // it, and any Reason value is accepted here.
        super(reason, message, cause);
    }

    /**
     * Constructs a new exception with the specified detailed message
     * and reason.
     *
     * @param reason the reason message.
     * @param message the detail message.
     */
    public DCPIClientMessageException(Reason reason, String message) {
        // Without a cause, getCause() returns null unless initCause is called later.
        super(reason, message);
    }
}
