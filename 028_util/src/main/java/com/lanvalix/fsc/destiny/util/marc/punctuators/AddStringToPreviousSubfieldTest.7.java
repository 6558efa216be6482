package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test builds one bib tag from a hand-made subfield list, runs a single punctuator constant
 * on it, and checks the data of the subfield just before the triggering code. The Yes/No suffix of
 * the test name says whether the string is expected to be appended.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {

  public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No4()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('g', "g data."));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    // Second indicator '0', $g directly before $t, and $t not first all allow the period here, so
    // only the trailing "." can block it. A second period would turn "g data." into "g data..".
    AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
            .punctuate(tag);
    assertEquals("should not have added additional '.'", "g data.", tag.getSubfield('g')
      .getData());
  }

  public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No5()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    // Same setup as the trailing-period case, but $g ends with '-'. It must stay "g data-".
    subfields.add(new Subfield('g', "g data-"));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
            .punctuate(tag);
    assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No6()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    // The data ends with ')', the ending under test. The leading '(' is ordinary content of the
    // subfield.
    subfields.add(new Subfield('g', "(g data)"));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
            .punctuate(tag);
    assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
  }

  /**
   * The ' --' goes on $g because it sits right before the second $t, while the first subfield is
   * $t and the second indicator is '0'. Expected result is "g data" + " --" = "g data --", with
   * the leading space kept.
   */
  public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_Yes()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('t', "t data"));
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
            .punctuate(tag);
    assertEquals("should have added ' --'", "g data --", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_No1()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('t', "t data"));
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    // Only the second indicator differs from the Yes case, blank instead of '0', and that alone
    // stops the ' --'.
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
            .punctuate(tag);
    assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_No2()
          throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
    // First subfield is $g instead of $t. The second indicator is still '0', so the first-subfield
    // condition alone must block the ' --'.
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
            .punctuate(tag);
    assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
  }

  /**
   * $g precedes $r, so " /" is appended, giving "g data /". The slash is expected even though the
   * second indicator is '0'.
   */
  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T.punctuate(tag);
    assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('t', "t data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T.punctuate(tag);
    // When $t directly precedes $r, $t keeps "t data" unchanged.
    assertEquals("should not have added ' /'", "t data", tag.getSubfield('t').getData());
  }

  /**
   * This rule runs opposite to the $t-based ones on the second indicator. Blank appends " /" here,
   * and '0' in the next test does not.
   */
  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO.punctuate(tag);
    assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO.punctuate(tag);
    assertEquals("should not have added ' /'", "g data", tag.getSubfield('g').getData());
  }

  /**
   * $t is first, so " /" is added to $g before $r even with a blank second indicator.
   */
  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('t', "t data"));
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T
            .punctuate(tag);
    assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
  }

  public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('g', "g data"));
    subfields.add(new Subfield('r', "r data"));
    // A $t is present but comes after $r, not first. No slash is expected, so the position of $t
    // matters, not just its presence.
    subfields.add(new Subfield('t', "t data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T
            .punctuate(tag);
    assertEquals("should not have added ' /'", "g data", tag.getSubfield('g').getData());
  }

  /**
   * Tag 700 with first indicator '1'. $a directly before $k gets a period, so "a data" becomes "a
   * data.".
   */
  public void testSUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('k', "k data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    // A $d ending in '-' sits between $a and $k. Only $d is asserted, and it must stay "d data-"
    // with no period after the hyphen.
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('k', "k data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  /**
   * Same period pattern as the $k tests, triggered by $p. The tests that follow repeat it for $s,
   * $l, $f and $h.
   */
  public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('p', "p data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('p', "p data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  /**
   * For $r in a 700 the appended mark is a comma, not a period, so "a data" becomes "a data,".
   */
  public void testSUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
  }

  /**
   * As with the period rules, a $d ending in '-' before $r must not get a comma.
   */
  public void testSUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('r', "r data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());
  }

  public void testSUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('s', "s data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('s', "s data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  public void testSUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('l', "l data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('l', "l data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  public void testSUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('f', "f data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('f', "f data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  public void testSUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('h', "h data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
  }

  public void testSUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('d', "d data-"));
    subfields.add(new Subfield('h', "h data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
  }

  /**
   * $m also appends a comma rather than a period: "a data,".
   */
  public void testSUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "a data"));
    subfields.add(new Subfield('m', "m data"));

    BibMarc marc = new BibMarc();
    BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
    AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
            .punctuate(tag);
    assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
  }

}
