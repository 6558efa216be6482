/*
 * Context manager exception reporting that a named context was not found.
 */
package com.lanvalix.fsc.common.consortium;

public class ContextNotFoundException extends ContextManagerException {

	public ContextNotFoundException(String contextName) {
		super("Context " + contextName + " NOT Found!");
	}

}
