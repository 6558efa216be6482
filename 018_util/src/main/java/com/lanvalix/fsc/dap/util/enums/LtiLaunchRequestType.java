package com.lanvalix.fsc.dap.util.enums;

/**
 * Should consist of the URI's for all the different LTI Launch Request operations
 * 
 */
public enum LtiLaunchRequestType {

    /**
     * This URI ends with an open query parameter, so the caller appends the port value directly.
     */
    LTI_FSS_ADMIN("/lti/1/launch/fssadmin?launchPort="),
    LTI_UD_BASE_LAUNCH("/v2/launchUD"),
    LTI_UD_OPEN_TITLE_LAUNCH("/v2/launchTitle");

    private String launchUri;

    LtiLaunchRequestType(final String launchUri) {
        this.launchUri = launchUri;
    }

    public String getLaunchUri() {
        return launchUri;
    }

}
