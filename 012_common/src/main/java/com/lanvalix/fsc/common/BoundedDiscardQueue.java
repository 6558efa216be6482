package com.lanvalix.fsc.common;

/**
 * Implementation of a "bounded, discarding" queue. This class wraps
 * {@link com.lanvalix.fsc.commons.queue.BoundedDiscardQueue}. See that class
 * for more details.
 */
public class BoundedDiscardQueue extends com.lanvalix.fsc.commons.queue.BoundedDiscardQueue
{
    /**
     * Default constructor, allows setting of maximum queue occupancy.
     *
     * @param maxSize The maximum number of entries the queue will allow.
     *
     * @see com.lanvalix.fsc.commons.queue.BoundedDiscardQueue
     */
    public BoundedDiscardQueue(int maxSize)
    {
        // Only passes maxSize to the commons superclass, which provides every queue operation.
        super(maxSize);
    }
}
