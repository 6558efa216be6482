package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the {@link InstallPortChecker} class.
 * 
 * @see InstallPortChecker
 */
public final class InstallPortCheckerTest extends DestinyTestCase
{
	/** The type of test run all */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor.
	 * 
	 * @param testName the test name
	 */
	public InstallPortCheckerTest(String testName)
	{
		super(testName);
	}

	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception 
	{
		super.setUp();
	}

	/**
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception
	{
		// The skip-port-check test loads a flag into InstallSpecs. Without this reset, later tests
		// would see every port reported as available.
		InstallSpecs.TEST_ONLY_ResetProperties();
		super.tearDown();
	}
	
	/**
	 * Test to validate the ports are checked properly when the port
	 * check is not skipped.
	 */
	public void testInstaller() throws Exception
	{
		// create the installer dialog
		new InstallDialog("hi", null);
		ServerSocket serverSocket = null;
		try
		{
			// create the port in that is already in use
			serverSocket = URLHelper.startServerSocket(20, 1001);
			// create the new port info
			Map<String, Integer> portMap = new HashMap<String, Integer>();
			// Port 1001 is held by serverSocket, so TOMCAT_PORT must come back unavailable.
			portMap.put("TOMCAT_PORT", new Integer(1001));
			portMap.put("JNDI_PORT", new Integer(1100));
			portMap.put("RMI_OBJECT_PORT", new Integer(1111));
			portMap.put("SECURE_TOMCAT_PORT", new Integer(8008));
			portMap.put("TOMCAT_AJP_PORT", new Integer(9999));
			portMap.put("EJB3_CONNECTOR_PORT", new Integer(10000));
			// check if ports are available
			Map<String, Boolean> resultMap = InstallPortChecker.checkPortsForAvailablilty(portMap);
			// validate results
			assertEquals("Web server port", Boolean.FALSE, resultMap.get("TOMCAT_PORT"));
			// The other ports are assumed free on the machine running the test.
			assertEquals("JNDI port", Boolean.TRUE, resultMap.get("JNDI_PORT"));
			assertEquals("RMI Port", Boolean.TRUE, resultMap.get("RMI_OBJECT_PORT"));
			assertEquals("SSL Port", Boolean.TRUE, resultMap.get("SECURE_TOMCAT_PORT"));
			assertEquals("Tomcat AJP Port", Boolean.TRUE, resultMap.get("TOMCAT_AJP_PORT"));
			assertEquals("EJB3 Connector Port", Boolean.TRUE, resultMap.get("EJB3_CONNECTOR_PORT"));
		}
		finally
		{
			// Releases port 1001 so the next test can bind it again.
			if (serverSocket != null)
				serverSocket.close();
		}
	}
	
