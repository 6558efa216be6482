/*
 * Exercises the QuizData entity against a live database. The tests cover creating, updating and
 * removing quizzes, the QuizHeadings rows built from a quiz's standard numbers and title/author,
 * the QuizBibMasterJoin rows that tie quizzes to bib records, and the QuizSiteJoin rows that tie
 * them to sites. They also cover the QuizBibBySiteView view and the 526-tag helpers in
 * QuizDataSpecs. Every test reaches the database through the static EntityTestSetup in setup,
 * which suite() builds and wraps around the chosen test methods, so suite() must run before any
 * test body. Fixtures added after setup.trackAdds() are undone by setup.removeAdds() in a finally
 * block, while entities made directly through QuizData.create or BibMaster.createBibMaster are
 * removed by hand. Many assertions count rows with concatenated COUNT(*) queries, and several
 * count across a whole table or the whole view, so they expect no other rows of that kind in the
 * database.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestQuizHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag526;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag526Test;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class QuizDataTest extends DestinyTestCase
    {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared fixture for every test method: it supplies the connection, the default site ID, the
     * site short names and the add, trackAdds and removeAdds helpers. It is assigned only in
     * suite(), so it stays null, and the first setup call fails, when a test method runs without
     * going through suite().
     */
    private static EntityTestSetup setup = null;



    public QuizDataTest (String Name_)
        {
        super(Name_);
        }


    @Override
    public void setUp()
            throws Exception {
        super.setUp();
        }

    @Override
    public void tearDown()
            throws Exception {
        super.tearDown();
        }



    /**
     * Creates a quiz from a headings VO at site 0 and checks each stored field against the VO. It
     * then removes the quiz and proves the removal by requiring findByPrimaryKey to throw
     * FinderException. Points and reading level are compared as floats with zero tolerance, so 20
     * and 43 must read back exactly.
     */
    public void testCreateAndRemoveFABQuiz()
            throws Exception
        {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();

        qdhValue.setAuthor("Sample, Alex");
        qdhValue.setInterestLevel("O'Malley's Nursery School");
        qdhValue.setPoints(20);
        qdhValue.setQuizNumber("1003");
        qdhValue.setReadingLevel(43);
        qdhValue.setSiteID(new Long(0));
        qdhValue.setServiceType(1);
        qdhValue.setTitle("Building a QuizDataSpecs object: Volume " + RandomHelper.getDigitOfPI());

        try
            {
            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            assertEquals("Author", qdhValue.getAuthor(), qd.getAuthor());
            assertEquals("Title", qdhValue.getTitle(), qd.getTitle());
            assertEquals("Point level", qdhValue.getPoints(), qd.getPoints(), 0.0F);
            assertEquals("Interest Level", qdhValue.getInterestLevel(), qd.getInterestLevel());
            assertEquals("Reading level", qdhValue.getReadingLevel(), qd.getReadingLevel(), 0.0F);
            assertEquals("ServiceType", qdhValue.getServiceType(), qd.getServiceType());
            assertEquals("Quiz #", qdhValue.getQuizNumber(), qd.getQuizNumber());
            // The VO's site ID is 0, and for that site the test expects no QuizSiteJoin row at
            // all, so the count for the new quiz ID must come out as 0.
            assertEquals("Site ID", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizSiteJoin WHERE QuizID = " + qd.getQuizID()));

            // The remove sits inside the try so that the FinderException check below runs against
            // a deleted row. The finally block repeats the remove only as cleanup for runs where
            // an assertion failed before this point.
            qd.remove();

            try
                {
                QuizData.findByPrimaryKey(quizID);
                fail("QuizData should have been removed");
                }
            catch (FinderException ex)
                {
                //ok
                }
            }
        finally
            {
            // After a successful remove above, this second remove throws. If create failed, qd is
            // still null and remove throws NullPointerException. Both are swallowed so cleanup
            // cannot replace the real failure with its own exception.
            try
                {
                qd.remove();
                }
            catch (Exception ex)
                {
                //ok
                }
            }
        }
    /**
     * Puts an ISBN, an LCCN and an ISSN into the VO that the test treats as invalid, and expects
     * create to succeed anyway. It also expects no QuizHeadings row for tags 10, 20 or 22, which
     * are the tags the heading tests below use for LCCN, ISBN and ISSN.
     */
    public void testCreateAndRemoveFABQuizWithInvalidStandardNumbers()
            throws Exception
        {
        QuizData qd = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();

        qdhValue.setAuthor("Sample, Alex");
        qdhValue.setInterestLevel("O'Malley's Nursery School");
        qdhValue.setPoints(20);
        qdhValue.setQuizNumber("1003");
        qdhValue.setReadingLevel(43);
        qdhValue.setSiteID(new Long(0));
        qdhValue.setServiceType(1);
        qdhValue.setTitle("Building a QuizDataSpecs object: Volume " + RandomHelper.getDigitOfPI());
        ISBN invalidISBN = new ISBN("00001");
        qdhValue.addStandardNumber(invalidISBN);
        LCCN invalidLCCN = new LCCN("00000");
        qdhValue.addStandardNumber(invalidLCCN);
        ISSN invalidISSN = new ISSN("00002");
        qdhValue.addStandardNumber(invalidISSN);
        try
            {
            // The quiz is still created; only the unusable standard numbers are dropped, which the
            // tag-limited count below checks.
            qd = QuizData.create(qdhValue);

            assertEquals ("Should be no ISBN headings", 0,
                    DbUtil.getQueryCount(setup.getConnection(), 
				"SELECT COUNT(*) FROM quizheadings WHERE quizID = " + qd.getQuizID() + 
				" AND TagNumber IN (10, 20, 22)"));
            }
        finally
            {
            try
                {
                qd.remove();
                }
            catch (Exception ex)
                {
                //ok
                }
            }
        }

    /**
     * An ARE site with both services switched on, a bib, and a master quiz of service type 2 at
     * site 0 that shares the bib's ISBN. findBySiteAndBib must return nothing for that site and
     * bib, so an unowned master quiz of service type 2 stays hidden here. Compare
     * testFindMasterQuizByBib, where a similar site does get master quizzes back.
     */
    public void testCannotSeeRCQuizIfNotOwnedAtARESite() throws Exception {

        try {
            // trackAdds starts recording, so the site, bib and quiz added below are all deleted by
            // removeAdds in the finally block.
            setup.trackAdds();
            // ARE library site
            TestSite areSite = new TestSite();
            areSite.setAllowAREnterprise(Boolean.TRUE);
            areSite.setAllowRPSSearch(Boolean.TRUE);
            areSite.setUseAcceleratedReader(Boolean.TRUE);
            areSite.setUseReadingCounts(Boolean.TRUE);
            setup.add(areSite);

            TestBib bib = new TestBib();
            setup.add(bib);

            // master quiz  (FAB)
            TestQuiz masterQuiz =  TestQuiz.makeFABQuiz(2L,
                    new StandardNumber[] {new ISBN(bib.isbn)});
            // Site 0 is where master quizzes are placed; passing it keeps the quiz from being
            // owned by areSite, which is the condition under test.
            setup.add(masterQuiz, new Long(0));


            Collection coll = QuizData.findBySiteAndBib(areSite.getSiteID(), bib.getBibID());
            assertEquals("RC should not be returned", 0, coll.size());
            
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Builds a local quiz from a plain QuizDataVO and attaches it to a bib and the setup site
     * through the three-argument create. Unlike the site-0 case above, exactly one QuizSiteJoin
     * row must exist for this quiz and this site.
     */
    public void testCreateAndRemoveUserQuiz()
            throws Exception {
        QuizData qd = null;
        Long quizID = null;
        QuizDataVO qdValue = QuizData.getBlankVO();
        Long siteID = setup.getSiteID();

        qdValue.setAuthor("Sample, Alex");
        qdValue.setInterestLevel("O'Malley's Nursery School");
        qdValue.setPoints(20);
        qdValue.setQuizNumber("1003");
        qdValue.setReadingLevel(43);
        qdValue.setServiceType(1);
        qdValue.setTitle("Building a QuizDataSpecs object: Volume " + RandomHelper.getDigitOfPI());
        qdValue.setLocalQuiz(true);
        try {
            // Only the TestBib is recorded by trackAdds. The quiz is created directly, so it needs
            // its own remove in the body and again in the finally block.
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            qd = QuizData.create(qdValue, bib.getBibID(), siteID);
            quizID = qd.getQuizID();

            assertEquals("Author", qdValue.getAuthor(), qd.getAuthor());
            assertEquals("Title", qdValue.getTitle(), qd.getTitle());
            assertEquals("Point level", qdValue.getPoints(), qd.getPoints(), 0.0F);
            assertEquals("Interest Level", qdValue.getInterestLevel(), qd.getInterestLevel());
            assertEquals("Reading level", qdValue.getReadingLevel(), qd.getReadingLevel(), 0.0F);
            assertEquals("ServiceType", qdValue.getServiceType(), qd.getServiceType());
            assertEquals("Quiz #", qdValue.getQuizNumber(), qd.getQuizNumber());
            // Worked count: one create with siteID set gives one QuizSiteJoin row for that quiz
            // and site, so the expected value is 1.
            assertEquals("Site ID", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM QuizSiteJoin WHERE QuizID = " + qd.getQuizID() + " AND siteID = " + siteID));
            
            qd.remove();
            try {
                QuizData.findByPrimaryKey(quizID);
                fail("QuizData should have been removed");
                } catch (FinderException ex) {
                    //ok
                    }
                } finally {
                    try {
                        // Throws after the successful remove above, or on a null qd if create
                        // failed; both cases are swallowed so that removeAdds below still runs.
                        qd.remove();
                        } catch (Exception ex) {
                            //ok
                    }
                    setup.removeAdds();
                }
        }

    /**
     * Checks how create stores standard numbers as QuizHeadings rows: one row per number, with tag
     * 20 for ISBN, 10 for LCCN and 22 for ISSN, each value normalized. For example, "1077-7199" is
     * stored as "10777199" with the hyphen dropped. "95-156543" becomes "   95156543", with three
     * leading spaces and no hyphen. The ISBN is compared in its getSortableExtended() form.
     */
    public void testCreateQuizHeadings()
            throws Exception
        {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        ISBN isbn = new ISBN("0-937175-59-5");
        String ISSN = "1077-7199";
        String NORMALIZED_ISSN = "10777199";
        String LCCN = "95-156543";
        String NORMALIZED_LCCN = "   95156543";

        try
            {
            qdhValue.addStandardNumber(isbn);
            // StandardNumberFactory.create picks the number type from the tag, so 22 yields the
            // ISSN and 10 the LCCN, matching the TagNumber values queried below.
            qdhValue.addStandardNumber(StandardNumberFactory.create(22, ISSN));
            qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));
            qdhValue.setAuthor("Sample, Alex");
            qdhValue.setInterestLevel("Nursery O'Malley School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle("Building a QuizDataSpecs object: Volume " + RandomHelper.getDigitOfPI());

            // getMatchFields is read and its first element fetched before create. Iterator.next()
            // on an empty collection throws NoSuchElementException, so this also requires the
            // three added numbers to produce at least one match field.
            Collection col = qdhValue.getMatchFields();
            col.iterator().next();

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            String sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID;
            // No title/author pair was added through addTitleAuthor, so only the three standard
            // numbers make heading rows and the expected count is 3.
            assertEquals("Check that we added all of the std numbers", 3,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // The ISBN is matched through getSortableExtended() rather than the hyphenated input,
            // because that is the form the heading row holds.
            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 20 + " AND TagData='" + isbn.getSortableExtended() + "'";
            assertEquals("Check that the ISBN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 10 + " AND TagData='" + NORMALIZED_LCCN + "'";
            assertEquals("Check that the LCCN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 22 + " AND TagData='" + NORMALIZED_ISSN + "'";
            assertEquals("Check that the ISSN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            }
        finally
            {
            EJBHelper.removeNoThrow(qd);
            }
        }

    /**
     * Runs the same heading checks as testCreateQuizHeadings, but with the quiz at site 0 and with
     * a bib at the setup site carrying the same ISBN, LCCN and ISSN. After the three heading
     * checks it counts the QuizBibMasterJoin rows for the quiz and expects exactly 1.
     */
    public void testSiteZeroDoesNotCreateQuizBibMasterJoins() throws Exception {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        ISBN isbn = new ISBN("0-937175-59-5");
        String ISSN = "1077-7199";
        String NORMALIZED_ISSN = "10777199";
        String LCCN = "95-156543";
        String NORMALIZED_LCCN = "   95156543";
        TestBibAndCopy bc = new TestBibAndCopy();


        try {
            bc.setIsbn("0-937175-59-5");
            bc.setLccn(LCCN);  // include some alternate standard numbers to come into play
            bc.setIssn(ISSN);  // include some alternate standard numbers to come into play
            
            // The bib goes to the setup site, not site 0, so the only link between it and the
            // site-0 quiz is the shared standard numbers.
            setup.add(bc, setup.getSiteID());


            qdhValue.addStandardNumber(isbn);
            qdhValue.addStandardNumber(StandardNumberFactory.create(22, ISSN));
            qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));
            qdhValue.setAuthor("Sample, Alex");
            qdhValue.setInterestLevel("Nursery O'Malley School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(new Long(0));
            qdhValue.setTitle("Building a QuizDataSpecs object: Volume " + RandomHelper.getDigitOfPI());

            Collection col = qdhValue.getMatchFields();
            col.iterator().next();

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            String sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID;
            // As in testCreateQuizHeadings, three numbers and no addTitleAuthor call give exactly
            // three heading rows, whatever site the quiz sits at.
            assertEquals("Check that we added all of the std numbers", 3,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 20 + " AND TagData='" + isbn.getSortableExtended() + "'";
            assertEquals("Check that the ISBN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 10 + " AND TagData='" + NORMALIZED_LCCN + "'";
            assertEquals("Check that the LCCN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID + " AND TagNumber=" + 22 + " AND TagData='" + NORMALIZED_ISSN + "'";
            assertEquals("Check that the ISSN was added", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID;
            assertEquals("Check that no joins were created", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

        } finally {
            EJBHelper.removeNoThrow(qd);
            // The bib fixture was added without trackAdds, so it is deleted explicitly here rather
            // than through removeAdds.
            EntityTestSetup.remove(bc);
        }
    }



    /**
     * Values that cannot form valid numbers must be skipped without failing create: "Jedi Knights"
     * as an LCCN, a 25-digit ISBN and letters as an ISSN. The quiz exists afterwards, but none of
     * its numbers produces a QuizHeadings row.
     */
    public void testSkipInvalidStandardNumbers() throws Exception
        {
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();

        qdhValue.setSiteID(setup.getSiteID());
        qdhValue.setTitle("ABC");
        qdhValue.setAuthor("ABC");
        qdhValue.setQuizNumber(RandomHelper.getDigits(5));
        qdhValue.addStandardNumber(new LCCN("Jedi Knights"));
        qdhValue.addStandardNumber(new ISBN("7465434758573485675846585"));
        qdhValue.addStandardNumber(new ISSN("ASDEFCEGF"));
        qdhValue.setServiceType(1L);

        QuizData qd = null;
        try
            {
            // Create must not throw on these numbers; a CreateException here would end the test
            // before the heading count.
            qd = QuizData.create(qdhValue);
            assertEquals("There should be no QuizHeadings related to this quiz", 0, 
                DbUtilCommon.getQueryCount(
                    setup.getConnection(), "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID = " + qd.getQuizID()));
            }
        finally
            {
            EJBHelper.removeNoThrow(qd);
            }
        }


    /**
     * A hand-built bib whose only standard number is LCCN 99-2923 in tag 10 must get a
     * QuizBibMasterJoin row when a quiz carrying that LCCN is created at the setup site.
     */
    public void testQuizBibRelationAdded() throws Exception {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster bib = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Pat rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN = "99-2923";
        
        try {
            // The same LCCN string goes into the quiz VO and, below, into the bib's tag 10, which
            // is the only thing linking the two.
            qdhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            
            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            // The bib is stored before the quiz is created, because create has to find the bib by
            // its LCCN to write the join row counted below.
            bib = EJBHelper.update(bib);
            
            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);
            
            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();
            
            String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib.getBibID();
            assertEquals("Quiz and bibmaster should be related", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
        } finally {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * Builds three bibs, one with the LCCN only, one with the ISBN only and one with both. A quiz
     * carrying both numbers must join to each bib, giving three join rows. Removing the quiz must
     * then cascade to its QuizHeadings and QuizBibMasterJoin rows.
     */
    public void testQuizBibMultipleRelationsAddedAndCascadingDelete() throws Exception {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster[] bib = new BibMaster[3];

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Pat rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN = "99-2923";
        String ISBN = "1-893115-02-X";
        
        try {
            qdhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, "1-893115-02-X"));
            
            
            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));

            bib[0] = BibMaster.createBibMaster();
            bib[0].updateMARCData(marc);
            bib[0] = EJBHelper.update(bib[0]);
            
            marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X")));

            bib[1] = BibMaster.createBibMaster();
            bib[1].updateMARCData(marc);
            bib[1] = EJBHelper.update(bib[1]);
            
            // The third record holds both tags, yet only one join row is expected for it, so two
            // matching numbers on one bib still give a single row per quiz and bib pair.
            marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X")));

            bib[2] = BibMaster.createBibMaster();
            bib[2].updateMARCData(marc);
            bib[2] = EJBHelper.update(bib[2]);
            
            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setLocalQuiz(false);
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);
            
            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();
            
            String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib[0].getBibID();
            assertEquals("Quiz and bibmaster should be related", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
               
            sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib[1].getBibID();
            assertEquals("Quiz and bibmaster should be related", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));  
               
            sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib[2].getBibID();
            assertEquals("Quiz and bibmaster should be related", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));    
                    
            qd.remove();
            // qd is cleared after the removal so the finally block does not try to remove the same
            // quiz a second time.
            qd = null;
            
            // Both counts are taken after the remove. Heading rows and join rows must disappear
            // together with the quiz, so each is expected to be 0.
            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID=" + quizID;
            assertEquals("The heading should have been deleted", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
                    
            sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID;
            assertEquals("The bibMasterJoin records should have been deleted", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            
        } finally {
            // qd is null here when the body ran to the end, and the three bibs are removed
            // individually because none of them was recorded by trackAdds.
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib[0]);
            EJBHelper.removeNoThrow(bib[1]);
            EJBHelper.removeNoThrow(bib[2]);            
            }
        }


    /**
     * Adds three quizzes for one bib: a user quiz "1003" of service type 1, a user quiz "1003" of
     * service type 2, and a FAB quiz "1004" of service type 2. findBySiteServiceAndQuizNum must
     * filter on both service type and number. (1, "1003") returns only the first quiz, (2, "1003")
     * only the second and (2, "1004") only the third, so equal numbers under different services
     * never mix.
     */
    public void testFindByQuiz()
            throws Exception
        {
        Long siteID = setup.getSiteID();
        try
            {
            setup.trackAdds();
            TestBib  bib = new TestBib();
            setup.add(bib);

            TestQuiz userARQuiz = TestQuiz.makeUserQuiz(1L,
				"1003", 20, 43, "Nursery School",
				bib.author, bib.title, bib.getBibID());
            setup.add(userARQuiz);

            TestQuiz userRCQuiz = TestQuiz.makeUserQuiz(2L,
				"1003", 20, 43, "Nursery School",
				bib.author, bib.title, bib.getBibID());
            setup.add(userRCQuiz);
            // This quiz is added without a site argument, yet it must be found under siteID below,
            // which shows that setup.add places it at the setup site.
            TestQuiz userRCQuiz2 = TestQuiz.makeFABQuiz(2L,
				"1004", 20, 43, "Nursery School2",
				bib.author, bib.title, new StandardNumber[] {});
            setup.add(userRCQuiz2);

			Collection<QuizData> foundQD = QuizData.findBySiteServiceAndQuizNum(
				siteID, 1L, "1003");
			// Each lookup asserts size 1 before reading iterator().next(), so a wrong match count
			// is reported here rather than as a wrong ID.
			assertEquals("Did not found the right quiz!", 1, foundQD.size());
			assertEquals("Did not found the right quiz!", userARQuiz.getQuizID(),
							foundQD.iterator().next().getQuizID());

			foundQD = QuizData.findBySiteServiceAndQuizNum(
				siteID, 2L, "1003");
			assertEquals("Did not found the right quiz!", 1, foundQD.size());
			assertEquals("Did not found the right quiz!", userRCQuiz.getQuizID(),
							foundQD.iterator().next().getQuizID());

			foundQD = QuizData.findBySiteServiceAndQuizNum(
				siteID, 2L, "1004");
			assertEquals("Did not found the right quiz!", 1, foundQD.size());
			assertEquals("Did not found the right quiz!", userRCQuiz2.getQuizID(),
							foundQD.iterator().next().getQuizID());
            }
        finally
            {
            setup.removeAdds();
            }
        }


    /**
     * Checks that findByBibID returns the quizzes tied to a bib by matching standard number or by
     * a direct bib ID, but not a matching quiz at site 0. Two bibs get records with different
     * LCCNs, and five quizzes are spread over them.
     */
    public void testFindByBibID()
            throws Exception
        {
        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Pat rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN = "99-2923";
        String ISBN = "1-893115-02-X";
        String AUTHOR2 = RandomHelper.getAuthorMale();
        String TITLE2 = "Kim rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN2 = "95-156543";
        String ISBN2 = "1-861005-06-7";
        try
            {
			setup.trackAdds();
			TestBib  tbib = new TestBib();
			setup.add(tbib);

            // The TestBib is reloaded as a BibMaster so that updateMARCData can give it a record
            // holding only the title, the author and LCCN 99-2923, which is what the quizzes below
            // match against.
            BibMaster bib = BibMaster.findByPrimaryKey(tbib.getBibID());
            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));

            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

			TestQuiz tq1 = TestQuiz.makeFABQuiz(1L,
				"1003", 20, 43, "Nursery School", AUTHOR, TITLE,
                new StandardNumber[] {StandardNumberFactory.create(10, "99-2923"),
                StandardNumberFactory.create(20, "1-893115-02-X")});
			// tq1 shares LCCN 99-2923 with tbib and is placed at the setup site, so it counts
			// toward tbib.
			setup.add(tq1, setup.getSiteID());

			TestBib tbib2 = new TestBib();
			setup.add(tbib2);

            bib = BibMaster.findByPrimaryKey(tbib2.getBibID());
            marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE2)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR2)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "95-156543")));

            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

			// tq2 carries LCCN 95-156543, the number given to tbib2 above, so it is the one quiz
			// expected for tbib2.
			TestQuiz tq2 = TestQuiz.makeFABQuiz(1L,
				"1004", 20, 43, "Nursery School2", AUTHOR2, TITLE2,
                new StandardNumber[] {StandardNumberFactory.create(10, "95-156543"),
                StandardNumberFactory.create(20, "1-861005-06-7")});
			setup.add(tq2);

			// tq3 is a user quiz tied to tbib directly by bib ID rather than by any standard
			// number.
			TestQuiz tq3 = TestQuiz.makeUserQuiz(1L,
				"1005", 20, 43, "Nursery School2", AUTHOR2, TITLE2,
                tbib.getBibID());
			setup.add(tq3);

			// tq4 carries only ISBN 1-893115-02-X, and the record given to tbib holds no ISBN tag,
			// so tq4 is not counted for tbib.
			TestQuiz tq4 = TestQuiz.makeFABQuiz(1L,
				"1006", 20, 43, "Nursery School", AUTHOR, TITLE,
                new StandardNumber[] {StandardNumberFactory.create(20, "1-893115-02-X")});
			setup.add(tq4);

			// this quiz will be attached to another site and should not be returned
			TestQuiz tq5 = TestQuiz.makeFABQuiz(1L,
				"1007", 20, 43, "Nursery School", AUTHOR, TITLE,
                new StandardNumber[] {StandardNumberFactory.create(10, "99-2923")});
			// Site 0 keeps tq5 off the setup site, so its matching LCCN must not bring it into
			// tbib's result.
			setup.add(tq5, new Long(0));

			// Worked count for tbib: tq1 (by LCCN) and tq3 (by bib ID) make 2. tq2 belongs to
			// tbib2, tq4 has no matching number and tq5 sits at site 0.
			Collection coll = QuizData.findByBibID(tbib.getBibID());
            assertEquals("Incorrect number of quizes returned.", 2, coll.size());
                
            // The order of the result is not fixed, so IDs are gathered and checked with
            // containsAll. Together with the size check of 2, this pins the result to exactly tq1
            // and tq3.
            Collection expected = new ArrayList() ;
            expected.add(tq1.getQuizID());
            expected.add(tq3.getQuizID());
            Collection actual = new ArrayList() ;
            for (Iterator iter = coll.iterator(); iter.hasNext();)
            	{
            	Long element = ((QuizData) iter.next()).getQuizID();
            	actual.add(element);
            	}
            assertTrue("Incorrect quiz found.", actual.containsAll(expected));
            
            // tbib2 was given LCCN 95-156543, which only tq2 carries, so one quiz is expected.
            coll = QuizData.findByBibID(tbib2.getBibID());
            assertEquals("Incorrect number of quizes returned.", 1, coll.size());
			QuizData qdFound = (QuizData) coll.iterator().next();
			assertEquals("Incorrect quiz found.", tq2.getQuizID(), qdFound.getQuizID());
            }
        finally
            {
            setup.removeAdds();
            }
        }

	/*
		Tests finding the quiz by bib for the ARE case.
	 */
	public void testFindByBibIDForARE() throws Exception
		{
        // Repeats the findByBibID layout on an ARE site. The bibs get their ISBN and LCCN through
        // TestBib setters, and every bib and quiz is added at areSite, with no site-0 quiz. The
        // expected results are the same: two quizzes for tbib, including tq1 and tq3, and only tq2
        // for tbib2.
        TestSite areSite = new TestSite();
        areSite.setAllowAREnterprise(Boolean.TRUE);
        areSite.setAllowRPSSearch(Boolean.TRUE);
        areSite.setUseAcceleratedReader(Boolean.TRUE);


        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Pat rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN = "99-2923";
        String ISBN = "1-893115-02-X";
        String AUTHOR2 = RandomHelper.getAuthorMale();
        String TITLE2 = "Kim rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN2 = "95-156543";
        String ISBN2 = "1-861005-06-7";
        try
            {
            setup.trackAdds();
            // areSite is added first so that it has a site ID before the bibs and quizzes below
            // are placed on it.
            setup.add(areSite);
			TestBib  tbib = new TestBib();
			tbib.author = AUTHOR;
			tbib.setTitle(TITLE);
			tbib.setLccn("99-2923");
			tbib.setIsbn("1-893115-02-X");
			// Passing areSite ties the bib to that site. Here the LCCN and ISBN come from TestBib
			// setters rather than a hand-built record.
			setup.add(tbib, areSite);

            TestQuiz tq1 = TestQuiz.makeFABQuiz(1L,
				"1003", 20, 43, "Nursery School", AUTHOR, TITLE,
                new StandardNumber[] {StandardNumberFactory.create(10, "99-2923"),
                StandardNumberFactory.create(20, "1-893115-02-X")});
			setup.add(tq1, areSite);

			TestBib tbib2 = new TestBib();
			tbib2.author = AUTHOR2;
			tbib2.setTitle(TITLE2);
			tbib2.setLccn("95-156543");
			setup.add(tbib2, areSite);

			TestQuiz tq2 = TestQuiz.makeFABQuiz(1L,
				"1004", 20, 43, "Nursery School2", AUTHOR2, TITLE2,
                new StandardNumber[] {StandardNumberFactory.create(10, "95-156543"),
                StandardNumberFactory.create(20, "1-861005-06-7")});
			setup.add(tq2, areSite);

			TestQuiz tq3 = TestQuiz.makeUserQuiz(1L,
				"1005", 20, 43, "Nursery School2", AUTHOR2, TITLE2,
                tbib.getBibID());
			setup.add(tq3, areSite);

			TestQuiz tq4 = TestQuiz.makeFABQuiz(1L,
				"1006", 20, 43, "Nursery School", AUTHOR, TITLE,
                new StandardNumber[] {StandardNumberFactory.create(20, "1-893115-02-X")});
			setup.add(tq4, areSite);

			// The same containsAll-plus-size check as in testFindByBibID pins tbib's result to
			// exactly tq1 and tq3.
			Collection coll = QuizData.findByBibID(tbib.getBibID());
            assertEquals("Incorrect number of quizes returned.", 2, coll.size());
                
            Collection expected = new ArrayList() ;
            expected.add(tq1.getQuizID());
            expected.add(tq3.getQuizID());
            Collection actual = new ArrayList() ;
            for (Iterator iter = coll.iterator(); iter.hasNext();)
            	{
            	Long element = ((QuizData) iter.next()).getQuizID();
            	actual.add(element);
            	}
            assertTrue("Incorrect quiz found.", actual.containsAll(expected));
            
            coll = QuizData.findByBibID(tbib2.getBibID());
            assertEquals("Incorrect number of quizes returned.", 1, coll.size());
			QuizData qdFound = (QuizData) coll.iterator().next();
			assertEquals("Incorrect quiz found.", tq2.getQuizID(), qdFound.getQuizID());
            }
        finally
            {
            setup.removeAdds();
            }
        }



    /**
     * Creates two quizzes at the same site and looks each one up by its own key. Each lookup must
     * return the row it was given, so primary-key lookups do not confuse neighbouring quizzes.
     */
    public void testFindByPrimaryKey()
            throws Exception {
        Long siteID = setup.getSiteID();
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        QuizData qd2 = null;
        Long quizID2 = null;
        QuizDataHeadingsVO qdhValue2 = QuizDataHeadingsVO.getInstance();

        try {
            qdhValue.setAuthor("Me and you");
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(siteID);
            qdhValue.setTitle("who did this");

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            qdhValue2.setAuthor("Me and you2");
            qdhValue2.setInterestLevel("Nursery School2");
            qdhValue2.setPoints(20);
            qdhValue2.setQuizNumber("1004");
            qdhValue2.setReadingLevel(43);
            qdhValue2.setServiceType(1);
            qdhValue2.setSiteID(siteID);
            qdhValue2.setTitle("who did this2");

            qd2 = QuizData.create(qdhValue2);
            quizID2 = qd2.getQuizID();


            QuizData foundQD = QuizData.findByPrimaryKey(qd.getQuizID());
            assertEquals("Did not found the right quiz!", quizID, foundQD.getQuizID());
            foundQD = QuizData.findByPrimaryKey(qd2.getQuizID());
            assertEquals("Did not found the right quiz!", quizID2, foundQD.getQuizID());
        } finally {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(qd2);
            }
        }

        /**
         * Creates two quizzes from the same VO, with number "1234" and service type 2 at the same
         * site. The second create must succeed, because a CreateException would mean quiz numbers
         * are still enforced as unique. Cleanup goes by ID through TestQuizHelper, since the quiz
         * variable is overwritten by the second create.
         */
        public void testQuizNumberIsNoLongerUnique() throws Exception {
            QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
            qdhValue.setQuizNumber("1234");
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setServiceType(2);

            Long quizID = null;
            Long quizID2 = null;
            try {
                QuizData quiz = QuizData.create(qdhValue);
                quizID = quiz.getQuizID();

                try {
                    // The very same VO is passed again, so site, service type and number all
                    // repeat exactly.
                    quiz = QuizData.create(qdhValue);
                    quizID2 = quiz.getQuizID();
                }catch(CreateException cex) {
                    fail("Quiz Numbers are no longer treated as unique to support 'USER DEFINED'");
                }
            } finally {
                TestQuizHelper.removeQuiz(quizID);
                TestQuizHelper.removeQuiz(quizID2);
            }
         }

    /**
     * makeQuizFor526Tag must turn a 526 tag into a VO holding only the tag's data and the site.
     * Decimal fields are scaled by ten into longs: reading level "12.3" becomes 123 and points
     * "2.1" become 21. The interest level "PQ" is copied as is, and the tag's service text gives
     * service type 1. Title, author, quiz number and quiz ID stay null, and the VO gets no match
     * fields, even though the bib carries an LCCN, an author and a title.
     */
    public static void testMakeQuizDataHeadingValue() throws Exception {

        Long siteID = setup.getSiteID();
        Long bibID = null;
        String LCCN = RandomHelper.getLCCN();
        String AUTHOR = RandomHelper.getAuthor();
        String TITLE = RandomHelper.getTitle();

        
        try {
            // given a bib
            BibMarc marc  = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				10, ' ', ' ', 'a', LCCN));
            marc.addTag(marc.createSubfieldTag(
				100,'0','0',
				new Subfield('a', AUTHOR)));

            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', TITLE ) ));
            // The bib is stored through setup.addBib and reloaded by key before the 526 tag is
            // built, so makeQuizFor526Tag works from the tag object alone.
            bibID = setup.addBib(siteID, marc);
            BibMaster.findByPrimaryKey(bibID);
            
            // and a 526 tag
            BibSubfieldTag526 tag3 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"PQ", "12.3", "2.1", "SSN");

            // when I ask for the QuizData VO for that 526
            QuizDataHeadingsVO qdhValue = QuizDataSpecs.makeQuizFor526Tag(tag3, siteID);
            
            // I get a VO with only the 526 data and the site filled in
            assertEquals(1L, qdhValue.getServiceType());
            assertEquals("PQ", qdhValue.getInterestLevel());
            assertEquals(123L, qdhValue.getReadingLevel());
            assertEquals(21L, qdhValue.getPoints());
            assertEquals(0, qdhValue.getMatchFields().size());
            assertEquals(siteID, qdhValue.getSiteID());
            assertNull(qdhValue.getAuthor());
            assertEquals(null, qdhValue.getQuizID());
            assertEquals(null, qdhValue.getQuizNumber());
            assertNull(qdhValue.getTitle());

            
        } finally {
            // The bib was stored with setup.addBib outside trackAdds, so it is removed by ID here.
            TestBibHelper.removeBib(bibID);
        }
    }

    /**
     * Sets the rules for is526TagDuplicate against a quiz made from tag1 at the setup site. The
     * same data counts as duplicate. A tag of service type 2, with no quiz behind it, does not. A
     * different site short name still counts as duplicate. A different interest level does not,
     * while a null interest level does. The same tag checked for site 1 is not a duplicate.
     */
    public static void testIs526TagDuplicate() throws Exception {
        Long siteID = setup.getSiteID();
        Long bibID = null;
        Long quizID = null;
        String TITLE = RandomHelper.getTitle();

        
        try {
            // given a bib 
            BibMarc marc  = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', TITLE ) ));
            
            // that already has a service/quiz for it
            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", setup.getSiteShortName(siteID));
            
            BibSubfieldTag526 tag2 = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC", "XX", "9.9", "3.3", "SSN");

            BibSubfieldTag526 tag3 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag4 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"Fred", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag5 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				null, "12.3", "2.1", "SSN");
            
            BibMaster bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);
			bibID = bib.getBibID();

            // The quiz is made from tag1 itself and attached to the bib and site by the
            // three-argument create; it is the quiz every later tag is compared against.
            QuizDataHeadingsVO qdhValue = QuizDataSpecs.makeQuizFor526Tag(tag1, siteID);
            QuizData qd = QuizData.create(qdhValue, bibID, siteID);
            quizID = qd.getQuizID();

            // then that tag with the exact same data is reported as duplicate
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bibID, siteID));

            // when a different service type, no quiz is reported as NOT dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag2, bibID, siteID));

            // a different site short name is still considered a duplicate
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag3, bibID, siteID));

            // a different interest level is NOT a dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag4, bibID, siteID));

            // a null interest level is a dupe
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag5, bibID, siteID));

            // same interest tags for different sites is NOT a dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bibID, new Long(1)));
            
        } finally {
            TestBibHelper.removeBib(bibID);
            // The quiz is removed by the ID captured after create, because the quiz reference
            // itself is local to the try block.
            TestQuizHelper.removeQuiz(quizID);
            
        }
    }
    

    /**
     * Runs the five duplicate checks against an ARE site in two phases. First the only quiz with
     * matching data is a master quiz at site 0, and every tag comes back as not duplicate,
     * including tag1, whose values match it exactly. After the site gets a user quiz with the same
     * values, the results follow the rules of testIs526TagDuplicate.
     */
    public static void testIs526TagDuplicateARE() throws Exception {

        // given an ARE install that owns a bib
        TestSite site = new TestSite(true, false, false);
        
        Long siteID = null;
        Long bibID = null;
        Long quizID = null;
        String TITLE = RandomHelper.getTitle();
        try {
            setup.trackAdds();
            site.setAllowRPSSearch(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setAllowAREnterprise(Boolean.TRUE);
            setup.add(site);
            siteID = site.getSiteID();

            TestBib bib1 = new TestBib();
            bib1.setTitle(TITLE);
            setup.add(bib1, site);

            BibMaster bib = BibMaster.findByPrimaryKey(bib1.getBibID());
            // The record is read back from the stored bib so the 526 tags are built on the same
            // record that updateMARCData writes below.
            BibMarc marc = bib.retrieveMARCData();

        
            // that already has a service/quiz for it
            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", setup.getSiteShortName(siteID));
            
            BibSubfieldTag526 tag2 = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC", "XX", "9.9", "3.3", "SSN");

            BibSubfieldTag526 tag3 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag4 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"Fred", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag5 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				null, "12.3", "2.1", "SSN");
            
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);
			
			// when the enterprise local does NOT own a master quiz
			
			TestQuiz masterQuiz = TestQuiz.makeFABQuiz(
					1L, "SSN", 21, 123, "P'Q",
					bib1.getAuthor(), bib1.getTitle(),
					new StandardNumber[]{ new ISBN(bib1.getIsbn())} );
			// The master quiz has the same values as tag1 in scaled form: points 21 for "2.1",
			// reading level 123 for "12.3" and interest "P'Q". Being at site 0 rather than owned
			// by the site is therefore the only difference from the duplicate case further down.
			setup.add(masterQuiz, new Long(0));

            // then any data is NOT dupe
            
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), siteID));

            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag2, bib1.getBibID(), siteID));

            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag3, bib1.getBibID(), siteID));

            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag4, bib1.getBibID(), siteID));

            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag5, bib1.getBibID(), siteID));

            // same interest tags for different sites is NOT a dupe
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), new Long(1)));
            
            
            // when the enterprise local DOES own the quiz
			
			TestQuiz userQuiz = TestQuiz.makeUserQuiz(
					1L,
					"SSN", 21, 123, "P'Q", bib1);
			// The user quiz at siteID gives the site a quiz of its own with the same values, which
			// is what turns tag1, tag3 and tag5 into duplicates from here on.
			setup.add(userQuiz, siteID);
            

            // then the same interest tags are duplicate
            
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), siteID));

            // tag2 names service type 2, and the site owns no quiz of that service, so it stays
            // not duplicate even after ownership is added.
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag2, bib1.getBibID(), siteID));

            // a different site short name is still considered a duplicate
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag3, bib1.getBibID(), siteID));

            // a different interest level is NOT a dupe
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag4, bib1.getBibID(), siteID));

            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag5, bib1.getBibID(), siteID));

            // same interest tags for different sites is NOT a dupe
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), new Long(1))); 
            
        } finally {
            TestBibHelper.removeBib(bibID);
            TestQuizHelper.removeQuiz(quizID);
            setup.removeAdds();
        }
    }

    /**
     * Same data as the ARE case, but at a site with AllowAREnterprise set to false, and only the
     * owned user quiz is added. The outcomes must match the owned phase of
     * testIs526TagDuplicateARE: tag1, tag3 and tag5 are duplicates, tag2 and tag4 are not, and
     * site 1 sees no duplicate.
     */
    public static void testIs526TagDuplicateFABQuiz() throws Exception {

        // given an install that owns a bib
        TestSite site = new TestSite(true, false, false);
        
        Long siteID = null;
        Long quizID = null;
        String TITLE = RandomHelper.getTitle();
        try {
            setup.trackAdds();
            site.setAllowRPSSearch(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setAllowAREnterprise(Boolean.FALSE);
            setup.add(site);
            siteID = site.getSiteID();

            TestBib bib1 = new TestBib();
            bib1.setTitle(TITLE);
            setup.add(bib1, site);

            BibMaster bib = BibMaster.findByPrimaryKey(bib1.getBibID());
            BibMarc marc = bib.retrieveMARCData();

        
            // that already has a service/quiz for it
            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", setup.getSiteShortName(siteID));
            
            BibSubfieldTag526 tag2 = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC", "XX", "9.9", "3.3", "SSN");

            BibSubfieldTag526 tag3 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag4 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"Fred", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag5 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				null, "12.3", "2.1", "SSN");
            
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);
			
            
            // when the site DOES own the quiz
			
			TestQuiz userQuiz = TestQuiz.makeUserQuiz(
					1L,
					"SSN", 21, 123, "P'Q", bib1);
			// The quiz is a user quiz with points 21, reading level 123 and interest "P'Q", the
			// scaled values of tag1, added at siteID so the site owns it.
			setup.add(userQuiz, siteID);
            

            // then the same interest tags are duplicate
            
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), siteID));

            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag2, bib1.getBibID(), siteID));

            // a different site short name is still considered a duplicate
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag3, bib1.getBibID(), siteID));

            // a different interest level is NOT a dupe
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag4, bib1.getBibID(), siteID));

            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag5, bib1.getBibID(), siteID));

            // same interest tags for different sites is NOT a dupe
            assertFalse(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bib1.getBibID(), new Long(1))); 
            
        } finally {

            TestQuizHelper.removeQuiz(quizID);
            setup.removeAdds();
        }
    }




    /**
     * A 526 tag whose $z holds a free-text note instead of a quiz number must produce a quiz with
     * a null QuizNumber. The check counts quizzes at the setup site whose number is null and
     * expects exactly one, so no other quiz at that site may lack a number.
     */
    public void testTruncate526_zNote() throws Exception {
        QuizData quiz = null;
        Long siteID = setup.getSiteID();
        
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);
            
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            BibMarc marc = bm.retrieveMARCData();
            
            // sometimes the $z comes with a note instead of the quiz number

            marc.addTag(marc.createSubfieldTag(526, ' ', ' ', 'z',
                   "This is a note instead of a findabook number sometimes"));
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);

            // when I create a quiz for the site
            BibSubfieldTag526 tag1 = (BibSubfieldTag526) (Object) marc.getTag(526);
            QuizDataHeadingsVO quizData = QuizDataSpecs.makeQuizFor526Tag(tag1, siteID);
            quizData.setLocalQuiz(true);
            // The quiz is tied to the bib and site by the three-argument create so that a
            // QuizSiteJoin row exists for the join in the query below.
            quiz = QuizData.create(quizData, bib.getBibID(), siteID);

            // then the quiz number is NULL
            String sql = "SELECT COUNT(*) FROM QuizData qd JOIN QuizSiteJoin qsj ON qd.quizID = qsj.quizID" +
                    " WHERE SiteID = " + setup.getSiteID() + " AND " +
                    "QuizNumber IS NULL";
            assertEquals("Should be a quiz row", 1, DbUtilCommon.getQueryCount(
                setup.getConnection(), sql));
            
        } finally {
            EJBHelper.removeNoThrow(quiz);
            setup.removeAdds();
        }
    }




    /**
     * the DB has ON DELETE CASCADE relationships set up in appropriate tables
     * this is a quick sanity check on that setup
     */
    public void testCascadeDeleteFromConfigSite() throws Exception {
        // Deletes a site created through ConfigSite.create and checks what the database cascade
        // removes. The site's QuizSiteJoin row goes from 1 to 0. The quiz survives with its two
        // QuizHeadings rows and its one QuizBibMasterJoin row, and it can still be found by key.
        Long quizID = null;
        String ISBN1 = RandomHelper.getISBN();

        TestQuiz quiz = TestQuiz.getInstance(1, new ISBN(
				ISBN1), true);
		TestBib bib = new TestBib();
		bib.setIsbn(ISBN1);
        Long siteID = null;
		
		try {
			setup.trackAdds();
			ConfigSite site = ConfigSite.create(RandomHelper.getSiteName(),
					RandomHelper.getSiteShortName());
            siteID = site.getSiteID();

			setup.add(bib, siteID);
			
            quiz.setBibID(bib.getBibID());
			// The bib and quiz are placed on the new site rather than the setup site, so the site
			// delete below touches only this test's rows.
			setup.add(quiz, siteID);
			quizID = quiz.getQuizID();
			
			String sql = "SELECT COUNT(*) FROM QuizSiteJoin qsj WHERE siteID = " + siteID;
			// Loading the quiz before the delete confirms it exists, so the lookup after the
			// delete compares like with like.
			QuizData bean = QuizData.findByPrimaryKey(quizID);
			bean.getQuizID();

			// Worked count before the delete: one quiz added at this site gives exactly one
			// QuizSiteJoin row.
			assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			// delete the site
			ConfigSite.findByPrimaryKey(siteID).remove();
			
			// and the above tables are all empty
			assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            
            // EXCEPT for the headings table
            assertEquals(2, DbUtilCommon.getQueryCount(setup.getConnection(), 
                "SELECT COUNT(*) FROM QuizHeadings WHERE QuizID = " + quizID));

            // as well as the bibmaster join
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID = " + quizID));

            // findByPrimaryKey throws FinderException if the site delete had taken the quiz with
            // it, which would fail the test.
            bean = QuizData.findByPrimaryKey(quizID);
			bean.getQuizID();

		} finally {
            setup.removeAdds();
			// The site was not added through setup.add, so it gets its own removal by ID after
			// removeAdds has deleted the tracked bib and quiz.
			EntityTestSetup.removeSiteBackDoor(siteID);
		}
        
        
    }


    /**
     * A bib made through the two-argument createBibMaster(false, 2) carries the same LCCN as a new
     * quiz at the setup site, yet the test expects no QuizBibMasterJoin row. Such bibs are
     * therefore left out of matching, while the same setup with plain createBibMaster() joins in
     * testQuizBibRelationAdded.
     */
    public void testDontMatchToMediaTypes() throws Exception {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster bib = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Pat rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
        String LCCN = RandomHelper.getLCCN();

        try {
            qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN)));

            bib = BibMaster.createBibMaster(false, 2);
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            // media types should not get joined to quizzes
            String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID + " AND BibID=" + bib.getBibID();
            // The message text reads as if a relation were expected, but the expected count is 0,
            // which is what this test requires.
            assertEquals("Quiz and bibmaster should be related", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
        } finally {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib);
            }
        }

    /**
     * Creates a quiz carrying an ISBN and an explicit title/author pair. Create must add one
     * composite heading with tag 2000 and join two existing bibs: bib through its ISBN and bib2
     * through title and author. The composite heading is counted before and after create, so the
     * check holds even if other quizzes share the value.
     */
    public void testPostCreateForRPSAddsAnEntryFor245InQuizHeadings() throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        QuizDataHeadingsVO qdhv = QuizDataHeadingsVO.getInstance();
        String AUTHOR = RandomHelper.getAuthor();
        String TITLE = RandomHelper.getTitle();
        String RPSCODE = "FR50697";
        String INTLEVEL = "5";
        long POINTS = 7;
        long LEVEL = 3;

        String isbn = RandomHelper.getISBN();

        Long quizID = null;

        // previously existing bibs that needs to have joins created
        TestBib bib = new TestBib();
        bib.series = null;
        TestBib bib2 = new TestBib();
        bib2.series = null;

        try {
            setup.trackAdds();
            
            bib.setIsbn(isbn);
            setup.add(bib);

            // bib2 gets the quiz's author and title but no shared ISBN, so its join can come only
            // from the tag-2000 composite heading.
            bib2.author = AUTHOR;
            bib2.setTitle(TITLE);
            setup.add(bib2);

            qdhv.addStandardNumber(new ISBN(isbn));
            qdhv.setAuthor(AUTHOR);
            qdhv.setLocalQuiz(false);
            qdhv.setInterestLevel("5");
            qdhv.setPoints(7);
            qdhv.setQuizNumber("FR50697");
            qdhv.setReadingLevel(3);
            qdhv.setServiceType(1);
            qdhv.setSiteID(siteID);
            qdhv.setTitle(TITLE);

            // addTitleAuthor is what adds the composite heading; buildQuizTitleAuthor below builds
            // the same string, so the SQL can look for the exact TagData value.
            qdhv.addTitleAuthor(TITLE, AUTHOR);
            String COMPOSITE = MarcHelper.buildQuizTitleAuthor(TITLE, AUTHOR);


            String SQL = "SELECT COUNT(*) FROM QuizHeadings WHERE TagNumber=2000 AND TagData='" + COMPOSITE + "'";
            // Taken before create so that the assertion below checks a delta of one rather than an
            // absolute count.
            long startCount = DbUtil.getQueryCount(conn, SQL);

            // when I create a quiz
            QuizData qd = QuizData.create(qdhv);
            quizID = qd.getQuizID();

            // then the quiz heading is added
            assertEquals("Unable to locate 245 quiz heading",
                startCount + 1, DbUtil.getQueryCount(conn, SQL));

            // then the two bibs are joined with the new quiz
            assertEquals("Record 1 is joined", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID +
                    " AND BibID = " + bib.ID));
            assertEquals("Record 2 is joined", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID +
                    " AND BibID = " + bib2.ID));

        } finally {
            TestQuizHelper.removeQuiz(quizID);
            setup.removeAdds();

        }
    }


    
    /**
     * Traces join rows and the view across three quizzes with the same title and author. quiz[0]
     * is service type 1 with no numbers, so it joins both bibs on title (tag 2000). quiz[1] is
     * service type 1 with the shared ISBN, so it adds tag-20 joins. quiz[2] is service type 2 with
     * no numbers, so it adds more title joins. The join table keeps every row, but the view hides
     * quiz[0]'s title joins once quiz[1]'s ISBN joins exist, and it still shows quiz[2]'s title
     * joins.
     */
    public void testPostCreateForRPSUpdatesAllBibsWithNewJoins() throws Exception {
        Connection conn = setup.getConnection();
        String AUTHOR = RandomHelper.getAuthor();
        String TITLE = RandomHelper.getTitle();
        String RPSCODE = "FR50697";
        String RPSCODE2 = "FR50698";
        String INTLEVEL = "5";
        long POINTS = 7;
        long LEVEL = 3;

        String isbn = RandomHelper.getISBN();


        // quiz[0] and quiz[2] share RPSCODE under different service types, which
        // testQuizNumberIsNoLongerUnique shows is allowed.
        TestQuiz[] quiz = {
            TestQuiz.makeFABQuiz(1L,
				RPSCODE, POINTS, LEVEL, INTLEVEL, AUTHOR, TITLE,
                new StandardNumber[] {}),
            TestQuiz.makeFABQuiz(1L,
				RPSCODE2, POINTS, LEVEL, INTLEVEL, AUTHOR, TITLE,
                new StandardNumber[] {new ISBN(isbn)}),
            TestQuiz.makeFABQuiz(2L,
				RPSCODE, POINTS, LEVEL, INTLEVEL, AUTHOR, TITLE,
                new StandardNumber[] {})
            };

        Long quizID = null;
        Long quizID2 = null;
        Long quizID3 = null;

        // previously existing bibs that needs to have joins created
        TestBib bib = new TestBib();
        TestBib bib2 = new TestBib();
        

        try {
            setup.trackAdds();
            
            bib.setIsbn(isbn);
            bib.author = AUTHOR;
            bib.setTitle(TITLE);
            bib.series = null;
            setup.add(bib);

            bib2.setIsbn(isbn);
            bib2.author = AUTHOR;
            bib2.setTitle(TITLE);
            bib2.series = null;

            setup.add(bib2);

            // prereq: a quiz heading for the 2 bibs, so they can be matched when I create the site quiz below
            String COMPOSITE = MarcHelper.buildQuizTitleAuthor(TITLE, AUTHOR);

            // The heading count is taken before quiz[0] is added, so the assertion below checks a
            // delta of exactly one composite heading.
            String SQL = "SELECT COUNT(*) FROM QuizHeadings WHERE TagNumber=2000 AND TagData='" + COMPOSITE + "'";
            long startCount = DbUtil.getQueryCount(conn, SQL);
            
            // when I create a quiz
            setup.add(quiz[0]);
            quizID = quiz[0].getQuizID();


            // then the quiz heading is added
            assertEquals("Unable to locate 245 quiz heading",
                startCount + 1, DbUtil.getQueryCount(conn, SQL));

            // then the two bibs are joined with the new quiz on TITLE
            assertEquals("Record 1 is not joined on title", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID +
                    " AND BibID = " + bib.ID + " AND TagNumber = 2000"));
            assertEquals("Record 2 is not joined on title", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 2000"));

            // create another quiz which matches on ISBN
            setup.add(quiz[1]);
            quizID2 = quiz[1].getQuizID();

            // then the joins change appropriately
            assertEquals("Record 1 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 20"));
            assertEquals("Record 2 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 20"));

            // and the previous join on TITLE is still in the join table
            assertEquals("Record 1 is still joined on title", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = " + bib.ID +
                    " AND TagNumber = 2000"));
            assertEquals("Record 2 is still joined on title", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = " + bib2.ID +
                    " AND TagNumber = 2000"));


            // check with the view, where the title join is gone
            assertEquals("Record 1 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 20"));
            assertEquals("Record 2 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 20"));
            assertEquals("Record 1 is still joined on title", 0,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID +
                    " AND BibID = " + bib.ID));
            assertEquals("Record 2 is still joined on title", 0,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID +
                    " AND BibID = " + bib2.ID));

            // create another quiz on site (a READINGCOUNTS master quiz, same title/author)
            setup.add(quiz[2]);
            quizID3 = quiz[2].getQuizID();

            // the ISBN join is still correct
            assertEquals("Record 1 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 20"));
            assertEquals("Record 2 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 20"));

            // and the new RC quiz is also joined
            assertEquals("Record 1 is not joined on title to RC record", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID3 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 2000"));
            assertEquals("Record 2 is not joined on title to RC record", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE quizid = " + quizID3 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 2000"));

            // and nothing has been removed yet
            assertEquals("Record 1 has an incorrect number of joins", 3,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = " + bib.ID));
            assertEquals("Record 2 has an incorrect number of joins", 3,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE BibID = " + bib2.ID));


            // same checks on the view
            

            // the ISBN join is still correct
            assertEquals("Record 1 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 20"));
            assertEquals("Record 2 is not joined on ISBN", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID2 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 20"));

            // the title view join is still gone
            assertEquals("Record 1 is still joined on title", 0,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID +
                    " AND BibID = " + bib.ID));
            assertEquals("Record 2 is still joined on title", 0,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID +
                    " AND BibID = " + bib2.ID));

            // The view still shows quiz[2]'s title joins, so the hiding seen for quiz[0] holds
            // within service type 1 and does not reach a quiz of service type 2.
            assertEquals("Record 1 is joined on title for RC", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID3 +
                    " AND BibID = " + bib.ID + " AND TagNumber = 2000"));
            assertEquals("Record 2 is joined on title for RC", 1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM QuizBibBySiteView WHERE quizid = " + quizID3 +
                    " AND BibID = " + bib2.ID + " AND TagNumber = 2000"));


        } finally {
			// Both bibs and all three quizzes were added through setup after trackAdds, so
			// removeAdds alone deletes them.
			setup.removeAdds();
            }
        }

    /**
     * just an spot check by hand of some more cases
     */
    public void testIs526TagDuplicate2() throws Exception {
        Long siteID = setup.getSiteID();
        Long bibID = null;
        Long quizID = null;
        String TITLE = RandomHelper.getTitle();


        try {
            // given a bib
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', TITLE ) ));

            // that already has a service/quiz for it
            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'QA", "12.3", "2.1", setup.getSiteShortName(siteID));

            BibSubfieldTag526 tag2 = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC", "XX", "9.9", "3.3", "SSN");

            BibSubfieldTag526 tag3 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"P'Q\u0100", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag4 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"Fred", "12.3", "2.1", "SSN");

            BibSubfieldTag526 tag5 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				null, "12.3", "2.1", "SSN");

            BibMaster bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);
			bibID = bib.getBibID();

            // when I create a quiz object for the first tag
            QuizDataHeadingsVO qdhValue = QuizDataSpecs.makeQuizFor526Tag(tag1, siteID);
            QuizData qd = QuizData.create(qdhValue, bibID, siteID);
            quizID = qd.getQuizID();

            // then that tag with the exact same data is reported as duplicate
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bibID, siteID));

            // when a different service type, no quiz is reported as NOT dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag2, bibID, siteID));

            // an interest level differing in its last character is NOT a dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag3, bibID, siteID));

            // a different interest level is NOT a dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag4, bibID, siteID));

            // a null interest level is a dupe
            assertTrue(QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag5, bibID, siteID));

            // same interest tags for different sites is NOT a dupe
            assertTrue(! QuizDataSpecs.is526TagDuplicate(setup.getConnection(), tag1, bibID, new Long(1)));

        } finally {
            TestBibHelper.removeBib(bibID);
            TestQuizHelper.removeQuiz(quizID);

        }
    }







    /**
     * Adds three quizzes sharing the bib's ISBN: quizSite owned by the ARE site, quizCommon at
     * site 0 from the default getInstance(), and rcQuiz, built by getInstance(2), also at site 0.
     * findBySiteAndBib must return two of the three. testCannotSeeRCQuizIfNotOwnedAtARESite shows
     * that an unowned service-2 master quiz alone yields none for such a site.
     */
    public void testFindMasterQuizByBib() throws Exception {
        TestSite areSite = new TestSite();
        areSite.setAllowAREnterprise(Boolean.TRUE);
        areSite.setUseAcceleratedReader(Boolean.TRUE);
        areSite.setAllowRPSSearch(Boolean.TRUE);
        TestQuiz quizSite = TestQuiz.getInstance();
        TestQuiz quizCommon = TestQuiz.getInstance();
        quizCommon.setSiteID(new Long(0));
        TestQuiz rcQuiz = TestQuiz.getInstance(2);
        rcQuiz.setSiteID(new Long(0));
        TestBib bib = new TestBib();
        try {
            setup.trackAdds();
            setup.add(areSite);
            setup.add(bib);
            quizSite.addStandardNumber(new ISBN(bib.getIsbn()));
            setup.add(quizSite, areSite);
            quizCommon.addStandardNumber(new ISBN(bib.getIsbn()));
            // quizCommon carries site 0 on itself through setSiteID, so setup.add without a site
            // argument still leaves it as a master quiz.
            setup.add(quizCommon);
            rcQuiz.addStandardNumber(new ISBN(bib.getIsbn()));
            setup.add(rcQuiz);

            Collection coll = QuizData.findBySiteAndBib(areSite.getSiteID(), bib.getBibID());
            assertEquals("Should find common quiz Only", 2, coll.size());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A master quiz added at site 0 has no QuizSiteJoin row. addQuizSiteJoinForFABQuiz must then
     * write exactly one row for that quiz and the setup site.
     */
    public void testAddQuizSiteJoin() throws Exception {
        Connection conn = setup.getConnection();
        try {
        setup.trackAdds();

            // given a master quiz
            TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
				new StandardNumber[] {});
            setup.add(quiz, new Long(0));

            // no QSJ for the quiz
            assertEquals("should not have a QSJ", 0,
                    DbUtil.getQueryCount(conn, "SELECT count(*) FROM QuizSiteJoin WHERE quizID = " + quiz.getQuizID()));

            // when the method to create a QSJ is run
            QuizDataSpecs.addQuizSiteJoinForFABQuiz(conn, quiz.getQuizID(), setup.getSiteID());

            // there is a qsj
            assertEquals("should have a QSJ", 1,
                    DbUtil.getQueryCount(conn, "SELECT count(*) FROM QuizSiteJoin WHERE quizID = " + quiz.getQuizID() +
                        " AND siteID = " + setup.getSiteID()));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Same check as testAddQuizSiteJoin, but the master quiz carries a real bib's ISBN, so it can
     * match a stored bib. The method must still produce exactly one QuizSiteJoin row for the quiz
     * and the setup site.
     */
    public void testAddQuizSiteJoinWhereAlreadyExists() throws Exception {
        Connection conn = setup.getConnection();
		TestBib bib = new TestBib();

        try {
        setup.trackAdds();
            setup.add(bib);
            // given a master quiz
            TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
				new StandardNumber[]{new ISBN(bib.isbn)} );
            setup.add(quiz, new Long(0));

            // no QSJ for the quiz
            assertEquals("should not have a QSJ", 0,
                    DbUtil.getQueryCount(conn, "SELECT count(*) FROM QuizSiteJoin WHERE quizID = " + quiz.getQuizID()));

            // when the method to create a QSJ is run
            QuizDataSpecs.addQuizSiteJoinForFABQuiz(conn, quiz.getQuizID(), setup.getSiteID());

            // there is a qsj
            assertEquals("should have a QSJ", 1,
                    DbUtil.getQueryCount(conn, "SELECT count(*) FROM QuizSiteJoin WHERE quizID = " + quiz.getQuizID() +
                        " AND siteID = " + setup.getSiteID()));

        } finally {
            setup.removeAdds();
        }
    }

    /** Local Quizzes are matched */
    public void testQuizBibBySiteViewIncludesLocalQuizzes() throws Exception {
        // Adds local quizzes of both service types for one bib at the setup site and at a second
        // library site. The first query reads every row of the view and expects exactly these four
        // quizzes, so the view must hold no other rows. The expected array follows creation order,
        // relying on quiz IDs rising in the order the quizzes are added, since the query sorts by
        // quizID. Filtering by the setup site must leave just the two local quizzes.
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            setup.trackAdds();

            // given an un-quizzed bib at some site
            TestSiteLibrary otherSite = new TestSiteLibrary();
            setup.add(otherSite);
            TestBib bib = new TestBib();
			setup.add(bib);
            // attachSiteToBib ties the bib to otherSite as well, so quizzes added at otherSite
            // have a bib the view can pair them with.
            TestBibHelper.attachSiteToBib(otherSite, bib);

            // when quizzes are added for local quizzes
            TestQuiz localRCQuiz = TestQuiz.makeUserQuiz(2L, bib);
            setup.add(localRCQuiz, setup.getSiteID());
            TestQuiz localARQuiz = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(localARQuiz, setup.getSiteID());

            // and for other sites as well
            TestQuiz otherRCQuiz = TestQuiz.makeUserQuiz(2L, bib);
            setup.add(otherRCQuiz, otherSite);
            TestQuiz otherARQuiz = TestQuiz.makeUserQuiz(1L, bib);
            setup.add(otherARQuiz, otherSite);

            // then all of the quizzes are in the view
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView ORDER by quizID");
            TestQuiz[] expected = {localRCQuiz, localARQuiz, otherRCQuiz, otherARQuiz};
            int counter = 0;
            while (rs.next()) {
                long quizID = rs.getLong("quizID");

                // The row is checked against expected[counter] before counter is advanced. A view
                // holding more rows than expected makes the array index throw
                // ArrayIndexOutOfBoundsException, which also ends the test.
                validateQuizResultRow(rs, expected[counter]);
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);

            // when I filter by site, only that site's quizzes are returned

            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID() + " ORDER by quizID ");
            expected = new TestQuiz[] {localRCQuiz, localARQuiz};
            counter = 0;
            while (rs.next()) {
                validateQuizResultRow(rs, expected[counter]);
                long quizID = rs.getLong("quizID");
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);

        }
        finally {
            setup.removeAdds();
            // Closes the last ResultSet and the Statement but not the connection, which belongs to
            // setup and is shared by every test.
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Same view checks as for local quizzes, but with FAB quizzes built from the bib. Again the
     * whole view must hold exactly the four quizzes in creation order, and filtering by the setup
     * site must leave the two added there.
     */
    public void testQuizBibBySiteViewIncludesFABQuizzes() throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            setup.trackAdds();

            // given an un-quizzed bib at some site
            TestSiteLibrary otherSite = new TestSiteLibrary();
            setup.add(otherSite);
            TestBib bib = new TestBib();
			setup.add(bib);
            TestBibHelper.attachSiteToBib(otherSite, bib);

            // when FAB quizzes are added for the local site
            TestQuiz localRCQuiz = TestQuiz.makeFABQuiz(2L, bib);
            setup.add(localRCQuiz, setup.getSiteID());
            TestQuiz localARQuiz = TestQuiz.makeFABQuiz(1L, bib);
            setup.add(localARQuiz, setup.getSiteID());

            // and for other sites as well
            TestQuiz otherRCQuiz = TestQuiz.makeFABQuiz(2L, bib);
            setup.add(otherRCQuiz, otherSite);
            TestQuiz otherARQuiz = TestQuiz.makeFABQuiz(1L, bib);
            setup.add(otherARQuiz, otherSite);

            // then all of the quizzes are in the view
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView ORDER by quizID");
            TestQuiz[] expected = {localRCQuiz, localARQuiz, otherRCQuiz, otherARQuiz};
            int counter = 0;
            while (rs.next()) {
                long quizID = rs.getLong("quizID");

                validateQuizResultRow(rs, expected[counter]);
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);

            // when I filter by site, only that site's quizzes are returned
            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView WHERE siteID = " + setup.getSiteID() + " ORDER by quizID ");
            expected = new TestQuiz[] {localRCQuiz, localARQuiz};
            counter = 0;
            while (rs.next()) {
                validateQuizResultRow(rs, expected[counter]);
                long quizID = rs.getLong("quizID");
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);

        }
        finally {
            setup.removeAdds();
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }


        /**
         * Fields longer than their columns must be cut rather than rejected. Title, author and
         * interest level are each 200 random characters, and each must read back as its first 150
         * characters, computed here with StringHelper.truncate(value, 150, false).
         */
        public void testCreateWithTooBigData() throws Exception
                {
                String BIG_TITLE = RandomHelper.getChars(200);
                String BIG_AUTHOR = RandomHelper.getChars(200);
                String BIG_INT_LEVEL = RandomHelper.getChars(200);
       
                QuizData qd = null;
                QuizDataVO qdValue = QuizData.getBlankVO();


                qdValue.setAuthor(BIG_AUTHOR);
                qdValue.setInterestLevel(BIG_INT_LEVEL);
                qdValue.setPoints(20);
                qdValue.setQuizNumber("1003");
                qdValue.setReadingLevel(43);
                qdValue.setServiceType(1);
                qdValue.setTitle(BIG_TITLE);
                qdValue.setLocalQuiz(true);

                try
                    {
                    setup.trackAdds();
                    TestBib bib = new TestBib();
                    setup.add(bib);
                    // The three-argument create stores the local quiz against the bib and site,
                    // and it must not fail on the 200-character inputs.
                    qd = QuizData.create(qdValue, bib.getBibID(), setup.getSiteID());

                        // the title / int level / author fit the column sizes
                    assertEquals(
                        StringHelper.truncate(BIG_TITLE, 150, false),
                        qd.getTitle());
                    assertEquals(
                        StringHelper.truncate(BIG_AUTHOR, 150, false),
                        qd.getAuthor());
                    assertEquals(
                        StringHelper.truncate(BIG_INT_LEVEL, 150, false),
                        qd.getInterestLevel());

                    }
                finally
                    {
                    EJBHelper.removeNoThrow(qd);
                    setup.removeAdds();
                    }

                }



    /**
     * Master quizzes at site 0 must appear in the view under enterprise sites. One site allows
     * only the AR enterprise and one only the RC enterprise. The service type 1 quiz must appear
     * once, under the AR-enterprise site, and the service type 2 quiz once, under the
     * RC-enterprise site, even though the bib is attached only to the AR-enterprise site. Each
     * query reads the view without a site filter, so no other rows of that service type may exist.
     */
    public void testQuizBibBySiteViewIncludesEnterpriseQuizzes() throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        try {
            setup.trackAdds();

            TestSiteLibrary areLibrary = new TestSiteLibrary();
            areLibrary.setAllowRPSSearch(Boolean.TRUE);
            areLibrary.setAllowRCEnterprise(Boolean.FALSE);
            areLibrary.setAllowAREnterprise(Boolean.TRUE);
            setup.add(areLibrary);

            TestSiteLibrary rceLibrary = new TestSiteLibrary();
            rceLibrary.setAllowRCEnterprise(Boolean.TRUE);
            rceLibrary.setAllowAREnterprise(Boolean.FALSE);
            rceLibrary.setAllowRPSSearch(Boolean.TRUE);
            setup.add(rceLibrary);

			// the master quizzes show up in the view for the enterprise sites

			TestBib bib = new TestBib();
			setup.add(bib);
			TestBibHelper.attachSiteToBib(areLibrary, bib);

			TestQuiz masterRCQuiz =  TestQuiz.makeFABQuiz(
					2L, bib);
			setup.add(masterRCQuiz, new Long(0));
			TestQuiz masterARQuiz =  TestQuiz.makeFABQuiz(
					1L, bib);
			setup.add(masterARQuiz, new Long(0));

            stmt = conn.createStatement();
            // Only service type 1 rows are read here; the siteID assertion below requires them to
            // come back under areLibrary's ID.
            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView WHERE ServiceType = 1");

            TestQuiz[] expected = {masterARQuiz};
            int counter = 0;
            while (rs.next()) {
                long quizID = rs.getLong("quizID");

                validateQuizResultRow(rs, expected[counter]);
                
                long siteID = rs.getLong("siteID");
                assertEquals("wrong siteid", siteID, areLibrary.getSiteID().longValue());
                
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);

            rs = stmt.executeQuery("SELECT * FROM QuizBibBySiteView WHERE ServiceType = 2");
            expected = new TestQuiz[] {masterRCQuiz};
            counter = 0;
            while (rs.next()) {
                validateQuizResultRow(rs, expected[counter]);
                long siteID = rs.getLong("siteID");
                // The service type 2 master quiz must come back under rceLibrary's ID, not
                // areLibrary's, although the bib itself was attached only to areLibrary.
                assertEquals("wrong siteid", siteID, rceLibrary.getSiteID().longValue());

                long quizID = rs.getLong("quizID");
                assertEquals("wrong quiz [" + counter + "]", (expected[counter++]).getQuizID().longValue(), quizID);
            }
            assertEquals("wrong number of results", expected.length, counter);
        }
        finally {
            setup.removeAdds();
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Honor setting of HasSeries flag to suppress general title quiz heading for titles
     */
    public static void testHasSeriesFlagSuppressesRPSQuizHeading() throws Exception
        {

        // given a bib, and quiz that IS and series and one that isn't
        try
            {
            // A quiz marked with setHasSeries(true) must get no title/author heading (tag 2000),
            // while an otherwise equal quiz without the flag gets exactly one. The bib's ISBN is
            // cleared so that no standard number enters the picture.
            setup.trackAdds();
            TestBib bib = new TestBib();
            bib.isbn = null;
            setup.add(bib);

            TestQuiz quiz = TestQuiz.makeFABQuiz(1L, bib);
            quiz.setHasSeries(true);
            setup.add(quiz);

            TestQuiz quizNotASeries = TestQuiz.makeFABQuiz(1L, bib);
            setup.add(quizNotASeries);


            // the correct quiz heading (suppression, one found) is made/not made
            String sql = "SELECT COUNT(*) FROM QuizHeadings WHERE quizID = " + quiz.getQuizID() +
                " AND tagNumber = " + 2000;
            // Counts only tag-2000 headings, so any standard-number headings the quiz might carry
            // do not affect the result.
            long count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Expected to not find quiz heading", 0, count );

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE quizID = " + quizNotASeries.getQuizID() +
                " AND tagNumber = " + 2000;
            count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Expected to find quiz heading", 1, count);
            }
        finally
            {
            setup.removeAdds();
            }
        }


    /**
     * just testing the system flag here
     */
    public static void testHasSeriesFlagSuppressionRespectsSystemProperty() throws Exception
        {

        // given a bib, and quiz that IS and series and one that isn't
        try
            {
            // Same two quizzes as the previous test, but the LIMIT_TITLEAUTHOR_QUIZ_MATCHING
            // system property is set to "false" first. With that setting the series flag no longer
            // suppresses anything, and both quizzes get one tag-2000 heading each.
            setup.trackAdds();
            // Added through setup after trackAdds, so removeAdds undoes the property change
            // together with the bib and quizzes.
            setup.add(new TestSystemProperty("LIMIT_TITLEAUTHOR_QUIZ_MATCHING", "false"));
            TestBib bib = new TestBib();
            bib.isbn = null;
            setup.add(bib);

            TestQuiz quiz = TestQuiz.makeFABQuiz(1L, bib);
            quiz.setHasSeries(true);
            setup.add(quiz);

            TestQuiz quizNotASeries = TestQuiz.makeFABQuiz(1L, bib);
            setup.add(quizNotASeries);


            // the correct quiz heading is made/not made
            String sql = "SELECT COUNT(*) FROM QuizHeadings WHERE quizID = " + quiz.getQuizID() +
                " AND tagNumber = " + 2000;
            long count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Expected to find quiz heading", 1, count );

            sql = "SELECT COUNT(*) FROM QuizHeadings WHERE quizID = " + quizNotASeries.getQuizID() +
                " AND tagNumber = " + 2000;
            count = DbUtil.getQueryCount(setup.getConnection(), sql);
            assertEquals("Expected to find quiz heading", 1, count);
            }
        finally
            {
            setup.removeAdds();
            }
        }


    /**
     * Compares every column the view tests rely on with the TestQuiz that produced the row. The
     * view's column names quizID, bibID, ServiceType, Points, ReadingLevel, InterestLevel,
     * LocalQuiz, quizNumber, Title and author must stay as read here for all three view tests to
     * work.
     */
    private void validateQuizResultRow (ResultSet rs, TestQuiz quiz ) throws Exception
        {
        assertEquals("wrong quiz id", rs.getLong("quizID"), quiz.getQuizID().longValue());
        assertEquals("wrong bibid", rs.getLong("bibID"), quiz.getBibID().longValue());
        assertEquals("wrong service type", rs.getInt("ServiceType"), quiz.getServiceType());
        assertEquals("wrong points", rs.getLong("Points"), quiz.getPoints());
        assertEquals("wrong reading level", rs.getLong("ReadingLevel"), quiz.getReadingLevel());
        assertEquals("wrong interest level", rs.getString("InterestLevel"), quiz.getInterestLevel());
        assertEquals("local quiz", rs.getBoolean("LocalQuiz"), quiz.isLocalQuiz());
        assertEquals("wrong quiz number", rs.getString("quizNumber"), quiz.getQuizNumber());
        assertEquals("wrong title", rs.getString("Title"), quiz.getTitle());
        assertEquals("wrong author", rs.getString("author"), quiz.getAuthor());
        }



    /**
     * has526ServiceQuiz must find a quiz the site owns when a 526 tag's service, quiz number and
     * scaled levels agree with it. The quiz has points 160 and reading level 63. The tag gives
     * reading "6.3" and points "16.0", which scale by ten to 63 and 160, together with quiz number
     * "26490" and the same interest level.
     */
    public void testHas526ServiceQuiz_SimpleCase() throws Exception
        {
        try
            {
            setup.trackAdds();
            
            // given a library site that owns a bib 

            // at a library site
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);

            // with a ISBN & title/author
            TestBib bib = new TestBib();
            bib.setTitle("Rockbuster");
            bib.setAuthor("Skurzynski, Gloria");

            String ISBN_DATA = "9780689839917";
            bib.setIsbn(ISBN_DATA);

            setup.add(bib, librarySite);

            // and a quiz that matches the title/author (just give it the ISBN standard number as
            // well for safe measure)
            TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
				"26490", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});

            setup.add(quiz, librarySite);
            
            // These counts confirm that the site owns exactly this one quiz before the lookup, so
            // a match below cannot come from another quiz.
            assertEquals("should have single QuizSiteJoin row on our site", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));
            assertEquals("Single QuizSiteJoin row should be for our quiz", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID = " + quiz.getQuizID() ));
            
            // when I check to see if there is already a quiz assigned to 
            // there should be an AR match

            Connection conn = setup.getConnection();
            Long siteID = librarySite.getSiteID();
            // A new record with only a title is used for the tag, so the match cannot depend on
            // the stored bib's ISBN.
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', bib.getTitle() ) ));

            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "SSN", "26490");
                


            assertTrue("should have service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tag1, siteID));

            }
        finally
            {
            setup.removeAdds();
            }

        }


    /**
     * A local quiz of service type 2 with quiz number "MY001" matches the tag's number, scaled
     * levels (3.3 to 33, 9.9 to 99) and interest level, yet has526ServiceQuiz must return false.
     * Only non-local quizzes count as service quizzes.
     */
    public void testHas526ServiceQuiz_IgnoresLocalQuizzes() throws Exception
        {
        try
            {
            setup.trackAdds();
            
            // given a library site that owns a bib 

            // at a library site
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);

            // with a title/author
            TestBib bib = new TestBib();
            bib.setTitle("Goldfinger");
            bib.setAuthor("Fleming, Ian");

            setup.add(bib, librarySite);

            
            // and a local quiz for that bib
            TestQuiz quiz = TestQuiz.makeUserQuiz(2L,
				"MY001", 99, 33, "K-3", "Fleming, Ian", "Goldfinger", bib.getBibID());

            setup.add(quiz, librarySite);
            
            assertEquals("should have single QuizSiteJoin row on our site", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));
            assertEquals("Single QuizSiteJoin row should be for our quiz", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID = " + quiz.getQuizID() ));
            
            // when I check to see if there is already a quiz assigned to 
            // there should be no match

            Connection conn = setup.getConnection();
            Long siteID = librarySite.getSiteID();
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', bib.getTitle() ) ));

            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC",
				"K-3", "3.3", "9.9", "SSN", "MY001");

            assertFalse("should not have service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tag1, siteID));

            }
        finally
            {
            setup.removeAdds();
            }

        }


    /**
     * The site owns three quizzes: "11111" of service type 1, "22222" of service type 2, and
     * "33333" of service type 2 with interest "K-3". Tags naming the right service and number find
     * the first two. A tag whose $a is "AR" but whose number and interest point at the service
     * type 2 quiz "33333" finds nothing, so the tag's service must agree with the quiz's.
     */
    public void testHas526ServiceQuiz_ServiceLimiting() throws Exception
        {
        try
            {
            setup.trackAdds();
            
            // given a library site that owns a bib 

            // at a library site
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);

            // with a ISBN & title/author
            TestBib bib = new TestBib();
            bib.setTitle("Rockbuster");
            bib.setAuthor("Skurzynski, Gloria");

            String ISBN_DATA = "9780689839917";
            bib.setIsbn(ISBN_DATA);

            setup.add(bib, librarySite);

            // and three quizzes that match the title/author with differing service types
            TestQuiz[] quizzes = new TestQuiz[3];
            quizzes[0] = TestQuiz.makeFABQuiz(1L, "11111", 160, 63,
				"High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});
            quizzes[1] = TestQuiz.makeFABQuiz(2L,
				"22222", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});
            quizzes[2] = TestQuiz.makeFABQuiz(2L,
				"33333", 160, 63, "K-3", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});
            // The array overload of setup.add places all three quizzes at librarySite, which the
            // next two counts confirm as three QuizSiteJoin rows.
            setup.add(quizzes, librarySite);

            assertEquals("should have three QuizSiteJoin rows on site", 3,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));
            assertEquals("QuizSiteJoin rows should be for our quizzes", 3,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID IN (" + quizzes[0].getQuizID() + ", " 
                    + quizzes[1].getQuizID() + ", " + quizzes[2].getQuizID() + ")" ));
            
            // when I check to see if there are quiz already there should be an AR match and an RC match

            Connection conn = setup.getConnection();
            Long siteID = librarySite.getSiteID();
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', bib.getTitle() ) ));

            BibSubfieldTag526 tagAR = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "SSN", "11111");

            BibSubfieldTag526 tagRC = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC",
				"High School", "6.3", "16.0", "SSN", "22222");

            assertTrue("should have AR service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tagAR, siteID));
            assertTrue("should have RC service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tagRC, siteID));


            // and when the correct quiz, but wrong service (ie, the AR tag has RC quiz settings in a 526)
            // then there are no quizzes

            BibSubfieldTag526 tagARLooksLikeRC = BibSubfieldTag526Test.createNew526(
				marc, '0', "AR",
				"K-3", "6.3", "16.0", "SSN", "33333");
            
            assertFalse("should not find RC quiz for AR tag",
               QuizDataSpecs.has526ServiceQuiz(conn, tagARLooksLikeRC, siteID));
            

            }
        finally
            {
            setup.removeAdds();
            }

        }


    /**
     * Two sites each own a copy of the same bib, and each owns one quiz: site 1 has "11111" of
     * service type 1 and site 2 has "22222" of service type 2. A tag for "22222" with points
     * "18.0" (180) and reading "6.3" (63) must be found only when asked for site 2, so the lookup
     * is limited to the site passed in.
     */
    public void testHas526ServiceQuiz_SiteLimiting() throws Exception
        {
        try
            {
            setup.trackAdds();
            
            // given TWO library sites that owns their own copy of a bib 

            // at a library site
            TestSiteLibrary librarySite1 = new TestSiteLibrary();
            setup.add(librarySite1);
            TestSiteLibrary librarySite2 = new TestSiteLibrary();
            setup.add(librarySite2);

            // with a ISBN & title/author
            TestBib bib1 = new TestBib();
            bib1.setTitle("Rockbuster");
            bib1.setAuthor("Skurzynski, Gloria");

            String ISBN_DATA = "9780689839917";
            bib1.setIsbn(ISBN_DATA);

            TestBib bib2 = new TestBib();
            bib2.setTitle("Rockbuster");
            bib2.setAuthor("Skurzynski, Gloria");

            bib2.setIsbn(ISBN_DATA);

            setup.add(bib1, librarySite1);
            setup.add(bib2, librarySite2);

            // and one quiz for each site
            TestQuiz[] quizzes = new TestQuiz[2];
            quizzes[0] = TestQuiz.makeFABQuiz(1L,
				"11111", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});
            quizzes[1] = TestQuiz.makeFABQuiz(2L,
				"22222", 180, 63, "Middle School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN(ISBN_DATA)});
            setup.add(quizzes[0], librarySite1);
            setup.add(quizzes[1], librarySite2);

            assertEquals("should have single QuizSiteJoin row on site #1", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite1.getSiteID()));
            assertEquals("Single QuizSiteJoin row ont site #1 should be for its quiz", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite1.getSiteID()
                    + " AND QuizID = " + quizzes[0].getQuizID() ));
            assertEquals("should have single QuizSiteJoin row on site #2", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite2.getSiteID()));
            assertEquals("Single QuizSiteJoin row ont site #2 should be for its quiz", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite2.getSiteID()
                    + " AND QuizID = " + quizzes[1].getQuizID() ));
            
            // when I check to see if there are quiz on either of the two sites
            // then there is only match on the site that actually has the quiz

            Connection conn = setup.getConnection();
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', "Rockbuster") )); // be sure to use site2 quiz title

            BibSubfieldTag526 tagRC = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC",
				"Middle School", "6.3", "18.0", "SSN", "22222");

            assertFalse("should not find RC service quiz at library site #1",
                QuizDataSpecs.has526ServiceQuiz(conn, tagRC, librarySite1.getSiteID()));
            assertTrue("should find RC service quiz at library site #2",
                QuizDataSpecs.has526ServiceQuiz(conn, tagRC, librarySite2.getSiteID()));

            }
        finally
            {
            setup.removeAdds();
            }

        }


    /**
     * At a site with the AR enterprise allowed, adding the service type 1 quiz leaves no
     * QuizSiteJoin row for the site. has526ServiceQuiz must still find it from a tag whose $a
     * reads "Accelerated Reader AR", so enterprise quizzes are found without site join rows.
     */
    public void testHas526ServiceQuiz_EnterpriseOn() throws Exception
        {
        TestBib bib = new TestBib();
        bib.setTitle("Rockbuster");
        bib.setAuthor("Skurzynski, Gloria");

        String ISBN_DATA = "9780689839917";
        bib.setIsbn(ISBN_DATA);

        TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
			"26490", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
			new StandardNumber[] {new ISBN(ISBN_DATA)});

        try
            {
            setup.trackAdds();

            // given an AR enterprise site
            TestSiteLibrary librarySite = new TestSiteLibrary();
            librarySite.setAllowRPSSearch(Boolean.TRUE);
            librarySite.setAllowAREnterprise(Boolean.TRUE);
            librarySite.setAllowRCEnterprise(Boolean.FALSE);

            setup.add(librarySite);

            // with a ISBN & title/author


            setup.add(bib, librarySite);


            // and a quiz that matches the title/author (just give it the ISBN standard number as
            // well for safe measure)
            setup.add(quiz, librarySite);
            
            // Zero rows here is the point of the test: the lookup below has no QuizSiteJoin row to
            // go through.
            assertEquals("should not have any QuizSiteJoin rows on our site", 0,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));

            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', "Rockbuster") ));

            BibSubfieldTag526 tagAR = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.3", "16.0", "SSN", "26490");

            // then the ENTERPRISE quiz exists
            assertTrue("should find AR enterpriese quiz", 
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagAR, librarySite.getSiteID()));

            }
        finally
            {
            setup.removeAdds();
            }

        }


    /** ie, I use the heading to determine the quiz name, even if there is no ISBN/LCCN/ISSN
     * or other match up
     */
    public void testHas526ServiceQuiz_DoesNotRequireExistingQuizBibMatch_EnterpriseOff() throws Exception
        {
        // The site owns a quiz but holds no bib at all, so no QuizBibMasterJoin row can exist.
        // has526ServiceQuiz must still find the quiz from the tag's service, number "26490",
        // interest level and scaled levels (6.3 to 63, 16.0 to 160).
        try
            {

            setup.trackAdds();
            
            // given a library site

            // at a library site
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);

            // and a quiz 
            TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
				"26490", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN("9780689839917")});

            setup.add(quiz, librarySite);
            
            assertEquals("should have single QuizSiteJoin row on our site", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));
            assertEquals("Single QuizSiteJoin row should be for our quiz", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID = " + quiz.getQuizID() ));
            
            // and NO bib for the site
            
            // when I check for a quiz based on the heading
            // then the quiz is found

            Connection conn = setup.getConnection();
            Long siteID = librarySite.getSiteID();
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', "Rockbuster") ));

            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "SSN", "26490");
                
            assertTrue("should have service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tag1, siteID));

            }
        finally
            {
            setup.removeAdds();
            }

        }



    /** ie, I use the heading to find the quiz even when no bib matches, at an ENTERPRISE site
     */
    public void testHas526ServiceQuiz_DoesNotRequireExistingQuizBibMatch_EnterpriseOn() throws Exception
        {
        // The enterprise form of the previous test: the quiz leaves no QuizSiteJoin row and no bib
        // exists, and the tag alone must still find the quiz for the site.
        try
            {

            setup.trackAdds();
            
            // given an ENTERPRISE install
            TestSiteLibrary librarySite = new TestSiteLibrary();
            librarySite.setAllowRPSSearch(Boolean.TRUE);
            librarySite.setAllowAREnterprise(Boolean.TRUE);
            librarySite.setAllowRCEnterprise(Boolean.FALSE);

            setup.add(librarySite);

            // and a quiz 
            TestQuiz quiz = TestQuiz.makeFABQuiz(1L,
				"26490", 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
				new StandardNumber[] {new ISBN("9780689839917")});

            setup.add(quiz, librarySite);
            
            assertEquals("should not have any QuizSiteJoin rows on our site", 0,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));


            // when I check for a quiz based on the heading
            // then the quiz is found

            Connection conn = setup.getConnection();
            Long siteID = librarySite.getSiteID();
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', "Rockbuster") ));

            BibSubfieldTag526 tag1 = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "SSN", "26490");
                
            assertTrue("should have service quiz", QuizDataSpecs.has526ServiceQuiz(conn, tag1, siteID));

            }
        finally
            {
            setup.removeAdds();
            }

        }






    /**
     * Spells out the match rules of has526ServiceQuiz against two owned quizzes. The service type
     * 1 quiz "26490" has points 160, reading 63 and interest "High School". The service type 2
     * quiz "12345" has points 99, reading 45 and interest "K-3". Service and quiz number must
     * match, and reading level and points must match after scaling by ten. A non-null interest
     * level must match, while a null one is accepted. The site short name is ignored.
     */
    public void testHas526ServiceQuiz_MatchingRules() throws Exception
        {
        TestBib bibAR = new TestBib();
        String ISBN_DATA = "9780689839917";
        bibAR.setTitle("Rockbuster");
        bibAR.setAuthor("Skurzynski, Gloria");
        bibAR.setIsbn(ISBN_DATA);
        bibAR.setLccn(null);

        TestBib bibRC = new TestBib();
        String LCCN_DATA = RandomHelper.getLCCN();
        bibRC.setTitle("Rockbuster");
        bibRC.setAuthor("Skurzynski, Gloria");
        bibRC.setIsbn(null);
        bibRC.setLccn(LCCN_DATA);

        String AR_QUIZ_NUMBER = "26490";
        String RC_QUIZ_NUMBER = "12345";
        TestQuiz quizAR = TestQuiz.makeFABQuiz(1L,
			AR_QUIZ_NUMBER, 160, 63, "High School", "Skurzynski, Gloria", "Rockbuster",
			new StandardNumber[] {new ISBN(ISBN_DATA)});
        TestQuiz quizRC = TestQuiz.makeFABQuiz(2L,
				RC_QUIZ_NUMBER, 99, 45, "K-3", "Fleming, Ian", "Dr. No",
				new StandardNumber[] {new LCCN(LCCN_DATA)});

        try {
            setup.trackAdds();
            
            // given a library site that owns a bib and has two quizzes
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);
            setup.add(bibAR, librarySite);
            // quizRC carries a title, author and LCCN unrelated to the stored bib, so any match
            // for it below comes from the tag data alone.
            setup.add(quizAR, librarySite);
            setup.add(quizRC, librarySite);

            assertEquals("should have two QuizSiteJoin rows on our site", 2,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()));
            assertEquals("Single AR QuizSiteJoin row", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID = " + quizAR.getQuizID() ));
            assertEquals("Single RC QuizSiteJoin row", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM QuizSiteJoin WHERE siteID = " + librarySite.getSiteID()
                    + " AND QuizID = " + quizRC.getQuizID() ));

            // when I ask for quizzes fitting various criteria
            BibMarc marc = new BibMarc();
            marc.setMaterialType(2);
            marc.addTag(marc.createSubfieldTag(
				245,'0','0',
				new Subfield('a', "Rockbuster") ));


            // THEN an exact match is found
            BibSubfieldTag526 tagFullMatch = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            // Worked match: "6.3" scales to 63 and "16.0" to 160, both equal to quizAR's values,
            // and the interest level and number agree.
            assertTrue("should find full match",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch, librarySite.getSiteID()));

            // if the interest level is null - always accept
            BibSubfieldTag526 tagMatchSansInterestLevel = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				null, "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            // The message says "not null" but the tag passes null, which the rules accept as a
            // match on the other fields.
            assertTrue("should find match if interest level is not null",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMatchSansInterestLevel, librarySite.getSiteID()));

            // is the tag has a non-null interest level - interest level must match
            BibSubfieldTag526 tagMatchWithDifferentInterestLevel = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"Middle School", "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            assertFalse("should NOT find match if interest level differs",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMatchWithDifferentInterestLevel, librarySite.getSiteID()));

            // site short name is NOT used
            BibSubfieldTag526 tagMatchWithDifferentSiteShortName = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.3", "16.0", "Abyss", AR_QUIZ_NUMBER);

            assertTrue("should find match if site short name differs",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMatchWithDifferentSiteShortName, librarySite.getSiteID()));

            // points
            BibSubfieldTag526 tagMismatchOnPoints = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.3", "16.1", "MySite", AR_QUIZ_NUMBER);

            // "16.1" scales to 161, which differs from 160, so no match, even though everything
            // else agrees.
            assertFalse("should NOT find match if points differs",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMismatchOnPoints, librarySite.getSiteID()));

            // points again - but interest level null
             BibSubfieldTag526 tagMismatchOnPointsSansInterestLevel = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				null, "6.3", "6.0", "MySite", AR_QUIZ_NUMBER);

            // A null interest level does not relax the other fields: "6.0" scales to 60, far from
            // 160, so still no match.
            assertFalse("should NOT find match if points differs and interest level is null",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMismatchOnPointsSansInterestLevel, librarySite.getSiteID()));            


            // reading level
            BibSubfieldTag526 tagMismatchOnReadingLevel = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.2", "16.0", "MySite", AR_QUIZ_NUMBER);

            // Reading "6.2" scales to 62 against the quiz's 63, so no match.
            assertFalse("should NOT find match if reading level differs",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMismatchOnReadingLevel, librarySite.getSiteID()));

            // reading level - but interest level null
            BibSubfieldTag526 tagMismatchOnReadingLevelSansInterestLevel = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				null, "6.0", "16.0", "MySite", AR_QUIZ_NUMBER);

            // Reading "6.0" scales to 60 against 63; the null interest level again does not save
            // the match.
            assertFalse("should NOT find match if reading level differs and interest level is null",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMismatchOnReadingLevelSansInterestLevel, librarySite.getSiteID()));

            // verify all three points combined
            BibSubfieldTag526 tagMismatchOnEverything = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"K-3", "1.3", "10.5", "HerSite", AR_QUIZ_NUMBER);

            assertFalse("should NOT find match if everthing doesn't match",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagMismatchOnEverything, librarySite.getSiteID()));


            //  **** various $a options

             BibSubfieldTag526 tagFullMatch_AR_COMPLETE = BibSubfieldTag526Test.createNew526(
				marc, '0', "Accelerated Reader AR",
				"High School", "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            // The next three tags spell service type 1 three ways in $a, and each must match
            // quizAR.
            assertTrue("should find full match with AR_COMPLETE specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_AR_COMPLETE, librarySite.getSiteID()));


             BibSubfieldTag526 tagFullMatch_AR = BibSubfieldTag526Test.createNew526(
				marc, '0', "AR",
				"High School", "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            assertTrue("should find full match with AR specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_AR, librarySite.getSiteID()));


             BibSubfieldTag526 tagFullMatch_ACCELERATED_READER = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "MySite", AR_QUIZ_NUMBER);

            assertTrue("should find full match with ACCELERATED_READER specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_ACCELERATED_READER, librarySite.getSiteID()));




             BibSubfieldTag526 tagFullMatch_RC_COMPLETE = BibSubfieldTag526Test.createNew526(
				marc, '0', "Reading Counts RC",
				"K-3", "4.5", "9.9", "MySite", RC_QUIZ_NUMBER);

            // Service type 2 spellings, each with reading "4.5" (45), points "9.9" (99) and
            // interest "K-3", match quizRC.
            assertTrue("should find full match with RC_COMPLETE specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_RC_COMPLETE, librarySite.getSiteID()));


             BibSubfieldTag526 tagFullMatch_RC = BibSubfieldTag526Test.createNew526(
				marc, '0', "RC",
				"K-3", "4.5", "9.9", "MySite", RC_QUIZ_NUMBER);

            assertTrue("should find full match with RC specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_RC, librarySite.getSiteID()));


             BibSubfieldTag526 tagFullMatch_READING_COUNTS = BibSubfieldTag526Test.createNew526(
				marc, '0', "READING COUNTS!",
				"K-3", "4.5", "9.9", "MySite", RC_QUIZ_NUMBER);

            assertTrue("should find full match with READING_COUNTS specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_READING_COUNTS, librarySite.getSiteID()));

             BibSubfieldTag526 tagFullMatch_READING_COUNTS_NOBANG = BibSubfieldTag526Test.createNew526(
				marc, '0', "READING COUNTS",
				"K-3", "4.5", "9.9", "MySite", RC_QUIZ_NUMBER);

            assertTrue("should find full match with READING_COUNTS_NOBANG specifier",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagFullMatch_READING_COUNTS_NOBANG, librarySite.getSiteID()));



            // quiz number invalid
            BibSubfieldTag526 tagAR_WrongQuizNumber = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "MySite", "11111");

            // Numbers that no owned quiz of the named service carries ("11111" here, "22222"
            // below) give no match, even with every other field right.
            assertFalse("should NOT find AR with wrong quiz number",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagAR_WrongQuizNumber, librarySite.getSiteID()));

            BibSubfieldTag526 tagRC_WrongQuizNumber = BibSubfieldTag526Test.createNew526(
				marc, '0', "READING COUNTS!",
				"K-3", "4.5", "9.9", "MySite", "22222");

            assertFalse("should NOT find RC with wrong quiz number",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagRC_WrongQuizNumber, librarySite.getSiteID()));


            // quiznumber null
            BibSubfieldTag526 tagAR_NullQuizNumber = BibSubfieldTag526Test.createNew526(
				marc, '0', "ACCELERATED READER",
				"High School", "6.3", "16.0", "MySite", null);

            // A null quiz number never matches, for either service, even when every other field
            // agrees.
            assertFalse("should NOT find AR with wrong quiz number",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagAR_NullQuizNumber, librarySite.getSiteID()));

            BibSubfieldTag526 tagRC_NullQuizNumber = BibSubfieldTag526Test.createNew526(
				marc, '0', "READING COUNTS!",
				"K-3", "4.5", "9.9", "MySite", null);

            assertFalse("should NOT find RC with wrong quiz number",
                QuizDataSpecs.has526ServiceQuiz(setup.getConnection(), tagRC_NullQuizNumber, librarySite.getSiteID()));


            }
        finally
            {
            setup.removeAdds();
            
            }
        }



    /**
     * An unusual quiz number must give an empty, non-null collection rather than throwing, so
     * callers can test size() without a null check. Site 100 is passed by value and needs no
     * fixture.
     */
    public void testFindBySiteServiceAndQuizNum() {
        // an unusual quiz number returns an empty collection rather than failing
        Collection<QuizData> c = QuizData.findBySiteServiceAndQuizNum(new Long(100), 1, "{");
        assertNotNull(c);
        assertEquals("should not get any quizzes", 0, c.size());
    }

    /**
     * getServiceTypeForCRWReports must map 0 to "None" and 3 to "All", with 1 and 2 mapped to the
     * labels of their services. trackAdds and removeAdds frame the calls though nothing is added.
     */
    public void testGetServiceTypeForCRWReports() throws Exception {
       try {
        setup.trackAdds();
        assertEquals("None", QuizDataSpecs.getServiceTypeForCRWReports(new Long(0)));
        assertEquals("Accelerated Reader", QuizDataSpecs.getServiceTypeForCRWReports(new Long(1)));
        assertEquals("Reading Counts!", QuizDataSpecs.getServiceTypeForCRWReports(new Long(2)));
        assertEquals("All", QuizDataSpecs.getServiceTypeForCRWReports(new Long(3)));
        
      } finally {
           setup.removeAdds();
       }
    }

    /**
     * A quiz first joins one bib through ISBN 1-893115-02-X. All join rows are then backdated a
     * week, and updateQuizData adds ISBN 0717260593 to the headings. The quiz must then join both
     * bibs, and the original join must keep its week-old updated value, so adding a match leaves
     * existing joins untouched.
     */
    public void testUpdateQuizData1() throws Exception
        {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster bib = null;
        BibMaster bib2 = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Test Title vol. " + RandomHelper.getDigitOfPI();
        String ISBN1 = "1-893115-02-X";
        String ISBN2 = "0717260593";
        String LCCN = "99-2923";
        String LCCN2 = "99-2924";
        try
            {
            setup.trackAdds();
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, "1-893115-02-X"));

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X")));

            BibMarc marc2 = new BibMarc();
            marc2.addTag(marc2.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc2.addTag(marc2.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc2.addTag(marc2.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2924")));
            marc2.addTag(marc2.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0717260593")));

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            bib2 = BibMaster.createBibMaster();
            bib2.updateMARCData(marc2);
            bib2 = EJBHelper.update(bib2);

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID;

            assertEquals("Quiz and bibmaster should be related", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // backdate the joins
            try {
            
                Timestamp weekago = TimestampHelper.gimmeAWeekAgo();
                // This UPDATE has no WHERE clause, so rc counts every QuizBibMasterJoin row in the
                // database; rc == 1 requires this quiz's join to be the only one.
                int rc = DbUtilCommon.executeUpdateWithCount(setup.getConnection(),
                        "UPDATE QuizBibMasterJoin set updated = '" + weekago + "'");
                assertTrue("rc = " + rc, rc == 1);
            
                qd = QuizData.findByPrimaryKey(quizID);
                qdhValue.addStandardNumber(StandardNumberFactory.create(20, "0717260593"));
                qd = QuizData.updateQuizData(qd, qdhValue);

                // Worked count: the first ISBN joined bib and the added ISBN joins bib2, so 2
                // rows, despite the message text.
                assertEquals("Quiz and bibmaster should not be related", 2,
                        DbUtilCommon.getQueryCount(setup.getConnection(), sql));

                // and check to see if the previous records were updated.
                String sql2 = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID +
                    " AND updated = '" + weekago + "'";
                // Exactly one row still carries the week-old timestamp, namely the join that
                // existed before the update.
                assertEquals("Quiz and bibmaster join " +
                    "should not have changed updated date", 1,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql2));

                }
            catch (FinderException ex)
                {
                // Ok if already removed
                }
            }
        finally
            {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib);
            EJBHelper.removeNoThrow(bib2);
            setup.removeAdds();
            }
        }

    /**
     * Both ISBNs match from the start, so the quiz joins two bibs. After the backdating, the
     * quiz's points change from 20 to 10 before updateQuizData is called with the same VO. The
     * join count must stay at 2, but no join may keep the week-old timestamp, so a change to the
     * quiz's own data touches every join row.
     */
    public void testUpdateQuizData2() throws Exception
        {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster bib = null;
        BibMaster bib2 = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Test Title vol. " + RandomHelper.getDigitOfPI();
        String ISBN1 = RandomHelper.getISBN();
        String ISBN2 = RandomHelper.getISBN();
        String LCCN = "99-2923";
        String LCCN2 = "99-2924";
        try
            {
            setup.trackAdds();
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN1));
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN2));

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN1)));

            BibMarc marc2 = new BibMarc();
            marc2.addTag(marc2.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc2.addTag(marc2.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc2.addTag(marc2.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2924")));
            marc2.addTag(marc2.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN2)));

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            bib2 = BibMaster.createBibMaster();
            bib2.updateMARCData(marc2);
            bib2 = EJBHelper.update(bib2);

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd = QuizData.create(qdhValue);
            quizID = qd.getQuizID();

            String sql = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID;

            assertEquals("Quiz and bibmaster should be related", 2,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // backdate the joins
            try {
            
                Timestamp weekago = TimestampHelper.gimmeAWeekAgo();
                int rc = DbUtilCommon.executeUpdateWithCount(setup.getConnection(),
                        "UPDATE QuizBibMasterJoin set updated = '" + weekago + "'");
                // The unfiltered UPDATE counts every join row in the database, and rc == 2
                // requires this quiz's two joins to be the only ones.
                assertTrue("rc = " + rc, rc == 2);
            
                qd = QuizData.findByPrimaryKey(quizID);
                // The points change on the entity is what makes the update a data change; compare
                // testUpdateQuizData1, where only headings change and the old join keeps its
                // timestamp.
                qd.setPoints(10);
                qd = QuizData.updateQuizData(qd, qdhValue);

                assertEquals("Quiz and bibmaster should not be related", 2,
                        DbUtilCommon.getQueryCount(setup.getConnection(), sql));

                // and check to see if the previous records were updated.
                String sql2 = "SELECT COUNT(*) FROM QuizBibMasterJoin WHERE QuizID=" + quizID +
                    " AND updated = '" + weekago + "'";
                assertEquals("Quiz and bibmaster join " +
                    "should all have changed updated date", 0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql2));

                }
            catch (FinderException ex)
                {
                // Ok if already removed
                }
            }
        finally
            {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib);
            EJBHelper.removeNoThrow(bib2);
            setup.removeAdds();
            }
        }

    /**
     * Two quizzes are created and every QuizData row's updated column is set 30 days back.
     * Changing the revision number on the first quiz must move its updated value past that date,
     * while the second keeps exactly the backdated value. The column is therefore set per updated
     * row, not across the table.
     */
    public void testUpdateTrigger() throws Exception {
        Connection conn = setup.getConnection();
        QuizData qd1 = null;
        QuizData qd2 = null;
        Long quizID1 = null;
        Long quizID2 = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Test Title vol. " + RandomHelper.getDigitOfPI();
        String ISBN1 = RandomHelper.getISBN();
        String ISBN2 = RandomHelper.getISBN();
        Timestamp UPDATED = TimestampHelper.addDaysToNow(-30);

        try {
            setup.trackAdds();
            
            QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN1));

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd1 = QuizData.create(qdhValue);
            EJBHelper.update(qd1);
            quizID1 = qd1.getQuizID();

            qdhValue = QuizDataHeadingsVO.getInstance();
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN2));

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd2 = QuizData.create(qdhValue);
            EJBHelper.update(qd2);
            quizID2 = qd2.getQuizID();

            // No WHERE clause: every row in QuizData, not only the two new quizzes, gets the
            // 30-day-old timestamp.
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE QuizData SET updated = " +
                TimestampHelper.makeLiteralForDatabase(UPDATED));

            // when I update one of them
            QuizData qd = QuizData.findByPrimaryKey(quizID1);
            qd.setRevisionNumber(new Long(67));
            EJBHelper.update(qd);

            // then the 'updated' column is updated on the first, and NOT the second
            Statement stmt = conn.createStatement();
            // This Statement and its ResultSets are left open; the next executeQuery on the same
            // Statement closes the first ResultSet under JDBC.
            ResultSet rs = stmt.executeQuery("SELECT updated FROM QuizData WHERE QuizID = " + quizID1);
            assertTrue("should have row", rs.next());
            assertTrue("updated column should have changed on qd1", UPDATED.before(rs.getTimestamp("updated")));

            rs = stmt.executeQuery("SELECT updated FROM QuizData WHERE QuizID = " + quizID2);
            assertTrue("should have row", rs.next());
            assertTrue("updated column should NOT have changed on qd1",
                UPDATED.equals(rs.getTimestamp("updated")));
            }
        finally
            {
            EJBHelper.removeNoThrow(qd1);
            EJBHelper.removeNoThrow(qd2);
            setup.removeAdds();
            }
        
        }

    /**
     * A new QuizData and a blank VO compare as unchanged, so empty fields on both sides are not
     * treated as a difference.
     */
    public void testIsDataChanged_Empty() throws Exception
        {
        QuizData qd = new QuizData();
        QuizDataVO vo = QuizData.getBlankVO();

        assertFalse(QuizData.isQuizDataChanged(qd, vo));
        }

     /**
      * Service type 1 and points 10 are set on both sides, and matching non-empty values must also
      * compare as unchanged.
      */
     public void testIsDataChanged_NotEmptyNotChanged() throws Exception
        {
        QuizData qd = new QuizData();
        QuizDataVO vo = QuizData.getBlankVO();

        qd.setServiceType(1);
        vo.setServiceType(1);
        
        qd.setPoints(10);
        vo.setPoints(10);

        assertFalse(QuizData.isQuizDataChanged(qd, vo));
        }

      /**
       * Same as the previous case except that points are 10 against 20, and that single difference
       * must report a change.
       */
      public void testIsDataChanged_NotEmptyChanged() throws Exception
        {
        QuizData qd = new QuizData();
        QuizDataVO vo = QuizData.getBlankVO();

        qd.setServiceType(1);
        vo.setServiceType(1);

        qd.setPoints(10);
        vo.setPoints(20);
        assertTrue(QuizData.isQuizDataChanged(qd, vo));
        }


    /**
     * A bib is given McFeely version 1 through its document ID, and creating a quiz that matches
     * it by ISBN1 must clear the version to null. After the version is set to 1 again, updating
     * the quiz with points changed from 20 to 10 must clear it once more.
     */
    public void testCreateQuizHeadingsClearsMcFeelyVersion() throws Exception
        {
        QuizData qd = null;
        Long quizID = null;
        QuizDataHeadingsVO qdhValue = QuizDataHeadingsVO.getInstance();
        BibMaster bib = null;

        String AUTHOR = RandomHelper.getAuthorFemale();
        String TITLE = "Test Title vol. " + RandomHelper.getDigitOfPI();
        String ISBN1 = RandomHelper.getISBN();
        String ISBN2 = RandomHelper.getISBN();
        String LCCN = "99-2923";
        try
            {
            setup.trackAdds();
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN1));
            qdhValue.addStandardNumber(StandardNumberFactory.create(20, ISBN2));

            BibMarc marc = new BibMarc();
            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923")));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN1)));

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            Long setVersion = 1L;
            // The document ID is derived from the bib ID on the live connection; the same lookup
            // is repeated later so that both checks read the same document's version.
            String documentId = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(), bib.getBibID());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(documentId, setVersion);

            Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(documentId);
            // Confirms the version was really stored as 1, so the null read after create shows
            // that create cleared it.
            assertEquals("Version", setVersion, version);

            qdhValue.setAuthor(AUTHOR);
            qdhValue.setInterestLevel("Nursery School");
            qdhValue.setPoints(20);
            qdhValue.setQuizNumber("1003");
            qdhValue.setReadingLevel(43);
            qdhValue.setServiceType(1);
            qdhValue.setSiteID(setup.getSiteID());
            qdhValue.setTitle(TITLE);

            qd = QuizData.create(qdhValue);

            // Creating a quiz should null out the version
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(documentId);
            assertNull("No Version", version);

            // set the version again, then update the quiz
            try {

                documentId = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(), bib.getBibID());
                UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(documentId, setVersion);
                version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(documentId);
                assertEquals("Version", setVersion, version);

                quizID = qd.getQuizID();

                qd = QuizData.findByPrimaryKey(quizID);
                qd.setPoints(10);
                // The points change makes this a real data update, like in testUpdateQuizData2,
                // which is the path expected to clear the version.
                qd = QuizData.updateQuizData(qd, qdhValue);

                // Updating a quiz should null out the version
                version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(documentId);
                assertNull("No Version", version);
                }
            catch (FinderException ex)
                {
                // A missing quiz here means create or the earlier steps lost it, so the test fails
                // instead of passing over the update check.
                fail("Quiz is gone");
                }
            }
        finally
            {
            EJBHelper.removeNoThrow(qd);
            EJBHelper.removeNoThrow(bib);
            setup.removeAdds();
            }
        }


    /**
     * run unit test only
     */
    public static void main(String[] args)
        {
        // Configures logging first, then hands this class's name to DestinyTestRunner, which runs
        // it like any other suite.
        DestinyConfigurator.configure();
        String[] testCaseName =
                {
                QuizDataTest.class.getName()
                };
        DestinyTestRunner.main(testCaseName);
        }

    public static Test suite()
        {
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and the branch always
        // runs. The suite therefore always comes from getSpecificTestMethods, whatever the
        // test_type property holds.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            {
            newSuite = getSpecificTestMethods(QuizDataTest.class);
            }


        // Wrapping the suite in EntityTestSetup also stores it in the static setup field that
        // every test method uses, so tests work only when run through this suite.
        setup = new EntityTestSetup(newSuite);

        // Wrap the suite
        return setup;
        }

    }
