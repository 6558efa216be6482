/*
 * Wraps a throwable from a remote run and copies its stack trace. The message and string forms add
 * the wrapped class name and message, and getCause returns the wrapped throwable's own cause.
 */
package com.lanvalix.fsc.test.distributed;

public class RemoteError extends Throwable {

	private String message = null;
	private Throwable th = null;
	
	public RemoteError(String message, Throwable th) {
		super(message, th);
		this.message = message;
		this.th = th;
		setStackTrace(th.getStackTrace());
		
	}

	@Override
	public  String getMessage() {
		return "\r\n" + message + "\r\n" + th.getClass().getName() + "\r\n" + th.getMessage();
	}

	@Override
	public Throwable getCause() {
		return th.getCause();
	}

	@Override
	public String toString() {
		return message + "\n" + th.getClass().getName() + "\n" + th.getMessage();
	}
	
}
