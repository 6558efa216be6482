/*
 * Records lifecycle calls made on a test bean: either initialize overload sets the initialized
 * flag and setDestroyed records teardown, so tests can read the flags back afterwards.
 */
package com.lanvalix.fsc.jbosshelper.ejb3.test;

public class MockBean 
{
    private boolean initializedWithExtraParams = false;
    private boolean initialized = false;
    private boolean destroyed = false;
    
    public void initialize()
    {
        initialized = true;
    }
    
    /**
     * Passing false still marks the bean initialized, so the extra flag only tells the overloads
     * apart when true is passed.
     */
    public void initialize(boolean initializedWithExtraParams)
    {
        this.initialized = true;
        this.initializedWithExtraParams = initializedWithExtraParams;
    }
    
    public boolean isInitialized()
    {
        return initialized;
    }

    public boolean isInitializedWithExtraParams()
    {
        return initializedWithExtraParams;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed)
    {
        this.destroyed = destroyed;
    }
    
}
