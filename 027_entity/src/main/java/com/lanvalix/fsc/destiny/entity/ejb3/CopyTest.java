/*
 * Integration tests for the Copy entity, run against a live database through a shared
 * EntityTestSetup fixture. The tests cover copy creation defaults, the many finders, barcode
 * normalisation and filtering, database triggers and constraints, and the composite of a base copy
 * with its library, textbook or asset subtype. suite() must run first: it builds the static setup
 * that every test uses for the site ID, the connection, fixture adds and removes, and helper SQL.
 * setUp snapshots the site's ConfigSite value. tearDown deletes every bib and copy in the district
 * and writes that snapshot back, so settings and rows a test leaves behind do not reach the next
 * test. Many tests change rows with raw SQL and then invalidate the entity cache, so the next find
 * reads the database rather than a stale cached bean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestStateCopyTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCategory;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilterFactory;
import com.lanvalix.fsc.destiny.util.filters.TestBarcodeFilterInfoCentre;
import javax.ejb.FinderException;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import java.sql.Timestamp;
import javax.ejb.CreateException;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import javax.transaction.UserTransaction;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test methods are public, void, take no arguments and start with "test", which is how the JUnit 3
 * suite builder picks them up. The helpers that must not run as tests (createBibRecord,
 * getUpdatedFromDb and the impl_ methods) are private. validateCopyData and the checkColumnValue
 * methods are public static and use no instance state.
 */
