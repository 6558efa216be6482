package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

/**
 * Reads settings: the current district's property when the thread runs for a district, else the
 * JVM's system property, else the caller's default.
 */
public final class PropertyHelper {

    private PropertyHelper() {
    }

    /** @return the setting's text, or null when it is not set. */
    public static String getSystemProperty(String name) {
        String value = null;
        try {
            UserContext context = UserContext.getMyThreadUserContext();
            DistrictContext district = context == null ? null : context.getDistrictContext();
            value = district == null ? null : district.getProperty(name);
        } catch (RuntimeException ex) {
            // no district bound to this thread: the JVM's setting counts
        }
        return value != null ? value : System.getProperty(name);
    }

    public static String getSystemProperty(String name, String defaultValue) {
        String value = getSystemProperty(name);
        return value != null ? value : defaultValue;
    }

    public static int getSystemProperty(String name, int defaultValue) {
        Integer value = getSystemPropertyAsInteger(name, null);
        return value != null ? value.intValue() : defaultValue;
    }

    public static long getSystemProperty(String name, long defaultValue) {
        String value = getSystemProperty(name);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    public static boolean getSystemProperty(String name, boolean defaultValue) {
        return getSystemPropertyAsBoolean(name, Boolean.valueOf(defaultValue)).booleanValue();
    }

    /** @return the setting as a Boolean ("true" ignoring case is true), the default when unset. */
    public static Boolean getSystemPropertyAsBoolean(String name, Boolean defaultValue) {
        String value = getSystemProperty(name);
        return value == null || value.trim().length() == 0 ? defaultValue : Boolean.valueOf(value.trim());
    }

    /** @return the setting as an Integer, the default when unset or not a number. */
    public static Integer getSystemPropertyAsInteger(String name, Integer defaultValue) {
        String value = getSystemProperty(name);
        try {
            return value == null ? defaultValue : Integer.valueOf(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }
}
