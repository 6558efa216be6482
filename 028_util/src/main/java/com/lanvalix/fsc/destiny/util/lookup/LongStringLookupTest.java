/*
 * Unit tests for LongStringLookup and LongStringLookupList. Each test builds a small list of id
 * and description pairs, calls one lookup or list helper and asserts its result; no state is
 * shared between tests. suite() builds the run through getSpecificTestMethods, and main passes
 * this class's name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util.lookup;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LongStringLookupTest extends DestinyTestCase {

  /**
   * Test type of this test class.
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public LongStringLookupTest(String name) {
    super(name);
  }


  /**
   * The entries are added in unsorted id order, so finding id 3 shows that locateByCode matches on
   * the id value and not on position. Id 999 is absent, and the expected result for a miss is
   * null, not an exception.
   */
  public void testLocateByCode() throws Exception {
      Collection theColl = new ArrayList();

      theColl.add(new LongStringLookup(new Long(1), "it"));
      theColl.add(new LongStringLookup(new Long(10), "it 20"));
      theColl.add(new LongStringLookup(new Long(3), "yes"));
      theColl.add(new LongStringLookup(new Long(5), "no"));
      theColl.add(new LongStringLookup(new Long(2), "the test"));

      LongStringLookup foundVal = LongStringLookup.locateByCode(theColl, new Long(3));
      assertNotNull("Should have found the value", foundVal);
      assertEquals("Did not find the correct value", "yes", foundVal.getStringDesc());

      foundVal = LongStringLookup.locateByCode(theColl, new Long(999));
      assertNull("Should not have found it in the collection", foundVal);
  }

  /**
   * Ids come out in insertion order, not sorted, joined by the given delimiter with none at the
   * end: ids 1, 10, 3 give 1, tab, 10, tab, 3. An empty list must give an empty string.
   */
  public void testIdsAsDelimitedString() throws Exception {
      LongStringLookupList theColl = new LongStringLookupList();

      theColl.add(new LongStringLookup(new Long(1), "it"));
      theColl.add(new LongStringLookup(new Long(10), "it 20"));
      theColl.add(new LongStringLookup(new Long(3), "yes"));

      assertEquals(3, theColl.size());
      assertEquals("1\t10\t3", theColl.idsAsDelimitedString('\t'));

      theColl = new LongStringLookupList();
      assertEquals("", theColl.idsAsDelimitedString('\t'));
  }

  /**
   * Descriptions must come back in the order the entries were added, one array slot per entry.
   */
  public void testGetDescriptionsAsStringArray() throws Exception {
      LongStringLookupList theColl = new LongStringLookupList();

      theColl.add(new LongStringLookup(new Long(1), "Bob"));
      theColl.add(new LongStringLookup(new Long(10), "Joe"));
      theColl.add(new LongStringLookup(new Long(3), "Rich"));

      assertEquals(3, theColl.size());
      String[] descriptions = theColl.descriptionsAsStringArray();

      assertEquals("Bob", descriptions[0]);
      assertEquals("Joe", descriptions[1]);
      assertEquals("Rich", descriptions[2]);
  }

  public void testContainsID() throws Exception {
      LongStringLookupList theColl = new LongStringLookupList();

      theColl.add(new LongStringLookup(new Long(1), "Bob"));
      theColl.add(new LongStringLookup(new Long(10), "Joe"));
      theColl.add(new LongStringLookup(new Long(3), "Rich"));

      assertTrue(theColl.containsID(new Long(10)));
      assertTrue(theColl.containsID(new Long(1)));
      assertTrue(theColl.containsID(new Long(3)));
      assertFalse(theColl.containsID(new Long(11)));
      // A null id is expected to give false, not to throw.
      assertFalse(theColl.containsID(null));
  }

  /**
   * Plain String.compareTo would put DVD before Digital, because uppercase V (86) sorts below
   * lowercase i (105). The expected order Apple, Digital, DVD holds only if descriptions are
   * compared without regard to case, where i comes before v.
   */
  public void testStringDescSortUsesCollator() throws Exception {
    LongStringLookupList c = new LongStringLookupList();

    c.add(new Long(0), "DVD");
    c.add(new Long(1), "Digital");
    c.add(new Long(2), "Apple");

    Collections.sort(c);

    assertEquals("Apple", c.getString(0));
    assertEquals("Digital", c.getString(1));
    assertEquals("DVD", c.getString(2));
  }

  /**
   * Equality is expected to need the same class, equal ids and equal descriptions. Two null ids,
   * or two null descriptions, count as equal, and neither side being null may throw.
   */
  public void testEquals() throws Exception {
      LongStringLookup expected = new LongStringLookup(new Long(1000), null);

      assertFalse("Objects should not be equal: different classes", expected.equals(new String()));

      assertFalse("Objects should not be equal: comparedTo longId was null", expected.equals(new LongStringLookup(null, null)));

      assertFalse("Objects should not be equal: comparedTo shortDesc had value", expected.equals(new LongStringLookup(new Long(1000), "some text")));

      assertTrue("Objects should be equal", expected.equals(new LongStringLookup(new Long(1000), null)));

      expected = new LongStringLookup(null, null);
      assertTrue("Objects should be equal. No NullPointerExceptions ", expected.equals(new LongStringLookup(null, null)));
  }

  public void setUp() throws Exception {
    super.setUp();
  }

  public void tearDown() throws Exception {
    super.tearDown();
  }

  public static void main(String[] args) throws Exception {
    String[] testCaseName = {LongStringLookupTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {

    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A new TestSuite holds no tests, so countTestCases() is 0 and this branch runs every time,
    // letting getSpecificTestMethods pick the methods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(LongStringLookupTest.class);
    }
    return newSuite;
  }
}
