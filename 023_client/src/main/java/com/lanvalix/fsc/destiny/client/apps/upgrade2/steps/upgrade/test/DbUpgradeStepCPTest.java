package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DbUpgradeStep;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.database.DbUpgrade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.security.Key;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test to make sure that the {@link DbUpgradeStep} function correctly when
 * ACD CircCat is present.
 *
 */
public final class DbUpgradeStepCPTest
        extends DestinyTestCase
{

    // define the class specific test type for this test case
    // choose one of the following:
    // UNIT         test individual classes in a lab environment that does not
    //              require a  mission critical server to be connected
    // IN_SERVICE   tests that require a connection to a mission critical server
    //

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    // to run this test as a standalone
    public final static boolean RUNS_STANDALONE = true;

    // if allowed to run as part of a global test this setting is ignored
    // UNIT tests always run
    // IN_SERVICE tests will not even get included in the suite
    public final static String TEST_MODE = "CONSORTIUM";

    /**
     * Assigned only in suite(); the test dereferences it, so it must run through the suite that
     * suite() returns.
     */
    public static BaseTestSetup setup = null;

    public DbUpgradeStepCPTest(String testName)
    {
        super(testName);
    }

    @Override
    public void setUp()
            throws Exception
    {
        super.setUp();
        // UpgradeInfo is static and each test fills it (sa connection, driver, databases,
        // properties), so it is cleared first to keep one test's state out of the next.
        UpgradeInfo.reset();
    }

    @Override
    public void tearDown()
            throws Exception
    {
        super.tearDown();

    }

    /**
     * Make sure that running the DbUpgradeStep keeps the member connection on
     * the current member database and leaves the sa connection unchanged.
     * @throws Exception
     */
    public void testDbUpgradeStepSwitchesSaConnectionToCurrentMemberBeforeRunningDbupgrade()
            throws Exception
    {
        // all consortium tests require us to get a special system sa connection
        Connection saConn = DbUtil.getSaConnectionForTesting(false);
        Connection circCatConnConsortium = null;
        Connection circCatConnMem1 = null;
        TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
        String consortiumDb = "";
        try
        {
            // Paired with removeAdds() in the finally block, so the member added below is removed
            // even when an assertion fails.
            setup.trackAdds();

            // The step reads the sa connection from UpgradeInfo; the same connection is queried
            // before and after run() to show its database did not change.
            UpgradeInfo.setSaConn(saConn);
            setup.useConsortium();

            // create a database for the consortium
            Database db = new Database();
            String circCatPassword = System.getProperty("DB_PASSWORD");

            // A password held as "$ENC{...}" is unwrapped, Base64-decoded and AES-decrypted.
            // Base64 text holds no braces, so removing every "}" drops only the wrapper's. A plain
            // password passes through unchanged.
            if (EncryptionHelper.isEncrypted(circCatPassword))
            {
                // get SecretKey
                Key passKey = EncryptionUtil.generateAESKey("PLACEHOLDER_AES_PASSPHRASE");
                circCatPassword = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(circCatPassword.replace("$ENC{", "").replace("}", "")), passKey);
            }
            db.getConnectionInfo().setDbPassword(circCatPassword);
            db.getConnectionInfo().setDbInstance(System.getProperty("DB_INSTANCE"));
            db.getConnectionInfo().setDbPort(System.getProperty("DB_PORT"));
            db.getConnectionInfo().setDbIP(System.getProperty("DB_IP"));
            // Read after setup.useConsortium(), so the name follows the context that call sets.
            consortiumDb = UserContext.getMyDbName();
            db.getConnectionInfo().setDbName(consortiumDb);
            UtilFacade uf = (UtilFacade)EJBFactory.lookup(UtilFacadeBean.class);
            Driver driver = ApplicationHelper.loadJTDS_JDBCDriver(UpgradeInfo.getLogger(), uf.getJBossHome() + "\\server\\destiny\\lib");
            // Stored before the connections below are opened.
            UpgradeInfo.setJdbcDriver(driver);
            circCatConnConsortium = db.getConnection();
            assertNotNull(circCatConnConsortium);
            UpgradeInfo.addDatabase(db);

            // create a database for the consortium member
            // add member
            setup.add(mem1);
            // The member must be added before the context can switch to it.
            setup.useConsortiumMember(mem1);

            Database dbMem1 = new Database();
            // The member database reuses the consortium's password, instance, port and address;
            // only the database name differs.
            dbMem1.getConnectionInfo().setDbPassword(circCatPassword);
            dbMem1.getConnectionInfo().setDbInstance(System.getProperty("DB_INSTANCE"));
            dbMem1.getConnectionInfo().setDbPort(System.getProperty("DB_PORT"));
            dbMem1.getConnectionInfo().setDbIP(System.getProperty("DB_IP"));
            dbMem1.getConnectionInfo().setDbName(mem1.getDatabaseName());

            circCatConnMem1 = dbMem1.getConnection();
            assertNotNull(circCatConnMem1);
            UpgradeInfo.addDatabase(dbMem1);

            String circCatDb = DbUtil.getQueryString(dbMem1.getConnection(), "SELECT DB_NAME()");
            // Baseline for the sa connection's current database, compared with its value after
            // run().
            String origSaDb = DbUtil.getQueryString(UpgradeInfo.getSaConn(), "SELECT DB_NAME()");

            // Precondition: before the step runs, the member connection is already on the member
            // database.
            assertEquals(mem1.getDatabaseName(), circCatDb);

            // The subclass replaces performUpgrade() with two read-only queries, so no real
            // upgrade runs.
            DbUpgradeStepTestSwitchesCurrentDb step = new DbUpgradeStepTestSwitchesCurrentDb(dbMem1);
            try
            {
                step.run();
            }
            catch (SQLException ex)
            {
                // Only SQLException becomes a failure with the full trace; any other exception
                // propagates as a test error.
                fail("Shouldn't get a sql exception." + StringHelper.exceptionToString(ex));
            }

            // check that our saConnection is unchanged and our CircCat connection
            // is to the same database.
            circCatDb = DbUtil.getQueryString(dbMem1.getConnection(), "SELECT DB_NAME()");
            String saDbAfterRun = DbUtil.getQueryString(saConn, "SELECT DB_NAME()");

            assertEquals(mem1.getDatabaseName(), circCatDb);
            // The sa connection must end on the same database it started on.
            assertEquals(origSaDb, saDbAfterRun);

        }
        finally
        {
            setup.removeAdds();
            DbUtil.closeNoThrow(saConn);
            DbUtil.closeNoThrow(circCatConnConsortium);
            DbUtil.closeNoThrow(circCatConnMem1);
        }
    }

    /**
     * This little class exists only for testing. The purpose of it is to not
     * actually perform the upgrade, instead it tracks the connections before
     * and after the test and will be used to ensure that the connections are
     * the same before and after.
     */
    public static class DbUpgradeStepTestSwitchesCurrentDb
            extends DbUpgradeStep
    {

        /**
         * run() still goes through DbUpgradeStep's own logic; only the upgrade work is replaced.
         */
        public DbUpgradeStepTestSwitchesCurrentDb(Database activeDB)
        {
            super(activeDB);
        }

        @Override
        public boolean run()
                throws Exception
        {
            return super.run();
        }

        protected void performUpgrade(DbUpgrade dbUpgrade, String dbName, String jdbcURL, String circcatPassword, Connection saConn)
                throws BaseException, SQLException
        {
            // Each query throws SQLException if that connection's current database has no
            // CircCatAdmin.Bibmaster table. The counts are discarded; only reaching both queries
            // without error matters.
            DbUtil.getQueryCount(super.activeDB.getConnection(), "SELECT COUNT(*) FROM CircCatAdmin.Bibmaster");
            DbUtil.getQueryCount(saConn, "SELECT COUNT(*) FROM CircCatAdmin.Bibmaster");

        }
    }

    public static void main(String[] args)
    {
        // Must call this before any logger
        DestinyConfigurator.configure();
        String testCaseName[] =
        {
            DbUpgradeStepCPTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);

    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // Because this suite already holds one test, the else branch runs only when test_type is
        // set.
        newSuite.addTest(new DbUpgradeStepCPTest("testDbUpgradeStepSwitchesSaConnectionToCurrentMemberBeforeRunningDbupgrade"));

        // if either there is no specific test type being run in this case
        // or the new suite was empty we get the specific tests from DestinyTestCase
        // otherwise build our suite from just the tests in the suite
        if ((testType == null && newSuite != null && newSuite.countTestCases() > 0))
        {
        }
        else
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(DbUpgradeStepCPTest.class);
        }
        // Install module.test environment DSL's for general usage.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
