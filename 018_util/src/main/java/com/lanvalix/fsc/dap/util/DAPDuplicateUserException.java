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
public class DAPDuplicateUserException extends BaseException
{
	private static final long serialVersionUID = 1L;
	private int errorCode = 0; // 0 is no error

	public DAPDuplicateUserException() {
		super();
	}
	
	/**
	 * Calls the no-argument super constructor implicitly, so this exception carries no message.
	 */
	public DAPDuplicateUserException(int errorCode){
		this.setErrorCode(errorCode);
	}

	public DAPDuplicateUserException(Throwable ex) {
		super(ex);
	}

	public DAPDuplicateUserException(String message) {
		super(message);
	}
	
	public DAPDuplicateUserException(int errorCode, String message){
		super(message);
		this.setErrorCode(errorCode);
	}

	public DAPDuplicateUserException(String message, Throwable ex) {
		super(message, ex);
	}
	
	/**
	 * Always 409 for fatal errors, whatever errorCode holds. errorCode only travels with the
	 * exception for callers to read.
	 */
	@Override
	protected Response.Status getFatalResponseCode()
    {
        return Response.Status.CONFLICT;
    }

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
