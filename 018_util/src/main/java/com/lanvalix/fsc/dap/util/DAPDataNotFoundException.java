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
public class DAPDataNotFoundException extends BaseException
{
    
	private static final long serialVersionUID = 1L;

	public DAPDataNotFoundException() {
		super();
	}
	
	public DAPDataNotFoundException(Throwable ex) {
		super(ex);
	}

	public DAPDataNotFoundException(String message) {
		super(message);
	}

	public DAPDataNotFoundException(String message, Throwable ex) {
		super(message, ex);
	}
	
	/**
	 * Fatal errors map to 404 Not Found. Any attached ErrorContext makes the response 200 instead,
	 * while rollback=true still applies.
	 */
	@Override
	protected Response.Status getFatalResponseCode()
    {
        return Response.Status.NOT_FOUND;
    }
}
