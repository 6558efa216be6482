/*
 * Tests PendingAuditStep. run() succeeds when there are no jobs, and getPendingAudits counts
 * PendingAudit rows over the databases registered in UpgradeInfo. The count leaves out a
 * consortium database in the list, and it throws when a database has no connection. A patron and a
 * copy are added through the shared setup, and one audit row is inserted with plain JDBC, so the
 * count can be seen to move from 0 to 1. removeAdds in each finally block cleans up the tracked
 * entities.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PendingAuditStep;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PendingAuditStepTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    /**
     * Built by suite(); the tests use its connection and add-tracking.
     */
    public static BaseTestSetup setup = null;

    public PendingAuditStepTest(final String testName)
    {
        super(testName);
    }

    public void setUp() throws Exception
    {
        // Clears the databases list, so each test registers its own list before it calls the step.
        UpgradeInfo.reset();
        
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testRun_NoJobs() throws Exception
    {
        PendingAuditStep step = new PendingAuditStep();
        // Runs right after setUp's reset, with no database registered by this test.
        assertEquals(true, step.run());
    }

    public void testGetNumPendingAudits() throws Exception
    {
        PendingAuditStep step = new PendingAuditStep();
        TestPatron patron = TestPatron.getInstance();
        TestBibAndCopy copy = new TestBibAndCopy();
        try
        {
            setup.trackAdds();
            setup.add(patron);
            setup.add(copy);

            List<Database> dbList = new ArrayList<Database>();
            Database db = new Database();
            db.setConnection_TestingOnly(setup.getConnection());
            dbList.add(db);
            // The step reads its databases from UpgradeInfo rather than from a parameter, so this
            // list must be set before getPendingAudits is called.
            UpgradeInfo.setDatabases(dbList);

            // Expects the test database to start with no pending audit rows; a single insert must
            // raise the count to exactly 1.
            assertEquals(0, step.getPendingAudits());

            addPendingAuditRecord(setup.getConnection(), copy.getCopyID(), patron.getPatronID());

            assertEquals(1, step.getPendingAudits());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    //Verifies that counting pending audits does not consider the consortium db
    public void testGetNumPendingAudits_SkipsConsortiumDB() throws Exception
    {
        //only runs when the server is running a consortium
        if (setup.isDestinyServerRunningConsortium())
        {
            PendingAuditStep step = new PendingAuditStep();
            TestPatron patron = TestPatron.getInstance();
            TestBibAndCopy copy = new TestBibAndCopy();
            try
            {
                setup.trackAdds();
                setup.add(patron);
                setup.add(copy);

                List<Database> dbList = new ArrayList<Database>();
                Database db = new Database();
                // Replaces the Database made on the line above. The consortium database goes first
                // in the list and the district connection second, and the count still goes from 0
                // to 1.
                db = UpgradeHelper.getConsortiumDatabaseForTesting();
                // Loads the JDBC driver that the consortium database's own connection needs.
                UpgradeHelper.loadJDBCDriver_ForTesting();
                dbList.add(db);
                db = new Database();
                db.setConnection_TestingOnly(setup.getConnection());
                dbList.add(db);
                UpgradeInfo.setDatabases(dbList);

                assertEquals(0, step.getPendingAudits());

                addPendingAuditRecord(setup.getConnection(), copy.getCopyID(), patron.getPatronID());

                assertEquals(1, step.getPendingAudits());
            }
            finally
            {
                setup.removeAdds();
            }
        }
    }

    public void testGetNumPendingAudits_ThrowsException() throws Exception
    {
        PendingAuditStep step = new PendingAuditStep();
        try
        {
            List<Database> dbList = new ArrayList<Database>();
            // This Database has no connection set, so getPendingAudits is expected to throw.
            // fail() raises an Error rather than an Exception, so the catch below does not swallow
            // it.
            dbList.add(new Database());
            UpgradeInfo.setDatabases(dbList);
            step.getPendingAudits();
            fail("Should have thrown Exception");
        }
        catch (Exception ex)
        {
        }

    }

    /**
     * Inserts one PendingAudit row for the given copy and patron and returns its new auditID. The
     * ID is taken from the sAuditID sequence before the insert, a SQLException is wrapped in a
     * BaseException, and the statement is always closed.
     */
    private Long addPendingAuditRecord(final Connection conn, final Long copyID, final Long patronID)
            throws BaseException
    {
        Long auditID = DbUpgradeHelper.getNextID(conn, "sAuditID");

        PreparedStatement stmt = null;
        try
        {
            String SQL = "INSERT INTO PendingAudit(auditID, TransType, TransModifier, CopyID, PatronID, patronEmpowered) VALUES(?, ?, ?, ?, ?, 1)";
            stmt = conn.prepareStatement(SQL);
            stmt.setLong(1, auditID);
            stmt.setInt(2, 0);
            stmt.setInt(3, 100);
            stmt.setLong(4, copyID);
            stmt.setLong(5, patronID);
            stmt.execute();

        }
        catch (SQLException ex)
        {
            throw new BaseException("Unable to add pending audit record.", ex);
        }
        finally
        {
            // Closing without throwing keeps a close failure from hiding the insert's own
            // exception.
            DbUtilCommon.closeNoThrow(stmt);
        }

        return auditID;
    }

    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { PendingAuditStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Only testGetNumPendingAudits runs unless the test_type property is set. In that case
     * getSpecificTestMethods chooses the methods, and the other tests here run only that way.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new PendingAuditStepTest("testGetNumPendingAudits"));
        if (testType != null || newSuite == null || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(PendingAuditStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);

        return setup;
    }
}
