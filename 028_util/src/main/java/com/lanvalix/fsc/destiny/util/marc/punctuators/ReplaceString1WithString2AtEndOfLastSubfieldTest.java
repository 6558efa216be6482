/*
 * Checks the ReplaceString1WithString2AtEndOfLastSubfield punctuators, constants whose punctuate
 * method rewrites the ending of a tag's last subfield. Each test builds a subfield list, wraps it
 * with BibMarc.createSubfieldTag using a tag number, a first indicator and a blank second
 * indicator, applies one constant, and reads back the last subfield's data. The Yes tests expect
 * the trailing string to be replaced. The No tests set a first indicator that makes the
 * conditional constants leave the data as it was.
 */
package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ReplaceString1WithString2AtEndOfLastSubfieldTest extends DestinyTestCase {

  public ReplaceString1WithString2AtEndOfLastSubfieldTest(String name) {
    super(name);
  }

  /**
   * 'b' is the last subfield, so its ending is the one rewritten: "(b data)." loses only the
   * period after the parenthesis and becomes "(b data)". The 'a' subfield is there so the target
   * is not the only subfield.
   */
  public void testCLOSE_PAREN_PERIOD_WITH_CLOSE_PAREN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('b', "(b data)."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.CLOSE_PAREN_PERIOD_WITH_CLOSE_PAREN.punctuate(tag);
    assertEquals("should have replaced ').' with ')'", "(b data)", tag.getSubfield('b').getData());
  }

  /**
   * This uses the same layout as the parenthesis case but with tag 246 and square brackets, so "[b
   * data]." becomes "[b data]".
   */
  public void testCLOSE_SQUARE_BRACKET_PERIOD_WITH_CLOSE_SQUARE_BRACKET_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('b', "[b data]."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(246, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.CLOSE_SQUARE_BRACKET_PERIOD_WITH_CLOSE_SQUARE_BRACKET.punctuate(tag);
    assertEquals("should have replace '].' with ']'", "[b data]", tag.getSubfield('b').getData());
  }

  /**
   * With a single subfield, 'a' is both first and last. The escaped data is a quoted phrase ending
   * in a hyphen, followed by a period. Only that outer period is removed, and the hyphen and
   * closing quote stay.
   */
  public void testHYPHEN_DBLQUOTE_PERIOD_WITH_HYPHEN_DBLQUOTE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "\"a data-\"."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.HYPHEN_DBLQUOTE_PERIOD_WITH_HYPHEN_DBLQUOTE.punctuate(tag);
    assertEquals("should have replaced '-\".' with '-\"'", "\"a data-\"", tag.getSubfield('a').getData());
  }

  /**
   * The period inside the quotes belongs to the text and is kept. Only the period after the
   * closing quote is dropped, leaving the quoted phrase ending in ".\"".
   */
  public void testPERIOD_DBLQUOTE_PERIOD_WITH_PERIOD_DBLQUOTE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "\"a data.\"."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.PERIOD_DBLQUOTE_PERIOD_WITH_PERIOD_DBLQUOTE.punctuate(tag);
    assertEquals("should have replaced '.\".' with '!\"'", "\"a data.\"", tag.getSubfield('a').getData());
  }

  /**
   * This uses the same pattern with an exclamation point inside the quotes: the trailing period
   * goes and the "!\"" stays.
   */
  public void testEXCLAMATION_POINT_DBLQUOTE_PERIOD_WITH_EXCLAMATION_POINT_DBLQUOTE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "\"a data!\"."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.EXCLAMATION_POINT_DBLQUOTE_PERIOD_WITH_EXCLAMATION_POINT_DBLQUOTE.punctuate(tag);
    assertEquals("should have replaced '!\".' with '!\"'", "\"a data!\"", tag.getSubfield('a').getData());
  }

  /**
   * This uses the same pattern with a question mark inside the quotes: the trailing period goes
   * and the "?\"" stays.
   */
  public void testQUESTION_MARK_DBLQUOTE_PERIOD_WITH_QUESTION_MARK_DBLQUOTE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "\"a data?\"."));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.QUESTION_MARK_DBLQUOTE_PERIOD_WITH_QUESTION_MARK_DBLQUOTE.punctuate(tag);
    assertEquals("should have replaced '?\".' with '?\"'", "\"a data?\"", tag.getSubfield('a').getData());
  }

  /**
   * The first indicator is '0', so the rule applies. The removed string includes the space before
   * the two hyphens, so "g data --" becomes "g data." with no space before the period.
   */
  public void testSPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('g', "g data --"));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE.punctuate(tag);
    assertEquals("should have replaced ' --' with '.'", "g data.", tag.getSubfield('g').getData());
  }

  /**
   * This has the same data as the Yes case, but the first indicator '1' is the exemption named by
   * the constant, so the subfield keeps its " --".
   */
  public void testSPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE_No1() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('g', "g data --"));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '1', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE.punctuate(tag);
    assertEquals("should not have replaced ' --' with '.'", "g data --", tag.getSubfield('g').getData());
  }

  /**
   * This constant acts only when the first indicator is '1'. It deletes " --", space included, so
   * "g data --" becomes "g data".
   */
  public void testSPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('g', "g data --"));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '1', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE.punctuate(tag);
    assertEquals("should have replaced ' --' with empty string", "g data", tag.getSubfield('g').getData());
  }

  /**
   * With the first indicator '0', the IS_NOT_ONE exemption applies and the data is left unchanged.
   */
  public void testSPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE_No1() throws Exception {
    List<Subfield> subfields = new ArrayList<>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('g', "g data --"));
    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE.punctuate(tag);
    assertEquals("should not have replaced ' --' with empty string", "g data --", tag.getSubfield('g').getData());
  }

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Runs this class's tests through DestinyTestRunner, passing the fully qualified class name as
   * the only argument.
   */
  public static void main(String[] args) {
    String[] testCaseName = {ReplaceString1WithString2AtEndOfLastSubfieldTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * The test_type system property decides the branch. When the first branch holds, the newly built
   * suite is returned as is. Otherwise the suite comes from getSpecificTestMethods for this class.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
    } else {
      newSuite = getSpecificTestMethods(ReplaceString1WithString2AtEndOfLastSubfieldTest.class);
    }
    return newSuite;
  }

}
