/*
 * Unit tests that run RemoveSQLDependencyStep against a config.properties placed in a temporary
 * install tree, checking which SERVICE_DEPENDANCY lines the step keeps or clears. Each test resets
 * the static UpgradeInfo state in setUp, sets the database-location and keyword-service flags,
 * writes the file under <tmp>/DEPENDENCY/fsc/bin, runs the step in test mode and reads the file
 * back as windows-1252. The static setup field is assigned only in suite(), and every test calls
 * it, so the tests must run through that suite. Each test deletes the temporary tree in its
 * finally block.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RemoveSQLDependencyStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.TestSocket;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class RemoveSQLDependencyStepTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Set by suite() to the BaseTestSetup wrapping this class's tests; it stays null until then,
     * and the trackAdds/add/removeAdds calls in each test would fail on it.
     */
    public static BaseTestSetup setup = null;

    public RemoveSQLDependencyStepTest(String testName) {
        super(testName);
    }

    /**
     * Clears UpgradeInfo's static flags and paths, and any recover.properties in the working
     * directory, before the base setup runs, so state set by one test does not carry into the
     * next.
     */
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        FileHelper.deleteNoThrow("recover.properties");
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Remote database with the keyword service installed: the step must succeed and leave both
     * lines as they were, including the keyword dependency.
     */
    public void testDoesntUpdateIfKeywordIsOn() throws Exception {
        RemoveSQLDependencyStep step = new RemoveSQLDependencyStep();
        step.setTestMode_TEST_ONLY(true);
        TestSocket socket = new TestSocket(20000, 10);

        File configPropsFile = null;

        try {

            // trackAdds starts recording, so removeAdds in finally undoes everything added after
            // this point, including the socket registered on the next line.
            setup.trackAdds();
            setup.add(socket);

            UpgradeInfo.setLocalDBServer(false);
            UpgradeInfo.setKeywordServiceInstalled(true);

            // Lines end in CRLF and use windows-1252, the same encoding used to read the file
            // back, so results[0] and results[1] compare as exact strings.
            configPropsFile = FileHelper.createTempFileFromString("SERVICE_DEPENDANCY=xxx\r\n" + "SERVICE_DEPENDANCY=keyword\r\n", "windows-1252");
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/DEPENDENCY/");
            /* create the bin path */
            new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/").mkdirs();
            String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath() + "/fsc/bin/config.properties";

            // File.renameTo reports failure by returning false instead of throwing, so the result
            // is asserted; configPropsFile is then pointed at the new path because the old File
            // object still names the temp location.
            boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
            assertTrue("Was unable to rename config.properties", renamed);
            configPropsFile = new File(configPropsAbsoluteFileName);
            assertTrue("The file must exist", configPropsFile.exists());

            assertTrue("Step should succeed", step.run());

            String[] results = FileHelper.readAllLinesFromFile(configPropsFile, "windows-1252");
            assertEquals("1st service Dependency should still be empty", "SERVICE_DEPENDANCY=xxx", results[0]);
            assertEquals("2st service Dependency should still be keyword", "SERVICE_DEPENDANCY=keyword", results[1]);

        } finally {
            setup.removeAdds();
            FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
        }
    }

    /**
     * Remote database and no keyword service is the case where the step edits the file: the first
     * line's value xxx must be cleared, giving SERVICE_DEPENDANCY=. The commented ## line is not
     * checked.
     */
    public void testUpdateIfSQLisRemote() throws Exception {

        RemoveSQLDependencyStep step = new RemoveSQLDependencyStep();
        step.setTestMode_TEST_ONLY(true);

        File configPropsFile = null;

        try {

            setup.trackAdds();

            UpgradeInfo.setLocalDBServer(false);
            UpgradeInfo.setKeywordServiceInstalled(false);

            configPropsFile = FileHelper.createTempFileFromString("SERVICE_DEPENDANCY=xxx\r\n" + "##SERVICE_DEPENDANCY=\r\n", "windows-1252");
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/DEPENDENCY/");
            /* create the bin path */
            new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/").mkdirs();
            String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath() + "/fsc/bin/config.properties";

            boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
            assertTrue("Was unable to rename config.properties", renamed);
            configPropsFile = new File(configPropsAbsoluteFileName);
            assertTrue("The file must exist", configPropsFile.exists());

            assertTrue("Step should succeed", step.run());

            String[] results = FileHelper.readAllLinesFromFile(configPropsFile, "windows-1252");
            assertEquals("service Dependency should now be empty", "SERVICE_DEPENDANCY=", results[0]);

        } finally {
            setup.removeAdds();
            FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
        }
    }

    /**
     * Local database: the dependency must stay xxx; the keyword flag is not set here and keeps
     * whatever value UpgradeInfo.reset() left.
     */
    public void testDontUpdateIfSQLisLocal() throws Exception {

        RemoveSQLDependencyStep step = new RemoveSQLDependencyStep();
        step.setTestMode_TEST_ONLY(true);

        File configPropsFile = null;

        try {

            setup.trackAdds();

            UpgradeInfo.setLocalDBServer(true);

            configPropsFile = FileHelper.createTempFileFromString("SERVICE_DEPENDANCY=xxx\r\n" + "##SERVICE_DEPENDANCY=\r\n", "windows-1252");
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/DEPENDENCY/");
            /* create the bin path */
            new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/").mkdirs();
            String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath() + "/fsc/bin/config.properties";

            boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
            assertTrue("Was unable to rename config.properties", renamed);
            configPropsFile = new File(configPropsAbsoluteFileName);
            assertTrue("The file must exist", configPropsFile.exists());

            assertTrue("Step should succeed", step.run());

            String[] results = FileHelper.readAllLinesFromFile(configPropsFile, "windows-1252");
            assertEquals("service Dependency should still be set", "SERVICE_DEPENDANCY=xxx", results[0]);

        } finally {
            setup.removeAdds();
            FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
        }
    }

    /**
     * A forced merge failure must not fail the step; config.properties must come back holding its
     * original single line.
     */
    public void testStepDoesntFailIfRecoversConfigPropertiesIfMergeFails() throws Exception {

        RemoveSQLDependencyStep step = new RemoveSQLDependencyStep();
        step.setTestMode_TEST_ONLY(true);

        File configPropsFile = null;

        try {

            setup.trackAdds();

            UpgradeInfo.setLocalDBServer(false);


            configPropsFile = FileHelper.createTempFileFromString("SERVICE_DEPENDANCY=xxx\r\n", "windows-1252");
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/DEPENDENCY/");
            /* create the bin path */
            new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/").mkdirs();
            String configPropsAbsoluteFileName = UpgradeInfo.getFscDestinyPath() + "/fsc/bin/config.properties";

            boolean renamed = configPropsFile.renameTo(new File(configPropsAbsoluteFileName));
            assertTrue("Was unable to rename config.properties", renamed);
            configPropsFile = new File(configPropsAbsoluteFileName);
            assertTrue("The file must exist", configPropsFile.exists());

            // This upgrade property is what makes the merge fail; it must be set before run() so
            // the step sees it.
            UpgradeInfo.getUpgradeProperties().setProperty("ConfigProperties.forceFailMergeSettings", "true");
            assertTrue("Step should not fail", step.run());

            String[] results = FileHelper.readAllLinesFromFile(configPropsFile, "windows-1252");
            assertEquals("1st service Dependency should be left alone", "SERVICE_DEPENDANCY=xxx", results[0]);

        } finally {
            setup.removeAdds();
            FileHelper.deleteDirectoryAndContentsNoThrow(new File(UpgradeInfo.getFscDestinyPath()));
        }
    }

    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {RemoveSQLDependencyStepTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A new TestSuite holds no tests, so countTestCases() < 1 is true and getSpecificTestMethods
     * supplies the tests whatever test_type is. The wrapper is kept in the static field so the
     * test methods can reach it.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(RemoveSQLDependencyStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
