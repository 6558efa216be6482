/*
 * Wraps a failure from a context-manager call and records whether its cause, directly or through a
 * nested RMIContextManagerException, was a JMX InstanceNotFoundException.
 */
package com.lanvalix.fsc.common.consortium;

import javax.management.InstanceNotFoundException;

@SuppressWarnings("serial")
public class RMIContextManagerException extends ContextManagerException {
	private final boolean instanceNotFoundException;

	public RMIContextManagerException(String message, Exception ex) {
		super(message, ex);
		// Copying the nested flag keeps it true through repeated wrapping.
		if (ex instanceof RMIContextManagerException) {
			instanceNotFoundException = (((RMIContextManagerException) ex).isInstanceNotFoundException());
		} else {
			instanceNotFoundException = (ex instanceof InstanceNotFoundException);
		}
	}

	public boolean isInstanceNotFoundException() {
		return (instanceNotFoundException);
	}
}
