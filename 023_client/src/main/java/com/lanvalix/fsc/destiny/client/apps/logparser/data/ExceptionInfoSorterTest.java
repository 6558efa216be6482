package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that ExceptionInfoSorter orders map keys by their Long count, largest first, and breaks
 * ties by key order.
 */
public final class ExceptionInfoSorterTest extends DestinyTestCase {

    /**
     * This defines which suite type has to be run in order to run as many
     * tests in this object as possible.
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    public ExceptionInfoSorterTest(String pTestName) {
        super(pTestName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testBefore() throws Exception {
        // SETUP
        final String KEY_1 = "a";
        final String KEY_2 = "b";
        final String KEY_3 = "c";
        TreeMap tree = new TreeMap();
        tree.put(KEY_1, new Long(8));
        tree.put(KEY_2, new Long(2));
        tree.put(KEY_3, new Long(2));
        // Count 8 beats 2, so "a" sorts before "b" and exactly -1 is expected. "b" and "c" both
        // hold 2, so the tie falls back to key order.
        ExceptionInfoSorter sorter = new ExceptionInfoSorter(tree);
        // EXECUTE && ASSERT
        assertEquals(-1, sorter.compare(KEY_1, KEY_2));
        assertTrue(sorter.compare(KEY_2, KEY_3) < 0);
    }

    public void testAfter() throws Exception {
        // SETUP
        final String KEY_1 = "c";
        final String KEY_2 = "b";
        final String KEY_3 = "a";
        TreeMap tree = new TreeMap();
        tree.put(KEY_1, new Long(3));
        tree.put(KEY_2, new Long(16));
        tree.put(KEY_3, new Long(3));
        // Here a count of 3 against 16 must give exactly 1, and the tie between "c" and "a" at 3
        // must put "c" after "a".
        ExceptionInfoSorter sorter = new ExceptionInfoSorter(tree);
        // EXECUTE && ASSERT
        assertEquals(1, sorter.compare(KEY_1, KEY_2));
        assertTrue(sorter.compare(KEY_1, KEY_3) > 0);
    }

    /**
     * Runs this test case from the command line.
     * @param pArgs currently ignored
     */
    public static void main(String[] pArgs) {
        DestinyConfigurator.configure();

        String[] testCaseName = { ExceptionInfoSorterTest.class.getName()    };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method is called by the JUnit framework.
     * @return an instance of this test, or a subset of this suite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A new TestSuite holds no tests, so this branch always runs and the suite comes from
        // getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(ExceptionInfoSorterTest.class);
        }
        return newSuite;
    }
}
