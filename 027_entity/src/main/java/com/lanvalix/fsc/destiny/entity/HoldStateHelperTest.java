/*
 * Checks the hold-state rules that apply when test holds are added to sites, by building sites,
 * bibs with copies and patrons through a shared EntityTestSetup and then adding a hold in one
 * chosen state. It covers title holds, copy holds, reserves, ILL reserves, ILL holds, bookings and
 * multi-site ILL reserves. Most public test methods call a private impl twice, once with
 * Association.SINGLE and once with MULTI; MULTI also links the patron to a further site through a
 * TestSitePatron. Each impl starts with setup.trackAdds() and calls setup.removeAdds() in a
 * finally block. Rejection cases wrap the add in try, call fail() after it and catch Exception,
 * and the direct HoldStateHelper calls check that null IDs are refused.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import java.sql.Timestamp;
import com.lanvalix.fsc.destiny.entity.data.TestReserveILL;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.entity.data.TestBooking;
import static com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.createParticipatingSite;
import static com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.createParticipatingSiteWithCopies;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.ReserveParticipatingSite;
import com.lanvalix.fsc.destiny.entity.data.TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case: every public no-argument method whose name starts with "test" becomes a
 * test, and the private impl methods hold the shared bodies. The fixtures are built inside each
 * impl rather than in setUp.
 */
