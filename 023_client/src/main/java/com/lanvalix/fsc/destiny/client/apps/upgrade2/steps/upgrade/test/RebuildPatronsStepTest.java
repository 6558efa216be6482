/*
 * Tests the patron rebuild step against the shared test database connection. The tests cover three
 * things: spotting patrons whose user row is gone, clearing those dangling user IDs in recover(),
 * and recomputing sortable name and barcode columns in Patron, SitePatron and SitePatronArchive.
 * Each test builds a Database named after the current context's database and bound to setup's
 * connection. It then adds rows under trackAdds and damages them, either by removing linked
 * entities or by writing directly with SQL. Finally it runs the step and checks the rows, with
 * removeAdds in a finally block to clean up. Entity caches are invalidated after direct writes so
 * reloads see the database contents.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RebuildPatronsStep;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the RebuildPatronsStep
 *
 * @see    RebuildPatronsStep
 */
public final class RebuildPatronsStepTest extends DestinyTestCase
{
    /**
     * Test type of this class
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Marks this class as runnable on its own
     */
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Set only by suite(). Every test here reads its connection, so the tests depend on suite()
     * having run.
     */
    public static BaseTestSetup setup = null;

    /**
     * Constructor passes test name to base TestCase
     *
     * @param name Test Name
     */
    public RebuildPatronsStepTest(String name)
    {
        super( name );
    }

    /**
     * Get ready for test
     */
    @Override
    public void setUp() throws Exception
    {
        // UpgradeInfo state is static and shared across tests, so it is reset first. Any
        // recover.properties left in the working directory is also deleted so each test starts
        // without one.
        UpgradeInfo.reset();
        FileHelper.deleteNoThrow( "recover.properties" );
        super.setUp();
    }

