package com.lanvalix.fsc.dap.util;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

/**
 * Used to represent API exceptions
 *</br></br>
 * public BaseException(String message,Throwable ex) : <br>
 * Creates the base exception.
 *</br></br>
 * public Response.Status getResponseCode() : <br>
 * Retrieves the status code if there is a fatal error. If there is a data error: 200
 *</br></br>
 * A runtime exception will cause a transaction to roll back. Supply an appropriate response code in the
 * subclass.
 * 
 */

@ApplicationException(rollback=true)
public class BaseException extends RuntimeException
{
	/**
	 * Filled by callers through getErrors. While it holds any entry, the exception reports a data
	 * error with status 200.
	 */
	private static final long serialVersionUID = 1L;
	private ArrayList<ErrorContext> errors = new ArrayList<ErrorContext>();

	public BaseException()
	{
		super();
	}

	public BaseException(Throwable ex)
	{
		super(ex);
	}

	public BaseException(String message)
	{
		super(message);
	}

	public BaseException(String message, Throwable ex)
	{
		super(message, ex);
	}

	/**
	 * Provides details on the error condition.
	 * 
	 * @return List of ErrorContext instances containing further details of the exception.
	 */
	public final List<ErrorContext> getErrors()
	{
		// Returns the backing list itself, so entries added to it change what getResponseCode
		// returns.
		return errors;
	}

	/**
	 * Determines the proper status code to return for this BaseException.
	 * 
	 * If this exception has one or more nested ErrorContext instances, it is considered to be a data error,
	 * and an HTTP STATUS 200 is sent to the client. If the error is fatal, and there is no reasonable path
	 * forward, it is considered to be a server error, and an HTTP STATUS 500 is returned. Specific
	 * subclasses may return other status codes.
	 * 
	 * @return The appropriate STATUS number to send to the client.
	 */
	public final Response.Status getResponseCode()
	{
		// An empty list means a fatal error, and the subclass hook picks the status. Any
		// ErrorContext turns the response into 200 OK.
		if (errors.isEmpty())
			return getFatalResponseCode();
		else
			return Response.Status.OK;
	}

	/**
	 * Subclasses override this to choose the fatal status. The base default is 500.
	 */
	protected Response.Status getFatalResponseCode()
	{
		return Response.Status.INTERNAL_SERVER_ERROR;
	}

	public LogLevel getLevel()
	{
		// Default log level for every subclass that does not override it.
		return LogLevel.INFO;
	}
}
