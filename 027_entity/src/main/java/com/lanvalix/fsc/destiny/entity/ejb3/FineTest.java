/*
 * Tests the Fine entity bean against a live database through one shared EntityTestSetup fixture.
 * suite() builds that fixture and stores it in the static setup field, and the tests and tearDown
 * read the site ID, default patron, JDBC connection and user transactions from it. Each test
 * creates the patrons, bibs, copies, fine types or config rows it needs, then exercises Fine
 * creation, finders, amount and balance rules, database triggers and currency defaults. Results
 * are checked through the bean's getters and also through direct SQL, so bean state and table
 * contents are compared. Tests undo their work in finally blocks, either by removing each created
 * row or with trackAdds and removeAdds, and tearDown also deletes every Fine row left on the
 * fixture site.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestFineType;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.transaction.UserTransaction;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each instance runs one test method chosen by name. All instances share the static fixture that
 * suite() assigns.
 */
public final class FineTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * JUnit 3 constructor. The name passed to the superclass picks which test method this instance
     * runs.
     */
    public FineTest(String name) {
        super (name);
    }

    /**
     * Shared fixture, assigned only by suite(). It stays null until suite() runs, so running a
     * test instance without suite() fails at the first setup call, in the test body or in
     * tearDown.
     */
    private static EntityTestSetup setup = null;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Runs after every test, including failed ones, and deletes every Fine row on the fixture
     * site. Fines that a test's own finally block missed therefore do not carry over into the
     * finder counts of later tests. The statement is closed before the superclass teardown runs.
     */
    @Override
    protected void tearDown() throws Exception {
        // Remove any fines left behind for the test site.
        Statement stmt = null;
        try {
            stmt = setup.getConnection().createStatement();
            // The site ID is a Long, so concatenation gives a plain numeric literal in the WHERE
            // clause.
            stmt.executeUpdate("DELETE FROM Fine WHERE SiteID = " + setup.getSiteID());
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
        super.tearDown();
    }

    /**
     * Bulk-adds a large number of patrons and bibs, then removes them again.
     */
    public void AddWholeBunchOfPatronsAndBibs() throws Exception {
        // Ten times as many patrons as bibs are added. Both counts also drive the progress checks
        // and the cleanup loops below.
        final int NUM_PATRONS_TO_ADD = 1000000;
        final int NUM_BIBS_TO_ADD = 100000;
        
        int i = 0;

        // Both arrays keep every created ID so the finally block can remove them. Their sizes
        // equal the loop bounds.
        BibAndCopyID bibCopy[] = new BibAndCopyID[NUM_BIBS_TO_ADD];

        Long patronID[] = new Long[NUM_PATRONS_TO_ADD];

        try {
            for(i = 0; i < NUM_PATRONS_TO_ADD; i++) {
                patronID[i] = TestPatronHelper.addPatron(
                                                         setup.getSiteID(),
                                                         "P 123" + i,
                                                         "First" + i,
                                                         "last" + i);
                
                // Integer division places the messages at i == 333333 (1000000 / 3) and i ==
                // 666666 (333333 * 2).
                if(i == NUM_PATRONS_TO_ADD / 3) {
                    System.out.println("Patrons - one-third done");
                }
                
                if(i == NUM_PATRONS_TO_ADD / 3 * 2) {
                    System.out.println("Patrons - two-thirds done");
                }
            }

            for(i = 0; i < NUM_BIBS_TO_ADD; i++) {
                bibCopy[i] = TestBibAndCopyHelper.addBibAndCopy(
                                                                setup.getSiteID(),
                                                                "Test Title" + i,
                                                                "Test Author" + i,
                                                                2,
                                                                "T a" + i,
                                                                "FIC A" + i);

                // For bibs the same arithmetic gives 33333 and 66666.
                if(i == NUM_BIBS_TO_ADD / 3) {
                    System.out.println("Bibs - one-third done");
                }
                
                if(i == NUM_BIBS_TO_ADD / 3 * 2) {
                    System.out.println("Bibs - two-thirds done");
                }
            }
        } finally {
            // Cleanup walks the full arrays whether or not the add loops finished. Patrons are
            // removed before bibs.
            for(i = 0; i < NUM_PATRONS_TO_ADD; i++) {
                TestPatronHelper.removePatron(
                                              patronID[i]);
            }
            
            for(i = 0; i < NUM_BIBS_TO_ADD; i++) {
                TestBibAndCopyHelper.removeBibAndCopy(
                                                      bibCopy[i]);
            }
        }

    }

    /**
     * Creates an overdue fine with null bib and copy IDs. A CreateException becomes a test failure
     * instead of an error. If creation fails, fineID stays null, and that value is what the
     * finally block passes to TestFine.removeFine.
     */
    public void testCreateFineWithoutCopy() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID = null;
        try {
            setup.add(patron);
            
            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), null, null);
                fineID = fine.getFineID();
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }
        } finally {
            // The fine is removed before the patron it points at, the reverse of creation order.
            TestFine.removeFine(fineID);
            EntityTestSetup.remove(patron);
        }
    }
    
    /**
     * Besides creating the fine, checks that a SitePatronArchive row exists for this site and
     * patron and is flagged as the preferred site. The lookup uses the composite
     * SitePatronArchivePK built from both IDs.
     */
    public void testCreateFineCreatesProperSitePatronArchive() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID = null;
        try {
            setup.add(patron);
            
            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), null, null);
                fineID = fine.getFineID();
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }
            
            SitePatronArchive spa = SitePatronArchive.findByPK(new SitePatronArchivePK(siteID, patron.getPatronID()));
            assertTrue("Site Patron Archive should be preferred", spa.isPreferredSite());
        } finally {
            TestFine.removeFine(fineID);
            EntityTestSetup.remove(patron);
        }
    }

    /**
     * Creates three overdue fines of 500 each for one patron. The first two are unpaid; the third
     * has 500 paid, leaving nothing due. The assertions expect the boolean finder to return 3 with
     * false and 2 with true, so true filters down to fines that still have a balance. The
     * one-argument finder is expected to return all 3.
     */
    public void testFindByPatronID() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID1 = null;
        Long fineID2 = null;
        Long fineID3 = null;

        try {
            setup.add(patron);
            
            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), null, null);
                fineID1 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(0L);
                // Each change is persisted through EJBHelper.update, and the returned bean
                // replaces the local reference before the next step.
                fine = EJBHelper.update(fine);

                fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), null, null);
                fineID2 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(0L);
                fine = EJBHelper.update(fine);

                fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), null, null);
                fineID3 = fine.getFineID();
                fine.setAmount(500L);
                // Paying the full 500 is the only difference from the first two fines, and it is
                // what drops this fine from the active count.
                fine.setAmountPaid(500L);
                fine = EJBHelper.update(fine);

                assertEquals("All fines", 3, Fine.findByPatronID(
                        patron.getPatronID(), false).size());
                assertEquals("All active fines", 2, Fine.findByPatronID(
                        patron.getPatronID(), true).size());
                assertEquals("All fines...again", 3, Fine.findByPatronID(
                        patron.getPatronID()).size());
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }

        } finally {
            TestFine.removeFine(fineID1);
            TestFine.removeFine(fineID2);
            TestFine.removeFine(fineID3);
            EntityTestSetup.remove(patron);
        }
    }

    /**
     * Both fines point at the same bib and copy. Only the first keeps a balance (500 owed, 0
     * paid). The assertions expect findByCopyID to return 1 and findAllFinesByCopyID to return 2,
     * so the first finder leaves out fully paid fines and the second keeps them.
     */
    public void testFindByCopyID() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID1 = null;
        Long fineID2 = null;
        TestBibAndCopy bib = new TestBibAndCopy();
        try {
            setup.add(patron);
            // The patron and bib are added through setup. Their IDs are read from the test objects
            // after the add.
            setup.add(bib);
            
            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), bib.getBibID(), bib.getCopyID());
                fineID1 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(0L);
                fine = EJBHelper.update(fine);

                fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), bib.getBibID(), bib.getCopyID());
                fineID2 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(500L);
                fine = EJBHelper.update(fine);

                assertEquals("active fines", 1, Fine.findByCopyID(
                        bib.getCopyID()).size());
                assertEquals("active fines", 2, Fine.findAllFinesByCopyID(
                        bib.getCopyID()).size());
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }

        } finally {
            TestFine.removeFine(fineID1);
            TestFine.removeFine(fineID2);
            EntityTestSetup.remove(patron);
            EntityTestSetup.remove(bib);
        }
    }

    /**
     * Adds a second textbook site with its own patron and bib. One unpaid fine (500 owed) goes on
     * the fixture site and two fully paid fines go on the second site. findAllActiveFines takes no
     * site argument, and the assertions expect exactly one fine across both sites: the unpaid one.
     */
    public void testFindAllActiveNonZeroBalanceFines() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID1 = null;
        Long fineID2 = null;
        TestBibAndCopy bib = new TestBibAndCopy();
        TestBibAndCopy bib2 = new TestBibAndCopy();
        TestSiteTextbook site2 = new TestSiteTextbook();
        try {
            setup.add(site2);
            setup.add(patron);
            // The two-argument add creates patron2 under site2 instead of the fixture site. bib2
            // is created the same way two lines below.
            setup.add(patron2, site2);
            setup.add(bib);
            setup.add(bib2, site2);

            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), bib.getBibID(), bib.getCopyID());
                fineID1 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(0L);
                fine = EJBHelper.update(fine);

                // Both site2 fines are 500 owed and 500 paid, so neither should count as active.
                fine = Fine.create(site2.getSiteID(), FineSpecs.FINE_OVERDUE,
                        patron2.getPatronID(), bib2.getBibID(), bib2.getCopyID());
                fineID2 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(500L);
                fine = EJBHelper.update(fine);

                fine = Fine.create(site2.getSiteID(), FineSpecs.FINE_OVERDUE,
                        patron2.getPatronID(), bib2.getBibID(), bib2.getCopyID());
                fineID2 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(500L);
                fine = EJBHelper.update(fine);

                assertEquals("active fines", 1, Fine.findAllActiveFines().size());
                // Calls the finder a second time to read its first element, whose ID must be
                // fineID1.
                assertEquals("fine1", fineID1, ((Fine)Fine.findAllActiveFines().iterator().next()).getFineID());
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }

        } finally {
            TestFine.removeFine(fineID1);
            TestFine.removeFine(fineID2);
            EntityTestSetup.remove(patron);
            EntityTestSetup.remove(bib);
        }
    }

    /**
     * Two fines on one bib and copy: one unpaid, one paid in full. findByBibID, given the site and
     * bib, is expected to return only the fine with a balance.
     */
    public void testFindByBibID() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineID1 = null;
        Long fineID2 = null;
        TestBibAndCopy bib = new TestBibAndCopy();
        try {
            setup.add(patron);
            setup.add(bib);
            
            try {
                Fine fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), bib.getBibID(), bib.getCopyID());
                fineID1 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(0L);
                fine = EJBHelper.update(fine);

                fine = Fine.create(siteID, FineSpecs.FINE_OVERDUE,
                        patron.getPatronID(), bib.getBibID(), bib.getCopyID());
                fineID2 = fine.getFineID();
                fine.setAmount(500L);
                fine.setAmountPaid(500L);
                fine = EJBHelper.update(fine);

                assertEquals("active fines", 1, Fine.findByBibID(siteID,
                        bib.getBibID()).size());
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }

        } finally {
            TestFine.removeFine(fineID1);
            TestFine.removeFine(fineID2);
            EntityTestSetup.remove(patron);
            EntityTestSetup.remove(bib);
        }
    }

    /**
     * Uses a fine type with a random ten-character name, so the finder result is limited to fines
     * created here. One fine comes from addFineUserDefined with 100, the other from
     * addFineUserDefinedWithAudit with the same type. findByFineTypeID is expected to return both.
     */
    public void testFindByFineTypeIDWithActive() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fines[] = new Long[2];
        TestBibAndCopy bib = new TestBibAndCopy();
        Long fineTypeID = null;
        try {
            setup.add(patron);
            setup.add(bib);
            fineTypeID = TestFineType.addFineType(siteID, RandomHelper.getChars(10));
            try {
                fines[0] = TestFine.addFineUserDefined(siteID, patron.getPatronID(), fineTypeID, 100L);
                fines[1] =
                    TestFine.addFineUserDefinedWithAudit(siteID, patron.getPatronID(), fineTypeID, 100L, 0L, 100L,
                                                         TimestampHelper.getNow(), null, null);
                assertEquals("active fines", 2, Fine.findByFineTypeID(fineTypeID).size());
            } catch(CreateException fex) {
                fail("The fine record was not created");
            }
        } finally {
            // removeFines takes the whole array. The fines are removed first, then the fine type
            // they were created with.
            TestFine.removeFines(fines);
            TestFineType.removeFineType(fineTypeID);
            EntityTestSetup.remove(patron);
            EntityTestSetup.remove(bib);
        }
    }

    /**
     * Checks FineTypeOrigin both in the table and on the bean. A built-in overdue fine on a
     * textbook copy gets origin 1. A fine created with a user-defined fine type ID and no bib or
     * copy gets origin 2.
     */
    public void testFineTypeOriginIsSetCorrectly() throws Exception {
        Fine fine1 = null;
        Fine fine2 = null;
        TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
        TestPatron tp = TestPatron.getInstance();
        Long siteID = setup.getSiteID();
        Long fineTypeID = null;
        
        try {
            setup.add(tbx);
            setup.add(tp);
            fineTypeID = TestFineType.addFineType(siteID, "asdf");
            
            fine1 = Fine.create(siteID, FineSpecs.FINE_OVERDUE, tp.getPatronID(), tbx.getBibID(),
                                tbx.getCopyID());
            // The count is 1 only if a row has this fine ID and the expected origin. This checks
            // the stored column rather than the bean.
            assertEquals(1L, 
                DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM FINE WHERE " +
                                   "FineTypeOrigin = 1 AND fineID = " + fine1.getFineID()));
            assertEquals(1, fine1.getFineTypeOrigin());
            
            // The same create signature takes the user-defined type's ID in the position where the
            // first fine passed FineSpecs.FINE_OVERDUE.
            fine2 = Fine.create(siteID, fineTypeID, tp.getPatronID(), null, null);
            assertEquals(1L, 
                DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM FINE WHERE " +
                                   "FineTypeOrigin = 2 AND fineID = " + fine2.getFineID()));
            assertEquals(2, fine2.getFineTypeOrigin());
        } finally {
            EJBHelper.removeNoThrow(fine1);   
            EJBHelper.removeNoThrow(fine2);
            EntityTestSetup.remove(tbx);
            EntityTestSetup.remove(tp);
            TestFineType.removeFineType(fineTypeID);
        }
    }

    /**
     * Two unpaid 500 fines for two patrons on the same bib but different copies, one overdue and
     * one damaged. findByBibID is expected to return both. Only the fines are removed in the
     * finally block.
     */
    public void testCreateAndFindFinesByBib() throws Exception {
        Fine fine = null;
        Fine fine2 = null;

        try {

            BibAndCopyID bibCopy1 = TestBibAndCopyHelper.addBibAndCopy(
                                                                       setup.getSiteID(),
                                                                       "Test Title",
                                                                       "Test Author",
                                                                       2,
                                                                       "P 1010102",
                                                                       "FIC ABC");

            // Adds a second copy to the same bib, so the two fines share the bib but differ by
            // copy.
            Long copyID2 = TestCopyHelper.addCopy(
                                                  setup.getSiteID(),
                                                  bibCopy1.bibID,
                                                  "P 1010204",
                                                  "FIC ABC");

            Long patronID1 = TestPatronHelper.addPatron(
                                                        setup.getSiteID(),
                                                        "P 10101",
                                                        "Test",
                                                        "Patron");
            Long patronID2 = TestPatronHelper.addPatron(
                                                        setup.getSiteID(),
                                                        "P 10102",
                                                        "Test",
                                                        "Patron");

            fine = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                               patronID1, bibCopy1.bibID, bibCopy1.copyID);
            fine.setAmount(500L);
            fine = EJBHelper.update(fine);

            // Damaged rather than overdue, so the bib finder is shown to match across fine types.
            fine2 = Fine.create(setup.getSiteID(), FineSpecs.FINE_DAMAGED,
                                patronID2, bibCopy1.bibID, copyID2);
            fine2.setAmount(500L);
            fine2 = EJBHelper.update(fine2);

            Collection fines = Fine.findByBibID(setup.getSiteID(), bibCopy1.bibID);

            assertEquals("fineLookups has invalid size.", 2, fines.size());

        } finally {
            EJBHelper.removeNoThrow(fine);
            EJBHelper.removeNoThrow(fine2);
        }
    }

    /**
     * Three overdue fines for one patron on three separate bibs. setAmount is called but no bean
     * goes through EJBHelper.update. findByPatronID has no active flag and is still expected to
     * return all three.
     */
    public void testCreateAndFindFinesByPatron() throws Exception {
        Fine fine = null;
        Fine fine2 = null;
        Fine fine3 = null;

        try {

            BibAndCopyID bibCopy1 = TestBibAndCopyHelper.addBibAndCopy(
                                                                       setup.getSiteID(),
                                                                       "Test Title",
                                                                       "Test Author",
                                                                       2,
                                                                       "P 1010104",
                                                                       "FIC ABC");

            BibAndCopyID bibCopy2 = TestBibAndCopyHelper.addBibAndCopy(
                                                                       setup.getSiteID(),
                                                                       "Test Title",
                                                                       "Test Author",
                                                                       2,
                                                                       "P 1010105",
                                                                       "FIC ABC");

            BibAndCopyID bibCopy3 = TestBibAndCopyHelper.addBibAndCopy(
                                                                       setup.getSiteID(),
                                                                       "Test Title",
                                                                       "Test Author",
                                                                       2,
                                                                       "P 1010106",
                                                                       "FIC ABC");

            Long patronID1 = TestPatronHelper.addPatron(
                                                        setup.getSiteID(),
                                                        "P 10202",
                                                        "Test",
                                                        "Patron");

            fine = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                               patronID1, bibCopy1.bibID, bibCopy1.copyID);
            fine.setAmount(500L);

            fine2 = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                                patronID1, bibCopy2.bibID, bibCopy2.copyID);
            fine2.setAmount(500L);

            fine3 = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                                patronID1, bibCopy3.bibID, bibCopy3.copyID);
            fine3.setAmount(500L);

            // The one-argument patron finder returned paid fines too in testFindByPatronID, so the
            // count here does not depend on the amounts.
            Collection fines = Fine.findByPatronID(patronID1);

            assertEquals("fineLookups has invalid size.", 3, fines.size());

        } finally {
            EJBHelper.removeNoThrow(fine);
            EJBHelper.removeNoThrow(fine2);
            EJBHelper.removeNoThrow(fine3);
        }

    }

    /**
     * Two patrons are fined on the same copy, each 500 unpaid, and findByCopyID is expected to
     * return both. Cleanup removes the fines first, then the bib and copy, then both patrons.
     */
    public void testCreateAndFindFinesByCopy() throws Exception {
        Fine fine = null;
        Fine fine2 = null;
        BibAndCopyID bibCopy1 = null;
        Long patronID1 = null;
        Long patronID2 = null;

        try {

            bibCopy1 = TestBibAndCopyHelper.addBibAndCopy(
                                                          setup.getSiteID(),
                                                          "Test Title",
                                                          "Test Author",
                                                          2,
                                                          "P 1010107",
                                                          "FIC ABC");

            patronID1 = TestPatronHelper.addPatron(
                                                   setup.getSiteID(),
                                                   "P 10103",
                                                   "Test",
                                                   "Patron");

            patronID2 = TestPatronHelper.addPatron(
                                                   setup.getSiteID(),
                                                   "P 10104",
                                                   "Test",
                                                   "Patron");

            fine = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                               patronID1, bibCopy1.bibID, bibCopy1.copyID);
            fine.setAmount(500L);
            fine = EJBHelper.update(fine);

            fine2 = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                                patronID2, bibCopy1.bibID, bibCopy1.copyID);
            fine2.setAmount(500L);
            fine2 = EJBHelper.update(fine2);

            Collection fines = Fine.findByCopyID(bibCopy1.copyID);

            assertEquals("fineLookups has invalid size.", 2, fines.size());

        } finally {
            EJBHelper.removeNoThrow(fine);
            EJBHelper.removeNoThrow(fine2);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy1);
            TestPatronHelper.removePatron(patronID1);
            TestPatronHelper.removePatron(patronID2);
        }
    }

    /**
     * Checks getAmountDue on three stored fines. The first, added with 1000 and two values of 100,
     * must owe 800 (1000 - 100 - 100). The second, 100 with two values of 100, must owe -100 (100
     * - 100 - 100), so overpayment shows as a negative amount and is not clamped at zero. The
     * refund of 700 must owe -700.
     */
    public void testGetAmountDue() throws Exception {
        Long patronID = null;
        BibAndCopyID bibCopy1 = null;
        Long fine1ID = null;
        Long fine2ID = null;
        Long fine3ID = null;
        
        try {
            bibCopy1 = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(),
                    "Test Title", "Test Author", 2, "P 1010107", "FIC ABC");

            patronID = TestPatronHelper.addPatron(setup.getSiteID(),
                    "P 10103", "Test", "Patron");

            fine1ID = TestFine.addFine(setup.getSiteID(), patronID, bibCopy1.bibID, bibCopy1.copyID, 1000L, 100L, 100L);
            fine2ID = TestFine.addFine(setup.getSiteID(), patronID, bibCopy1.bibID, bibCopy1.copyID, 100L, 100L, 100L);
            fine3ID = TestFine.addRefund(setup.getSiteID(), patronID, bibCopy1.bibID, bibCopy1.copyID, 700L);
            
            Fine fine;
            
            // Each fine is found again by primary key, so the amounts are read from stored rows
            // rather than from the beans that created them.
            fine = Fine.findByPrimaryKey(fine1ID);
            assertEquals("The amount due is incorrect", 800L, fine.getAmountDue());
            
            fine = Fine.findByPrimaryKey(fine2ID);
            assertEquals("The amount due is incorrect", -100L, fine.getAmountDue());
            
            fine = Fine.findByPrimaryKey(fine3ID);
            assertEquals("The amount due is incorrect", -700L, fine.getAmountDue());
        } finally {
            TestFine.removeFine(fine1ID);
            TestFine.removeFine(fine2ID);
            TestFine.removeFine(fine3ID);
            
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy1);
            TestPatronHelper.removePatron(patronID);
        }
    }
    
    /**
     * Removes the copy and then the bib from under a fine, and checks that the fine bean still
     * reports the original copy and bib IDs. The finally block removes only objects still
     * non-null: the fine first, then the copy, the patron, and the bib last.
     */
    public void testDeleteTriggers() throws Exception {
        BibMaster bm = null;
        Copy c = null;
        Fine f = null;
        Long patronID = null;
        try {
            patronID = TestPatronHelper.addPatron(setup.getSiteID(), "P 123",
                    "Development", "product");

            // The bib is created straight through BibMaster rather than a test helper, so its
            // removal is handled by hand in the finally block.
            bm = BibMaster.createBibMaster();
            // Copy.create gets the fixture site, the new bib's ID, a fixed string and null.
            c = Copy.create(setup.getSiteID(), bm.getBibID(), "T 111", null);
            f = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                    patronID, bm.getBibID(), c.getCopyID());

            Long copyID = c.getCopyID();
            c.remove();
            c = null; // set to null to avoid error trying to remove twice
            Thread.sleep(50L); // short wait after the delete
            // The copy ID is captured before remove() so the comparison uses the value the fine
            // was created with.
            assertEquals("fine copyID", copyID, f.getCopyID());

            Long bibID = bm.getBibID();
            bm.remove();
            bm = null; // set to null to avoid error trying to remove twice
            assertEquals("fine bibID", bibID, f.getBibID());

        } finally {
            if(f != null) {
                f.remove();
            }

            if(c != null) {
                c.remove();
            }

            TestPatronHelper.removePatron(patronID);

            if(bm != null) {
                bm.remove();
            }
        }
    }

    /**
     * Drives the Active column trigger with direct SQL, then checks that bean stores agree with
     * it. With no amounts the row is inactive. Amount 5000 makes it active. AmountPaid 5000 leaves
     * 0 due and inactive. AmountPaid 6000 leaves -1000 due, which the assertion expects to be
     * active again.
     */
    public void testActiveTrigger() throws Exception {
        Fine f = null;
        TestPatron patron = TestPatron.getInstance();
        
        Connection conn = setup.getConnection();
        try {
            // trackAdds records each setup.add so removeAdds can undo it. The fine is not added
            // through setup; the tearDown delete by site removes it.
            setup.trackAdds();
            setup.add(patron);
            f = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE, patron.getPatronID(), null, null);
            // The query returns one row, so the value compared is the Active column itself, 0 or
            // 1.
            assertEquals("Initial fine creation, no amounts, trigger should make it inactive", 0L, 
                DbUtilCommon.getQueryCount(conn, "SELECT active from Fine WHERE fineID=" + f.getFineID()));
            assertEquals("Entity should be in synch with DB", false, f.isActive());
            DbUtil.executeUpdate(conn, "UPDATE Fine set Amount=5000 WHERE fineID=" + f.getFineID());
            assertEquals("amount due > 0, trigger should make active true", 1L, 
                DbUtilCommon.getQueryCount(conn, "SELECT active from Fine WHERE fineID=" + f.getFineID()));
            DbUtil.executeUpdate(conn, "UPDATE Fine set AmountPaid=5000 WHERE fineID=" + f.getFineID());
            assertEquals("amount due = 0, trigger should make active false", 0L, 
                DbUtilCommon.getQueryCount(conn, "SELECT active from Fine WHERE fineID=" + f.getFineID()));            
            DbUtil.executeUpdate(conn, "UPDATE Fine set AmountPaid=6000 WHERE fineID=" + f.getFineID());
            assertEquals("amount due is negative, trigger should make active true", 1L, 
                DbUtilCommon.getQueryCount(conn, "SELECT active from Fine WHERE fineID=" + f.getFineID()));
            
            // make sure entity ejbStore is in synch with the triggers
            f.setAmount(500L);
            f.setAmountPaid(0L);
            f = EJBHelper.update(f);
            // With 500 owed and 0 paid the balance is positive, so the bean must read active after
            // its store. Paying the 500 in full must then read inactive.
            assertEquals("Entity should be in synch with DB trigger", true, f.isActive());
            f.setAmountPaid(500L);
            f = EJBHelper.update(f);
            assertEquals("Entity should be in synch with DB trigger", false, f.isActive());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Removes a fine and requires findByPrimaryKey to throw FinderException. On that path fine is
     * nulled so removeNoThrow in the finally block skips it. If the assertion fails instead, the
     * live bean is still cleaned up.
     */
    public void testRemove() throws Exception {
        Fine fine = null;
        BibAndCopyID bibCopy1 = null;
        Long patronID1 = null;

        try {

            bibCopy1 = TestBibAndCopyHelper.addBibAndCopy(
                                                          setup.getSiteID(),
                                                          "Test Title",
                                                          "Test Author",
                                                          2,
                                                          "P 101200",
                                                          "FIC ABC");

            patronID1 = TestPatronHelper.addPatron(
                                                   setup.getSiteID(),
                                                   "P 10303",
                                                   "Test",
                                                   "Patron");

            fine = Fine.create(setup.getSiteID(), FineSpecs.FINE_OVERDUE,
                               patronID1, bibCopy1.bibID, bibCopy1.copyID);

            Long fineID = fine.getFineID();

            fine.remove();

            try {
                Fine.findByPrimaryKey(fineID);
                fail("Bean not removed");
            } catch(FinderException ex) {
                // This is expected and desired
                fine = null;
            }
        } finally {
            EJBHelper.removeNoThrow(fine);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy1);
            TestPatronHelper.removePatron(patronID1);
        }
    }
    
    public void testCreateFineInPast() throws Exception {
        // The creation time is truncated to whole seconds so that equality with getCreated does
        // not depend on sub-second precision being kept.
        Timestamp theTime = TimestampHelper.truncToSecond(TimestampHelper.gimmeAWeekAgo());
        Long fineID = null;
        Long siteID = setup.getSiteID();
        // Uses the fixture's default patron, so no patron is created or removed here.
        Long patronID = setup.getDefaultPatron();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        
        try {
            // This create overload takes the creation time as its first argument, ahead of the
            // site ID.
            Fine fine = Fine.create(theTime, siteID, FineSpecs.FINE_LOST, 
                    patronID, bibCopy.getBibID(), bibCopy.getCopyID());
            fineID = fine.getFineID();
            assertEquals(theTime, fine.getCreated());
        } finally {
            TestFine.removeFine(fineID);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }
    
    /**
     * Deletes the patron through EJBHelper.delete while a fine refers to it. Checks that the fine
     * row survives and that the bean loaded earlier still returns the deleted patron's ID.
     */
    public void testCascadeDeleteFromPatron() throws Exception {
        final Long siteID = setup.getSiteID();
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        final TestPatron patron = TestPatron.getInstance();
        Long fineID = null;
        try {
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            setup.add(patron);
            fineID = TestFine.addFine(siteID, patron, bibCopy, 500L, 250L, 200L, FineSpecs.FINE_DAMAGED);
            
            final String sql = "SELECT COUNT(*) FROM Fine WHERE FineID = " + fineID;
            Fine bean = Fine.findByPrimaryKey(fineID);
            // Reads from the bean before the patron is deleted, so the later getPatronID check
            // uses a bean obtained while the patron still existed.
            bean.getFineID();
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            
            // Deletion goes through EJBHelper.delete by class and primary key rather than through
            // the patron test helper.
            EJBHelper.delete(Patron.class, patron.getPatronID());
            
            // The same count query as before the delete must still find exactly one row.
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            assertEquals(patron.getPatronID(), bean.getPatronID());            
        } finally {
            TestFine.removeFine(fineID);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            EntityTestSetup.remove(patron);
        }
    }
    
    /**
     * Removes the copy through its own entity bean, then checks that the fine bean found
     * beforehand still reports the old copy ID. The table is not queried again.
     */
    public void testSetNullCopyIDFromCopyDeleteTrigger() throws Exception {
        final Long siteID = setup.getSiteID();
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        final TestPatron patron = TestPatron.getInstance();
        Long fineID = null;
        try {
            setup.add(patron);
            setup.add(bibCopy);
            fineID = TestFine.addFine(siteID, patron, bibCopy, 500L, 250L, 200L, FineSpecs.FINE_DAMAGED);
            
            Fine bean = Fine.findByPrimaryKey(fineID);
            assertNotNull(bean.getCopyID());
            
            Copy.findByPrimaryKey(bibCopy.getCopyID()).remove();
            assertEquals(bibCopy.getCopyID(), bean.getCopyID());
        } finally {
            TestFine.removeFine(fineID);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            EntityTestSetup.remove(patron);
        }
    }
    
    /**
     * Sets a 2001-character note and expects 2000 characters after the update, so notes are capped
     * at 2000. Setting null afterwards must read back as null.
     */
    public void testFineNoteIsTruncated() throws Exception {
        final TestPatron patron = TestPatron.getInstance();
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(bibCopy);
            
            Fine f = Fine.create(setup.getSiteID(), FineSpecs.FINE_DAMAGED, patron.getPatronID(), 
                    bibCopy.getBibID(), bibCopy.getCopyID());
            f.setNote(RandomHelper.getChars(2001));        

            // The update result is not reassigned here; the assertions read through the same
            // reference f.
            EJBHelper.update(f);
            
            assertEquals(2000, f.getNote().length());
            
            f.setNote(null);
            EJBHelper.update(f);
            
            assertEquals(null, f.getNote());        
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     *  Makes sure that deleting the fine's copy while the fine is being updated
     *  does not clear the CopyID stored on the fine.
     */
    public void testDataCommitADataOverwriteDoesntHappenDeleteCopy() throws Exception {
        UserTransaction tx = null;
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        final TestPatron patron = TestPatron.getInstance();
        Long fineID = null;
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        try {
            setup.add(patron);
            setup.add(bibCopy);
            fineID = TestFine.addFine(siteID, patron, bibCopy, 500L, 250L, 200L, FineSpecs.FINE_DAMAGED);
            
            // Note: These tests have to use UserTransactions because once
            // user transaction is started, the entity should not be used outisde of the transaction
            // (because of caching).
            tx = setup.beginUserTransaction();
            // The bean is found after the transaction begins, so it is loaded within that
            // transaction.
            Fine fine = Fine.findByPrimaryKey(fineID);
            // The amount change is made inside the transaction, so the store at commit is the
            // write that could clear CopyID.
            fine.setAmount(300L);
            
            // Delete the Fine's copy and clear the cache for the bean for this fine.
            DbUtilCommon.executeUpdate(conn, "DELETE FROM Copy WHERE CopyID = " + bibCopy.getCopyID());
            EJBHelper.invalidateEntityCache(Fine.class, fineID);

            // tx is nulled after a successful commit, so the finally block's commitUserTransaction
            // receives null. If the test fails before this, the finally block commits the
            // still-open transaction.
            setup.commitUserTransaction(tx); tx = null;

            // Checks the stored row: after the committed amount change it must still hold the
            // deleted copy's ID.
            assertEquals("CopyID should not be null in database", 
                    1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Fine WHERE FineID = " 
                        + fineID + " AND CopyID = " + bibCopy.getCopyID()));
            // fine is the reference obtained inside the committed transaction.
            assertEquals("CopyID should not be null", bibCopy.getCopyID(), fine.getCopyID());
        } finally {
            setup.commitUserTransaction(tx);
            TestFine.removeFine(fineID);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            EntityTestSetup.remove(patron);
        }
    }

    /**
     *  Makes sure that deleting the fine's bib while the fine is being updated
     *  does not clear the BibID stored on the fine.
     */
    public void testDataCommitADataOverwriteDoesntHappen() throws Exception {
        UserTransaction tx = null;
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        final TestPatron patron = TestPatron.getInstance();
        Long fineID = null;
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        try {
            setup.add(patron);
            setup.add(bibCopy);
            fineID = TestFine.addFine(siteID, patron, bibCopy, 500L, 250L, 200L, FineSpecs.FINE_DAMAGED);
            
            // Note: These tests have to use UserTransactions because once
            // user transaction is started, the entity should not be used outisde of the transaction
            // (because of caching).
            tx = setup.beginUserTransaction();
            // Found after the transaction begins, as in the copy variant above.
            Fine fine = Fine.findByPrimaryKey(fineID);
            fine.setAmount(300L);
            
            // Delete the Fine's bib and clear the cache for the bean for this fine.
            DbUtilCommon.executeUpdate(conn, "DELETE FROM BibMaster WHERE BibID = " + bibCopy.getBibID());
            EJBHelper.invalidateEntityCache(Fine.class, fineID);

            // Nulling tx works as in the copy variant: the finally block commits only a
            // transaction left open by a failure.
            setup.commitUserTransaction(tx); tx = null;

            // The row must still carry the deleted bib's ID after the amount change committed.
            assertEquals("BibID should not be null in database", 
                    1L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Fine WHERE FineID = " 
                        + fineID + " AND BibID = " + bibCopy.getBibID()));
            assertEquals("BibID should not be null", bibCopy.getBibID(), fine.getBibID());
        } finally {
            setup.commitUserTransaction(tx);
            TestFine.removeFine(fineID);
            // The bib was already deleted by SQL, so only the copy is removed instead of calling
            // removeBibAndCopy.
            TestCopyHelper.removeCopy(bibCopy.getCopyID());
            EntityTestSetup.remove(patron);
        }
    }

    /**
     * A user-defined fine type gets two fines, 100 for one patron and 200 for another, and a
     * damaged fine on a bib is created alongside them. findByFineTypeID must return only the two
     * user-defined fines, in the order fines[0] then fines[2].
     */
    public void testFindByFineTypeID() throws Exception {
        final Long siteID = setup.getSiteID();
        Long fineTypeID = null;
        Long fines[] = new Long[3];
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron1 = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.add(patron);
            setup.add(patron1);
            setup.add(bibCopy);
            // The random ten-character name keeps this type apart from types other tests create.
            fineTypeID = TestFineType.addFineType(siteID, RandomHelper.getChars(10));
            
            fines[0] = TestFine.addFineUserDefined(siteID, patron.getPatronID(), fineTypeID, 100L);
            fines[1] = TestFine.addFine(siteID, patron, bibCopy, 100L, 0L, 0L, FineSpecs.FINE_DAMAGED);
            fines[2] = TestFine.addFineUserDefined(siteID, patron1.getPatronID(), fineTypeID, 200L);
            
            Collection c = Fine.findByFineTypeID(fineTypeID);
            
            assertNotNull(c);
            assertEquals(2, c.size());
            
            Iterator itr = c.iterator();
            assertEquals(fines[0], ((Fine) itr.next()).getFineID());
            assertEquals(fines[2], ((Fine) itr.next()).getFineID());
        } finally {
            TestFine.removeFines(fines);
            TestFineType.removeFineType(fineTypeID);
        }
    }
    
    /**
     * Creating a fine with a user-defined fine type ID must store FineSpecs.FINE_USERDEFINED as
     * fineType and the given ID as fineTypeID. This is checked on a freshly found bean and by a
     * SQL count over both columns.
     */
    public void testAddUserDefinedFine() throws Exception {
        Fine fine = null;
        Long fineTypeID = null;
       
        TestPatron patron = TestPatron.getInstance();
        try {
        setup.add(patron);               
        
        fineTypeID = TestFineType.addFineType(setup.getSiteID(), "TEST FOR ME");
    
        fine = Fine.create(setup.getSiteID(), fineTypeID, patron.getPatronID(), null, null);

        try {
            // Re-reads the fine by primary key so the type assertions use stored values, not the
            // bean returned by create.
            fine = Fine.findByPrimaryKey(fine.getFineID());
        } catch(FinderException fedex) {
            fail("Failed to locate fine just added.");
        }
        assertEquals(FineSpecs.FINE_USERDEFINED, fine.getFineType());
        assertEquals(fineTypeID, fine.getFineTypeID());
        String sql = "Select count(*) from fine where fineType = " + FineSpecs.FINE_USERDEFINED + " AND FineID="
                    + fine.getFineID() + " AND fineTypeID=" + fineTypeID;
        assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
        } finally {
            EJBHelper.removeNoThrow(fine);   
            TestFineType.removeFineType(fineTypeID);
            EntityTestSetup.remove(patron);
        }
    }
    
    /**
     * Calls the database function CircCatAdmin.getFineBalance for one fine through a plain SELECT
     * on the caller's connection. The query must return a row, or assertTrue fails the test. The
     * result set and statement are closed whatever happens.
     */
    public static long getFineBalance(Connection conn, final Long fineID) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        long fineBalance = 0;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT CircCatAdmin.getFineBalance(" + fineID + ") as finebalance");
            assertTrue(rs.next());           
            // The alias is written finebalance and read as fineBalance. JDBC column-label lookup
            // ignores case, so the two match.
            fineBalance = rs.getLong("fineBalance");
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }
        return fineBalance;
    }
    /**
     * Works like getFineBalance but calls CircCatAdmin.getFineBalanceGuts with five raw amounts
     * written into the SQL as literals, so the calculation can be checked without any Fine row. It
     * uses the fixture connection, so suite() must have run first.
     */
    public static long getFineBalanceGuts(final int amount, final int amountPaid, final int amountWaived,
            final int refundAmount, final int refundedAmount) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        long fineBalance = 0;
        try {
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery("SELECT CircCatAdmin.getFineBalanceGuts(" + amount + "," + amountPaid + "," + 
                    amountWaived + "," + refundAmount + "," + refundedAmount + ") as finebalance");             
            assertTrue(rs.next());           
            fineBalance = rs.getLong("fineBalance");
        } finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }        
        return fineBalance;
    }    
    /**
     * Takes one 300 fine through a waiver, payments and refunds, and checks the database balance
     * after each update. Waiving 100 gives 200. Paying 150 gives 50. Paying 200 in total gives 0
     * (300 - 100 - 200). A refund amount of 500 gives -500, and a refunded amount of 500 brings
     * the balance back to 0.
     */
    public void testGetFineBalanceQuery() throws Exception {
        final TestBibAndCopy tbc = new TestBibAndCopy();
        final TestPatron tp = TestPatron.getInstance();
        Long fineID = null;
        final Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
       
        try {
            setup.add(tp);
            setup.add(tbc);

            // Amount 300 with nothing paid or waived gives a starting balance of 300.
            fineID = TestFine.addFine(siteID, tp, tbc, 300L, 0L, 0L, FineSpecs.FINE_DAMAGED);            
            Fine fine = Fine.findByPrimaryKey(fineID);
            assertEquals(300L, getFineBalance(conn, fineID));

            fine.setAmountWaived(100L);
            fine = EJBHelper.update(fine);
            assertEquals(200L, getFineBalance(conn, fineID));   
            
            fine.setAmountPaid(150L);
            fine = EJBHelper.update(fine);
            assertEquals(50L, getFineBalance(conn, fineID));               
            
            // AmountPaid is a running total: setting 200 replaces the earlier 150 rather than
            // adding to it.
            fine.setAmountPaid(200L);
            fine = EJBHelper.update(fine);
            assertEquals(0L, getFineBalance(conn, fineID));               
            
            // Once a refund amount is set, the expected balance follows the refund rather than the
            // zero charge balance.
            fine.setRefundAmount(500L);
            fine = EJBHelper.update(fine);
            assertEquals(-500L, getFineBalance(conn, fineID));  
            
            fine.setRefundedAmount(500L);
            fine = EJBHelper.update(fine);
            assertEquals(0L, getFineBalance(conn, fineID));  
        } finally {
            TestFine.removeFine(fineID);
            EntityTestSetup.remove(tbc);
            EntityTestSetup.remove(tp);
        }
    }
    
    /**
     * Expected values for the raw balance function. Without a refund: 700, minus 100 paid, minus
     * 100 waived, gives 500. With a refund amount of 700 the result is -700, even though 500 of
     * the charge would otherwise remain. With 600 of that 700 already refunded the result is -100,
     * matching refundedAmount - refundAmount.
     */
    public void testGetFineBalanceGutsQuery() throws Exception {
        assertEquals(700L, getFineBalanceGuts(700, 0, 0, 0, 0));
        assertEquals(600L, getFineBalanceGuts(700, 100, 0, 0, 0));
        assertEquals(500L, getFineBalanceGuts(700, 100, 100, 0, 0));
        assertEquals(-700L, getFineBalanceGuts(700, 100, 100, 700, 0));
        assertEquals(-100L, getFineBalanceGuts(700, 0, 0, 700, 600));  
    }
    
    /**
     * District config is added with the integrated-shelf option off, and the site config gets a
     * customer number before the e-book is built. Everything goes through trackAdds, so one
     * removeAdds call undoes all of it, including both fines.
     */
    public void testBibMasterArchiveUpdateEBookField() throws Exception {
        final Connection conn = setup.getConnection();
        final TestBibAndCopy tbRegular = new TestBibAndCopy();
        final TestFine tf = TestFine.getInstance();
        final TestFine tf2 = TestFine.getInstance();
        final TestPatron tp = TestPatron.getInstance();
        
        try {
            setup.trackAdds();
            
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            
            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("8238511");
            setup.add(configSite);
            
            TestLegacyLanvalixEBook eBook;
            
            setup.add(tp);
            
            setup.add(tbRegular);
            tf.setBibID(tbRegular.getBibID());
            tf.setCopyID(tbRegular.getCopyID());
            tf.setAmount(300L);
            tf.setPatron(tp);
            tf.setFineType(FineSpecs.FINE_OVERDUE);
            // The TestFine is added only after its bib, copy, amount, patron and fine type are
            // set, so the fine row is created with all of them.
            setup.add(tf);
            
            eBook = TestLegacyLanvalixEBook.createLanvalixEBook("32").andAdd856WithDestinyCustomerNumber(
                    setup.getSiteID(),
                    "1",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
            // The e-book bib must be added before tf2 reads its bib and copy IDs.
            setup.add(eBook);
            tf2.setPatron(tp);
            tf2.setBibID(eBook.getBibID());
            tf2.setCopyID(eBook.getCopyID(0, 0));
            tf2.setAmount(300L);
            tf2.setFineType(FineSpecs.FINE_OVERDUE);
            setup.add(tf2);
            
            // Each fine writes a BibMasterArchive row. The row for the ordinary bib has
            // LanvalixEBook 0, and the one for the e-book bib has 1.
            assertEquals(1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE " + 
                    "LanvalixEBook = 0 AND BibID = " + tbRegular.getBibID()));
            assertEquals(1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibMasterArchive WHERE " + 
                    "LanvalixEBook = 1 AND BibID = " + eBook.getBibID()));
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Checks how a fine's currency unit defaults. With no district setting, a new fine gets USD,
     * setting EUR sticks, and setting null falls back to USD. After a district config with fine
     * currency GBP is added, new fines default to GBP and null falls back to GBP.
     */
    public void testCreateAndUpdateUsesFineCurrencyUnit() throws Exception {
        Long fineID_USD = null;
        Long fineID_GBP = null;
        
        try {
            setup.trackAdds();
            
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestFineType fineType = TestFineType.getInstance();
            setup.add(fineType);
            
            final Long siteID = setup.getSiteID();
            final Long bibID = bibWithCopy.getBibID();
            final Long copyID = bibWithCopy.getCopyID();
            final Long patronID = patron.getPatronID();
            final Long fineTypeID = fineType.getFineTypeID();
            
            // USD, GBP and EUR are looked up by character code. The test needs all three rows to
            // exist.
            final Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
            assertNotNull("currencyUnitID_USD", currencyUnitID_USD);
            final Long currencyUnitID_GBP = CurrencyUnit.findByCharacterCode("GBP").getCurrencyUnitID();
            assertNotNull("currencyUnitID_GBP", currencyUnitID_GBP);
            final Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
            assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);
            // The IDs must differ, or the switches between units below could not be seen.
            assertFalse("USD must be different ID than GBP", currencyUnitID_USD.equals(currencyUnitID_GBP));
            assertFalse("GBP must be different ID than EUR", currencyUnitID_GBP.equals(currencyUnitID_EUR));
            
            // Test USD
            Fine f = Fine.create(siteID, fineTypeID, patronID, bibID, copyID);
            fineID_USD = f.getFineID();
            assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, f.getCurrencyUnitID());
            
            f.setCurrencyUnitID(currencyUnitID_EUR);
            f = EJBHelper.update(f);
            assertEquals("fine currency unit ID should be EUR", currencyUnitID_EUR, f.getCurrencyUnitID());
            
            // Storing null does not leave the column empty. The bean reads back the default unit
            // afterwards.
            f.setCurrencyUnitID(null);
            f = EJBHelper.update(f);
            assertEquals("fine currency unit ID should be USD", currencyUnitID_USD, f.getCurrencyUnitID());
            
            // Test GBP
            TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,FR, ");            
            configDistrict.setFineCurrencyUnitID(currencyUnitID_GBP);
            // From this add on, the district setting, not USD, supplies the default unit for new
            // fines.
            setup.add(configDistrict);
            
            f = Fine.create(siteID, fineTypeID, patronID, bibID, copyID);
            fineID_GBP = f.getFineID();
            assertEquals("default fine currency unit ID should be GBP", currencyUnitID_GBP, f.getCurrencyUnitID());
            
            f.setCurrencyUnitID(currencyUnitID_EUR);
            f = EJBHelper.update(f);
            assertEquals("fine currency unit ID should be EUR", currencyUnitID_EUR, f.getCurrencyUnitID());
            
            f.setCurrencyUnitID(null);
            f = EJBHelper.update(f);
            assertEquals("fine currency unit ID should be GBP", currencyUnitID_GBP, f.getCurrencyUnitID());
            
        } finally {
            // Both fines were made with Fine.create rather than setup.add, so they are removed
            // explicitly before removeAdds.
            TestFine.removeFine(fineID_USD);
            TestFine.removeFine(fineID_GBP);
            setup.removeAdds();
        }
    }
    
    /**
     * Builds an asset site with a patron and an asset item, then creates a lost fine on the
     * asset's bib and copy. The fine is expected to have origin 3 and to carry the given bib,
     * copy, patron and fine type.
     */
    public void testCreateAssetFine() throws Exception {
        try {
            setup.trackAdds();
            
            final TestSiteAsset tsa = new TestSiteAsset();
            setup.add(tsa);
            final TestPatron p1 = TestPatron.getInstance();
            // The patron and the asset item are added under the asset site, and the fine is
            // created with tsa.getSiteID() to match.
            setup.add(p1, tsa);
            final TestAssetAndItem tai = TestAssetAndItem.getInstance();
            setup.add(tai, tsa);
            
            Fine f = Fine.create(tsa.getSiteID(), FineSpecs.FINE_LOST, 
                    p1.getPatronID(), tai.getBibID(), tai.getCopyID());
            assertEquals("Wrong origin", 3, f.getFineTypeOrigin());
            assertEquals("Wrong bib id", tai.getBibID(), f.getBibID());
            assertEquals("Wrong copy id", tai.getCopyID(), f.getCopyID());
            assertEquals("Wrong patron id", p1.getPatronID(), f.getPatronID());
            assertEquals("Wrong fine type", FineSpecs.FINE_LOST, f.getFineType());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Command-line entry point: sets up logging through DestinyConfigurator, then passes this
     * class's name to DestinyTestRunner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { FineTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite of test methods, wrapped in the entity test setup.
     *
     * @return Test
     */
    public static Test suite() {
        /*
         * Detect if a specific test type was selected and run it if detected.
         */
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch runs
        // whether or not test_type is set. getSpecificTestMethods always supplies the suite's
        // methods.
        if(testType != null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(FineTest.class);
        }

        // The suite is wrapped in EntityTestSetup and kept in the static field, which is how the
        // tests and tearDown reach the fixture.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
