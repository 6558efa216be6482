package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

public final class BibMasterSessionTest extends DestinyTestCase {

    /**
     * Shared by all tests in this class.
     */
    private static EntityTestSetup setup = null;
    private String title = null;
    private BibMarc marc = null;
    private BibMasterSessionBean bean = null;

    /**
     * Merging must move the removed bib's copy, fine and hold to the surviving bib, and remove its
     * BibMaster and SiteBib entities from the entity cache.
     */
    public void testMergeBibsInvalidatesEntityCache() throws Exception {

        // ---------------- Test mergeBibs() ----------------
        Long siteID = setup.getSiteID();

        // The ready hold expires next week, so it is still live when the merge runs.
        Timestamp NEXT_WEEK_EOD = TimestampHelper.getNextWeek(true);
        try {
            // Everything added after this call is removed by removeAdds in the finally block, even
            // when an assertion fails.
            setup.trackAdds();

            TestBibAndCopy bestBib = new TestBibAndCopy();
            setup.add(bestBib);

            TestBibAndCopy bibToRemove = new TestBibAndCopy();
            setup.add(bibToRemove);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            TestFine damaged = TestFine.createDamaged(patron, bibToRemove, 100L, 100L, 100L);
            setup.add(damaged);

            TestHoldTitle ready = TestHoldTitle.createReady(patron, bibToRemove).andSetDateExpire(NEXT_WEEK_EOD);
            setup.add(ready);

            List bibsToMerge = new ArrayList();
            bibsToMerge.add(bibToRemove.getBibID());

            // These pre-merge checks confirm each record starts on bibToRemove, so the later
            // assertions show a real move.
            Copy copy = Copy.findByPrimaryKey(bibToRemove.getCopyID());
            assertNotNull("Copy exists", copy);
            assertEquals("Copy attached to correct bib", bibToRemove.getBibID(), copy.getBibID());

            Fine fine = Fine.findByPrimaryKey(damaged.getFineID());
            assertNotNull("Fine exists", fine);
            assertEquals("Fine attached to correct bib", bibToRemove.getBibID(), fine.getBibID());

            Hold hold = Hold.findByPrimaryKey(ready.getHoldID());
            assertNotNull("Hold exists", hold);
            assertEquals("Hold attached to correct bib", bibToRemove.getBibID(), hold.getBibID());

            SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibToRemove.getBibID()));
            assertNotNull("SiteBib exists", sb);
            assertEquals("SiteBib attached to correct bib", bibToRemove.getBibID(), sb.getBibID());

