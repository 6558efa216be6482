package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ClassesGroupTest extends DestinyTestCase {

	public ClassesGroupTest(String name) {
		super(name);
	}

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Assigned only by suite(). It stays null when a test runs without going through suite().
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Setup for method under test.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Teardown for method under test.
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();

	}
	
	  public void testBasicCreate() throws Exception {
	    ClassesGroupVO vo = (ClassesGroupVO) EJBHelper.getVO(ClassesGroupVO.class);
	    vo.setCollectionType(4);
	    vo.setName("Frederick");
	    
	    ClassesGroup cg = ClassesGroup.create(vo);
	    // Create must assign the ID itself, since the VO never sets one.
	    assertNotNull(cg.getClassesGroupID());
	    assertEquals(4, cg.getCollectionType());
	    assertEquals("Frederick", cg.getName());
	    // The sortable name is the name in upper case: "Frederick" is stored as "FREDERICK".
	    assertEquals("FREDERICK", cg.getSortableName());
	  }
  
	/**
	 * Runs this test class with the Destiny test runner.
	 */
	public static void main(String[] args) throws Exception {
		String testCaseName[] = { ClassesGroupTest.class.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);

	}

	/**
	 * Builds the suite of test methods wrapped in an EntityTestSetup.
	 */
	public static Test suite() {
		// Look for the "test_type" system property
		String testType = System.getProperty("test_type");

		// Use the specific test methods when test_type is set or the suite is empty
		TestSuite newSuite = new TestSuite();

		// A new TestSuite is empty, so this branch always runs.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(ClassesGroupTest.class);
		}

		// Wrap this TestSuite inside the EntityTestSetup
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
