package com.lanvalix.fsc.destiny.client.quest.helper;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Reads the X-JSON header of a Quest answer, through the cases of JsonHelperTest.
 */
public class QuestJsonHeaderTest extends TestCase {

    public void testJsonHelperTestCases() {
        TestSuite suite = (TestSuite) JsonHelperTest.suite();
        TestResult result = new TestResult();
        suite.run(result);
        assertEquals(5, suite.countTestCases());
        assertEquals(0, result.failureCount() + result.errorCount());
    }
}
