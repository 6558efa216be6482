package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.marc.validators.CheckBoxValidator;
import com.lanvalix.fsc.destiny.util.marc.validators.PassValidator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/** Extend DestinyTestCase to access setup and teardown methods */
public class FixedMarcFieldTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	static UtilTestSetup setup = null;

	/**
	 * @param name
	 *            The name of the test case to run
	 */
	public FixedMarcFieldTest(String name) {
		super(name);
	}

	/**
	 * Set up the test
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Tear down the test
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test setters and getters
	 */
	public void testGetters() throws Exception {
		FixedMarcField field = new FixedMarcField();
		field.setDescription("Monitor");
		field.setType(1);
		// Options are code/label pairs. The "|" entry makes the value set below one of the listed
		// codes.
		String[][] options = { { "a", "Michael" }, { "b", "Billy" },
				{ "|", "Not defined" } };
		field.setOptions(options);
		field.setStartPos(1);
		field.setEndPos(1);
		field.setValue("|");
		PassValidator validator = new PassValidator();
		field.setValidator(validator);

		assertEquals("Monitor", field.getDescription());
		assertEquals(1, field.getType());
		assertNotNull(field.getOptions());
		// Arrays compare by identity, so the options are checked row by row and cell by cell. This
		// passes whether the getter returns the same array or a copy.
		assertEquals(options.length, field.getOptions().length);
		for (int x = 0; x < options.length; x++) {
			String[] left = options[x];
			String[] right = field.getOptions()[x];
			assertEquals(left.length, right.length);
			for (int y = 0; y < left.length; y++) {
				assertEquals(left[y], right[y]);
			}
		}
		assertEquals(1, field.getStartPos());
		assertEquals(1, field.getEndPos());
		assertEquals("|", field.getValue());
		// The exact validator instance passed to the setter must come back.
		assertEquals(validator, field.getValidator());
	}

	/**
	 * Tests setLogicalValidator( String validatorName ).
	 */
	public void testSetValidator() throws Exception {
		FixedMarcField field = new FixedMarcField();

		// Check the load of the CheckBoxValidator
		field.setLogicalValidator("CheckBoxValidator");
		assertTrue("Could not load CheckBoxValidator",
				field.getValidator() instanceof CheckBoxValidator);

		// Check that an illegal class doesn't get selected
		field.setLogicalValidator("ABC");
		assertNull("Should have not selected a validator", field.getValidator());
	}

	/**
	 * Start the DestinyTestRunner so JUnitReport will get the sysout.
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		String[] testCaseName = { FixedMarcFieldTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Create the unit test suite.
	 * 
	 * @return the unit test suite
	 */
	public static Test suite() {
		// Check for a test-type system parameter
		String testType = System.getProperty("test_type");
		// Suite to run tests.
		TestSuite newSuite = new TestSuite();
		// If no test type, defaults to all tests.
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			// Get a list of all method in the class.
			newSuite = getSpecificTestMethods(FixedMarcFieldTest.class);
		}
		return newSuite;
	}

}