public final class CopyTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Class-wide barcode string. testTruncateFieldsForLibrary and testCompositeCopyGetter each
     * declare a local final of the same name, which hides this field inside those methods.
     */
    private static final String COPY_BARCODE = "T 11111112";

    /**
     * Set in setUp from setup.getSiteID(). Many tests declare a local siteID from the same call.
     * Tests that do not declare one (for example testFindByStatus, testCopyValueIsHidden and
     * testfindBySerialNumber) read this field, so it must be assigned before any test body runs.
     */
    private Long siteID;

    /**
     * Static because suite() assigns it before any test instance runs, and the static
     * testCopyUpdateTrigger also reads it; every instance shares this one fixture, including its
     * connection and its add-tracking state.
     */
    private static EntityTestSetup setup;

    /**
     * Snapshot of the shared site's configuration taken in setUp; tearDown hands it back to
     * ConfigSite.setConfigSiteValue, which undoes any site setting a test changed, such as the
     * symbology or cleanup-on-delete flags.
     */
    ConfigSiteVO csValue = null;

    /**
     * JUnit 3 runs the test method whose name is passed here, so each instance executes exactly
     * one test.
     */
    public CopyTest(String name) {
        super(name);
    }

    /**
     * Runs before every test. It depends on suite() having assigned the static setup; if setup
     * were still null, the first setup call would throw a NullPointerException before any test
     * code ran.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        siteID = setup.getSiteID();
        // The snapshot is read through the entity at the start of the test, so it holds the site
        // as it was before the test changed anything.
        csValue = ConfigSite.findByPrimaryKey(siteID).getConfigSiteValue();
        /* Make sure nothing is dirty before we get an instance */
        csValue.resetDirtyFlags(true);
    }

    /**
     * Order matters here: the district-wide bib and copy sweep runs first, then the site
     * configuration is restored, and super.tearDown runs last so the base class still has a live
     * fixture while the cleanup runs.
     */
    @Override
    protected void tearDown() throws Exception {
        // This sweep is what lets finders that count across a site or district (testFindBySiteID,
        // testFindByCircTypeID, testFindByCustodian) expect exact sizes: each test starts with no
        // copies left over from an earlier test.
        TestBibAndCopyHelper.removeAllBibsAndCopiesFromDistrict();

        // The site is found again and the whole saved value object is written back in one update,
        // rather than undoing settings one by one.
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setConfigSiteValue(csValue);
        EJBHelper.update(cs);
        super.tearDown();
    }

    /**
     * Checks that findByStatus returns only copies in the given status, ordered by creation date
     * with the oldest first, and that a list of bib IDs narrows the search. A null list means no
     * bib restriction.
     */
    public void testFindByStatus() throws Exception {
        // Three bib-and-copy fixtures; only [0] and [2] get the status the finder looks for.
        TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(3);
        try {
            // trackAdds makes setup record every later add, so the removeAdds call in finally
            // deletes exactly these fixtures even if an assert fails partway through.
            setup.trackAdds();

            bibCopies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
            bibCopies[1].setStatus(CopySpecs.STATUS_AVAILABLE);
            bibCopies[2].setStatus(CopySpecs.STATUS_IN_TRANSIT);

            setup.add(bibCopies);
            
            // Creation dates are back-dated directly so the order is deterministic: [2] is dated a
            // week ago and [0] yesterday, so the oldest-first order puts [2] ahead of [0], while
            // [1] is excluded by its status.
            TestCopyHelper.setCopyDateCreated(bibCopies[0].getCopyID(), TimestampHelper.getYesterday());
            TestCopyHelper.setCopyDateCreated(bibCopies[2].getCopyID(), TimestampHelper.gimmeAWeekAgo());

            // should return 2 copies, the oldest created first
            Collection coll = Copy.findByStatus(siteID, (List) null, 105L);
            // Two of the three copies match the status passed as 105L, the two set to
            // STATUS_IN_TRANSIT.
            assertEquals("size", 2, coll.size());
            Iterator iter = coll.iterator();
            Copy c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[2].getCopyID(), c.getCopyID());
            c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[0].getCopyID(), c.getCopyID());

            // restrict to just one bibID (that of bibCopies[0])
            List list = new ArrayList();
            // Restricting to the bib of [0] removes [2] from the result even though it has the
            // same status, leaving one copy.
            list.add(bibCopies[0].getBibID());
            coll = Copy.findByStatus(siteID, list, 105L);
            assertEquals("size", 1, coll.size());
            iter = coll.iterator();
            c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[0].getCopyID(), c.getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks the textbook finder that looks for a copy with a given status and no barcode. Copies
     * with a barcode, copies at another site and copies flagged with an unknown barcode must not
     * be chosen.
     */
    public void testFindByStatusNoBarcode_NoList() throws Exception {
        try {
			setup.trackAdds();
			
			// Add copies to single bib 
			TestTextbook text = new TestTextbook();
			// All five copies in the array are attached to this single textbook bib.
			setup.add(text, siteID);
			
			TestCopyTextbook[] copies = TestCopyTextbook.createArray(5);
			
			copies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			// A null barcode is what the finder looks for; [0], [1] and [2] lack one, but only [0]
			// and [2] also have the in-transit status.
			copies[0].setBarcode(null);
			
			copies[1].setStatus(CopySpecs.STATUS_AVAILABLE);
			copies[1].setBarcode(null);
			
			copies[2].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			copies[2].setBarcode(null);
			
			// [3] keeps its default barcode so it shouldn't match
			copies[3].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			
			copies[4].setStatus(CopySpecs.STATUS_AVAILABLE);
			
			// add the array to an existing bib
			TestCopyHelper.addCopies(siteID, text.getBibID(), copies);

			// Now add some with other bibs
			TestTextbookBibAndCopy[] otherBibCopies = TestTextbookBibAndCopy.createArray(2);

			// otherBibCopies[0] also qualifies on status and missing barcode, so with no bib
			// filter the finder has more than one candidate to choose from.
			otherBibCopies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			otherBibCopies[0].setBarcode(null);

			otherBibCopies[1].setStatus(CopySpecs.STATUS_AVAILABLE);
			otherBibCopies[1].setBarcode(null);

			setup.add(otherBibCopies);

			// Copies from another site shouldn't be part of the
			// search:
			// Add site
			TestSiteTextbook offSite=new TestSiteTextbook();
			// A second textbook site; its copies share the bib but belong to another site, so they
			// exercise the site filter.
			setup.add(offSite);
			
			// add the test copies
			TestCopyTextbook offSite1=new TestStateCopyTextbook();
			offSite1.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			offSite1.setBarcode(null);
			// The off-site copies reuse the same textbook bib, so only the site ID separates them
			// from the copies that count.
			TestCopyHelper.addCopy(offSite, text, offSite1);
			TestCopyTextbook offSite2=new TestStateCopyTextbook();
			offSite2.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			offSite2.setBarcode(null);
			TestCopyHelper.addCopy(offSite, text, offSite2);
			
			// Copies with a non-null unknownBarcode should not be part 
			// of the search, either:
			TestCopyTextbook unknownBarcode = new TestStateCopyTextbook();
			unknownBarcode.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			unknownBarcode.setBarcode(null);
			// Everything else about this copy matches, so only the unknown-barcode flag can keep
			// it out of the result.
			unknownBarcode.setUnknownBarcode(true);
			TestCopyHelper.addCopy(siteID, text,unknownBarcode); 

			// With a null bib ID the candidates are copies[0], copies[2] and otherBibCopies[0];
			// the finder returns a single Copy, and the assert fixes that copies[0] is the one it
			// picks.
			Copy copy = Copy.findTextbookByStatusAndNoBarcode(siteID, (Long) null, 105L);
			
			// [0] and [2] have no barcode and the right status;
			// [0] is the one expected back
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());

			
			// Test again, passing in the bibID -- same results because only one bib to search for since one was passed in
			copy = Copy.findTextbookByStatusAndNoBarcode(siteID, text.getBibID(), 105L);
			// Passing the textbook's bib ID removes otherBibCopies[0] from the candidates; the
			// expected copy stays copies[0].
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());
		} finally {
			setup.removeAdds();
		}
    }
    
    /**
     * A library copy created with a null circulation type takes the site's default; an explicit
     * circulation type is kept as given.
     */
    public void testCreateDefaultCircTypeAssigned() throws Exception {
        Long siteID = setup.getSiteID();
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);

        TestBib bib = new TestBib();

        Copy copy = null;
        Long circTypeID = null;
        try {
            // setup: add bib and circ type
            setup.addBib(siteID, bib);

            // A new circulation type with a random five-character name, distinct from the site
            // default, so the second assert can tell the two apart.
            circTypeID = TestCircType.addCircType(siteID, RandomHelper.getChars(5));

            // test
            // passing no circ type will assign default circ type
            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
            assertEquals("default circ type ID should be set in the copy", site.getDefaultCircTypeID(),
                    copy.getCircTypeID());

            // The first copy is removed before the second create. The finally block calls
            // removeNoThrow again on whichever copy is current, so a failure at any step still
            // cleans up.
            EJBHelper.removeNoThrow(copy);

            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), circTypeID);
            assertEquals("out circ type ID should be set, not default", circTypeID, copy.getCircTypeID());
        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
            TestCircType.removeCircType(circTypeID);
        }
    }

    /**
     * Textbook copies never receive a circulation type or a class section on create. A class
     * section written straight to the database is still read back after the entity cache is
     * cleared.
     */
    public void testCreateTextbookCopyDefaults() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbook bib = new TestTextbook();

        Copy copy = null;
        Long circTypeID = null;

        // for class section creation
        TestPatron tp = TestPatron.getInstance(true);
        try {
            // setup: add the patron, which gets a default class section
            setup.add(tp);

            // get the default class section
            Long sectionID = TestTextbookClassSection.getDefaultTextbookClassSectionID(tp.getSiteID(), tp.getPatronID());

            // add the bib record
            setup.addBib(siteID, bib);

            // passing no circ type will assign no default circ type on a
            // textbook copy
            // test for no circ type
            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
            assertEquals(null, copy.getCircTypeID());
            assertEquals(null, copy.getCopyTextbook().getClassSectionID());

            EJBHelper.removeNoThrow(copy);

            // test again passing circTypeID
            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), circTypeID);
            // A textbook copy keeps a null circulation type after the second create as well, and
            // has no class section until one is assigned.
            assertEquals(null, copy.getCircTypeID());
            assertEquals(null, copy.getCopyTextbook().getClassSectionID());

            // Set the copy to status 100 and assign it the class section
            // directly in the database

            Long myCopyID = copy.getCopyID();
            // The status and the section are set with raw SQL rather than through the entity, so
            // the cached beans no longer match the rows.
            setup.executeSimpleSQL(setup.getConnection(), "UPDATE COPY SET Status = 100 WHERE copyID = " + copy.getCopyID());
            setup.executeSimpleSQL(setup.getConnection(), "UPDATE CopyTextbook SET ClassSectionID = " + sectionID
                    + " WHERE copyID = " + copy.getCopyID());
            // Both the Copy cache and the CopyTextbook cache are cleared. If either kept its bean,
            // findByPrimaryKey could return the section held before the SQL ran.
            EJBHelper.invalidateEntityCache(CopyTextbook.class);
            EJBHelper.invalidateEntityCache(Copy.class);

            copy = Copy.findByPrimaryKey(myCopyID);
            // The section ID written by SQL comes back through the re-found copy, which shows the
            // entity reads the column after invalidation.
            assertEquals(sectionID, copy.getCopyTextbook().getClassSectionID());
        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
            TestCircType.removeCircType(circTypeID);
            setup.remove(tp);
        }
    }

    /**
     * An asset copy gets no circulation type on create. The check is made both through the entity
     * and directly against the Copy row.
     */
    public void testCreateAssetCopyDefaults() throws Exception {
        Long siteID = setup.getSiteID();
        TestAsset asset = TestAsset.getInstance();

        Copy copy = null;
        Long circTypeID = null;
        try {
            // setup: add asset
            setup.trackAdds();
            setup.add(asset);

            // passing no circ type will assign no default circ type on an
            // asset copy
            // test for no circ type
            copy = Copy.create(siteID, asset.getBibID(), RandomHelper.getBarcodeCopy(), null);
            assertEquals(null, copy.getCircTypeID());

            EJBHelper.removeNoThrow(copy);

            // test again passing circTypeID
            copy = Copy.create(siteID, asset.getBibID(), RandomHelper.getBarcodeCopy(), circTypeID);
            assertEquals(null, copy.getCircTypeID());
            // The SQL count checks that CircTypeID is NULL in the stored row itself, so a getter
            // that masked a stored value would not pass.
            assertEquals("CircTypeID should be null on assets", 1L, DbUtil.getQueryCount(setup
                    .getConnection(), "SELECT COUNT(*) FROM Copy WHERE CopyID = " + copy.getCopyID()
                    + " AND CircTypeID IS NULL"));

        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            setup.removeAdds();
        }
    }

    /**
     * The second argument of createBibMaster decides whether the bib's copies are library or
     * textbook: 0 yields collection type 0 and 1 yields collection type 1.
     */
    public void testTextBooknessOfCopy() throws Exception {
        BibMaster bm = null;
        BibMaster bmText = null;
        Copy copy = null;
        Copy copyText = null;
        Long siteID = setup.getSiteID();
        try {
            // Create books and Copies
            bm = BibMaster.createBibMaster(false, 0);
            // The two barcodes differ ("T 23422" and "T 23422A"), so both creates can succeed on
            // the same site.
            copy = Copy.create(siteID, bm.getBibID(), "T 23422", setup.getCircTypeRegular());
            assertEquals("Copy should not be a textbook", 0, copy.getCollectionType());
            bmText = BibMaster.createBibMaster(false, 1);
            copyText = Copy.create(siteID, bmText.getBibID(), "T 23422A", setup.getCircTypeRegular());
            assertEquals("Copy should be a textbook", 1, copyText.getCollectionType());
        } finally {
            // clean up
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(copyText);
            EJBHelper.removeNoThrow(bm);
            EJBHelper.removeNoThrow(bmText);
        }
    }

    /**
     * Checks the site's cleanup-title-on-copy-delete flag in three phases. With the flag off,
     * deleting the only copy keeps the SiteBib row. With it on, deleting the only copy removes the
     * row. With it on and two copies, deleting one keeps the row.
     */
    public void testDeleteCopyCleansUpTitle() throws Exception {
        BibAndCopyID bibCopy = null;
        Long copyID = null;
        
        Long siteID = setup.getSiteID();
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
        // The starting value is kept so the finally block can put the site back exactly as it
        // found it.
        boolean initValue = site.isCleanupTitleOnCopyDelete();
        
        try {

        	//SETUP
        	site.setCleanupTitleOnCopyDelete(false);
            // EJBHelper.update returns the updated entity; keeping that return value means later
            // setters act on the current instance.
            site = EJBHelper.update(site);
            
            // create bib
            bibCopy = TestBibAndCopyHelper.addBibAndCopy(siteID, "TITLE", "AUTHOR", 2, "T 2222", "FIC 111");

            
            // test
            // Delete one copy
            EJBHelper.delete(Copy.findByPrimaryKey(bibCopy.copyID));
            // Clearing the ID after each delete stops the finally cleanup from trying to remove a
            // copy that no longer exists.
            bibCopy.copyID = null;
            // Verify that the bib is still in the site
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM SITEBIB WHERE SITEID= " + siteID + " AND bibID = " + bibCopy.bibID));

            
            // SETUP 2
            // Toggle the feature flag on
        	site.setCleanupTitleOnCopyDelete(true);
            site = EJBHelper.update(site);
            
            //TEST 2
            // add copy again
            bibCopy.copyID = TestCopyHelper.addCopy(siteID, bibCopy.bibID, "T 2222", "FIC 111");
            // Delete that copy
            EJBHelper.delete(Copy.findByPrimaryKey(bibCopy.copyID));
            bibCopy.copyID = null;
            // Verify that the bib has been deleted
            assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM SITEBIB WHERE SITEID= " + siteID + " AND bibID = " + bibCopy.bibID));


            // Test 3-- more than one copy prevents cleanup
            bibCopy.copyID = TestCopyHelper.addCopy(siteID, bibCopy.bibID, "T 2222", "FIC 111");
            // add another copy to the bib with a different barcode
            copyID = TestCopyHelper.addCopy(siteID, bibCopy.bibID, "T 2223", "FIC 111");
            // Delete one of those copies
            EJBHelper.delete(Copy.findByPrimaryKey(bibCopy.copyID));
            // Verify that the bib hasn't been deleted
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM SITEBIB WHERE SITEID= " + siteID + " AND bibID = " + bibCopy.bibID));

        } finally {
        	//CLEANUP
            TestCopyHelper.removeCopy(copyID);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            // Restored in finally so a failed assert cannot leave cleanup-on-delete switched on
            // for later tests.
            site.setCleanupTitleOnCopyDelete(initValue);
            site = EJBHelper.update(site);
        }

    }
    
    /**
     * With cleanup-on-delete switched on, deleting the only copy of a textbook must still leave
     * the textbook's SiteBib row.
     */
    public void testDeleteCopyLeavesTextbookAlone() throws Exception{
    	Connection conn = setup.getConnection();
    	// The flag is read and written through setup helpers on the raw connection, not through
    	// ConfigSite, and the old value is written back in finally.
    	boolean initValue = setup.getCleanupTitleOnCopyDelete(conn, siteID);
    	TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
		try {
			//SETUP
    		setup.setCleanupTitleOnCopyDelete(conn, siteID, true);
	     // create textbook copy
			setup.add(textCopy, siteID);
			
			//TEST
			EJBHelper.delete(Copy.findByPrimaryKey(textCopy.getCopyID()));
			
			//CHECK
			long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE bibID = "+ textCopy.getBibID());
			// Not deleted;
			assertEquals("Textbook shouldn't have been deleted", 1L, count);			
		}finally{
			setup.remove(textCopy);
			setup.setCleanupTitleOnCopyDelete(conn, siteID, initValue);
		}    	
    }

	/**
	 * A copy created with the five-argument create takes its call number from the bib's MARC 900
	 * $a, starts available with acquisition and creation dates set, and gets a circulation type.
	 */
	public void testCreateCopyWithDefaults() throws Exception {
        BibMaster bibMaster = null;
        Copy copy = null;
        
        try {
			// Add a BibMaster with default call number
        	bibMaster=BibMaster.createBibMaster();
        	BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
            
            BibMarc marc = new BibMarc();
			// Tag 900 subfield a supplies the default call number; tag 245 subfield a supplies the
			// title the bib needs.
			SubfieldTag tag900 = marc.createSubfieldTag(900, '0', '0');
			Subfield sub = new Subfield('a', "FIC DEFAULT");
			tag900.addSubfield(sub);
			marc.addTag(tag900);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', "Great Expectations");
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			marc.setMaterialType(9);

            // The MARC must be stored and the bib updated before the copy is created, because the
            // copy reads its default call number from the saved bib.
            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.update(bibMaster);
            
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "barcode",
                    null, true);

            // test default call number not set to blank
            assertEquals("Copy default call number doesn't match", "FIC DEFAULT", copy.getCallNumber());
            assertEquals("Dewey number was populated. Should not have been.", null, copy.getDeweyNumber());
            // The sortable call number is built from fixed-width segments: the prefix "FIC" padded
            // with spaces, then a Dewey slot filled with 9s because "FIC DEFAULT" contains no
            // number, then the remaining text "DEFAULT".
            assertEquals("FIC                 99999999999999999999DEFAULT", copy.getSortableCallNumber());
            
            // copy status should be 0L
            assertEquals("Copy status isn't available", CopySpecs.STATUS_AVAILABLE, (int) copy.getStatus());
            
            assertNotNull("Expected an acquisition date", copy.getAcquired());
            
            assertNotNull("Expected a circulation type", copy.getCircTypeID());

            // Creation and last-accounted-for must be the same timestamp, which shows create sets
            // both from one value.
            assertEquals("expected dateLastAccountedFor to be same as create date", copy.getCreated(), copy.getDateLastAccountedFor() );
            assertEquals("expected Lost date to be null", null, copy.getDateLost() );
			
        } finally {

            // cleanup
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

	/**
	 * A default call number longer than 30 characters is cut to 30 on create, and so is one set
	 * later through setCallNumber.
	 */
	public void testCreateCopyDefaultsWillTruncateLongCallnumber() throws Exception{
		BibMaster bibMaster = null;
        Copy Copy1 = null;
        Copy copy = null;
        
        try {
			//SETUP
            bibMaster=BibMaster.createBibMaster();
        	BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
        	
            BibMarc marc = new BibMarc();
			SubfieldTag tag900 = marc.createSubfieldTag(900, '0', '0');
			// The MARC value is nine repeats of a 26-character chunk, far more than the 30
			// characters the copy keeps.
			Subfield sub = new Subfield('a', "THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-" +
					"THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-" +
					"THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER");
			tag900.addSubfield(sub);
			marc.addTag(tag900);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', "Great Expectations");
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			marc.setMaterialType(9);

            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.update(bibMaster);
            
            // TEST
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "barcode", null, true);
            
        	// test default call number truncated to 30 characters
            assertEquals("Default callnumber was not truncated", 30, copy.getCallNumber().length());
            
            // DEFAULT TRUNCATED-- NOW SET USER CALL NUMBER
            String callnumber="THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER";           
            
            copy.setCallNumber(callnumber);
            // Waits 100 ms before reading back the truncated value.
            Thread.sleep(100);
            assertEquals("Default callnumber was not truncated", 30, copy.getCallNumber().length());          
        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(bibMaster);
        }
	}
    
    /**
     * A default call number that contains a Dewey number fills the Dewey column and puts the
     * number in the middle segment of the sortable call number.
     */
    public void testCreateCopyWithDewey() throws Exception {
        BibMaster bibMaster = null;
        Copy Copy1 = null;
        Copy copy = null;
        
        try {
            // Add a BibMaster with default call number
        	bibMaster=BibMaster.createBibMaster();
        	BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
            
            BibMarc marc = new BibMarc();
			SubfieldTag tag900 = marc.createSubfieldTag(900, '0', '0');
			Subfield sub = new Subfield('a', "FIC 123.72 DEFAULT");
			tag900.addSubfield(sub);
			marc.addTag(tag900);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', "Great Expectations");
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			marc.setMaterialType(9);

            bibMaster.updateMARCData(marc);
            bibMaster = EJBHelper.update(bibMaster);
            
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "T 1873432",
                    null, true);

            // test default call number not set to blank
            assertEquals("Copy default call number doesn't match", "FIC 123.72 DEFAULT", copy.getCallNumber());
            // "123.72" takes the place of the 9s seen in testCreateCopyWithDefaults, padded with
            // spaces to the same segment width.
            assertEquals("FIC                 123.72              DEFAULT", copy.getSortableCallNumber());
            assertEquals(new BigDecimal("123.72"), copy.getDeweyNumber());
            
            // A due date in the past is set and saved to show that an update with that date
            // succeeds.
            copy.setDateDue(TimestampHelper.getYesterday());
            copy=EJBHelper.update(copy);
			
        } catch (Exception ex) {
            // Any exception from the body is turned into a test failure with the exception text.
            fail("failed to create BibMaster: " + ex);
        } finally {

            // cleanup
            if (copy != null) {
                EJBHelper.deleteNoThrow(copy);
            }
        }
    }
    
    /**
     * Setting a library copy's barcode to null and saving must throw. fail() throws an
     * AssertionFailedError, which is not an Exception, so the catch block does not hide a missing
     * rejection.
     */
    public void testCreateCopyNullBarcode() throws Exception {
        
        Copy copy = null;
        try {   
            // createBibRecord builds a fresh bib for this copy, so the test does not depend on any
            // other fixture.
            copy = Copy.create(setup.getSiteID(), 
                    createBibRecord(this.setup.getSiteID(), "Test", "Record"),
                    "barcode", null);
            copy.setCopyBarcode(null);
            copy = EJBHelper.update(copy);
            fail("Should not be able to set a copy barcode value of null");
        }
        catch(Exception ex) {
            //good!
        }
        finally {
            EJBHelper.removeNoThrow(copy);
        }
    }
    
    /**
     * A bare numeric barcode is stored in classic form with a letter prefix: "T 1234" under a
     * library bib and "X 1234" under a textbook bib.
     */
    public void testCreateTextbookCopyLanvalixClassicOverride() throws Exception {
        TestBib bib1 = new TestBib();
        TestTextbook bib2 = new TestTextbook();
        Copy copy1 = null;
        Copy copy2 = null;
        try {
            this.setup.addBib(this.setup.getSiteID(), bib1);
            this.setup.addBib(this.setup.getSiteID(), bib2);

            copy1 = Copy.create(this.setup.getSiteID(), bib1.ID, "1234", null);
            // The copy is re-found by key so the assert reads the stored barcode, not only the
            // instance that create returned.
            Copy savedCopy = Copy.findByPrimaryKey(copy1.getCopyID());
            assertEquals("T 1234", savedCopy.getCopyBarcode());
            
            // The same input "1234" is accepted again because the textbook prefix makes the stored
            // barcode differ from "T 1234".
            copy2 = Copy.create(this.setup.getSiteID(), bib2.ID, "1234", null);
            savedCopy = Copy.findByPrimaryKey(copy2.getCopyID());
            assertEquals("X 1234", savedCopy.getCopyBarcode());
        }
        finally {
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            TestBibHelper.removeBib(bib2);
            TestBibHelper.removeBib(bib1);
        }

    }


    // ========================================
    // Public Methods

    /**
     * Test that the copy value that is returned contains properly propagated textbook circulation flag
     * (which comes from the Bib)..
     */
    public void testCopyValuePropagatesTextbookFlag() throws Exception {
        // The copy's value object carries collection type 1 when its bib is a textbook.
        TestTextbook bib = new TestTextbook();
        Copy copy = null;

        try {
            EntityTestSetup.addBib(setup.getSiteID(), bib);

            copy = Copy.create(setup.getSiteID(), bib.ID, "1234", null);

            // This lookup's result is not used; the value checked below comes from the copy
            // returned by create.
            Copy.findByPrimaryKey(copy.getCopyID());
            CopyVO value = copy.getCopyValue();

            assertEquals(1, value.getCollectionType());
        } finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
        }
    }

    /**
     * Test that the copy value that is returned contains properly propagated temporary copy flag
     * (which comes from the Bib)..
     */
    public void testCopyValuePropagatesTemporaryFlag() throws Exception {
        // The value object's temporary flag is true for a copy made by the helper that creates a
        // temporary bib and copy.
        Copy copy = null;
        BibAndCopyID bibCopyID = null;

        try {
            // The trailing 0L is passed through to the helper unchanged.
            bibCopyID = TestBibAndCopyHelper.addTempBibAndCopy(setup.getSiteID(), "title", "author", 
                                        2, "1234", 0L);
            copy = Copy.findByPrimaryKey(bibCopyID.copyID);
            CopyVO value = copy.getCopyValue();

            assertEquals(true, value.isTemporary());
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopyID);
        }
    }

    /**
     * On creation and update, trying to assign circTypeID to a textbook COpy should have no effect.
     */
    public void testTextbookCircTypeNullOnCreateOrUpdate() throws Exception {
        // Textbook copies keep a null CircTypeID whether a circulation type is attempted on create
        // or later through setCopyValue.
        TestTextbook bib = new TestTextbook();
        Copy copy = null;

        try {
            EntityTestSetup.addBib(setup.getSiteID(), bib);

            copy = Copy.create(setup.getSiteID(), bib.ID, "1234", null);
            // The update is made through a second handle found by key, not through the instance
            // create returned.
            Copy savedCopy = Copy.findByPrimaryKey(copy.getCopyID());

            // Try setting to no effect
            CopyVO value = copy.getCopyValue();
            assertEquals("circTypeID not null", 1L,
            DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Copy WHERE copyID= " + copy.getCopyID() + " AND circTypeID IS NULL"));

            // The site's default circulation type is offered; the SQL count afterwards shows the
            // column is still NULL.
            value.setCircTypeID(setup.getDefaultCircTypeID());
            savedCopy.setCopyValue(value);
            assertEquals("circTypeID not null", 1L,
            DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Copy WHERE copyID= " + copy.getCopyID() + " AND circTypeID IS NULL"));
        } finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
        }
    }

    /**
     * Test assigning null dates to Copy work OK.
     */
    public void testAssignNullDates() throws Exception {
        // The date setters accept null without a NullPointerException, and a numeric call number
        // produces a Dewey number.
        Copy  copy = Copy.create(setup.getSiteID(), 
                     createBibRecord(setup.getSiteID(), "Test", "Record"), 
                     "barcode", 
                     null);
        try{
            copy.setAcquired(null);
            copy.setDateDue(null);
            copy.setDateOfNotice(null);
            copy.setDateOut(null);
            copy.setDateReturned(null);
            copy.setDateWithdrawn(null);
            copy.setCallNumber("FIC 123");

            // And, just for completeness, check that we can access the dewey number 
            assertEquals("Dewey Number", "123", copy.getDeweyNumber().toString());
        } catch (NullPointerException ex) {
            fail("Error setting a null date");
        } finally {
            EJBHelper.deleteNoThrow(copy);
        }
    }

    /**
     * Create an copy and test that findByPrimaryKey() works.
     */
    public void testFindByPrimaryKey() throws Exception {
        CopyVO origValue = null;
        Long copyID = new Long(0);

        Copy copy = Copy.create(setup.getSiteID(), 
                                 createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode", null);

        try {
            copyID = copy.getCopyID();
            origValue = copy.getCopyValue();
        } catch (Exception ex) {
            EJBHelper.delete(copy);
            fail("Couldn't finish creating copy: " + ex);
        }

        copy = Copy.findByPrimaryKey(copyID);

        try {
            CopyVO testValue = copy.getCopyValue();

            assertEquals("Didn't find the same copy", testValue, origValue);
        } finally {
            EJBHelper.deleteNoThrow(copy);
        }
    }

    /**
     * Test finding all copies checked out to a patron, with ability to restrict
     */
    public void testFindCopiesCheckedOutToPatron() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbook = new TestTextbookBibAndCopy();
        TestLegacyLanvalixEBook eBook = null;
        TestConfigSite configSite = null;
        Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            // The district-level shelf integration is switched off so the eBook fixture below is
            // handled as a stand-alone eBook.
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            configSite = TestConfigSite.getCurrentSite(siteID);
            // The customer number on the site must match the one the eBook fixture puts in its 856
            // field, so the eBook copy belongs to this site.
            configSite.setCustomerNumber("0983131");
            setup.add(configSite);

            setup.add(patron);

            // One eBook copy is created already checked out to the patron, alongside the regular
            // checkouts added next.
            eBook = TestLegacyLanvalixEBook.createLanvalixEBook("11").andAdd856WithDestinyCustomerNumber(siteID, "1", new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L)});
            setup.add(eBook);

            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopy, patron.getPatronID(), null, null);
            // The textbook overload of the checkout helper takes one extra null argument.
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopyTextbook, patron.getPatronID(), null, null, null);

            // Collection types: 2 = both, 0 = library, 1 = textbook
            Collection col;
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, true);
            // Passing true leaves out the eBook copy: 2 results rather than the 3 seen with false.
            assertEquals("should find textbooks and lib books",2, col.size());

            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, false);
            assertEquals("should find textbooks and lib books and e-book",3, col.size());

            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 0, true);
            assertEquals("should find lib book only",1, col.size());
            // Type 0 keeps only the library copy, and the single result must be that exact copy.
            assertEquals("should find lib book only", bibCopy.getCopyID(), ((Copy) col.iterator().next()).getCopyID());

            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 1, true);
            assertEquals("should find textbooks only",1, col.size());
            assertEquals("should find textbooks only", bibCopyTextbook.getTestCopy().ID, ((Copy) col.iterator().next()).getCopyID());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test finding all copies checked out to a patron, with ability to restrict
     */
    public void testFindCopiesCheckedOutToPatronAndSection() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbook = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbookSection = new TestTextbookBibAndCopy();
        // An electronic textbook fixture; it is counted only when the boolean argument of the
        // patron finder is false.
        TestTextbookBibAndCopy eTextbook = TestTextbookBibAndCopy.createETextbook();
        TestTextbookClass classes = TestTextbookClass.getInstance(1);
        Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            setup.add(classes);
            setup.add(patron);

            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopy, patron.getPatronID(), null, null);
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, eTextbook, patron.getPatronID(), null, null);

            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopyTextbook, patron.getPatronID(), null, null, null);

            setup.add(bibCopyTextbookSection);
            // This copy is checked out against a class section of the patron rather than directly
            // to the patron.
            TestCircHelper.checkOutCopyToClass(bibCopyTextbookSection, patron, classes.sections[0].getTextbookClassSectionID());

            Collection<Copy> col;
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, true);
            // With true: the library copy, the textbook copy and the section copy make 3. With
            // false, the electronic textbook raises the count to 4.
            assertEquals("should find textbooks and lib books",3, col.size());
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, false);
            assertEquals("should find textbooks and lib books and e-book",4, col.size());

            // Only bibCopyTextbookSection was checked out against this section, so exactly one
            // copy matches.
            col = Copy.findTextbookCopiesCheckedOutToPatronAndSection(patron.getPatronID(), classes.sections[0].getTextbookClassSectionID());

            assertEquals("should find 1 textbook only",1, col.size());
            assertEquals("should find textbook only", bibCopyTextbookSection.getCopyID(), col.iterator().next().getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test finding all copies checked out to a patron
     */
    public void testFindCopiesAssociatedWithPatron() throws Exception {
        TestPatron tp = TestPatron.getInstance();
        TestPatron tp2 = TestPatron.getInstance();

        Copy copy1=null;
        Copy copy2=null;
        Copy copy3=null;
        Copy copy4=null;
        try {
            // Setup the Patrons
            setup.add(tp);
            setup.add(tp2);

            // Find copies for the patron. Should return an empty list.
            Collection copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
            // A new patron has no copies, so the finder returns an empty collection rather than
            // null.
            assertTrue(copyColl.isEmpty());

            // Create some copies. Assign them to patrons.
            copy1 = Copy.create(setup.getSiteID(), 
                                createBibRecord(setup.getSiteID(), "Test", "Record"), 
                                "barcode1", null);
            copy2 = Copy.create(setup.getSiteID(), 
                                createBibRecord(setup.getSiteID(), "Test", "Record"), 
                                "barcode2", null);                                
            copy3 = Copy.create(setup.getSiteID(), 
                                createBibRecord(setup.getSiteID(), "Test", "Record"), 
                                "barcode3", null);
            copy4 = Copy.create(setup.getSiteID(), 
                                createBibRecord(setup.getSiteID(), "Test", "Record"), 
                                "barcode4", null);

            // Assign this one as out  
            copy1.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy1.setPatronID(tp.getPatronID());
            copy1 = EJBHelper.update(copy1);

            // This one shouldn't be returned from findCopiesCheckedOutToPatron
            // because it's checked in.
            copy2.setStatus(CopySpecs.STATUS_AVAILABLE);
            copy2.setPatronID(tp.getPatronID());
            copy2 = EJBHelper.update(copy2);

            // This one shouldn't be returned because it's just in possession of
            // the patron.
            copy3.setStatus(CopySpecs.STATUS_LOST);
            copy3.setPatronID(tp.getPatronID());
            copy3 = EJBHelper.update(copy3);

            // Make sure copy 4 is owned by another patron.
            copy4.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy4.setPatronID(tp2.getPatronID());
            copy4 = EJBHelper.update(copy4);

            // Make sure the correct copy - and only the correct copy - is returned

            copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
            assertTrue(!copyColl.isEmpty());
            assertEquals(1, copyColl.size());
        } finally {
            // Remove the stuff we added.
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            EJBHelper.removeNoThrow(copy3);
            EJBHelper.removeNoThrow(copy4);
            EntityTestSetup.remove(tp);
            EntityTestSetup.remove(tp2);
        }
    }

    /**
     * Checks findByTextbookClassSectionID for a missing section and for a section that two
     * checked-out copies point to.
     */
    public void testFindByTextbookClassID() throws Exception {

        TestTextbook tb = new TestTextbook();
        TestTextbookClass textClass = TestTextbookClass.getInstance();
        TestTextbookClassSection textSection = TestTextbookClassSection.getInstance();
        Long siteID = setup.getSiteID();

        // An ID assumed not to exist in the test data; the finder returns an empty collection, not
        // an exception.
        assertEquals(0,Copy.findByTextbookClassSectionID(new Long(93493923L)).size());

        try{
            EntityTestSetup.addBib(siteID, tb);
            setup.add(textClass);
            textSection.setTextbookClassID(textClass.getTextbookClassID());
            setup.add(textSection);

            Copy copy = Copy.create(siteID, tb.ID,  RandomHelper.getBarcode(5), null);
            //first copy
            CopyVO value = copy.getCopyValue();
            // For the first copy the status is set on the copy value, the textbook value is saved,
            // then the copy value is saved; the second copy saves in a different order, and both
            // must end up with the section.
            value.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            CopyTextbookVO ctv = value.getCopyTextbookValue();
            ctv.setClassSectionID(textSection.getTextbookClassSectionID());
            ctv = EJBHelper.update(ctv);
            value = EJBHelper.update(value);

            //second copy
            Copy copy2 = Copy.create(siteID, tb.ID,  RandomHelper.getBarcode(5), null);
            value = copy2.getCopyValue();
            ctv = value.getCopyTextbookValue();
            ctv.setClassSectionID(textSection.getTextbookClassSectionID());
            ctv = EJBHelper.update(ctv);
            value.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            value = EJBHelper.update(value);

            // Both copies carry the section, so the count is 2. The copies themselves are not
            // removed here; removeBib and tearDown's district sweep take them away.
            Collection copyCol = Copy.findByTextbookClassSectionID(textSection.getTextbookClassSectionID());
            assertEquals("Expected copies", 2, copyCol.size());

        } finally {
            EntityTestSetup.remove(textSection);
            EntityTestSetup.remove(textClass);            
            TestBibHelper.removeBib(tb);
        }

    }

    /**
     * Test the copy<==>location relationship
     */
    public void testLocationID() throws Exception {
        Long locationID = null;
        TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        String NAME = RandomHelper.getChars(10);

        try {
            // A location with a random ten-character name, so repeated runs do not collide on
            // name.
            locationID = TestLocation.addLocation(siteID,NAME);
            setup.add(textCopy, siteID);

            Copy copy = Copy.findByPrimaryKey(textCopy.getCopyID());
            // Copies added by the fixture start with no location.
            assertNull("locationID is not null" , copy.getLocationID());
            Long copyid = copy.getCopyID();
            copy.setLocationID(locationID);
            copy = EJBHelper.update(copy);
            assertEquals("locationID", locationID, copy.getLocationID());
            // The SQL count shows the location reached the row, not only the cached bean.
            long count = DbUtilCommon.getQueryCount(
                conn, 
                "select count(*) from copy where locationid = "+locationID+" and copyid = "+copy.getCopyID());
            assertEquals("database not updated", 1L, count);
            DbUtilCommon.executeUpdate(conn,"update copy set locationid = null where copyid = "+copy.getCopyID());
            // Only this copy's cache entry is cleared. Without this step findByPrimaryKey could
            // still return the location set earlier.
            EJBHelper.invalidateEntityCache(Copy.class, copyid);
            copy = Copy.findByPrimaryKey(copy.getCopyID());
            assertNull("locationID is not null" , copy.getLocationID());
        } finally {
            TestLocation.removeLocation(locationID);
            EntityTestSetup.remove(textCopy);
        }
    }

    /**
     * Test that we can find all copies of a bib within the district site
     * @throws Exception
     */
    public void testFindCopiesByBibID() throws Exception {
        Long site2 = null;
        BibAndCopyID bibCopy = null;
        Long copyID2=null;
        Long site1 = setup.getSiteID();
        TestCopy copyWithoutSite = new TestCopy();

        try {
            // Create a second site, a bib with a copy at site 1 and a district level copy.
            site2 = TestSiteHelper.addSite(RandomHelper.getChars(8));
            bibCopy =  TestBibAndCopyHelper.addBibAndCopy(site1, "sdf", "asdf", 2, "T 324432", "FIC");
            // A null site ID makes a district-level copy of the same bib.
            copyID2 = TestCopyHelper.addCopy(null, bibCopy.bibID, "T 324", "FIC");

            // Add another copy at site 1.
            TestCopyHelper.addCopy(site1, bibCopy.bibID, copyWithoutSite);

            Collection copyColl = Copy.findCopiesByBibID(bibCopy.bibID);
            // Two copies at site 1 plus the district copy: 3 in total.
            assertEquals("number of copies expected across whole district", 3, copyColl.size());
            Iterator itr = copyColl.iterator();
            Copy copy;            

            copy = (Copy) itr.next();
            assertNotNull(copy);
            Long copyIDFoundFirst = copy.getCopyID();
            // Order is not fixed, so each element is only checked against the three known IDs, and
            // the last is checked against the first.
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            copy = (Copy) itr.next();
            assertNotNull(copy);
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            copy = (Copy) itr.next();
            assertNotNull(copy);
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            assertTrue(!copy.getCopyID().equals(copyIDFoundFirst));

            copyColl = Copy.findCopiesByBibID((Long) null, bibCopy.bibID);
            // The null site argument narrows the search to copies whose site is null, so the
            // district copy alone comes back.
            assertEquals("number of copies found at district level", 1, copyColl.size());
            copy = (Copy)copyColl.iterator().next();
            assertNull("should be district level copy", copy.getSiteID());
            assertEquals("bibid", bibCopy.bibID, copy.getBibID());
            // A district-level copy carries no circulation type.
            assertNull("district level copy should not have circtype", copy.getCircTypeID());

        } finally {
            TestCopyHelper.removeCopy(copyID2);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            EntityTestSetup.removeSiteBackDoor(site2);
        }
    }

    /**
     * findCopiesBySiteID sees exactly the one copy added here. The exact size works only because
     * tearDown cleared the district before this test.
     */
    public void testFindBySiteID() throws Exception {
       BibAndCopyID bibCopy = null;

       try {
           bibCopy = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), RandomHelper.getChars(20), "AUTHOR", 2, RandomHelper.getBarcode(10), "FIC");
            Collection copyColl = Copy.findCopiesBySiteID(setup.getSiteID());
            assertEquals("Expected 1 copy in the site", 1, copyColl.size());
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    /**
     * Temporary copies are counted per site: one added at the main site and two at a new site, so
     * the finder must return 1 and 2.
     */
    public void testFindTemporaryCopies() throws Exception {
        Long siteID = null;
        Long siteID2 = null;

        TestBibAndCopy[] bibAndCopies = TestBibAndCopy.createArray(3);
        // TEMPORARY is passed unchanged as the last argument of the helper.
        final long TEMPORARY = 0;
        try {
            siteID = setup.getSiteID();
            siteID2 = TestSiteHelper.addSite();

            // Add some temporary copies to both sites.
            TestBibAndCopyHelper.addTempBibAndCopy(siteID, bibAndCopies[0], TEMPORARY);

            TestBibAndCopyHelper.addTempBibAndCopy(siteID2, bibAndCopies[1],TEMPORARY);
            TestBibAndCopyHelper.addTempBibAndCopy(siteID2, bibAndCopies[2], TEMPORARY);

            // Get the collection for site 1.
            Collection coll = Copy.findTemporaryCopiesBySiteID(siteID);
            assertEquals("Invalid temporary count on site 1", 1, coll.size());

            // Get the collection for site 2.
            coll = Copy.findTemporaryCopiesBySiteID(siteID2);
            assertEquals("Invalid temporary count on site 2", 2, coll.size());
        } finally {
            TestBibAndCopyHelper.removeBibAndCopies(bibAndCopies);
            EntityTestSetup.removeSiteBackDoor(siteID2);
        }
    }

    //------------------------------------------------------------------------
    public void testFindCopiesCheckedOutToPatronJustForLibrary() throws Exception {

        Copy copy1 = null;
        Copy copy2 = null;
        Copy copy3 = null;
        Copy copy4 = null;

        TestPatron tp = TestPatron.getInstance();
        TestPatron tp2 = TestPatron.getInstance();

        try {

            setup.add(tp);
            setup.add(tp2);

            // Baseline: the one-argument checked-out finder finds nothing for a new patron.
            Collection copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
            assertTrue(copyColl.isEmpty());

            copy1 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode1", null);
            copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode2", null);
            copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode3", null);
            copy4 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode4", null);

            copy1.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy1.setPatronID(tp.getPatronID());
            copy1 = EJBHelper.update(copy1);

            copy2.setStatus(CopySpecs.STATUS_AVAILABLE);
            copy2.setPatronID(tp.getPatronID());
            copy2 = EJBHelper.update(copy2);

            copy3.setStatus(CopySpecs.STATUS_LOST);
            copy3.setPatronID(tp.getPatronID());
            copy3 = EJBHelper.update(copy3);

            copy4.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy4.setPatronID(tp2.getPatronID());
            copy4 = EJBHelper.update(copy4);

            //-------------------------------------------------
            // Find JUST the copies associated with tp patron
            //-------------------------------------------------
            copyColl = Copy.findCopiesAssociatedWithPatron(tp.getPatronID());
            assertTrue(!copyColl.isEmpty());
            // The same fixtures gave 1 in testFindCopiesAssociatedWithPatron, which used the
            // checked-out finder; this finder also counts the available and lost copies.
            assertEquals(3, copyColl.size());


        } finally {
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            EJBHelper.removeNoThrow(copy3);
            EJBHelper.removeNoThrow(copy4);

            EntityTestSetup.remove(tp);
            EntityTestSetup.remove(tp2);
        }


    }

    //------------------------------------------------------------------------
    public void testFindCopiesCheckedOutToPatronJustForLibrary_MultipleSiteAssociations() throws Exception {

        Copy copy1 = null;
        Copy copy2 = null;
        Copy copy3 = null;
        Copy copy4 = null;

        TestPatron tp = TestPatron.getInstance();
        TestSiteLibrary libSite = new TestSiteLibrary();
        Long siteID = setup.getSiteID();

        try {

            setup.trackAdds();
            setup.add(tp);
            setup.add(libSite);

            // The patron is linked to the second library site, so the patron is associated with
            // both sites.
            TestSitePatron sp1 = TestSitePatron.getInstance(tp.getPatronID());
            sp1.add(libSite.getSiteID(), setup.getConnection());

            Collection copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
            assertTrue(copyColl.isEmpty());

            copy1 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode1", null);
            copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode2", null);
            copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode3", null);
            // The fourth copy and its bib belong to the second library site.
            copy4 = Copy.create(libSite.getSiteID(), createBibRecord(libSite.getSiteID(), "Test", "Record"), "barcode4", null);

            copy1.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy1.setPatronID(tp.getPatronID());
            copy1 = EJBHelper.update(copy1);

            copy2.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy2.setPatronID(tp.getPatronID());
            copy2 = EJBHelper.update(copy2);

            copy3.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy3.setPatronID(tp.getPatronID());
            copy3 = EJBHelper.update(copy3);

            copy4.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy4.setPatronID(tp.getPatronID());
            copy4 = EJBHelper.update(copy4);

            //-------------------------------------------------
            // Find JUST the copies associated with tp patron on each site
            //-------------------------------------------------
            copyColl = Copy.findCopiesAssociatedWithSitePatron(tp.getPatronID(), siteID);
            assertTrue(!copyColl.isEmpty());
            // The main-site call counts the three copies created there; the second site's call
            // counts its single copy.
            assertEquals(3, copyColl.size());

            copyColl = Copy.findCopiesAssociatedWithSitePatron(tp.getPatronID(), libSite.getSiteID());
            assertTrue(!copyColl.isEmpty());
            assertEquals(1, copyColl.size());

        } finally {
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            EJBHelper.removeNoThrow(copy3);
            EJBHelper.removeNoThrow(copy4);

            EntityTestSetup.remove(tp);
 // libSite removed because of trackAdds

            setup.removeAdds();
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCopyBarcode() throws Exception {
        CopyVO origValue = null;
        Copy copy = null;

        // Created with the classic barcode "T 11111112"; the copy found by that barcode is
        // compared with this copy's value at the end.
        copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "T 11111112", null);
        try {
            origValue = copy.getCopyValue();
        } catch (Exception ex) {
            EJBHelper.delete(copy);
            fail("Couldn't finish creating copy: " + ex);
        }
        copy = null;
        copy = Copy.findByCopyBarcode(setup.getSiteID(), "T 11111112", 0);
        // Two classic barcodes in odd forms: many spaces after the letter, and extra leading
        // zeros.
        final String COPY_BARCODE_SPACES = "T      1111188";
        final String COPY_BARCODE_ZEROS = "T  000088";
        Copy copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), COPY_BARCODE_SPACES, null);
        Copy copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), COPY_BARCODE_ZEROS, null);
        Copy copy4 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "notAf,ollett", null);
        // A bare "123" on a library bib is stored in classic form, which is why it is later found
        // by "T 123".
        Copy copy5 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "123", null);
        copy2 = null;
        copy2 = Copy.findByCopyBarcode(setup.getSiteID(), COPY_BARCODE_SPACES, 0);
        assertNotNull("Should find barcode copy2 even though many spaces - testing lanvalix classic find", copy2);
        // "T1111188" with no space reaches the same copy as "T      1111188": the lookup compares
        // the letter and the number, not the spacing.
        copy2 = Copy.findByCopyBarcode(setup.getSiteID(), "T1111188", 0);
        assertNotNull("Should find barcode copy2 even though many spaces - testing lanvalix classic find", copy2);
        copy3 = null;
        // "T0088" finds the copy stored as "T  000088", so leading zeros and spaces are dropped
        // before comparing.
        copy3 = Copy.findByCopyBarcode(setup.getSiteID(), "T0088", 0);
        assertNotNull("Should find barcode copy2 even though had zeros - testing lanvalix classic find", copy3);
        copy4 = null;
        // A barcode with a comma is not classic, so it is matched as typed.
        copy4 = Copy.findByCopyBarcode(setup.getSiteID(), "notAf,ollett", 0);
        assertNotNull("Should find non-lanvalix classic barcode", copy4);

        copy5 = Copy.findByCopyBarcode(setup.getSiteID(), "T 123", 0);
        assertNotNull("Should have found copy with barcode T 123", copy5);

        try {
            CopyVO testValue = copy.getCopyValue();
            assertEquals("Didn't find the same copy", testValue, origValue);
        } finally {
            EJBHelper.deleteNoThrow(copy);
            EJBHelper.deleteNoThrow(copy2);
            EJBHelper.deleteNoThrow(copy3);
            EJBHelper.deleteNoThrow(copy4);
            EJBHelper.deleteNoThrow(copy5);
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCopyBarcode_FilteredBarcode() throws Exception {
        String barcode = "12345678";
        // 14 characters: three leading letters, the eight-digit stored barcode, three trailing
        // letters.
        String unfilteredBarcode = "ABC"+barcode+"BJH";
        Copy copy = null;
        Long copyID = null;
        try {
            // The filter factory caches filter definitions; clearing it here and again after the
            // filter file is added makes the finders read the current configuration.
            BarcodeFilterFactory.clearCache();

            copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), barcode, null);
            copyID = copy.getCopyID();
            copy = null;

            try {
                // No filter file exists yet, so even the filtering finder cannot map the
                // 14-character input to the stored barcode.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), unfilteredBarcode, 0, false);
                fail("Should not have found the unfiltered barcode.");
            } catch(FinderException ex) {
                //expected exception.
            }

            TestBarcodeFilterInfoCentre file = new TestBarcodeFilterInfoCentre(0);
            // The 14 passed to each setter equals the length of unfilteredBarcode. Skipping 3 and
            // using 8 characters turns "ABC12345678BJH" into "12345678", the stored barcode.
            file.setCharsToSkip(14, 3);
            file.setCharsToUse(14, 8);
            file.setRemoveNonNumeric(14, true);
            file.setRemoveLeadingZeros(14, true);
            setup.addBarcodeFilterFile(file, setup.getSiteID());
            BarcodeFilterFactory.clearCache();
            String sql = "Select Count(*) FROM BarcodeFilterAudit WHERE copyID = ";

            try {
                // The plain finder does not apply filters, so it still fails after the filter file
                // is added, and no audit row appears.
                copy = Copy.findByCopyBarcode(setup.getSiteID(), unfilteredBarcode, 0);
                fail("Should not have found the unfiltered barcode.");
            } catch (FinderException ex) {
                //expected exception.
            }
            assertEquals("Should not have an entry in the BarcodeFilterAudit table", 0L,
                                     DbUtil.getQueryCount(setup.getConnection(), sql + copyID));

            //Finding without replacing should not create an entry in the audit table.
            copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), unfilteredBarcode, 0, false);
            assertEquals("Should not have an entry in the BarcodeFilterAudit table", 0L,
                                     DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

            assertNotNull("Should find barcode after filtering, but shouldn't replace it", copy);
            assertEquals("Barcode shouldn't have been replaced", barcode, copy.getCopyBarcode());

            //Do another find, but also replace the barcode in the DB.
            copy = Copy.findByCopyBarcodeWithFilterAndReplace(setup.getSiteID(), unfilteredBarcode, 0, null, false);
            assertEquals("Should have an entry in the BarcodeFilterAudit table", 1L,
                                        DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

            assertNotNull("Should find barcode after filtering, and should replace it", copy);
            assertEquals("Barcode should have been replaced", unfilteredBarcode, copy.getCopyBarcode());
        } finally {
            //Delete the barcode filter file, just in case.
            setup.removeBarcodeFilterFile(0, setup.getSiteID());
            BarcodeFilterFactory.clearCache();

            if (copy != null) {
                EJBHelper.deleteNoThrow(copy);
            }
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCopyBarcode_FilteringHandlesSpaceAsCheckDigitForCode39Mod42() throws Exception {
        String barcode = "12399999";
        String unfilteredBarcode = "SDE"+barcode+"99";
        Copy copy = null;
        try {
            BarcodeFilterFactory.clearCache();

            copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), barcode, null);
            // Only the stored copy matters; the handle is dropped so the finder result below is
            // the only copy reference.
            copy = null;

            TestBarcodeFilterInfoCentre file = new TestBarcodeFilterInfoCentre(0);
            file.setCharsToSkip(14, 3);
            file.setCharsToUse(14, 8);
            file.setRemoveNonNumeric(14, true);
            file.setRemoveLeadingZeros(14, true);
            setup.addBarcodeFilterFile(file, setup.getSiteID());
            BarcodeFilterFactory.clearCache();
            // Skipping "SDE" and taking eight characters yields "12399999", the stored barcode, so
            // the copy is found and its barcode replaced.
            copy = Copy.findByCopyBarcodeWithFilterAndReplace(setup.getSiteID(), unfilteredBarcode, 0, null, false);
            String sql = "Select Count(*) FROM BarcodeFilterAudit WHERE copyID = ";
            assertEquals("Should have an entry in the BarcodeFilterAudit table", 1L,
                                        DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

            assertNotNull("Should find barcode after filtering, and should replace it", copy);
            // The stored replacement is the scanned string padded with a space to the 14
            // characters the filter is keyed on.
            assertEquals("Barcode should have been replaced", unfilteredBarcode + " ", copy.getCopyBarcode());
        } finally {
            //Delete the barcode filter file, just in case.
            setup.removeBarcodeFilterFile(0, setup.getSiteID());
            BarcodeFilterFactory.clearCache();

            if (copy != null) {
                EJBHelper.deleteNoThrow(copy);
            }
        }
    }

//------------------------------------------------------------------------
    public void testFindByCopyBarcode_FilteredBarcode_districtWide() throws Exception {

        try {
            setup.trackAdds();
            // A site that holds library, textbook and asset copies, distinct from the main site
            // the searches start from.
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy, site);

            //text copy.
            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add(textCopy, site);

            //asset copy.
            TestAssetAndItem assetItem = new TestAssetAndItem();
            setup.add(assetItem, site);

            Copy copy = null;
            try {
                // Searching from the main site for the other site's library barcode fails with the
                // flag true.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), bibCopy.getBarcode(), 0, true);
                fail("library Should ignore district flag");
            } catch (FinderException ex) {
                //Exception is expected
            }
            try {
                // It also fails with the flag false.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), bibCopy.getBarcode(), 0, false);
                fail("library Should ignore district flag");
            } catch (FinderException ex) {
                //Exception is expected
            }

            try {
                // Collection type 1 without the district flag stays on the main site and cannot
                // find the textbook copy.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), textCopy.getBarcode(), 1, false);
                fail("library Should ignore district flag");
            } catch (FinderException ex) {
                //Exception is expected
            }
            // With the flag true the textbook copy at the combo site is found from the main site.
            copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), textCopy.getBarcode(), 1, true);
            assertEquals("Barcode shouldn't have been replaced", textCopy.getCopyID(), copy.getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCircTypeID() throws Exception {
        Long siteID = setup.getSiteID();
        Long circTypeID = null;
        Long regularCircTypeID = setup.getCircTypeRegular();
        TestBib bib = new TestBib();
        Long[] copyID = new Long[5];

        try {
            circTypeID = TestCircType.addCircType(siteID, "NewCircType");

            EntityTestSetup.addBib(siteID, bib);

            Copy copy = null;
            for (int i = 0; i < copyID.length ; i++) {
                copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
                copyID[i] = copy.getCopyID();
                // i < 2 selects copies 0 and 1 for the new type; 2, 3 and 4 get the regular type.
                copy.setCircTypeID(i < 2 ? circTypeID : regularCircTypeID ); // set 2 to new type
                copy = EJBHelper.update(copy);
            }

            assertEquals("Invalid new circ type count", 2, Copy.findByCircTypeID(circTypeID).size());
            // An exact 3 depends on no other copy in the district having the regular type, which
            // tearDown's sweep provides.
            assertEquals("Invalid regular circ type count", 3, Copy.findByCircTypeID(regularCircTypeID).size());

        } finally {
            TestCopyHelper.removeCopies(copyID);
            TestBibHelper.removeBib(bib);
            TestCircType.removeCircType(circTypeID);
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCustodian() throws Exception {
        Long siteID = setup.getSiteID();
        TestAsset bib = TestAsset.getInstance();
        Long[] copyID = new Long[5];

        try {
            // The site administrator patron is used as custodian, so the test needs no extra
            // patron fixture.
            Long patronID = TestPatron.getSiteAdmin(siteID).getPatronID();
            setup.add(bib);

            Copy copy = null;
            for (int i = 0; i < copyID.length ; i++) {
                copy = Copy.create(siteID, bib.getBibID(), RandomHelper.getBarcodeCopy(), null);
                copyID[i] = copy.getCopyID();
                // The custodian lives on the CopyAsset subtype entity, which is updated on its
                // own.
                CopyAsset ca = copy.getCopyAsset();
                ca.setCustodian( i < 2 ? patronID : null);  // first two have custodian
                ca = EJBHelper.update(ca);
            }

            assertEquals("wrong number of copies with this custodian", 2, Copy.findByCustodian(patronID).size());

        } finally {
            setup.remove(bib);
        }
    }

    //------------------------------------------------------------------------
    public void testFindByCustodianForSite() throws Exception {
        Long siteID = setup.getSiteID();
        TestAsset bib = TestAsset.getInstance();
        Long[] copyID = new Long[5];

        try {
            setup.trackAdds();
            TestPatron p = TestPatron.getInstance();
            setup.add(p);
            setup.add(bib);

            // add a second library site and associate the patron with it
            TestSiteLibrary s1 = new TestSiteLibrary();
            setup.add(s1);
            TestSitePatron sp = TestSitePatron.getInstance(p.getPatronID());
            sp.add(s1.getSiteID(), setup.getConnection());

            Copy copy = null;
            for (int i = 0; i < copyID.length ; i++) {
                copy = Copy.create(siteID, bib.getBibID(), RandomHelper.getBarcodeCopy(), null);
                copyID[i] = copy.getCopyID();
                CopyAsset ca = copy.getCopyAsset();
                ca.setCustodian( i < 2 ? p.getPatronID() : null);  // first two have custodian
                ca = EJBHelper.update(ca);
            }

            assertEquals("wrong number of copies with this custodian", 2, Copy.findByCustodianForSite(p.getPatronID(), siteID).size());
            // The patron is linked to s1, but none of its copies are there, so the site filter
            // yields 0.
            assertEquals("wrong number of copies with this custodian", 0, Copy.findByCustodianForSite(p.getPatronID(), s1.getSiteID()).size());

        } finally {
            setup.removeAdds();
            setup.remove(bib);
        }
    }

    //------------------------------------------------------------------------
    public void testFindByBibAndCategory() throws Exception {
        TestCategory kittyKat = TestCategory.getInstance();
        TestCategory kittyKat2 = TestCategory.getInstance();
        TestBibAndCopy bibCopy1 = new TestBibAndCopy();
        TestBibAndCopy bibCopy2 = new TestBibAndCopy();

        try {
            setup.trackAdds();
            setup.add(kittyKat);
            setup.add(kittyKat2);
            setup.add(bibCopy1);
            kittyKat.attachCopy(bibCopy1);
            kittyKat2.attachCopy(bibCopy1);

            setup.add(bibCopy2);
            kittyKat.attachCopy(bibCopy2);
            kittyKat2.attachCopy(bibCopy2);

            // Asking for bibCopy1's bib with the first category returns bibCopy1's copy alone, not
            // bibCopy2's copy in the same category.
            Collection c = Copy.findByBibAndCategory(bibCopy1.getBibID(), kittyKat.getCategoryID());
            assertEquals("# of copies found", 1, c.size());
            Iterator iter = c.iterator();
            Copy rj = (Copy) iter.next();
            assertEquals("copyID", bibCopy1.getCopyID(), rj.getCopyID());

        } finally {
            setup.removeAdds();
        }
    }

    //------------------------------------------------------------------------
    public void testCallNumber() throws Exception {
        Copy copy = null;

        try {
            copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode", null);
            copy.setCallNumber("");
            // A blank call number gives a blank sortable form, not null.
            assertEquals("BadSortable call number when blank", "", copy.getSortableCallNumber());

            copy.setCallNumber("fic 985.987");
            // "fic 985.987": the prefix is upper-cased to "FIC" and the number becomes the Dewey
            // value.
            assertEquals("Call Number Prefix", "FIC", copy.getCallNumberPrefix());
            assertEquals("Dewey", new BigDecimal( "985.987" ), copy.getDeweyNumber());

            copy.setCallNumber("985.987 DORK");
            // "985.987 DORK": a leading number is not a prefix, so the prefix is null while the
            // Dewey value is still read.
            assertEquals("Call Number Prefix", null, copy.getCallNumberPrefix());
            assertEquals("Dewey", new BigDecimal( "985.987" ), copy.getDeweyNumber());

            copy.setCallNumber("  FIC");
            // Leading spaces are trimmed: "  FIC" is stored as "FIC", becomes the prefix, and the
            // sortable form is "FIC" padded with spaces.
            assertEquals("Call Number", "FIC", copy.getCallNumber());
            assertEquals("Call Number Prefix", "FIC", copy.getCallNumberPrefix());
            assertEquals("Sortable Call Number", "FIC                 ", copy.getSortableCallNumber());


        } finally {
            EJBHelper.removeNoThrow(copy);
        }
    }

    /**
     * The test passes when both creates succeed: the barcode "DUP" is accepted once under a
     * library bib and once under a textbook bib at the same site.
     */
    public void testDuplicateBarcodeOnBibAndTextbook() throws Exception {
        Long siteID = CopyTest.setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook text = new TestTextbook();
        Copy bibCopy = null;
        Copy textCopy = null;
        try {
            CopyTest.setup.addBib(siteID, bib);
            CopyTest.setup.addBib(siteID, text);
            // adding a copy to a bib
            bibCopy = Copy.create(siteID, bib.ID, "DUP", CopyTest.setup.getCircTypeRegular(siteID));
            // adding a ccpy to atextbook
            textCopy = Copy.create(siteID, text.ID, "DUP", CopyTest.setup.getCircTypeRegular(siteID));
        } finally {
            EJBHelper.removeNoThrow(textCopy);
            EJBHelper.removeNoThrow(bibCopy);
            TestBibHelper.removeBib(text);
            TestBibHelper.removeBib(bib);
        }
    }


     /**
      * Reads one Copy row and compares chosen columns with a map of expected values keyed by
      * upper-case column name. Only keys present in the map are checked, and a null value means
      * the column must be NULL.
      */
     public static void validateCopyData(
        Connection  conn,
        Long        copyID,
        HashMap     fieldsToCheck )
        throws Exception {
        PreparedStatement       stmt = null;
        ResultSet               rs = null;

        try {
            // Many columns are selected, but only the ones passed to the checkColumnValue helpers
            // below are compared.
            stmt = conn.prepareStatement( 

                "SELECT SITEID, BIBID, STATUS, DATEWITHDRAWN,"
                +" CIRCTYPEID, COPYBARCODE, SORTABLECOPYBARCODE, CALLNUMBER, CALLNUMBERPREFIX,"
                +" DEWEYNUMBER, SORTABLECALLNUMBER, "
                +" CREATED, UPDATED, ACQUIRED, PRICE, REPLACEMENTCOST,"
                // call-out-in
                +" PATRONID, DATEOUT, DATEDUE, DATERETURNED, DATEOFNOTICE, RENEWALCOUNT,"
                +" TEMPORARY, HIDEFROMPATRON FROM COPY WHERE COPYID = ?" );

            stmt.setLong( 1, copyID.longValue() );
            rs = stmt.executeQuery();
            // A missing row is reported as a BaseException instead of a set of null comparisons.
            if( !rs.next() )
                throw new BaseException( "Row does not exist" );    

            // The compared columns are SITEID, BIBID, CIRCTYPEID, DEWEYNUMBER,
            // SORTABLECOPYBARCODE, CALLNUMBER, CALLNUMBERPREFIX, SORTABLECALLNUMBER and
            // HIDEFROMPATRON. SITEID is checked twice, which changes nothing.
            checkColumnValueId( rs, "SITEID", fieldsToCheck );
            checkColumnValueId( rs, "BIBID", fieldsToCheck );
            checkColumnValueId( rs, "CIRCTYPEID", fieldsToCheck );
            checkColumnValueId( rs, "SITEID", fieldsToCheck );
            checkColumnValueBigDecimal( rs, "DEWEYNUMBER", fieldsToCheck );
            checkColumnValueString( rs, "SORTABLECOPYBARCODE", fieldsToCheck );
            checkColumnValueString( rs, "CALLNUMBER", fieldsToCheck );
            checkColumnValueString( rs, "CALLNUMBERPREFIX", fieldsToCheck );
            checkColumnValueString( rs, "SORTABLECALLNUMBER", fieldsToCheck );
            checkColumnValueBooleanFromInteger( rs, "HIDEFROMPATRON", fieldsToCheck );

        } // try
        catch( SQLException ex ) {
           // SQL errors and BaseExceptions are wrapped. JUnit assertion failures are Errors, so
           // they pass through unwrapped with their own message.
           throw new BaseException( "Failure within validateCopyData", ex );
        } catch( BaseException ex ) {
            throw new BaseException( "Fail in  validateCopyData", ex );
        } finally {
            DbUtilCommon.closeNoThrow( rs ); 
            DbUtilCommon.closeNoThrow( stmt );
        }

    }

    /**
     * Compares an ID column with the map's Long. The driver's object is cast to Integer and
     * widened, so a column returned as another type raises ClassCastException. Example: a stored
     * 42 read as Integer 42 becomes Long 42L and equals the expected 42L.
     */
    public static void checkColumnValueId(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception {
        if( fieldsToCheck.containsKey( columnName ) ){
            Long refID = ( Long ) fieldsToCheck.get( columnName );
            Object tDbID = rs.getObject( columnName );
            // the column is read as an Integer and widened to Long
            Long   dbID = ( tDbID != null )?
                (new Long (((Integer) tDbID).longValue())) : null;

            if(refID == null )
                assertNull( columnName +" should be null", dbID );
            else
                assertEquals( columnName +" is invalid", refID, dbID );
        }
    }

    /**
     * Compares a string column exactly: trailing spaces and case count.
     */
    public static void checkColumnValueString(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception {
        if( fieldsToCheck.containsKey( columnName ) ){
            String refStr = ( String ) fieldsToCheck.get( columnName );
            Object tDbStr = rs.getObject( columnName );
            String   dbStr = ( tDbStr != null )? ((String) tDbStr) : null;                           

            if(refStr == null )
                assertNull( columnName +" should be null", dbStr );
            else
                assertEquals( columnName +" is invalid", refStr, dbStr );
        }    
    }

    /**
     * Maps an integer flag column to Boolean: any nonzero value is TRUE and 0 is FALSE. A stored 1
     * matches an expected Boolean.TRUE.
     */
    public static void checkColumnValueBooleanFromInteger(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception {
        if( fieldsToCheck.containsKey( columnName ) ){
            Boolean ref = ( Boolean ) fieldsToCheck.get( columnName );
            Object tDb = rs.getObject( columnName ) ;
            Boolean db = ( tDb == null )? null :
                (((( (Integer) tDb).intValue() ) != 0 )? Boolean.TRUE : Boolean.FALSE) ;

            if(ref == null )
                assertNull( columnName +" should be null", db );
            else
                assertEquals( columnName +" is invalid", ref, db );
        }    
    }


    /**
     * Compares a decimal column as float with zero tolerance, so 123.72 and 123.7200 match despite
     * their different scales. If a value is expected but the column is NULL, floatValue on the
     * null reference throws NullPointerException.
     */
    public static void checkColumnValueBigDecimal(
        ResultSet rs,
        String columnName,
        HashMap fieldsToCheck ) throws Exception {
        if( fieldsToCheck.containsKey( columnName ) ){
            BigDecimal refNumber = ( BigDecimal ) fieldsToCheck.get( columnName );
            BigDecimal deweyNumber = rs.getBigDecimal( columnName );
            if(refNumber == null )
                assertNull( columnName +" should be null", deweyNumber );
            else
                assertEquals( columnName +" is invalid", refNumber.floatValue() , deweyNumber.floatValue(), 0.0F );
        }

    }

    /**
     * Test that a renewal count set to zero is stored as zero
     * @throws Exception
     */
    public void testRenewalCountSetToZero() throws Exception {
        Copy copy = null;      
        BibAndCopyID bibCopy = null;

        bibCopy = TestBibAndCopyHelper.addBibAndCopy( setup.getSiteID(),
                                                      "Test Renewal Count",
                                                      "Jon Tester",
                                                      2,
                                                      "T 18348143",
                                                      "FIC CALL" );
        copy = Copy.findByPrimaryKey( bibCopy.copyID );
        copy.setRenewalCount( 0L );
        // The check runs straight after the setter, with no EJBHelper.update in between.
        assertEquals("Renewal count should not be NULL", 1L,
                     DbUtilCommon.getQueryCount( setup.getConnection(),
                                     "SELECT COUNT(*) FROM Copy WHERE CopyID=" + bibCopy.copyID + " AND RenewalCount=0") );
    }

    /**
     * A trailing space in a non-classic barcode is kept in both the display and sortable forms, on
     * create and on a later setCopyBarcode. "3085700005136 " is 13 digits plus a space.
     */
    public void testDocument852withTrailingSpaceBarcodeIsStrippedShouldNotBe()
        throws Exception {
        Copy copy = null;
        TestBib bib = new TestBib();



        try {
            setup.trackAdds();
            setup.add( bib );

            // the trailing space of the barcode is kept
            copy = Copy.create(setup.getSiteID(), bib.ID, "3085700005136 ", null);
            assertEquals( "Sortable barcode wrong", "3085700005136 ", copy.getSortableCopyBarcode());
            assertEquals( "Displayable barcode wrong", "3085700005136 ", copy.getCopyBarcode() );
            copy.setCopyBarcode("3085700005154 ");
            assertEquals( "Sortable barcode wrong", "3085700005154 ", copy.getSortableCopyBarcode());
            assertEquals( "Displayable barcode wrong", "3085700005154 ", copy.getCopyBarcode() );

        } finally {
           setup.removeAdds();
        }
    }


    /**
     * The display and sortable forms of barcodes, and rejection of a duplicate sortable barcode.
     * For classic barcodes in these cases, the number is zero-padded after the letter: "T 5" sorts
     * as "T0000005".
     */
    public void testSortableBarcode() throws Exception {
        Copy copy = null;
        Copy copy2 = null;

        Long bibID = null;

        try {
          bibID = EntityTestSetup.addBib(setup.getSiteID(), "Hi",
                                         "Hi", 2);
          copy = Copy.create(setup.getSiteID(), bibID,"T 5", null );
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // Extra spaces normalise away: "T    5" displays as "T 5" and sorts like "T 5".
          copy.setCopyBarcode("T    5");
          copy = EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // Lower case and a missing space normalise the same way: "t5" becomes "T 5".
          copy.setCopyBarcode("t5");
          copy = EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T0000005", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T 5", copy.getCopyBarcode() );

          // A non-classic barcode is upper-cased in both forms.
          copy.setCopyBarcode("poop");
          copy = EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "POOP", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "POOP", copy.getCopyBarcode() );

          // A semicolon stops classic parsing, so "T;5" is kept as typed in both forms.
          copy.setCopyBarcode("T;5");
          copy = EJBHelper.update(copy);
          assertEquals( "Sortable barcode wrong", "T;5", copy.getSortableCopyBarcode());
          assertEquals( "Displayable barcode wrong", "T;5", copy.getCopyBarcode() );

          try {
              // A second copy with "T;5" has the same sortable barcode, so create must throw. The
              // fail() inside the try raises an Error, which the catch does not swallow.
              copy2 = Copy.create(setup.getSiteID(), bibID,"T;5", null );
              fail("Duplicate sortable barcodes are NOT allowed");
          } catch (Exception e) {
              // Good
          }
        } finally {
          EJBHelper.removeNoThrow(copy);
          EJBHelper.removeNoThrow(copy2);
          TestBibHelper.removeBib( bibID);
        }
    }



    /**
     * A null call number is stored as NULL, and the derived CallNumberPrefix column is set to NULL
     * with it.
     */
    public void testNullStringValueToDb() throws Exception {
        Copy copy = null;
        Long bibID = null;
        long count;
        Connection conn = null;

        try {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), "Hi", "Hi", 2 );
            copy = Copy.create( setup.getSiteID(), bibID,"T 5", null );
            copy.setCallNumber(null);
            conn = setup.getConnection();
            count = DbUtilCommon.getQueryCount(
                conn,
                "SELECT Count(*) FROM Copy WHERE CallNumber IS NULL AND CopyID = " + copy.getCopyID() );
            assertEquals("CallNumber not properly set to null", 1L, count);
            count = DbUtilCommon.getQueryCount(
                conn,
                "SELECT Count(*) FROM Copy WHERE CallNumberPrefix IS NULL AND CopyID = " + copy.getCopyID() );
            assertEquals("CallNumberPrefix not properly set to null", 1L, count);
        } finally {
          EJBHelper.removeNoThrow(copy);
          TestBibHelper.removeBib( bibID);
        }
    }

    /**
     * Changes made with raw SQL on the setup connection are seen by the entity after its cache
     * entry is invalidated: status 200 read back equals STATUS_LOST, and the patron ID is gone.
     */
    public void testTransactionModel() throws Exception {
        BibAndCopyID bibCopy = null;
        TestPatron tp = TestPatron.getInstance();
        Copy copy = null;
        try {

            CopyTest.setup.add(tp);

            bibCopy = TestBibAndCopyHelper.addBibAndCopy( CopyTest.setup.getSiteID(),
                                                          "Test Transactions",
                                                          "Jon and Sam",
                                                          2,
                                                          "T 1928390",
                                                          "FIC CALL" );

            copy = Copy.findByPrimaryKey( bibCopy.copyID );
            copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            copy.setPatronID( tp.getPatronID() );
            // The copy is first checked out to the patron through the entity, so the SQL below has
            // to overwrite both fields.
            copy = EJBHelper.update(copy);
            Statement stmt = null;
            try {
                String query =
                    "UPDATE Copy"
                    +" SET patronID = NULL, status = 200"
                    +" WHERE copyID = " + bibCopy.copyID;
                stmt = CopyTest.setup.getConnection().createStatement();
                stmt.execute( query );
                // Without invalidating this copy's cache entry, the find below could return the
                // checked-out bean saved just before.
                EJBHelper.invalidateEntityCache( Copy.class, bibCopy.copyID );
            } finally {
                DbUtilCommon.closeNoThrow( stmt );
            }
            // The patron is removed before the re-find, so the copy must not depend on the patron
            // row still existing.
            CopyTest.setup.remove(tp);
            copy = Copy.findByPrimaryKey( copy.getCopyID() );
            assertEquals("Status should be lost", CopySpecs.STATUS_LOST, copy.getStatus() );
            assertNull("PatronID should be null", copy.getPatronID());
        } finally {
            if( copy != null ) {
                // The entity is reset to available with no patron before the bib and copy are
                // removed.
                copy.setStatus(CopySpecs.STATUS_AVAILABLE);
                copy.setPatronID( null );
            }
            TestBibAndCopyHelper.removeBibAndCopy( bibCopy );
            CopyTest.setup.remove( tp );
        }
    }

    /**
     * Tracks SiteBib.CopyID, the copy a site shows for a title, as copies are added: checked-out
     * copies, then a lost copy, then copies at two more sites. Each site keeps its own choice.
     */
    public void testUpdateHitListCopy() throws Exception {
        Long siteID = CopyTest.setup.getSiteID();
        Connection conn = CopyTest.setup.getConnection();
        BibAndCopyID bibCopy = null;
        Long secondCopy = null;
        Long thirdCopy = null;
        ConfigSite   altSite = null;
        ConfigSite   altSite1 = null;
        Long   altCopyID = null;
        Long   altCopyID1 = null;
        TestPatron tp = TestPatron.getInstance();
        try{
            CopyTest.setup.add(tp);
            // adding bib and default local copy to the bib
            bibCopy = TestBibAndCopyHelper.addBibAndCheckedOutCopy( siteID,
                                                      "Local Title Local Copy",
                                                      "Sam Fieldfare",
                                                      2,
                                                      "T 185043",
                                                      "FIC RB",
                                                      tp.getPatronID(),
                                                      TimestampHelper.getNextWeek(),
                                                      TimestampHelper.getNow());
            // check default localcopy is indeed in    
            assertEquals( "Default Copy", 1L,
                                  DbUtilCommon.getQueryCount(
                                  conn,
                                  "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" +bibCopy.copyID ) );


            // adding second local copy
            secondCopy  = TestCopyHelper.addCheckedOutCopy(
                                                    siteID, bibCopy.bibID, "T 185044","FIC BR",
                                                    tp.getPatronID(),
                                                    TimestampHelper.getNextWeek(), // due
                                                    TimestampHelper.getNow()       // out
                                                    );
            // After a second checked-out copy is added, SiteBib points at the second copy.
            assertEquals( "New Default Copy", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );

            // adding a lost copy
            thirdCopy = TestCopyHelper.addLostCopy(
                                        siteID, bibCopy.bibID, "T 185045",
                                        "FIC RB");

             // Adding a lost copy leaves the choice on the second copy.
             assertEquals( "default copy should remain", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );

            // let's add copy to another site
            altSite = ConfigSiteSpecs.createInstance( "Remote Site" +RandomHelper.getChars(5), 
                                                      RandomHelper.getChars( 10 ) );
            // The new site needs a default circulation type before copies can be added there.
            altSite.setDefaultCircTypeID( TestCircType.addCircType( altSite.getSiteID(),
                                                                    "Student" ) );
            altSite = EJBHelper.update( altSite );
            // The bib must be attached to the site before a copy of it is added there.
            TestBibHelper.attachSiteToBib( bibCopy.bibID, altSite.getSiteID() );
            // adding localcopy
            altCopyID = TestCopyHelper.addCopy(altSite.getSiteID(), bibCopy.bibID,
                                               "T 1234098", "FIC LB" );
            // main site should still have his local holding
            assertEquals( "main site should retain local holding", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );
            // alt site must have correct local holdings
            assertEquals( "alt site should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID ) );
            // ok, creating another site
            altSite1 = ConfigSiteSpecs.createInstance( "Remote Site" +RandomHelper.getChars(5), RandomHelper.getChars( 10 ) );
            altSite1.setDefaultCircTypeID( TestCircType.addCircType( altSite1.getSiteID(), "Student" ) );
            altSite = EJBHelper.update( altSite );
            altSite1 = EJBHelper.update( altSite1 );
            TestBibHelper.attachSiteToBib( bibCopy.bibID, altSite1.getSiteID() );
            // we add copy to second site
            altCopyID1 = TestCopyHelper.addCopy(altSite1.getSiteID(), bibCopy.bibID,
                                               "T 1234098", "FIC LB" );
            // main site should still have his local holding
            assertEquals( "main site should retain local holding", 1L,
                                DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+siteID+" AND BibID="+bibCopy.bibID + " AND CopyID=" + secondCopy ) );
            // make sure, that first alt site has its copy
            assertEquals( "alt site should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                           conn,
                                                           "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID ) );
            // alt site 1 must have correct local holdings
            assertEquals( "alt site 1 should retain local holding", 1L,
                          DbUtilCommon.getQueryCount(
                                                       conn,
                                                       "SELECT COUNT(*) FROM SiteBib WHERE SiteID="+altSite1.getSiteID()+" AND BibID="+bibCopy.bibID + " AND CopyID=" + altCopyID1 ) );



        } finally {
            TestCopyHelper.removeCopy(  altCopyID );
            TestCopyHelper.removeCopy(  altCopyID1 );
            TestCopyHelper.removeCopy( thirdCopy );
            TestCopyHelper.removeCopy(  secondCopy );
            TestBibAndCopyHelper.removeBibAndCopy( bibCopy);
            CopyTest.setup.remove( tp );     
        }
    }

    /**
     * testTriggerBetween2Connections.
     * 
     * Verify that the SiteBib trigger results are also seen on a second connection.
     */
    public void testTriggerBetween2Connections() throws Exception {
        Long bibID = null;
        Long copyID1 = null;
        Long copyID2 = null;
        Connection connA = CopyTest.setup.getConnection();
        Connection connB =null;
        Statement stmtA = null;
        Statement stmtB = null;

        // Declared outside the loop so the round reached stays in scope after the loop ends.
        int i = -1;

        try {
            bibID = setup.addBib( CopyTest.setup.getSiteID() , RandomHelper.getChars(10), RandomHelper.getChars(10), 2 );
            // Two copies of one bib with random barcodes; their call numbers differ ("BBB" and
            // "AAA").
            copyID1 = TestCopyHelper.addCopy( CopyTest.setup.getSiteID(), bibID, RandomHelper.getChars(10), "BBB" );
            copyID2 = TestCopyHelper.addCopy( CopyTest.setup.getSiteID(), bibID, RandomHelper.getChars(10), "AAA" );
            String queryCheckedOut = "UPDATE Copy SET Status = 100 WHERE CopyID = " + copyID2;
            String queryAvailable = "UPDATE Copy SET Status = 0 WHERE CopyID = " + copyID2;

            // A second, separately opened connection; closed in finally because the fixture does
            // not own it.
            connB = DbUtil.getCircCatAdminConnectionForTesting();
             stmtA = connA.createStatement();
             stmtB = connB.createStatement();

             // The same update-and-check pair is repeated 100 times, so a check that succeeds only
             // some of the time still fails the run.
             for( i =0; i < 100; i++ ) {
                 stmtA.execute( queryAvailable );
                 // Waits for the helper's offline circulation statistics before each check.
                 TestStatHelper.waitForOfflineCirculationStats();
                 assertEquals( "Check trigger on the same connection as the execute", 1L,
                 DbUtilCommon.getQueryCount( connA, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = "  + CopyTest.setup.getSiteID() + " AND BibID = " + bibID
                         + " AND CopyID = " + copyID2 ) );


                  stmtA.execute( queryCheckedOut );
                 TestStatHelper.waitForOfflineCirculationStats();
                 // Copy 2 now has status 100, so SiteBib must name copy 1; this time the row is
                 // read through the second connection.
                 assertEquals( "Check trigger on the same connection as the execute", 1L,
                         DbUtilCommon.getQueryCount( connB, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = "  + CopyTest.setup.getSiteID() + " AND BibID = " + bibID
                                 + " AND CopyID = " + copyID1 ) );
             }
        } finally {
            TestCopyHelper.removeCopy( copyID1);
            TestCopyHelper.removeCopy( copyID2 );
            TestBibHelper.removeBib( bibID );
            DbUtilCommon.closeNoThrow( stmtA );
            DbUtilCommon.closeNoThrow( stmtB );
            DbUtilCommon.closeNoThrow( connB );
        }
    }

    /**
     * A copy created at a site before its bib is attached there is still recorded in SiteBib once
     * the bib is attached.
     */
    public void testAddCopyUpdatesSiteBib() throws Exception {
        Copy copy = null;
        Long bibID = null;
        Long siteID = CopyTest.setup.getSiteID();
        Long addedSiteID = null;
        Long testSiteID = null;

        try {
            bibID = setup.addBib(siteID, "Test Add Copy", 
                "Update Hitlist", 2);
            addedSiteID = TestSiteHelper.addSite("Test Add Copy Updates SiteBib" + 
                RandomHelper.getChars(3));
            testSiteID = addedSiteID;
            // The copy is created first and the site attached afterwards, so the SiteBib row must
            // be filled from a copy that already exists.
            copy = CopySpecs.createInstance(testSiteID , bibID, "T 6673473");
            TestBibHelper.attachSiteToBib(bibID, testSiteID);

            String findQuery = "SELECT COUNT(*) FROM SiteBib WHERE BibID = " + bibID +
                " AND SiteID = " + testSiteID + " AND CopyID = " + copy.getCopyID();
            assertEquals("SiteBib should be up to date", 1L,
                DbUtilCommon.getQueryCount(setup.getConnection(), findQuery));
        } finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);
            EntityTestSetup.removeSiteBackDoor(addedSiteID);
        }
    }


    /**
     * @testRequirement A copy's temporary flag must follow its bib's library:
     * copies of a temporary library are temporary, both existing and newly created ones.
     */
    public void testIsTemporaryTrigger() throws Exception {
        BibMaster bm = null;
        Copy c = null;
        Copy c2 = null;
        try {
            bm = BibMaster.createBibMaster();

            // Test that the trigger works for CREATE COPY statements
            c = Copy.create(setup.getSiteID(), bm.getBibID(), "T 111", null);
            // A new bib's library is not temporary, so neither is its first copy.
            assertFalse("temporary", c.isTemporary());

            // Now set the library as temporary
            bm.getBibLibrary().setTemporary(true);
            EJBHelper.update(bm.getBibLibrary());

            // Wait briefly before reading the copy back.
            Thread.sleep(100L);

            // Reload the copy; it should now be temporary
            c = Copy.findByPrimaryKey(c.getCopyID());
            // The copy is re-found so the flag is read again after the library change, not taken
            // from the bean created before it.
            assertTrue("temporary", c.isTemporary());

            // Create another copy
            c2 = Copy.create(setup.getSiteID(), bm.getBibID(), "T 192083", null);
            // A copy created after the change is temporary from the start.
            assertTrue("temporary", c2.isTemporary());
        } finally {
            if (c2 != null) {
                TestCopyHelper.removeCopy(c2.getCopyID());
            }
            if (c != null) {
                TestCopyHelper.removeCopy(c.getCopyID());
            }
            if (bm != null) {
                TestBibHelper.removeBib(bm.getBibID());
            }
        }
    }

    /**
     * @testRequirement Inserting, updating or deleting a Copy of a textbook must not
     * change the hitlist CopyID in SiteBib.
     */
    public void testBestHitlistTriggerIgnoredForTextbooks() throws Exception {
        TestTextbook textbook = new TestTextbook();
        Long siteID = setup.getSiteID();
        Copy copy = null;

        Connection conn = setup.getConnection();
        String COUNT_QUERY = "SELECT count(*) FROM SiteBib WHERE CopyID = ";
        String UPDATE_QUERY = "UPDATE SiteBib SET CopyID = null WHERE BibID = ";

        try {
            // Insert MARC and SiteBib records for the textbook.
            setup.addBib(siteID, textbook);

            // Insert a copy
            copy = Copy.create(siteID, textbook.ID, RandomHelper.getBarcode(14), null);

            // The siteBib.CopyID should still be null
            long count = DbUtilCommon.getQueryCount(conn, COUNT_QUERY + copy.getCopyID());
            // Right after the insert no SiteBib row points at the new copy.
            assertEquals("Copy insert should not have updated siteBib", 0, count);

            // Now set siteBib.CopyID to null.
            DbUtilCommon.executeUpdate(conn, UPDATE_QUERY + copy.getBibID());

            // Update the copy
            copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);

            // The siteBib.CopyID should still be null
            count = DbUtilCommon.getQueryCount(conn, COUNT_QUERY + copy.getCopyID());
            assertEquals("Copy update should not have updated siteBib", 0, count);

            // Now set the siteBib.CopyID to the copyID.
            Long copyID = copy.getCopyID();
            // The column is set to the copy by hand, so the delete below would have to clear it
            // for the count to change.
            DbUtilCommon.executeUpdate(conn, "UPDATE SiteBib SET CopyID = " + copyID +
                    " WHERE BibID = " + copy.getBibID());

            // Delete the copy
            EJBHelper.delete(copy);

            // The siteBib.CopyID should still be the copyID
            count = DbUtilCommon.getQueryCount(conn, COUNT_QUERY + copyID);
            // The SiteBib row still points at the deleted copy's ID after the delete.
            assertEquals("Copy delete should not have updated siteBib", 1, count);
        } finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(textbook);
        }
    }

    /**
     * @testRequirement When the hitlist copy of a SiteBib is removed, SiteBib.CopyID must
     * move to another copy of that site, or become null if the site has no other copies.
     *
     * @testStrategy Add a bib and copy at the main site and remove the copy.  Then add two
     * sites, a bib and copy at site 1, a patron at site 1 and a second, checked-out copy at
     * site 1.  Remove the first copy and check the second becomes the hitlist copy while
     * site 2 never references either copy.  Cleanup title on copy delete is turned off
     * on the sites.
     */
    public void testRemoveHitlistCopy() throws Exception {

        Connection conn = setup.getConnection();

        ConfigSite altSite1 = null;
        ConfigSite altSite2 = null;
        BibAndCopyID bibCopyMain = null;
        BibAndCopyID bibCopy = null;
        Long secondCopyID = null;

        TestPatron tp = TestPatron.getInstance();

        Long siteID = setup.getSiteID();

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        // The main site's cleanup-on-delete setting is turned off for the test and put back in
        // finally.
        boolean oldSite1 = cs.isCleanupTitleOnCopyDelete();

        TestRole role1 = TestRole.getInstance();
        TestRole role2 = TestRole.getInstance();

        try {
            //Set cleanup title on CopyDelete to false
            cs.setCleanupTitleOnCopyDelete(false);
            cs = EJBHelper.update(cs);        

            bibCopyMain = 
                TestBibAndCopyHelper.addBibAndCopy(siteID, "Test Remove Last Becomes Null", "Alex Sample", 2, "T 1373732", "FIC RR");
            // The main site's copy should be the hitlist copy.
            assertEquals("Main site should a copy as hitlist copy", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + siteID +
                    " AND BibID=" + bibCopyMain.bibID + " AND CopyID=" + bibCopyMain.copyID));


            // With the main site's only copy removed and cleanup off, the SiteBib row stays and
            // its CopyID becomes NULL.
            TestCopyHelper.removeCopy(bibCopyMain.copyID);
            // With its only copy removed, the main site's hitlist copy should be null.
            assertEquals("Main site should be null", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + siteID +
                    " AND BibID=" + bibCopyMain.bibID + " AND CopyID IS NULL"));    

            // bibCopyMain's copy no longer exists.
            bibCopyMain.copyID = null;


            // Create a site for library 1.
            altSite1 = 
                ConfigSiteSpecs.createInstance(
                    "Site 1 testing remove hitlist copyid" + RandomHelper.getChars(5),	RandomHelper.getChars(10));

            //Add the site to role1
            role1.add(altSite1.getSiteID(), conn);

            // Each new site gets a default patron type, circulation type and role; role1 is linked
            // to the site first, because the site names it as its default role.
            altSite1.setDefaultPatronTypeID(TestPatronType.addPatronType(altSite1.getSiteID(),"STUDENT"));
            altSite1.setDefaultCircTypeID(TestCircType.addCircType(altSite1.getSiteID(),"REGULAR"));
            altSite1.setDefaultRoleID(role1.getRoleID());

            //Set cleanup title on CopyDelete to false
            altSite1.setCleanupTitleOnCopyDelete(false);

            // The first site is saved here and again below, together with the second site.
            altSite1 = EJBHelper.update(altSite1);

            // Create a site for library 2.
            altSite2 = 
                ConfigSiteSpecs.createInstance(
                    "Site 2 testing remove hitlist copyid" + RandomHelper.getChars(5),	RandomHelper.getChars(10));

            //Add the site to role2
            role2.add(altSite2.getSiteID(), conn);

            altSite2.setDefaultPatronTypeID(TestPatronType.addPatronType(altSite2.getSiteID(),"STUDENT"));
            altSite2.setDefaultCircTypeID(TestCircType.addCircType(altSite2.getSiteID(),"REGULAR"));
            altSite2.setDefaultRoleID(role2.getRoleID());

            //Set cleanup title on CopyDelete to false
            altSite2.setCleanupTitleOnCopyDelete(false);

            altSite1 = EJBHelper.update(altSite1);
            altSite2 = EJBHelper.update(altSite2);

            // Add a bib and copy at site 1.
            bibCopy = 
                TestBibAndCopyHelper.addBibAndCopy(altSite1.getSiteID(), "Test Remove Hitlist Copy", "Alex Sample", 2, "T 17439837", "FIC RR",
                        0L);

            // Add patron to site1...just to complicate issues.
            setup.add(tp, altSite1.getSiteID());

            // Add a second, checked-out copy at site 1
            secondCopyID = TestCopyHelper.addCheckedOutCopy(altSite1.getSiteID(), bibCopy.bibID, "T 1834739", "FIC RR", tp.getPatronID(), 
                    TimestampHelper.getNow(), TimestampHelper.getNextWeek());

            // Site 1 should hold the first copy as hitlist copy; site 2 should not reference it.
            assertEquals("Site 1 should have the first copy as hitlist copy", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite1.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + bibCopy.copyID));
            // Site 2 never held a copy of this bib, so its SiteBib rows must not name either copy.
            assertEquals("Site 2 should not have reference to copy is sitebib", 0, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite2.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + bibCopy.copyID));

            // Removing the current choice makes SiteBib for site 1 move to the remaining copy.
            TestCopyHelper.removeCopy(bibCopy.copyID);

            // The second copy should now be site 1's hitlist copy; site 2 should not reference it.
            assertEquals("Site 1 should have the second copy as hitlist copy", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite1.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + secondCopyID));
            assertEquals("Site 2 should not have reference to copy is sitebib", 0, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite2.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + secondCopyID));

        } finally {
            cs.setCleanupTitleOnCopyDelete(oldSite1);
            cs = EJBHelper.update(cs);

            TestCopyHelper.removeCopy(secondCopyID);

            TestBibAndCopyHelper.removeBibAndCopy(bibCopyMain);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);

            setup.remove(tp);
            setup.remove(role1);
            setup.remove(role2);
            if (altSite1 != null) {
                setup.removeSiteBackDoor(altSite1.getSiteID());
            }
            if (altSite2 != null) {
                setup.removeSiteBackDoor(altSite2.getSiteID());
            }
        }
    }


    /**
     * @testRequirement Verifies that a too long barcode is rejected and that the call number,
     * Description 1-3, Enumeration 1-3, Copy Number, Funding Source, Overflow 852, Vendor and
     * Sublocation are truncated.  Desc 1-3 and Enum 1-3 are truncated at 20 characters, Copy Number
     * at 6, call number, Funding Source, Vendor and Sublocation at 30, and Overflow 852 at 1000.
     * @testStrategy Create and insert a copy record into the database with the fields set longer
     * than above. Verify that the fields that should have been truncated were.
     */
    public void testTruncateFieldsForLibrary() throws Exception{    
        Copy copy = null;
        Long bibID = null;
        Long siteID = setup.getSiteID();
        // A random 14-character barcode, the largest length create accepts; this local hides the
        // class field of the same name.
        final String COPY_BARCODE = RandomHelper.getBarcode(14);

        try{


            bibID = setup.addBib(siteID, 
                RandomHelper.getTitle(), 
                    RandomHelper.getAuthorFML(), 2);

            //Test barcode validation - should validate on the server level b/c created too large of a barcode.
            try {
                // A 52-character barcode is rejected at create with CreateException rather than
                // cut to length.
                Copy.create(siteID, bibID, 
                    RandomHelper.getBarcodeCopyLongerThan14(new Integer(52)), null);
                fail("Should have thrown an BarcodeValidationException.  Barcode to long.");
            }  catch (CreateException e) {    		
            }


            copy = Copy.create(siteID, bibID, COPY_BARCODE, null);
            copy.setCallNumber(RandomHelper.getChars(50));
            // The call number is saved through the Copy entity; the remaining fields go through
            // the CopyLibrary value object.
            copy = EJBHelper.update(copy);

            CopyLibraryVO clv = copy.getCopyLibraryValue();
            clv.setDescription1(RandomHelper.getChars(50));
            clv.setDescription2(RandomHelper.getChars(50));
            clv.setDescription3(RandomHelper.getChars(50));
            clv.setEnumeration1(RandomHelper.getChars(50));
            clv.setEnumeration2(RandomHelper.getChars(50));
            clv.setEnumeration3(RandomHelper.getChars(50));
            clv.setCopyNumber(RandomHelper.getChars(50));
            clv.setFundingSource(RandomHelper.getChars(50));
            clv.setOverflow852(RandomHelper.getChars(1200));
            clv.setVendor(RandomHelper.getChars(50));
            clv.setSublocation(RandomHelper.getChars(50));

            // Only the value object is saved; the copy is re-found by key so the asserts read the
            // stored lengths.
            clv = EJBHelper.update(clv);        

            copy = Copy.findByPrimaryKey(clv.getCopyID());

            assertEquals("Barcode Length", 14, copy.getCopyBarcode().length());
            assertEquals("Call Number Length", 30, copy.getCallNumber().length());
            assertEquals("Description 1 Length", 20, copy.getCopyLibraryValue().getDescription1().length());
            assertEquals("Description 2 Length", 20, copy.getCopyLibraryValue().getDescription2().length());
            assertEquals("Description 3 Length", 20, copy.getCopyLibraryValue().getDescription3().length());
            assertEquals("Enumeration 1 Length", 20, copy.getCopyLibraryValue().getEnumeration1().length());
            assertEquals("Enumeration 2 Length", 20, copy.getCopyLibraryValue().getEnumeration2().length());
            assertEquals("Enumeration 3 Length", 20, copy.getCopyLibraryValue().getEnumeration3().length());
            assertEquals("Copy Number Length", 6, copy.getCopyLibraryValue().getCopyNumber().length());
            assertEquals("Funding Source Length", 30, copy.getCopyLibraryValue().getFundingSource().length());
            assertEquals("Overflow 852 Length", 1000, copy.getCopyLibraryValue().getOverflow852().length());
            assertEquals("Vender Length", 30, copy.getCopyLibraryValue().getVendor().length());
            assertEquals("Sublocation Length", 30, copy.getCopyLibraryValue().getSublocation().length());



        }
        finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);

        }
    }

    /**
     * Creates a Bib in the DB.
     */
    private static Long createBibRecord(Long siteID, String title, String author) throws Exception{
        final BibMaster bibRemote = BibMaster.createBibMaster();

        // Insert the title and the author.
        BibMarc rec = new BibMarc(2);
        SubfieldTag tag = rec.createSubfieldTag(245, ' ', '0',
                new Subfield('a', title)); 

        rec.addTag(tag);

        tag = rec.createSubfieldTag(100, ' ', ' ',
                new Subfield('a', author));
        rec.addTag(tag);

        // The MARC is set before the site is attached, and the final EJBHelper.update saves both;
        // the ID comes from the updated instance.
        bibRemote.updateMARCData(rec);

        BibMasterSpecs.attachSite(bibRemote, siteID);

        return EJBHelper.update(bibRemote).getBibID();
    }

    /**
     * @testRequirement Create a circtype, set to hide it from patron.  Add the copy
     * to the configsite using that circtype.  The copy should be hidden.  Update 
     * the copy changing the circtype to one that is not hidden; the copy's
     * hidden flag should follow.
     */
    public void testReassignCircTypeChangesHidden() throws Exception {
        final Connection conn = setup.getConnection();
        CircType circType = null;
        CircType circType1 = null;
        Copy copy = null;
        Long bibID = null;

        try {
            bibID = setup.addBib(setup.getSiteID(), "ed" + RandomHelper.getChars(6),
                        "ed" + RandomHelper.getChars(6), 2);
            circType = CircType.create(setup.getSiteID(), "Feces" + RandomHelper.getChars(6));
            circType.setDefaultGracePeriod(14L);
            circType.setHideFromPatron(true);
            circType = EJBHelper.update(circType);

            // create the copy
            copy = CopySpecs.createInstance(setup.getSiteID(),
                    bibID, "T 3443");  
            // Expected column values keyed by the upper-case names validateCopyData checks; keys
            // left out, such as CALLNUMBER, are not compared.
            HashMap map = new HashMap();
            map.put("SITEID", setup.getSiteID());
            map.put("BIBID", copy.getBibID());
            map.put("CIRCTYPEID", circType.getCircTypeID());
            map.put("HIDEFROMPATRON", Boolean.TRUE);

            copy.setCircTypeID(circType.getCircTypeID());
            copy = EJBHelper.update(copy);
            // Refreshing after the update makes the entity read back the flag taken from the
            // hidden circulation type.
            copy = EJBHelper.refresh(copy);

            validateCopyData(conn, copy.getCopyID(), map);
            assertTrue("HideFromPatron in copy should be same as its circtype", copy.isHideFromPatron());

            circType1 = CircTypeSpecs.createInstance(setup.getSiteID(), "new circ type");
            circType1.setHideFromPatron(false);
            circType1 = EJBHelper.update(circType1);

            copy.setCircTypeID(circType1.getCircTypeID());
            copy = EJBHelper.update(copy);
            // Really give the trigger a chance to update before getting value
            Thread.sleep(50L);
            // After switching to a visible circulation type the copy must report not hidden.
            assertTrue("CircType hidden flag should have updated in copy", !copy.isHideFromPatron());
        }
        finally {
            if (copy != null) {
                EJBHelper.deleteNoThrow(copy);
            }
            if (circType != null) {
                EJBHelper.removeNoThrow(circType);
            }
            if (circType1 != null) {
                EJBHelper.removeNoThrow(circType1);
            }
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * 
     * @testRequirement The copy.status field should not be updated by Destiny itself.  It
     * must only be updated when someone calls setStatus().
     */
    public void testCopyStatusNotUpdated() throws Exception{
        BibAndCopyID bibCopy = null;
        Copy copy = null;
        try{            
            bibCopy = 
                TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "sdf", "sdf", 2, "T 23432", "FIC 101");

            copy = Copy.findByPrimaryKey(bibCopy.copyID);

            // The copy.status field should be 0
            assertEquals(CopySpecs.STATUS_AVAILABLE, copy.getStatus());

            // call copy.setStatus()
            copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);

            // The setter's value is visible at once, before any save.
            assertEquals(CopySpecs.STATUS_CHECKED_OUT, copy.getStatus());

            // reset the status back to 0
            copy.setStatus(CopySpecs.STATUS_AVAILABLE);

            // Update the copy
            copy = EJBHelper.update(copy);

            // The copy status field should be 0
            assertEquals(CopySpecs.STATUS_AVAILABLE, copy.getStatus());

            // The copy status field should be 0
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), 
                "SELECT COUNT(*) FROM COPY where COPYID = " + bibCopy.copyID + " AND status=" + 
                0L));
        }
        finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }


    /**
     * Test that we don't allow nanos to be set
     */
    public void testDatesClipNanos() throws Exception{
        Copy copy = null;
        Long bibID = null;

        try {
            bibID = setup.addBib(setup.getSiteID(), 
                  "asdfasdf", "asdflkhlkasj", 17);
            copy = Copy.create(setup.getSiteID(), bibID, 
                    RandomHelper.getBarcodeCopy(), null);

            Timestamp time = TimestampHelper.getNow();
            // Timestamp.setNanos sets the whole fractional second; after this call the value has
            // no milliseconds, only 23 ns.
            time.setNanos(23);
            copy.setDateLastAccountedFor(time);
            copy = EJBHelper.update(copy);
            assertEquals("should be truncating to millis for saving in db", 
                    0, copy.getDateLastAccountedFor().getNanos());
            // The shared Timestamp is set to the expected value: same seconds, zero fraction.
            time.setNanos(0);
            Long copyID = copy.getCopyID();
            copy = Copy.findByPrimaryKey(copyID);
            assertEquals(time, copy.getDateLastAccountedFor());

            // test lost date
            time.setNanos(23);
            // The status is set to lost before the lost date. testDatesAutoUpdate shows that
            // setting the lost status stamps the current time, which would replace a date set
            // earlier.
            copy.setStatus(CopySpecs.STATUS_LOST);
            copy.setDateLost(time);
            copy = EJBHelper.update(copy);
            assertEquals("should be truncating to millis for saving in db", 
                    0, copy.getDateLost().getNanos());
            time.setNanos(0);
            copy = Copy.findByPrimaryKey(copyID);
            assertEquals(time, copy.getDateLost());

        }
        finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Test that dates are auto updated when status changes
     */
    public void testDatesAutoUpdate() throws Exception{
        Copy copy = null;
        Long bibID = null;
        try {
            Timestamp currentTime = TimestampHelper.getNow();
            // The time before the status change; the stamped lost date must be at or after it.
            Timestamp beforeTime = currentTime;
            bibID = setup.addBib(setup.getSiteID(), 
                  "asdfasdf", "asdflkhlkasj", 17);
            copy = Copy.create(setup.getSiteID(), bibID, 
                     RandomHelper.getBarcodeCopy(), null);
            // test Lost Time
            copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
            // try to set the date to not current
            Timestamp origTime = TimestampHelper.gimmeAWeekAgo();
            // A lost date from a week ago is set while the copy is still checked out; the status
            // change below replaces it.
            copy.setDateLost(origTime);
            // now change the status
            copy.setStatus(CopySpecs.STATUS_LOST);
            Timestamp lostTime = copy.getDateLost();
            currentTime = TimestampHelper.getNow();
            assertTrue("Lost time should be updated whenever copy status is set to lost: " +
                            "losttime >= beforeTime", !lostTime.before(beforeTime));
            assertTrue("Lost time should be updated whenever copy status is set to lost: losttime <= now", 
                    !lostTime.after(currentTime));
            // One second passes before lost is set again, so a second stamp would differ from the
            // first and be caught by equals.
            Thread.sleep(1000L);
            // set the status again
            copy.setStatus(CopySpecs.STATUS_LOST);
            assertTrue("Lost time should be NOT updated whenever copy status is set AGAIN to lost",
                    lostTime.equals(copy.getDateLost()));

            // A round trip through the value object: a call number set on the value object is seen
            // through the entity afterwards.
            CopyVO value = copy.getCopyValue();
            value.setCallNumber("asdfasdf");
            copy.setCopyValue(value);
            assertEquals("asdfasdf", copy.getCallNumber());
        }
        finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);
        }
    }



    /**
     * Test that the lost date is auto updated when the status changes to stolen.
     */
    public void testDateLostForStolen() throws Exception{
        Copy copy = null;
        Long bibID = null;
        try {
            Timestamp currentTime = TimestampHelper.getNow();
            Timestamp beforeTime = currentTime;
            bibID = setup.addBib(setup.getSiteID(), 
                 "asdfasdf", "asdflkhlkasj", 17);
            copy = Copy.create(setup.getSiteID(), bibID, 
                    RandomHelper.getBarcodeCopy(), null);
            // test Lost Time
            copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);

            // try to set the date to not current
            Timestamp origTime = TimestampHelper.gimmeAWeekAgo();
            copy.setDateLost(origTime);

            // now change the status
            copy.setStatus(CopySpecs.STATUS_ASSET_STOLEN);

            Timestamp lostTime = copy.getDateLost();
            currentTime = TimestampHelper.getNow();
            assertTrue("Lost time should be updated whenever copy status is set to lost: " 
                    + "losttime >= beforeTime", !lostTime.before(beforeTime));
            assertTrue("Lost time should be updated whenever copy status is set to lost: " 
                    + "losttime <= now", !lostTime.after(currentTime));
        }
        finally {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bibID);
        }
    }


    /**
     * Tests validation of a copy barcode.
     * This application shall validate at the server level the following data for a Copy 
    * when creating or editing;
    * 1.	Copy barcode (max length 14, cannot contain non printable ASCII code, i.e. Escape Code)
    * 2.	Call Number (max length 30)
    * 3.	Copy Number (max length 6)
    * 4.	Copy Description 1 (max length 20)
    * 5.	Copy Description 2 (max length 20)
    * 6.	Copy Description 3 (max length 20)
    * 7.	Copy Enumeration 1 (max length 20)
    * 8.	Copy Enumeration 2 (max length 20)
    * 9.	Copy Enumeration 3 (max length 20)
    * 10.	Copy Funding Source (max length 30)
    * 11.	Copy Overflow 852 (max length 1000) 
    * 12.	Copy Vendor (max length 30)
    * 13.	Copy Sublocation (max length 30)
    * 
    * Validation should truncate the fields.
     */
    public void testValidLineBarcode() throws Exception{       
       assertTrue(CopySpecs.validateLineForGoodBarcode("T 234324"));
       assertTrue(!(CopySpecs.validateLineForGoodBarcode((RandomHelper.getBarcodeCopyLongerThan14(new Integer(52))))));
       assertTrue(CopySpecs.validateLineForGoodBarcode("234"));
       assertTrue(!(CopySpecs.validateLineForGoodBarcode("\u001b")));
    }

    //------------------------------------------------------------------------------------------------------

    /**
     * Tests findFirstAvailable(siteID, bibID)
     */
    public void testFindFirstAvailable() throws Exception {

        Long siteID = setup.getSiteID();

        Timestamp nextWeek=TimestampHelper.getNextWeek();
        Timestamp yesterday=TimestampHelper.getYesterday();

        try {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            // add a checked-out copy

            TestCopy checkedOut = new TestCopy(bib,0L);
            setup.add(checkedOut);

            // Checked out to the patron yesterday, due next week.
            TestCircHelper.checkOutCopy(
                checkedOut,
                patron,
                nextWeek,
                yesterday
            );

            // add a lost copy

            TestCopy lostCopy = new TestCopy(bib,0L);
            setup.add(lostCopy);

            TestCircHelper.loseCopy(lostCopy.getCopyID());

            // add an available copy

            TestCopy available = new TestCopy(bib,0L);
            setup.add(available);

            // add a ready hold copy

            TestCopy onHold = new TestCopy(bib,101L);
            setup.add(onHold);

            TestHoldCopy hold = 
                TestHoldCopy
                .createReady(
                    patron,
                    bib,
                    onHold
                ).andSetDateExpire(
                    nextWeek
                );
            setup.add(hold);

            Copy copy = Copy.findFirstAvailable(siteID,bib.getBibID());

            assertNotNull(copy);
            assertEquals("wrong copy returned",available.getCopyID(),copy.getCopyID());

            // With the available copy deleted, only unavailable copies are left, so the finder has
            // nothing to return.
            TestCopyHelper.removeCopy(available.getCopyID());

            try {
                copy = Copy.findFirstAvailable(siteID,bib.getBibID());
                fail("SHould have thrown finderException");
            } catch (javax.ejb.FinderException ex) {
                // expected
            }
        } finally {	
            setup.removeAdds();
        }
    }

