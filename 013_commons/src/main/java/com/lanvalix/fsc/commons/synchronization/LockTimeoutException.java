/*
 * Checked failure to lock a key; the key's toString, or null, fills the message.
 */
package com.lanvalix.fsc.commons.synchronization;

public class LockTimeoutException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LockTimeoutException(Object key) {
        super("Unable to obtain exclusive lock for key '"+key+"'.");
    }
}
