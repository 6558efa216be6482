package com.lanvalix.fsc.destiny.client.apps.common;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Reads a service's state from "sc query" output as the installer does, through the cases of ServiceInstallerTest.
 */
public class ServiceStateTest extends TestCase {

    public void testServiceInstallerTestCases() {
        TestSuite suite = (TestSuite) ServiceInstallerTest.suite();
        TestResult result = new TestResult();
        suite.run(result);
        assertTrue(suite.countTestCases() > 0);
        assertEquals(0, result.failureCount() + result.errorCount());
    }
}
