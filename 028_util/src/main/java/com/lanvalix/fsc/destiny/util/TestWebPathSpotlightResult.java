package com.lanvalix.fsc.destiny.util;

/**
 * Test data: a WebPath spotlight that a mock WebPath server answers, or the error it answers instead.
 */
public class TestWebPathSpotlightResult {

    /** The spotlight answered when a request names none. */
    public static final Long DEFAULT_SPOTLIGHT_ID = Long.valueOf(0);

    private final Long spotlightID;
    private String errorMessage;

    public TestWebPathSpotlightResult(Long spotlightID) {
        this.spotlightID = spotlightID;
    }

    public Long getSpotlightID() {
        return spotlightID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
