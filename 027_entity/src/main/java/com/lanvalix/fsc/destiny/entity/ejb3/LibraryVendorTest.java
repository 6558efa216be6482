/*
 * Integration tests for the LibraryVendor entity that drive its create, finder, update and remove
 * methods against the database, then check the table directly with SQL counts over the shared
 * connection. Every test reads its connection and site ID from the static EntityTestSetup that
 * suite() builds, so suite() must run before any test method. Tests that create sites or extra
 * rows call trackAdds first and removeAdds in a finally block. Each test also deletes the site's
 * library vendors in finally, so cleanup runs even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestLibraryVendor;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LibraryVendorTest extends DestinyTestCase {
    
    /** Flag for determining test type. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** Test setup object. */
    private static EntityTestSetup setup = null;
    
    /**
     * Public constructor.
     * @param name
     * @see junit.framework.TestCase#TestCase(String)
     */
    public LibraryVendorTest(String name) {
        super(name);
    }
    
    /** 
     * @throws Exception
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    
    /** 
     * @throws Exception
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Basic find and remove test.
     * @throws Exception if any problem occurs.
     */
    public void testFindByPrimaryKeyAndRemove() throws Exception {
    	// The connection is used only for raw SQL checks that bypass the entity layer, so they
    	// confirm the effect on the LibraryVendor table itself.
    	Connection conn = setup.getConnection();
        Long nfVendorID = null;
    	try {
    	    // Track adds
            setup.trackAdds();
            
            // Create library vendor
            String name = RandomHelper.getChars(10);
            LibraryVendor libraryVendor = LibraryVendor.create(name, setup.getSiteID());
            Long VendorID = libraryVendor.getVendorID();
            
            // A second vendor in the same site acts as a control: after the first one is removed,
            // this one must still be findable, showing that remove deleted only the targeted
            // vendor.
            LibraryVendor nfVendor = LibraryVendor.create("NotFound", setup.getSiteID());
            nfVendorID = nfVendor.getVendorID();
            
            // Nullify our reference
            libraryVendor = null;
            
            // Find vendor by primary key
            libraryVendor = LibraryVendor.findByPrimaryKey(VendorID);
            
            // Remove
            libraryVendor.remove();
            
            // Counts rows for the removed ID directly in the table; 0 means the row itself is
            // gone, not just the entity instance.
            assertEquals("should be removed",
                         0L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM LibraryVendor "
                                                             + "WHERE VendorID = " + VendorID) );
            
            // The finder must also reject the removed key: FinderException is the expected path,
            // and reaching fail() means the removed vendor was still returned.
            try {
                LibraryVendor.findByPrimaryKey(VendorID);
                fail("should be removed");
            }
            catch (FinderException fex) {
                //expected
            }
            
            // A FinderException here propagates and fails the test, since the control vendor must
            // survive the removal.
            LibraryVendor.findByPrimaryKey(nfVendorID);
        }        
        finally {
            // Manually remove any adds.
            setup.removeAllLibraryVendors();
            // Undoes the rows recorded since trackAdds; being in finally, this runs even when an
            // assertion above fails.
            setup.removeAdds();
        }
    }    
    
    /**
     * Testing basic create and update operations.
     * @throws Exception
     */
    public void testCreateAndUpdate() throws Exception {
        Connection conn = setup.getConnection();
        LibraryVendor libraryVendor = null;
        try {
            // Create library vendor
            String name = RandomHelper.getChars(10);
            // The name is ten random characters, so the name-and-site count query below is
            // unlikely to match any other vendor.
            libraryVendor = LibraryVendor.create(name, setup.getSiteID());
            assertEquals("Name", name, libraryVendor.getVendorName());
            
            // See if the vendor is in the db
            long count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM LibraryVendor "
                                                          + "WHERE VendorName = N'"
                                                          + QueryBuffer.makeSafeSQLString(name)
                                                          + "' AND SiteID = " + setup.getSiteID());
            // The query quotes the name with makeSafeSQLString inside an N'...' literal and
            // filters on both name and site, so exactly one row is expected.
            assertEquals("in the database", 1L, count);

            // Test update.
            name = RandomHelper.getChars(10);
            libraryVendor.setVendorName(name);
            // The setter changes only the bean in hand; EJBHelper.update is called to persist it,
            // and its return value replaces libraryVendor for the rest of the test.
            libraryVendor = EJBHelper.update(libraryVendor);
            assertEquals("Name", name, libraryVendor.getVendorName());
            
            // See if the change is in the db
            count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM LibraryVendor "
                                                          + "WHERE VendorName = N'"
                                                          + QueryBuffer.makeSafeSQLString(name)
                                                          + "' AND SiteID =" + setup.getSiteID());
            assertEquals("in the database", 1L, count);

            // The row is renamed below by direct SQL that bypasses the entity, so the cache entry
            // for this vendor ID is invalidated before refresh; the final assertion checks that
            // the refreshed bean carries newName from the table.
            String newName = RandomHelper.getChars(10);
            
            // Update outside of EJB realm
            DbUtilCommon.executeUpdate(conn,
                    "UPDATE LibraryVendor SET VendorName = N'" + QueryBuffer.makeSafeSQLString(newName) + "'"
                    + " WHERE VendorName = N'" + QueryBuffer.makeSafeSQLString(name) 
                    + "' AND SiteID = " + setup.getSiteID());

            // Invalidate cache.
            EJBHelper.invalidateEntityCache(LibraryVendor.class.getName(), libraryVendor.getVendorID());
            
            // Retrieve object
            libraryVendor = EJBHelper.refresh(libraryVendor);
            
            // Verify that the name changed
            assertEquals(newName, libraryVendor.getVendorName());
            
            // make sure create with value object works
            LibraryVendorVO lvv = LibraryVendorVO.getInstance();
            // Creating through a value object checks the derived fields: the expected sortable
            // name is makeSortKey("JoeBob", 255), and the expected sortable barcodes are computed
            // from the same barcode strings, so no expected value is hard-coded.
            lvv.setVendorName("JoeBob");
            lvv.setSiteID(setup.getSiteID());
            lvv.setEndingBarcode("T 123");
            lvv.setStartingBarcode("T 1");
            lvv.setBarcodeCount(123L);
            LibraryVendor newVendor = LibraryVendor.create(lvv);
            // Re-reads the vendor by primary key so the asserts check what the finder returns, not
            // the object that create produced.
            newVendor = LibraryVendor.findByPrimaryKey(newVendor.getVendorID());
            // Expected sortable forms for "T 1" and "T 123" come from Barcode.getSortable with
            // these constructor arguments and are compared with the stored sortable columns below.
            Barcode b = new Barcode("T 1", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            Barcode b2 = new Barcode("T 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            assertEquals("Vendor name should be JoeBob", "JoeBob", newVendor.getVendorName());
            assertEquals("Sortable Vendor Name should be correct", StringHelper.makeSortKey("JoeBob", 255), newVendor.getSortableVendorName());

            assertEquals("Start Barcode should be T1", "T 1", newVendor.getStartingBarcode());
            assertEquals("Ending Barcode should be T 123", "T 123", newVendor.getEndingBarcode());
            assertEquals("Sortable Start Barcode should be T1", b.getSortable(), newVendor.getSortableStartingBarcode());
            assertEquals("Sortable Ending Barcode should be T 123", b2.getSortable(), newVendor.getSortableEndingBarcode());
            assertEquals("Site ID should be me", setup.getSiteID(), newVendor.getSiteID());
            assertEquals("Barcode count should be 123", 123L, newVendor.getBarcodeCount());
            
        }
        finally {
                // Manually remove any adds.
                setup.removeAllLibraryVendors();
        }
    }
    
    public void testFindBySiteID() throws Exception {
        Long[] vendors = new Long[3];
        Long siteID = setup.getSiteID();
        Collection c = null;
        try {
            // remove anything else floating around for the test site
            setup.removeAllLibraryVendors();
            
            // find when nothing is there.
            c = LibraryVendor.findBySiteID (setup.getSiteID());
            // Because every vendor for the site was removed first, the finder must return an empty
            // collection that is not null.
            assertNotNull(c);
            assertEquals(0, c.size());
            
            // Names start with B, A and C, followed by five random characters, so the leading
            // letter alone decides their order. The finder is therefore expected to return
            // vendors[1] (A...), then vendors[0] (B...), then vendors[2] (C...), which the three
            // asserts below check in that order.
            vendors[0] = TestLibraryVendor.addVendor("B" + RandomHelper.getChars(5), siteID);
            vendors[1] = TestLibraryVendor.addVendor("A" + RandomHelper.getChars(5), siteID);
            vendors[2] = TestLibraryVendor.addVendor("C" + RandomHelper.getChars(5), siteID);
            
            c = LibraryVendor.findBySiteID(siteID);
            assertNotNull(c);
            assertEquals(3, c.size());
            
            // check that sorting worked
            Iterator itr = c.iterator();
            assertEquals("sorting", vendors[1], ((LibraryVendor) itr.next()).getVendorID());
            assertEquals("sorting", vendors[0], ((LibraryVendor) itr.next()).getVendorID());
            assertEquals("sorting", vendors[2], ((LibraryVendor) itr.next()).getVendorID());
            
        } finally {
            setup.removeAllLibraryVendors();
        }
    }
	
    /**
     * Checks that a 200-character name is cut to its first 30 characters, and that the sortable
     * name and the site-plus-sort-key finder both work from the cut name.
     */
    public void testFindBySortableNameAndMaxLength() throws Exception {
        // vendor names are clipped at 30 chars

        String TOO_LONG = RandomHelper.getChars(200);
        LibraryVendor pub;
        try {
            // The "NotFound" vendor gives the site a second row, so the finder below must pick the
            // right vendor by sort key instead of finding a lone row.
            pub = LibraryVendor.create("NotFound", setup.getSiteID());
            pub = LibraryVendor.create(TOO_LONG, setup.getSiteID());
            String truncatedName = pub.getVendorName();
            assertEquals(StringHelper.leftMost(TOO_LONG, 30), pub.getVendorName());
            // The expected key is built from truncatedName, the stored 30-character value, with
            // the same 255 limit the finder lookup uses below.
            assertEquals(StringHelper.makeSortKey(truncatedName, 255), pub.getSortableVendorName());
            String sortKey = StringHelper.makeSortKey(truncatedName, 255);
            LibraryVendor lv = LibraryVendor.findBySiteAndSortableName(setup.getSiteID(), sortKey);
            assertEquals(StringHelper.leftMost(TOO_LONG, 30), lv.getVendorName());
        } finally {
            setup.removeAllLibraryVendors();
        }
    }
    
    /**
     * Make sure that the vendor is deleted when the site is deleted.
     * @throws Exception
     */
    public void testVendorCascadingDelete() throws Exception {
        LibraryVendor vendor = null;
        String VENDOR_NAME = RandomHelper.getChars(10);
        // A separate library site is created and registered with setup, so deleting it during the
        // test leaves the shared test site in place.
        TestSiteLibrary site = new TestSiteLibrary();
        try {
            setup.trackAdds();
            setup.add(site);
            
            Long siteID = site.getSiteID();
            vendor = LibraryVendor.create(VENDOR_NAME, siteID);
            Long vendorID = vendor.getVendorID();
            
            // Deletes the new site; the vendor is never removed explicitly, so the finder failing
            // below is expected to come from the site delete reaching the vendor row.
            TestSiteHelper.removeSite(siteID);
            // The whole LibraryVendor cache is invalidated rather than one ID, so a cached copy of
            // the vendor cannot satisfy the finder.
            EJBHelper.invalidateEntityCache(LibraryVendor.class.getName());
            
            try
            {
                vendor = LibraryVendor.findByPrimaryKey(vendorID);
                fail ("Should not be found");
            } catch (FinderException fe) {
                //expected
            }
            
        }         
        finally {
            // Manually remove any adds.
            setup.removeAllLibraryVendors();
            setup.removeAdds();
        }
        

    }
    
    /**
     * Make sure that the vendor names are unique for each site
     * @throws Exception
     */
    public void testUniquenessOfVendorNames() throws Exception {
        Long siteID = setup.getSiteID();
        Long siteID2 = null;
        LibraryVendor vendor = null;
        String MYNAME = "Foobar";
        try {
            setup.trackAdds();
            // The second site is created after trackAdds, so removeAdds in finally deletes it
            // along with anything else recorded.
            TestSiteLibrary site2 = new TestSiteLibrary();
            setup.add(site2);

            siteID2 = site2.getSiteID();
            // Uniqueness is per site: "Foobar" is created once in the test site and once in the
            // second site, and both must succeed. A second "Foobar" in the first site must then
            // throw CreateException.
            vendor = LibraryVendor.create(MYNAME, siteID);
            vendor = LibraryVendor.create(MYNAME, siteID2);

            try
            {
                vendor = LibraryVendor.create(MYNAME, siteID);
                fail ("Should be a duplicate");
            } catch (CreateException ce) {
                //expected
            }
            
        }         
        finally {
            // Manually remove any adds.
            setup.removeAllLibraryVendors();
            setup.removeAdds();
        }
        

    }

    /**
     * main method to run this with the standalone test runner.
     * @param args command line arguments
     */
    public static void main(String args[]) throws Exception  {
        String[] testCaseName = { LibraryVendorTest.class.getName() };
        
        // Logging configuration runs before the runner starts, so the tests run with it already in
        // place.
        DestinyConfigurator.configure();

        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Suite delegate allows suites to be chained together.
     */
    public static Test suite() {
        // A newly made TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // always taken; getSpecificTestMethods then builds the suite from this class.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null
            || newSuite == null
            || newSuite.countTestCases() < 1) {
            newSuite =
                getSpecificTestMethods(
                	LibraryVendorTest.class);
        }
        // The wrapper is stored in the static field as well as returned, because each test method
        // reads its connection, site ID and cleanup calls from setup.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
