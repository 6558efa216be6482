package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a test for the ServiceInstaller class
 * 
 * 
 */
public final class ServiceInstallerTest extends DestinyTestCase {

	/**
	 * The constant indicates what kind of tests are to be run from this class
	 * when running <code>ant run-server-tests</code> or
	 * <code>ant run-clients -tests</code> .
	 * 
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Flag which is used to indicate this class can be run as a
	 * <em>stand-alone</em>.
	 */
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Constructor that does nothing
	 */
	public ServiceInstallerTest(String sTestName) {
		super(sTestName);
	}

	/**
	 * Setup the tests.
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * The teardown method for JUnit
	 */
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test the isServiceStopped method.
	 * 
	 */
	public void testIsServiceStopped() throws Exception {
		// Sample text shaped like Windows sc query output. Only state code 1 (STOPPED) counts as
		// stopped.
		String outputOff = "SERVICE_NAME: mssql$destiny\r\n"
			+ "TYPE               : 10  WIN32_OWN_PROCESS\r\n"
			+ "STATE              : 1  STOPPED\r\n"
			+ "WIN32_EXIT_CODE    : 0  (0x0)\r\n"
			+ "SERVICE_EXIT_CODE  : 0  (0x0)\r\n"
			+ "CHECKPOINT         : 0x0\r\n"
			+ "WAIT_HINT          : 0x0";

		String outputOn = "SERVICE_NAME: mssql$destiny\r\n"
			+ "TYPE               : 10  WIN32_OWN_PROCESS\r\n"
			+ "STATE              : 4  RUNNING\r\n"
			+ "                        (STOPPABLE, PAUSABLE, ACCEPTS_SHUTDOWN)\r\n"
			+ "WIN32_EXIT_CODE    : 0  (0x0)\r\n"
			+ "SERVICE_EXIT_CODE  : 0  (0x0)\r\n"
			+ "CHECKPOINT         : 0x0\r\n"
			+ "WAIT_HINT          : 0x0";

		// STOP_PENDING (code 3) is still treated as not stopped.
		String outputStopping = "SERVICE_NAME: mssql$destiny\r\n"
			+ "TYPE               : 10  WIN32_OWN_PROCESS\r\n"
			+ "STATE              : 3 STOP_PENDING\r\n"
			+ "                        (STOPPABLE, PAUSABLE, ACCEPTS_SHUTDOWN)\r\n"
			+ "WIN32_EXIT_CODE    : 0  (0x0)\r\n"
			+ "SERVICE_EXIT_CODE  : 0  (0x0)\r\n"
			+ "CHECKPOINT         : 0x0\r\n"
			+ "WAIT_HINT          : 0x0";
		
		// This text has no STATE field at all.
		String garbage = "what are you doing here!<>S#%";
		
		//test the on and off states.
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(outputOn));
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(outputStopping));
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(garbage));
		assertTrue("Service is off",ServiceInstaller.isServiceStopped(outputOff));
		
		//other junk
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(null));
		// Null and empty input return false rather than throwing.
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(""));

		// STATE with no colon, a colon with no code, a word instead of a code, or no space after
		// the colon all return false.
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped(" the STATE"));
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped("a STATE:"));
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped("another STATE: of the union"));
		assertFalse("Service is still on",ServiceInstaller.isServiceStopped("STATE:1"));
		// A space after the colon followed by 1 counts as stopped. outputOff shows that spaces
		// before the colon are accepted too.
		assertTrue("Service should be off",ServiceInstaller.isServiceStopped("STATE: 1"));

	}

	
	/**
	 * A test runner for this test case
	 * 
	 * @param args
	 *            The command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { ServiceInstallerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Statically define what tests are to run.
	 * 
	 * 
	 * @return a junit suite
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(ServiceInstallerTest.class);
		}
		// Returns the bare suite with no BaseTestSetup wrapper, since these tests only parse
		// strings.
		return newSuite;
	}
}
