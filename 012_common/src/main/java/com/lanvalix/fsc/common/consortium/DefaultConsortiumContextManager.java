package com.lanvalix.fsc.common.consortium;

/**
 * Default implementation of ContextManager running in consortium mode.
 */
public class DefaultConsortiumContextManager extends DefaultContextManager {
	/**
	 * Create an instance of a DefaultConsortiumContextManager and set it as the context manager
	 */
	public static void useAsContextManager() {
		// Replaces the installed context manager with a new consortium-mode instance.
		ContextManager.setContextManager(new DefaultConsortiumContextManager());
	}
	
	
	public DefaultConsortiumContextManager() {
		// true selects consortium mode for the manager and its default context.
		super(true);
	}
}
