/*
 * Exercises the generic entity utility from EJB3UtilBean against the database: create, find by
 * primary key, update and delete of Location rows, named-query find, findAll and findFirst, raw
 * SQL find and findAll, a forced write, dirty checks inside and outside a transaction, and
 * refresh. All tests share the static EntityTestSetup built in suite(), which supplies the current
 * site ID and adds and removes test data, so suite() must run before any test. Each test creates
 * its own rows and removes them in a finally block, so a failed assertion still cleans up.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestZone;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3Util;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * By default the tests run without a transaction context, so each utility call stands alone; the
 * dirty-check tests override this with REQUIRED or NEVER to compare behavior with and without an
 * active transaction.
 */
@ServerSideTest
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class EJB3UtilTest extends DestinyTestCase
{
    /**
     * Identifies what type of test this is.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Identifies the test mode this test runs in.
     */
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Assigned only in suite() and null until then; the tests call it for the current site ID and
     * for adding, tracking and removing test data.
     */
    private static EntityTestSetup setup = null;

    public EJB3UtilTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Creates two Locations, reads one back, updates it, runs a named query, then deletes the
     * first by entity and the second by class and primary key, proving each delete by a failing
     * findByPK.
     */
    public void testCRUD() throws Exception
    {
        Location loc = new Location();
        Location locA = new Location();

        // CRUD Tests
        EJB3Util util = EJB3UtilBean.getUtil();
        assertNotNull(util);

        // Create a location
        loc.setSiteID(setup.getSiteID());
        loc.setName("locName");
        // The instance returned by create replaces the local one, which is how the generated
        // locationID reaches the later finds and deletes.
        loc = (Location) util.create(loc);

        // Create a second location
        locA.setSiteID(setup.getSiteID());
        locA.setName("locNameA");
        locA = (Location) util.create(locA);

        // Retrieve
        Location loc2 = (Location) util.findByPK(Location.class, loc.getLocationID());
        assertNotNull(loc2);
        // Checks that the util hands back the Location entity class itself and not some other
        // wrapper type.
        assertEquals("non-vo", Location.class.getName(), loc2.getClass().getName());
        assertEquals("ID", loc.getLocationID(), loc2.getLocationID());
        assertEquals("siteID", setup.getSiteID(), loc2.getSiteID());
        assertEquals("locName", "locName", loc2.getName());
        // The sort key is derived from the name on create, for example "locName" becomes
        // "LOCNAME".
        assertEquals("locNameSort", "LOCNAME", loc2.getNameSortKey());

        // Update
        loc2.setName("locName2");
        loc2 = (Location) util.update(loc2);
        assertNotNull(loc2);
        assertEquals("ID", loc2.getLocationID(), loc2.getLocationID());
        assertEquals("siteID", setup.getSiteID(), loc2.getSiteID());
        assertEquals("locName", "locName2", loc2.getName());
        // After the update the sort key must match StringHelper.makeSortKey with a 255 limit, so
        // changing the name also recomputes the key.
        assertEquals("locNameSort", StringHelper.makeSortKey("locName2", 255), loc2
                .getNameSortKey());

        // Retrieve again, to double check update
        loc2 = (Location) util.findByPK(Location.class, loc.getLocationID());
        assertNotNull(loc2);
        assertEquals("ID", loc2.getLocationID(), loc2.getLocationID());
        assertEquals("siteID", setup.getSiteID(), loc2.getSiteID());
        assertEquals("locName", "locName2", loc2.getName());
        assertEquals("locNameSort", StringHelper.makeSortKey("locName2", 255), loc2
                .getNameSortKey());

        // Named-query parameters are keyed by parameter name.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("patronTypeSortKey", "Student");

        // The test depends on the database holding exactly one PatronType matching "Student" with
        // a null site ID; any other count fails the size check.
        List<PatronType> list = util.findAll("PatronType.findByDescriptionNullSiteID", params);
        assertNotNull(list);
        assertEquals("non-vo", PatronType.class.getName(), list.iterator().next().getClass().getName());
        assertEquals("size", 1, list.size());

        // Delete the first Location
        util.delete(loc2);
        // The empty catch is the passing path: fail throws an assertion error, not a
        // FinderException, so it escapes only when the deleted row is still found.
        try
        {
            loc2 = (Location) util.findByPK(Location.class, loc.getLocationID());
            fail("should have gotten finder exception");
        }
        catch (FinderException ex)
        {
        }

        // Delete the second location using delete by PK.
        util.delete(Location.class, locA.getLocationID());
        // Same check for the second Location, this time removed through delete by class and
        // primary key.
        try
        {
            locA = (Location) util.findByPK(Location.class, locA.getLocationID());
            fail("Should have gotten a finder exception");
        }
        catch (FinderException ex)
        {
        }

    }

    /**
     * Creates one Location, finds it by site and name through a named query, then expects a
     * FinderException for an unknown name and for an unknown site.
     */
    public void testFind() throws Exception
    {
        Location loc = new Location();
        try
        {
            EJB3Util util = EJB3UtilBean.getUtil();

            // Create a location
            loc.setSiteID(setup.getSiteID());
            loc.setName("locName");
            loc = (Location) util.create(loc);

            HashMap<String, Object> map = new HashMap<String, Object>(2);
            map.put("siteID", setup.getSiteID());
            map.put("nameSortKey", "locName");
            // Find it on this site
            loc = (Location) util.find("Location.findBySiteIDAndName", map);
            assertNotNull(loc);
            assertEquals("siteID", setup.getSiteID(), loc.getSiteID());
            assertEquals("name", "locName", loc.getName());

            // Look for a name that does not exist
            map.put("nameSortKey", "blah");
            try
            {
                loc = (Location) util.find("Location.findBySiteIDAndName", map);
                fail("should not have found location");
            }
            catch (FinderException ex)
            {
            }

            // Find it on non-existent site
            map.put("siteID", new Long(88));
            // The name is set back to the existing one, so only the site ID 88 differs from the
            // successful lookup.
            map.put("nameSortKey", "locName");
            try
            {
                loc = (Location) util.find("Location.findBySiteIDAndName", map);
                fail("should not have found location");
            }
            catch (FinderException ex)
            {
            }
        }
        finally
        {
            // Runs even when an assertion fails, so the created Location is always deleted.
            EJBHelper.delete(loc);
        }
    }

    /**
     * Two Locations share the barcode "BC" on different sites; findFirst on the barcode query must
     * return the one on the setup site, not the one on the extra site.
     */
    public void testFindFirst() throws Exception
    {
        EJB3Util util = EJB3UtilBean.getUtil();
        Long siteID2 = TestSiteHelper.addSite();

        // Create a location
        Location loc = new Location();
        Location loc2 = new Location();
        try
        {
            loc.setBarcode("BC");
            loc.setSiteID(setup.getSiteID());
            loc.setName("locName");
            loc = (Location) util.create(loc);
    
            // Create a second location with the same barcode on another site
            loc2.setBarcode("BC");
            loc2.setSiteID(siteID2);
            loc2.setName("locName");
            loc2 = (Location) util.create(loc2);
    
            HashMap<String, Object> map = new HashMap<String, Object>(1);
            map.put("sortableBarcode", "BC");
            Location loc3;
    
            // Find it on multiple sites - should get back the one on this site
            loc3 = (Location) util.findFirst("Location.findByBarcode", map);
            assertNotNull(loc3);
            assertEquals("siteID", setup.getSiteID(), loc3.getSiteID());
            assertEquals("name", "locName", loc3.getName());
        }
        finally
        {
            EJBHelper.delete(loc);
            EJBHelper.delete(loc2);
            // The extra site is removed only after both of its Locations have been deleted above.
            setup.removeSiteBackDoor(siteID2);
        }
    }


    /**
     * Maps the rows of a raw SQL query that joins Location to ConfigSite back into a Location
     * entity through util.find with the target class.
     */
    public void testFindUsingSQL() throws Exception
    {
        Location loc = new Location();
        try
        {
            EJB3Util util = EJB3UtilBean.getUtil();
        	loc.setSiteID(setup.getSiteID());
	        loc.setName("locName");
	        loc = (Location) util.create(loc);
	        
	        String sql = "SELECT * FROM Location loc "; 
	        sql += "JOIN ConfigSite cs ON cs.siteID = loc.siteID ";
	        sql += "WHERE loc.locationID = " + loc.getLocationID();
	        sql += "ORDER BY loc.nameSortKey, cs.siteName";
	        
	        // Find it on this site
	        Location loc1 = (Location) util.find(sql, Location.class);
	        // The row found must carry the same site, ID and name as the Location just created.
	        assertNotNull(loc1);
	        assertEquals("site ID", loc.getSiteID(), loc1.getSiteID());
	        assertEquals("location ID", loc.getLocationID(), loc1.getLocationID());
	        assertEquals("location name", loc.getName(), loc1.getName());
        }
        finally
        {
            EJBHelper.delete(loc);
        }
    }

    /**
     * Creates two Locations on the setup site and reads them back with a raw SQL query ordered by
     * name sort key.
     */
    public void testFindAllUsingSQL() throws Exception
    {
        Location loc = new Location();
        Location loc2 = new Location();
        Location locA;
        try
        {
            EJB3Util util = EJB3UtilBean.getUtil();
        	loc.setSiteID(setup.getSiteID());
	        loc.setName("locName");
	        loc = (Location) util.create(loc);

        	loc2.setSiteID(setup.getSiteID());
	        loc2.setName("locName2");
	        loc2 = (Location) util.create(loc2);
	        
	        String sql = "SELECT * FROM Location loc ";
	        sql += "JOIN ConfigSite cs ON cs.siteID = loc.siteID ";
	        sql += "WHERE loc.siteID = " + setup.getSiteID();
	        sql += "ORDER BY loc.nameSortKey, cs.siteName";
	        
	        // Find it on this site
	        Collection<Location> locs = util.findAll(sql, Location.class);
	        // Assumes the setup site holds no other Locations, so the query returns exactly these
	        // two.
	        assertEquals("size", 2, locs.size());
	        // Order follows nameSortKey: "LOCNAME" sorts before "LOCNAME2", so loc comes first and
	        // loc2 second.
	        Iterator<Location> iter = locs.iterator();
	        locA = iter.next();
	        assertEquals("site ID", loc.getSiteID(), locA.getSiteID());
	        assertEquals("location ID", loc.getLocationID(), locA.getLocationID());
	        assertEquals("location name", loc.getName(), locA.getName());
	        locA = iter.next();
	        assertEquals("site ID", loc2.getSiteID(), locA.getSiteID());
	        assertEquals("location ID", loc2.getLocationID(), locA.getLocationID());
	        assertEquals("location name", loc2.getName(), locA.getName());
	              
        }
        finally
        {
            EJBHelper.delete(loc);
            EJBHelper.delete(loc2);
        }
    }
    
    /**
     * Adds a Role, looks up the utility through EJBFactory instead of getUtil, and forces a write
     * of that single entity; the test passes if no exception is thrown.
     */
    public void testFlushSingleEntity() throws Exception
    {
        TestRole role = TestRole.getInstance();
        try
        {
            setup.add(role);
            
            EJB3Util util = (EJB3Util)EJBFactory.lookup(EJB3UtilBean.class);
            
            Role foundRole = (Role)EJBHelper.findByPK(Role.class, role.getPK());
            util.forceWrite(foundRole);
            
        }
        finally
        {
            setup.remove(role);
        }
    }

    public void testFindByPKWithProxy() throws Exception
    {
    }

    /**
     * Within a transaction, an entity just written and reloaded must report clean, turn dirty
     * after a setter, and keep the new value once forceWrite flushes it.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void testIsDirtyWhenInTrans() throws Exception
    {
    	TestZone testZone = TestZone.getInstance("zone test");
        try
        {
        	// Tracking starts before the add so removeAdds in the finally block removes exactly
        	// the rows this test added.
        	setup.trackAdds();
        	setup.add(testZone);
        	// Flushes the added zone so the find returns a stored entity with no pending changes.
        	EJBHelper.forceWrite();
        	Zone z = Zone.findByPrimaryKey(testZone.getZoneID());
        	
            assertEquals("Zone description is incorrect", "zone test",
                    z.getZoneDescription());
            assertFalse("Zone should not be dirty", EJB3UtilBean.getUtil()
                    .isEntityDirty(z));
            z.setZoneDescription("my new desc");
            assertTrue("Zone should be dirty", EJB3UtilBean.getUtil()
                    .isEntityDirty(z));
            EJBHelper.forceWrite();
            assertEquals("Zone description is incorrect", "my new desc", z
                    .getZoneDescription());
        }
        finally
        {
        	setup.removeAdds();
        }

    }
    
    /**
     * Without a transaction, isEntityDirty is expected to report true at every step: right after
     * loading, after a setter, and after update.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testIsDirtyWhenNotInTrans() throws Exception
    {
    	TestZone testZone = TestZone.getInstance("zone test");
        try
        {
        	setup.trackAdds();
        	setup.add(testZone);
        	EJBHelper.forceWrite();
        	Zone z = Zone.findByPrimaryKey(testZone.getZoneID());
        	
            assertEquals("Zone description is incorrect", "zone test",
                    z.getZoneDescription());
            assertTrue("Zone should not be dirty", EJB3UtilBean.getUtil()
                    .isEntityDirty(z));
            z.setZoneDescription("my new desc");
            assertTrue("Zone should still be dirty", EJB3UtilBean.getUtil()
                    .isEntityDirty(z));
            
            // The instance returned by update replaces the local one before the dirty check and
            // value check.
            z = EJBHelper.update(z);
            assertTrue("Zone should still be dirty", EJB3UtilBean.getUtil()
                    .isEntityDirty(z));
            assertEquals("Zone description is incorrect", "my new desc", z
                    .getZoneDescription());
        }
        finally
        {
        	setup.removeAdds();
        }

    }
    
    /**
     * Repeats the clean-then-dirty check inside a transaction for a Zone and for a BibMaster
     * created with textbook test data.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void testEntityDirtyCheck() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestZone tz = TestZone.getInstance("test");
            TestSiteTextbook txtSite = new TestSiteTextbook();
            setup.add(txtSite);
            TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
            // The bib and copy are added under the textbook site created just above.
            setup.add(tbc, txtSite);
            setup.add(tz);
            EJBHelper.forceWrite();
            Zone z = Zone.findByPrimaryKey(tz.getZoneID());
            assertFalse(EJB3UtilBean.getUtil().isEntityDirty(z));
            z.setZoneDescription("new desc");
            assertTrue(EJB3UtilBean.getUtil().isEntityDirty(z));

            // The BibMaster is loaded through the bib ID of the textbook data and must start
            // clean.
            BibMaster bm = BibMaster.findByPrimaryKey(tbc.getBibID());
            assertFalse(EJB3UtilBean.getUtil().isEntityDirty(bm));
            bm.setImageFilename("something");
            assertTrue(EJB3UtilBean.getUtil().isEntityDirty(bm));

        }
        finally
        {
            setup.removeAdds();
        }
    }    
    
    /**
     * Creates a BibDocumentJoin for an asset bib, then checks that refresh returns an instance
     * that is not equal to the original but carries the same field values.
     */
    public void testRefresh() throws Exception
    {
    	TestSiteAsset assetSite = new TestSiteAsset();
    	TestAssetAndItem assetWithItem = new TestAssetAndItem();
        try
        {
        	setup.trackAdds();
	    	setup.add(assetSite);
	    	setup.add(assetWithItem, assetSite);
	        
	        BibDocumentJoin doc1 = BibDocumentJoin.create(
	        		assetWithItem.getBibID(), "blah", "blah", true, true);
	        assertNotNull("failed to add document", doc1);
	        
	        BibDocumentJoin doc2 = EJBHelper.refresh(doc1);
	        assertFalse("refresh should have reloaded BibDocumentJoin", doc1.equals(doc2));
	        
	        assertEquals("bibID", doc1.getBibID(), doc2.getBibID());
	        assertEquals("ctxName", doc1.getContextName(), doc2.getContextName());
	        assertEquals("docID", doc1.getDocID(), doc2.getDocID());
	        assertEquals("docName", doc1.getDocName(), doc2.getDocName());
	        assertEquals("d", doc1.getDocNameSortKey(), doc2.getDocNameSortKey());
        }
        finally
        {
            // The document was made with BibDocumentJoin.create rather than through setup, so
            // removeAdds does not track it and it is removed here first.
            TestBibHelper.removeAllBibDocuments();
		    setup.removeAdds();
        }
    }
    
    /**
     * Runs this class through DestinyTestRunner outside the build's test harness.
     */
    public static void main(String[] args)
    {
        final String[] testCaseName = { EJB3UtilTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * With test_type unset, the suite holds only testRefresh, since one test is added below;
     * setting test_type replaces it with the methods chosen by getSpecificTestMethods.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new EJB3UtilTest("testRefresh"));
        
        if (testType != null ||
            newSuite == null ||
            newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(EJB3UtilTest.class);
        }
        
        // Wraps the suite in EntityTestSetup and keeps it in the static field that every test
        // uses.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
