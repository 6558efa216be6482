package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDestinyServer;

import junit.framework.Test;

/**
 * Use this class to test setup deltas for Failover scenarios.
 *<p>
 * This involves two instances of Destiny, an active and a passive one, and
 * each instance may be operating consortium or standalone.
 *<p>
 * In setUp() here
 *<ul>
 *<li>Create the active and the passive TestDestinyServer objects and add them.</li>
 *</ul>
 *<p>
 * doTestSetup() makes sure the active instance is running as active and the
 * passive instance is running as passive, restarting them where needed.
 *<p>
 * Note, there is no clean-up done for each test in doTestTeardown().
 * Only restore Default Server is done.
 */
public class KeywordFailoverTestSetup extends EntityTestSetup {
    
    TestDestinyServer activeInstance = null;
    TestDestinyServer passiveInstance = null;
    
    private boolean consortiumMode;
    private boolean enableRemoteDebugging;

    public KeywordFailoverTestSetup(Test test) {
        super(test);
    }
    
    public KeywordFailoverTestSetup(Test test, boolean consortiumMode, boolean enableRemoteDebugging) {
        super(test);
        this.consortiumMode = consortiumMode;
        this.enableRemoteDebugging = enableRemoteDebugging;
    }
    
    @Override
    protected void setUp() throws Exception {
        // The default instance is selected before super.setUp() runs, so the base setup always
        // starts from the same selection.
        TestDestinyServer.useDefaultInstance();
        super.setUp();
        activeInstance = TestDestinyServer.createFailoverActiveInstance(consortiumMode);
        activeInstance.setEnableRemoteDebugging(enableRemoteDebugging);
        // The passive instance is built from the active one, so the active instance must be
        // created first.
        passiveInstance = TestDestinyServer.createFailoverPassiveInstance(activeInstance);
        passiveInstance.setEnableRemoteDebugging(enableRemoteDebugging);
        // Both are added only after both are fully configured; tearDown removes them in the
        // reverse order.
        activeInstance.add();
        passiveInstance.add();
    }
    
    @Override
    protected void tearDown() throws Exception {
        passiveInstance.remove();
        activeInstance.remove();
        // Leaves the test in consortium mode, whatever mode this setup was created with.
        useConsortium();
        super.tearDown();
        
    }
    
    public void doTestSetup() throws Exception {
        TestDestinyServer.useDefaultInstance();
        // A running instance in the wrong role is terminated, then started again by the next
        // check; a running instance already in the right role is left alone.
        if (activeInstance.isRunning() && (!activeInstance.isActive())) {
            activeInstance.terminate();
        }
        if (!activeInstance.isRunning()) {
            activeInstance.start();
        }
        
        // Mirror of the active check: a passive instance that reports itself active is terminated
        // and restarted.
        if (passiveInstance.isRunning() && passiveInstance.isActive()) {
            passiveInstance.terminate();
        }
        if (!passiveInstance.isRunning()) {
            passiveInstance.start();
        }
        
        // Runs after both starts, so later calls use the restored context manager and not whatever
        // the starts left behind.
        TestDestinyServer.restoreContextManager();
    }
    
    public void doTestTeardown() throws Exception {
         TestDestinyServer.useDefaultInstance();
    }

    public TestDestinyServer getActiveInstance() {
        return activeInstance;
    }
    
    public TestDestinyServer getPassiveInstance() {
        return passiveInstance;
    }
    
    public void useActiveInstance() {
        activeInstance.useMe();
    }
    
    public void usePassiveInstance() {
        passiveInstance.useMe();
    }

    @Override
    public void removeAdds() throws Exception {
        TestDestinyServer.useDefaultInstance(); //just want teardown on the original source resource database
        super.removeAdds();
    }
    
    //In consortium mode switches to the default district context, then restores the previous context
    public void clearPerfMonData() throws Exception {
        // Stays null outside consortium mode, so the finally block then changes nothing.
        String previousContext = null;
        try {
            if (ContextManager.getContextManager().isInConsortiumMode()) {
                previousContext = UserContext.getMyContextName();
                UserContext.getMyThreadUserContext().setDistrictContext(
                        ContextManager.getContextManager().getDefaultDistrictContext());
            }
        }
        finally {
            if (previousContext != null) {
                UserContext.getMyThreadUserContext().setContextName(previousContext);
            }
        }
    }
}
