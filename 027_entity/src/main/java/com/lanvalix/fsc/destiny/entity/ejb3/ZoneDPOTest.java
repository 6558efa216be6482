/*
 * Tests the Zone entity: finders, a create, update and remove lifecycle, a direct SQL update that
 * the entity must pick up after a cache invalidation and refresh, and truncation of the
 * description and its sortable form. As in the other entity tests, suite() stores the
 * EntityTestSetup whose connection setUp copies into conn for direct count queries. Rows are added
 * and removed through TestZone, with removal in finally blocks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestZone;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ZoneDPOTest extends DestinyTestCase {

  	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	private static EntityTestSetup setup = null;	  	 
	private Connection conn = null;
	
	public ZoneDPOTest (String name) {
		super(name);
	}
	
	public void setUp() throws Exception {		
		super.setUp();
		
		// use conn from test setup
		conn = setup.getConnection();
	}

	public void tearDown() throws Exception {				
		super.tearDown();
	}
	
    public void testFindByZoneDescription() throws Exception {
  		
  		// setup
		Long[] zoneIDs = new Long[3];
		// The assertion below shows how the sortable form is built: "1 ZoneC" becomes "0000000001
		// ZONEC", with the number zero-padded to ten digits and the letters upper-cased.
		String[] zoneDesc = new String[] {"Zone A", "1 ZoneC", "ZoneB"};
		
    	try { 	
    				    		
    		// If addZone fails partway through, the remaining zoneIDs entries stay null and are
    		// still passed to removeZone in the finally block.
    		for (int i = 0; i < zoneDesc.length; i++) {
    			zoneIDs[i] = TestZone.addZone(zoneDesc[i]);
    		}

    		// shoud find
    		Zone zone = Zone.findByZoneDescription(zoneDesc[1]);
    		assertEquals("shoud have found zone", "0000000001 ZONEC", zone.getZoneDescriptionSortable());
    			
    	} finally {
    		for (int i = 0; i < zoneDesc.length; i++) {
    			TestZone.removeZone(zoneIDs[i]);
    		}
    	}		  		
    }
    
	public void testFindByPrimaryKeyAndRemove() throws Exception {
    
    	// setup
    	Long zoneID = null;
    	String name = RandomHelper.getChars(10);
    		   	
    	try {
    		
	    	// test
    		zoneID = TestZone.addZone(name);
	    	
	    	Zone zone = Zone.findByPrimaryKey(zoneID);
	    
	    	// verify 
	    	assertEquals("shoud have found zone", name, zone.getZoneDescription());
	
	    	// The zone is removed here through the entity, and the count of 0 proves the row is
	    	// gone. The finally block then calls removeZone again on an ID that no longer exists.
	    	EJBHelper.removeNoThrow(zone);	
	    	
	    	// verify
	    	assertEquals("zone should be removed", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Zone WHERE ZoneID = " + zoneID));
    	} finally {
    		TestZone.removeZone(zoneID);
    	}    		
    }

	public void testLifeCycle() throws Exception {
    
    	// setup
    	String NAME = RandomHelper.getChars(10);
    	String NAME2 = RandomHelper.getChars(10);
    	String NAME3 = RandomHelper.getChars(10);
    	Long zoneID = null;

    	try {
    		Zone zone;
    		{
		    	ZoneVO zoneVO = ZoneVO.getInstance();
		    	zoneVO.setZoneDescription(NAME);
		    	// The zone is created from a value object, and the first check shows that create
		    	// stores both the description and its sortable key built by makeSortKey with 70.
		    	zone = Zone.create(zoneVO);
		    	zoneID = zone.getZoneID();
		    	
		    	// verify 
		    	assertEquals("zone not added correctly", 1,
		    			DbUtilCommon.getQueryCount(conn,
		    					"SELECT COUNT(*) FROM Zone WHERE ZoneID = "
		    							+ zoneID
		    							+ " and zoneDescription = N'"
		    							+ NAME
		    							+ "'"
		    							+ " and zoneDescriptionSortable = N'"
		    							+ StringHelper.makeSortKey(NAME, 70) + "'"));
		    	// EJBHelper.update returns the entity to use from then on, so zone is reassigned
		    	// before the second check.
		    	zone.setZoneDescription(NAME2);

		    	// force update
		    	zone = EJBHelper.update(zone);	
		    		    	
		    	// verify
		    	assertEquals("zone not changed correctly", 1,
		    			DbUtilCommon.getQueryCount(conn,
		    					"SELECT COUNT(*) FROM Zone WHERE ZoneID = "
		    							+ zoneID
		    							+ " and zoneDescription = N'"
		    							+ NAME2
		    							+ "'"
		    							+ " and zoneDescriptionSortable = N'"
		    							+ StringHelper.makeSortKey(NAME2, 70) + "'"));
    		}    		
    		{
		    	// test back door update
		    	DbUtilCommon.executeUpdate(conn, "update Zone set zoneDescription = N'" + NAME3 + "' where zoneid = " + zoneID);
		    
		    	// The row was changed by SQL outside the entity, so the cache entry for this ID is
		    	// invalidated before the refresh. That lets getZoneDescription return NAME3.
		    	EJBHelper.invalidateEntityCache(Zone.class, zoneID);
		    	zone = EJBHelper.refresh(zone);
		    	assertEquals("zone not updated on backdoor correctly", NAME3, zone.getZoneDescription());
    		}
    			
	    	// test remove
	    	EJBHelper.removeNoThrow(zone);	
	    	
	    	// verify
	    	assertEquals("zone not removed in database", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Zone WHERE ZoneID = " + zoneID));	    	
    	} finally {
    		TestZone.removeZone(zoneID); 
    	}
    }
    
	
	public void testTruncateAndFindByTruncated() throws Exception {
		
		// setup
		Long zoneID = null;
		// 51 random characters are used, and only the first 50 are expected in zoneDescription.
		String NAME_TOO_LONG = RandomHelper.getChars(51);
		
		try {
	    	// test
	    	ZoneVO zoneVO = ZoneVO.getInstance();
	    	zoneVO.setZoneDescription(NAME_TOO_LONG);
	    	Zone zone = Zone.create(zoneVO);           
	    	zoneID = zone.getZoneID();
	    	
	    	// verify
	    	assertEquals("should store truncated", 1,
	    			DbUtilCommon.getQueryCount(conn,
	    					"SELECT COUNT(*) FROM Zone WHERE ZoneID = " + zoneID + " AND zoneDescription = N'"
	    							+ NAME_TOO_LONG.substring(0, 50) + "'"));
		} finally {
			TestZone.removeZone(zoneID);
		}
		
		// The second block reuses zoneID, whose row the first finally block has already removed.
		try {
	    	// test
	    	ZoneVO zoneVO = ZoneVO.getInstance();
	    	// Worked example: each of the first five numbers becomes ten digits plus a space,
	    	// letter and space, which is 13 characters, for 65 in total. The sixth number is cut
	    	// after 5 of its 10 digits, giving 70 characters, the same limit passed to makeSortKey
	    	// in testLifeCycle.
	    	zoneVO.setZoneDescription("1 a 2 b 3 b 4 c 5 d 6");
	    	Zone zone = Zone.create(zoneVO);           
	    	zoneID = zone.getZoneID();
	    	
	    	// verify
	    	assertEquals("should store sortable truncated", 1,
	    			DbUtilCommon.getQueryCount(conn,
	    					"SELECT COUNT(*) FROM Zone WHERE ZoneID = " + zoneID + " AND zoneDescriptionSortable = N'"
	    							+ "0000000001 A 0000000002 B 0000000003 B 0000000004 C 0000000005 D 00000" + "'"));
		} finally {
			TestZone.removeZone(zoneID);
		}
    }
    
    /**
	 * The main entry-point.
	 * 
	 * @param args The not-used list of command-line arguments.
	 * 
	 * @throws Exception Thrown when unexpected execution anomalies occur.
	 */
	public static void main(String[] args) throws Exception {

		String[] testCaseName = { ZoneDPOTest.class.getName() };
    	DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		final String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();

		if ((testType != null) ||
			(newSuite == null) || (newSuite.countTestCases() < 1)) {
				// As in ZSourceTest, the new suite starts empty, so this branch runs on every
				// call.
				newSuite = getSpecificTestMethods(ZoneDPOTest.class);		
		}
	
		// Stores the EntityTestSetup that setUp reads the connection from.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
