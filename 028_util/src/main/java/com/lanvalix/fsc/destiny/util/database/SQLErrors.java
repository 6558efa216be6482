package com.lanvalix.fsc.destiny.util.database;

import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells which database error an exception stems from. A custom error raised by the database code
 * carries its number in brackets in the message ("[50002] ..."); that number wins over the
 * SQLException's vendor error code.
 */
public final class SQLErrors {

    private static final Pattern CUSTOM_CODE = Pattern.compile("\\[(\\d+)\\]");

    private SQLErrors() {
    }

    /**
     * @return true when a SQLException in the cause chain of ex has one of the given error codes
     */
    public static boolean isCausedBy(Throwable ex, int[] errorCodes) {
        final Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable t = ex; t != null && seen.put(t, Boolean.TRUE) == null; t = t.getCause()) {
            if (t instanceof SQLException) {
                final int code = errorCode((SQLException) t);
                for (int errorCode : errorCodes) {
                    if (errorCode == code) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static int errorCode(SQLException ex) {
        final Matcher matcher = CUSTOM_CODE.matcher(ex.getMessage() == null ? "" : ex.getMessage());
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : ex.getErrorCode();
    }
}
