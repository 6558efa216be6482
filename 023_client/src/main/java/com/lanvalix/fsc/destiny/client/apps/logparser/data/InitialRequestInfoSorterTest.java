package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryParser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that InitialRequestInfoSorter orders keys by the date-time of the LogEntryObject each key
 * maps to, earliest first.
 */
public final class InitialRequestInfoSorterTest extends DestinyTestCase {

    /**
     * This defines which suite type has to be run in order to run as many
     * tests in this object as possible.
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    private LogEntryObject[] entries = null;

    public InitialRequestInfoSorterTest(String pTestName) {
        super(pTestName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Initialize test class members.
        entries = new LogEntryObject[3];
        entries[0] = new LogEntryObject();
        entries[1] = new LogEntryObject();
        entries[2] = new LogEntryObject();
        // All three entries share the URL, so only the NDC and the time tell them apart.
        entries[0].setNdc("(10.2.60.149)");
        entries[0].setUrl("/main.do");
        entries[1].setNdc("(10.2.60.150)");
        entries[1].setUrl("/main.do");
        entries[2].setNdc("(10.2.60.151)");
        entries[2].setUrl("/main.do");
        // Month comes first in this pattern. The three times differ only in minutes and seconds,
        // and entry 2 is the earliest.
        final String FORMAT = "MM/dd/yyyy HH:mm:ss";
        entries[0].setDateTime(LogEntryParser.convertStringToDateTime("11/02/2004 13:29:32", FORMAT));
        entries[1].setDateTime(LogEntryParser.convertStringToDateTime("11/02/2004 13:29:33", FORMAT));
        entries[2].setDateTime(LogEntryParser.convertStringToDateTime("11/02/2004 13:27:32", FORMAT));
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testBefore() throws Exception {
        // SETUP
        final String KEY_1 = entries[0].buildKey();
        final String KEY_2 = entries[1].buildKey();
        final String KEY_3 = entries[2].buildKey();
        // The keys from buildKey must differ, or a later put would replace an earlier entry in the
        // TreeMap.
        TreeMap tree = new TreeMap();
        tree.put(KEY_1, entries[0]);
        tree.put(KEY_2, entries[1]);
        tree.put(KEY_3, entries[2]);
        // Entry 0 (13:29:32) is one second before entry 1 (13:29:33), giving -1. Entry 1 comes
        // after entry 2 (13:27:32), giving 1.
        InitialRequestInfoSorter sorter = new InitialRequestInfoSorter(tree);
        // EXECUTE && ASSERT
        assertEquals(-1, sorter.compare(KEY_1, KEY_2));
        assertEquals(1, sorter.compare(KEY_2, KEY_3));
    }

    /**
     * Runs this test case from the command line.
     * @param pArgs currently ignored
     */
    public static void main(String[] pArgs) {
        DestinyConfigurator.configure();

        String[] testCaseName = { InitialRequestInfoSorterTest.class.getName()    };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method is called by the JUnit framework.
     * @return an instance of this test, or a subset of this suite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(InitialRequestInfoSorterTest.class);
        }
        return newSuite;
    }
}