//	------------------------------------------------------------------------------------------------------

    /**
     * Tests findFirstAvailableDistrictCopy(bibID)
     */
    public void testFindFirstAvailableDistrictCopy() throws Exception {

        try
        {
            setup.trackAdds();

            // create a FDR e-book with 2 resources

            TestConfigDistrict configDistrict =
                TestConfigDistrict
                .getInstance()
                .andSetOnIntegratedLanvalixShelf(false);

            // Customer numbers on the district and the site link the two 856 groups to the
            // district and to this site.
            configDistrict.setCustomerNumber("2310958");
            setup.add(configDistrict);

            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite,setup.getSiteID());

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            TestLegacyLanvalixEBook eBook =
                TestLegacyLanvalixEBook
                .createLanvalixEBook("11")
                .andAdd856WithDestinyCustomerNumber(
                    setup.getSiteID(),
                    "1",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                    })

                    .andAddDistrict856(
                    "2",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                        TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L),
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                    });
            setup.add(eBook);

            Copy copy = Copy.findFirstAvailableDistrictCopy(eBook.getBibID());

            assertNotNull("copy",copy);
            // Group 1 is the district group; its copy 0 is checked out, so copy 1 is the first
            // available.
            assertEquals("wrong copy returned",eBook.getCopyID(1,1),copy.getCopyID());
        }

        finally
        {
            setup.removeAdds();
        }
    }

