package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.StringHelper;

import org.apache.log4j.Logger;

/**
 * Default implementation of ContextManager.
 * Allows at most one state repository context.
 */
public abstract class DefaultContextManager extends ContextManager {
	private static final Logger logger = Logger.getLogger(DefaultContextManager.class);
	protected DistrictContext defaultContext;
	protected DistrictContext stateRepositoryContext;

	final boolean consortiumMode;
	protected DefaultContextManager(boolean consortiumMode) {
		this.consortiumMode = consortiumMode;
		// createDefaultContext is overridable and runs from this constructor, before subclass
		// fields are initialized.
		this.defaultContext = this.createDefaultContext(consortiumMode);
		//This should never happen unless part of our implementation is broken
		if(this.defaultContext != null) {
			// The default context is registered under its own name, so it can be looked up like
			// any other context.
			this.districtContextMap.put(this.defaultContext.getContextName(), this.defaultContext);
		}
	}
	
	/** 
	 * Create the default context
	 * @param consortiumMode
	 * @return the default district context
	 */
	protected DistrictContext createDefaultContext(boolean consortiumMode) {
		DistrictContext result = null;
		// db.name takes precedence, with DB_NAME as the fallback. The context name defaults to
		// "destiny" when DEFAULT_CONTEXT_NAME is unset.
		String defaultDbName = System.getProperty("db.name");
		if(StringHelper.isEmpty(defaultDbName)) {
			defaultDbName = System.getProperty("DB_NAME");
		}
		
		String defaultContextName = System.getProperty("DEFAULT_CONTEXT_NAME","destiny");
		if(StringHelper.isEmpty(defaultDbName)) {
			// A missing database name is only logged; the default context is still created with a
			// null dbName.
			logger.warn("Could not find system property for dbName, creating default context with NULL dbName");
			result = new DistrictContext(null, defaultContextName, null,consortiumMode, false);
		} else {
			result = new DistrictContext(null, defaultContextName, defaultDbName,consortiumMode, false);
		}
		
		return result;
	}
	
	/**
	 * @see com.lanvalix.fsc.common.consortium.ContextManager#isInConsortiumMode()
	 */
	@Override
	public boolean isInConsortiumMode() {
		return this.consortiumMode;
	}
	
	/**
	 * @see com.lanvalix.fsc.common.consortium.ContextManager#getDefaultDistrictContext()
	 */
	@Override
	public DistrictContext getDefaultDistrictContext() {
		return this.defaultContext;
	}
	
	/**
	 * Adds a state repository if one is not already running.
	 * If a state repository context is running and you attempt to
	 * add a second it will throw a ContextManagerException
	 * @see com.lanvalix.fsc.common.consortium.ContextManager#addDistrictContext(java.lang.Long, java.lang.String, java.lang.String, boolean, boolean)
	 */
	@Override
	protected DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean forStateRepository) {
		// super has already added the context when the duplicate check below runs, so a second
		// state repository is registered before the exception is thrown.
		DistrictContext result = super.addDistrictContext(memberID, contextName, dbName, consortiumContext, forStateRepository);
		
		if(result.isStateRepository()) {
			//Do not allow more than one state repository context
			if(this.stateRepositoryContext != null) {
				throw new ContextManagerException("Cannot add a second state repository");
			} else {
				this.stateRepositoryContext = result;
			}
		}
		
		return result;
	}

	/**
	 * Removes a district context and returns the removed district context.
	 * Note that the DefaultContextManager will not allow the default context to be removed.
	 * @see com.lanvalix.fsc.common.consortium.ContextManager#removeDistrictContext(java.lang.String)
	 */
	@Override
	public DistrictContext removeDistrictContext(String contextName) {
		// The name is lowercased before both the default-context comparison and the removal, so
		// callers may pass any case.
		contextName = (contextName == null ? null : contextName.toLowerCase());
		//Do not allow the default context to be removed
		if(this.defaultContext != null && this.defaultContext.contextName.equals(contextName)) {
			throw new ContextManagerException("Removing the default context is not supported in "
					+ "DefaultContextManager");
		}

		DistrictContext result = super.removeDistrictContext(contextName);
		
		if(result != null && result.isStateRepository()) {
			// Freeing the slot lets a new state repository context be added later.
			this.stateRepositoryContext = null;
		}

		return result;
	}

	/**
	 * @see com.lanvalix.fsc.common.consortium.ContextManager#getStateRepositoryContext()
	 */
	@Override
	public DistrictContext getStateRepositoryContext() {
		return this.stateRepositoryContext;
	}
		
	/**
	 * Returns true if a context is running a state repository
	 */
	@Override
	public boolean isRunningStateRepository() {
		return this.stateRepositoryContext != null;
	}
}
