/*
 * Checked exception carrying a message, a cause or both; unlike the BaseException family, its
 * annotation tells the container not to roll back the transaction when it is thrown.
 */
package com.lanvalix.fsc.dap.util;

import javax.ejb.ApplicationException;

@ApplicationException(rollback=false)
public class ConstraintViolationApplicationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConstraintViolationApplicationException()
	{
		super();
	}

	public ConstraintViolationApplicationException(String message)
	{
		super(message);
	}

	public ConstraintViolationApplicationException(Throwable cause)
	{
		super(cause);
	}

	public ConstraintViolationApplicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
