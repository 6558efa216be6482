package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test harness for concrete class.
 */
public final class UpgradeInfoTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Public and static, and set only by suite().
     */
    public static BaseTestSetup setup = null;

    /**
     * Constructs a test case with the given name.
     */
    public UpgradeInfoTest(String testName) {
        super(testName);
    }

    /**
     * Sets up the test fixture. (Called before every test case method.)
     */
    @Override
    public void setUp()
    throws Exception {
        super.setUp();
    }

    /**
     * Tears down the test fixture. (Called after every test case method.)
     */
    @Override
    public void tearDown()
    throws Exception {
        // Resetting UpgradeInfo after each test keeps static settings from one test out of the
        // next.
        UpgradeInfo.reset();
        super.tearDown();
    }


    public static void main(String[] args) {
        // Enable temp leftovers detection
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        DestinyConfigurator.configure();
        String[] testCaseName = {UpgradeInfoTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The test methods are wrapped in a BaseTestSetup, which is both stored in the static field
     * and returned as the suite.
     */
    public static Test suite() {
        // When test_type is set, collect the test methods of this class ourselves.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(UpgradeInfoTest.class);
        }

        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
