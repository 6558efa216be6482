/*
 * Keeps one value per district context in a HashMap keyed by DistrictContext, creating that
 * context's entry from the default on its first read. Readers and writers either pass a context or
 * take it from UserContext.getMyThreadUserContext(). A null context maps to a fixed string key
 * unless the instance was built to reject it. The map is handed to ContextManager at construction
 * and removed again in finalize. Subclasses change two hooks: validateType, which by default
 * admits only the six types in ALLOWED_CONTEXT_AWARE_TYPES, and cloneDefaultValueIfNeeded, which
 * by default hands every context the same default object.
 */
package com.lanvalix.fsc.common.consortium;

/**
 * Provides access methods for the various state information.
 *
 * <P>
 * Only one instance of this object is allowed for each context.
 * <P>
 * To add a new type to the list of allowed types simply add it to the ContextAwareObject.ALLOWED_CONTEXT_AWARE_TYPES array
 */
public class ContextAwareObject<E>
{
	//
	// Static attributes
	//
	@SuppressWarnings("unchecked")
	private final static Class[] ALLOWED_CONTEXT_AWARE_TYPES =
	{
		Integer.class, Long.class, String.class, Float.class,
		Double.class, Boolean.class
	};

	//
	// Data members
	//
	private final java.util.HashMap<Object, E> map = new java.util.HashMap<Object, E>();
	private final boolean allowsNullContext;

	//
	// Constants
	//
	private final static String NULL_CONTEXT_KEY = "NULL_CONTEXT_KEY";
	public final E DEFAULT_VALUE;
	public static final boolean DEFAULT_ALLOWS_NULL_CONTEXT = true;

	//
	// Constructors
	//
	public ContextAwareObject(E defaultValue)
	{
		this(defaultValue, DEFAULT_ALLOWS_NULL_CONTEXT);
	}

	public ContextAwareObject(E defaultValue, boolean allowsNullContext)
	{
		this.DEFAULT_VALUE = defaultValue;
		this.allowsNullContext = allowsNullContext;

		// Runs before the map is registered, so a rejected default throws before ContextManager
		// ever sees this instance's map.
		validateType(defaultValue);

		ContextManager.getContextManager().addContextAwareMap(map);
	}

	//
	// Methods
	//
	public void finalize()
	{
		ContextManager.getContextManager().removeContextAwareMap(map);
		map.clear();
	}

	public E getContextValue()
	{
		return getContextValue(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	public E getContextValue(DistrictContext ctx)
	{
		E result = null;
		Object contextKey = getDistrictContextKey(ctx);
		synchronized (map)
		{
			// A stored null counts as missing, so after setContextValue(null) the next read stores
			// and returns the default again.
			result = map.get(contextKey);
			if (result == null)
			{
				result= cloneDefaultValueIfNeeded();
				map.put(contextKey, result);
			}
		}
		return result;
	}

	protected E cloneDefaultValueIfNeeded()
	{
		return DEFAULT_VALUE;
	}

	public void setContextValue(E object)
	{
		setContextValue(object, UserContext.getMyThreadUserContext().getDistrictContext());
	}

	public void setContextValue(E object, DistrictContext ctx)
	{
		synchronized (map)
		{
			map.put(getDistrictContextKey(ctx), object);
		}
	}
	private Object getDistrictContextKey(DistrictContext ctx)
	{
		Object result = ctx;
		if (result == null)
		{
			if (!allowsNullContext)
			{
				// Reached only by instances built with allowsNullContext false.
				throw new ContextRequiredException();
			}

			//Null user context is allowed
			result = NULL_CONTEXT_KEY;
		}

		return result;
	}

	protected void validateType(Object value)
	{
		boolean validType = false;
		for (int i = 0; i < ALLOWED_CONTEXT_AWARE_TYPES.length && !validType; i++)
		{
			validType = ALLOWED_CONTEXT_AWARE_TYPES[i].isInstance(value);
		}

		if (!validType)
		{
			// A null value matches no type and reaches value.getClass(), so classes with a null
			// default override validateType.
			throw new InvalidTypeException(value.getClass());
		}
	}

	//
	// Inner classes
	//
	public final static class InvalidTypeException extends ContextManagerException
	{
		private final Class invalidType;
		private InvalidTypeException(Class invalidType)
		{
			super( invalidType + " is not an allowed type for ContextAwareObject");
			this.invalidType = invalidType;
		}

		public Class getInvalidType()
		{
			return invalidType;
		}
	}
}
