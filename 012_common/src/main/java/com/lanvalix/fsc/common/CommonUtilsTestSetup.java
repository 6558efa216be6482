package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;

import junit.extensions.TestSetup;
import junit.framework.Test;

/**
 * This test setup class can be wrapped around any test that uses {@link ContextManager}.
 * {@link #setUp()} remembers the current {@link ContextManager} before installing a
 * {@link DefaultConsortiumContextManager}, and {@link #tearDown()} restores it, so
 * that wrapped tests do not change the context seen by other tests.
 */
public class CommonUtilsTestSetup extends TestSetup {

    /**
     * Stays null when no manager existed before setUp, so tearDown then installs null.
     */
    private ContextManager rootContextManager = null;

    public CommonUtilsTestSetup(Test mpTest)
    {
        super(mpTest);
    }

    /**
     * @see TestSetup#setUp()
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        // A manager is captured only if one already exists.
        if(ContextManager.hasContextManagerBeenInstantiated())
        {
            rootContextManager = ContextManager.getContextManager();
        }
        else
        {
            rootContextManager = null;
        }
        // Installed after capturing, so tearDown can put the earlier manager back.
        DefaultConsortiumContextManager.useAsContextManager();
    }

    /**
     * @see TestSetup#tearDown()
     */
    @Override
    public void tearDown() throws Exception
    {
        ContextManager.setContextManager_TEST_ONLY(rootContextManager);
        super.tearDown();
    }
    
    /**
     * Sets the ContextManager to a null context for the current sequence of test.
     * 
     * This method should be used by any tests that need to run independently of
     * the state of the database within a district context. 
     * 
     * @return The ContextManager returned by ContextManager.setContextManager_TEST_ONLY.
     *
     */
    public static ContextManager useNullContextManager()
    {
        // Installs a fresh manager on every call. When run inside this setup, tearDown still
        // restores the manager saved in setUp.
        return ContextManager.setContextManager_TEST_ONLY(new NullContextManager());
    }

   /**
     * Implementation of {@link ContextManager} that uses null as the
     * default context.
     */
    private static class NullContextManager extends DefaultConsortiumContextManager{
        public NullContextManager()
        {
            super();
        }

        /**
         * @see com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager#createDefaultContext(boolean)
         */
        @Override
        protected DistrictContext createDefaultContext(boolean consortiumModeValue)
        {
            // Starts with no default context. The superclass builds a real one lazily on first
            // getDefaultDistrictContext.
            return null;
        }

        /**
         * @see com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager#getDefaultDistrictContext()
         */
        @Override
        public DistrictContext getDefaultDistrictContext()
        {
            if (defaultContext==null){
                // Calls the superclass version directly, skipping the null-returning override
                // above.
                defaultContext = super.createDefaultContext(isInConsortiumMode());
            }
            return defaultContext;
        }

        /**
         * @see com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager#getOrCreateDistrictContext(java.lang.String)
         */
        @Override
        public DistrictContext getOrCreateDistrictContext(String contextName)
        {

            DistrictContext result = super.getOrCreateDistrictContext(contextName);
            if (defaultContext==null){
                // The first context created becomes the default when none is set.
                defaultContext=result;
            }
            return result;
        }

        /**
         * @see com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager#removeDistrictContext(java.lang.String)
         */
        @Override
        public DistrictContext removeDistrictContext(String contextName)
        {

            /*
             * if removing this one would empty the Map, then defaultContext is
             * set to null before continuing:
             */
            if (contextName.equals(defaultContext.getContextName()) && districtContextMap.size()<=1) {
                defaultContext=null;
            }
            // Once the default is cleared, the next getDefaultDistrictContext or
            // getOrCreateDistrictContext sets a new one.
            return super.removeDistrictContext(contextName);
        }
    }

}
