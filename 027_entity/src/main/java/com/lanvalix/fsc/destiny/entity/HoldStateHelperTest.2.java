package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

/**
 * Checks that adding holds and reserves through EntityTestSetup follows the hold state rules. Each
 * public test runs its impl method once per Association value, and each run creates and then
 * removes its own data.
 */
public class HoldStateHelperTest extends DestinyTestCase 
{
    /**
     * Shared by every test in the class; each impl method brackets its own adds with trackAdds and
     * removeAdds.
     */
    private static EntityTestSetup setup = null;

    /**
     * How the test patron is associated with sites.
     */
    private enum Association 
    {
        /**
         * Only the Patron's home site.
         */
        SINGLE, 
        
        /**
         * The home site plus an additional SitePatron record.
         */
        MULTI 
    }

    // ============================================================================================================
    // TestHoldCopy
    // ============================================================================================================

    public void testAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus() throws Exception
    {
        // Both runs build fresh sites, copies and patrons and remove them afterwards, so SINGLE
        // cannot leave data behind that the MULTI run sees.
        implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

    /**
     * add a hold copy; confirm that the copy record has the correct status on it
     * @throws Exception
     */
    private void implAdd_TestHoldCopy_Ready_AutomaticallySetsCopyStatus(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestHoldCopy hold = null;

        try
        {
            // Tracking starts before the first add so every record created below is removed again
            // by removeAdds.
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                // The extra SitePatron goes to setup.getSiteID(), not the library site, so in the
                // MULTI case the patron is tied to two sites.
                setup.add(sitePatron, setup.getSiteID());
            }

            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // The precondition matters: if the copy did not start at 0, the check after the add
            // could not show that the add changed it.
            assertEquals("copy should be available", 0L, theCopy.getStatus());

            // add a ready-state TestHoldCopy manually
            hold = TestHoldCopy.createReady(patron, bibCopy);
            setup.add(hold, librarySite);

            // The copy is looked up again after the add so the check sees the status stored by the
            // add, not the instance read before it.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // The copy status changes from 0 to 101 only as a side effect of adding the ready
            // hold; nothing in this test sets it directly.
            assertEquals("copy should be on hold", 101L, theCopy.getStatus());
        }
        finally
        {
            // Cleanup runs in finally so a failed assertion or a rejected add still removes
            // everything created, leaving the MULTI run a clean start.
            setup.removeAdds();
        }
    }