//	------------------------------------------------------------------------------------------------------

    public void testFindFirstAvailableDistrictCopyAssociatedWithSite() throws Exception {

        try
        {
            setup.trackAdds();

            TestConfigDistrict configDistrict =
                TestConfigDistrict
                .getInstance()
                .andSetOnIntegratedLanvalixShelf(false);

            configDistrict.setCustomerNumber("2310958");
            setup.add(configDistrict);

            TestSiteLibrary otherSite = new TestSiteLibrary();
            setup.add(otherSite);

            Long siteA_ID = setup.getSiteID();
            Long siteB_ID = otherSite.getSiteID();

            TestLegacyLanvalixEBook eBook =
                TestLegacyLanvalixEBook
                .createLanvalixEBook("11")
                .andAddDistrict856(
                    "1",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                    });
            setup.add(eBook);

            // check site-bib associations for sites A and B, then remove the site-bib association for site A

            eBook.validateSiteBibAssociations(
                setup.getConnection(),
                new Long[] { siteA_ID, siteB_ID });

            // SiteBib's key is the site ID plus the bib ID.
            SiteBib siteBibA = SiteBib.findByPrimaryKey(new SiteBibPK(siteA_ID, eBook.getBibID()));

            EJBHelper.removeNoThrow(siteBibA);

            eBook.validateSiteBibAssociations(
                    setup.getConnection(),
                    new Long[] { siteB_ID });

            // test remove site-bib association

            Copy copy = null;

            try
            {
                copy = Copy.findFirstAvailableDistrictCopyAssociatedWithSite(siteA_ID, eBook.getBibID());
                fail("Site A should NOT have returned a copy");
            }
            catch (FinderException ex)
            {
                // pass
            }

            copy = Copy.findFirstAvailableDistrictCopyAssociatedWithSite(siteB_ID, eBook.getBibID());

            assertNotNull("Site B should return a copy", copy);
            // Group 0, copy 0 is the only copy in the single district group.
            assertEquals("Copy ID", eBook.getCopyID(0, 0),copy.getCopyID());
        }

        finally
        {
            setup.removeAdds();
        }
    }

