package com.lanvalix.fsc.dap.util;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

/**
 * Used to represent API exceptions
 *</br></br>
 * public BaseException(String message,Throwable ex) : <br>
 * Creates the base exception.
 *</br></br>
 * public Response.Status getFatalResponseCode() : <br>
 * Generates a nie response status code to send out to the user.
 * 
 */

@ApplicationException(rollback=true)
public class DAPBadRequestException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public DAPBadRequestException()
	{
		super();
	}

	public DAPBadRequestException(Throwable ex)
	{
		super(ex);
	}

	public DAPBadRequestException(String message)
	{
		super(message);
	}

	public DAPBadRequestException(String message, Throwable ex)
	{
		super(message, ex);
	}

	/**
	 * Fatal errors map to 400 Bad Request. Attaching any ErrorContext makes the base class answer
	 * 200 instead.
	 */
	@Override
	protected Response.Status getFatalResponseCode()
	{
		return Response.Status.BAD_REQUEST;
	}
}
