package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Base for the context manager, holding district contexts keyed by lowercase name; the concrete
 * class is chosen at runtime and kept as one process-wide instance.
 */
public abstract class ContextManager {
	
	//====== class fields ============================================
	
	private static DestinyLogger logger = new DestinyLogger("contextmanager", ContextManager.class);
    // Java system property used to specify different implementations of ContextManager
    public static final String CONTEXT_MANAGER_CLASS = "CONTEXT_MANAGER_CLASS";

    // Singleton; should only be constructed using getContextManager() and setContextManager_TEST_ONLY
    private static volatile Object contextManagerSingleton;
    // The manager whose init() is running; only the loading thread, which holds the lock, sees it.
    private static ContextManager contextManagerLoading;

	/**
	 * These class names are loaded by reflection, so a wrong or renamed class only fails at
	 * runtime, when it is first chosen.
	 */
	private static final String DEFAULT_CONTEXT_MANAGER_IMPL_INSIDE_JBOSS = "com.lanvalix.fsc.jbosshelper.consortium.JMXContextManager";
	private static final String DEFAULT_CONTEXT_MANAGER_IMPL_OUTSIDE_JBOSS = "com.lanvalix.fsc.common.consortium.ContextManagerImpl";
	private static final String DEFAULT_CONTEXT_MANAGER_KEYWORD_SERVER = "com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager";

	// The key is the name of the context in lowercase; We force lowercase so that contexts
	// are not case sensitive;  that will make it possible to find matches;
	// use getDistrictContext so that the key is always forced to lowercase
	protected final Map<String, DistrictContext> districtContextMap = Collections.synchronizedMap(new HashMap<String, DistrictContext>()); 


	// Property naming the default context, and the default context name
    public static final String PROPERTY_DEFAULT_CONTEXT_NAME = "DEFAULT_CONTEXT_NAME";
    public static final String DEFAULT_CONTEXT_NAME = "destiny";
	
	//===== public methods ===========================================

    public static final boolean hasContextManagerBeenInstantiated()
    {
        return contextManagerSingleton != null;
    }

    /**
     * @return The context manager singleton, loading it on first use.
     */
    public static final ContextManager getContextManager()
    {
        // The fast path skips the lock once an instance is set; the second check under the lock
        // keeps two threads from each loading one.
        if (contextManagerSingleton == null)   // lazy init for singleton
        {
            synchronized (ContextManager.class)
            {
                if (contextManagerSingleton == null)
                {
                    if (contextManagerLoading != null)
                    {
                        return contextManagerLoading;
                    }
                    loadContextManager();
                }
            }
        }

        return (ContextManager) contextManagerSingleton;
    }

    private static void loadContextManager()
    {
		// get context manager impl class name
		String defaultContextManager = DEFAULT_CONTEXT_MANAGER_IMPL_OUTSIDE_JBOSS;
		// Inside the app server, the INSIDE_KEYWORD_SERVER property picks the keyword server
		// class; otherwise the JBoss class is used.
		if (EJBHelperBase.isRunningInAppServer()) {
			if (System.getProperty("INSIDE_KEYWORD_SERVER") != null) {
				defaultContextManager = DEFAULT_CONTEXT_MANAGER_KEYWORD_SERVER;
			} else {
				defaultContextManager = DEFAULT_CONTEXT_MANAGER_IMPL_INSIDE_JBOSS;
			}
		}
		// The CONTEXT_MANAGER_CLASS system property, if set, overrides every default above.
		String contextManagerClass = System.getProperty(CONTEXT_MANAGER_CLASS, defaultContextManager);
		
        try {
            // The class must be visible to the thread's context class loader and have a public
            // no-arg constructor; any failure, including one from init(), becomes a
            // RuntimeException.
            ContextManager manager = (ContextManager) Thread.currentThread().getContextClassLoader().loadClass(contextManagerClass)
                .newInstance();
            contextManagerLoading = manager;
            try {
                manager.init();
            } finally {
                contextManagerLoading = null;
            }
            contextManagerSingleton = manager;
        }
        catch (Exception ex) {
            throw new RuntimeException("Unable to instantiate context manager class: " + contextManagerClass, ex);
        }
        
        // Use system properties wrapper object
        Properties props = System.getProperties();
        // The instanceof check keeps a later load from wrapping the wrapper;
        // getGlobalSystemProperties unwraps it.
        if (!(props instanceof ContextSystemProperties))
        	System.setProperties(new ContextSystemProperties(props));
    }

