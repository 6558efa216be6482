/*
 * Limits events to maxCount per sliding window by keeping the times of granted acquisitions in
 * arrival order; acquireLatch, synchronized, grants or refuses each request.
 */
package com.lanvalix.fsc.commons.synchronization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class TimeWindowSemaphore {

    LinkedList<Long> ringBuffer = null;
    int maxCount;
    long window;

    public TimeWindowSemaphore(long window, int maxCount) {
        this.ringBuffer = new LinkedList<Long>();
        this.window = window;
        this.maxCount = maxCount;
    }

    public synchronized boolean  acquireLatch(long currentTime) {
        boolean allowed = true;
        // With window 1000 and maxCount 2, grants at 0 and 100 fill the list; a call at 500 is
        // refused since 500 - 0 < 1000, and one at 1000 drops 0 and is granted, leaving [100,
        // 1000].
        if (this.ringBuffer.size() >= this.maxCount) {
            long lastTime = this.ringBuffer.getFirst().longValue();
            if ((currentTime - lastTime) >= window)
                this.ringBuffer.removeFirst();
            else
                allowed = false;
        }
        if (allowed)
            this.ringBuffer.add(new Long(currentTime));
        return allowed;
    }

    LinkedList<Long> getRingBuffer() {
        return this.ringBuffer;
    }

    public String toString() {
        String nextAvailable = "None";
        if (ringBuffer.size() > 0)
            nextAvailable = new SimpleDateFormat("MM/dd/yy h:mm a").format(
                    new Date(ringBuffer.getFirst().longValue() + window));
        return TimeWindowSemaphore.class.getSimpleName() +
               "(maxCount=" + maxCount +
               ", window=" + window + "ms" +
               ", currentCount=" + ringBuffer.size() +
               ", nextAvailable=" + nextAvailable +
               ")";
    }
}
