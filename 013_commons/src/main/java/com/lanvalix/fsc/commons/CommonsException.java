/*
 * Checked exception for commons code that carries a message and, optionally, the cause it wraps.
 */
package com.lanvalix.fsc.commons;

/**
 * Generic error reporting class for Commons . 
 * 
 */

public class CommonsException extends Exception

{
    private static final long serialVersionUID = 1L;

	public CommonsException(String message)

    {
        super(message);
    }

	/**
	 * Passes the throwable to Exception as the cause, so its stack trace is printed with this one.
	 */
	public CommonsException(String message, Throwable throwable)

	{
	    super(message, throwable);
	}
}
