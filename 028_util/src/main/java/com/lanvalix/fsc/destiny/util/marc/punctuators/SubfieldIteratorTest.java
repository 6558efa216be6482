/*
 * Exercises SubfieldIterator, a cursor over a tag's subfields that starts before the first one at
 * index -1 and moves with next and previous, returning null when it steps past either end. The
 * tests also fix the search helpers. findNextSubfieldMatching and gotoFirstSubfieldMatching never
 * match control codes such as '0' and 'w'. findPrevSubfieldExceptControl and
 * gotoLastNonControlSubfield skip '0'. Most tests build a BibSubfieldTag100 from code/data pairs
 * through createSubfieldTag100. The updateCurrent tests confirm the change through a fresh
 * iterator over the same tag.
 */
package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag100;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SubfieldIteratorTest extends DestinyTestCase {

  public SubfieldIteratorTest(String name) {
    super(name);
  }

  /**
   * This overload checks the actual subfield, given second, against the expected code and data. It
   * fails first on null so the getters are never called on a missing subfield. Each message
   * carries the subfield's toString for diagnosis.
   */
  void assertEquals(String message, Subfield subfield, char expectedCode,
                    String expectedData) throws Exception {
    assertNotNull("subfield is null", subfield);
    assertEquals(message + "bad code=" + subfield.toString(), expectedCode, subfield.getCode());
    assertEquals(message + "bad data=" + subfield.toString(), expectedData, subfield.getData());
  }

  /**
   * With one subfield, size is 1 and the first and last indexes are both 0. get still returns null
   * because the cursor sits at -1, before any next call.
   */
  public void testInitialStateOneItem() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John Paul Q."}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    assertEquals("bad starting index", -1, itr.currentIndex());
    assertEquals("should have items", 1, itr.size());
    assertEquals("should have items", 0, itr.lastIndex());
    assertEquals("should have items", 0, itr.firstIndex());
    Subfield s = itr.get();
    assertNull("no next = null", s);
  }

  /**
   * At the starting index -1, hasNext is true because index 0 lies ahead, and hasPrevious is false
   * because nothing is before the start.
   */
  public void testInitialStateTwoItems() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John Paul Q."}, {"z", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    assertEquals("bad starting index", -1, itr.currentIndex());
    assertEquals("should have items", 2, itr.size());
    assertEquals("should have items", 1, itr.lastIndex());
    assertEquals("should have items", 0, itr.firstIndex());
    Subfield s = itr.get();
    assertNull("no next == null", s);
    assertTrue("bad next", itr.hasNext());
    assertFalse("bad previous", itr.hasPrevious());
  }

  /**
   * Traces the cursor across both ends. At index 0 hasPrevious is false, and at index 1 it is
   * true. The next call past the end returns null, yet the following previous call returns 'z'
   * again rather than 'a'. This shows that stepping off an end does not skip the edge element on
   * the way back. The same holds at the front, where the last previous call returns null while
   * hasNext stays true.
   */
  public void testNextPrevious() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John Paul Q."}, {"z", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    assertEquals("bad starting index", -1, itr.currentIndex());
    assertEquals("should have items", 2, itr.size());
    assertEquals("should have items", 1, itr.lastIndex());
    assertEquals("should have items", 0, itr.firstIndex());
    Subfield s = itr.next();
    assertNotNull("should have two items", s);
    assertEquals("bad match", s, 'a', "John Paul Q.");
    assertTrue("bad next", itr.hasNext());
    assertFalse("bad previous", itr.hasPrevious());
    s = itr.next();
    assertNotNull("should have two items", s);
    assertEquals("bad match", s, 'z', "II");
    assertFalse("bad next", itr.hasNext());
    assertTrue("bad previous", itr.hasPrevious());
    // now try to go beyond the end
    s = itr.next();
    assertNull("should be no more", s);
    assertFalse("bad next", itr.hasNext());
    assertTrue("bad previous", itr.hasPrevious());
    // back to the top
    s = itr.previous();
    assertNotNull("should have two items", s);
    assertEquals("bad match", s, 'z', "II");
    assertFalse("bad next", itr.hasNext());
    assertTrue("bad previous", itr.hasPrevious());
    s = itr.previous();
    assertNotNull("should have two items", s);
    assertEquals("bad match", s, 'a', "John Paul Q.");
    assertTrue("bad next", itr.hasNext());
    assertFalse("bad previous", itr.hasPrevious());
    s = itr.previous();
    assertNull("should be no more", s);
    assertTrue("bad next", itr.hasNext());
    assertFalse("bad previous", itr.hasPrevious());

  }

  /**
   * The raw List cast picks the list-taking overload of createNewSubFieldTag for a null argument.
   * The empty tag reports size 0 and -1 for both the first and last index.
   */
  public void testEmptyInitialState() throws Exception {
    SubfieldTag tag = BibMarc.createNewSubFieldTag(100, '0', ' ', (List) null);
    SubfieldIterator itr = new SubfieldIterator(tag);
    assertEquals("bad starting index", -1, itr.currentIndex());
    Subfield s = itr.get();
    assertNull("should have no items", s);
    assertEquals("should have no items", 0, itr.size());
    assertEquals("should have no items", -1, itr.lastIndex());
    assertEquals("should have no items", -1, itr.firstIndex());
    assertFalse("bad next", itr.hasNext());
    assertFalse("bad previous", itr.hasPrevious());
  }

  /**
   * After three next calls the cursor is at 'b', index 2. The backward search passes over the '0'
   * control subfield at index 1 and returns 'a'.
   */
  public void testFindPrevSubfieldExceptControl_SecondTagOfTwo() throws Exception {
    // test that we can go back to find potential match for punc '0's
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"0", "II"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield s = itr.next(); // a
    assertNotNull(s);
    s = itr.next(); // 0
    assertNotNull(s);
    s = itr.next(); // b
    assertNotNull(s);
    // now look for the previous ignoring controls
    Subfield s2 = itr.findPrevSubfieldExceptControl();
    assertEquals("bad match", s2, 'a', "John");
  }

  /**
   * Trace: the first search finds 'a' at index 0, and the second finds no further 'a'. The third
   * search returns null even though 'b' is at index 2, because the failed search left the cursor
   * at the end of the list.
   */
  public void testFindNextSubfieldMatching() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"0", "II"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield sa = itr.findNextSubfieldMatching('a');
    assertEquals("bad match", sa, 'a', "John");
    sa = itr.findNextSubfieldMatching('a');
    assertNull("no a's beyond the first", sa);
    Subfield sb = itr.findNextSubfieldMatching('b');
    assertNull("the no found before sets foundindex at the end of list -- no more", sb);
  }

  public void testFindNextSubfieldMatching_MultipleBs() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"b", "I"}, {"0", "II"}, {"b", "II"}, {"b", "III"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield sa = itr.findNextSubfieldMatching('b');
    assertEquals("bad match", sa, 'b', "I");
    sa = itr.findNextSubfieldMatching('b');
    assertEquals("bad match", sa, 'b', "II");

    sa = itr.findNextSubfieldMatching('b');
    assertEquals("bad match", sa, 'b', "III");
    sa = itr.findNextSubfieldMatching('b');
    assertNull("no b's beyond the 3rd", sa);
  }

  /**
   * '0' is never matched, even when it is asked for directly and is present at index 1.
   */
  public void testFindNextSubfieldMatching_LookForControl() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"0", "II"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield subfield = itr.findNextSubfieldMatching('0');
    assertNull("cannot find control subfield", subfield);
  }

  public void testGotoFirstSubfieldMatching_EmptyTagDoesNotBlowUp() throws Exception {
    // BibSubfieldTag100 is given a null subfield list here, and the search must return null rather
    // than throw.
    SubfieldIterator itr = new SubfieldIterator(new BibSubfieldTag100(0, 0, ' ', ' ', null));
    Subfield subfield = itr.gotoFirstSubfieldMatching('0');
    assertNull("should not go anywhere", subfield);
  }

  /**
   * 'w' is treated as a control code and is not found. Unlike the findNextSubfieldMatching case,
   * that failure does not stop the following search for 'b' from finding it.
   */
  public void testGotoFirstSubfieldMatching() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"w", "I"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield subfield = itr.gotoFirstSubfieldMatching('a');
    assertEquals("bad match", subfield, 'a', "John");
    // expect not to find 'w'
    subfield = itr.gotoFirstSubfieldMatching('w');
    assertNull("do not find control subfields", subfield);
    // but should find b
    subfield = itr.gotoFirstSubfieldMatching('b');
    assertEquals("bad match", subfield, 'b', "II");
  }

  /**
   * A failed search leaves the current index at 3, equal to the size, which is one past the last
   * subfield, so get has nothing to return.
   */
  public void testGotoFirstSubfieldMatching_NotFoundLeavesCurrentAtEnd() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"w", "I"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield subfield = itr.gotoFirstSubfieldMatching('q');
    assertNull("should not find 'q's -- none", subfield);
    assertEquals("bad index", 3, itr.currentIndex());
    assertNull("should not get anything", itr.get());
  }

  /**
   * The last subfield 'b' is not a control code, so it is returned directly.
   */
  public void testGotoLastNonControlSubfield_Three() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"0", "II"}, {"b", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield lastSubfield = itr.gotoLastNonControlSubfield();
    assertNotNull(lastSubfield);
    assertEquals("bad match", lastSubfield, 'b', "II");
  }

  /**
   * The trailing '0' is skipped, so the result is the earlier 'a'.
   */
  public void testGotoLastNonControlSubfield_Two() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}, {"0", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield lastSubfield = itr.gotoLastNonControlSubfield();
    assertNotNull(lastSubfield);
    assertEquals("bad match", lastSubfield, 'a', "John");
  }

  public void testGotoLastNonControlSubfield_OneOnly() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield lastSubfield = itr.gotoLastNonControlSubfield();
    assertNotNull(lastSubfield);
    assertEquals("bad match", lastSubfield, 'a', "John");
  }

  /**
   * When the only subfield is a control code, there is no non-control subfield to land on and the
   * result is null.
   */
  public void testGotoLastNonControlSubfield_OneControlOnly() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"0", "II"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield lastSubfield = itr.gotoLastNonControlSubfield();
    assertNull(lastSubfield);
  }

  /**
   * Each row is a pair: the first character of the first string becomes the subfield code, and the
   * second string becomes its data. The list is wrapped in a BibSubfieldTag100 with zero numbers
   * and blank indicators.
   */
  private BibSubfieldTag createSubfieldTag100(String[][] strings) throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    Subfield subfield;
    int i = -1;
    for (i = 0; i < strings.length; i++) {
      subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
      subfields.add(subfield);
    }
    return new BibSubfieldTag100(0, 0, ' ', ' ', subfields);
  }

  /**
   * next hands back a subfield separate from the one stored in the tag. Setting "Fred" on it
   * leaves the stored one as "John Paul Q.". getRaw returns the stored object itself, and
   * updateCurrent returns that same object after putting s in its place. The fresh iterator then
   * reads "Fred", showing the tag itself was changed.
   */
  public void testUpdateCurrent() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John Paul Q."}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield s = itr.next();
    assertNotNull("bad next", s);
    s.setData("Fred");
    Subfield same_old = itr.getRaw();
    Subfield old = itr.updateCurrent(s);
    assertFalse("should NOT be same valued", s.equals(old));
    assertNotSame("should not be not the same object", s, old);
    assertSame("updateCurrent() should return the actual object that was replaced",
               old, same_old);
    assertEquals("bad match", old, 'a', "John Paul Q.");
    itr = new SubfieldIterator(tag);
    s = itr.next();
    assertEquals("bad match", s, 'a', "Fred");
  }

  /**
   * The replacement need not keep the code: 'a' with "John" is swapped for 'x' with "fred", and a
   * new iterator sees the new subfield.
   */
  public void testUpdateCurrent_ReplaceExisting() throws Exception {
    BibSubfieldTag tag = createSubfieldTag100(new String[][]{{"a", "John"}});
    SubfieldIterator itr = new SubfieldIterator(tag);
    Subfield s = itr.next();
    assertNotNull("bad next", s);
    Subfield old = itr.updateCurrent(new Subfield('x', "fred"));
    assertEquals("bad match", old, 'a', "John");
    itr = new SubfieldIterator(tag);
    s = itr.next();
    assertEquals("bad match", s, 'x', "fred");
  }

  /**
   * Runs this class's tests through DestinyTestRunner, passing the fully qualified class name.
   */
  public static void main(String[] args) {
    String[] testCaseName = {SubfieldIteratorTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * The test_type system property decides the branch. When the first branch holds, the newly built
   * suite is returned unchanged. Otherwise getSpecificTestMethods supplies the suite for this
   * class.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
    } else {
      newSuite = getSpecificTestMethods(SubfieldIteratorTest.class);
    }
    return newSuite;
  }

}
