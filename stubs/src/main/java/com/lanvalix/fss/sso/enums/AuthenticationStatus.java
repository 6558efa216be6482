package com.lanvalix.fss.sso.enums;

/**
 * Stand-in for the single sign-on library of the AASP sign-in service, which no registry serves: the outcome
 * of signing a principal in.
 */
public enum AuthenticationStatus {
    UNKNOWN,
    AUTHENTICATED,
    NOT_AUTHENTICATED_CREDENTIALS
}
