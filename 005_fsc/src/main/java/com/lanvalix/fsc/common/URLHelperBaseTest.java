/*
 * Checks how URLHelperBase builds the district and digital resource directories. Inputs are the
 * jboss.server.home.dir system property, a database name or the fixed name destiny, and the
 * DISTRICT_RESOURCES_DIR and DIGITAL_RESOURCES_DIR overrides. With the server home at
 * c:/deploy/jboss, the default base is expected at c:/deploy/fsc. Under the context manager found
 * at setUp, the name follows a dot for district resources and a slash for digital ones; a manager
 * created with false drops it. setUp saves the statically held context manager and tearDown puts
 * it back, so tests may replace it.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class URLHelperBaseTest extends TestCase {

	// Test type this test belongs to
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	// Instantiate a copy of itself
	//
	public URLHelperBaseTest(String name) {
		super(name);
	}

	// Remember the context manager so tests can replace it
	//
	@Override
	protected void setUp() {
		// Saving it before each test is what lets tearDown undo any replacement a test installs.
		this.currentContextManager = ContextManager.getContextManager();
	}

	// Restore the original context manager
	//
	@Override
	protected void tearDown() {
		ContextManager.setContextManager_TEST_ONLY(this.currentContextManager);
	}

	ContextManager currentContextManager = null;
	
	
	public void testGetDistrictResourcesPath() throws Exception {
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		String DB_NAME = "DB_NAME_ASDAA";
		
		// With dbName DB_NAME_ASDAA the path is the server home's parent plus
		// fsc/districtResources.DB_NAME_ASDAA.
		assertEquals("c:/deploy/fsc/districtResources." + DB_NAME, URLHelperBase.getDistrictResourcesPath(DB_NAME));

		ContextManager.setContextManager_TEST_ONLY(
				ContextManagerImpl.createContextManager_TEST_ONLY(false));
		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/districtResources", URLHelperBase.getDistrictResourcesPath(DB_NAME));
	}

	public void testGetDigitalResourcesPath() throws Exception {
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		String DB_NAME = "DB_NAME_ASDAA";
		
		// Digital resources join the name with a slash instead of a dot.
		assertEquals("c:/deploy/fsc/digitalResources/" + DB_NAME, URLHelperBase.getDigitalResourcesPath(DB_NAME));

		ContextManager.setContextManager_TEST_ONLY(
				ContextManagerImpl.createContextManager_TEST_ONLY(false));
		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/digitalResources", URLHelperBase.getDigitalResourcesPath(DB_NAME));
	}

	public void testGetDistrictResourcesPathOverride_Consortium() throws Exception {
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		System.setProperty("DISTRICT_RESOURCES_DIR",  "c:/deploy/jboss/wackyResources");
		
		// The override replaces the whole base directory, yet the .destiny suffix is still added.
		assertEquals("c:/deploy/jboss/wackyResources.destiny", URLHelperBase.getDistrictResourcesPath());

		// System properties outlive the test, so the override is removed before the default path
		// is checked again.
		System.getProperties().remove("DISTRICT_RESOURCES_DIR");

		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/districtResources.destiny", URLHelperBase.getDistrictResourcesPath());
	}

	public void testGetDigitalResourcesPathOverride_Consortium() throws Exception {
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		System.setProperty("DIGITAL_RESOURCES_DIR",  "c:/deploy/jboss/wackyResources");
		
		assertEquals("c:/deploy/jboss/wackyResources/destiny", URLHelperBase.getDigitalResourcesPath());

		System.getProperties().remove("DIGITAL_RESOURCES_DIR");

		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/digitalResources/destiny", URLHelperBase.getDigitalResourcesPath());
	}

	public void testGetDistrictResourcesPathOverride_District() throws Exception {
		// With the manager created with false, the override comes back unchanged, with no suffix.
		ContextManager.setContextManager_TEST_ONLY(
				ContextManagerImpl.createContextManager_TEST_ONLY(false));
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		System.setProperty("DISTRICT_RESOURCES_DIR",  "c:/deploy/jboss/wackyResources");
		
		assertEquals("c:/deploy/jboss/wackyResources", URLHelperBase.getDistrictResourcesPath());

		System.getProperties().remove("DISTRICT_RESOURCES_DIR");

		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/districtResources", URLHelperBase.getDistrictResourcesPath());
	}

	public void testGetDigitalResourcesPathOverride_District() throws Exception {
		ContextManager.setContextManager_TEST_ONLY(
				ContextManagerImpl.createContextManager_TEST_ONLY(false));
		System.setProperty("jboss.server.home.dir", "c:/deploy/jboss");

		System.setProperty("DIGITAL_RESOURCES_DIR",  "c:/deploy/jboss/wackyResources");
		
		assertEquals("c:/deploy/jboss/wackyResources", URLHelperBase.getDigitalResourcesPath());

		System.getProperties().remove("DIGITAL_RESOURCES_DIR");

		assertEquals("Should ignore the dbName when not in consortium mode", "c:/deploy/fsc/digitalResources", URLHelperBase.getDigitalResourcesPath());
	}

	public static void main(String[] args) {
		String[] testCaseName = { URLHelperBaseTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// An empty new suite counts zero tests, so this branch always runs and collects every test
		// method.
		if (	(testType != null) || (newSuite == null) ||
				(newSuite.countTestCases() < 1) ) {
			
			newSuite = new TestSuite(URLHelperBaseTest.class);
		}
		
		return new CommonUtilsTestSetup(newSuite);
	}
}
