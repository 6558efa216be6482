/*
 * JUnit checks that WinRegistry can read string data from the local machine's Windows NT
 * CurrentVersion key. One test reads a single named value and the other reads every string value
 * under that key. suite() builds the test list and wraps it in a UtilTestSetup, and main
 * configures Log4j before handing the class name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util.winregistry;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class WinRegistryTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static UtilTestSetup setup;

    public WinRegistryTest(String Name_) {
        super(Name_);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testWinRegistryReadString() throws Exception {

        String expected = "SYSTEM";
        // Reads a machine-wide registry key, so this passes only on a Windows host where the value
        // exists. The result is upper-cased before the comparison so any letter case matches.
        String value = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE,
                "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion",
                "SoftwareType");
        assertEquals("Failed to locate the version registry key", expected, value
                .toUpperCase());
    }

    public void testWinRegistryReadStringValues() throws Exception {
        String pathToKey      = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
        Map<String,String> values = WinRegistry.readStringValues(WinRegistry.HKEY_LOCAL_MACHINE, pathToKey);
        // The key must hold at least one string value; an empty map fails the test just as null
        // does.
        assertNotNull(values);
        assertTrue(values.size() > 0);        
    }
    //Support the ability to run WinRegistryTest.main on its own
    public static void main(String args[]) {

        //Allows us to run one test method as a "test runner"
        String testCaseName[] = new String[]{WinRegistryTest.class.getName()};

        //Log4j
        DestinyConfigurator.configure();

        DestinyTestRunner.main(testCaseName);
    } // main

    public static Test suite() {
        //Read the test type from the system property
        //test_type
        String testType = System.getProperty("test_type");
        // This suite is always empty, so countTestCases() is 0 and the test methods always come
        // from getSpecificTestMethods, whatever test_type holds.
        TestSuite newSuite = new TestSuite();

        //Otherwise fall back to the test methods selected for this run
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
            newSuite = getSpecificTestMethods(WinRegistryTest.class);

        // The wrapper is kept in the static field as well as returned.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }

}
