package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Consortium-mode tests of ConfigDistrict. Each test makes its own consortium member, so the
 * default row it reads belongs only to that test.
 */
public final class ConfigDistrictCPTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    private static EntityTestSetup setup = null;

    public ConfigDistrictCPTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * This test makes sure that the defaults for a ConfigDistrict use
     * the default values specified in ConfigDistrictSpecs.
     *
     * We will test this by creating a new consortium member, clearing its
     * customer number and comparing its ConfigDistrictVO against the one
     * built by ConfigDistrictSpecs.
     */
    public void testBuildDefaultConfigDistrictVO() throws Exception
    {
        // A random database name gives every run a fresh member, so nothing from earlier runs
        // leaks into the defaults being compared.
        String newDBName = RandomHelper.getDatabaseName();

        try
        {
            // Rows added from here on are recorded so removeAdds in the finally block can delete
            // them.
            setup.trackAdds();

            // create a consortium member so we can test...
            UtilTestSetup.createConsortiumMember(newDBName);
            EntityTestSetup.useConsortiumMember(newDBName);

            // clear the customer number and force the entity to be written
            // to the database...
            ConfigDistrict cd = ConfigDistrict.find();
            cd.setCustomerNumber(null);
            // The row is written to the database before it is read back, so the VO below reflects
            // stored values and not an unsaved entity.
            cd = EJBHelper.updateAndForceWriteTestOnly(cd);

            // find the setup we expected...
            ConfigDistrictVO expected = ConfigDistrictSpecs.buildDefaultConfigDistrictVO();

            // find the VO that we actually got...
            ConfigDistrictVO defaults = ConfigDistrict.find().getConfigDistrictVO();

            // These fields differ per member and are not part of the spec defaults, so they are
            // blanked out of the comparison.
            defaults.setDistrictName(null);
            defaults.setAdminUserName(null);
            defaults.setAdminPassword(null);
            defaults.setDefaultRoleID(null);
            defaults.setMaintenanceDisplayName(null);
            defaults.setMaintenanceFromEmail(null);

            // The expected VO is brought in line with what a fresh member actually carries, for
            // example district ID 100 and override code "1234".
            expected.setAwardGroups(null);
            expected.setAwardNames(null);
            expected.setContextName(UserContext.getMyContextName());
            expected.setDistrictID(new Long(100));
            // Dirty flags are reset on both VOs so tracking state does not take part in the
            // comparison.
            expected.resetDirtyFlags(false);
            expected.setCheckoutBlockOverrideCode("1234");
            expected.setPatronLibraryHistoryPurgeStatus(false);
            expected.setDatePatronLibraryHistoryLastPurged(null);
            expected.setExternalRosterAppID(null);

            // values that depend on the member's data are taken from the expected VO
            defaults.setDefaultCircTypeID(expected.getDefaultCircTypeID());
            defaults.setDefaultPatronTypeID(expected.getDefaultPatronTypeID());
            defaults.setDefaultSIFStaffPatronTypeID(expected.getDefaultSIFStaffPatronTypeID());
            defaults.setDefaultSIFStudentPatronTypeID(expected.getDefaultSIFStaffPatronTypeID());
            defaults.setDefaultDistrictSystemDateID(expected.getDefaultDistrictSystemDateID());
            defaults.setFineCurrencyUnitID(expected.getFineCurrencyUnitID());
            // These three flags are forced to true so their stored values are left out of the
            // comparison.
            defaults.setOnLanvalixShelf(true);
            defaults.setIntegratedShelf(true);
            defaults.setPreventDuplicateResourceBarcodes(true);

            defaults.setGuid(null);

            defaults.resetDirtyFlags(false);
            defaults.setExternalRosterAppID(null);

            assertEquals("Somebody updated the default values in ConfigDistrict table.  " +
    		"Please update ConfigDistrictSpecs.buildDefaultConfigDistrictVO()",
                         expected,
                         defaults);
        }
        finally
        {
            // Tracked rows are removed before the member itself is dropped.
            setup.removeAdds();
            setup.removeConsortiumMember(newDBName);
        }
    }

    /**
     * Make sure that we get the correct value for the Circ State Upload Agreement
     * for a given database
     */
    public void testReadCircStateUploadAgreement() throws Exception
    {
        String newDBName = RandomHelper.getDatabaseName();

        try
        {
            setup.trackAdds();

            // create a consortium member so we can test...
            UtilTestSetup.createConsortiumMember(newDBName);
            EntityTestSetup.useConsortiumMember(newDBName);

            // get the property
            ConfigDistrict cd = ConfigDistrict.find();
            boolean readCircUploadAgreement  = cd.isReadStatsAgreement();

            // default value is false
            assertFalse(readCircUploadAgreement);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { ConfigDistrictCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if (testType != null ||
            newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(ConfigDistrictCPTest.class);
        }

        // Tests read this static field, so they only work when run through suite(); otherwise
        // setup stays null.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }
}
