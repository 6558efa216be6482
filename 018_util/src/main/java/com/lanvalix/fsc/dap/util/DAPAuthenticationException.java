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
public class DAPAuthenticationException extends BaseException
{
    

	private static final long serialVersionUID = 1L;

	public DAPAuthenticationException() {
		super();
	}

	public DAPAuthenticationException(Throwable ex) {
		super(ex);
	}

	public DAPAuthenticationException(String message) {
		super(message);
	}

	public DAPAuthenticationException(String message, Throwable ex) {
		super(message, ex);
	}

	/**
	 * Fatal errors map to 401 Unauthorized. If any ErrorContext is attached, the base class
	 * answers 200 instead.
	 */
	@Override
	protected Response.Status getFatalResponseCode() {
		return Response.Status.UNAUTHORIZED;
	}
}
