package com.lanvalix.fsc.destiny.util;

/**
 * The server's named settings and the modes they switch on.
 */
public final class DestinySystemProperties {

    /** Most results a keyword search returns. */
    public static final String MAX_KEYWORD_RESULTS = "MAX_KEYWORD_RESULTS";
    /** Most results an awards or reading-program search without keywords returns. */
    public static final String MAX_AWARDS_AND_RP_RESULTS = "MAX_AWARDS_AND_RP_RESULTS";
    public static final int MAX_AWARDS_AND_RP_RESULTS_DEFAULT = 500;
    /** The server runs as an AWOL (offline circulation) server. */
    public static final String AWOL_SERVER_MODE = "AWOL_SERVER_MODE";
    public static final String AWOL_SERVER_TEST_MODE = "AWOL_SERVER_TEST_MODE";
    public static final String AWOL_INITIAL_DATA_LOAD = "AWOL_INITIAL_DATA_LOAD";
    public static final String DISABLE_RESTFUL_LOGINS = "DISABLE_RESTFUL_LOGINS";
    public static final String DISABLE_KEYWORD_STEMMING = "DISABLE_KEYWORD_STEMMING";
    public static final String CONSORTIUM_MODE = "CONSORTIUM_MODE";

    private DestinySystemProperties() {
    }

    public static boolean isInAWOLServerMode() {
        return getBooleanSystemProperty(AWOL_SERVER_MODE, false);
    }

    public static boolean isInAWOLServerTestMode() {
        return getBooleanSystemProperty(AWOL_SERVER_TEST_MODE, false);
    }

    public static boolean isAWOLInitalDataLoad() {
        return getBooleanSystemProperty(AWOL_INITIAL_DATA_LOAD, false);
    }

    public static boolean isDisableRESTfulLogins() {
        return getBooleanSystemProperty(DISABLE_RESTFUL_LOGINS, false);
    }

    public static boolean isDisableKeywordStemming() {
        return getBooleanSystemProperty(DISABLE_KEYWORD_STEMMING, false);
    }

    public static boolean isConsortiumMode() {
        return getBooleanSystemProperty(CONSORTIUM_MODE, false);
    }

    public static int getIntegerSystemProperty(String name, int defaultValue) {
        return PropertyHelper.getSystemProperty(name, defaultValue);
    }

    public static boolean getBooleanSystemProperty(String name, boolean defaultValue) {
        return PropertyHelper.getSystemProperty(name, defaultValue);
    }

    public static String getStringSystemProperty(String name) {
        return getStringSystemProperty(name, null);
    }

    public static String getStringSystemProperty(String name, String defaultValue) {
        return PropertyHelper.getSystemProperty(name, defaultValue);
    }

    /** @return the title peek cover server's query URL (TITLEPEEK_URL) */
    public static String getTitlepeekURL() {
        return getStringSystemProperty("TITLEPEEK_URL", "http://titlepeek.fsc.lanvalix.com/tp/query");
    }

    /** Set a setting for this JVM; a null value removes it. */
    public static void setProperty(String name, String value) {
        if (value == null) {
            System.clearProperty(name);
        } else {
            System.setProperty(name, value);
        }
    }

    /** @return true when any of the named settings is set. */
    public static boolean isAnySystemPropertySet(String[] names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && PropertyHelper.getSystemProperty(name) != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
