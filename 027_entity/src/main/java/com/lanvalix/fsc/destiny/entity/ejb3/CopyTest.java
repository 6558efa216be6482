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

public final class CopyTest extends DestinyTestCase {
    /**
     * Test category marker for this class.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static final String COPY_BARCODE = "T 11111112";

    private Long siteID;

    /**
     * Shared fixture. setUp reads the site ID from it, so it must be set before any test runs.
     */
    private static EntityTestSetup setup;

    ConfigSiteVO csValue = null;

    public CopyTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        siteID = setup.getSiteID();
        // Snapshot of the site configuration. tearDown writes it back so config changes made by
        // one test don't leak into the next.
        csValue = ConfigSite.findByPrimaryKey(siteID).getConfigSiteValue();
        /* Make sure nothing is dirty before we get an instance */
        csValue.resetDirtyFlags(true);
    }

    @Override
    protected void tearDown() throws Exception {
        // All bibs and copies in the district are removed before the config is restored, so each
        // test starts with no leftover copies.
        TestBibAndCopyHelper.removeAllBibsAndCopiesFromDistrict();

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        cs.setConfigSiteValue(csValue);
        EJBHelper.update(cs);
        super.tearDown();
    }

    public void testFindByStatus() throws Exception {
        TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(3);
        try {
            // Everything added through setup after this point is undone by removeAdds in finally.
            setup.trackAdds();

            bibCopies[0].setStatus(105L);
            bibCopies[1].setStatus(0L);
            bibCopies[2].setStatus(105L);

            setup.add(bibCopies);
            
            // Creation dates are set after the add so the ordering check is fixed. [2] is dated a
            // week ago, older than [0]'s yesterday, so [2] must come back first.
            TestCopyHelper.setCopyDateCreated(bibCopies[0].getCopyID(), TimestampHelper.getYesterday());
            TestCopyHelper.setCopyDateCreated(bibCopies[2].getCopyID(), TimestampHelper.gimmeAWeekAgo());

            // should return 2 copies, the oldest created first
            Collection coll = Copy.findByStatus(siteID, (List) null, 105L);
            assertEquals("size", 2, coll.size());
            Iterator iter = coll.iterator();
            Copy c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[2].getCopyID(), c.getCopyID());
            c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[0].getCopyID(), c.getCopyID());

            // restrict to just one bibID (that of bibCopies[0])
            List list = new ArrayList();
            list.add(bibCopies[0].getBibID());
            // A non-null list limits the search to those bib IDs. The null list above searched all
            // bibs at the site.
            coll = Copy.findByStatus(siteID, list, 105L);
            assertEquals("size", 1, coll.size());
            iter = coll.iterator();
            c = (Copy) iter.next();
            assertEquals("copyID", bibCopies[0].getCopyID(), c.getCopyID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByStatusNoBarcode_NoList() throws Exception {
        try {
			setup.trackAdds();
			
			// Add copies to single bib 
			TestTextbook text = new TestTextbook();
			setup.add(text, siteID);
			
			TestCopyTextbook[] copies = TestCopyTextbook.createArray(5);
			
			copies[0].setStatus(105L);
			copies[0].setBarcode(null);
			
			copies[1].setStatus(0L);
			copies[1].setBarcode(null);
			
			copies[2].setStatus(105L);
			copies[2].setBarcode(null);
			
			// [3] keeps its default barcode so it shouldn't match
			copies[3].setStatus(105L);
			
			copies[4].setStatus(0L);
			
			// add the array to an existing bib
			TestCopyHelper.addCopies(siteID, text.getBibID(), copies);

			// Now add some with other bibs
			TestTextbookBibAndCopy[] otherBibCopies = TestTextbookBibAndCopy.createArray(2);

			otherBibCopies[0].setStatus(105L);
			otherBibCopies[0].setBarcode(null);

			otherBibCopies[1].setStatus(0L);
			otherBibCopies[1].setBarcode(null);

			setup.add(otherBibCopies);

			// Copies from another site shouldn't be part of the
			// search:
			// Add site
			TestSiteTextbook offSite=new TestSiteTextbook();
			setup.add(offSite);
			
			// add the test copies
			TestCopyTextbook offSite1=new TestStateCopyTextbook();
			offSite1.setStatus(105L);
			offSite1.setBarcode(null);
			// These share the same bib as copies[] but belong to another site, so only the siteID
			// restriction excludes them.
			TestCopyHelper.addCopy(offSite, text, offSite1);
			TestCopyTextbook offSite2=new TestStateCopyTextbook();
			offSite2.setStatus(105L);
			offSite2.setBarcode(null);
			TestCopyHelper.addCopy(offSite, text, offSite2);
			
			// Copies with a non-null unknownBarcode should not be part 
			// of the search, either:
			TestCopyTextbook unknownBarcode = new TestStateCopyTextbook();
			unknownBarcode.setStatus(105L);
			unknownBarcode.setBarcode(null);
			unknownBarcode.setUnknownBarcode(true);
			// Same site and same bib as copies[]. Only the unknown-barcode flag separates this
			// copy from a match.
			TestCopyHelper.addCopy(siteID, text,unknownBarcode); 

			// A null bibID searches every bib at this site. The off-site copies and the
			// unknownBarcode copy also have status 105 and no barcode. Only the site filter and
			// the unknown-barcode flag keep them out of the result.
			Copy copy = Copy.findTextbookByStatusAndNoBarcode(siteID, (Long) null, 105L);
			
			// [0] and [2] have no barcode and the right status;
			// [0] is the one expected back
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());

			
			// Test again, passing in the bibID -- same results because only one bib to search for since one was passed in
			copy = Copy.findTextbookByStatusAndNoBarcode(siteID, text.getBibID(), 105L);
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());
		} finally {
			setup.removeAdds();
		}
    }
    
    public void testCreateDefaultCircTypeAssigned() throws Exception {
        Long siteID = setup.getSiteID();
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);

        TestBib bib = new TestBib();

        Copy copy = null;
        Long circTypeID = null;
        try {
            // setup: add bib and circ type
            setup.addBib(siteID, bib);

            circTypeID = TestCircType.addCircType(siteID, RandomHelper.getChars(5));

            // test
            // passing no circ type will assign default circ type
            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
            // A regular bib gets the site's default circ type when none is passed. Textbook and
            // asset copies below get none.
            assertEquals("default circ type ID should be set in the copy", site.getDefaultCircTypeID(),
                    copy.getCircTypeID());

            // Removed before the next create because copy is reassigned. The finally block only
            // removes the copy it last holds.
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
            // Unlike a regular bib, a textbook copy gets neither a default circ type nor a class
            // section.
            assertEquals(null, copy.getCircTypeID());
            assertEquals(null, copy.getCopyTextbook().getClassSectionID());

            EJBHelper.removeNoThrow(copy);

            // test again passing circTypeID
            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), circTypeID);
            assertEquals(null, copy.getCircTypeID());
            assertEquals(null, copy.getCopyTextbook().getClassSectionID());

            // Set the copy to status 100 and assign it the class section
            // directly in the database

            Long myCopyID = copy.getCopyID();
            // These updates go straight to the database and bypass the entity layer. The cache
            // invalidations below are needed before findByPrimaryKey, or it could return the copy
            // as it was cached before these changes.
            setup.executeSimpleSQL(setup.getConnection(), "UPDATE COPY SET Status = 100 WHERE copyID = " + copy.getCopyID());
            setup.executeSimpleSQL(setup.getConnection(), "UPDATE CopyTextbook SET ClassSectionID = " + sectionID
                    + " WHERE copyID = " + copy.getCopyID());
            EJBHelper.invalidateEntityCache(CopyTextbook.class);
            EJBHelper.invalidateEntityCache(Copy.class);

            copy = Copy.findByPrimaryKey(myCopyID);
            // The class section written through SQL must be visible once the entity is loaded
            // fresh.
            assertEquals(sectionID, copy.getCopyTextbook().getClassSectionID());
        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
            TestCircType.removeCircType(circTypeID);
            setup.remove(tp);
        }
    }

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
            // Asset copies get no default circ type.
            assertEquals(null, copy.getCircTypeID());

            EJBHelper.removeNoThrow(copy);

            // test again passing circTypeID
            copy = Copy.create(siteID, asset.getBibID(), RandomHelper.getBarcodeCopy(), circTypeID);
            assertEquals(null, copy.getCircTypeID());
            // The count runs against the Copy table itself, so it checks the stored row rather
            // than the entity's in-memory value.
            assertEquals("CircTypeID should be null on assets", 1L, DbUtil.getQueryCount(setup
                    .getConnection(), "SELECT COUNT(*) FROM Copy WHERE CopyID = " + copy.getCopyID()
                    + " AND CircTypeID IS NULL"));

        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            setup.removeAdds();
        }
    }

    public void testTextBooknessOfCopy() throws Exception {
        BibMaster bm = null;
        BibMaster bmText = null;
        Copy copy = null;
        Copy copyText = null;
        Long siteID = setup.getSiteID();
        try {
            // Create books and Copies
            bm = BibMaster.createBibMaster(false, 0);
            copy = Copy.create(siteID, bm.getBibID(), "T 23422", setup.getCircTypeRegular());
            // The second createBibMaster argument shows up as the copy's collection type: 0 gives
            // a non-textbook copy, 1 a textbook.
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

    public void testDeleteCopyCleansUpTitle() throws Exception {
        BibAndCopyID bibCopy = null;
        Long copyID = null;
        
        Long siteID = setup.getSiteID();
        ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
        boolean initValue = site.isCleanupTitleOnCopyDelete();
        
        try {

        	//SETUP
        	site.setCleanupTitleOnCopyDelete(false);
            // update's return value is kept in site, and the later toggles and the restore in
            // finally keep using it.
            site = (ConfigSite)EJBHelper.update(site);
            
            // create bib
            bibCopy = TestBibAndCopyHelper.addBibAndCopy(siteID, "TITLE", "AUTHOR", 2, "T 2222", "FIC 111");

            
            // test
            // Delete one copy
            EJBHelper.delete(Copy.findByPrimaryKey(bibCopy.copyID));
            // Cleared so the finally block doesn't try to remove a copy that is already deleted.
            bibCopy.copyID = null;
            // Verify that the bib is still in the site
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM SITEBIB WHERE SITEID= " + siteID + " AND bibID = " + bibCopy.bibID));

            
            // SETUP 2
            // Toggle the feature flag on
        	site.setCleanupTitleOnCopyDelete(true);
            site = (ConfigSite)EJBHelper.update(site);
            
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
            // Restores the flag read at the start of the method, whatever the test path.
            site.setCleanupTitleOnCopyDelete(initValue);
            site = (ConfigSite)EJBHelper.update(site);
        }

    }
    
    public void testDeleteCopyLeavesTextbookAlone() throws Exception{
    	Connection conn = setup.getConnection();
    	// Read through the connection so the same value can be written back in finally.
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

	public void testCreateCopyWithDefaults() throws Exception {
        BibMaster bibMaster = null;
        Copy copy = null;
        
        try {
			// Add a BibMaster with default call number
        	bibMaster=BibMaster.createBibMaster();
        	BibMasterSpecs.attachSite(bibMaster, setup.getSiteID());
            
            BibMarc marc = new BibMarc();
			// Tag 900 subfield a is what the copy picks up as its default call number. Tag 245
			// holds the title.
			SubfieldTag tag900 = marc.createSubfieldTag(900, '0', '0');
			Subfield sub = new Subfield('a', "FIC DEFAULT");
			tag900.addSubfield(sub);
			marc.addTag(tag900);
			SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
			sub = new Subfield('a', "Great Expectations");
			tag245.addSubfield(sub);
			marc.addTag(tag245);
			marc.setMaterialType(9);

            bibMaster.updateMARCData(marc);
            bibMaster = (BibMaster) EJBHelper.update(bibMaster);
            
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "barcode",
                    null, true);

            // test default call number not set to blank
            assertEquals("Copy default call number doesn't match", "FIC DEFAULT", copy.getCallNumber());
            // "FIC DEFAULT" has no numeric part, so no Dewey number is derived.
            assertEquals("Dewey number was populated. Should not have been.", null, copy.getDeweyNumber());
            // The sortable form pads each call-number part to 20 characters. "FIC" plus 17 spaces
            // comes first. There is no numeric part here, so twenty 9s stand in for it. "DEFAULT"
            // comes last.
            assertEquals("FIC                 99999999999999999999DEFAULT", copy.getSortableCallNumber());
            
            // copy status should be 0L
            assertEquals("Copy status isn't available", 0L, (int) copy.getStatus());
            
            // Create fills in an acquisition date and a circ type when the bib supplies defaults.
            assertNotNull("Expected an acquisition date", copy.getAcquired());
            
            assertNotNull("Expected a circulation type", copy.getCircTypeID());

            // A new copy counts as accounted for on its creation date.
            assertEquals("expected dateLastAccountedFor to be same as create date", copy.getCreated(), copy.getDateLastAccountedFor() );
            assertEquals("expected Lost date to be null", null, copy.getDateLost() );
			
        } finally {

            // cleanup
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(bibMaster);
        }
    }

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
			// This default call number is far longer than 30 characters. Create must cut it down
			// to 30.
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
            bibMaster = (BibMaster)EJBHelper.update(bibMaster);
            
            // TEST
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "barcode", null, true);
            
        	// test default call number truncated to 30 characters
            assertEquals("Default callnumber was not truncated", 30, copy.getCallNumber().length());
            
            // DEFAULT TRUNCATED-- NOW SET USER CALL NUMBER
            String callnumber="THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER-THISISAVERYLONGCALLNUMBER";           
            
            // A call number set through the setter is held to the same 30-character limit as the
            // default.
            copy.setCallNumber(callnumber);
            Thread.sleep(100);
            assertEquals("Default callnumber was not truncated", 30, copy.getCallNumber().length());          
        } finally {
            // cleanup
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(bibMaster);
        }
	}
    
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
            bibMaster = (BibMaster) EJBHelper.update(bibMaster);
            
            copy = Copy.create(setup.getSiteID(), bibMaster.getBibID(), "T 1873432",
                    null, true);

            // test default call number not set to blank
            assertEquals("Copy default call number doesn't match", "FIC 123.72 DEFAULT", copy.getCallNumber());
            // The numeric part now fills the middle slot. "123.72" (6 characters) is padded with
            // 14 spaces to 20, between the padded "FIC" and "DEFAULT".
            assertEquals("FIC                 123.72              DEFAULT", copy.getSortableCallNumber());
            // The Dewey number is taken from the numeric part of the call number. With no such
            // part, as in testCreateCopyWithDefaults, it stays null.
            assertEquals(new BigDecimal("123.72"), copy.getDeweyNumber());
            
            copy.setDateDue(TimestampHelper.getYesterday());
            copy=(Copy) EJBHelper.update(copy);
			
        } catch (Exception ex) {
            // Any exception during setup or update becomes a test failure carrying the exception
            // text.
            fail("failed to create BibMaster: " + ex);
        } finally {

            // cleanup
            if (copy != null) {
                EJBHelper.deleteNoThrow(copy);
            }
        }
    }
    
    public void testCreateCopyNullBarcode() throws Exception {
        
        Copy copy = null;
        try {   
            copy = Copy.create(setup.getSiteID(), 
                    createBibRecord(this.setup.getSiteID(), "Test", "Record"),
                    "barcode", null);
            // A null barcode must be rejected by the setter or by update. Reaching fail means
            // neither threw.
            copy.setCopyBarcode(null);
            copy = (Copy)EJBHelper.update(copy);
            fail("Should not be able to set a copy barcode value of null");
        }
        catch(Exception ex) {
            //good!
        }
        finally {
            EJBHelper.removeNoThrow(copy);
        }
    }
    
    public void testCreateTextbookCopyLanvalixClassicOverride() throws Exception {
        TestBib bib1 = new TestBib();
        TestTextbook bib2 = new TestTextbook();
        Copy copy1 = null;
        Copy copy2 = null;
        try {
            this.setup.addBib(this.setup.getSiteID(), bib1);
            this.setup.addBib(this.setup.getSiteID(), bib2);

            copy1 = Copy.create(this.setup.getSiteID(), bib1.ID, "1234", null);
            Copy savedCopy = Copy.findByPrimaryKey(copy1.getCopyID());
            // A bare "1234" is saved with the "T " prefix on a regular bib.
            assertEquals("T 1234", savedCopy.getCopyBarcode());
            
            copy2 = Copy.create(this.setup.getSiteID(), bib2.ID, "1234", null);
            savedCopy = Copy.findByPrimaryKey(copy2.getCopyID());
            // The same digits on a textbook bib are saved with the "X " prefix instead.
            assertEquals("X 1234", savedCopy.getCopyBarcode());
        }
        finally {
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            TestBibHelper.removeBib(bib2);
            TestBibHelper.removeBib(bib1);
        }

    }

}
