/*
 * Exercises BibMasterSessionBean.mergeBibsIndividualTransactions against a live database. Each
 * test builds sites, bibs and related rows, often confirms the state before the merge, and then
 * merges one or more bibs into a surviving bib. Afterwards it uses SQL counts, keyword searches or
 * finder lookups to check that site links, quiz joins, keyword entries, audits, local and
 * site-specific MARC tags, transfer items and transfer requests now point at the survivor. Every
 * test uses the static EntityTestSetup that suite() builds and assigns, so the tests only work
 * when run through suite(). Most tests register their data between setup.trackAdds() and a
 * removeAdds() call in a finally block, so cleanup runs even after a failed assertion.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequest;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BibMasterSessionDPOTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    /**
     * Shared fixture for every test method. It stays null until suite() assigns it, so running a
     * test without going through suite() fails with a NullPointerException on the first call to
     * setup.
     */
    private static EntityTestSetup setup = null;
    
    /**
     * Replaced with a new instance in setUp() before each test, so no bean state carries from one
     * merge test to the next. It is constructed directly, unlike the MarcKeyword bean, which the
     * keyword test looks up.
     */
    private BibMasterSessionBean bean = null;

    public BibMasterSessionDPOTest(String Name_) 
    {
        super(Name_);
    }
    
    /*
     * @see TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception 
    {
        super.setUp();    
        bean = new BibMasterSessionBean();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception 
    {
        super.tearDown();
    }
    



    /**
     * Merges two bibs into a best bib that is linked only to the second site. One merged bib is
     * linked to the current site and one to the second site. The test checks that the survivor
     * picks up the first site's link and the quiz join, while the merged bibs lose every SiteBib
     * row.
     */
    public void testMergeWithTitleNotAssociatedWithCurrentSite() throws Exception
    {
        TestSite site2 = new TestSite();
        Long siteID2 = null;
        // siteID is the fixture's current site (site 1 in the messages). siteID2 is filled in only
        // after site2 has been added.
        final Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
            
        TestBib bestBib = new TestBib();
        TestBib [] deleteBibs = TestBib.createArray(2);
        try {
            // Pairs with removeAdds() in the finally block, which runs even when an assertion or
            // the merge throws.
            setup.trackAdds();
            setup.add(site2);
            siteID2 = site2.getSiteID();

            
            // Layout under test: bestBib is on site 2 only, deleteBibs[0] is on site 1 only, and
            // deleteBibs[1] is on site 2 only. The six assertions below confirm this layout before
            // the merge.
            setup.add(bestBib, siteID2);
            setup.add(deleteBibs[0], siteID);
            setup.add(deleteBibs[1], siteID2);
            
            List bibsToMove = new ArrayList();
            bibsToMove.add(deleteBibs[0].ID);
            bibsToMove.add(deleteBibs[1].ID);
            
            // One quiz per bib. Quiz 0, for bestBib, is added on site 1, and quiz 1, for
            // deleteBibs[0], on site 2. Before the merge, each site and each of these two bibs
            // therefore has exactly one quiz.
            TestQuiz [] quizzes = new TestQuiz [] {
                    TestQuiz.makeUserQuiz(2L, "333", 33L, 33L, "33", bestBib.author,
                            bestBib.getTitle(), bestBib.getBibID()),
                    TestQuiz.makeUserQuiz(2L, "444", 44L, 44L, "44", deleteBibs[0].author,
                            deleteBibs[0].getTitle(), deleteBibs[0].getBibID())};
            setup.add(quizzes[0], siteID);
            setup.add(quizzes[1], siteID2);
            
            assertEquals("best bib should exist on site 2", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 +
                    " AND BibID = " + bestBib.ID));
            assertEquals("best bib should not exist on site 1", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + 
                    " AND BibID = " + bestBib.ID));
            assertEquals("bibToDelete bib should not exist on site 2", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 + 
                    " AND BibID = " + deleteBibs[0].ID));
            assertEquals("bibToDelete bib should exist on site 1", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + 
                    " AND BibID = " + deleteBibs[0].ID));
            assertEquals("bibToDelete bib should exist on site 2", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 + 
                    " AND BibID = " + deleteBibs[1].ID));
            assertEquals("bibToDelete bib should not exist on site 1", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + 
                    " AND BibID = " + deleteBibs[1].ID));
            
            // Before the merge, each of the two quiz bibs has one QUIZBIBMASTERJOIN row, and the
            // by-site view shows one quiz per site.
            assertEquals("Quiz BibMaster Join should exist", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBIBMASTERJOIN WHERE BIBID = " + bestBib.ID));
            assertEquals("Quiz BibMaster Join should exist", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBIBMASTERJOIN WHERE BIBID = " + deleteBibs[0].ID));
            assertEquals("Quiz for site 1 was deleted", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBibBYSiteView WHERE SITEID = " + siteID));
            assertEquals("Quiz for site 2 was deleted", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBibBYSiteView WHERE SITEID = " + siteID2));
            
            
            
            
            // Merges both listed bibs into bestBib, in list order: deleteBibs[0] first, then
            // deleteBibs[1].
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);
            
            
            assertEquals("best bib should exist on site 2", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID2 +
                    " AND BibID = " + bestBib.ID));
            // bestBib now has a site 1 link. It can only have taken this from deleteBibs[0], the
            // sole bib on site 1 before the merge.
            assertEquals("best bib should exist on site 1", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE SiteID = " + siteID + 
                    " AND BibID = " + bestBib.ID));
            // No SiteBib row for either merged bib may remain on any site, so this query has no
            // SiteID filter.
            assertEquals("bibToDelete should not exist", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE BibID = " + deleteBibs[0].ID));
            assertEquals("bibToDelete should not exist", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteBib WHERE BibID = " + deleteBibs[1].ID));

            // Both quiz joins now point at bestBib: its own plus the one moved from deleteBibs[0],
            // giving 2. The per-site quiz counts stay at 1 each, so the move neither adds nor
            // drops a quiz.
            assertEquals("Quiz BibMaster Join should exist for both quizzes", 2, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBIBMASTERJOIN WHERE BIBID = " + bestBib.ID));
            assertEquals("Quiz BibMaster Join should not exist for deleted bib", 0, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBIBMASTERJOIN WHERE BIBID = " + deleteBibs[0].ID));
            assertEquals("Quiz for site 1 was deleted", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBibBYSiteView WHERE SITEID = " + siteID));
            assertEquals("Quiz for site 2 was deleted", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM QUIZBibBYSiteView WHERE SITEID = " + siteID2));

        } finally {
            setup.removeAdds();
        }
    }
   
    /**
     * Checks that the keyword index follows a merge. Two bibs share a title containing MJH, one on
     * a new second site and one on the current site. After bibToMove is merged into bestBib, a
     * search on either site must find only bestBib, and a search over all sites must find no trace
     * of bibToMove.
     */
    public void testMergeBibsUpdatesKeywords() throws Exception
    {
        Long siteID2 = null;
        final Long siteID = setup.getSiteID();
            
        TestBib bestBib = new TestBib();
        bestBib.title = "This is a title for MJH";
        TestBib bibToMove = new TestBib();
        // Giving both bibs the same title makes the single query term MJH match each of them, so
        // one query object serves every search below, with only its siteID changing.
        bibToMove.title = bestBib.title;
        
        final AdvancedSearchQueryData QUERY = new AdvancedSearchQueryData();
        
        QUERY.search1 = "MJH";
        QUERY.searchType1 = 1;
        QUERY.searchPhrasing1 = "all";
        
        MarcKeyword mk = null;
        SearchResults results = null;
        try {
            // Indexing is switched on here and switched off again as the last step of the finally
            // block, which runs whether or not the test passes.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            
            // This test does not use trackAdds(). The site and both bibs are removed one by one in
            // the finally block instead.
            siteID2 = TestSiteHelper.addSite();
            EntityTestSetup.addBib(siteID2, bestBib);
            EntityTestSetup.addBib(siteID, bibToMove);
            
            List bibsToMove = new ArrayList();
            bibsToMove.add(bibToMove.ID);
           
            
            //make sure keyword exists for bestBib
            QUERY.siteID = siteID2;
            // A search restricted to site 2 through QUERY.siteID must find exactly bestBib before
            // the merge, just as the site 1 search must find exactly bibToMove.
            results = mk.searchDocuments(QUERY, 100, true);
            assertNotNull("KeywordResults", results);
            List list = results.getPrimaryKeys();
            assertNotNull("Results List", list);
            assertEquals("Should have bestBib", 1, list.size());
            assertTrue("Should have bestBib", list.contains(bestBib.ID));
            
            //make sure keyword exists for bibToMove
            QUERY.siteID = siteID;
            results = mk.searchDocuments(QUERY, 100, true);
            assertNotNull("KeywordResults", results);
            list = results.getPrimaryKeys();
            assertNotNull("Results List", list);
            assertEquals("Should have bibToMove", 1, list.size());
            assertTrue("Should have bibToMove", list.contains(bibToMove.ID));
            
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);

            //make sure keyword exists for bestBib
            QUERY.siteID = siteID2;
            results = mk.searchDocuments(QUERY, 100, true);
            assertNotNull("KeywordResults", results);
            list = results.getPrimaryKeys();
            assertNotNull("Results List", list);
            assertEquals("Should have bestBib", 1, list.size());
            assertTrue("Should have bestBib", list.contains(bestBib.ID));
            
            //make sure the SAME keyword exists on site 1 for bestBib
            QUERY.siteID = siteID;
            results = mk.searchDocuments(QUERY, 100, true);
            assertNotNull("KeywordResults", results);
            list = results.getPrimaryKeys();
            assertNotNull("Results List", list);
            assertEquals("Should have bestBib", 1, list.size()); 
            assertTrue("Should have bestBib", list.contains(bestBib.ID));
            
            //make sure bibToRemove has been removed
            QUERY.siteID = null;
            results = mk.searchDocuments(QUERY, 100, true);
            assertNotNull("KeywordResults", results);
            list = results.getPrimaryKeys();
            assertNotNull("Results List", list);
            assertEquals("Should not have bibToMove", 1, list.size());
            assertTrue("bibToRemove should have been removed", !list.contains(bibToMove.ID));
        } 
        finally {
            // Removes the bibs in reverse order of creation, then the site they were added to,
            // then turns indexing off. siteID2 is still null at this point if addSite threw.
            TestBibHelper.removeBib(bibToMove);
            TestBibHelper.removeBib(bestBib);
            EntityTestSetup.removeSiteBackDoor(siteID2);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    /**
     * Checks that audit rows follow their bib in a merge. Rows of the merged bib move to the
     * survivor, while rows of an unrelated bib stay where they are.
     */
    public void testMergeBibsAssetsWithAudits() throws Exception
    {
        TestAssetAndItem bestAsset = new TestAssetAndItem();
        TestAssetAndItem assetToMove = new TestAssetAndItem();
        TestAssetAndItem assetToStay = new TestAssetAndItem();
        
        try {
            
            setup.trackAdds();
            setup.add(bestAsset);
            setup.add(assetToMove);
            setup.add(assetToStay);
            
            //make some audit records;
            TestCircHelper.checkOutCopy(assetToMove.item, setup.getSiteAdmin());
            TestCircHelper.checkOutCopy(assetToStay.item, setup.getSiteAdmin());
            TestCircHelper.checkInCopy(assetToMove.getItemID());
            
            // The audit rows are counted with direct SQL below, so pending audit records must be
            // flushed before the first count.
            setup.flushAllPendingAuditRecords();
            
            assertEquals("expected empty list", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + bestAsset.getBibID()));
            assertEquals("wrong count", 2, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + assetToMove.getBibID()));
            assertEquals("wrong count", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + assetToStay.getBibID()));      

            //now do a merge
            List bibsToMove = new ArrayList();
            bibsToMove.add(assetToMove.getBibID());
            bean.mergeBibsIndividualTransactions(bestAsset.getBibID(), bibsToMove);
            
            //check to see that audits now have proper bibID
            assertEquals("wrong count", 2, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + bestAsset.getBibID()));
            assertEquals("wrong count", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + assetToMove.getBibID()));
            assertEquals("wrong count", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM Audit WHERE BibID =" + assetToStay.getBibID()));      
            
            
        }
        finally {
            setup.removeAdds();
            
        }
    }
    
    /**
     * Gives each of five source bibs the same local tags, one per entry in
     * BibMarc.LOCAL_TAGS_TO_MERGE, and merges them into a bare target bib. The target must end
     * with one tag per entry, so identical tags coming from several sources appear only once.
     */
    public void testMergeIncludesInferiorLocalTags() throws Exception
    {
        BibMarc targetMarc = new BibMarc();
        targetMarc.setCharacterCodingScheme(' ');
        BibMarc [] sourceMarc = new BibMarc[5];
        for(int i = 0; i < sourceMarc.length; i++) {
            sourceMarc[i] = new BibMarc();
            sourceMarc[i].setCharacterCodingScheme(' ');
        }

        try {
            setup.trackAdds();
            
            // bibMarc serves only to create the tag objects. The same SubfieldTag instance is
            // added to all five source records.
            BibMarc bibMarc = new BibMarc();
            bibMarc.setCharacterCodingScheme(' ');
            for(int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++) {
                SubfieldTag tag = bibMarc.createSubfieldTag(BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2');
                Subfield sub = new Subfield('a', " BS data, ");
                tag.addSubfield(sub);
                // With, say, four local tag numbers, this adds four tags to each source, twenty in
                // all, yet the final assertion still expects four.
                for(int i = 0; i < sourceMarc.length; i++) {
                    sourceMarc[i].addTag(tag);
                }
            }

            TestBib targetBib = new TestBib();
            setup.add(targetBib);
            TestBib [] sourceBib = TestBib.createArray(sourceMarc.length);
            setup.add(sourceBib);
            
            List list = new ArrayList();
            for(int i = 0; i < sourceMarc.length; i++) {
                // Each source bib is loaded by primary key, given its tagged record and saved with
                // EJBHelper.update, whose returned entity replaces bm. The bib IDs are collected
                // in the same order for the merge.
                BibMaster bm = BibMaster.findByPrimaryKey(sourceBib[i].getBibID());
                bm.updateMARCData(sourceMarc[i]);
                bm = EJBHelper.update(bm);
                list.add(sourceBib[i].getBibID());
            }

            bean.mergeBibsIndividualTransactions(targetBib.getBibID(), list);
            
            BibMaster bm = BibMaster.findByPrimaryKey(targetBib.getBibID());
            BibMarc revisedMarc = bm.retrieveMARCData();
            List revisedLocalTags = revisedMarc.getAllTags(BibMarc.LOCAL_TAGS_TO_MERGE);
            assertEquals("Wring number of tags", BibMarc.LOCAL_TAGS_TO_MERGE.length, revisedLocalTags.size());
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Mirror of the previous test: the target already carries one tag per LOCAL_TAGS_TO_MERGE
     * entry and the five sources carry none. The merge must keep the target's own local tags,
     * leaving the count unchanged.
     */
    public void testMergeIncludesTargetLocalTags() throws Exception
    {
        BibMarc targetMarc = new BibMarc();
        targetMarc.setCharacterCodingScheme(' ');
        
        try {
            setup.trackAdds();
            
            BibMarc bibMarc = new BibMarc();
            bibMarc.setCharacterCodingScheme(' ');
            for(int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++) {
                SubfieldTag tag = bibMarc.createSubfieldTag(BibMarc.LOCAL_TAGS_TO_MERGE[x], '1', '2');
                Subfield sub = new Subfield('a', " BS data, ");
                tag.addSubfield(sub);
                targetMarc.addTag(tag);
            }

            TestBib targetBib = new TestBib();
            setup.add(targetBib);
            // The tags are attached after setup.add has stored the target bib, by loading its
            // entity, replacing its MARC data and saving it.
            BibMaster bm = BibMaster.findByPrimaryKey(targetBib.getBibID());
            bm.updateMARCData(targetMarc);
            bm = EJBHelper.update(bm);

            TestBib [] sourceBib = TestBib.createArray(5);
            setup.add(sourceBib);
            
            List list = new ArrayList();
            for(int i = 0; i < sourceBib.length; i++) {
                list.add(sourceBib[i].getBibID());
            }

            bean.mergeBibsIndividualTransactions(targetBib.getBibID(), list);
            
            bm = BibMaster.findByPrimaryKey(targetBib.getBibID());
            BibMarc revisedMarc = bm.retrieveMARCData();
            List revisedLocalTags = revisedMarc.getAllTags(BibMarc.LOCAL_TAGS_TO_MERGE);
            assertEquals("Wring number of tags", BibMarc.LOCAL_TAGS_TO_MERGE.length, revisedLocalTags.size());
        }
        finally {
            setup.removeAdds();
        }
    }
    
    
    /**
     * Checks site-specific subject tags 690 to 699 across three library sites. The target has an
     * Umm subject for each tag on site 0, and each source i has both an Umm and a Duh subject for
     * each tag on site i.
     */
    public void testMergeIncludesInferiorSiteSpecificSubjectTags() throws Exception
    {
        TestSiteLibrary [] libSite = TestSiteLibrary.createArray(3);
        try {
            setup.trackAdds();
            setup.add(libSite);
            
            TestBib target = new TestBib();
            // The range 690 to 699 covers ten tag numbers, which is the factor 10 in the count
            // assertion after the merge.
            for(int i = 690; i < 700; i++) {
                target.addSiteSpecificSubject(i, libSite[0], "Umm" + i);
            }
            setup.add(target, libSite[0]);
            
            List list = new ArrayList();
            TestBib [] source = TestBib.createArray(3);
            for(int i = 0; i < source.length; i++) {
                for(int j = 690; j < 700; j++) {
                    source[i].addSiteSpecificSubject(j, libSite[i], "Umm" + j);
                    source[i].addSiteSpecificSubject(j, libSite[i], "Duh" + j);
                }
                setup.add(source[i], libSite[i]);
                list.add(source[i].getBibID());
            }
            
            bean.mergeBibsIndividualTransactions(target.getBibID(), list);

            BibMaster bm = BibMaster.findByPrimaryKey(target.getBibID());
            BibMarc revisedMarc = bm.retrieveMARCData();

            List tagList = revisedMarc.getAllTags(BibMarc.LOCAL_TAGS_TO_MERGE);
            // Expected 3 * 10 * 2 = 60: three sites, ten tag numbers, two subjects each. The raw
            // inputs total 70, because the target adds its own ten Umm subjects on site 0. Those
            // entries must therefore coincide with source 0's identical ones rather than add to
            // them.
            assertEquals("Wrong number of local tags", libSite.length * 10 * 2, tagList.size());
            
            for(int i = 690; i < 700; i++) {
                List tags = revisedMarc.getAllTags(i);
                // For each tag number: 3 sites times the two subjects, Umm and Duh, gives 6.
                assertEquals("Wrong number of tags", 6, tags.size());
                
                // Flags indexed by site position 0 to 2 record which site and subject pairs were
                // seen. Every flag must be true once the tags for this number have been scanned.
                boolean [] ummFound = new boolean[3];
                boolean [] duhFound = new boolean[3];
                Iterator iter = tags.iterator();
                while(iter.hasNext())
                {
                    BibSubfieldTag element = (BibSubfieldTag) iter.next();
                    String data = element.getSubfield('5').getData();
                    //data should look like this: Destiny(14098207)
                    data = data.replaceAll("Destiny\\(", "");
                    data = data.replaceAll("\\)", "");
                    // The site position is the ID in subfield 5 minus the first site's ID. With
                    // site IDs 500, 501 and 502, Destiny(502) gives 2. The index stays within 0 to
                    // 2 only when the three library site IDs are consecutive in creation order.
                    int siteIndex = Integer.parseInt(data) - libSite[0].getSiteID().intValue();
                    
                    // Subfield a holds the subject text, which tells Umm from Duh for the current
                    // tag number. Any other text sets no flag.
                    if(element.getSubfield('a').getData().equals("Duh" + i)) {
                        duhFound[siteIndex] = true;
                    }
                    else if(element.getSubfield('a').getData().equals("Umm" + i)) {
                        ummFound[siteIndex] = true;
                    }
                }
                
                for(int j = 0; j < libSite.length; j++) {
                    assertTrue("Umm" + i + " not set for site " + j, ummFound[j]);
                    assertTrue("Dyh" + i + " not set for site " + j, duhFound[j]);
                }

            }
        }
        finally {
            setup.removeAdds();
        }

    }    
    
    /**
     * Checks that a transfer item referring to a merged textbook bib is repointed. bib1's copy is
     * on a transfer from site 0 to site 1, and bib1 is merged into bib2. The single unreceived
     * item must then carry bib2's ID.
     */
    public void testMergeBibUpdatesBibIDOnTransfers() throws Exception
    {
        try {
            setup.trackAdds();
            TestSiteTextbook [] site = TestSiteTextbook.createArray(2);
            setup.add(site);
            
            TestTextbookBibAndCopy bib1 = new TestTextbookBibAndCopy();
            // Both textbook bibs and their copies live on site 0, the transfer's source site.
            setup.add(bib1, site[0]);
            
            TestTextbookBibAndCopy bib2 = new TestTextbookBibAndCopy();
            setup.add(bib2, site[0]);

            TestTransfer transfer = TestTransfer.getInstance(1);
            transfer.setFromSiteID(site[0].getSiteID());
            transfer.setToSiteID(site[1].getSiteID());
            transfer.addTransferItems(bib1.getTestCopy());
            
            setup.add(transfer, site[0]);
            
            List bibsToMerge = new ArrayList();
            bibsToMerge.add(bib1.getBibID());
            
            bean.mergeBibsIndividualTransactions(bib2.getBibID(), bibsToMerge);
            
            // Items are looked up by transfer ID, so a count of 1 also shows that the merge
            // neither added nor removed unreceived items on this transfer.
            Collection<TransferItems> items = TransferItems.findByTransferIDNotReceived(transfer.getTransferID());
            assertEquals(1, items.size());
            
            assertEquals(bib2.getBibID(), items.iterator().next().getBibID());
        }
        finally{
            setup.removeAdds();
        }
    }
    
    /**
     * Checks that a transfer request for a merged textbook bib is repointed to the surviving bib.
     * The merge must also leave exactly one request for that bib, not a duplicate.
     */
    public void testTransferRequestBibIDChangesOnBibMerge() throws Exception {
        try {
            setup.trackAdds();
            
            TestTextbookBibAndCopies tbAndCopies = TestTextbookBibAndCopies.create(3);
            tbAndCopies.bib.setTitle("A Title");
            TestTextbookBibAndCopy bestTB = new TestTextbookBibAndCopy("Best Title");
            
            TestSiteTextbook tbSite = new TestSiteTextbook("TBSite");
            
            setup.add(tbSite);
            setup.add(tbAndCopies, tbSite);
            setup.add(bestTB, tbSite);
            
            // The request is made for the fixture's current site rather than tbSite, for
            // tbAndCopies' bib, with that site's administrator as the user.
            TestTransferRequest request = TestTransferRequest.getInstance(
                    setup.getSiteID(), tbAndCopies.getBibID(), new Long(1),
                    TimestampHelper.getNow(), TestPatron.getSiteAdmin(
                    setup.getSiteID()).getUserID());
            
            setup.add(request, setup.getSiteID());
            
            List bibsToMerge = new ArrayList();
            bibsToMerge.add(tbAndCopies.getBibID());
            
            bean.mergeBibsIndividualTransactions(bestTB.getBibID(), bibsToMerge);
            
            TransferRequest tr = TransferRequest.findByPrimaryKey(request.getTransferRequestID());
            assertEquals("wrong bibid", bestTB.getBibID(), tr.getBibID());
            
            // also make sure there isn't another transaction request that has the same
            // info!
            String sql = "SELECT COUNT(*) FROM TransferRequest WHERE BibID = "
                    + bestTB.getBibID();
            
            // Counting every row with the survivor's BibID catches a duplicate request that the
            // finder lookup above would not reveal. bestTB has no request of its own in this test,
            // so any count above 1 means a copy was made.
            long transferReqCount = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("wrong number of transfer requests, should be 1", 1, transferReqCount);
        }
        finally {
            setup.removeAdds();
        }
    }


    /**
     * Configures logging before handing this class's name to DestinyTestRunner.
     */
    public static void main( String[] args )
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { BibMasterSessionDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // newSuite has just been built and is empty, so countTestCases() is 0.
        // getSpecificTestMethods is therefore used whether or not the test_type property is set.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if ((testType != null) ||
                (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(BibMasterSessionDPOTest.class);
        }
        // Storing the EntityTestSetup wrapper in the static field gives every test its shared
        // fixture. The wrapper is returned in place of the bare suite.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