    /**
     * confirm that an exception is thrown if an attempt is made to create a hold copy at a textbook or media
     * site, and that one can be created at a combo site.
     * @throws Exception
     */
    public void testAdd_TestHoldCopy_CanOnlyAddToLibrarySite() throws Exception
    {
        implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association.SINGLE);
        implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to create a hold copy at a textbook or media
     * site, and that one can be created at a combo site.
     * @throws Exception
     */
    private void implAdd_TestHoldCopy_CanOnlyAddToLibrarySite(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestSiteTextbook textbookSite = new TestSiteTextbook();
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestSiteMedia otherMediaSite = new TestSiteMedia();
        TestSiteAsset assetSite = new TestSiteAsset();
        // The combo site is the positive case: a ready hold must be accepted there even though
        // textbook and media sites reject holds.
        TestSite comboSite = TestSite.createCombo_ALL();

        TestBibAndCopy libraryBibCopy = new TestBibAndCopy();
        TestBibAndCopy textbookBibCopy = new TestBibAndCopy();
        TestBibAndCopy mediaBibCopy = new TestBibAndCopy();
        TestBibAndCopy assetBibCopy = new TestBibAndCopy();
        TestBibAndCopy comboBibCopy = new TestBibAndCopy();

        TestPatron libraryPatron = TestPatron.getInstance();
        TestPatron textbookPatron = TestPatron.getInstance();
        TestPatron mediaPatron = TestPatron.getInstance();
        TestPatron assetPatron = TestPatron.getInstance();
        TestPatron comboPatron = TestPatron.getInstance();

        TestHoldCopy pendingHold = null;
        TestHoldCopy readyHold = null;
        TestHoldCopy readyHoldCombo = null;

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(textbookSite);
            setup.add(mediaSite);
            setup.add(otherMediaSite);
            setup.add(assetSite);
            setup.add(comboSite);

            setup.add(libraryBibCopy, librarySite);
            setup.add(textbookBibCopy, textbookSite);
            setup.add(mediaBibCopy, mediaSite);
            setup.add(assetBibCopy, assetSite);
            setup.add(comboBibCopy, comboSite);

            setup.add(libraryPatron, librarySite);
            setup.add(textbookPatron, textbookSite);
            setup.add(mediaPatron, mediaSite);
            setup.add(assetPatron, assetSite);
            setup.add(comboPatron, comboSite);

            /*
             * Create the optional SitePatron records (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                setup.add(TestSitePatron.getInstance(libraryPatron), setup.getSiteID());
                setup.add(TestSitePatron.getInstance(textbookPatron), setup.getSiteID());
                // Unlike the other patrons, the media patron's extra SitePatron goes to a second
                // media site rather than setup.getSiteID(), so that patron is tied only to media
                // sites.
                setup.add(TestSitePatron.getInstance(mediaPatron), otherMediaSite);
                setup.add(TestSitePatron.getInstance(assetPatron), setup.getSiteID());
                setup.add(TestSitePatron.getInstance(comboPatron), setup.getSiteID());
            }

            // confirm that a TestHoldCopy cannot be created at a textbook site
            pendingHold = TestHoldCopy.createPending(textbookPatron, textbookBibCopy);
            try
            {
                setup.add(pendingHold, textbookSite);
                // fail() raises an Error, not an Exception, so the catch below absorbs only a
                // rejection from add and never hides this failure.
                fail("adding a TestHoldCopy to a textbook site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }

            // confirm that a TestHoldCopy cannot be created at a media site
            readyHold = TestHoldCopy.createReady(libraryPatron, libraryBibCopy);
            try
            {
                // The hold is built from the library patron and library copy, so the only thing
                // wrong here is the target site; a rejection must come from the site type alone.
                setup.add(readyHold, mediaSite);
                fail("adding a TestHoldCopy to a media site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }

            // confirm that a ready TestHoldCopy can be created at a combo site
            readyHoldCombo = TestHoldCopy.createReady(comboPatron, comboBibCopy);
            // No try here: any exception from this add fails the test, because a combo site must
            // accept the hold.
            setup.add(readyHoldCombo, comboSite);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testStateTransitions_TestHoldCopy() throws Exception
    {
    }

    // ============================================================================================================
    // TestReserve
    // ============================================================================================================
    public void testValidateSuite_TestReserve_NullHoldThrowsException() throws Exception
    {
        try
        {
            // Each call sits in its own try so that one validator throwing cannot stand in for
            // another; every validator must reject a null hold ID by itself.
            HoldStateHelper.validateReserveUnapproved(null, false);
            fail("validateReserveUnapproved with null holdID should have thrown exception");
        }
        catch (Exception ex)
        {
        }

        try
        {
            HoldStateHelper.validateReserveUnapproved_SpecialCase_6_5(null);
            fail("validateReserveUnapproved_SpecialCase_6_5 with null holdID should have thrown exception");
        }
        catch (Exception ex)
        {
        }

        try
        {
            HoldStateHelper.validateReservePending(null, false);
            fail("validateReservePending with null holdID should have thrown exception");
        }
        catch (Exception ex)
        {
        }

        try
        {
            HoldStateHelper.validateReserveToBePulled(null, false);
            fail("validateReserveReadyToBePulled with null holdID should have thrown exception");
        }
        catch (Exception ex)
        {
        }

        try
        {
            HoldStateHelper.validateReserveReady(null, false);
            fail("validateReserveReady with null holdID should have thrown exception");
        }
        catch (Exception ex)
        {
        }

    }

    public void testAdd_TestReserve_Unapproved() throws Exception
    {
        implAdd_TestReserve_Unapproved(Association.SINGLE);
        implAdd_TestReserve_Unapproved(Association.MULTI);
    }

    /**
     * add unapproved reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Unapproved(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        TestReserve singleReserve = null;
        TestReserve[] reserveGroupWithOne = null;
        TestReserve[] reserveGroupWithMany = null;
        // The two groups get different group IDs, 997 and 998, so they stay separate groups even
        // though both are added in the same run.
        final long HOLD_GROUP_ID_1 = 997L;
        final long HOLD_GROUP_ID_2 = 998L;
        // The reserve window starts 7 days from now and ends at 14 days, so it spans 7 days and
        // lies wholly in the future.
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }

            // add an unapproved TestReserve manually
            singleReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START, RESERVE_END);
            // The single reserve and both groups all use the same copy and the same dates, so all
            // four unapproved reserves must be accepted on one copy together.
            setup.add(singleReserve, librarySite);

            // add a group containing one unapproved TestReserve
            reserveGroupWithOne = TestReserve.createUnapprovedGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many unapproved TestReserves
            reserveGroupWithMany = TestReserve.createUnapprovedGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            setup.add(reserveGroupWithMany, librarySite);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_Pending() throws Exception
    {
        implAdd_TestReserve_Pending(Association.SINGLE);
        implAdd_TestReserve_Pending(Association.MULTI);
    }

    /**
     * add pending reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Pending(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        TestReserve singleReserve = null;
        TestReserve[] reserveGroupWithOne = null;
        TestReserve[] reserveGroupWithMany = null;
        final long HOLD_GROUP_ID_1 = 997L;
        final long HOLD_GROUP_ID_2 = 998L;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a pending TestReserve manually
            singleReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
            // As in the unapproved case, all four pending reserves share one copy and one date
            // range and must all be accepted.
            setup.add(singleReserve, librarySite);

            // add a group containing one pending TestReserve
            reserveGroupWithOne = TestReserve.createPendingGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many pending TestReserves
            reserveGroupWithMany = TestReserve.createPendingGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            setup.add(reserveGroupWithMany, librarySite);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_ToBePulled() throws Exception
    {
        implAdd_TestReserve_ToBePulled(Association.SINGLE);
        implAdd_TestReserve_ToBePulled(Association.MULTI);
    }

    /**
     * add to-be-pulled reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_ToBePulled(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        TestReserve singleReserve = null;
        TestReserve[] reserveGroupWithOne = null;
        TestReserve[] reserveGroupWithMany = null;
        final long HOLD_GROUP_ID_1 = 997L;
        final long HOLD_GROUP_ID_2 = 998L;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a to be pulled TestReserve manually
            singleReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START, RESERVE_END);
            // As in the unapproved case, all four to-be-pulled reserves share one copy and one
            // date range and must all be accepted.
            setup.add(singleReserve, librarySite);

            // add a group containing one to be pulled TestReserve
            reserveGroupWithOne = TestReserve.createToBePulledGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many to be pulled TestReserves
            reserveGroupWithMany = TestReserve.createToBePulledGroup(patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            setup.add(reserveGroupWithMany, librarySite);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_Ready() throws Exception
    {
        implAdd_TestReserve_Ready(Association.SINGLE);
        implAdd_TestReserve_Ready(Association.MULTI);
    }

    /**
     * add ready-state reserves through setup.add(), singly and in groups
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // A second title with two copies supplies distinct copy IDs for the group of two ready
        // reserves.
        TestBibAndCopies bibCopies = TestBibAndCopies.create(2);
        TestPatron patron = TestPatron.getInstance();

        TestReserve singleReserve = null;
        TestReserve[] reserveGroupWithOne = null;
        TestReserve[] reserveGroupWithMany = null;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(bibCopies, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }

            // add a ready-state TestReserve manually
            singleReserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            setup.add(singleReserve, librarySite);

            // add a group containing one ready-state TestReserve
            Long[] copyIDs = new Long[1];
            // This is the same copy the single ready reserve above was placed on.
            copyIDs[0] = bibCopy.getCopyID();
            // Ready groups are built from IDs (patron, bib, copies) rather than from the test
            // objects.
            reserveGroupWithOne = TestReserve.createReadyGroup(patron.getPatronID(), bibCopy.getBibID(), copyIDs, RESERVE_START, RESERVE_END, 1);
            setup.add(reserveGroupWithOne, librarySite);

            // add a group containing many ready-state TestReserve
            copyIDs = new Long[2];
            for (int i = 0; i < 2; ++i)
            {
                copyIDs[i] = bibCopies.getCopyID(i);
            }

            reserveGroupWithMany = TestReserve.createReadyGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, RESERVE_START, RESERVE_END, 2);
            setup.add(reserveGroupWithMany, librarySite);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_Ready_SourceSiteMismatch() throws Exception
    {
        implAdd_TestReserve_Ready_SourceSiteMismatch(Association.SINGLE);
        implAdd_TestReserve_Ready_SourceSiteMismatch(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to add a ready TestReserve
     * at a site other than the one holding its copy
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready_SourceSiteMismatch(Association association) throws Exception
    {
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        TestReserve reserve;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            setup.add(bibCopy, librarySite1);
            setup.add(patron, librarySite1);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }


            reserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            try
            {
                // The copy and patron both live at site 1, so adding the ready reserve at site 2
                // differs from them only in the site.
                setup.add(reserve, librarySite2);
                fail("a mismatch in the source site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_DestinationSiteMismatch() throws Exception
    {
        implAdd_TestReserve_DestinationSiteMismatch(Association.SINGLE);
        implAdd_TestReserve_DestinationSiteMismatch(Association.MULTI);
    }

    /**
     * confirm that an exception is thrown if an attempt is made to add a TestReserve
     * at a site other than the patron's site
     * @throws Exception
     */
    private void implAdd_TestReserve_DestinationSiteMismatch(Association association) throws Exception
    {
        TestSiteLibrary librarySite1 = new TestSiteLibrary();
        TestSiteLibrary librarySite2 = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopy bibCopyOnHold = new TestBibAndCopy();

        TestPatron patron = TestPatron.getInstance();

        TestReserve unapprovedReserve = null;
        TestReserve pendingReserve = null;
        TestReserve toBePulledReserve = null;
        TestReserve readyReserve = null;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite1);
            setup.add(librarySite2);
            setup.add(bibCopy, librarySite1);
            setup.add(bibCopyOnHold, librarySite1);
            // The patron belongs to site 2 while both copies and every add below use site 1, so
            // each reserve targets a site other than the patron's.
            setup.add(patron, librarySite2);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }


