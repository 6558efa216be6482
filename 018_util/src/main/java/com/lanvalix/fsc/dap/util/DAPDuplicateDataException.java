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
public class DAPDuplicateDataException extends BaseException
{
	private static final long serialVersionUID = 1L;

	public DAPDuplicateDataException() {
		super();
	}

	public DAPDuplicateDataException(Throwable ex) {
		super(ex);
	}

	public DAPDuplicateDataException(String message) {
		super(message);
	}

	public DAPDuplicateDataException(String message, Throwable ex) {
		super(message, ex);
	}
	
	/**
	 * Fatal errors map to 409 Conflict, the same status DAPDuplicateUserException uses. An
	 * attached ErrorContext makes the base class answer 200.
	 */
	@Override
	protected Response.Status getFatalResponseCode()
	{
		return Response.Status.CONFLICT;
	}
}
