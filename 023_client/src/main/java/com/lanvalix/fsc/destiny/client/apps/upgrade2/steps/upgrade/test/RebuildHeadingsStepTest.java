/*
 * Tests that the heading rebuild step adds one row to PENDINGBIBHEADINGS for an added bib and
 * copy. The tests use the database connection of the BaseTestSetup that suite() builds and keeps
 * in the static setup field. Each test starts from a reset UpgradeInfo. The pending-headings
 * joblet is switched off around each test and back on in tearDown.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PendingAuditStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RebuildHeadingsStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.PendingBibHeadingsJoblet;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the RebuildHeadingsStep
 *
 * @see    RebuildHeadingsStep
 */
public final class RebuildHeadingsStepTest extends DestinyTestCase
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
     * Assigned only in suite(). testVerifyBibsArePutInHeadingsTable takes its connection from
     * here, so it needs suite() to have run first.
     */
    public static BaseTestSetup setup = null;

    /**
     * Constructor passes test name to base TestCase
     *
     * @param name Test Name
     */
    public RebuildHeadingsStepTest(String name)
    {
        super( name );
    }

    /**
     * Get ready for test
     */
    @Override
    public void setUp() throws Exception
    {
        // Disables the joblet for this context, then runs it once directly. The test below expects
        // PENDINGBIBHEADINGS to be empty before the step runs. tearDown turns the joblet back on.
        PendingBibHeadingsJoblet.disableForMyContext();
        new PendingBibHeadingsJoblet().runNowForTest();
        
        // UpgradeInfo keeps its databases and properties in static state, so it is cleared before
        // each test.
        UpgradeInfo.reset();
        super.setUp();
    }

    /**
     * Clean up
     */
    @Override
    public void tearDown() throws Exception
    {
        PendingBibHeadingsJoblet.enableForMyContext();
        super.tearDown();
    }

    public void testRun_NoJobs() throws Exception
    {
        PendingAuditStep step = new PendingAuditStep();
        // UpgradeInfo was just reset, so PendingAuditStep runs with no databases registered, and
        // run() is expected to return true.
        assertEquals( true, step.run() );
    }

    public void testVerifyBibsArePutInHeadingsTable() throws Exception
    {
        TestBibAndCopy copy = new TestBibAndCopy();
        try
        {
            // trackAdds is called before add so that removeAdds in the finally block deletes the
            // bib and copy even when an assertion fails.
            setup.trackAdds();
            setup.add( copy );
            
            List<Database> dbList = new ArrayList<Database>();
            Database db = new Database();
            // Binds the step's Database to the test connection so the count queries read the same
            // data the step writes.
            db.setConnection_TestingOnly( setup.getConnection() );
            dbList.add( db );
            UpgradeInfo.setDatabases( dbList );
            
            RebuildHeadingsStep step = new RebuildHeadingsStep( UpgradeInfo.getDatabase( 0 ) );
            // One added bib is expected to give zero pending rows before run() and one after.
            assertEquals( 0, DbUtil.getQueryCount( setup.getConnection(), "SELECT COUNT(*) FROM PENDINGBIBHEADINGS" ) );
            
            step.run();
            assertEquals( 1, DbUtil.getQueryCount( setup.getConnection(), "SELECT COUNT(*) FROM PENDINGBIBHEADINGS" ) );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs this test class from the command line
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = {RebuildHeadingsStepTest.class.getName()};
        DestinyTestRunner.main( testCaseName );
    }
    
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        
        TestSuite newSuite = new TestSuite();
        // With this single test listed, countTestCases() is 1. testRun_NoJobs is included only
        // when the test_type property is set, which switches to getSpecificTestMethods.
        newSuite.addTest( new RebuildHeadingsStepTest("testVerifyBibsArePutInHeadingsTable") );
        
        // Use every test method of this class when a test type is given or no tests were listed
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( RebuildHeadingsStepTest.class );
        }
        
        setup = new BaseTestSetup( newSuite );
        return setup;
    }
}
