/*
 * Exception carrying a Status reason alongside its message and optional cause; the field defaults
 * to Status.UNKNOWN, but both constructors overwrite it, even with null.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Status;

public class SlaveFailedException extends Exception
{
	private Status reason = Status.UNKNOWN;

	public SlaveFailedException(Status reason, String message) {
		super(message);
		this.reason = reason;
	}

	public SlaveFailedException(Status reason, String message, Throwable exception) {
		super(message, exception);
		this.reason = reason;
	}

	public Status getReason() {
		return reason;
	}

}
