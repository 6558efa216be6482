package com.lanvalix.fss.aasp.api;

/**
 * Stand-in for the AASP (sign-in and app registration service) client library, which no registry serves:
 * a call to the AASP server failed.
 */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
