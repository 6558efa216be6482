/*
 * Unit tests for SystemConfigurationComponent.validate, which reads the SystemConfigurationVO set
 * on the InstallDialog and throws InstallValidationException carrying the tab index to show. Each
 * case sets the VO on the dialog, calls validate, and either expects the exception with
 * TAB_INDEX_DISTRICT_SETUP or fails the test if it is thrown. Customer-number checks run against
 * mock servers: MockAllianceServer answers commands keyed by customer number, and
 * MockLicenseCheckServer returns a status the test sets. Both servers are stopped in finally
 * blocks, so a failed assertion does not leave one running. suite() wraps the tests in a plain
 * TestSetup.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.destiny.client.apps.install.data.SystemConfigurationVO;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.MockCommand;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.alliance.MockAllianceServer;
import com.lanvalix.fsc.destiny.util.licensecheck.MockLicenseCheckServer;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

public class SystemConfigurationComponentValidateTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;
    
    /**
     * New for each test; validate reads its input from whatever VO was last set on this dialog.
     */
    InstallDialog dialog = null;

    public SystemConfigurationComponentValidateTest(String s) {
        super(s);
    }
    
    public void setUp() throws Exception {
        super.setUp() ;
        dialog = new InstallDialog("hi", null);
    }
    
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testValidatePassword() throws Exception {
        
        SystemConfigurationComponent step = new SystemConfigurationComponent(dialog);
        SystemConfigurationVO vo = new SystemConfigurationVO();
        dialog.setSystemConfigurationVO(vo);
        try {
            // An empty VO has neither district name nor customer number, so validation must stop
            // on the district setup tab.
            step.validate();
            fail("Should have failed because district name and customer number are required");
        }
        catch(InstallValidationException ex) {
            assertEquals("wrong tab", InstallDialog.TAB_INDEX_DISTRICT_SETUP, ex.getTabIndex());
        }
        vo.setDistrictName("Awesome District");
        // A random number from getDigits(7) is used, since no license service is turned on and any
        // number should pass.
        vo.setDistrictCustomerNumber(RandomHelper.getDigits(7));
        vo.setDestinyAdminPassword("Fred");
        vo.setDestinyAdminPasswordConfirm("Fred");
        // The same VO instance is changed and set on the dialog again before every validate call.
        dialog.setSystemConfigurationVO(vo);
        try {
            step.validate();
        }
        catch(InstallValidationException ex) {
            fail("Should not have failed because passwords now match");
        }
        
        vo.setDestinyAdminPassword("stuffy");
        // Only the confirmation differs ("stuffy" against "stuffy2"), so the failure is due to the
        // password mismatch alone.
        vo.setDestinyAdminPasswordConfirm("stuffy2");
        dialog.setSystemConfigurationVO(vo);
        try {
            step.validate();
            fail("Should have failed because passwords did not match");
        }
        catch(InstallValidationException ex) {
            assertEquals("wrong tab", InstallDialog.TAB_INDEX_DISTRICT_SETUP, ex.getTabIndex());
        }
        
        vo.setDestinyAdminPassword("stuffy");
        vo.setDestinyAdminPasswordConfirm("stuffy");
        dialog.setSystemConfigurationVO(vo);
        try {
            step.validate();
        }
        catch(InstallValidationException ex) {
            fail("Should not have failed because passwords now match");
        }        
    }
    
    public void testValidateValidAllianceCustomerNumber() throws Exception {
        
        // Two random numbers are drawn so that each mock command is keyed to its own customer
        // number.
        String VALID_CUSTOMER_NUMBER = RandomHelper.getDigits(7);
        String EXPIRED_CUSTOMER_NUMBER = RandomHelper.getDigits(7);
        
        MockAllianceServer server = null;
        // True when the configured AOL port is 80.
        boolean USE_HTTP_MODE = DestinySystemProperties.getAOLPort() == 80;
        
        try {
            MockAllianceServer.ValidateCommand command = new MockAllianceServer.ValidateCommand(VALID_CUSTOMER_NUMBER);
            // The second command carries an extra code, and the test expects validation of that
            // number to fail.
            MockAllianceServer.ValidateCommand command1 = new MockAllianceServer.ValidateCommand(EXPIRED_CUSTOMER_NUMBER, -1038);
            
            if (USE_HTTP_MODE)
                System.setProperty("dummy", "1"); 
                
            // The server is started and both commands are registered before any validate call, so
            // each lookup finds its answer.
            server = new MockAllianceServer();
            server.startServer();
            server.addMockCommand((MockCommand) (Object) command);
            server.addMockCommand((MockCommand) (Object) command1);
            
            
            SystemConfigurationComponent step = new SystemConfigurationComponent(dialog);
            SystemConfigurationVO vo = new SystemConfigurationVO();
            vo.setDistrictName(RandomHelper.getFunnyWord());
            vo.setDistrictCustomerNumber(EXPIRED_CUSTOMER_NUMBER);
            // Turning on alliance use is what makes validate consult the mock alliance server for
            // the customer number.
            vo.setUseAlliance(true);        
            vo.setDestinyAdminPassword("fred");
            vo.setDestinyAdminPasswordConfirm("fred");
            dialog.setSystemConfigurationVO(vo);
            
            try {
                step.validate();
                fail("should have hit an error due to expired alliance customer number");
            }
            catch(InstallValidationException ex) {
                assertEquals("Incorrect tab on error", InstallDialog.TAB_INDEX_DISTRICT_SETUP, ex.getTabIndex());
            }
            
            // The same VO is switched to the number registered without the extra code, which must
            // now validate.
            vo.setDistrictCustomerNumber(VALID_CUSTOMER_NUMBER);
            dialog.setSystemConfigurationVO(vo);
            try {
                step.validate();
            }
            catch(InstallValidationException ex) {
                fail("should have successfully validated alliance customer number");
            }        
        }
        finally {
            // server stays null if creating the commands or the server threw, so the stop call is
            // guarded.
            if (server!=null)
               server.stopServer();
        }
    }
    
    
    public void testValidateValidAwardsCustomerNumber() throws Exception {
        
        // The server is created before the try, so the finally block can stop it without a null
        // check.
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
        try {
            // Removes any values these two properties hold in the JVM before validation runs.
            System.clearProperty("PTERODACTYL_PLATTER");
            System.clearProperty("SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST");
            // expired license status
            mockServer.setCurrentStatus(2);
            
            SystemConfigurationComponent step = new SystemConfigurationComponent(dialog);
            SystemConfigurationVO vo = new SystemConfigurationVO();
            vo.setDistrictName(RandomHelper.getFunnyWord());
            vo.setDistrictCustomerNumber("1111111");
            // Turning on awards makes validate check the customer number against the license
            // server.
            vo.setUseAwards(true);        
            vo.setDestinyAdminPassword("fred");
            vo.setDestinyAdminPasswordConfirm("fred");
            dialog.setSystemConfigurationVO(vo);
            
            try {
                step.validate();
                fail("should have hit an error due to expired awards customer number");
            }
            catch(InstallValidationException ex) {
                assertEquals("Incorrect tab on error", InstallDialog.TAB_INDEX_DISTRICT_SETUP, ex.getTabIndex());
            }

            
            // valid license status
            mockServer.setCurrentStatus(0);
            // The status is switched to valid and a different customer number is used for the
            // passing case.
            vo.setDistrictCustomerNumber("2222222");
            dialog.setSystemConfigurationVO(vo);
        
            try {
                step.validate();
            }
            catch(InstallValidationException ex) {
                fail("should have successfully validated awards customer number");
            }
        }
        finally {
            mockServer.stopServer();
        }
                
    }
    
    /**
     * With only SIF and Z39.50 turned on, no license service is involved, so any random customer
     * number must pass without a mock server.
     */
    public void testValidateAnyCustomerNumberWorksIfNoLicenseServices() throws Exception {

        SystemConfigurationComponent step = new SystemConfigurationComponent(dialog);
        SystemConfigurationVO vo = new SystemConfigurationVO();
        vo.setDistrictName(RandomHelper.getFunnyWord());
        vo.setDistrictCustomerNumber(RandomHelper.getDigits(7));
        vo.setUseSif(true);        
        vo.setUseZ3950(true);        
        vo.setDestinyAdminPassword("fred");
        vo.setDestinyAdminPasswordConfirm("fred");
        dialog.setSystemConfigurationVO(vo);
        
        try {
            step.validate();
        }
        catch(InstallValidationException ex) {
            fail("Should not fail for services that don't require license checking");
        }
                    
    }
    
    
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = {SystemConfigurationComponentValidateTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite==null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite)getSpecificTestMethods(SystemConfigurationComponentValidateTest.class);
        }
        // A plain TestSetup is used here, with no BaseTestSetup field kept, since these tests add
        // no tracked rows.
        return new TestSetup(newSuite);
    }
}