	/**
	 * Test the skip ports check is being honored by the GUI.
	 * 
	 * @throws Exception
	 */
	public void testInstaller_SkipPortCheckHonoredByGUI() throws Exception
	{
		ServerSocket serverSocket = null;
		try
		{
			// Skip the port check when we initialize the system specs
			File temp = FileHelper.createTempBarcodeFile("skip.systemcheck.computerportcheck=true");
			// The stream is opened here but loaded only after the first check, so the skip flag is
			// not yet in effect.
			FileInputStream fis = new FileInputStream(temp);
			// create the port in that is already in use
			serverSocket = URLHelper.startServerSocket(20, 1001);
			// create the new port info
			Map<String, Integer> portMap = new HashMap<String, Integer>();
			portMap.put("TOMCAT_PORT", new Integer(1001));
			portMap.put("JNDI_PORT", new Integer(1100));
			portMap.put("RMI_OBJECT_PORT", new Integer(1111));
			portMap.put("SECURE_TOMCAT_PORT", new Integer(8008));
			portMap.put("TOMCAT_AJP_PORT", new Integer(9999));
			portMap.put("EJB3_CONNECTOR_PORT", new Integer(10000));
			// check if ports are available
			Map<String, Boolean> resultMap = InstallPortChecker.checkPortsForAvailablilty(portMap);
			// validate results
			assertEquals("Web server port", Boolean.FALSE, resultMap.get("TOMCAT_PORT"));
			// This first round must still report 1001 as taken. That proves the later TRUE comes
			// from the loaded flag, not from the port being free.
			assertEquals("JNDI port", Boolean.TRUE, resultMap.get("JNDI_PORT"));
			assertEquals("RMI Port", Boolean.TRUE, resultMap.get("RMI_OBJECT_PORT"));
			assertEquals("SSL Port", Boolean.TRUE, resultMap.get("SECURE_TOMCAT_PORT"));
			assertEquals("Tomcat AJP", Boolean.TRUE, resultMap.get("TOMCAT_AJP_PORT"));
			assertEquals("EJB3 Connector", Boolean.TRUE, resultMap.get("EJB3_CONNECTOR_PORT"));
			// now load the skip port check and test that the port results are ignored.
			InstallSpecs.load(fis);
			// Port 1001 is still held, yet every result is now expected to be TRUE.
			resultMap = InstallPortChecker.checkPortsForAvailablilty(portMap);
			// validate results - now they should all be good!
			assertEquals("Web server port", Boolean.TRUE, resultMap.get("TOMCAT_PORT"));
			assertEquals("JNDI port", Boolean.TRUE, resultMap.get("JNDI_PORT"));
			assertEquals("RMI Port", Boolean.TRUE, resultMap.get("RMI_OBJECT_PORT"));
			assertEquals("SSL Port", Boolean.TRUE, resultMap.get("SECURE_TOMCAT_PORT"));
			assertEquals("Tomcat AJP Port", Boolean.TRUE, resultMap.get("TOMCAT_AJP_PORT"));
			assertEquals("EJB3 Connector Port", Boolean.TRUE, resultMap.get("EJB3_CONNECTOR_PORT"));
		}
		finally
		{
			if (serverSocket != null)
				serverSocket.close();
		}
	}
	
	/**
	 * Test that <code>validate()</code> fails while a port is in use and
	 * passes once the port is changed.
	 */
	public void testValidate() throws Exception
	{
		ServerSocket serverSocket = null;
		try
		{
			// create the installer dialog
			InstallDialog dlg = new InstallDialog("Test", null);
			// create the port in that is already in use
			serverSocket = URLHelper.startServerSocket(20, 1001);
			// create the new port info
			Map<String, Integer> portMap = new HashMap<String, Integer>();
			// Takes the port from the socket itself so the map and the held port can't drift
			// apart.
			portMap.put("TOMCAT_PORT", new Integer(serverSocket.getLocalPort()));
			portMap.put("JNDI_PORT", new Integer(1100));
			portMap.put("RMI_OBJECT_PORT", new Integer(1111));
			portMap.put("SECURE_TOMCAT_PORT", new Integer(8008));
			portMap.put("TOMCAT_AJP_PORT", new Integer(9999));
			portMap.put("EJB3_CONNECTOR_PORT", new Integer(10000));
			// set the test ports
			dlg.setAllPorts_TESTONLY(portMap);
			// The checker reads its ports from the dialog, so the map has to be set on the dialog
			// first.
			InstallPortChecker checker = new InstallPortChecker(dlg);
			// test the port issue
			try
			{
				checker.validate();
				// fail throws an assertion error rather than InstallValidationException, so it is
				// not swallowed by the catch below.
				fail("should have blown exception on port validation");
			}
			catch(InstallValidationException ex)
			{
				// The exception carries the tab to show, which must be the server ports tab.
				assertEquals(InstallDialog.TAB_INDEX_SERVER_PORTS, ex.getTabIndex());
			}
			// Fix the port and test that the error is now cleared.
			portMap.put("TOMCAT_PORT", new Integer(10001));
			// The changed map is set on the dialog again before re-validating. 10001 is assumed
			// free.
			dlg.setAllPorts_TESTONLY(portMap);
			try
			{
				checker.validate();
			}
			catch(InstallValidationException ex)
			{
				fail("should not have blown exception on port validation");
			}			
		}
		finally
		{
			if (serverSocket != null)
				serverSocket.close();
		}
	}

	/**
	 * Runs this test case standalone.
	 */
	public static void main(String argv[])
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { InstallPortCheckerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of tests to run.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// if no tests add all tests
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(InstallPortCheckerTest.class);
		}
		// No test is added above, so the suite always holds every test method.
		return newSuite;
	}
}
