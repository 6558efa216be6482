package com.lanvalix.fsc.common.consortium;

import java.io.Serializable;

/**
 * Provides "locking" of objects per user context.
 * <P>
 * Only one instance of this class is needed for each object that needs to be distinguished by user context.
 *
 */
public class ContextAwareLock
{
	private final static String NULL_CONTEXT_KEY = "NULL_CONTEXT_KEY";
	private final java.util.HashMap <Object, Serializable> map = new java.util.HashMap<Object, Serializable>();

	public ContextAwareLock()
	{
		// The map is registered with the ContextManager here and unregistered in finalize.
		ContextManager.getContextManager().addContextAwareMap(map);
	}

    public void finalize()
    {
        ContextManager.getContextManager().removeContextAwareMap(map);
        map.clear();
    }

	public Object getSynchronizeToken()
	{
		return getSynchronizeToken(UserContext.getMyThreadUserContext().getDistrictContext());
	}

	/**
	 * Returns a token to synchronize on, one per context; callers in the same context get the same
	 * object while the map keeps it, created on first request.
	 */
	public Object getSynchronizeToken(DistrictContext ctx)
	{
		Serializable result = null;
		Object contextKey = getDistrictContextKey(ctx);
		synchronized (map)
		{
			result = map.get(contextKey);
			if (result == null)
			{
				result = new Serializable(){};
                map.put(contextKey, result);
			}
		}
		return result;
	}
    private Object getDistrictContextKey(DistrictContext ctx)
    {
        Object result = ctx;
        // Callers without a context all share the single NULL_CONTEXT_KEY token.
        if (result == null)
        {
            //Null user context is allowed
            result = NULL_CONTEXT_KEY;
        }

        return result;
    }
}
