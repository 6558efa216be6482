/*
 * A by-hand test that runs a full backup of the current district database, using the SA password
 * passed as a system property. setUp reads the password before each test. testDoProcessing then
 * sets up BackupDb with that password, mode 3 and the database name, runs doProcessing, and checks
 * that the cloned database was dropped on the first try. Its finally block drops the clone and
 * deletes the archive file.
 */
package com.lanvalix.fsc.destiny.client.apps.backupdb;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

final public class BackupDbByHandTest extends DestinyTestCase {

	/** The test type */
    public static final String TEST_ALL_TEST_TYPE = "BYHAND";
    /** Describes the mode in which this test can be run. */
    public static final String TEST_MODE = "DISTRICT";
    public static BaseTestSetup setup = null;

    /** The logger for this class */
    protected static final Logger logger = Logger.getLogger(BackupDbByHandTest.class);

    /** The password for the administrator MS-Sql account */
	private String SA_PASSWORD;

	/**
	 * @param name
	 */
	public BackupDbByHandTest(String name)  {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();

        // Read from a JVM system property, so it is null unless the run passes it with -D.
        SA_PASSWORD = System.getProperty("SA_PASSWORD");
        assertNotNull("No SA_PASSWORD system property defined.");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testDoProcessing() throws Exception {
		BackupDb bu = new BackupDb();
		File archiveFile = null;

		try {
			bu.setPassword(SA_PASSWORD);
			bu.setMode(3);
			String dbName = DbUtil.getDbName();
			// Fails early with the database name in the message if the configured database is
			// missing, before any backup work starts.
			assertTrue("database " + dbName + " does not exist", bu.databaseExists(dbName));
			bu.setDbName(dbName);
			bu.doProcessing();

			assertEquals("it took more than one attempt to drop the cloned database", 1, bu.getClonedDbDropTriesCount());
			// Built only after doProcessing returns; if processing throws, archiveFile is still
			// null when the finally block runs.
			archiveFile = new File(bu.getArchiveFolder() + "/" + bu.getArchiveName());
		}
		finally {
			// In finally, so this cleanup runs whether processing succeeded or threw.
			bu.dropClonedDatabase();
			FileHelper.deleteNoThrow(archiveFile);
		}
	}

	/**
	 * Main entry point to the suite
	 *
	 * @param args -
	 *            command line arguments
	 */
	public static void main(String[] args)  {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		DestinyConfigurator.configure();
		String[] testCaseName = { BackupDbByHandTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * @return - junit.framework.Test - the configured test suite
	 */
	public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // One test is added here, so with no test_type property countTestCases is 1 and this
        // single-test suite is wrapped and returned.
        newSuite.addTest(new BackupDbByHandTest("testDoProcessing"));
        if ((testType == null) && (newSuite != null)) {
            if (newSuite.countTestCases() >= 1)
                return setup = new BaseTestSetup(newSuite);
        }
		// Reached only when test_type is set; the methods to run are then chosen by
		// getSpecificTestMethods.
		newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(BackupDbByHandTest.class);
        return setup = new BaseTestSetup(newSuite);
	}
}
