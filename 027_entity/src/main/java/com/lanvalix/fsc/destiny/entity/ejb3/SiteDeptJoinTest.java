/*
 * JUnit tests that check the SiteDeptJoin entity's finder methods and its removal behaviour
 * against a live database. Each test builds its fixtures through the shared static
 * EntityTestSetup, which links test departments to test sites. It then reads the expected join
 * keys or counts straight from the SiteDeptJoin and related tables with SQL, compares them with
 * what the entity returns, and tears the fixtures down in a finally block. suite() must run first,
 * since it creates and stores the setup that every test relies on.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each test uses two sites, each paired with its own department, so a finder that mixes up site
 * and department keys returns the wrong key or the wrong count.
 */
final public class SiteDeptJoinTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite() and shared by all tests; it is null until suite() has run, so
	 * running a test method without going through suite() fails at the first setup call.
	 */
	private static EntityTestSetup setup = null;
	
	public SiteDeptJoinTest (String name) {
		super(name);
	}
    
	@Override
	public void setUp () throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown () throws Exception {
		super.tearDown();
	}

	/**
	 * Finds each join row by a key read directly from SiteDeptJoin and checks that the entity
	 * reports the same key back.
	 */
	public void testFindByPrimaryKey () throws Exception {
		TestSite[]       sites      = null;
		TestDepartment[] depts      = null;
		Long[]           siteDeptIDs = null;
	
		try {
			sites = TestSite.createArray(2);
			depts = TestDepartment.createArray(2);
			
		    // Sites are added before departments because each department is added against a site;
		    // this produces one SiteDeptJoin row per pair.
		    setup.add(sites);
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			//Get the siteDeptIDs for testing
			siteDeptIDs = new Long[2];
			// The query selects sitedeptid for exactly one site/department pair, and its result is
			// wrapped as the expected key for that pair.
			siteDeptIDs[0] = new Long( DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[0].getSiteID() + "AND deptid=" + depts[0].getDepartmentID()
                    ));
			siteDeptIDs[1] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[1].getSiteID() + "AND deptid=" + depts[1].getDepartmentID()
                    ));
			
			SiteDeptJoin sd  = null;
			sd = SiteDeptJoin.findByPrimaryKey(siteDeptIDs[0]);
			assertEquals("Invalid SiteDeptJoin", siteDeptIDs[0], sd.getSiteDeptID());
			sd = SiteDeptJoin.findByPrimaryKey(siteDeptIDs[1]);
			assertEquals("Invalid SiteDeptJoin", siteDeptIDs[1], sd.getSiteDeptID());
		} finally {
		    // Removing the sites in finally cleans up even when an assertion fails.
		    setup.remove(sites);
		}
	}
	
	/**
	 * With site 0 holding dept 0 and site 1 holding dept 1, each site lookup must return exactly
	 * one row, and that row's key must match the key read for the same pair.
	 */
	public void testFindBySite () throws Exception {
		TestSite[]       sites     = null;
		TestDepartment[] depts     = null;	
		Long[]           siteDeptIDs = null;
	
		try {
			sites = TestSite.createArray(2);
			depts = TestDepartment.createArray(2);
			
		    setup.add(sites);
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			//Get the siteDeptIDs for testing
			siteDeptIDs = new Long[2];
			siteDeptIDs[0] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[0].getSiteID() + "AND deptid=" + depts[0].getDepartmentID()
                    ));
			siteDeptIDs[1] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[1].getSiteID() + "AND deptid=" + depts[1].getDepartmentID()
                    ));
			
			SiteDeptJoin     sd  = null;
			Collection<SiteDeptJoin> col = SiteDeptJoin.findBySite(sites[1].getSiteID());
			assertEquals("Invalid number of sitedeptjoins returned", 1, col.size());
			Iterator<SiteDeptJoin> iter = col.iterator();
			
			while (iter.hasNext()) {
				sd = iter.next();
				assertEquals("Invalid sitedeptjoin", siteDeptIDs[1], sd.getSiteDeptID());
			}
			col = SiteDeptJoin.findBySite(sites[0].getSiteID());
			assertEquals("Invalid number of sitedeptjoins returned", 1, col.size());
			iter = col.iterator();
			while (iter.hasNext()) {
				sd = iter.next();
				assertEquals("Invalid sitedeptjoin", siteDeptIDs[0], sd.getSiteDeptID());
			}
		} finally {
		    setup.remove(sites);
		}
	}
	
	/**
	 * The expected total of 2 assumes the SiteDeptJoin table holds only the two rows added here;
	 * any leftover rows from other tests make this fail.
	 */
	public void testFindByAll () throws Exception {
		TestSite[]       sites = null;
		TestDepartment[] depts = null;
	
		try {
			sites = TestSite.createArray(2);
			depts = TestDepartment.createArray(2);
			
		    setup.add(sites);
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			Collection col = SiteDeptJoin.findByAll();
			assertEquals("Invalid number of sitedeptjoins returned", 2, col.size());
		} finally {
		    setup.remove(sites);
		}
	}
	
	/**
	 * Mirrors testFindBySite, keyed by department: each department appears at only one site, so
	 * each lookup must yield one row.
	 */
	public void testFindByDept () throws Exception {
		TestSite[]       sites     = null;
		TestDepartment[] depts     = null;
		Long[]           siteDeptIDs = null;
	
		try {
			sites = TestSite.createArray(2);
			depts = TestDepartment.createArray(2);
			
		    setup.add(sites);
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			//Get the siteDeptIDs for testing
			siteDeptIDs = new Long[2];
			siteDeptIDs[0] = new Long( DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[0].getSiteID() + "AND deptid=" + depts[0].getDepartmentID()
                    ));
			siteDeptIDs[1] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[1].getSiteID() + "AND deptid=" + depts[1].getDepartmentID()
                    ));
			
			SiteDeptJoin     sd  = null;
			// This and the later lookup use raw Collection and Iterator, so each element is cast
			// to SiteDeptJoin.
			Collection       col = SiteDeptJoin.findByDept(depts[1].getDepartmentID());
			assertEquals("Invalid number of sitedeptjoins returned", 1, col.size());
			Iterator      iter = col.iterator();
			
			while (iter.hasNext()) {
				sd = (SiteDeptJoin)iter.next();
				assertEquals("Invalid sitedeptjoin", siteDeptIDs[1], sd.getSiteDeptID());
			}
			col = SiteDeptJoin.findByDept(depts[0].getDepartmentID());
			assertEquals("Invalid number of sitedeptjoins returned", 1, col.size());
			iter = col.iterator();
			
			while (iter.hasNext()) {
				sd = (SiteDeptJoin)iter.next();
				assertEquals("Invalid sitedeptjoin", siteDeptIDs[0], sd.getSiteDeptID());
			}
		} finally {
		    setup.remove(sites);
		}
	}
	
	/**
	 * The patron is placed at site 0 but named head of department 1 at site 1. Only the site 1
	 * join should come back, which shows the lookup follows the head assignment and not the
	 * patron's own site.
	 */
	public void testFindByDeptHead () throws Exception {
		TestSite[]       sites     = null;
		TestDepartment[] depts     = null;
		Long[]           siteDeptIDs = null;
		TestPatron       deptHead = null;
	
		try {
			sites    = TestSite.createArray(2);
			depts    = TestDepartment.createArray(2);
			deptHead = TestPatron.getInstance();
	
			setup.add(sites);
		    setup.add(deptHead, sites[0]);
		    // The head is registered on the department object before the department is added, so
		    // the assignment is in place when setup.add writes department 1 for site 1.
		    depts[1].addDepartmentHead(sites[1].getSiteID(), deptHead.getUserID());
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			//Get the siteDeptIDs for testing
			siteDeptIDs = new Long[2];
			siteDeptIDs[0] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[0].getSiteID() + "AND deptid=" + depts[0].getDepartmentID()
                    ));
			siteDeptIDs[1] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[1].getSiteID() + "AND deptid=" + depts[1].getDepartmentID()
                    ));
			
			SiteDeptJoin     sd  = null;
			Collection<SiteDeptJoin> col = SiteDeptJoin.findByDeptHead(deptHead.getUserID());
			assertEquals("Invalid number of sitedeptjoins returned", 1, col.size());
			Iterator<SiteDeptJoin> iter = col.iterator();
			
			while (iter.hasNext()) {
				sd = iter.next();
				assertEquals("Invalid sitedeptjoin", siteDeptIDs[1], sd.getSiteDeptID());
			}
		} finally {
		    setup.remove(sites);
		}
	}
	
	/**
	 * Besides the two valid pairs, the mismatched pair of site 0 with department 1 has no join row
	 * and must raise FinderException instead of returning null.
	 */
	public void testFindBySiteAndDept () throws Exception {
		TestSite[]       sites     = null;
		TestDepartment[] depts     = null;
		Long[]           siteDeptIDs = null;
	
		try {
			sites = TestSite.createArray(2);
			depts = TestDepartment.createArray(2);
			
		    setup.add(sites);
			setup.add(depts[0], sites[0]);
			setup.add(depts[1], sites[1]);

			//Get the siteDeptIDs for testing
			siteDeptIDs = new Long[2];
			siteDeptIDs[0] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[0].getSiteID() + "AND deptid=" + depts[0].getDepartmentID()
                    ));
			siteDeptIDs[1] = new Long(DbUtilCommon.getQueryCount(setup.getConnection(), 
                    "SELECT sitedeptid FROM SiteDeptJoin " + "WHERE siteID=" + sites[1].getSiteID() + "AND deptid=" + depts[1].getDepartmentID()
                    ));
			
			SiteDeptJoin sd  = null;
			sd = SiteDeptJoin.findBySiteAndDept(sites[0].getSiteID(), depts[0].getDepartmentID());
			assertEquals("Invalid SiteDeptJoin", siteDeptIDs[0], sd.getSiteDeptID());
			sd = SiteDeptJoin.findBySiteAndDept(sites[1].getSiteID(), depts[1].getDepartmentID());
			assertEquals("Invalid SiteDeptJoin", siteDeptIDs[1], sd.getSiteDeptID());
			
			try {
				sd = SiteDeptJoin.findBySiteAndDept(sites[0].getSiteID(), depts[1].getDepartmentID());
				// Reached only if the finder returned normally, which fails the test. The empty
				// catch below is the passing path.
				fail("Should not find a SiteDeptJoin entry");
			} catch (FinderException ex) { /* Success */ }
		} finally {
		    setup.remove(sites);
		}
	}
	
	/**
	 * An audit checkout is created against a department's join row, and the join row is then
	 * removed. The audit must still carry the old sitedeptid, and the join row must be copied into
	 * SiteDeptArchive.
	 */
	public void testRemoveKeepsAuditReferenceToSiteDeptJoin() throws Exception {
		TestDepartment department = TestDepartment.getInstance();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		Connection conn = setup.getConnection();
		Audit a = null;
		try {
			// Tracking adds lets removeAdds in finally undo the department and the asset/item
			// together, without listing them one by one.
			setup.trackAdds();
			
			setup.add(department);
			setup.add(assetItem);
			
			Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
			SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(department.getSiteDeptID());
			// The audit is created directly, not through setup, so it is not tracked. The finally
			// block therefore removes it separately with removeNoThrow, which can run even when
			// this line failed and left it null.
			a = Audit.createAuditCheckOutUsingExplicitDepartment(sdj, copy, copy.getStatus(), false, TimestampHelper.getNow(), null);
			
			assertEquals("should have an audit with dept", 1L, 
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE checkoutsitedeptid = " + sdj.getSiteDeptID() + " and auditid = " + a.getAuditID()));
			
			// remove SDJ and verify Audit reference remains
			
			Long siteDeptID = sdj.getSiteDeptID();
			// The ID is read into siteDeptID before this call, so the queries below use a value
			// taken while the row still existed.
			sdj.remove();
			
			assertEquals("should not Clear department from audit", 1L, 
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE checkoutsitedeptid = " + siteDeptID + " and auditid = " + a.getAuditID()));
			
			// now verify SDJ is in archive
			
			assertEquals("should have moved SDJ to SDArchive", 1L, DbUtilCommon.getQueryCount(conn, 
			"SELECT COUNT(*) FROM SiteDeptArchive WHERE sitedeptid = " + siteDeptID));
	
		} finally {
			EJBHelper.removeNoThrow(a);
			setup.removeAdds();
		} 
	}

	/**
	 * Inserts a partial-inventory link to a department's join row by plain SQL, then removes the
	 * join row through the entity. The link table must end up empty.
	 */
	public void testDeleteSiteDeptViaEntityCleansUpPartialInventoryJoin() throws Exception {
		TestSiteAsset tsa = new TestSiteAsset();
		TestPartialInventoryHistory pih = TestPartialInventoryHistory.getInstance(null);
		TestDepartment td = TestDepartment.getInstance();
		
		try {
			setup.add(tsa);
			// The partial inventory history and the department are both added against the same
			// site asset, so both refer to one site.
			setup.add(pih, tsa);
			setup.add(td, tsa);

			setup.executeUpdate("INSERT INTO AssetPartialInventorySiteDeptJoin(AssetPartialID, SiteDeptID) VALUES(" + pih.getPartialID() + ", " + td.getSiteDeptID() + ")");
			
			SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(td.getSiteDeptID());
			sdj.remove();
			
			// The count covers the whole table, not just this partial ID, so any row left by
			// another test also fails this assertion.
			assertEquals(0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetPartialInventorySiteDeptJoin"));
			
			
		} finally {
			// The history and the department are removed before the site asset they were added
			// against.
			setup.remove(pih);
			setup.remove(td);
			setup.remove(tsa);
		}
	}


	/**
	 * Runs this class on its own: logging is configured first, then the class name is handed to
	 * DestinyTestRunner.
	 */
	public static void main (String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = { SiteDeptJoinTest.class.getName() };

        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A newly built TestSuite counts zero tests, so the else branch always runs and
     * getSpecificTestMethods chooses which test methods go in.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType == null && newSuite != null && newSuite.countTestCases() > 0) {
            // do nothing; newSuite has been set
        }
        else {
        newSuite = getSpecificTestMethods(SiteDeptJoinTest.class);
        }
        // The chosen tests are wrapped in an EntityTestSetup, which is stored in the static field
        // for the tests to use and returned as the suite.
        setup = new EntityTestSetup(newSuite);
		return setup;
    }

}
