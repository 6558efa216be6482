package com.lanvalix.fsc.common.synchronization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Semaphore that limits the number of accesses allowed within a sliding time
 * window.
 * <p>
 * A finite-length FIFO buffer of access timestamps is kept. Once the buffer
 * holds <code>maxCount</code> timestamps, further accesses are denied until
 * the oldest timestamp is at least <code>window</code> milliseconds old, at
 * which point it is replaced by the new one.
 */
public class TimeWindowSemaphore 
{
    /** Internal fifo LinkedList buffer. */
    LinkedList<Long> ringBuffer = null;
    
    /** Maximum number of possible locks. */
    int maxCount;
    
    /** Window-period in milliseconds. */
    long window;

    /**
     * Build a semaphore allowing <code>maxCount</code> accesses per window.
     * @param window Window-period in milliseconds.
     * @param maxCount Maximum number of accesses within the window.
     */
    public TimeWindowSemaphore(final long window, final int maxCount)
    {
        // Timestamps are kept oldest first, and there are never more than maxCount of them.
        this.ringBuffer = new LinkedList();
        this.window = window;
        this.maxCount = maxCount;
    }

    /**
     * Attempts to enter a lock primitive in the window.
     * 
     * 
     * @param currentTime
     *            Current time in milliseconds since the epoc.
     * 
     * @return <b>true</b> if access was granted and recorded, <b>false</b> if
     *         the maximum count has been reached within the window.
     */
    public synchronized boolean acquireLatch(final long currentTime)
    {
        // The caller supplies the time, so the clock can be controlled in tests.
        boolean allowed = true;

        // Check about the first thing in the list before placing the current
        // time down for this request.
        if (ringBuffer.size() >= maxCount)
        {
            // The oldest recorded timestamp decides whether a slot is free.
            final long lastTime = ringBuffer.getFirst().longValue();
            // Example: with window 1000 and maxCount 3, accesses at 0, 100 and 200 fill the
            // buffer. A request at 900 is denied, and one at 1000 is allowed and drops 0. With
            // maxCount 0, getFirst on the empty buffer throws NoSuchElementException.
            if ((currentTime - lastTime) >= window)
            {
                // We can replace the oldest semaphore with this new one.
                ringBuffer.removeFirst();
            }
            else
            {
                // This semaphore not within the extents, deny access.
                allowed = false;
            }
        }

        // Denied requests are not recorded, so they do not push the next opening later.
        if (allowed)
        {
            ringBuffer.add(new Long(currentTime));
        }

        return allowed;
    }

    /** Internal non-copied reference of all time stamps in this object. */
    LinkedList<Long> getRingBuffer()
    {
        return ringBuffer;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        final String nextAvailable;
        if (this.ringBuffer.size() > 0)
        {
            // This is the time the oldest entry falls out of the window. It is shown even when the
            // buffer is not full.
            nextAvailable = new SimpleDateFormat("MM/dd/yy h:mm a").format(new Date(this.ringBuffer.getFirst().longValue() + this.window));
        }
        else
        {
            nextAvailable = "None";
        }
        
        return TimeWindowSemaphore.class.getSimpleName() + "(maxCount=" + this.maxCount + ", window=" + this.window + "ms"
                    + ", currentCount=" + this.ringBuffer.size() + ", nextAvailable=" + nextAvailable + ")";
    }
}
