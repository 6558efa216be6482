/*
 * Answers district-context lookups by forwarding each call over a JMX connector to the MBean named
 * Destiny:service=ContextManager or, in an instance built by the test factory, to a parent
 * ContextManager instead. getOrCreateDistrictContext and getDistrictContextFromDatabaseName store
 * what they fetch in the inherited districtContextMap, which getDistrictContext and
 * getOrCreateDistrictContext check before calling out. The default and state-repository contexts
 * are held in their own fields once fetched. Name arguments are lowercased before any lookup, and
 * any exception from a forwarded call is rethrown wrapped in RMIContextManagerException.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class RMIContextManager extends ContextManager {

	/**
	 * Null in the test-built instance; each method reaches it only on the branch where
	 * testOnlyParentContextManager is null.
	 */
	private final DestinyJMXConnector jmxConnector;
	/**
	 * Non-null only when built by consructRMIContextManagerForTestOnly; every method branches on
	 * it to pick the parent call or the JMX call.
	 */
	private final ContextManager testOnlyParentContextManager;

	/**
	 * Fetched lazily on first use; a null value means not yet fetched, so a null answer is
	 * requested again on the next call.
	 */
	private DistrictContext defaultDistrictContext;
	/**
	 * Fetched lazily like defaultDistrictContext, and cleared by removeDistrictContext when the
	 * removed name matches, so the next read fetches it again.
	 */
	private DistrictContext stateRepositoryContext;

	/**
	 * Target of every invoke and getAttribute call in this class.
	 */
	public static final ObjectName JMX_CONTEXT_MANAGER_OBJECT_NAME;

	static {
		String objectName = "Destiny:service=ContextManager";
		try {
			JMX_CONTEXT_MANAGER_OBJECT_NAME = new ObjectName(
					"Destiny:service=ContextManager");
		} catch (MalformedObjectNameException ex) {
			// A checked exception cannot leave a static initializer, so it is rethrown unchecked;
			// the class then fails to initialize.
			throw new RuntimeException("Unable to create object name: "
					+ objectName);
		}
	}

	/**
	 * Package-private view of the inherited map.
	 */
	Map<String, DistrictContext> getMapContext() {
		return (districtContextMap);
	}

	/**
	 * This class caches references to the {@link DistrictContext}.
	 */
	public RMIContextManager() {
		jmxConnector = EJBHelperBase.getJMXConnection();

		testOnlyParentContextManager = null;
	}

	private RMIContextManager(ContextManager testOnlyParentContextManager) {
		jmxConnector = null;

		this.testOnlyParentContextManager = testOnlyParentContextManager;
	}

	/**
	 * Wraps whatever ContextManager.getContextManager() returns at this moment as the parent.
	 */
	static RMIContextManager consructRMIContextManagerForTestOnly() {
		return (new RMIContextManager(ContextManager.getContextManager()));
	}

	@Override
	public DistrictContext getOrCreateDistrictContext(String contextName) {
		// Null stays null; otherwise "North" and "north" map to the same key "north".
		contextName = (contextName == null ? null : contextName.toLowerCase());

		DistrictContext result = null;
		String methodName = "getOrCreateDistrictContext";
		try {
			// Makes the check, fetch and put one step for callers that also lock the map;
			// getDistrictContext reads it without this lock.
			synchronized (districtContextMap) {
				result = districtContextMap.get(contextName);
				if (result == null) {
					if (testOnlyParentContextManager != null) {
						DistrictContext ctx = testOnlyParentContextManager
								.getOrCreateDistrictContext(contextName);
						if (ctx != null) {
							result = (DistrictContext) DistrictContextTest
									.serializeAndDeserializeObject(ctx);
						}
					} else {
						// The signature array names String so the MBean operation taking one
						// String parameter is selected.
						result = (DistrictContext) jmxConnector.invoke(
								JMX_CONTEXT_MANAGER_OBJECT_NAME, methodName,
								new Object[] { contextName },
								new String[] { String.class.getName() });
					}
					// A null result is stored too, but a null get counts as a miss, so the next
					// call fetches again.
					districtContextMap.put(contextName, result);
				}
			}
		} catch (Exception ex) {
			// Catches every Exception, including a ClassCastException from an unexpected return
			// type.
			throw new RMIContextManagerException(
					"Unable to execute method: " + methodName, ex);
		}
		// Runs outside the lock, passing the lowercased name to the inherited removal.
		if (result == null) {
			super.removeDistrictContext(contextName);
		}
		return (result);
	}

	@Override
	public DistrictContext removeDistrictContext(String contextName) {
		contextName = (contextName == null ? null : contextName.toLowerCase());

		String methodName = "removeDistrictContext";
		DistrictContext result = null;
		try {
			if (testOnlyParentContextManager != null) {
				result = testOnlyParentContextManager
						.removeDistrictContext(contextName);
			} else {

				result = (DistrictContext) jmxConnector.invoke(
						JMX_CONTEXT_MANAGER_OBJECT_NAME, methodName,
						new Object[] { contextName },
						new String[] { String.class.getName() });
			}
			// The local entry is dropped only after the forwarded removal returns; if that call
			// throws, the entry stays.
			districtContextMap.remove(contextName);
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to execute method: " + methodName, ex);
		}
		super.removeDistrictContext(contextName);

		// Compares against the lowercased name, so a state-repository context named "North" would
		// not match "north" here and stays held.
		if (stateRepositoryContext != null
				&& stateRepositoryContext.getContextName().equals(contextName)) {
			stateRepositoryContext = null;
		}
		return (result);
	}

	@Override
	public DistrictContext getDistrictContextFromDatabaseName(
			String databaseName) {
		databaseName = (databaseName == null ? null : databaseName
				.toLowerCase());

		DistrictContext result = null;
		String methodName = "getDistrictContextFromDatabaseName";
		try {
			if (testOnlyParentContextManager != null) {
				DistrictContext ctx = testOnlyParentContextManager
						.getDistrictContextFromDatabaseName(databaseName);
				if (ctx != null) {
					result = (DistrictContext) DistrictContextTest
							.serializeAndDeserializeObject(ctx);
				}
			} else {
				result = (DistrictContext) jmxConnector.invoke(
						JMX_CONTEXT_MANAGER_OBJECT_NAME, methodName,
						new Object[] { databaseName },
						new String[] { String.class.getName() });
			}
			// Keyed by the context's own name, not by the database name used for the lookup.
			if (result != null) {
				// Retrieved an up-to-date version, store it here.
				districtContextMap.put(result.getContextName(), result);
			}
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to execute method: " + methodName, ex);
		}
		// With no context for this database, asks the inherited lookup for one and removes it by
		// its context name.
		if (result == null) {
			/** Remove existing mapping of the db to a context **/
			DistrictContext expiredContext = super
					.getDistrictContextFromDatabaseName(databaseName);
			if (expiredContext != null) {
				super.removeDistrictContext(expiredContext.getContextName());
			}
		}
		return (result);
	}

	@Override
	public DistrictContext getDistrictContext(String contextName) {
		contextName = (contextName == null ? null : contextName.toLowerCase());

		DistrictContext result = null;
		String methodName = "getDistrictContext";
		try {
			// Unlike getOrCreateDistrictContext, a fetched result is not put in the map, so every
			// miss goes out again.
			result = districtContextMap.get(contextName);
			if (result == null) {
				if (testOnlyParentContextManager != null) {
					DistrictContext ctx = testOnlyParentContextManager
							.getDistrictContext(contextName);
					if (ctx != null) {
						result = (DistrictContext) DistrictContextTest
								.serializeAndDeserializeObject(ctx);
					}
				} else {
					result = (DistrictContext) jmxConnector.invoke(
							JMX_CONTEXT_MANAGER_OBJECT_NAME, methodName,
							new Object[] { contextName },
							new String[] { String.class.getName() });
				}
			}
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to execute method: " + methodName, ex);
		}
		if (result == null) {
			super.removeDistrictContext(contextName);
		}
		return (result);
	}

	@Override
	public boolean isRunningStateRepository() {
		// Calling the getter triggers the fetch when nothing is held yet.
		return (getStateRepositoryContext() != null);
	}

	@Override
	public DistrictContext getStateRepositoryContext() {
		String attributeName = "StateRepositoryContext";
		try {
			if (stateRepositoryContext == null) {
				if (testOnlyParentContextManager != null) {
					DistrictContext ctx = testOnlyParentContextManager
							.getStateRepositoryContext();
					stateRepositoryContext = (DistrictContext) DistrictContextTest
							.serializeAndDeserializeObject(ctx);
				} else {
					// Read as an MBean attribute rather than invoked as an operation.
					stateRepositoryContext = (DistrictContext) jmxConnector
							.getAttribute(JMX_CONTEXT_MANAGER_OBJECT_NAME,
									attributeName);
				}
			}
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to retrieve attribute: " + attributeName, ex);
		}
		return (stateRepositoryContext);
	}

	@Override
	public DistrictContext getDefaultDistrictContext() {
		String attributeName = "DefaultDistrictContext";
		try {
			if (defaultDistrictContext == null) {
				if (testOnlyParentContextManager != null) {
					DistrictContext ctx = testOnlyParentContextManager
							.getDefaultDistrictContext();
					defaultDistrictContext = (DistrictContext) DistrictContextTest
							.serializeAndDeserializeObject(ctx);
				} else {
					defaultDistrictContext = (DistrictContext) jmxConnector
							.getAttribute(
									JMX_CONTEXT_MANAGER_OBJECT_NAME,
									attributeName);
				}
			}
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to retrieve attribute: " + attributeName, ex);
		}
		return (defaultDistrictContext);
	}

	@Override
	public DistrictContext[] getDistrictContextArray(
			boolean ignoreConsortiumContext) {
		DistrictContext[] result = null;
		String methodName = "getDistrictContextArray";
		try {
			if (testOnlyParentContextManager != null) {
				DistrictContext[] ctx = testOnlyParentContextManager
						.getDistrictContextArray(ignoreConsortiumContext);
				result = (DistrictContext[]) DistrictContextTest
						.serializeAndDeserializeObject(ctx);
			} else {
				// Nothing is stored, so each call is forwarded; the flag is sent boxed with
				// Boolean as the declared parameter type.
				result = (DistrictContext[]) jmxConnector
						.invoke(JMX_CONTEXT_MANAGER_OBJECT_NAME, methodName,
								new Object[] { ignoreConsortiumContext ? Boolean.TRUE
										: Boolean.FALSE },
								new String[] { Boolean.class.getName() });
			}
			return (result);
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to retrieve attribute: " + methodName, ex);
		}
	}

	@Override
	public boolean isInConsortiumMode() {
		boolean result = true;
		String attributeName = "InConsortiumMode";
		try {
			if (testOnlyParentContextManager != null) {
				result = testOnlyParentContextManager.isInConsortiumMode();
			} else {
				Boolean boolVal = (Boolean) jmxConnector.getAttribute(
						JMX_CONTEXT_MANAGER_OBJECT_NAME, attributeName);
				// A null attribute makes the unboxing throw NullPointerException, which the catch
				// below wraps.
				result = boolVal.booleanValue();
			}
			return (result);
		} catch (Exception ex) {
			throw new RMIContextManagerException(
					"Unable to retrieve attribute: " + attributeName, ex);
		}
	}
}
