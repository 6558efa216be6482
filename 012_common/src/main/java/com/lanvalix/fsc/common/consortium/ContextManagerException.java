/*
 * Unchecked exception for failures in the context managers, such as a duplicate context name; each
 * constructor only passes its message and cause up.
 */
package com.lanvalix.fsc.common.consortium;

public class ContextManagerException extends RuntimeException
{
    public ContextManagerException()
    {
    }

    public ContextManagerException(String message)
    {
        super(message);
    }

    public ContextManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ContextManagerException(Throwable cause)
    {
        super(cause);
    }
}
