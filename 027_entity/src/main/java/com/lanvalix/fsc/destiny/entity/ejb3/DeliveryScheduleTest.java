package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for DeliverySchedule rows keyed by (scheduleSiteID, shipToSiteID). Most rows checked here
 * are expected to appear and disappear through database triggers as sites are added and removed,
 * not through direct inserts.
 */
public final class DeliveryScheduleTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    private static EntityTestSetup setup = null;

    public DeliveryScheduleTest ( String name )
    {
        super( name );
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testCreate () throws Exception
    {
        Long siteID = setup.getSiteID();
        DeliverySchedule sched = null;
        try
        {
            // The same site ID is used as both schedule site and ship-to site.
            sched = DeliverySchedule.create( siteID, siteID );
            assertNotNull( "Should have a primaryKey", sched.getDeliverySchedulePK() );
            DeliverySchedule.findByPrimaryKey( sched.getDeliverySchedulePK() );
        }
        finally
        {
            // sched is still null if create threw, so the delete must not throw.
            EJBHelper.deleteNoThrow( sched );
        }
    }

    public void testUpdate () throws Exception
    {
        // create TestSite site1, site2 = library;
        // create TestSiteMedia media;
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        TestSiteMedia media = new TestSiteMedia();
        try
        {
            // Tracking starts before the first add, so removeAdds in finally removes media, site1
            // and site2.
            setup.trackAdds();
            // Adding the media site first relies on rows for (media, site1) and (media, site2)
            // being created with every day true.
            setup.add( media );
            setup.add( site1 );
            setup.add( site2 );
            //
            // DESIRED BEHAVIOR: When media site receives update that changes
            // the list of library site IDs, a trigger will automatically
            // set records from the DeliverySchedule table for ALL days. This
            // is the same behavior as when media site gets a new library site
            // added to use its searching functionality.
            //
            // TO TEST: media is currently set to search site1 AND site2 by
            // default. Find DeliverySchedule associated with 'site1', change
            // some days to false and verify. Find all records associated with
            // site2, verify defaults (all TRUE).
            DeliverySchedule sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media.getSiteID(), site1.getSiteID() ) );
            sched.setMonday( false );
            sched.setWednesday( false );
            // Only Monday, Wednesday and Friday are cleared; the other four days must still read
            // true after the reload.
            sched.setFriday( false );
            // save
            sched = EJBHelper.update(sched);
            // find by primaryKey and verify changes saved
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media.getSiteID(), site1.getSiteID() ) );
            // The row was reloaded by key, so these checks read stored values rather than the
            // edited object.
            assertFalse( sched.getMonday() );
            assertTrue( sched.getTuesday() );
            assertFalse( sched.getWednesday() );
            assertTrue( sched.getThursday() );
            assertFalse( sched.getFriday() );
            assertTrue( sched.getSaturday() );
            assertTrue( sched.getSunday() );
            // find by primaryKey and verify defaults
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media.getSiteID(), site2.getSiteID() ) );
            // The site2 row was never edited and must still hold the all-true defaults.
            assertTrue( sched.getMonday() );
            assertTrue( sched.getTuesday() );
            assertTrue( sched.getWednesday() );
            assertTrue( sched.getThursday() );
            assertTrue( sched.getFriday() );
            assertTrue( sched.getSaturday() );
            assertTrue( sched.getSunday() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTriggersOnConfigSiteForDeliverySchedule () throws Exception
    {
        TestSiteLibrary lib = new TestSiteLibrary();
        TestSiteMedia media1 = new TestSiteMedia();
        TestSiteMedia media2 = new TestSiteMedia();
        TestSiteAsset asset = new TestSiteAsset();

        String sql;
        try
        {
            // Tracking starts before the library is added, so removeAdds in finally covers every
            // site this test adds.
            DeliveryScheduleTest.setup.trackAdds();

            //
            // ADD LIBRARY - should get 0 default results in Schedule table
            //
            setup.add( lib );
            // This query counts only rows where all seven days are true. With no media site yet,
            // the library is the ship-to site of none.
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE shipToSiteID = " + lib.getSiteID() + " AND Monday = 1 AND Tuesday = 1 AND Wednesday = 1 AND Thursday = 1 AND Friday = 1 AND Saturday = 1 AND Sunday = 1";
            assertEquals( 0L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            //
            // ADD MEDIA SITE - library gets 1 default result, media site schedules 2
            //
            setup.add( media1 );
            // Same library query: adding media1 gives the library exactly one all-true row.
            assertEquals( 1L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media1.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + media1.getSiteID() + ")";
            // media1 schedules both the library and itself: 2 rows.
            assertEquals( 2L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            //
            // ADD ASSET - should get 3 default results in Schedule table
            //
            setup.add( asset );
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media1.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ")";
            // The asset becomes a third ship-to site under media1: lib, asset, media1 = 3.
            assertEquals( 3L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            sql = "SELECT count(*) FROM deliverySchedule WHERE ScheduleSiteID in (" + asset.getSiteID() + "," + lib.getSiteID() + ")";
            // Neither the asset nor the library appears as a schedule site; only media sites own
            // schedule rows.
            assertEquals( 0L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            //
            // ADD ANOTHER MEDIA SITE - all default (TRUE)
            // lib, media1 should get media2 added to their list of searchable media sites
            setup.add( media2 );
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media2.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ", " + media2.getSiteID() + ")";
            // The new media site gets a row for each of the four existing sites, itself included.
            assertEquals( 4L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
            // MEDIA SITE 1 should have media2 added in DeliverySchedule
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media1.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ", " + media2.getSiteID() + ")";
            // media1 also gains media2 as a ship-to site: 3 + 1 = 4.
            assertEquals( 4L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            //
            // REMOVE ASSET - 
            // all media sites should no longer have an entry for asset
            setup.remove( asset );
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE shipToSiteID = " + asset.getSiteID();
            // Removing a site deletes every row where it is the ship-to site, under every media
            // site.
            assertEquals( 0L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
            // MEDIA SITE 1 should have asset removed in DeliverySchedule
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media1.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ", " + media2.getSiteID() + ")";
            // media1 drops the asset: 4 - 1 = 3.
            assertEquals( 3L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
            // MEDIA SITE 2 should have asset removed in DeliverySchedule
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media2.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ", " + media2.getSiteID() + ")";
            assertEquals( 3L, DbUtil.getQueryCount( setup.getConnection(), sql ) );

            //
            // REMOVE MEDIA SITE 2 - 
            // all media sites should no longer have an entry for media site 2
            setup.remove( media2 );
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media2.getSiteID();
            // Removing a media site also deletes every row it schedules.
            assertEquals( 0L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
            // MEDIA SITE 1 should have media2 removed in DeliverySchedule
            sql = "SELECT COUNT(*) FROM DeliverySchedule WHERE scheduleSiteID = " + media1.getSiteID() + " AND shipToSiteID IN (" + lib.getSiteID() + ", " + asset.getSiteID() + ", " + media1.getSiteID() + ", " + media2.getSiteID() + ")";
            // media1 keeps only the library and itself: 3 - 1 = 2.
            assertEquals( 2L, DbUtil.getQueryCount( setup.getConnection(), sql ) );
        }
        finally
        {
            DeliveryScheduleTest.setup.removeAdds();
        }

    }

    public void testFindByPrimaryKey () throws Exception
    {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        TestSiteMedia media = new TestSiteMedia();
        try
        {
            setup.trackAdds();
            setup.add( media );
            setup.add( site1 );
            setup.add( site2 );
            // Since automated trigger should create and maintain
            // this table, we will test if a proper primaryKey search
            // is successful

            // initialize a temp DeliverySchedule object
            DeliverySchedule sched = null;
            try
            {
                // 8901503 is expected to match no site, so the lookup must throw FinderException;
                // reaching fail() means a row was found.
                sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( new Long( 8901503L ), site1.getSiteID() ) );
                fail( "Should not have found a record with an invalid SiteID" );
            }
            catch ( FinderException ex )
            {
            	// expected behavior
            }
            // find by primaryKey and verify DEFAULTS
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media.getSiteID(), site1.getSiteID() ) );
            // The first key part is the schedule (media) site and the second is the ship-to site.
            assertEquals( media.getSiteID(), sched.getScheduleSiteID() );
            assertEquals( site1.getSiteID(), sched.getShipToSiteID() );
            assertTrue( sched.getMonday() );
            assertTrue( sched.getTuesday() );
            assertTrue( sched.getWednesday() );
            assertTrue( sched.getThursday() );
            assertTrue( sched.getFriday() );
            assertTrue( sched.getSaturday() );
            assertTrue( sched.getSunday() );
            // find by primaryKey and verify DEFAULTS
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media.getSiteID(), site2.getSiteID() ) );
            assertEquals( media.getSiteID(), sched.getScheduleSiteID() );
            assertEquals( site2.getSiteID(), sched.getShipToSiteID() );
            assertTrue( sched.getMonday() );
            assertTrue( sched.getTuesday() );
            assertTrue( sched.getWednesday() );
            assertTrue( sched.getThursday() );
            assertTrue( sched.getFriday() );
            assertTrue( sched.getSaturday() );
            assertTrue( sched.getSunday() );
        }
        finally
        {
            setup.removeAdds();
        }
    }// end-method: testFindByPrimaryKey

    public void testGetSearchableMediaSites () throws Exception
    {
        // create two sites (site1, site2) and THREE MEDIA SITES (1,2,3)
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        TestSiteMedia media1 = new TestSiteMedia();
        TestSiteMedia media2 = new TestSiteMedia();
        TestSiteMedia media3 = new TestSiteMedia();
        try
        {
            setup.trackAdds();
            setup.add( site1 );
            // Only site1 and media1 exist at this point, so the single row (media1, site1) is the
            // one to clear.
            setup.add( media1 );
            // by default, media 1 should be listed in the DeliverySchedule
            // table as existing for site1 (letting site1 "search" media site
            // 1),
            // however we don't want to "search" it yet, so we should set the
            // values as FALSE, FALSE, FALSE...
            //
            DeliverySchedule sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media1.getSiteID(), site1.getSiteID() ) );
            // With all seven days false, media1 must drop out of the searchable list for site1.
            sched.setMonday( false );
            sched.setTuesday( false );
            sched.setWednesday( false );
            sched.setThursday( false );
            sched.setFriday( false );
            sched.setSaturday( false );
            sched.setSunday( false );
            // save
            sched = EJBHelper.update(sched);
            // now test to see if site1 can search for ANY media sites
            Collection sites = DeliverySchedule.findMediaSitesThatCanBeSearched( site1.getSiteID() );
            // site1's only media row has no day set, so nothing is searchable.
            assertEquals( "List should be empty", 0, sites.size() );
            // now create site2
            setup.add( site2 );
            // now create two new media sites (2, and 3)
            setup.add( media2 );
            setup.add( media3 );
            // retrieve that PK from DeliverySchedule, media 2 for site1
            // Update Monday to TRUE, so media 2 can be searched
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media2.getSiteID(), site1.getSiteID() ) );
            sched.setMonday( true );
            // save changes
            sched = EJBHelper.update(sched);

            // retrieve that PK from DeliverySchedule, media 3 for site1
            // Update Tuesday to TRUE, so media 3 can be searched
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media3.getSiteID(), site1.getSiteID() ) );
            sched.setTuesday( true );
            // save changes
            sched = EJBHelper.update(sched);
            // now we should get a media collection of size 2, which should
            // contain media 2 and media 3;
            sites = null;
            sites = DeliverySchedule.findMediaSitesThatCanBeSearched( site1.getSiteID() );
            // Only media2 and media3 are expected; media1 stays out because all its days are
            // false.
            assertEquals( "should find 2 media sites", 2, sites.size() );

            List siteIDs = new ArrayList();
            // The finder returns a raw Collection, so each element is cast, and its scheduleSiteID
            // names the media site.
            for ( Object element0 : sites )
            {
                DeliverySchedule elem = (DeliverySchedule) element0;
                siteIDs.add( elem.getScheduleSiteID() );
            }
            assertTrue( siteIDs.contains( media2.getSiteID() ) );
            assertTrue( siteIDs.contains( media3.getSiteID() ) );

            // set media1 to be searchable
            sched = DeliverySchedule.findByPrimaryKey( new DeliverySchedulePK( media1.getSiteID(), site1.getSiteID() ) );
            sched.setMonday( true );
            // save
            sched = EJBHelper.update(sched);
            // now set all of the DeliverySchedule search days to FALSE
            // so site1 cannot search any media sites
            DbUtil.executeUpdate( setup.getConnection(), "UPDATE deliveryschedule set monday=0, tuesday=0, wednesday=0, thursday=0, friday=0, saturday=0, sunday=0" );
            // now site1 should not search ANY media sites
            sites = DeliverySchedule.findMediaSitesThatCanBeSearched( site1.getSiteID() );
            // The UPDATE above has no WHERE clause and clears all seven days on every
            // DeliverySchedule row, including media1's Monday, so no media site may be returned.
            assertEquals( "List should be empty", 0, sites.size() );
        }
        finally
        {
            setup.removeAdds();
        }
    }// end-method: testGetSearchableMediaSites

    public static void main( String[] args ) throws Exception
    {
        String[] testCaseName =
            { DeliveryScheduleTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite ()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        newSuite.addTest( new DeliveryScheduleTest( "testCreate" ));
        // testCreate is already added, so the count is 1 and getSpecificTestMethods replaces the
        // suite only when test_type is set.
        if ( ( testType != null ) || newSuite == null || newSuite.countTestCases() < 1 )
            newSuite = getSpecificTestMethods( DeliveryScheduleTest.class );
        setup = new EntityTestSetup( newSuite );
        return setup;
    }

}
