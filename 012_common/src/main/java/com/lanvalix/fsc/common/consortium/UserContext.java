package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.LocaleHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class represents the users current context throughout the distributive
 * system. The UserContext is stored in ThreadLocal storage on the server.
 */
public class UserContext implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(UserContext.class);
    private DistrictContext districtContext;
    private LanguageContext languageContext;
    private LocaleHelper localeHelper;

	/**
	 * Map to store user context variables
	 * 
	 * 
	 */
	private Map map = null;

	/**
	 * Transient, so these entries are lost when the context is serialized; map entries are kept.
	 */
	private transient Map transientMap;

	/**
	 * ThreadLocal to store user context on the server
	 * 
	 */
	private static final InheritableThreadLocal threadLocal = new InheritableThreadLocal() {
		protected synchronized Object initialValue() {
			return createUserContext();
		}

		// Builds fresh LanguageContext and LocaleHelper objects so parent and child threads never
		// share them. map and transientMap are not copied, so the child starts with neither. A
		// null parent gives a null child, which getMyThreadUserContext later replaces.
		protected synchronized Object childValue(Object parentValue) {
			UserContext newContext = null;
			UserContext oldContext = (UserContext) parentValue;
			if (oldContext != null) {
				newContext = new UserContext();
				try {
					// Throws ContextNotFoundException if the parent's context is no longer bound;
					// the child then falls back to the default context.
					newContext.setDistrictContext(oldContext.districtContext);
				} catch (ContextNotFoundException ex) {
					// There is a timing window here that we are risking, that
					// we might have a context that has subsequently been
					// destroyed and could be found at the time of the set. And
					// we might inherit default if that context is destroyed
					// after the set call and before the log or get call.
					logger.warn(
							"Thread inherited context "
									+ oldContext.getContextName_NoBindingCheck()
									+ " which is no longer bound to the ContextManager.  "
									+ "Reseting to default context.");
					newContext
							.setDistrictContext(ContextManager.getContextManager()
									.getDefaultDistrictContext());
				}
				newContext.languageContext = new LanguageContext();
				if (oldContext.languageContext != null) {
					newContext.languageContext
							.setLanguageTypeInstance(oldContext.languageContext
									.getLanguageTypeInstance());
					newContext.languageContext
							.setTranslatedInstance(oldContext.languageContext
									.isTranslatedInstance());
					newContext.languageContext
							.setLibraryViewInstance(oldContext.languageContext
									.isLibraryViewInstance());
				}
				newContext.localeHelper = LocaleHelper.getInstance_ForUseOnlyByUserContext();
				if (oldContext.localeHelper != null) {
					newContext.localeHelper
							.setPreferredLanguage(oldContext.localeHelper.getPreferredLangauge());
					newContext.localeHelper
							.setCurrentLocale(oldContext.localeHelper.getCurrentLocale());
					newContext.localeHelper
							.setSupportedLanguagesMask(oldContext.localeHelper.getSupportedLanguagesMask());
					newContext.localeHelper.setFineCurrencyCharacterCode(oldContext.localeHelper.getFineCurrencyCharacterCode());
				}
			}
			return newContext;
		}
	};

	/**
	 * Constructor for UserContext. Should less instances of UserContexts be
	 * created the better. Use the ThreadLocal storage when ever possible to
	 * retrieve UserContexts
	 * 
	 */
	UserContext() {
		super();
        districtContext = null;
        languageContext = null;
        localeHelper = null;
	}

	public Object getObject(String name) {
		Object result = null;

		if (map != null) {
			result = map.get(name);
		}
		return result;
	}

	/**
	 * Values must be Serializable because map is serialized with the context.
	 */
	public void putObject(String name, Serializable value) {

		// If this is the first time an object is set, the map must be created
		if (map == null) {
			map = new HashMap();
		}

		map.put(name, value);
	}

	public void removeAllObjects() {

		if (map != null) {
			// Set to null so the next putObject recreates the map.
			map.clear();
			map = null;
		}
	}

	/**
	 * Return the object for name. This map is simply an hash map and no
	 * serialization checks are made on the objects being stored into the map.
	 * 
	 */
	public Object getTransientObject(String name) {
		Object result = null;

		if (transientMap != null) {
			result = transientMap.get(name);
		}
		return result;
	}

	/**
	 * Store object for name. This map is simply an hash map and no
	 * serialization checks are made on the objects being stored into the map.
	 * 
	 */
	public void putTransientObject(String name, Object value) {

		// If this is the first time an object is set, the map must be created
		if (transientMap == null) {
			transientMap = new HashMap();
		}

		transientMap.put(name, value);
	}

	public void removeAllTransientOjbects() {

		if (transientMap != null) {
			transientMap.clear();
			transientMap = null;
		}
	}

	/**
	 * Remove the object from the map
	 * 
	 */
	public void remove(String name) {
		if (map != null) {
			map.remove(name);
		}
	}

	public String getContextName() {
		String ctxName = null;
		DistrictContext tmp = getDistrictContext();
		if (tmp != null) {
			ctxName = tmp.getContextName();
		}
		return ctxName;
	}

	public String getContextName_NoBindingCheck() {
		String ctxName = null;
		DistrictContext tmp = getDistrictContext();
		if (tmp != null) {
			ctxName = tmp.getContextName_NoBindingCheck();
		}
		return ctxName;
	}

	/**
	 * Throws ContextNotFoundException if the context manager has no context
	 * with the given name.
	 */
	public void setContextName(String contextName) {
		// A null from the manager is stored first, so after the exception getDistrictContext falls
		// back to the default.
		setDistrictContext(ContextManager.getContextManager()
				.getDistrictContext(contextName));
		if (districtContext == null) {
			throw new ContextNotFoundException(contextName);
		}
	}

	public String getDbName() {
		String result = null;
		DistrictContext tmp = getDistrictContext();

		if (tmp != null) {
			result = tmp.getDbName();
		} else {
            // Reached only when neither this context nor the default context exists.
            result = System.getProperty("db.name");
			logger.debug("User context found without a dbName, using system property DB_NAME: "
					+ result);
		}

		return result;
	}

    /**
     * Returns the district context, falling back to the default district
     * context when none is set.
     **/
    public DistrictContext getDistrictContext() {
        // The default is stored in the field, so later changes to the default context are not seen
        // by this instance.
        if (districtContext == null) {
            districtContext = ContextManager.getContextManager().getDefaultDistrictContext();
        }
        return districtContext;
    }

    public void setLanguageContext(LanguageContext languageContext) {
        this.languageContext = languageContext;
    }

    public LanguageContext getLanguageContext() {
        if (languageContext == null) {
            languageContext = new LanguageContext();
        }
        return languageContext;
    }

    public void setLocaleHelper(LocaleHelper localeHelper) {
        this.localeHelper = localeHelper;
    }

    public LocaleHelper getLocaleHelper() {
        if (localeHelper == null) {
            localeHelper = LocaleHelper.getInstance_ForUseOnlyByUserContext();
        }
        return localeHelper;
    }

    public void setDistrictContext(DistrictContext districtContext) {
        this.districtContext = districtContext;
        // A null context leaves the default time zone untouched.
        if (districtContext != null) {
            String userTimezone = districtContext.getProperty("user.timezone");
            if (userTimezone != null) {
                // TimeZone.setDefault is JVM-wide, so this changes the default zone for every
                // thread, not just this user's.
                TimeZone.setDefault(TimeZone.getTimeZone(userTimezone));
            } else {
                // Passing null resets the JVM default to the zone it had at startup.
                TimeZone.setDefault(null);
            }
        }
    }

    /**
	 * Gets the proper user context for the thread it is called by
	 * 
	 */
	public final static UserContext getMyThreadUserContext() {
		UserContext result = (UserContext) threadLocal.get();
        // Covers an explicit setMyThreadUserContext(null); initialValue already covers first
        // access.
        if (result == null) {
            result = createUserContext();
            threadLocal.set(result);
        }
		return result;
	}

	/**
	 * This will set the thread local storage to have a UserContext of the
	 * parameter context.
	 */
	public final static void setMyThreadUserContext(UserContext userContext) {
		if (userContext == null)
			logger.error("Setting UserContext on Thread "
					+ Thread.currentThread().getName() + " to null.");
		threadLocal.set(userContext);
	}

	/**
	 * This will return a general UserContext. To maintain the use of
	 * ThreadLocal storage getMyThreadUserContext should be used whenever
	 * possible.
	 * 
	 */
	public final static UserContext createUserContext() {
		return new UserContext();
	}

	public static String getMyContextName() {
		UserContext context = getMyThreadUserContext();
		return context.getContextName();
	}

	public static void setMyContextName(String contextName) {
		UserContext context = getMyThreadUserContext();
		context.setContextName(contextName);
	}

	public static String getMyDbName() {
		UserContext context = getMyThreadUserContext();
		return context.getDbName();
	}

	/**
	 * This will return the object associated with a given name within a user
	 * context. If no such object exists it will return null.
	 */
	public static Object getMyObject(String name) {
		UserContext context = getMyThreadUserContext();
		return context.getObject(name);
	}

	/**
	 * This will set the object associatied with the passed name to be that of
	 * the passed object.
	 */
	public static void putMyObject(String name, Serializable value) {
		UserContext context = getMyThreadUserContext();
		context.putObject(name, value);
	}

	/**
	 * This will return the TRANSIENT object associated with a given name within
	 * a user context. If no such object exists it will return null.
	 */
	public static Object getMyTransientObject(String name) {
		UserContext context = getMyThreadUserContext();
		return context.getTransientObject(name);
	}

	/**
	 * This will set the TRANSIENT object associated with the passed name to be
	 * that of the passed object.
	 */
	public static void putMyTransientObject(String name, Object value) {
		UserContext context = getMyThreadUserContext();
		context.putTransientObject(name, value);
	}

	/**
	 * This static method returns true if there is a UserContext that contains a
	 * DistrictContext that is consortium context.
	 */
	public static boolean isInConsortium() {
		boolean result = false;

        UserContext userContext = getMyThreadUserContext();

		if (userContext != null) {
			DistrictContext districtContext = userContext.getDistrictContext();

			if (districtContext != null) {
				result = districtContext.isConsortiumContext();
			}
		}

		return result;
	}

	/**
	 * This method returns true if the UserContext contains a DistrictContext
	 * that is the default context.
	 */
	public static boolean isMyContextDefaultContext() {
		boolean result = false;
        UserContext userContext = getMyThreadUserContext();

		if (userContext != null) {
			DistrictContext districtContext = userContext.getDistrictContext();

			if (districtContext != null) {
				result = districtContext.isDefaultContext();
			}
		}

		return result;
	}

	public static String getContextLoggingInfo() {
		// Stays empty outside consortium mode, so log lines gain nothing.
		String res = "";
		UserContext userContext = getMyThreadUserContext();

		if ((userContext != null)
				&& (ContextManager.getContextManager()
						.isInConsortiumMode())) {
			DistrictContext dc = userContext.getDistrictContext();
			// Requires a district context in consortium mode. The result has leading and trailing
			// spaces for joining into log lines.
			res = " Context:" + dc.getContextName_NoBindingCheck() + " ";
		}
		return res;
	}

	public static boolean isMyContextStateRepository() {
		// Requires that this context or the default context is non-null.
		return getMyThreadUserContext().getDistrictContext().isStateRepository();
	}

	/**
	 * Searches the map for the provided property name and returns true if its
	 * value is not null and false otherwise.
	 * 
	 */
	public static boolean isTestPropertyPresent(String propertyName) {
		// Test properties share the serialized object map, so removeAllObjects clears them too.
		return getMyThreadUserContext().getObject(propertyName) != null;
	}

	/**
	 * Sets the property name and value provided on the map
	 * 
	 */
	public static void setTestProperty(String propertyName, String propertyValue) {
		getMyThreadUserContext().putObject(propertyName, propertyValue);
	}

	/**
	 * removes the key value indicated by the input param on the map
	 * 
	 */
	public static void removeTestProperty(String propertyName) {
		getMyThreadUserContext().remove(propertyName);
	}

	public static LocaleHelper getMyContextLocaleHelper(){
	    return getMyThreadUserContext().getLocaleHelper();
	}
}
