/*
 * Exercises the static factory methods of the Audit entity against a live database, one JUnit test
 * per kind of audit row: check-ins, check-outs, renewals, due-date changes, holds, copy removal
 * and addition, fines, consumables, inventory actions, site settings and help tickets. Nearly
 * every test runs in the same order: setup.trackAdds() starts recording fixtures, setup.add()
 * inserts test patrons, bibs, copies, sites or fines, an Audit factory is called, and then either
 * the returned entity is asserted or an AuditVO of expected values is passed to
 * AuditTestHelper.validateAudit. Each test ends with setup.removeAdds() in a finally block. The
 * shared EntityTestSetup sits in a static field that only suite() assigns, so the tests must run
 * through that suite. tearDown also deletes every Fine row and all audit and archive records, so
 * no test sees another test's audits.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AuditCopyRemovedValue;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicket;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicketHistory;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the Audit entity.
 */
public final class AuditTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * JUnit 3 constructor: the name passed in selects the single test method this instance runs
     * when the suite executes it.
     */
    public AuditTest(String name) {
        super(name);
    }

    /**
     * Shared fixture for every test. It supplies the site ID, the JDBC connection and tracked
     * inserts. It stays null until suite() wraps the chosen tests in a new EntityTestSetup, so a
     * test method invoked any other way fails on its first setup call.
     */
    private static EntityTestSetup setup = null;

    /**
     * A reusable convenience constant.
     */
    private static final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek( true );

    /**
     * Does nothing, but is supplied for symmetry
     */
    @Override
    public void setUp( ) throws Exception {
        super.setUp();
    }

    /**
     * Clean up fines and audit records at the end of each test
     *
     * @throws Exception
     *             if there are errors cleaning up or is thrown from setup
     */
    @Override
    public void tearDown( ) throws Exception {
        // Fines are deleted with raw SQL instead of through tracked removal.
        // testCreateAuditCopyRemoved_LargeCurrencyValues gets a fine only as an ID returned by
        // TestCopyHelper.makeCopyLostAndCreateFine and never registers it with setup, so this
        // statement is what clears such rows before the next test.
        DbUtil.executeUpdate( setup.getConnection(), "DELETE FROM Fine" );
        // Audit factories write rows that setup never tracks, so this call is the only cleanup for
        // most of the audits created below. Without it, tests that count rows, such as
        // testFindAll, or look up audits by value would see leftovers from earlier tests.
        EntityTestSetup.removeAllAuditAndArchiveRecords();
        super.tearDown();
    }

    /**
     * Verifies creating a check in audit for conversion from an audit value.
     *
     * @throws Exception
     *             if there's an error creating the audit or if an exception
     *             is thrown from setup
     */
    public void testCreateAuditCheckInForConversion( ) throws Exception {

        // The fixtures only provide real patron, bib, copy and circulation-type IDs for the value
        // object. The conversion factory builds the audit from the value object and does not load
        // these entities itself.
        TestPatron tp = TestPatron.getInstance();
        TestBibAndCopy tbc = new TestBibAndCopy();

        try {
            setup.trackAdds();
            setup.add( tp );
            setup.add( tbc );
            // EJBHelper.getVO returns an empty AuditVO that serves as the source record for the
            // conversion. The due date is set to yesterday, which differs from the creation time,
            // so the assertion at the end shows the due date was copied over and not taken from
            // another field.
            AuditVO ahv = (AuditVO) EJBHelper.getVO( AuditVO.class );
            ahv.setBibID( tbc.getBibID() );
            ahv.setCircTypeID( tbc.getCircTypeID() );
            ahv.setCollectionType( 0 );
            ahv.setCopyID( tbc.getCopyID() );
            ahv.setCopyStatus( new Long( 100L ) );
            ahv.setCreated( TimestampHelper.getNow() );
            ahv.setPatronID( tp.getPatronID() );
            ahv.setPatronTypeID( tp.getPatronTypeID() );
            ahv.setDateDue( TimestampHelper.getYesterday( true ) );

            // The second argument becomes the transaction modifier: the assertions expect
            // TRANS_CHECKIN as the type and 2 as the modifier, and every other checked field is
            // expected to equal the matching field of ahv.
            Audit ah = Audit.createAuditCheckInForConversion( ahv, 2 );

            assertEquals( AuditSpecs.TRANS_CHECKIN, ah.getTransType() );
            assertEquals( 2, ah.getTransModifier() );
            assertEquals( ahv.getCircTypeID(), ah.getCircTypeID() );
            assertEquals( ahv.getCollectionType(), ah.getCollectionType() );
            assertEquals( ahv.getCopyID(), ah.getCopyID() );
            assertEquals( new Long( 100L ), ah.getCopyStatus() );
            assertEquals( ahv.getCreated(), ah.getCreated() );
            assertEquals( ahv.getPatronID(), ah.getPatronID() );
            assertEquals( ahv.getPatronTypeID(), ah.getPatronTypeID() );
            // The expected value is a second call to getYesterday(true) instead of
            // ahv.getDateDue(), so the assertion relies on the two calls returning equal
            // Timestamps.
            assertEquals( TimestampHelper.getYesterday( true ), ah.getDateDue() );

        } finally {
            // removeAdds deletes the patron and bib/copy fixtures. The audit itself is left to
            // tearDown's audit cleanup.
            setup.removeAdds();
        }
    }

    public void testCreateAuditCheckoutToPatron_LooksAtCopyArchive( ) throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // AuditHelper is looked up as an EJB because it provides the copy-archive creation used
        // below, which the Audit entity's static factories do not offer.
        AuditHelper ah = (AuditHelper) EJBFactory.lookup( AuditHelperBean.class );
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // The returned ID names a copy-archive row, not a Copy row, and it becomes the audit's
            // CopyID below. The factory therefore has to accept a copy ID that has no live copy
            // behind it. The two strings and the false flag are fixed inputs passed straight
            // through to the archive row.
            Long copyArchiveID = ah.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), "T 1", "FIC DAN", false );

            // Execute the method under test
            AuditVO inValue = (AuditVO) EJBHelper.getVO( AuditVO.class );
            inValue.setSiteID( setup.getSiteID() );
            inValue.setCopyID( copyArchiveID );
            inValue.setCopyStatus( new Long( 0L ) );
            inValue.setPatronEmpowered( true );
            inValue.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            inValue.setCreated( now );
            // createAuditCheckOut(AuditVO) is the value-object overload. The expectation below
            // shows it stores TRANS_CHECKOUT with modifier 0 and keeps the empowered flag,
            // originator and copy status given on inValue.
            Audit.createAuditCheckOut( inValue );

            // Validate
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 0 );
            v.setCopyID( copyArchiveID );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            // validateAudit gets the raw connection and the expected value. It is what fails the
            // test when no matching audit row was written.
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests the creation of an Audit for a DCPI click through.
     *
     * @throws Exception
     */
    public void testCreateAuditForDCPIClickThrough( ) throws Exception {

        try {
            setup.trackAdds();

            TestBib b1 = new TestBib();
            setup.add( b1 );
            // The creation time is three days in the past, so the assertion on getCreated shows
            // the factory stores the timestamp it is given instead of the current time.
            Timestamp tp = TimestampHelper.addDaysToNow( -3 );// 3 days ago

            // Arguments in order: the value read back by getDcpiRole (2), the value read back by
            // getSearchOrigin (0), the bib, the creation time and the site. The audit is then
            // reloaded by primary key so the assertions read stored values.
            Audit a = Audit.createAuditForDCPIClickThrough( 2, 0, b1.getBibID(), tp, setup.getSiteID() );

            Audit b = Audit.findByPrimaryKey( a.getAuditID() );

            assertEquals( 2, b.getDcpiRole().intValue() );
            assertEquals( 0, b.getSearchOrigin().intValue() );
            assertEquals( b1.getBibID(), b.getBibID() );
            assertEquals( tp, b.getCreated() );

        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditRenew_LooksAtCopyArchive( ) throws Exception {
        // This test never calls trackAdds. The finally block removes only the audit itself, and
        // removeNoThrow is handed a, which is still null if the factory threw before returning.
        AuditHelper ah = (AuditHelper) EJBFactory.lookup( AuditHelperBean.class );
        Audit a = null;

        try {
            Long copyArchiveID = ah.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), "T 1", "FIC DAN", false );

            AuditVO inValue = (AuditVO) EJBHelper.getVO( AuditVO.class );
            inValue.setSiteID( setup.getSiteID() );
            inValue.setCopyID( copyArchiveID );
            inValue.setCopyStatus( new Long( 100L ) );
            inValue.setPatronEmpowered( false );
            inValue.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            inValue.setCreated( TimestampHelper.getNow() );
            // The renew overload takes the whole value object and is expected to write
            // TRANS_CHECKOUT with modifier 2, as the expectation below states. The assertNotNull
            // reports a missing entity with a clearer message than validateAudit would give.
            a = Audit.createAuditRenewCheckOut( inValue );
            assertNotNull( "Audit should not be null", a );

            // this will blow up if no audit was created
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( setup.getSiteID() );
            v.setCreated( inValue.getCreated() );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 2 );
            // Bib, circulation type, patron type and patron are pinned to null. For an
            // archive-only copy the factory is expected to leave these columns empty and not fill
            // them in from any other source.
            v.setBibID( null );
            v.setCopyID( copyArchiveID );
            v.setCircTypeID( null );
            v.setPatronTypeID( null );
            v.setPatronID( null );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( false );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            // The connection comes straight from setup here, while the other tests cache it in a
            // local first; both refer to the same fixture connection.
            AuditTestHelper.validateAudit( setup.getConnection(), v );
        } finally {
            EJBHelper.removeNoThrow( a );
        }
    }

    public void testCreateAuditInLibraryCheckOut_LooksAtCopyArchive( ) throws Exception {

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            AuditHelper helper = (AuditHelper) EJBFactory.lookup( AuditHelperBean.class );
            // Same archive fixture as the two tests above. The fixed strings mean all three tests
            // work with the same archive inputs, which findOrCreate can resolve to an existing row
            // or a new one.
            Long copyArchiveID = helper.findOrCreateCopyArchiveForCopyThatDoesNotExistInTheRealCopyTable( setup.getSiteID(), "T 1", "FIC DAN", false );

            AuditVO inValue = (AuditVO) EJBHelper.getVO( AuditVO.class );
            inValue.setSiteID( siteID );
            inValue.setCopyID( copyArchiveID );
            inValue.setCopyStatus( new Long( 0L ) );
            inValue.setPatronEmpowered( true );
            inValue.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            inValue.setCreated( now );
            // In-library checkout from a value object is expected to differ from the plain
            // checkout overload only in its modifier: the expectation below uses 1 where
            // testCreateAuditCheckoutToPatron_LooksAtCopyArchive uses 0.
            Audit.createAuditInLibraryCheckOut( inValue );

            // this will blow up if no audit was created
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 1 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            v.setCopyID( copyArchiveID );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditRenewToPatron( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        // Due date for the checkout: the current time plus seven days, passed to the checkout
        // helper together with now.
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // The copy is checked out first so that the Copy loaded below holds the patron and due
            // date the renew audit copies into its row. Without the checkout the patron columns in
            // the expectation would not match.
            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );
            // The lookup only asserts that the patron row exists in the database before the audit
            // is made.
            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            assertNotNull( "should have patron", p );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Arguments: the checked-out copy, copy status 100, the empowered flag, the creation
            // time and the site administrator as originator. The status and the flag reappear
            // unchanged in the expectation.
            Audit.createAuditRenewCheckOut(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 2 );
            // expectBibCopyStuff and expectPatronStuff fill the bib, copy, circulation and patron
            // columns from the fixtures, so only the renewal-specific fields are set by hand
            // afterwards.
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            // The expected due date is read back from the Copy entity instead of using
            // tsOneWeekFromNow, so the comparison uses whatever value the checkout helper actually
            // stored.
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditRenewToTeacher( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );
            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            assertNotNull( "should have patron", p );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Same inputs and checkout as the patron renewal, but this factory is expected to
            // record modifier 18 instead of 2. Every other expected field matches
            // testCreateAuditRenewToPatron.
            Audit.createAuditRenewToTeacherCheckOut(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 18 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditRenewToLocation( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestLocation location = TestLocation.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( location );
            setup.add( asset );

            // The asset is checked out to a location instead of a patron, so the expected row
            // carries a checkout location ID and no patron columns.
            TestCircHelper.checkOutItemToLocation( asset.getCopyID(), location.getLocationID(), tsOneWeekFromNow, now );
            Location loc = Location.findByPrimaryKey( location.getLocationID() );
            assertNotNull( "should have location", loc );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            // The same generic renew factory used for patrons is called here. The expectation
            // shows it takes the checkout location from the Copy's current state without being
            // told it.
            Audit.createAuditRenewCheckOut(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 2 );
            // expectAssetBibCopyStuff is the asset counterpart of expectBibCopyStuff and fills the
            // bib and copy columns from the asset fixture.
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCheckoutLocationID( location.getLocationID() );
            v.setCopyStatus( new Long( 100L ) );
            // Asset audits also carry the item's condition, taken from the fixture's own asset
            // value, and asset template ID 1, neither of which appears in library-copy audits.
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            v.setAssetTemplateID( new Long( 1L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditRenewToDepartment( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( dept );
            setup.add( asset );

            // Department checkouts are identified by the site-department join ID. That ID is what
            // the expected row stores as its checkout department.
            TestCircHelper.checkOutItemToDepartment( asset.getCopyID(), dept.getSiteDeptID(), tsOneWeekFromNow, now );
            // The join entity is loaded only to supply the expected checkout department ID at the
            // end of the test.
            SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey( dept.getSiteDeptID() );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            Audit.createAuditRenewCheckOut(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 2 );
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCheckoutSiteDeptID( sdj.getSiteDeptID() );
            v.setCopyStatus( new Long( 100L ) );
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            v.setAssetTemplateID( new Long( 1L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that a renew check in audit is created with the given due date.
     *
     * @throws Exception
     *             if audit could not be validated or if an exception is thrown
     *             from setup
     */
    public void testCreateAuditRenewCheckIn( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // The last argument is a due date of a week ago, while the copy's real due date is a
            // week ahead. The expectation uses the week-ago date, showing that the renew check-in
            // records the due date it is passed and not the copy's own.
            Audit.createAuditRenewCheckIn(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    TimestampHelper.gimmeAWeekAgo( true )
                    );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKIN );
            // Renew check-in shares modifier 2 with renew check-out; only the transaction type,
            // TRANS_CHECKIN, tells them apart.
            v.setTransModifier( 2 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( TimestampHelper.gimmeAWeekAgo( true ) );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked out to
     * a requesting patron.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckoutToPatron( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // The two-argument checkOutCopy is used, so the checkout helper picks the due date.
            // The expectation reads it back from the Copy below.
            TestCircHelper.checkOutCopy( bibCopy, patron );
            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            assertNotNull( "should have patron", p );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Copy status 0 and the final argument 0 are passed. The 0 in the last position
            // appears as the expected modifier, as does the last argument of the check-in factory
            // in the consumable test.
            Audit.createAuditCheckOut(
                    c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    0 );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 0 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test Check Out To Teacher Audit
     *
     * @throws Exception
     */
    public void testCreateAuditCheckoutToTeacher( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // This patron instance is created with the true flag, and the textbook copy is then
        // checked out to the patron's default class section instead of to the patron directly.
        TestPatron patron = TestPatron.getInstance( true );
        TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // The default class section is looked up from the patron's site and patron ID after
            // the patron is inserted, because it needs the patron's ID.
            Long tcsID = TestTextbookClassSection.getDefaultTextbookClassSectionID( patron.getSiteID(), patron.getPatronID() );
            TestCircHelper.checkOutCopyToClass( bibCopy, patron, tcsID  );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            assertNotNull( "should have patron", p );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Teacher checkout is expected to write modifier 16. The textbook columns are filled
            // by expectTextbookBibCopyStuff instead of the library-copy helper.
            Audit.createAuditCheckOutToTeacher(  c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 16 );
            AuditTestHelper.expectTextbookBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked in from
     * a patron.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckinFromPatron( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance(); // create a patron
        // The patron type is set to setup's student type before insertion, so expectPatronStuff
        // copies that type into the expectation.
        patron.setPatronTypeID( setup.getPatronTypeStudent() );
        TestBibAndCopy bibCopy = new TestBibAndCopy(); // create a bib & copy
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // The last two arguments are null and 0. The 0 shows up as the expected modifier, and
            // the expected due date is the checkout's week-ahead date, so the check-in audit
            // records the due date that was outstanding.
            Audit.createAuditCheckIn(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    null, 0 );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKIN );
            v.setTransModifier( 0 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( tsOneWeekFromNow );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a consumable is checked
     * in from a patron.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckinFromPatronForConsumable( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );
        try {
            setup.trackAdds();

            TestPatron patron = TestPatron.getInstance(); // create a patron
            patron.setPatronTypeID( setup.getPatronTypeStudent() );
            setup.add( patron );

            // The consumable classification is added before its ID is read for the textbook bib,
            // so the bib points at an existing classification row.
            TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
            tic.setConsumable( true );
            setup.add( tic );

            TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();
            bibCopy.setBarcode( null ); //consumables should not have a barcode
            bibCopy.getTestBib().setTextbookInstructionalClassificationID( tic.getTextbookInstructionalClassificationID() );
            setup.add( bibCopy );// create a bib & copy
            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // 67108864 is passed as the final argument and expected back unchanged as the
            // modifier. The test compares it and does not interpret it.
            Audit.createAuditCheckIn(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    null, 67108864 );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKIN );
            v.setTransModifier( 67108864 );
            // Textbook columns come from expectTextbookBibCopyStuff because the fixture is a
            // textbook bib and copy.
            AuditTestHelper.expectTextbookBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( tsOneWeekFromNow );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );
            // A consumable textbook check-in is expected to store asset condition 0, a column the
            // library-copy check-in test leaves unset.
            v.setAssetCondition( 0 );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked in from
     * a requesting location.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckinFromLocation( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestLocation location = TestLocation.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();

        Timestamp now = TimestampHelper.getNow();
        Timestamp tsDateDue = TimestampHelper.getNextWeek( true );

        try {
            setup.trackAdds();
            setup.add( location );
            setup.add( asset );

            // The location is loaded so that its stored ID can go into the expectation as the
            // checkout location.
            Location tl = Location.findByPrimaryKey( location.getLocationID() );

            // The expected due date later in the test is tsDateDue, the next-week value given to
            // this checkout.
            TestCircHelper.checkOutItemToLocation( asset.getCopyID(), location.getLocationID(), now, tsDateDue );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            // The generic check-in factory is used for an asset. It takes the location from the
            // checked-out copy and expects modifier 0, as with a patron check-in.
            Audit.createAuditCheckIn(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    null, 0 );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKIN );
            v.setTransModifier( 0 );
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( tsDateDue );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // A location check-in keeps the location as CheckoutLocationID with no patron columns,
            // plus the item condition and template ID that only asset audits carry.
            v.setCheckoutLocationID( tl.getLocationID() );
            v.setCopyStatus( new Long( 100L ) );
            v.setAssetTemplateID( new Long( 1L ) );
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked in from
     * a requesting department.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckinFromDepartment( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();

        Timestamp now = TimestampHelper.getNow();
        Timestamp tsDateDue = TimestampHelper.getNextWeek( true );

        try {
            setup.trackAdds();
            setup.add( dept );
            setup.add( asset );

            // The department checkout is what puts the site-department join ID on the copy, and
            // the check-in audit copies it into CheckoutSiteDeptID.
            TestCircHelper.checkOutItemToDepartment( asset.getCopyID(), dept.getSiteDeptID(), now, tsDateDue );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            Audit.createAuditCheckIn(
                    c,
                    100L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    null, 0 );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKIN );
            v.setTransModifier( 0 );
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( tsDateDue );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // The expected department is taken straight from the fixture's site-department ID,
            // without the join-entity lookup the renew-to-department test performs.
            v.setCheckoutSiteDeptID( dept.getSiteDeptID() );
            v.setAssetTemplateID( new Long( 1L ) );
            v.setCopyStatus( new Long( 100L ) );
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked out
     * in-library.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditInLibraryCheckOut( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // No patron is created: the in-library checkout below is given only the copy, and the
        // expectation sets no patron columns.
        TestBibAndCopy bibCopy = new TestBibAndCopy(); // create a bib & copy

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            setup.add( bibCopy );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // The copy was never checked out, yet the expected due date is still read from the
            // Copy, so the audit must store whatever due date the copy holds.
            Audit.createAuditInLibraryCheckOut(
                    c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            // Modifier 1 is the in-library value, the same one the value-object overload is
            // expected to write in the archive test above.
            v.setTransModifier( 1 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a textbook copy is
     * checked out to a requesting patron.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckOutTextbookToPatron( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance(); // create a patron
        TestLocation location = TestLocation.getInstance();
        TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy(); // create a bib & copy
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( location );
            // The location is added first and its ID is assigned to the textbook copy before the
            // copy is inserted. That ID is expected in the audit's LocationID column, not in
            // CheckoutLocationID.
            bibCopy.setLocationID( location.getLocationID() );
            setup.add( patron );
            setup.add( bibCopy );

            TestCircHelper.checkOutCopy( bibCopy, patron );
            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            assertNotNull( "should have patron", p );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            Audit.createAuditCheckOut(
                    c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    0 );

            // this will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 0 );
            AuditTestHelper.expectTextbookBibCopyStuff( v, bibCopy );
            AuditTestHelper.expectPatronStuff( v, patron );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // This is the only expectation that sets LocationID. It comes from the copy's own
            // location assigned before insertion.
            v.setLocationID( location.getLocationID() );
            v.setCopyStatus( new Long( 0L ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked out to
     * an Asset Location
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckOutToLocation( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestLocation location = TestLocation.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( location );
            setup.add( asset );

            // The overload without dates is used, so the expected due date is read back from the
            // Copy after the checkout.
            TestCircHelper.checkOutItemToLocation( asset.getCopyID(), location.getLocationID() );
            Location tl = Location.findByPrimaryKey( location.getLocationID() );
            assertNotNull( "should have location", tl );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            // The generic checkout factory derives the location checkout from the copy. The
            // expectation adds the checkout location, template ID 1 and the item condition to the
            // asset columns.
            Audit.createAuditCheckOut(
                    c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    0 );

            // this following will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 0 );
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setAssetTemplateID( new Long( 1L ) );
            v.setCheckoutLocationID( location.getLocationID() );
            v.setCopyStatus( new Long( 0L ) );
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy is checked out to
     * an Asset Department
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditCheckOutToDepartment( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestDepartment dept = TestDepartment.getInstance();
        TestAssetAndItem asset = new TestAssetAndItem();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( dept );
            setup.add( asset );

            // Department checkout without dates. The join lookup that follows asserts the
            // site-department row exists before the audit is made.
            TestCircHelper.checkOutItemToDepartment( asset.getCopyID(), dept.getSiteDeptID() );
            SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey( dept.getSiteDeptID() );
            assertNotNull( "should have site dept join", sdj );

            Copy c = Copy.findByPrimaryKey( asset.getCopyID() );
            Audit.createAuditCheckOut(
                    c,
                    0L,
                    true,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    0 );

            // this following will blow up if no audit was created.
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_CHECKOUT );
            v.setTransModifier( 0 );
            AuditTestHelper.expectAssetBibCopyStuff( v, asset );
            v.setDateDue( c.getDateDue() );
            v.setPatronEmpowered( true );
            v.setAssetTemplateID( new Long( 1L ) );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCheckoutSiteDeptID( dept.getSiteDeptID() );
            v.setCopyStatus( new Long( 0L ) );
            v.setAssetCondition( new Integer( asset.item.getCopyAssetValue().getCondition() ) );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy has change due
     * date.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditChangeDueDate( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        // create a bib & copy
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        Timestamp now = TimestampHelper.getNow();

        // Two due dates are derived from one now value: seven days ahead for the original checkout
        // and fourteen days ahead for the changed due date.
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );
        Timestamp tsTwoWeeksFromNow = TimestampHelper.addDays( now, 14 );

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // The due date is changed on the Copy entity before the audit call. The audit is
            // expected to record this two-week date, not the one-week date of the original
            // checkout.
            c.setDateDue( tsTwoWeeksFromNow );
            // This factory takes only the copy, the time and the originator. It has no empowered
            // flag, which is why the expectation below never sets one.
            Audit.createAuditChangeDueDate( c, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setCopyStatus( new Long( 100L ) );
            v.setTransType( AuditSpecs.TRANS_DUE_DATE_CHANGED );
            v.setTransModifier( 0 );
            AuditTestHelper.expectBibCopyStuff( v, bibCopy );
            // Patron type, patron and collection type are set by hand instead of through
            // expectPatronStuff. The expected copy status is 100, the same value the checked-out
            // copies use elsewhere in this class.
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setDateDue( tsTwoWeeksFromNow );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a title on hold is
     * assigned.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditHoldAssignedTitle( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // A ready title hold that expires next week is inserted for the patron and bib.
            // NEXT_WEEK is computed once when the class loads, so every test that uses it shares
            // the same timestamp.
            TestHoldTitle hold = TestHoldTitle.createReady( patron, bibCopy ).andSetDateExpire( NEXT_WEEK );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            // The null in the copy position makes this a title-level hold audit. The expected row
            // has a bib but no copy or circulation type, with type TRANS_HOLD_PLACED and modifier
            // 8.
            Audit.createAuditHoldAssigned( siteID, p, bm, null, now, true, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 8 );
            v.setBibID( bibCopy.getBibID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created when a reserve is assigned.
     *
     * @throws Exception
     */
    public void testCreateAuditReserve( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            TestHoldTitle hold = TestHoldTitle.createReady( patron, bibCopy ).andSetDateExpire( NEXT_WEEK );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            // Reserve assignment uses the same TRANS_HOLD_PLACED type as a hold and takes no copy.
            // It is expected with modifier 0 where the assigned title hold has 8.
            Audit.createAuditReserveAssigned( siteID, p, bm, now, true, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 0 );
            v.setBibID( bibCopy.getBibID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a copy on hold is
     * assigned.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditHoldAssignedCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestHoldCopy hold = null;
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            hold = TestHoldCopy.createReady( patron, bibCopy );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Passing the Copy adds copy ID and circulation type to the expected row. The modifier
            // stays 8, as in the title-level case.
            Audit.createAuditHoldAssigned( siteID, p, bm, c, now, true, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 8 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a hold is placed in the
     * undefined state.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditHoldUndefinedCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        // create a bib & copy
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestHoldCopy hold = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            hold = TestHoldCopy.createReady( patron, bibCopy );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Undefined holds take the same arguments as assigned holds. The expectation differs
            // from testCreateAuditHoldAssignedCopy only in modifier 0 instead of 8.
            Audit.createAuditHoldUndefined( siteID, p, bm, c, now, true, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 0 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a hold is placed in the
     * undefined state. i.e. validated through the createAuditHoldUndefined(
     * final AuditVO inValue ) method
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditHoldUndefinedCopy_UsingValue( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        // create a bib & copy
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestHoldCopy hold = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            hold = TestHoldCopy.createReady( patron, bibCopy );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            // The value-object overload gets the same IDs the entity overload reads from Patron,
            // BibMaster and Copy. Collection type is set neither here nor in the expectation
            // below.
            AuditVO av = (AuditVO) EJBHelper.getVO( AuditVO.class );
            av.setSiteID( siteID );
            av.setPatronID( p.getPatronID() );
            av.setBibID( bm.getBibID() );
            av.setCopyID( c.getCopyID() );
            av.setCircTypeID( bibCopy.getCircTypeID() );
            av.setPatronTypeID( patron.getPatronTypeID() );
            av.setCreated( now );
            av.setPatronEmpowered( true );
            av.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // The value-object overload is expected to produce TRANS_HOLD_PLACED with modifier 0,
            // the same as the entity overload in the test above.
            Audit.createAuditHoldUndefined( av );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 0 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This method tests that an audit is created when a hold is revived.
     *
     * @throws Exception
     *             if an exception is thrown from the audit setup or the
     *             validation fails
     */
    public void testCreateAuditHoldRevivedCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        // create a bib & copy
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestHoldCopy hold = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            hold = TestHoldCopy.createReady( patron, bibCopy );
            setup.add( hold );

            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            BibMaster bm = BibMaster.findByPrimaryKey( bibCopy.getBibID() );
            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // Revived holds take the same argument list as assigned and undefined holds. Only the
            // expected modifier, 4, distinguishes them.
            Audit.createAuditHoldRevived( siteID, p, bm, c, now, true, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_HOLD_PLACED );
            v.setTransModifier( 4 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setPatronEmpowered( true );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created properly for a copy that is weeded. This
     * time the copy has no last circ object.
     *
     * @throws Exception
     *             if the audit is not created
     */
    public void testCreateAuditCopyRemovedWeeded( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBibAndCopy bibCopy = new TestBibAndCopy();

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( bibCopy );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            // The two integers come back twice. 0 and 1 become the AuditCopyRemoved remove type
            // and remove modifier, and the 1 also becomes the Audit's own transaction modifier.
            // The transferred, lost and shelf-eBook tests follow the same pattern: 1 and 8 give
            // modifier 8, 0 and 5 give 5, and 0 and 0 give 0.
            Audit audit = Audit.createAuditCopyRemoved( c, 0, 1, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            v.setTransModifier( 1 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setCollectionType( 0 );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // The copy was never circulated, so no patron or due date is expected and the copy
            // status is 0.
            v.setCopyStatus( new Long( 0L ) );

            // The companion record is keyed by the new audit's ID. For a copy that was available,
            // the status string only names that prior state followed by the removal action.
            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 0 );
            acrValue.setRemoveModifier( 1 );
            acrValue.setStatusString( "Was Available -- Weeded" );

            // Both the Audit row and its AuditCopyRemoved companion must match; either validation
            // failing fails the test.
            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * test for createAuditCopyAdded
     *
     * @throws Exception
     */
    public void testCreateAuditCopyAdded( ) throws Exception {

        Connection conn = setup.getConnection();
        TestTextbookBibAndCopy bibCopy = new TestTextbookBibAndCopy();

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( bibCopy );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            // Only the copy and the time are given; the two trailing arguments are null. The count
            // query below checks the row's columns directly against the Copy entity.
            Audit audit = Audit.createAuditCopyAdded( c, now, null, null );

            //We aren't loading the object so to be sure this audit is complete and correct I test that by counting
            long count = DbUtil.getQueryCount( conn, "SELECT COUNT(*) FROM Audit WHERE AuditID=" + audit.getAuditID()
                    + " AND TransType=" + 7
                    + " AND TransModifier=" + 0
                    + " AND Created=" + TimestampHelper.makeLiteralForDatabase( now )
                    + " AND CopyID=" + c.getCopyID()
                    + " AND BibID=" + c.getBibID()
                    + " AND SiteID=" + c.getSiteID() );

            // Exactly one row must match every condition in the query, so any single wrong column
            // gives a count of 0. The query hard-codes transaction type 7 and modifier 0 instead
            // of using AuditSpecs constants.
            assertEquals( "copy added audit", 1L, count );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created properly for a copy that is transferred.
     *
     * @throws Exception
     *             if the audit is not created
     */
    public void testCreateAuditCopyRemovedTransferred( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBibAndCopy bibCopy = new TestBibAndCopy();

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( bibCopy );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            // Remove type 1 with remove modifier 8 is expected to produce the Transferred wording
            // in the status string and modifier 8 on the Audit row.
            Audit audit = Audit.createAuditCopyRemoved(
                    c,
                    1,
                    8,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );

            v.setTransModifier( 8 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setCollectionType( 0 );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );

            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 1 );
            acrValue.setRemoveModifier( 8 );
            acrValue.setStatusString( "Was Available -- Transferred" );

            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created properly for a copy marked as weeded that
     * is checked out.
     *
     * @throws Exception
     *             if the audit is not created
     */
    public void testCreateAuditCopyRemovedWeededWithCheckedOutCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        Timestamp now = TimestampHelper.getNow();
        Timestamp tsOneWeekFromNow = TimestampHelper.addDays( now, 7 );
        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // The copy is checked out for a week before removal, so the removed-copy audit is
            // expected to carry the patron, patron type, due date and copy status 100.
            TestCircHelper.checkOutCopy( bibCopy, patron, tsOneWeekFromNow, now );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            Audit audit = Audit.createAuditCopyRemoved(
                    c,
                    0,
                    1,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            v.setTransModifier( 1 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setDateDue( tsOneWeekFromNow );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 100L ) );

            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 0 );
            acrValue.setRemoveModifier( 1 );
            // For a checked-out copy the status string contains the patron's last-first-middle
            // name, the patron barcode and the due date formatted by HttpTestUtil. A change to any
            // of these formats breaks the string comparison.
            acrValue.setStatusString( "Was Checked Out to " + patron.getLastFirstMiddleName() + " (Student: " + patron.getPatronBarcode() + ") Due "
                    + HttpTestUtil.timestampToLocalizedDateString( tsOneWeekFromNow ) + " -- Weeded" );

            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created properly for a copy marked as weeded that
     * is lost.
     *
     * @throws Exception
     *             if the audit is not created
     */
    public void testCreateAuditCopyRemovedWeededWithLostCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestFine fine = null;

        Timestamp now = TimestampHelper.getNow();
        // ISO-4217 currency code
        Long mexicanPesoCurrencyUnitID = CurrencyUnit.findByCharacterCode( "MXN" ).getCurrencyUnitID();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // createLost is given 1000, 100 and 400. The companion row below expects them as the
            // final lost fine amount, amount waived and amount paid, in that order.
            fine = TestFine.createLost( patron, bibCopy, 1000, 100, 400 );
            // The fine's currency is switched to a unit looked up by its ISO 4217 character code
            // before the fine is inserted.
            fine.setCurrencyUnitID( mexicanPesoCurrencyUnitID );
            setup.add( fine );

            // Marking the copy lost gives it a lost date and copy status 200, which the
            // expectations below read back. The fine created above is linked to the audit through
            // FineID.
            TestCopyHelper.makeCopyLost( siteID, patron.getPatronID(), bibCopy.getCopyID() );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            Audit audit = Audit.createAuditCopyRemoved(
                    c,
                    0,
                    5,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            v.setTransModifier( 5 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 200L ) );

            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 0 );
            acrValue.setRemoveModifier( 5 );
            // The final lost date is taken from the reloaded Copy, so it matches what makeCopyLost
            // stored.
            acrValue.setFinalDateLost( c.getDateLost() );
            acrValue.setFinalLostFineAmount( 1000l );
            acrValue.setFinalLostFineAmount( 1000l );
            acrValue.setFinalLostFineAmountWaived( 100l );
            acrValue.setFinalLostFineAmountPaid( 400l );

            // The status string formats now as the lost date, so the comparison assumes the lost
            // date recorded by makeCopyLost falls on the same calendar date as now.
            acrValue.setStatusString( "Was Lost on " + HttpTestUtil.timestampToLocalizedDateString( now ) + " by " + patron.getLastFirstMiddleName() + " (Student: "
                    + patron.getPatronBarcode() + ") - payment pending -- Weeded" );

            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that an audit is created properly for a copy marked as weeded that
     * is Lanvalix Shelf
     *
     * @throws Exception
     *             if the audit is not created
     */
    public void testCreateAuditCopyRemovedWeededWithLanvalixShelfCopy( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Timestamp now = TimestampHelper.getNow();
        try {
            setup.trackAdds();
            // The district configuration turns on the shelf integration and gets an organization
            // code and customer number. The new library site gets its own shelf ID and customer
            // number, which the eBook's 856 entry is tied to below.
            TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf( true );
            tcd.setMarcOrganizationCode( "USMOC01" );
            tcd.setCustomerNumber( "0026983" );
            setup.add( tcd );
            TestSiteLibrary site = new TestSiteLibrary();
            site.setLanvalixShelfID( "1357" );
            site.setCustomerNumber( "0029784" );
            setup.add( site );
            // siteID is reassigned to the new library site, so the expected audit belongs to that
            // site. The originator is still looked up from setup's own site.
            siteID = site.getSiteID();

            TestLegacyLanvalixEBook ebookShelf = TestLegacyLanvalixEBook.createLanvalixEBook( "101" );
            ebookShelf.setTitle( "Cat Mats" );
            ebookShelf.andAdd856WithDestinyCustomerNumber(
                    site, "2",
                    new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]{
                        TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR() } );
            // The eBook is added under the new library site, so its copy and the removed-copy
            // audit belong to that site and not to setup's site.
            setup.add( ebookShelf, site );

            // Indices (0, 0) select the only copy created, the single element of the copy array
            // passed with the one 856 entry above.
            Copy c = Copy.findByPrimaryKey( ebookShelf.getCopyID( 0, 0 ) );

            Audit audit = Audit.createAuditCopyRemoved(
                    c,
                    0,
                    0,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            v.setTransModifier( 0 );
            v.setBibID( ebookShelf.getBibID() );
            v.setCopyID( ebookShelf.getCopyID( 0, 0 ) );
            v.setCircTypeID( ebookShelf.getTestCopy( 0, 0 ).getCircTypeID() );
            v.setCollectionType( 0 );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            // The expected copy status is 250, compared with 0 for the ordinary available copy in
            // testCreateAuditCopyRemovedWeeded. The status string correspondingly names the eBook
            // state instead of Available.
            v.setCopyStatus( new Long( 250L ) );

            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 0 );
            acrValue.setRemoveModifier( 0 );
            acrValue.setStatusString( "Was Lanvalix eBook -- Weeded" );

            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test if an audit is created when fine is issued
     *
     * @throws Exception
     *             if the audit was not created
     */
    public void testCreateAuditFineCreated( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestFine fine = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // The damaged fine is created with 1000, 500 and 0. With the 500 refund set below, the
            // audit is expected to record amount 500 and balance -500.
            fine = TestFine.createDamaged( patron, bibCopy, 1000, 500, 0 );
            setup.add( fine );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );
            // The refund amount is set on the loaded entity just before the factory reads the
            // fine.
            f.setRefundAmount( 500l );

            // 131072 is passed as the modifier and expected back unchanged. The trailing null is
            // the last argument of this factory.
            Audit.createAuditFineCreated(
                    f,
                    131072,
                    now,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    null );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_CREATED );
            v.setTransModifier( 131072 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 500L ) );
            // No currency was set on this fine, so the expected currency unit is the default one
            // from CurrencyUnitSpecs.
            v.setCurrencyUnitID( CurrencyUnitSpecs.getDefaultCurrencyUnitID() );
            v.setBalance( new Long( -500L ) );
            v.setPatronEmpowered( false );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditTestHelper.validateAudit( conn, v );

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Pays a fine whose copy has been deleted and checks that the audit still
     * carries the copyID.
     *
     * @throws Exception
     */
    public void testCreateAuditFinePaidOnDeletedCopy( ) throws Exception {
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        TestFine fine = TestFine.getInstance();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            // A plain fine instance is pointed at the patron, bib and copy by hand before
            // insertion, so it holds the copy ID on its own.
            fine.setPatronID( patron.getPatronID() );
            fine.setBibID( bibCopy.getBibID() );
            fine.setCopyID( bibCopy.getCopyID() );

            setup.add( fine );

            // The copy is deleted after the fine exists. The audit can then get its copy ID only
            // from the fine, which the final assertion checks.
            Copy.findByPrimaryKey( bibCopy.getCopyID() ).remove();

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            // Arguments: fine, 100, 10, modifier 0, time, originator and site. Only the copy ID of
            // the result is asserted.
            Audit a = Audit.createAuditFinePaid( f, 100l, 10l, 0, TimestampHelper.getNow(),
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), setup.getSiteID() );

            assertEquals( "CopyID", bibCopy.getCopyID(), a.getCopyID() );

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * @throws Exception
     *             if the audit was not created for the fine paid
     */
    public void testCreateAuditFinePaid( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestFine fine = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            fine = TestFine.createDamaged( patron, bibCopy, 1000, 100, 400 );
            setup.add( fine );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            // Paying passes 300 and 700. The expectation stores amount 300 and balance -700, so
            // the sign of the second value is inverted in the row. Compare the waived test, where
            // 700 is stored as +700.
            Audit.createAuditFinePaid( f, 300l, 700l, 131072, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), siteID );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_PAID );
            v.setTransModifier( 131072 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 300L ) );
            v.setCurrencyUnitID( CurrencyUnitSpecs.getDefaultCurrencyUnitID() );
            v.setBalance( new Long( -700L ) );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * @throws Exception
     *             if the audit was not created for the fine waived
     */
    public void testCreateAuditFineWaived( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron

        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestFine fine = null;
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            fine = TestFine.createDamaged( patron, bibCopy, 1000, 100, 400 );
            setup.add( fine );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            // The waive factory takes no modifier, so 0 is expected. Of its two values, 250
            // becomes the amount and 700 the balance, kept positive.
            Audit.createAuditFineWaived( f, 250l, 700l, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), siteID );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_WAIVED );
            v.setTransModifier( 0 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 250L ) );
            v.setCurrencyUnitID( CurrencyUnitSpecs.getDefaultCurrencyUnitID() );
            v.setBalance( new Long( 700L ) );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test if an audit is created when fine is deleted
     *
     * @throws Exception
     *             if the audit was not created
     */
    public void testCreateAuditFineDeleted( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        TestFine fine = null;
        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( bibCopy );

            fine = TestFine.createDamaged( patron, bibCopy, 1000, 100, 400 );
            setup.add( fine );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            // The delete factory is given no amount. The expected amount of 500 equals the
            // fixture's 1000 minus 100 minus 400, and the expected balance is 0.
            Audit.createAuditFineDeleted( f, 131072, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), siteID );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_DELETED );
            v.setTransModifier( 131072 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 500L ) );
            v.setCurrencyUnitID( CurrencyUnitSpecs.getDefaultCurrencyUnitID() );
            v.setBalance( new Long( 0L ) );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditTestHelper.validateAudit( conn, v );
        } finally {
            setup.removeAdds();
        }
    }

    public void testAuditEntityIsNotCached( ) throws Exception {

        Audit a = null;
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Timestamp YESTERDAY = TimestampHelper.getYesterday( true );
        Timestamp TODAY = TimestampHelper.getNow( true );
        try {
            setup.trackAdds();
            setup.add( bibCopy );
            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            // The check-in is dated yesterday, with no empowered flag, no originator and modifier
            // 0. Its Created value is then overwritten directly in the database.
            a = Audit.createAuditCheckIn(c, 100L, false, YESTERDAY, null, null, 0 );
            // change the row behind the entity's back, then reload it
            DbUtil.executeUpdate( setup.getConnection(), "UPDATE Audit SET Created = " + TimestampHelper.makeLiteralForDatabase( TODAY ) + " WHERE AuditID=" + a.getAuditID() );
            // Reloading by primary key must return TODAY. If the entity were served from a cache,
            // Created would still read YESTERDAY and the assertion would fail.
            a = Audit.findByPrimaryKey( a.getAuditID() );
            assertEquals( "Created date should be updated", TODAY, a.getCreated() );
        } finally {
            setup.removeAdds();
            // removeNoThrow runs after removeAdds and deletes the audit row itself, which setup
            // never tracked.
            EJBHelper.removeNoThrow( a );
        }
    }

    public void testRemove( ) throws Exception {
        Connection conn = setup.getConnection();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        Audit audit = null;

        try {
            setup.trackAdds();
            setup.add( bibCopy );
            Copy copy = Copy.findByPrimaryKey( bibCopy.getCopyID() );
            audit = Audit.createAuditCheckIn(
                    copy,
                    0L,
                    false,
                    TimestampHelper.getNow(),
                    null,
                    null, 0 );
            // The ID is saved before remove() so the verification query does not need the removed
            // entity.
            Long auditID = audit.getAuditID();
            audit.remove();
            // Zero rows with the saved ID proves remove() deleted the database row and did not
            // only drop the entity instance.
            assertEquals( 0L, DbUtil.getQueryCount( conn, "SELECT COUNT (*) FROM AUDIT WHERE AuditID = " + auditID ) );
        } finally {
            // removeNoThrow is still given the audit, so it is cleaned up even when remove() or
            // the assertion fails first.
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testCreateAuditSiteConfigChangedByDestinyAdmin( ) throws Exception {
        Audit audit = null;
        Timestamp NOW = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            // A null originator is passed, and the assertions require OriginatorUserID to remain
            // null instead of being filled with some user. The type is TRANS_SITE_CONFIG_CHANGED
            // and the modifier 0.
            audit = Audit.createAuditSiteConfigChanged( setup.getSiteID(), NOW, null );
            assertEquals( NOW, audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_SITE_CONFIG_CHANGED, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( setup.getSiteID(), audit.getSiteID() );
            assertNull( audit.getOriginatorUserID() );
        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testCreateAuditSiteAccessLevelsChangedByDestinyAdmin( ) throws Exception {
        Audit audit = null;
        Timestamp NOW = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            // Same pattern for access-level changes: TRANS_SITE_ACCESS_LEVELS_CHANGED, modifier 0
            // and a null originator kept as null.
            audit = Audit.createAuditSiteAccessLevelsChanged( setup.getSiteID(), NOW, null );
            assertEquals( NOW, audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_SITE_ACCESS_LEVELS_CHANGED, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( setup.getSiteID(), audit.getSiteID() );
            assertNull( audit.getOriginatorUserID() );
        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testCreateAuditSiteConfigChangedBySiteMember( ) throws Exception {
        Audit audit = null;
        Timestamp NOW = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            // With a real user passed, the same factory must store that user's ID as the
            // originator. This is the only difference from the null-originator test above.
            audit = Audit.createAuditSiteConfigChanged( setup.getSiteID(), NOW, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            assertEquals( NOW, audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_SITE_CONFIG_CHANGED, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( setup.getSiteID(), audit.getSiteID() );
            assertEquals( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), audit.getOriginatorUserID() );
        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testejbCreateAuditInventoryFinalizationUnbarcodedAction( ) throws Exception {
        Audit audit = null;
        TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
        try {
            setup.trackAdds();

            // The district's fine currency is read first. No currency is passed to the factory,
            // yet the audit's currency unit is expected to equal this value.
            Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();

            // The textbook copy is inserted without a barcode.
            tbx.setBarcode( null );
            setup.add( tbx );

            Long userID = TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID();
            // Arguments: site, originator, bib, consumable flag false, then 100, 200, 5, 10 and 1,
            // which come back as inventory ID, district inventory ID, amount, balance and
            // collection type. The flag selects the type: false gives
            // TRANS_INVENTORY_UNBARCODED_COPY_MADE_LOST, true, in the consumable tests, gives
            // TRANS_INVENTORY_UNBARCODED_CONSUMABLE_ADJUSTED.
            audit = Audit.createAuditInventoryFinalizationUnbarcodedAction( setup.getSiteID(), userID, tbx.getBibID(), false, new Long( 100L ), new Long( 200L ), 5L, 10L,
                    1 );

            // The Audit entity cache is invalidated before the getters run, so the assertions are
            // not met merely by state kept from creation.
            EJBHelper.invalidateEntityCache( Audit.class );

            assertNotNull( audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_INVENTORY_UNBARCODED_COPY_MADE_LOST, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( setup.getSiteID(), audit.getSiteID() );
            assertEquals( userID, audit.getOriginatorUserID() );
            assertEquals( tbx.getBibID(), audit.getBibID() );
            assertEquals( new Long( 100L ), audit.getInventoryID() );
            assertEquals( new Long( 200L ), audit.getDistrictInventoryID() );
            assertEquals( new Long( 5L ), audit.getAmount() );
            assertEquals( defaultCurrencyUnitID, audit.getCurrencyUnitID() );
            assertEquals( new Long( 10L ), audit.getBalance() );
            assertEquals( 1, audit.getCollectionType() );

        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testejbCreateAuditInventoryFinalizationUnbarcodedAction_Asset( ) throws Exception {
        Audit audit = null;

        TestSiteAsset assetSite = TestSiteAsset.getInstance();
        TestAssetAndItem tbx = TestAssetAndItem.createTextbookAsset();
        try {
            setup.trackAdds();
            setup.add( assetSite );

            Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();

            tbx.setBarcode( null );
            setup.add( tbx, assetSite );

            Long userID = TestPatron.getSiteAdmin( assetSite.getSiteID() ).getUserID();
            // Same call on a separate asset site with a textbook asset, passing collection type 4
            // instead of 1. The assertions mirror the library test with that site and collection
            // type.
            audit = Audit.createAuditInventoryFinalizationUnbarcodedAction(
                    assetSite.getSiteID(), userID, tbx.getBibID(), false, new Long( 100L ),
                    new Long( 200L ), 5L, 10L, 4 );

            EJBHelper.invalidateEntityCache( Audit.class );

            assertNotNull( audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_INVENTORY_UNBARCODED_COPY_MADE_LOST, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( assetSite.getSiteID(), audit.getSiteID() );
            assertEquals( userID, audit.getOriginatorUserID() );
            assertEquals( tbx.getBibID(), audit.getBibID() );
            assertEquals( new Long( 100L ), audit.getInventoryID() );
            assertEquals( new Long( 200L ), audit.getDistrictInventoryID() );
            assertEquals( new Long( 5L ), audit.getAmount() );
            assertEquals( defaultCurrencyUnitID, audit.getCurrencyUnitID() );
            assertEquals( new Long( 10L ), audit.getBalance() );
            assertEquals( 4, audit.getCollectionType() );

        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testejbCreateAuditInventoryFinalizationUnbarcodedAction_consumable( ) throws Exception {
        Audit audit = null;
        TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
        try {
            setup.trackAdds();
            tbx.setBarcode( null );
            setup.add( tbx );

            Long userID = TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID();
            // The true consumable flag switches the type to
            // TRANS_INVENTORY_UNBARCODED_CONSUMABLE_ADJUSTED. Currency and collection type are not
            // asserted in this variant.
            audit = Audit.createAuditInventoryFinalizationUnbarcodedAction( setup.getSiteID(), userID, tbx.getBibID(), true, new Long( 100L ), new Long( 200L ), 5L, 10L, 1 );

            EJBHelper.invalidateEntityCache( Audit.class );

            assertNotNull( audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_INVENTORY_UNBARCODED_CONSUMABLE_ADJUSTED, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( setup.getSiteID(), audit.getSiteID() );
            assertEquals( userID, audit.getOriginatorUserID() );
            assertEquals( tbx.getBibID(), audit.getBibID() );
            assertEquals( new Long( 100L ), audit.getInventoryID() );
            assertEquals( new Long( 200L ), audit.getDistrictInventoryID() );
            assertEquals( new Long( 5L ), audit.getAmount() );
            assertEquals( new Long( 10L ), audit.getBalance() );

        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testejbCreateAuditInventoryFinalizationUnbarcodedAction_consumable_Asset( ) throws Exception {
        Audit audit = null;
        TestSiteAsset assetSite = TestSiteAsset.getInstance();
        TestAssetAndItem tbx = TestAssetAndItem.createTextbookAsset();
        try {
            setup.trackAdds();
            setup.add( assetSite );

            tbx.setBarcode( null );
            setup.add( tbx, assetSite );

            Long userID = TestPatron.getSiteAdmin( assetSite.getSiteID() ).getUserID();
            // Asset-site version of the consumable case, passing collection type 4. Only type,
            // IDs, amount and balance are asserted.
            audit = Audit.createAuditInventoryFinalizationUnbarcodedAction( assetSite.getSiteID(), userID, tbx.getBibID(), true, new Long( 100L ), new Long( 200L ), 5L, 10L, 4 );

            EJBHelper.invalidateEntityCache( Audit.class );

            assertNotNull( audit.getCreated() );
            assertEquals( AuditSpecs.TRANS_INVENTORY_UNBARCODED_CONSUMABLE_ADJUSTED, audit.getTransType() );
            assertEquals( 0, audit.getTransModifier() );
            assertEquals( assetSite.getSiteID(), audit.getSiteID() );
            assertEquals( userID, audit.getOriginatorUserID() );
            assertEquals( tbx.getBibID(), audit.getBibID() );
            assertEquals( new Long( 100L ), audit.getInventoryID() );
            assertEquals( new Long( 200L ), audit.getDistrictInventoryID() );
            assertEquals( new Long( 5L ), audit.getAmount() );
            assertEquals( new Long( 10L ), audit.getBalance() );

        } finally {
            EJBHelper.removeNoThrow( audit );
            setup.removeAdds();
        }
    }

    public void testCreateAuditConsumableCreated( ) throws Exception {
        try {
            setup.trackAdds();

            TestTextbookInstructionalClassification t = TestTextbookInstructionalClassification.getInstance();
            t.setConsumable( true );
            setup.add( t );

            TestTextbook b1 = new TestTextbook();
            b1.setTextbookInstructionalClassificationID( t.getTextbookInstructionalClassificationID() );
            setup.add( b1 );

            // Arguments: bib, 5, originator, site and collection type 1. The assertions expect
            // amount 5, balance 0, TRANS_COPY_ADDED with modifier 67108864 and no copy ID, since
            // the audit is recorded against the bib only.
            Audit a = Audit.createAuditConsumableCreated(
                    b1.getBibID(),
                    5L,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    setup.getSiteID(), 1 );

            assertNotNull( a.getCreated() );
            assertEquals( "Wrong collection Type", 1, a.getCollectionType() );
            assertEquals( "Wrong siteID", setup.getSiteID(), a.getSiteID() );
            assertEquals( "Wrong amount", new Long(5L), a.getAmount() );
            assertEquals( "Wrong balance", new Long(0L), a.getBalance() );
            assertEquals( "Wrong bibID", b1.getBibID(), a.getBibID() );
            assertEquals( "Wrong trans Type", AuditSpecs.TRANS_COPY_ADDED, a.getTransType() );
            assertEquals( "Wrong trans modifier", 67108864, a.getTransModifier() );
            assertEquals( "Wrong userID", TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() , a.getOriginatorUserID() );
            assertNull(a.getCopyID());
        } finally {
            setup.removeAdds();
        }

    }

    public void testCreateAuditConsumableRemoved( ) throws Exception {
        try {
            setup.trackAdds();

            TestTextbookInstructionalClassification t = TestTextbookInstructionalClassification.getInstance();
            t.setConsumable( true );
            setup.add( t );

            TestTextbook b1 = new TestTextbook();
            b1.setTextbookInstructionalClassificationID( t.getTextbookInstructionalClassificationID() );
            setup.add( b1 );

            // Same arguments as the created case. The row must differ only in type,
            // TRANS_COPY_REMOVED; modifier 67108864, amount 5 and balance 0 stay the same.
            Audit a = Audit.createAuditConsumableRemoved(
                    b1.getBibID(),
                    5L,
                    TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(),
                    setup.getSiteID(),
                    1 );

            assertNotNull( a.getCreated() );
            assertEquals( "Wrong collection Type", 1, a.getCollectionType() );
            assertEquals( "Wrong siteID", setup.getSiteID(), a.getSiteID() );
            assertEquals( "Wrong amount", new Long(5L), a.getAmount() );
            assertEquals( "Wrong balance", new Long(0L), a.getBalance() );
            assertEquals( "Wrong bibID", b1.getBibID(), a.getBibID() );
            assertEquals( "Wrong trans Type", AuditSpecs.TRANS_COPY_REMOVED, a.getTransType() );
            assertEquals( "Wrong trans modifier", 67108864, a.getTransModifier() );
            assertEquals( "Wrong userID", TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() , a.getOriginatorUserID() );
            assertNull(a.getCopyID());
        } finally {
            setup.removeAdds();
        }

    }

    public void testCreateAuditConsumableCreated_Asset( ) throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add( site );

            TestTextbookInstructionalClassification t = TestTextbookInstructionalClassification.getInstance();
            t.setConsumable( true );
            setup.add( t );
            TestAsset b1 = TestAsset.createTextbookAsset();

            b1.setTextbookInstructionalClassificationID( t.getTextbookInstructionalClassificationID() );
            setup.add( b1, site );

            // On an asset site the caller passes collection type 4, and the audit is expected to
            // keep it together with the asset site's ID.
            Audit a = Audit.createAuditConsumableCreated(
                    b1.getBibID(),
                    5L,
                    TestPatron.getSiteAdmin( site.getSiteID() ).getUserID(),
                    site.getSiteID(),
                    4 );

            assertNotNull( a.getCreated() );
            assertEquals( "Wrong collection Type", 4, a.getCollectionType() );
            assertEquals( "Wrong siteID", site.getSiteID(), a.getSiteID() );
            assertEquals( "Wrong amount", new Long(5L), a.getAmount() );
            assertEquals( "Wrong balance", new Long(0L), a.getBalance() );
            assertEquals( "Wrong bibID", b1.getBibID(), a.getBibID() );
            assertEquals( "Wrong trans Type", AuditSpecs.TRANS_COPY_ADDED, a.getTransType() );
            assertEquals( "Wrong trans modifier", 67108864, a.getTransModifier() );
            assertEquals( "Wrong userID", TestPatron.getSiteAdmin( site.getSiteID() ).getUserID() , a.getOriginatorUserID() );
            assertNull(a.getCopyID());
        } finally {
            setup.removeAdds();
        }

    }

    public void testCreateAuditConsumableRemoved_Asset( ) throws Exception {
        try {
            setup.trackAdds();

            TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add( site );

            TestTextbookInstructionalClassification t = TestTextbookInstructionalClassification.getInstance();
            t.setConsumable( true );
            setup.add( t, site );
            TestAsset b1 = TestAsset.getInstance();

            b1.setTextbookInstructionalClassificationID( t.getTextbookInstructionalClassificationID() );
            // The asset bib points at the consumable classification, and the removal is recorded
            // at the asset site with collection type 4.
            setup.add( b1, site );

            Audit a = Audit.createAuditConsumableRemoved(
                    b1.getBibID(),
                    5L,
                    TestPatron.getSiteAdmin( site.getSiteID() ).getUserID(),
                    site.getSiteID(),
                    4 );

            assertNotNull( a.getCreated() );
            assertEquals( "Wrong collection Type", 4, a.getCollectionType() );
            assertEquals( "Wrong siteID", site.getSiteID(), a.getSiteID() );
            assertEquals( "Wrong amount", new Long(5L), a.getAmount() );
            assertEquals( "Wrong balance", new Long(0L), a.getBalance() );
            assertEquals( "Wrong bibID", b1.getBibID(), a.getBibID() );
            assertEquals( "Wrong trans Type", AuditSpecs.TRANS_COPY_REMOVED, a.getTransType() );
            assertEquals( "Wrong trans modifier", 67108864, a.getTransModifier() );
            assertEquals( "Wrong userID", TestPatron.getSiteAdmin( site.getSiteID() ).getUserID() , a.getOriginatorUserID() );
            assertNull(a.getCopyID());
        } finally {
            setup.removeAdds();
        }

    }

    public void testCreateAuditBilledAmountAtStateDoesNotThrowException( ) throws Exception {
        final Timestamp YESTERDAY = TimestampHelper.getYesterday();
        final long AMOUNT = 1000l;
        try {
            setup.trackAdds();
            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add( textCopy );
            // A district-level user and a partial inventory history owned by that user are
            // created. The history's partial ID is passed to the factory.
            TestDistrictUser txt = TestDistrictUser.createTxt();
            setup.add( txt );
            TestPartialInventoryHistory pih = TestPartialInventoryHistory.getInstance( txt.getUserID() );
            setup.add( pih );

            // The test is named for not throwing: any exception from the factory fails it before
            // the assertions run. The row is then expected to have no site and no state site, even
            // though the copy belongs to setup's site.
            Audit a = Audit.createAuditBilledAmountAtState( txt.getUserID(), textCopy.getCopyID(), textCopy.getBibID(), pih.getPartialID(), 1000L, YESTERDAY );
            assertNotNull( a.getCreated() );
            assertEquals( "Wrong collection Type", 1, a.getCollectionType() );
            assertNull( "Wrong siteID", a.getSiteID() );
            assertNull( "Wrong siteID", a.getStateSiteID() );
            assertEquals( "Wrong amount", 1000l, a.getAmount().longValue() );
            assertEquals( "Wrong bibID", textCopy.getBibID(), a.getBibID() );
            assertEquals( "Wrong trans Type", AuditSpecs.TRANS_INVENTORY_COPY_BILLED, a.getTransType() );
            assertEquals( "Wrong trans modifier", 0, a.getTransModifier() );
            assertEquals( "Wrong userID", txt.getUserID(), a.getOriginatorUserID() );
            assertEquals( "CopyID", textCopy.getCopyID(), a.getCopyID() );

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * @throws Exception
     *             if the audit was not created for the fine paid
     */
    public void testCreateAuditFinePaid_PatronHasAssociationAtFineSite( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestSite site = new TestSite();
        TestFine fine = null;

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( patron );
            setup.add( site );
            // The copy and the fine belong to the new site, and the expected audit SiteID is that
            // site, even though setup's siteID is what the factory receives.
            setup.add( bibCopy, site );

            // The patron gains a site record at the fine's site. Its patron type is what the
            // expected row uses, instead of the patron's base type.
            TestSitePatron p = patron.associateWithSite( site, "P 12" );

            fine = TestFine.createDamaged( patron, bibCopy, 1000, 100, 400 );
            setup.add( fine, site );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            Audit.createAuditFinePaid( f, 300l, 700l, 131072, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), siteID );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( site.getSiteID() );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_PAID );
            v.setTransModifier( 131072 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setPatronTypeID( p.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 300L ) );
            v.setCurrencyUnitID( CurrencyUnitSpecs.getDefaultCurrencyUnitID() );
            v.setBalance( new Long( -700L ) );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // no transaction target site expected
            v.setTransactionTargetSiteID( null );
            AuditTestHelper.validateAudit( conn, v );

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * @throws Exception
     *             if the audit was not created for the fine paid
     */
    public void testCreateAuditFinePaid_PatronHasNoAssociationAtFineSite( ) throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        // create a patron
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        // Two new sites: the patron is associated with SiteA and prefers it, while the copy and
        // fine are added at SiteB.
        TestSite[] site = TestSite.createArray( new String[]{ "SiteA", "SiteB" } );
        TestFine fine = null;
        Timestamp now = TimestampHelper.getNow();

        try {
            // ISO-4217 currency code
            Long eurCurrencyUnitID = CurrencyUnit.findByCharacterCode( "EUR" ).getCurrencyUnitID();

            setup.trackAdds();
            setup.add( patron );

            setup.add( site );
            setup.add( bibCopy, site[ 1 ] );

            // The patron has no record at SiteB, the fine's site. The expected patron type
            // therefore comes from the SiteA association, and SiteA is expected as the transaction
            // target.
            TestSitePatron p = patron.associateWithSiteAndMakePreferred( site[ 0 ], "P 12" );

            fine = TestFine.createDamaged( patron, bibCopy, 1000, 100, 400 );
            // Use a different currency for the audits, just to verify it.
            fine.setCurrencyUnitID( eurCurrencyUnitID );
            setup.add( fine, site[ 1 ] );

            Fine f = Fine.findByPrimaryKey( fine.getFineID() );

            Audit.createAuditFinePaid( f, 300l, 700l, 131072, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID(), siteID );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            // The audit's SiteID is still the fine's site, SiteB, and not the patron's preferred
            // site.
            v.setSiteID( site[ 1 ].getSiteID() );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_FINE_PAID );
            v.setTransModifier( 131072 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setCurrencyUnitID( eurCurrencyUnitID );
            v.setPatronTypeID( p.getPatronTypeID() );
            v.setPatronID( patron.getPatronID() );
            v.setCollectionType( 0 );
            v.setAmount( new Long( 300L ) );
            v.setBalance( new Long( -700L ) );
            v.setFineID( fine.getFineID() );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            // the patron's preferred site is the transaction target
            v.setTransactionTargetSiteID( site[ 0 ].getSiteID() );
            AuditTestHelper.validateAudit( conn, v );

        } finally {
            setup.removeAdds();
        }

    }

    public void testCopyHasMoved( ) throws Exception {
        Long siteID = setup.getSiteID();
        try {
            TestSiteTextbook site2 = new TestSiteTextbook();
            setup.add( site2 );
            TestSiteTextbook site3 = new TestSiteTextbook();
            setup.add( site3 );

            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            // The copy is added at setup's site, while the audit below is recorded first against
            // site2 and then against site3.
            setup.add( textCopy, siteID );

            // The Audit is built directly with new Audit() and saved with EJBHelper.create. Its
            // site is then changed and saved with EJBHelper.update, and the test passes if neither
            // call throws.
            Audit a = new Audit();
            a.setCopyID( textCopy.getCopyID() );
            a.setSiteID( site2.getSiteID() );
            a.setTransType( AuditSpecs.TRANS_COPY_MODIFIED );
            a.setCreated( TimestampHelper.getNow() );

            // this will blow up if no audit was created
            a = EJBHelper.create( a );

            a.setSiteID( site3.getSiteID() );
            // this will blow up if the audit could not be updated
            a = EJBHelper.update( a );

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that a copy found audit is created for a textbook copy.
     *
     * @throws Exception
     * if an exception is thrown in the test fixture
     */
    public void testDoCreateAuditCopyFound( ) throws Exception {

        try {
            setup.trackAdds();
            final TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add( textCopy );
            TestDistrictUser txt = TestDistrictUser.createTxt();
            setup.add( txt );

            final Timestamp now = TimestampHelper.getNow();
            // Arguments: copy ID, time, originator and collection type 1. The expectation shows
            // the factory fills bib and site from the copy and leaves circulation type, patron,
            // amount, balance and fine null.
            Audit.doCreateAuditCopyFound( textCopy.getCopyID(), now, txt.getUserID(), 1 );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( setup.getSiteID() );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_FOUND );
            v.setTransModifier( 0 );
            v.setBibID( textCopy.getBibID() );
            v.setCopyID( textCopy.getCopyID() );
            v.setCircTypeID( null );
            v.setPatronTypeID( null );
            v.setPatronID( null );
            v.setCollectionType( 1 );
            v.setAmount( null );
            v.setBalance( null );
            v.setFineID( null );
            v.setOriginatorUserID( txt.getUserID() );
            v.setTransactionTargetSiteID( null );

            AuditTestHelper.validateAudit( setup.getConnection(), v );

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that a copy found audit is created for an asset item.
     *
     * @throws Exception
     * if an exception is thrown in the test fixture
     */
    public void testDoCreateAuditCopyFound_Asset( ) throws Exception {

        try {
            setup.trackAdds();
            final TestAssetAndItem textCopy = new TestAssetAndItem();
            setup.add( textCopy );
            TestDistrictUser txt = TestDistrictUser.createTxt();
            setup.add( txt );

            final Timestamp now = TimestampHelper.getNow();
            // Asset-item version: collection type 4 is passed and expected back. The bib and site
            // are again taken from the item's copy.
            Audit.doCreateAuditCopyFound( textCopy.getCopyID(), now, txt.getUserID(), 4 );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( setup.getSiteID() );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_FOUND );
            v.setTransModifier( 0 );
            v.setBibID( textCopy.getBibID() );
            v.setCopyID( textCopy.getCopyID() );
            v.setCircTypeID( null );
            v.setPatronTypeID( null );
            v.setPatronID( null );
            v.setCollectionType( 4 );
            v.setAmount( null );
            v.setBalance( null );
            v.setFineID( null );
            v.setOriginatorUserID( txt.getUserID() );
            v.setTransactionTargetSiteID( null );

            AuditTestHelper.validateAudit( setup.getConnection(), v );

        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditCopyRemoved_LargeCurrencyValues( ) throws Exception {
        // 80000000000, 40000000000 and 5000000000 all exceed the int maximum of 2147483647. They
        // only match if fine creation, the audit and the AuditCopyRemoved row all keep them as
        // long values.
        final long FINE_AMOUNT = 80000000000l;
        final long FINE_PAYMENT = 40000000000l;
        final long WAIVED_AMOUNT = 5000000000l;

        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestBibAndCopy bibCopy = new TestBibAndCopy();

        Timestamp now = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            setup.add( bibCopy );

            TestPatron patron = TestPatron.getInstance();
            setup.add( patron );

            TestCircHelper.checkOutCopy( bibCopy, patron );

            // The helper marks the copy lost and creates the fine in one step, returning the fine
            // ID. The fine is never registered with setup, so tearDown's Fine delete is what
            // removes it.
            Long fineID = TestCopyHelper.makeCopyLostAndCreateFine( siteID, patron.getPatronID(), bibCopy.getCopyID(),
                    FINE_AMOUNT, FINE_PAYMENT, WAIVED_AMOUNT );

            Copy c = Copy.findByPrimaryKey( bibCopy.getCopyID() );

            Audit audit = Audit.createAuditCopyRemoved(c, 0,
                    1, now, TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );

            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( siteID );
            v.setCreated( now );
            v.setTransType( AuditSpecs.TRANS_COPY_REMOVED );
            v.setTransModifier( 1 );
            v.setBibID( bibCopy.getBibID() );
            v.setCopyID( bibCopy.getCopyID() );
            v.setCircTypeID( bibCopy.getCircTypeID() );
            v.setCollectionType( 0 );
            v.setOriginatorUserID( TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID() );
            v.setCopyStatus( new Long( 0L ) );
            v.setPatronID( patron.getPatronID() );
            v.setPatronTypeID( patron.getPatronTypeID() );
            v.setDateDue( c.getDateDue() );
            // This call replaces the 0 set a few lines earlier, so 200 is the copy status
            // validateAudit compares.
            v.setCopyStatus( 200L );
            v.setFineID( fineID );

            AuditCopyRemovedValue acrValue = new AuditCopyRemovedValue( audit.getAuditID() );
            acrValue.setRemoveType( 0 );
            acrValue.setRemoveModifier( 1 );

            // The lost date in the status string is read from the Copy and formatted by
            // HttpTestUtil, so the expected text matches what the helper actually stored.
            acrValue.setStatusString( "Was Lost on " + HttpTestUtil.timestampToLocalizedDateString( c.getDateLost() ) +
                    " by " + patron.getLastFirstMiddleName() + " (Student: " + patron.getBarcode() +
                    ") - payment pending -- Weeded" );

            acrValue.setFinalLostFineAmount( FINE_AMOUNT );
            acrValue.setFinalLostFineAmountPaid( FINE_PAYMENT );
            acrValue.setFinalLostFineAmountWaived( WAIVED_AMOUNT );
            acrValue.setFinalDateLost( c.getDateLost() );

            AuditTestHelper.validateAudit( conn, v );
            AuditTestHelper.validateAuditCopyRemoved( acrValue );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCurrencyValue( ) throws Exception {
        final Long euroCurrencyID = CurrencyUnit.findByCharacterCode( "EUR" ).getCurrencyUnitID();

        try {
            setup.trackAdds();
            TestConfigDistrict districtConfig = TestConfigDistrict.getInstance( "fr,BE, " );
            setup.add( districtConfig );

            TestAsset a2 = TestAsset.getInstance();
            // The replacement price and currency unit set here are combined by
            // BibAsset.getCurrencyValue: 3200 with the euro unit reads back as amount 3200 and
            // code EUR.
            a2.setReplacementPrice( new Long( 3200L ) );
            a2.setCurrencyUnitID( euroCurrencyID );
            setup.add( a2 );

            BibAsset ba = BibAsset.findByPrimaryKey( a2.getBibID() );

            CurrencyValue val = ba.getCurrencyValue();
            assertEquals( new Long( 3200L ), val.getAmount() );
            assertEquals( "EUR", val.getCharacterCode() );

            // Setting a CurrencyValue of 4500 EUR must split back into ReplacementPrice 4500 and
            // the euro unit's ID once the entity is saved with EJBHelper.update.
            val = new CurrencyValue( new Long( 4500L ), "EUR" );
            ba.setCurrencyValue( val );

            ba = EJBHelper.update( ba );
            assertEquals( new Long( 4500L ), ba.getReplacementPrice() );
            assertEquals( euroCurrencyID, ba.getCurrencyUnitID() );
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditBilledAmountAtMember( ) throws Exception {
        try {
            setup.trackAdds();
            final TestTextbookBibAndCopy textCopy = TestTextbookBibAndCopy.getInstance();
            setup.add( textCopy );
            TestPartialInventoryHistory pihn = TestPartialInventoryHistory.getInstance( EntityTestSetup
                    .getSiteAdminUserID( setup.getSiteID() ) );
            setup.add( pihn );

            final Long eurCurrencyUnitID = CurrencyUnit.findByCharacterCode( "EUR" ).getCurrencyUnitID();

            // Arguments: copy, site, bib, partial inventory ID, amount 1000, time and an explicit
            // euro currency unit. The audit is reloaded by primary key so the assertions check
            // stored values.
            final Audit au = Audit.createAuditBilledAmountAtMember( textCopy.getCopyID(), setup.getSiteID(), textCopy
                    .getBibID(), pihn.getPartialID(), 1000l, TimestampHelper.getNow(), eurCurrencyUnitID );

            Audit a = Audit.findByPrimaryKey( au.getAuditID() );

            // If these fail, there's a problem setting / retrieving the audit or its currency data.
            assertEquals( new Long( 1000L ), a.getAmount() );
            assertEquals( eurCurrencyUnitID, a.getCurrencyUnitID() );
            assertEquals( setup.getSiteID(), a.getSiteID() );
            assertEquals( textCopy.getBibID(), a.getBibID() );
            assertEquals( textCopy.getCopyID(), a.getCopyID() );
            assertEquals( AuditSpecs.TRANS_INVENTORY_COPY_BILLED, a.getTransType() );
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindAll( ) throws Exception {

        try {
            setup.trackAdds();
            // remove any existing audit records.
            EntityTestSetup.removeAllAuditRecords( setup.getConnection() );

            // The five help-ticket audits are inserted in the order REOPENED, CREATED, EMAIL,
            // PRIORITY, COMPLETION_DATE. findAll is expected to return CREATED, REOPENED,
            // PRIORITY, EMAIL, COMPLETION_DATE, so the order comes from findAll and not from
            // insertion.
            TestAudit audit2 = TestAudit.create();
            audit2.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            audit2.setTransModifier( (int) HelpTicketHistoryType.REOPENED.getValue() );

            setup.add( audit2 );

            TestAudit audit1 = TestAudit.create();
            audit1.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            audit1.setTransModifier( (int) HelpTicketHistoryType.CREATED.getValue() );

            setup.add( audit1 );


            TestAudit audit4 = TestAudit.create();
            audit4.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            audit4.setTransModifier( (int) HelpTicketHistoryType.EMAIL.getValue() );

            setup.add( audit4 );


            TestAudit audit3 = TestAudit.create();
            audit3.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            audit3.setTransModifier( (int) HelpTicketHistoryType.PRIORITY.getValue() );

            setup.add( audit3 );


            TestAudit audit5 = TestAudit.create();
            audit5.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            audit5.setTransModifier( (int) HelpTicketHistoryType.COMPLETION_DATE.getValue() );

            setup.add( audit5 );

            Collection<Audit> audits = Audit.findAll();
            // The count is exactly five only because removeAllAuditRecords cleared the table at
            // the start of this test.
            assertEquals( 5, audits.size() );
            Iterator<Audit> iterator = audits.iterator();
            // Each next() call advances the iterator, so the five assertions check positions one
            // to five in turn. A missing or extra element causes a mismatch or an exception.
            assertEquals( iterator.next().getTransModifier(), HelpTicketHistoryType.CREATED.getValue() );
            assertEquals( iterator.next().getTransModifier(), HelpTicketHistoryType.REOPENED.getValue() );
            assertEquals( iterator.next().getTransModifier(), HelpTicketHistoryType.PRIORITY.getValue() );
            assertEquals( iterator.next().getTransModifier(), HelpTicketHistoryType.EMAIL.getValue() );
            assertEquals( iterator.next().getTransModifier(), HelpTicketHistoryType.COMPLETION_DATE.getValue() );

        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateAuditHelpTicket( ) throws Exception {

        final Connection conn = setup.getConnection();
        final Long orgID = TestPatron.getSiteAdmin( setup.getSiteID() ).getUserID();
        final TestPatron patron = TestPatron.getInstance();
        TestHelpTicketHistory history = null;
        try {

            setup.trackAdds();

            final TestSiteAsset site = TestSiteAsset.getInstance();
            setup.add( site );

            setup.add( patron );

            final TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add( item, site );

            // An unassigned help ticket is raised against the asset item by the patron, and a
            // history entry is added for it. That history entry is what the audit records.
            final TestHelpTicket ticket = TestHelpTicket.createUnassigned( item.getCopyID(), patron.getPatronID() );
            setup.add( ticket );
            history = TestHelpTicketHistory.getInstance( ticket.getHelpTicketID() );
            setup.add( history );

            // The factory is given the history entity, the asset site, the ticket's copy and the
            // originator. The expected row has no SiteID, a Created value equal to the ticket's
            // creation date, modifier CREATED, collection type 4 and the copy ID.
            Audit.createAuditHelpTicket( HelpTicketHistory.findByPrimaryKey( history.getHelpTicketHistoryID() ),
                    site.getSiteID(), ticket.getCopyID(), orgID );
            AuditVO v = (AuditVO) EJBHelper.getVO( AuditVO.class );
            v.setSiteID( null );
            v.setCreated( ticket.getDateCreated() );
            v.setTransType( AuditSpecs.TRANS_HELP_TICKET );
            v.setTransModifier( (int) HelpTicketHistoryType.CREATED.getValue() );
            v.setHelpTicketHistoryID( history.getHelpTicketHistoryID() );
            v.setBibID( null );
            v.setCopyID( null );
            v.setCircTypeID( null );
            v.setPatronTypeID( null );
            v.setPatronID( null );
            v.setCollectionType( 4 );
            v.setAmount( null );
            v.setCurrencyUnitID( null );
            v.setBalance( null );
            v.setPatronEmpowered( false );
            v.setFineID( null );
            v.setOriginatorUserID( orgID );
            // CopyID was set to null above and is set again here. The ticket's copy ID is the
            // value validateAudit compares.
            v.setCopyID( ticket.getCopyID() );

            AuditTestHelper.validateAudit( conn, v );

        }finally {
            // Audits are cleared here before removeAdds, in addition to tearDown's cleanup.
            EntityTestSetup.removeAllAuditRecords();
            setup.removeAdds();
        }

    }

    /**
     * Allows concise test running
     *
     * @param args
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception {
        // Logging is configured first, then only this class is run through the runner, which takes
        // the test class names as its arguments.
        DestinyConfigurator.configure();
        String[] testCaseName = {AuditTest.class.getName()};
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Put this test suite on the classpath
     *
     * @return throws an exception if there is an error in setting up this test
     */
    public static Test suite() {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();
        // A newly constructed TestSuite has 0 test cases, so this condition holds whether or not
        // the test_type property is set. getSpecificTestMethods therefore supplies the tests every
        // time.
        if ( testType != null || ( newSuite == null || newSuite.countTestCases() < 1 ) ) {
            newSuite = getSpecificTestMethods( AuditTest.class );
        }
        // The suite is wrapped in EntityTestSetup and stored in the static field every test reads.
        // This is the only place setup is assigned.
        setup = new EntityTestSetup( newSuite );
        return setup;
    }

}
