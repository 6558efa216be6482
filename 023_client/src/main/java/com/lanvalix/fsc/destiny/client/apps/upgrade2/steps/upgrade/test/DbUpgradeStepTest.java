package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DbUpgradeStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.security.Key;
import java.sql.Driver;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test all methods in DbUpgradeStep
 * 
 */
public final class DbUpgradeStepTest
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
    
    /**
     * Assigned only in suite(); testIsCrippled_DestinyRunning reads a connection from it.
     */
    public static BaseTestSetup setup = null;
    
    public DbUpgradeStepTest(String testName)
    {
        super(testName);
    }

    @Override
    public void setUp()
            throws Exception
    {
        super.setUp();
        // clean up the upgrade properties
        UpgradeInfo.reset();
    }

    @Override
    public void tearDown()
            throws Exception
    {
        super.tearDown();
    }

    public void testRecover_InitializesStaleConnection() throws Exception
    {
        // create a database
        Database db = new Database();
        String circCatPassword = System.getProperty("DB_PASSWORD");

        if (EncryptionHelper.isEncrypted(circCatPassword))
        {
            // get SecretKey
            Key passKey = EncryptionUtil.generateAESKey("PLACEHOLDER_AES_PASSPHRASE");
            // A "$ENC{...}" value is unwrapped, Base64-decoded and AES-decrypted. Base64 holds no
            // braces, so removing every "}" drops only the wrapper's. A plain password is used as
            // is.
            circCatPassword = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(circCatPassword.replace("$ENC{", "").replace("}", "")), passKey);
        }
        db.getConnectionInfo().setDbPassword(circCatPassword);
        db.getConnectionInfo().setDbInstance(System.getProperty("DB_INSTANCE"));
        db.getConnectionInfo().setDbPort(System.getProperty("DB_PORT"));
        db.getConnectionInfo().setDbIP(System.getProperty("DB_IP"));
        db.getConnectionInfo().setDbName(UserContext.getMyDbName());
        
        UtilFacade uf = (UtilFacade)EJBFactory.lookup(UtilFacadeBean.class);
        String path = uf.getJBossHome() + "\\server\\destiny\\lib";
        Driver driver = ApplicationHelper.loadJTDS_JDBCDriver(UpgradeInfo.getLogger(), path);
        // Set before db.getConnection() below, which opens the first connection.
        UpgradeInfo.setJdbcDriver(driver);

        // Make a connection, drop it, and then store the database in the upgrade info
        db.getConnection();
        // Leaves the Database holding a closed connection, the stale state the step has to detect.
        db.closeConnection_TestingOnly();
        UpgradeInfo.addDatabase(db);

        // Create the DbUpgradeStep
        DbUpgradeStep step = new DbUpgradeStep(db);

        // Flag the Destiny server as running
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        assertTrue("Upgrade should be crippled", step.isCrippled());
        
        assertTrue("We should have recovered", step.recover());
        
        // A count of 1 from "SELECT 1" shows db.getConnection() returns a working connection after
        // recover().
        assertEquals(1l, DbUtil.getQueryCount(db.getConnection(), "SELECT 1"));
    }

    public void testIsCrippled_DestinyRunning()
            throws Exception
    {
        Database db = new Database();
        // The connection here is live, so only the server flag changes between the two checks
        // below.
        db.setConnection_TestingOnly(setup.getConnection());
        UpgradeInfo.addDatabase(db);
        DbUpgradeStep step = new DbUpgradeStep(db);

        // With the Destiny server not detected as running, it should not cripple
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
        // The same step answers differently once the property changes, so isCrippled() reads it on
        // each call.
        assertFalse(step.isCrippled());

        // Now we trip the crippling with the Destiny Online property.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        assertTrue(step.isCrippled());
    }

    public void testIsCrippled_StaleConnection()
            throws Exception
    {
        // create a database
        Database db = new Database();
        String circCatPassword = System.getProperty("DB_PASSWORD");
        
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
        db.getConnectionInfo().setDbName(UserContext.getMyDbName());
        
        UtilFacade uf = (UtilFacade)EJBFactory.lookup(UtilFacadeBean.class);
        Driver driver = ApplicationHelper.loadJTDS_JDBCDriver(UpgradeInfo.getLogger(), uf.getJBossHome() + "\\server\\destiny\\lib");
        UpgradeInfo.setJdbcDriver(driver);
        
        // Make a connection, drop it, and then store the database in the upgrade info
        db.getConnection();
        db.closeConnection_TestingOnly();
        UpgradeInfo.addDatabase(db);
        
        // Create the DbUpgradeStep
        DbUpgradeStep step = new DbUpgradeStep(db);
        
        // Flag the Destiny server as running
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        // Same set-up as testRecover_InitializesStaleConnection, stopping before recover().
        assertTrue("Stale connection, step should be crippled.", step.isCrippled());
    }

    public static void main(String[] args)
    {
        // Must call this before any logger
        DestinyConfigurator.configure();
        String testCaseName[] =
        {
            DbUpgradeStepTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);

    }
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        
        // Nothing is added here, so countTestCases() is 0 and the suite always comes from
        // getSpecificTestMethods().
        TestSuite newSuite = new TestSuite();
        
        // if either there is no specific test type being run in this case
        // or the new suite was empty we get the specific tests from DestinyTestCase
        // otherwise build our suite from just the tests in the suite
        if ((testType == null && newSuite != null && newSuite.countTestCases() > 0))
        {
        }
        else
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(DbUpgradeStepTest.class);
        }
        // Install module.test environment DSL's for general usage.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
