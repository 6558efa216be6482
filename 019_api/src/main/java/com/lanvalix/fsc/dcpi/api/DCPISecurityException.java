package com.lanvalix.fsc.dcpi.api;

/**
 * <p> Indicates a security error originating from the entity attempting to
 * access the API</p>
 *
 *
 */
public class DCPISecurityException extends DCPIException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new exception with detailed message provided.
     *
     * @param message the detail message.
     */
    public DCPISecurityException(String message) {
        // The reason is always SECURITY_VIOLATION; DCPIException.wrapWebServiceException throws
        // this type for HTTP status 401.
        super(Reason.SECURITY_VIOLATION, message);
    }


    /**
     * Constructs a new exception with detailed message provided and cause.
     *
     * @param message the detail message.
     * @param th the cause.
     */
    public DCPISecurityException(String message, Throwable th) {
        super(Reason.SECURITY_VIOLATION, message, th);
    }
}
