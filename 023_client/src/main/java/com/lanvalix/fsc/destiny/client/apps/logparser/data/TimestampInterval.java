package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A span of time in the server log, from its start (included) to its end.
 */
public class TimestampInterval {

    private final Timestamp start;

    private final Timestamp end;

    public TimestampInterval(Timestamp start, Timestamp end) {
        this.start = start;
        this.end = end;
    }

    public Timestamp getStart() {
        return start;
    }

    public boolean equals(Object other) {
        return other instanceof TimestampInterval && start.equals(((TimestampInterval) other).start)
            && end.equals(((TimestampInterval) other).end);
    }

    public int hashCode() {
        return start.hashCode() * 31 + end.hashCode();
    }

    /** The span as "MM/dd HH:mm-HH:mm". */
    public String toString() {
        return new SimpleDateFormat("MM/dd HH:mm").format(start) + "-" + new SimpleDateFormat("HH:mm").format(end);
    }
}
