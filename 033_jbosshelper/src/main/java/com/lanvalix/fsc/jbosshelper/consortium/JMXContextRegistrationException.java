package com.lanvalix.fsc.jbosshelper.consortium;

import com.lanvalix.fsc.common.consortium.ContextManagerException;

/**
 * Exception thrown when an context mbean cannot be registered.
 */
public class JMXContextRegistrationException extends ContextManagerException {
	/**
	 * Thrown unchecked from the constructor and from the registration paths.
	 */
	public JMXContextRegistrationException (String  message, Throwable cause) {
		super(message, cause);
	}
}
