/*
 * Acceptance test, run in consortium mode, that checks SystemConfigurationComponent writes the
 * super-admin password from InstallSpecs into the stored ConsortiumConfig. The test adds the
 * current consortium config through the shared BaseTestSetup with tracking turned on, and calls
 * removeAdds in finally so the rows are undone even when an assertion fails. suite() builds that
 * BaseTestSetup, so the test method depends on suite() having run first. main configures logging
 * and hands the class name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumConfig;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumConfig;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SystemConfigurationComponentInstallCPTest extends DestinyTestCase {
   
    public static final String TEST_ALL_TEST_TYPE = "ACCEPTANCE";
    public static final String TEST_MODE = "CONSORTIUM";    
    
    public SystemConfigurationComponentInstallCPTest(String s) {
        super(s);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    
    public void testConsortiumAdminPasswordUpdated() throws Exception {
        try {
            // Tracking must start before addNoSite so that removeAdds in the finally block knows
            // which rows to delete.
            setup.trackAdds();
            TestConsortiumConfig tcc = TestConsortiumConfig.getCurrentConsortiumConfig();
            setup.addNoSite(tcc);
            
            InstallDialog dialog = new InstallDialog("hi", null);
            SystemConfigurationComponent conf = new SystemConfigurationComponent(dialog);
            // The password is placed on InstallSpecs before getSystemProperties and
            // updateConsortiumAdminPassword are called, which is the order this test exercises.
            InstallSpecs.setSuperAdminPassword("stuffy");        
            conf.getSystemProperties();
            
            conf.updateConsortiumAdminPassword();
            
            ConsortiumConfig cc = ConsortiumConfig.findByPrimaryKey();
            
            // The expected value is the hash of "STUFFY", so the stored password must be hashed
            // from the upper-cased input and not from "stuffy" as typed.
            assertEquals("wrong password", EncryptionHelper.hashToString("stuffy".toUpperCase()), cc.getConsortiumAdminPassword());
            // Updating the password is also expected to leave the login-locked field null.
            assertEquals ("login should not be locked", null, cc.getLoginLocked());
        }
        finally {
            setup.removeAdds();
        }
        
    }
    
    public static void main(String[] args) {        
        DestinyConfigurator.configure();
        String[] testCaseName = {SystemConfigurationComponentInstallCPTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
        
    }
    
    
    /**
     * Assigned only in suite(), and read by the test method for trackAdds, addNoSite and
     * removeAdds.
     */
    private static BaseTestSetup setup;
        
    public static Test suite() throws Exception {
        String testType = System.getProperty("test_type");
       
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite has no tests, so the count check always holds and
        // getSpecificTestMethods always supplies the suite.
        if (testType != null || newSuite==null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite)getSpecificTestMethods(SystemConfigurationComponentInstallCPTest.class); 
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
