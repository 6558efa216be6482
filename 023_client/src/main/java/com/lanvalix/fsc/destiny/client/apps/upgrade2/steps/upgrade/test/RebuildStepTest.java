/*
 * Tests two decisions of the generic rebuild step, both of which read UpgradeInfo's shared upgrade
 * properties. One is whether it is crippled, driven by whether the server was detected as up. The
 * other is whether it is skipped, driven by a per-database key and a global key. Each test
 * registers Database objects bound to the BaseTestSetup connection that suite() stores in setup.
 * It then flips properties between assertions on the same step objects. UpgradeInfo is reset
 * before each test so databases and properties from one test do not reach the next.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RebuildStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the RebuildStep
 *
 * @see RebuildStep
 */
public final class RebuildStepTest
        extends DestinyTestCase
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
     * Assigned only in suite(). Both tests bind their Database objects to its connection.
     */
    public static BaseTestSetup setup = null;

    /**
     * Constructor passes test name to base TestCase
     *
     * @param name Test Name
     */
    public RebuildStepTest(String name)
    {
        super(name);
    }

    /**
     * Get ready for test
     */
    @Override
    public void setUp() throws Exception
    {
        // Both tests add databases and set properties on static UpgradeInfo state, so that state
        // is cleared first.
        UpgradeInfo.reset();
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


    public void testIsCrippled_DestinyNotRunning() throws Exception
    {
        final Database db = new Database();
        db.setConnection_TestingOnly(setup.getConnection());
        UpgradeInfo.addDatabase(db);

        final RebuildStep step = new RebuildStep(db);

        // With "detected.destiny.server.up" set to "false" the step is expected to be crippled,
        // and with "true" it is not. The same step is checked twice, so the test expects
        // isCrippled to read the property on each call.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");

        assertTrue(step.isCrippled());

        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        assertFalse(step.isCrippled());
    }

    public void testIsSkipped_HonorsBothDistrictNameAndGlobal() throws Exception
    {
        Database db = new Database();
        db.setDbName("db1");
        db.setConnection_TestingOnly(setup.getConnection());
        UpgradeInfo.addDatabase(db);

        final RebuildStep rebuildStep = new RebuildStep(db);

        Database db2 = new Database();
        db2.setDbName("db2");
        db2.setConnection_TestingOnly(setup.getConnection());
        UpgradeInfo.addDatabase(db2);
        final RebuildStep rebuildStep2 = new RebuildStep(db2);

        // Check district skip = true, world skip = false
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + "." + db.getDbName() + ".skip", "true");
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + ".skip", "false");
        // Keys are "RebuildStep.db1.skip" and "RebuildStep.skip". With the db1 key true and the
        // global key false, only the db1 step is skipped.
        assertTrue(rebuildStep.isSkipStep());
        assertFalse(rebuildStep2.isSkipStep());

        // Check world skip = true, district skip = false
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + "." + db.getDbName() + ".skip", "false");
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + ".skip", "true");
        // With the global key true, both steps are skipped, even though db1's own key is false. A
        // step is skipped when either key is true.
        assertTrue(rebuildStep.isSkipStep());
        assertTrue(rebuildStep2.isSkipStep());

        // Check both are false
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + "." + db.getDbName() + ".skip", "false");
        UpgradeInfo.getUpgradeProperties().setProperty(RebuildStep.class.getSimpleName() + ".skip", "false");
        // Only when both keys are false is neither step skipped.
        assertFalse(rebuildStep.isSkipStep());
        assertFalse(rebuildStep2.isSkipStep());
    }

    /**
     * Runs this test class from the command line
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();

        String[] testCaseName =
        {
            RebuildStepTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();
        // With this single test listed, testIsCrippled_DestinyNotRunning runs only when the
        // test_type property is set, which switches to getSpecificTestMethods.
        newSuite.addTest(new RebuildStepTest("testIsSkipped_HonorsBothDistrictNameAndGlobal"));

        // Use every test method of this class when a test type is given or no tests were listed
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(RebuildStepTest.class);
        }

        // Wraps the suite in BaseTestSetup and stores it in setup, where the tests get their
        // connection.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
