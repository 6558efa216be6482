package com.lanvalix.fss.aasp.api.enums;

/**
 * Stand-in for the AASP client library, which no registry serves: who asked the AASP server to sign a user in
 * (the value of the claim {@code ClaimType.FSS_REQUESTING_PARTY}).
 */
public enum RequestingParty {
    /** the application itself (single sign-on) */
    SSO,
    /** an LTI tool launch */
    LTI,
    /** a third-party vendor application */
    THIRDPARTY
}
