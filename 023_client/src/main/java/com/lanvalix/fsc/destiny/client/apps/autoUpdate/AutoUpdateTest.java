/*
 * Tests the client auto-update job against server-side test data. Each test registers property
 * records through the shared setup, runs AutoUpdateBase directly or through a facade, then checks
 * the log or the job summary file. setUp switches to consortium mode when the server runs that
 * way, disables the AutoUpdateJoblet for this context and clears the auto-update folder; tearDown
 * clears the folder again and re-enables the joblet. Each test pairs trackAdds with removeAdds in
 * a finally block, so added records are removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.client.apps.autoUpdate;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.AutoUpdateJoblet;
import com.lanvalix.fsc.destiny.session.test.data.TestAutoUpdateJobProperties;
import com.lanvalix.fsc.destiny.session.test.data.TestAutoUpdateProperties;
import com.lanvalix.fsc.destiny.session.test.data.TestAutoUpdateSetupBat;
import com.lanvalix.fsc.destiny.session.test.ejb.TestingAutoUpdateFacade;
import com.lanvalix.fsc.destiny.session.test.ejb.TestingAutoUpdateFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

final public class AutoUpdateTest extends DestinyTestCase {

	static Logger logger = Logger.getLogger(AutoUpdateTest.class);

	/** Test Suite Control Value:	UNIT */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/** Test Suite Control Value:	RUNS_STANDALONE */
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Shared fixture assigned in suite(); the test methods call trackAdds, addNoSite and
	 * removeAdds on it, so it stays null if the class runs without suite().
	 */
	public static BaseTestSetup setup = null;

	/**
	 * The class that test the auto update feature.
	 *
	 * @param aTestName
	 */
	public AutoUpdateTest(String aTestName) {
		super(aTestName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();

		if (BaseTestSetup.isDestinyServerRunningConsortium()) {
			BaseTestSetup.useConsortium();
		}

		// Keeps the scheduled joblet from starting an update for this context while the test runs
		// its own; tearDown turns it back on.
		AutoUpdateJoblet.disableForMyContext();

		TestingAutoUpdateFacade facade = (TestingAutoUpdateFacade) EJBFactory.lookup(TestingAutoUpdateFacadeBean.class);
		// Each test starts from an empty auto-update folder, so files from an earlier run cannot
		// satisfy its checks.
		facade.deleteAutoUpadateFolder();
	}

	@Override
	public void tearDown() throws Exception {
		TestingAutoUpdateFacade facade = (TestingAutoUpdateFacade) EJBFactory.lookup(TestingAutoUpdateFacadeBean.class);
		facade.deleteAutoUpadateFolder();

		AutoUpdateJoblet.enableForMyContext();
		super.tearDown();
	}

	public void testLoadPropertiesAndLogger() throws Exception {
		// The path is relative, so it resolves against the process working directory, where the
		// test expects the AutoUpdateBase constructor to write its log.
		final File logFile = new File("autoUpdate.log");
		try {

			setup.trackAdds();
			TestAutoUpdateProperties testProps = new TestAutoUpdateProperties(false);
			setup.addNoSite(testProps);

			// Only the constructor runs here; the log line checked below is expected to come from
			// it.
			@SuppressWarnings("unused")
			AutoUpdateBase autoUpdate = new AutoUpdateBase();

			assertTrue("Should have a log file.", logFile.exists());
			String logEntry = FileHelper.getStringContentsFromFile(logFile, "windows-1252");

			assertTrue(StringHelper.contains(logEntry, "Debug enabled in constructor"));

		} finally {
			setup.removeAdds();
			// Deleted in finally so a later run cannot pass on a stale log.
			FileHelper.deleteNoThrow(logFile);
		}
	}

	public void testJobSummaryApender() throws Exception {
		try {

			setup.trackAdds();

			TestAutoUpdateProperties testProps = new TestAutoUpdateProperties(false);
			setup.addNoSite(testProps);
			TestAutoUpdateJobProperties testJobProps = new TestAutoUpdateJobProperties(false);
			setup.addNoSite(testJobProps);

			AutoUpdateBase autoUpdate = new AutoUpdateBase();
			// execute gets null; the assertions then read the summary file location from the job
			// properties added above.
			autoUpdate.execute(null);

			assertTrue(testJobProps.getTmpJobSummaryFile().exists());
			assertTrue(FileHelper.verifyFileContains(testJobProps.getTmpJobSummaryFile(), "AutoUpdate Executed",
					"windows-1252"));
		} finally {
			setup.removeAdds();
		}
	}

	public void testSetupBat() throws Exception {
		try {

			setup.trackAdds();

			TestAutoUpdateProperties testProps = new TestAutoUpdateProperties(true);
			setup.addNoSite(testProps);
			TestAutoUpdateSetupBat testSetupBat = new TestAutoUpdateSetupBat(true);
			setup.addNoSite(testSetupBat);
			TestAutoUpdateJobProperties testJobProps = new TestAutoUpdateJobProperties(true);
			setup.addNoSite(testJobProps);

			TestingAutoUpdateFacade facade = (TestingAutoUpdateFacade) EJBFactory.lookup(TestingAutoUpdateFacadeBean.class);
			//Dont wait
			facade.executeAutoUpdateSetup(null, null, 5000L);

			assertFalse(FileHelper.verifyFileContains(testJobProps.getTmpJobSummaryFile(), "AutoUpdate Executed",
					"windows-1252"));

			// Gives the run, started with the 5000 ms argument above, time to finish before the
			// summary is checked again.
			Thread.sleep(15000L);

			assertTrue(FileHelper.verifyFileContains(testJobProps.getTmpJobSummaryFile(), "AutoUpdate Executed",
					"windows-1252"));
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Main entry point to suite
	 *
	 * @param args -
	 *        command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { AutoUpdateTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * @return Test - configured test suite.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if ((testType == null) && (newSuite != null)) {
			if (newSuite.countTestCases() >= 1) {
				return setup = new BaseTestSetup(newSuite);
			}
		}
		// The suite from getSpecificTestMethods is wrapped in BaseTestSetup and also stored in
		// setup for the test methods.
		newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(AutoUpdateTest.class);
		return setup = new BaseTestSetup(newSuite);
	}
}
