package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/** Extend DestinyTestCase to access setup and teardown methods */
public class BibTypeListTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * @param name
	 *            The name of the test case to run
	 */
	public BibTypeListTest(String name) {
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
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test getInstance( String rawList )
	 */
	public void testGetInstanceString() throws Exception {
		// Test two null cases
		BibTypeList list = BibTypeList.getInstance("");
		assertEquals("size is incorrect", 0, list.getBibTypeSet().size());
		assertEquals("rawList is incorrect", "", list.getRawList());

		// The cast picks the String overload over the array one. Null must give the same empty
		// list and empty raw list as "".
		list = BibTypeList.getInstance((String) null);
		assertEquals("size is incorrect", 0, list.getBibTypeSet().size());
		assertEquals("rawList is incorrect", "", list.getRawList());

		// Test a non number
		try {
			// Non-numeric input must throw IllegalArgumentException. fail() is reached only if no
			// exception is thrown.
			list = BibTypeList.getInstance("asfd");
			fail("Should get IllegalArgumentExcepion");
		} catch (IllegalArgumentException e) {
			// Pass
		}

		// Test set that is really a list
		list = BibTypeList.getInstance("3,1,2");
		assertEquals("size is incorrect", 3, list.getBibTypeSet().size());
		// The set iterates in ascending type order, whatever the input order. For input "3,1,2",
		// position i holds Type.get(i + 1).
		Iterator it = list.getBibTypeSet().iterator();
		BibType.Type t;
		for (int i = 0; i < list.getBibTypeSet().size(); i++) {
			t = (BibType.Type) it.next();
			assertEquals("1", BibType.Type.get(i + 1), t);
		}
		// The raw list is rebuilt from the sorted set, so "3,1,2" comes back as "1,2,3", not as it
		// was given.
		assertEquals("rawList is incorrect", "1,2,3", list.getRawList());
	}

	/**
	 * Test getInstance( BibType.Type[] bibtypes )
	 */
	public void testGetInstanceList() throws Exception {
		// Test an empty array
		BibTypeList list = BibTypeList.getInstance(new BibType.Type[0]);
		assertEquals("size is incorrect", 0, list.getBibTypeSet().size());
		assertEquals("rawList is incorrect", "", list.getRawList());

		// non null, but not a type
		list = BibTypeList.getInstance(new BibType.Type[] { BibType.Type.get(0) });
		// The entry from Type.get(0) is dropped, not kept or rejected. The list stays empty.
		assertEquals("size is incorrect", 0, list.getBibTypeSet().size());
		assertEquals("rawList is incorrect", "", list.getRawList());
		
		// null element
		list = BibTypeList.getInstance(new BibType.Type[] { (BibType.Type) null });
		// A null element is skipped without an exception and leaves an empty list.
		assertEquals("size is incorrect", 0, list.getBibTypeSet().size());
		assertEquals("rawList is incorrect", "", list.getRawList());

		// Test set that is really a list
		list = BibTypeList.getInstance(new BibType.Type[] { BibType.Type.get(3),
				BibType.Type.get(1), BibType.Type.get(2) });
		assertEquals("size is incorrect", 3, list.getBibTypeSet().size());
		Iterator it = list.getBibTypeSet().iterator();
		BibType.Type t;
		for (int i = 0; i < list.getBibTypeSet().size(); i++) {
			t = (BibType.Type) it.next();
			// As with the String form, array input {3,1,2} iterates as 1, 2, 3.
			assertEquals(i + " is incorrect", BibType.Type.get(i + 1), t);
		}
		assertEquals("rawList is incorrect", "1,2,3", list.getRawList());
	}

	/**
	 * Tests toString() for proper sort and format
	 */
	public void testToString() throws Exception {
		BibTypeList list = BibTypeList.getInstance(new BibType.Type[] {
				BibType.Type.BOOK, BibType.Type.FILM });
		// The codes for BOOK and FILM are sorted ascending and joined by commas with no spaces.
		String expected = "2,5";
		assertEquals("toString", expected, list.toString());
	}

	/**
	 * Tests hashCode() and equals()
	 */
	public void testHashCodeAndEquals() throws Exception {
		// Test two out of order lists
		BibTypeList list = BibTypeList.getInstance(new BibType.Type[] {
				BibType.Type.BOOK, BibType.Type.FILM });
		BibTypeList list2 = BibTypeList.getInstance(new BibType.Type[] {
				BibType.Type.FILM, BibType.Type.BOOK });
		// Input order must not change the hash. Lists that are equal must hash alike.
		assertEquals("hashcode", list.hashCode(), list2.hashCode());
		assertEquals("equals", list, list2);

	}

	/**
	 * Start the DestinyTestRunner so JUnitReport will get the sysout.
	 * 
	 * @param args
	 *            not used
	 * @throws Exception
	 *             on error
	 */
	public static void main(String[] args) throws Exception {
		// The runner gets the fully qualified class name of this test.
		String[] testCaseName = { BibTypeListTest.class.getName() };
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
			newSuite = getSpecificTestMethods(BibTypeListTest.class);
		}
		return newSuite;
	}
}