public class HoldStateHelperTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared entity setup used by every impl method. It starts as null and is assigned only in
     * suite(), which wraps the whole suite in it, so the test bodies depend on suite() having run
     * first.
     */
    private static EntityTestSetup setup = null;

    /**
     * JUnit 3 uses the name passed here to pick the test method this instance runs.
     */
    public HoldStateHelperTest(String Name_) {
        super(Name_);
    } // ctor

    /**
     * Only delegates; no per-test fixture is created here, because each impl builds and removes
     * its own sites, bibs and patrons.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Only delegates; cleanup of added entities happens in each impl's finally block through
     * removeAdds.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * This will control if we use an associated site or not.
     */
    private enum Association {
        /**
         * Every two-run test passes SINGLE first and MULTI second. In a MULTI run each impl adds
         * one extra TestSitePatron before any hold is added, pointing either at the setup's own
         * site or, in the media-site tests, at a second media site.
         */
        SINGLE, // single site, this is the simple direction of entity management
        MULTI
        // associated sites, this is how the Site app does it
        };

    /**
     * Passes only if each validator throws an Exception for a null ID. fail() raises the JUnit
     * assertion error, which is an Error and not an Exception, so the catch blocks below never
     * swallow it and a validator that returns normally fails the test.
     */
    public void testValidateSuite_TestHoldTitle_NullHoldThrowsException()
                                                            throws Exception {
        try {
            // Each validator has its own try so the exception expected from one call cannot skip
            // the calls after it.
            HoldStateHelper.validateHoldTitlePending(null);
            fail("validateHoldTitlePending with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
        try {
            // The to-be-pulled validator gets the same single null argument as the pending one.
            HoldStateHelper.validateHoldTitleToBePulled(null);
            fail("validateHoldTitleToBePulled with null holdID should have"
                            + " thrown exception");
        } catch (Exception ex) {
            // as expected
        }
        try {
            // Third and last title-hold validator; all three take only the hold ID.
            HoldStateHelper.validateHoldTitleReady(null);
            fail("validateHoldTitleReady with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
    } // testValidateSuite_TestHoldTitle_NullHoldThrowsException

    /**
     * Runs the pending title-hold add without and then with the extra site-patron link. The SINGLE
     * run reaches removeAdds in its finally block before the MULTI run begins, so both start from
     * the same base.
     */
    public void testAdd_TestHoldTitle_Pending() throws Exception {
        implAdd_TestHoldTitle_Pending(Association.SINGLE);
        implAdd_TestHoldTitle_Pending(Association.MULTI);
    } // testAdd_TestHoldTitle_Pending

    /**
     * Positive path: one library site holds the bib copy and the patron, and a pending title hold
     * is added at that same site. The test passes if no add throws.
     */
    private void implAdd_TestHoldTitle_Pending(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // A new TestBibAndCopy object is made per impl call, so the SINGLE and MULTI runs do not
        // share a bib.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // The patron comes from a factory rather than a constructor; it is added to the library
        // site below.
        TestPatron patron = TestPatron.getInstance();
        // Declared before the try so it is in scope inside it; it is assigned only after all
        // fixtures exist.
        TestHoldTitle singleHold = null;

        // The try spans every add, so a failure at any step still reaches removeAdds.
        try {
            // Marks the start of the tracked adds that removeAdds in the finally block pairs with;
            // it must come before the first add of this run.
            setup.trackAdds();
            // The site goes in first because the bib copy and patron adds below take it as their
            // target.
            setup.add(librarySite);
            // promote the bibCopy
            setup.add(bibCopy, librarySite);
            // Putting the patron at the same library site as the copy keeps the copy's site and
            // the patron's site equal, which is the agreement the mismatch tests later break on
            // purpose.
            setup.add(patron, librarySite);
            // MULTI only: the same patron is also linked to the setup's site by a TestSitePatron,
            // so the hold add is tried with a patron known at more than one site.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The link goes to setup.getSiteID(), not to librarySite, so the patron's home
                // site for this hold is still the library site.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createPending(patron, bibCopy);
            // this should succeed
            setup.add(singleHold, librarySite);
        } finally {
            // Runs whether the adds succeed, an assertion fails or an add throws, so this run's
            // cleanup always happens before the next run.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Pending

    /**
     * Same two-run pattern for a title hold created directly in the to-be-pulled state.
     */
    public void testAdd_TestHoldTitle_ToBePulled() throws Exception {
        implAdd_TestHoldTitle_ToBePulled(Association.SINGLE);
        implAdd_TestHoldTitle_ToBePulled(Association.MULTI);
    } // testAdd_TestHoldTitle_ToBePulled

    /**
     * Differs from the pending case only in the factory used; the copy is added before the hold,
     * so the title already has a copy on file when the hold arrives.
     */
    private void implAdd_TestHoldTitle_ToBePulled(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // New bib per call, as in the pending case, so the MULTI run does not reuse the SINGLE
        // run's copy.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle singleHold = null;

        // Everything from the first add to the hold add is inside the try so cleanup always
        // follows.
        try {
            // Must precede the first add so that the site, bib, patron and hold are all inside the
            // tracked span.
            setup.trackAdds();
            // Site before bib and patron, since both of those adds name it.
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            // Patron and copy share the library site, which is the valid pairing for a
            // to-be-pulled hold.
            setup.add(patron, librarySite);
            // Only the MULTI run adds the extra site link.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Added to setup.getSiteID(), a site other than librarySite as far as this method
                // is concerned.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createToBePulled(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            // Cleanup runs even when the hold add throws, before the MULTI run starts.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_ToBePulled

    /**
     * Same two-run pattern for a title hold created directly in the ready state.
     */
    public void testAdd_TestHoldTitle_Ready() throws Exception {
        implAdd_TestHoldTitle_Ready(Association.SINGLE);
        implAdd_TestHoldTitle_Ready(Association.MULTI);
    } // testAdd_TestHoldTitle_Ready

    /**
     * Builds one library site with a copy and a patron and adds a ready title hold there; the
     * sibling status test shows that this kind of add also changes the copy's status.
     */
    private void implAdd_TestHoldTitle_Ready(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Fresh bib per call; the ready hold must not meet a copy already held by the SINGLE run.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle singleHold = null;
        // Try covers the fixture adds and the hold add alike.
        try {
            // Starts the tracked span that removeAdds closes.
            setup.trackAdds();
            // Site first, since later adds refer to it.
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site, so the ready hold has matching source and destination.
            setup.add(patron, librarySite);
            // MULTI adds one extra patron link before the hold.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The extra link targets setup.getSiteID() rather than librarySite.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createReady(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            // Always runs, so the ready hold and its copy do not outlive this run.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready

    /**
     * Runs the to-be-pulled source-site mismatch check without and with the extra patron link.
     */
    public void testAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch

    /**
     * Negative path: the copy and patron both belong to site1 and the hold is added at site2; only
     * an Exception from that add counts as a pass.
     */
    private void implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Second library site exists only as the wrong target for the hold add.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // One bib copy, placed at site1 below.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned only just before the add that is expected to fail.
        TestHoldTitle hold = null;

        // Outer try guards cleanup; the inner try below guards only the rejected add.
        try {
            // Start of the tracked adds for this run.
            setup.trackAdds();
            // Both sites are added before the bib and patron so that either can be named as a
            // target.
            setup.add(librarySite1);
            // site2 gets no bib and no patron, which is what makes it the wrong site for this
            // hold.
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            // Patron goes to site1 as well, so only the site given to the hold add is off.
            setup.add(patron, librarySite1);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The patron link points at setup.getSiteID(), not at site2, so the MULTI run does
                // not make site2 the patron's site.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldTitle.createToBePulled(patron, bibCopy);
            // The inner try encloses only the bad add and fail(); an exception from an earlier
            // fixture add is outside it, propagates, and fails the test instead of passing it.
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                // Reached only if the add returned normally; fail() throws an Error that the catch
                // below does not match.
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Cleanup after the rejected add, whether or not it threw.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch

    /**
     * Same source-site mismatch check for a ready title hold.
     */
    public void testAdd_TestHoldTitle_Ready_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldTitle_Ready_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_Ready_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_Ready_SourceSiteMismatch

    /**
     * As in the to-be-pulled case, copy and patron sit at site1 and the ready hold is added at
     * site2, which must be refused.
     */
    private void implAdd_TestHoldTitle_Ready_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // The wrong target site, left without a bib or patron.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // The only bib copy, placed at site1.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned just before the expected failure.
        TestHoldTitle hold = null;
        // Outer try for cleanup only.
        try {
            // Tracked span begins.
            setup.trackAdds();
            // Both sites exist before the bib and patron adds.
            setup.add(librarySite1);
            // site2 added so it is a real site and not simply an unknown one.
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            // Patron at site1, matching the copy, so only the hold's site differs.
            setup.add(patron, librarySite1);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID(), not to site2.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldTitle.createReady(patron, bibCopy);
            // Only the add and fail() are inside; fixture errors above are not mistaken for the
            // expected rejection.
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                // Hit only when the add did not throw.
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Runs after the expected rejection as well as after any unexpected error.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready_SourceSiteMismatch

    /**
     * Runs the destination-site mismatch check for all three title-hold states without and with
     * the extra patron link.
     */
    public void testAdd_TestHoldTitle_DestinationSiteMismatch() //
                                                            throws Exception {
        implAdd_TestHoldTitle_DestinationSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_DestinationSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_DestinationSiteMismatch

    /**
     * The holds are added at site1, where the copies live, but the patron is registered at site2,
     * so each add should be refused for the patron's side; pending, to-be-pulled and ready are
     * tried in turn on the same fixtures.
     */
    private void implAdd_TestHoldTitle_DestinationSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // site1 holds both copies.
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // site2 holds only the patron.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // Copy used by the pending and to-be-pulled attempts.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // A second bib copy at site1 gives the ready hold a copy that none of the earlier attempts
        // referenced.
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
        // One patron for all three attempts.
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle pendingHold = null;
        TestHoldTitle toBePulledHold = null;
        TestHoldTitle readyHold = null;
        // Outer try only ensures cleanup; each attempt has its own inner try.
        try {
            // Tracked span starts before any site is added.
            setup.trackAdds();
            // Both sites added before their bibs and patron.
            setup.add(librarySite1);
            // site2 is the patron's site in this test.
            setup.add(librarySite2);
            // these positions the title @site1
            setup.add(bibCopy, librarySite1);
            // promote the second title for readyHold
            setup.add(bibCopyOnHold, librarySite1);
            // tie this patron to site2, to mismatch the bibCopy association
            setup.add(patron, librarySite2);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The extra link goes to setup.getSiteID(), not to site1, so the patron is still
                // not placed at the site the holds are added to.
                setup.add(sitePatron, setup.getSiteID());
            }
            // valid case
            pendingHold = TestHoldTitle.createPending(patron, bibCopy);
            // The pending attempt; a rejection here is caught and the test moves on to the next
            // state.
            try {
                // the patron belongs to site2, not site1
                setup.add(pendingHold, librarySite1);
                // Reached only if the pending hold was accepted at site1.
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case
            toBePulledHold = TestHoldTitle.createToBePulled(patron, bibCopy);
            // Independent try for the to-be-pulled attempt, so its result does not depend on how
            // the pending attempt ended.
            try {
                // the patron belongs to site2, not site1
                setup.add(toBePulledHold, librarySite1);
                // Fails the test if the to-be-pulled hold was accepted.
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case, note we put this hold on a bibCopy that is AVAILABLE
            readyHold = TestHoldTitle.createReady(patron, bibCopyOnHold);
            // The ready attempt uses bibCopyOnHold, so it does not depend on what the earlier
            // attempts did to the first copy.
            try {
                // the patron belongs to site2, not site1
                setup.add(readyHold, librarySite1);
                // Fails the test if the ready hold was accepted despite the patron's site.
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Cleanup after all three attempts.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_DestinationSiteMismatch

    /**
     * Runs the copy-status side-effect check for ready title holds without and with the extra
     * patron link.
     */
    public void testAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus()
                                                            throws Exception {
        implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                Association.SINGLE);
        implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                Association.MULTI);
    } // testAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus

    /**
     * Checks that adding a ready title hold changes the stored copy itself: the status is read
     * before the add and read again after it.
     */
    private void implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                    Association association)
                                                            throws Exception {
        // One library site holds copy, patron and hold.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Its copy ID is used to look up the Copy entity directly.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned just before the add that should change the copy.
        TestHoldTitle hold = null;
        // Try covers fixtures, the assertions and the hold add.
        try {
            // Start of the tracked adds.
            setup.trackAdds();
            // Site first so the later adds can name it.
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            // Patron and copy at the same site so the hold add is valid.
            setup.add(patron, librarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }
            // the copy should be available prior to adding the hold
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects 0, which the message calls available.
            assertEquals("copy should be available", //
                            0L, //
                            theCopy.getStatus());
            // this truly is the valid case, act the add
            hold = TestHoldTitle.createReady(patron, bibCopy);
            // This add is what should move the copy out of the available status.
            setup.add(hold, librarySite);
            // requery the copy and test it
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects 101, which the message calls on hold; the Copy is fetched again just before
            // this so the stored value is compared.
            assertEquals("copy should be on hold", //
                            101L, //
                            theCopy.getStatus());
        } finally {
            // Removes the hold and fixtures after the check.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus

    /**
     * Runs the site-type rule for title holds without and with the extra patron links.
     */
    public void testAdd_TestHoldTitle_CanOnlyAddToLibrarySite()
                                                            throws Exception {
        implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(Association.SINGLE);
        implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(Association.MULTI);
    } // testAdd_TestHoldTitle_CanOnlyAddToLibrarySite

    /**
     * Builds one site of each type plus a combo site, then expects title-hold adds at textbook,
     * asset and media sites to be refused and one at the combo site to succeed.
     */
    private void implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(
                                                    Association association)
                                                            throws Exception {
        // setup the sites and all that good stuff
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Textbook site, target of the refused pending hold.
        TestSiteTextbook textbookSite = new TestSiteTextbook();
        // Media site, target of the refused ready hold.
        TestSiteMedia mediaSite = new TestSiteMedia();
        // otherMediaSite gets no bib or patron; in the MULTI run it is the extra site for
        // mediaPatron.
        TestSiteMedia otherMediaSite = new TestSiteMedia();
        // Asset site, target of the refused to-be-pulled hold.
        TestSiteAsset assetSite = new TestSiteAsset();
        // Combo site from createCombo_ALL; it is the only non-library site where the hold add is
        // expected to succeed.
        TestSite comboSite = TestSite.createCombo_ALL();
        // setup the bib-copies
        TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
        // Each site gets its own bib copy so the hold for a site can be built from a copy that
        // lives there.
        TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
        TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
        TestBibAndCopy assetBibCopy = new TestBibAndCopy();
        // Copy for the combo site's accepted hold.
        TestBibAndCopy comboBibCopy = new TestBibAndCopy();
        // these patrons get tied to the sites
        TestPatron libraryPatron = TestPatron.getInstance();
        // One patron per site, matching the bib copies above.
        TestPatron textbookPatron = TestPatron.getInstance();
        TestPatron mediaPatron = TestPatron.getInstance();
        TestPatron assetPatron = TestPatron.getInstance();
        // Patron for the accepted combo hold.
        TestPatron comboPatron = TestPatron.getInstance();
        // this is where we will store our holds
        TestHoldTitle pendingHold = null;
        // Assigned only in the asset attempt below.
        TestHoldTitle toBePulledHold = null;
        TestHoldTitle readyHold = null;
        // Holds the one hold that must be accepted.
        TestHoldTitle readyHoldCombo = null;

        // Outer try only for cleanup.
        try {
            // Tracked span starts before any of the six sites is added.
            setup.trackAdds();
            // add the sites
            setup.add(librarySite);
            // The remaining sites are added in a fixed order, before any bib or patron.
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            setup.add(assetSite);
            // Combo site added last of the sites.
            setup.add(comboSite);
            // now add the bibs (and copies) to the sites
            setup.add(libraryBibCopy, librarySite);
            // Bib copies follow the sites they are attached to.
            setup.add(textbookBibCopy, textbookSite);
            setup.add(mediaBibCopy, mediaSite);
            setup.add(assetBibCopy, assetSite);
            // Combo copy used by the accepted hold.
            setup.add(comboBibCopy, comboSite);
            // add the patrons to their sites
            setup.add(libraryPatron, librarySite);
            // Each patron goes to the site that holds the matching copy.
            setup.add(textbookPatron, textbookSite);
            setup.add(mediaPatron, mediaSite);
            setup.add(assetPatron, assetSite);
            // Combo patron, paired with the combo copy.
            setup.add(comboPatron, comboSite);

            // if we have multi-site tied Patrons then add those associations
            //  here
            // we want the patron tied to their sites AND some other sites
            if (association == Association.MULTI) {
                // MULTI links for four patrons go to setup.getSiteID().
                setup.add(TestSitePatron.getInstance(libraryPatron),
                                setup.getSiteID());
                // Textbook patron's extra link.
                setup.add(TestSitePatron.getInstance(textbookPatron),
                                setup.getSiteID());
                // here's where we set it to another site for mediaPatron
                setup.add(TestSitePatron.getInstance(mediaPatron),
                                otherMediaSite);
                // Asset patron's extra link.
                setup.add(TestSitePatron.getInstance(assetPatron),
                                setup.getSiteID());
                // Combo patron's extra link, again to setup.getSiteID().
                setup.add(TestSitePatron.getInstance(comboPatron),
                                setup.getSiteID());
            }

            // this is the invalid case testing the add
            pendingHold = TestHoldTitle.createPending(textbookPatron,
                                                      textbookBibCopy);
            // Textbook attempt: patron, copy and target site are all the textbook site, so only
            // the site type differs from a valid add.
            try {
                // Expected to throw because the target is a textbook site.
                setup.add(pendingHold, textbookSite);
                // Reached only if the textbook site accepted the hold.
                fail("adding a TestHoldTitle to a textbook site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this is another invalid case testing the add
            toBePulledHold = TestHoldTitle.createToBePulled(assetPatron,
                                                            assetBibCopy);
            // Asset attempt in the to-be-pulled state, with the asset site's own patron and copy.
            try {
                // Expected to throw because the target is an asset site.
                setup.add(toBePulledHold, assetSite);
                // Fails the test if the asset site accepted the hold.
                fail("adding a TestHoldTitle to an asset site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this is another invalid case testing the add
            readyHold = TestHoldTitle.createReady(libraryPatron,
                                                  libraryBibCopy);
            // The hold is built from the library patron and library copy yet added at the media
            // site, so the add differs from the copy's site as well as in site type.
            try {
                // Expected to throw.
                setup.add(readyHold, mediaSite);
                // Fails the test if the media site accepted it.
                fail("adding a TestHoldTitle to a media site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this one should work, we add a hold to comboSite
            readyHoldCombo = TestHoldTitle.createReady(comboPatron,
                                                       comboBibCopy);
            // No try here: any exception from the combo add propagates and fails the test.
            setup.add(readyHoldCombo, comboSite);
        } finally {
            // Cleanup for all six sites and whatever was added to them.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_CanOnlyAddToLibrarySite

    public void testStateTransitions_TestHoldTitle() throws Exception {
        // no state transition checks are made yet
    } // testStateTransitions_TestHoldTitle

    /**
     * Null-ID check for the two copy-hold validators; as in the title-hold case, fail() raises an
     * Error the Exception catch does not match.
     */
    public void testValidateSuite_TestHoldCopy_NullHoldThrowsException()
                                                            throws Exception {
        // Separate try per validator so each is called.
        try {
            // Pending copy-hold validator with a null ID.
            HoldStateHelper.validateHoldCopyPending(null);
            // Reached only if the validator accepted null.
            fail("validateHoldCopyPending with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
        // Second, independent null check.
        try {
            // Ready copy-hold validator with a null ID.
            HoldStateHelper.validateHoldCopyReady(null);
            // Reached only if null was accepted.
            fail("validateHoldCopyReady with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
    } // testValidateSuite_TestHoldCopy_NullHoldThrowsException

    /**
     * Two runs of the pending copy-hold add: SINGLE, then MULTI.
     */
    public void testAdd_TestHoldCopy_Pending() throws Exception {
        implAdd_TestHoldCopy_Pending(Association.SINGLE);
        // Runs after the SINGLE run's cleanup has finished.
        implAdd_TestHoldCopy_Pending(Association.MULTI);
    } // testAdd_TestHoldCopy_Pending

    /**
     * Same layout as the pending title-hold test, built with TestHoldCopy instead of
     * TestHoldTitle.
     */
    private void implAdd_TestHoldCopy_Pending(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // New bib per call.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures exist.
        TestHoldCopy singleHold = null;
        // The try spans every add.
        try {
            // Starts the tracked span.
            setup.trackAdds();
            // Site before the entities that name it.
            setup.add(librarySite);
            // promote the bibCopy
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Extra link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldCopy.createPending(patron, bibCopy);
            // this should succeed
            setup.add(singleHold, librarySite);
        } finally {
            // Cleanup whether or not the hold add threw.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Pending

    /**
     * Two runs of the ready copy-hold add.
     */
    public void testAdd_TestHoldCopy_Ready() throws Exception {
        implAdd_TestHoldCopy_Ready(Association.SINGLE);
        implAdd_TestHoldCopy_Ready(Association.MULTI);
    } // testAdd_TestHoldCopy_Ready

    /**
     * Positive path for a ready copy hold; the status test further down shows the same add also
     * moves the copy's status.
     */
    private void implAdd_TestHoldCopy_Ready(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // New bib per call.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldCopy singleHold = null;
        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site added first.
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Extra link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldCopy.createReady(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            // Cleanup always runs.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Ready

    /**
     * Runs the pending copy-hold source mismatch without and with the extra patron link.
     */
    public void testAdd_TestHoldCopy_Pending_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldCopy_Pending_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_Pending_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_Pending_SourceSiteMismatch

    /**
     * Copy and patron at site1, pending copy hold added at site2; only an Exception from that add
     * passes.
     */
    private void implAdd_TestHoldCopy_Pending_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Wrong target site, with no bib or patron.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // Only copy, placed at site1.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned just before the rejected add.
        TestHoldCopy hold = null;
        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Both sites before any bib or patron.
            setup.add(librarySite1);
            // site2 gets nothing but the hold attempt.
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            // Patron at site1, so only the hold's site is off.
            setup.add(patron, librarySite1);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID(), not site2.
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldCopy.createPending(patron, bibCopy);
            // Inner try limited to the bad add and fail(), so fixture errors above fail the test.
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                // Reached only if site2 accepted the hold.
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Cleanup after the attempt.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Pending_SourceSiteMismatch

    /**
     * Same source mismatch for a ready copy hold, in both association modes.
     */
    public void testAdd_TestHoldCopy_Ready_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldCopy_Ready_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_Ready_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_Ready_SourceSiteMismatch

    /**
     * Ready copy hold built from site1's patron and copy but added at site2.
     */
    private void implAdd_TestHoldCopy_Ready_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Wrong target site.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // Copy placed at site1.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        // Assigned before the expected failure.
        TestHoldCopy hold = null;
        // Outer try for cleanup only.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Sites first.
            setup.add(librarySite1);
            // site2 stays empty apart from the attempt.
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            // Patron at site1.
            setup.add(patron, librarySite1);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldCopy.createReady(patron, bibCopy);
            // Only the add and fail() are guarded.
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                // Fails the test if site2 accepted the ready hold.
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Cleanup always runs.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Ready_SourceSiteMismatch

    /**
     * Destination mismatch for pending and ready copy holds, in both association modes.
     */
    public void testAdd_TestHoldCopy_DestinationSiteMismatch() //
                                                            throws Exception {
        implAdd_TestHoldCopy_DestinationSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_DestinationSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_DestinationSiteMismatch

    /**
     * Patron registered at site2, both copies at site1, and each copy hold added at site1 must be
     * refused.
     */
    private void implAdd_TestHoldCopy_DestinationSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // Site with both copies.
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Site with the patron.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // Copy for the pending attempt.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Separate copy for the ready attempt, untouched by the pending one.
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
        // One patron for both attempts.
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy pendingHold = null;
        TestHoldCopy readyHold = null;
        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Both sites before bibs and patron.
            setup.add(librarySite1);
            // Patron's site.
            setup.add(librarySite2);
            // these positions the title @site1
            setup.add(bibCopy, librarySite1);
            // promote the second title for readyHold
            setup.add(bibCopyOnHold, librarySite1);
            // tie this patron to site2, to mismatch the bibCopy association
            setup.add(patron, librarySite2);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Extra link to setup.getSiteID(), not to site1.
                setup.add(sitePatron, setup.getSiteID());
            }
            // valid case
            pendingHold = TestHoldCopy.createPending(patron, bibCopy);
            // Pending attempt in its own try.
            try {
                // the patron belongs to site2, not site1
                setup.add(pendingHold, librarySite1);
                // Fails the test if the pending copy hold was accepted.
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case, note we put this hold on a bibCopy that is AVAILABLE
            readyHold = TestHoldCopy.createReady(patron, bibCopyOnHold);
            // Ready attempt in its own try, on bibCopyOnHold.
            try {
                // the patron belongs to site2, not site1
                setup.add(readyHold, librarySite1);
                // Fails the test if the ready copy hold was accepted.
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            // Cleanup after both attempts.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_DestinationSiteMismatch

    // ============================================================================================================
    // TestHoldCopy
    // ============================================================================================================

    public void testAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus() throws Exception {
        // SINGLE run of the copy-status check.
        implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        // MULTI run, after the SINGLE run's finally block.
        implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

    /**
     * add a hold copy; confirm that the copy record has the correct status on it
     * @throws Exception
     */
    private void implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association association) throws Exception {
        // One library site holds copy, patron and hold.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Its copy ID is used to look up the Copy entity.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the same site, so the ready hold is valid.
        TestPatron patron = TestPatron.getInstance();
        // Assigned just before the add that should move the copy's status.
        TestHoldCopy hold = null;

        // Try covers fixtures, both assertions and the hold add.
        try {
            // Tracked span starts before the first add.
            setup.trackAdds();
            // Site first.
            setup.add(librarySite);
            // Copy added before the baseline read below.
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // Only in the MULTI run.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Baseline read of the stored copy before any hold exists.
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Same check as the title-hold variant, written with the CopySpecs constants instead
            // of literals.
            assertEquals("copy should be available", CopySpecs.STATUS_AVAILABLE, theCopy.getStatus());

            // add a ready-state TestHoldCopy manually
            hold = TestHoldCopy.createReady(patron, bibCopy);
            // The add that should change the copy's status.
            setup.add(hold, librarySite);

            // Fetches the copy again instead of reusing theCopy, so the assertion sees the value
            // after the add.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects CopySpecs.STATUS_ON_HOLD after the ready copy hold.
            assertEquals("copy should be on hold", CopySpecs.STATUS_ON_HOLD, theCopy.getStatus());
        } finally {
            // Cleanup after the status checks.
            setup.removeAdds();
        }
    }

    /**
     * confirm that an exception is thrown if an attempt is made to create a hold copy at a textbook or media
     * site, and that one can be created at a combo site.
     * @throws Exception
     */
    public void testAdd_TestHoldCopy_CanOnlyAddToLibrarySite() throws Exception {
        // SINGLE run of the site-type rule for copy holds.
        implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to create a hold copy at a textbook or media
     * site, and that one can be created at a combo site.
     * @throws Exception
     */
    private void implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association association) throws Exception {
        // Library site, whose patron and copy build the hold that is sent to the media site.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Textbook site, target of the refused pending hold.
        TestSiteTextbook textbookSite = new TestSiteTextbook();
        // Media site, target of the refused ready hold.
        TestSiteMedia mediaSite = new TestSiteMedia();
        // Gets no bib or patron; in the MULTI run it is mediaPatron's extra site.
        TestSiteMedia otherMediaSite = new TestSiteMedia();
        // Asset site with its own copy and patron.
        TestSiteAsset assetSite = new TestSiteAsset();
        // Combo site, the one non-library site expected to accept the hold.
        TestSite comboSite = TestSite.createCombo_ALL();

        // One bib copy per site, each placed below at its site.
        TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
        TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
        TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
        TestBibAndCopy assetBibCopy = new TestBibAndCopy();
        // Copy for the accepted combo hold.
        TestBibAndCopy comboBibCopy = new TestBibAndCopy();

        // One patron per site.
        TestPatron libraryPatron = TestPatron.getInstance();
        TestPatron textbookPatron = TestPatron.getInstance();
        TestPatron mediaPatron = TestPatron.getInstance();
        TestPatron assetPatron = TestPatron.getInstance();
        // Patron for the accepted combo hold.
        TestPatron comboPatron = TestPatron.getInstance();

        // Textbook attempt's hold.
        TestHoldCopy pendingHold = null;
        // Media attempt's hold.
        TestHoldCopy readyHold = null;
        // The one hold that must be accepted.
        TestHoldCopy readyHoldCombo = null;

        // Outer try only for cleanup.
        try {
            // Tracked span starts before the six sites.
            setup.trackAdds();
            // Sites are added before any bib or patron.
            setup.add(librarySite);
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            setup.add(assetSite);
            // Combo site last.
            setup.add(comboSite);

            // Each copy goes to its own site.
            setup.add(libraryBibCopy, librarySite);
            setup.add(textbookBibCopy, textbookSite);
            setup.add(mediaBibCopy, mediaSite);
            setup.add(assetBibCopy, assetSite);
            // Combo copy.
            setup.add(comboBibCopy, comboSite);

            // Each patron goes to the site of the matching copy.
            setup.add(libraryPatron, librarySite);
            setup.add(textbookPatron, textbookSite);
            setup.add(mediaPatron, mediaSite);
            setup.add(assetPatron, assetSite);
            // Combo patron.
            setup.add(comboPatron, comboSite);

            /*
             * Create the optional SitePatron records (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI link for the library patron, to setup.getSiteID().
                setup.add(TestSitePatron.getInstance(libraryPatron), setup.getSiteID());
                // Textbook patron's link.
                setup.add(TestSitePatron.getInstance(textbookPatron), setup.getSiteID());
                // mediaPatron alone is linked to otherMediaSite instead of the setup's site.
                setup.add(TestSitePatron.getInstance(mediaPatron), otherMediaSite);
                // Asset patron's link.
                setup.add(TestSitePatron.getInstance(assetPatron), setup.getSiteID());
                // Combo patron's link.
                setup.add(TestSitePatron.getInstance(comboPatron), setup.getSiteID());
            }

            // confirm that a TestHoldCopy cannot be created at a textbook site
            pendingHold = TestHoldCopy.createPending(textbookPatron, textbookBibCopy);
            // The textbook hold uses the textbook site's own patron and copy, so only the site
            // type makes the add invalid.
            try {
                // Expected to throw.
                setup.add(pendingHold, textbookSite);
                // Reached only if the textbook site accepted the hold.
                fail("adding a TestHoldCopy to a textbook site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }

            // confirm that a TestHoldCopy cannot be created at a media site
            readyHold = TestHoldCopy.createReady(libraryPatron, libraryBibCopy);
            // The media attempt reuses the library patron and copy, so the target site differs
            // from the copy's site as well as in type.
            try {
                // Expected to throw.
                setup.add(readyHold, mediaSite);
                // Reached only if the media site accepted it.
                fail("adding a TestHoldCopy to a media site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }

            // confirm that a ready TestHoldCopy can be created at a combo site
            readyHoldCombo = TestHoldCopy.createReady(comboPatron, comboBibCopy);
            // Not wrapped in try: an exception from the combo add fails the test.
            setup.add(readyHoldCombo, comboSite);
        } finally {
            // Cleanup for all sites and adds.
            setup.removeAdds();
        }
    }

    public void testStateTransitions_TestHoldCopy() throws Exception {
    }

    // ============================================================================================================
    // TestReserve
    // ============================================================================================================
    public void testValidateSuite_TestReserve_NullHoldThrowsException() throws Exception {
        // Null checks for the five reserve validators; four take a boolean as well, passed as
        // false in every call here, so only the null first argument is under test.
        try {
            // Unapproved reserve validator with a null ID.
            HoldStateHelper.validateReserveUnapproved(null, false);
            // Reached only if null was accepted; the Error raised by fail() is not caught below.
            fail("validateReserveUnapproved with null holdID should have thrown exception");
        } catch (Exception ex) {
        }

        try {
            // The SpecialCase_6_5 variant takes only the ID.
            HoldStateHelper.validateReserveUnapproved_SpecialCase_6_5(null);
            fail("validateReserveUnapproved_SpecialCase_6_5 with null holdID should have thrown exception");
        } catch (Exception ex) {
        }

        try {
            // Pending reserve validator.
            HoldStateHelper.validateReservePending(null, false);
            fail("validateReservePending with null holdID should have thrown exception");
        } catch (Exception ex) {
        }

        try {
            // To-be-pulled reserve validator.
            HoldStateHelper.validateReserveToBePulled(null, false);
            fail("validateReserveReadyToBePulled with null holdID should have thrown exception");
        } catch (Exception ex) {
        }

        try {
            // Ready reserve validator, the last of the five.
            HoldStateHelper.validateReserveReady(null, false);
            fail("validateReserveReady with null holdID should have thrown exception");
        } catch (Exception ex) {
        }

    }

    /**
     * SINGLE run of the unapproved reserve adds.
     */
    public void testAdd_TestReserve_Unapproved() throws Exception {
        // SINGLE run first.
        implAdd_TestReserve_Unapproved(Association.SINGLE);
        // MULTI run after the SINGLE cleanup.
        implAdd_TestReserve_Unapproved(Association.MULTI);
    }

    /**
     * add unapproved reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Unapproved(Association association) throws Exception {
        // One library site for copy, patron and every reserve.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // All three unapproved adds below use this same copy.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // All three adds use this one patron.
        TestPatron patron = TestPatron.getInstance();

        // Single unapproved reserve.
        TestReserve singleReserve = null;
        // Group built with a count of 1.
        TestReserve[] reserveGroupWithOne = null;
        // Group built with a count of 2.
        TestReserve[] reserveGroupWithMany = null;
        // Two different group IDs, so the one-reserve group and the two-reserve group added below
        // do not share an ID.
        final long HOLD_GROUP_ID_1 = 997L;
        final long HOLD_GROUP_ID_2 = 998L;
        // Start is 7 days and end 14 days after now, so the window lies wholly in the future and
        // spans 7 days; a run at day 0 reserves days 7 through 14.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        // Shared end date for the single reserve and both groups.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans fixtures and all three reserve adds.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site before copy and patron.
            setup.add(librarySite);
            // Copy added before any reserve refers to it.
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // add an unapproved TestReserve manually
            singleReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START, RESERVE_END);
            // The single reserve and both groups use the same copy and the same window and are not
            // removed between adds, so the test also needs several unapproved reserves for one
            // copy and one period to coexist.
            setup.add(singleReserve, librarySite);

            // add a group containing one unapproved TestReserve
            reserveGroupWithOne = TestReserve.createUnapprovedGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // Array add: the group factory gets a count of 1 and group ID 997 and returns an array
            // that setup.add takes in one call.
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many unapproved TestReserves
            reserveGroupWithMany = TestReserve.createUnapprovedGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // The two-member group uses group ID 998.
            setup.add(reserveGroupWithMany, librarySite);
        } finally {
            // Removes the site, copy, patron and all reserve rows added above.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for pending reserves.
     */
    public void testAdd_TestReserve_Pending() throws Exception {
        implAdd_TestReserve_Pending(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_Pending(Association.MULTI);
    }

    /**
     * add pending reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Pending(Association association) throws Exception {
        // Same layout as the unapproved reserve test, but every reserve starts pending.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Shared copy for all pending adds.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Shared patron.
        TestPatron patron = TestPatron.getInstance();

        // Single pending reserve.
        TestReserve singleReserve = null;
        // Group with a count of 1.
        TestReserve[] reserveGroupWithOne = null;
        // Group with a count of 2.
        TestReserve[] reserveGroupWithMany = null;
        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;
        // Window from 7 to 14 days ahead, as in the unapproved test.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        // End date shared by all three adds.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans fixtures and reserve adds.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site first.
            setup.add(librarySite);
            // Copy before any reserve.
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a pending TestReserve manually
            singleReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
            // First pending reserve on the copy; the two group adds below stack further pending
            // reserves on the same copy and window.
            setup.add(singleReserve, librarySite);

            // add a group containing one pending TestReserve
            reserveGroupWithOne = TestReserve.createPendingGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // One-member pending group, group ID 997.
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many pending TestReserves
            reserveGroupWithMany = TestReserve.createPendingGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // Two-member pending group, group ID 998.
            setup.add(reserveGroupWithMany, librarySite);
        } finally {
            // Cleanup for all adds.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for to-be-pulled reserves.
     */
    public void testAdd_TestReserve_ToBePulled() throws Exception {
        implAdd_TestReserve_ToBePulled(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_ToBePulled(Association.MULTI);
    }

    /**
     * add to-be-pulled reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_ToBePulled(Association association) throws Exception {
        // One library site for everything.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Copy shared by all to-be-pulled adds.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron shared by all adds.
        TestPatron patron = TestPatron.getInstance();

        // Single to-be-pulled reserve.
        TestReserve singleReserve = null;
        // Group with a count of 1.
        TestReserve[] reserveGroupWithOne = null;
        // Group with a count of 2.
        TestReserve[] reserveGroupWithMany = null;
        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        // Same end for all three adds.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans fixtures and reserve adds.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site first.
            setup.add(librarySite);
            // Copy before any reserve.
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a to be pulled TestReserve manually
            singleReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Single to-be-pulled reserve; the groups that follow reuse the same copy and window.
            setup.add(singleReserve, librarySite);

            // add a group containing one to be pulled TestReserve
            reserveGroupWithOne = TestReserve.createToBePulledGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // Group of one, ID 997.
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many to be pulled TestReserves
            reserveGroupWithMany = TestReserve.createToBePulledGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // Group of two, ID 998.
            setup.add(reserveGroupWithMany, librarySite);
        } finally {
            // Cleanup for all adds.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for ready reserves.
     */
    public void testAdd_TestReserve_Ready() throws Exception {
        implAdd_TestReserve_Ready(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_Ready(Association.MULTI);
    }

    /**
     * add ready-state reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready(Association association) throws Exception {
        // One library site for both bibs, the patron and every ready reserve.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Copy for the single reserve and the one-member group.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Second bib with two copies, feeding the two-member group.
        TestBibAndCopies bibCopies = TestBibAndCopies.create(2);
        // Shared patron.
        TestPatron patron = TestPatron.getInstance();

        // Single ready reserve.
        TestReserve singleReserve = null;
        // One-member ready group.
        TestReserve[] reserveGroupWithOne = null;
        // Two-member ready group.
        TestReserve[] reserveGroupWithMany = null;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        // End date for every ready reserve here.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans fixtures and reserve adds.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site first.
            setup.add(librarySite);
            // Single-copy bib.
            setup.add(bibCopy, librarySite);
            // Two-copy bib, added in one call to the same site.
            setup.add(bibCopies, librarySite);
            // Patron at the site of both bibs.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a ready-state TestReserve manually
            singleReserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Ready reserve on bibCopy's copy; the sibling status test shows this kind of add puts
            // the copy on hold.
            setup.add(singleReserve, librarySite);

            // add a group containing one ready-state TestReserve
            Long[] copyIDs = new Long[1];
            // The one-member group names the same copy that the single ready reserve above already
            // uses.
            copyIDs[0] = bibCopy.getCopyID();
            // Ready groups are built from IDs instead of fixture objects: patron ID, bib ID, the
            // copy-ID array and a count, here 1 to match the array length.
            reserveGroupWithOne = TestReserve.createReadyGroup(patron.getPatronID(), bibCopy.getBibID(), copyIDs, RESERVE_START, RESERVE_END, 1);
            // Array add of the one-member ready group.
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many ready-state TestReserve
            copyIDs = new Long[2];
            // Fills copyIDs[0] and copyIDs[1] with the two copies of bibCopies, in index order.
            for (int i = 0; i < 2; ++i) {
                // getCopyID(i) returns the ID of the i-th copy of that bib.
                copyIDs[i] = bibCopies.getCopyID(i);
            }

            // Uses the second bib's own ID with its own two copy IDs and a count of 2, so bib,
            // copies and count agree.
            reserveGroupWithMany = TestReserve.createReadyGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, RESERVE_START, RESERVE_END, 2);
            // Array add of the two-member ready group.
            setup.add(reserveGroupWithMany, librarySite);
        } finally {
            // Cleanup for both bibs, the patron and all reserves.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for the ready-reserve source mismatch.
     */
    public void testAdd_TestReserve_Ready_SourceSiteMismatch() throws Exception {
        implAdd_TestReserve_Ready_SourceSiteMismatch(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_Ready_SourceSiteMismatch(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to add a ready TestReserve
     * at a site other than the one holding its copy
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready_SourceSiteMismatch(Association association) throws Exception {
        // Site holding the copy and the patron.
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Wrong target site, with nothing added to it.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // The only copy, placed at site1.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron placed at site1.
        TestPatron patron = TestPatron.getInstance();

        // Assigned before the inner try, so it always has a value there.
        TestReserve reserve;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Both sites before the copy and patron.
            setup.add(librarySite1);
            // site2 receives only the rejected attempt.
            setup.add(librarySite2);
            // Copy at site1.
            setup.add(bibCopy, librarySite1);
            // Patron at site1 too, so only the target site of the reserve is off.
            setup.add(patron, librarySite1);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID(), not to site2.
                setup.add(sitePatron, setup.getSiteID());
            }


            // Built from site1's patron and copy but added at site2 below.
            reserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Inner try holds only the add and fail().
            try {
                // Expected to throw.
                setup.add(reserve, librarySite2);
                // Reached only if site2 accepted the reserve.
                fail("a mismatch in the source site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for the reserve destination mismatch.
     */
    public void testAdd_TestReserve_DestinationSiteMismatch() throws Exception {
        implAdd_TestReserve_DestinationSiteMismatch(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_DestinationSiteMismatch(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to add a TestReserve
     * at a site other than the patron's site
     * @throws Exception
     */
    private void implAdd_TestReserve_DestinationSiteMismatch(Association association) throws Exception {
        // Site holding both copies and the target of every attempt.
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        // Site that holds only the patron.
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        // Copy for the unapproved, pending and to-be-pulled attempts.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Separate copy so the ready attempt is not affected by the first copy.
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();

        // Patron registered at site2.
        TestPatron patron = TestPatron.getInstance();

        // Unapproved attempt.
        TestReserve unapprovedReserve = null;
        // Pending attempt.
        TestReserve pendingReserve = null;
        // To-be-pulled attempt.
        TestReserve toBePulledReserve = null;
        // Ready attempt.
        TestReserve readyReserve = null;
        // Window 7 to 14 days ahead, shared by all four attempts.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Outer try for cleanup; each attempt has its own inner try.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Sites first.
            setup.add(librarySite1);
            // Patron's site.
            setup.add(librarySite2);
            // First copy at site1.
            setup.add(bibCopy, librarySite1);
            // Second copy at site1.
            setup.add(bibCopyOnHold, librarySite1);
            // The patron goes to site2, which every attempt below then contradicts by adding at
            // site1.
            setup.add(patron, librarySite2);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }


            // confirm that a TestReserve cannot be created with a conflict in the destination site
            unapprovedReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Unapproved attempt in its own try.
            try {
                // Expected to throw for the patron's site.
                setup.add(unapprovedReserve, librarySite1);
                // Reached only if accepted.
                fail("a mismatch in the destination site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            pendingReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Pending attempt, independent of the first.
            try {
                // Expected to throw.
                setup.add(pendingReserve, librarySite1);
                // Reached only if accepted.
                fail("a mismatch in the destination site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            toBePulledReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START, RESERVE_END);
            // To-be-pulled attempt.
            try {
                // Expected to throw.
                setup.add(toBePulledReserve, librarySite1);
                // Reached only if accepted.
                fail("a mismatch in the destination site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            readyReserve = TestReserve.createReady(patron, bibCopyOnHold, RESERVE_START, RESERVE_END);
            // Ready attempt on the second copy.
            try {
                // Expected to throw.
                setup.add(readyReserve, librarySite1);
                // Reached only if accepted.
                fail("a mismatch in the destination site should have thrown an exception");
            } catch (Exception ex) {
                // expected outcome
            }
        } finally {
            // Cleanup after all four attempts.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE then MULTI for the ready-reserve copy-status side effect.
     */
    public void testAdd_TestReserve_Ready_AutomaticallySetsCopyStatus() throws Exception {
        implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

    /**
     * add a reserve copy; confirm that the copy record has the correct status on it
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association association) throws Exception {
        // One site for copy, patron and reserve.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Copy whose stored status is read before and after.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the same site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned just before the add that should change the copy.
        TestReserve reserve = null;
        // Window 7 to 14 days ahead; the status is expected to change on add even though the
        // window starts a week later.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try covers fixtures, assertions and the reserve add.
        try {
            // Tracked span starts.
            setup.trackAdds();
            // Site first.
            setup.add(librarySite);
            // Copy before the baseline read.
            setup.add(bibCopy, librarySite);
            // Patron at the copy's site.
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI) {
                // MULTI only.
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Baseline read before any reserve exists.
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Without this check a copy already on hold would make the final assertion pass on its
            // own.
            assertEquals("copy should be available", CopySpecs.STATUS_AVAILABLE, theCopy.getStatus());

            // Ready reserve on that copy.
            reserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            // The add that should change the copy's status.
            setup.add(reserve, librarySite);

            // Fetches the copy again so the stored value is compared.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects CopySpecs.STATUS_ON_HOLD after the ready reserve is added.
            assertEquals("copy should be on hold", CopySpecs.STATUS_ON_HOLD, theCopy.getStatus());
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    // ============================================================================================================
    // TestReserveILL 
    // ============================================================================================================

    public void testAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus() throws Exception {
        // SINGLE run of the ILL-reserve copy-status check.
        implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    private void implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(
            Association association) throws Exception {
        // Source site, which owns the copy and receives the ILL reserve.
        TestSiteLibrary sourceSite = new TestSiteLibrary();
        // Destination site, which holds the patron.
        TestSiteLibrary destinationSite = new TestSiteLibrary();
        // Copy at the source site.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination site.
        TestPatron patron = TestPatron.getInstance();
        // Assigned just before the add that should move the copy.
        TestReserveILL reserveILL = null;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try covers fixtures, assertions and the add.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Both library sites before the copy and patron.
            setup.add(sourceSite);
            // Destination site.
            setup.add(destinationSite);
            // Copy at the source site.
            setup.add(bibCopy, sourceSite);
            // Patron at the other site; for an ILL reserve that split is the normal setup, unlike
            // the plain-reserve mismatch tests.
            setup.add(patron, destinationSite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Baseline read before the ILL reserve exists.
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Must be available before the add.
            assertEquals("copy should be available", CopySpecs.STATUS_AVAILABLE, theCopy.getStatus());

            // Ready ILL reserve for the destination patron on the source copy.
            reserveILL = TestReserveILL.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Added at the source site that owns the copy, not at the patron's site.
            setup.add(reserveILL, sourceSite);

            // Fresh read after the add.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects CopySpecs.STATUS_ON_HOLD at the lending side after the add.
            assertEquals("copy should be on hold", CopySpecs.STATUS_ON_HOLD, theCopy.getStatus());
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Reserve
    public void testAdd_TestReserve_CanOnlyAddToLibrarySite() throws Exception {
        // SINGLE run of the site-type rule for reserves.
        implAdd_TestReserve_CanOnlyAddToLibrarySite(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserve_CanOnlyAddToLibrarySite(Association.MULTI);
    }

    /**
     * One site of each type plus a combo site; four reserve states must be refused at textbook,
     * media and asset sites, and a ready reserve must be accepted at the combo site.
     */
    private void implAdd_TestReserve_CanOnlyAddToLibrarySite(Association association)
            throws Exception {
        // Library site, whose patron and copy build the reserve sent to the media site.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Target of the refused unapproved reserve.
        TestSiteTextbook textbookSite = new TestSiteTextbook();
        // Target of the refused pending and ready reserves.
        TestSiteMedia mediaSite = new TestSiteMedia();
        // In the MULTI run, the extra site for mediaPatron; gets no bib or patron of its own.
        TestSiteMedia otherMediaSite = new TestSiteMedia();
        // Target of the refused to-be-pulled reserve.
        TestSiteAsset assetSite = new TestSiteAsset();
        // Combo site expected to accept the ready reserve.
        TestSite comboSite = TestSite.createCombo_ALL();
        // One copy per site, so each reserve can be built from a copy at its own site.
        TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
        TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
        TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
        TestBibAndCopy assetBibCopy = new TestBibAndCopy();
        TestBibAndCopy comboBibCopy = new TestBibAndCopy();
        // One patron per site.
        TestPatron libraryPatron = TestPatron.getInstance();
        TestPatron textbookPatron = TestPatron.getInstance();
        TestPatron mediaPatron = TestPatron.getInstance();
        TestPatron assetPatron = TestPatron.getInstance();
        TestPatron comboPatron = TestPatron.getInstance();
        // Unapproved, for the textbook attempt.
        TestReserve unapprovedReserve = null;
        // Pending, for the media attempt.
        TestReserve pendingReserve = null;
        // To-be-pulled, for the asset attempt.
        TestReserve toBePulledReserve = null;
        // Ready, built from library fixtures, for the media attempt.
        TestReserve readyReserve = null;
        // Ready, for the combo site.
        TestReserve readyReserveCombo = null;
        // Window 7 to 14 days ahead, shared by all five.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Outer try only for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // All six sites before any bib or patron.
            setup.add(librarySite);
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            setup.add(assetSite);
            // Combo site last of the sites.
            setup.add(comboSite);
            // Copies to their own sites.
            setup.add(libraryBibCopy, librarySite);
            setup.add(textbookBibCopy, textbookSite);
            setup.add(mediaBibCopy, mediaSite);
            setup.add(assetBibCopy, assetSite);
            // Combo copy.
            setup.add(comboBibCopy, comboSite);
            // Patrons to the sites of their matching copies.
            setup.add(libraryPatron, librarySite);
            setup.add(textbookPatron, textbookSite);
            setup.add(mediaPatron, mediaSite);
            setup.add(assetPatron, assetSite);
            // Combo patron.
            setup.add(comboPatron, comboSite);
            // MULTI only.
            if (association == Association.MULTI) {
                // Four of the links go to setup.getSiteID().
                setup.add(TestSitePatron.getInstance(libraryPatron), setup.getSiteID());
                setup.add(TestSitePatron.getInstance(textbookPatron), setup.getSiteID());
                // mediaPatron's link goes to otherMediaSite.
                setup.add(TestSitePatron.getInstance(mediaPatron), otherMediaSite);
                setup.add(TestSitePatron.getInstance(assetPatron), setup.getSiteID());
                // Combo patron's link.
                setup.add(TestSitePatron.getInstance(comboPatron), setup.getSiteID());
            }

            // Textbook fixtures only, so the site type is the one problem.
            unapprovedReserve = TestReserve.createUnapproved(textbookPatron, textbookBibCopy,
                    RESERVE_START, RESERVE_END);
            try {
                // Expected to throw.
                setup.add(unapprovedReserve, textbookSite);
                // Reached only if the textbook site accepted the reserve.
                fail("adding a TestReserve to a textbook site should have thrown an exception");
            } catch (Exception ex) {
                // Expected
            }

            // Media patron and media copy, so the media site's type is the one problem.
            pendingReserve = TestReserve.createPending(mediaPatron, mediaBibCopy, RESERVE_START,
                    RESERVE_END);
            try {
                // Expected to throw.
                setup.add(pendingReserve, mediaSite);
                // Reached only if accepted.
                fail("adding a TestReserve to a media site should have thrown an exception");
            } catch (Exception ex) {
                // Expected
            }

            // Asset fixtures only.
            toBePulledReserve = TestReserve.createToBePulled(assetPatron, assetBibCopy,
                    RESERVE_START, RESERVE_END);
            try {
                // Expected to throw.
                setup.add(toBePulledReserve, assetSite);
                // Reached only if accepted.
                fail("adding a TestReserve to an asset site should have thrown an exception");
            } catch (Exception ex) {
                // Expected
            }

            // Built from library fixtures but added at the media site, so the copy's site differs
            // too.
            readyReserve = TestReserve
                    .createReady(libraryPatron, libraryBibCopy, RESERVE_START, RESERVE_END);
            try {
                // Expected to throw.
                setup.add(readyReserve, mediaSite);
                // Reached only if accepted.
                fail("adding a TestReserve to a media site should have thrown an exception");
            } catch (Exception ex) {
                // Expected
            }

            // Combo patron and copy.
            readyReserveCombo = TestReserve
                    .createReady(comboPatron, comboBibCopy, RESERVE_START, RESERVE_END);
            // No try: an exception here fails the test.
            setup.add(readyReserveCombo, comboSite);
        } finally {
            // Cleanup for all six sites.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Reserve
    public void testStateTransitions_TestReserve() throws Exception {
        // SINGLE run of the reserve state-transition table.
        implStateTransitions_TestReserve(Association.SINGLE);
        // MULTI run.
        implStateTransitions_TestReserve(Association.MULTI);
    }

    /**
     * Adds one reserve per state and asks each to validate moves to the codes 4000, 4002, 4003 and
     * 4004; going by the fail messages, 4000 is unapproved, 4002 pending and 4004 ready. Accepted
     * moves are called bare, refused ones sit in try with fail().
     */
    private void implStateTransitions_TestReserve(Association association) throws Exception {
        // Created and added first.
        TestReserve unapprovedReserve = null;
        TestReserve pendingReserve = null;
        TestReserve toBePulledReserve = null;
        // Ready reserve, on the second copy.
        TestReserve readyReserve = null;
        // One patron for all four reserves.
        TestPatron patron = TestPatron.getInstance();
        // Copy for the unapproved, pending and to-be-pulled reserves, which all stay added
        // together.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Separate copy for the ready reserve.
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
        // One library site for everything.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Starts 7 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        // Ends 10 days ahead, so this window spans 3 days instead of the 7 used elsewhere.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);

        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Site first.
            setup.add(librarySite);
            // Patron added before the copies here; the order does not affect which site either
            // belongs to.
            setup.add(patron, librarySite);
            // First copy.
            setup.add(bibCopy, librarySite);
            // Second copy, reserved only by the ready reserve.
            setup.add(bibCopyOnHold, librarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Unapproved reserve on the first copy.
            unapprovedReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START,
                    RESERVE_END);
            // Must be added before validation, so the transition check runs against a stored
            // reserve.
            setup.add(unapprovedReserve, librarySite);
            // Unapproved may move to the unapproved code itself.
            unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
            // Unapproved to pending is allowed.
            unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
            // 4003 is also allowed from unapproved.
            unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
            // The one move refused from unapproved, per the message below.
            try {
                // Expected to throw.
                unapprovedReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
                // Reached only if the move to ready was allowed.
                fail("should not be allowed to move from unapproved to ready");
            } catch (Exception ex) {
                // Expected
            }

            // Pending reserve on the same first copy, added while the unapproved one is still
            // there.
            pendingReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
            // Added before its transitions are checked.
            setup.add(pendingReserve, librarySite);
            // Staying pending is allowed.
            pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
            // 4003 allowed from pending.
            pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
            // Going back to unapproved must be refused.
            try {
                // Expected to throw.
                pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
                // Reached only if the backward move was allowed.
                fail("should not be allowed to move from pending to unapproved");
            } catch (Exception ex) {
                // Expected
            }
            // Skipping straight to ready must also be refused.
            try {
                // Expected to throw.
                pendingReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
                // Reached only if allowed.
                fail("should not be allowed to move from pending to ready");
            } catch (Exception ex) {
                // Expected
            }

            // To-be-pulled reserve, third on the first copy.
            toBePulledReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START,
                    RESERVE_END);
            // Added before validation.
            setup.add(toBePulledReserve, librarySite);
            // 4003 is allowed from this state too.
            toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
            // To-be-pulled to ready is allowed.
            toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
            // Back to unapproved must be refused.
            try {
                // Expected to throw.
                toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
                // Reached only if allowed.
                fail("should not be allowed to move from to-be-pulled to unapproved");
            } catch (Exception ex) {
                // Expected
            }
            // Back to pending must be refused.
            try {
                // Expected to throw.
                toBePulledReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
                // Reached only if allowed.
                fail("should not be allowed to move from to-be-pulled to pending");
            } catch (Exception ex) {
                // Expected
            }

            // Ready reserve on the second copy.
            readyReserve = TestReserve.createReady(patron, bibCopyOnHold, RESERVE_START,
                    RESERVE_END);
            // Added before validation.
            setup.add(readyReserve, librarySite);
            // 4003 is allowed from ready.
            readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4003);
            // Staying ready is allowed.
            readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4004);
            // Back to unapproved must be refused.
            try {
                // Expected to throw.
                readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4000);
                // Reached only if allowed.
                fail("should not be allowed to move from ready to unapproved");
            } catch (Exception ex) {
                // Expected
            }
            // Back to pending must be refused.
            try {
                // Expected to throw.
                readyReserve.validateStateTransition_FOR_STATE_TRANSITION_TESTING_ONLY(4002);
                // Reached only if allowed.
                fail("should not be allowed to move from ready to pending");
            } catch (Exception ex) {
                // Expected
            }
        } finally {
            // Cleanup for all four reserves and the fixtures.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    public void testValidateSuite_TestReserveILL_NullHoldThrowsException() throws Exception {
        // Null checks for every ILL-reserve validator. ID-only validators get (null, false). The
        // copy/patron validators are called twice, with null in one argument and a non-null Long
        // in the other; the fail messages name the first argument copyID and the second patronID.
        try {
            // Unapproved ILL validator.
            HoldStateHelper.validateReserveILLUnapproved(null, false);
            fail("validateReserveILLUnapproved with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // SpecialCase_6_5 variant, ID only.
            HoldStateHelper.validateReserveILLUnapproved_SpecialCase_6_5(null);
            fail("validateReserveILLUnapproved_SpecialCase_6_5 with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Declined ILL validator.
            HoldStateHelper.validateReserveILLDeclined(null, false);
            fail("validateReserveILLDeclined with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Pending ILL validator.
            HoldStateHelper.validateReserveILLPending(null, false);
            fail("validateReserveILLPending with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // To-be-pulled ILL validator.
            HoldStateHelper.validateReserveILLToBePulled(null, false);
            fail("validateReserveILLToBePulled with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Ready ILL validator.
            HoldStateHelper.validateReserveILLReady(null, false);
            fail("validateReserveILLReady with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // En-route ILL validator.
            HoldStateHelper.validateReserveILLEnRoute(null, false);
            fail("validateReserveILLEnRoute with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // En-route-lost takes two IDs; this call leaves the first one null.
            HoldStateHelper.validateReserveILLEnRouteLost(null, new Long(0));
            fail("validateReserveILLEnRouteLost with null copyID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Same validator with only the second ID null.
            HoldStateHelper.validateReserveILLEnRouteLost(new Long(0), null);
            fail("validateReserveILLEnRouteLost with null patronID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Received ILL validator, ID plus flag.
            HoldStateHelper.validateReserveILLReceived(null, false);
            fail("validateReserveILLReceived with null holdID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-out validator, first ID null.
            HoldStateHelper.validateReserveILLCheckedOut(null, new Long(0));
            fail("validateReserveILLCheckedOut with null copyID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-out validator, second ID null.
            HoldStateHelper.validateReserveILLCheckedOut(new Long(0), null);
            fail("validateReserveILLCheckedOut with null patronID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-back-in validator, first ID null.
            HoldStateHelper.validateReserveILLCheckedBackIn(null, new Long(0));
            fail("validateReserveILLCheckedBackIn with null copyID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-back-in validator, second ID null.
            HoldStateHelper.validateReserveILLCheckedBackIn(new Long(0), null);
            fail("validateReserveILLCheckedBackIn with null patronID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-back-in-lost validator, first ID null.
            HoldStateHelper.validateReserveILLCheckedBackInLost(null, new Long(0));
            fail("validateReserveILLCheckedBackInLost with null copyID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }

        try {
            // Checked-back-in-lost validator, second ID null.
            HoldStateHelper.validateReserveILLCheckedBackInLost(new Long(0), null);
            fail("validateReserveILLCheckedBackInLost with null patronID should have thrown exception");
        } catch (Exception ex) {
            // expected
        }
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    public void testAdd_TestReserveILL_Unapproved() throws Exception {
        // SINGLE run of the unapproved ILL reserve adds.
        implAdd_TestReserveILL_Unapproved(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Unapproved(Association.MULTI);
    }

    /**
     * Copy at a source library site, patron at a destination library site, and three unapproved
     * ILL adds (single, group of one, group of two), all made at the source site.
     */
    private void implAdd_TestReserveILL_Unapproved(Association association) throws Exception {
        // Owns the copy and receives every ILL add.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Holds the patron.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // One copy shared by all three adds.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination site.
        TestPatron patron = TestPatron.getInstance();
        // Single unapproved ILL reserve.
        TestReserveILL singleReserveILL = null;
        // One-member group.
        TestReserveILL[] reserveILLGroupWithOne = null;
        // Two-member group.
        TestReserveILL[] reserveILLGroupWithMany = null;
        // Written without the L suffix; the int literals widen to long and give the same 997 and
        // 998 as the reserve tests.
        final long HOLD_GROUP_ID_1 = 997;
        final long HOLD_GROUP_ID_2 = 998;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);
            // Copy at the source.
            setup.add(bibCopy, sourceLibrarySite);
            // Patron at the destination, the split that makes these reserves ILL.
            setup.add(patron, destinationLibrarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single unapproved ILL reserve on the shared copy.
            singleReserveILL = TestReserveILL.createUnapproved(patron, bibCopy, RESERVE_START,
                    RESERVE_END);
            // Added at the source site, where the copy lives.
            setup.add(singleReserveILL, sourceLibrarySite);

            // Group with a count of 1 and group ID 997.
            reserveILLGroupWithOne = TestReserveILL.createUnapprovedGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // Array add at the source site.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Group with a count of 2 and group ID 998, on the same copy.
            reserveILLGroupWithMany = TestReserveILL.createUnapprovedGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // The single reserve and both groups stay added together on the same copy and window.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    public void testAdd_TestReserveILL_Declined() throws Exception {
        // SINGLE run of the declined ILL reserve adds.
        implAdd_TestReserveILL_Declined(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Declined(Association.MULTI);
    }

    /**
     * Same layout as the unapproved ILL test, with a decline date passed to each factory.
     */
    private void implAdd_TestReserveILL_Declined(Association association) throws Exception {
        // Source site, which owns the copy.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site, which holds the patron.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy shared by all declined adds.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();
        TestReserveILL singleReserveILL = null;
        TestReserveILL[] reserveILLGroupWithOne = null;
        TestReserveILL[] reserveILLGroupWithMany = null;
        // Group IDs as int literals widened to long.
        final long HOLD_GROUP_ID_1 = 997;
        final long HOLD_GROUP_ID_2 = 998;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);
        // Decline date is now, earlier than the reserve window.
        final Timestamp DECLINE_DATE = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);
            // Copy at the source.
            setup.add(bibCopy, sourceLibrarySite);
            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single declined ILL reserve with the decline date.
            singleReserveILL = TestReserveILL.createDeclined(patron, bibCopy, RESERVE_START,
                    RESERVE_END, DECLINE_DATE);
            // Added at the source site.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member declined group; the decline date comes before the count and group ID.
            reserveILLGroupWithOne = TestReserveILL.createDeclinedGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, DECLINE_DATE, 1, HOLD_GROUP_ID_1);
            // Array add at the source.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member declined group.
            reserveILLGroupWithMany = TestReserveILL.createDeclinedGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, DECLINE_DATE, 2, HOLD_GROUP_ID_2);
            // Array add at the source.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    public void testAdd_TestReserveILL_Pending() throws Exception {
        // SINGLE run of the pending ILL reserve adds.
        implAdd_TestReserveILL_Pending(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Pending(Association.MULTI);
    }

    /**
     * Same layout as the unapproved ILL test with pending factories.
     */
    private void implAdd_TestReserveILL_Pending(Association association) throws Exception {
        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Shared copy.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();
        TestReserveILL singleReserveILL = null;
        TestReserveILL[] reserveILLGroupWithOne = null;
        TestReserveILL[] reserveILLGroupWithMany = null;
        // Group IDs widened from int.
        final long HOLD_GROUP_ID_1 = 997;
        final long HOLD_GROUP_ID_2 = 998;
        // Window 7 to 14 days ahead.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);
            // Copy at the source.
            setup.add(bibCopy, sourceLibrarySite);
            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);
            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single pending ILL reserve.
            singleReserveILL = TestReserveILL.createPending(patron, bibCopy, RESERVE_START,
                    RESERVE_END);
            // Added at the source site.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member pending group, ID 997.
            reserveILLGroupWithOne = TestReserveILL.createPendingGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member pending group, ID 998.
            reserveILLGroupWithMany = TestReserveILL.createPendingGroup(patron, bibCopy,
                    RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    // TESTEXTENSION Interlibrary Loan (ILL) Reserve
    public void testAdd_TestReserveILL_ToBePulled() throws Exception {
        // SINGLE run of the to-be-pulled ILL reserve adds.
        implAdd_TestReserveILL_ToBePulled(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_ToBePulled(Association.MULTI);
    }

    /**
     * Same layout as the other ILL reserve tests, using the to-be-pulled factories.
     */
    private void implAdd_TestReserveILL_ToBePulled(Association association) throws Exception {

        // Source site, owner of the copy.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site, holder of the patron.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Shared copy.
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        // singleReserveILL is a single TestReserveILL while the two names followed by [] are
        // arrays of it; Java lets both kinds share one declaration.
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998;

        // java.sql.Timestamp written out in full; it is the same type as the imported Timestamp.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site added right after the source.
            setup.add(destinationLibrarySite);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single to-be-pulled ILL reserve.
            singleReserveILL = TestReserveILL.createToBePulled(
                    patron, bibCopy, RESERVE_START, RESERVE_END);
            // Added at the source site.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member group, ID 997.
            reserveILLGroupWithOne = TestReserveILL.createToBePulledGroup(
                    patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member group, ID 998.
            reserveILLGroupWithMany = TestReserveILL.createToBePulledGroup(
                    patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the ready ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup()
            throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(Association.MULTI);        
    }

    /**
     * Ready ILL reserves need real copies: the single reserve uses bibCopy, the one-member group
     * uses bibCopies[0] and the two-member group uses bibCopies[1], and no group ID is passed.
     */
    private void implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(
            Association association) throws Exception {

        // Source site, owner of all copies.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site, holder of the patron.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single ready reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Two bibs; index 0 feeds the one-member group and index 1 the two-member group, in the
        // same order as the 1 and 2 in the array passed to createArray.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        // One single reserve and two arrays.
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Window starts now instead of a week out.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 10 days ahead.
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);

        // Try spans all adds and the lead-time change.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Sets the source site's reserve lead time to 0 before any copy or reserve is added;
            // with the window starting now, this keeps a lead-time buffer from standing between
            // today and the reserve start.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Both extra bibs go to the source site.
            setup.add(bibCopies, sourceLibrarySite);
            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single ready ILL reserve on bibCopy.
            singleReserveILL = TestReserveILL.createReady(
                    patron, bibCopy, RESERVE_START, RESERVE_END);
            // Added at the source site.
            setup.add(singleReserveILL, sourceLibrarySite);

            // Count of 1 on the bib with index 0.
            reserveILLGroupWithOne = TestReserveILL.createReadyGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Count of 2 on the bib with index 1.
            reserveILLGroupWithMany = TestReserveILL.createReadyGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the en-route ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_EnRoute()
            throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_EnRoute(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_EnRoute(Association.MULTI);        
    }

    /**
     * Same layout as the ready ILL test, with a ship date added and the window moved to start
     * yesterday.
     */
    private void implAdd_TestReserveILL_EnRoute(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the one- and two-member groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Start one day in the past, before the ship date of now.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getYesterday();
        // End 10 days ahead.
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        // Ship date is now, inside the window.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Lead time 0 at the source, as in the ready test.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);

            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single en-route reserve; the ship date comes after the window arguments.
            singleReserveILL = TestReserveILL.createEnRoute(
                    patron, bibCopy, RESERVE_START, RESERVE_END, DATE_SHIPPED);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member en-route group on bibCopies[0].
            reserveILLGroupWithOne = TestReserveILL.createEnRouteGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END, DATE_SHIPPED, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member en-route group on bibCopies[1].
            reserveILLGroupWithMany = TestReserveILL.createEnRouteGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END, DATE_SHIPPED, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the en-route-lost ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_EnRouteLost()
            throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_EnRouteLost(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_EnRouteLost(Association.MULTI);        
    }

    /**
     * The en-route-lost factories take only a patron, a copy source and a ship date, with no
     * reserve window.
     */
    public void implAdd_TestReserveILL_EnRouteLost(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // The only date used, the ship date.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Lead time 0 at the source.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);
            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single en-route-lost reserve.
            singleReserveILL = TestReserveILL.createEnRouteLost(
                    patron, bibCopy, DATE_SHIPPED);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member group.
            reserveILLGroupWithOne = TestReserveILL.createEnRouteLostGroup(
                    patron, bibCopies[0], DATE_SHIPPED, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member group.
            reserveILLGroupWithMany = TestReserveILL.createEnRouteLostGroup(
                    patron, bibCopies[1], DATE_SHIPPED, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the received ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_Received() throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_Received(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_Received(Association.MULTI);        
    }

    /**
     * Received ILL reserves carry a window plus ship and receive dates in order: start and ship
     * yesterday, receive now, end 10 days ahead.
     */
    private void implAdd_TestReserveILL_Received(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Start yesterday.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getYesterday();
        // End 10 days ahead.
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        // Shipped the same day the window starts.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        // Received one day after shipping.
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Lead time 0 at the source.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);

            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single received reserve; ship date before receive date.
            singleReserveILL = TestReserveILL.createReceived(
                    patron, bibCopy, RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member received group.
            reserveILLGroupWithOne = TestReserveILL.createReceivedGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member received group.
            reserveILLGroupWithMany = TestReserveILL.createReceivedGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the checked-out ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_CheckedOut() throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedOut(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_CheckedOut(Association.MULTI);        
    }

    /**
     * Checked-out ILL reserves take only an end date plus ship and receive dates; no start date is
     * passed.
     */
    private void implAdd_TestReserveILL_CheckedOut(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // End 10 days ahead.
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        // Shipped yesterday.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        // Received now, one day after shipping.
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Lead time 0 at the source.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);

            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single checked-out reserve.
            singleReserveILL = TestReserveILL.createCheckedOut(
                    patron, bibCopy, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member checked-out group.
            reserveILLGroupWithOne = TestReserveILL.createCheckedOutGroup(
                    patron, bibCopies[0], RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member checked-out group.
            reserveILLGroupWithMany = TestReserveILL.createCheckedOutGroup(
                    patron, bibCopies[1], RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the checked-back-in ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_CheckedBackIn() throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedBackIn(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_CheckedBackIn(Association.MULTI);        
    }

    /**
     * Checked-back-in ILL reserves take three dates in order: shipped 10 days ago, received 5 days
     * ago and checked in now, so each step follows the last.
     */
    private void implAdd_TestReserveILL_CheckedBackIn(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Ten days in the past.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        // Five days in the past, after shipping.
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        // Now, after receipt.
        final java.sql.Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Lead time 0 at the source.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);

            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single checked-back-in reserve.
            singleReserveILL = TestReserveILL.createCheckedBackIn(
                    patron, bibCopy, DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member group.
            reserveILLGroupWithOne = TestReserveILL.createCheckedBackInGroup(
                    patron, bibCopies[0], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member group.
            reserveILLGroupWithMany = TestReserveILL.createCheckedBackInGroup(
                    patron, bibCopies[1], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the checked-back-in-lost ILL reserve adds without and with the extra patron link.
     */
    public void testAdd_TestReserveILL_CheckedBackInLost()
            throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedBackInLost(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_CheckedBackInLost(Association.MULTI);        
    }

    /**
     * Same dates and layout as the checked-back-in test, with the lost factories.
     */
    private void implAdd_TestReserveILL_CheckedBackInLost(
            Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();

        // Copy for the single reserve.
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Bibs for the groups.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});

        // Patron at the destination.
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Shipped 10 days ago.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        // Received 5 days ago.
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        // Checked in now.
        final java.sql.Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);
            // Lead time 0 at the source.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // Extra bibs at the source.
            setup.add(bibCopies, sourceLibrarySite);

            // Patron at the destination.
            setup.add(patron, destinationLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Single checked-back-in-lost reserve.
            singleReserveILL = TestReserveILL.createCheckedBackInLost(
                    patron, bibCopy, DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN);
            // Added at the source.
            setup.add(singleReserveILL, sourceLibrarySite);

            // One-member group.
            reserveILLGroupWithOne = TestReserveILL.createCheckedBackInLostGroup(
                    patron, bibCopies[0], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 1);
            // Array add.
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            // Two-member group.
            reserveILLGroupWithMany = TestReserveILL.createCheckedBackInLostGroup(
                    patron, bibCopies[1], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 2);
            // Array add.
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * Runs the site-type rule for ILL reserves in every state, without and with the extra patron
     * link.
     */
    public void testAdd_TestReserveILL_CanOnlyAddToLibrarySite() throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association.SINGLE);
        // MULTI run.
        implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association.MULTI);        
    }

    /**
     * There are two sub-tests: (a) add a TestReserveILL in each possible state
     * to the library site, and then remove it, and (b) add a TestReserveILL in
     * each state to the combo site, and then remove it. This tests that
     * TestReserveILLs in any state can be added to library sites, and undoes
     * the effect.
     * <p>
     * Afterwards checks that none of the TestReserveILLs can be added to a
     * textbook, media or asset site.
     *
     * @param association	whether to make the TestPatron a MultiPatron.
     */
    private void implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association association) throws Exception {

        // Must equal both the length of theStateDescriptions and the number of reserves built
        // below, since one index r picks the reserve, its copy and its description together.
        final int NUMBER_OF_RESERVE_ILLS = 11;
        // Size of invalidSites.
        final int NUMBER_OF_INVALID_SITES = 3;

        // Filled only after the reserves are built, then added in one call.
        TestSiteBase[] invalidSites = new TestSiteBase[NUMBER_OF_INVALID_SITES];

        // Indices into invalidSites; the loops below visit textbook, then media, then asset, which
        // is not the index order.
        final int INVALID_SITE_TEXTBOOK = 0;
        final int INVALID_SITE_ASSET = 1;
        final int INVALID_SITE_MEDIA = 2;

        // Accepts every state; reserves are added and removed one by one.
        TestSiteLibrary librarySite = new TestSiteLibrary();
        // Combo site, also expected to accept every state.
        TestSite comboSite = TestSite.createCombo_ALL();
        // Third library site that holds the patron, so every reserve is an ILL from the library or
        // combo site.
        TestSiteLibrary siteToLendTo = new TestSiteLibrary();
        // The one patron for all 22 reserves.
        TestPatron patron = TestPatron.getInstance();
        // Eleven bib copies for the library site, one per state, so no two reserves share a copy.
        TestBibAndCopy[] libraryBibAndCopies = TestBibAndCopy.createArray(NUMBER_OF_RESERVE_ILLS);
        // Eleven more for the combo site.
        TestBibAndCopy[] comboBibAndCopies = TestBibAndCopy.createArray(NUMBER_OF_RESERVE_ILLS);
        // Index r holds the reserve in state r.
        TestReserveILL[] librarySiteReserveILLs = new TestReserveILL[NUMBER_OF_RESERVE_ILLS];
        // Combo counterparts at the same indices.
        TestReserveILL[] comboSiteReserveILLs = new TestReserveILL[NUMBER_OF_RESERVE_ILLS];

        // Indexed by r in the same order as the creation calls below, e.g. r = 6 is "lost
        // en-route" and pairs with createEnRouteLost at index 6.
        String[] theStateDescriptions = { //
            "unapproved", //
            "declined", //
            "pending", //
            "to-be-pulled", //
            "ready", //
            "en-route", //
            "lost en-route", //
            "received", //
            "checked out", //
            "checked back in", //
            "checked back in lost" };

        // Every date argument below is this one instant, so start, end, ship, receive and check-in
        // dates are all equal.
        Timestamp TODAY = TimestampHelper.getNow();

        // Outer try only for cleanup.
        try {

            // Tracked span starts before the three sites.
            setup.trackAdds();

            // Library source site.
            setup.add(librarySite);
            // Combo source site.
            setup.add(comboSite);
            // Patron's site.
            setup.add(siteToLendTo);
            // All eleven library copies in one array add.
            setup.add(libraryBibAndCopies, librarySite);
            // All eleven combo copies.
            setup.add(comboBibAndCopies, comboSite);
            // Patron at siteToLendTo.
            setup.add(patron, siteToLendTo);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Index 0, unapproved, on library copy 0.
            librarySiteReserveILLs[0] = TestReserveILL.createUnapproved(patron, libraryBibAndCopies[0], TODAY, TODAY);
            comboSiteReserveILLs[0] = TestReserveILL.createUnapproved(patron, comboBibAndCopies[0], TODAY, TODAY);
            // Index 1, declined, with TODAY as decline date.
            librarySiteReserveILLs[1] = TestReserveILL.createDeclined(patron, libraryBibAndCopies[1], TODAY, TODAY, TODAY);
            comboSiteReserveILLs[1] = TestReserveILL.createDeclined(patron, comboBibAndCopies[1], TODAY, TODAY, TODAY);
            // Index 2, pending.
            librarySiteReserveILLs[2] = TestReserveILL.createPending(patron, libraryBibAndCopies[2], TODAY, TODAY);
            comboSiteReserveILLs[2] = TestReserveILL.createPending(patron, comboBibAndCopies[2], TODAY, TODAY);
            // Index 3, to-be-pulled.
            librarySiteReserveILLs[3] = TestReserveILL.createToBePulled(patron, libraryBibAndCopies[3], TODAY, TODAY);
            comboSiteReserveILLs[3] = TestReserveILL.createToBePulled(patron, comboBibAndCopies[3], TODAY, TODAY);
            // Index 4, ready.
            librarySiteReserveILLs[4] = TestReserveILL.createReady(patron, libraryBibAndCopies[4], TODAY, TODAY);
            comboSiteReserveILLs[4] = TestReserveILL.createReady(patron, comboBibAndCopies[4], TODAY, TODAY);
            // Index 5, en-route.
            librarySiteReserveILLs[5] = TestReserveILL.createEnRoute(patron, libraryBibAndCopies[5], TODAY, TODAY, TODAY);
            comboSiteReserveILLs[5] = TestReserveILL.createEnRoute(patron, comboBibAndCopies[5], TODAY, TODAY, TODAY);
            // Index 6, en-route lost, which takes only a ship date.
            librarySiteReserveILLs[6] = TestReserveILL.createEnRouteLost(patron, libraryBibAndCopies[6], TODAY);
            comboSiteReserveILLs[6] = TestReserveILL.createEnRouteLost(patron, comboBibAndCopies[6], TODAY);
            // Index 7, received.
            librarySiteReserveILLs[7] = TestReserveILL.createReceived(patron, libraryBibAndCopies[7], TODAY, TODAY, TODAY, TODAY);
            comboSiteReserveILLs[7] = TestReserveILL.createReceived(patron, comboBibAndCopies[7], TODAY, TODAY, TODAY, TODAY);
            // Index 8, checked out, which takes an end date plus ship and receive dates.
            librarySiteReserveILLs[8] = TestReserveILL.createCheckedOut(patron, libraryBibAndCopies[8], TODAY, TODAY, TODAY);
            comboSiteReserveILLs[8] = TestReserveILL.createCheckedOut(patron, comboBibAndCopies[8], TODAY, TODAY, TODAY);
            // Index 9, checked back in.
            librarySiteReserveILLs[9] = TestReserveILL.createCheckedBackIn(patron, libraryBibAndCopies[9], TODAY, TODAY, TODAY);
            comboSiteReserveILLs[9] = TestReserveILL.createCheckedBackIn(patron, comboBibAndCopies[9], TODAY, TODAY, TODAY);
            // Index 10, checked back in lost.
            librarySiteReserveILLs[10] = TestReserveILL.createCheckedBackInLost(patron, libraryBibAndCopies[10], TODAY, TODAY, TODAY);
            comboSiteReserveILLs[10] = TestReserveILL.createCheckedBackInLost(patron, comboBibAndCopies[10], TODAY, TODAY, TODAY);

            // Invalid sites are built only now, after all reserves exist.
            invalidSites[INVALID_SITE_TEXTBOOK] = new TestSiteTextbook();
            invalidSites[INVALID_SITE_ASSET] = new TestSiteAsset();
            invalidSites[INVALID_SITE_MEDIA] = new TestSiteMedia();

            // All three invalid sites are added in one array call so the rejected adds below
            // target stored sites.
            setup.add(invalidSites);

            // Each library reserve is added and then removed at once with the static
            // EntityTestSetup.remove, so the same objects can be tried again at the invalid sites
            // later.
            for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
                // Must succeed for every state; there is no try, so a failure ends the test.
                setup.add(librarySiteReserveILLs[r], librarySite);
                // Removes this reserve before the next one is added.
                EntityTestSetup.remove(librarySiteReserveILLs[r]);
            }

            // Same add-then-remove pass for the combo reserves at the combo site.
            for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
                // Must succeed for every state.
                setup.add(comboSiteReserveILLs[r], comboSite);
                // Removed straight away.
                EntityTestSetup.remove(comboSiteReserveILLs[r]);
            }

            // Each iteration has its own try, so one rejected add does not stop the loop, and the
            // failure message names the state through theStateDescriptions[r].
            for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
                try {
                    // Library reserve r sent to the textbook site; expected to throw.
                    setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_TEXTBOOK]);
                    // Reached only if the textbook site accepted it.
                    fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to a textbook site should have thrown an exception");
                }
                catch (Exception ex) {
                }
            }

            // Same pass against the media site.
            for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
                try {
                    // Expected to throw.
                    setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_MEDIA]);
                    // Reached only if the media site accepted it.
                    fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to a media site should have thrown an exception");
                }
                catch (Exception ex) {
                }
            }

            // This isn't a state-transition check, but we might as well make
            // sure that each TestReserveILL *cannot* be added to the asset
            // site.
            for (int r = 0; r < NUMBER_OF_RESERVE_ILLS; r++) {
                // Each asset attempt in its own try.
                try {
                    // Expected to throw.
                    setup.add(librarySiteReserveILLs[r], invalidSites[INVALID_SITE_ASSET]);
                    // Reached only if the asset site accepted it.
                    fail("adding a '" + theStateDescriptions[r] + "' TestReserveILL to an asset site should have thrown an exception");
                }
                catch (Exception ex) {
                }
            }

        }
        finally {
            // Cleanup for the sites, copies, patron and any reserve that is still added.
            setup.removeAdds();
        }

    }

    public void testStateTransitions_TestReserveILL() throws Exception {

    }

    /**
     * Null checks for the ILL-hold validators. The unapproved one takes only an ID, the
     * ID-plus-flag ones get (null, false), and the two-ID ones are called once with each argument
     * null; the fail messages name the first argument copyID and the second patronID.
     */
    public void testValidateSuite_TestHoldILL_NullHoldThrowsException() throws Exception {

        try {
            // Unapproved ILL-hold validator, ID only.
            HoldStateHelper.validateHoldILLUnapproved(null);
            fail("validateHoldILLUnapproved with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Declined validator.
            HoldStateHelper.validateHoldILLDeclined(null, false);
            fail("validateHoldILLDeclined with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Pending validator.
            HoldStateHelper.validateHoldILLPending(null, false);
            fail("validateHoldILLPending with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // To-be-pulled validator.
            HoldStateHelper.validateHoldILLToBePulled(null, false);
            fail("validateHoldILLToBePulled with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Ready validator.
            HoldStateHelper.validateHoldILLReady(null, false);
            fail("validateHoldILLReady with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // En-route validator.
            HoldStateHelper.validateHoldILLEnRoute(null, false);
            fail("validateHoldILLEnRoute with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // En-route-lost, first ID null.
            HoldStateHelper.validateHoldILLEnRouteLost(null, new Long(0L));
            fail("validateHoldILLEnRouteLost with null copyID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // En-route-lost, second ID null.
            HoldStateHelper.validateHoldILLEnRouteLost(new Long(0L), null);
            fail("validateHoldILLEnRouteLost with null patronID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Received validator.
            HoldStateHelper.validateHoldILLReceived(null, false);
            fail("validateHoldILLReceived with null holdID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-out, first ID null.
            HoldStateHelper.validateHoldILLCheckedOut(null, new Long(0L));
            fail("validateHoldILLCheckedOut with null copyID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-out, second ID null.
            HoldStateHelper.validateHoldILLCheckedOut(new Long(0L), null);
            fail("validateHoldILLCheckedOut with null patronID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-back-in, first ID null.
            HoldStateHelper.validateHoldILLCheckedBackIn(null, new Long(0L));
            fail("validateHoldILLCheckedBackIn with null copyID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-back-in, second ID null.
            HoldStateHelper.validateHoldILLCheckedBackIn(new Long(0L), null);
            fail("validateHoldILLCheckedBackIn with null patronID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-back-in-lost, first ID null.
            HoldStateHelper.validateHoldILLCheckedBackInLost(null, new Long(0L));
            fail("validateHoldILLCheckedBackInLost with null copyID should have thrown exception");
        }
        catch (Exception ex) {
        }

        try {
            // Checked-back-in-lost, second ID null.
            HoldStateHelper.validateHoldILLCheckedBackInLost(new Long(0L), null);
            fail("validateHoldILLCheckedBackInLost with null patronID should have thrown exception");
        }
        catch (Exception ex) {
        }

    }

    /**
     * SINGLE run of the unapproved ILL-hold add.
     */
    public void testAdd_TestHoldILL_Unapproved() throws Exception {
        implAdd_TestHoldILL_Unapproved(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Unapproved(Association.MULTI);
    }

    /**
     * Copy at the source site, patron at an auxiliary site, one unapproved ILL hold added at the
     * source site.
     */
    private void implAdd_TestHoldILL_Unapproved(Association association) throws Exception {

        // Owns the copy and receives the hold.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Holds the patron.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // The hold's copy.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site, making the hold an ILL.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Unapproved ILL hold takes only patron and copy.
            holdILL = TestHoldILL.createUnapproved(patron, bibAndCopy);
            // Added at the site that owns the copy.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the declined ILL-hold add.
     */
    public void testAdd_TestHoldILL_Declined() throws Exception {
        implAdd_TestHoldILL_Declined(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Declined(Association.MULTI);
    }

    /**
     * Same layout as the unapproved ILL hold, with a decline date.
     */
    private void implAdd_TestHoldILL_Declined(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Decline date is now.
        Timestamp DECLINE_DATE = TimestampHelper.getNow();

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Declined ILL hold.
            holdILL = TestHoldILL.createDeclined(patron, bibAndCopy, DECLINE_DATE);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the declined auto-fulfill add.
     */
    public void testAdd_TestHoldILL_Declined_AutoFulfill() throws Exception {
        implAdd_TestHoldILL_Declined_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Declined_AutoFulfill(Association.MULTI);
    }

    /**
     * Same as the declined ILL-hold test, but the hold is flagged auto-fulfill before it is added.
     */
    private void implAdd_TestHoldILL_Declined_AutoFulfill(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Decline date is now.
        Timestamp DECLINE_DATE = TimestampHelper.getNow();

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // andMakeAutoFulfill is chained on the factory result and returns the hold that is
            // stored in holdILL.
            holdILL = TestHoldILL.createDeclined(patron, bibAndCopy, DECLINE_DATE).andMakeAutoFulfill();
            // Added at the source with the auto-fulfill flag set.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the pending ILL-hold add.
     */
    public void testAdd_TestHoldILL_Pending() throws Exception {
        implAdd_TestHoldILL_Pending(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Pending(Association.MULTI);
    }

    /**
     * Pending ILL hold with patron and copy at different library sites.
     */
    private void implAdd_TestHoldILL_Pending(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // The pending factory takes an extra long, 1L here; the to-be-pulled tests pass 2L.
            holdILL = TestHoldILL.createPending(patron, bibAndCopy, 1L);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the pending auto-fulfill add.
     */
    public void testAdd_TestHoldILL_Pending_AutoFulfill() throws Exception {
        implAdd_TestHoldILL_Pending_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Pending_AutoFulfill(Association.MULTI);
    }

    /**
     * Same as the pending ILL-hold test with the sites named lending and requesting and the hold
     * flagged auto-fulfill.
     */
    private void implAdd_TestHoldILL_Pending_AutoFulfill(Association association) throws Exception {

        // Owns the copy and receives the hold.
        TestSiteLibrary lendingSite = new TestSiteLibrary();
        // Holds the patron.
        TestSiteLibrary requestingSite = new TestSiteLibrary();

        // Copy at the lending site.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the requesting site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Lending site.
            setup.add(lendingSite);
            // Requesting site.
            setup.add(requestingSite);
            // Copy at the lending site.
            setup.add(bibAndCopy, lendingSite);
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Pending hold with 1L, flagged auto-fulfill in the same expression.
            holdILL = TestHoldILL.createPending(patron, bibAndCopy, 1L).andMakeAutoFulfill();
            // Added at the lending site.
            setup.add(holdILL, lendingSite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the to-be-pulled ILL-hold add.
     */
    public void testAdd_TestHoldILL_ToBePulled() throws Exception {
        implAdd_TestHoldILL_ToBePulled(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_ToBePulled(Association.MULTI);
    }

    /**
     * To-be-pulled ILL hold with patron and copy at different library sites.
     */
    private void implAdd_TestHoldILL_ToBePulled(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // To-be-pulled factory with 2L as the extra long.
            holdILL = TestHoldILL.createToBePulled(patron, bibAndCopy, 2L);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the to-be-pulled auto-fulfill add.
     */
    public void testAdd_TestHoldILL_ToBePulled_AutoFulfill() throws Exception {
        implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association.MULTI);
    }

    /**
     * Same as the to-be-pulled test with the hold flagged auto-fulfill.
     */
    private void implAdd_TestHoldILL_ToBePulled_AutoFulfill(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // To-be-pulled hold with 2L, flagged auto-fulfill.
            holdILL = TestHoldILL.createToBePulled(patron, bibAndCopy, 2L).andMakeAutoFulfill();
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the ready ILL-hold add.
     */
    public void testAdd_TestHoldILL_Ready() throws Exception {
        implAdd_TestHoldILL_Ready(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Ready(Association.MULTI);
    }

    /**
     * Ready ILL hold with patron and copy at different library sites.
     */
    private void implAdd_TestHoldILL_Ready(Association association) throws Exception {

        // Source site.
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Auxiliary site.
        TestSiteLibrary auxiliaryLibrarySite = new TestSiteLibrary();

        // Copy at the source.
        TestBibAndCopy bibAndCopy = new TestBibAndCopy();
        // Patron at the auxiliary site.
        TestPatron patron = TestPatron.getInstance();

        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {

            // Tracked span starts.
            setup.trackAdds();

            // Source site.
            setup.add(sourceLibrarySite);
            // Auxiliary site.
            setup.add(auxiliaryLibrarySite);
            // Copy at the source.
            setup.add(bibAndCopy, sourceLibrarySite);
            // Patron at the auxiliary site.
            setup.add(patron, auxiliaryLibrarySite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Ready ILL hold takes only patron and copy.
            holdILL = TestHoldILL.createReady(patron, bibAndCopy);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);

        }
        finally {
            // Cleanup.
            setup.removeAdds();
        }

    }

    /**
     * SINGLE run of the ready auto-fulfill add.
     */
    public void testAdd_TestHoldILL_Ready_AutoFulfill() throws Exception {
        implAdd_TestHoldILL_Ready_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Ready_AutoFulfill(Association.MULTI);
    }

    /**
     * Ready ILL hold flagged auto-fulfill and added at the copy's site.
     */
    private void implAdd_TestHoldILL_Ready_AutoFulfill(Association association) throws Exception
    {
        // Owns the copy and receives the hold.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Holds the patron.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // With only two Association constants, != SINGLE picks the same runs as == MULTI in
            // the other tests.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createReady(patron, bibCopy).andMakeAutoFulfill();
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_EnRoute() throws Exception
    {
        // SINGLE run of the en-route ILL-hold add.
        implAdd_TestHoldILL_EnRoute(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_EnRoute(Association.MULTI);
    }

    /**
     * En-route ILL hold with a ship date of now.
     */
    private void implAdd_TestHoldILL_EnRoute(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createEnRoute(patron, bibCopy, DATE_SHIPPED);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_EnRoute_AutoFulfill() throws Exception
    {
        // SINGLE run of the en-route auto-fulfill add.
        implAdd_TestHoldILL_EnRoute_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_EnRoute_AutoFulfill(Association.MULTI);
    }

    /**
     * En-route ILL hold flagged auto-fulfill.
     */
    private void implAdd_TestHoldILL_EnRoute_AutoFulfill(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createEnRoute(patron, bibCopy, DATE_SHIPPED).andMakeAutoFulfill();
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_EnRouteLost() throws Exception
    {
        // SINGLE run of the en-route-lost ILL-hold add.
        implAdd_TestHoldILL_EnRouteLost(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_EnRouteLost(Association.MULTI);
    }

    /**
     * En-route-lost ILL hold with a ship date of now, added without the auto-fulfill flag.
     */
    private void implAdd_TestHoldILL_EnRouteLost(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createEnRouteLost(patron, bibCopy, DATE_SHIPPED);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_Received() throws Exception
    {
        // SINGLE run of the received ILL-hold add.
        implAdd_TestHoldILL_Received(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Received(Association.MULTI);
    }

    /**
     * Received ILL hold shipped yesterday and received now.
     */
    private void implAdd_TestHoldILL_Received(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Shipped yesterday.
        final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        // Received now, after shipping.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createReceived(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_Received_AutoFulfill() throws Exception
    {
        // SINGLE run of the received auto-fulfill add.
        implAdd_TestHoldILL_Received_AutoFulfill(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_Received_AutoFulfill(Association.MULTI);
    }

    /**
     * Received ILL hold flagged auto-fulfill.
     */
    private void implAdd_TestHoldILL_Received_AutoFulfill(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Shipped yesterday.
        final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        // Received now.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createReceived(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED).andMakeAutoFulfill();
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_CheckedOut() throws Exception
    {
        // SINGLE run of the checked-out ILL-hold add.
        implAdd_TestHoldILL_CheckedOut(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_CheckedOut(Association.MULTI);
    }

    /**
     * Checked-out ILL hold with a due date two weeks ahead, shipped yesterday, received now.
     */
    private void implAdd_TestHoldILL_CheckedOut(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Due 14 days ahead.
        final Timestamp DATE_DUE = TimestampHelper.addDaysToNow(14);
        // Shipped yesterday.
        final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        // Received now.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createCheckedOut(patron, bibCopy, DATE_DUE, DATE_SHIPPED, DATE_RECEIVED);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_CheckedBackIn() throws Exception
    {
        // SINGLE run of the checked-back-in ILL-hold add.
        implAdd_TestHoldILL_CheckedBackIn(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_CheckedBackIn(Association.MULTI);
    }

    /**
     * Checked-back-in ILL hold: shipped 10 days ago, received 5 days ago, checked in now.
     */
    private void implAdd_TestHoldILL_CheckedBackIn(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Ten days in the past.
        final Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        // Five days in the past.
        final Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        // Now.
        final Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createCheckedBackIn(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED, DATE_CHECKED_IN);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_CheckedBackInLost() throws Exception
    {
        // SINGLE run of the checked-back-in-lost ILL-hold add.
        implAdd_TestHoldILL_CheckedBackInLost(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_CheckedBackInLost(Association.MULTI);
    }

    /**
     * Same dates as the checked-back-in hold, built with the lost factory.
     */
    private void implAdd_TestHoldILL_CheckedBackInLost(Association association) throws Exception
    {
        // Source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Destination site.
        final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        // Copy at the source.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Patron at the destination.
        final TestPatron patron = TestPatron.getInstance();
        // Assigned after the fixtures.
        TestHoldILL holdILL = null;
        // Ten days in the past.
        final Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        // Five days in the past.
        final Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        // Now.
        final Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Destination site.
            setup.add(destinationLibrarySite);

            // Add bib/copy.
            setup.add(bibCopy, sourceLibrarySite);

            // Add patron.
            setup.add(patron, destinationLibrarySite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron hold.
            holdILL = TestHoldILL.createCheckedBackInLost(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED, DATE_CHECKED_IN);
            // Added at the source.
            setup.add(holdILL, sourceLibrarySite);
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_CanOnlyAddToLibrarySite() throws Exception
    {
        // SINGLE run of the site-type rule for ILL holds.
        implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association.MULTI);
    }

    /**
     * Builds one ILL hold per state for the library and combo sites, checks that each can be added
     * and removed there, then that each library hold is refused at textbook, media and asset
     * sites.
     */
    private void implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association association) throws Exception
    {
        // Ten states, unapproved not among them; must equal the length of theStateDescriptions and
        // the number of holds built.
        final int NUMBER_OF_HOLD_ILLS = 10;
        // Size of invalidSites.
        final int NUMBER_OF_INVALID_SITES = 3;
        // Filled after the holds are built.
        final TestSiteBase[] invalidSites = new TestSiteBase[NUMBER_OF_INVALID_SITES];
        // Indices into invalidSites; the loops visit textbook, media, asset in that order.
        final int INVALID_SITE_TEXTBOOK = 0;
        final int INVALID_SITE_ASSET = 1;
        final int INVALID_SITE_MEDIA = 2;
        // Library source site.
        final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        // Combo source site.
        final TestSite sourceComboSite = TestSite.createCombo_ALL();
        // Library site that holds the patron.
        final TestSiteLibrary destinationSite = new TestSiteLibrary();
        // The one patron for all 20 holds.
        final TestPatron patron = TestPatron.getInstance();
        // Ten library copies, one per state.
        final TestBibAndCopy[] libraryBibCopies = TestBibAndCopy.createArray(NUMBER_OF_HOLD_ILLS);
        // Ten combo copies.
        final TestBibAndCopy[] comboBibCopies = TestBibAndCopy.createArray(NUMBER_OF_HOLD_ILLS);
        // Index r is the hold in state r.
        final TestHoldILL[] librarySiteHoldILLs = new TestHoldILL[NUMBER_OF_HOLD_ILLS];
        // Combo counterparts.
        final TestHoldILL[] comboSiteHoldILLs = new TestHoldILL[NUMBER_OF_HOLD_ILLS];
        // Indexed by r in the same order as the creation calls below, e.g. r = 0 is "declined" and
        // r = 9 is "checked back in lost".
        final String[] theStateDescriptions = {
            "declined",
            "pending",
            "to-be-pulled",
            "ready",
            "en-route",
            "lost en-route",
            "received",
            "checked out",
            "checked back in",
            "checked back in lost",
        };
        // Every date argument below is this one instant.
        final Timestamp TODAY = TimestampHelper.getNow();

        // Outer try only for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Add sites.
            setup.add(sourceLibrarySite);
            // Combo source site.
            setup.add(sourceComboSite);
            // Patron's site.
            setup.add(destinationSite);

            // Add bib/copies.
            setup.add(libraryBibCopies, sourceLibrarySite);
            // Combo copies in one array add.
            setup.add(comboBibCopies, sourceComboSite);

            // Add patron.
            setup.add(patron, destinationSite);
            // Same as == MULTI.
            if (association != Association.SINGLE) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // Add ILL patron holds.
            librarySiteHoldILLs[0] = TestHoldILL.createDeclined(patron, libraryBibCopies[0], TODAY);
            comboSiteHoldILLs[0] = TestHoldILL.createDeclined(patron, comboBibCopies[0], TODAY);
            // The extra long for pending differs between the library (2) and combo (1) versions.
            librarySiteHoldILLs[1] = TestHoldILL.createPending(patron, libraryBibCopies[1], (long)2);
            comboSiteHoldILLs[1] = TestHoldILL.createPending(patron, comboBibCopies[1], (long)1);
            // The to-be-pulled versions pass 0 and 1.
            librarySiteHoldILLs[2] = TestHoldILL.createToBePulled(patron, libraryBibCopies[2], (long)0);
            comboSiteHoldILLs[2] = TestHoldILL.createToBePulled(patron, comboBibCopies[2], (long)1);
            // Index 3, ready.
            librarySiteHoldILLs[3] = TestHoldILL.createReady(patron, libraryBibCopies[3]);
            comboSiteHoldILLs[3] = TestHoldILL.createReady(patron, comboBibCopies[3]);
            // Index 4, en-route.
            librarySiteHoldILLs[4] = TestHoldILL.createEnRoute(patron, libraryBibCopies[4], TODAY);
            comboSiteHoldILLs[4] = TestHoldILL.createEnRoute(patron, comboBibCopies[4], TODAY);
            // Index 5, en-route lost.
            librarySiteHoldILLs[5] = TestHoldILL.createEnRouteLost(patron, libraryBibCopies[5], TODAY);
            comboSiteHoldILLs[5] = TestHoldILL.createEnRouteLost(patron, comboBibCopies[5], TODAY);
            // Index 6, received.
            librarySiteHoldILLs[6] = TestHoldILL.createReceived(patron, libraryBibCopies[6], TODAY, TODAY);
            comboSiteHoldILLs[6] = TestHoldILL.createReceived(patron, comboBibCopies[6], TODAY, TODAY);
            // Index 7, checked out.
            librarySiteHoldILLs[7] = TestHoldILL.createCheckedOut(patron, libraryBibCopies[7], TODAY, TODAY, TODAY);
            comboSiteHoldILLs[7] = TestHoldILL.createCheckedOut(patron, comboBibCopies[7], TODAY, TODAY, TODAY);
            // Index 8, checked back in.
            librarySiteHoldILLs[8] = TestHoldILL.createCheckedBackIn(patron, libraryBibCopies[8], TODAY, TODAY, TODAY);
            comboSiteHoldILLs[8] = TestHoldILL.createCheckedBackIn(patron, comboBibCopies[8], TODAY, TODAY, TODAY);
            // Index 9, checked back in lost.
            librarySiteHoldILLs[9] = TestHoldILL.createCheckedBackInLost(
                            patron,
                            libraryBibCopies[9],
                            TODAY,
                            TODAY,
                            TODAY);
            comboSiteHoldILLs[9] = TestHoldILL.createCheckedBackInLost(patron, comboBibCopies[9], TODAY, TODAY, TODAY);
            // Invalid sites are built only now.
            invalidSites[INVALID_SITE_TEXTBOOK] = new TestSiteTextbook();
            invalidSites[INVALID_SITE_ASSET] = new TestSiteAsset();
            invalidSites[INVALID_SITE_MEDIA] = new TestSiteMedia();
            // Added in one array call before the rejected adds.
            setup.add(invalidSites);

            // Test: Add LIBRARY hold ILLs to LIBRARY sites (OK).
            for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
                // Must succeed for each state; there is no try here.
                setup.add(librarySiteHoldILLs[r], sourceLibrarySite);
                // Removed at once so the same object can be tried again at the invalid sites.
                EntityTestSetup.remove(librarySiteHoldILLs[r]);
            }

            // Test: Add COMBO hold ILLs to COMBO sites (OK).
            for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
                // Must succeed at the combo site.
                setup.add(comboSiteHoldILLs[r], sourceComboSite);
                // Removed at once.
                EntityTestSetup.remove(comboSiteHoldILLs[r]);
            }

            // Test: Add LIBRARY hold ILLs to TEXTBOOK sites (FAILS).
            for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
                // Own try per state so one rejection does not end the loop.
                try {
                    // Expected to throw at the textbook site.
                    setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_TEXTBOOK]);
                    // Reached only if accepted; names the state via theStateDescriptions[r].
                    fail("adding a '"
                        + theStateDescriptions[r]
                        + "' TestHoldILL to a textbook site should have thrown an exception");
                } catch (Exception ex) {
                }
            }

            // Test: Add LIBRARY hold ILLs to MEDIA sites (FAILS).
            for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
                // Own try per state.
                try {
                    // Expected to throw at the media site.
                    setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_MEDIA]);
                    // Reached only if accepted.
                    fail("adding a '" + theStateDescriptions[r] + "' TestHoldILL to a media site should have thrown an exception");
                } catch (Exception ex) {
                }
            }

            // Test: Add LIBRARY hold ILLs to ASSET sites (FAILS).
            for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
                // Own try per state.
                try {
                    // Expected to throw at the asset site.
                    setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_ASSET]);
                    // Reached only if accepted.
                    fail("adding a '" + theStateDescriptions[r] + "' TestHoldILL to an asset site should have thrown an exception");
                } catch (Exception ex) {
                }
            }
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates() throws Exception
    {
        // SINGLE run of the auto-fulfill state check.
        implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association.SINGLE);
        // MULTI run.
        implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association.MULTI);
    }

    public void testStateTransitions_TestHoldILL() throws Exception {
    }


    /**
     * One copy and one patron are reused for every state: each hold is added and removed before
     * the next is built, then four states are checked to refuse the auto-fulfill flag while the
     * hold object is still being built.
     */
    private void implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association association)  throws Exception {
        // Owns the copy and receives every add.
        TestSiteLibrary  lendingSite    = new TestSiteLibrary();
        // Holds the patron.
        TestSiteLibrary  requestingSite = new TestSiteLibrary();
        // Patron for every hold.
        TestPatron       patron         = TestPatron.getInstance();
        // The one copy every hold uses.
        TestBibAndCopy   bibCopy        = new TestBibAndCopy();
        // Reassigned for each state.
        TestHoldILL      holdILL        = null;

        // Date used for every dated factory.
        Timestamp TODAY = TimestampHelper.getNow();

        // Outer try only for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Lending site.
            setup.add(lendingSite);
            // Requesting site.
            setup.add(requestingSite);

            // Patron added before the copy; each goes to a different site.
            setup.add(patron, requestingSite);
            // Copy at the lending site.
            setup.add(bibCopy, lendingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to setup.getSiteID().
                setup.add(sitePatron, setup.getSiteID());
            }

            // STATE = Unapproved
            holdILL = TestHoldILL.createUnapproved(patron, bibCopy).andMakeAutoFulfill();
            // Add then remove on one line; the removal frees the copy before the next state's hold
            // is added on it.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = Declined
            holdILL = TestHoldILL.createDeclined(patron, bibCopy, TODAY);
            // Declined hold added and removed.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = Pending
            holdILL = TestHoldILL.createPending(patron, bibCopy, 1L);
            // Pending hold with 1L.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = To Be Pulled
            holdILL = TestHoldILL.createToBePulled(patron, bibCopy, 2L);
            // To-be-pulled hold with 2L.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = Ready
            holdILL = TestHoldILL.createReady(patron, bibCopy);
            // Ready hold.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = En-route
            holdILL = TestHoldILL.createEnRoute(patron, bibCopy, TODAY);
            // En-route hold.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


            // STATE = Received
            holdILL = TestHoldILL.createReceived(patron, bibCopy, TODAY, TODAY);
            // Received hold, the last of the states added here.
            setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);



            // States in which auto-fulfill must be rejected
            try {
                // En-route-Lost
                holdILL = TestHoldILL.createEnRouteLost(patron, bibCopy, TODAY).andMakeAutoFulfill();
                // Only reached if both the factory and andMakeAutoFulfill returned normally; the
                // try covers both, so an exception from either one passes the check, and no add is
                // made.
                fail("Marking an en-route lost hold ILL as auto-fulfill should have thrown an exception");
            }
            catch (Exception ex) { /* Expected */ }


            try {
                // Checked out
                holdILL = TestHoldILL.createCheckedOut(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
                // Reached only if a checked-out hold took the auto-fulfill flag.
                fail("Marking a checked out hold ILL as auto-fulfill should have thrown an exception");
            }
            catch (Exception ex) { /* Expected */ }

            try {
                // Checked back in
                holdILL = TestHoldILL.createCheckedBackIn(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
                // Reached only if a checked-back-in hold took the flag.
                fail("Marking a checked back in hold ILL as auto-fulfill should have thrown an exception");
            }
            catch (Exception ex) { /* Expected */ }

            try {
                // Checked back in Lost
                holdILL = TestHoldILL.createCheckedBackInLost(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
                // Reached only if a checked-back-in-lost hold took the flag.
                fail("Marking a checked back in lost hold ILL as auto-fulfill should have thrown an exception");
            }
            catch (Exception ex) { /* Expected */ }

        } finally {
            // Cleanup.
            setup.removeAdds();
        }

    }



    /**
     * SINGLE run of the booking site-type rule.
     */
    public void testAdd_TestBooking_CanOnlyAddToMediaSite() throws Exception {
        implAdd_TestBooking_CanOnlyAddToMediaSite(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_CanOnlyAddToMediaSite(Association.MULTI);
    }


    /**
     * Bookings are the reverse of the library-only cases: adds at textbook, library and asset
     * sites must be refused, and only the media-site add must succeed; no combo site is used.
     */
    private void implAdd_TestBooking_CanOnlyAddToMediaSite(Association association) throws Exception {
        // Target of the refused declined booking.
        final TestSiteLibrary   librarySite      = new TestSiteLibrary();
        // Target of the refused pending booking.
        final TestSiteTextbook  textbookSite     = new TestSiteTextbook();
        // The site where the picked booking must be accepted.
        final TestSiteMedia     mediaSite        = new TestSiteMedia();
        // In the MULTI run, the extra site for the media requestor.
        final TestSiteMedia     otherMediaSite   = new TestSiteMedia();
        // Target of the refused unavailable booking.
        final TestSiteAsset     assetSite        = new TestSiteAsset();

        // One copy per site.
        final TestBibAndCopy librarySiteBibCopy  = new TestBibAndCopy();
        final TestBibAndCopy textbookSiteBibCopy = new TestBibAndCopy();
        final TestBibAndCopy mediaSiteBibCopy    = new TestBibAndCopy();
        final TestBibAndCopy assetSiteBibCopy    = new TestBibAndCopy();

        // One requestor per site.
        final TestPatron librarySiteRequestor      = TestPatron.getInstance();
        final TestPatron textbookSiteRequestor     = TestPatron.getInstance();
        final TestPatron mediaSiteRequestor        = TestPatron.getInstance();
        final TestPatron assetSiteRequestor        = TestPatron.getInstance();

        // Pending booking for the textbook attempt.
        TestBooking dueBooking        = null;
        // Declined booking for the library attempt.
        TestBooking declinedBooking   = null;
        // Unavailable booking, built from library fixtures.
        TestBooking unavailableBooking = null;
        // Picked booking for the media site.
        TestBooking pickedBooking      = null;

        // Booking window 7 to 14 days ahead.
        final Timestamp BOOKING_START   = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END     = TimestampHelper.addDaysToNow(14);
        // Decline date is now.
        final Timestamp DECLINED_DATE   = TimestampHelper.getNow();
        // Unavailable date is now.
        final Timestamp UNAVAILABLE_DATE = TimestampHelper.getNow();


        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Sites before copies and requestors.
            setup.add(librarySite);
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            // Asset site added last.
            setup.add(assetSite);

            // Each copy at its own site.
            setup.add(librarySiteBibCopy, librarySite);
            setup.add(textbookSiteBibCopy, textbookSite);
            setup.add(mediaSiteBibCopy, mediaSite);
            setup.add(assetSiteBibCopy, assetSite);

            // Each requestor at the site of its copy.
            setup.add(librarySiteRequestor, librarySite);
            setup.add(textbookSiteRequestor, textbookSite);
            setup.add(mediaSiteRequestor, mediaSite);
            setup.add(assetSiteRequestor, assetSite);

            // MULTI only.
            if (association == Association.MULTI) {
                // Three of the links go to setup.getSiteID().
                setup.add(TestSitePatron.getInstance(librarySiteRequestor), setup.getSiteID());
                setup.add(TestSitePatron.getInstance(textbookSiteRequestor), setup.getSiteID());
                // The media requestor's link goes to otherMediaSite.
                setup.add(TestSitePatron.getInstance(mediaSiteRequestor), otherMediaSite);
                // Asset requestor's link.
                setup.add(TestSitePatron.getInstance(assetSiteRequestor), setup.getSiteID());
            }
            // CANNOT add booking in the pending state with textbook source site
            {
                // The bare braces only group each case; the booking variables are declared above,
                // so they stay in scope after each block.
                dueBooking  = TestBooking.createPending(textbookSiteRequestor, textbookSiteBibCopy, BOOKING_START, BOOKING_END, 1L);

                // Only the add and fail() are inside the try.
                try {
                    // The addition must throw an exception
                    setup.add(dueBooking, textbookSite); 
                    // Reached only if the textbook site accepted the booking.
                    fail("adding a TestBooking to a textbook site should have thrown an exception");
                }
                catch (Exception ex) { /* Expected */ }
            }

            // CANNOT add booking in the declined state with library source site
            {
                // Declined booking with a decline date and a note, built from library fixtures.
                declinedBooking = TestBooking.createDeclined(librarySiteRequestor, librarySiteBibCopy, BOOKING_START, BOOKING_END, 1L,
                                                                                                         DECLINED_DATE, "A declined note");

                // Expected to be refused at the library site.
                try {
                    // The addition must throw an exception
                    setup.add(declinedBooking, librarySite); 
                    // Reached only if accepted.
                    fail("adding a TestBooking to a library site should have thrown an exception");
                }
                catch (Exception ex) { /* Expected */ }
            }

            // CANNOT add booking in the unavailable state with asset source site
            {
                // Built from the library requestor and library copy, then sent to the asset site,
                // so the copy's site differs too.
                unavailableBooking = TestBooking.createUnavailable(librarySiteRequestor, librarySiteBibCopy, BOOKING_START, BOOKING_END, 1L,
                                                                                                                     UNAVAILABLE_DATE);

                // Expected to be refused.
                try {
                    // The addition must throw an exception
                    setup.add(unavailableBooking, assetSite); 
                    // Reached only if accepted.
                    fail("adding a TestBooking to an asset site should have thrown an exception");
                }
                catch (Exception ex) { /* Expected */ }
            }

            // CAN  add booking in the picked state to media source site
            {
                // Media requestor, media copy, picked state.
                pickedBooking = TestBooking.createPicked(mediaSiteRequestor, mediaSiteBibCopy, BOOKING_START, BOOKING_END, 1L);
                // No try: an exception here fails the test.
                setup.add(pickedBooking, mediaSite);            
            }
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the pending booking adds.
     */
    public void testAdd_TestBooking_Pending() throws Exception {
        implAdd_TestBooking_Pending(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Pending(Association.MULTI);
    }


    /**
     * Two media sites, copy and patron at the first, and pending bookings added there singly and
     * in groups of one and two on the same copy and window.
     */
    private void implAdd_TestBooking_Pending(Association association) throws Exception {
        // Owns the copy and receives every booking.
        TestSiteMedia mediaSite        = new TestSiteMedia();
        // In the MULTI run, the patron's extra site; bookings link to otherMediaSite instead of
        // setup.getSiteID().
        TestSiteMedia otherMediaSite   = new TestSiteMedia();
        // Shared copy.
        TestBibAndCopy bibCopy          = new TestBibAndCopy();
        // Patron at the media site.
        TestPatron     patron           = TestPatron.getInstance();

        // Single pending booking.
        TestBooking   singleBooking          = null;
        // One-member group.
        TestBooking[] bookingGroupWithOne    = null;
        // Two-member group.
        TestBooking[] bookingGroupWithMany   = null;

        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
        // Shared end date.
        final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site, added even in the SINGLE run.
            setup.add(otherMediaSite);

            // Copy at the main site.
            setup.add(bibCopy,  mediaSite); 
            // Patron at the main site.
            setup.add(patron,   mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The extra link targets otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Pending booking; the fifth argument is 1L here as in every booking in this class.
            singleBooking = TestBooking.createPending(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
            // Added at the media site.
            setup.add(singleBooking, mediaSite);           

            // Count 1 and group ID 997, passed after the 1L.
            bookingGroupWithOne  = TestBooking.createPendingGroup(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, 1, HOLD_GROUP_ID_1);
            // Array add.
            setup.add(bookingGroupWithOne, mediaSite);  

            // Count 2 and group ID 998 on the same copy.
            bookingGroupWithMany = TestBooking.createPendingGroup(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, 2, HOLD_GROUP_ID_2);
            // Array add.
            setup.add(bookingGroupWithMany, mediaSite);      
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the declined booking adds.
     */
    public void testAdd_TestBooking_Declined() throws Exception {
        implAdd_TestBooking_Declined(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Declined(Association.MULTI);
    }


    /**
     * Declined bookings with a decline date of now and a fixed note, singly and in groups.
     */
    private void implAdd_TestBooking_Declined(Association association) throws Exception {
        // Owns the copy and receives every booking.
        TestSiteMedia mediaSite        = new TestSiteMedia();
        // The patron's extra site in the MULTI run.
        TestSiteMedia otherMediaSite   = new TestSiteMedia();
        // Shared copy.
        TestBibAndCopy bibCopy          = new TestBibAndCopy();
        // Patron at the media site.
        TestPatron     patron           = TestPatron.getInstance();

        // Single declined booking.
        TestBooking   singleBooking          = null;
        // One-member group.
        TestBooking[] bookingGroupWithOne    = null;
        // Two-member group.
        TestBooking[] bookingGroupWithMany   = null;

        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);
        // Decline date is now.
        final Timestamp DECLINED_DATE  = TimestampHelper.getNow();
        // Note text passed to every declined factory.
        final String     DECLINED_NOTE = "HoldStateHelperTest Note";

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);

            // Copy at the main site.
            setup.add(bibCopy,  mediaSite); 
            // Patron at the main site.
            setup.add(patron,   mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Single declined booking with date and note.
            singleBooking = TestBooking.createDeclined(patron, bibCopy, BOOKING_START, BOOKING_END, 
                                                                                                 1L, DECLINED_DATE, DECLINED_NOTE);  
            // Added at the media site.
            setup.add(singleBooking, mediaSite);           

            // Count 1 and group ID 997 come after the date and note.
            bookingGroupWithOne  = TestBooking.createDeclinedGroup(patron, bibCopy, 
                                                                                                                         BOOKING_START, BOOKING_END, 
                                                                                                                         1L, DECLINED_DATE, DECLINED_NOTE, 
                                                                                                                         1, HOLD_GROUP_ID_1);

            // Array add.
            setup.add(bookingGroupWithOne, mediaSite);  

            // Count 2 and group ID 998.
            bookingGroupWithMany = TestBooking.createDeclinedGroup(patron, bibCopy, 
                                                                                                                         BOOKING_START, BOOKING_END, 
                                                                                                                         1L, DECLINED_DATE, DECLINED_NOTE, 
                                                                                                                         2, HOLD_GROUP_ID_2);

            // Array add.
            setup.add(bookingGroupWithMany, mediaSite);      
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the unavailable booking adds.
     */
    public void testAdd_TestBooking_Unavailable() throws Exception {
        implAdd_TestBooking_Unavailable(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Unavailable(Association.MULTI);
    }


    /**
     * Unavailable bookings with an unavailable date of now, singly and in groups.
     */
    private void implAdd_TestBooking_Unavailable(Association association) throws Exception {
        // Owns the copy and receives every booking.
        TestSiteMedia mediaSite        = new TestSiteMedia();
        // The patron's extra site in the MULTI run.
        TestSiteMedia otherMediaSite   = new TestSiteMedia();
        // Shared copy.
        TestBibAndCopy bibCopy          = new TestBibAndCopy();
        // Patron at the media site.
        TestPatron     patron           = TestPatron.getInstance();

        // Single unavailable booking.
        TestBooking   singleBooking          = null;
        // One-member group.
        TestBooking[] bookingGroupWithOne    = null;
        // Two-member group.
        TestBooking[] bookingGroupWithMany   = null;

        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);
        // Unavailable date is now.
        final Timestamp UNAVAILABLE_DATE  = TimestampHelper.getNow();

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);

            // Copy at the main site.
            setup.add(bibCopy,  mediaSite); 
            // Patron at the main site.
            setup.add(patron,   mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Single unavailable booking.
            singleBooking = TestBooking.createUnavailable(patron, bibCopy, BOOKING_START, BOOKING_END,
                                                                                                        1L,  UNAVAILABLE_DATE);  
            // Added at the media site.
            setup.add(singleBooking, mediaSite);           

            // Count 1 and group ID 997 after the unavailable date.
            bookingGroupWithOne  = TestBooking.createUnavailableGroup(patron, bibCopy, 
                                                                                                                                BOOKING_START, BOOKING_END, 
                                                                                                                                1L, UNAVAILABLE_DATE, 
                                                                                                                                1, HOLD_GROUP_ID_1);

            // Array add.
            setup.add(bookingGroupWithOne, mediaSite);  

            // Count 2 and group ID 998.
            bookingGroupWithMany = TestBooking.createUnavailableGroup(patron, bibCopy, 
                                                                                                                                BOOKING_START, BOOKING_END, 
                                                                                                                                1L, UNAVAILABLE_DATE, 
                                                                                                                                2, HOLD_GROUP_ID_2);

            // Array add.
            setup.add(bookingGroupWithMany, mediaSite);      
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the picked booking adds.
     */
    public void testAdd_TestBooking_Picked() throws Exception {
        implAdd_TestBooking_Picked(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Picked(Association.MULTI);
    }


    /**
     * Picked bookings need a copy each, so the two groups use their own bibs with exactly 1 and 2
     * copies rather than the shared single copy.
     */
    private void implAdd_TestBooking_Picked(Association association) throws Exception {
        // Owns all copies and receives every booking.
        TestSiteMedia mediaSite        = new TestSiteMedia();
        // The patron's extra site in the MULTI run.
        TestSiteMedia otherMediaSite   = new TestSiteMedia();
        // Copy for the single picked booking.
        TestBibAndCopy bibCopy          = new TestBibAndCopy();
        // Patron at the media site.
        TestPatron     patron           = TestPatron.getInstance();

        // Single picked booking.
        TestBooking   singleBooking          = null;
        // Group built on the one-copy bib.
        TestBooking[] bookingGroupWithOne    = null;
        // Group built on the two-copy bib.
        TestBooking[] bookingGroupWithMany   = null;

        // use the 'create(integer)' factory method so that a Bib is created with
        // a prescribed number of copies
        TestBibAndCopies bibWithOneCopy     = TestBibAndCopies.create(1);
        // Bib for the two-member group; the count of 2 below matches its copies.
        TestBibAndCopies bibWithTwoCopies    = TestBibAndCopies.create(2);

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);

        // Group ID for the one-member group.
        final long HOLD_GROUP_ID_1 = 997L;
        // Group ID for the two-member group.
        final long HOLD_GROUP_ID_2 = 998L;

        // Try spans all adds.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);

            // Single copy at the main site.
            setup.add(bibCopy,  mediaSite); 
            // One-copy bib at the main site.
            setup.add(bibWithOneCopy, mediaSite);
            // Two-copy bib at the main site.
            setup.add(bibWithTwoCopies, mediaSite);

            // Patron at the main site.
            setup.add(patron,   mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Single picked booking on bibCopy.
            singleBooking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
            // Added at the media site.
            setup.add(singleBooking, mediaSite);           

            // Count 1 on the one-copy bib, group ID 997.
            bookingGroupWithOne  = TestBooking.createPickedGroup(patron, bibWithOneCopy, BOOKING_START, BOOKING_END, 1L, 1, HOLD_GROUP_ID_1);  
            // Array add.
            setup.add(bookingGroupWithOne, mediaSite);      

            // Count 2 on the two-copy bib, group ID 998.
            bookingGroupWithMany = TestBooking.createPickedGroup(patron, bibWithTwoCopies, BOOKING_START, BOOKING_END, 1L, 2, HOLD_GROUP_ID_2);  
            // Array add.
            setup.add(bookingGroupWithMany, mediaSite);      
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the picked-booking copy-status check.
     */
    public void testAdd_TestBooking_Picked_AutomaticallySetsCopyStatus() throws Exception {
        implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association.MULTI);
    }


    /**
     * Same before-and-after status check as for ready holds and reserves, made with a picked
     * booking at a media site.
     */
    private void implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association association) throws Exception {
        // Owns the copy and receives the booking.
        TestSiteMedia mediaSite        = new TestSiteMedia();
        // The patron's extra site in the MULTI run.
        TestSiteMedia otherMediaSite   = new TestSiteMedia();
        // Copy whose stored status is checked.
        TestBibAndCopy bibCopy          = new TestBibAndCopy();
        // Patron at the media site.
        TestPatron     patron           = TestPatron.getInstance();

        // Assigned just before the add that should change the copy.
        TestBooking   booking         = null;

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);

        // Try covers fixtures, assertions and the booking add.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);

            // Copy at the main site.
            setup.add(bibCopy,  mediaSite); 
            // Patron at the main site.
            setup.add(patron,   mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // status 0 = available, 101 = on hold
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Baseline: the copy must start available, or the final check proves nothing.
            assertEquals("copy should be available", CopySpecs.STATUS_AVAILABLE, theCopy.getStatus());

            // Picked booking on that copy.
            booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
            // The add that should change the copy's status.
            setup.add(booking, mediaSite);           

            // Fetched again so the stored value is compared.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // Expects CopySpecs.STATUS_ON_HOLD after a picked booking is added.
            assertEquals("copy should be on hold", CopySpecs.STATUS_ON_HOLD, theCopy.getStatus());
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the picked-booking source mismatch.
     */
    public void testAdd_TestBooking_Picked_SourceSiteMismatch() throws Exception {
        implAdd_TestBooking_Picked_SourceSiteMismatch(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_Picked_SourceSiteMismatch(Association.MULTI);
    }


    /**
     * Copy and patron at mediaSite1, booking added at mediaSite2. In the MULTI run the patron is
     * also linked to mediaSite2, so the expected rejection there cannot come from the patron being
     * unknown at that site.
     */
    private void implAdd_TestBooking_Picked_SourceSiteMismatch(Association association) throws Exception {
        // Owns the copy and the patron.
        TestSiteMedia mediaSite1        = new TestSiteMedia();
        // Target of the rejected add.
        TestSiteMedia mediaSite2        = new TestSiteMedia();
        // Copy at mediaSite1.
        TestBibAndCopy bibCopy         = new TestBibAndCopy();
        // Patron at mediaSite1.
        TestPatron     patron          = TestPatron.getInstance();

        // Assigned just before the rejected add.
        TestBooking   booking         = null;

        // Window 7 to 14 days ahead.
        final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
        final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);

        // Outer try for cleanup.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Site with copy and patron.
            setup.add(mediaSite1);
            // Wrong target site.
            setup.add(mediaSite2);

            // Copy at mediaSite1.
            setup.add(bibCopy,  mediaSite1); 
            // Patron at mediaSite1.
            setup.add(patron,   mediaSite1);

            // MULTI only.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Unlike the other booking tests, the extra link goes to the very site the booking
                // is sent to.
                setup.add(sitePatron, mediaSite2);
            }

            // Picked booking built from mediaSite1 fixtures.
            booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
            // Only the add and fail() are guarded.
            try {
                setup.add(booking, mediaSite2);  // boom!
                // Reached only if mediaSite2 accepted the booking.
                fail("a mismatch in the source site should have thrown an exception");
            }
            catch (Exception expected) { /* expected */ }

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    /**
     * SINGLE run of the picked group with unavailable members.
     */
    public void testAdd_TestBooking_PickedMadeUnavailable() throws Exception {
        implAdd_TestBooking_PickedMadeUnavailable(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_PickedMadeUnavailable(Association.MULTI);
    }

    /**
     * Builds a picked group of three bookings, marks two unavailable before adding, checks one of
     * those copies out to another patron, then reloads each booking and validates its state code.
     */
    private void implAdd_TestBooking_PickedMadeUnavailable(Association association) throws Exception {

        // Owns the bib, both patrons and the bookings.
        final TestSiteMedia mediaSite = new TestSiteMedia();
        // The booking patron's extra site in the MULTI run.
        final TestSiteMedia otherMediaSite = new TestSiteMedia();

        // Three copies, one for each member of the picked group.
        final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(3);

        // Patron who owns the bookings.
        final TestPatron patron = TestPatron.getInstance();
        // Second patron, who checks out copy 2 after the group is added.
        final TestPatron stealingPatron = TestPatron.getInstance();

        // Filled by the group factory.
        TestBooking[] booking = null;

        // Group ID for the three-member group.
        final long HOLD_GROUP_ID = 847;

        // Try spans adds, the checkout and the validations.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);
            // Booking patron at the main site.
            setup.add(patron, mediaSite);
            // Second patron at the same site, so the checkout below is a local one.
            setup.add(stealingPatron, mediaSite);
            // Three-copy bib at the main site.
            setup.add(bibWithCopies, mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Window from now to next week, count 3 matching the three copies.
            booking = TestBooking.createPickedGroup(patron, bibWithCopies, TimestampHelper.getNow(),
                    TimestampHelper.getNextWeek(), 1L, 3, HOLD_GROUP_ID);

            // Leave only the first booking of the group available
            booking[1].andMakeUnavailable(TimestampHelper.getNow());
            // Marked unavailable before the add, like booking[1] above it.
            booking[2].andMakeUnavailable(TimestampHelper.getNow());

            // The whole group, including the two unavailable members, is added in one call.
            setup.add(booking, mediaSite);

            // Checks out copy 2, whose booking is one of the unavailable ones, to the other patron
            // after the group is in place.
            TestCircHelper.checkOutCopy(bibWithCopies.copies[2], stealingPatron);

            // Validate the state of the remaining booking
            booking[0].reloadFromEntityAndValidate(6004);

            // Validate the state of the bookings made unavailable
            booking[1].reloadFromEntityAndValidate(6003);
            // booking[1] and booking[2] are both expected to reload with code 6003, while
            // booking[0] expects 6004.
            booking[2].reloadFromEntityAndValidate(6003);

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * SINGLE run of the refused unavailable moves.
     */
    public void testAdd_TestBooking_PickedMadeUnavailable_IllegalStates() throws Exception {
        implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association.SINGLE);
        // MULTI run.
        implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association.MULTI);
    }

    /**
     * Checks that andMakeUnavailable refuses a pending booking, a single picked booking, a
     * declined booking and an already unavailable booking; none of these bookings is added, so
     * each check happens while the object is being built.
     */
    private void implAdd_TestBooking_PickedMadeUnavailable_IllegalStates(Association association) throws Exception {

        // Owns the copy and the patron.
        final TestSiteMedia mediaSite = new TestSiteMedia();
        // The patron's extra site in the MULTI run.
        final TestSiteMedia otherMediaSite = new TestSiteMedia();

        // Copy shared by every booking object below.
        final TestBibAndCopy bibCopy = new TestBibAndCopy();

        // Patron at the media site.
        final TestPatron patron = TestPatron.getInstance();

        // Reassigned for each case.
        TestBooking booking = null;

        // Start is now.
        final Timestamp BOOKING_START = TimestampHelper.getNow();
        // End is the same instant as the start.
        final Timestamp BOOKING_END = BOOKING_START;
        // Unavailable date is the same instant too.
        final Timestamp UNAVAILABLE_DATE = BOOKING_START;

        // Try spans the fixture adds and all four checks.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Main media site.
            setup.add(mediaSite);
            // Second media site.
            setup.add(otherMediaSite);
            // Patron at the main site.
            setup.add(patron, mediaSite);
            // Copy at the main site.
            setup.add(bibCopy, mediaSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link to otherMediaSite.
                setup.add(sitePatron, otherMediaSite);
            }

            // Validate that we can't move from pending to unavailable
            booking = TestBooking.createPending(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);
            // Only the andMakeUnavailable call is inside the try; the factory call sits outside
            // it, so an exception from the factory fails the test instead of passing it.
            try {
                // Expected to throw for a pending booking.
                booking.andMakeUnavailable(UNAVAILABLE_DATE);
                // Reached only if it did not throw.
                fail("andMakedUnavailable should not be allowed on pending bookings");
            } catch (final Exception ex) {
            }

            // Validate that we cannot move a single booking to unavailable
            booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);
            // A picked booking outside a group must also refuse the call, whereas the group
            // members in the previous test accepted it.
            try {
                // Expected to throw.
                booking.andMakeUnavailable(UNAVAILABLE_DATE);
                // Reached only if it did not throw.
                fail("andMakedUnavailable should not be allowed on single picked bookings");
            } catch (final Exception ex) {
            }

            // Validate that we can't move a declined booking to unavailable
            booking = TestBooking.createDeclined(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, TimestampHelper.getNow(),
                    "just a note");
            // Declined case.
            try {
                // Expected to throw.
                booking.andMakeUnavailable(UNAVAILABLE_DATE);
                // Reached only if it did not throw.
                fail("andMakedUnavailable should not be allowed on declined bookings");
            } catch (final Exception ex) {
            }

            // Validate that we can't move an unavailable booking to unavailable
            booking = TestBooking.createUnavailable(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, TimestampHelper.getNow());
            // A booking already created unavailable must refuse being made unavailable again.
            try {
                // Expected to throw.
                booking.andMakeUnavailable(UNAVAILABLE_DATE);
                // Reached only if it did not throw.
                fail("andMakedUnavailable should not be allowed on unavailable bookings");
            } catch (final Exception ex) {
            }

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testStateTransitions_TestBooking() throws Exception {
    }

    /*****************************************************************************************************************
     *****************************************************************************************************************
     * 
     * MULTI-SITE RESERVE ILL ENTITY BUILDER TESTS
     * 
     *****************************************************************************************************************
     *****************************************************************************************************************/

    /*-----------------------------------------------------------------------------------------------------------------
     *
     * Unapproved
     * 
     ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_Unapproved() throws Exception {
        // SINGLE run of the multi-site unapproved ILL reserve.
        implAdd_TestMultiSiteReserveILL_Unapproved(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_Unapproved(Association.MULTI);
    }

    /**
     * Two lending sites and a requesting site each contribute copies of one bib, and the builder
     * is expected to yield one reserve object per participating site, in the order the sites are
     * listed. The requested counts are 2 at site A, 1 at B and 1 at the requesting site, and the
     * assertions expect "RESERVE ILL GROUP", "RESERVE ILL", "RESERVE".
     */
    private void implAdd_TestMultiSiteReserveILL_Unapproved(Association association) throws Exception {

        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Set up 3 sites
            final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
            // Lending site A.
            setup.add(lendingSiteA);

            // Lending site B.
            final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added right after it is built.
            setup.add(lendingSiteB);

            // Requesting site, home of the patron.
            final TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron that names it.
            setup.add(requestingSite);

            // Set up requesting patron (at requesting site)
            final TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // These multi-site tests pass setup.getSite() rather than setup.getSiteID() to
                // link the patron.
                setup.add(sitePatron, setup.getSite());

            }

            // Add a bib and 2 copies
            final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            // The bib and its two copies go to lending site A.
            setup.add(bibWithCopies, lendingSiteA);

            // Add a copy to site B
            final TestCopy extraCopy_1 = new TestCopy();
            // One more copy of the same bib at lending site B, added through TestCopyHelper rather
            // than setup.add.
            TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

            // Add a copy to the requesting site
            final TestCopy extraCopy_2 = new TestCopy();
            // One copy of the same bib at the requesting site.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

            // Set buffers so they are ignored
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
            // Lead time 0 at both lending sites; the window starts now.
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

            // Participants in order A, B, requesting with counts 2, 1, 1; the order here is the
            // order the assertions below read back.
            final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createUnapproved(patron, bibWithCopies,
                    RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
                            createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 1) });

            // The multi-site builder takes no target site; the sites come from the participant
            // list.
            setup.add(multiSiteReserveILL);

            // Three participants give three reserve objects.
            assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
            // Site A, two copies from another site: an ILL group.
            assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
            // Site B, one copy from another site: a single ILL reserve.
            assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
            // The patron's own site, one copy: a plain reserve rather than an ILL.
            assertEquals("reserve object type #3", "RESERVE", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------
    *
    * Pending
    * 
    ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_Pending() throws Exception {
        // SINGLE run of the multi-site pending ILL reserve.
        implAdd_TestMultiSiteReserveILL_Pending(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_Pending(Association.MULTI);
    }

    /**
     * Same layout as the unapproved case, except the requesting site holds two copies and asks for
     * 2, so the last object is expected to be a plain reserve group.
     */
    private void implAdd_TestMultiSiteReserveILL_Pending(Association association) throws Exception {

        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Set up 3 sites
            final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
            // Lending site A.
            setup.add(lendingSiteA);

            // Lending site B.
            final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add(lendingSiteB);

            // Requesting site.
            final TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add(requestingSite);

            // Set up requesting patron (at requesting site)
            final TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add(sitePatron, setup.getSite());

            }

            // Add a bib and 2 copies
            final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            // Two copies at site A.
            setup.add(bibWithCopies, lendingSiteA);

            // Add a copy to site B
            final TestCopy extraCopy_1 = new TestCopy();
            // One copy at site B.
            TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

            // Add two copies to the requesting site
            final TestCopy extraCopy_2 = new TestCopy();
            // First of two copies at the requesting site.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

            // Second copy at the requesting site, needed for the count of 2 below.
            final TestCopy extraCopy_3 = new TestCopy();
            // Added through TestCopyHelper like the other extra copies.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_3);

            // Set buffers so they are ignored
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
            // Lead time 0 at both lending sites.
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

            // Counts 2, 1 and 2 for A, B and the requesting site.
            final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createPending(patron, bibWithCopies,
                    RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
                            createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 2) });

            // Added as one unit.
            setup.add(multiSiteReserveILL);

            // Three participants, three objects.
            assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
            // Site A: ILL group.
            assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
            // Site B: single ILL.
            assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
            // Requesting site with a count of 2: a plain reserve group, where the unapproved case
            // with 1 gave a plain reserve.
            assertEquals("reserve object type #3", "RESERVE GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------
     *
     * ToBePulled
     * 
     ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_ToBePulled() throws Exception {
        // SINGLE run of the multi-site to-be-pulled ILL reserve.
        implAdd_TestMultiSiteReserveILL_ToBePulled(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_ToBePulled(Association.MULTI);
    }

    /**
     * Same fixtures and counts as the unapproved case (2, 1, 1), built in the to-be-pulled state.
     */
    private void implAdd_TestMultiSiteReserveILL_ToBePulled(Association association) throws Exception {

        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Set up 3 sites
            final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
            // Lending site A.
            setup.add(lendingSiteA);

            // Lending site B.
            final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add(lendingSiteB);

            // Requesting site.
            final TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add(requestingSite);

            // Set up requesting patron (at requesting site)
            final TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add(sitePatron, setup.getSite());

            }

            // Add a bib and 2 copies
            final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            // Two copies at site A.
            setup.add(bibWithCopies, lendingSiteA);

            // Add a copy to site B
            final TestCopy extraCopy_1 = new TestCopy();
            // One copy at site B.
            TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

            // Add a copy to the requesting site
            final TestCopy extraCopy_2 = new TestCopy();
            // One copy at the requesting site.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

            // Set buffers so they are ignored
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
            // Lead time 0 at both lending sites.
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

            // Counts 2, 1, 1.
            final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createToBePulled(patron, bibWithCopies,
                    RESERVE_START, RESERVE_END, new ReserveParticipatingSite[] { createParticipatingSite(lendingSiteA, 2),
                            createParticipatingSite(lendingSiteB, 1), createParticipatingSite(requestingSite, 1) });

            // Added as one unit.
            setup.add(multiSiteReserveILL);

            // Three objects.
            assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
            // Site A: ILL group.
            assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
            // Site B: single ILL.
            assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
            // Requesting site with one copy: a plain reserve.
            assertEquals("reserve object type #3", "RESERVE", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------
     *
     * Ready - each participating site is given its copies
     * 
     ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_Ready() throws Exception {
        // SINGLE run of the multi-site ready ILL reserve.
        implAdd_TestMultiSiteReserveILL_Ready(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_Ready(Association.MULTI);
    }

    /**
     * In the ready state each participant is given its actual copies instead of a count: two at A,
     * one at B and two at the requesting site, so the expected objects are ILL group, ILL, reserve
     * group.
     */
    private void implAdd_TestMultiSiteReserveILL_Ready(Association association) throws Exception {

        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Set up 3 sites
            final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
            // Lending site A.
            setup.add(lendingSiteA);

            // Lending site B.
            final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add(lendingSiteB);

            // Requesting site.
            final TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add(requestingSite);

            // Set up requesting patron (at requesting site)
            final TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add(sitePatron, setup.getSite());

            }

            // Add a bib and 2 copies
            final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            // Two copies at site A.
            setup.add(bibWithCopies, lendingSiteA);

            // Add a copy to site B
            final TestCopy extraCopy_1 = new TestCopy();
            // One copy at site B.
            TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

            // Add two copies to the requesting site
            final TestCopy extraCopy_2 = new TestCopy();
            // First copy at the requesting site.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_2);

            // Second copy at the requesting site.
            final TestCopy extraCopy_3 = new TestCopy();
            // Both requesting-site copies are later named in its participant entry.
            TestCopyHelper.addCopy(requestingSite, bibWithCopies.bib, extraCopy_3);

            // Set buffers so they are ignored
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
            // Lead time 0 at both lending sites.
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

            // Each participant lists copies that were added to that same site, e.g. site B gets
            // only extraCopy_1, which was added at site B.
            final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createReady(patron, bibWithCopies,
                    RESERVE_START, RESERVE_END,
                    new ReserveParticipatingSiteWithCopies[] {

                            createParticipatingSiteWithCopies(lendingSiteA,
                                    new ITestCopy[] { bibWithCopies.copies[0], bibWithCopies.copies[1] }), createParticipatingSiteWithCopies(
                                    lendingSiteB, new ITestCopy[] { extraCopy_1 }), createParticipatingSiteWithCopies(requestingSite,
                                    new ITestCopy[] { extraCopy_2, extraCopy_3 })

                            });

            // Added as one unit.
            setup.add(multiSiteReserveILL);

            // Three objects.
            assertEquals("number of reserve objects", 3, multiSiteReserveILL.getNumberOfTestReserveObjects());
            // Site A: ILL group.
            assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
            // Site B: single ILL.
            assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));
            // Requesting site with two copies: a plain reserve group.
            assertEquals("reserve object type #3", "RESERVE GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(2));

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------
     *
     * Declined
     * 
     ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_Declined() throws Exception {
        // SINGLE run of the multi-site declined ILL reserve.
        implAdd_TestMultiSiteReserveILL_Declined(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_Declined(Association.MULTI);
    }

    /**
     * Only the two lending sites take part, so two reserve objects are expected, and the
     * requesting site holds no copy.
     */
    private void implAdd_TestMultiSiteReserveILL_Declined(Association association) throws Exception {

        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(5);
        // Decline date is now.
        final Timestamp DATE_DECLINED = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

            // Set up 3 sites
            final TestSiteLibrary lendingSiteA = new TestSiteLibrary();
            // Lending site A.
            setup.add(lendingSiteA);

            // Lending site B.
            final TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add(lendingSiteB);

            // Requesting site, still needed as the patron's home.
            final TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add(requestingSite);

            // Set up requesting patron (at requesting site)
            final TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);

            // MULTI only.
            if (association == Association.MULTI) {
                final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add(sitePatron, setup.getSite());

            }

            // Add a bib with copies to the two lending sites and none to the
            // requesting site
            final TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            // Two copies at site A.
            setup.add(bibWithCopies, lendingSiteA);

            // One copy at site B.
            final TestCopy extraCopy_1 = new TestCopy();
            // Added through TestCopyHelper.
            TestCopyHelper.addCopy(lendingSiteB, bibWithCopies.bib, extraCopy_1);

            // Set buffers so they are ignored
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteA.getSiteID(), 0);
            // Lead time 0 at both lending sites.
            TestSiteHelper.setReserveLeadTimeInDays(lendingSiteB.getSiteID(), 0);

            // Note - requesting site excluded completely
            final TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createDeclined(patron, bibWithCopies,
                    RESERVE_START, RESERVE_END, DATE_DECLINED, new ReserveParticipatingSite[] {
                            createParticipatingSite(lendingSiteA, 2), createParticipatingSite(lendingSiteB, 1)

                    });

            // Added as one unit.
            setup.add(multiSiteReserveILL);

            // Two participants, two objects.
            assertEquals("number of reserve objects", 2, multiSiteReserveILL.getNumberOfTestReserveObjects());
            // Site A: ILL group.
            assertEquals("reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(0));
            // Site B: single ILL.
            assertEquals("reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex(1));

        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------
     *
     * En route
     * 
     ----------------------------------------------------------------------------------------------------------------*/
    public void testAdd_TestMultiSiteReserveILL_EnRoute() throws Exception {
        // SINGLE run of the multi-site en-route ILL reserve.
        implAdd_TestMultiSiteReserveILL_EnRoute(Association.SINGLE);
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_EnRoute(Association.MULTI);
    }

    /**
     * Only the lending sites take part, with explicit copies: two at A and one at B, and a ship
     * date of now.
     */
    private void implAdd_TestMultiSiteReserveILL_EnRoute( Association association_ ) throws Exception {
        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

             // Lending site A.
             TestSiteLibrary lendingSiteA = new TestSiteLibrary();
             // Added straight away.
             setup.add( lendingSiteA );
            // Lending site B.
            TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add( lendingSiteB );
            // Requesting site, home of the patron.
            TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add( requestingSite );

            // Patron for the reserve.
            TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);
            // MULTI only.
            if (association_ == Association.MULTI) {
                 TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add( sitePatron, setup.getSite() );
            }

            // Bib with two copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
            // Placed at site A.
            setup.add( bibWithCopies, lendingSiteA );

            // Extra copy of the same bib.
            TestCopy extraCopy = new TestCopy();
            // Placed at site B.
            TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

            //Set reserve ILL lead time at the lending sites to zero.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
            // Lead time 0 at site B as well.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

            // The participant array is written with a trailing comma, which Java allows in array
            // initializers.
            TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createEnRoute(
                patron,
                bibWithCopies,
                RESERVE_START,
                RESERVE_END,
                DATE_SHIPPED,
                new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[] {
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
                }
            );
            // Added as one unit.
            setup.add( multiSiteReserveILL );

            // Read into a local before the count check.
            int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
            // Two participants, two objects.
            assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
            // Site A: ILL group.
            assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
            // Site B: single ILL.
            assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testAdd_TestMultiSiteReserveILL_EnRouteLost() throws Exception {
        // SINGLE run of the multi-site en-route-lost ILL reserve.
        implAdd_TestMultiSiteReserveILL_EnRouteLost( Association.SINGLE );
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_EnRouteLost( Association.MULTI );
    }

    /**
     * En-route-lost takes no bib and no window; the copies come only from the participant entries.
     */
    private void implAdd_TestMultiSiteReserveILL_EnRouteLost( Association association_ ) throws Exception {
        // The only date, the ship date.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

             // Lending site A.
             TestSiteLibrary lendingSiteA = new TestSiteLibrary();
             // Added straight away.
             setup.add( lendingSiteA );
            // Lending site B.
            TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add( lendingSiteB );
            // Requesting site.
            TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add( requestingSite );

            // Patron for the reserve.
            TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);
            // MULTI only.
            if (association_ == Association.MULTI) {
                 TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add( sitePatron, setup.getSite() );
            }

            // Bib with two copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
            // Placed at site A.
            setup.add( bibWithCopies, lendingSiteA );

            // Extra copy of the same bib.
            TestCopy extraCopy = new TestCopy();
            // Placed at site B.
            TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

            //Set reserve ILL lead time at the lending sites to zero.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
            // Lead time 0 at site B.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

            // Patron, ship date and participants only.
            TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createEnRouteLost(
                patron,
                DATE_SHIPPED,
                new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[] {
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
                }
            );
            // Added as one unit.
            setup.add( multiSiteReserveILL );

            // Read into a local before the check.
            int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
            // Two objects.
            assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
            // Site A: ILL group.
            assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
            // Site B: single ILL.
            assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }


    public void testAdd_TestMultiSiteReserveILL_Received() throws Exception {
        // SINGLE run of the multi-site received ILL reserve.
        implAdd_TestMultiSiteReserveILL_Received( Association.SINGLE );
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_Received( Association.MULTI );
    }

    /**
     * Received state with window, ship and receive dates all set around now and the same two
     * lending participants.
     */
    private void implAdd_TestMultiSiteReserveILL_Received( Association association_ ) throws Exception {
        // Window starts now.
        final Timestamp RESERVE_START = TimestampHelper.getNow();
        // Ends 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
        // Receive date is now as well.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

             // Lending site A.
             TestSiteLibrary lendingSiteA = new TestSiteLibrary();
             // Added straight away.
             setup.add( lendingSiteA );
            // Lending site B.
            TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add( lendingSiteB );
            // Requesting site.
            TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add( requestingSite );

            // Patron for the reserve.
            TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);
            // MULTI only.
            if (association_ == Association.MULTI) {
                 TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add( sitePatron, setup.getSite() );
            }

            // Bib with two copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
            // Placed at site A.
            setup.add( bibWithCopies, lendingSiteA );

            // Extra copy of the same bib.
            TestCopy extraCopy = new TestCopy();
            // Placed at site B.
            TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

            //Set reserve ILL lead time at the lending sites to zero.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
            // Lead time 0 at site B.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

            // Received factory takes the bib, window, both dates and the participants.
            TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createReceived(
                patron,
                bibWithCopies,
                RESERVE_START,
                RESERVE_END,
                DATE_SHIPPED,
                DATE_RECEIVED,
                new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[] {
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
                }
            );
            // Added as one unit.
            setup.add( multiSiteReserveILL );

            // Read into a local before the check.
            int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
            // Two objects.
            assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
            // Site A: ILL group.
            assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
            // Site B: single ILL.
            assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }




    public void testAdd_TestMultiSiteReserveILL_CheckedOut() throws Exception {
        // SINGLE run of the multi-site checked-out ILL reserve.
        implAdd_TestMultiSiteReserveILL_CheckedOut( Association.SINGLE );
        // MULTI run.
        implAdd_TestMultiSiteReserveILL_CheckedOut( Association.MULTI );
    }

    /**
     * Checked-out state takes an end date plus ship and receive dates, with no bib and no start
     * date.
     */
    private void implAdd_TestMultiSiteReserveILL_CheckedOut( Association association_ ) throws Exception {
        // End 5 days ahead.
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow( 5 );
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
        // Receive date is now.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

             // Lending site A.
             TestSiteLibrary lendingSiteA = new TestSiteLibrary();
             // Added straight away.
             setup.add( lendingSiteA );
            // Lending site B.
            TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add( lendingSiteB );
            // Requesting site.
            TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add( requestingSite );

            // Patron for the reserve.
            TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);
            // MULTI only.
            if (association_ == Association.MULTI) {
                 TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add( sitePatron, setup.getSite() );
            }

            // Bib with two copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
            // Placed at site A.
            setup.add( bibWithCopies, lendingSiteA );

            // Extra copy of the same bib.
            TestCopy extraCopy = new TestCopy();
            // Placed at site B.
            TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

            //Set reserve ILL lead time at the lending sites to zero.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
            // Lead time 0 at site B.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

            // Patron, end date, both dates and participants.
            TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createCheckedOut(
                patron,
                RESERVE_END,
                DATE_SHIPPED,
                DATE_RECEIVED,
                new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[] {
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
                }
            );
            // Added as one unit.
            setup.add( multiSiteReserveILL );

            // Read into a local before the check.
            int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
            // Two objects.
            assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
            // Site A: ILL group.
            assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
            // Site B: single ILL.
            assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    /**
     * The public no-argument method is the JUnit test; it calls the private overload of the same
     * name, which takes the Association, so JUnit runs only this one.
     */
    public void testAdd_TestMultiSiteReserveILL_CheckedBackInLost() throws Exception {
        testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association.SINGLE );
        // MULTI run.
        testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association.MULTI );
    }

    /**
     * Checked-back-in-lost takes only the patron, three dates and the participants.
     */
    private void testAdd_TestMultiSiteReserveILL_CheckedBackInLost( Association association_ ) throws Exception {
        // Ship date is now.
        final Timestamp DATE_SHIPPED = TimestampHelper.getNow();
        // Receive date is now.
        final Timestamp DATE_RECEIVED = TimestampHelper.getNow();
        // Check-in date is now.
        final Timestamp DATE_CHECKED_BACK_IN = TimestampHelper.getNow();

        // Try spans all adds and assertions.
        try {
            // Tracked span starts.
            setup.trackAdds();

             // Lending site A.
             TestSiteLibrary lendingSiteA = new TestSiteLibrary();
             // Added straight away.
             setup.add( lendingSiteA );
            // Lending site B.
            TestSiteLibrary lendingSiteB = new TestSiteLibrary();
            // Added straight away.
            setup.add( lendingSiteB );
            // Requesting site.
            TestSiteLibrary requestingSite = new TestSiteLibrary();
            // Added before the patron.
            setup.add( requestingSite );

            // Patron for the reserve.
            TestPatron patron = TestPatron.getInstance();
            // Patron at the requesting site.
            setup.add(patron, requestingSite);
            // MULTI only.
            if (association_ == Association.MULTI) {
                 TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // Link through setup.getSite().
                setup.add( sitePatron, setup.getSite() );
            }

            // Bib with two copies.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create( 2 );
            // Placed at site A.
            setup.add( bibWithCopies, lendingSiteA );

            // Extra copy of the same bib.
            TestCopy extraCopy = new TestCopy();
            // Placed at site B.
            TestCopyHelper.addCopy( lendingSiteB, bibWithCopies.bib, extraCopy );

            //Set reserve ILL lead time at the lending sites to zero.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteA.getSiteID(), 0 );
            // Lead time 0 at site B.
            TestSiteHelper.setReserveLeadTimeInDays( lendingSiteB.getSiteID(), 0 );

            // Patron, the three dates and participants.
            TestMultiSiteReserveILL multiSiteReserveILL = TestMultiSiteReserveILL.createCheckedBackInLost(
                patron,
                DATE_SHIPPED,
                DATE_RECEIVED,
                DATE_CHECKED_BACK_IN,
                new TestMultiSiteReserveILL.ReserveParticipatingSiteWithCopies[] {
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteA, new ITestCopy[] { bibWithCopies.copies[ 0 ], bibWithCopies.copies[ 1 ] } ),
                    TestMultiSiteReserveILL.createParticipatingSiteWithCopies( lendingSiteB, new ITestCopy[] { extraCopy } ),
                }
            );
            // Added as one unit.
            setup.add( multiSiteReserveILL );

            // Read into a local before the check.
            int numberOfTestReserveObjects = multiSiteReserveILL.getNumberOfTestReserveObjects();
            // Two objects.
            assertEquals( "number of reserve objects", 2, numberOfTestReserveObjects );
            // Site A: ILL group.
            assertEquals( "reserve object type #1", "RESERVE ILL GROUP", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 0 ) );
            // Site B: single ILL.
            assertEquals( "reserve object type #2", "RESERVE ILL", multiSiteReserveILL.getTestReserveObjectTypeAtIndex( 1 ) );
        } finally {
            // Cleanup.
            setup.removeAdds();
        }
    }

    public void testStateTransitions_TestMultiSiteReserveILL() throws Exception {
    // NO TEST METHODS
    }


    /**
     * Stand-alone entry point: sets up logging through DestinyConfigurator, then hands this
     * class's name to DestinyTestRunner.
     */
    public static void main( String[] args_ ) {
        DestinyConfigurator.configure();

        // The runner receives the fully qualified class name as its only argument.
        String[] testCaseName = { HoldStateHelperTest.class.getName() };

        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Builds the suite JUnit runs and stores its EntityTestSetup wrapper in the static setup field
     * that every impl method uses.
     */
    public static Test suite() {
        // A test_type system property, when present, switches the suite to getSpecificTestMethods
        // below.
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        // Collects every public test method of this class.
        newSuite.addTestSuite(HoldStateHelperTest.class);

        // A set test_type property, or a suite with no test cases, replaces the collected suite
        // with what getSpecificTestMethods returns for this class.
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
            newSuite = getSpecificTestMethods(HoldStateHelperTest.class);
        }

        // The same object is returned as the suite and kept in the static field, so the impl
        // methods and the suite share one setup instance.
        setup = new EntityTestSetup( newSuite );
        return setup;
    }
} // HoldStateHelperTest
