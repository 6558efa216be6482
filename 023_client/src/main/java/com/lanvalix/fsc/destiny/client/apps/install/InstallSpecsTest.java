package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Tests the <code>InstallSpecs</code> class.
 * 
 * @see InstallSpecs
 */
public final class InstallSpecsTest extends DestinyTestCase 
{
	/** The <code>Logger</code> for this class */
	private static final Logger logger = Logger.getLogger(InstallSpecsTest.class);
	
	/** The type of test run all */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor.
	 * 
	 * @param testName the test name
	 */
	public InstallSpecsTest(String testName)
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
		// No InstallSpecs override is cleared here, so values set by one test may still be set in
		// the next.
		super.tearDown();
	}
	
	/**
	 * Test the override of the memory value.
	 */
	public void testGetMemory_Override()
	{
		// check that we really have a value
		assertTrue("Expected something larger than 0!", InstallSpecs.getMemory(logger) > 0L);
		// change the value and test that it is honored
		InstallSpecs.setOverrideDetectedRam("1024");
		// The string override comes back as a long, so "1024" gives 1024L.
		assertEquals(1024L, InstallSpecs.getMemory(logger));
		// reset the value
		InstallSpecs.setOverrideDetectedRam(null);
		// check that the override is no longer used
		assertTrue("Expected something larger than 0!", InstallSpecs.getMemory(logger) != 1024L);					
	}
	
	/**
	 * Test the override of the hard drive space.
	 */
	public void testGetHDSpace_Override()
	{
		// check that we really have a value
		assertTrue("Expected something larger than 0!", InstallSpecs.getFreeDriveSpace(logger, 'c') > 0L);
		// change the values and test that they are honored
		InstallSpecs.setOverrideDetectedHDSpace('c', "1024");
		// Overrides are kept per drive letter; setting 'd' must not change what 'c' returns.
		InstallSpecs.setOverrideDetectedHDSpace('d', "512");
		assertEquals(512L, InstallSpecs.getFreeDriveSpace(logger, 'd'));
		assertEquals(1024L, InstallSpecs.getFreeDriveSpace(logger, 'c'));
		// reset the value
		InstallSpecs.setOverrideDetectedHDSpace('c', null);
		// check that the override is no longer used
		assertTrue("Expected something larger than 0!", InstallSpecs.getFreeDriveSpace(logger, 'c') != 1024L);					
	}
	
	/**
	 * Test the override of the installer location URL.
	 */
	public void testGetURL_MSI_Override()
	{
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_MSI());
		// change the value and test that it is honored
		InstallSpecs.setOverrideURL_MSI("http://localhost");
		// While set, the override replaces the default URL; resetting it to null must still leave
		// a non-null value.
		assertEquals("http://localhost", InstallSpecs.getDEFAULT_URL_MSI());
		// reset the value
		InstallSpecs.setOverrideURL_MSI(null);
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_MSI());			
	}
	
	/**
	 * Test the override of the .NET location URL.
	 */
	public void testGetURL_DOTNET_Override()
	{
		
		// Pins the OS value so the default URL compared at the end does not depend on the machine.
		InstallSpecs.setOverrideWindowsOS(131200);
		assertNotNull(InstallSpecs.getDEFAULT_URL_DOTNET(logger));
				
		// override both .NET URLs
		InstallSpecs.setOverrideURL_DOTNET("http://localhost");
		// With this OS value the non-64-bit override is the one expected back.
		InstallSpecs.setOverrideURL_DOTNET_64BIT("http://localhost64");
		// test that it is honored
		assertEquals("http://localhost", InstallSpecs.getDEFAULT_URL_DOTNET(logger));
		
		// set the OS again
		InstallSpecs.setOverrideWindowsOS(131200);
		
		// reset the value
		InstallSpecs.setOverrideURL_DOTNET(null);
		// check that the default value is returned
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyID=ab99342f-5d1a-413d-8319-81da479ab0d7&displaylang=en", InstallSpecs.getDEFAULT_URL_DOTNET(logger));					
	}
	
	/**
	 * Test the override of the IE location URL.
	 */
	public void testGetURL_IE_Override()
	{
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_IE());
		// change the value and test that it is honored
		InstallSpecs.setOverrideURL_IE("http://localhost");
		assertEquals("http://localhost", InstallSpecs.getDEFAULT_URL_IE());
		// reset the value
		InstallSpecs.setOverrideURL_IE(null);
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_IE());			
	}
	
	/**
	 * Test the override of the power shell location URLs.
	 */
	public void testGetURL_POWER_SHELL_Override()
	{
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		// change the value and test that it is honored
		InstallSpecs.setOverrideURL_POWER_SHELL("http://localhost");
		// The power shell URL follows the same override rule as the other URLs.
		assertEquals("http://localhost", InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		// reset the value
		InstallSpecs.setOverrideURL_POWER_SHELL(null);
		// check that we really have a value
		assertNotNull(InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		// test the POWER SHELL URL for each OS
		InstallSpecs.setOverrideWindowsOS(256);		
		// Each OS value passed below must select its own default URL. Each call replaces the
		// previous OS override.
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=10EE29AF-7C3A-4057-8367-C9C1DAB6E2BF&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		InstallSpecs.setOverrideWindowsOS(268435712);		
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=8913EEC8-B8AD-4889-AD85-A113F13441C5&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		InstallSpecs.setOverrideWindowsOS(128);		
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=6CCB7E0D-8F1D-4B97-A397-47BCC8BA3806&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		InstallSpecs.setOverrideWindowsOS(268435584);		
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=E9A90E13-C67C-42D7-B391-0E67DD67B83F&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		InstallSpecs.setOverrideWindowsOS(512);		
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=C6EF4735-C7DE-46A2-997A-EA58FDFCBA63&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
		InstallSpecs.setOverrideWindowsOS(268435968);		
		assertEquals("http://www.microsoft.com/downloads/details.aspx?FamilyId=AF37D87D-5DE6-4AF1-80F4-740F625CD084&displaylang=en", 
				InstallSpecs.getDEFAULT_URL_POWER_SHELL(logger));
		
	}
	
	/**
	 * Test the 2012 OS detect
	 */
	public void testIs2012()
	{
		// should be false
		int OS []={1024, 256, 
				8192, 1024, 
				4096, 16384, 
				512, 128};
		// None of these values may be reported as 2012.
		for (int i = 0; i < OS.length; i++)
		{
			InstallSpecs.setOverrideWindowsOS(OS[i]);
			assertFalse(OS[i]+ "failed 2012", InstallSpecs.is2012(logger));
		}		
		// should be true
		InstallSpecs.setOverrideWindowsOS(32768);
		// Only 32768 counts as 2012 here.
		assertTrue("shld be 2012",InstallSpecs.is2012(logger));					
	}
	
	/**
	 * Test the 2008 R2 os detect
	 */
	public void testIs2008_R2()
	{
		// should be false
		int OS []={1024, 256, 
				32768, 1024, 
				4096, 16384, 
				512, 128};
		for (int i = 0; i < OS.length; i++)
		{
			InstallSpecs.setOverrideWindowsOS(OS[i]);
			// None of these values may be reported as 2008 R2, including 32768, which is 2012.
			assertFalse(OS[i]+ "failed 2008_r2", InstallSpecs.is2008_R2(logger));
		}		
		// should be true
		InstallSpecs.setOverrideWindowsOS(8192);
		// Only 8192 counts as 2008 R2 here.
		assertTrue("shld be 2008 r2",InstallSpecs.is2008_R2(logger));					
	}
	
	/**
	 * Tests the <code>getPortDescription</code> function.
	 */
	public void testGetPortDescription() throws Exception
	{
		// These are the same port keys used in the maps in InstallPortCheckerTest.
		assertEquals("Should be jndi.", "JNDI", InstallSpecs.getPortDescription("JNDI_PORT"));
		assertEquals("Should be rmi.", "AJP Tomcat", InstallSpecs.getPortDescription("TOMCAT_AJP_PORT"));
		assertEquals("Should be rmi.", "RMI", InstallSpecs.getPortDescription("RMI_OBJECT_PORT"));
		assertEquals("Should be ssl.", "SSL", InstallSpecs.getPortDescription("SECURE_TOMCAT_PORT"));
		assertEquals("Should be webserver.", "Web Server", InstallSpecs.getPortDescription("TOMCAT_PORT"));
		assertEquals("Should be ejb3 connector", "EJB3 Connector", InstallSpecs.getPortDescription("EJB3_CONNECTOR_PORT"));
	}
	
	/**
	 *  Tests <code>getMaxProcesses()</code> with 32-bit/64-bit and totalSites
	 */
	public void testGetMaxProcesses() throws Exception
	{
		// Test with 32-bit and various valid values for totalSites
		assertEquals("32-Bit 1 site", 125, InstallSpecs.getMaxProcesses(1, false));
		// On 32-bit the site count does not matter: both 1 and 300 give 125.
		assertEquals("32-Bit 300 sites", 125, InstallSpecs.getMaxProcesses(300, false));

		// We should get 350 for fewer than 200 sites
		assertEquals("64-Bit 199 sites", 350, InstallSpecs.getMaxProcesses(199, true));
		// On 64-bit the limit is 350 below 200 sites.
		assertEquals("64-Bit 1 site", 350, InstallSpecs.getMaxProcesses(1, true));
		
		// From 200 sites on, 100 more is returned
		assertEquals("64-Bit 200 sites", 450, InstallSpecs.getMaxProcesses(200, true));
		// At 200 sites and above it is 450: 199 gives 350, 200 gives 450.
		assertEquals("64-Bit 201 sites", 450, InstallSpecs.getMaxProcesses(201, true));
	}
	
	/**
	 * Tests the retrieval of the windows OS
	 */
	public void testGetWindowsOS_Override()
	{
		// The detected value must be positive before any override is set.
		assertTrue(InstallSpecs.getWindowsOS(logger) > 0);
        InstallSpecs.setOverrideWindowsOS(50);
        // The override is returned as given; 50 comes back as 50.
        assertEquals(50, InstallSpecs.getWindowsOS(logger));
	}
	
	/**
	 * Runs this test case standalone.
	 */
	public static void main(String argv[])
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { InstallSpecsTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of tests to run.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// add in your tests here
		newSuite.addTest(new InstallSpecsTest("testIs2012"));
		// Without test_type, only the two OS detection tests run.
		newSuite.addTest(new InstallSpecsTest("testIs2008_R2"));
		
		// if no tests add all tests
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(InstallSpecsTest.class);
		}
		return newSuite;
	}
}
