/*
 * Unit tests for the MARC 810 bibliographic tag class. Tags are built three ways: through the
 * BibMarc factory by tag number, through the factory from an XML fragment, and directly through
 * the constructor with a prepared subfield list. The tests then check cloning, subfield lookup,
 * keyword text, heading displayables and sort keys, and the repeatable and indexed subfield codes.
 * They also check how displayable text trims whitespace and punctuation. The private createNew810
 * helper feeds the keyword test, and suite() collects the test methods through
 * getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Extends DestinyTestCase, which supplies getSpecificTestMethods for suite(); each test method
 * runs independently under JUnit 3 naming rules.
 */
public class BibSubfieldTag810Test extends DestinyTestCase {
  /**
   * Holds the same literal that suite() compares, ignoring case, against the test_type system
   * property.
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public BibSubfieldTag810Test(String name) {
    super(name);
  }

  /**
   * setUp and tearDown only delegate to the base class. Every test builds its own BibMarc or tag,
   * so no state carries over between test methods.
   */
  @Override
  protected void setUp() throws Exception {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Checks that the factory maps tag number 810 to BibSubfieldTag810 for both the original and its
   * clone, and that the two are independent objects.
   */
  public void test810_createAndClone() throws Exception {
    BibMarc marc = new BibMarc();
    SubfieldTag tag = marc.createSubfieldTag(810, '0', ' ');
    assertTrue("Incorrect class returned for 810 tag",
        tag instanceof BibSubfieldTag810);
    // The clone must keep the subclass, so code that casts a cloned 810 tag to BibSubfieldTag810
    // depends on this assertion.
    SubfieldTag tag2 = tag.clone();
    assertTrue("Incorrect class returned for 810 tag",
        tag2 instanceof BibSubfieldTag810);
    // The original starts with first indicator '0' and is changed to 'x'. The clone must still
    // report '0', which shows it holds its own indicator value and does not share it with the
    // original.
    tag.setFirstIndicator('x');
    assertFalse("Updated clone, should not change original", tag
        .getFirstIndicator() == tag2.getFirstIndicator());

    // check that we are not returning the base class if it is different.
    tag = marc.createSubfieldTag(245, ' ', ' ');
    assertTrue("Incorrect class returned for 245 tag",
        !(tag instanceof BibSubfieldTag810));
  }

  /**
   * Builds an 810 tag from an XML fragment holding two 'b' subfields and one '3' subfield, then
   * checks the counts, the order and the data.
   */
  public void test810_XMLCreate() throws Exception {
    BibMarc marc = new BibMarc();
    int num810Subfields = 3;
    String tagB1Data = "Subordinate unit 1";
    String tagB2Data = "Subordinate unit 2";
    String tag3Data = "Materials specified";

    StringBuffer marcString = new StringBuffer();
    marcString.append("<tag number=\"810\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">")
        .append("<subfield code=\"b\">").append(tagB1Data).append(
            "</subfield>").append("<subfield code=\"b\">").append(tagB2Data)
        .append("</subfield>").append("<subfield code=\"3\">").append(tag3Data)
        .append("</subfield>").append("</tag>");
    // The string overload of createSubfieldTag parses the tag number, the indicators and the
    // subfield elements. The class it returns must still be chosen from the number attribute, 810.
    SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());

    assertTrue("Incorrect class returned for XML 810 tag",
        tag4 instanceof BibSubfieldTag810);
    assertEquals("invalid count of tags", num810Subfields, tag4
        .getAllSubfields().size());
    // A repeated code must be kept as two entries under 'b', giving a total of 3 across all
    // subfields.
    assertEquals("invalid count of 810 subfield 'b' tags", 2, tag4
        .getSubfields('b').size());
    assertEquals("invalid count of 810 subfield '3' tags", 1, tag4
        .getSubfields('3').size());
    // Index 0 and index 1 must match the document order of the two 'b' elements, so parsing
    // preserves the order of repeated subfields.
    assertEquals("invalid data in first 'b' subfield", tagB1Data,
        tag4.getSubfields('b').get(0).getData());
    assertEquals("invalid data in second 'b' subfield", tagB2Data,
        tag4.getSubfields('b').get(1).getData());
    assertEquals("invalid data in '3' subfield", tag3Data, tag4.getSubfield('3')
        .getData());
  }

  /**
   * Builds an 810 tag through the marc factory with the given first indicator and a blank second
   * indicator. It adds one subfield for each non-null argument, so a caller can leave out any code
   * by passing null.
   */
  private static BibSubfieldTag810 createNew810(BibMarc marc, char indicator1,
      String corporateNameOrJurisdictionNameAsEntryElement,
      String subordinateUnit, String locationOfMeeting,
      String dateOfMeetingOrTreatySigning, String relatorTerm,
      String dateOfAWork, String miscellaneousInformation, String medium,
      String formSubheading, String languageOfAWork,
      String mediumOfPerformanceForMusic, String numberOfPartSectionMeeting,
      String arrangedStatementForMusic, String nameOfPartSectionOfAWork,
      String keyForMusic, String version, String titleOfAWork,
      String affiliation, String volumeSequentialDesignation,
      String bibliographicRecordControlNumber,
      String internationalStandardSerialNumber,
      String authorityRecordControlNumber, String materialsSpecified,
      String relatorCode, String linkage, String fieldLinkAndSequenceNumber)
      throws Exception {
    // The cast relies on the factory returning BibSubfieldTag810 for number 810, which
    // test810_createAndClone checks. If the mapping changed, this line would throw
    // ClassCastException.
    BibSubfieldTag810 tag = (BibSubfieldTag810) (marc.createSubfieldTag(810,
        indicator1, ' '));
    // Subfields are added in a fixed order: the letters a through x first, then the digit codes.
    // Tests that compare concatenated output depend on this insertion order.
    if (corporateNameOrJurisdictionNameAsEntryElement != null)
      tag.addSubfield(new Subfield('a',
          corporateNameOrJurisdictionNameAsEntryElement));
    if (subordinateUnit != null)
      tag.addSubfield(new Subfield('b', subordinateUnit));
    if (locationOfMeeting != null)
      tag.addSubfield(new Subfield('c', locationOfMeeting));
    if (dateOfMeetingOrTreatySigning != null)
      tag.addSubfield(new Subfield('d', dateOfMeetingOrTreatySigning));
    if (relatorTerm != null)
      tag.addSubfield(new Subfield('e', relatorTerm));
    if (dateOfAWork != null)
      tag.addSubfield(new Subfield('f', dateOfAWork));
    if (miscellaneousInformation != null)
      tag.addSubfield(new Subfield('g', miscellaneousInformation));
    if (medium != null)
      tag.addSubfield(new Subfield('h', medium));
    if (formSubheading != null)
      tag.addSubfield(new Subfield('k', formSubheading));
    if (languageOfAWork != null)
      tag.addSubfield(new Subfield('l', languageOfAWork));
    if (mediumOfPerformanceForMusic != null)
      tag.addSubfield(new Subfield('m', mediumOfPerformanceForMusic));
    if (numberOfPartSectionMeeting != null)
      tag.addSubfield(new Subfield('n', numberOfPartSectionMeeting));
    if (arrangedStatementForMusic != null)
      tag.addSubfield(new Subfield('o', arrangedStatementForMusic));
    if (nameOfPartSectionOfAWork != null)
      tag.addSubfield(new Subfield('p', nameOfPartSectionOfAWork));
    if (keyForMusic != null)
      tag.addSubfield(new Subfield('r', keyForMusic));
    if (version != null)
      tag.addSubfield(new Subfield('s', version));
    if (titleOfAWork != null)
      tag.addSubfield(new Subfield('t', titleOfAWork));
    if (affiliation != null)
      tag.addSubfield(new Subfield('u', affiliation));
    if (volumeSequentialDesignation != null)
      tag.addSubfield(new Subfield('v', volumeSequentialDesignation));
    if (bibliographicRecordControlNumber != null)
      tag.addSubfield(new Subfield('w', bibliographicRecordControlNumber));
    if (internationalStandardSerialNumber != null)
      tag.addSubfield(new Subfield('x', internationalStandardSerialNumber));
    // The digit codes 0, 3, 4, 6 and 8 come after every letter code, so they end up last in the
    // tag's subfield list.
    if (authorityRecordControlNumber != null)
      tag.addSubfield(new Subfield('0', authorityRecordControlNumber));
    if (materialsSpecified != null)
      tag.addSubfield(new Subfield('3', materialsSpecified));
    if (relatorCode != null)
      tag.addSubfield(new Subfield('4', relatorCode));
    if (linkage != null)
      tag.addSubfield(new Subfield('6', linkage));
    if (fieldLinkAndSequenceNumber != null)
      tag.addSubfield(new Subfield('8', fieldLinkAndSequenceNumber));

    return tag;
  }

  /**
   * Exercises the public constructor directly, passing one subfield for each of the 25 codes. Each
   * value must be retrievable by its code.
   */
  public void test810Constructor() throws Exception {
    // The indicators are int values here, unlike the char indicators the factory takes. Type '2'
    // and status ' ' are passed through unchanged.
    int indicator1 = 0;
    int indicator2 = 0;
    char type = '2';
    char statusCode = ' ';
    List<Subfield> subfields = new ArrayList<Subfield>();

    // Each value is a random 10-character string from RandomHelper. A match therefore shows that
    // the data was actually stored and not produced by a default.
    String CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT = RandomHelper
        .getChars(10);
    subfields
        .add(new Subfield('a', CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT));

    String SUBORDINATE_UNIT = RandomHelper.getChars(10);
    subfields.add(new Subfield('b', SUBORDINATE_UNIT));

    String LOCATION_OF_MEETING = RandomHelper.getChars(10);
    subfields.add(new Subfield('c', LOCATION_OF_MEETING));

    String DATE_OF_MEETING_OR_TREATY_SIGNING = RandomHelper.getChars(10);
    subfields
        .add(new Subfield('d', DATE_OF_MEETING_OR_TREATY_SIGNING));

    String RELATOR_TERM = RandomHelper.getChars(10);
    subfields.add(new Subfield('e', RELATOR_TERM));

    String DATE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('f', DATE_OF_A_WORK));

    String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));

    String MEDIUM = RandomHelper.getChars(10);
    subfields.add(new Subfield('h', MEDIUM));

    String FORM_SUBHEADING = RandomHelper.getChars(10);
    subfields.add(new Subfield('k', FORM_SUBHEADING));

    String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));

    String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
    subfields.add(new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC));

    String NUMBER_OF_PART_SECTION_MEETING = RandomHelper.getChars(10);
    subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_MEETING));

    String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
    subfields.add(new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC));

    String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));

    String KEY_FOR_MUSIC = RandomHelper.getChars(10);
    subfields.add(new Subfield('r', KEY_FOR_MUSIC));

    String VERSION = RandomHelper.getChars(10);
    subfields.add(new Subfield('s', VERSION));

    String TITLE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('t', TITLE_OF_A_WORK));

    String AFFILIATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('u', AFFILIATION));

    String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('v', VOLUME_SEQUENTIAL_DESIGNATION));

    String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    subfields
        .add(new Subfield('w', BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER));

    String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));

    String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));

    String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
    subfields.add(new Subfield('3', MATERIALS_SPECIFIED));

    String RELATOR_CODE = RandomHelper.getChars(10);
    subfields.add(new Subfield('4', RELATOR_CODE));

    String LINKAGE = RandomHelper.getChars(10);
    subfields.add(new Subfield('6', LINKAGE));

    String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

    // The list is handed over already filled, so the constructor alone is responsible for making
    // each code findable through getSubfield.
    BibSubfieldTag810 tag = new BibSubfieldTag810(indicator1, indicator2, type,
        statusCode, subfields);

    // Each code occurs once in this tag, so getSubfield(code) has only one candidate and its data
    // must equal the value generated for that code.
    assertEquals("Corporate name or jurisdiction name as entry element",
        CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT, tag
            .getSubfield('a').getData());

    assertEquals("Subordinate unit", SUBORDINATE_UNIT, tag.getSubfield('b')
        .getData());

    assertEquals("Location of meeting", LOCATION_OF_MEETING, tag.getSubfield(
        'c').getData());

    assertEquals("Date of meeting or treaty signing",
        DATE_OF_MEETING_OR_TREATY_SIGNING, tag.getSubfield('d').getData());

    assertEquals("Relator term", RELATOR_TERM, tag.getSubfield('e').getData());

    assertEquals("Date of a work", DATE_OF_A_WORK, tag.getSubfield('f')
        .getData());

    assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, tag
        .getSubfield('g').getData());

    assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());

    assertEquals("Form subheading", FORM_SUBHEADING, tag.getSubfield('k')
        .getData());

    assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag.getSubfield('l')
        .getData());

    assertEquals("Medium of performance for music",
        MEDIUM_OF_PERFORMANCE_FOR_MUSIC, tag.getSubfield('m').getData());

    assertEquals("Number of part/section/meeting", NUMBER_OF_PART_SECTION_MEETING,
        tag.getSubfield('n').getData());

    assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC,
        tag.getSubfield('o').getData());

    assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag
        .getSubfield('p').getData());

    assertEquals("Key for music", KEY_FOR_MUSIC, tag.getSubfield('r').getData());

    assertEquals("Version", VERSION, tag.getSubfield('s').getData());

    assertEquals("Title of a work", TITLE_OF_A_WORK, tag.getSubfield('t')
        .getData());

    assertEquals("Affiliation", AFFILIATION, tag.getSubfield('u').getData());

    assertEquals("Volume/sequential designation", VOLUME_SEQUENTIAL_DESIGNATION,
        tag.getSubfield('v').getData());

    assertEquals("Bibliographic record control number",
        BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER, tag.getSubfield('w').getData());

    assertEquals("International Standard Serial Number",
        INTERNATIONAL_STANDARD_SERIAL_NUMBER, tag.getSubfield('x').getData());

    assertEquals("Authority record control number",
        AUTHORITY_RECORD_CONTROL_NUMBER, tag.getSubfield('0').getData());

    assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield(
        '3').getData());

    assertEquals("Relator code", RELATOR_CODE, tag.getSubfield('4').getData());

    assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());

    assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER,
        tag.getSubfield('8').getData());
  }

  /**
   * Fills every code through createNew810 and compares getKeywords against a string built by
   * normalizing each expected value. The random inputs are run through the same
   * normalizeKeywordForLucene, so whatever that method changes affects both sides equally.
   */
  public void test810GetKeywords() throws Exception {
    String CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT = RandomHelper
        .getChars(10);
    String SUBORDINATE_UNIT = RandomHelper.getChars(10);
    String LOCATION_OF_MEETING = RandomHelper.getChars(10);
    String DATE_OF_MEETING_OR_TREATY_SIGNING = RandomHelper.getChars(10);
    String RELATOR_TERM = RandomHelper.getChars(10);
    String DATE_OF_A_WORK = RandomHelper.getChars(10);
    String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
    String MEDIUM = RandomHelper.getChars(10);
    String FORM_SUBHEADING = RandomHelper.getChars(10);
    String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
    String NUMBER_OF_PART_SECTION_MEETING = RandomHelper.getChars(10);
    String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
    String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    String KEY_FOR_MUSIC = RandomHelper.getChars(10);
    String VERSION = RandomHelper.getChars(10);
    String TITLE_OF_A_WORK = RandomHelper.getChars(10);
    String AFFILIATION = RandomHelper.getChars(10);
    String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
    String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
    String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
    String RELATOR_CODE = RandomHelper.getChars(10);
    String LINKAGE = RandomHelper.getChars(10);
    String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);

    BibMarc marc = new BibMarc();

    // Passes indicator '1' and all 25 values. The expected string keeps insertion order and joins
    // the normalized values with single spaces: 22 values from a through v, then 0, 4, 6 and 8.
    BibSubfieldTag810 tag = createNew810(marc, '1',
        CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT, SUBORDINATE_UNIT,
        LOCATION_OF_MEETING, DATE_OF_MEETING_OR_TREATY_SIGNING, RELATOR_TERM,
        DATE_OF_A_WORK, MISCELLANEOUS_INFORMATION, MEDIUM, FORM_SUBHEADING,
        LANGUAGE_OF_A_WORK, MEDIUM_OF_PERFORMANCE_FOR_MUSIC,
        NUMBER_OF_PART_SECTION_MEETING, ARRANGED_STATEMENT_FOR_MUSIC,
        NAME_OF_PART_SECTION_OF_A_WORK, KEY_FOR_MUSIC, VERSION,
        TITLE_OF_A_WORK, AFFILIATION, VOLUME_SEQUENTIAL_DESIGNATION,
        BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,
        INTERNATIONAL_STANDARD_SERIAL_NUMBER, AUTHORITY_RECORD_CONTROL_NUMBER,
        MATERIALS_SPECIFIED, RELATOR_CODE, LINKAGE,
        FIELD_LINK_AND_SEQUENCE_NUMBER);

    // subfields w, x and 3 are not part of the keywords
    assertEquals("Incorrect list of keywords", StringHelper
        .normalizeKeywordForLucene(CORPORATE_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT)
        + " "
        + StringHelper.normalizeKeywordForLucene(SUBORDINATE_UNIT)
        + " "
        + StringHelper.normalizeKeywordForLucene(LOCATION_OF_MEETING)
        + " "
        + StringHelper.normalizeKeywordForLucene(DATE_OF_MEETING_OR_TREATY_SIGNING)
        + " "
        + StringHelper.normalizeKeywordForLucene(RELATOR_TERM)
        + " "
        + StringHelper.normalizeKeywordForLucene(DATE_OF_A_WORK)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(MISCELLANEOUS_INFORMATION)
        + " "
        + StringHelper.normalizeKeywordForLucene(MEDIUM)
        + " "
        + StringHelper.normalizeKeywordForLucene(FORM_SUBHEADING)
        + " "
        + StringHelper.normalizeKeywordForLucene(LANGUAGE_OF_A_WORK)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(MEDIUM_OF_PERFORMANCE_FOR_MUSIC)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(NUMBER_OF_PART_SECTION_MEETING)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(ARRANGED_STATEMENT_FOR_MUSIC)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(NAME_OF_PART_SECTION_OF_A_WORK)
        + " "
        + StringHelper.normalizeKeywordForLucene(KEY_FOR_MUSIC)
        + " "
        + StringHelper.normalizeKeywordForLucene(VERSION)
        + " "
        + StringHelper.normalizeKeywordForLucene(TITLE_OF_A_WORK)
        + " "
        + StringHelper.normalizeKeywordForLucene(AFFILIATION)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(VOLUME_SEQUENTIAL_DESIGNATION)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(AUTHORITY_RECORD_CONTROL_NUMBER)
        + " "
        + StringHelper.normalizeKeywordForLucene(RELATOR_CODE)
        + " "
        + StringHelper.normalizeKeywordForLucene(LINKAGE)
        + " "
        + StringHelper
            .normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER), tag
        .getKeywords());
  }

  /**
   * Checks that getHeadingDisplayable returns one heading without subfield t and two headings once
   * t is present. The REPEATS and NON_REPEATS constants mirror the literal arguments passed to
   * buildTestSubfieldTag.
   */
  public void testGetHeadingDisplayableReturnsMultiples_810() throws Exception {
    final int TAG_810 = 810;

    final String REPEATS = "bcdejkmnp";
    final String NON_REPEATS_1 = "abcdejklmnpq";
    final String NON_REPEATS_2 = "abcdejklmnpqt";

    // The expected text shows each subfield's data echoing its code, and a second occurrence of a
    // code carrying the suffix 1.
    SubfieldTag theTag = BibSubfieldTagTest.buildTestSubfieldTag(810, ' ', ' ',
        "abcdejklmnpq", "bcdejkmnp");

    // The result is a list of headings because one 810 tag can yield more than one heading entry.
    List<String> theListy = theTag.getHeadingDisplayable();

    assertEquals("Number of displayable returned for " + TAG_810, 1, theListy
        .size());

    Iterator<String> itr = theListy.iterator();

    // Only indexed codes (abcdklnpt) appear. Codes e, j, m and q are dropped, and among the
    // repeats only those in the repeatable set bdknp survive, so c1, e1, j1 and m1 do not appear.
    assertEquals("Tag data display for first for " + TAG_810,
        "a b c d k l n p b1 d1 k1 n1 p1", itr.next());

    // Adding t to the codes is the only change from the first case, and it causes the split into
    // two headings.
    theTag = BibSubfieldTagTest.buildTestSubfieldTag(810, ' ', ' ',
        "abcdejklmnpqt", "bcdejkmnp");

    theListy = theTag.getHeadingDisplayable();

    // With t present the list grows to 2.
    assertEquals("Number of displayable returned for " + TAG_810, 2, theListy
        .size());

    itr = theListy.iterator();

    assertEquals("Tag data display for first for " + TAG_810,
        "a b c d k l n p t b1 d1 k1 n1 p1", itr.next());

    assertEquals("Number of displayable returned for " + TAG_810, 2, theListy
        .size());

    // The second heading starts at t and carries only k, l, n and p with their repeats k1, n1 and
    // p1. The a, b, c and d name parts and b1 and d1 are not repeated here.
    assertEquals("Tag data display for " + TAG_810, "t k l n p k1 n1 p1", itr
        .next());
  }

  /**
   * Repeats the heading test for getHeadingSortKey. Each sort key must equal makeSortKey applied
   * to the uppercased displayable string, using the same 9999 argument.
   */
  public void testGetHeadingSortKeyReturnsMultiples_810() throws Exception {
    final int TAG_810 = 810;

    final String REPEATS = "bcdejkmnp";
    final String NON_REPEATS_1 = "abcdejklmnpq";
    final String NON_REPEATS_2 = "abcdejklmnpqt";

    SubfieldTag theTag = BibSubfieldTagTest.buildTestSubfieldTag(810, ' ', ' ',
        "abcdejklmnpq", "bcdejkmnp");

    List<String> theListy = theTag.getHeadingSortKey();

    assertEquals("Number of displayable returned for " + TAG_810, 1, theListy
        .size());

    Iterator<String> itr = theListy.iterator();

    // For example, the one-heading case becomes makeSortKey("A B C D K L N P B1 D1 K1 N1 P1",
    // 9999), the uppercase of the displayable expected in the previous test.
    assertEquals("Tag data display for first for " + TAG_810, StringHelper
        .makeSortKey("A B C D K L N P B1 D1 K1 N1 P1", 9999), itr.next());

    theTag = BibSubfieldTagTest.buildTestSubfieldTag(810, ' ', ' ',
        "abcdejklmnpqt", "bcdejkmnp");

    theListy = theTag.getHeadingSortKey();

    assertEquals("Number of displayable returned for " + TAG_810, 2, theListy
        .size());

    itr = theListy.iterator();

    assertEquals("Tag data display for first for " + TAG_810, StringHelper
        .makeSortKey("A B C D K L N P T B1 D1 K1 N1 P1", 9999), itr.next());

    assertEquals("Number of displayable returned for " + TAG_810, 2, theListy
        .size());

    // The second key is built with toUpperCase() on the lowercase literal, which yields the same
    // input as writing the literal in capitals.
    assertEquals("Tag data display for " + TAG_810, StringHelper.makeSortKey(
        "T K L N P K1 N1 P1".toUpperCase(), 9999), itr.next());
  }

  /**
   * A tag built with a null subfield list must still report its fixed code sets, so these values
   * come from the class and not from any data.
   */
  public void testRepeatableSubfields() throws Exception {

    BibSubfieldTag810 tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    // Only b, d, k, n and p count as repeatable. This is the set that limits which second
    // occurrences appear in the heading tests.
    assertEquals("bad repeatable", "bdknp", tag.getRepeatableSubfieldCodes());
  }

  public void testIndexedSubfields() throws Exception {

    BibSubfieldTag810 tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    // The heading tests show these nine codes: a, b, c, d, k, l, n, p and t.
    assertEquals("bad indexed", "abcdklnpt", tag.getIndexedSubfieldCodes());
  }

  /**
   * Adds one subfield for each indexed code, each with padded data and some with trailing
   * punctuation or spaces, and checks that displayable output normalizes them.
   */
  public void testGetSubfieldTagDisplayable_AllIndexedSubfields()
      throws Exception {

    BibSubfieldTag810 tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    String indexedSubfieldCodes = tag.getIndexedSubfieldCodes();

    // Each value starts as "SF" plus three spaces plus the code. For example, i=3 ('d') gets a
    // trailing period, and i=2, 5 and 8 ('c', 'l' and 't') get a trailing space.
    for (int i = 0; i < indexedSubfieldCodes.length(); i++) {
      String data = "SF   " + indexedSubfieldCodes.charAt(i);
      if (i % 4 == 3)
        data += ".";
      if (i % 3 == 2)
        data += " ";
      tag.addSubfield(new Subfield(indexedSubfieldCodes.charAt(i), data));
    }

    // The expected output shows the three inner spaces collapsed to one, trailing spaces removed,
    // and the periods on d and p kept.
    String disp = tag.getDisplayable();
    assertEquals("bad disp", "SF a SF b SF c SF d. SF k SF l SF n SF p. SF t",
        disp);

    // The overload with arguments (2, true) must produce the same text as the no-argument form for
    // this tag.
    disp = tag.getDisplayable(2, true);
    assertEquals("bad disp", "SF a SF b SF c SF d. SF k SF l SF n SF p. SF t",
        disp);
  }

  /**
   * Leading spaces and runs of inner spaces in subfield a must collapse, so "   All    about
   * circles" displays as "All about circles".
   */
  public void testGetSubfieldTagDisplayable_RemoveMultipleSpaces()
      throws Exception {
    BibSubfieldTag810 tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    tag.addSubfield(new Subfield('a', "   All    about circles"));

    // Only subfield a is present, so the whole displayable comes from that one value.
    assertEquals("bad removal", "All about circles", tag.getDisplayable());
  }

  /**
   * Trailing spaces after the colon are removed, but the colon itself stays.
   */
  public void testGetSubfieldTagDisplayable_RemoveTrailingSpaces()
      throws Exception {
    BibSubfieldTag810 tag;
    tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    tag.addSubfield(new Subfield('a', "   All    about circles:   "));

    assertEquals("bad removal", "All about circles:", tag.getDisplayable());
  }

  /**
   * Two tags show that trailing punctuation is handled per character: a final period is kept,
   * while a final slash is removed together with the space before it.
   */
  public void testGetSubfieldTagDisplayable_RemoveTrailingPunct()
      throws Exception {
    BibSubfieldTag810 tag;
    tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    tag.addSubfield(new Subfield('a', "   All    about circles."));

    assertEquals("bad removal", "All about circles.", tag.getDisplayable());

    // A fresh tag is needed so that the first tag's subfield a does not appear in the second
    // displayable.
    tag = new BibSubfieldTag810(0, 0, '1', ' ', null);

    tag.addSubfield(new Subfield('a', "   All    about circles /"));

    assertEquals("bad removal", "All about circles", tag.getDisplayable());
  }

  /**
   * Lets the class run standalone. DestinyConfigurator.configure() is called before
   * DestinyTestRunner receives this class's name as its only argument.
   */
  public static void main(String[] args) {
    DestinyConfigurator.configure();
    String[] testCaseName = new String[] { BibSubfieldTag810Test.class
        .getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Both branches load the same methods. A newly created TestSuite is never null and holds zero
   * cases, so when test_type is absent or not "UNIT" the else branch runs getSpecificTestMethods
   * as well.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // The null check comes first so that equalsIgnoreCase is never called on a missing property.
    if (testType != null && testType.equalsIgnoreCase("UNIT")) {
      newSuite = getSpecificTestMethods(BibSubfieldTag810Test.class);
    } else if (newSuite == null || newSuite.countTestCases() < 1) {
      // The suite built here replaces the empty one created above, so the returned suite always
      // comes from getSpecificTestMethods.
      newSuite = getSpecificTestMethods(BibSubfieldTag810Test.class);
    }
    return newSuite;
  }
}