            // confirm that a TestReserve cannot be created with a conflict in the destination site
            unapprovedReserve = TestReserve.createUnapproved(patron, bibCopy, RESERVE_START, RESERVE_END);
            try
            {
                // Unapproved, pending, to-be-pulled and ready reserves are each tried in turn, and
                // all must be rejected for the same site conflict.
                setup.add(unapprovedReserve, librarySite1);
                fail("a mismatch in the destination site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            pendingReserve = TestReserve.createPending(patron, bibCopy, RESERVE_START, RESERVE_END);
            try
            {
                setup.add(pendingReserve, librarySite1);
                fail("a mismatch in the destination site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            toBePulledReserve = TestReserve.createToBePulled(patron, bibCopy, RESERVE_START, RESERVE_END);
            try
            {
                setup.add(toBePulledReserve, librarySite1);
                fail("a mismatch in the destination site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }

            // confirm that a TestReserve cannot be created with a conflict in the destination site
            readyReserve = TestReserve.createReady(patron, bibCopyOnHold, RESERVE_START, RESERVE_END);
            try
            {
                setup.add(readyReserve, librarySite1);
                fail("a mismatch in the destination site should have thrown an exception");
            }
            catch (Exception ex)
            {
                // expected outcome
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserve_Ready_AutomaticallySetsCopyStatus() throws Exception
    {
        implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

    /**
     * add a reserve copy; confirm that the copy record has the correct status on it
     * @throws Exception
     */
    private void implAdd_TestReserve_Ready_AutomaticallySetsCopyStatus(Association association) throws Exception
    {
        TestSiteLibrary librarySite = new TestSiteLibrary();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        TestReserve reserve = null;
        final Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        try
        {
            setup.trackAdds();
            setup.add(librarySite);
            setup.add(bibCopy, librarySite);
            setup.add(patron, librarySite);

            /*
             * Create the optional SitePatron record (the MULTI case).
             */
            if (association == Association.MULTI)
            {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }

            Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            assertEquals("copy should be available", 0L, theCopy.getStatus());

            reserve = TestReserve.createReady(patron, bibCopy, RESERVE_START, RESERVE_END);
            setup.add(reserve, librarySite);

            // The copy is looked up again after the add so the check sees the status stored by the
            // add, not the instance read before it.
            theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // As with the hold copy, adding a ready reserve alone must move the copy from status 0
            // to 101.
            assertEquals("copy should be on hold", 101L, theCopy.getStatus());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // ============================================================================================================
    // TestReserveILL 
    // ============================================================================================================

    public void testAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus() throws Exception
    {
        implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(Association.SINGLE);
        implAdd_TestReserveILL_Ready_AutomaticallySetsCopyStatus(Association.MULTI);
    }

}
