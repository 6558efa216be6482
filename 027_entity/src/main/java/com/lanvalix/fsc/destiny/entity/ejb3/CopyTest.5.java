package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.CreateException;

/**
 * Tests for the Copy entity: database-maintained flags, the SiteBib hitlist copy, field
 * truncation, status-driven dates and barcode checks. Each test removes the rows it adds in a
 * finally block.
 */
public final class CopyTest extends DestinyTestCase {
	/**
	 * Shared fixture that every test uses for the site ID, the connection and the adding and
	 * removing of bibs, patrons and sites.
	 */
	private static EntityTestSetup setup = null;

    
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
            assertFalse("temporary", c.isTemporary());
            
            // Now set the library as temporary
            bm.getBibLibrary().setTemporary(true);
            EJBHelper.update(bm.getBibLibrary());
            
            // Wait briefly before reading the copy back.
            Thread.sleep(100L);
            
            // Reload the copy; it should now be temporary
            c = Copy.findByPrimaryKey(c.getCopyID());
            // The copy itself was never changed; the flag can only come from the library update.
            assertTrue("temporary", c.isTemporary());

            // Create another copy
            c2 = Copy.create(setup.getSiteID(), bm.getBibID(), "T 192083", null);
            // A copy created after the library became temporary must start out temporary.
            assertTrue("temporary", c2.isTemporary());
        } finally {
            // Copies are removed before their bib, the reverse of creation order.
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
            // A textbook copy insert must leave SiteBib.CopyID unset, so no row points at it.
            assertEquals("Copy insert should not have updated siteBib", 0, count);
            
            // Now set siteBib.CopyID to null.
            DbUtilCommon.executeUpdate(conn, UPDATE_QUERY + copy.getBibID());
            
            // Update the copy
            copy.setStatus(100L);
            
            // The siteBib.CopyID should still be null
            count = DbUtilCommon.getQueryCount(conn, COUNT_QUERY + copy.getCopyID());
            assertEquals("Copy update should not have updated siteBib", 0, count);
            
            // Now set the siteBib.CopyID to the copyID.
            Long copyID = copy.getCopyID();
            // Points SiteBib at this copy so a delete that cleared or moved CopyID would drop the
            // count to 0.
            DbUtilCommon.executeUpdate(conn, "UPDATE SiteBib SET CopyID = " + copyID +
                    " WHERE BibID = " + copy.getBibID());
            
            // Delete the copy
            EJBHelper.delete(copy);
            
            // The siteBib.CopyID should still be the copyID
            count = DbUtilCommon.getQueryCount(conn, COUNT_QUERY + copyID);
            // The row must still point at the deleted copy's ID.
            assertEquals("Copy delete should not have updated siteBib", 1, count);
        } finally {
            // Runs even if the copy was already deleted above.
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
        // Saved so the finally block can put the shared main site back as it was.
        boolean oldSite1 = cs.isCleanupTitleOnCopyDelete();
        
        TestRole role1 = TestRole.getInstance();
        TestRole role2 = TestRole.getInstance();
        
        try {
            //Set cleanup title on CopyDelete to false
            cs.setCleanupTitleOnCopyDelete(false);
            cs = (ConfigSite) EJBHelper.update(cs);        
            
            bibCopyMain = 
                TestBibAndCopyHelper.addBibAndCopy(siteID, "Test Remove Last Becomes Null", "Alex Sample", 2, "T 1373732", "FIC RR");
            // The main site's copy should be the hitlist copy.
            assertEquals("Main site should a copy as hitlist copy", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + siteID +
                    " AND BibID=" + bibCopyMain.bibID + " AND CopyID=" + bibCopyMain.copyID));
            
            
            // Removes the main site's only copy; its SiteBib row must keep the bib with a null
            // CopyID.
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

            altSite1.setDefaultPatronTypeID(TestPatronType.addPatronType(altSite1.getSiteID(),"STUDENT"));
            altSite1.setDefaultCircTypeID(TestCircType.addCircType(altSite1.getSiteID(),"REGULAR"));
        	altSite1.setDefaultRoleID(role1.getRoleID());
            
            //Set cleanup title on CopyDelete to false
            altSite1.setCleanupTitleOnCopyDelete(false);
            
            altSite1 = (ConfigSite)EJBHelper.update(altSite1);
            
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
            
            altSite1 = (ConfigSite)EJBHelper.update(altSite1);
            altSite2 = (ConfigSite)EJBHelper.update(altSite2);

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
            // Site 2 has no copies of this bib, so its SiteBib row must never point at site 1's
            // copy.
            assertEquals("Site 2 should not have reference to copy is sitebib", 0, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite2.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + bibCopy.copyID));

            // Removes the hitlist copy while the second copy is checked out; being checked out
            // must not stop it taking over.
            TestCopyHelper.removeCopy(bibCopy.copyID);

            // The second copy should now be site 1's hitlist copy; site 2 should not reference it.
            assertEquals("Site 1 should have the second copy as hitlist copy", 1, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite1.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + secondCopyID));
            assertEquals("Site 2 should not have reference to copy is sitebib", 0, DbUtilCommon.getQueryCount(
                    conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID=" + altSite2.getSiteID() +
                    " AND BibID=" + bibCopy.bibID + " AND CopyID=" + secondCopyID));
            
        } finally {
            // Restores the main site's flag whether or not the assertions passed.
            cs.setCleanupTitleOnCopyDelete(oldSite1);
            cs = (ConfigSite)EJBHelper.update(cs);
            
            // The second copy is removed before the bibs are.
            TestCopyHelper.removeCopy(secondCopyID);
                
            // bibCopyMain's copyID was cleared once its copy was removed, leaving only its bib.
            TestBibAndCopyHelper.removeBibAndCopy(bibCopyMain);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            
            setup.remove(tp);
            setup.remove(role1);
            setup.remove(role2);
            // Sites are removed last, after the copies, bibs, patron and roles placed on them.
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
        final String COPY_BARCODE = RandomHelper.getBarcode(14);

        try{

                       
            bibID = setup.addBib(siteID, 
        		RandomHelper.getTitle(), 
        			RandomHelper.getAuthorFML(), 2);
            
            //Test barcode validation - should validate on the server level b/c created too large of a barcode.
			try {
			    // A 52-character barcode exceeds the 14-character limit, so create must throw
			    // CreateException; reaching fail means it was accepted.
			    Copy.create(siteID, bibID, 
					RandomHelper.getBarcodeCopyLongerThan14(new Integer(52)), null);
			    fail("Should have thrown an BarcodeValidationException.  Barcode to long.");
			}  catch (CreateException e) {    		
			}

            
			copy = Copy.create(siteID, bibID, COPY_BARCODE, null);
			// The call number is set on the Copy and the other fields through CopyLibraryVO, so
			// both paths are covered.
			copy.setCallNumber(RandomHelper.getChars(50));
            copy = (Copy)EJBHelper.update(copy);
            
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
            
            // Sends the over-long library fields in one update.
            clv = (CopyLibraryVO)EJBHelper.update(clv);        
            
            // Reads the copy back so the lengths checked are the stored ones.
            copy = Copy.findByPrimaryKey(clv.getCopyID());
            
            // The barcode was made at exactly 14 characters, so it is kept whole.
            assertEquals("Barcode Length", 14, copy.getCopyBarcode().length());
            // Each field was given 50 characters; for example the call number keeps 30 of them and
            // the copy number 6.
            assertEquals("Call Number Length", 30, copy.getCallNumber().length());
            assertEquals("Description 1 Length", 20, copy.getCopyLibraryValue().getDescription1().length());
            assertEquals("Description 2 Length", 20, copy.getCopyLibraryValue().getDescription2().length());
            assertEquals("Description 3 Length", 20, copy.getCopyLibraryValue().getDescription3().length());
            assertEquals("Enumeration 1 Length", 20, copy.getCopyLibraryValue().getEnumeration1().length());
            assertEquals("Enumeration 2 Length", 20, copy.getCopyLibraryValue().getEnumeration2().length());
            assertEquals("Enumeration 3 Length", 20, copy.getCopyLibraryValue().getEnumeration3().length());
            assertEquals("Copy Number Length", 6, copy.getCopyLibraryValue().getCopyNumber().length());
            assertEquals("Funding Source Length", 30, copy.getCopyLibraryValue().getFundingSource().length());
            // Overflow 852 was given 1200 characters and keeps 1000.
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
        // Builds a bib whose MARC record holds the title in tag 245 and the author in tag 100,
        // each as subfield a, and attaches it to the site.
        final BibMaster bibRemote = BibMaster.createBibMaster();
        
        // Insert the title and the author.
        BibMarc rec = new BibMarc(2);
        SubfieldTag tag = rec.createSubfieldTag(245, ' ', '0',
        		new Subfield('a', title)); 

        rec.addTag(tag);
        
        tag = rec.createSubfieldTag(100, ' ', ' ',
        		new Subfield('a', author));
        rec.addTag(tag);
        
        bibRemote.updateMARCData(rec);
       
        BibMasterSpecs.attachSite(bibRemote, siteID);
        
        // Returns the ID of the bib as stored by the final update.
        return ((BibMaster) EJBHelper.update(bibRemote)).getBibID();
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
            // The copy's hidden flag is expected to follow this circ type.
            circType.setHideFromPatron(true);
            circType = (CircType)EJBHelper.update(circType);
            
            // create the copy
            copy = CopySpecs.createInstance(setup.getSiteID(),
					bibID, "T 3443");  
			// Column names with the values the copy's row must hold once it uses the hidden circ
			// type.
			HashMap map = new HashMap();
	        map.put("SITEID", setup.getSiteID());
	        map.put("BIBID", copy.getBibID());
	        map.put("CIRCTYPEID", circType.getCircTypeID());
	        map.put("HIDEFROMPATRON", Boolean.TRUE);
			
        	copy.setCircTypeID(circType.getCircTypeID());
        	copy = (Copy)EJBHelper.update(copy);
        	// Refreshes so the hidden flag read below is the stored value; the copy never sets it
        	// directly.
        	copy = (Copy)EJBHelper.refresh(copy);
        	
        	validateCopyData(conn, copy.getCopyID(), map);
        	assertTrue("HideFromPatron in copy should be same as its circtype", copy.isHideFromPatron());
        	
        	circType1 = CircTypeSpecs.createInstance(setup.getSiteID(), "new circ type");
        	circType1.setHideFromPatron(false);
        	circType1 = (CircType)EJBHelper.update(circType1);
        	
        	// Moving to a circ type that is not hidden must clear the copy's hidden flag.
        	copy.setCircTypeID(circType1.getCircTypeID());
        	copy = (Copy)EJBHelper.update(copy);
        	// Really give the trigger a chance to update before getting value
        	Thread.sleep(50L);
        	assertTrue("CircType hidden flag should have updated in copy", !copy.isHideFromPatron());
        }
        finally {
        	if (copy != null) {
        		// The copy is removed before the circ types it used and before its bib.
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
            assertEquals(0L, copy.getStatus());
            
            // call copy.setStatus()
            copy.setStatus(100L);
                
            // setStatus changes the value held by the copy at once, before any update.
            assertEquals(100L, copy.getStatus());
                
            // reset the status back to 0
            copy.setStatus(0L);
            
            // Update the copy
            copy = (Copy)EJBHelper.update(copy);
                
            // The copy status field should be 0
            assertEquals(0L, copy.getStatus());
            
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
            // A nanos value of 23 also clears the milliseconds, so after truncation to
            // milliseconds the stored nanos must be 0.
            time.setNanos(23);
            copy.setDateLastAccountedFor(time);
            copy = (Copy)EJBHelper.update(copy);
            assertEquals("should be truncating to millis for saving in db", 
                    0, copy.getDateLastAccountedFor().getNanos());
            // Clears the local nanos so it matches the truncated value read back from the
            // database.
            time.setNanos(0);
            Long copyID = copy.getCopyID();
            copy = Copy.findByPrimaryKey(copyID);
            assertEquals(time, copy.getDateLastAccountedFor());
            
            // test lost date
            time.setNanos(23);
            // The status is set before the date because a change to status 200 stamps the lost
            // date itself; setting the date afterwards makes the explicit value the one stored.
            copy.setStatus(200L);
            copy.setDateLost(time);
            copy = (Copy)EJBHelper.update(copy);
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
            // beforeTime keeps the start time; reassigning currentTime later does not change it.
            Timestamp beforeTime = currentTime;
            bibID = setup.addBib(setup.getSiteID(), 
          		"asdfasdf", "asdflkhlkasj", 17);
            copy = Copy.create(setup.getSiteID(), bibID, 
                     RandomHelper.getBarcodeCopy(), null);
            // test Lost Time
            copy.setStatus(100L);
            // try to set the date to not current
            Timestamp origTime = TimestampHelper.gimmeAWeekAgo();
            copy.setDateLost(origTime);
            // now change the status
            copy.setStatus(200L);
            // The week-ago date set just above must have been replaced, since the status changed
            // to 200, which the assertions treat as lost.
            Timestamp lostTime = copy.getDateLost();
            currentTime = TimestampHelper.getNow();
            assertTrue("Lost time should be updated whenever copy status is set to lost: " +
                            "losttime >= beforeTime", !lostTime.before(beforeTime));
            assertTrue("Lost time should be updated whenever copy status is set to lost: losttime <= now", 
                    !lostTime.after(currentTime));
            // Waits one second so a second stamp would give a clearly later time and fail the
            // equality check below.
            Thread.sleep(1000L);
            // set the status again
            copy.setStatus(200L);
            // Setting the same status again must keep the first lost date, not restamp it.
            assertTrue("Lost time should be NOT updated whenever copy status is set AGAIN to lost",
                    lostTime.equals(copy.getDateLost()));
            
            // Replacing the whole value object must change the call number on the copy.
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
            copy.setStatus(100L);
            
            // try to set the date to not current
            Timestamp origTime = TimestampHelper.gimmeAWeekAgo();
            copy.setDateLost(origTime);
            
            // now change the status
            copy.setStatus(201L);
            
            // Status 201 must stamp the lost date the same way 200 does, replacing the week-ago
            // value.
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
       // A barcode with a space, or as short as three characters, is accepted.
       assertTrue(CopySpecs.validateLineForGoodBarcode("T 234324"));
       // 52 characters is over the 14-character maximum.
       assertTrue(!(CopySpecs.validateLineForGoodBarcode((RandomHelper.getBarcodeCopyLongerThan14(new Integer(52))))));
       assertTrue(CopySpecs.validateLineForGoodBarcode("234"));
       // The escape character is a non-printable ASCII code and must be refused.
       assertTrue(!(CopySpecs.validateLineForGoodBarcode("\u001b")));
    }

}// end class
