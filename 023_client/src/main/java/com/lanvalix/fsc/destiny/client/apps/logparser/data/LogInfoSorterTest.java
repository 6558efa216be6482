package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that LogInfoSorter orders keys by the count held in each UrlInfoObject, largest first,
 * with ties broken by key order.
 */
public final class LogInfoSorterTest extends DestinyTestCase {

    /**
     * This defines which suite type has to be run in order to run as many
     * tests in this object as possible.
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    public LogInfoSorterTest(String pTestName) {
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
        UrlInfoObject o1 = new UrlInfoObject();
        UrlInfoObject o2 = new UrlInfoObject();
        UrlInfoObject o3 = new UrlInfoObject();
        // Counts come only from incrementCount calls: "a" gets 3, and "b" and "c" get 1 each.
        o1.incrementCount();
        o1.incrementCount();
        o1.incrementCount();
        o2.incrementCount();
        o3.incrementCount();
        tree.put(KEY_1, o1);
        tree.put(KEY_2, o2);
        tree.put(KEY_3, o3);
        // A count of 3 against 1 must give exactly -1, and the tie at 1 puts "b" before "c".
        LogInfoSorter sorter = new LogInfoSorter(tree);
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
        UrlInfoObject o1 = new UrlInfoObject();
        UrlInfoObject o2 = new UrlInfoObject();
        UrlInfoObject o3 = new UrlInfoObject();
        // Here "c" and "a" get 1 and "b" gets 3.
        o1.incrementCount();
        o2.incrementCount();
        o2.incrementCount();
        o2.incrementCount();
        o3.incrementCount();
        tree.put(KEY_1, o1);
        tree.put(KEY_2, o2);
        tree.put(KEY_3, o3);
        // A count of 1 against 3 must give exactly 1, and in the tie "c" sorts after "a".
        LogInfoSorter sorter = new LogInfoSorter(tree);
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

        String[] testCaseName = { LogInfoSorterTest.class.getName()    };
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
            newSuite = getSpecificTestMethods(LogInfoSorterTest.class);
        }
        return newSuite;
    }
}
