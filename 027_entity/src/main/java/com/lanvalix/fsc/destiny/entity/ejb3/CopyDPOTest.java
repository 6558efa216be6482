/*
 * Integration tests for the Copy entity's finders, its create and delete side effects, and the
 * rules the database enforces on copy status, circ type and site, all run against a live database.
 * suite() builds the test list and wraps it in an EntityTestSetup, storing that wrapper in the
 * static field that setUp and tearDown read, so the tests only work when launched through suite()
 * or main. Most tests call setup.trackAdds() before adding sites, patrons, titles and copies, and
 * setup.removeAdds() in finally; others remove what they made one object at a time. Several tests
 * bypass the entities with raw SQL, then invalidate entity caches or wait for offline circulation
 * statistics before reading results back.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateTree;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.ejb.DbSequence;
import com.lanvalix.fsc.destiny.util.ejb.DbSequenceBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyDPOTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Shared fixture, assigned only in suite(). It supplies the database connection, the default
    * site and circ type, and the add-tracking most tests use. If the class runs without suite() it
    * stays null, and setUp fails with a NullPointerException.
    */
   private static EntityTestSetup setup = null;

   /**
    * Default site ID copied from the fixture by setUp before each test. Several tests shadow it
    * with a local siteID read straight from setup, and both hold the same value.
    */
   private Long siteID = null;

   /**
    * Taken once when the class loads, so every ILL hold created in the barcode tests gets the same
    * out and received timestamps, however long the suite has been running.
    */
   private static final Timestamp NOW = TimestampHelper.getNow();


   /**
    * Constructor for CopyDPOTest.
    * @param name String
    */
   public CopyDPOTest(String name)
   {
      super(name);
   }

   /**
    * Runs the base setup first, because the fixture's site is read only after it. Tests that need
    * other sites create and remove their own.
    */
   protected void setUp() throws Exception
   {
      super.setUp();

      siteID = setup.getSiteID();
   }

   /**
    * Removes, with plain SQL on the fixture connection, every Copy row, every title linked through
    * SiteBib and every SiteBib row of the default site. This also catches data that a test created
    * outside the tracked adds. The statement is closed in finally even when a delete throws.
    */
   protected void tearDown() throws Exception
   {
      Statement stmt = null;

      try
      {
         stmt = setup.getConnection().createStatement();
         stmt.executeUpdate("Delete From Copy where SiteID = "
            + setup.getSiteID());
         // Must run before the SiteBib delete below. Its subquery finds the titles through SiteBib
         // rows, so deleting those rows first would leave the BibMaster rows in place.
         stmt.executeUpdate("Delete From BibMaster where BibID In (Select BibID From SiteBib where SiteID="
            + setup.getSiteID() + ")");
         stmt.executeUpdate("Delete From SiteBib where SiteID="
            + setup.getSiteID());
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
      }

      super.tearDown();
   }
   
   /**
    * Two in-transit copies are placed at different sites and given backdated creation dates.
    * findByStatus for site2 and status 105L must return only the site2 copy. 105L is the value the
    * consumable-update test reads back after setting STATUS_IN_TRANSIT.
    */
   public void testFindByStatus() throws Exception {
      TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(2);
      TestSite site2 = new TestSite();
      
      
      
      try {
         setup.trackAdds();
         // Set status to IN_TRANSIT
         bibCopies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT); 
         bibCopies[1].setStatus(CopySpecs.STATUS_IN_TRANSIT); 
         setup.add(site2);
         
         // bibCopyID[0] will be older than bibCopyID[1]
         setup.add (bibCopies[0], site2);   
         // Added without a site argument, so this copy goes to the fixture's default site rather
         // than to site2. That makes its site the difference the query has to respect.
         setup.add (bibCopies[1]);
         // Set the date created.
         TestCopyHelper.setCopyDateCreated (bibCopies[0].getCopyID(), 
               TimestampHelper.getYesterday ());
         TestCopyHelper.setCopyDateCreated (bibCopies[1].getCopyID(), 
               TimestampHelper.gimmeAWeekAgo ());
            
         Collection<Copy> coll = Copy.findByStatus (site2.getSiteID(), null, 
            105L);
         // Exactly one row is expected. The default-site copy shares the status but not the site,
         // so only bibCopies[0] qualifies.
         assertEquals ("size", 1, coll.size ());
         Iterator iter = coll.iterator ();
         Copy c = (Copy)iter.next (); 
         assertEquals ("copyID", bibCopies[0].getCopyID (), c.getCopyID());
      }
      finally {
         // removeAdds deletes everything registered since trackAdds, including site2 and both
         // copies, whether or not the assertions passed.
         setup.removeAdds();   
      }   
   }

   /**
    * Verify that the hideFromPatron copy trigger:
    *  - doesn't change other sites' hideFromPatron flag on siteBibs
    *  - updates the current site's hideFromPatron accordingly
    *  - does NOT change hideFromPatron on Copy records updated in ways not related to the triggers
    */
   public void testHideFromPatronTrigger() throws Exception
   {
      // References are declared before the try so the finally block can remove whatever was
      // created. removeNoThrow is called for each one, including those still null when an early
      // step fails, and it does not let one failed removal stop the rest.
      BibMaster bib = null;
      SiteBib siteBibSite1 = null;
      SiteBib siteBibSite2 = null;
      Copy copy1 = null;
      Copy copy2 = null;
      CircType circTypeHidden = null;
      CircType circTypeVisible = null;
      Long siteID1 = setup.getSiteID();
      Long siteID2 = null;
      String COPY_BARCODE_1 = RandomHelper.getBarcode(12);
      String COPY_BARCODE_2 = RandomHelper.getBarcode(12);
      // Saved so the finally block can restore the site's default circ type. The test switches
      // that default between its Visible and Hidden types.
      Long originalDefaultCircType = setup.getDefaultCircTypeID();
      ConfigSite cs1 = null;
      ConfigSite cs2 = null;
      // The previous cleanup-title settings of both sites, restored in finally. Both are switched
      // off before the test deletes copies and then creates new ones on the same bibID.
      boolean processTitleOld1 = false;
      boolean processTitleOld2 = false;
      try
      {
         // Add a second site:
         siteID2 = TestSiteHelper.addSite(RandomHelper.getSiteName());

         cs1 = ConfigSite.findByPrimaryKey(siteID1);
         cs2 = ConfigSite.findByPrimaryKey(siteID2);
         processTitleOld1 = cs1.isCleanupTitleOnCopyDelete();
         processTitleOld2 = cs2.isCleanupTitleOnCopyDelete();
         cs1.setCleanupTitleOnCopyDelete(false);
         cs2.setCleanupTitleOnCopyDelete(false);
         cs1 = EJBHelper.update(cs1);
         cs2 = EJBHelper.update(cs2);
         
         // Create a new test bib
         Long bibID = setup.addBib(siteID1, RandomHelper.getChars(20), "AUTHOR", 2);
         bib = BibMaster.findByPrimaryKey(bibID);
         siteBibSite1 = SiteBib.findByPrimaryKey(new SiteBibPK(siteID1, bibID));
         // attachSite links the same title to site2, which gives it a second SiteBib row. The test
         // watches that row's hideFromPatron flag to prove that creating copies at site 1 never
         // touches site 2.
         BibMasterSpecs.attachSite(bib, siteID2);
         siteBibSite2 = SiteBib.findByPrimaryKey(new SiteBibPK(siteID2, bibID));
         
         // Create two circ types, one as "hide from patron"
         circTypeHidden = CircTypeSpecs.createInstance(siteID1, "Hidden");
         // The hidden flag is forced to the database at once, so copies created later with this
         // circ type see it. The Visible type keeps its defaults and needs no extra write.
         circTypeHidden.setHideFromPatron(true);
         EJBHelper.updateAndForceWriteTestOnly(circTypeHidden);
         circTypeVisible = CircTypeSpecs.createInstance(siteID1, "Visible");
         
         // Set Site 2's siteBib hideFromPatron to true, so it can be checked later not to update.
         setHiddenFlagViaSQL(siteBibSite2, true);
         
         // Make the visible circ type the site default
         setup.setDefaultCircTypeID(circTypeVisible.getCircTypeID());
   
         // 1. Create a new copy where the SiteBib's current hideFromPatron status is 0
         // 2. Make sure the copy's hideFromPatron is set to 0
         copy1 = Copy.create(siteID1, bibID, COPY_BARCODE_1, null, true);
         // Both SiteBib beans are looked up again after Copy.create, so the asserts read the
         // values produced by the new copy rather than the ones loaded before it.
         siteBibSite1 = SiteBib.findByPrimaryKey((SiteBibPK) siteBibSite1.getPK());
         siteBibSite2 = SiteBib.findByPrimaryKey((SiteBibPK) siteBibSite2.getPK());
         // Phase one: the copy takes the Visible default and is visible, and site 1's SiteBib
         // stays visible. Site 2's row keeps the true value planted by SQL earlier, so it was not
         // recomputed.
         assertTrue("Copy should be visible", !copy1.isHideFromPatron());
         assertTrue("Site 1's siteBib should be visible", !siteBibSite1.isHideFromPatron());
         assertTrue("Site 2's siteBib should not be touched", siteBibSite2.isHideFromPatron());
         
         // Delete the copy (SiteBib's status unchanged, but need to clean up the bib)
         EJBHelper.delete(copy1);
         // Nulled after deletion so the finally block does not try to remove it again. The same
         // pattern follows every delete in this test.
         copy1 = null;
         
         // Set Site 2's siteBib hideFromPatron back to false, so it can later be checked to make sure it's not changed.
         setHiddenFlagViaSQL(siteBibSite2, false);
         
         // Make the "Hidden" circ type the site default, to trigger the toggle of the current site's siteBib status
         setup.setDefaultCircTypeID(circTypeHidden.getCircTypeID());
         
         // 1. Create a new copy where the SiteBib's current hideFromPatron status is 1
         // 2. Make sure the copy's hideFromPatron is set to 1
         copy1 = Copy.create(siteID1, bibID, COPY_BARCODE_1, circTypeHidden.getCircTypeID(), true);
         // Waits for offline circulation statistics before the SiteBibs are read again. The hidden
         // case is checked only after that processing has settled.
         TestStatHelper.waitForOfflineCirculationStats();
         siteBibSite1 = SiteBib.findByPrimaryKey((SiteBibPK) siteBibSite1.getPK());
         siteBibSite2 = SiteBib.findByPrimaryKey((SiteBibPK) siteBibSite2.getPK());
         // Phase two mirrors phase one with the flags inverted. A copy created with the Hidden
         // circ type is hidden and makes site 1's SiteBib hidden, while site 2's row, reset to
         // false by SQL just before, stays false.
         assertTrue("Copy should NOT visible", copy1.isHideFromPatron());
         assertTrue("Site 1's siteBib should NOT be visible", siteBibSite1.isHideFromPatron());
         assertTrue("Site 2's siteBib should not be touched", !siteBibSite2.isHideFromPatron());
         
         // Make sure that flipping the copy's hideFromPatron value directly doesn't flip the siteBib's value too.
         setHiddenFlagViaSQL(copy1, false);
         
         // Now create a second copy in the "Hidden" circ type. 
         // It should force the Bib's hide to be true
         copy2 = Copy.create(siteID1, bibID, COPY_BARCODE_2, null, true);
         // copy1 is looked up again because its flag was changed behind the entity layer. It must
         // still read false after copy2 is created, so creating one copy does not recompute the
         // flag on the title's other copies.
         copy1 = Copy.findByPrimaryKey(copy1.getCopyID());
         assertFalse("Copy1 should NOT have been touched", copy1.isHideFromPatron());
         // copy2 was created with a null circ type while the Hidden type was the site default, and
         // it comes out hidden.
         assertTrue("Copy2 should be hidden", copy2.isHideFromPatron());
         
         // Before changing the hideFromPatron on the siteBib again, first delete the copies.
         EJBHelper.delete(copy1);
         copy1 = null;
         EJBHelper.delete(copy2);
         copy2 = null;
         
         // Phase three: two copies are created from the Hidden default, then only copy2 is
         // switched to Visible. The expected outcome is that one visible copy is enough to make
         // site 1's SiteBib visible again.
         setup.setDefaultCircTypeID(circTypeHidden.getCircTypeID());
         copy1 = Copy.create(siteID1, bibID, COPY_BARCODE_1, null, true);
         copy2 = Copy.create(siteID1, bibID, COPY_BARCODE_2, null, true);
         // first copy should NOT be visible
         assertTrue("The siteBib Should now be HIDDEN", siteBibSite1.isHideFromPatron());
         // make second copy visible
         copy2.setCircTypeID(circTypeVisible.getCircTypeID());
         copy2 = EJBHelper.update(copy2);
         // forceWrite pushes the pending update to the database before the statistics wait. The
         // SiteBib read below then reflects copy2's new circ type.
         EJBHelper.forceWrite();
         TestStatHelper.waitForOfflineCirculationStats();
         siteBibSite1 = SiteBib.findByPrimaryKey((SiteBibPK) siteBibSite1.getPK());
         // make sure bib no longer hidden
         copy2 = Copy.findByPrimaryKey(copy2.getCopyID());
         assertFalse("Copy 2 should be updated to visible", copy2.isHideFromPatron());
         assertFalse("The siteBib Should now be visible", siteBibSite1.isHideFromPatron());
         
         // Make sure that flipping the copy's hideFromPatron value directly doesn't flip the siteBib's value  
         setHiddenFlagViaSQL(copy1, false);
         // copy2 is given the Hidden type again before the statistics wait. The only check that
         // follows is that copy1's false value, written directly by SQL, is left as it was.
         copy2.setCircTypeID(circTypeHidden.getCircTypeID());
         
         TestStatHelper.waitForOfflineCirculationStats();
         copy1 = Copy.findByPrimaryKey(copy1.getCopyID());
         assertTrue("Copy 1 should NOT have been touched", !copy1.isHideFromPatron());
      }
      finally
      {
         // Cleanup order: copies first, then both SiteBib rows, then the title and the two circ
         // types. After that the default circ type and the cleanup-title settings are restored,
         // and the second site is removed last through the back door.
         EJBHelper.removeNoThrow(copy1);
         EJBHelper.removeNoThrow(copy2);
         EJBHelper.removeNoThrow(siteBibSite1);
         EJBHelper.removeNoThrow(siteBibSite2);
         EJBHelper.removeNoThrow(bib);
         EJBHelper.removeNoThrow(circTypeHidden);
         EJBHelper.removeNoThrow(circTypeVisible);
         setup.setDefaultCircTypeID(originalDefaultCircType);
         // Guarded because an exception before the ConfigSite lookups leaves cs1 or cs2 null.
         if (cs1 != null)
         {
            cs1.setCleanupTitleOnCopyDelete(processTitleOld1);
         }
         if (cs2 != null)
         {
            cs2.setCleanupTitleOnCopyDelete(processTitleOld2);
         }
         cs1 = EJBHelper.update(cs1);
         cs2 = EJBHelper.update(cs2);
         EntityTestSetup.removeSiteBackDoor(siteID2);
      }
   }

   /*
    * Create a library and a patron checking out a book from the same library.
    * Verify that it's renewable.
    */
   public void testFindRenewableLibraryCopiesForPatron_OnSiteCopyAndPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary librarySite = new TestSiteLibrary();
         setup.add(librarySite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, librarySite);
         TestBibAndCopy bibWithCopy = new TestBibAndCopy();
         setup.add(bibWithCopy, librarySite);
         
         TestCircHelper.checkOutCopy(bibWithCopy, patron);
         
         // Queried from the library that owns both the copy and the patron. The single result must
         // be that copy.
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(librarySite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", bibWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create a library with a book checked out to a patron at another library.
    * Library renews always allowed.
    */
   public void testFindRenewableLibraryCopiesForPatron_OnSiteCopyWithVisitingPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary lendingSite = new TestSiteLibrary();
         setup.add(lendingSite);
         TestSiteLibrary requestingSite = new TestSiteLibrary();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestBibAndCopy bibWithCopy = new TestBibAndCopy();
         setup.add(bibWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(bibWithCopy, patron);
         
         // Asked from the lending site, not from the patron's home site. The copy belongs to the
         // queried site, so it is returned wherever the patron is based.
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(lendingSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", bibWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create a library and a patron who is visiting from another library. The patron checks out a book at our library.
    * Offsite renews are ON at the site. 
    * Verify that looking for allowable renews finds it.
    */
   public void testFindRenewableLibraryCopiesForPatron_OffSiteCopyWithOnSitePatron_AllowedIfOffsiteRenewsOn() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary lendingSite = new TestSiteLibrary();
         // Only the lending site allows district renews here; the requesting site does not. The
         // next test swaps the two flags and gets the opposite result, so the copy-owning site's
         // flag is the one that decides.
         lendingSite.setAllowDistrictRenews(true);
         setup.add(lendingSite);
         TestSiteLibrary requestingSite = new TestSiteLibrary();
         requestingSite.setAllowDistrictRenews(false);
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestBibAndCopy bibWithCopy = new TestBibAndCopy();
         setup.add(bibWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(bibWithCopy, patron);
         
         // Queried from the patron's own site, which does not own the copy. The copy is still
         // returned because its owning site permits district renews.
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(requestingSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", bibWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create a library and a patron who is visiting from another library. The patron checks out a book at our library.
    * Offsite renews are OFF at the site. 
    * Verify that looking for allowable renews doesn't find it.
    */
   public void testFindRenewableLibraryCopiesForPatron_OffSiteCopyWithOnSitePatron_NotAllowedIfOffsiteRenewsOff() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary lendingSite = new TestSiteLibrary();
         // Flags are the reverse of the previous test. The patron's site allowing district renews
         // is not enough when the site that owns the copy forbids them, so the result is empty.
         lendingSite.setAllowDistrictRenews(false);
         setup.add(lendingSite);
         TestSiteLibrary requestingSite = new TestSiteLibrary();
         requestingSite.setAllowDistrictRenews(true);
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestBibAndCopy bibWithCopy = new TestBibAndCopy();
         setup.add(bibWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(bibWithCopy, patron);
         
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(requestingSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create several libraries and a patron who is visiting from another library. The patron checks out a couple of books 
    * at the visitor's home library. Viewing from our site, verify that we can't see any renewable copies for the visitor.
    */
   public void testFindRenewableLibraryCopiesForPatron_OffsiteCopyAndPatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteLibrary localSite = new TestSiteLibrary();
         setup.add(localSite);
         TestSiteLibrary offsiteOne = new TestSiteLibrary();
         setup.add(offsiteOne);
         TestSiteLibrary offsiteTwo = new TestSiteLibrary();
         setup.add(offsiteTwo);
         TestPatron patronOne = TestPatron.getInstance();
         setup.add(patronOne, offsiteOne);
         TestBibAndCopy bibWithCopyOne = new TestBibAndCopy();
         setup.add(bibWithCopyOne, offsiteOne);
         TestBibAndCopy bibWithCopyTwo = new TestBibAndCopy();
         setup.add(bibWithCopyTwo, offsiteTwo);
         
         TestCircHelper.checkOutCopy(bibWithCopyOne, patronOne);
         TestCircHelper.checkOutCopy(bibWithCopyTwo, patronOne);
         
         // The local site owns neither the copies nor the patron. Nothing is renewable from here,
         // even though the patron has two checkouts at other libraries.
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(localSite.getSiteID(), patronOne.getPatronID());
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   } 
   
   /*
    * Create a library and a textbook, both checked out to the same patron, and ensure that the textbook 
    * does not interfere with the renewable copy query.
    */
   public void testFindRenewableLibraryCopiesForPatron_TextbookAndAssetMaterialsNotIncluded() throws Exception {
      // The site is made with createCombo_ALL and then receives a library copy, a textbook copy
      // and an asset item. All three are checked out to one patron of that site.
      TestSite comboSite = TestSite.createCombo_ALL();
      try {
         setup.trackAdds();
         setup.add(comboSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, comboSite);
         TestBibAndCopy bibWithCopy = new TestBibAndCopy();
         setup.add(bibWithCopy, comboSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, comboSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, comboSite);

         TestCircHelper.checkOutCopy(bibWithCopy, patron);
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(comboSite.getSiteID(), patron.getPatronID());
         // Only the library copy comes back. The textbook copy and the asset item, checked out to
         // the same patron at the same site, are filtered out.
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("should find library material", bibWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /**
    * Verifies media materials are excluded from library copies query.
    * 
    * @throws Exception
    */
   public void testFindRenewableLibraryCopiesForPatron_ExcludesMedia() throws Exception
   {
      // setup test data
      TestSiteMedia tsm = new TestSiteMedia(); 
      TestBibAndCopy tbc = new TestBibAndCopy(); 
      TestBibAndCopy tbcMedia = new TestBibAndCopy(); 
      TestPatron tp = TestPatron.getInstance();
      
      try 
      {
         setup.trackAdds();

         // setup request data
         setup.add(tsm); 
         // tbc goes to the default site and tbcMedia to the media site. Both are checked out to
         // the patron, but the query runs for the default site and must return tbc alone.
         setup.add(tbc); 
         setup.add(tbcMedia, tsm); 
         setup.add(tp); 
         TestCircHelper.checkOutCopy(tbc, tp); 
         TestCircHelper.checkOutCopy(tbcMedia, tp); 
         
         // make request
         Collection coll = Copy.findRenewableLibraryCopiesForPatron(this.siteID, tp.getPatronID()); 
         assertEquals(1, coll.size()); 
         assertEquals(tbc.getCopyID(), ((Copy)(coll.iterator().next())).getCopyID()); 
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Verifies eBook materials are excluded from library copies query.
    *
    * @throws Exception
    */
   public void testFindRenewableLibraryCopiesForPatron_ExcludesEbooks() throws Exception
   {
      try
      {
         setup.trackAdds();

         // The district's integrated shelf option is switched off before the eBook is added. The
         // consumable and combo-site tests apply the same setting.
         TestConfigDistrict d = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false);
         setup.add (d);

         TestSiteLibrary librarySite = new TestSiteLibrary();


         librarySite.setCustomerNumber("8278181");
         setup.add(librarySite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, librarySite);

         // The eBook gets an 856 entry tied to the library site's customer number, plus one copy
         // already checked out to the patron. The patron therefore holds a checkout that the
         // library finder has to leave out.
         TestLegacyLanvalixEBook eBook = TestLegacyLanvalixEBook
            .createLanvalixEBook("98").andAdd856WithDestinyCustomerNumber(librarySite, "9", new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{
               TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L)});
         setup.add(eBook, librarySite);

         Collection copies = Copy.findRenewableLibraryCopiesForPatron(librarySite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 0, copies.size());
      } finally
      {
         setup.removeAdds();
      }
   }


   /**
    * ASSUMES: Order of non-overdue patron copies should be sorted by due date ascending.
    *          Order should return ALL overdue, renewable copies for patron FIRST, sorted by due 
    *          date ascending.
    */
   public void testFindRenewableLibrarayCopiesForPatron_SortOrder()
      throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestBib bibA = new TestBib();
      TestBib bibB = new TestBib();
      Copy copy1 = null;
      Copy copy2 = null;
      Copy copy3 = null;
      Copy copy4 = null;
      Long siteID = setup.getSiteID();

      // Titles are chosen so that A sorts before B. The tie between copy2 and copy3, which share
      // the due date now, is then decided by title.
      bibA.title = "AAAAAAAA";
      bibB.title = "BBBBBBBB";

      // One timestamp is shared by the due dates. copy2 and copy3 are therefore exactly equal, so
      // their order cannot depend on milliseconds passing between calls.
      Timestamp now = TimestampHelper.getNow();

      try
      {
         setup.add(patron);
         setup.add(bibA);
         setup.add(bibB);

         //bibB overdue not first for bibA forcing sort by bib title before by due date
         copy3 = Copy.create(siteID, bibB.ID, RandomHelper.getBarcodeCopyClassic(), null);
         copy3.setPatronID(patron.getPatronID());
         copy3.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         copy3.setDateDue(now);
         // Each copy is put in the patron's name by setting patron, status and due date on the
         // bean and then calling update. No checkout helper is involved.
         copy3 = EJBHelper.update(copy3);

         copy2 = Copy.create(siteID, bibA.ID, RandomHelper.getBarcodeCopyClassic(), null);
         copy2.setPatronID(patron.getPatronID());
         copy2.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         copy2.setDateDue(now);
         copy2 = EJBHelper.update(copy2);

         copy4 = Copy.create(siteID, bibA.ID, RandomHelper.getBarcodeCopyClassic(), null);
         copy4.setPatronID(patron.getPatronID());
         copy4.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         copy4.setDateDue(TimestampHelper.addDays(now, 1));
         copy4 = EJBHelper.update(copy4);

         copy1 = Copy.create(siteID, bibA.ID, RandomHelper.getBarcodeCopyClassic(), null);
         copy1.setPatronID(patron.getPatronID());
         copy1.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         copy1.setDateDue(TimestampHelper.addDays(now, -1));
         copy1 = EJBHelper.update(copy1);

         // sanity check
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(siteID, patron.getPatronID());
         // Expected order traced from the due dates: copy1, due yesterday, comes first. Then copy2
         // and copy3, both due now, with bibA's AAAAAAAA title ahead of bibB's BBBBBBBB. copy4,
         // due tomorrow, comes last.
         assertEquals("Expected number of copies", 4, copies.size());

         // test order: copy1, copy2, copy3, copy4
         Iterator itr = copies.iterator();
         assertEquals("Expected checked out copy", copy1.getCopyID(), ((Copy)itr.next()).getCopyID());
         assertEquals("Expected checked out copy", copy2.getCopyID(), ((Copy)itr.next()).getCopyID());
         assertEquals("Expected checked out copy", copy3.getCopyID(), ((Copy)itr.next()).getCopyID());
         assertEquals("Expected checked out copy", copy4.getCopyID(), ((Copy)itr.next()).getCopyID());
      }
      finally
      {
         // Copies are removed before the titles and the patron that their bibID and patronID point
         // at.
         EJBHelper.removeNoThrow(copy1);
         EJBHelper.removeNoThrow(copy4);
         EJBHelper.removeNoThrow(copy2);
         EJBHelper.removeNoThrow(copy3);
         EntityTestSetup.remove(bibB);
         EntityTestSetup.remove(bibA);
         EntityTestSetup.remove(patron);
      }
   }

   /**
    * Verify that findRenewableTextbookCopiesForPatron() ignores copies
    * at other non-library sites (such as the Resource site).
    */
   public void testFindRenewableTextbookCopiesForPatron_IgnoresOtherNonLibrarySites()
      throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestBib bib = new TestBib();
      Copy checkedOutCopy = null;
      Long siteID = setup.getSiteID();
      Long siteID2 = null;
      try
      {
         // The second site is added through a helper rather than setup.add, so it is removed by
         // hand with removeSiteBackDoor in finally.
         siteID2 = TestSiteHelper.addSite();
         TestPatronHelper.addPatron(siteID, patron);
         setup.addBib(siteID2, bib);

         checkedOutCopy = Copy.create(siteID2, bib.ID, RandomHelper.getBarcodeCopyClassic(), null);
         checkedOutCopy.setPatronID(patron.getPatronID());
         checkedOutCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         checkedOutCopy = EJBHelper.update(checkedOutCopy);

         // The patron belongs to the default site while the copy sits at siteID2. Asked from the
         // default site, the textbook finder must find nothing. The null third argument is the
         // class-section filter that the ByClass test fills in.
         Collection copies = Copy.findRenewableTextbookCopiesForPatron(siteID,
                                                                       patron.getPatronID(),
                                                                       null);
         assertEquals("Expected number of copies", 0, copies.size());

      }
      finally
      {
         EJBHelper.removeNoThrow(checkedOutCopy);
         EntityTestSetup.remove(bib);
         EntityTestSetup.remove(patron);
         EntityTestSetup.removeSiteBackDoor(siteID2);
      }
   }

   /*
    * Create a textbook site and a patron checking out a book from the same textbook site.
    * Verify that it's renewable.
    */
   public void testFindRenewableTextbookCopiesForPatron_OnSiteCopyAndPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook textbookSite = new TestSiteTextbook();
         setup.add(textbookSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, textbookSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, textbookSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // Asked from the textbook site that owns both the copy and the patron, so the copy must
         // come back.
         Collection copies = Copy.findRenewableTextbookCopiesForPatron(textbookSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", textbookWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create a textbook site with a book checked out to a patron at another textbook site.
    * Textbook site renews always allowed.
    */
   public void testFindRenewableTextbookCopiesForPatron_OnSiteCopyWithVisitingPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook lendingSite = new TestSiteTextbook();
         setup.add(lendingSite);
         TestSiteTextbook requestingSite = new TestSiteTextbook();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // From the lending site's view the copy is its own. It is therefore renewable, even
         // though the patron is based at another textbook site.
         Collection copies = Copy.findRenewableTextbookCopiesForPatron(lendingSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", textbookWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   
   /*
    * Create a textbook site and a visiting patron with a book checked out at a different textbook site.
    * Verify that it's NOT renewable.
    */
   public void testFindRenewableTextbookCopiesForPatron_OffsiteCopyAndOnSitePatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook lendingSite = new TestSiteTextbook();
         setup.add(lendingSite);
         TestSiteTextbook requestingSite = new TestSiteTextbook();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // From the patron's home site the copy belongs elsewhere. No district-renew flag is set
         // for textbook sites, and the result is empty.
         Collection copies = Copy.findRenewableTextbookCopiesForPatron(requestingSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create several textbook sites and a patron who is visiting from another site. The patron checks out a couple of books 
    * at the visitor's home textbook site. Viewing from our site, verify that we can't see any renewable copies for the visitor.
    */
   public void testFindRenewableTextbookCopiesForPatron_OffsiteCopyAndPatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook localSite = new TestSiteTextbook();
         setup.add(localSite);
         TestSiteTextbook offsiteOne = new TestSiteTextbook();
         setup.add(offsiteOne);
         TestSiteTextbook offsiteTwo = new TestSiteTextbook();
         setup.add(offsiteTwo);
         TestPatron patronOne = TestPatron.getInstance();
         setup.add(patronOne, offsiteOne);
         TestTextbookBibAndCopy textbookWithCopyOne = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopyOne, offsiteOne);
         TestTextbookBibAndCopy textbookWithCopyTwo = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopyTwo, offsiteTwo);
         
         TestCircHelper.checkOutCopy(textbookWithCopyOne, patronOne);
         TestCircHelper.checkOutCopy(textbookWithCopyTwo, patronOne);
         
         // The local textbook site owns neither checkout nor the patron, so the patron's two
         // checkouts at other sites do not appear.
         Collection copies = Copy.findRenewableTextbookCopiesForPatron(localSite.getSiteID(), patronOne.getPatronID(), null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   } 
   
   public void testFindRenewableTextbookCopiesForPatronStatus_PatronStatus_OnSiteCopyAndPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook textbookSite = new TestSiteTextbook();
         setup.add(textbookSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, textbookSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, textbookSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // The PatronStatus finder takes only the site and the patron, with no section argument.
         // In these four cases it must give the same answers as the plain textbook finder.
         Collection copies = Copy.findRenewableTextbookCopiesForPatronStatus(textbookSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", textbookWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableTextbookCopiesForPatronStatus_PatronStatus_OnSiteCopyWithVisitingPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook lendingSite = new TestSiteTextbook();
         setup.add(lendingSite);
         TestSiteTextbook requestingSite = new TestSiteTextbook();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // From the lending site the copy is its own, so the visiting patron's checkout is
         // returned.
         Collection copies = Copy.findRenewableTextbookCopiesForPatronStatus(lendingSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", textbookWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableTextbookCopiesForPatronStatus_PatronStatus_OffsiteCopyAndOnSitePatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook lendingSite = new TestSiteTextbook();
         setup.add(lendingSite);
         TestSiteTextbook requestingSite = new TestSiteTextbook();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopy, lendingSite);
         
         TestCircHelper.checkOutCopy(textbookWithCopy, patron);
         
         // Asked from the patron's site, the copy owned by another site is not returned.
         Collection copies = Copy.findRenewableTextbookCopiesForPatronStatus(requestingSite.getSiteID(), patron.getPatronID());
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableTextbookCopiesForPatronStatus_PatronStatus_OffsiteCopyAndPatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook localSite = new TestSiteTextbook();
         setup.add(localSite);
         TestSiteTextbook offsiteOne = new TestSiteTextbook();
         setup.add(offsiteOne);
         TestSiteTextbook offsiteTwo = new TestSiteTextbook();
         setup.add(offsiteTwo);
         TestPatron patronOne = TestPatron.getInstance();
         setup.add(patronOne, offsiteOne);
         TestTextbookBibAndCopy textbookWithCopyOne = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopyOne, offsiteOne);
         TestTextbookBibAndCopy textbookWithCopyTwo = new TestTextbookBibAndCopy();
         setup.add(textbookWithCopyTwo, offsiteTwo);
         
         TestCircHelper.checkOutCopy(textbookWithCopyOne, patronOne);
         TestCircHelper.checkOutCopy(textbookWithCopyTwo, patronOne);
         
         // Neither copy belongs to the local site, so nothing is returned.
         Collection copies = Copy.findRenewableTextbookCopiesForPatronStatus(localSite.getSiteID(), patronOne.getPatronID());
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   } 
   
   // from my info we don't care about offsite checkouts
   public void testFindRenewableTextbookCopiesForPatronStatus_MyInfo_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteTextbook lendingSite = new TestSiteTextbook();
         setup.add(lendingSite);
         TestSiteTextbook requestingSite = new TestSiteTextbook();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestTextbookBibAndCopy offsiteTextbookWithCopy = new TestTextbookBibAndCopy("AAA");
         setup.add(offsiteTextbookWithCopy, lendingSite);
         TestTextbookBibAndCopy localTextbookWithCopy = new TestTextbookBibAndCopy("BBB");
         setup.add(localTextbookWithCopy, requestingSite);
         
         TestCircHelper.checkOutCopy(offsiteTextbookWithCopy, patron);
         TestCircHelper.checkOutCopy(localTextbookWithCopy, patron);
         
         // With a null site, the patron's copies at both sites are returned. The titles AAA and
         // BBB fix the order, so the offsite copy comes first.
         Collection copies = Copy.findRenewableTextbookCopiesForPatronStatus(null, patron.getPatronID());
         assertEquals("Number of copies", 2, copies.size());
         Iterator<Copy> itr = copies.iterator();
         Copy theCopy = itr.next();
         assertEquals("offsite copy", offsiteTextbookWithCopy.getCopyID(), theCopy.getCopyID());
         theCopy = itr.next();
         assertEquals("local copy", localTextbookWithCopy.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   } 
   
   /**
    * This test does a combo site test Library materials and 
    * Textbooks should not return assets
    */
   public void testFindRenewableCopiesForPatron_ComboSite() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestPatron otherPatron = TestPatron.getInstance();
      TestTextbookBibAndCopy tbBibCopy= new TestTextbookBibAndCopy();
      TestBib bib = new TestBib();
      Copy lostCopy = null;
      Copy checkedOutCopy = null;
      Copy checkedOutToOtherPatron = null;
      TestConfigSite configSite = null;
      TestLegacyLanvalixEBook eBook = null;      
      try
      {
         setup.trackAdds();
         // The integrated shelf option is switched off for the district, and the current site gets
         // a customer number before the eBook is added. This is the same preparation the eBook
         // exclusion test uses.
         setup.add (TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
         configSite = TestConfigSite.getCurrentSite(siteID);
         configSite.setCustomerNumber("0837371");
         setup.add(configSite);

         setup.add(patron);
         setup.add(otherPatron);

         setup.add(bib);
         // Adds a textbook title whose copy is already checked out to the patron, due next week
         // and out now.
         TestBibAndCopyHelper.addBibAndCheckedOutCopy
            (siteID,tbBibCopy, patron.getPatronID(), 
             TimestampHelper.getNextWeek(), TimestampHelper.getNow());

         eBook = TestLegacyLanvalixEBook
            .createLanvalixEBook("12").andAdd856WithDestinyCustomerNumber(
               siteID, "3", new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{
               TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L)
               .andSetDateOut(TimestampHelper.getNow()).andSetDateDue(TimestampHelper.getNextWeek())});
         setup.add(eBook);

         // The lost copy is put in the patron's name with STATUS_LOST, which gives the library
         // finder a copy it must skip beside the real checkout.
         lostCopy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopyClassic(), null);
         lostCopy.setPatronID(patron.getPatronID());
         lostCopy.setStatus(CopySpecs.STATUS_LOST);

         checkedOutCopy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopyClassic(), null);
         checkedOutCopy.setPatronID(patron.getPatronID());
         checkedOutCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         checkedOutCopy = EJBHelper.update(checkedOutCopy);

         checkedOutToOtherPatron = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopyClassic(), null);
         checkedOutToOtherPatron.setPatronID(otherPatron.getPatronID());
         checkedOutToOtherPatron.setStatus(CopySpecs.STATUS_CHECKED_OUT);
         checkedOutToOtherPatron = EJBHelper.update(checkedOutToOtherPatron);

         // From the lost copy, the patron's checkout, otherPatron's checkout, the textbook copy
         // and the eBook, only checkedOutCopy is returned as a renewable library copy for this
         // patron.
         Collection copies = Copy.findRenewableLibraryCopiesForPatron(siteID, patron.getPatronID());
         assertEquals("Expected number of copies", 1, copies.size());
         assertEquals("Expected checked out copy", checkedOutCopy.getCopyID(), ((Copy)copies.iterator().next()).getCopyID());
         
         //get textbooks now, textbooks should be ignoring library.
         copies = Copy.findRenewableTextbookCopiesForPatron(siteID, patron.getPatronID(), null);
         assertEquals("Expected number of copies", 1, copies.size());
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), ((Copy)copies.iterator().next()).getCopyID());
         
      }
      finally
      {
         // Copies made directly with Copy.create are removed by hand first. After that come
         // removeAdds and the title.
         EJBHelper.removeNoThrow(checkedOutToOtherPatron);
         EJBHelper.removeNoThrow(checkedOutCopy);
         EJBHelper.removeNoThrow(lostCopy);
         setup.removeAdds();
         TestBibHelper.removeBib(bib);
      }
   }

   /**
    * Verify that findRenewableCopiesForPatron() ignores copies
    * that are marked as Consumable.
    */
   public void testFindRenewableCopiesForPatron_IgnoresConsumable()
      throws Exception
   {
      // Due dates are the last second of tomorrow and of the day after. The two regular textbook
      // copies therefore sort in a fixed order, tbBibCopy before tbBibCopy2.
      final Timestamp DUE_DATE_1 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(1));
      final Timestamp DUE_DATE_2 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(2));
      try
      {
         setup.trackAdds();

         TestConfigDistrict d = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false);
         setup.add (d);
         // Add a patron.
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);
         
         // Add a textbook copy and check it out.
         TestTextbookBibAndCopy tbBibCopy = new TestTextbookBibAndCopy();
         setup.add(tbBibCopy);
         TestCircHelper.checkOutCopy(tbBibCopy, patron, DUE_DATE_1, TimestampHelper.getNow());
         
         // Add a regular (non-consumable) Instructional Classification, and set ON the bibs:
         TestTextbookInstructionalClassification none = TestTextbookInstructionalClassification.getInstance();
         none.setConsumable(false);
         setup.add(none);
         TestTextbookBibAndCopy tbBibCopy2 = new TestTextbookBibAndCopy();
         tbBibCopy2.getTestBib().setTextbookInstructionalClassificationID(
            none.getTextbookInstructionalClassificationID());
         setup.add(tbBibCopy2);
         TestCircHelper.checkOutCopy(tbBibCopy2, patron, DUE_DATE_2, TimestampHelper.getNow());
         
         // Add a consumable Instructional Classification, and set ON the bib:
         TestTextbookInstructionalClassification consumable = TestTextbookInstructionalClassification.getInstance();
         consumable.setConsumable(true);
         setup.add(consumable);
         TestTextbookBibAndCopy tbConsumable = new TestTextbookBibAndCopy();
         tbConsumable.getTestBib().setTextbookInstructionalClassificationID(
            consumable.getTextbookInstructionalClassificationID());
         // The consumable copy has no barcode and is checked out with the helper's default dates.
         // It must be missing from both textbook finders.
         tbConsumable.setBarcode(null);
         setup.add(tbConsumable);
         TestCircHelper.checkOutCopy(tbConsumable, patron);
         
         // Make sure the consumable is NOT returned to the findRenewable... methods.
         Collection<Copy> copies = Copy.findRenewableTextbookCopiesForPatron(siteID, patron.getPatronID(), null);

         // Two results in due-date order. The consumable copy is dropped, while both regular
         // copies, one with no classification and one with a non-consumable classification,
         // remain.
         assertEquals("Expected number of copies", 2, copies.size());
         Iterator<Copy> iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());
         
         // The PatronStatus finder is held to the same exclusion and the same order.
         copies = Copy.findRenewableTextbookCopiesForPatronStatus(siteID, patron.getPatronID());
         assertEquals("Expected number of copies", 2, copies.size());
         iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verify that findRenewableCopiesForPatron() ignores copies
    * that are marked as eTextbooks.
    */
   public void testFindRenewableCopiesForPatron_IgnoresETextbook()
      throws Exception
   {
      final Timestamp DUE_DATE_1 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(1));
      final Timestamp DUE_DATE_2 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(2));
      try
      {
         setup.trackAdds();

         // Add a patron.
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         // Add a textbook copy and check it out.
         TestTextbookBibAndCopy tbBibCopy = new TestTextbookBibAndCopy();
         setup.add(tbBibCopy);
         TestCircHelper.checkOutCopy(tbBibCopy, patron, DUE_DATE_1, TimestampHelper.getNow());

         // Add a regular (non-consumable) Instructional Classification, and set ON the bibs:
         TestTextbookInstructionalClassification none = TestTextbookInstructionalClassification.getInstance();
         none.setConsumable(false);
         none.setNeverBarcode(false);
         setup.add(none);
         TestTextbookBibAndCopy tbBibCopy2 = new TestTextbookBibAndCopy();
         tbBibCopy2.getTestBib().setTextbookInstructionalClassificationID(
            none.getTextbookInstructionalClassificationID());
         setup.add(tbBibCopy2);
         TestCircHelper.checkOutCopy(tbBibCopy2, patron, DUE_DATE_2, TimestampHelper.getNow());

         // Add a never-barcoded (eTextbook) Instructional Classification, and set ON the bib:
         TestTextbookInstructionalClassification eTexbook = TestTextbookInstructionalClassification.getInstance();
         // The eTextbook case combines a never-barcode classification, a null barcode and bib type
         // EBOOK. Checkout uses the helper overload that takes only the copy and patron IDs.
         eTexbook.setConsumable(false);
         eTexbook.setNeverBarcode(true);
         setup.add(eTexbook);
         TestTextbookBibAndCopy tbETextbook = new TestTextbookBibAndCopy();
         tbETextbook.getTestBib().setTextbookInstructionalClassificationID(
            eTexbook.getTextbookInstructionalClassificationID());
         tbETextbook.setBarcode(null);
         tbETextbook.setBibType(BibType.Type.EBOOK);
         setup.add(tbETextbook);

         TestCircHelper.checkOutCopy(tbETextbook.getCopyID(), patron.getPatronID());

         // Make sure the eTextbook is NOT returned to the findRenewable... methods.
         Collection<Copy> copies = Copy.findRenewableTextbookCopiesForPatron(siteID, patron.getPatronID(), null);

         // Two results in due-date order again. The never-barcoded EBOOK copy is excluded while
         // the two barcoded textbook copies remain.
         assertEquals("Expected number of copies", 2, copies.size());
         Iterator<Copy> iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());
         
         copies = Copy.findRenewableTextbookCopiesForPatronStatus(siteID, patron.getPatronID());
         assertEquals("Expected number of copies", 2, copies.size());
         iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verify that findRenewableCopiesForPatron() is not affected by unbarcoded
    * Copies.
    */
   public void testFindRenewableCopiesForPatron_IgnoresUnbarcodedTextbooks()
      throws Exception
   {
      final Timestamp DUE_DATE_1 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(1));
      final Timestamp DUE_DATE_2 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(2));
      try
      {
         setup.trackAdds();

         // Add a patron.
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron);

         // Add a textbook copy and check it out.
         TestTextbookBibAndCopy tbBibCopy = new TestTextbookBibAndCopy();
         setup.add(tbBibCopy);
         TestCircHelper.checkOutCopy(tbBibCopy, patron, DUE_DATE_1, TimestampHelper.getNow());

         // Add an unbarcoded Textbook copy and check it out.
         TestTextbookInstructionalClassification none = TestTextbookInstructionalClassification.getInstance();
         // Classification type 0 is set on the classification that tbBibCopy2 uses. The unbarcoded
         // copy keeps its default classification and differs only in having a null barcode.
         none.setClassificationType(0);
         setup.add(none);
         TestTextbookBibAndCopy tbUnbarcoded = new TestTextbookBibAndCopy();
         tbUnbarcoded.setBarcode(null);
         setup.add(tbUnbarcoded);
         TestCircHelper.checkOutCopy(tbUnbarcoded.getCopyID(), patron.getPatronID());

         // Add a regular (non-consumable) Instructional Classification, and set ON the bibs:
         TestTextbookBibAndCopy tbBibCopy2 = new TestTextbookBibAndCopy();
         tbBibCopy2.getTestBib().setTextbookInstructionalClassificationID(
            none.getTextbookInstructionalClassificationID());
         setup.add(tbBibCopy2);
         TestCircHelper.checkOutCopy(tbBibCopy2, patron, DUE_DATE_2, TimestampHelper.getNow());

         // Make sure the unbarcoded Textbook copy is NOT returned to the
         // findRenewable...() methods.
         Collection<Copy> copies = Copy.findRenewableTextbookCopiesForPatron(siteID, patron.getPatronID(), null);

         // The unbarcoded copy is checked out but absent. Both barcoded copies come back in
         // due-date order, and the PatronStatus finder below is held to the same result.
         assertEquals("Expected number of copies", 2, copies.size());
         Iterator<Copy> iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());

         copies = Copy.findRenewableTextbookCopiesForPatronStatus(siteID, patron.getPatronID());
         assertEquals("Expected number of copies", 2, copies.size());

         iterator = copies.iterator();
         assertEquals("Expected checked out copy", tbBibCopy.getCopyID(), iterator.next().getCopyID());
         assertEquals("Expected checked out copy", tbBibCopy2.getCopyID(), iterator.next().getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindRenewableTextbookCopiesForPatron_ByClass()
      throws Exception
   {
      TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tbx2 = new TestTextbookBibAndCopy();
      TestPatron tp = TestPatron.getInstance(true);

      try
      {
         setup.add(tp, siteID);
         
         // The patron's default class section ID. It is used both to check tbx out against that
         // section and as the filter in the second query.
         Long sectionID = TestTextbookClassSection.getDefaultTextbookClassSectionID(tp.getSiteID(), tp.getPatronID());

         
         TestBibAndCopyHelper.addBibAndCheckedOutCopyToClass(
            siteID, tbx, tp.getPatronID(), TimestampHelper.getNextWeek(), 
            TimestampHelper.getYesterday(), sectionID);
         
         TestBibAndCopyHelper.addBibAndCheckedOutCopy
            (siteID, tbx2, tp.getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.getYesterday ());
            
      
         // With no section filter, only tbx2, checked out outside any section, is returned. With
         // sectionID, only tbx is returned. The filter splits the patron's checkouts into two
         // disjoint sets.
         Collection coll = Copy.findRenewableTextbookCopiesForPatron (siteID, tp.getPatronID(), null);
         assertEquals (1, coll.size ());
         assertEquals (tbx2.getCopyID (), ((Copy)coll.iterator ().next ()).getCopyID ());  
         
         coll = Copy.findRenewableTextbookCopiesForPatron (siteID, tp.getPatronID(), sectionID);
         assertEquals (1, coll.size ());
         assertEquals (tbx.getCopyID (), ((Copy)coll.iterator ().next ()).getCopyID ());  
      }
      finally
      {
         // Nothing here is tracked with trackAdds, so each object is removed individually.
         EntityTestSetup.remove (tbx);
         EntityTestSetup.remove (tbx2);
         EntityTestSetup.remove (tp);
      }
   } 

   public void testFindRenewableTextbookCopiesForPatronStatus()
      throws Exception
   {
      TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tbx2 = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tbx3 = new TestTextbookBibAndCopy();
      TestPatron tp = TestPatron.getInstance(true);
      TestPatron tp2 = TestPatron.getInstance(true);
      
      try
      {
         setup.add(tp, siteID);
         setup.add(tp2, siteID);
         
         // The titles AAA, BBB and CCC make the result order predictable.
         tbx.getTestBib().title = "AAA";
         tbx2.getTestBib().title = "BBB";
         tbx3.getTestBib().title = "CCC";
         
         // otherClassID belongs to tp2 and myClassID to tp. tbx is checked out to tp against tp2's
         // section, tbx2 against tp's own section, and tbx3 against no section.
         Long otherClassID = TestTextbookClassSection.getDefaultTextbookClassSectionID(tp2.getSiteID(), 
            tp2.getPatronID());
         Long myClassID = TestTextbookClassSection.getDefaultTextbookClassSectionID(tp.getSiteID(), tp.getPatronID());
         
         TestBibAndCopyHelper.addBibAndCheckedOutCopyToClass(
            siteID, tbx, tp.getPatronID(), TimestampHelper.getNextWeek(true), 
            TimestampHelper.getYesterday(), otherClassID);
         
         TestBibAndCopyHelper.addBibAndCheckedOutCopyToClass(
            siteID, tbx2, tp.getPatronID(), TimestampHelper.getNextWeek(true), 
            TimestampHelper.getYesterday(), myClassID);
         
         
         TestBibAndCopyHelper.addBibAndCheckedOutCopy
            (siteID, tbx3, tp.getPatronID(), TimestampHelper.getNextWeek(true), TimestampHelper.getYesterday ()); 
       
         
         // Only tbx (AAA) and tbx3 (CCC) come back, in title order. The copy checked out against
         // the patron's own section is left out, while the copy tied to another patron's section
         // is kept.
         Collection col = Copy.findRenewableTextbookCopiesForPatronStatus (siteID, tp.getPatronID ());
         assertEquals (2, col.size ());
         Iterator itr = col.iterator ();
         Copy copy = (Copy)itr.next ();
         assertEquals (tbx.getCopyID (), copy.getCopyID ());
         copy = (Copy)itr.next ();
         assertEquals (tbx3.getCopyID (), copy.getCopyID ());
                  
         //ensure we aint getting hit in the libraries reports.
         col = Copy.findRenewableLibraryCopiesForPatron(siteID, tp.getPatronID ());
         assertEquals (0, col.size ());
      }
      finally
      {
         EntityTestSetup.remove (tbx);
         EntityTestSetup.remove (tbx2);
         EntityTestSetup.remove (tbx3);
         EntityTestSetup.remove (tp);
         EntityTestSetup.remove (tp2);
      }
   }

   public void testEJBStoreForAllElementsSaves() throws Exception
   {
      // Validate that an ejbStore() persists changes for all entity elements.
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      TestBibAndCopy bibCopy2 = new TestBibAndCopy();
      Copy copy = null;
      Long siteID = setup.getSiteID();
      TestSite site2 = new TestSite();
      // Two circ types, two patrons, two locations and a custodian patron provide the existing IDs
      // used as alternative values for the reference properties exercised below.
      TestCircType ct1 = TestCircType.getInstance();
      TestCircType ct2 = TestCircType.getInstance();
      TestPatron[] patrons = TestPatron.createArray(2);
      Long tbLoc1 = null;
      Long tbLoc2 = null;
      TestPatron custodian = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(ct1);
         setup.add(ct2);
         setup.add(patrons);
         setup.add(bibCopy);
         setup.add(bibCopy2);
         setup.add(site2);
         tbLoc1 = TestLocation.addLocation(siteID, "LOC1");
         tbLoc2 = TestLocation.addLocation(siteID, "LOC2");
         setup.add(custodian);

         copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
         // exerciseBeanGettersAndSetters receives the Copy bean, a String array naming ten Copy
         // properties, and rows that pair each reference property with two values made above. The
         // custodian row pairs a patron ID with null.
         AutoEntityTestHelper.exerciseBeanGettersAndSetters(
            copy,
            Copy.class,
            new String[]
            {"siteID", "copyID", "created", "temporary", "lanvalixEBook", "copyBarcode", "modifiedBySync", "copyLibrary", "copyTextbook", "copyAsset"},
            new Object[][]
            {
            {"bibID", bibCopy2.getBibID(), bibCopy.getBibID()},
            {"circTypeID", ct1.getCircTypeID(), ct2.getCircTypeID()},
            {"patronID", patrons[0].getPatronID(), patrons[1].getPatronID()},
            {"locationID", tbLoc1, tbLoc2},
            {"custodian", custodian.getPatronID(), null},
            }, null, null, null, false);
      }
      finally
      {
         setup.removeAdds();
         // Locations come from TestLocation.addLocation, not from tracked adds. They are removed
         // by hand after removeAdds, the second one first.
         TestLocation.removeLocation(tbLoc2);
         TestLocation.removeLocation(tbLoc1);
      }
   }

   /**
    * Set the copy's siteBib hideFromPatron flag directly in the database
    *
    * @param siteBib   The siteBib indicating the bib to update.
    * @param hideFromPatron TRUE to set the flag, FALSE to clear it.
    *
    * @throws Exception
    */
   private void setHiddenFlagViaSQL(SiteBib siteBib, boolean hideFromPatron) throws Exception
   {
      Statement stmt = null;

      try
      {
         stmt = setup.getConnection().createStatement();
         // The flag is written directly as 1 or 0, which skips all entity-level logic.
         // Invalidating the cached SiteBib afterwards makes the next findByPrimaryKey load the new
         // value from the database.
         stmt.execute("UPDATE SiteBib SET hideFromPatron= "
            + (hideFromPatron ? "1" : "0") + " WHERE siteID = "
            + siteBib.getSiteID() + " AND bibID = " + siteBib.getBibID());
         EJBHelper.invalidateEntityCache(SiteBib.class, siteBib.getPK());
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
      }
   }

   /**
    * Set the copy's hideFromPatron flag directly in the database
    */
   private void setHiddenFlagViaSQL(Copy copy, boolean hideFromPatron) throws Exception
   {
      Statement stmt = null;

      try
      {
         stmt = setup.getConnection().createStatement();
         stmt.execute("UPDATE Copy SET hideFromPatron= "
            + (hideFromPatron ? "1" : "0") + " WHERE copyID = "
            + copy.getCopyID());
         // Drops the cached Copy bean so the next lookup reads the value just written.
         EJBHelper.invalidateEntityCache(Copy.class, copy.getCopyID());
         // Also waits for offline circulation statistics, so the caller's next step starts only
         // after that processing has finished.
         TestStatHelper.waitForOfflineCirculationStats();
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
      }
   }

   public void testDoesNotDeleteTransferWhenCopyDeleted() throws Exception
   {
      TestSiteAsset assetSite = new TestSiteAsset();
      TestAsset asset = TestAsset.getInstance();
      TestAssetItem[] items = TestAssetItem.createArray(2);
      TestTransfer transfer = TestTransfer.getInstance(4);

      try
      {
         setup.trackAdds();
         setup.add(assetSite);
         setup.add(asset);

         for (int i = 0; i < items.length; i++)
         {
            // Both items are set to STATUS_ON_ORDER and added without a site. They are then placed
            // on one transfer to the asset site.
            items[i].setStatus(CopySpecs.STATUS_ON_ORDER);
            setup.addItemToNoSite(asset, items[i]);
         }

         transfer.setTransferType(1);
         transfer.setToSiteID(assetSite.getSiteID());
         transfer.addTransferAsset(items);
         setup.add(transfer);

         Copy c = Copy.findByPrimaryKey(items[0].getCopyID());
         // Deleting the first item must leave the transfer in place. findByPrimaryKey would throw
         // FinderException otherwise, which fails the test.
         EJBHelper.delete(c);
         Transfer.findByPrimaryKey(transfer.getTransferID());

         c = Copy.findByPrimaryKey(items[1].getCopyID());
         EJBHelper.delete(c);
         try
         {
            // After the second and last item is deleted, the transfer must still be found. A
            // FinderException here is turned into a test failure.
            Transfer.findByPrimaryKey(transfer.getTransferID());
         }
         catch (FinderException ex)
         {
            fail("transfer should be gone");
         }

         // The TransferItems rows survive as well, each marked isCopyDeleted. The transfer
         // therefore keeps a line for every item, even after its copy is gone.
         Collection coll = TransferItems.findByCopyID(items[0].getCopyID());
         TransferItems ti = (TransferItems)coll.iterator().next();
         assertEquals("item deleted", true, ti.isCopyDeleted());

         coll = TransferItems.findByCopyID(items[1].getCopyID());
         ti = (TransferItems)coll.iterator().next();
         assertEquals("item deleted", true, ti.isCopyDeleted());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testChangeOfCallNumberWithCircStatsFromOtherSite()
      throws Exception
   {
      Long siteID = setup.getSiteID();
      TestSiteTextbook site2 = new TestSiteTextbook();
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      // The call number 'F 234' gives prefix 'F' in the archive. After the change to 'FIC 234',
      // the asserts expect prefix 'FIC' only for the stats recorded at the current site.
      bibCopy.setCallNumber("F 234");
      TestAudit audit1 = TestAudit.create();
      TestAudit audit2 = TestAudit.create();

      try
      {
         setup.trackAdds();

         setup.add(site2);
         // The circ type is cleared before the copy moves between sites.
         // testChangeToInvalidCircTypeThrowsException shows that a copy may not keep a circ type
         // from a site it no longer belongs to.
         bibCopy.setCircTypeID(null);
         TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);

         TestPatronHelper.addPatron(siteID, patron);

         // The first stat is recorded while the copy is at the default site, the second after it
         // moves to site2. The copy then returns to the default site before its call number
         // changes.
         audit1.makeStat(bibCopy.getCopyID(), patron.getPatronID(), null);
         setup.add(audit1, siteID);

         Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
         copy.setCircTypeID(null);
         copy.setSiteID(site2.getSiteID());
         copy = EJBHelper.update(copy);

         audit2.makeStat(bibCopy.getCopyID(), patron.getPatronID(), null);
         setup.add(audit2, site2);

         copy = EJBHelper.update(copy);
         copy.setSiteID(siteID);
         copy = EJBHelper.update(copy);

         copy.setCallNumber("FIC 234");
         copy = EJBHelper.update(copy);

         Connection conn = setup.getConnection();

         // Exactly one archive row per site is expected. The default-site stat now carries 'FIC',
         // while the row recorded at site2 keeps 'F', so the call-number change rewrites only the
         // current site's archive.
         assertEquals("stats from current site should have new prefix", 1, DbUtil.getQueryCount(
               conn, "select count(*) FROM CopyArchive where SiteID = " + siteID
               + " AND CopyID = " + bibCopy.getCopyID()
               + " AND CallNumberPrefix = 'FIC'"));

         assertEquals("stats from other site should not have new prefix", 1, DbUtil.getQueryCount(
               conn, "select count(*) FROM CopyArchive where SiteID = " + site2.getSiteID()
               + " AND CopyID = " + bibCopy.getCopyID()
               + " AND CallNumberPrefix = 'F'"));
      }
      finally
      {
         // Audit and archive rows come from makeStat rather than tracked adds, so they are purged
         // explicitly before removeAdds.
         UtilTestSetup.removeAllAuditAndArchiveRecords();
         setup.removeAdds();
      }
   }

   public void testChangeToInvalidCircTypeThrowsException() throws Exception
   {
      TestSiteLibrary site1 = new TestSiteLibrary();
      TestSiteLibrary site2 = new TestSiteLibrary();
      TestCircType ct1 = TestCircType.getInstance();
      TestCircType ct2 = TestCircType.getInstance();
      TestBibAndCopy bc = new TestBibAndCopy();

      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(site2);
         ct1.setCircTypeDescription("site1ct");
         // Each circ type is added to its own site, and the copy starts at site1 with site1's
         // type.
         setup.add(ct1, site1);
         ct2.setCircTypeDescription("site2ct");
         setup.add(ct2, site2);
         bc.setCircTypeID(ct1.getCircTypeID());
         setup.add(bc, site1);

         // Can't have a copy with circ type from another site.
         Copy copy = Copy.findByPrimaryKey(bc.getCopyID());
         // Each rejected change is tried inside its own try, and the update must throw. If it does
         // not, fail() raises an Error, which the catch for Exception does not trap, so the test
         // fails.
         try
         {
            copy.setCircTypeID(ct2.getCircTypeID());
            copy = EJBHelper.update(copy);
            fail("Should not allow circtype to change to offsite circtype");
         }
         catch (Exception ex)
         {
         }

         // Can't change siteID to be one that doesn't match the circ type sites
         try
         {
            // The copy is looked up again before each attempt, so an unsaved change from a failed
            // update does not carry into the next case.
            copy = Copy.findByPrimaryKey(bc.getCopyID());
            copy.setSiteID(site2.getSiteID());
            copy = EJBHelper.update(copy);
            fail("Should not allow siteID to change when circ type is from original site");
         }
         catch (Exception ex)
         {
         }

         try
         {
            copy = Copy.findByPrimaryKey(bc.getCopyID());
            // Circ type 0 is the ID that the fail message calls invalid, and the update must
            // reject it.
            copy.setCircTypeID(new Long(0));
            copy = EJBHelper.update(copy);
            fail("Should not allow invalid circTypeID");
         }
         catch (Exception ex)
         {
         }

         // Need to change circ type before changing site
         copy = Copy.findByPrimaryKey(bc.getCopyID());
         // Clearing the circ type is accepted, unlike the three changes above, so no exception is
         // expected here.
         copy.setCircTypeID(null);
         copy = EJBHelper.update(copy);
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeForAssetsIsUniqueAcrossDistrict()
      throws Exception
   {
      TestSiteAsset asset = new TestSiteAsset();
      TestSiteAsset assetOther = new TestSiteAsset();

      TestAssetAndItem item = new TestAssetAndItem();

      try
      {
         setup.trackAdds();
         setup.add(asset);
         setup.add(assetOther);
         item.item.setCopyBarcode("100");
         setup.add(item, asset);

         // These should return an copy
         Copy copy = Copy.findByCopyBarcode(asset.getSiteID(), "100",
            4);
         // Asked with the owning asset site and 4 as the third argument, the finder returns the
         // item with barcode 100.
         assertEquals("Copy should match", item.item.getCopyID(), copy.getCopyID());

         // A null site searches without a site restriction and finds the same item. Asking the
         // other asset site throws FinderException, so a site-specific lookup matches only where
         // the item actually sits.
         copy = Copy.findByCopyBarcode(null, "100", 4);
         assertEquals("Copy should match", item.item.getCopyID(), copy.getCopyID());

         // Check with different site - will fail.
         try
         {
            copy = Copy.findByCopyBarcode(assetOther.getSiteID(), "100",
               4);
            fail("should've gotten a finder exception");
         }
         catch (FinderException fex)
         {
            // expected
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeForIll() throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      TestSite lendSite = new TestSite();
      TestHoldILL holdILL = null;
      TestSite reqSite = TestSiteHelper.getTestSite(setup.getSiteID());
      TestPatron patron = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(lendSite);
         setup.add(bibCopy, lendSite);
         setup.add(patron, reqSite);
         holdILL = TestHoldILL.createReceived(patron, bibCopy, NOW, NOW);
         setup.add(holdILL, lendSite);

         // Cached CopyRouting beans are dropped before the query, so the ILL finder reads the
         // routing written when the hold was added.
         EJBHelper.invalidateEntityCache(CopyRouting.class);

         // The patron's received ILL hold from lendSite makes the lent copy findable by its
         // barcode for that patron.
         Collection c = Copy.findByCopyBarcodeForIll(patron.getPatronID(), bibCopy.getBarcode());
         assertEquals(1, c.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeForILLCheckin() throws Exception
   {
      TestBibAndCopy siteA_copy = new TestBibAndCopy();
      TestBibAndCopy siteB_copy = new TestBibAndCopy();
      TestSiteLibrary siteA = new TestSiteLibrary();
      TestSiteLibrary siteB = new TestSiteLibrary();
      TestHoldILL siteA_holdILL = null;
      TestHoldILL siteB_holdILL = null;
      TestPatron siteA_patron = TestPatron.getInstance();
      TestPatron siteB_patron = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(siteA);
         setup.add(siteB);
         setup.add(siteA_copy, siteA);
         setup.add(siteB_copy, siteB);
         setup.add(siteA_patron, siteA);
         setup.add(siteB_patron, siteB);
         // Each site lends its copy to the other site's patron: siteA's copy goes to siteB's
         // patron and siteB's copy to siteA's patron.
         siteA_holdILL = TestHoldILL.createCheckedOut(siteB_patron, siteA_copy, TimestampHelper.getNextWeek(), NOW, NOW);
         setup.add(siteA_holdILL, siteA);
         siteB_holdILL = TestHoldILL.createCheckedOut(siteA_patron, siteB_copy, TimestampHelper.getNextWeek(), NOW, NOW);
         setup.add(siteB_holdILL, siteB);

         EJBHelper.invalidateEntityCache(CopyRouting.class);

         // At siteB, the barcode of siteA's copy, which siteB's patron borrowed, is found for
         // check-in. siteB's own copy, out to siteA's patron, is not.
         Collection c = Copy.findByCopyBarcodeForIllCheckin(siteB.getSiteID(), siteA_copy.getBarcode());
         assertEquals(1, c.size());

         c = Copy.findByCopyBarcodeForIllCheckin(siteB.getSiteID(), siteB_copy.getBarcode());
         assertEquals(0, c.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeReturnsDups() throws Exception
   {
      TestBibAndCopy reqCopy = new TestBibAndCopy();
      // The clones share the barcode, so the copies placed at three sites all carry the same
      // barcode.
      TestBibAndCopy lendCopy = reqCopy.clone();
      TestBibAndCopy otherCopy = reqCopy.clone();

      TestSite lendSite = new TestSite();
      TestSite otherSite = new TestSite();
      TestSite reqSite = TestSiteHelper.getTestSite(setup.getSiteID());

      TestHoldILL holdILL = null;
      TestHoldILL otherHoldILL = null;
      TestPatron patron = TestPatron.getInstance();
      TestPatron patron2 = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(lendSite);
         setup.add(otherSite);
         setup.add(lendCopy, lendSite);
         setup.add(otherCopy, otherSite);
         setup.add(reqCopy, reqSite);

         setup.add(patron, reqSite);
         setup.add(patron2, reqSite);
         holdILL = TestHoldILL.createReceived(patron, lendCopy, NOW, NOW);
         setup.add(holdILL, lendSite);

         otherHoldILL = TestHoldILL.createReceived(patron2, otherCopy, NOW, NOW);
         setup.add(otherHoldILL, otherSite);

         EJBHelper.invalidateEntityCache(CopyRouting.class);

         // Only the copy the patron holds is returned. otherCopy has the same barcode but its hold
         // belongs to patron2, and reqCopy at the patron's own site has no hold.
         Collection c = Copy.findByCopyBarcodeForIll(patron.getPatronID(), lendCopy.getBarcode());
         assertEquals("Should only get lend copy, other should be skipped even though it has the same barcode", 1, c.size());

         Iterator itr = c.iterator();
         assertEquals("copy id lend copy", lendCopy.getCopyID(), ((Copy)itr.next()).getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * This test will allow patron to borrow from own site, and skip sites that
    * have the same barcode at other sites.
    */
   public void testFindByCopyBarcodeReturnsDupsOverMultiSites() throws Exception
   {
      TestBibAndCopy reqCopy = new TestBibAndCopy();
      TestBibAndCopy lendCopy = reqCopy.clone();
      TestBibAndCopy otherCopy = reqCopy.clone();

      TestSite lendSite = new TestSite();
      TestSite otherSite = new TestSite();
      TestSite reqSite = TestSiteHelper.getTestSite(setup.getSiteID());

      TestHoldILL holdILL = null;
      TestHoldILL otherHoldILL = null;
      TestPatron patron = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(lendSite);
         setup.add(otherSite);
         setup.add(lendCopy, lendSite);
         setup.add(otherCopy, otherSite);
         setup.add(reqCopy, reqSite);

         setup.add(patron, reqSite);
         holdILL = TestHoldILL.createReceived(patron, lendCopy, NOW, NOW);
         setup.add(holdILL, lendSite);

         // This time the same patron has received holds on both lent copies.
         otherHoldILL = TestHoldILL.createReceived(patron, otherCopy, NOW, NOW);
         setup.add(otherHoldILL, otherSite);

         EJBHelper.invalidateEntityCache(CopyRouting.class);

         // Both held copies are returned, lendCopy and then otherCopy. reqCopy, at the patron's
         // own site with no hold, is still left out.
         Collection c = Copy.findByCopyBarcodeForIll(patron.getPatronID(), lendCopy.getBarcode());
         assertEquals("Should only get lend copy and req copy, other should be skipped even though it has the same barcode", 2, c.size());

         Iterator itr = c.iterator();
         assertEquals("copy id req copy", lendCopy.getCopyID(), ((Copy)itr.next()).getCopyID());
         assertEquals("copy id lend copy", otherCopy.getCopyID(), ((Copy)itr.next()).getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeReturnsHandlesCheckinWithMultipleBarcode() throws Exception
   {
      TestBibAndCopy reqCopy = new TestBibAndCopy();
      TestBibAndCopy lendCopy = reqCopy.clone();
      TestBibAndCopy otherCopy = reqCopy.clone();

      TestSite lendSite = new TestSite();
      TestSite otherSite = new TestSite();
      TestSite reqSite = TestSiteHelper.getTestSite(setup.getSiteID());

      TestHoldILL holdILL = null;
      TestHoldILL otherHoldILL = null;
      TestPatron patron = TestPatron.getInstance();

      try
      {
         setup.trackAdds();
         setup.add(lendSite);
         setup.add(otherSite);
         setup.add(lendCopy, lendSite);
         setup.add(otherCopy, otherSite);
         setup.add(reqCopy, reqSite);

         setup.add(patron, reqSite);
         // Both lent copies are checked out to the patron through ILL. The patron's own site also
         // checks its same-barcode reqCopy out to the patron.
         holdILL = TestHoldILL.createCheckedOut(patron, lendCopy, TimestampHelper.getNextWeek(), NOW, NOW);
         setup.add(holdILL, lendSite);

         otherHoldILL = TestHoldILL.createCheckedOut(patron, otherCopy, TimestampHelper.getNextWeek(), NOW, NOW);
         setup.add(otherHoldILL, otherSite);

         TestCircHelper.checkOutCopy(reqCopy, patron);

         EJBHelper.invalidateEntityCache(CopyRouting.class);

         // Checking in that barcode at reqSite finds the two ILL copies, lendCopy and then
         // otherCopy, and not the site's own reqCopy.
         Collection c = Copy.findByCopyBarcodeForIllCheckin(reqSite.getSiteID(), lendCopy.getBarcode());
         assertEquals("Should only get lend copy and req copy, other should be skipped even though it has the same barcode", 2, c.size());

         Iterator itr = c.iterator();
         assertEquals("copy id lend copy", lendCopy.getCopyID(), ((Copy)itr.next()).getCopyID());
         assertEquals("copy id other copy", otherCopy.getCopyID(), ((Copy)itr.next()).getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindByCopyBarcodeFindsNothing() throws Exception
   {
      // Patron 0 and barcode 'T 1' match nothing. The finder returns an empty collection instead
      // of throwing.
      Collection c = Copy.findByCopyBarcodeForIll(new Long(0), "T 1");
      assertEquals("Nothing", 0, c.size());
   }

   public void testCompositeMediaCopyCreate() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      TestBib bib = new TestBib();
      Copy copy = null;
      Long copyID = null;

      try
      {
         setup.trackAdds();
         setup.add(mediaSite);
         setup.add(bib, mediaSite);
         // The copy is made with Copy.create rather than a test helper, so the asserts see only
         // what create itself sets up.
         copy = Copy.create(mediaSite.getSiteID(), bib.ID, RandomHelper.getBarcodeCopy(),
            null);

         // Verify we were added to the library entity table
         copyID = copy.getCopyID();
         // A copy at a media site has collection type 2 and gets a CopyLibrary row, with no
         // textbook or asset counterpart.
         assertEquals(2, copy.getCollectionType());
         assertEquals("CopyLibrary was created", 1, DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));
         assertNotNull(copy.getCopyLibrary());
         assertNull(copy.getCopyTextbook());
         assertNull(copy.getCopyAsset());

         // Deleting the copy must also remove its CopyLibrary row, checked by counting rows for
         // the saved copyID.
         EJBHelper.delete(copy);
         assertEquals("CopyLibrary was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
            "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));

      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindAssetBarcode() throws Exception
   {
      TestSiteAsset siteAsset = new TestSiteAsset();
      TestAssetAndItem item1 = new TestAssetAndItem();

      try
      {
         setup.trackAdds();
         setup.add(siteAsset);
         setup.add(item1, siteAsset);

         // The item is found by its barcode alone, with no site argument. An unknown barcode
         // throws FinderException rather than returning null.
         Copy c = Copy.findByAssetBarcode(item1.getBarcode());
         assertEquals(item1.getCopyID(), c.getCopyID());

         try
         {
            Copy.findByAssetBarcode("zzz");
            fail("Should not have gotten here");
         }
         catch (FinderException e)
         {
            // expected outcome
         }

      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testFindAllAssetBarcode() throws Exception
   {
      TestSiteAsset siteAsset = new TestSiteAsset();
      TestAssetAndItem item1 = new TestAssetAndItem();
      TestSiteAsset siteAsset2 = new TestSiteAsset();
      TestAssetAndItem item2 = new TestAssetAndItem();

      try
      {
         setup.trackAdds();
         setup.add(siteAsset);
         item1.item.setCopyBarcode("BR549");
         setup.add(item1, siteAsset);
         setup.add(siteAsset2);
         item2.item.setCopyBarcode("BR549");
         setup.add(item2, siteAsset2);

         // Two items at two asset sites share barcode BR549. findAllByAssetBarcode returns both,
         // item1 first, and an unmatched barcode gives an empty list rather than an exception.
         List<Copy> c = Copy.findAllByAssetBarcode("BR549");
         assertEquals(2, c.size());
         assertEquals("item1", item1.getCopyID(), c.get(0).getCopyID());
         assertEquals("item2", item2.getCopyID(), c.get(1).getCopyID());

         c = Copy.findAllByAssetBarcode("BR549X");
         assertEquals(0, c.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * This method will confirm that constraint copy_copystate_check_asset can handle copybarodes of asset type.
    */
   public void testConstraint_copy_copystate_check_asset() throws Exception
   {
      TestAssetAndItem assetItem = new TestAssetAndItem();

      try
      {
         setup.trackAdds();
         setup.add(assetItem);
         // Each update clears CopyBarcode and SortableCopyBarcode together and sets one status. If
         // the constraint raises a SQLException, the test fails with the message naming that
         // status.
         String sql = "UPDATE Copy SET CopyBarcode = NULL, status=105, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with in transit");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=200, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with lost");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=103, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with on order");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=204, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with approved for disposal");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=203, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with available for parts");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=0, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with available");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=100, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with checked out");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=106, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with in use");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=202, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with no longer in use");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=102, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with loaned out");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=206, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with ready for disposal");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=104, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with out for repairs");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=205, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with retired");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=107, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with returned to vendor");
         }

         sql = "UPDATE Copy SET CopyBarcode = NULL, status=201, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Should be able to set unbarcoded with stolen");
         }

         // Setting copyBareode to null must not be allowed for InTransit items
         sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, SortableCopyBarcode = NULL WHERE CopyID =" + assetItem.getCopyID();
         try
         {
            DbUtil.executeUpdate(setup.getConnection(), sql);
         }
         catch (SQLException se)
         {
            fail("Expected constraint to not prevent copy barcode being set to NULL unless status is InTransit");
         }

         // set them back to viable values
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 105 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 200 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 103 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 204 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 203 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 0 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 100 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 106 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 202 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 102 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 206 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 104 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 205 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 107 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
         sql = "UPDATE Copy SET CopyBarcode = NULL, SortableCopyBarcode = NULL, siteID = null, Status = 201 WHERE CopyID = " + assetItem.getCopyID();
         DbUtil.executeUpdate(setup.getConnection(), sql);
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testAddAssetItemNoBarcodeStatusAvailableByDefault() throws Exception
   {
      TestAsset asset = TestAsset.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(asset);
         // Creating with a null site, a null barcode and a null circ type must still succeed. The
         // copy is left unbarcoded, without a site and available by default.
         Copy copy = Copy.create(null, asset.getBibID(), null, null);
         assertNull(copy.getCopyBarcode());
         assertNull(copy.getSiteID());
         assertEquals(CopySpecs.STATUS_AVAILABLE, copy.getStatus());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verifies copy documents are deleted with copies.
    */
   public void testDeleteRemovesDocumentEntityAndFile()
      throws Exception
   {
      TestSiteAsset assetSite = new TestSiteAsset();
      TestAssetAndItem assetWithItem = new TestAssetAndItem();
      Long docID = null;
      String DOC_NAME = "My Document";
      String DOC_FILE_NAME = "test.pdf";
      // A scratch file is written to the temp directory and later copied into the copy-document
      // folder as test.pdf. That gives the delete a real file to remove.
      File file = new File(FileHelper.getTmpDir() + "howdy.pdf");
      FileHelper.writeLine("I'm just some junk.", file, "windows-1252", false);
      File fp = new File(URLHelper.getAbsoluteCopyDocumentPath());
      // The document folder is created when missing. This happens before the try, so the folder is
      // not removed afterwards.
      if (!fp.exists())
      {
         fp.mkdirs();
      }

      try
      {
         setup.trackAdds();
         setup.add(assetSite);
         setup.add(assetWithItem, assetSite);
         String docFileNameAndPath = "/documents/test.pdf";
         // The join row records the path '/documents/test.pdf', while the file itself is copied to
         // the absolute copy-document path under the same name, test.pdf.
         CopyDocumentJoin doc = CopyDocumentJoin.create(assetWithItem.getCopyID(),
                                                        "My Document", docFileNameAndPath, true, true);
         FileHelper.copyFile(FileHelper.getTmpDir() + "howdy.pdf", URLHelper
            .getAbsoluteCopyDocumentPath()
            + "/" + DOC_FILE_NAME);
         docID = doc.getDocID();
         assertNotNull("failed to add document", doc);

         // now delete item, this should delete the doc
         Copy c = Copy.findByPrimaryKey(assetWithItem.getCopyID());
         // Deleting the copy must also remove the document join row, shown by findByPrimaryKey
         // throwing FinderException, and must delete the file on disk.
         EJBHelper.delete(c);
         try
         {
            CopyDocumentJoin.findByPrimaryKey(docID);
            fail("Did not delete document");
         }
         catch (FinderException fex)
         {
            // expected
         }

         assertFalse("File should be deleted", new File(URLHelper.getAbsoluteCopyDocumentPath() + "/"
            + DOC_FILE_NAME).exists());

      }
      finally
      {
         // The files and document rows are removed in finally whether or not the delete succeeded.
         FileHelper.deleteNoThrow(URLHelper.getAbsoluteCopyDocumentPath() + "/"
            + DOC_FILE_NAME);
         FileHelper.deleteNoThrow(file);
         TestCopyHelper.removeAllCopyDocuments();
         setup.removeAdds();
      }
   }

   public void testAddCopyWithNextAvailableBarcodeForMedia() throws Exception
   {
      final String LIBRARY_BARCODE = "T 3";
      TestBibAndCopy bib = new TestBibAndCopy();
      bib.setBarcode(LIBRARY_BARCODE);

      final String MEDIA_BARCODE = "T 1";
      TestBibAndCopy mediaBib = new TestBibAndCopy();
      mediaBib.setBarcode(MEDIA_BARCODE);

      Copy copy = null;
      TestSiteMedia media = new TestSiteMedia();
      Long siteID = setup.getSiteID();

      try
      {
         setup.add(media);
         setup.add(bib);
         setup.add(mediaBib, media);

         // With 'T 3' as the highest library barcode at the default site, the next one is 'T 4'.
         // At the media site, where 'T 1' is used, it is 'T 2'. Each site continues its own
         // sequence.
         copy = Copy.create(siteID, bib.getBibID(), setup.getDefaultCircTypeID(), 0, null, true);
         assertEquals("Wrong Library Barcode", "T 4", copy.getCopyBarcode());

         copy = Copy.create(media.getSiteID(), mediaBib.getBibID(), setup.getDefaultCircTypeID(), 0, null, true);
         assertEquals("Wrong Media Barcode", "T 2", copy.getCopyBarcode());
      }
      finally
      {
         setup.remove(bib);
      }
   }

   /**
    * Make sure next available copy barcode for library does NOT look
    * at an asset site other than this one.
    */
   public void testAddCopyWithNextAvailableBarcodeForLibraryDoesNotLookAtAssetSite() throws Exception
   {
      TestSite site = TestSite.createCombo_LM_RM();
      // The library and asset symbologies get the same settings: code 4, empty prefix and total
      // length 14. Both collections therefore produce barcodes of the same 14-digit shape.
      site.setLibrarySymbologyCode(4);
      site.setLibrarySymbologyPrefix("");
      site.setLibrarySymbologyPrefixSize(0);
      site.setLibrarySymbologyTotalLength(14);
      site.setAssetSymbologyCode(4);
      site.setAssetSymbologyPrefix("");
      site.setAssetSymbologyPrefixSize(0);
      site.setAssetSymbologyTotalLength(14);

      TestBibAndCopy bibCopy = new TestBibAndCopy();
      bibCopy.setCallNumber("FIC");
      final String LIBRARY_BARCODE = "00000000000019";
      bibCopy.setBarcode(LIBRARY_BARCODE);

      TestAssetAndItem assetItem = new TestAssetAndItem();
      final String ASSET_BARCODE = "00000000000020";
      assetItem.item.setCopyBarcode(ASSET_BARCODE);

      Copy copy = null;

      try
      {
         setup.trackAdds();

         setup.add(site);
         setup.add(bibCopy, site);
         setup.add(assetItem, site);

         copy = Copy.create(site.getSiteID(), bibCopy.getBibID(), setup.getDefaultCircTypeID(), 0, null, true);
         // The library copy with barcode ending 19 is followed by the one ending 20. That is the
         // value the asset item at the same site already holds, so the library sequence does not
         // step past asset barcodes.
         assertEquals("Wrong Library Barcode", "00000000000020", copy.getCopyBarcode());
      }
      finally
      {
         setup.removeAdds();
      }

   }

   public void testCreateMediaDefaultCircTypeIsNull() throws Exception
   {
      TestSiteMedia mediaSite = new TestSiteMedia();
      TestBib bib = new TestBib();
      Copy copy = null;
      Long circTypeID = null;

      try
      {
         setup.add(mediaSite);
         setup.add(bib, mediaSite);

         copy = Copy.create(mediaSite.getSiteID(), bib.ID, RandomHelper.getBarcodeCopy(),
            null);

         // A copy created at a media site with a null circ-type argument keeps a null circ type.
         assertNull("default circ type ID should be null",
            copy.getCircTypeID());
         EJBHelper.removeNoThrow(copy);

      }
      finally
      {
         EJBHelper.removeNoThrow(copy);
         TestBibHelper.removeBib(bib);
         TestCircType.removeCircType(circTypeID);
      }
   }
   
   public void testFindCopiesAssociatedWithMyTransfer() throws Exception 
   {
      TestSiteAsset site = new TestSiteAsset();
      TestAsset asset = TestAsset.getInstance();
      TestAssetItem[] item = TestAssetItem.createArray(5);
      TestTransfer[] transfer = TestTransfer.createArray(2, 4);
      
      try 
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(asset, site);         
         // The loop has no update clause. i is advanced inside the call, after item[i].setStatus
         // has used the same index, so items 0 to 2 are each set to status 103L and added to no
         // site.
         for (int i=0; i < 3; ) 
         {
            item[i].setStatus (103L);
            // add 0-2 to the district and assign it to the asset
            setup.addItemToNoSite(asset, item[i++]);            
         }   
         for (int i=3; i < item.length; i++) 
         {
            // Add the remaining (non order request) items.
            setup.addItem(site, asset, item[i]);
         }         
         // transfer[0] carries the three no-site items with type 1, and transfer[1] the two site
         // items with type 0. These array slots are replaced with fresh instances here.
         transfer[0] = TestTransfer.getInstance(null, site.getSiteID(), 4);
         transfer[0].setTransferType(1);
         transfer[0].addTransferAsset (item[0]);
         transfer[0].addTransferAsset (item[1]);
         transfer[0].addTransferAsset (item[2]);
         transfer[1] = TestTransfer.getInstance(null, site.getSiteID(), 4);
         transfer[1].setTransferType(0);
         transfer[1].addTransferAsset (item[3]);
         transfer[1].addTransferAsset (item[4]);
         setup.add(transfer, site);
         
         // Pass in a copyID for the demonstration
         Collection col = Copy.findCopiesAssociatedWithMyTransfer (item[0].getCopyID());
         assertEquals ("Should be three copies on this order", 3, col.size()); 
         
         Long[] expected = 
            new Long[] {
               item[0].getCopyID(), item[1].getCopyID(), item[2].getCopyID()};
         int index = 0; 
         for (Iterator iter = col.iterator (); iter.hasNext ();)
         {
            Copy element = (Copy)iter.next ();
            assertEquals ("Expected this item in the collection", expected[index++], element.getCopyID());            
         }
         
         col = Copy.findCopiesAssociatedWithMyTransfer (item[3].getCopyID());
         assertEquals ("Should be two copies on this order", 2, col.size());   
         
         expected = 
            new Long[] {
               item[3].getCopyID(), item[4].getCopyID()};
         index = 0;
         for (Iterator iter = col.iterator (); iter.hasNext ();)
         {
            Copy element = (Copy)iter.next ();
            assertEquals ("Expected this item in the collection", expected[index++], element.getCopyID());            
         }
         // After item 4 is deleted, asking through item 3 returns only item 3, so deleted copies
         // drop out of the transfer's list.
         Copy remove = Copy.findByPrimaryKey (item[4].getCopyID());
         EJBHelper.delete (remove);
         col = Copy.findCopiesAssociatedWithMyTransfer (item[3].getCopyID());
         assertEquals ("Should be one copies on this order", 1, col.size());            
         expected = 
            new Long[] {
               item[3].getCopyID()};
         index = 0;
         for (Iterator iter = col.iterator (); iter.hasNext ();)
         {
            Copy element = (Copy)iter.next ();
            assertEquals ("Expected this item in the collection", expected[index++], element.getCopyID());            
         }        
      }
      finally {
         setup.removeAdds();   
      }
   }
   
   public void testFindCopiesAssociatedWithMyTransfer_CopyInTwoTransfers() throws Exception {
      TestSiteAsset[] site = TestSiteAsset.createArray (2, 1);
      TestAsset asset = TestAsset.getInstance();
      TestAssetItem item =  TestAssetItem.getInstance ();
      TestTransfer[] transfer = TestTransfer.createArray(2, 4);
      
      try 
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(asset, site[0]);         
            item.setStatus (105L);
            setup.addItem(site[1], asset, item);
         // The one item is on two transfers, site0 to site1 and back again. Asking through it must
         // give a single copy, not one per transfer.
         transfer[0] = TestTransfer.getInstance(site[0], site[1], 4);
         transfer[0].addTransferAsset (item);
         transfer[1] = TestTransfer.getInstance(site[1], site[0], 4);
         transfer[1].addTransferAsset (item);         
         setup.add(transfer[0], site[1]);
         setup.add(transfer[1], site[0]);
         Collection col = Copy.findCopiesAssociatedWithMyTransfer (item.getCopyID());
         assertEquals ("Should be one copy on this order", 1, col.size());          
      }
      finally {
         setup.removeAdds();   
      }
   }
   
   public void testAddDuplicateCopyBarcodeToNullSiteID() throws Exception 
   {
      TestTextbook tb = new TestTextbook ();
      TestCopyTextbook[] copies = TestCopyTextbook.createArray (2);
      // Both textbook copies use barcode 'X 1' and are added with no site. The test has no
      // asserts, so it passes as long as neither add throws.
      copies[0].setBarcode ("X 1");
      copies[1].setBarcode ("X 1");
            
      try
      {
         setup.trackAdds ();
         
         setup.add (tb);
         
         TestCopyHelper.addCopyToNoSite (tb, copies[0]);
         TestCopyHelper.addCopyToNoSite (tb, copies[1]);
      }
      finally 
      {
         setup.removeAdds ();
      }  
   }
   
   public void testChangeBibCopySiteID() throws Exception 
   {
      Connection conn = setup.getConnection();
      TestSiteLibrary librarySite1 = new TestSiteLibrary ();
      TestSiteLibrary librarySite2 = new TestSiteLibrary ();
      
      TestBibAndCopy bibCopy = new TestBibAndCopy 
         ("Test Title", RandomHelper.getBarcodeCopy (), "CALL");
      try 
      {
         setup.trackAdds ();
         
         setup.add (librarySite1);
         setup.add (librarySite2);
         
         setup.add (bibCopy, librarySite1);
         // attachSite gives site2 a SiteBib row for the title without adding a copy. The
         // totalCount reads therefore start at 1 for site1 and 0 for site2.
         TestBibHelper.attachSiteToBib (librarySite2, bibCopy.getTestBib ());        
         
         String sql = 
            "SELECT totalCount FROM SiteBib WHERE siteID = " + librarySite1.getSiteID() + " AND bibID = " + bibCopy.getBibID();
         long count = DbUtil.getQueryCount (conn, sql);
         assertEquals ("Should be on site2 now", 1L, count);
         
         sql = 
            "SELECT totalCount FROM SiteBib WHERE siteID = " + librarySite2.getSiteID() + " AND bibID = " + bibCopy.getBibID();
         count = DbUtil.getQueryCount (conn, sql); 
         assertEquals ("Shouldn't be on site1", 0L, count);         
         
         Long circTypeID = TestCircType.getCircTypeID (librarySite2.getSiteID(), "Regular");
         Long siteID = librarySite2.getSiteID();
         // The copy is moved with one raw UPDATE that sets site2's 'Regular' circ type together
         // with site2's ID, so the circ type and site always match.
         sql = "UPDATE Copy SET circTypeID = " + circTypeID + ", siteID = " + siteID + " WHERE copyID = " + bibCopy.getCopyID();
         Statement stmt = null;
      
         try 
         {
            stmt = conn.createStatement ();
            stmt.executeUpdate (sql);   
         }
         finally 
         {
            DbUtil.closeNoThrow (stmt);   
         }
         
         // totalCount is read again only after offline circulation statistics finish. The counts
         // must then have swapped: 0 at site1 and 1 at site2.
         TestStatHelper.waitForOfflineCirculationStats ();
         
         sql = 
            "SELECT totalCount FROM SiteBib WHERE siteID = " + librarySite1.getSiteID() + " AND bibID = " + bibCopy.getBibID();
         count = DbUtil.getQueryCount (conn, sql);
         assertEquals ("Shouldn't be on site1 anymore", 0L, count);
         
         sql = 
            "SELECT totalCount FROM SiteBib WHERE siteID = " + librarySite2.getSiteID() + " AND bibID = " + bibCopy.getBibID();
         count = DbUtil.getQueryCount (conn, sql);
         assertEquals ("Should be on site1 now", 1L, count);         
      }
      finally 
      {
         setup.removeAdds ();
      }  
   }
   
   /**
    * Verify that status updates of a copy of a consumable textbook
    * {@link TestTextbookInstructionalClassification#isConsumable()} are constrained:
    * in transit, available and out to member are accepted, lost is rejected.
    * Copies of regular textbooks and library copies are not constrained.
    */

   public void testUpdateTBConsumableCopyAvailIntransitOutToMember()
      throws Exception
   {
      final TestTextbookBibAndCopy tbConsumable = new TestTextbookBibAndCopy();
      final TestTextbookInstructionalClassification ic = TestTextbookInstructionalClassification.getInstance();
      final TestTextbookBibAndCopy tbRegular = new TestTextbookBibAndCopy();
      final TestBibAndCopy tbc = new TestBibAndCopy();

      Connection conn = setup.getConnection();
      try
      {
         setup.trackAdds();
         ic.setConsumable(true);
         setup.add(ic);
         tbConsumable.getTestBib().setTextbookInstructionalClassificationID(ic.getPrimaryKey());
         // The consumable title's copy is unbarcoded, as in the other consumable tests.
         tbConsumable.testCopy.setBarcode(null);
         setup.add(tbConsumable);
         setup.add(tbRegular);
         setup.add(tbc);

         Copy c = Copy.findByPrimaryKey(tbConsumable.getCopyID());
         c.setStatus(CopySpecs.STATUS_IN_TRANSIT);
         // Each accepted update is confirmed by reading the status back with SQL. In transit reads
         // as 105 and available as 0.
         c = EJBHelper.update(c);
         assertEquals("Status in transit should be valid", 105L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbConsumable.getCopyID()));

         c.setStatus(CopySpecs.STATUS_AVAILABLE);
         c = EJBHelper.update(c);
         assertEquals("Status avail should be valid", 0L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbConsumable.getCopyID()));

         try
         {
            // The move to lost must fail with SQL error 50005. c still refers to the bean from
            // before the failed update, and the next setStatus replaces the rejected value.
            c.setStatus(CopySpecs.STATUS_LOST);
            c = EJBHelper.update(c);
            fail("Should not succeed in status to lost");
         }
         catch (Exception ex)
         {
            assertTrue(SQLErrors.isCausedBy(ex, new int[]
                                            {50005}));
         }

         c.setStatus(CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER);
         c = EJBHelper.update(c);
         assertEquals("Status out to member should be valid", 108L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbConsumable.getCopyID()));

         // A regular textbook copy is not constrained. It can go in transit (105) and then lost
         // (200).
         c = Copy.findByPrimaryKey(tbRegular.getCopyID());
         c.setStatus(CopySpecs.STATUS_IN_TRANSIT);
         c = EJBHelper.update(c);
         assertEquals("Status in transit should be valid", 105L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbRegular.getCopyID()));

         c = Copy.findByPrimaryKey(tbRegular.getCopyID());
         c.setStatus(CopySpecs.STATUS_LOST);
         c = EJBHelper.update(c);
         assertEquals("Status lost should be valid", 200L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbRegular.getCopyID()));

         c = Copy.findByPrimaryKey(tbc.getCopyID());
         c.setStatus(CopySpecs.STATUS_IN_TRANSIT);
         c = EJBHelper.update(c);
         assertEquals("Status in transit should be valid", 105L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbc.getCopyID()));

         // selfie only
         c = Copy.findByPrimaryKey(tbc.getCopyID());
         c = EJBHelper.update(c);

         // The library copy accepts in transit and then loaned out, which reads back as 102.
         c.setStatus(CopySpecs.STATUS_LOANED_OUT);
         c = EJBHelper.update(c);
         assertEquals("Status in transit should be valid", 102L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tbc.getCopyID()));

      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verify that inserting a copy of a consumable textbook is constrained:
    * available, in transit and out to member are accepted, lost is rejected.
    */

   public void testInsertTBConsumableCopyAvailIntransitOrOutToMember()
      throws Exception
   {
      final TestTextbook tbConsumable = new TestTextbook();
      final TestTextbookInstructionalClassification ic = TestTextbookInstructionalClassification.getInstance();
      final TestTextbook tbRegular = new TestTextbook();
      final TestBibAndCopy tbc = new TestBibAndCopy();

      Connection conn = setup.getConnection();
      try
      {
         setup.trackAdds();
         ic.setConsumable(true);
         setup.add(ic);
         tbConsumable.setTextbookInstructionalClassificationID(ic.getPrimaryKey());
         setup.add(tbConsumable);

         TestCopy tc = new TestCopy();
         tc.setBibID(tbConsumable.getBibID());
         tc.setBarcode(null);
         tc.setStatus(CopySpecs.STATUS_AVAILABLE);
         // Consumable copies added through the helper with status available and then in transit
         // are accepted, and read back as 0 and 105.
         TestCopyHelper.addCopy(siteID, tc, setup.getConnection ());

         setup.add(tbRegular);
         setup.add(tbc);

         assertEquals("Status in avail should be valid", 0L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tc.getCopyID()));

         tc = new TestCopy();
         tc.setBibID(tbConsumable.getBibID());
         tc.setBarcode(null);
         tc.setStatus(CopySpecs.STATUS_IN_TRANSIT);
         TestCopyHelper.addCopy(siteID, tc, setup.getConnection ());

         assertEquals("Status avail should be valid", 105L, DbUtil.getQueryCount(conn,
            "SELECT status FROM copy WHERE copyid=" + tc.getCopyID()));

         // A raw INSERT with status 200 for the consumable title must be rejected with SQL error
         // 50005, the same check the update path applies. The sequence value reserved for it is
         // simply never used.
         String insert = "INSERT INTO Copy \n" +
            "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n     Price, DateLastAccountedFor, LocationID, \n " +
            "    CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
            "VALUES(" + siteID + ", " + tbConsumable.getBibID() + "," + 1
            + "," + 200L + "," + setup.getDefaultCircTypeID() + "," + "null,0, " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow())
            + ", null, " + ((DbSequence)EJBFactory.lookup(DbSequenceBean.class)).getNextSeq(
            "sCopyID", 0L, 1L) + ",null,null)";

         try
         {
            DbUtil.executeUpdate(setup.getConnection(), insert);

            fail("Should not succeed in status to lost");
         }
         catch (Exception ex)
         {
            assertTrue(SQLErrors.isCausedBy(ex, new int[]
                                            {50005}));
         }

         // The copyID is drawn from the sCopyID sequence first, so the inserted row can be counted
         // by ID. Status 108 is accepted for the consumable title.
         Long seqId = ((DbSequence)EJBFactory.lookup(DbSequenceBean.class)).getNextSeq(
            "sCopyID", 0L, 1L);
         insert = getSqlForCopyInsert(tbConsumable.getBibID(), siteID, TimestampHelper.getNow(), 1,
            108L, setup
            .getDefaultCircTypeID(), seqId);
         DbUtil.executeUpdate(setup.getConnection(), insert);

         assertEquals("Copy was not added", 1, DbUtil.getQueryCount(
            conn, "SELECT COUNT(*) FROM copy where copyid=" + seqId));

         seqId = ((DbSequence)EJBFactory.lookup(DbSequenceBean.class)).getNextSeq(
              "sCopyID", 0L, 1L);
         // An insert for a regular textbook with status 105 is accepted and read back unchanged.
         insert = getSqlForCopyInsert(tbRegular.getBibID(), siteID, TimestampHelper.getNow(), 1,
             105L, setup
             .getDefaultCircTypeID(), seqId);
         DbUtil.executeUpdate(setup.getConnection(), insert);

         assertEquals("Status in transit should be valid", 105L, DbUtil.getQueryCount(conn,
             "SELECT status FROM copy WHERE copyid=" + seqId));
      }
      finally
      {
         setup.removeAdds();
      }
   }


   /**
    * Validation - 3 cases:
    * 1. (applicable to both for lib/rm) when going from a state all  other  than avial they must
    * tried to go   to avail state.
    * 2. (for textbooks) when going from state other than avail or in-transit
    * instructional class cannot be changed.
    * 3. the change is allowed so long as it does not conflict with the above 2.
    */
   public void testChangeBibInstructionalClassificationWhenStatusIsNotAvail()
      throws Exception
   {
      final TestTextbook tbConsumable = new TestTextbook();
      final TestTextbookInstructionalClassification icConsumable = TestTextbookInstructionalClassification.getInstance();
      final TestTextbookInstructionalClassification icNonConsumable = TestTextbookInstructionalClassification.getInstance();
      Connection conn = null;
      try
      {
         conn = setup.getConnection ();
         setup.trackAdds();
         icConsumable.setConsumable(true);
         setup.add(icConsumable);
         icNonConsumable.setConsumable(false);
         setup.add(icNonConsumable);
         // The title starts with the non-consumable classification and one unbarcoded copy in the
         // lost status.
         tbConsumable.setTextbookInstructionalClassificationID(icNonConsumable.getPrimaryKey());
         setup.add(tbConsumable);
         TestCopy tc = new TestCopy();
         tc.setBibID(tbConsumable.getBibID());
         tc.setBarcode(null);
         tc.setStatus(CopySpecs.STATUS_LOST);
         TestCopyHelper.addCopy(siteID, tc, setup.getConnection ());
         Copy.findByPrimaryKey(tc.getCopyID()).setDateLost(null);
         Copy.findByPrimaryKey(tc.getCopyID()).setDateOut(null);

         BibTextbook bibTB = (BibTextbook)EJBHelper.findByPK(BibTextbook.class,
            tbConsumable.getBibID());

         try
         {
            // Switching the classification while the copy is lost must fail with SQL error 50006.
            // A fresh read then shows the classification unchanged.
            bibTB.setTextbookInstructionalClassificationID(icConsumable.getPrimaryKey());
            bibTB = EJBHelper.update(bibTB);
            fail("Should not succeed in changing instruc classification since the status is other than in transit or avail");
         }
         catch (Exception ex)
         {
            assertTrue("Wrong SQL error", SQLErrors.isCausedBy(ex,
               new int[]
               {50006}));
         }
         bibTB = BibTextbook.findByPrimaryKey(tbConsumable.getBibID());
         assertEquals("Instruct Classification should not have changed", icNonConsumable.getPrimaryKey(), bibTB.getTextbookInstructionalClassificationID ());

         // Once the copy is made available and dateLost is cleared, the same change goes through,
         // confirmed by reading the column with SQL.
         Copy updateCopy = Copy.findByPrimaryKey(tc.getCopyID());
         updateCopy.setStatus(CopySpecs.STATUS_AVAILABLE);
         updateCopy.setDateLost(null);
         updateCopy = EJBHelper.update(updateCopy);
         bibTB.setTextbookInstructionalClassificationID(icConsumable.getPrimaryKey());
         bibTB = EJBHelper.update(bibTB);

         assertEquals("bibtextbook did not get updated w/the correct instructional classification id", 
            icConsumable.getPrimaryKey().longValue(),
            DbUtil.getQueryCount(
                        conn, 
                        "SELECT textbookinstructionalclassificationid FROM bibtextbook WHERE bibid = " + bibTB.getBibID()));

         // For consumable test setting back to no classification at all
         bibTB.setTextbookInstructionalClassificationID(null);
         bibTB = EJBHelper.update(bibTB);

         // The copy's status is set to 108 while the classification is null, and then the
         // classification is changed back to the consumable one. That change is accepted again.
         Copy.findByPrimaryKey(tc.getCopyID()).setStatus(108L);
         bibTB.setTextbookInstructionalClassificationID(icConsumable.getPrimaryKey());
         bibTB = EJBHelper.update(bibTB);

         assertEquals("bibtextbook did not get updated w/the correct instructional classification id", 
            icConsumable.getPrimaryKey().longValue(),
            DbUtil.getQueryCount(
                        conn, 
                        "SELECT textbookinstructionalclassificationid FROM bibtextbook WHERE bibid = " + bibTB.getBibID()));
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Builds an INSERT for Copy with null barcodes, a null location, price 0 and the copyID the
    * caller drew from the sequence. The acquiredTS argument is written to DateLastAccountedFor,
    * while Acquired gets null. A null siteID or circTypeID is concatenated as the word null and so
    * inserts SQL NULL.
    */
   private String getSqlForCopyInsert(Long bibID, Long siteID, Timestamp acquiredTS, int collectionType, long status,
                                      Long circTypeID, Long seqID)
      throws Exception
   {
      return "INSERT INTO Copy \n" +
         "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n     Price, DateLastAccountedFor, LocationID, \n " +
         "    CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
         "VALUES(" + siteID + ", " + bibID + "," + collectionType + "," + status
         + "," + circTypeID + "," + "null,0, "
         + TimestampHelper.makeLiteralForDatabase(acquiredTS) + ", null, " + seqID + ",null,null)";
   }

   /**
    * Verify that findAllTextbookCopiesByBarcode() returns the textbook copies
    * for a given barcode across sites, and not library copies with the same barcode.
    */
   public void testFindAllTextbookCopiesByBarcode() throws Exception
   {
      // The same check runs twice, with the textbook barcode prefixes 'X ' and 'T ' passed as the
      // preferred-prefix argument.
      impl_FindAllTextbookCopiesByBarcode("X ");
      impl_FindAllTextbookCopiesByBarcode("T ");
   }

   private void impl_FindAllTextbookCopiesByBarcode(String preferredLanvalixClassicTextbookPrefix) throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      TestTextbookBibAndCopy tbc1 = new TestTextbookBibAndCopy();
      TestTextbookBibAndCopy tbc2 = new TestTextbookBibAndCopy();
      TestSiteTextbook site1 = new TestSiteTextbook();
      TestSiteTextbook site2 = new TestSiteTextbook();

      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(site2);
         setup.add(tbc1, site1);
         // tbc2 at site2 and the library copy at site1 are given tbc1's barcode. One barcode
         // therefore spans two textbook copies and one library copy.
         tbc2.getTestCopy().setBarcode(tbc1.getBarcode()); // force same barcode
         bibCopy.getTestCopy().setBarcode(tbc1.getBarcode()); // force same barcode
         setup.add(tbc2, site2);
         setup.add(bibCopy, site1);

         // expect 0 to be found
         try
         {
            // An unknown barcode gives an empty collection; a FinderException here fails the test.
            Collection c = Copy.findAllTextbookCopiesByBarcode("sdfsdfasdf", preferredLanvalixClassicTextbookPrefix);
            assertEquals("0 size", 0, c.size());
         }
         catch (FinderException ex)
         {
            fail("SHOULD not have thrown finderexception.");
         }

         try
         {
            // The shared barcode must return exactly two copies, the textbook ones, without the
            // library copy.
            Collection<Copy> c = Copy.findAllTextbookCopiesByBarcode(tbc1.getBarcode(), preferredLanvalixClassicTextbookPrefix);
            assertEquals("2 expected", 2, c.size());
            Copy copy = c.iterator().next();
            assertFalse("non-tb", copy.getCopyID().equals(bibCopy.getCopyID()));
            copy = c.iterator().next();
            assertFalse("non-tb", copy.getCopyID().equals(bibCopy.getCopyID()));
         }
         catch (FinderException ex)
         {
            fail("Should have found 2 copies");
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verify that findAllLibraryCopiesByBarcode() returns the library copies
    * for a given barcode across sites, and not textbook copies with the same barcode.
    */
   public void testFindAllLibraryCopiesByBarcode() throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      TestBibAndCopy bc1 = new TestBibAndCopy();
      TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
      TestSiteTextbook site1 = new TestSiteTextbook();
      TestSiteTextbook site2 = new TestSiteTextbook();

      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(site2);
         setup.add(bc1, site1);
         // Mirror of the textbook case: the textbook copy at site1 and the library copy at site2
         // take bc1's barcode.
         tbc.getTestCopy().setBarcode(bc1.getBarcode()); // force same barcode
         bibCopy.getTestCopy().setBarcode(bc1.getBarcode()); // force same barcode
         setup.add(tbc, site1);
         setup.add(bibCopy, site2);

         // expect 0 to be found
         try
         {
            Collection c = Copy.findAllLibraryCopiesByBarcode("sdfsdfasdf");
            assertEquals("0 size", 0, c.size());
         }
         catch (FinderException ex)
         {
            fail("SHOULD not have thrown finderexception.");
         }

         try
         {
            // The shared barcode must return the two library copies and not the textbook copy.
            Collection<Copy> c = Copy.findAllLibraryCopiesByBarcode(bc1.getBarcode());
            assertEquals("2 expected", 2, c.size());
            Copy copy = c.iterator().next();
            assertFalse("tb", copy.getCopyID().equals(tbc.getCopyID()));
            copy = c.iterator().next();
            assertFalse("tb", copy.getCopyID().equals(tbc.getCopyID()));
         }
         catch (FinderException ex)
         {
            fail("Should have found 2 copies");
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   public void testfindFirstAvailableNonHidden() throws Exception
   {
      try
      {
         setup.trackAdds();
         Copy cp = null;
         // non existent copy
         final TestBib bibNoCopy = TestBib.getInstance();
         setup.add(bibNoCopy);
         try
         {
            // A title with no copies makes the finder throw FinderException. fail() inside the try
            // raises an Error that this catch does not trap, so a returned copy fails the test.
            cp = Copy.findFirstAvailableNonHidden(siteID, bibNoCopy.getBibID(), false);
            fail();
         }
         catch (FinderException fex)
         {
         }

         // only hidden copy
         TestCircType hiddenTyp = TestCircType.getInstance();
         hiddenTyp.setHideFromPatron(true);
         setup.add(hiddenTyp);
         // The title's only copy gets the hidden circ type, and the finder still throws because
         // there is no non-hidden copy.
         TestCopy[] tcp = TestCopy.createArray(1);
         tcp[0].setBibID(bibNoCopy.getBibID());
         tcp[0].setCircTypeID(hiddenTyp.getCircTypeID());
         setup.add(tcp);

         try
         {
            cp = Copy.findFirstAvailableNonHidden(siteID, bibNoCopy.getBibID(), false);
            fail();
         }
         catch (FinderException fex)
         {
         }

         // 3 copies, the first one hidden; a non-hidden one is expected to be returned
         TestBibAndCopies bibCopy = TestBibAndCopies.create(3);
         // Of three copies, only copies[0] is hidden. With false as the last argument, a copy
         // other than copies[0] must be returned.
         bibCopy.copies[0].setCircTypeID(hiddenTyp.getCircTypeID());
         setup.add(bibCopy);

         cp = Copy.findFirstAvailableNonHidden(siteID, bibCopy.getBibID(), false);
         assertNotNull("non hidden Copy should be found", cp);
         assertFalse("shld not be hidden copy", cp.getCopyID().equals(bibCopy.copies[0].getCopyID()));

         // any one copy call
         cp = Copy.findFirstAvailableNonHidden(siteID, bibCopy.getBibID(), true);
         assertNotNull("Copy Should be found", cp);
         assertTrue("shld  be hidden copy", cp.getCopyID().equals(bibCopy.copies[0].getCopyID()));
      }
      finally
      {
         setup.removeAdds();
      }

   }

   /**
    * Verify findRenewableAssetItemsForPatron() behavior with items
    * assigned to a class section.
    */
   public void testFindRenewableAssetItemsForPatron_ByClass()
      throws Exception
   {
      try
      {
         setup.trackAdds();

         TestSiteAsset resourceSite = TestSiteAsset.getInstance();
         setup.add(resourceSite);

         TestPatron patron = TestPatron.getInstance(true);
         setup.add(patron, resourceSite);

         TestAssetAndItem assetWithItem1 = new TestAssetAndItem();
         setup.add(assetWithItem1, resourceSite);
         TestAssetAndItem assetWithItem2 = new TestAssetAndItem();
         setup.add(assetWithItem2, resourceSite);

         TestTextbookClass theClass = TestTextbookClass.getInstance();
         setup.add(theClass, resourceSite);

         TestTextbookClassSection theSection = TestTextbookClassSection.getInstance(theClass);
         setup.add(theSection, resourceSite);

         // The patron and item1's asset are assigned to the same section. item1 is checked out
         // against the section and item2 with no section.
         TestTextbookClassSection.assignPatronToSection(patron, theSection);
         TestTextbookClassSection.assignAssetBibToSection(assetWithItem1.asset, theSection);
         
         final Timestamp DATE_OUT = TimestampHelper.getYesterday();
         final Timestamp DATE_DUE = TimestampHelper.getNextWeek();
         TestCircHelper.checkOutCopy(assetWithItem1.getCopyID(), patron.getPatronID(), DATE_DUE, DATE_OUT, 
            null, theSection.getTextbookClassSectionID());
         TestCircHelper.checkOutCopy(assetWithItem2.getCopyID(), patron.getPatronID(), DATE_DUE, DATE_OUT);

         // With no section filter, only item2 is returned; with the section filter, only item1 is.
         Collection<Copy> theItems = Copy.findRenewableAssetItemsForPatron
            (resourceSite.getSiteID(), patron.getPatronID(), null, null);
         assertEquals("number of items", 1, theItems.size());
         assertEquals("copy ID", assetWithItem2.getCopyID(), theItems.iterator().next().getCopyID());
         
         theItems = Copy.findRenewableAssetItemsForPatron
            (resourceSite.getSiteID(), patron.getPatronID(), null, theSection.getTextbookClassSectionID());
         assertEquals("number of items", 1, theItems.size());
         assertEquals("copy ID", assetWithItem1.getCopyID(), theItems.iterator().next().getCopyID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Verify that findRenewableAssetItemsForPatron() ignores items
    * at other asset sites.
    */
   public void testFindRenewableAssetItemsForPatron_IgnoresOtherAssetSites()
      throws Exception
   {
      try
      {
         setup.trackAdds();

         TestSiteAsset resourceSiteA = TestSiteAsset.getInstance();
         setup.add(resourceSiteA);
         TestSiteAsset resourceSiteB = TestSiteAsset.getInstance();
         setup.add(resourceSiteB);

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, resourceSiteA);

         TestAssetAndItem assetWithItem = TestAssetAndItem.getInstance();
         setup.add(assetWithItem, resourceSiteB);
         // The item at site B is checked out to site A's patron. Asked from site A, the asset
         // finder returns nothing.
         TestCopyHelper.checkOutCopy(assetWithItem, patron, TimestampHelper.getTomorrow(),
            TimestampHelper.gimmeAWeekAgo());

         Collection copies = Copy.findRenewableAssetItemsForPatron(resourceSiteA.getSiteID(),
            patron.getPatronID(), null, null);

         assertEquals("Number of items", 0, copies.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Create an asset site with an item checked out to a patron of another asset site.
    * Verify that it's NOT renewable from the patron's site.
    */
   public void testFindRenewableAssetItemsForPatron_OffsiteCopyAndOnSitePatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset lendingSite = new TestSiteAsset();
         setup.add(lendingSite);
         TestSiteAsset requestingSite = new TestSiteAsset();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, lendingSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         // From the patron's site, the item owned by the lending site is not returned.
         Collection copies = Copy.findRenewableAssetItemsForPatron(requestingSite.getSiteID(), patron.getPatronID(), null, null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create several asset sites and a patron who is visiting from another site. The patron checks out a couple of books 
    * at the visitor's home asset site. Viewing from our site, verify that we can't see any renewable copies for the visitor.
    */
   public void testFindRenewableAssetItemsForPatron_OffsiteCopyAndPatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset localSite = new TestSiteAsset();
         setup.add(localSite);
         TestSiteAsset offsiteOne = new TestSiteAsset();
         setup.add(offsiteOne);
         TestSiteAsset offsiteTwo = new TestSiteAsset();
         setup.add(offsiteTwo);
         TestPatron patronOne = TestPatron.getInstance();
         setup.add(patronOne, offsiteOne);
         TestAssetAndItem assetWithItemOne = new TestAssetAndItem();
         setup.add(assetWithItemOne, offsiteOne);
         TestAssetAndItem assetWithItemTwo = new TestAssetAndItem();
         setup.add(assetWithItemTwo, offsiteTwo);
         
         TestCircHelper.checkOutCopy(assetWithItemOne, patronOne);
         TestCircHelper.checkOutCopy(assetWithItemTwo, patronOne);
         
         // Neither item belongs to the local asset site, so nothing is returned.
         Collection copies = Copy.findRenewableAssetItemsForPatron(localSite.getSiteID(), patronOne.getPatronID(), null, null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   } 
   
   /*
    * Create a asset site and a patron checking out a book from the same asset site.
    * Verify that it's renewable.
    */
   public void testFindRenewableAssetItemsForPatron_OnSiteCopyAndPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset textbookSite = new TestSiteAsset();
         setup.add(textbookSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, textbookSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, textbookSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         // The asset site owns both the item and the patron, so the item comes back.
         Collection copies = Copy.findRenewableAssetItemsForPatron(textbookSite.getSiteID(), patron.getPatronID(), null, null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", assetWithItem.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /*
    * Create an asset site with a book checked out to a patron at another asset site.
    * Asset site renews always allowed.
    */
   public void testFindRenewableAssetItemsForPatron_OnSiteCopyWithVisitingPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset lendingSite = new TestSiteAsset();
         setup.add(lendingSite);
         TestSiteAsset requestingSite = new TestSiteAsset();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, lendingSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         // From the lending site the item is its own, so the visiting patron's checkout is
         // returned.
         Collection copies = Copy.findRenewableAssetItemsForPatron(lendingSite.getSiteID(), patron.getPatronID(), null, null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", assetWithItem.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableAssetItemsForPatronStatus() throws Exception
   {
      try
      {
         setup.trackAdds();
         
         TestSiteAsset site = TestSiteAsset.getInstance();
         setup.add(site);
         
         // Two textbook assets, AAA and BBB, at one site, both checked out to tp.
         TestAssetAndItem assetWithItem1 = TestAssetAndItem.createTextbookAsset("AAA");
         TestAssetAndItem assetWithItem2 = TestAssetAndItem.createTextbookAsset("BBB");
         setup.add(assetWithItem1, site);
         setup.add(assetWithItem2, site);
         
         TestPatron tp = TestPatron.getInstance(true);
         TestPatron tp2 = TestPatron.getInstance(false);
         setup.add(tp, site);
         setup.add(tp2, site);
       
         TestCircHelper.checkOutCopy(assetWithItem1, tp, TimestampHelper.getNextWeek(true), TimestampHelper.getYesterday ()); 
         TestCircHelper.checkOutCopy(assetWithItem2, tp, TimestampHelper.getNextWeek(true), TimestampHelper.getYesterday ());
         
         // Returned in title order, AAA then BBB. The library finder and the textbook-status
         // finder, asked for the default site, return nothing for this patron.
         Collection col = Copy.findRenewableAssetItemsForPatronStatus (site.getSiteID(), tp.getPatronID (), null);
         assertEquals (2, col.size ());
         Iterator itr = col.iterator ();
         Copy copy = (Copy)itr.next ();
         assertEquals (assetWithItem1.getCopyID (), copy.getCopyID ());
         copy = (Copy)itr.next ();
         assertEquals (assetWithItem2.getCopyID (), copy.getCopyID ());
                  
         //ensure we aint getting hit in the libraries reports.
         col = Copy.findRenewableLibraryCopiesForPatron(siteID, tp.getPatronID ());
         assertEquals (0, col.size ());
         
         col = Copy.findRenewableTextbookCopiesForPatronStatus (siteID, tp.getPatronID ());
         assertEquals (0, col.size ());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableAssetItemsForPatronStatus_ByClass() throws Exception
   {
      try
      {
         setup.trackAdds();

         TestSiteAsset resourceSite = TestSiteAsset.getInstance();
         setup.add(resourceSite);

         TestPatron patron = TestPatron.getInstance(false);
         setup.add(patron, resourceSite);
         TestPatron teacher = TestPatron.getInstance(true);
         setup.add(teacher, resourceSite);

         TestAssetAndItem assetWithItem1 = new TestAssetAndItem();
         setup.add(assetWithItem1, resourceSite);
         TestAssetAndItem assetWithItem2 = new TestAssetAndItem();
         setup.add(assetWithItem2, resourceSite);

         TestTextbookClass theClass = TestTextbookClass.getInstance();
         setup.add(theClass, resourceSite);

         TestTextbookClassSection theSection = TestTextbookClassSection.getInstance(theClass);
         setup.add(theSection, resourceSite);

         // Both the teacher's and the student's checkouts are tied to the section. The status
         // finder returns item2 for the student and nothing for the teacher.
         TestTextbookClassSection.assignTeacherToSection(teacher, theSection);
         TestTextbookClassSection.assignPatronToSection(patron, theSection);
         TestTextbookClassSection.assignAssetBibToSection(assetWithItem1.asset, theSection);
         
         final Timestamp DATE_OUT = TimestampHelper.getYesterday();
         final Timestamp DATE_DUE = TimestampHelper.getNextWeek();
         TestCircHelper.checkOutCopy(assetWithItem1.getCopyID(), teacher.getPatronID(), DATE_DUE, DATE_OUT, 
            null, theSection.getTextbookClassSectionID());
         TestCircHelper.checkOutCopy(assetWithItem2.getCopyID(), patron.getPatronID(), DATE_DUE, DATE_OUT, 
            null, theSection.getTextbookClassSectionID());

         Collection<Copy> theItems = Copy.findRenewableAssetItemsForPatronStatus
            (resourceSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("number of items", 1, theItems.size());
         assertEquals("copy ID", assetWithItem2.getCopyID(), theItems.iterator().next().getCopyID());
         
         theItems = Copy.findRenewableAssetItemsForPatronStatus
            (resourceSite.getSiteID(), teacher.getPatronID(), null);
         assertEquals("number of items", 0, theItems.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Validates unbarcoded copies are ignored.
    */
    public void testFindRenewableAssetItemsForPatronStatus_IgnoreUnbarcoded() throws Exception
    {
       try
       {
          setup.trackAdds();
          
          TestSiteAsset site = TestSiteAsset.getInstance();
          setup.add(site);
          
          TestAssetAndItem assetItem = TestAssetAndItem.getInstance();
          TestAssetAndItem tbxUnbarcoded = TestAssetAndItem.createTextbookAsset("BBB");
          // The textbook asset BBB gets a null barcode before it is added and checked out. Only
          // the barcoded item comes back.
          tbxUnbarcoded.setBarcode(null);
          setup.add(assetItem, site);
          setup.add(tbxUnbarcoded, site);
           
          TestPatron tp = TestPatron.getInstance(true);
          TestPatron tp2 = TestPatron.getInstance(false);
          setup.add(tp, site);
          setup.add(tp2, site);
           
          TestCircHelper.checkOutCopy(assetItem, tp, TimestampHelper.getNextWeek(true), TimestampHelper.getYesterday ()); 
          TestCircHelper.checkOutCopy(tbxUnbarcoded, tp, TimestampHelper.getNextWeek(true), TimestampHelper.getYesterday ()); 
           
          Collection col = Copy.findRenewableAssetItemsForPatronStatus (site.getSiteID(), tp.getPatronID (), null);
          assertEquals (1, col.size ());
          Iterator itr = col.iterator ();
          Copy copy = (Copy)itr.next ();
          assertEquals (assetItem.getCopyID (), copy.getCopyID ());                
          
       }
       finally
       {
          setup.removeAdds();
       }
    }
   
    // from my info we don't care about offsite checkouts
   public void testFindRenewableAssetItemsForPatronStatus_MyInfo_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset lendingSite = new TestSiteAsset();
         setup.add(lendingSite);
         TestSiteAsset requestingSite = new TestSiteAsset();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestAssetAndItem offsiteAssetWithItem = new TestAssetAndItem("AAA");
         setup.add(offsiteAssetWithItem, lendingSite);
         TestAssetAndItem localAssetWithItem = new TestAssetAndItem("BBB");
         setup.add(localAssetWithItem, requestingSite);
         
         TestCircHelper.checkOutCopy(offsiteAssetWithItem, patron);
         TestCircHelper.checkOutCopy(localAssetWithItem, patron);
            
         // With a null site, both the offsite and the local item are returned, ordered AAA then
         // BBB.
         Collection copies = Copy.findRenewableAssetItemsForPatronStatus(null, patron.getPatronID(), null);
         assertEquals("Number of copies", 2, copies.size());
         Iterator<Copy> itr = copies.iterator();
         Copy theCopy = itr.next();
         assertEquals("offsite copy", offsiteAssetWithItem.getCopyID(), theCopy.getCopyID());
         theCopy = itr.next();
         assertEquals("local copy", localAssetWithItem.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   } 
   
   public void testFindRenewableAssetItemsForPatronStatus_PatronStatus_OffsiteCopyAndOnSitePatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset lendingSite = new TestSiteAsset();
         setup.add(lendingSite);
         TestSiteAsset requestingSite = new TestSiteAsset();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, lendingSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         Collection copies = Copy.findRenewableAssetItemsForPatronStatus(requestingSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableAssetItemsForPatronStatus_PatronStatus_OffsiteCopyAndPatron_NeverAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset localSite = new TestSiteAsset();
         setup.add(localSite);
         TestSiteAsset offsiteOne = new TestSiteAsset();
         setup.add(offsiteOne);
         TestSiteAsset offsiteTwo = new TestSiteAsset();
         setup.add(offsiteTwo);
         TestPatron patronOne = TestPatron.getInstance();
         setup.add(patronOne, offsiteOne);
         TestAssetAndItem assetWithItemOne = new TestAssetAndItem();
         setup.add(assetWithItemOne, offsiteOne);
         TestAssetAndItem assetWithItemTwo = new TestAssetAndItem();
         setup.add(assetWithItemTwo, offsiteTwo);
         
         TestCircHelper.checkOutCopy(assetWithItemOne, patronOne);
         TestCircHelper.checkOutCopy(assetWithItemTwo, patronOne);
         
         Collection copies = Copy.findRenewableAssetItemsForPatronStatus(localSite.getSiteID(), patronOne
            .getPatronID(), null);
         assertEquals("Number of copies", 0, copies.size());
      } finally {
         setup.removeAdds();
      }
   } 
   
   public void testFindRenewableAssetItemsForPatronStatus_PatronStatus_OnSiteCopyAndPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset textbookSite = new TestSiteAsset();
         setup.add(textbookSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, textbookSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, textbookSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         Collection copies = Copy.findRenewableAssetItemsForPatronStatus(textbookSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", assetWithItem.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testFindRenewableAssetItemsForPatronStatus_PatronStatus_OnSiteCopyWithVisitingPatron_AlwaysAllowed() throws Exception {
      try {
         setup.trackAdds();
         TestSiteAsset lendingSite = new TestSiteAsset();
         setup.add(lendingSite);
         TestSiteAsset requestingSite = new TestSiteAsset();
         setup.add(requestingSite);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, requestingSite);
         TestAssetAndItem assetWithItem = new TestAssetAndItem();
         setup.add(assetWithItem, lendingSite);
         
         TestCircHelper.checkOutCopy(assetWithItem, patron);
         
         Collection copies = Copy.findRenewableAssetItemsForPatronStatus(lendingSite.getSiteID(), patron.getPatronID(), null);
         assertEquals("Number of copies", 1, copies.size());
         Copy theCopy = (Copy) copies.iterator().next();
         assertEquals("copy ID", assetWithItem.getCopyID(), theCopy.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }
   
   /**
    * Gives an asset the composite fields set here, with the third and fourth left null. Every item
    * configured this way shares one name, so their order falls through to the barcode.
    */
   private void configureAssetName (TestAssetAndItem assetWithItem) 
   {
      assetWithItem.asset.setComposite1Field("MacBook");
      assetWithItem.asset.setComposite2Field("Pro");
      assetWithItem.asset.setComposite3Field(null);
      assetWithItem.asset.setComposite4Field(null);
   }
   
   
   public void testFindRenewableAssetItemsForPatronAndPatronStatus_Sorting() throws Exception
   {
      try
      {
         setup.trackAdds();

      
         TestSiteAsset site = new TestSiteAsset();
         setup.add(site);
         
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, site);
         
         // One checkout date serves every item. Items 2 and 5 are due in one day; items 1, 3 and 4
         // in three days.
         final Timestamp DATE_OUT = TimestampHelper.gimmeAWeekAgo();
         final Timestamp DATE_DUE_1 = TimestampHelper.addDaysToNow (1);
         final Timestamp DATE_DUE_2 = TimestampHelper.addDaysToNow (3);

         
         TestAssetAndItem assetWithItem1 = TestAssetAndItem.getInstance();
         assetWithItem1.setBarcode("88888888888888");
         configureAssetName (assetWithItem1);
         setup.add(assetWithItem1, site);
         TestCopyHelper.checkOutCopy(assetWithItem1, patron, DATE_DUE_2, DATE_OUT);
         TestAssetAndItem assetWithItem2 = TestAssetAndItem.getInstance();
         assetWithItem2.setBarcode("44444444444444");
         configureAssetName (assetWithItem2);
         setup.add(assetWithItem2, site);
         TestCopyHelper.checkOutCopy(assetWithItem2, patron, DATE_DUE_1, DATE_OUT);
         TestAssetAndItem assetWithItem3 = TestAssetAndItem.getInstance();
         assetWithItem3.setBarcode("22222222222222");
         configureAssetName (assetWithItem3);
         setup.add(assetWithItem3, site);
         TestCopyHelper.checkOutCopy(assetWithItem3, patron, DATE_DUE_2, DATE_OUT);
         TestAssetAndItem assetWithItem4 = TestAssetAndItem.createTextbookAsset("Calculus");
         assetWithItem4.setBarcode("X 3");
         setup.add(assetWithItem4, site);
         TestCopyHelper.checkOutCopy(assetWithItem4, patron, DATE_DUE_2, DATE_OUT);
         TestAssetAndItem assetWithItem5 = TestAssetAndItem.createTextbookAsset("Zoology");
         assetWithItem5.setBarcode("X 1");
         setup.add(assetWithItem5, site);
         TestCopyHelper.checkOutCopy(assetWithItem5, patron, DATE_DUE_1, DATE_OUT);
         
       
         // sorted by due date, then title, then barcode
         final Long[] expectedCopyIDs =
         {   assetWithItem2.getCopyID(), assetWithItem5.getCopyID(), assetWithItem4.getCopyID(),
             assetWithItem3.getCopyID(), assetWithItem1.getCopyID()  };
         
         
         // Traced order: due in one day are item2, with the shared composite name, and item5,
         // Zoology, in title order. Due in three days are item4, Calculus, then item3 and item1,
         // whose shared name leaves barcode 2222… ahead of 8888…. Both finders must return that
         // order.
         Collection<Copy> items = Copy.findRenewableAssetItemsForPatron(site.getSiteID(), patron.getPatronID(), null, null);  
         assertEquals("Number of items", 5, items.size());
         
         Iterator<Copy> iterator = items.iterator();
         int index = 1;
         for (Long expectedCopyID : expectedCopyIDs)
         {
            Copy theCopy = iterator.next();
            assertEquals("copy ID #" + String.valueOf(index++), expectedCopyID, theCopy.getCopyID());
         }
         
         items = Copy.findRenewableAssetItemsForPatronStatus (site.getSiteID(), patron.getPatronID(), 
            null);
         assertEquals("Number of items", 5, items.size());
         iterator = items.iterator();
         index = 1;
         for (Long expectedCopyID : expectedCopyIDs)
         {
            Copy theCopy = iterator.next();
            assertEquals("copy ID #" + String.valueOf(index++), expectedCopyID, theCopy.getCopyID());
         }   
      }
      finally
      {
         setup.removeAdds();
      }      
   }
   
    public void testFindRenewableAssetItemsForPatronAndPatronStatus_OmitsUnlimited() throws Exception
    {
       try
       {
          setup.trackAdds();
          TestSiteAsset site = new TestSiteAsset();
          setup.add(site);
          TestPatron patron = TestPatron.getInstance();
          setup.add(patron, site);
          TestAssetAndItem assetWithItem =  TestAssetAndItem.getInstance();
          setup.add(assetWithItem, site);
          TestCircHelper.checkOutCopy(assetWithItem, patron, TimestampHelper.getNextWeek (), TimestampHelper.getLastWeek ());
          
          // The due date is cleared on the checked-out item and forced to the database. Status and
          // patron are rechecked, so only the missing due date separates this item from a
          // renewable checkout.
          final Copy copy = Copy.findByPrimaryKey(assetWithItem.getCopyID ());
          copy.setDateDue (null);
          EJBHelper.updateAndForceWriteTestOnly (copy);
          assertEquals ("status", CopySpecs.STATUS_CHECKED_OUT, copy.getStatus());
          assertEquals ("patron ID", patron.getPatronID (), copy.getPatronID());
          
          Collection<Copy> items = Copy.findRenewableAssetItemsForPatron
             (site.getSiteID (), patron.getPatronID (), null, null);
          // Neither finder returns the checkout once it has no due date.
          assertEquals ("Number of items", 0, items.size());
          
          items = Copy.findRenewableAssetItemsForPatronStatus
             (site.getSiteID (), patron.getPatronID (), null);
          assertEquals ("Number of items", 0, items.size());
       }
       finally
       {
          setup.removeAdds();
       }   
    }
    
    public void testFindRenewableAssetItemsForPatronAndPatronStatus_HonorsTemplateGroups()
       throws Exception
    {
       try
       {
          setup.trackAdds();
          
          TestSiteAsset resourceSite = TestSiteAsset.getInstance();
          setup.add(resourceSite);
          //Create an asset tree
          TestAssetTemplateTree assetTemplateTree = new TestAssetTemplateTree
             ( new String[] { "Computers"});
          setup.add(assetTemplateTree); 
          Long COMPUTERS_TEMPLATE_ID = assetTemplateTree.getID("Computers");
          //create an asset template group 
          TestAssetTemplateGroup notComputersGroup = TestAssetTemplateGroup
             .getInstance(setup.getAdminRoleID(resourceSite), "NotComputers", false); 
          setup.add(notComputersGroup);
          //create an join between group and asset template with join to Computers containing
          // allowView = false
          TestAssetTemplateGroupJoin templateGroupJoin1 = TestAssetTemplateGroupJoin.getInstance
             (notComputersGroup.getAssetTemplateGroupID (), Long.valueOf(1L));
          templateGroupJoin1.setAllowView (true);
          setup.add(templateGroupJoin1);
          TestAssetTemplateGroupJoin templateGroupJoin2 = TestAssetTemplateGroupJoin.getInstance
             (notComputersGroup.getAssetTemplateGroupID (), COMPUTERS_TEMPLATE_ID);
          templateGroupJoin2.setAllowView (false);
          setup.add(templateGroupJoin2);
          //create an asset for Computers and add to site
          TestAssetAndItem computer =  TestAssetAndItem.getInstance();
          // The checked-out item uses the Computers template.
          computer.setAssetTemplateID (COMPUTERS_TEMPLATE_ID);
          setup.add(computer, resourceSite);
          //create an patron and add to site
          TestPatron patron = TestPatron.getInstance();
          setup.add(patron, resourceSite);
          //check out copy
          TestCircHelper.checkOutCopy(computer, patron, TimestampHelper.getNextWeek (), 
             TimestampHelper.getLastWeek ());
          Long assetTemplateGroupID = notComputersGroup.getAssetTemplateGroupID();
          
          //find renewables should be 0 for the notComputersGroup because restricted from Computers
          Collection<Copy> items = Copy.findRenewableAssetItemsForPatron
             (resourceSite.getSiteID (),  patron.getPatronID (), assetTemplateGroupID, null);
          assertEquals ("Number of items", 0, items.size());
          
          items = Copy.findRenewableAssetItemsForPatronStatus
             ( resourceSite.getSiteID (), patron.getPatronID (), assetTemplateGroupID );
          assertEquals ("Number of items", 0, items.size());
          
          //find renewables should be 1 for asset template group null
          items = Copy.findRenewableAssetItemsForPatron
             (resourceSite.getSiteID (),  patron.getPatronID (), null, null);
          assertEquals ("Number of items", 1, items.size());
          
          items = Copy.findRenewableAssetItemsForPatronStatus
             ( resourceSite.getSiteID (), patron.getPatronID (), null );
          assertEquals ("Number of items", 1, items.size());
       }
       finally
       {
          setup.removeAdds();
       }
    }   

   /**
    * Configures logging with debug output, then runs this class through the test runner.
    */
   public static void main(String[] args)
   {
      DestinyConfigurator.configure();

      DestinyConfigurator.showDebug();

      String[] testCaseName = new String[] { CopyDPOTest.class.getName() };

      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the list of test methods and wraps it in a new EntityTestSetup, stored in the static
    * setup field that setUp and tearDown read. A new TestSuite holds no tests, so countTestCases()
    * is 0 and getSpecificTestMethods is used whatever the test_type property says.
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();

      if (testType != null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(CopyDPOTest.class);
      }

      setup = new EntityTestSetup(newSuite);

      return setup;
   }


}
