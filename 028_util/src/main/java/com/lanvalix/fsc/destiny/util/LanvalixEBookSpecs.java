package com.lanvalix.fsc.destiny.util;

/**
 * Rules of the e-book provider's links that the test servlet standing in for the provider reads.
 */
public final class LanvalixEBookSpecs {

    /** The link parameter that tells the stand-in servlet whether to grant the request (true) or to refuse it. */
    public static final String MOCK_REQUEST_PARAMETER = "mock";

    private LanvalixEBookSpecs() {
    }

    /** @return the link's mock parameter: true grants the request, anything else (or none) refuses it */
    public static Boolean getMockRequestParameter(String url) {
        int query = url == null ? -1 : url.indexOf('?');
        if (query >= 0) {
            for (String pair : url.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && MOCK_REQUEST_PARAMETER.equalsIgnoreCase(pair.substring(0, eq))) {
                    return Boolean.valueOf(pair.substring(eq + 1));
                }
            }
        }
        return Boolean.FALSE;
    }
}
