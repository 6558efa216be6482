package com.lanvalix.fsc.common.consortium;

/**
 * A MockConsortiumContextManager is a variation of the ContextManagerImpl that includes
 * a default district of "destiny".
 *
 * Note: When using a MockConsortiumContextManager, DO NOT use this database (destiny)
 * for testing anything other than that you can set a default context to a newly created
 * context, and that you can get the default context.
 */
public class MockConsortiumContextManager extends ContextManagerImpl {

    /**
     * Static, so there is one slot for all instances. Call useOriginalContextManager before
     * calling useAsContextManager again, or the mock is recorded as the original.
     */
    private static ContextManager originalContextManager = null;

    /**
     * Initialize an instance of this class to be the current context manager
     */
    public static MockConsortiumContextManager useAsContextManager() {
        // Saved before the swap so useOriginalContextManager can restore it.
        originalContextManager = ContextManager.getContextManager();
        MockConsortiumContextManager manager = new MockConsortiumContextManager();
        ContextManager.setContextManager(manager);
        return manager;
    }
    /**
     * Reset the current context manager to the original one
     */
    public static void useOriginalContextManager() {
        // Does nothing if useAsContextManager never ran.
        if (originalContextManager != null) {
            ContextManager.setContextManager(originalContextManager);
        }
    }

    private DistrictContext defaultContext = null;

    @Override
    public DistrictContext getDefaultDistrictContext()
    {
        // Always the "destiny" context built in the constructor, in place of the inherited lookup.
        return defaultContext;
    }

    @Override
    protected void setDistrictContextProperties(DistrictContext districtContext) {
        // Only non-consortium contexts get a district name, and it equals the context name.
        // Consortium contexts are left unchanged.
        if (!districtContext.isConsortiumContext()) {
            districtContext.setDistrictName(districtContext.getContextName());
        }
    }

    @Override
    public DistrictContext addDistrictContext(String contextName) {
        // Each call builds a new context and stores it under its own name.
        DistrictContext context = new DistrictContext(contextName);
        districtContextMap.put(contextName,context);
        return context;
    }

    public MockConsortiumContextManager() {
        super(true);
        defaultContext = new DistrictContext("destiny");
        if (defaultContext != null) {
            districtContextMap.put(defaultContext.getContextName(), defaultContext);
        }


        try {
            // Also makes "destiny" the current thread's district. Construction still succeeds when
            // there is no thread user context.
            UserContext.getMyThreadUserContext().setDistrictContext(defaultContext);
        }
        catch (ContextNotFoundException e) {
            //ignore
        }
    }

    @Override
    protected void configureIndexesFolder(DistrictContext context) {
        //bypass the file look up done for each different district in this mock implementation
    }
}