    /**
     * Clean up
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Verify the step is crippled when a patron refers to a user that no longer exists
     */
    public void testIsCrippled_BogusUserID() throws Exception
    {
        Database db = new Database();
        db.setDbName( UserContext.getMyDbName() );
        db.setConnection_TestingOnly( setup.getConnection() );
        // The step gets this Database, so it works on the same connection and database name as the
        // test fixtures.
        RebuildPatronsStep step = new RebuildPatronsStep( db );

        TestPatron patron = TestPatron.getInstance();
        try
        {
            setup.trackAdds();
            setup.add( patron );

            // Remove the user, leaving patron with invalid user ID
            BaseTestSetup.remove( patron.user );
            // After the user row is removed, the reload and assertNotNull confirm the patron still
            // holds its old UserID. isCrippled must therefore come from a dangling reference, not
            // a null.
            patron.reloadFromEntity();
            assertNotNull( patron.getUserID() );

            assertEquals( "Patron has non-existent user object, should be crippled", true, step.isCrippled() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Verify invalid user IDs are set to NULL
     */
    public void testRecover_NullOutUserIDFieldForBadUsers() throws Exception
    {
        Database db = new Database();
        db.setDbName( UserContext.getMyDbName() );
        db.setConnection_TestingOnly( setup.getConnection() );
        RebuildPatronsStep step = new RebuildPatronsStep( db );

        TestPatron patron = TestPatron.getInstance();
        // patron2 keeps its user and acts as the control: recover() must clear only the ID that
        // points at a missing user.
        TestPatron patron2 = TestPatron.getInstance();
        try
        {
            setup.trackAdds();
            setup.add( patron );
            setup.add( patron2 );

            // Remove the user, leaving patron with invalid user ID
            BaseTestSetup.remove( patron.user );
            patron.reloadFromEntity();
            assertNotNull( patron.getUserID() );

            // Recover by clearing out invalid userIDs
            step.recover();

            // Drops cached Patron entities so the reloads below read the rows recover() left in
            // the database.
            EJBHelper.invalidateEntityCache( Patron.class );

            // Now check things
            patron.reloadFromEntity();
            patron2.reloadFromEntity();
            // Expected outcome: the dangling ID becomes null and patron2's valid ID is kept.
            assertEquals( null, patron.getUserID() );
            assertNotNull( patron2.getUserID() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testUpdateSortablesForPatronTable() throws Exception
    {
        Database db = new Database();
        db.setDbName( UserContext.getMyDbName() );
        db.setConnection_TestingOnly( setup.getConnection() );
        RebuildPatronsStep step = new RebuildPatronsStep( db );

        try
        {
            setup.trackAdds();

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add( bibCopy );
            TestPatron patron = TestPatron.getInstance();
            patron.setMiddleName( null );
            setup.add( patron );

            TestPatron patronDeleted = TestPatron.getInstance();
            setup.add( patronDeleted );
            // Checking out a copy to patronDeleted and then removing both gives this patron
            // history. The SitePatronArchive update and count query below depend on an archive row
            // existing for its PatronID.
            TestCircHelper.checkOutCopy( bibCopy, patronDeleted );

            // Pretend to get archived
            BaseTestSetup.remove( bibCopy );
            BaseTestSetup.remove( patronDeleted );

            String patronBarcode = RandomHelper.getBarcodePatron();
            Barcode bc = new Barcode( patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED );
            String firstName = RandomHelper.getFirstName();
            String lastName = RandomHelper.getLastName();
            String middleName = RandomHelper.getMiddleName();
            String nickName = RandomHelper.getFirstName( "Nick" );
            QueryBuffer sql = new QueryBuffer();
            // Sets fresh random plain values and blanks every Sortable column. The later
            // assertions can pass only if the step recomputes each sortable from its plain value.
            sql.append( "UPDATE Patron SET " ).appendSafeSQLLimiter( "FirstName", "=", firstName ).append( ", " )
               .appendSafeSQLLimiter( "SortableFirstName", "=", "" ).append( ", " )
               .appendSafeSQLLimiter( "MiddleName", "=", middleName ).append( ", " )
               .appendSafeSQLLimiter( "SortableMiddleName", "=", "" ).append( ", " )
               .appendSafeSQLLimiter( "NickName", "=", nickName ).append( ", " )
               .appendSafeSQLLimiter( "SortableNickName", "=", "" ).append( ", " )
               .appendSafeSQLLimiter( "LastName", "=", lastName ).append( ", " )
               .appendSafeSQLLimiter( "SortableLastName", "=", "" ).append( " WHERE PatronID = " )
               .append( patron.getPatronID() );
            DbUtil.executeUpdate( setup.getConnection(), sql.toString() );

            sql = new QueryBuffer();
            sql.append( "UPDATE SitePatron SET " ).appendSafeSQLLimiter( "PatronBarcode", "=", patronBarcode ).append( ", " )
               .appendSafeSQLLimiter( "PatronBarcodeSortable", "=", "" ).append( " WHERE PatronID = " )
               .append( patron.getPatronID() );
            DbUtil.executeUpdate( setup.getConnection(), sql.toString() );

            sql = new QueryBuffer();
            // The archived barcode becomes "P 1" with a blank sortable. The count query at the end
            // expects the step to rebuild it to 'P0000001'.
            sql.append( "UPDATE SitePatronArchive SET " ).appendSafeSQLLimiter( "PatronBarcode", "=", "P 1" ).append( ", " )
               .appendSafeSQLLimiter( "PatronBarcodeSortable", "=", "" ).append( " WHERE PatronID = " )
               .append( patronDeleted.getPatronID() );
            DbUtil.executeUpdate( setup.getConnection(), sql.toString() );
            // The rows were changed with direct SQL behind the entity layer. The cached Patron for
            // this ID and all cached SitePatron entities are dropped so the step and findByPK see
            // the new data.
            EJBHelper.invalidateEntityCache( Patron.class, patron.getPatronID() );
            EJBHelper.invalidateEntityCache( SitePatron.class );

            step.run();

            // Loaded after run(), so the VO and getters reflect whatever the step wrote back.
            Patron p = EJBHelper.findByPK( Patron.class, patron.getPatronID() );
            PatronVO vo = p.getVO();

            // The expected barcode values come from a Barcode built from the same raw barcode with
            // a site of 1, so they follow Barcode's own formatting rules.
            assertEquals( bc.getDisplayable(), vo.getPreferredSitePatronVO().getPatronBarcode() );
            assertEquals( bc.getSortable(), vo.getPreferredSitePatronVO().getPatronBarcodeSortable() );
            assertEquals( firstName, p.getFirstName() );
            // Each expected sortable is StringHelper.makeSortKey of the plain value, with the
            // length passed here: 256 for first name, 126 for last name and 90 for nickname.
            assertEquals( StringHelper.makeSortKey( firstName, 256 ),
                          p.getSortableFirstName() );
            assertEquals( lastName, p.getLastName() );
            assertEquals( StringHelper.makeSortKey( lastName, 126 ),
                          p.getSortableLastName() );
            assertEquals( nickName, p.getNickname() );
            assertEquals( StringHelper.makeSortKey( nickName, 90 ),
                          p.getSortableNickName() );

            // Counts archive rows for the removed patron whose sortable barcode was rebuilt.
            // Exactly one is expected.
            long count = DbUtil.getQueryCount( setup.getConnection(),
                                               "SELECT count(*) FROM SitePatronArchive\n"
                                                + "WHERE patronID = " + patronDeleted.getPatronID() + "\n"
                                                + "AND PatronBarcodeSortable = 'P0000001'" );
            assertEquals( "Should have rebuilt the PatronArchive as well", 1, count );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs this test class from the command line
     */
    public static void main( String[] args )
    {
        DestinyConfigurator.configure();
        String[] testCaseName = {RebuildPatronsStepTest.class.getName()};
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );

        // No tests are added here, so countTestCases() is 0. The suite therefore always comes from
        // getSpecificTestMethods, whether test_type is set or not.
        TestSuite newSuite = new TestSuite();

        // Use every test method of this class when a test type is given or no tests were listed
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( RebuildPatronsStepTest.class );
        }

        // Wraps the suite in BaseTestSetup and stores it in setup, where the tests get their
        // connection.
        setup = new BaseTestSetup( newSuite );
        return setup;
    }
}
