package com.lanvalix.fsc.common.consortium;

/**
 * Default implementation of ContextManager running in district (non-consortium) mode.
 */
public class DefaultDistrictContextManager extends DefaultContextManager {
	/**
	 * Create an instance of a DefaultDistrictContextManager and set it as the context manager
	 */
	public static void useAsContextManager() {
		// Replaces the installed context manager with a new district-mode instance.
		ContextManager.setContextManager(new DefaultDistrictContextManager());
	}
	
	
	public DefaultDistrictContextManager() {
		// false selects district (non-consortium) mode for the manager and its default context.
		super(false);
	}
}
