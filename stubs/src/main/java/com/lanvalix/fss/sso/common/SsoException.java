package com.lanvalix.fss.sso.common;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves:
 * signing a user in failed.
 */
public class SsoException extends Exception {

    private static final long serialVersionUID = 1L;

    public SsoException(String message) {
        super(message);
    }

    public SsoException(String message, Throwable cause) {
        super(message, cause);
    }
}
