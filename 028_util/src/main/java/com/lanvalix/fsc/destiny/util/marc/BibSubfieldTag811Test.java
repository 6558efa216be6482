/*
 * JUnit tests for the tag class that MARC tag 811 maps to. They cover creation through the BibMarc
 * factory, from XML and through the direct constructor, and copying by clone. They also check
 * keyword text, heading display strings and sort keys, the fixed repeatable and indexed subfield
 * code sets, and how display text is cleaned up. Each test builds its own BibMarc or tag, so no
 * state is shared between tests and they can run in any order. Expected values are built either
 * from literals or from the same StringHelper routines the tag is expected to use, then compared
 * as whole strings.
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

public class BibSubfieldTag811Test extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * The name is passed straight to the base test case, which in JUnit 3 style decides which test
   * method this instance runs.
   */
  public BibSubfieldTag811Test(String name) {
    super(name);
  }

  /**
   * Only delegates to the base class, so any setup the base class does still runs before each
   * test.
   */
  protected void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Only delegates, so the base class can undo its own setup after each test.
   */
  protected void tearDown() throws Exception {
    super.tearDown();
  }
  
  /**
   * Checks that the factory chooses the 811 subclass by tag number, that a clone keeps that class,
   * and that the clone does not follow later changes to the original.
   */
  public void test811_createAndClone() throws Exception
  {
    BibMarc marc = new BibMarc();
    // The first indicator '0' is changed to 'x' below, so the two tags are sure to differ only if
    // the clone kept its own value.
    SubfieldTag tag = marc.createSubfieldTag(811, '0', ' ');
    assertTrue("Incorrect class returned for 811 tag", tag instanceof BibSubfieldTag811);
    SubfieldTag tag2 = tag.clone();
    assertTrue("Incorrect class returned for 811 tag", tag2 instanceof BibSubfieldTag811);
    // The original is changed after the clone was taken, so an equal first indicator on both would
    // mean the clone still follows the original.
    tag.setFirstIndicator('x');
    assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());
    
    // A 245 tag must not come back as the 811 class, which shows the subclass is picked by number
    // rather than always returned.
    tag = marc.createSubfieldTag(245, ' ', ' ');
    assertTrue("Incorrect class returned for 245 tag", !(tag instanceof BibSubfieldTag811));
  }
  
  /**
   * Parses one 811 field from its XML form and checks that a repeated subfield code keeps both
   * values in document order.
   */
  public void test811_XMLCreate() throws Exception
  {
     BibMarc marc = new BibMarc();
     final String tagE1Data = "Subordinate unit 1";
     final String tagE2Data = "Subordinate unit 2";
     final String tag3Data = "Materials specified";
     StringBuffer marcString = new StringBuffer();
     // The tag element carries the tag number, both indicators and a tagID attribute, then three
     // subfield elements: two with code e, then one with code 3.
     marcString.append("<tag number=\"").append(811);
     marcString.append("\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">");
     marcString.append("<subfield code=\"e\">").append(tagE1Data).append("</subfield>");
     marcString.append("<subfield code=\"e\">").append(tagE2Data).append("</subfield>");    
     marcString.append("<subfield code=\"3\">").append(tag3Data).append("</subfield>");
     marcString.append("</tag>");     
     SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
     assertTrue("Incorrect class returned for XML 811 tag", tag4 instanceof BibSubfieldTag811);
     // Three subfields were written, so three must be read back: the duplicate 'e' is kept, not
     // merged or overwritten.
     assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
     assertEquals("invalid count of 811 subfield 'e' tags", 2, tag4.getSubfields('e').size());
     assertEquals("invalid count of 811 subfield '3' tags", 1, tag4.getSubfields('3').size());
     // Index 0 and 1 must match the order of the XML elements, so the parse preserves order within
     // a code.
     assertEquals("invalid data in first 'e' subfield", tagE1Data, tag4.getSubfields('e').get(0).getData());
     assertEquals("invalid data in second 'e' subfield", tagE2Data, tag4.getSubfields('e').get(1).getData());
     // getSubfield returns a single subfield; here code 3 occurs once, so there is no doubt which
     // one it returns.
     assertEquals("invalid data in '3' subfield", tag3Data, tag4.getSubfield('3').getData());
  }
  

  /**
   * Builds an 811 tag through the BibMarc factory with the given first indicator and a blank
   * second indicator. It adds one subfield for each argument that is not null, always in the fixed
   * code order a c d e f g h j k l n p q s t u v w x 0 3 4 6 8, whatever order the caller thinks
   * in. Passing null leaves that code out entirely. An empty string is still added, because only
   * null is tested.
   */
  private static BibSubfieldTag811 createNew811(BibMarc marc, 
                         char indicator1, 
                         String meetingNameOrJurisdictionNameAsEntryElement, 
                         String locationOfMeeting, 
                         String dateOfMeeting, 
                         String subordinateUnit, 
                         String dateOfAWork, 
                         String miscellaneousInformation, 
                         String medium, 
                         String relatorTerm, 
                         String formSubheading, 
                         String languageOfAWork, 
                         String numberOfPartSectionMeeting, 
                         String nameOfPartSectionOfAWork, 
                         String nameOfMeetingFollowingJurisdictionNameEntryElement, 
                         String version, 
                         String titleOfAWork, 
                         String affiliation, 
                         String volumeSequentialDesignation, 
                         String bibliographicRecordControlNumber, 
                         String internationalStandardSerialNumber, 
                         String authorityRecordControlNumber, 
                         String materialsSpecified, 
                         String relatorCode, 
                         String linkage, 
                         String fieldLinkAndSequenceNumber) throws Exception
  {
    // The cast holds because the factory returns the 811 subclass for tag number 811, as
    // test811_createAndClone checks; a different class would make this throw ClassCastException.
    BibSubfieldTag811 tag = (BibSubfieldTag811)marc.createSubfieldTag(811, 
                                                    indicator1, 
                                                    ' ');
    // Each block below follows the same rule: null means the subfield is omitted, and any other
    // value is appended after the subfields already added.
    if (meetingNameOrJurisdictionNameAsEntryElement != null)
      tag.addSubfield(new Subfield('a', meetingNameOrJurisdictionNameAsEntryElement));
    
    if (locationOfMeeting != null)
      tag.addSubfield(new Subfield('c', locationOfMeeting));
    
    if (dateOfMeeting != null)
      tag.addSubfield(new Subfield('d', dateOfMeeting));
    
    if (subordinateUnit != null)
      tag.addSubfield(new Subfield('e', subordinateUnit));
    
    if (dateOfAWork != null)
      tag.addSubfield(new Subfield('f', dateOfAWork));
    
    if (miscellaneousInformation != null)
      tag.addSubfield(new Subfield('g', miscellaneousInformation));
    
    if (medium != null)
      tag.addSubfield(new Subfield('h', medium));
    
    if (relatorTerm != null)
      tag.addSubfield(new Subfield('j', relatorTerm));
    
    if (formSubheading != null)
      tag.addSubfield(new Subfield('k', formSubheading));
    
    if (languageOfAWork != null)
      tag.addSubfield(new Subfield('l', languageOfAWork));
    
    if (numberOfPartSectionMeeting != null)
      tag.addSubfield(new Subfield('n', numberOfPartSectionMeeting));
    
    if (nameOfPartSectionOfAWork != null)
      tag.addSubfield(new Subfield('p', nameOfPartSectionOfAWork));
    
    if (nameOfMeetingFollowingJurisdictionNameEntryElement != null)
      tag.addSubfield(new Subfield('q', nameOfMeetingFollowingJurisdictionNameEntryElement));
    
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

    // The tag is returned without being added to the marc record; callers that need it in the
    // record must add it themselves.
    return tag;
  }


  /**
   * Passes a prebuilt list with one subfield for each of the 24 codes straight to the constructor,
   * then reads every code back to show none are dropped or remapped.
   */
  public void test811Constructor() throws Exception
  {
    List<Subfield> subfields = new ArrayList<Subfield>();
          
    // Each value is a random 10-character string, so a passing lookup is unlikely to come from
    // fixed text inside the tag class.
    final String MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT = RandomHelper.getChars(10);
    subfields.add(new Subfield('a', MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT));
    
    final String LOCATION_OF_MEETING = RandomHelper.getChars(10);
    subfields.add(new Subfield('c', LOCATION_OF_MEETING));
    
    final String DATE_OF_MEETING = RandomHelper.getChars(10);
    subfields.add(new Subfield('d', DATE_OF_MEETING));
    
    final String SUBORDINATE_UNIT = RandomHelper.getChars(10);
    subfields.add(new Subfield('e', SUBORDINATE_UNIT));
    
    final String DATE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('f', DATE_OF_A_WORK));
    
    final String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));
    
    final String MEDIUM = RandomHelper.getChars(10);
    subfields.add(new Subfield('h', MEDIUM));
    
    final String RELATOR_TERM = RandomHelper.getChars(10);
    subfields.add(new Subfield('j', RELATOR_TERM));
    
    final String FORM_SUBHEADING = RandomHelper.getChars(10);
    subfields.add(new Subfield('k', FORM_SUBHEADING));
    
    final String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));
    
    final String NUMBER_OF_PART_SECTION_MEETING = RandomHelper.getChars(10);
    subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_MEETING));
    
    final String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));
    
    final String NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT = RandomHelper.getChars(10);
    subfields.add(new Subfield('q', NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT));
    
    final String VERSION = RandomHelper.getChars(10);
    subfields.add(new Subfield('s', VERSION));
    
    final String TITLE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('t', TITLE_OF_A_WORK));
    
    final String AFFILIATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('u', AFFILIATION));
    
    final String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('v', VOLUME_SEQUENTIAL_DESIGNATION));
    
    final String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('w', BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER));
    
    final String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));
    
    final String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));
    
    final String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
    subfields.add(new Subfield('3', MATERIALS_SPECIFIED));
    
    final String RELATOR_CODE = RandomHelper.getChars(10);
    subfields.add(new Subfield('4', RELATOR_CODE));
    
    final String LINKAGE = RandomHelper.getChars(10);
    subfields.add(new Subfield('6', LINKAGE));
    
    final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
    subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));
    
    // The first indicator is '2' and the second is blank; the two leading zeros are passed as they
    // stand and nothing below depends on them.
    BibSubfieldTag811 tag = new BibSubfieldTag811(0, 0, '2', ' ', subfields);

    // Each assertion looks up by code, so the check does not depend on the order the constructor
    // stores the list in.
    assertEquals("Meeting name or jurisdiction name as entry element",             MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT,             tag.getSubfield('a').getData());
    assertEquals("Location of meeting",                                            LOCATION_OF_MEETING,                                             tag.getSubfield('c').getData());
    assertEquals("Date of meeting",                                                DATE_OF_MEETING,                                                 tag.getSubfield('d').getData());
    assertEquals("Subordinate unit",                                               SUBORDINATE_UNIT,                                                tag.getSubfield('e').getData());
    assertEquals("Date of a work",                                                 DATE_OF_A_WORK,                                                  tag.getSubfield('f').getData());
    assertEquals("Miscellaneous information",                                      MISCELLANEOUS_INFORMATION,                                       tag.getSubfield('g').getData());
    assertEquals("Medium",                                                         MEDIUM,                                                          tag.getSubfield('h').getData());
    assertEquals("Relator term",                                                   RELATOR_TERM,                                                    tag.getSubfield('j').getData());
    assertEquals("Form subheading",                                                FORM_SUBHEADING,                                                 tag.getSubfield('k').getData());
    assertEquals("Language of a work",                                             LANGUAGE_OF_A_WORK,                                              tag.getSubfield('l').getData());
    assertEquals("Number of part/section/meeting",                                 NUMBER_OF_PART_SECTION_MEETING,                                  tag.getSubfield('n').getData());
    assertEquals("Name of part/section of a work",                                 NAME_OF_PART_SECTION_OF_A_WORK,                                  tag.getSubfield('p').getData());
    assertEquals("Name of meeting following jurisdiction name entry element",      NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT,       tag.getSubfield('q').getData());
    assertEquals("Version",                                                        VERSION,                                                         tag.getSubfield('s').getData());
    assertEquals("Title of a work",                                                TITLE_OF_A_WORK,                                                 tag.getSubfield('t').getData());
    assertEquals("Affiliation",                                                    AFFILIATION,                                                     tag.getSubfield('u').getData());
    assertEquals("Volume/sequential designation",                                  VOLUME_SEQUENTIAL_DESIGNATION,                                   tag.getSubfield('v').getData());
    assertEquals("Bibliographic record control number",                            BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,                             tag.getSubfield('w').getData());
    assertEquals("International Standard Serial Number",                           INTERNATIONAL_STANDARD_SERIAL_NUMBER,                            tag.getSubfield('x').getData());
    assertEquals("Authority record control number",                                AUTHORITY_RECORD_CONTROL_NUMBER,                                 tag.getSubfield('0').getData());
    assertEquals("Materials specified",                                            MATERIALS_SPECIFIED,                                             tag.getSubfield('3').getData());
    assertEquals("Relator code",                                                   RELATOR_CODE,                                                    tag.getSubfield('4').getData());
    assertEquals("Linkage",                                                        LINKAGE,                                                         tag.getSubfield('6').getData());
    assertEquals("Field link and sequence number",                                 FIELD_LINK_AND_SEQUENCE_NUMBER,                                  tag.getSubfield('8').getData());
  }
  
  

  /**
   * Fills every subfield with random text through createNew811 and checks exactly which subfields
   * feed the keyword string and in what order.
   */
  public void test811GetKeywords() throws Exception
  { 
    final String MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT = RandomHelper.getChars(10);
    final String LOCATION_OF_MEETING = RandomHelper.getChars(10);
    final String DATE_OF_MEETING = RandomHelper.getChars(10);
    final String SUBORDINATE_UNIT = RandomHelper.getChars(10);
    final String DATE_OF_A_WORK = RandomHelper.getChars(10);
    final String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
    final String MEDIUM = RandomHelper.getChars(10);
    final String RELATOR_TERM = RandomHelper.getChars(10);
    final String FORM_SUBHEADING = RandomHelper.getChars(10);
    final String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    final String NUMBER_OF_PART_SECTION_MEETING = RandomHelper.getChars(10);
    final String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    final String NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT = RandomHelper.getChars(10);
    final String VERSION = RandomHelper.getChars(10);
    final String TITLE_OF_A_WORK = RandomHelper.getChars(10);
    final String AFFILIATION = RandomHelper.getChars(10);
    final String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
    final String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    final String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
    final String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
    final String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
    final String RELATOR_CODE = RandomHelper.getChars(10);
    final String LINKAGE = RandomHelper.getChars(10);
    final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
    
    // A fresh record is enough here; the tag is built from it but never added to it.
    BibMarc marc = new BibMarc();
    // Create tag with one of every subfield
    BibSubfieldTag811 tag = createNew811(marc,
                                         '1', 
                                         MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT,
                                         LOCATION_OF_MEETING,
                                         DATE_OF_MEETING,
                                         SUBORDINATE_UNIT,
                                         DATE_OF_A_WORK,
                                         MISCELLANEOUS_INFORMATION,
                                         MEDIUM,
                                         RELATOR_TERM,
                                         FORM_SUBHEADING,
                                         LANGUAGE_OF_A_WORK,
                                         NUMBER_OF_PART_SECTION_MEETING,
                                         NAME_OF_PART_SECTION_OF_A_WORK,
                                         NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT,
                                         VERSION,
                                         TITLE_OF_A_WORK,
                                         AFFILIATION,
                                         VOLUME_SEQUENTIAL_DESIGNATION,
                                         BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,
                                         INTERNATIONAL_STANDARD_SERIAL_NUMBER,
                                         AUTHORITY_RECORD_CONTROL_NUMBER,
                                         MATERIALS_SPECIFIED,
                                         RELATOR_CODE,
                                         LINKAGE,
                                         FIELD_LINK_AND_SEQUENCE_NUMBER);
    
    // The expected string joins the normalized values with single spaces in subfield order, and
    // leaves out exactly two of the 24 subfields: x and 3. Of the 24 values passed in, 22 appear,
    // so adding or dropping a keyword subfield in the tag class changes this string.
    assertEquals("Incorrect list of keywords", 
      StringHelper.normalizeKeywordForLucene(MEETING_NAME_OR_JURISDICTION_NAME_AS_ENTRY_ELEMENT) + 
      " " + StringHelper.normalizeKeywordForLucene(LOCATION_OF_MEETING) + 
      " " + StringHelper.normalizeKeywordForLucene(DATE_OF_MEETING) + 
      " " + StringHelper.normalizeKeywordForLucene(SUBORDINATE_UNIT) + 
      " " + StringHelper.normalizeKeywordForLucene(DATE_OF_A_WORK) + 
      " " + StringHelper.normalizeKeywordForLucene(MISCELLANEOUS_INFORMATION) + 
      " " + StringHelper.normalizeKeywordForLucene(MEDIUM) + 
      " " + StringHelper.normalizeKeywordForLucene(RELATOR_TERM) + 
      " " + StringHelper.normalizeKeywordForLucene(FORM_SUBHEADING) + 
      " " + StringHelper.normalizeKeywordForLucene(LANGUAGE_OF_A_WORK) + 
      " " + StringHelper.normalizeKeywordForLucene(NUMBER_OF_PART_SECTION_MEETING) + 
      " " + StringHelper.normalizeKeywordForLucene(NAME_OF_PART_SECTION_OF_A_WORK) + 
      " " + StringHelper.normalizeKeywordForLucene(NAME_OF_MEETING_FOLLOWING_JURISDICTION_NAME_ENTRY_ELEMENT) + 
      " " + StringHelper.normalizeKeywordForLucene(VERSION) + 
      " " + StringHelper.normalizeKeywordForLucene(TITLE_OF_A_WORK) + 
      " " + StringHelper.normalizeKeywordForLucene(AFFILIATION) + 
      " " + StringHelper.normalizeKeywordForLucene(VOLUME_SEQUENTIAL_DESIGNATION) + 
      " " + StringHelper.normalizeKeywordForLucene(BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER) + 
      " " + StringHelper.normalizeKeywordForLucene(AUTHORITY_RECORD_CONTROL_NUMBER) + 
      " " + StringHelper.normalizeKeywordForLucene(RELATOR_CODE) + 
      " " + StringHelper.normalizeKeywordForLucene(LINKAGE) + 
      " " + StringHelper.normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER), tag.getKeywords());
  }


  /**
   * Builds the test tag with BibSubfieldTagTest's helper and checks that the displayable heading
   * list grows from one entry to two once subfield t is present.
   */
  public void testGetHeadingDisplayableReturnsMultiples_811() throws Exception
  {
      final int TAG_811 = 811;
      // REPEATS names codes given a second occurrence; the two NON_REPEATS sets differ only in
      // that the second one also has t.
      final String REPEATS = "bcdejkmnp";
      final String NON_REPEATS_1 = "abcdejklmnpq";
      final String NON_REPEATS_2 = "abcdejklmnpqt";

      SubfieldTag theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_811, ' ', ' ', NON_REPEATS_1, REPEATS);
      List<String> theListy = theTag.getHeadingDisplayable();
      assertEquals("Number of displayable returned for " + TAG_811, 1, theListy.size());      
      Iterator<String> itr = theListy.iterator();
      // Of the codes given, b, j, m and q do not appear, matching the indexed set acdeklnpt, and
      // the 1-suffixed second values appear only for e, k, n and p, the repeatable set.
      assertEquals("Tag data display for first for " + TAG_811, "a c d e k l n p e1 k1 n1 p1", itr.next());
      
      theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_811, ' ', ' ', NON_REPEATS_2, REPEATS);
      theListy = theTag.getHeadingDisplayable();      
      assertEquals("Number of displayable returned for " + TAG_811, 2, theListy.size());
      // Get the first.
      itr = theListy.iterator();
      // With t present, the first heading gains t after p, ahead of the repeated values.
      assertEquals("Tag data display for first for " + TAG_811, "a c d e k l n p t e1 k1 n1 p1", itr.next());
      // Check the second.
      assertEquals("Number of displayable returned for " + TAG_811, 2, theListy.size());
      // The second heading starts at t and keeps only k, l, n and p with their repeats; a, c, d
      // and e do not appear in it.
      assertEquals("Tag data display for " + TAG_811, "t k l n p k1 n1 p1", itr.next());            
  }


  /**
   * Mirrors the displayable test, but compares sort keys. Each expected key is the same heading
   * text in upper case passed through StringHelper.makeSortKey with the argument 9999.
   */
  public void testGetHeadingSortKeyReturnsMultiples_811() throws Exception
  {
      final int TAG_811 = 811;
      final String REPEATS = "bcdejkmnp";
      final String NON_REPEATS_1 = "abcdejklmnpq";
      final String NON_REPEATS_2 = "abcdejklmnpqt";

      SubfieldTag theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_811, ' ', ' ', NON_REPEATS_1, REPEATS);
      List<String> theListy = theTag.getHeadingSortKey();
      assertEquals("Number of displayable returned for " + TAG_811, 1, theListy.size());      
      Iterator<String> itr = theListy.iterator();
      // The expected text is the first displayable heading from the test above in upper case, so
      // the two tests must be changed together.
      assertEquals("Tag data display for first for " + TAG_811, StringHelper.makeSortKey("A C D E K L N P E1 K1 N1 P1", 9999), itr.next());
      
      theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_811, ' ', ' ', NON_REPEATS_2, REPEATS);
      theListy = theTag.getHeadingSortKey();      
      assertEquals("Number of displayable returned for " + TAG_811, 2, theListy.size());
      // Get the first.
      itr = theListy.iterator();
      // As for the first heading with t present, the t value sits between p and the repeated
      // values.
      assertEquals("Tag data display for first for " + TAG_811, StringHelper.makeSortKey("A C D E K L N P T E1 K1 N1 P1", 9999), itr.next());
      // Check the second.
      assertEquals("Number of displayable returned for " + TAG_811, 2, theListy.size());
      // The title heading's key is built from the same text as its displayable form, so both lists
      // stay aligned entry for entry.
      assertEquals("Tag data display for " + TAG_811, StringHelper.makeSortKey("T K L N P K1 N1 P1".toUpperCase(), 9999), itr.next());            
  }

  /**
   * A tag built with a null subfield list still reports its codes, so the repeatable set is fixed
   * per class and not taken from the tag's contents.
   */
  public void testRepeatableSubfields() throws Exception
  {
     BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
     // Only e, k, n and p may repeat; these are the codes whose second values show up in the
     // heading tests above.
     assertEquals("bad repeatable", "eknp", tag.getRepeatableSubfieldCodes());
  }
  
  public void testIndexedSubfields() throws Exception
  {
     BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
     // These nine codes decide which subfields reach the display and heading strings checked in
     // the other tests.
     assertEquals("bad indexed", "acdeklnpt", tag.getIndexedSubfieldCodes());
  }

  /**
   * Checks the sort keys of an 811 that holds a title subfield t, inside a record that also holds
   * a 245 tag.
   */
  public void testSeriesSubfieldTHeadings() throws Exception {
      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');

      // The 245 is added first, so getTag(811) below has to pick the 811 out of a record that
      // holds more than one tag.
      marc.addTag(marc.createSubfieldTag(245, (char) 32, (char) 32, new Subfield('a', "Title")));

      List subfields = new ArrayList();
      subfields.add(new Subfield('a', "811_a"));
      subfields.add(new Subfield('t', "811_t"));
      // Subfield b comes after t and is not an indexed code, so neither key may contain it.
      subfields.add(new Subfield('b', "811_b"));
      marc.addTag(marc.createSubfieldTag(811, (char) 32, (char) 32, subfields));

      BibSubfieldTag tag811 = (BibSubfieldTag) marc.getTag(811);

      List headingList = tag811.getHeadingSortKey();

      // Two keys come back because t is present: the full heading and the title-only heading.
      assertEquals(2, headingList.size());

      // The title-only key is second in the list and the full heading, with a then t, is first,
      // the same order as in the heading tests above.
      assertEquals("0000000811T", headingList.get(1));
      assertEquals("0000000811A 0000000811T", headingList.get(0));
  }

  /**
   * Adds one subfield for each indexed code, with padding and punctuation chosen by position, and
   * checks the cleaned, joined display string.
   */
  public void testGetSubfieldTagDisplayable_AllIndexedSubfields() throws Exception
  {
    BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
    String indexedSubfieldCodes = tag.getIndexedSubfieldCodes();
    // The nine codes acdeklnpt give i from 0 to 8.
    for (int i = 0; i < indexedSubfieldCodes.length(); i++)
    {
      // Each value has three spaces between "SF" and the code, so the display must collapse that
      // run to one space.
      String data = "SF   " + indexedSubfieldCodes.charAt(i);
      // A period goes on i = 3 and i = 7, the e and p subfields; the expected string keeps both.
      if (i%4 == 3)
        data += ".";
      // A trailing space goes on i = 2, 5 and 8 (d, l and t); none of them survives into the
      // expected string.
      if (i%3 == 2)
        data += " ";
      
      tag.addSubfield(new Subfield(indexedSubfieldCodes.charAt(i), data));
    }
    
    // The display joins the subfields with single spaces in the order they were added.
    String disp = tag.getDisplayable();
    assertEquals("bad disp", "SF a SF c SF d SF e. SF k SF l SF n SF p. SF t", disp);
    // The two-argument form, called with 2 and true, must give the same string as the plain form
    // for this tag.
    disp = tag.getDisplayable(2, true);
    assertEquals("bad disp", "SF a SF c SF d SF e. SF k SF l SF n SF p. SF t", disp);
  }
  
  public void testGetSubfieldTagDisplayable_RemoveMultipleSpaces() throws Exception
  {
    // spaces should be removed from each subfield
    BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
    // Leading spaces and the run inside the text must both shrink: "   All    about circles"
    // becomes "All about circles".
    tag.addSubfield(new Subfield('a', "   All    about circles"));
    assertEquals("bad removal", "All about circles", tag.getDisplayable());
  }
  
  public void testGetSubfieldTagDisplayable_RemoveTrailingSpaces() throws Exception
  {
    // spaces should be removed from each subfield
    BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
    // The trailing colon is kept, but the three spaces after it are removed.
    tag.addSubfield(new Subfield('a', "   All    about circles:   "));
    assertEquals("bad removal", "All about circles:", tag.getDisplayable());
  }
  
  public void testGetSubfieldTagDisplayable_RemoveTrailingPunct() throws Exception
  {
    // a trailing period is kept
    BibSubfieldTag811 tag = new BibSubfieldTag811(0,0,'1',' ',null);
    // A trailing period survives cleanup, unlike the slash in the next case.
    tag.addSubfield(new Subfield('a', "   All    about circles."));
    assertEquals("bad removal", "All about circles.", tag.getDisplayable());
    
    // a trailing slash and the spaces before it are removed
    tag = new BibSubfieldTag811(0,0,'1',' ',null);
    // The trailing " /" goes away entirely, so no space is left at the end either.
    tag.addSubfield(new Subfield('a', "   All    about circles /"));
    assertEquals("bad removal", "All about circles", tag.getDisplayable());
  }
  
  /**
   * Allows this class to be run alone: DestinyConfigurator.configure() runs first, then
   * DestinyTestRunner is given this class's name.
   */
  public static void main(String[] args)
  {
    DestinyConfigurator.configure();
    String[] testCaseName = { BibSubfieldTag811Test.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Returns a junit suite of test methods
   */
  public static Test suite()
  {
    // The test_type property is only checked for null here, and its value is not passed on.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // A newly built TestSuite holds no tests, so countTestCases() returns 0 and this branch is
    // taken whether or not test_type is set.
    if ((testType != null) || newSuite == null || newSuite.countTestCases() < 1)
    {
      // The base class's getSpecificTestMethods decides which test methods of this class make up
      // the suite that JUnit runs.
      newSuite = getSpecificTestMethods(BibSubfieldTag811Test.class);
    }
    
    return newSuite;
  }
}
