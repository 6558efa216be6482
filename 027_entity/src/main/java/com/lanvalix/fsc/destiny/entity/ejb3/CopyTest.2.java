package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

public final class CopyTest extends DestinyTestCase
{
    // ========================================
    // Class Variables
    
    private static EntityTestSetup setup;
        
    // ========================================
    // Public Methods

    /**
     * Test that the copy value that is returned contains properly propagated textbook circulation flag
     * (which comes from the Bib)..
     */
    public void testCopyValuePropagatesTextbookFlag() throws Exception 
    {
        TestTextbook bib = new TestTextbook();
        Copy copy = null;

        try
        {
            EntityTestSetup.addBib(setup.getSiteID(), bib);

            copy = Copy.create(setup.getSiteID(), bib.ID, "1234", null);

            Copy.findByPrimaryKey(copy.getCopyID());
            CopyVO value = copy.getCopyValue();

            // Collection type 1 is the textbook type, the same code used by
            // findCopiesCheckedOutToPatron below. It must come from the textbook bib, because the
            // copy sets nothing itself.
            assertEquals(1, value.getCollectionType());
        }
        finally
        {
            // The copy is removed before its bib, since it was created against bib.ID.
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
        }
    }

    /**
     * Test that the copy value that is returned contains properly propagated temporary copy flag
     * (which comes from the Bib)..
     */
    public void testCopyValuePropagatesTemporaryFlag() throws Exception 
    {
        Copy copy = null;
        BibAndCopyID bibCopyID = null;
        
        try
        {
            bibCopyID = TestBibAndCopyHelper.addTempBibAndCopy(setup.getSiteID(), "title", "author", 
                                        2, "1234", 0L);
            copy = Copy.findByPrimaryKey(bibCopyID.copyID);
            CopyVO value = copy.getCopyValue();

            // The temporary flag comes from the bib added by addTempBibAndCopy; the copy itself
            // sets nothing.
            assertEquals(true, value.isTemporary());
        }
        finally
        {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopyID);
        }
    }

    /**
     * On creation and update, trying to assign circTypeID to a textbook COpy should have no effect.
     */
    public void testTextbookCircTypeNullOnCreateOrUpdate() throws Exception 
    {
        TestTextbook bib = new TestTextbook();
        Copy copy = null;

        try
        {
            EntityTestSetup.addBib(setup.getSiteID(), bib);

            copy = Copy.create(setup.getSiteID(), bib.ID, "1234", null);
            Copy savedCopy = Copy.findByPrimaryKey(copy.getCopyID());

            // Try setting to no effect
            CopyVO value = copy.getCopyValue();
            // The check reads the Copy table directly instead of the value object. A textbook
            // copy's circTypeID must be NULL right after creation. The same query must still count
            // 1 after an update that tries to set it.
            assertEquals("circTypeID not null", 1L,
            DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Copy WHERE copyID= " + copy.getCopyID() + " AND circTypeID IS NULL"));
                        
            value.setCircTypeID(setup.getDefaultCircTypeID());
            // This writes back a value that carries the default circ type. The query that follows
            // expects the column to stay NULL, so for a textbook copy this setting must be dropped
            // on update too.
            savedCopy.setCopyValue(value);
            assertEquals("circTypeID not null", 1L,
            DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Copy WHERE copyID= " + copy.getCopyID() + " AND circTypeID IS NULL"));
        }
        finally
        {
            EJBHelper.removeNoThrow(copy);
            TestBibHelper.removeBib(bib);
        }
    }
    /**
     * Test assigning null dates to Copy work OK.
     */
    public void testAssignNullDates() throws Exception
    {
        // The copy is created outside the try, so the delete in finally runs only once a copy
        // exists.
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
            // Worked example: call number "FIC 123" must give the Dewey number "123", with the
            // "FIC" prefix dropped.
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
    public void testFindByPrimaryKey() throws Exception 
    {
        CopyVO origValue = null;
        Long copyID = new Long(0);

        Copy copy = Copy.create(setup.getSiteID(), 
                                 createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode", null);
                                 
        try
        {
            copyID = copy.getCopyID();
            origValue = copy.getCopyValue();
        }
        catch (Exception ex)
        {
            // No finally block guards the copy yet, so it is deleted here before failing.
            // Otherwise the half-created copy would be left in the database.
            EJBHelper.delete(copy);
            fail("Couldn't finish creating copy: " + ex);
        }

        copy = Copy.findByPrimaryKey(copyID);

        try
        {
            CopyVO testValue = copy.getCopyValue();
        
            // This relies on CopyVO equality. The value read before the lookup by primary key must
            // equal the value read after it.
            assertEquals("Didn't find the same copy", testValue, origValue);
        }
        finally
        {
            EJBHelper.deleteNoThrow(copy);
        }
    }

    /**
     * Test finding all copies checked out to a patron, with ability to restrict
     */
    public void testFindCopiesCheckedOutToPatron() throws Exception 
    {
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbook = new TestTextbookBibAndCopy();
        TestLegacyLanvalixEBook eBook = null;
        TestConfigSite configSite = null;
        Long siteID = setup.getSiteID();
        
        try
        {
            // Tracking starts before any setup.add, so that removeAdds in the finally block can
            // undo every object added after this point.
            setup.trackAdds();
        
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            configSite = TestConfigSite.getCurrentSite(siteID);
            // The site gets a customer number before the e-book is built, because its 856 is added
            // with this site's Destiny customer number.
            configSite.setCustomerNumber("0983131");
            setup.add(configSite);
                 
            setup.add(patron);
            
            eBook = TestLegacyLanvalixEBook.createLanvalixEBook("11").andAdd856WithDestinyCustomerNumber(siteID, "1", new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L)});
            setup.add(eBook);
            
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopy, patron.getPatronID(), null, null);
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopyTextbook, patron.getPatronID(), null, null, null);
            
            // Collection types: 2 = both, 0 = library, 1 = textbook
            Collection col;
            // The third argument decides whether the checked-out e-book is left out. With true it
            // is left out (2 copies); with false it is included (3 copies).
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, true);
            assertEquals("should find textbooks and lib books",2, col.size());
            
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, false);
            assertEquals("should find textbooks and lib books and e-book",3, col.size());
            
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 0, true);
            assertEquals("should find lib book only",1, col.size());
            assertEquals("should find lib book only", bibCopy.getCopyID(), ((Copy) col.iterator().next()).getCopyID());

            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 1, true);
            assertEquals("should find textbooks only",1, col.size());
            assertEquals("should find textbooks only", bibCopyTextbook.getTestCopy().ID, ((Copy) col.iterator().next()).getCopyID());

        }
        finally
        {
            setup.removeAdds();
        }
    }
        
    /**
     * Test finding all copies checked out to a patron, with ability to restrict
     */
    public void testFindCopiesCheckedOutToPatronAndSection() throws Exception 
    {
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbook = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy bibCopyTextbookSection = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy eTextbook = TestTextbookBibAndCopy.createETextbook();
        TestTextbookClass classes = TestTextbookClass.getInstance(1);
        Long siteID = setup.getSiteID();
        
        try
        {
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            setup.add(classes);
            setup.add(patron);
            
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopy, patron.getPatronID(), null, null);
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, eTextbook, patron.getPatronID(), null, null);
            
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bibCopyTextbook, patron.getPatronID(), null, null, null);
            
            setup.add(bibCopyTextbookSection);
            // This copy goes out through the class section, while bibCopyTextbook goes straight to
            // the patron. So the section query below must return only this one of the two
            // textbooks.
            TestCircHelper.checkOutCopyToClass(bibCopyTextbookSection, patron, classes.sections[0].getTextbookClassSectionID());
            
            Collection<Copy> col;
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, true);
            // With true, the count is the library book, the textbook and the textbook checked out
            // to the class section (3). The e-textbook is counted only when the flag is false (4).
            assertEquals("should find textbooks and lib books",3, col.size());
            col = Copy.findCopiesCheckedOutToPatron(patron.getPatronID(), 2, false);
            assertEquals("should find textbooks and lib books and e-book",4, col.size());
            
            col = Copy.findTextbookCopiesCheckedOutToPatronAndSection(patron.getPatronID(), classes.sections[0].getTextbookClassSectionID());
            
            assertEquals("should find 1 textbook only",1, col.size());
            assertEquals("should find textbook only", bibCopyTextbookSection.getCopyID(), ((Copy) col.iterator().next()).getCopyID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Test finding all copies checked out to a patron
     */
    public void testFindCopiesAssociatedWithPatron() throws Exception 
    {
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
            copy1.setStatus(100L);
            copy1.setPatronID(tp.getPatronID());
            copy1 = (Copy) EJBHelper.update(copy1);
                    
            // This one shouldn't be returned from findCopiesCheckedOutToPatron
            // because it's checked in.
            copy2.setStatus(0L);
            copy2.setPatronID(tp.getPatronID());
            copy2 = (Copy) EJBHelper.update(copy2);

            // This one shouldn't be returned because it's just in possession of
            // the patron.
            copy3.setStatus(200L);
            copy3.setPatronID(tp.getPatronID());
            copy3 = (Copy) EJBHelper.update(copy3);
        
            // Make sure copy 4 is owned by another patron.
            copy4.setStatus(100L);
            copy4.setPatronID(tp2.getPatronID());
            copy4 = (Copy) EJBHelper.update(copy4);
        
            // Make sure the correct copy - and only the correct copy - is returned
        
            copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
            assertTrue(!copyColl.isEmpty());
            // This is the size check that shows copies 2, 3 and 4 were all left out.
            assertEquals(1, copyColl.size());
        }
        finally {
            // Remove the stuff we added.
            EJBHelper.removeNoThrow(copy1);
            EJBHelper.removeNoThrow(copy2);
            EJBHelper.removeNoThrow(copy3);
            EJBHelper.removeNoThrow(copy4);
            EntityTestSetup.remove(tp);
            EntityTestSetup.remove(tp2);
        }
    }

    public void testFindByTextbookClassID() throws Exception {

        TestTextbook tb = new TestTextbook();
        TestTextbookClass textClass = TestTextbookClass.getInstance();
        TestTextbookClassSection textSection = TestTextbookClassSection.getInstance();
        Long siteID = setup.getSiteID();

        // An ID that no section is expected to have must give an empty collection, not an
        // exception. This is checked before any data is added.
        assertEquals(0,Copy.findByTextbookClassSectionID(new Long(93493923L)).size());
 
        try{
            EntityTestSetup.addBib(siteID, tb);
            setup.add(textClass);
            textSection.setTextbookClassID(textClass.getTextbookClassID());
            setup.add(textSection);
            
            Copy copy = Copy.create(siteID, tb.ID,  RandomHelper.getBarcode(5), null);
            //first copy
            CopyVO value = copy.getCopyValue();
            // The first copy sets its status before the textbook value is saved, and the second
            // sets it after. Both end with status 100 and the same section ID, so the lookup by
            // section must find 2.
            value.setStatus(100L);
            CopyTextbookVO ctv = value.getCopyTextbookValue();
            ctv.setClassSectionID(textSection.getTextbookClassSectionID());
            ctv = (CopyTextbookVO)EJBHelper.update(ctv);
            value = (CopyVO)EJBHelper.update(value);

            //second copy
            Copy copy2 = Copy.create(siteID, tb.ID,  RandomHelper.getBarcode(5), null);
            value = copy2.getCopyValue();
            ctv = value.getCopyTextbookValue();
            ctv.setClassSectionID(textSection.getTextbookClassSectionID());
            ctv = (CopyTextbookVO)EJBHelper.update(ctv);
            value.setStatus(100L);
            value = (CopyVO)EJBHelper.update(value);
            
            Collection copyCol = Copy.findByTextbookClassSectionID(textSection.getTextbookClassSectionID());
            assertEquals("Expected copies", 2, copyCol.size());

        }
        finally {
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
        // A random 10-character name keeps this location from clashing with locations already in
        // the site.
        String NAME = RandomHelper.getChars(10);

        try {
            locationID = TestLocation.addLocation(siteID,NAME);
            setup.add(textCopy, siteID);
            
            Copy copy = Copy.findByPrimaryKey(textCopy.getCopyID());
            // A newly added textbook copy must start with no location. This is what makes the
            // non-null value after the update meaningful.
            assertNull("locationID is not null" , copy.getLocationID());
            Long copyid = copy.getCopyID();
            copy.setLocationID(locationID);
            copy = (Copy)EJBHelper.update(copy);
            assertEquals("locationID", locationID, copy.getLocationID());
            // The database is checked directly, so the update must reach the row and not only the
            // entity.
            long count = DbUtilCommon.getQueryCount(
                conn, 
                "select count(*) from copy where locationid = "+locationID+" and copyid = "+copy.getCopyID());
            assertEquals("database not updated", 1L, count);
            DbUtilCommon.executeUpdate(conn,"update copy set locationid = null where copyid = "+copy.getCopyID());
            // The row was changed with plain SQL behind the entity layer, so the cached Copy
            // entity must be invalidated. Without this, findByPrimaryKey could return the cached
            // entity with the old locationID, and the assertNull below would fail.
            EJBHelper.invalidateEntityCache(Copy.class, copyid);
            copy = Copy.findByPrimaryKey(copy.getCopyID());
            assertNull("locationID is not null" , copy.getLocationID());
        }
        finally {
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
            // A null site makes a district-level copy of the same bib. findCopiesByBibID(bibID)
            // must return copies from every site (3). findCopiesByBibID(null, bibID) must return
            // only this one, with no siteID and no circ type.
            copyID2 = TestCopyHelper.addCopy(null, bibCopy.bibID, "T 324", "FIC");

            // Add another copy at site 1.
            TestCopyHelper.addCopy(site1, bibCopy.bibID, copyWithoutSite);
            
            Collection copyColl = Copy.findCopiesByBibID(bibCopy.bibID);
            assertEquals("number of copies expected across whole district", 3, copyColl.size());
            // The order of the returned copies is not relied on. Each copy only has to be one of
            // the three created IDs.
            Iterator itr = copyColl.iterator();
            Copy copy;            
            
            copy = (Copy) itr.next();
            assertNotNull(copy);
            Long copyIDFoundFirst = copy.getCopyID();
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            copy = (Copy) itr.next();
            assertNotNull(copy);
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            copy = (Copy) itr.next();
            assertNotNull(copy);
            assertTrue(copy.getCopyID().equals(bibCopy.copyID) || copy.getCopyID().equals(copyID2) || copy.getCopyID().equals(copyWithoutSite.getCopyID()));
            assertTrue(!copy.getCopyID().equals(copyIDFoundFirst));
            
            copyColl = Copy.findCopiesByBibID((Long) null, bibCopy.bibID);
            assertEquals("number of copies found at district level", 1, copyColl.size());
            copy = (Copy)copyColl.iterator().next();
            assertNull("should be district level copy", copy.getSiteID());
            assertEquals("bibid", bibCopy.bibID, copy.getBibID());
            assertNull("district level copy should not have circtype", copy.getCircTypeID());
            
        }
        finally {
            TestCopyHelper.removeCopy(copyID2);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            EntityTestSetup.removeSiteBackDoor(site2);
        }
    }

    public void testFindBySiteID() throws Exception {
       BibAndCopyID bibCopy = null;

       try {
           bibCopy = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), RandomHelper.getChars(20), "AUTHOR", 2, RandomHelper.getBarcode(10), "FIC");
            Collection copyColl = Copy.findCopiesBySiteID(setup.getSiteID());
            // Exactly 1 is expected, so the setup site must hold no other copies when this test
            // runs.
            assertEquals("Expected 1 copy in the site", 1, copyColl.size());
        }
        finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    public void testFindTemporaryCopies() throws Exception {
        Long siteID = null;
        Long siteID2 = null;
        
        TestBibAndCopy[] bibAndCopies = TestBibAndCopy.createArray(3);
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
            // Temporary copies are counted per site. Site 1 got one and site 2 got two, so neither
            // count may include the other site's copies.
            assertEquals("Invalid temporary count on site 1", 1, coll.size());
    
            // Get the collection for site 2.
            coll = Copy.findTemporaryCopiesBySiteID(siteID2);
            assertEquals("Invalid temporary count on site 2", 2, coll.size());
        }
        finally {
            TestBibAndCopyHelper.removeBibAndCopies(bibAndCopies);
            EntityTestSetup.removeSiteBackDoor(siteID2);
        }
    }
}
