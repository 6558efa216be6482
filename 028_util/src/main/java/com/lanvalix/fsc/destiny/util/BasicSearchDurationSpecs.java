package com.lanvalix.fsc.destiny.util;

/**
 * The setting BASIC_SEARCH_DURATION: how long a basic search is counted in the search statistics.
 * It is read once and kept until a caller asks for it to be read again.
 */
public final class BasicSearchDurationSpecs {
    public static final String BASIC_SEARCH_DURATION = "BASIC_SEARCH_DURATION";

    private static Integer basicSearchDuration;

    private BasicSearchDurationSpecs() {
    }

    /** @param reread true to read the setting again (after it changed) */
    public static synchronized int gimmeBasicSearchDuration(boolean reread) {
        if (reread || basicSearchDuration == null) {
            basicSearchDuration = Integer.valueOf(DestinySystemProperties.getIntegerSystemProperty(BASIC_SEARCH_DURATION, 0));
        }
        return basicSearchDuration.intValue();
    }
}
