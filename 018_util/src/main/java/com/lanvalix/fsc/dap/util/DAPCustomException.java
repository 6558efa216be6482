package com.lanvalix.fsc.dap.util;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

/**
 * Used for DAPExceptions needing custom Response.Status handling->
 * </br></br>
 * public DAPCustomException(int statusCode,Throwable ex) : <br>
 * Creates the exception based on the status.
 * </br></br>
 * public DAPCustomException(int statusCode ,String message,Throwable ex) : 
 * Creates the exception based on the status.
 * </br></br>
 * public Response.Status getFatalResponseCode() : <br>
 * The Response.Status 
 * 
 */

@ApplicationException(rollback=true)
public class DAPCustomException extends BaseException
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null when built with no status, or with a code that Response.Status does not list.
	 * getFatalResponseCode then falls back to 500.
	 */
	private Response.Status status;
	
	public DAPCustomException() {
		super();
	}
	
	public DAPCustomException(Response.Status status) {
		super();
		this.status = status;
	}
	
	public DAPCustomException(Response.Status status, String message) {
		super(message);
		this.status = status;
	}
	
	public DAPCustomException(int statusCode) {
		super();
		// fromStatusCode returns null for any code the enum does not define.
		this.status = Response.Status.fromStatusCode(statusCode);
	}
	
	public DAPCustomException(int statusCode, String message) {
		super(message);
		this.status = Response.Status.fromStatusCode(statusCode);
	}

	public DAPCustomException(Response.Status status, Throwable ex) {
		super(ex);
		this.status = status;
	}

	public DAPCustomException(Response.Status status, String message, Throwable ex) {
		super(message, ex);
		this.status = status;
	}

	public DAPCustomException(int statusCode, Throwable ex) {
		super(ex);
		this.status = Response.Status.fromStatusCode(statusCode);
	}

	public DAPCustomException(int statusCode, String message, Throwable ex) {
		super(message, ex);
		this.status = Response.Status.fromStatusCode(statusCode);
	}
	
	@Override
	protected Response.Status getFatalResponseCode()
    {
        // Used only when no ErrorContext is attached. Otherwise the base class answers 200.
        return (this.status != null) ? this.status :
            Response.Status.INTERNAL_SERVER_ERROR;
    }
	
}
