package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out help ticket numbers: one more than the highest in the district's HelpTicket table,
 * counted on in memory after the first read.
 */
public final class HelpTicketHelper {

    private static final HelpTicketHelper helper = new HelpTicketHelper();

    /** Last number handed out, per district. */
    private final Map<String, Long> lastTicketNumber = new HashMap<String, Long>();

    private HelpTicketHelper() {
    }

    public static HelpTicketHelper getHelper() {
        return helper;
    }

    public synchronized Long getNextHelpTicketNumber() throws BaseException {
        String district = UserContext.getMyContextName();
        Long last = lastTicketNumber.get(district);
        if (last == null) {
            Connection conn = null;
            try {
                conn = new PooledConnection();
                Long highest = DbUtil.getQueryLong(conn, "SELECT MAX(TicketNumber) FROM HelpTicket");
                last = highest == null ? Long.valueOf(0) : highest;
            } catch (SQLException ex) {
                throw new BaseException("Failed to read the highest help ticket number", ex);
            } finally {
                DbUtil.closeNoThrow(conn);
            }
        }
        Long next = Long.valueOf(last.longValue() + 1);
        lastTicketNumber.put(district, next);
        return next;
    }

    /** Forget the numbers handed out, so the next one is read from the table again. */
    public synchronized void setNullTicketNumber() {
        lastTicketNumber.clear();
    }
}
