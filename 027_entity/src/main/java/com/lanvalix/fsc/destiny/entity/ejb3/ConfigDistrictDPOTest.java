/*
 * Runs JUnit tests in district mode against the ConfigDistrict entity, the product-type counts
 * from ConfigDistrictSpecs, and two CircCatAdmin SQL functions on asset templates. Each test
 * builds its rows through the shared static EntityTestSetup, which suite() creates around the
 * selected test methods, so suite() must run before any test method. Most tests write a value
 * through a TestConfigDistrict or other test data object and read it back with
 * ConfigDistrict.find(). Some also change the value by raw SQL or by EJBHelper.update and then
 * check that the other side sees it. Every test calls trackAdds before its first add and
 * removeAdds in a finally block, so the cleanup runs even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.ProductTypeCounts;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ConfigDistrictDPOTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Shared by every test method and null until suite() builds it, so a test method run without
     * suite() fails on its first setup call.
     */
    private static EntityTestSetup setup = null;

    public ConfigDistrictDPOTest(String name)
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
     * Checks how getProductTypeCounts classifies sites. With the setup site at type 1 the counts
     * are library 1, textbook 0, media 0, and at type 2 they are 0, 1, 0. At type 0 the one site
     * counts as both kinds, giving 1, 1, 0, and adding a TestSiteMedia then makes it 1, 1, 1.
     */
    public void testGetProductTypeCounts() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestSiteMedia mediaSite = new TestSiteMedia();

        // The site's product type is read before the try so the finally block can put it back; the
        // site belongs to the shared setup, so a changed type would carry into later tests.
        int originalProductType = TestSiteHelper.getProductTypeForTest(siteID);

        try
        {
            setup.trackAdds();

            TestSiteHelper.setProductTypeForTest(siteID, 1);

            ProductTypeCounts counts = ConfigDistrictSpecs.getProductTypeCounts();

            assertEquals(1, counts.librarySites);
            assertEquals(0, counts.textbookSites);
            assertEquals(0, counts.mediaSites);

            TestSiteHelper.setProductTypeForTest(siteID, 2);

            counts = ConfigDistrictSpecs.getProductTypeCounts();

            assertEquals(0, counts.librarySites);
            assertEquals(1, counts.textbookSites);
            assertEquals(0, counts.mediaSites);

            TestSiteHelper.setProductTypeForTest(siteID, 0);

            counts = ConfigDistrictSpecs.getProductTypeCounts();

            assertEquals(1, counts.librarySites);
            assertEquals(1, counts.textbookSites);
            assertEquals(0, counts.mediaSites);

            setup.add(mediaSite);

            counts = ConfigDistrictSpecs.getProductTypeCounts();

            assertEquals(1, counts.librarySites);
            assertEquals(1, counts.textbookSites);
            assertEquals(1, counts.mediaSites);
        }
        finally
        {
            // Restoring the product type runs before removeAdds and runs even when an assertion
            // above failed.
            TestSiteHelper.setProductTypeForTest(siteID, originalProductType);
            setup.removeAdds();
        }
    }

    /**
     * Checks that CircCatAdmin.GetAssetTemplateDepreciableLife falls back to the parent template.
     * With neither template set it returns null, with only the parent at 5 it returns 5, and once
     * the child is set to 6 the child's value wins.
     */
    public void testFunction_GetAssetTemplateDepreciableLife() throws Exception
    {
        TestSiteAsset site = new TestSiteAsset();
        TestAssetTemplate parent = TestAssetTemplate.getInstance();
        TestAssetTemplate child = TestAssetTemplate.getInstance();

        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(parent);
            // The parent is linked and added before the child is added, so the child is stored
            // with its parent link in place.
            child.setParent(parent);
            setup.add(child);

            // This first query reads strings because the expected row holds a SQL null, which is
            // compared against null. The later queries read Longs and cast the single value.
            List result = DbUtil.getQueryRowsAsListOfStrings(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciableLife(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be null", null, result.get(0));

            parent.setDepreciableLife(new Integer(5));
            // The new life is pushed back with restoreToEntity before querying, since the SQL
            // function reads the stored row rather than this object.
            parent.restoreToEntity();

            result = DbUtil.getQueryRowsAsListOfLongs(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciableLife(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be parent's life",
                parent.getDepreciableLife().intValue(), ((Long) result.get(0)).intValue());

            child.setDepreciableLife(new Integer(6));
            child.restoreToEntity();

            result = DbUtil.getQueryRowsAsListOfLongs(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciableLife(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be child's life",
                child.getDepreciableLife().intValue(), ((Long) result.get(0)).intValue());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the same fallback check for the depreciation convention. It expects null when neither
     * template is set, the parent's 2 when only the parent has one, and the child's 3 once the
     * child has its own. No site is added here, unlike the depreciable-life test.
     */
    public void testFunction_GetAssetTemplateDepreciationConvention() throws Exception
    {
        TestAssetTemplate parent = TestAssetTemplate.getInstance();
        TestAssetTemplate child = TestAssetTemplate.getInstance();

        try
        {
            setup.trackAdds();
            setup.add(parent);
            child.setParent(parent);
            setup.add(child);

            List result = DbUtil.getQueryRowsAsListOfStrings(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciationConvention(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be null", null, result.get(0));

            parent.setDepreciationConvention(new Integer(2));
            parent.restoreToEntity();

            result = DbUtil.getQueryRowsAsListOfLongs(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciationConvention(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be parent's depreciation convention",
                parent.getDepreciationConvention().intValue(), ((Long) result.get(0)).intValue());

            child.setDepreciationConvention(new Integer(3));
            child.restoreToEntity();

            result = DbUtil.getQueryRowsAsListOfLongs(
                setup.getConnection(),
                "SELECT " + 
                "CircCatAdmin.GetAssetTemplateDepreciationConvention(" + child.getAssetTemplateID() + ")");

            assertNotNull("should get back a result", result);
            assertEquals("should only have one result", 1, result.size());
            assertEquals("result should be child's depreciation convention",
                child.getDepreciationConvention().intValue(), ((Long) result.get(0)).intValue());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Random revision numbers keep a leftover row with fixed values from passing.
     * getRPSRevisionNumber(1) must return the AR number and getRPSRevisionNumber(2) the RC number,
     * and both must become null after the fields are cleared and saved.
     */
    public void testGetRPSRevisonNumber() throws Exception
    {
        int AR_REVISION_NUMBER = RandomHelper.getInteger();
        int RC_REVISION_NUMBER = RandomHelper.getInteger();

        try
        {
            setup.trackAdds();

            // First add a ConfigDistrict that has an AR and RC revision
            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setAcceleratedReaderRevisionNumber(new Integer(AR_REVISION_NUMBER));
            tcd.setReadingCountsRevisionNumber(new Integer(RC_REVISION_NUMBER));
            setup.add( tcd );

            // Then have the entity model fetch it and verify all is well.
            ConfigDistrict cd = ConfigDistrict.find();
            assertEquals("Wrong AR revision",
                         AR_REVISION_NUMBER,
                         cd.getRPSRevisionNumber(1).intValue());

            assertEquals("Wrong RC revision",
                         RC_REVISION_NUMBER,
                         cd.getRPSRevisionNumber(2).intValue());

            // Now set these to be null and update.
            cd.setAcceleratedReaderRevisionNumber(null);
            cd.setReadingCountsRevisionNumber(null);

            // The entity returned by update is the one checked below; the null asserts run on it,
            // not on the instance that was passed in.
            cd = EJBHelper.update(cd);

            assertNull("Wrong Null AR revision",
                         cd.getRPSRevisionNumber(1));

            assertNull("Wrong Null RC revision",
                         cd.getRPSRevisionNumber(2));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testGetTransferCheckedOutTextbooks() throws Exception
    {
       try
       {
            setup.trackAdds();

            // First add a ConfigDistrict that allows transferring checked out textbooks
            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setAllowTransferCheckedOutTextbooks(true);
            setup.add( tcd );

            // Then have the entity model fetch it and verify all is well.
            assertTrue("TransferCheckedOutTextbooks is wrong",ConfigDistrict.find().isAllowTransferCheckedOutTextbooks());

            // find() is called a second time, so the flag is checked on two separate lookups of
            // the stored setting.
            assertTrue("TransferCheckedOutTextbooks is wrong",ConfigDistrict.find().isAllowTransferCheckedOutTextbooks());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Checks the RMA number three ways. The value written through TestConfigDistrict is found by a
     * SQL count of exactly one row, a raw SQL change is seen by the entity, and an entity update
     * is seen by a fresh find.
     */
    public void testGetAndSetRMANumber() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setStateCurrentRMANumber("First String");
            setup.add(tcd);

            assertEquals("Should have First String",
                    1L,
                    DbUtil.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM ConfigDistrict " +
                        "WHERE StateCurrentRMANumber = 'First String'"));

            // The UPDATE has no WHERE clause, so it changes every ConfigDistrict row; the count
            // above showed there is exactly one.
            DbUtil.executeUpdate(setup.getConnection(),
                                 "Update ConfigDistrict " +
                                 "SET StateCurrentRMANumber = 'Second String'");

            // The raw SQL went around the entity layer, so the cached ConfigDistrict is
            // invalidated first; otherwise find() could still return First String.
            EJBHelper.invalidateEntityCache(ConfigDistrict.class);
            ConfigDistrict cd = ConfigDistrict.find();

            assertEquals("Should have Second String for RMA Number",
                         "Second String",
                         cd.getStateCurrentRMANumber());

            cd.setStateCurrentRMANumber("Third String");
            cd = EJBHelper.update(cd);

            cd = ConfigDistrict.find();
            assertEquals("Should have Third String for RMA Number",
                         "Third String",
                         cd.getStateCurrentRMANumber());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the same three-step round trip as the RMA test for AspenGUID. It expects 'GUID' by SQL
     * count, 'AnotherGUID' after raw SQL and cache invalidation, and 'ThirdGUID' after an entity
     * update and a fresh find.
     */
    public void testGetAndSetAspenGUID() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setAspenGUID("GUID");
            setup.add(tcd);

            assertEquals("AspenGUID should be 'GUID'",
                    1L,
                    DbUtil.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM ConfigDistrict " +
                        "WHERE AspenGUID = 'GUID'"));

            DbUtil.executeUpdate(setup.getConnection(),
                                 "Update ConfigDistrict " +
                                 "SET AspenGUID = 'AnotherGUID'");

            EJBHelper.invalidateEntityCache(ConfigDistrict.class);
            ConfigDistrict cd = ConfigDistrict.find();

            assertEquals("AspenGUID",
                         "AnotherGUID",
                         cd.getAspenGUID());

            cd.setAspenGUID("ThirdGUID");
            cd = EJBHelper.update(cd);

            cd = ConfigDistrict.find();
            assertEquals("AspenGUID",
                         "ThirdGUID",
                         cd.getAspenGUID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the same round trip for the warehouse site ID: 110 by SQL count, 210 after raw SQL, and
     * 310 after an entity update. The asserts compare Long objects, so the getter must return a
     * Long equal to the boxed value.
     */
    public void testGetAndSetDistrictWarehouseSiteID() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setDistrictWarehouseSiteID(new Long(110));
            setup.add(tcd);

            assertEquals("DistrictWarehouseSiteID should be:",
                    1L,
                    DbUtil.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM ConfigDistrict " +
                        "WHERE DistrictWarehouseSiteID = 110"));

            DbUtil.executeUpdate(setup.getConnection(),
                                 "Update ConfigDistrict " +
                                 "SET DistrictWarehouseSiteID = 210");

            EJBHelper.invalidateEntityCache(ConfigDistrict.class);
            ConfigDistrict cd = ConfigDistrict.find();

            assertEquals("DistrictWarehouseSiteID",
                         new Long(210),
                         cd.getDistrictWarehouseSiteID());

            cd.setDistrictWarehouseSiteID(new Long(310));
            cd = EJBHelper.update(cd);

            cd = ConfigDistrict.find();
            assertEquals("DistrictWarehouseSiteID",
                         new Long(310),
                         cd.getDistrictWarehouseSiteID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Only checks that the value 2 stored on the test row is read back through the entity; no
     * update path is exercised here.
     */
    public void testExpireProductSupportPrompt() throws Exception
    {
        try
        {
            setup.trackAdds();

            // First add a ConfigDistrict that has an expire product support prompt value
            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setExpireProductSupportPrompt(2);
            setup.add( tcd );
            
            // Then have the entity model fetch it and verify all is well.
            ConfigDistrict cd = ConfigDistrict.find();

            assertEquals("Wrong expiredProductSupportPrompt flag",
                         2,
                         cd.getExpireProductSupportPrompt());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Both file names set on the test row must come back unchanged from a fresh find().
     */
    public void testLogoFileNames() throws Exception
    {
        try
        {
            setup.trackAdds();

            // First add a ConfigDistrict that has logo file names
            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setWelcomeLogoFileName("welcome logo file path");
            tcd.setLogoFileName("file path for logo");
            setup.add( tcd );
            
            // Then have the entity model fetch it and verify all is well.
            ConfigDistrict cd = ConfigDistrict.find();

            assertEquals("welcome logo file path",
                         cd.getWelcomeLogoFileName());
            
            assertEquals("file path for logo",
                         cd.getLogoFileName());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Tests the transport round trip in the other direction. The entity first reads the test row's
     * 1. After setting 2 and updating through the entity, a raw SQL select must return the column
     * as the string "2", which shows the change reached the database.
     */
    public void testTransport() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance();
            tcd.setTransport(1);
            setup.add(tcd);

            ConfigDistrict cd = ConfigDistrict.find();
            int t = cd.getTransport();

            assertEquals("Transport should have value : 1 but was: "+t,
            		new Integer(1), new Integer(t));

            cd.setTransport(2);
            cd = EJBHelper.update(cd);

            String result = DbUtil.getQueryString(setup.getConnection(),
                        "Select transport " +
                        "from ConfigDistrict");

            assertEquals("Entity was not updated!",
            		String.valueOf(2), result);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Configures logging before passing this class name to DestinyTestRunner, so the tests can be
     * run directly from the command line.
     */
    public static void main(String[] args) throws Exception
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { ConfigDistrictDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A new TestSuite holds no tests, so countTestCases() < 1 is true and
        // getSpecificTestMethods always chooses the methods, whether or not test_type is set.
        if (testType != null ||
            newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(ConfigDistrictDPOTest.class);
        }

        // The suite is wrapped in EntityTestSetup and stored in the static field the test methods
        // use, and that wrapper is returned in place of the bare suite.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }
}
