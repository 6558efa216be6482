package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the functionality of the BibComponent.
 */
public final class BibComponentTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static EntityTestSetup setup = null;

	public BibComponentTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test that you can do a find by bibID
	 */
	public void testFindByBibID() throws Exception {
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure

			TestTextbook bib = new TestTextbook();
			setup.add(bib);

			// Quantity 10 and a null referenceID are asserted as stored below.
			BibComponent.create(bib.getBibID(), "My component", 10L, null);
			// A bib ID with no components yields an empty collection rather than null or an
			// exception.
			Collection c = BibComponent.findByBibID(new Long(19938340));
			assertNotNull(c);
			assertEquals(0, c.size());

			c = BibComponent.findByBibID(bib.getBibID());
			assertNotNull(c);
			assertEquals(1, c.size());
			BibComponent bc = (BibComponent) c.iterator().next();

			assertEquals("My component", bc.getName());
			// The sort key is the upper-cased name.
			assertEquals("MY COMPONENT", bc.getNameSortKey());
			assertEquals(bib.getBibID(), bc.getBibID());
			assertEquals(10L, bc.getQuantity());
			assertNull(bc.getReferenceID());
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that you can do a find by bibID and name
	 */
	public void testFindByBibIDAndName() throws Exception {
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure

			TestTextbook bib = new TestTextbook();
			setup.add(bib);

			BibComponent.create(bib.getBibID(), "My component", 10L, null);

			// Try some bad finds.
			try {
				// Unlike findByBibID, this finder throws FinderException when nothing matches;
				// each of the three calls misses on the bib ID, the name, or both.
				BibComponent.findByBibIDAndName(new Long(19938340), "Bubba");
				fail("Expected a FinderException");
			} catch (FinderException ex) {
				// expected
			}
			try {
				BibComponent.findByBibIDAndName(bib.getBibID(), "Bubba");
				fail("Expected a FinderException");
			} catch (FinderException ex) {
				// expected
			}
			try {
				BibComponent.findByBibIDAndName(new Long(19938340), "My component");
				fail("Expected a FinderException");
			} catch (FinderException ex) {
				// expected
			}
			// The mixed-case name still finds the row, so the name is matched without regard to
			// case while getName() keeps the stored casing.
			BibComponent bc = BibComponent.findByBibIDAndName(bib.getBibID(), "My compOnent");
			assertNotNull(bc);
			assertEquals("My component", bc.getName());
			assertEquals("MY COMPONENT", bc.getNameSortKey());
			assertEquals(bib.getBibID(), bc.getBibID());
			assertEquals(10L, bc.getQuantity());
			assertNull(bc.getReferenceID());

		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that we will sort by key.
	 */
	public void testFindByBibIDSortsByName() throws Exception {
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure

			TestTextbook bib = new TestTextbook();
			setup.add(bib);

			BibComponent.create(bib.getBibID(), "ZZZ", 10L, null);
			BibComponent.create(bib.getBibID(), "ABC 100", 20L, null);
			// The fourth argument sets referenceID; it is non-null here only to show it does not
			// affect ordering.
			BibComponent.create(bib.getBibID(), "ABC 9", 20L, "With ref ID");

			Collection c = BibComponent.findByBibID(bib.getBibID());
			assertNotNull(c);
			assertEquals(3, c.size());

			Iterator<BibComponent> iter = c.iterator();
			int i = 0;
			// "ABC 9" before "ABC 100" is the reverse of plain character order, so the sort key
			// must order embedded numbers by value.
			String[] expected = { "ABC 9", "ABC 100", "ZZZ" };

			// The size check of 3 above keeps i within the expected array.
			while (iter.hasNext()) {
				BibComponent bc = iter.next();
				assertEquals(expected[i], bc.getName());
				i++;
			}
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	public static void main(String[] args) throws Exception {
		DestinyConfigurator.configure();
		String[] testCaseName = { BibComponentTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/** 
	 * Method returns all the test methods.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The suite starts empty, so every test method of the class is run.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(BibComponentTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