    /**
     * Invoked once upon instantiation
     * @throws ContextManagerException
     */
    protected void init() throws ContextManagerException
    {
    }

    /**
     * Swaps without locking and returns the previous instance so the caller can restore it.
     */
    static ContextManager setContextManager(ContextManager contextManager)
    {
        ContextManager prevContextManager = (ContextManager) contextManagerSingleton;
        contextManagerSingleton = contextManager;
		return prevContextManager;
	}

    // test hook: replaces the context manager singleton and returns the previous one
    public static ContextManager setContextManager_TEST_ONLY(ContextManager contextManager)
    {
       return setContextManager(contextManager);
    }
    
    // get the district context with the given name (case insensitive); can be overridden by sub-classes
    public DistrictContext getDistrictContext(String contextName)
    {
    	// A null name throws NullPointerException here; lowercasing matches the keys stored by
    	// addDistrictContext.
    	return districtContextMap.get(contextName.toLowerCase());
    }
    
    // There are multiple ways to write readResolve.  This can be overridden to resolve an instance within
    // the context of a particular context instance.
    protected DistrictContext getDistrictContextForReadResolve(String contextName, DistrictContext contextInProcessOfReadResolve)
    {
    	return getDistrictContext(contextName);
    }

    // return all district contexts this context manager knows about, excluding the consortium context
    public DistrictContext[] getDistrictContextArray()
    {
    	// Excludes the consortium context but keeps the state repository.
    	return getDistrictContextArray(true);
    }

    public DistrictContext[] getDistrictContextArray(boolean excludeConsortiumContext)
    {
    	return getDistrictContextArray(excludeConsortiumContext, false);
    }
    
	public DistrictContext[] getDistrictContextArray(boolean excludeConsortiumContext, boolean excludeStateRepository)
	{
		List<DistrictContext> result = new ArrayList<DistrictContext>();
		// Iterating a synchronizedMap view requires holding the map's monitor. The returned array
		// is a snapshot in hash order, not insertion order.
		synchronized (districtContextMap)
		{
			for (Iterator<DistrictContext> itr=districtContextMap.values().iterator(); itr.hasNext();)
			{
				DistrictContext context = itr.next();
				if (excludeConsortiumContext && context.isConsortiumContext()) continue;
				if (excludeStateRepository && context.isStateRepository()) continue;
				result.add(context);
			}
		}
		return result.toArray(new DistrictContext[0]);
	}

