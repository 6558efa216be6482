package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.mock.MockHttpServletRequest;

/**
 * DestinyPerfMonFilterTest extends the JUnit basic framework for testcases
 * The purpose of this class is to implement unit tests for the various methods 
 * in DestinyPerfMonFilter class
 */
public final class DestinyPerfMonFilterTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    private static BaseTestSetup setup;

    /**
     * Constructor for DestinyPerfMonFilterTest
     */
    public DestinyPerfMonFilterTest(String name) {
        super(name);
    }

    /**
     * sets up before a unit test case method is run
     * use for things like initializing variables, allocating resources, etc
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * tears down after a unit test case method is run
     * use to reclaim resources and make sure all test varables are nulled out
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Worked example: "/quest/servlet/presentquestform.do" must come out as
     * "WebRequest.vopac.servlet.presentquestform_do". The leading quest segment is reported as
     * vopac, slashes become dots, the dot before the extension becomes an underscore, and
     * "WebRequest." goes in front.
     */
    public void testBuildMonitorCategory_QuestHack() throws Exception {
        // setup
        MockHttpServletRequest req = new MockHttpServletRequest("", "/quest/servlet/presentquestform.do", "", "");
        DestinyPerfMonFilter filter = new DestinyPerfMonFilter();
        
        // exercise
        String result = filter.buildMonitorCategory(req);
        
        // verify
        assertEquals("quest requests are not being properly changed to vopac for legacy reporting", "WebRequest.vopac.servlet.presentquestform_do", result);
    }

    /**
     * Main method that runs the test cases for this file
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { DestinyPerfMonFilterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Creates a test suite and adds the test case methods
     * for this test class. Returns a test suite of all the test methods to run
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly made TestSuite has zero test cases, so this condition always holds and the suite
        // always comes from getSpecificTestMethods.
        if ( ( testType != null ) || ( newSuite == null )|| ( newSuite.countTestCases() < 1 )) {
            newSuite = getSpecificTestMethods(DestinyPerfMonFilterTest.class);
        } 
        // The wrapper, not the bare suite, is what gets returned to the runner. It is also kept in
        // the static field.
        setup = new BaseTestSetup(newSuite);
        return setup;

    }

}
