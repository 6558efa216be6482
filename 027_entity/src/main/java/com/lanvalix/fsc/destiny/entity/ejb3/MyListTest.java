package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the MyList entity. setup is only assigned in suite(), so these tests must run through
 * that suite.
 */
public final class MyListTest extends DestinyTestCase {


	/**
	 * Specifies which kinds of tests should be run when this test case is
	 * added to a suite automatically. Specifying multiple test types using
	 * <code>"+"</code> (with no space) to delimit multiple test types
	 * <p>
	 * Values:
	 * <ul>
	 * <li><code>CORE</code> API/DPO level testing</li>
	 * <li><code>REGRESSION</code> database side-effect testing</li>
	 * <li><code>UNIT</code> pure JUnit testing</li>
	 * <li><code>PERFORMANCE</code> performance testing</li>
	 * <li><code>INTERGRATION</code> testing that runs entire application
	 * suite</li>
	 * </ul>
	 * <em>Example:</em>
	 * <code>public static final String TEST_ALL_TEST_TYPE = "CORE+UNIT+PERFORMANCE";</code>
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * @param name
	 *            - the name of this test case
	 */
	public MyListTest(String name) {
		super(name);
	} // end of constructor

	/**
	 * Sets up any shared data, if necessary. Some tests have no shared data
	 * and need no setup.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	} // end of setUp

	/**
	 * Tears down the fixture after a test is executed.
	 */
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();

	} // end of tearDown

	/** this is the EJB test-fixture */
	private static EntityTestSetup setup = null;

	/**
	 * Tests creating a MyList whose name is already used by another list of
	 * the same patron. This should cause an exception to be thrown
	 * 
	 * @throws Exception
	 */
	public void testDupKeys() throws Exception {
		TestPatron patron1 = TestPatron.getInstance();
		MyList m1 = null;
		MyList m2 = null;
		MyList m3 = null;

		// NAMES[2] repeats NAMES[0] for the same patron, so the third create must fail as a
		// duplicate. "ccc" in between shows that a different name is accepted.
		String[] NAMES = { "aaa", "ccc", "aaa" };
		try {
			// set up the entity to have a dup key
			setup.trackAdds();
			setup.add(patron1);
			m1 = MyList.create(patron1.getUserID(), NAMES[0], "Test");
			m2 = MyList.create(patron1.getUserID(), NAMES[1], "Test");

			// now try to create a third that will cause a dupKey
			try {
				m3 = MyList.create(patron1.getUserID(), NAMES[2], "Test");

				// the code should NOT get here
				fail("Should have gotten a dup key exception");
			} catch (Throwable ex) {
				// make sure we got the right exception
				if (!DbUtil.isDuplicateException(ex)) {
					fail("Should have gotten a dup key exception but got "
							+ ex.getMessage());
				}
			}
		} finally {
			// remove the created lists
			EJBHelper.removeNoThrow(m1);
			EJBHelper.removeNoThrow(m2);
			// m3 stays null unless the duplicate create succeeded.
			EJBHelper.removeNoThrow(m3);
			setup.removeAdds();
		}

	} // end of testDupKeys

	/**
	 * Tests finding a MyList by its primary key
	 * 
	 * @throws Exception
	 */
	public void testFindByPrimaryKey() throws Exception {
		TestPatron patron = TestPatron.getInstance();
		MyList m1 = null;
		MyList m2 = null;
		final String NAME = "sdjkfhsdkj";
		final String DESCRIPTION = "asdasdas";
		try {
			// set up the DB with a couple of lists
			setup.trackAdds();
			setup.add(patron);
			m1 = MyList.create(patron.getUserID(), NAME, DESCRIPTION);
			// A second list with another name makes sure the finder returns the matching list and
			// not just any list of the patron.
			m2 = MyList.create(patron.getUserID(), "xyz", "abc");

			// find the first one by PK
			MyList m = MyList.findByPrimaryKey(m1.getListID());

			// check for equality
			assertEquals("Wrong myList returned", m, m1);

			// do the same with m2
			m = MyList.findByPrimaryKey(m2.getListID());
			assertEquals("Wrong myList returned", m, m2);
		} finally {
			// remove the created lists
			EJBHelper.removeNoThrow(m2);
			EJBHelper.removeNoThrow(m1);
			setup.removeAdds();
		}
	} // end of testFindByPrimaryKey

	/**
	 * Tests creating MyLists with very long names and descriptions.
	 * 
	 * @throws Exception
	 */
	public void testCreateWithMaxValues() throws Exception {
		final int MAX_SIZE_NAME = 30;
		final int MAX_SIZE_NAME_SORTKEY = 255;
		final int MAX_SIZE_DESCRIPTION = 1000;

		TestPatron patron = TestPatron.getInstance();
		MyList m1 = null;
		MyList m2 = null;
		// The name is 255 characters and the description 2000, both longer than what is stored.
		// The assertions below expect create to cut them to 30 and 1000 characters.
		String NAME = RandomHelper.getChars(MAX_SIZE_NAME_SORTKEY);
		String DESCRIPTION = RandomHelper.getChars(
			MAX_SIZE_DESCRIPTION + 1000);
		try {
			// set up the DB with a list
			setup.trackAdds();
			setup.add(patron);
			m1 = MyList.create(patron.getUserID(), NAME, DESCRIPTION);
			MyList m = MyList.findByPrimaryKey(m1.getListID());

			// check the length of the name
			assertEquals("Max name size is not correct", 30, m.getName()
				.length());

			// check the length of the description
			assertEquals("Max description size is not correct", 1000, m
				.getDescription().length());
		} finally {
			// remove the created lists
			EJBHelper.removeNoThrow(m2);
			EJBHelper.removeNoThrow(m1);
			setup.removeAdds();
		}

	} // end of testCreateWithMaxValues

	/**
	 * This is the main method for this test case.
	 * 
	 * @param args
	 *            command-line arguments are not used
	 */
	public static void main(String args[]) {
		DestinyConfigurator.configure();
		String testCaseName[] = { MyListTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	} // end of main


	/**
	 * Factory method for obtaining the active Test suite for this test case,
	 * wrapped in the entity test fixture.
	 * 
	 * @return current Test suite
	 */
	public static Test suite() {
		// get the test_type from the System properties
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite counts zero tests, so this branch always runs.
		if ((testType != null) || (newSuite == null)
				|| (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(MyListTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

} // end of class
