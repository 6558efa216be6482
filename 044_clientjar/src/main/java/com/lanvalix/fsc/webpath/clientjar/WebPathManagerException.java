package com.lanvalix.fsc.webpath.clientjar;

/**
 * 
 * WebPathManagerException is thrown by the WebPath Express web service client.
 * 
 */

public class WebPathManagerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	//Extended error message passed along with the main message
	private String extendedError=null;
	
	/**
	 * Unchecked, so callers of the manager and proxy methods need not declare or catch it.
	 */
	public WebPathManagerException(String message, Throwable ex) {

		super(message, ex);
	}

	public WebPathManagerException(String message) {
		super(message);
	}

	/**
	 * extendedError stays null unless this constructor or setExtendedError sets it.
	 */
	public WebPathManagerException(String message, String extendedError) {
		this(message);
		this.extendedError=extendedError;
	}





	public String getExtendedError() {
		return extendedError;
	}

	public void setExtendedError(String extendedError) {
		this.extendedError = extendedError;
	}

}
