package com.lanvalix.fsc.dcpi.api;

import java.net.HttpURLConnection;

import com.lanvalix.fsc.ws.client.WebServiceException;

/**
 * <p>This exception is the root exception in the API and represents a general server error that
 * occurred while executing an API call. All other exceptions in the API
 * extend this class and apply additional context.</p>
 *
 *
 */
public class DCPIException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned once in a constructor and never changed afterwards; getReason returns it as given,
     * including null if a caller passed null.
     */
    private Reason reason;

    /**
     * Defines reasons for exceptions.
     *
     */
    public static enum Reason {
        /** Duplicate object. */
        DUPLICATE_OBJECT,
        /** File not found. */
        FILE_NOT_FOUND,
        /** Illegal argument. */
        ILLEGAL_ARGUMENT,
        /** Illegal operation. */
        ILLEGAL_OPERATION,
        /** Illegal state. */
        ILLEGAL_STATE,
        /** Object not found. */
        OBJECT_NOT_FOUND,
        /** Timed out. */
        TIMED_OUT,
        /** Unexpected error. */
        UNEXPECTED_ERROR,
        /** Unspecified. */
        UNSPECIFIED,
        /** Security violation. */
        SECURITY_VIOLATION,
        /** Dependency block. */
        DEPENDENCY_BLOCK,
        /** WebServices error. */
        WEBSERVICES_ERROR,
        /** Parser error. */
        SEARCH_PARSER_ERROR;
    }

    /**
     * Constructs a new exception with the specified reason.
     *
     * @param reason the reason code.
     */
    public DCPIException(Reason reason) {
        // This form sets no message or cause, so getMessage() returns null.
        this.reason = reason;
    }

    /**
     * Constructs a new exception with the specified detailed message
     * and reason.
     *
     * @param reason the reason code.
     * @param message the detail message.
     */
    public DCPIException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    /**
     * Constructs a new exception with the specified cause and reason.
     *
     * @param reason the reason code.
     * @param cause the cause.
     */
    public DCPIException(Reason reason, Throwable cause) {
        // Throwable derives the detail message from cause.toString() when no message is given.
        super(cause);
        this.reason = reason;
    }

    /**
     * Constructs a new exception with the specified detail message,
     * cause and reason.
     *
     * @param reason the reason code.
     * @param message the detail message.
     * @param cause the cause.
     */
    public DCPIException(Reason reason, String message, Throwable cause) {
        super(message, cause);
        this.reason = reason;
    }

    /**
     * Retrieves the reason code for this exception.
     *
     * @return The reason code.
     */
    public Reason getReason() {
        return this.reason;
    }

    /**
     * Wraps the provided {@code WebServiceException} and throws it as a
     * {@code DCPISecurityException} for HTTP status 401, otherwise as a
     * {@code DCPIException}.
     *
     * @param e the exception.
     * @throws DCPIException when exception occurred.
     * @throws DCPISecurityException when a security-related exception occurred.
     */
    public static void wrapWebServiceException(WebServiceException e) throws DCPIException, DCPISecurityException {
        // Only status 401 maps to DCPISecurityException; every other status, 403 included, becomes
        // WEBSERVICES_ERROR carrying the raw server message. This method never returns normally,
        // so code after a call to it is unreachable.
        if (e.getResponseHttpCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The message is built from the client request reference ID of the failed call, and
            // the original exception is kept as the cause.
            throw new DCPISecurityException(PublishImpl.getSecurityCredentialMessage(e.getClientRequestRefID()), e);
        } else {//"403 forbidden" also caught in this else
            throw new DCPIException(Reason.WEBSERVICES_ERROR, e.getRawMessage(), e);
        }
    }
}