//	------------------------------------------------------------------------------------------------------

    public void testFindLanvalixEBookCopiesByBibID() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestConfigDistrict configDistrict =
                TestConfigDistrict
                .getInstance()
                .andSetOnIntegratedLanvalixShelf(false);

            configDistrict.setCustomerNumber("1519199");
            setup.add(configDistrict);

            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("3125092");
            setup.add(configSite,setup.getSiteID());

            TestSiteLibrary otherSite = new TestSiteLibrary();
            otherSite.setCustomerNumber("0123985");
            setup.add(otherSite);

            Long siteA_ID = setup.getSiteID();
            Long siteB_ID = otherSite.getSiteID();

            // Groups in the order added: 0 is the district (2 copies), 1 is site B (2 copies), 2
            // is site A (1 copy).
            TestLegacyLanvalixEBook eBook =
                TestLegacyLanvalixEBook
                .createLanvalixEBook("11")
                .andAddDistrict856(
                    "1",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                    })				
                .andAdd856WithDestinyCustomerNumber(
                    siteB_ID,
                    "3",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                        })
                    .andAdd856WithDestinyCustomerNumber(
                    siteA_ID,
                    "5",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]
                    {
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
                    });
            setup.add(eBook);

            // start testing

            Collection<Copy> results = null;
            Iterator<Copy> resultsIterator = null;

            results = Copy.findLanvalixEBookCopiesByBibID(siteA_ID, eBook.getBibID());

            assertNotNull("Site A results",results);
            assertEquals("number of Site A copies",3,results.size());

            resultsIterator = results.iterator();

            assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
            assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
            // Site A's own copy is group 2, copy 0, and comes after both district copies.
            assertEquals("copy #3",resultsIterator.next().getCopyID(),eBook.getCopyID(2,0));

            results = Copy.findLanvalixEBookCopiesByBibID(siteB_ID, eBook.getBibID());

            assertNotNull("Site B results",results);
            assertEquals("number of Site B copies",4,results.size());

            resultsIterator = results.iterator();

            assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
            assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
            assertEquals("copy #3",resultsIterator.next().getCopyID(),eBook.getCopyID(1,0));
            assertEquals("copy #4",resultsIterator.next().getCopyID(),eBook.getCopyID(1,1));

            results = Copy.findLanvalixEBookCopiesByBibID(null, eBook.getBibID());

            assertNotNull("district results",results);
            assertEquals("number of district copies",2,results.size());

            resultsIterator = results.iterator();

            assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
            assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));

            // A site ID of 0L behaves like null: only district copies come back.
            results = Copy.findLanvalixEBookCopiesByBibID(0L, eBook.getBibID());

            assertNotNull("district results",results);
            assertEquals("number of district copies",2,results.size());

            resultsIterator = results.iterator();

            assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
            assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
        }

        finally
        {
            setup.removeAdds();
        }
    }

