package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

/**
 * A stopwatch for timing log lines; the time adds up over start/stop pairs.
 */
public class ElapsedTime {

    private long total;
    private long startedAt = -1;

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    public void stop() {
        if (startedAt >= 0) {
            total += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    /** @return the time so far as readable text, with milliseconds when asked. */
    public String getElapsedTime(boolean includeMilliseconds) {
        long running = startedAt >= 0 ? System.currentTimeMillis() - startedAt : 0;
        return TimestampHelper.getElapsedTime(total + running, includeMilliseconds);
    }
}
