/*
 * Context manager exception for code that needs a district context but was given none.
 */
package com.lanvalix.fsc.common.consortium;

public class ContextRequiredException extends ContextManagerException
{

	public ContextRequiredException()
	{
		super("Thread must specify district context");
	}

	public ContextRequiredException(String message)
	{
		super(message);
	}

}
