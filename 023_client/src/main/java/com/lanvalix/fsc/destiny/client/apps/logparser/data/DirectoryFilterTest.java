/*
 * Exercises DirectoryFilter.accept against real entries created under the temporary directory from
 * FileHelper. A directory must be rejected, and so must names that differ from the accepted
 * serverlog .txt forms by extension, by a missing dot or by base name. Serverlog names in mixed
 * case or with dash-separated number groups must be accepted. Each test creates its entry, checks
 * a new filter and removes the entry in a finally block, so a failed assertion does not leave
 * files behind.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DirectoryFilterTest extends DestinyTestCase {

    /**
     * This defines which suite type has to be run in order to run as many
     * tests in this object as possible.
     */

    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    public DirectoryFilterTest(String pTestName) {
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

    /**
     * The directory name has no extension, so the rejection is expected from its being a directory
     * rather than from its name; deleteDirectoryAndContents in finally removes it even when the
     * assertion fails.
     */
    public void testDirectory() throws Exception {
        String tempDir = FileHelper.getTmpDir();
        File f = null;
        try {
            f = new File(tempDir + "/temp");
            f.mkdirs();
            DirectoryFilter filter = new DirectoryFilter();
            assertTrue(!filter.accept(f));
        } finally {
            FileHelper.deleteDirectoryAndContents(f);
        }
    }

    public void testBadFile() throws Exception {
        // SETUP
        final String[] BAD_FILES = {"/temp.txt", "/serverlogtxt", "/serverlog.log", "/server.log"};
        String tempDir = FileHelper.getTmpDir();
        File f = null;
        // f is reused across iterations, and the finally deletes each iteration's file before the
        // next name is tried, so at most one test file exists at a time.
        for (int k = 0; k < BAD_FILES.length; k++) {
            try {
                // SETUP
                f = new File(tempDir + BAD_FILES[k]);
                f.createNewFile();
                // EXECUTE
                DirectoryFilter filter = new DirectoryFilter();
                // ASSERT
                assertTrue(!filter.accept(f));
            } finally {
                // TEARDOWN
                FileHelper.deleteNoThrow(f);
            }
        }
    }

    public void testGoodFile() throws Exception {
        // SETUP
        final String[] GOOD_FILES = {"/serverlog.txt", "/serverLog.txt", "/SERVERLOG.TXT", "/serverlog-10.txt", "/serverlog-10-2.txt", "/serverlog-10-2004.txt"};
        String tempDir = FileHelper.getTmpDir();
        File f = null;
        // The accepted names span lower, mixed and upper case and one, two or three dash-separated
        // number groups, each checked with its own freshly created file.
        for (int k = 0; k < GOOD_FILES.length; k++) {
            try {
                // SETUP
                f = new File(tempDir + GOOD_FILES[k]);
                f.createNewFile();
                // EXECUTE
                DirectoryFilter filter = new DirectoryFilter();
                // ASSERT
                assertTrue(filter.accept(f));
            } finally {
                // TEARDOWN
                FileHelper.deleteNoThrow(f);
            }
        }
    }

    /**
     * Runs this test case from the command line.
     * @param pArgs currently ignored
     */
    public static void main(String[] pArgs) {
        DestinyConfigurator.configure();

        String[] testCaseName = { DirectoryFilterTest.class.getName()    };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method is called by the JUnit framework.
     * @return an instance of this test, or a subset of this suite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite holds no tests, so countTestCases() is below one and the suite
        // always comes from getSpecificTestMethods, whether or not test_type is set.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(DirectoryFilterTest.class);
        }
        return newSuite;
    }
}
