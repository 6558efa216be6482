package com.lanvalix.fsc.destiny.client.apps.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Windows services that the installer and upgrader set up (the database and application servers): their state
 * is read from the output of the Windows service control program ("sc query").
 */
public final class ServiceInstaller {

    /** The state code that "sc query" gives a stopped service. */
    private static final String STOPPED = "1";

    private static final Pattern STATE = Pattern.compile("STATE\\s*: +(\\d+)");

    private ServiceInstaller() {
    }

    /** Whether "sc query" output says the service is stopped (state 1, STOPPED). */
    public static boolean isServiceStopped(String queryOutput) {
        if (queryOutput == null) {
            return false;
        }
        Matcher state = STATE.matcher(queryOutput);
        return state.find() && STOPPED.equals(state.group(1));
    }
}
