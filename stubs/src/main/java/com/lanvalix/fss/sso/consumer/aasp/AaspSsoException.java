package com.lanvalix.fss.sso.consumer.aasp;

import com.lanvalix.fss.sso.common.SsoException;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves:
 * signing in through the AASP server failed.
 */
public class AaspSsoException extends SsoException {

    private static final long serialVersionUID = 1L;

    public AaspSsoException(String message) {
        super(message);
    }
}