//	------------------------------------------------------------------------------------------------------

    /**
     * Tests findFirstAvailable(siteID, bibID)
     */
    public void testFindFirstAvailableWithBarcode() throws Exception {

        Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            // add 2 copies, one with a null barcode

            TestTextbookBibAndCopies bibs = TestTextbookBibAndCopies.create(2);
            // The first of the two textbook copies is stored without a barcode.
            bibs.copies[0].setBarcode(null);
            setup.add(bibs);

            Copy copy = Copy.findFirstAvailable(siteID, bibs.getBibID());

            assertNotNull(copy);
            assertEquals("wrong  copy returned",bibs.copies[1].getCopyID(),copy.getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void testCascadeDeleteFromBibmaster() throws Exception {

        Long siteID = setup.getSiteID();

        TestBibAndCopy bibCopy = new TestBibAndCopy();

        try {
            TestBibAndCopyHelper.addBibAndCopy(siteID,bibCopy);

            String sql = "SELECT COUNT(*) FROM Copy WHERE CopyID = " + bibCopy.getCopyID();
            Copy bean = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // The bean is read once before the bib is removed, so the later find runs after the
            // copy had already been loaded through the entity layer.
            bean.getCopyID();
            assertEquals(1,DbUtilCommon.getQueryCount(setup.getConnection(),sql));
            BibMaster.findByPrimaryKey(bibCopy.getBibID()).remove();
            assertEquals(0,DbUtilCommon.getQueryCount(setup.getConnection(),sql));

            try {
                bean = Copy.findByPrimaryKey(bibCopy.getCopyID());
                fail("Should not have found bean");
            } catch (Exception fex) {
                // Any other exception type counts as a failure; its stack trace is printed first
                // to help diagnosis.
                if(!ConcurrencyException.isFromMissingDatabaseRow(fex)) {
                    fex.printStackTrace();
                    fail("Row should not be found");
                }
            }
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void testDeweyNumberSavesDownCorrectly() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestCopy copy = new TestCopy();
        Connection conn = setup.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            setup.addBib(siteID, bib);
            copy.callNumber = "300.1";
            TestCopyHelper.addCopy(siteID, bib, copy);

            stmt = conn.prepareStatement("SELECT DeweyNumber from Copy where bibID = ?");
            stmt.setLong(1, bib.ID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // BigDecimal.equals also compares scale, so the value read back must carry exactly
                // as many decimal places as this literal.
                BigDecimal expected = new BigDecimal("300.10000000000000000");
                assertEquals("", expected, rs.getBigDecimal(1));
            } else
                fail("Unable to retrieve line from database.");

            assertEquals("Found incorrect number of copies with this dewey number", 1,
                    DbUtilCommon.getQueryCount(conn,
                            "select count(*) from Copy where " + "bibID = " + bib.ID + " and deweynumber >= 300.1 "
                                    + "and deweynumber <= 300.1"));
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            TestCopyHelper.removeCopy(copy);
            TestBibHelper.removeBib(bib);
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void testDataCommitADataOverwriteDoesntHappen() throws Exception {

        UserTransaction tx = null;

        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Long siteID = setup.getSiteID();

        Connection conn = setup.getConnection();

        try {
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            tx = EntityTestSetup.beginUserTransaction();			
            Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            copy.setStatus(CopySpecs.STATUS_LOST);
            copy = EJBHelper.update(copy);

            // The bib library is changed through the setup connection while the transaction is
            // open.
            DbUtilCommon.executeUpdate(conn, "UPDATE BibLibrary SET temporary = 1 WHERE bibID = " + bibCopy.getBibID());

            // The copy's cache entry is cleared before commit, so the entity state read after the
            // commit comes from the database.
            EJBHelper.invalidateEntityCache(Copy.class, bibCopy.getCopyID());

            EntityTestSetup.commitUserTransaction(tx);
            // tx is nulled after a successful commit, so the commit in finally only acts when the
            // test stopped before this point.
            tx = null;

            copy = EJBHelper.findByPK(copy);

            assertEquals("Status should be lost in database", 1,
                    DbUtilCommon.getQueryCount(conn,
                            "SELECT COUNT(*) FROM Copy WHERE copyID = " + bibCopy.getCopyID() + " AND status=" + 200L));
            assertTrue("Temporary should be true", copy.isTemporary());

        } finally {
            EntityTestSetup.commitUserTransaction(tx);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }		
    }

    //------------------------------------------------------------------------------------------------------

    public void testTextConditionIsSaved() throws Exception 	{


        Long siteID = setup.getSiteID();
        TestTextbook bib = new TestTextbook();
        String barcode = RandomHelper.getBarcodeCopy();
        Long copyID = null;
        try {
            setup.addBib (siteID ,bib ); 
            Copy copy = Copy.create(
                siteID ,
                bib.ID ,
                barcode,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            copyID = copy.getCopyID();

            assertEquals (0, copy.getCopyTextbook().getCondition());

            CopyTextbook ct = copy.getCopyTextbook();
            // The condition lives on the CopyTextbook subtype and is saved through that entity,
            // not through Copy.
            ct.setCondition(1);

            ct = EJBHelper.update(ct);

            Copy copy2 = Copy.findByPrimaryKey(copyID);
            assertEquals (1, copy2.getCopyTextbook().getCondition());
        } finally {
            TestCopyHelper.removeCopy(copyID);
            TestBibHelper.removeBib(bib );
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void testTextbookCircSinceConditionChanged() throws Exception 	{

        Long siteID = setup.getSiteID();
        TestTextbook bib = new TestTextbook();
        String barcode = RandomHelper.getBarcodeCopy();
        Long copyID = null;
        try {
            setup.addBib (siteID ,bib ); 
            Copy copy = Copy.create(
                siteID ,
                bib.ID ,
                barcode,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            copyID = copy.getCopyID();

            assertEquals (0, copy.getCopyTextbook().getCircSinceLastConditionChange());

            CopyTextbook ct = copy.getCopyTextbook();
            ct.setCircSinceLastConditionChange(100);

            ct = EJBHelper.update(ct);

            EJBHelper.invalidateEntityCache(CopyTextbook.class);
            Copy copy2 = Copy.findByPrimaryKey(copyID);
            assertEquals (100, copy2.getCopyTextbook().getCircSinceLastConditionChange());

        } finally {
            TestCopyHelper.removeCopy(copyID);
            TestBibHelper.removeBib(bib );
        }
    }

    //------------------------------------------------------------------------------------------------------

    public void testFindByCopyBarcodeWithTextbookMode() throws Exception 	{

        Long siteID = setup.getSiteID();
        TestTextbook textbook = new TestTextbook();
        TestBib bib = new TestBib();
        String TB_BARCODE = RandomHelper.getBarcodeCopy();
        String BIB_BARCODE = RandomHelper.getBarcodeCopy();
        // A fixed classic-form textbook barcode, alongside the two random barcodes.
        String CLASSIC_BARCODE = "X 1234";
        Long classicCopyID = null;
        Long tbCopyID = null;
        Long bibCopyID = null;
        try {
            setup.addBib (siteID ,bib ); 
            setup.addBib (siteID ,textbook ); 
            Copy copy = Copy.create(
                siteID ,
                bib.ID ,
                BIB_BARCODE,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            bibCopyID = copy.getCopyID();

            copy = Copy.create(
                siteID ,
                textbook.ID ,
                TB_BARCODE,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            tbCopyID = copy.getCopyID();

            copy = Copy.create(
                siteID ,
                textbook.ID ,
                CLASSIC_BARCODE,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            classicCopyID = copy.getCopyID();

            // check that we can find barcodes properly.  the copy barcode/
            // textbook mode combos are:
            // 1. a textbook copy - textbook mode
            // 2. a library copy - classic mode
            // 3. a textbook copy with a classic style barcode - textbook mode

            try {
                copy = Copy.findByCopyBarcode (siteID, TB_BARCODE, 0);
                fail ("findByCopyBarcode should not find textbook copy!");
            } catch (FinderException fe) {
                // this is expected.
            }

            copy = Copy.findByCopyBarcode (siteID, BIB_BARCODE, 0);

            try {
                copy = Copy.findByCopyBarcode (siteID, BIB_BARCODE, 1);
                fail ("findByCopyBarcodeTextbook should not find bib copy!");
            } catch (FinderException fe) {
                // this is expected.
            }

            copy = Copy.findByCopyBarcode (siteID, TB_BARCODE, 1);

            copy = Copy.findByCopyBarcode (siteID, CLASSIC_BARCODE, 1);

        } finally {
            TestCopyHelper.removeCopy(tbCopyID);
            TestCopyHelper.removeCopy(bibCopyID);
            TestCopyHelper.removeCopy(classicCopyID);
            TestBibHelper.removeBib(bib );
            TestBibHelper.removeBib(textbook );
        }
    }

    /**
     * The textbook finder returns only the patron's textbook checkout, while the one-argument
     * findCopiesCheckedOutToPatron returns only the library checkout.
     */
    public void testFindCopiesForPatronWithTextbookMode() throws Exception {

        Long siteID = setup.getSiteID();
        TestTextbook textbook = new TestTextbook();
        TestBib bib = new TestBib();
        String tbBarcode = RandomHelper.getBarcodeCopy();
        String bibBarcode = RandomHelper.getBarcodeCopy();
        TestPatron patron = TestPatron.getInstance();
        Long tbCopyID = null;
        Long bibCopyID = null;
        try {
            setup.addBib (siteID ,bib ); 
            setup.addBib (siteID ,textbook ); 
            setup.add (patron);

            Copy copy = Copy.create(
                siteID ,
                bib.ID ,
                bibBarcode,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            bibCopyID = copy.getCopyID();

            copy = Copy.create(
                siteID ,
                textbook.ID ,
                tbBarcode,
                TestSiteHelper.getDefaultCircTypeID(siteID)
                );
            tbCopyID = copy.getCopyID();

            // Both copies are checked out yesterday and due tomorrow, so they differ only in
            // collection type.
            TestCircHelper.checkOutCopy(
                bibCopyID,
                patron.getPatronID(),
                TimestampHelper.getTomorrow(true),
                TimestampHelper.getYesterday(true));

            TestCircHelper.checkOutCopy(
                tbCopyID,
                patron.getPatronID(),
                TimestampHelper.getTomorrow(true),
                TimestampHelper.getYesterday(true));

            Collection coll =
                Copy.findTextbookCopiesCheckedOutToPatron(patron.getPatronID());

            assertEquals(1,coll.size());
            copy = (Copy)coll.iterator().next();
            assertEquals(tbCopyID,copy.getCopyID());

            coll =
                Copy.findCopiesCheckedOutToPatron(patron.getPatronID());

            // The library copy is the only result here, so this finder leaves out textbook copies.
            assertEquals(1,coll.size());
            copy = (Copy)coll.iterator().next();
            assertEquals(bibCopyID,copy.getCopyID());
        } finally {
            TestCopyHelper.removeCopy(tbCopyID);
            TestCopyHelper.removeCopy(bibCopyID);
            TestBibHelper.removeBib(bib );
            TestBibHelper.removeBib(textbook );
            setup.remove(patron);
         }
    }

    // ~ Methods
    // ----------------------------------------------------------------

    public void testLookupCopy() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy bc = new TestBibAndCopy();

        try {
            setup.add(bc, siteID);
            Copy copy;

            // everything exists...
            copy = CopySpecs.lookupCopy(bc.getCopyID());
            assertNotNull(copy);

            // nothing exists...
            copy = CopySpecs.lookupCopy(new Long(0));
            // The one-argument form returns null for a missing ID, the same as passing false.
            assertNull(copy);

            copy = CopySpecs.lookupCopy(new Long(0), false);
            assertNull(copy);

            try {
                copy = CopySpecs.lookupCopy(new Long(0), true);
                fail("no exception");
            } catch (Exception ex) {

            }
        } finally {
            setup.remove(bc);
        }
    }

    /**
     * findCopiesByLocationID returns an empty collection for a null location and, for a real
     * location, the copies assigned to it in insert order.
     */
    public void testFindByLocation() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbookBibAndCopy[] tbCopies = TestTextbookBibAndCopy
                .createArray(4);
        Long locationID = null;

        try {
            // locationID is still null here, and the result is an empty collection, not null.
            Collection col = Copy.findCopiesByLocationID(locationID);
            assertNotNull(col);
            assertEquals(0, col.size());

            // add locations
            locationID = TestLocation.addLocation(siteID, "Location 1");

            // set location on some copies, all copies but the last
            // note tbCopies length is four, which means three has a locationID
            for (int x = 0; x < (tbCopies.length - 1); x++) {
                // Three of the four copies get the location before they are added; the last one
                // keeps none.
                tbCopies[x].getTestCopy().locationID = locationID;
            }
            setup.add(tbCopies, siteID);

            col = Copy.findCopiesByLocationID(locationID);
            assertNotNull(col);
            assertEquals(3, col.size());

            // copies should come back in insert order
            Iterator iter = col.iterator();
            Copy copy = (Copy) iter.next();
            assertEquals(tbCopies[0].getCopyID(), copy.getCopyID());
            copy = (Copy) iter.next();
            assertEquals(tbCopies[1].getCopyID(), copy.getCopyID());
            copy = (Copy) iter.next();
            assertEquals(tbCopies[2].getCopyID(), copy.getCopyID());
        } finally {
            setup.remove(tbCopies);
            TestLocation.removeLocation(locationID);
        }
    }

    /**
     * For every entry of the bib's eBook-defining URL strings, a bib whose 856 $u holds that
     * string gives its copy the eBook flag, and deleting the 856 tag clears the flag.
     */
    public void testLanvalixEBookTrigger() throws Exception {

        BibMaster bib = null;
        Copy copy = null;
        try {
            setup.trackAdds();

            // ensure district flag is off
            setup.add(TestConfigDistrict.getInstance()
                    .andSetOnIntegratedLanvalixShelf(false));

            // test all possible ebook urls
            for (int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++) {
                // The inner finally removes this round's copy and bib, so each URL string is
                // tested on a fresh bib.
                try {
                    bib = BibMaster.createBibMaster();
                    BibMarc marc = new BibMarc(4);
                    marc.addTag(marc.createSubfieldTag(856, ' ', ' ',
                        new Subfield('u',
                                BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i])));

                    bib.updateMARCData(marc);
                    bib = EJBHelper.update(bib); // persist bib

                    // The five-argument create with the site field siteID and the default
                    // circulation type.
                    copy = Copy.create(siteID, bib.getBibID(), RandomHelper
                            .getBarcodeCopy(), setup.getDefaultCircTypeID(),
                        true);

                    assertEquals("lanvalix ebook", true, copy.isLanvalixEBook());

                    // removed the url
                    marc.deleteTag(856);
                    bib.updateMARCData(marc);
                    bib = EJBHelper.update(bib); // persist bib

                    // the lanvalix ebook flag comes from triggers,
                    // so update copy from db
                    copy = Copy.findByPrimaryKey(copy.getCopyID());
                    assertEquals("lanvalix ebook", false, copy.isLanvalixEBook());
                } finally {
                    EJBHelper.removeNoThrow(copy);
                    EJBHelper.removeNoThrow(bib);
                }
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A copy's eBook URL starts null, is saved through the entity, is read back after a SQL write
     * and cache invalidation, and is not shortened even at 5600 characters.
     */
    public void testCopyEBookURL() throws Exception {
        Copy copy = null;
        TestConfigSite configSite = null;
        TestLegacyLanvalixEBook eBook = null;
        try {
            setup.trackAdds();

            // ensure district flag is off
            setup.add(TestConfigDistrict.getInstance()
                    .andSetOnIntegratedLanvalixShelf(false));
            // The current site's customer number must match the one the eBook fixture puts in its
            // 856, so the copy belongs to this site.
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setCustomerNumber("5917271");
            setup.add(configSite);

            // add a normal lanvalix ebook, with a distirct customer number
            eBook = TestLegacyLanvalixEBook
                    .createLanvalixEBook("35")
                    .andAdd856WithDestinyCustomerNumber(
                            siteID,
                            "5",
                            new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] { TestLegacyLanvalixEBook
                                    .createCopyAvailableInDestinyAndFDR() });
            setup.add(eBook);

            copy = Copy.findByPrimaryKey(eBook.getCopyID(0, 0));

            // should be null
            assertNull(copy.getLanvalixEBookURL());

            // set lanvalix ebook url
            copy.setLanvalixEBookURL("klsahdfhdfs");
            copy = EJBHelper.update(copy);

            // check value was persisted
            assertEquals(
                1L,
                DbUtilCommon.getQueryCount(setup.getConnection(),
                    " SELECT COUNT(*) FROM Copy WHERE copyID = "
                            + eBook.getCopyID(0, 0)
                            + " AND lanvalixEBookURL LIKE 'klsahdfhdfs'"));

            // set the url via db
            setup
                    .executeUpdate("UPDATE Copy SET lanvalixEBookURL='testurl' WHERE copyID = "
                            + eBook.getCopyID(0, 0));

            // clear entity cache
            EJBHelper.invalidateEntityCache(Copy.class);

            // fetch copy
            copy = Copy.findByPrimaryKey(copy.getCopyID());

            // check that value was persisted
            assertEquals("testurl", copy.getLanvalixEBookURL());

            // set a very long lanvalix ebook url
            String bigString = RandomHelper.getChars(5600);
            // 5600 characters, far past the 30-character cuts applied to call numbers and similar
            // fields.
            copy.setLanvalixEBookURL(bigString);
            copy = EJBHelper.update(copy);

            // check that we haven't truncated the value
            assertEquals("should not be truncated", bigString, copy
                    .getLanvalixEBookURL());

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * A copy created with autoAssignType 0 gets the barcode
     * BarcodeHelper.getNextHighestCopyBarcode reports for the site's classic library numbering.
     */
    public void testAddCopyWithNextHighestBarcodeWithLanvalixClassic()
            throws Exception {
        TestBib bib = new TestBib();
        Copy copy = null;
        Long siteID = setup.getSiteID();
        try {

            setup.add(bib, siteID);

            // The expected barcode is computed before the create, so it reflects the barcodes the
            // site holds at that moment.
            Barcode expectedBarcode = BarcodeHelper
                    .getNextHighestCopyBarcode(setup.getConnection(), siteID,
                        null, 1, 0, 0, null);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
        }
    }

    /**
     * With autoAssignType 1, a copy gets the lowest free barcode, not one past the highest: the
     * barcode after the expected one is taken first, so the gap left at the expected barcode is
     * what the new copy receives.
     */
    public void testAddCopyWithNextAvailableBarcode() throws Exception {
        TestBib bib = new TestBib();
        TestCopy testCopy = new TestCopy();
        Copy copy = null;
        Long siteID = setup.getSiteID();
        try {

            setup.add(bib, siteID);

            Barcode expectedBarcode = BarcodeHelper
                    .getNextHighestCopyBarcode(setup.getConnection(), siteID,
                        null, 1, 0, 0, null);

            // Occupying the barcode just past the expected one leaves the expected barcode free
            // below it.
            testCopy.barcode = expectedBarcode.getNextBarcode()
                    .getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
        }
    }

    /**
     * Create with a starting barcode returns the first free barcode at or after it: t2 is taken,
     * so the copy gets t3.
     */
    public void testAddCopyWithNextAvailableBarcodeWithStartingAt()
            throws Exception {
        TestBib bib = new TestBib();
        TestCopy testCopy = new TestCopy();
        Long siteID = setup.getSiteID();

        try {

            setup.add(bib, siteID);

            Barcode t1 = BarcodeHelper.getNextHighestCopyBarcode(setup
                    .getConnection(), siteID, null, 1, 0, 0, null);
            Barcode t2 = t1.getNextBarcode();
            Barcode t3 = t2.getNextBarcode();
            testCopy.barcode = t2.getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            // Passes t2 as the starting point along with autoAssignType 1.
            Copy copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, t2, true);

            assertEquals("Wrong barcode added", t3.getDisplayable(), copy
                    .getCopyBarcode());

        } finally {

            setup.remove(testCopy);
            setup.remove(bib);
        }

    }

    /**
     * Runs the textbook next-available check once for each of the two preferred classic textbook
     * prefixes.
     */
    public void testAddCopyWithNextAvailableTextbookBarcode() throws Exception {
        impl_AddCopyWithNextAvailableTextbookBarcode("X ");
        impl_AddCopyWithNextAvailableTextbookBarcode("T ");
    }

    /**
     * Sets library symbology values on the site, then checks that a textbook copy with
     * autoAssignType 1 still gets the next free textbook barcode in the preferred textbook prefix.
     * The site's configuration is restored in finally.
     */
    private void impl_AddCopyWithNextAvailableTextbookBarcode(
            String preferredLanvalixClassicTextbookPrefix) throws Exception {
        TestTextbook bib = new TestTextbook();
        TestCopyTextbook testCopy = new TestCopyTextbook();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        ConfigSiteVO originalValue = configSite.getConfigSiteValue();
        // The snapshot is reset before any site setter runs, so writing it back in finally
        // restores the original configuration.
        originalValue.resetDirtyFlags(true);

        try {
            // Library barcode settings with prefix "123" and length 14; the textbook copy must not
            // use them.
            configSite.setLibrarySymbologyCode(3);
            configSite.setLibrarySymbologyPrefix("123");
            configSite.setLibrarySymbologyTotalLength(14);
            configSite.setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper
                    .buildPreferredLanvalixClassicTextbookPrefixFlag(preferredLanvalixClassicTextbookPrefix));
            configSite = EJBHelper.update(configSite);
            setup.add(bib, siteID);

            // x1 is the next textbook barcode; x2 after it is then occupied, so x1 is the free gap
            // the create must choose.
            Barcode x1 = BarcodeHelper.getNextHighestTextbookBarcode(setup
                    .getConnection(), siteID, null, 1, 0, false,
                preferredLanvalixClassicTextbookPrefix);

            Barcode x2 = x1.getNextBarcode();
            testCopy.barcode = x2.getDisplayable();
            TestCopyHelper.addCopy(siteID, bib, testCopy);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", x1.getDisplayable(), copy
                    .getCopyBarcode());

            // The barcode starting with the preferred prefix shows textbook numbering was used
            // rather than the library prefix "123" set above.
            assertTrue("Make sure textbook symbology definition was used", copy
                    .getCopyBarcode().startsWith(
                        preferredLanvalixClassicTextbookPrefix));

        } finally {
            configSite.setConfigSiteValue(originalValue);
            configSite = EJBHelper.update(configSite);
            setup.remove(testCopy);
            setup.remove(bib);
        }
    }

    /**
     * Runs the textbook next-highest check once for each preferred classic textbook prefix.
     */
    public void testAddCopyWithNextHighestTextbookBarcode() throws Exception {
        impl_AddCopyWithNextHighestTextbookBarcode("X ");
        impl_AddCopyWithNextHighestTextbookBarcode("T ");
    }

    /**
     * On a new textbook site, autoAssignType 0 gives a textbook copy the barcode one past the
     * highest in use: with x2 taken, the copy gets x3, not the gap at x1.
     */
    private void impl_AddCopyWithNextHighestTextbookBarcode(
            String preferredLanvalixClassicTextbookPrefix) throws Exception {
        TestTextbook bib = new TestTextbook();
        TestCopyTextbook testCopy = new TestCopyTextbook();
        Copy copy = null;

        try {
            setup.trackAdds();
            TestSiteTextbook textbookSite = new TestSiteTextbook();
            setup.add(textbookSite);
            TestConfigSite configSite = TestConfigSite
                    .getInstance(textbookSite.getSiteID());
            // The preferred prefix is set on the new site's configuration, so the shared site is
            // left untouched.
            configSite.setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper
                    .buildPreferredLanvalixClassicTextbookPrefixFlag(preferredLanvalixClassicTextbookPrefix));
            setup.add(configSite, textbookSite);

            setup.add(bib, textbookSite);
            Barcode x1 = BarcodeHelper.getNextHighestTextbookBarcode(setup
                    .getConnection(), textbookSite.getSiteID(), null, 1, 0,
                false, preferredLanvalixClassicTextbookPrefix);
            Barcode x2 = x1.getNextBarcode();
            Barcode x3 = x2.getNextBarcode();
            testCopy.barcode = x2.getDisplayable();
            TestCopyHelper.addCopy(textbookSite.getSiteID(), bib, testCopy);

            copy = Copy.create(textbookSite.getSiteID(), bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", x3.getDisplayable(), copy
                    .getCopyBarcode());

        } finally {
            setup.remove(testCopy);
            setup.removeAdds();
        }
    }

    /**
     * With library symbology values set on the site (code 3, prefix "1234", length 14),
     * autoAssignType 0 assigns the barcode the helper computes from those same values.
     */
    public void testAddCopyWithNextHighestBarcodeWithMod10() throws Exception {
        TestBib bib = new TestBib();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        ConfigSiteVO saveValue = cs.getConfigSiteValue();
        // The snapshot is taken before the setters run, so it holds the original values restored
        // in finally.
        saveValue.resetDirtyFlags(true);

        String prefix = "1234";
        int barcodeLength = 14;
        int symbology = 3;

        try {

            cs.setLibrarySymbologyTotalLength(barcodeLength);
            cs.setLibrarySymbologyPrefix(prefix);
            cs.setLibrarySymbologyCode(symbology);
            cs = EJBHelper.update(cs);

            setup.add(bib, siteID);

            // The helper gets the same prefix, symbology and length that were written to the site.
            Barcode expectedBarcode = BarcodeHelper.getNextHighestCopyBarcode(
                setup.getConnection(), siteID, prefix, symbology,
                barcodeLength, 0, null);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
            cs.setConfigSiteValue(saveValue);
            cs = EJBHelper.update(cs);
        }
    }

    /**
     * Five threads each create ten copies of one bib at the same time with auto-assigned barcodes;
     * all 50 creates must succeed, so concurrent assignment must not hand out a barcode twice.
     */
    public void testAddCopyAssignBarocdeConcurrency() throws Exception {
        TestBib bib = new TestBib();
        Long siteID = setup.getSiteID();
        Long circTypeID = setup.getDefaultCircTypeID();
        try {
            setup.add(bib, siteID);

            PoundAddCopyWithAutoAssignBarcode[] threads = new PoundAddCopyWithAutoAssignBarcode[5];

            boolean done = false;
            while (!done) {
                // The threads are built once, on the first pass; each one starts itself from its
                // constructor.
                if (threads[0] == null) {
                    for (int i = 0; i < threads.length; i++) {
                        threads[i] = new PoundAddCopyWithAutoAssignBarcode(
                            siteID, bib.ID, circTypeID, 1);
                    }
                }

                done = true;
                // The test is done only when every thread's volatile done flag is true; the scan
                // stops at the first thread still running.
                for (int i = 0; (i < threads.length) && done; i++) {
                    done = threads[i].done;
                }
                MiscHelper.sleep(100);
            }

            int numErrors = 0;
            for (int i = 0; i < threads.length; i++) {
                // Each thread bumps its numErrors before setting done, and done is volatile, so
                // once done reads true here that thread's error count is visible.
                numErrors += threads[i].numErrors;
            }
            assertEquals("Did not expect any add errors", 0, numErrors);
        } finally {
            setup.remove(bib);
        }
    }

    /**
     * A database constraint keeps a library copy from dropping its barcode unless its status is
     * 105: the first update, which leaves the status, is rejected and the second, which sets 105,
     * is accepted.
     */
    public void testConstraint_copy_copystate_check() throws Exception {
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.add(bibCopy);

            // The SQL runs straight on the connection, so only the database constraint can reject
            // it, not entity validation.
            String sql = "UPDATE Copy SET CopyBarcode = NULL, "
                    + "SortableCopyBarcode = NULL WHERE CopyID ="
                    + bibCopy.getCopyID();
            try {
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL unless status is InTransit");
            } catch (SQLException se) {
                // we expect this to blow up
            }
            sql = "UPDATE Copy SET CopyBarcode = NULL, Status = 105"
                    + " WHERE CopyID = "
                    + bibCopy.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

        } finally {
            setup.remove(bibCopy);
        }
    }

    /**
     * For a textbook copy the same constraint allows a NULL barcode with status 105, 200, 0, 108
     * or 100 and rejects it with 104 or 103. With a NULL site ID it is allowed as well.
     */
    public void testConstraint_copy_copystate_check_textbook() throws Exception {
        TestTextbookBibAndCopy textbook = new TestTextbookBibAndCopy();
        try {
            setup.trackAdds();
            setup.add(textbook);

            String sql = "UPDATE Copy SET CopyBarcode = NULL, status=105"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();

            // should work if status is 105
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // is allowed with status 200 also
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=200"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();

            DbUtil.executeUpdate(setup.getConnection(), sql);

            // is allowed with status 0

            sql = "UPDATE Copy SET CopyBarcode = NULL, status=0"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);
            // is allowed with status 108
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=108"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

            sql = "UPDATE Copy SET CopyBarcode = NULL, status=104"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            // should not work if status is OutForRepairs
            try {
                // A rejected update leaves the row as it was after the previous accepted update.
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL when status is out for repairs");
            } catch (SQLException se) {
                // we expect this to blow up
            }
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=100"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            DbUtil.executeUpdate(setup.getConnection(), sql);


            sql = "UPDATE Copy SET CopyBarcode = NULL, status=103"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            // should not work if status is On Order
            try {
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL when status is on Order");
            } catch (SQLException se) {
                // we expect this to blow up
            }

            // should work if site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "SortableCopyBarcode = NULL WHERE CopyID ="
                    + textbook.getCopyID();
            // This update leaves the status at 100 from the last accepted update and clears the
            // site, which the constraint allows.
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // should work if status is 105 and site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "Status = 105 WHERE CopyID = "
                    + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // should work if status is 200 and site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "Status = 200 WHERE CopyID = "
                    + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This class automatically starts itself when the constructor is called.
     */
    private static final class PoundAddCopyWithAutoAssignBarcode extends Thread {
        /**
         * The thread class behind testAddCopyAssignBarocdeConcurrency. numErrors is written only
         * by its own thread and read by the test after the thread's done flag is set.
         */
        int numErrors = 0;

        /**
         * Volatile so the polling loop sees the final write without locking; it is set only after
         * all ten creates have run.
         */
        volatile boolean done = false;

        Long siteID = null;

        Long bibID = null;

        Long circTypeID = null;

        int autoAssignType = 1;

        /**
         * All fields are assigned before start(), so run() sees them; Thread.start orders
         * everything done before it ahead of the new thread's work.
         */
        PoundAddCopyWithAutoAssignBarcode(Long siteID, Long bibID,
                Long circTypeID, int autoAssignType) throws Exception {
            this.siteID = siteID;
            this.bibID = bibID;
            this.circTypeID = circTypeID;
            this.autoAssignType = autoAssignType;
            start();
        }

        /**
         * Ten creates with auto-assigned barcodes; a failing create is printed and counted, and
         * the loop moves on to the next one.
         */
        @Override
        public void run() {
            for (int i = 0; i < 10; i++) {
                try {
                    Copy copy = Copy.create(siteID, bibID, circTypeID,
                        autoAssignType, true);
                    System.out.println("Added copy: " + copy.getCopyBarcode());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    numErrors++;
                }
            }
            done = true;
        }
    }

    /**
     * Test the scenario when the copy's sortable data needs to be updated.
     */
    public void testUpdateSortable() throws Exception {
        Timestamp YESTERDAY = TimestampHelper.getYesterday();
        TestBibAndCopy tbc = new TestBibAndCopy();

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            // A call number with brackets, slashes and a long decimal, so the rebuilt derived
            // values are not trivial.
            tbc.setCallNumber("[FIC] r/123.4564512345 qw/qw/e");
            setup.add(tbc);

            // Tinker with the copy
            DbUtil.executeUpdate(conn, "UPDATE Copy \n" + "SET " + "SortableCopyBarcode='BOGUS', "
                    + "CallNumberPrefix='A E'," + "DeweyNumber=691.1234, " + "SortableCallNumber='A', " + "Updated="
                    + TimestampHelper.makeLiteralForDatabase(YESTERDAY) + " \n" + "WHERE CopyID ="
                    + tbc.getCopyID());

            // Clear the cache
            EJBHelper.invalidateEntityCache(Copy.class, tbc.getCopyID());

            // Do the Update with the SortableData
            Copy c = Copy.findByPrimaryKey(tbc.getCopyID());
            c.updateSortableData();
            c = EJBHelper.update(c);

            // Clear the cache again
            EJBHelper.invalidateEntityCache(Copy.class, tbc.getCopyID());

            Copy copy = Copy.findByPrimaryKey(tbc.getCopyID());
            CallNumber orgCallNumber = tbc.getTestCopy().getCallNumberInfo();

            assertEquals("The updated time should not be changed.", YESTERDAY, copy.getUpdated());
            // The expected sortable barcode is computed with the Barcode class from the original
            // barcode, its type argument 2 and the unused-prefix constant.
            assertEquals("The Copy barcode should have been fixed.",
                    new Barcode(tbc.getBarcode(), 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable(),
                    copy.getSortableCopyBarcode());
            assertEquals("The sortable call number should have been fixed.", tbc.getSortableCallNumber(),
                    copy.getSortableCallNumber());
            // The Dewey values are compared as doubles, because BigDecimal.equals would also
            // compare scale.
            assertEquals("The dewey number should have been fixed.",
                    new Double(orgCallNumber.getDeweyNumberAsBigDecimal().doubleValue()),
                    new Double(copy.getDeweyNumber().doubleValue()));
            assertEquals("The prefix should have been fixed.", orgCallNumber.getCallNumberPrefix(),
                    copy.getCallNumberPrefix());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * With the next-highest barcode occupied, autoAssignType 1 assigns the barcode right after it,
     * which is what expectedBarcode.increment() gives.
     */
    public void testAddCopyWithNextAvailableBarcodeWithLanvalixClassic() throws Exception {
        TestBib bib = new TestBib();

        TestCopy testCopy = new TestCopy();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        try {
            setup.add(bib, siteID);

            // get next available (T-1)
            Barcode expectedBarcode = BarcodeHelper.getNextHighestCopyBarcode(setup.getConnection(), siteID, null, 1, 0,
                    0, null);

            testCopy.barcode = expectedBarcode.getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            // Advances expectedBarcode in place to the next barcode, the first one still free.
            expectedBarcode.increment();

            // add copy with next available (get next T-2)
            copy = Copy.create(siteID, bib.ID, setup.getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", expectedBarcode.getDisplayable(), copy.getCopyBarcode());

        } finally {
            setup.remove(testCopy);
            setup.remove(bib);
        }

    }

    /**
     * A second copy with a barcode already in use at the site is rejected at create with
     * CreateException.
     */
    public void testDuplicateBarcodesOnCreate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestCopy[] copy = TestCopy.createArray(2);

        try {
            setup.trackAdds();
            setup.add(bib);

            // set duplicates
            for (int i = 0; i < copy.length; i++) {
                copy[i].setBarcode("T 1");
            }

            // The first create with "T 1" succeeds and its ID is recorded, so setup.remove(copy)
            // can delete it.
            copy[0].ID = Copy.create(siteID, bib.ID, copy[0].getBarcode(), setup.getCircTypeRegular(siteID))
                    .getCopyID();
            try {
                copy[1].ID = Copy.create(siteID, bib.ID, copy[1].getBarcode(), setup.getCircTypeRegular(siteID))
                        .getCopyID();
                fail("Expected to throw a CreateException because the barcodes are duplicates");
            } catch (CreateException ex) {
                // success...
            }

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    /**
     * Changing a copy's barcode to one that matches another copy after normalisation ("t 1"
     * against "T 1") fails with a RuntimeException when saved.
     */
    public void testDuplicateBarcodesOnEdit() throws Exception {

        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestCopy[] copy = TestCopy.createArray(2);
        Copy c;

        copy[0].setBarcode("T 1");
        copy[1].setBarcode("T 2");

        try {
            setup.trackAdds();

            setup.add(bib);
            TestCopyHelper.addCopies(siteID, bib, copy);

            c = Copy.findByPrimaryKey(copy[1].ID);
            try {
                // Lower-case "t 1" normalises to the same barcode as "T 1", which the other copy
                // holds.
                c.setCopyBarcode("t 1");
                c = EJBHelper.update(c);
                fail("Expected to throw a RemoteException because we " + "are attempting to duplicate a barcode");
            } catch (RuntimeException ex) {
                // success...
            }

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    /**
     * A library copy created without a barcode gets STATUS_IN_TRANSIT, and it cannot be saved as
     * available while the barcode is missing.
     */
    public void testCreateCopyWithNullBarcode() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();

        TestCopy copy = new TestCopy();
        copy.setBarcode(null);

        try {
            setup.trackAdds();

            setup.add(bib);
            Copy c = Copy.create(siteID, bib.ID, copy.getBarcode(), setup.getCircTypeRegular(siteID));
            copy.ID = c.getCopyID();

            // Test that the call to getStatus automatically handles the status.
            // Since the copy has no barcode, it cannot be STATUS_AVAILABLE.
            // It should automatically be changed to STATUS_INTRANSIT.
            assertEquals("Status should automatically be set to InTransit if we give it a null barcode",
                    CopySpecs.STATUS_IN_TRANSIT, c.getStatus());

            // fail() raises an Error, so the catch (Exception) only accepts a rejection thrown by
            // the update.
            try {
                c.setStatus(CopySpecs.STATUS_AVAILABLE);
                c = EJBHelper.update(c);
                fail("Should not be able to set STATUS_AVAILABLE on a copy with no barcode");
            } catch (Exception ex) {
                // Expected exception. Cannot have status "available" if there is no barcode.
            }

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    /**
     * A textbook copy created without a barcode is available, unlike the in-transit library copy
     * in testCreateCopyWithNullBarcode.
     */
    public void testCreateTextbookCopyWithNullBarcode() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbook bib = new TestTextbook();

        TestCopyTextbook copy = new TestCopyTextbook();
        copy.setBarcode(null);

        try {
            setup.trackAdds();

            setup.add(bib);
            Copy c = Copy.create(siteID, bib.ID, copy.getBarcode(), null);
            copy.ID = c.getCopyID();

            // Test that the call to getStatus automatically handles the status.
            // A textbook copy with no barcode should be STATUS_AVAILABLE.
            assertEquals("Status should automatically be set to Available if we give it a null barcode",
                    CopySpecs.STATUS_AVAILABLE, c.getStatus());

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    /**
     * Two threads try to create copies whose barcodes normalise to the same value ("T 1" and "t
     * 1") while a test system property slows creation down, so exactly one create may succeed.
     */
    public void testCreateCopyScynchonization() throws Exception {

        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();

        try {
            setup.add(bib);

            // First, set a "testingWaitToCreateCopy" system property, so that we have time
            // to attempt to create a copy before the first creation completes.
            setup.setTestingSystemProperty("testingWaitToCreateCopy", "1000");

            CopyCreateThread[] ccThreads = new CopyCreateThread[] {
                    new CopyCreateThread(siteID, bib.ID, "T 1", this.setup.getDefaultCircTypeID()),
                    new CopyCreateThread(siteID, bib.ID, "t 1", this.setup.getDefaultCircTypeID()) };
            Thread[] threads = new Thread[] { new Thread(ccThreads[0]), new Thread(ccThreads[1]), };

            // launch two threads in simultaneous bid to create a copy with the same
            // barcode. Due to synchronization, this must not be allowed.
            for (int i = 0; i < threads.length; i++) {
                threads[i].start();
            }

            int count = 10;
            // Waits while either thread still reports -1, checking once a second up to ten times.
            // When the tenth check fails, count-- turns 0 into -1, which the timeout check below
            // looks for.
            while ((ccThreads[0].getRc() == -1 || ccThreads[1].getRc() == -1) && count-- > 0) {
                Thread.sleep(1000);
            }
            // timed out?
            if (count < 0) {
                fail("Race condition for CopyCreateThreads never occured");
                return; // unreachable
            }

            // Only one outcome passes: one thread reports 0 and the other reports 2, in either
            // order.
            if (!((ccThreads[0].getRc() == 0) && (ccThreads[1].getRc() == 2)
                    || (ccThreads[1].getRc() == 0) && (ccThreads[0].getRc() == 2))) {
                fail("Either both threads succeeded, or both failed.");
                return; // unreachable
            }

        } finally {
            setup.remove(bib);
            setup.removeTestingSystemProperty("testingWaitToCreateCopy");

        }
    }

    /**
     * Hands the CopyAsset entity to AutoEntityTestHelper.autoTestintField for the Condition column
     * of CopyAsset, keyed by CopyID, starting from the condition 0 set before the add.
     */
    public void testAssetFields() throws Exception {
        TestAssetAndItem tbc = new TestAssetAndItem();
        tbc.item.copyAssetValue.setCondition(0);
        try {
            setup.add(tbc);
            // The item's asset XML is built from the root asset template's hierarchy before the
            // field is checked.
            TestCopyHelper.updateCopyAssetXML(tbc.item,
                    new CopyAssetXML(AssetTemplate.findRootNode().getAssetTemplateHierarchyValue()));

            Copy copy = Copy.findByPrimaryKey(tbc.getCopyID());
            CopyAsset copyAsset = copy.getCopyAsset();
            AutoEntityTestHelper.autoTestintField(setup.getConnection(), copyAsset, tbc.getCopyID(), new Integer(0),
                    false, "CopyAsset", "CopyID", "Condition", "Condition");

        } finally {
            setup.remove(tbc);
        }
    }

    /**
     * A textbook copy's value object with no barcode and no site is accepted for available,
     * in-transit and lost statuses, and each time the copy's barcode reads back null.
     */
    public void testAddTextbookCopyNoBarcodeOnlyInTrasitLostAndAvailable() throws Exception {
        TestTextbook text = new TestTextbook();
        TestCircType ct = TestCircType.getInstance();
        Copy copy;
        try {
            setup.add(ct);
            setup.add(text);
            copy = Copy.create(siteID, text.ID, RandomHelper.getBarcodeCopy(), ct.getCircTypeID());
            CopyVO value = copy.getCopyValue();
            value.setCopyBarcode(null);
            value.setSiteID(null);
            value.setStatus(CopySpecs.STATUS_AVAILABLE);
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());
            value.setStatus(CopySpecs.STATUS_IN_TRANSIT);
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());
            value.setStatus(CopySpecs.STATUS_LOST);
            // The lost status is set together with a lost date.
            value.setDateLost(TimestampHelper.getNow());
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());

        } finally {
            setup.remove(text);
            setup.remove(ct);
        }

    }

    /**
     * There is a Composite pattern with the Copy entity and the CopySubType. This patern means that
     * one can get a Copy and extract a VO and get all the attributes.
     * 
     * Create three Copies so that all three types are created with the respective DetailVO data.
     * 
     * 1. Library 2. Asset 3. Textbook
     * 
     */
    public void testCompositeCopyCreate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook tex = new TestTextbook();
        TestAsset asset = TestAsset.getInstance();
        Copy copy = null;
        Long copyID = null;
        try {
            setup.trackAdds();
            setup.add(asset);
            setup.add(bib);
            setup.add(tex);

            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            assertEquals("CopyLibrary was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));
            // Exactly one of the three subtype getters returns an entity; the other two return
            // null.
            assertNotNull(copy.getCopyLibrary());
            assertNull(copy.getCopyTextbook());
            assertNull(copy.getCopyAsset());
            // Each copy is deleted before the next type is tried, and the subtype row count must
            // drop to 0.
            EJBHelper.delete(copy);
            assertEquals("CopyLibrary was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));

            copy = Copy.create(siteID, asset.getBibID(), RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            assertEquals("CopyAsset was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyAsset WHERE CopyID = " + copyID));
            assertNull(copy.getCopyLibrary());
            assertNull(copy.getCopyTextbook());
            assertNotNull(copy.getCopyAsset());
            EJBHelper.delete(copy);
            assertEquals("CopyAsset was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyAsset WHERE CopyID = " + copyID));

            copy = Copy.create(siteID, tex.ID, RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            assertEquals("CopyTextbook was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook WHERE CopyID = " + copyID));
            assertNull(copy.getCopyLibrary());
            assertNotNull(copy.getCopyTextbook());
            assertNull(copy.getCopyAsset());
            EJBHelper.delete(copy);
            assertEquals("CopyTextbook was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook WHERE CopyID = " + copyID));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Get the Copy entity attributes from the master (base class) and the subclasses CopyLibrary, CopyAsset and
     * CopyTextbook.
     * 
     */
    public void testCompositeCopyGetter() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook tex = new TestTextbook();
        TestAsset asset = TestAsset.getInstance();
        Copy copy = null;
        // A random barcode reused for all three copies, which works because each copy is deleted
        // before the next is created.
        String COPY_BARCODE = RandomHelper.getBarcodeCopy();
        String TEXT = RandomHelper.getChars(5);

        try {
            setup.trackAdds();
            setup.add(asset);
            setup.add(bib);
            setup.add(tex);

            copy = Copy.create(siteID, bib.ID, COPY_BARCODE, null);
            CopyLibrary cl = copy.getCopyLibrary();
            cl.setDescription1(TEXT);
            // Only the subtype entity is saved; the copy's value object, read afterwards, must
            // include the new description.
            cl = EJBHelper.update(cl);
            CopyVO value = copy.getCopyValue();
            assertNotNull("Composite value", value);
            assertEquals("Attribute from base copy", COPY_BARCODE, value.getCopyBarcode());
            assertEquals("Attribute from composite value", TEXT, value.getCopyLibraryValue().getDescription1());
            EJBHelper.delete(copy);

            copy = Copy.create(siteID, tex.ID, COPY_BARCODE, null);
            CopyTextbook ct = copy.getCopyTextbook();
            ct.setCircSinceLastConditionChange(20);
            ct = EJBHelper.update(ct);
            CopyVO value1 = copy.getCopyValue();
            assertNotNull("Composite value", value1);
            assertEquals("Attribute from base copy", COPY_BARCODE, value1.getCopyBarcode());
            assertEquals("Attribute from composite value", 20,
                    value1.getCopyTextbookValue().getCircSinceLastConditionChange());
            EJBHelper.delete(copy);

            copy = Copy.create(siteID, asset.getBibID(), COPY_BARCODE, null);
            CopyVO value2 = copy.getCopyValue();
            assertNotNull("Composite value", value2);
            assertEquals("Attribute from base copy", COPY_BARCODE, value2.getCopyBarcode());
            EJBHelper.delete(copy);

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Update the copyasset table directly, read entity attributes to ensure the
     * entity reflects the database values.
     * 
     * @throws Exception
     */
    public void testExcersizeCustodian() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestAsset asset = TestAsset.getInstance();
        Connection conn = setup.getConnection();
        String BARCODE = RandomHelper.getBarcodeCopy();

        try {

            setup.trackAdds();
            setup.add(patron);
            setup.add(patron2);
            setup.add(asset);

            Copy c = Copy.create(siteID, asset.getBibID(), BARCODE, null);
            CopyAsset ca = c.getCopyAsset();
            ca.setCustodian(patron.getPatronID());
            ca = EJBHelper.update(ca);

            // get the count from the db.
            long count = DbUtil.getQueryCount(conn,
                    "select count(*) from copyasset where custodian = " + patron.getPatronID());

            // update the db directly.
            Long copyID = c.getCopyID();
            DbUtil.executeUpdate(conn,
                    "update copyasset set custodian = " + patron2.getPatronID() + " where copyid = " + copyID);
            // clear cache.
            EJBHelper.invalidateEntityCache(CopyAsset.class);

            // verify value.
            c = Copy.findByPrimaryKey(c.getCopyID());
            assertEquals("Wrong custodian value", patron2.getPatronID(), c.getCopyAsset().getCustodian());

            // update the db again with null.
            DbUtil.executeUpdate(conn, "update copyasset set custodian = NULL where copyid = " + copyID);
            // clear cache.
            EJBHelper.invalidateEntityCache(CopyAsset.class);
            // verify value.
            c = Copy.findByPrimaryKey(c.getCopyID());
            assertNull("Custodian should be null", c.getCopyAsset().getCustodian());

            assertEquals("Database not updated.", 1, count);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Each raw update of a tracked Copy column on a checked-out copy must leave exactly one
     * CopyArchive row carrying the new value.
     */
    public void testUpdateCopyArchiveTrigger() throws Exception {
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        try {
            setup.trackAdds();

            setup.add(patron);
            setup.add(bib);

            // The copy is checked out to the patron before any column is changed.
            TestCircHelper.checkOutCopy(bib.testCopy, patron);

            String sql, checkSql;

            // Test CallNumberPrefix
            sql = "UPDATE Copy SET CallNumberPrefix = '999' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CallNumberPrefix = '999'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test CallNumber
            sql = "UPDATE Copy SET CallNumber = '123.456' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CallNumber = '123.456'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test DeweyNumber
            sql = "UPDATE Copy SET DeweyNumber = '654.321' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND DeweyNumber = '654.321'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test CopyBarcode
            sql = "UPDATE Copy SET CopyBarcode = 'T 123456' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CopyBarcode = 'T 123456'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test SortableCopyBarcode
            sql = "UPDATE Copy SET SortableCopyBarcode = 'T0000123' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND SortableCopyBarcode = 'T0000123'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Temporary
            sql = "UPDATE Copy SET Temporary = 1 WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND Temporary = 1";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Acquired
            Timestamp now = TimestampHelper.getNow();
            // One timestamp literal is built once and used in both the update and the check, so
            // the two compare the same value.
            String timestamp = TimestampHelper.makeLiteralForDatabase(now, true);
            sql = "UPDATE Copy SET Acquired = " + timestamp + " WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID() + " AND Acquired = "
                    + timestamp;
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Price
            sql = "UPDATE Copy SET Price = '5995' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND Price = '5995'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Test that updating a copy textbook record will cause a row
     * to be inserted into the CopyArchive
     */
    public void testUpdateCopyTextbookArchiveTrigger() throws Exception {
        TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);
            TestCircHelper.checkOutCopy(bib.testCopy, patron);
            String sql = "UPDATE CopyTextbook SET StateCopyID = 100 WHERE CopyID = " + bib.getCopyID();
            String checkSql = "SELECT count(*) FROM CopyArchive WHERE CopyID = " + bib.getCopyID() + " AND StateCopyID = 100";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), checkSql));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that using processPendingAuditForCopy will correctly remove a Copy 
     * from PendingAudit and insert it into the Audit table.  It should not alter 
     * other records
     */
    public void testProcessPendingAuditForCopy() throws Exception {
        Connection conn = setup.getConnection();
        TestBibAndCopy bibCopy1 = new TestBibAndCopy();
        TestBibAndCopy bibCopy2 = new TestBibAndCopy();
        try {
            setup.trackAdds();
            setup.add(bibCopy1);
            setup.add(bibCopy2);

            Copy copy1 = Copy.findByPrimaryKey(bibCopy1.getCopyID());
            Copy copy2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());

            // The audit helper bean is created directly with new, so createPendingAudit runs here
            // without going through the container.
            AuditHelperBean fakeBean = new AuditHelperBean();

            // add a pending audit record for bibCopy1 and bibCopy2
            fakeBean.createPendingAudit(copy1, 1, 0, 0l, false, null, 
                    TimestampHelper.getNow().getTime(), null, null, null);
            fakeBean.createPendingAudit(copy2, 1, 0, 0l, false, null, 
                    TimestampHelper.getNow().getTime(), null, null, null);

            // now run the process
            CopySpecs.processPendingAuditForCopy(setup.getConnection(), bibCopy1.getCopyID());

            final String SQL_COUNT_PENDING_AUDIT = "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = ";
            final String SQL_COUNT_AUDIT = "SELECT COUNT(*) FROM Audit WHERE CopyID = ";

            long copy1PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy1.getCopyID());
            long copy2PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy2.getCopyID());

            long copy1AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy1.getCopyID());
            long copy2AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy2.getCopyID());

            assertEquals("Copy 1 should be removed from pending audits", 0L, copy1PendingCount);
            assertEquals("Copy 1 should be added to audit", 1L, copy1AuditCount);
            assertEquals("Copy 2 should be NOT removed from pending audits", 1L, copy2PendingCount);
            assertEquals("Copy 2 should NOT be added to audit", 0L, copy2AuditCount);
        } 
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that we can successfully set the price for an asset.
     */
    public void testSetCopyPriceForAsset() throws Exception {
        TestAssetAndItem assetItem = new TestAssetAndItem();
        try {
            setup.trackAdds();
            setup.add(assetItem);

            Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
            copy.setPrice(new Long(99999999999L));
            copy = EJBHelper.update(copy);
            assertEquals("Price", new Long(99999999999L), copy.getPrice());

            // Check that the price carried over to the Copy table.
            assertEquals("Price should be set in database", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*) FROM Copy WHERE CopyID = " + assetItem.getCopyID() + 
                    " AND Price=99999999999"));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests finding the list of copies having 
     * the same BibID.
     */
    public void testFindByBibID() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopies copies = TestBibAndCopies.create(2);
            TestBibAndCopies notThese = TestBibAndCopies.create(3);
            setup.add(copies); setup.add(notThese);
            Collection col = Copy.findByBibID(copies.getBibID());
            assertEquals("wrong number", 2, col.size());
            int i = 0;
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                Copy element = (Copy) iter.next();
                // The position check works because the copies come back in the order the fixture
                // created them.
                assertEquals("wrong copy", copies.copies[i].getCopyID(), element.getCopyID());
                i++;
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * 
     * There is really only ONE test case in this method, but we need
     * to make TWO calls to Copy.findByCopyBarcodeWithFilterNoReplace in order to test it.
     * 
     *  Make sure that we can get certain types of copies to exists at the District.
     */
    public void testDuplicateCopyRespectsAcrossDistrict() throws Exception {
        TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.trackAdds();
            // Two new sites: the library copy goes to the first and the textbook copy to the
            // second.
            TestSite[] sites = TestSite.createArray(2);
            setup.add(sites);

            // The textbook copy lives at the second site, the library copy at the first
            setup.add(textCopy, sites[1]);
            setup.add(bibCopy, sites[0]);
            Copy c = Copy.findByCopyBarcodeWithFilterNoReplace(sites[0].getSiteID(), 
                        textCopy.getBarcode(), 1, true);

            assertEquals("Wrong textbook copy", textCopy.getCopyID(), c.getCopyID());
            try {
                // Without the flag the search from the first site stays there and misses the
                // textbook copy.
                c = Copy.findByCopyBarcodeWithFilterNoReplace(sites[0].getSiteID(), 
                        textCopy.getBarcode(), 1, false);
                fail("unique copies across the district is a textbook feature");
            } catch(FinderException ex) {
                // this is correct behavior.
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * 
     * There is really only ONE test case in this method, but we need
     * to make TWO calls in order to test it.
     * 
     * 
     * @throws Exception
     */
    public void testFindByBarCodeRespectsAssetTemplateGroup() throws Exception {
        try {
            setup.trackAdds();

            TestRole role = TestRole.getInstance();
            setup.add(role);

            // 1 is used as the circulation type ID in both group joins.
            final long CIRC_TYPE = 1;
            // construct two different template groups, only one allowed to view the circtype

            TestAssetTemplateGroup g1 = TestAssetTemplateGroup.getInstance(role, false);
            setup.add(g1);

            TestAssetTemplateGroupJoin jg1 = TestAssetTemplateGroupJoin.getInstance(
                g1.getAssetTemplateGroupID(), new Long(CIRC_TYPE));
            jg1.setAllowView(true);
            setup.add(jg1);

            TestAssetTemplateGroup g2 = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(g2);
            TestAssetTemplateGroupJoin jg2 = TestAssetTemplateGroupJoin.getInstance(
                g2.getAssetTemplateGroupID(), new Long(CIRC_TYPE));
            jg2.setAllowView(false);
            setup.add(jg2);

            TestAssetAndItem ai = TestAssetAndItem.getInstance();
            setup.add(ai);

            // should be able to find it with g1
            Copy.findByCopyBarcode(setup.getSiteID(), ai.getBarcode(), 4/*Asset*/, g1.getAssetTemplateGroupID());
            try {
                Copy.findByCopyBarcode(setup.getSiteID(), ai.getBarcode(), 4/*Asset*/, g2.getAssetTemplateGroupID());
                fail("should not find it");
            } catch(FinderException fe) {}
        } finally {
            setup.removeAdds();
        } 

    }

    /**
     * Asset barcodes that end in a percent sign, or contain quotes, underscores and a trailing
     * space, can be created and found exactly. In SQL LIKE patterns, % matches any run of
     * characters and _ any single character.
     */
    public void testFindByCopyBarcodeInternal_TrailingWhitespace() throws Exception { 
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem assetItem1 = new TestAssetAndItem();
        TestAssetAndItem assetItem2 = new TestAssetAndItem();
        TestAssetAndItem assetItem3 = new TestAssetAndItem();    

        try {
            setup.trackAdds();

            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag
            site.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site.setAssetSymbologyPrefix("FZ1");
            site.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site.setAssetSymbologyTotalLength(8);

            setup.add(site);

            assetItem1.setBarcode("FZ10002A");
            setup.add(assetItem1, site);

            try {
                // If the trailing space issue is not handled
                // then this call will result in a duplicate barcode situation as the trailing 'space' along with the '%'
                // confuses the LIKE query used to determine duplicates.
                assetItem2.setBarcode("FZ10002%");
                setup.add(assetItem2, site);
            }
            catch (Exception ex) {
                fail("Should not have produced a duplicate barcode during create:\n" + ex.getMessage());
            }

            try {
                // A barcode made of LIKE wildcards, a quote and other punctuation, ending in a
                // space.
                assetItem3.setBarcode("-'_;$^&*#% ");
                setup.add(assetItem3, site);
            }
            catch(Exception ex){
                fail("Should not have produced a problem during create:\n" + ex.getMessage());
            }


            // Each lookup must return exactly its own copy, so the "%" barcode does not match
            // "FZ10002A" and the reverse.
            Copy copy = Copy.findByCopyBarcode(site.getSiteID(), "FZ10002A", 4);
            assertEquals("Should find one without space", assetItem1.getCopyID(), copy.getCopyID());          

            copy = Copy.findByCopyBarcode(site.getSiteID(), "FZ10002%", 4);
            assertEquals("Should find one with percent at the end", assetItem2.getCopyID(), copy.getCopyID());     


            copy = Copy.findByCopyBarcode(site.getSiteID(), "-'_;$^&*#% ", 4);
            assertEquals("Should find one with special characters", assetItem3.getCopyID(), copy.getCopyID());     

        } 
        finally {
            setup.removeAdds();
        }                    
    }

    /**
     * This method tests the findByCopyBarcodeWithFilterNoReplace method
     * 
     * @throws Exception
     */
     public void testFindByCopyBarcodeWithFilterNoReplace_ForAsset() throws Exception {
        TestSiteAsset site1 = new TestSiteAsset();
        TestSiteAsset site2 = new TestSiteAsset();
        TestAssetAndItem assetItem1 = new TestAssetAndItem();

        try {
            setup.trackAdds();

            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag of 2
            site1.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site1.setAssetSymbologyPrefix("FZ1");
            site1.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site1.setAssetSymbologyTotalLength(8);

            setup.add(site1);

            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag of 2
            site2.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site2.setAssetSymbologyPrefix("FZ1");
            site2.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site2.setAssetSymbologyTotalLength(8);

            setup.add(site2);

            assetItem1.setBarcode("FZ10002A");
            setup.add(assetItem1, site1);
            long copyID = assetItem1.getCopyID();

            try{

                // First try and find it at this site
                Copy copy = Copy.findByCopyBarcodeWithFilterNoReplace(site1.getSiteID(), assetItem1.getBarcode(), 4, true);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());

                // Next try and find it at this site with the flag off (should find it)
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(site1.getSiteID(), assetItem1.getBarcode(), 4, false);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
            }
            catch(FinderException ex){
                fail("Should have found one record");
            }

            // find it using the other site with the flag on (should find it)
            Copy copy = Copy.findByCopyBarcodeWithFilterNoReplace(site2.getSiteID(), assetItem1.getBarcode(), 4, true);
            assertEquals("Wrong asset copy", assetItem1.getCopyID(), copy.getCopyID());

            try {
                // From site 2 with the flag false, the search stays at site 2, so it must fail.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(site2.getSiteID(), assetItem1.getBarcode(), 4, false);
                fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                        + copy.getCopyBarcode() + "CopyID: " + copy.getCopyID());
            }
            catch(FinderException ex)
            {
                ;
            }

            // Try searching by identifier with Null for the siteID.
            try{

                // A null site ID finds the copy whatever the flag's value.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(null, assetItem1.getBarcode(), 4, true);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());

                copy = Copy.findByCopyBarcodeWithFilterNoReplace(null, assetItem1.getBarcode(), 4, false);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
            }
            catch(FinderException ex){
                fail("Should have found one record");
            }

        } 
        finally {
            setup.removeAdds();
        }                    
    }

     /**
      * This method tests the findByCopyBarcode.
      * 
      * @throws Exception
      */
      public void testFindByCopyBarcode_ForAsset() throws Exception {
         TestSiteAsset site1 = new TestSiteAsset();
         TestSiteAsset site2 = new TestSiteAsset();
         TestAssetAndItem assetItem1 = new TestAssetAndItem();

         try {
             setup.trackAdds();

             // We're creating a new site as we need to use the asset symbology for it and we don't
             // want to mess up existing / shared sites.
             // This SiteAsset will have an Asset Symbology flag
             site1.setAssetSymbologyCode(2);

             // 3 Character Prefix
             site1.setAssetSymbologyPrefix("FZ1");
             site1.setAssetSymbologyPrefixSize(3);

             // Now the total length
             // FZ1 = 3 characters + 5 more = 8 characters
             site1.setAssetSymbologyTotalLength(8);

             setup.add(site1);

             // We're creating a new site as we need to use the asset symbology for it and we don't
             // want to mess up existing / shared sites.
             // This SiteAsset will have an Asset Symbology flag
             site2.setAssetSymbologyCode(2);

             // 3 Character Prefix
             site2.setAssetSymbologyPrefix("FZ1");
             site2.setAssetSymbologyPrefixSize(3);

             // Now the total length
             // FZ1 = 3 characters + 5 more = 8 characters
             site2.setAssetSymbologyTotalLength(8);

             setup.add(site2);

             assetItem1.setBarcode("FZ10002A");
             setup.add(assetItem1, site1);
             long copyID = assetItem1.getCopyID();

             try{

                 // First try and find it at this site
                 Copy copy = Copy.findByCopyBarcode(site1.getSiteID(), assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());

                 // Look it up again at this site (should find it)
                 copy = Copy.findByCopyBarcode(site1.getSiteID(), assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
             }
             catch(FinderException ex){
                 fail("Should have found one record");
             }

             // try to find it using the other site (should blow up)
             try {
                 Copy copy = Copy.findByCopyBarcode(site2.getSiteID(), assetItem1.getBarcode(), 4);
                 fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                         + copy.getCopyBarcode() + "CopyID: " + copy.getCopyID());
             }
             catch(FinderException ex)
             {
                 ;
             }

             // The site-2 lookup is repeated and must fail again, with a slightly different
             // message.
             try {
                 Copy copy = Copy.findByCopyBarcode(site2.getSiteID(), assetItem1.getBarcode(), 4);
                 fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                         + copy.getCopyBarcode() + " CopyID: " + copy.getCopyID());
                }
             catch(FinderException ex)
             {
                 ;
             }


             // Try searching by identifier with Null for the siteID.
             // There is NO filtering because of no site
             // filtering will ONLY occur if there is a siteID.
             // Since a site was specified, in the prev methods, filtering DID take place.
             try{

                 Copy copy = Copy.findByCopyBarcode(null, assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());

                 copy = Copy.findByCopyBarcode(null, assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
             }
             catch(FinderException ex){
                 fail("Should have found one record");
             }

         } 
         finally {
             setup.removeAdds();
         }                    
     }

    /**
     * findByBibIDSiteID returns only the copies of a bib at the given site: one textbook copy
     * here, while the same bib's copy at a second textbook site is left out.
     */
    public void testFindByBibIDSiteID() throws Exception {
           try {
              setup.trackAdds();

              TestSiteTextbook site2 = new TestSiteTextbook();
              setup.add(site2);

              // textcopy is at setup.
              TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
              setup.add(tbc);

              TestCopyTextbook copy2 = new TestCopyTextbook();
              // The second copy shares the fixture's bib but sits at the new site.
              TestCopyHelper.addCopy(site2.getSiteID(), tbc.getTestBib(), copy2);

              Collection<Copy> coll = Copy.findByBibIDSiteID(
                                            tbc.getTestBib().getBibID(), setup.getSiteID());
              assertEquals("should have 1 result", 1, coll.size());
              assertEquals("should have tbc copy",
                      tbc.getTestCopy().getCopyID(), 
                      coll.iterator().next().getCopyID());
           } finally {
              setup.removeAdds();
           }
     }

    /**
     * Test that duplicate barcodes aren't allowed for any particular site using the sortable barcode column.
     *    
     */
    public void testDuplicateBarcodesNotAllowedAtSite() throws Exception {

        try {
              setup.trackAdds();

              // Create a library barcode (LIBRARY, TEXTBOOK, ASSET have slightly different logic
              // so they need different sets of barcodes) - using add will calculate a sortable barcode
              TestBibAndCopy bibCopy = new TestBibAndCopy();
              setup.add(bibCopy);

              String sortableLibrary = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();

              // Create a Textbook barcode
              TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
              setup.add(textCopy);

              String sortableTextbook  = Copy.findByPrimaryKey(textCopy.getCopyID()).getSortableCopyBarcode();

              // Create an asset barcode
              TestAssetAndItem assetItem = new TestAssetAndItem();
              setup.add(assetItem);

              String sortableAsset = Copy.findByPrimaryKey(assetItem.getCopyID()).getSortableCopyBarcode();

              // Now try inserting a copy with each sortable barcode (one at a time)
              String sql = "INSERT INTO Copy \n" + 
                           "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n" +
                           "     DateLastAccountedFor, \n" + 
                           "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" + 
                           "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

              // Set up the Prepared Statment 
              Connection conn = setup.getConnection();
              PreparedStatement pstmt = null;
              try{
                     pstmt = conn.prepareStatement(sql);

                     // LIBRARY
                     Long copyID = DbUtil.getNextSEQ("sCopyID");
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 0L);
                     pstmt.setLong(4, 0L);
                     pstmt.setLong(5, bibCopy.getCircTypeID());
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());
                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableLibrary);

                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }

                     // TEXTBOOK
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 1L);
                     pstmt.setLong(4, 0L);
                     // Textbook and asset rows are inserted with a NULL circulation type.
                     pstmt.setObject(5, null);  // textbooks don't have a circ type
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());

                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableTextbook);

                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }

                     // ASSET
                     sortableAsset = Copy.findByPrimaryKey(assetItem.getCopyID()).getSortableCopyBarcode();
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 4L);
                     pstmt.setLong(4, 0L);
                     pstmt.setObject(5, null);          // assets don't have a circ type
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());

                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableAsset);

                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }                 
             }
             finally{
                 // clean up the prepared statement
                 DbUtil.closeNoThrow(pstmt);
             }

            // Now create a new library copy and try to update it with another copy of the sortable barcode.  
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            setup.add(bibCopy2);

            // Now try the update with our reference code
            // This should still generate a duplicate barcode error
            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableLibrary + 
                    "' WHERE copyid = " + bibCopy2.getCopyID(); 

            try{
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }

            // Now create a new textbook copy and try to update it with another copy of the sortable barcode.
            TestTextbookBibAndCopy textCopy2 = new TestTextbookBibAndCopy();
            setup.add(textCopy2);

            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableTextbook + 
                    "' WHERE copyid = " + textCopy2.getCopyID(); 

            try{
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }        

            // Now create a new asset copy and try to update it with another copy of the sortable barcode.
            TestAssetAndItem assetItem2 = new TestAssetAndItem();
            setup.add(assetItem2);

            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableAsset + 
                    "' WHERE copyid = " + assetItem2.getCopyID(); 

            try{
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }        

        }
        finally {
            setup.removeAdds();
      }
  }

    /**
     * Duplicate checking depends on site and collection type: at a site where textbook and asset
     * copies already use a barcode, a library copy with that barcode can still be inserted, and
     * another library copy can be updated to it.
     */
    public void testDuplicateBarcodesRespectsSiteAndCollectionType() throws Exception
    {
        final String BARCODE = "ASJDHKASJDH";
        Long copyID = null;
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();


            // add valid copies
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            // The library copy with BARCODE goes to the main site; the textbook and asset copies
            // with the same barcode go to the combo site.
            bibCopy.setBarcode(BARCODE);
            setup.add(bibCopy);
            String sortable = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();

            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            textCopy.setBarcode(BARCODE);
            setup.add(textCopy, site);
            TestAssetAndItem assetItem = new TestAssetAndItem();
            assetItem.setBarcode(BARCODE);
            setup.add(assetItem, site);



            String sql = 
                    "INSERT INTO Copy \n" +
                    "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n" +
                    "     DateLastAccountedFor, \n" +
                    "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";            

            PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(sql);
                copyID = DbUtil.getNextSEQ("sCopyID"); 
                pstmt.setLong(1, site.getSiteID());
                pstmt.setLong(2, bibCopy.getBibID());
                pstmt.setLong(3, 0L);
                pstmt.setLong(4, 0L);
                pstmt.setLong(5, bibCopy.getCircTypeID());
                pstmt.setTimestamp(6, TimestampHelper.getNow());
                pstmt.setTimestamp(7, TimestampHelper.getNow());
                pstmt.setLong(8, copyID);
                pstmt.setString(9, bibCopy.getBarcode());
                pstmt.setString(10, sortable);
                // The insert at the combo site succeeds and is deleted at once, so the update test
                // below starts from the same state.
                int count = pstmt.executeUpdate();
                assertEquals("Nothing added", 1, count);
                DbUtil.executeUpdate(conn, "DELETE From Copy WHERE CopyID = " + copyID);
            } finally {
                DbUtil.closeNoThrow(pstmt);
            }

            //*****************************************************************
            // test updating 
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            setup.add(bibCopy2, site);
            sql = "Update Copy set CopyBarcode = N'" + BARCODE + "', SortableCopyBarcode = N'" + sortable 
                    + "' WHERE copyid = " + bibCopy2.getCopyID();
            // This update gives a library copy at the combo site the barcode and sortable value of
            // the main site's library copy, and must change one row.
            int count = DbUtil.executeUpdateWithCount(conn, sql);
            assertEquals("Nothing changed", 1, count);
            // The cache entry is cleared so the asserts read the updated barcode from the row.
            EJBHelper.invalidateEntityCache(Copy.class, bibCopy2.getCopyID());
            Copy c = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            assertEquals("Wrong barcode", BARCODE, c.getCopyBarcode());
            assertEquals("Wrong sortable", sortable, c.getSortableCopyBarcode());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * At a media site, the database rejects both an insert and an update that repeat an existing
     * sortable barcode.
     */
    public void testDuplicateBarcodesNotAllowedAtMediaSite() throws Exception
    {
        try {
            setup.trackAdds();


            // add valid copies
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy, mediaSite);
            String sortable = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();

            Long copyID = DbUtil.getNextSEQ("sCopyID");


            // This insert has no CircTypeID column, unlike the library inserts in the other
            // duplicate tests.
            String sql = 
                    "INSERT INTO Copy \n" +
                    "   (SiteID, BibID, CollectionType, Status, Acquired, \n" +
                    "     DateLastAccountedFor, \n" +
                    "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";            

            Connection conn = setup.getConnection();
            PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(sql);
                pstmt.setLong(1, bibCopy.getSiteID());
                pstmt.setLong(2, bibCopy.getBibID());
                // The row is inserted with collection type 2.
                pstmt.setLong(3, 2L);
                pstmt.setLong(4, 0L);
                pstmt.setTimestamp(5, TimestampHelper.getNow());
                pstmt.setTimestamp(6, TimestampHelper.getNow());
                pstmt.setLong(7, copyID);
                pstmt.setString(8, bibCopy.getBarcode());
                pstmt.setString(9, sortable);
                try {
                    pstmt.execute();
                    fail("Should not be able to add");
                } catch (Exception ex) {}               
            } finally {
                DbUtil.closeNoThrow(pstmt);
            }

            //*****************************************************************
            // test updating 
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            setup.add(bibCopy2, mediaSite);

            sql = "Update Copy set SortableCopyBarcode = N'" + sortable 
                    + "' WHERE copyid = " + bibCopy2.getCopyID();
            try {
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            } catch (Exception ex) {}

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * A copy created with a hidden circulation type reports hidden through the entity and through
     * its value object.
     */
    public void testCopyValueIsHidden() throws Exception
    {
        try {
            setup.trackAdds();
            TestCircType circ = TestCircType.getInstance();
            circ.setHideFromPatron(true);
            setup.add(circ);
            TestBib bib = new TestBib();
            setup.add(bib);
            Copy c = Copy.create(siteID, bib.getBibID(), "asdf", circ.getCircTypeID());
            assertTrue("Copy should be hidden", c.isHideFromPatron());
            assertTrue("CopyVal should be hidden", c.getCopyValue().isHideFromPatron());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Each of the three ways to change library fields through a copy (setCopyValue,
     * setCopyLibrary, setCopyLibraryValue) writes the CopyLibrary row and moves Copy.Updated
     * later.
     */
    public void testCopySetLibValueUpdatesCopyTimestampAndLibStuff() throws Exception
    {
        Copy c1 = null;

        TestBibAndCopy tbc = new TestBibAndCopy();
        Connection conn = null;
        try
        {
            setup.add(tbc);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            // The Updated value before the change; the one-second sleep after it lets after() tell
            // the old and new timestamps apart.
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyLibraryValue().setCopyNumber("first");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            // The count is taken over the whole CopyLibrary table, so it depends on no other row
            // having this copy number.
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'first'"));
            // getUpdatedFromDb reads the column straight from the database, so the bean's cached
            // value plays no part.
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibrary
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyLibrary copyLib = c1.getCopyLibrary();
            copyLib.setCopyNumber("second");
            c1.setCopyLibrary(copyLib);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'second'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibraryValue
            CopyLibraryVO libValue = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            libValue = c1.getCopyLibraryValue();
            libValue.setCopyNumber("third");
            c1.setCopyLibraryValue(libValue);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'third'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }

    /**
     * The same three write paths as testCopySetLibValueUpdatesCopyTimestampAndLibStuff, for a
     * library copy at a media site.
     */
    public void testCopySetLibValueUpdatesCopyTimestampAndLibStuffWhenMedia() throws Exception
    {
        Copy c1 = null;

        TestBibAndCopy tbc = new TestBibAndCopy();
        Connection conn = null;
        TestSiteMedia tsm = new TestSiteMedia();
        try
        {
            setup.add(tsm);
            setup.add(tbc, tsm);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyLibraryValue().setCopyNumber("media1");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media1'"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibrary
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyLibrary copyLib = c1.getCopyLibrary();
            copyLib.setCopyNumber("media2");
            c1.setCopyLibrary(copyLib);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media2'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibraryValue
            CopyLibraryVO libValue = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            libValue = c1.getCopyLibraryValue();
            libValue.setCopyNumber("media3");
            c1.setCopyLibraryValue(libValue);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media3'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }

    /**
     * The three write paths for a textbook copy (setCopyValue, setCopyTextbook,
     * setCopyTextbookValue), checked through BilledAmount and Copy.Updated.
     */
    public void testCopySetTextbookValueUpdatesCopyTimestampAndTextbookStuff() throws Exception
    {
        Copy c1 = null;

        TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
        Connection conn = null;
        TestSiteTextbook txt = new TestSiteTextbook();
        try {
            setup.add(txt);
            setup.add(tbc, txt);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyTextbookValue().setBilledAmount(new Long(30));
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedAmount = 30"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyTextbook
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyTextbook copyTxt = c1.getCopyTextbook();
            copyTxt.setBilledAmount(new Long(60));
            c1.setCopyTextbook(copyTxt);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedAmount = 60"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyTextbookValue
            CopyTextbookVO txtValue = (CopyTextbookVO) EJBHelper.getVO(CopyTextbookVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            txtValue = c1.getCopyTextbookValue();
            txtValue.setBilledAmount(new Long(90));
            c1.setCopyTextbookValue(txtValue);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedamount = 90"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }

    /**
     * The write paths for an asset copy, checked through CopyAsset.districtID and Copy.Updated.
     * The middle block only forces a write of a nested asset value and re-finds the copy without
     * asserting.
     */
    public void testCopySetAssetUpdatesCopyTimestampAndAssetStuff() throws Exception
    {
        Copy c1 = null;

        TestAssetAndItem tai = new TestAssetAndItem();
        Connection conn = null;
        TestSiteAsset tsa = new TestSiteAsset();
        try {
            setup.add(tsa);
            setup.add(tai, tsa);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyAssetValue().setDistrictID("thing 1");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyAsset WHERE districtID = 'thing 1'"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting asset value on copy
            c1 = Copy.findByPrimaryKey(c1.getCopyID());
            copyVO = c1.getCopyValue();
            updated = c1.getUpdated();
            // This block passes if setting a copy value whose asset value was replaced and forcing
            // the write both complete without an exception.
            Thread.sleep(1001);
            CopyAssetVO tempCopyAssetValue=copyVO.getCopyAssetValue();
            tempCopyAssetValue.setDistrictID("thing x");
            copyVO.setCopyAssetValue(tempCopyAssetValue);
            c1.setCopyValue(copyVO);
            EJBHelper.forceWrite();
            c1 = Copy.findByPrimaryKey(c1.getCopyID());            

            // test setting CopyAsset
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyAsset copyAsset = c1.getCopyAsset();
            copyAsset.setDistrictID("thing 2");
            c1.setCopyAsset(copyAsset);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyAsset WHERE districtID = 'thing 2'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyAssetValue
            CopyAssetVO assetValue = (CopyAssetVO) EJBHelper.getVO(CopyAssetVO.class);
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            assetValue = c1.getCopyAssetValue();
            assetValue.setDistrictID("thing 3");
            c1.setCopyAssetValue(assetValue);
            c1 = EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copyasset where districtid = 'thing 3'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tai);
        }
    }

    /**
     * A barcode containing a curly brace must end in FinderException, not some other exception;
     * JDBC SQL text uses braces for escape sequences.
     */
    public void testFindByCopyBarcodeLibrary_BracketsDontBlowUp() throws Exception {
        try {
            Copy.findByCopyBarcode(setup.getSiteID(), "T {123", 0);
            fail("Should not blow any other exception");
        } catch (FinderException ex) {
        }
    }

    /**
     * The same check for the asset barcode finder.
     */
    public void testFindByCopyBarcodeAsset_BracketsDontBlowUp() throws Exception {
        try {
            Copy.findByAssetBarcode("T {123");
            fail("Should not blow any other exception");
        } catch (FinderException ex) {
        }
    }

    /**
     * The same input for the ILL finder gives an empty, non-null collection. 100 is used as the
     * first argument in both ILL checks.
     */
    public void testFindByCopyBarcodeForIll_BracketsDontBlowUp() throws Exception {
        Collection<Copy> copies = Copy.findByCopyBarcodeForIll(new Long(100), "T {123");
        assertNotNull(copies);
        assertEquals("should be empty", 0, copies.size());
    }

    public void testFindByCopyBarcodeForIllCheckin_BracketsDontBlowUp() throws Exception {
        Collection<Copy> copies = Copy.findByCopyBarcodeForIllCheckin(new Long(100), "T {123");
        assertNotNull(copies);
        assertEquals("should be empty", 0, copies.size());
    }

    /**
     * Returns the Copy.Updated value read straight from the database, or null when no row has that
     * ID.
     */
    private Timestamp getUpdatedFromDb(Connection conn, Long copyID)
            throws SQLException
    {
        ResultSet rs = null;
        Statement stmt = null;

        stmt = conn.createStatement();
        rs = stmt.executeQuery("SELECT updated from copy where copyid = " + copyID);
        Timestamp result = null;
        if (rs.next())
        {
            result = rs.getTimestamp(1);
        }
        return result;
    }

    /**
     * Deleting a copy removes holds placed on that copy but keeps title holds on its bib and holds
     * on other copies.
     */
    public void testDeleteCopyCleansHolds() throws Exception {
        try {
            setup.trackAdds();
            //add Library copy w/ hold
            final BibAndCopyID bibCopy = TestBibAndCopyHelper.addBibAndCopy(
                setup.getSiteID(), "TITLE", "AUTHOR", 2, "T 2222", "FIC 111");

            // The first bib gets a second copy, so it still has a copy after the first one is
            // deleted.
            TestCopyHelper.addCopy(setup.getSiteID(), bibCopy.getBibID(), "T 2224", "FIC 113", null);

            final BibAndCopyID bibCopy2 = TestBibAndCopyHelper.addBibAndCopy(
                setup.getSiteID(), "TITLE", "AUTHOR", 2, "T 2223", "FIC 112");

            TestHoldCopy thc = TestHoldCopy.createReady(setup.getDefaultPatron(), bibCopy.getBibID(), bibCopy.getCopyID());
            setup.add(thc);

            TestHoldTitle tht = TestHoldTitle.createPending(setup.getDefaultPatron(), bibCopy.getBibID());
            setup.add(tht);

            TestHoldCopy thc2 = TestHoldCopy.createReady(setup.getDefaultPatron(), bibCopy2.getBibID(), bibCopy2.getCopyID());
            setup.add(thc2);

            // Type 1 marks a hold on a specific copy here, and type 0 with a NULL copy ID marks a
            // title hold, as the assert messages label them.
            assertEquals("1 copy hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy.getCopyID() + " AND type = " + 1L));

            assertEquals("1 title hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE bibID = "
                + bibCopy.getBibID() + " AND copyID IS NULL AND type = " + 0L));

            assertEquals("1 hold expected for copy2", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy2.getCopyID()));

            //now remove copy #1 and retest
            Copy copy = Copy.findByPrimaryKey(bibCopy.copyID);
            copy.remove();

            assertEquals("0 copies expected", 0, DbUtil.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM Copy WHERE copyID = " + bibCopy.getCopyID()));

            assertEquals("0 copy holds expected", 0, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold"
                + " WHERE copyID = " + bibCopy.getCopyID() + " AND type = "
                + 1L));

            // This count is taken over the whole Hold table, so the pending title hold must be the
            // only title hold anywhere.
            assertEquals("1 title hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID IS NULL AND type = 0"));

            assertEquals("1 hold expected for copy2", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy2.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * With no barcode, only library copies default to in transit: a district eBook copy, an asset
     * item and a textbook copy all start available.
     */
    public void testCreateWithNoBarcodeSetsStatusOfInTransitCorrectly() throws Exception {
        final Copy[] copies = new Copy[4];
        try {
            setup.trackAdds();
            // Integrated Lanvalix Shelf is off here. testCreateLanvalixShelfEbook covers the on
            // case.
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            TestSite comboSite = TestSite.createCombo_ALL();
            setup.add(comboSite);

            // Library copy...
            {
                TestBib bib = new TestBib();
                setup.add(bib, comboSite);

                // Library copy on the combo site with a null barcode: in transit.
                copies[0] = Copy.create(comboSite.getSiteID(), bib.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                assertEquals("library copy status", CopySpecs.STATUS_IN_TRANSIT, copies[0].getStatus());
            }

            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            // Lanvalix eBook (legacy)...
            {
                TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                    .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
                setup.add(eBookWithNoCopy);

                // A null site makes a district-level copy for the eBook bib that has no copies
                // yet.
                copies[1] = Copy.create(null, eBookWithNoCopy.getBibID(), null, null);
                assertEquals("district Lanvalix eBook copy status", CopySpecs.STATUS_AVAILABLE, copies[1].getStatus());
            }

            // Asset item...
            {
                TestAsset asset = TestAsset.getInstance();
                setup.add(asset, comboSite);

                copies[2] = Copy.create(comboSite.getSiteID(), asset.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                assertEquals("asset item status", CopySpecs.STATUS_AVAILABLE, copies[2].getStatus());
            }

            // Textbook
            {
                TestTextbook textbook = new TestTextbook();
                setup.add(textbook, comboSite);

                copies[3] = Copy.create(comboSite.getSiteID(), textbook.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                assertEquals("textbook copy status", CopySpecs.STATUS_AVAILABLE, copies[3].getStatus());
            }
        } finally {
            for (int i = 0; i < copies.length; i++) {
                EJBHelper.removeNoThrow(copies[i]);
            }
            setup.removeAdds();
        }
    }

    /**
     * A district-level copy of an eBook bib is created with every site, barcode, call number,
     * circulation and checkout field null, the eBook flag set, a CopyLibrary subtype with the same
     * ID, and status available.
     */
    public void testCreateDistrictLanvalixEBook() throws Exception {
        Copy followEBook = null;
        try {
            setup.trackAdds();

            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
            setup.add(eBookWithNoCopy);

            // Null site, null barcode and null circulation type all at once; the asserts below
            // show each stays null.
            followEBook = Copy.create(null, eBookWithNoCopy.getBibID(), null, null);

            assertEquals("collection type", 0, followEBook.getCollectionType());
            assertTrue("Lanvalix eBook flag", followEBook.isLanvalixEBook());
            assertNull("Download URL", followEBook.getLanvalixEBookURL());

            CopyLibrary copyLibraryValue = followEBook.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);

            assertNotNull("copy ID", followEBook.getCopyID());
            assertEquals("copy ID", followEBook.getCopyID(), copyLibraryValue.getCopyID());
            assertNull("site ID", followEBook.getSiteID());
            assertEquals("bib ID", eBookWithNoCopy.getBibID(), followEBook.getBibID());
            assertNull("patron ID", followEBook.getPatronID());
            assertNull("circ type ID", followEBook.getCircTypeID());
            assertEquals("status", CopySpecs.STATUS_AVAILABLE, followEBook.getStatus());
            assertNull("barcode", followEBook.getCopyBarcode());
            assertNull("sortable barcode", followEBook.getSortableCopyBarcode());
            assertNull("call number", followEBook.getCallNumber());
            assertNull("call number prefix", followEBook.getCallNumberPrefix());
            assertNull("sortable call number", followEBook.getSortableCallNumber());
            assertNull("dewey number", followEBook.getDeweyNumber());
            assertNotNull("created date", followEBook.getCreated());
            assertNotNull("last accounted for", followEBook.getDateLastAccountedFor());
            assertNull("date out", followEBook.getDateOut());
            assertNull("date due", followEBook.getDateDue());
        } finally {
            EJBHelper.removeNoThrow(followEBook);
            setup.removeAdds();
        }
    }

    /**
     * With shelf integration switched on, the two eBook resources get a special shelf status and
     * no barcode or circulation type, while a normal book at the same site gets the site's default
     * circulation type and is available.
     */
    public void testCreateLanvalixShelfEbook() throws Exception {
        Copy resource = null;
        try {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true);
            setup.add(tcd);

            // A hidden circulation type made the site's default, so the normal book below can show
            // the default being applied.
            TestCircType hidden = TestCircType.getInstance("hidden", 7L);
            hidden.setHideFromPatron(true);
            setup.add(hidden);
            TestConfigSite site = TestConfigSite.getCurrentSite(setup.getSiteID());
            site.setLanvalixShelfID("1357");
            site.setCustomerNumber("01812");
            site.setDefaultCircTypeID(hidden.getCircTypeID());
            setup.add(site);

            TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(100L);
            ebook.setTitle("Title ebook");
            setup.add(ebook);
            TestIntegratedLanvalixEBook resold = TestIntegratedLanvalixEBook.getInstanceOfResold("12345", 1);
            resold.setTitle("Title resold");
            setup.add(resold);
            TestBib book = TestBib.getInstance();
            book.setTitle("Title book");
            setup.add(book);

            resource = Copy.create(setup.getSiteID(), ebook.getBibID(), null, null);

            assertEquals("collection type", 0, resource.getCollectionType());
            CopyLibrary copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertNotNull("copy ID", resource.getCopyID());
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", ebook.getBibID(), resource.getBibID());
            // The resource gets no circulation type even though the site has a default one.
            assertNull("circ type ID", resource.getCircTypeID());
            assertEquals("status", CopySpecs.STATUS_LANVALIX_SHELF_COPY, resource.getStatus());
            assertNull("barcode", resource.getCopyBarcode());

            resource = Copy.create(setup.getSiteID(), resold.getBibID(), null, null);

            assertEquals("collection type", 0, resource.getCollectionType());
            copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", resold.getBibID(), resource.getBibID());
            assertNull("circ type ID", resource.getCircTypeID());
            assertEquals("status", CopySpecs.STATUS_LANVALIX_SHELF_COPY, resource.getStatus());
            assertNull("barcode", resource.getCopyBarcode());

            resource = Copy.create(setup.getSiteID(), book.getBibID(), "T 1", null);

            assertEquals("collection type", 0, resource.getCollectionType());
            copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", book.getBibID(), resource.getBibID());
            // The normal book does get the site's default, which shows the null above is specific
            // to resources.
            assertEquals("circ type ID", hidden.getCircTypeID(), resource.getCircTypeID());
            assertEquals("status", CopySpecs.STATUS_AVAILABLE, resource.getStatus());
            assertEquals("barcode", "T 1", resource.getCopyBarcode());
        } finally {
            EJBHelper.removeNoThrow(resource);
            setup.removeAdds();
        }
    }

    /**
     * A site-level copy of an eBook bib with a null barcode is rejected, unlike the district-level
     * copy in testCreateDistrictLanvalixEBook; any exception counts as rejection.
     */
    public void testCopyStateDatabaseConstraint_PreventsSiteEBookCopiesFromHavingNoBarcode() throws Exception {
        Copy followEBook = null;
        try {
            setup.trackAdds();

            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
            setup.add(eBookWithNoCopy);

            try {
                followEBook = Copy.create(setup.getSiteID(), eBookWithNoCopy.getBibID(), null, null);
                fail("attempting to add site-based eBook copy with a null barcode should throw an exception");
            } catch (Exception ex) {
                // PASS -- exception thrown
            }
        } finally {
            EJBHelper.removeNoThrow(followEBook);
            setup.removeAdds();
        }
    }

    /**
     * Removing a textbook copy evicts both the Copy entity and its CopyTextbook subtype from the
     * entity cache.
     */
    public void testRemoveCopyInvalidateCopyTextbook() throws Exception {
        try {
            setup.trackAdds();

            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add(textCopy);

            Copy c = Copy.findByPrimaryKey(textCopy.getCopyID());

            // A plain find already caches the CopyTextbook subtype, with no getter call needed.
            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, textCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyTextbook.class, textCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, textCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyTextbook.class, textCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Removing a library copy evicts both Copy and CopyLibrary from the cache.
     */
    public void testRemoveCopyInvalidateCopyLibrary() throws Exception {
        try {
            setup.trackAdds();

            TestBibAndCopy libCopy = new TestBibAndCopy();
            setup.add(libCopy);

            Copy c = Copy.findByPrimaryKey(libCopy.getCopyID());

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, libCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyLibrary.class, libCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, libCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyLibrary.class, libCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * For a copy at a media site, getCopyLibrary is called after the find, and both entities are
     * cached before the remove.
     */
    public void testRemoveCopyInvalidateCopyMedia() throws Exception {
        try {
            setup.trackAdds();

            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBibAndCopy mediaCopy = new TestBibAndCopy();
            setup.add(mediaCopy, mediaSite);

            Copy c = Copy.findByPrimaryKey(mediaCopy.getCopyID());
            c.getCopyLibrary();

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, mediaCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyLibrary.class, mediaCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, mediaCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyLibrary.class, mediaCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * For an asset copy, getCopyAsset is called after the find to load the subtype, and remove
     * must evict both entities.
     */
    public void testRemoveCopyInvalidateCopyAsset() throws Exception {
        try {
            setup.trackAdds();

            TestAssetAndItem assetItem = new TestAssetAndItem();
            setup.add(assetItem);

            Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
            c.getCopyAsset();

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, assetItem.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyAsset.class, assetItem.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, assetItem.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyAsset.class, assetItem.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A copy added after its bib was flagged as an eBook reports the flag.
     */
    public void testIsLanvalixEBook() throws Exception {
        try {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            BibMaster theBibMaster = BibMaster.findByPrimaryKey(bib.getBibID());
            // The flag is set on the bib and saved before the copy exists. The copy is expected to
            // report it through isLanvalixEBook.
            theBibMaster.setLanvalixEBook(true);
            EJBHelper.update(theBibMaster);

            TestCopy copy = new TestCopy();
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            Copy c = Copy.findByPrimaryKey(copy.getCopyID());
            assertTrue("Should be a Lanvalix eBook if using 'Legacy' system", c.isLanvalixEBook());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A billed amount of 1,500,000,000,000 needs 64 bits; it must round-trip through CopyTextbook
     * and match in a SQL comparison.
     */
    public void testCopyTexbook_LargeCurrencyValues() throws Exception {
        try {
            setup.trackAdds();
            long BILLED_AMOUNT = 1500000000000L;
            TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
            textbookWithCopy.getTestCopy().setBilledAmount(new Long(BILLED_AMOUNT));

            setup.add(textbookWithCopy);
            //load that guy back up and see what his billed amount is
            CopyTextbook ct = CopyTextbook.findByPrimaryKey(textbookWithCopy.getCopyID());
            assertEquals("Billed Amount", Long.valueOf(BILLED_AMOUNT), ct.getBilledAmount());

            assertEquals("Billed Amount", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook where CopyID = " + textbookWithCopy.getCopyID()
                    + " AND BilledAmount = " + BILLED_AMOUNT));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A pending audit with a 64-bit amount (453,332,221,110) and a non-default currency moves to
     * Audit with both values intact.
     */
    public void testProcessPendingAuditForCopy_LargeCurrencyValues() throws Exception {

        final Connection conn = setup.getConnection();
        // The currency unit is looked up by its ISO character code.
        final Long brazilCurrencyID = CurrencyUnit.findByCharacterCode("BRL").getCurrencyUnitID();
        try {
            setup.trackAdds();

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);

            Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            long BILLED_AMOUNT = 453332221110L;

            //create a pending audit using our helper bean
            AuditHelperBean fakeBean = new AuditHelperBean();

            // The audit helper's createPendingAudit is called with the amount and currency in its
            // last two arguments.
            fakeBean.createPendingAudit(copy, 1, 0, 0L,
                    false,
                    null,
                    TimestampHelper.getNow().getTime(),
                    null,
                    BILLED_AMOUNT,
                    brazilCurrencyID);

            assertEquals("pending audit row count", 1, DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = " + bibCopy.getCopyID()
                    + " AND Amount = " + BILLED_AMOUNT));

            // Processing moves the row: no pending audit remains and one audit row with the same
            // amount is written.
            CopySpecs.processPendingAuditForCopy(setup.getConnection(), bibCopy.getCopyID());

            final String SQL_COUNT_PENDING_AUDIT = "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = ";
            final String SQL_COUNT_AUDIT = "SELECT COUNT(*) FROM Audit WHERE CopyID = ";

            long copyPendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy.getCopyID());
            long copyAuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy.getCopyID());

            assertEquals("Copy 1 should be removed from pending audits", 0, copyPendingCount);
            assertEquals("Copy 1 should be added to audit", 1, copyAuditCount);

            assertEquals("pending audit row count", 1, DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM Audit WHERE CopyID = " + bibCopy.getCopyID()
                    + " AND Amount = " + BILLED_AMOUNT));

            Collection<Audit> collection = Audit.findByCopyID(bibCopy.getCopyID());
            assertEquals("count", 1, collection.size());
            Audit audit = collection.iterator().next();
            //prove that the amount is stored correctly
            assertEquals("amount", Long.valueOf(BILLED_AMOUNT), audit.getAmount());
            assertEquals("currency unit id", brazilCurrencyID, audit.getCurrencyUnitID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that the currency unit is set if a price is added.
     */
    public void testPriceCurrencyUnitTest() throws Exception {
        try {
            setup.removeAdds();
            Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
            Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            // The second copy is created with a price already set.
            bibCopy2.getTestCopy().setPrice(new Long(100));
            setup.add(bibCopy2);

            Copy ct = Copy.findByPrimaryKey(bibCopy.getCopyID());
            assertNull(ct.getCurrencyUnitID());
            Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

            // adding a price sets the default currency unit
            ct.setPrice(new Long(500));
            ct = EJBHelper.update(ct);
            assertEquals(defaultCurrencyUnitID,ct.getCurrencyUnitID());

            // test updating currency
            ct.setCurrencyUnitID(euroCurrencyUnitID);
            ct = EJBHelper.update(ct);
            assertEquals(euroCurrencyUnitID,ct.getCurrencyUnitID());

        } finally {
            setup.trackAdds();
        }
    }

    /*
     * Tests that the currency unit is set if a replacement cost is added.
     */
    public void testReplacementCostCurrencyUnitTest() throws Exception {
        try {
            setup.removeAdds();
            Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
            Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            bibCopy2.getTestCopy().setReplacementCost(new Long(100));
            setup.add(bibCopy2);

            Copy ct = Copy.findByPrimaryKey(bibCopy.getCopyID());
            assertNull(ct.getCurrencyUnitID());
            Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

            // adding a replacement cost sets the default currency unit
            ct.setReplacementCost(new Long(500));
            ct = EJBHelper.update(ct);
            assertEquals(defaultCurrencyUnitID,ct.getCurrencyUnitID());

            // test updating currency
            ct.setCurrencyUnitID(euroCurrencyUnitID);
            ct = EJBHelper.update(ct);
            assertEquals(euroCurrencyUnitID,ct.getCurrencyUnitID());

        } finally {
            setup.trackAdds();
        }
    }

    /*
     * Tests that the currency unit stays while either the price or the
     * replacement cost is set, and is removed once both are removed.
     */
    public void testBothPricesCurrencyUnitTest() throws Exception {
        try {
            setup.removeAdds();
            Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();

            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            bibCopy2.getTestCopy().setReplacementCost(new Long(100));
            bibCopy2.getTestCopy().setPrice(new Long(200));
            setup.add(bibCopy2);

            Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

            // still have currency unit if replacement cost removed
            ct2.setReplacementCost(null);
            ct2 = EJBHelper.update(ct2);
            assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

            // no currency unit once the price is removed too
            ct2.setPrice(null);
            ct2 = EJBHelper.update(ct2);
            assertNull(ct2.getCurrencyUnitID());

        } finally {
            setup.trackAdds();
        }
    }

    /**
     * Tests that the CurrencyValues for the price and replacement cost
     * are properly retrieved.
     */
    public void testGetCurrencyValue() throws Exception {
        try {
            setup.removeAdds();
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            bibCopy2.getTestCopy().setReplacementCost(new Long(100));
            bibCopy2.getTestCopy().setPrice(new Long(200));
            setup.add(bibCopy2);

            Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            CurrencyValue val = ct2.getReplacementCostCurrencyValue();
            assertEquals("USD", val.getCharacterCode());
            assertEquals(new Long(100), val.getAmount());

            val = ct2.getPriceCurrencyValue();
            assertEquals("USD", val.getCharacterCode());
            assertEquals(new Long(200), val.getAmount());
        } finally {
            setup.trackAdds();
        }
    }

    /**
     * Tests that the DB trigger sets the Lanvalix ebook flag on the copy
     * when its bib is updated.
     */
    public static void testCopyUpdateTrigger() throws Exception {
        try {
            setup.trackAdds();

            TestBibAndCopy bibAndCopy = TestBibAndCopy.getInstance();
            setup.add(bibAndCopy);

            DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEbook = 1 WHERE BibID = " +
                      bibAndCopy.getBibID());

            // The count reads Copy, not BibMaster, so it can only reach 1 if the database propagates
            // the bib's LanvalixEbook flag to its copy.
            long ebookCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT (*) FROM Copy WHERE " +
                      "CopyID = " + bibAndCopy.getCopyID() + " AND LanvalixEbook = 1");

            assertEquals("should have had one lanvalix ebook", 1, ebookCount);
        } finally {
            setup.removeAdds();
        }
    }



    /**
     * Creating a copy from another copy's value object keeps the price and the default currency
     * unit.
     */
    public void testCopyCreateReatainsPrice() throws Exception {
        Long copyID = null;
        try {

            Long price = new Long(2323);
            Long currencyUnitID = CurrencyUnitSpecs.getDefaultCurrencyUnitID();

            setup.trackAdds();

            TestTextbookBibAndCopy text = TestTextbookBibAndCopy.getInstance();
            // The source textbook copy has no barcode, so the new copy made from its value object
            // does not repeat a barcode.
            text.setBarcode(null);
            text.setPrice(price);
            setup.add(text);

            Copy c = Copy.findByPrimaryKey(text.getCopyID());
            CopyVO vo = c.getCopyValue();

            // The new copy is not tracked by setup, so it is removed by ID in finally.
            Copy c2 = Copy.create(vo);
            copyID = c2.getCopyID();

            assertEquals("Wrong price", price, c2.getPrice());
            assertEquals("Wrong currency unit id", currencyUnitID, c2.getCurrencyUnitID());


        } finally {
            TestCopyHelper.removeCopy(copyID);
            setup.removeAdds();
        }
    }

    /**
     * Tests finding a copy by asset barcode, with and without a template group.
     */
    public void testFindByAssetBarcodeAndTemplateGroup() throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site1 = TestSiteAsset.getInstance();
            setup.add(site1);
            TestAssetTemplate t1 = TestAssetTemplate.getInstance();
            setup.add(t1);
            TestAssetTemplate t2 = TestAssetTemplate.getInstance();
            setup.add(t2);
            TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
            tai1.asset.setAssetTemplateID(t1);
            setup.add(tai1, site1);
            TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
            tai2.asset.setAssetTemplateID(t2);
            setup.add(tai2, site1);
            // A role with every permission; the template group restricts visibility on its own.
            TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
            setup.add(role, site1);
            TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(g, site1);
            TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

            Copy c = Copy.findByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), g.getAssetTemplateGroupID());
            assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());

            try {
                c = Copy.findByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), g.getAssetTemplateGroupID());
                fail("copy should not be found");
            } catch (FinderException ex) {
            }

            c = Copy.findByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), null);
            assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());
            c = Copy.findByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), null);
            assertEquals("wrong copy", tai2.getCopyID(), c.getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * findAllByAssetBarcodeAndTemplateGroup returns every site's copy with the barcode that the
     * group may see. With the group: 2 results for "BR549" (t1 at both sites) and 0 for "BR549X"
     * (t2). With a null group: 2 of each.
     */
    public void testFindAllByAssetBarcodeAndTemplateGroup() throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site1 = TestSiteAsset.getInstance();
            setup.add(site1);
            TestSiteAsset site2 = TestSiteAsset.getInstance();
            setup.add(site2);
            TestAssetTemplate t1 = TestAssetTemplate.getInstance();
            setup.add(t1);
            TestAssetTemplate t2 = TestAssetTemplate.getInstance();
            setup.add(t2);


            // count the following as sets. Each set will be on its own and not
            // overlap (stuff on one site won't overlap with site on another site
            // this will help test correct selection when no site specified

            // set 1
            TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
            tai1.asset.setAssetTemplateID(t1);
            // The same barcodes are used at both sites, which the test expects to be allowed.
            tai1.item.setCopyBarcode("BR549");
            setup.add(tai1, site1);
            // set 2
            TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
            tai2.asset.setAssetTemplateID(t2);
            tai2.item.setCopyBarcode("BR549X");
            setup.add(tai2, site1);
            // set 3
            TestAssetAndItem tai3 = TestAssetAndItem.getInstance();
            tai3.asset.setAssetTemplateID(t1);
            tai3.item.setCopyBarcode("BR549");
            setup.add(tai3, site2);
            // set 4
            TestAssetAndItem tai4 = TestAssetAndItem.getInstance();
            tai4.asset.setAssetTemplateID(t2);
            tai4.item.setCopyBarcode("BR549X");
            setup.add(tai4, site2);
            TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
            setup.add(role, site1);
            TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(g, site1);
            TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

            // both tests for sets 1 and 3
            List<Copy> c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), g.getAssetTemplateGroupID());
            assertEquals("wrong copy", 2, c.size());
            // Results come in site order: tai1 at site1 before tai3 at site2.
            assertEquals("tai1", tai1.getCopyID(), c.get(0).getCopyID());
            assertEquals("tai3", tai3.getCopyID(), c.get(1).getCopyID());
            // nothing to take off
            c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), g.getAssetTemplateGroupID());
            assertEquals(0, c.size());

            // all of them
            c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), null);
            assertEquals("wrong count", 2, c.size());
            c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), null);
            assertEquals("wrong count", 2, c.size());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * The site-aware form also needs the copy to be at the given site: tai1 is found from site1
     * but not from site2, even with a null group.
     */
    public void testFindByAssetBarcodeAndTemplateGroupWithSiteID() throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site1 = TestSiteAsset.getInstance();
            setup.add(site1);
            TestSiteAsset site2 = TestSiteAsset.getInstance();
            setup.add(site2);
            TestAssetTemplate t1 = TestAssetTemplate.getInstance();
            setup.add(t1);
            TestAssetTemplate t2 = TestAssetTemplate.getInstance();
            setup.add(t2);
            TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
            tai1.asset.setAssetTemplateID(t1);
            setup.add(tai1, site1);
            TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
            tai2.asset.setAssetTemplateID(t2);
            setup.add(tai2, site1);
            TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
            setup.add(role, site1);
            TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(g, site1);
            TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

            Copy c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai1.getBarcode(), g.getAssetTemplateGroupID());
            assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());

            try {
                c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai1.getBarcode(), g.getAssetTemplateGroupID());
                fail("copy should not be found");
            } catch (FinderException ex) {
            }
            try {
                c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai2.getBarcode(), g.getAssetTemplateGroupID());
                fail("copy should not be found");
            } catch (FinderException ex) {
            }

            c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai1.getBarcode(), null);
            assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());
            c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai2.getBarcode(), null);
            assertEquals("wrong copy", tai2.getCopyID(), c.getCopyID());

            try {
                c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai1.getBarcode(), null);
                fail("copy should not be found");
            } catch (FinderException ex) {
            }
            try {
                c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai2.getBarcode(), null);
                fail("copy should not be found");
            } catch (FinderException ex) {
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * test the behavior of
     * {@link Copy#findTextbookByCopyBarcodeWithFilterNoReplace(Long, Long, String, boolean)}
     * in three cases: searching for a barcode that is unique to a single copy, searching
     * for a bar code that is unique to a single copy and filtering a different copy,
     * searching for a bar code that is unique to a single copy and filtering out the
     * copy with that barcode.
     */
    public void testFindTextbookByCopyBarcodeWithFilterNoReplace() throws Exception {
        try {
            TestSiteTextbook site2 = TestSiteTextbook.getInstance();
            setup.add(site2);
            // site2 is added before tracking starts.
            setup.trackAdds();

            // single copy, no filter
            TestTextbookBibAndCopy tbc1 = TestTextbookBibAndCopy.getInstance();
            tbc1.setBarcode("X 1");
            setup.add(tbc1);
            Copy result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), null, tbc1.getBarcode(), false);
            assertEquals("did not find copy", tbc1.getCopyID(), result.getCopyID());
            result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), null, tbc1.getBarcode(), true);
            assertEquals("did not find copy", tbc1.getCopyID(), result.getCopyID());

            // don't find current copy by barcode
            try {
                // Excluding tbc1's own ID leaves no match at the current site, with or without the
                // flag.
                result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), false);
                fail("should not find the copy at site");
            } catch (FinderException fe) {
            }
            try {
                result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), true);
                fail("should not find the copy at site");
            } catch (FinderException fe) {
            }

            // make a copy of a textbook at the second site
            TestTextbookBibAndCopy tbc2 = TestTextbookBibAndCopy.getInstance();
            tbc2.setBarcode(tbc1.getBarcode());
            setup.add(tbc2, site2);

            // we should find this copy even with a filter ID because, of course,
            // it doesn't match the filter
            result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc2.getBarcode(), true);
            assertEquals("should be off site copy", tbc2.getCopyID(), result.getCopyID());
            // without the last flag set, the other site's copy is not found
            try {
                result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), false);
                fail("should not find the copy at the other site");
            } catch (FinderException fe) {
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * findBySerialNumber returns exactly the two assets with serial number "5". asset4 has barcode
     * "5", so a finder that matched barcodes instead would return it and fail the loop's checks.
     */
    public void testfindBySerialNumber() throws Exception
    {
        List<Copy> copies = null;
        try
        {
            setup.trackAdds();

            TestAssetAndItem asset1 = TestAssetAndItem.getInstance();
            asset1.item.setSerialNumber("5");
            asset1.setBarcode("1");
            setup.add(asset1);

            TestAssetAndItem asset2 = TestAssetAndItem.getInstance();
            asset2.item.setSerialNumber("5");
            asset2.setBarcode("2");
            setup.add(asset2);

            TestAssetAndItem asset3 = TestAssetAndItem.getInstance();
            asset3.item.setSerialNumber("7");
            asset3.setBarcode("3");
            setup.add(asset3);

            TestAssetAndItem asset4 = TestAssetAndItem.getInstance();
            asset4.item.setSerialNumber("8");
            asset4.setBarcode("5");
            setup.add(asset4);

            // The site field, serial "5", a null third argument and false.
            copies = Copy.findBySerialNumber(siteID, "5", null, false);

            assertNotNull(copies);

            //There are two assets that have a serial number of 5.
            assertEquals(2, copies.size());

            boolean includesFirstAsset = false;
            boolean includesSecondAsset = false;
            boolean includesThirdAsset = false;
            boolean includesFourthAsset = false;

            // Each result is identified by its barcode; any barcode outside the four known ones
            // fails the test at once.
            for(Iterator<Copy> iter = copies.iterator(); iter.hasNext(); ){
                Copy c = iter.next();

                if("1".equals(c.getCopyBarcode())){
                    includesFirstAsset = true;
                } else if("2".equals(c.getCopyBarcode())){
                    includesSecondAsset = true;
                } else if("3".equals(c.getCopyBarcode())){
                    includesThirdAsset = true;
                } else if("5".equals(c.getCopyBarcode())){
                    includesFourthAsset = true;
                } else {
                    fail("Too many results.");
                }
            }

            //The first and second assets have a serial number of 5.
            assertTrue(includesFirstAsset);
            assertTrue(includesSecondAsset);
            //The third asset has a serial number of 7 and the fourth asset has a serial number of 8
            assertFalse(includesThirdAsset);
            assertFalse(includesFourthAsset);

        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs this class alone through the test runner with leftover-data detection switched on.
     */
    public static void main( String[] args )
    {
        // Adding these so that the test harness will check for stray data
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        // Logging is configured before the runner starts.
        DestinyConfigurator.configure();

        String[] testCaseName = { CopyTest.class.getName()};
        DestinyTestRunner.main(testCaseName);

    }

    /**
     * Builds the suite and wraps it in the shared EntityTestSetup. That fixture is stored in the
     * static field every test reads, so this must run before any test instance.
     */
    public static Test suite()
    {
        //begin boilerplate
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite has no tests yet, so the suite always comes from getSpecificTestMethods
        // for this class.
        if (testType != null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(CopyTest.class);
        }
        // The fixture is returned in place of the bare suite, so its own setup and teardown
        // surround the whole run.
        setup = new EntityTestSetup(newSuite);
        return setup;
        //end boilerplate
    }
}
