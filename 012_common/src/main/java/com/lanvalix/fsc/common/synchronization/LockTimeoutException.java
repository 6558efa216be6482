package com.lanvalix.fsc.common.synchronization;

/**
 * Indicates a failure to obtain a lock in the allotted wait time.
 */
public class LockTimeoutException extends Exception
{
    /**
     * A null key shows up as 'null' in the message.
     */
    public LockTimeoutException(final Object key)
    {
        super("Unable to obtain exclusive lock for key '" + key + "'.");
    }
}
