package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestBibDocumentJoin;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests BibMasterSessionBean.mergeBibsIndividualTransactions against the database through the
 * shared setup. Each test removes its rows in finally, so one failure does not leave data behind
 * for the next.
 */
public final class BibMasterSessionTest extends DestinyTestCase
{
    private static EntityTestSetup setup = null;
    private BibMasterSessionBean bean = null;

    
    public void testMergeWithTextbookContainingSupplements() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        TestTextbook bibResourceKit = new TestTextbook();
        TestTextbook bibTeachersEdition = new TestTextbook();
        try
        {
            setup.add(bibBest);
            
            // The teacher's edition and resource kit are attached as supplements of bibNotSoGood.
            // Only bibNotSoGood is merged, so their parent must be re-pointed.
            setup.addTextbookAndTeachersEditionAndResourceKit
                (siteID, bibNotSoGood, bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.ID);

            // First argument is the bib that survives; the list holds IDs of bibs to fold into it.
            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);
            
            BibMaster bibMaster;
            bibMaster = BibMaster.findByPrimaryKey(bibTeachersEdition.ID);
            assertEquals("Teachers Edition should be moved to best bib", 
                            bibBest.ID, 
                            bibMaster.getBibTextbook().getParentBibID());
            
            bibMaster = BibMaster.findByPrimaryKey(bibResourceKit.ID);
            assertEquals("Resource Kit should be moved to best bib", 
                            bibBest.ID, 
                            bibMaster.getBibTextbook().getParentBibID()); 
        }
        finally
        {
            // Both bibs are removed with their supplements, so the supplements are cleaned up
            // under whichever parent they hang when an assertion fails.
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }
        
    }

    
    public void testMergeWithAssetsContainingSupplements() throws Exception
    {
        Long siteID = setup.getSiteID();
        TestAsset bibBest = TestAsset.getInstance();
        TestAsset bibNotSoGood = TestAsset.getInstance();
        TestAsset bibResourceKit = TestAsset.getInstance();
        TestAsset bibTeachersEdition = TestAsset.getInstance();
        try
        {
            setup.add(bibBest);
            
            setup.addTextbookAndTeachersEditionAndResourceKit
                (siteID, bibNotSoGood, bibTeachersEdition, bibResourceKit);

            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);
            
            BibMaster bibMaster;
            bibMaster = BibMaster.findByPrimaryKey(bibTeachersEdition.getBibID());
            // Same check as the textbook case, but read through the asset side of the bib.
            assertEquals("Teachers Edition should be moved to best bib", 
                            bibBest.getBibID(), 
                            bibMaster.getBibAsset().getParentBibID());
            
            bibMaster = BibMaster.findByPrimaryKey(bibResourceKit.getBibID());
            assertEquals("Resource Kit should be moved to best bib", 
                            bibBest.getBibID(), 
                            bibMaster.getBibAsset().getParentBibID()); 
        }
        finally
        {
            setup.removeAssetAndSupplements(bibNotSoGood);
            setup.removeAssetAndSupplements(bibBest);
        }
        
    }
    
    
    public void testMergeResourcesWithDigitalContent() throws Exception
    {
        try
        {
            // Everything added after trackAdds is removed by removeAdds in finally, even when the
            // test fails.
            setup.trackAdds();
            TestAsset bibBest = TestAsset.getInstance();
            setup.add(bibBest);

            TestAsset bibNotSoGood = TestAsset.getInstance();
            setup.add(bibNotSoGood);
            
            // The document is joined to the bib being merged away, so the merge must move the
            // join.
            TestBibDocumentJoin doc = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            setup.add(doc);
            
            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);

            // verify
            doc.reloadFromEntity();
            assertEquals("should be new bibID", bibBest.getBibID(), doc.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    
    public void testMergeResourcesWithDigitalContent_DuplicateName() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestAsset bibBest = TestAsset.getInstance();
            setup.add(bibBest);
            
            // The best bib already owns a document named "docDupe", so moving doc onto it must
            // cause a rename.
            TestBibDocumentJoin docDupe = TestBibDocumentJoin.getInstance(bibBest.getBibID());
            docDupe.setDocName("docDupe");
            setup.add(docDupe);

            TestAsset bibNotSoGood = TestAsset.getInstance();
            setup.add(bibNotSoGood);
            
            TestBibDocumentJoin doc = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            doc.setDocName("docDupe");
            setup.add(doc);
                        
            TestBibDocumentJoin doc2 = TestBibDocumentJoin.getInstance(bibNotSoGood.getBibID());
            doc2.setDocName("docDupe2");
            setup.add(doc2);
            
            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.getBibID());

            bean.mergeBibsIndividualTransactions(bibBest.getBibID(), bibsToMerge);
            
            // verify
            doc.reloadFromEntity();
            assertEquals("should be new bibID", bibBest.getBibID(), doc.getBibID());
            // The merged doc's name clashes with "docDupe" already on the best bib, and "docDupe2"
            // arrives with doc2, so the first free suffix is 3 ("docDupe3"). doc2 keeps its name
            // because nothing on the best bib uses it.
            assertEquals("name should be renamed", "docDupe3", doc.getDocName());
            
            doc2.reloadFromEntity();
            assertEquals("should be new bibID", bibBest.getBibID(), doc2.getBibID());
            assertEquals("name should not be renamed", "docDupe2", doc2.getDocName());
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    
    public void testMergeWithTextbookContainingCoverImages() throws Exception
    {
        TestTextbook bibBest = new TestTextbook();
        TestTextbook bibNotSoGood = new TestTextbook();
        
        String UTIL_MARC_DATA = "com/lanvalix/fsc/destiny/util/marc/data/";
        String dataFile = DestinyFileHelper.locateResource(this.getClass(), UTIL_MARC_DATA + "testthumb.gif");
        File fp = new File(URLHelper.getTextbookPictureBasePath());
        
        // The picture directory may not exist on a fresh machine. Create it so the copy below has
        // a target.
        if (!fp.exists())
        {
            fp.mkdirs();
        }
        
        try
        {
            FileHelper.copyFile(dataFile, URLHelper.getTextbookPictureBasePath() + "testthumb.gif");
            setup.add(bibBest);
            setup.add(bibNotSoGood);
            
            // set coverimage
            BibMaster bm = BibMaster.findByPrimaryKey(bibNotSoGood.getBibID());
            bm.setImageFilename("testthumb.gif");
            // The image filename is persisted before the merge so the merge sees it. The returned
            // entity replaces the stale one.
            bm = (BibMaster) EJBHelper.update(bm);
            
            List bibsToMerge = new ArrayList(1);
            bibsToMerge.add(bibNotSoGood.ID);

            bean.mergeBibsIndividualTransactions(bibBest.ID, bibsToMerge);
            
            // The merged bib's cover image file is expected to be deleted by the merge.
            assertFalse(new File(URLHelper.getTextbookPictureBasePath() + "testthumb.gif").exists());
        }
        finally
        {
            // deleteNoThrow is used because a passing test has already removed the file, and
            // cleanup must not throw over that.
            FileHelper.deleteNoThrow(URLHelper.getTextbookPictureBasePath() + "testthumb.gif");
            setup.removeTextbookAndSupplements(bibNotSoGood);
            setup.removeTextbookAndSupplements(bibBest);
        }
    }
    
   
    public void testMergeWithQuizzes() throws Exception
    {
        // Used for direct counts against QuizBibMasterJoin, so the checks see the table rather
        // than cached entities.
        Connection conn = setup.getConnection();
        
        String isbn = RandomHelper.getISBN();
        String lccn = RandomHelper.getLCCN();
        // bestBib carries only the ISBN and bibToMove only the LCCN. Each FAB quiz below therefore
        // matches through exactly one bib's standard number. Random values keep them from matching
        // other rows in the database.
        TestBib bestBib = new TestBib();
        bestBib.isbn = isbn;
        TestBib bibToMove = new TestBib();
        bibToMove.lccn = lccn;
        
        // Sized to hold the three quizzes built below, in the same order.
        Long quizIDs[] = new Long[3];
        
        try
        {
            setup.trackAdds();
            setup.add(bestBib);
            setup.add(bibToMove);
            
            List bibsToMove = new ArrayList(1); 
            bibsToMove.add(bibToMove.ID); 
            
            // make three quizzes
            // quizzes[0] is a FAB quiz that matches the isbn of bestBib
            // quizzes[1] is a FAB quiz that applies to bibToMove
            // quizzes[2] is a local quiz that applies to bibToMove
            TestQuiz[] quizzes = { TestQuiz.makeFABQuiz(1, new StandardNumber[]{ new ISBN(isbn) } ),
                                   TestQuiz.makeFABQuiz(1, new StandardNumber[]{ new LCCN(lccn) } ),
                                   TestQuiz.makeUserQuiz(1, "UD", 100, 100, "Something", bibToMove.author, 
                                                    bibToMove.getTitle(), bibToMove.getBibID()) };
            
            setup.add(quizzes);
            
            for (int i=0; i<quizzes.length; i++)
            {
                quizIDs[i] = quizzes[i].getQuizID();
            }
            
            long count;
            
            // make sure exactly one bib matches the first quiz.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0]); 
            // Only bestBib has the ISBN, so the ISBN-matched quiz has exactly one join row.
            assertEquals("Matches both bibs", 1, count);

            // make sure bibToMove matches the second quiz
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1] + 
                                              " AND bibID = " + bibToMove.ID); 
            assertEquals("Matches the bibToMove", 1, count);
            
            // make sure bibToMove matches the third quiz
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[2] + 
                                              " AND bibID = " + bibToMove.ID); 
            assertEquals("Matches the bibToMove", 1, count);
            
            bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMove);

            // make sure the quiz joins for the deleted bib are deleted
            count = DbUtilCommon.getQueryCount(conn, 
                               "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bibToMove.ID);
            // No join row may remain for the merged bib, whichever way each quiz was handled.
            assertEquals("Quiz join was deleted", 0, count);
            
            // make sure that the quiz for the first isbn of the bib still match.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0] +
                                              " AND bibID = " + bestBib.ID); 
            assertEquals("Should still match the best bib on isbn", 1, count);

            // quiz[1] was associated to a another lccn of the other bib, it should have been deleted
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1] + 
                                              " AND bibID = " + bestBib.ID); 
            // The LCCN-matched FAB quiz is not carried over, because bestBib has no such LCCN. Its
            // join is removed, not re-pointed.
            assertEquals("Should not match the best bib on lccn", 0, count);

            // make sure the two quizzes match the best bib.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE bibID = " + bestBib.ID); 
            // Expected after the merge: the ISBN quiz (quizIDs[0]) plus the reattached local quiz
            // (quizIDs[2]), giving 2.
            assertEquals("Should now be 3 quizzes that match the best bib", 2, count);
            
            // make sure the quiz for the first isbn of the bib still match.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[0]); 
            assertEquals("Quiz join was deleted", 1, count);

            // quiz[1] was associated to a another lccn of the deleted bib, it should also be deleted
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[1]); 
            assertEquals("Quiz join was not deleted", 0, count);
            
            // local quiz for the merged bib, should be reattached to the best bib.
            count = DbUtilCommon.
                            getQueryCount(conn, "SELECT count(*) FROM QuizBibMasterJoin WHERE quizID = " + quizIDs[2]); 
            // The local quiz keeps exactly one join, now to bestBib instead of bibToMove.
            assertEquals("Quiz join was deleted", 1, count);
            
        }
        finally
        {
            setup.removeAdds();
        }  
    }
    
    
    /*
     * User quizzes are local and merge down to site specific entries.
     * Dup quizzes merge should be aware of site, they should be deleted if they match
     * the site and bib of another quiz.
     * 
     */
    public void testMergeBibsDedupesIdenticalUserQuizzes() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestBib bibToMerge = new TestBib();
            setup.add(bibToMerge);
            
            TestBib bestBib = new TestBib();
            setup.add(bestBib);            

            // A user quiz counts as a duplicate only when service type, points, reading level,
            // quiz number and interest level all match, on the same site.
            int DUP_SERVICE_TYPE = 1;
            int DUP_POINTS = 120;
            int DUP_READING_LEVEL = 1260;
            String DUP_INTERESET_LEVEL = "IL12345";
            String DUP_QUIZ_NUMBER = "Q12345";
            
            // User quizz
            //---------------------------------------------------------------------
            TestQuiz bestQuiz = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bestBib);
            bestQuiz.setPoints(DUP_POINTS);
            bestQuiz.setReadingLevel(DUP_READING_LEVEL);
            bestQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            bestQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(bestQuiz);

            // FAB Quiz that duplicates the user quiz data
            //---------------------------------------------------------------------
            TestQuiz fabQuiz = TestQuiz.makeFABQuiz(2, bestBib);
            fabQuiz.setPoints(DUP_POINTS);
            fabQuiz.setReadingLevel(DUP_READING_LEVEL);
            fabQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            fabQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(fabQuiz);
            
            // dedupedQuiz duplicates bestQuiz and is expected to get deleted;
            // localQuizMatchesFABQuiz is expected to remain
            //---------------------------------------------------------------------
            TestQuiz dedupedQuiz = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge); 
            dedupedQuiz.setPoints(DUP_POINTS);
            dedupedQuiz.setReadingLevel(DUP_READING_LEVEL);
            dedupedQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            dedupedQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(dedupedQuiz);
            
            // This has the same service type (2) and values as fabQuiz but is a user quiz. The
            // test expects it to survive, so matching a FAB quiz alone does not count as a
            // duplicate.
            TestQuiz localQuizMatchesFABQuiz = TestQuiz.makeUserQuiz(2, bibToMerge);
            localQuizMatchesFABQuiz.setPoints(DUP_POINTS);
            localQuizMatchesFABQuiz.setReadingLevel(DUP_READING_LEVEL);
            localQuizMatchesFABQuiz.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizMatchesFABQuiz.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizMatchesFABQuiz);
            
            // We expect these to be moved to the best bib when the bibs are merged
            //---------------------------------------------------------------------
            TestQuiz localQuizDiffPoints = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffPoints.setPoints(69);
            localQuizDiffPoints.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffPoints.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffPoints.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffPoints);            

            TestQuiz localQuizDiffReadingLevel = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffReadingLevel.setPoints(DUP_POINTS);
            localQuizDiffReadingLevel.setReadingLevel(69);
            localQuizDiffReadingLevel.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffReadingLevel.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffReadingLevel);            
            
            TestQuiz localQuizDiffQuizNumber = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffQuizNumber.setPoints(DUP_POINTS);
            localQuizDiffQuizNumber.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffQuizNumber.setQuizNumber("69");
            localQuizDiffQuizNumber.setInterestLevel(DUP_INTERESET_LEVEL);
            setup.add(localQuizDiffQuizNumber);            

            TestQuiz localQuizDiffInterestLevel = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge);
            localQuizDiffInterestLevel.setPoints(DUP_POINTS);
            localQuizDiffInterestLevel.setReadingLevel(DUP_READING_LEVEL);
            localQuizDiffInterestLevel.setQuizNumber(DUP_QUIZ_NUMBER);
            localQuizDiffInterestLevel.setInterestLevel("69");
            setup.add(localQuizDiffInterestLevel);
            
            // This quiz has been attached to a different site so it should not be deleted
            //---------------------------------------------------------------------
            TestSite site = new TestSite();
            setup.add(site);
            // Attaching the second site to bibToMerge lets a quiz exist for that site on this bib.
            // Otherwise the per-site check below would have nothing to find.
            TestBibHelper.attachSiteToBib(site, bibToMerge);
            
            TestQuiz dupQuizDiffSite = TestQuiz.makeUserQuiz(DUP_SERVICE_TYPE, bibToMerge); 
            dupQuizDiffSite.setPoints(DUP_POINTS);
            dupQuizDiffSite.setReadingLevel(DUP_READING_LEVEL);
            dupQuizDiffSite.setQuizNumber(DUP_QUIZ_NUMBER);
            // dupQuizDiffSite is added under the second site. So after the merge it should be
            // visible for that site and never for the main site, which is why it appears in both
            // lists below.
            setup.add(dupQuizDiffSite, site);

            // merge the bibs
            List<Long> bibsToMove = new ArrayList<Long>();
            bibsToMove.add(bibToMerge.getBibID());
            
            bean.mergeBibsIndividualTransactions(bestBib.getBibID(), bibsToMove);
        
            // verify expected quizs do exists
            Object[][] quizShouldExist = 
            { 
                {setup.getSiteID(), bestQuiz.getQuizID(), "bestQuiz"},
                {setup.getSiteID(), fabQuiz.getQuizID(), "fabQuiz"}, 
                {setup.getSiteID(), localQuizMatchesFABQuiz.getQuizID(), "localQuizMatchesFABQuiz"}, 
                {setup.getSiteID(), localQuizDiffPoints.getQuizID(), "localQuizDiffPoints"}, 
                {setup.getSiteID(), localQuizDiffReadingLevel.getQuizID(), "localQuizDiffReadingLevel"},
                {setup.getSiteID(), localQuizDiffQuizNumber.getQuizID(), "localQuizDiffQuizNumber"},
                {setup.getSiteID(), localQuizDiffInterestLevel.getQuizID(), "localQuizDiffInterestLevel"},
                {site.getSiteID(), dupQuizDiffSite.getQuizID(), "dupQuizDiffSite"}
            };
            
            for (int i=0; i<quizShouldExist.length; i++)
            {
                // Each row must appear exactly once in QuizBibBySiteView for its own site, its own
                // quiz and the best bib ID. A second join for the same quiz would fail this just
                // as a missing one would.
                assertEquals("Quiz " + quizShouldExist[i][2] + " with site " + quizShouldExist[i][0] + " and id " + quizShouldExist[i][1] + " should exist", 1,
                    DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                        + " WHERE SiteID = " + quizShouldExist[i][0] + 
                        " AND QuizID = " + quizShouldExist[i][1] + 
                        " AND BibID = " + bestBib.getBibID()));
            }

            //verify expected quizs no longer exist
            Object[][] quizShouldNotExist = 
            { 
                {setup.getSiteID(), dedupedQuiz.getQuizID(), "dedupedQuiz"},
                {setup.getSiteID(), dupQuizDiffSite.getQuizID(), "dupQuizDiffSite"}
            };
            
            for (int i=0; i<quizShouldNotExist.length; i++)
            {
                assertEquals("Quiz " + quizShouldNotExist[i][2] + " with site " + quizShouldNotExist[i][0] + " and id " + quizShouldNotExist[i][1] + " should not exist", 0,
                    DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                        + " WHERE SiteID = " + quizShouldNotExist[i][0] + 
                        " AND QuizID = " + quizShouldNotExist[i][1] + 
                        " AND BibID = " + bestBib.getBibID()));
            }    
            
            // Nothing in the view may still point at the merged bib ID.
            assertEquals("There shouldn't be any quizzes for the merged bibID", 0,
                DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizBibBySiteView "
                     + "WHERE BibID = " + bibToMerge.getBibID()));
        }
        finally
        {
            setup.removeAdds(); 
        }    
    }
    
    
    /*
     * Ensure that when two bibs on a MyLists are merged, they are properly merged for all users involved
     */
    public void testMergeBibsOnMyListRefreshedTheBestTitle() throws Exception
    {
        TestBib mergedBib = new TestBib();
        mergedBib.title = "Math One";
                
        TestBib bestBib = new TestBib();
        bestBib.title = "Math 1";
        
        // Two users of different types, each with their own list, so the merge is checked across
        // users.
        TestDistrictUser cat = TestDistrictUser.createCat();
        TestDistrictUser cat2 = TestDistrictUser.createTxt();
               
        try
        {
            setup.trackAdds();
            setup.add(bestBib);
            setup.add(mergedBib);
            
            setup.add(cat);
            setup.add(cat2);
            
            TestMyList myList = TestMyList.getInstance(cat.getUserID());
            TestMyList myList2 = TestMyList.getInstance(cat2.getUserID());
            myList.addBibToMyList(mergedBib);
            myList2.addBibToMyList(mergedBib);
            // myList2 holds both bibs. After the merge it should hold the best bib once, not
            // twice.
            myList2.addBibToMyList(bestBib);
            
            setup.add(myList);
            setup.add(myList2);
           
            ArrayList mergedList = new ArrayList();
            mergedList.add(mergedBib.getBibID());
               
            bean.mergeBibsIndividualTransactions(bestBib.ID, mergedList);
              
            long myListCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) "
                + " FROM MYLISTDETAIL "
                + " WHERE LISTID = " + myList.getListID() +
                " AND BibID = " + bestBib.getBibID());
            
            myListCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) "
                    + " FROM MYLISTDETAIL "
                    + " WHERE LISTID = " + myList2.getListID() +
                    " AND BibID = " + bestBib.getBibID());
            // One row means the merged entry was folded into the existing best-bib entry on the
            // list.
            assertEquals("expected to refreshed the booklist", 1, myListCount);
        }
        finally
        {
            setup.removeAdds();
        }
    }

}
