package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

/**
 * Exercises HoldStateHelper through setup.add for title holds and copy holds: null input to the
 * validators, adds that must succeed, adds whose source or destination site does not match, and
 * adds to sites that are not library sites. Each scenario runs twice, once per Association value.
 */
public class HoldStateHelperTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;

    public HoldStateHelperTest(String Name_) {
        super(Name_);
    } // ctor

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * This will control if we use an associated site or not.
     */
    private enum Association {
        SINGLE, // single site, this is the simple direction of entity management
        MULTI
        // associated sites, this is how the Site app does it
        };

    /**
     * Each validator gets its own try block, so a throw from one cannot skip the check on the
     * next. The first fail() still ends the method, so later validators go unchecked once one of
     * them accepts null.
     */
    public void testValidateSuite_TestHoldTitle_NullHoldThrowsException()
                                                            throws Exception {
        try {
            HoldStateHelper.validateHoldTitlePending(null);
            fail("validateHoldTitlePending with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
        try {
            HoldStateHelper.validateHoldTitleToBePulled(null);
            fail("validateHoldTitleToBePulled with null holdID should have"
                            + " thrown exception");
        } catch (Exception ex) {
            // as expected
        }
        try {
            HoldStateHelper.validateHoldTitleReady(null);
            fail("validateHoldTitleReady with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
    } // testValidateSuite_TestHoldTitle_NullHoldThrowsException

    /**
     * SINGLE runs before MULTI. Each impl method tracks and removes its own adds, so the MULTI run
     * starts after the SINGLE data has been removed.
     */
    public void testAdd_TestHoldTitle_Pending() throws Exception {
        implAdd_TestHoldTitle_Pending(Association.SINGLE);
        implAdd_TestHoldTitle_Pending(Association.MULTI);
    } // testAdd_TestHoldTitle_Pending

    /**
     * Positive case: site, copy, patron (plus the extra site association in MULTI), then a pending
     * title hold at the same library site. The test passes when no exception is thrown.
     */
    private void implAdd_TestHoldTitle_Pending(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle singleHold = null;

        try {
            // Must come before the first add so that removeAdds in the finally block can undo
            // everything this scenario created, including the sites.
            setup.trackAdds();
            // The site is added first because the copy, the patron and the hold are all added
            // against it.
            setup.add(librarySite);
            // promote the bibCopy
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            // In MULTI mode the patron also gets a TestSitePatron association at
            // setup.getSiteID(). Each positive case must then succeed with the patron tied to more
            // than one site.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createPending(patron, bibCopy);
            // this should succeed
            setup.add(singleHold, librarySite);
        } finally {
            // Being in finally, this cleanup also runs when fail() or an assertion ends the
            // scenario early. Otherwise records left behind would reach the next run, which starts
            // with its own trackAdds.
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Pending

    public void testAdd_TestHoldTitle_ToBePulled() throws Exception {
        implAdd_TestHoldTitle_ToBePulled(Association.SINGLE);
        implAdd_TestHoldTitle_ToBePulled(Association.MULTI);
    } // testAdd_TestHoldTitle_ToBePulled

    /**
     * Same as the pending case, but the hold is created in the to-be-pulled state. This needs the
     * copy to be available before the hold is added.
     */
    private void implAdd_TestHoldTitle_ToBePulled(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle singleHold = null;

        try {
            setup.trackAdds();
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createToBePulled(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_ToBePulled

    public void testAdd_TestHoldTitle_Ready() throws Exception {
        implAdd_TestHoldTitle_Ready(Association.SINGLE);
        implAdd_TestHoldTitle_Ready(Association.MULTI);
    } // testAdd_TestHoldTitle_Ready

    /**
     * Same as the to-be-pulled case, but the hold is created in the ready state.
     */
    private void implAdd_TestHoldTitle_Ready(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle singleHold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldTitle.createReady(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready

    public void testAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch

    /**
     * The copy and the patron both sit at librarySite1, and the hold is added to librarySite2. The
     * add must be rejected.
     */
    private void implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle hold = null;

        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            setup.add(patron, librarySite1);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldTitle.createToBePulled(patron, bibCopy);
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                // fail raises an assertion error, which catch (Exception) does not catch, so the
                // test still fails if the add is accepted. Any Exception counts as the expected
                // rejection, so this does not show which check rejected the hold.
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_ToBePulled_SourceSiteMismatch

    public void testAdd_TestHoldTitle_Ready_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldTitle_Ready_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_Ready_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_Ready_SourceSiteMismatch

    /**
     * Ready-state counterpart of the to-be-pulled source mismatch above.
     */
    private void implAdd_TestHoldTitle_Ready_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle hold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            setup.add(patron, librarySite1);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldTitle.createReady(patron, bibCopy);
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready_SourceSiteMismatch

    public void testAdd_TestHoldTitle_DestinationSiteMismatch() //
                                                            throws Exception {
        implAdd_TestHoldTitle_DestinationSiteMismatch(Association.SINGLE);
        implAdd_TestHoldTitle_DestinationSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldTitle_DestinationSiteMismatch

    private void implAdd_TestHoldTitle_DestinationSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // The copies sit at librarySite1 and the patron at librarySite2, and each hold is added at
        // librarySite1. All three hold states must be rejected.
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle pendingHold = null;
        TestHoldTitle toBePulledHold = null;
        TestHoldTitle readyHold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // these positions the title @site1
            setup.add(bibCopy, librarySite1);
            // promote the second title for readyHold
            setup.add(bibCopyOnHold, librarySite1);
            // tie this patron to site2, to mismatch the bibCopy association
            setup.add(patron, librarySite2);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // valid case
            pendingHold = TestHoldTitle.createPending(patron, bibCopy);
            // Each rejected add sits in its own try block, so one rejection does not stop the
            // later states from being checked.
            try {
                // the patron belongs to site2, not site1
                setup.add(pendingHold, librarySite1);
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case
            toBePulledHold = TestHoldTitle.createToBePulled(patron, bibCopy);
            try {
                // the patron belongs to site2, not site1
                setup.add(toBePulledHold, librarySite1);
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case, note we put this hold on a bibCopy that is AVAILABLE
            readyHold = TestHoldTitle.createReady(patron, bibCopyOnHold);
            try {
                // the patron belongs to site2, not site1
                setup.add(readyHold, librarySite1);
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_DestinationSiteMismatch

    public void testAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus()
                                                            throws Exception {
        implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                Association.SINGLE);
        implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                Association.MULTI);
    } // testAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus

    /**
     * Checks that adding a ready title hold changes the stored copy status from one value to
     * another.
     */
    private void implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus(
                                                    Association association)
                                                            throws Exception {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldTitle hold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // the copy should be available prior to adding the hold
            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // The expected statuses are raw literals. A change to how copy status is encoded must
            // be made here too.
            assertEquals("copy should be available", //
                            0L, //
                            theCopy.getStatus());
            // this truly is the valid case, act the add
            hold = TestHoldTitle.createReady(patron, bibCopy);
            setup.add(hold, librarySite);
            // requery the copy and test it
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            assertEquals("copy should be on hold", //
                            101L, //
                            theCopy.getStatus());
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_Ready_AutomaticallySetsCopyStatus

    public void testAdd_TestHoldTitle_CanOnlyAddToLibrarySite()
                                                            throws Exception {
        implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(Association.SINGLE);
        implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(Association.MULTI);
    } // testAdd_TestHoldTitle_CanOnlyAddToLibrarySite

    /**
     * One copy and one patron are set up per site type. A title hold is then tried against
     * textbook, asset and media sites, which must each reject it, and against a combo site, which
     * must accept it.
     */
    private void implAdd_TestHoldTitle_CanOnlyAddToLibrarySite(
                                                    Association association)
                                                            throws Exception {
        // setup the sites and all that good stuff
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestSiteTextbook textbookSite = new TestSiteTextbook();
        TestSiteMedia mediaSite = new TestSiteMedia();
        // otherMediaSite receives no copy or patron of its own. It is only the extra association
        // target for mediaPatron in MULTI mode.
        TestSiteMedia otherMediaSite = new TestSiteMedia();
        TestSiteAsset assetSite = new TestSiteAsset();
        // Built by createCombo_ALL. It is the only non-plain-library site where this test expects
        // a title hold add to succeed.
        TestSite comboSite = TestSite.createCombo_ALL();
        // setup the bib-copies
        TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
        TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
        TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
        TestBibAndCopy assetBibCopy = new TestBibAndCopy();
        TestBibAndCopy comboBibCopy = new TestBibAndCopy();
        // these patrons get tied to the sites
        TestPatron libraryPatron = TestPatron.getInstance();
        TestPatron textbookPatron = TestPatron.getInstance();
        TestPatron mediaPatron = TestPatron.getInstance();
        TestPatron assetPatron = TestPatron.getInstance();
        TestPatron comboPatron = TestPatron.getInstance();
        // this is where we will store our holds
        TestHoldTitle pendingHold = null;
        TestHoldTitle toBePulledHold = null;
        TestHoldTitle readyHold = null;
        TestHoldTitle readyHoldCombo = null;

        try {
            // Tracking starts before the six site adds, so the finally block also removes the
            // sites.
            setup.trackAdds();
            // add the sites
            setup.add(librarySite);
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            setup.add(assetSite);
            setup.add(comboSite);
            // now add the bibs (and copies) to the sites
            setup.add(libraryBibCopy, librarySite);
            setup.add(textbookBibCopy, textbookSite);
            setup.add(mediaBibCopy, mediaSite);
            setup.add(assetBibCopy, assetSite);
            setup.add(comboBibCopy, comboSite);
            // add the patrons to their sites
            setup.add(libraryPatron, librarySite);
            setup.add(textbookPatron, textbookSite);
            setup.add(mediaPatron, mediaSite);
            setup.add(assetPatron, assetSite);
            setup.add(comboPatron, comboSite);

            // if we have multi-site tied Patrons then add those associations
            //  here
            // we want the patron tied to their sites AND some other sites
            if (association == Association.MULTI) {
                // Every patron except mediaPatron gets its extra association at setup.getSiteID().
                setup.add(TestSitePatron.getInstance(libraryPatron),
                                setup.getSiteID());
                setup.add(TestSitePatron.getInstance(textbookPatron),
                                setup.getSiteID());
                // here's where we set it to another site for mediaPatron
                setup.add(TestSitePatron.getInstance(mediaPatron),
                                otherMediaSite);
                setup.add(TestSitePatron.getInstance(assetPatron),
                                setup.getSiteID());
                setup.add(TestSitePatron.getInstance(comboPatron),
                                setup.getSiteID());
            }

            // this is the invalid case testing the add
            pendingHold = TestHoldTitle.createPending(textbookPatron,
                                                      textbookBibCopy);
            try {
                // Patron and copy are both at textbookSite, so the site type is the only mismatch
                // in this add.
                setup.add(pendingHold, textbookSite);
                fail("adding a TestHoldTitle to a textbook site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this is another invalid case testing the add
            toBePulledHold = TestHoldTitle.createToBePulled(assetPatron,
                                                            assetBibCopy);
            try {
                // Patron and copy are both at assetSite, so the site type is the only mismatch in
                // this add.
                setup.add(toBePulledHold, assetSite);
                fail("adding a TestHoldTitle to an asset site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this is another invalid case testing the add
            readyHold = TestHoldTitle.createReady(libraryPatron,
                                                  libraryBibCopy);
            // The patron and copy both belong to librarySite and only the target site differs.
            // Because any Exception passes, a rejection caused by that site mismatch would pass
            // here as well as one caused by the media site type.
            try {
                setup.add(readyHold, mediaSite);
                fail("adding a TestHoldTitle to a media site should have"
                                + " thrown an exception");
            } catch (Exception ex) {
                // as expected
            }

            // this one should work, we add a hold to comboSite
            readyHoldCombo = TestHoldTitle.createReady(comboPatron,
                                                       comboBibCopy);
            // Outside any try/catch: if the combo site rejects the hold, the exception fails the
            // test.
            setup.add(readyHoldCombo, comboSite);
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldTitle_CanOnlyAddToLibrarySite

    public void testStateTransitions_TestHoldTitle() throws Exception {
        // no state transition checks are made yet
    } // testStateTransitions_TestHoldTitle

    /**
     * Copy holds have only pending and ready validators in this suite; no to-be-pulled check is
     * made for copies.
     */
    public void testValidateSuite_TestHoldCopy_NullHoldThrowsException()
                                                            throws Exception {
        try {
            HoldStateHelper.validateHoldCopyPending(null);
            fail("validateHoldCopyPending with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
        try {
            HoldStateHelper.validateHoldCopyReady(null);
            fail("validateHoldCopyReady with null holdID should have thrown"
                            + " exception");
        } catch (Exception ex) {
            // as expected
        }
    } // testValidateSuite_TestHoldCopy_NullHoldThrowsException

    /**
     * Copy-hold counterpart of testAdd_TestHoldTitle_Pending, run for both association modes.
     */
    public void testAdd_TestHoldCopy_Pending() throws Exception {
        implAdd_TestHoldCopy_Pending(Association.SINGLE);
        implAdd_TestHoldCopy_Pending(Association.MULTI);
    } // testAdd_TestHoldCopy_Pending

    /**
     * Positive case: a pending copy hold, with patron, copy and hold all at one library site.
     */
    private void implAdd_TestHoldCopy_Pending(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy singleHold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite);
            // promote the bibCopy
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldCopy.createPending(patron, bibCopy);
            // this should succeed
            setup.add(singleHold, librarySite);
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Pending

    public void testAdd_TestHoldCopy_Ready() throws Exception {
        implAdd_TestHoldCopy_Ready(Association.SINGLE);
        implAdd_TestHoldCopy_Ready(Association.MULTI);
    } // testAdd_TestHoldCopy_Ready

    /**
     * Positive case: a ready copy hold on a copy that was made available by being added before the
     * hold.
     */
    private void implAdd_TestHoldCopy_Ready(Association association)
                                                            throws Exception {
        // posititve case, everything should succeed
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy singleHold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite);
            // adding bibCopy promotes it to available BEFORE the hold
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            singleHold = TestHoldCopy.createReady(patron, bibCopy);
            // this should succeed because
            // 1. no other states of this hold
            // 2. the title is available
            setup.add(singleHold, librarySite);
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Ready

    public void testAdd_TestHoldCopy_Pending_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldCopy_Pending_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_Pending_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_Pending_SourceSiteMismatch

    /**
     * The copy and patron sit at librarySite1 and the pending copy hold is added to librarySite2.
     * The add must be rejected.
     */
    private void implAdd_TestHoldCopy_Pending_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy hold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            setup.add(patron, librarySite1);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldCopy.createPending(patron, bibCopy);
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Pending_SourceSiteMismatch

    public void testAdd_TestHoldCopy_Ready_SourceSiteMismatch()
                                                            throws Exception {
        implAdd_TestHoldCopy_Ready_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_Ready_SourceSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_Ready_SourceSiteMismatch

    /**
     * Ready-state counterpart of the pending copy source mismatch above.
     */
    private void implAdd_TestHoldCopy_Ready_SourceSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        // negative case, adding the hold to the wrong site should fail
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy hold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // this positions the title @site1
            setup.add(bibCopy, librarySite1);
            setup.add(patron, librarySite1);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // this truly is the valid case
            hold = TestHoldCopy.createReady(patron, bibCopy);
            try {
                // the hold should be at site1, not site2
                setup.add(hold, librarySite2);
                fail("a mismatch in the source site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_Ready_SourceSiteMismatch

    public void testAdd_TestHoldCopy_DestinationSiteMismatch() //
                                                            throws Exception {
        implAdd_TestHoldCopy_DestinationSiteMismatch(Association.SINGLE);
        implAdd_TestHoldCopy_DestinationSiteMismatch(Association.MULTI);
    } // testAdd_TestHoldCopy_DestinationSiteMismatch

    /**
     * The patron belongs to librarySite2 while the copies and the adds are at librarySite1. Only
     * the pending and ready copy-hold states are tried.
     */
    private void implAdd_TestHoldCopy_DestinationSiteMismatch(
                                                    Association association)
                                                            throws Exception {
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy pendingHold = null;
        TestHoldCopy readyHold = null;
        try {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            // these positions the title @site1
            setup.add(bibCopy, librarySite1);
            // promote the second title for readyHold
            setup.add(bibCopyOnHold, librarySite1);
            // tie this patron to site2, to mismatch the bibCopy association
            setup.add(patron, librarySite2);
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            // valid case
            pendingHold = TestHoldCopy.createPending(patron, bibCopy);
            try {
                // the patron belongs to site2, not site1
                setup.add(pendingHold, librarySite1);
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
            // valid case, note we put this hold on a bibCopy that is AVAILABLE
            readyHold = TestHoldCopy.createReady(patron, bibCopyOnHold);
            // Runs only after the pending attempt has been rejected. The ready hold goes on the
            // second copy, which no earlier add touched.
            try {
                // the patron belongs to site2, not site1
                setup.add(readyHold, librarySite1);
                fail("a mismatch in the destination site should have thrown an"
                                + " exception");
            } catch (Exception ex) {
                // as expected
            }
        } finally {
            setup.removeAdds();// manages the stack for us
        }
    } // implAdd_TestHoldCopy_DestinationSiteMismatch
} // HoldStateHelperTest