            BibMaster bib = BibMaster.findByPrimaryKey(bibToRemove.getBibID());
            assertNotNull("Bib exists", bib);

            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMerge);

            // A FinderException is the expected outcome; reaching fail means the BibMaster was
            // still found after the merge.
            try {
                // Verify that the BibMaster entity was destroyed
                bib = BibMaster.findByPrimaryKey(bibToRemove.getBibID());
                fail("Bib should have been destroyed from the Entity Cache!");
            } catch (FinderException ex) {
                // NOOP
            }

            // Same check for the SiteBib of the removed bib at this site.
            try {
                // Verify that the SiteBib entity was destroyed
                sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibToRemove.getBibID()));
                fail("SiteBib should have been destroyed from the Entity Cache!");
            } catch (FinderException ex) {
                // NOOP
            }

            // Verify that the Copy is attached to the correct bib
            copy = Copy.findByPrimaryKey(bibToRemove.getCopyID());
            assertEquals("Copy attached to correct bib", bestBib.getBibID(), copy.getBibID());

            // Verify that the Fine is attached to the correct bib
            fine = (Fine) EJBHelper.refresh(fine);
            assertEquals("Fine attached to correct bib", bestBib.getBibID(), fine.getBibID());

            // Verify that the Hold is attached to the correct bib
            hold = Hold.findByPrimaryKey(ready.getHoldID());
            assertEquals("Hold attached to correct bib", bestBib.getBibID(), hold.getBibID());
        } finally {
            setup.removeAdds();
        }
    }

    // Check that after merging, the SiteBib rows of the merged bibs are gone and
    // only the surviving bib is associated with the site.
    public void testMergeWithSiteBib() throws Exception {

        // create some bibs; only the bibs to be removed stay associated with the site
        TestBib bestBib = new TestBib();

        TestBib[] bibsToRemove = TestBib.createArray(2);

        TestCopy[] copies = TestCopy.createArray(2);

        Long siteID = setup.getSiteID();

        Connection conn = setup.getConnection();
        try {
            //---Setup---
            setup.addBib(siteID, bestBib);
            // The surviving bib is detached so the site starts with exactly the two bibs to
            // remove; a later count of 1 for bestBib then shows the merge created that
            // association.
            TestBibHelper.detachSiteFromBib(bestBib.ID, siteID);

            // Add bibs to be removed to site (site association)
            setup.addBibs(siteID, bibsToRemove);

            //create new copies for those bibs and merge them with bestBib       
            for(int i=0; i<copies.length; i++) {
                TestCopyHelper.addCopy(siteID, bibsToRemove[i], copies[i]);
            }
            List bibsToMove = new ArrayList(1);

            //add only the bibs w/ copies
            bibsToMove.add(bibsToRemove[0].ID);
            bibsToMove.add(bibsToRemove[1].ID);

            //---Verify---
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID);
            // The count is 2 only because the surviving bib was detached above.
            assertEquals("Only the two bibs to be removed should be associated with this site", 2, count);

            //---Exercise---
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);

            //---Verify---
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID);
            assertEquals("Only the surviving bib should be associated with this site", 1, count);

            // Together with the total count of 1, this proves the single remaining SiteBib row
            // belongs to the surviving bib.
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE siteID = " + siteID + " AND bibID = " + bestBib.ID);
            assertEquals("Only the surviving bib should be associated with this site", 1, count);
        } finally {
            //---Cleanup---
            TestCopyHelper.removeCopies(copies);
            TestBibHelper.removeBibs(bibsToRemove);
            TestBibHelper.removeBib(bestBib);
        }
    }

    /**
     * The surviving bib's only copy is checked out, so SiteBib first points at it. After the
     * merge, the removed bib's available copy must become both CopyID and VisibleCopyID. The
     * merged state is checked only after waiting for offline circulation stats.
     */
    public void testMergeSetsBestAvailableCopyInfo() throws Exception {

        TestBibAndCopy bestBib = new TestBibAndCopy();
        TestBibAndCopy bibToRemove = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();

        Connection conn = setup.getConnection();
        try {
            //---Setup---
            setup.add(patron);

            //create the bib and site association
            TestBibAndCopyHelper.addBibAndCheckedOutCopy(siteID, bestBib, patron.getPatronID(),
                TimestampHelper.getNextWeek(), TimestampHelper.getNow());
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibToRemove);

            List bibsToMove = new ArrayList(1);
            bibsToMove.add(bibToRemove.getBibID());

            //---Verify---
            assertEquals("the best copy should be checked out", bestBib.getCopyID().longValue(),DbUtilCommon.getQueryCount(conn,
                "SELECT CopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
            assertEquals("the best visible copy should be checked out", bestBib.getCopyID().longValue(),DbUtilCommon.getQueryCount(conn,
                "SELECT VisibleCopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));

            //---Exercise---
            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMove);

            // wait for the offline circulation stats
            TestStatHelper.waitForOfflineCirculationStats();

            //---Verify---
            assertEquals("the best copy should now be available", bibToRemove.getCopyID().longValue(),
                         DbUtilCommon.getQueryCount(conn,
                                                    "SELECT CopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
            assertEquals("the best visible copy should now be available", bibToRemove.getCopyID().longValue(),
                         DbUtilCommon.getQueryCount(conn,
                                                    "SELECT VisibleCopyID FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + bestBib.getBibID()));
        } finally {
            //---Cleanup---
            setup.remove(bestBib);
            setup.remove(bibToRemove);
            setup.remove(patron);
        }
    }

    /**
     * Test that attaching a bib to a site creates a SiteBib record
     * for the site and does not keyword the bib.
     */
    public void testAttachSite() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Create a BibMaster
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.update(bm);

            // Index the MARC record manually
            KeywordUtil.indexMarc(bm.getBibID());

            //Attach the site
            s.attachSite(bm, siteID);

            //Verify that the site is attached
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE bibID = "+bm.getBibID()+
                                                    " AND siteID = "+siteID);
            assertEquals("SiteBib record should have been created by config site", 1L, count);

            //Verify that it has not been re-loaded
            AdvancedSearchQueryData qd = new AdvancedSearchQueryData();

            qd.search1 = title;
            qd.searchType1 = 1;
            qd.searchPhrasing1 = "all";
            qd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            qd.siteID = siteID;

            SearchResults results = KeywordUtil.doMarcKeywordSearch(qd, 100, true, MediaSearchOptions.getNoMediaSearch());
            // The bib was indexed before the site was attached, so a hit here would mean
            // attachSite re-keyworded the bib.
            assertEquals("attachSite MUST not keyword bibmaster",0,results.getPrimaryKeys().size());
        }
        finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * This method does a simple test of detachSite.  It verifies that
     * the SiteBib record is removed and the bib is no longer found by
     * a keyword search.
     */
    public void testDetachSite() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Create a BibMaster
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.update(bm);

            //Attach a site bib
            TestBibHelper.attachSiteToBib(bm.getBibID(), siteID);

            // Index the MARC record manually
            KeywordUtil.indexMarc(bm.getBibID());

            //Detach the site
            s.detachSite(bm, siteID);

            //Verify that the site is removed
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE bibID = "+bm.getBibID()+
                                                    " AND siteID = "+siteID);
            assertEquals("Site bib should be removed", 0L, count);

            AdvancedSearchQueryData qd = new AdvancedSearchQueryData();

            qd.search1 = title;
            qd.searchType1 = 1;
            qd.searchPhrasing1 = "all";
            qd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            qd.siteID = siteID;

            SearchResults results = KeywordUtil.doMarcKeywordSearch(qd, 100, true, MediaSearchOptions.getNoMediaSearch());
            // The bib was indexed while attached to the site, so zero hits shows that detachSite
            // refreshed its keywords.
            assertEquals("detachSite should update the keywords",0,results.getPrimaryKeys().size());
        }
        finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    // Tests that detaching a site from a bib deletes that site's local QuizData records
    // for the bib, while other sites' quizzes and FAB quizzes remain.
    public void testDeleteSiteBibRemovesLocalQuizData() throws Exception {
        TestSite site = new TestSite(true, false, false);
        TestSite otherSite = new TestSite(true, false, false);
        TestBib bib = new TestBib();
        TestCopy copy = new TestCopy();
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            setup.add(site);
            setup.add(otherSite);

            // The bib is added to site, and quiz1 and quiz3 belong to that site.
            setup.add(bib, site);
            // The copy at otherSite also ties the bib to otherSite, so the bib still exists after
            // being detached from site.
            TestCopyHelper.addCopy(otherSite, bib, copy);

            // Add quizzes
            TestQuiz quiz1 = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(quiz1, site);
            TestQuiz quiz2 = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(quiz2, otherSite);
            // The FAB quiz is linked by ISBN rather than by bibID and must survive the detach.
            TestQuiz quiz3 = TestQuiz.makeFABQuiz(1L, new StandardNumber[] { new ISBN(bib.isbn) });
            setup.add(quiz3, site);

            //detach the site from the bib
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            s.detachSite(bm, site.getSiteID());

            // Check that only the local user quiz is gone.
            assertEquals("Quiz still exists", 0, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz1.getQuizID()));
            // quiz2 belongs to otherSite and must remain.
            assertEquals("Quiz still exists", 1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz2.getQuizID()));
            assertEquals("Quiz still exists", 1, DbUtil.getQueryCount(conn, "select count(*) from QuizData where quizID = " + quiz3.getQuizID()));
            // The entity lookup must fail too, not only the row count.
            try {
                QuizData.findByPrimaryKey(quiz1.getQuizID());
                fail("Should not find quiz");
            } catch (FinderException ex) {
                // ignore this
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that a newly added bib is considered attached to the site it gets
     * attached to.
     */
    public void testSiteAttached() throws Exception {

        Long siteID = setup.getSiteID();
        BibMaster bm = null;
        try {
            BibMasterSession s = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);

            //Verify SiteBib row for the bib is not present
            bm = BibMaster.createBibMaster();

            // A newly created BibMaster has no SiteBib row, so it is not attached yet.
            assertTrue("Site is not attached", !s.siteAttached(bm.getBibID(), siteID));

            //Add a site bib
            TestBibHelper.attachSiteToBib(bm.getBibID(), siteID);

            //Verify siteAttached
            assertTrue("Site is now attached", s.siteAttached(bm.getBibID(), siteID));
        }
        finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Test that attaching a supplement bib to a site creates associations
     * for the supplement and its parent.
     */
    public void testAttachSiteWithSupplement() throws Exception {

        TestBib libraryBook = new TestBib();
        TestTextbook primaryText = new TestTextbook();
        TestTextbook supplement = new TestTextbook();
        Long siteID = setup.getSiteID();
        // siteID2 starts equal to siteID but is replaced by a new site, so all bibs begin attached
        // only to siteID2 and siteID has none of them.
        Long siteID2 = setup.getSiteID();
        Connection conn = setup.getConnection();

        try {
            siteID2 = TestSiteHelper.addSite();

            //---Setup---
             //Create a library book
            setup.addBib(siteID2, libraryBook);

            //Create a primary textbook
            setup.addBib(siteID2, primaryText);

            //Create a supplement
            supplement.parentBibID = primaryText.ID;
            supplement.supplementStatus = 1;
            setup.addBib(siteID2, supplement);

            //---Execution/Verification---
            //Attach library book site, check that no row without a bib exists
            BibMasterSpecs.attachSite(libraryBook.ID, siteID);
            assertEquals("library association", 0,
                         DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID IS NULL"));

            //Attach supplement, check for supplement and primary text associations
            BibMasterSpecs.attachSite(supplement.ID, siteID);
            assertEquals("supplement association", 1,
                DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + supplement.ID));
            assertEquals("parent association", 1,
                DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + " AND BibID = " + primaryText.ID));
        } finally {
            //---Cleanup---
            TestBibHelper.removeBib(libraryBook);
            // The supplement is removed before primaryText, which it points to through
            // parentBibID.
            TestBibHelper.removeBib(supplement);
            TestBibHelper.removeBib(primaryText);
            // The extra site is removed in finally so it does not remain after a failed assertion.
            setup.removeSiteBackDoor(siteID2);
        }
    } 

    /**
     * Three cases must each fail with the same supplement message: a resource kit merged into a
     * plain textbook, a resource kit merged into a teacher's edition, and a parent textbook merged
     * into its teacher's edition.
     */
    public void testMergeShouldNotMergeSupplements() throws Exception {
        Long siteID = setup.getSiteID();

        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        TestTextbook bibResourceKit = new TestTextbook();
        TestTextbook bibTeachersEdition = new TestTextbook();

        try {
            setup.add(bibBest);
            setup.addTextbookAndTeachersEditionAndResourceKit(siteID, bibNotSoGood,
                bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibResourceKit.ID);

            //can't merge a resource kit
            try {
                bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
            // The list is rebuilt before each case so each call merges exactly one bib.
            bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibResourceKit.ID);

            //can't merge a teacher's edition
            try {
                bean.mergeBibsIndividualTransactions(bibTeachersEdition.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
            bibsToMerge = new ArrayList(1);
            // can't merge a parent
            bibsToMerge.add(bibNotSoGood.ID);
            try {
                bean.mergeBibsIndividualTransactions(bibTeachersEdition.ID, bibsToMerge);
                fail("Expected a BaseException when merging supplements");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(), "Can not merge a textbook supplement"));
            }
        }
        finally {
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }
    }

    /**
     * The collection-type check must reject the merge in both directions, textbook into library
     * book and library book into textbook.
     */
    public void testMergeShouldNotMergeTextbooksWithLibraryBooks() throws Exception {
        TestTextbook testTextbook = new TestTextbook();
        TestBib testBib = new TestBib();

        try {
            setup.add(testTextbook);
            setup.add(testBib);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(testTextbook.ID);

            try {
                bean.mergeBibsIndividualTransactions(testBib.ID, bibsToMerge);
                fail("Expected a BaseException when merging textbook with library book");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(),
                    "Can not merge bibs with different collection types"));
            }

            bibsToMerge = new ArrayList(1);
            bibsToMerge.add(testBib.ID);

            try {
                bean.mergeBibsIndividualTransactions(testTextbook.ID, bibsToMerge);
                fail("Expected a BaseException when merging library book with a textbook");
            }
            catch(BaseException ex) {
                assertTrue(StringHelper.contains(ex.getMessage(),
                    "Can not merge bibs with different collection types"));
            }

        }
        finally {
            setup.remove(testBib);
            setup.remove(testTextbook);
        }
    }

    public void testForceUpdateHitlistInformation() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy testBib = new TestBibAndCopy();
        // The previous wait setting is captured here so the finally block can put it back for
        // later tests.
        boolean origWait = TestStatHelper.updateWaitForOfflineCirculationStats(false);

        try {
            setup.add(testBib);
 
            // Counts are cleared first so that any non-zero value checked afterwards can only come
            // from forceUpdateHitlistInformation.
            TestBibHelper.clearSiteBibCounts(siteID);
            TestBibHelper.validateSiteBibCount(siteID, testBib.getBibID(), 0, 0, 0, 0, 0, 0);

            BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
            bms.forceUpdateHitlistInformation(testBib.getBibID());

            // After the forced update the first four of the six counters read 1 and the last two
            // stay 0.
            TestBibHelper.validateSiteBibCount(siteID, testBib.getBibID(), 1, 1, 1, 1, 0, 0);
        }
        finally {
            setup.remove(testBib);
            TestStatHelper.updateWaitForOfflineCirculationStats(origWait);
        }
    }

}
