package com.lanvalix.fsc.dap.util;

import javax.ejb.ApplicationException;

/**
 * "Pseudo" Exception de facto used as Order object for errors on Order creation.
 * 
 * Used to represent API exceptions
 *</br></br>
 * public BaseException(String message,Throwable ex) : <br>
 * Creates the base exception.
 * 
 */

@ApplicationException(rollback=true)
public class DAPOrderException extends BaseException
{
	/**
	 * Null when built through a constructor without a shelf id. With no status override, a fatal
	 * order error reports 500, and one with ErrorContexts reports 200.
	 */
	private Long libraryShelfId;
	public DAPOrderException() {
		super();
	}

	public DAPOrderException(Throwable ex) {
		super(ex);
	}

	public DAPOrderException(String message, Long libraryShelfId) {
		super(message);
		this.libraryShelfId = libraryShelfId;
	}

	public DAPOrderException(String message, Throwable ex, Long libraryShelfId) {
		super(message, ex);
		this.libraryShelfId = libraryShelfId;
	}

	public Long getLibraryShelfId() {
		return libraryShelfId;
	}

	public void setLibraryShelfId(Long libraryShelfId) {
		this.libraryShelfId = libraryShelfId;
	}

}
