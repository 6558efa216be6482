package com.lanvalix.fsc.jdc;

/**
 * Exception class used when a JDC Controller fails.
 */
public class ControllerException extends Exception
{
	/**
	 * Create a new instance.
	 * @param message  the error message
	 */
	public ControllerException(String message)
	{
		super(message);
	}

	/**
	 * Create a new instance.
	 * @param message  the error message
	 * @param th  the error throwable
	 */
	public ControllerException(String message, Throwable th)
	{
		super(message, th);
	}
}