	/**
	 * Linear scan with a case-insensitive match; databaseName must be non-null. Returns null if
	 * nothing matches, or the first hit in hash order if several share the name.
	 */
	public DistrictContext getDistrictContextFromDatabaseName(String databaseName) {
		DistrictContext retVal = null;
		synchronized (districtContextMap) {
			Collection<DistrictContext> coll = districtContextMap.values();
			Iterator<DistrictContext> iter = coll.iterator();
			while (iter.hasNext()) {
				DistrictContext dc = iter.next();
				if (databaseName.equalsIgnoreCase(dc.getDbName())) {
					retVal = dc;
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * memberID must be non-null; contexts created without a member ID never match.
	 */
	public DistrictContext getDistrictContextFromMemberID(Long memberID) {
		DistrictContext retVal = null;
		synchronized (districtContextMap) {
			Collection<DistrictContext> coll = districtContextMap.values();
			Iterator<DistrictContext> iter = coll.iterator();
			while (iter.hasNext()) {
				DistrictContext dc = iter.next();
				if (memberID.equals(dc.getMemberID())) {
					retVal = dc;
					break;
				}
			}
		}
		return retVal;
	}
	
	// remove the district context with the specified name;
	// references to this district context held in the registered
	// context aware maps are removed, but references from
	// other objects to this district context are not

	public DistrictContext removeDistrictContext(String contextName) {
		DistrictContext context = null;
		synchronized (districtContextMap) {
			// A null name is allowed, because HashMap accepts a null key.
			contextName = contextName == null ? null : contextName.toLowerCase();
			context = districtContextMap.remove(contextName);
			if (context != null) {
				// Only entries in the registered context aware maps are dropped; other holders
				// keep their reference.
				removeDistrictReferencesFromContextAwareObjects(context);
				context.setBoundToContextManager(false);
			}
		}
		return context;
	}

    /**
     * Returns the context with the specified name; if no such context
     * exists, then a new one of the specified name is created.
     */
    public DistrictContext getOrCreateDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumMode, boolean stateRepositoryContext)
    {
    	// Lookup and creation share one lock so two threads cannot both create the same name. An
    	// existing context is returned unchanged, even if memberID or dbName differ.
    	synchronized (districtContextMap) {
    		contextName = contextName == null ? null : contextName.toLowerCase();
    		dbName = dbName == null ? null : dbName.toLowerCase();
    		DistrictContext result = districtContextMap.get(contextName);
    		if (result == null)
    		{
    			result = addDistrictContext(memberID, contextName, dbName, consortiumMode, stateRepositoryContext);
    		}
    		return result;
    	}
    }

    /**
     * Helper method for DistrictContext not associated with a Consortium.
     * 
     * Returns the context with the specified name; if no such context
     * exists, then a new one of the specified name is created.
     */
    public DistrictContext getOrCreateDistrictContext(String contextName)
    {
    	// The context name doubles as the database name.
    	return getOrCreateDistrictContext(null, contextName, contextName, false, false);
    }

    //==== abstract methods ==================================
	
	/**
	 * Returns the default context for use when requested
	 * 
	 * @return the default district context
	 */
	public abstract DistrictContext getDefaultDistrictContext();
	
	
	/**
	 * Use this to determine when running in consortium mode.
	 */
	public abstract boolean isInConsortiumMode();

    /**
     * @return returns true if this context manager knows about a state repository database; this DOES NOT discriminate whether or not the repository database is "having a good day" with connectivty or data
     *         integrity
     */
    public abstract boolean isRunningStateRepository();

    /**
     * 
     * @return the state repository context if it exists, otherwise null
     */
    public abstract DistrictContext getStateRepositoryContext();
    /*
     * ===== public static methods ===========================================
     */

    
    /**
     * Returns the global system properties when the system properties are wrapped by ContextSystemProperties;
     * otherwise returns the current system properties.
     */
    public static Properties getGlobalSystemProperties() {
        Properties result = System.getProperties();
        if (result instanceof ContextSystemProperties)
            result = ((ContextSystemProperties) result).getGlobalProperties();
        return result;
    }

    /**
     * Computes a round robin position: starts at the entry after the last start offset, moved on by the current offset,
     * wrapped around the array size. A last start offset past the end is treated as the last entry. Returns 0 if the
     * array is empty.
     * 
     * Example: with 4 contexts (0, 1, 2, 3) and a last start of 0, the next start is 1.
     */
    public static int adjustOffsetForRoundRobinStart(int lastStartOffset, int currentOffset, int arraySize) {
        // Example: last start 5, current 2, size 4: the start is clamped to 3, then 3+2+1=6, which
        // wraps to 2.
        int result = 0;
        if (arraySize > 0) {
            if (lastStartOffset >= arraySize)
                lastStartOffset = arraySize - 1;
            result = lastStartOffset + currentOffset + 1;
            while (result >= arraySize) {
                result = result - arraySize;
            }
        }
        return result;
    }
	
	//====== protected members ===========================================
	
	// store objects that can have a reference to a district context
	// so that references to district contexts can be removed if the
	// district context is removed
	private transient List<HashMap> contextAwareObjects = Collections.synchronizedList(new ArrayList<HashMap>());
    /**
     * Maps added here lose their entries keyed by a district context when that context is removed.
     */
    void addContextAwareMap(HashMap map) {
		synchronized (contextAwareObjects) {
			contextAwareObjects.add(map);
		}
	}
	
	protected void removeContextAwareMap(HashMap map) {
		synchronized (contextAwareObjects) {
			contextAwareObjects.remove(map);
		}
	}
	
	private void removeDistrictReferencesFromContextAwareObjects(DistrictContext context) {
		synchronized (contextAwareObjects) {
			for (Iterator<HashMap> itr=contextAwareObjects.iterator(); itr.hasNext();) {
				HashMap map = itr.next();
				// Removes only the entry keyed by the context; values that refer to it are left
				// alone.
				map.remove(context);
			}
		}
	}

	protected static Connection getDefaultConnectionNoWrapper() throws SQLException
	{
		Connection conn = DbUtilCommon.getConnectionNoWrapper(null, DbUtilCommon.MSSQL_LOCAL, DbUtilCommon.CIRCCATADMIN_LOGIN, DbUtilCommon.CIRCCATADMIN_PASSWORD);
		// Reads are read-uncommitted; the caller owns the connection and must close it.
		conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		return conn;
	}
	
	protected void setDistrictContextProperties(DistrictContext districtContext) {
		if (!districtContext.isConsortiumContext()){
			// get the district name from the database
			Connection conn = null;
			try {
				conn = getDefaultConnectionNoWrapper();
				// escape the closing bracket so the name stays inside the bracketed identifier
				String dbName = districtContext.getDbName();
				// Doubling ']' keeps the name inside the bracketed identifier.
				String quotedDbName = dbName == null ? null : dbName.replace("]", "]]");
				String districtName = DbUtilCommon.getQueryString(conn, "SELECT districtName FROM ["+quotedDbName+"].[circcatadmin].[configDistrict]");
				districtContext.setDistrictName(districtName);

			} catch (SQLException ex) {
				// A failure is logged, not thrown, so the context is still added without a
				// district name.
				logger.warn("Unable to get district name for database: " + districtContext.getDbName(), ex);
			} finally {
				DbUtilCommon.closeNoThrow(conn);
			}
		}
	}
	
	/**
	 * Creates a district context and adds it to the underlying context manager; this method should be verified for overriding subclasses
	 *  
	 * @param contextName the identifier/name of the context to create
	 * @return the newly created district context
	 */
	protected DistrictContext addDistrictContext(String contextName, boolean stateRepositoryContext)
	{
		return addDistrictContext(null, contextName, contextName, false, stateRepositoryContext);
	}
	protected DistrictContext addDistrictContext(String contextName)
	{
		return addDistrictContext(null, contextName, contextName, false, false);
	}

	protected DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean stateRepositoryContext) {
		DistrictContext result;
		synchronized (districtContextMap)
		{
			contextName = contextName == null ? null : contextName.toLowerCase();
			dbName = dbName == null ? null : dbName.toLowerCase();

			// Names are compared after lowercasing, so "Destiny" and "destiny" clash. The
			// properties query below runs while the map lock is held.
			if (districtContextMap.containsKey(contextName)) throw new ContextManagerException("Unable to add context... Context name already exists: " + contextName);

			result = new DistrictContext(memberID, contextName, dbName, consortiumContext, stateRepositoryContext);
			setDistrictContextProperties(result);						
			districtContextMap.put(contextName, result);
		}
		return result;
	}

    public static boolean isValidContextName(String context, boolean excludingConsortiumContext) {
		boolean isValid = false;
		context = context == null ? null : context.toLowerCase();
		ContextManager ctxMgr = getContextManager();
		DistrictContext[] contexts = ctxMgr.getDistrictContextArray(excludingConsortiumContext);
		for (int i=0; i<contexts.length; i++) {
			// The input was lowercased to match the stored names; a null name never matches.
			if (contexts[i].getContextName().equals(context)) {
				isValid = true;
				break;
			}
		}
		return isValid;
	}
    
    public static boolean isRunningWithStateRepository() {
        return getContextManager().isRunningStateRepository();
    }
    public static DistrictContext getCurrentStateRepositoryContext() {
        return getContextManager().getStateRepositoryContext();
    }

}
