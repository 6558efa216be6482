package com.lanvalix.fsc.dcpi.api;

/**
 * <p> Indicates an API rejection occurred because of duplicate data.</p>
 *
 *
 */
public class DCPIDuplicateDataException extends DCPIException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception.
     */
    public DCPIDuplicateDataException() {
        // Every constructor fixes the reason to DUPLICATE_OBJECT, so callers can test getReason()
        // instead of the subclass.
        super(Reason.DUPLICATE_OBJECT);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param cause the cause.
     */
    public DCPIDuplicateDataException(Throwable cause) {
        // With only a cause, Throwable takes the detail message from cause.toString(), or null
        // when the cause is null.
        super(Reason.DUPLICATE_OBJECT, cause);
    }

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message the detail message.
     */
    public DCPIDuplicateDataException(String message) {
        super(Reason.DUPLICATE_OBJECT, message);
    }

    /**
     * Constructs a new exception with the specified detail message
     * and cause.
     *
     * @param message the detail message.
     * @param cause the cause.
     */
    public DCPIDuplicateDataException(String message, Throwable cause) {
        super(Reason.DUPLICATE_OBJECT, message, cause);
    }
}
