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
public class DAPUnauthorizedAccessException extends BaseException
{
    

	private static final long serialVersionUID = 1L;
	/**
	 * Null until setLevel is called. getLevel returns this field rather than the INFO default of
	 * the base class.
	 */
	private LogLevel level;

	public DAPUnauthorizedAccessException() {
		super();
	}

	public DAPUnauthorizedAccessException(Throwable ex) {
		super(ex);
	}

	public DAPUnauthorizedAccessException(String message) {
		super(message);
	}

	public DAPUnauthorizedAccessException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Fatal errors map to 403 Forbidden. An attached ErrorContext makes the response 200.
	 */
	@Override
	protected Response.Status getFatalResponseCode() {
		return Response.Status.FORBIDDEN;
	}
	
	public void setLevel(LogLevel level) {
		this.level = level;
	}

	@Override
	public LogLevel getLevel() {
		return level;
	}
}
