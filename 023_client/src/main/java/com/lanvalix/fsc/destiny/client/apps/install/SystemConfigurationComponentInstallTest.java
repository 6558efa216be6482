/*
 * Unit test that fills a SystemConfigurationVO with district settings and passes it to
 * SystemConfigurationComponent.setConfigDistrictProperties. It then reads back the ConfigDistrict
 * and the scheduled jobs to check that each value arrived in the right field. setUp builds a new
 * InstallDialog before every test, and the component is constructed with it. suite() wraps the
 * selected test methods in a BaseTestSetup.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.install.data.SystemConfigurationVO;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ScheduledJob;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SystemConfigurationComponentInstallTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;
    
    /**
     * Recreated in setUp, so each test starts from a new dialog.
     */
    InstallDialog dialog = null;

    public SystemConfigurationComponentInstallTest(String s) {
        super(s);
    }
    
    public void setUp() throws Exception {
        super.setUp() ;
        dialog = new InstallDialog("hi", null);
    }
    
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Every VO field set here is matched by one assertion below, so a field added to the copy
     * logic needs both a setter call and an assertion.
     */
    public void testSetConfigDistrictProperties() throws Exception {
        SystemConfigurationComponent conf = new SystemConfigurationComponent(dialog);
        SystemConfigurationVO vo = new SystemConfigurationVO();
        vo.setDistrictCustomerNumber("1111111");
        vo.setUseAwards(true);
        vo.setUseSif(true);
        vo.setUseZ3950(true);
        vo.setUseAlliance(true);
        vo.setDestinyAdminPassword("abc123");
        vo.setDestinyAdminPasswordConfirm("abc123");
        vo.setContactName("Sam Sample");
        vo.setContactEmail("ssample@mail.example");
        vo.setContactPhone("000-555-0100");
        String distName = "test set district stuff";
        vo.setDistrictName(distName);
        vo.setMoc("my moc");
        vo.setOerEnabled(true);
        try {
            conf.setConfigDistrictProperties(vo);
            ConfigDistrict cd = ConfigDistrict.find();
            assertEquals(true, cd.isAllowSIF());
            assertEquals(true, cd.isAllowAwardWinners());
            // setUseAlliance(true) is expected to show up as isAllowAOLSearch on the district.
            assertEquals(true, cd.isAllowAOLSearch());
            assertEquals(true, cd.isAllowZ3950Search());
            assertEquals(true, cd.isOerEnabled());
            assertEquals("1111111", cd.getCustomerNumber());
            // The admin password "abc123" is expected stored as the hash of its upper-cased form
            // "ABC123".
            assertEquals(EncryptionHelper.hashToString("ABC123"), cd.getAdminPassword());
            assertEquals(distName, cd.getDistrictName());
            // The sort key is expected to equal StringHelper.makeSortKey applied to the district
            // name with the argument 720.
            assertEquals(StringHelper.makeSortKey(distName, 720), cd.getDistrictNameSortKey());
            assertEquals("my moc", cd.getMarcOrganizationCode());
            // Turning on awards is expected to create exactly one scheduled job with this class
            // name; any other count fails the test.
            Collection<ScheduledJob> c = ScheduledJob.findByJobClassName("com.lanvalix.fsc.destiny.session.district.remote.AwardWinnersUpdateJob");
            assertEquals("should have added a scheduled job to update award winners", 1, c.size());
	    	// The contact name, email and phone from the VO are expected on the district's admin
	    	// contact fields.
	    	assertEquals("Sam Sample", cd.getDestinyAdminContactName());
	    	assertEquals("ssample@mail.example", cd.getDestinyAdminEmail());
	    	assertEquals("000-555-0100", cd.getDestinyAdminPhoneNumber());
        }
        catch (Throwable e) {
            throw e;
        }
        
        
        
    }
    
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = {SystemConfigurationComponentInstallTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    private static BaseTestSetup setup;
    
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite starts empty, so this branch always runs and getSpecificTestMethods
        // picks the methods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = (TestSuite)getSpecificTestMethods(SystemConfigurationComponentInstallTest.class);  
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
    
    
    
}
