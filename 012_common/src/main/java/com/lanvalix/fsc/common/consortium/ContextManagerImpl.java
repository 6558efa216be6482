/*
 * Keeps district contexts along with data built per context for registered context singletons, and
 * tracks a default context and one state repository context. Adding a context goes through the
 * base class map. The new context then becomes the default if none is set, gets an indexes folder
 * in consortium mode, and gets data from each registered singleton; a failure in those steps
 * removes the context again. Removing a context first tears down its singleton data, then drops it
 * from the base map and picks a new default if needed. Singleton data sits in a map keyed by the
 * singleton and context pair, written here only while holding the singleton list lock.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.URLHelperBase;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContextManagerImpl extends ContextManager {
	
	//====== private members ===========================================

	private static final Logger logger = Logger.getLogger(ContextManagerImpl.class);

    /**
     * Registered singletons, each listed once; each one holds data for every current district
     * context where it is enabled.
     */
    protected final List<ContextSingleton> contextSingletonList = Collections.synchronizedList(new ArrayList<ContextSingleton>());

    /**
     * Plain HashMap, so its writes here all happen while holding the contextSingletonList lock.
     */
    private final Map<SingletonContextKey, SingletonContextData> singletonContextDataMap = new HashMap<SingletonContextKey, SingletonContextData>();
	
	// district context to use as a fall back if one is required and otherwise none is
	// specified; the first one added, replaced if it is removed
	protected DistrictContext defaultDistrictContext;
	/**
	 * Set when a state repository context is added and cleared when it is removed; adding a second
	 * one is refused.
	 */
	protected DistrictContext stateRepositoryContext;
	protected boolean inConsortiumMode = false;

	//===== public methods ===========================================
	
	public ContextManagerImpl()
	{
        // Asks the database whether consortium tables exist, so this constructor needs a working
        // default connection and throws ContextManagerException without one.
        this (getDefaultConsortiumMode());
	}

    public ContextManagerImpl(boolean inConsortiumMode)
    {
        this.inConsortiumMode = inConsortiumMode;
    }

    /**
     * Builds a consortium mode manager without querying the database, unlike the no-argument
     * constructor.
     */
    public static ContextManager createContextManager_TEST_ONLY() 
    {
    	return new ContextManagerImpl(true);
    }

    public static ContextManager createContextManager_TEST_ONLY(boolean inConsortiumMode)
    {
        return new ContextManagerImpl(inConsortiumMode);
    }

    private static boolean getDefaultConsortiumMode()
    {
        boolean result = false;
		Connection conn = null;
        // Consortium mode is on only when the ConsortiumMember user table exists in CircCatAdmin;
        // the query returns a row only in that case.
        String getMemberDatabaseNamesSQL = "SELECT 1 \n" +
				"FROM dbo.sysobjects \n" +
				"WHERE id = object_id(N'[CircCatAdmin].[ConsortiumMember]') \n" +
				"   AND OBJECTPROPERTY(id, N'IsUserTable') = 1 \n";
		try {
			conn = getDefaultConnectionNoWrapper();
			result = DbUtilCommon.getQueryHasNext(conn, getMemberDatabaseNamesSQL);
		} catch (Exception ex) {
			// A failed connection or query is wrapped and thrown, so an error never quietly yields
			// false.
			throw new ContextManagerException("Failed to get default consortium mode", ex);
		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
		return result;
    }

	/**
	 * Lowercases the name to match the base map keys; a null or unknown name returns null and
	 * changes nothing. The only remaining context can't be removed, which keeps a context
	 * available to become the new default.
	 */
	@Override
	public DistrictContext removeDistrictContext(String name) {
		DistrictContext context = null;
		if (name != null) {
			name = name.toLowerCase();
			context = getDistrictContext(name);
			if (context != null) {
				if (districtContextMap.size() <= 1)
					throw new ContextManagerException("Can not remove the last district context");
				// The singleton data for this context is torn down before the context leaves the
				// map.
				Iterator<ContextSingleton> itr = contextSingletonList.iterator();
				synchronized (contextSingletonList) {
					while (itr.hasNext()) {
						unRegisterContextSingletonData(itr.next(), context);
					}
				}
				super.removeDistrictContext(name);
				// The new default is whichever context the map yields first, not necessarily the
				// oldest one left.
				if (context == defaultDistrictContext)
					defaultDistrictContext = getDistrictContextArray(false)[0];
			}
			// Frees the repository slot so a new state repository context can be added later.
			if (context != null && context.isStateRepository()) {
				stateRepositoryContext = null;
			}
		}
		return context;
	}

	@Override
	protected DistrictContext addDistrictContext(Long memberID, String contextName, String dbName, boolean consortiumContext, boolean repositoryContext) {
		// Lowercased here too so the stored name and the rollback name match; for example "North"
		// is stored and rolled back as "north".
		contextName = contextName == null ? null : contextName.toLowerCase();
		dbName = dbName == null ? null : dbName.toLowerCase();
		DistrictContext result = super.addDistrictContext(memberID, contextName, dbName, consortiumContext, repositoryContext);
		if (result.isStateRepository()) {
			if (stateRepositoryContext != null) {
				throw new ContextManagerException("Cannot add a second state repository");
			}
			stateRepositoryContext = result;
		}
		try {
			
			// Only the first context added becomes the default; later additions leave it
			// unchanged.
			if (defaultDistrictContext == null) {
				defaultDistrictContext= result;
			}
			
			if (isInConsortiumMode()) {
				configureIndexesFolder(result);
			}
			
			// Each already registered singleton gets data for the new context, matching what
			// registerContextSingleton does for contexts that already exist.
			Iterator<ContextSingleton> itr = contextSingletonList.iterator();
			synchronized (contextSingletonList) {
				while (itr.hasNext()) {
					registerContextSingletonData(itr.next(), result);
				}
			}
			
		} catch (Exception ex) {
			// Rollback uses this class's removal, which also clears singleton data made so far; a
			// failure there is only logged so the caller sees the original exception.
			try {
				removeDistrictContext(result.getContextName());
			} catch (Exception exRemove) {
				logger.error("Error cleaning up after failed addDistrictContext", exRemove);
			}
			// rethrow original exception
			if (ex instanceof RuntimeException)
				throw (RuntimeException)ex;
			else
				throw new ContextManagerException(ex);
		}
		return result;
	}

	/**
	 * Creates the indexes directory, with any missing parents, under the context's district
	 * resources path when it does not exist yet.
	 */
	protected void configureIndexesFolder(DistrictContext context) {
		File folder = new File(URLHelperBase.getDistrictResourcesPath(context.getContextName()) + "/indexes");
		if (!folder.exists()) {
			logger.info("Creating district resources folder: " + folder.getPath());
			folder.mkdirs();
		}
	}
	
	@Override
	public DistrictContext getDefaultDistrictContext() {
		return defaultDistrictContext;
	}
	
	/**
	 * Registering the same singleton again does nothing; a new one at once gets data for every
	 * context, consortium and state repository contexts included.
	 */
	public void registerContextSingleton(ContextSingleton singleton) {
		synchronized (contextSingletonList) {
            if (!contextSingletonList.contains(singleton)) {
                contextSingletonList.add(singleton);
                // create a singleton context data instance for the context for each dist context
                DistrictContext[] contextArray = getDistrictContextArray(false);
                for (int i = 0; i < contextArray.length; i++) {
                    registerContextSingletonData(singleton, contextArray[i]);
                }
            }
        }
	}
	
	/**
	 * Tears down the singleton's data for each current context before taking it off the list; a
	 * singleton that was never registered is ignored.
	 */
	public void unRegisterContextSingleton(ContextSingleton singleton) {
		synchronized (contextSingletonList) {
            if (contextSingletonList.contains(singleton)) {
                DistrictContext[] contextArray = getDistrictContextArray(false);
                for (int i = 0; i < contextArray.length; i++) {
                    unRegisterContextSingletonData(singleton, contextArray[i]);
                }
                contextSingletonList.remove(singleton);
            }
        }
	}

    /**
     * Data is made only where the singleton is enabled and returns non-null data; it is stored
     * before register is called, and null is returned when nothing was made.
     */
    protected SingletonContextData registerContextSingletonData(ContextSingleton singleton, DistrictContext districtContext) {
        SingletonContextData data = null;
        if (singleton.isEnabled(districtContext)) {
            data = singleton.createDefaultSingletonContextData(districtContext);
            if (data != null) {
                SingletonContextKey key = new SingletonContextKey(singleton, districtContext);
                singletonContextDataMap.put(key, data);
                if (data instanceof SingletonContextDataWithRegistration) {
                    ((SingletonContextDataWithRegistration) data).register(singleton);
                }
            }
        }
        return data;
    }

    /**
     * Calls unRegister on the data before dropping its entry; returns the removed data, or null if
     * there was none.
     */
    protected SingletonContextData unRegisterContextSingletonData(ContextSingleton singleton, DistrictContext districtContext) {
        SingletonContextKey key = new SingletonContextKey(singleton, districtContext);
        SingletonContextData data = singletonContextDataMap.get(key);
        if (data != null) {
            if (data instanceof SingletonContextDataWithRegistration) {
                ((SingletonContextDataWithRegistration)data).unRegister(singleton);
            }
            singletonContextDataMap.remove(key);
        }
        return data;
    }

    /**
     * Null when the singleton is not registered, is disabled for the context, or produced no data
     * for it.
     */
    public SingletonContextData getSingletonContextData(ContextSingleton singleton, DistrictContext districtContext) {
      return singletonContextDataMap.get(new SingletonContextKey(singleton, districtContext));
    }

    /**
     * Pairs a singleton with a district context; hashing and equality call each part's own
     * methods, so neither part may be null.
     */
    private static class SingletonContextKey {

        private final DistrictContext districtContext;

        private final ContextSingleton contextSingleton;

        SingletonContextKey(ContextSingleton contextSingleton, DistrictContext districtContext) {
            this.districtContext = districtContext;
            this.contextSingleton = contextSingleton;
        }

        public ContextSingleton getContextSingleton() {
            return contextSingleton;
        }

        public DistrictContext getDistrictContext() {
            return districtContext;
        }

        @Override
        public int hashCode() {
            // The sum is the same whichever part is which, which is harmless because equals
            // compares each part with its own counterpart.
            return districtContext.hashCode() + contextSingleton.hashCode();
        }
        
        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (object != null && object instanceof SingletonContextKey) {
                SingletonContextKey cmp = (SingletonContextKey) object;
                result = this.getDistrictContext().equals(cmp.getDistrictContext()) && this.getContextSingleton().equals(cmp.getContextSingleton());
            }
            return result;
        }
    }
	
	@Override
	public boolean isInConsortiumMode() {
		return inConsortiumMode;
	}

	@Override
	public DistrictContext getStateRepositoryContext() {
		return stateRepositoryContext;
	}
	
    /**
     * True only while a state repository context is registered.
     */
    @Override
	public boolean isRunningStateRepository() {
		return stateRepositoryContext != null;
	}
}
