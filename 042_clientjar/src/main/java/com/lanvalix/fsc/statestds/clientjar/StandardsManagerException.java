/*
 * Unchecked exception for manager failures. It can carry an extended error, such as the raw server
 * payload that failed to parse, separate from the short message.
 */
package com.lanvalix.fsc.statestds.clientjar;

public class StandardsManagerException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private String extendedError = null;
	
	public StandardsManagerException(String message, Throwable ex) {
		super(message, ex);
	}

	public StandardsManagerException(String message) {
		super(message);
	}
	
	/**
	 * Only this constructor sets the extended error; the others leave it null.
	 */
	public StandardsManagerException(String message, String extendedErrorMessage) {
		super(message);
		this.extendedError = extendedErrorMessage;
	}
	
	public String getExtendedError() {
		return extendedError;
	}

	public void setExtendedError(String extendedError) {
		this.extendedError = extendedError;
	}	
}
