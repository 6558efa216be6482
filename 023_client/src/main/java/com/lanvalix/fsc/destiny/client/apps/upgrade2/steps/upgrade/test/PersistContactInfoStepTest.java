package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CollectContactInfoStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PersistContactInfoStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests the PersistContactInfoStep.
 */
public final class PersistContactInfoStepTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    /**
     * Assigned only in suite(); setUp needs its connection and site ID, so tests must run through
     * suite().
     */
    private static BaseTestSetup setup = null;

    TestConfigDistrict tcd = null;
    TestConfigSite tcs = null;

    /**
     * Construct test object.
     * 
     * @param testName
     *            Name of test.
     */
    public PersistContactInfoStepTest(final String testName)
    {
        super(testName);
    }

    /**
     * Gives UpgradeInfo a single database on the test connection with the current context name,
     * then snapshots district and site configuration for tearDown.
     */
    public void setUp() throws Exception
    {
        UpgradeInfo.reset();
        Database db = new Database();
        db.setConnection_TestingOnly(setup.getConnection());
        db.setContextName(UserContext.getMyContextName());
        UpgradeInfo.addDatabase(db);
        // The snapshots are taken before any test writes contact info; tearDown writes them back.
        this.tcd = TestConfigDistrict.getCurrentDistrict();
        this.tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        // Reset comes first, then the snapshots are restored, so contact values stored by one test
        // are not seen by the next.
        UpgradeInfo.reset();
        this.tcd.restoreToEntity();
        this.tcs.restoreToEntity();
        super.tearDown();
    }

    public void testPersistContactInfo() throws Exception
    {
        // Each test expects the three admin contact fields to start null, which depends on
        // tearDown having restored them after earlier tests.
        ConfigDistrict cd = ConfigDistrict.find();

        // this step won't have been run yet... verify these are null
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());

        // Random values make sure a match afterwards can only come from this run.
        String name = RandomHelper.getAuthorFML();
        String email = RandomHelper.getEmail();
        String number = RandomHelper.getPhoneNumber();

        // Add new contact info in the properties keys found in the
        // collectcontactinfostep
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactName",
                name);
        // Keys are the simple class name, a dot and the field; for example,
        // "CollectContactInfoStep.contactEmail".
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactEmail",
                email);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPhone",
                number);
        // The values are expected to be written only when contactPersist is "true"; an absent key
        // and "false" both leave the fields null.
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPersist",
                "true");

        PersistContactInfoStep step = new PersistContactInfoStep();
        assertTrue(step.run());

        // Reloads cd so the assertions see what the step stored rather than the copy found before
        // run.
        cd = (ConfigDistrict) EJBHelper.refresh(cd);
        assertEquals(name, cd.getDestinyAdminContactName());
        assertEquals(email, cd.getDestinyAdminEmail());
        assertEquals(number, cd.getDestinyAdminPhoneNumber());
    }

    /**
     * in this test, the properties will be set as if it is unchecked... no
     * values will be saved to the db.
     * 
     * @throws Exception
     */
    public void testPersistContactInfoHonorsPersistFlagWhenNotSet()
            throws Exception
    {
        ConfigDistrict cd = ConfigDistrict.find();

        // this step won't have been run yet... verify these are null
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());

        String name = RandomHelper.getAuthorFML();
        String email = RandomHelper.getEmail();
        String number = RandomHelper.getPhoneNumber();

        // Add new contact info in the properties
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactName",
                name);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactEmail",
                email);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPhone",
                number);

        PersistContactInfoStep step = new PersistContactInfoStep();
        // With no contactPersist key at all, run still returns true.
        assertTrue(step.run());

        cd = (ConfigDistrict) EJBHelper.refresh(cd);
        // honors the fact that the property for persist was never set to true,
        // and as such, does not copy stuff into the configdistrict table.
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());
    }

    /**
     * in this test, the properties will be set as if it is explicitly unchecked
     * no values will be saved to the db.
     * 
     * @throws Exception
     */
    public void testPersistContactInfoHonorsPersistFlagWhenFalse()
            throws Exception
    {
        ConfigDistrict cd = ConfigDistrict.find();

        // this step won't have been run yet... verify these are null
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());

        String name = RandomHelper.getAuthorFML();
        String email = RandomHelper.getEmail();
        String number = RandomHelper.getPhoneNumber();

        // Add new contact info in the properties
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactName",
                name);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactEmail",
                email);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPhone",
                number);
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPersist",
                "false");

        PersistContactInfoStep step = new PersistContactInfoStep();

        // the step still reports success even though it writes nothing
        assertTrue(step.run());

        cd = (ConfigDistrict) EJBHelper.refresh(cd);
        // honors the fact that the property for persist was not set to true,
        // and as such, does not copy stuff into the configdistrict table.
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());
    }

    /**
     * Puts the flag indicating it's okay to persist in, but leaves all the
     * values null.
     * 
     * @throws Exception
     */
    public void testPersistContactInfoNoValuesSet() throws Exception
    {
        ConfigDistrict cd = ConfigDistrict.find();

        // this step won't have been run yet... verify these are null
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());

        // The flag is set but no contact values are given; run must still succeed and the fields
        // must stay null.
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPersist",
                "true");

        PersistContactInfoStep step = new PersistContactInfoStep();
        // won't error
        assertTrue(step.run());

        cd = (ConfigDistrict) EJBHelper.refresh(cd);
        // no values were set, so nothing is copied into the configdistrict table.
        assertNull(cd.getDestinyAdminContactName());
        assertNull(cd.getDestinyAdminEmail());
        assertNull(cd.getDestinyAdminPhoneNumber());
    }
    
    /**
     * verify this doesn't do work in consortium
     */
    public void testPersistContactDoesntTryToWriteWhenConsortium() throws Exception
    {
        //Set as though Consortium mode
        UpgradeInfo.setDistributedMode(true);
        
        // In distributed mode, run returns true without executing its work, even with
        // contactPersist set to "true".
        PersistContactInfoStep step = new PersistContactInfoStep();
        //add the persist flag to make sure nothing is used
        UpgradeInfo.getRecoverProperties().put(
                CollectContactInfoStep.class.getSimpleName() + "."
                        + "contactPersist",
                "true");
        
        //succeeds without doing any work
        assertTrue(step.run());
        assertFalse("run method should not be executed when in consortium", step.TESTONLY_wasRunMethodExecuted());
        
        //Reset to normal mode
        UpgradeInfo.setDistributedMode(false);
        //try again
        step = new PersistContactInfoStep();
        assertTrue(step.run());
        assertTrue("run method should be executed when district only", step.TESTONLY_wasRunMethodExecuted());        
    }    

    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { PersistContactInfoStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The suite is created empty, so countTestCases is 0 and getSpecificTestMethods always
        // builds it.
        if (testType != null || newSuite == null
                || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase
                    .getSpecificTestMethods(PersistContactInfoStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
