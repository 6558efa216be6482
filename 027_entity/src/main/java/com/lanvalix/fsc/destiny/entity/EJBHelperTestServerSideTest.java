package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestZone;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource;
import com.lanvalix.fsc.destiny.entity.ejb3.Zone;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

// Defines the tests that need to be performed for the EJBHelper class
@ServerSideTest

public class EJBHelperTestServerSideTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(), so these tests can run only through the suite built there; every
	 * test reads this shared setup.
	 */
	private static EntityTestSetup setup = null;

	public EJBHelperTestServerSideTest(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Checks that find flushes the pending change to the zone before it runs its SQL, so a row
	 * matched only by the new value is still returned.
	 */
	public void testFind_ForcesWrite() throws Exception {
		TestZone testZone = TestZone.getInstance();
		try {
			// allow the testZone to be tracked and flushed to the database
			setup.add(testZone);
			// Loads the entity through the same context that setup.add put it in, so the
			// description change below stays pending and is not yet written.
			Zone zone = Zone.findByPrimaryKey(testZone.getZoneID());
			// alter the zone's property so it will be found using a sql query
			zone.setZoneDescription("ABC");
			String query = "SELECT ZoneID FROM Zone "
					+ "WHERE zoneDescriptionSortable = ?";
			// find the updated zone by executing a query, this will
			// force an update to the database so the query
			// will be able to find the result
			Zone foundZone = (Zone) EJBHelper.find(query, Zone.class,
					new Object[]{"ABC"});
			assertNotNull(zone);
			assertEquals("should be found", zone.getZoneID(),
					foundZone.getZoneID());
		} finally {
			EntityTestSetup.remove(testZone);
		}
	}

	/**
	 * Same as testFind_ForcesWrite, but with two pending changes that findAll must flush before
	 * its query.
	 */
	public void testFindAll_ForcesWrite() throws Exception {
		TestZone testZone = TestZone.getInstance();
		TestZone testZone2 = TestZone.getInstance();

		try {
			// allow the testZone to be tracked and flushed to the database
			setup.add(testZone);
			setup.add(testZone2);

			Zone zone = Zone.findByPrimaryKey(testZone.getZoneID());
			// alter the zone's property so it will be found using a sql query
			zone.setZoneDescription("ABC");
			zone = Zone.findByPrimaryKey(testZone2.getZoneID());
			zone.setZoneDescription("DEF");
			String query = "SELECT ZoneID FROM Zone "
					+ "WHERE zoneDescriptionSortable in (?,?) ORDER BY ZoneID";
			// find the updated zone by executing a query, this will
			// force an update to the database so the query
			// will be able to find the result
			Collection<Zone> foundZone = EJBHelper.findAll(query, Zone.class,
					new Object[]{"ABC", "DEF"});
			assertNotNull(zone);
			assertEquals(2, foundZone.size());
			Iterator<Zone> iter = foundZone.iterator();
			// ORDER BY ZoneID yields "ABC" first only while testZone's ID sorts below testZone2's.
			Zone curZone = iter.next();
			assertEquals("should be found", "ABC", curZone
					.getZoneDescriptionSortable());
			curZone = iter.next();
			assertEquals("should be found", "DEF", curZone
					.getZoneDescriptionSortable());

		} finally {
			EntityTestSetup.remove(testZone);
		}
	}

	/**
	 * The inverse of testFind_ForcesWrite: find_NoForceWrite queries without flushing, so a
	 * pending change is invisible to its SQL.
	 */
	public void testFind_NoForceWrite_DoesNotForceWrite() throws Exception {
		TestZone testZone = TestZone.getInstance();
		try {
			// allow the testZone to be tracked and flushed to the database
			setup.add(testZone);
			// use force write to get the added zone to be tracked and flushed
			// to the database
			EJBHelper.forceWrite();

			// The row is already in the database, so only the description change below is left
			// pending.
			Zone zone = Zone.findByPrimaryKey(testZone.getZoneID());
			// alter the zone's property so it will be found using a sql query
			zone.setZoneDescription("ABC");
			String query = "SELECT ZoneID FROM Zone "
					+ "WHERE zoneDescriptionSortable = ?";
			// should not find it without forcing the write back to the database
			try {
				// No row yet has "ABC", so the lookup finds nothing and must throw
				// FinderException.
				EJBHelper.find_NoForceWrite(query, Zone.class,
						new Object[]{"ABC"});
				fail("should not be found because transaction was"
						+ " for forced to database;");
			} catch (FinderException ex) {
				// should get to this line, if it doesn't find any results
			}
		} finally {
			EntityTestSetup.remove(testZone);
		}
	}

	public void testFindAll_NoForceWrite_DoesNotForceWrite() throws Exception {
		TestZone testZone = TestZone.getInstance();
		TestZone testZone2 = TestZone.getInstance();
		try {
			// allow the testZone to be tracked and flushed to the database
			setup.add(testZone);
			setup.add(testZone2);

			// Flushes the two new rows now, so that later only the description changes are pending
			// and the count of zero tests just those.
			EJBHelper.forceWrite();
			Zone zone = Zone.findByPrimaryKey(testZone.getZoneID());
			// alter the zone's property so it will be found using a sql query
			zone.setZoneDescription("ABC");
			zone = Zone.findByPrimaryKey(testZone2.getZoneID());
			// alter the zone's property so it will be found using a sql query
			zone.setZoneDescription("DEF");
			String query = "SELECT ZoneID FROM Zone "
					+ "WHERE zoneDescriptionSortable IN (?,?) order by zoneid";
			// should not find them without forcing the write back to the database
			Collection<Zone> col = EJBHelper.findAll_NoForceWrite(query,
					Zone.class, null, new Object[]{"ABC", "DEF"});
			// The rows exist but still carry their old descriptions, because findAll_NoForceWrite
			// does not flush.
			assertEquals("No entries should be returned", 0, col.size());
			// use force write to get the added zone to be tracked and flushed
			// to the database
			EJBHelper.forceWrite();
			// should find them now that the changes were written to the database
			col = EJBHelper.findAll_NoForceWrite(query, Zone.class, null,
					new Object[]{"ABC", "DEF"});

			// After the explicit forceWrite the same query sees both changes; "ABC" comes first
			// only while testZone's ID is the lower one.
			Iterator<Zone> iter = col.iterator();
			Zone curZone = iter.next();
			assertEquals("should be found", "ABC", curZone
					.getZoneDescriptionSortable());
			curZone = iter.next();
			assertEquals("should be found", "DEF", curZone
					.getZoneDescriptionSortable());

		} finally {
			EntityTestSetup.remove(testZone);
		}
	}

	/**
	 * find_NoForceWrite allows at most one match; two matching rows must raise BaseException.
	 */
	public void testFind_NoForceWrite_OnlyOneResult() throws Exception {
		TestZone testZone = TestZone.getInstance();
		TestZone testZone1 = TestZone.getInstance();
		try {
			// allow the testZone to be tracked and flushed to the database
			setup.add(testZone);
			setup.add(testZone1);

			// Both rows must be written first, or the query that does not flush could match fewer
			// than two.
			EJBHelper.forceWrite();
			String query = "SELECT ZoneID FROM Zone "
					+ "WHERE ZoneID IN (?, ?)";
			// the query matches more than one result
			try {
				// Both IDs are listed, so exactly two rows match.
				EJBHelper.find_NoForceWrite(query, Zone.class, new Object[]{
						testZone1.getZoneID(), testZone.getZoneID()});
				fail("should now allow more than one result");
			} catch (BaseException ex) {
				// should get here because more than one result was found
			}

		} finally {
			EntityTestSetup.remove(testZone);
		}
	}

    // findAll_NoForceWrite should be able to handle entities with a
    // composite key - this test covers that situation.
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testFindAll_NoForceWrite_TakesCompositeKey() throws Exception {
        // NOTE the use of @TransactionAttribute NEVER - this causes the method to be run without a transaction.
        TestBibAndCopy testBib = new TestBibAndCopy();
        try {
            // allow the testBibAndCopy to be tracked and flushed to the database
            setup.add(testBib);
            
            // Setup a DigitalResource linked to the test BibAndCopy using SQL (DigitalResources have compound key)
            String sql = "INSERT INTO DigitalResource (bibid, tagid, filename, createddate) "
                    + " VALUES (" + testBib.getBibID() + " , 50 "  + ", 'filename.txt', " 
                    + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow())+")";

            // Inserted straight through setup's connection rather than the entity layer, so the
            // row is in the database with nothing pending to flush.
            DbUtilCommon.executeUpdate(setup.getConnection(), sql);
            
            // should find it without forcing the write back to the database
            Collection<DigitalResource> drCol = DigitalResource.findByBibID_NoForceWrite(testBib.getBibID());
            
            // next() throws NoSuchElementException if the finder returned nothing, which fails the
            // test.
            Iterator<DigitalResource> iter = drCol.iterator();
            DigitalResource dr = iter.next();
            assertEquals("filename.txt", dr.getFileName());
        } finally {
            EntityTestSetup.remove(testBib);
        }
    }
	
          /**
           * REQUIRED keeps every find below in one transaction, which is where the tests expect
           * the level-one cache to hold the bib between calls.
           */
          @TransactionAttribute(TransactionAttributeType.REQUIRED)
	  
	  public void testEvictFromLevelOneCache() throws Exception {
		TestSiteAsset assetSite = new TestSiteAsset();
		TestAssetAndItem assetWithItem = new TestAssetAndItem();
		try{
			// Records every following add so that removeAdds in the finally block deletes them
			// all, even after a failure.
			setup.trackAdds();
			
                        setup.add(assetSite);
                        
			// The asset is attached to assetSite, so the site has to be added first.
			setup.add(assetWithItem,assetSite);
                        
                        // This first load puts the bib into the level-one cache that the rest of
                        // the test relies on.
                        BibMaster b = BibMaster.findByPrimaryKey(assetWithItem.getBibID());
                       
                        // Will be found in level 1
                        try{
                            b = BibMaster.findByPrimaryKey(b.getBibID());
                        }catch(FinderException ex){
                            fail("should have found bib in level 1");
                        }
			
			//Delete the bibID from the database to make sure that the BibFinder
			//is getting the object from level 1 cache.
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM BibMaster WHERE bibID = " + b.getBibID());
			
			// will still be found in level 1
			try{
                            b = BibMaster.findByPrimaryKey(b.getBibID());
                        }catch(FinderException ex){
                            fail("should have found bib in level 1");
                        }
			
			// The bibID will not be found, because it will be evicted from level 1
			// cache.
                        Long bibID = b.getBibID();
                        // After eviction the next find has to read the database, where the row was
                        // deleted, so it must fail.
                        EJBHelper.evictFromLevelOneCache(b);
			
			try{
                            BibMaster.findByPrimaryKey(bibID);
                            fail("Should have been evicted from level 1");
                        }catch(FinderException ex){
                            // This should throw the exception since it will not be found 
                            // in the database (it was deleted) and no longer in level 1 cache
                        }
		}finally{
			setup.removeAdds();
		}
	}

          /**
           * Same as testEvictFromLevelOneCache, but the bib carries an unsaved change when it is
           * evicted.
           */
          @TransactionAttribute(TransactionAttributeType.REQUIRED)
	  public void testEvictFromLevelOneCacheWithModiedEntry() throws Exception {
		TestSiteAsset assetSite = new TestSiteAsset();
		TestAssetAndItem assetWithItem = new TestAssetAndItem();
		try{
			setup.trackAdds();
			
                        setup.add(assetSite);
			setup.add(assetWithItem,assetSite);
			
			BibMaster b = BibMaster.findByPrimaryKey(assetWithItem.getBibID());
			
                        // Will be found in level 1
                        try{
                            b = BibMaster.findByPrimaryKey(b.getBibID());
                        }catch(FinderException ex){
                            fail("should have found bib in level 1");
                        }
			
			// since this asset is new, updating the attribute will
			// flush it to the database during an evict
			b.setImageCaption("caption");
			
			//Delete the bibID from the database to make sure that the BibFinder
			//is getting the object from level 1 cache.
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM BibMaster WHERE bibID = " + b.getBibID());
			
			// will be found in level 1
			try{
                            b = BibMaster.findByPrimaryKey(b.getBibID());
                        }catch(FinderException ex){
                            fail("should have found bib in level 1");
                        }
			
			// The bibID will not be found, because it will be evicted from level 1
			// cache.                        
                        Long bibID = b.getBibID();
                        // Evicts while setImageCaption is still pending; the find below must still
                        // fail, because the row was deleted.
                        EJBHelper.evictFromLevelOneCache(b);
			
			try{
                            BibMaster.findByPrimaryKey(bibID);
                            fail("Should have been evicted from level 1");
                        }catch(FinderException ex){
                            // This should throw the exception since it will not be found 
                            // in the database (it was deleted) and no longer in level 1 cache
                        }
			
		}finally{
			setup.removeAdds();
		}
	}
	/**
	 * The main method that runs the tests
	 * 
	 * @param args
	 *            the string of command line arguments
	 */
	public static void main(String[] args) {
		// Logging is configured before the runner starts, since the tests run outside a container.
		DestinyConfigurator.configure();
		String[] testCaseName = {EJBHelperTestServerSideTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	// a suite of tests to be run
	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The suite is seeded with one named test, so countTestCases() is at least 1 here.
		newSuite.addTest(new EJBHelperTestServerSideTest(
				"testEvictFromLevelOneCache"));

		// newSuite is never null and holds one test, so the full method set from
		// getSpecificTestMethods replaces it only when the test_type property is set.
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(EJBHelperTestServerSideTest.class);
		}

		// Wrapping the suite in EntityTestSetup also assigns the static setup that every test
		// uses.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
