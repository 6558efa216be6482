/*
 * Exercises the MARC 800 subfield tag class through JUnit 3 test methods that build tags, query
 * them and check the results. Tags are made four ways: through the record's factory by tag number,
 * through the factory from XML text, through the class constructor with a subfield list, and
 * through the createNew800 helper. Each test builds its own tag, so tests share no tag state. The
 * punctuation tests all go through doit, which builds a tag from code/data pairs, clones it, runs
 * punctuateMe, logs before and after dumps, and checks that blank subfields were dropped. The two
 * extra assertEquals overloads then compare one subfield's data by code, or by code and
 * occurrence.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag800Test
    extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Shared by every doit call for the life of the JVM: it is opened on first use and then only
     * written to, so the dumps from all punctuation tests end up in one stream.
     */
    static PrintStream ps = null;

  public BibSubfieldTag800Test(String str) {
    super(str);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  //===========================================
  //======= T E S T    M E T H O D S =========
  //===========================================

  public void test800_createAndClone()
      throws Exception {

    //=====================================================
    //=== Test the creation of a 800 field tag via the Bib Class
    BibMarc marc = new BibMarc();

    // The factory picks the subclass from the tag number. The cast in createNew800 depends on this
    // call returning the 800 class for 800.
    SubfieldTag tag = marc.createSubfieldTag(800, '1', ' ');
    assertTrue("Incorrect class returned for 800 tag", tag instanceof BibSubfieldTag800);

    //=====================================================
    //=== Create a clone of the 800 Tag
    SubfieldTag tag2 = tag.clone();
    // clone must keep the concrete subclass rather than fall back to the base tag type, because
    // doit casts its clone the same way.
    assertTrue("Incorrect class returned for 800 tag", tag2 instanceof BibSubfieldTag800);

    // Changing the original after cloning shows that the two do not share indicator state. The
    // original now holds '3' and the clone still holds '1', so the comparison is false as the
    // assertion requires.
    tag.setFirstIndicator('3');
    assertFalse("Updated clone, should not change original", (tag.getFirstIndicator() == tag2.getFirstIndicator()));

    //=====================================================
    //=== Create a tag other than 800, should not be a 800 class
    tag = marc.createSubfieldTag(245, ' ', ' ');
    // Guards against the factory returning the 800 class for every tag number; 245 must give some
    // other class.
    assertTrue("Incorrect class returned for 245 tag", !(tag instanceof BibSubfieldTag800));

  }

  //======================================================
  public void test800_XMLCreate()
      throws Exception {

    //=====================================================
    //=== Test the creation of a 800 field tag via an XML String
    BibMarc marc = new BibMarc();

    String tagC1Data = "Titles and other words associated with a name 1";
    String tagC2Data = "Titles and other words associated with a name 2";
    String tag3Data = "Materials specified";

    StringBuffer marcString = new StringBuffer();
    // The two 'c' subfields come first and carry different text, so the checks on get(0) and
    // get(1) can tell whether parsing kept document order.
    marcString.append("<tag number=\"800\" indicator1=\"0\" indicator2=\" \" tagID=\"5\">")
        .append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>")
        .append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>")
        .append("<subfield code=\"3\">").append(tag3Data).append("</subfield>")
        .append("</tag>");
    SubfieldTag tag = marc.createSubfieldTag(marcString.toString());
    assertTrue("Incorrect class returned for XML 800 tag", tag instanceof BibSubfieldTag800);

    // Three subfields in total, so the repeated 'c' entries are kept as separate subfields rather
    // than merged into one.
    assertEquals("invalid count of tags", 3, tag.getAllSubfields().size());
    assertEquals("invalid count of 800 subfield 'c' tags", 2, tag.getSubfields('c').size());
    assertEquals("invalid count of 800 subfield '3' tags", 1, tag.getSubfields('3').size());
    assertEquals("invalid data in first 'c' subfield", tagC1Data, tag.getSubfields('c').get(0).getData());
    assertEquals("invalid data in second 'c' subfield", tagC2Data, tag.getSubfields('c').get(1).getData());
    // '3' occurs once, so the single-subfield getter is enough here. The repeated 'c' is read
    // through the list form so that each occurrence can be checked.
    assertEquals("invalid data in '3' subfield", tag3Data, tag.getSubfield('3').getData());
  }

  //======================================================
  /**
   * Allows for a quick creation of a 800 tag
   */
  private static BibSubfieldTag800 createNew800(BibMarc marc, char indicator1,
      String personalName_a, String numeration_b, String titlesAndOtherWordsAssociatedWithAName_c,
      String datesAssociatedWithAName_d, String relatorTerm_e, String dateOfAWork_f,
      String miscellaneousInformation_g, String medium_h, String attributionQualifier_j,
      String formSubheading_k, String languageOfAWork_l, String mediumOfPerformanceForMusic_m,
      String numberOfPartSectionOfAWork_n, String arrangedStatementForMusic_o, String nameOfPartSectionOfAWork_p,
      String fullerFormOfName_q, String keyForMusic_r, String version_s, String titleOfAWork_t, String affiliation_u,
      String volumeSequentialDesignation_v, String bibliographicRecordControlNumber_w,
      String ISSN_x, String authorityRecordControlNumber_0, String materialsSpecified_3, String relatorCode_4,
      String linkage_6, String fieldLinkAndSequenceNumber_8)
      throws Exception {

    // The second indicator is always blank. The cast relies on the factory returning the 800 class
    // for tag 800, which test800_createAndClone checks.
    BibSubfieldTag800 tag = (BibSubfieldTag800) marc.createSubfieldTag(800, indicator1, ' ');
    // Each null argument leaves its subfield out, so callers can build a tag with any subset.
    // Subfields are added in the fixed order a through x, then 0, 3, 4, 6 and 8, and
    // test800GetKeywords compares against that same order.
    if (personalName_a != null) {
      tag.addSubfield(new Subfield('a', personalName_a));
    }
    if (numeration_b != null) {
      tag.addSubfield(new Subfield('b', numeration_b));
    }
    if (titlesAndOtherWordsAssociatedWithAName_c != null) {
      tag.addSubfield(new Subfield('c', titlesAndOtherWordsAssociatedWithAName_c));
    }
    if (datesAssociatedWithAName_d != null) {
      tag.addSubfield(new Subfield('d', datesAssociatedWithAName_d));
    }
    if (relatorTerm_e != null) {
      tag.addSubfield(new Subfield('e', relatorTerm_e));
    }
    if (dateOfAWork_f != null) {
      tag.addSubfield(new Subfield('f', dateOfAWork_f));
    }
    if (miscellaneousInformation_g != null) {
      tag.addSubfield(new Subfield('g', miscellaneousInformation_g));
    }
    if (medium_h != null) {
      tag.addSubfield(new Subfield('h', medium_h));
    }
    if (attributionQualifier_j != null) {
      tag.addSubfield(new Subfield('j', attributionQualifier_j));
    }
    if (formSubheading_k != null) {
      tag.addSubfield(new Subfield('k', formSubheading_k));
    }
    if (languageOfAWork_l != null) {
      tag.addSubfield(new Subfield('l', languageOfAWork_l));
    }
    if (mediumOfPerformanceForMusic_m != null) {
      tag.addSubfield(new Subfield('m', mediumOfPerformanceForMusic_m));
    }
    if (numberOfPartSectionOfAWork_n != null) {
      tag.addSubfield(new Subfield('n', numberOfPartSectionOfAWork_n));
    }
    if (arrangedStatementForMusic_o != null) {
      tag.addSubfield(new Subfield('o', arrangedStatementForMusic_o));
    }
    if (nameOfPartSectionOfAWork_p != null) {
      tag.addSubfield(new Subfield('p', nameOfPartSectionOfAWork_p));
    }
    if (fullerFormOfName_q != null) {
      tag.addSubfield(new Subfield('q', fullerFormOfName_q));
    }
    if (keyForMusic_r != null) {
      tag.addSubfield(new Subfield('r', keyForMusic_r));
    }
    if (version_s != null) {
      tag.addSubfield(new Subfield('s', version_s));
    }
    if (titleOfAWork_t != null) {
      tag.addSubfield(new Subfield('t', titleOfAWork_t));
    }
    if (affiliation_u != null) {
      tag.addSubfield(new Subfield('u', affiliation_u));
    }
    if (volumeSequentialDesignation_v != null) {
      tag.addSubfield(new Subfield('v', volumeSequentialDesignation_v));
    }
    if (bibliographicRecordControlNumber_w != null) {
      tag.addSubfield(new Subfield('w', bibliographicRecordControlNumber_w));
    }
    if (ISSN_x != null) {
      tag.addSubfield(new Subfield('x', ISSN_x));
    }
    if (authorityRecordControlNumber_0 != null) {
      tag.addSubfield(new Subfield('0', authorityRecordControlNumber_0));
    }
    if (materialsSpecified_3 != null) {
      tag.addSubfield(new Subfield('3', materialsSpecified_3));
    }
    if (relatorCode_4 != null) {
      tag.addSubfield(new Subfield('4', relatorCode_4));
    }
    if (linkage_6 != null) {
      tag.addSubfield(new Subfield('6', linkage_6));
    }
    if (fieldLinkAndSequenceNumber_8 != null) {
      tag.addSubfield(new Subfield('8', fieldLinkAndSequenceNumber_8));
    }
    // The returned tag holds only the non-null subfields; with every data argument null it holds
    // none.
    return tag;
  }

  //======================================================

  /**
   * Tests that the constructor keeps the data of every given subfield
   */
  public void test800Constructor() throws Exception {
    // Each code gets its own random data, so a mix-up between two codes shows up as a mismatch
    // instead of passing on equal text.
    List<Subfield> subfields = new ArrayList<Subfield>();
    String PERSONAL_NAME = RandomHelper.getChars(10);
    subfields.add(new Subfield('a', PERSONAL_NAME));
    String NUMERATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('b', NUMERATION));
    String TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
    subfields.add(new Subfield('c', TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME));
    String DATES_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
    subfields.add(new Subfield('d', DATES_ASSOCIATED_WITH_A_NAME));
    String RELATOR_TERM = RandomHelper.getChars(10);
    subfields.add(new Subfield('e', RELATOR_TERM));
    String DATE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('f', DATE_OF_A_WORK));
    String MISCELLANEOOUS_INFORMATION = RandomHelper.getChars(10);
    subfields.add(new Subfield('g', MISCELLANEOOUS_INFORMATION));
    String MEDIUM = RandomHelper.getChars(10);
    subfields.add(new Subfield('h', MEDIUM));
    String ATTRIBUTION_QUALIFIER = RandomHelper.getChars(10);
    subfields.add(new Subfield('j', ATTRIBUTION_QUALIFIER));
    String FORM_SUBHEADING = RandomHelper.getChars(10);
    subfields.add(new Subfield('k', FORM_SUBHEADING));
    String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));
    String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
    subfields.add(new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC));
    String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));
    String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
    subfields.add(new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC));
    String NAME_OR_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    subfields.add(new Subfield('p', NAME_OR_PART_SECTION_OF_A_WORK));
    String FULLER_FORM_OF_NAME = RandomHelper.getChars(10);
    subfields.add(new Subfield('q', FULLER_FORM_OF_NAME));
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
    subfields.add(new Subfield('w', BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER));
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

    // The constructor takes two leading ints, then the first and second indicators, then the
    // subfield list; here the first indicator is '0'.
    BibSubfieldTag800 tag = new BibSubfieldTag800(0, 0, '0', ' ', subfields);

    // Each code occurs once in the list, so getSubfield returns the only occurrence for that code.
    assertEquals("Personal name", PERSONAL_NAME, tag.getSubfield('a').getData());
    assertEquals("Numeration", NUMERATION, tag.getSubfield('b').getData());
    assertEquals("Titles and other words associated with a name", TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME,
        tag.getSubfield('c').getData());
    assertEquals("Dates associated with a name", DATES_ASSOCIATED_WITH_A_NAME, tag.getSubfield('d').getData());
    assertEquals("Relator term", RELATOR_TERM, tag.getSubfield('e').getData());
    assertEquals("Date of a work", DATE_OF_A_WORK, tag.getSubfield('f').getData());
    assertEquals("Miscellaneous information", MISCELLANEOOUS_INFORMATION, tag.getSubfield('g').getData());
    assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());
    assertEquals("Attribution qualifier", ATTRIBUTION_QUALIFIER, tag.getSubfield('j').getData());
    assertEquals("Form subheading", FORM_SUBHEADING, tag.getSubfield('k').getData());
    assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag.getSubfield('l').getData());
    assertEquals("Medium of performance for music", MEDIUM_OF_PERFORMANCE_FOR_MUSIC, tag.getSubfield('m').getData());
    assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n').getData());
    assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC, tag.getSubfield('o').getData());
    assertEquals("Name for part/section of a work", NAME_OR_PART_SECTION_OF_A_WORK, tag.getSubfield('p').getData());
    assertEquals("Fuller form of name", FULLER_FORM_OF_NAME, tag.getSubfield('q').getData());
    assertEquals("Key for music", KEY_FOR_MUSIC, tag.getSubfield('r').getData());
    assertEquals("Version", VERSION, tag.getSubfield('s').getData());
    assertEquals("Title of a work", TITLE_OF_A_WORK, tag.getSubfield('t').getData());
    assertEquals("Affiliation", AFFILIATION, tag.getSubfield('u').getData());
    assertEquals("Volume/sequential designation", VOLUME_SEQUENTIAL_DESIGNATION, tag.getSubfield('v').getData());
    assertEquals("Bibliographic record control number", BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,
        tag.getSubfield('w').getData());
    assertEquals("International Standard Serial Number", INTERNATIONAL_STANDARD_SERIAL_NUMBER,
        tag.getSubfield('x').getData());
    assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, tag.getSubfield('0').getData());
    assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
    assertEquals("Relator code", RELATOR_CODE, tag.getSubfield('4').getData());
    assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
    assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
  }

  /**
   * Tests that only defined subfields are returned when creating a keywords string
   * It also ensures that the generated string is properly normalized for Lucene searching
   */
  public void test800GetKeywords() throws Exception {
    String PERSONAL_NAME = RandomHelper.getChars(10);
    String NUMERATION = RandomHelper.getChars(10);
    String TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
    String DATES_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
    String RELATOR_TERM = RandomHelper.getChars(10);
    String DATE_OF_A_WORK = RandomHelper.getChars(10);
    String MISCELLANEOOUS_INFORMATION = RandomHelper.getChars(10);
    String MEDIUM = RandomHelper.getChars(10);
    String ATTIBUTION_QUALIFIER = RandomHelper.getChars(10);
    String FORM_SUBHEADING = RandomHelper.getChars(10);
    String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
    String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
    String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
    String NAME_OR_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
    String FULLER_FORM_OF_NAME = RandomHelper.getChars(10);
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

    // All 28 subfields are filled, so the expected string below shows exactly which codes
    // getKeywords leaves out.
    BibMarc marc = new BibMarc();
    BibSubfieldTag800 tag = createNew800(marc, '1',
        PERSONAL_NAME, NUMERATION, TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME, DATES_ASSOCIATED_WITH_A_NAME,
        RELATOR_TERM, DATE_OF_A_WORK, MISCELLANEOOUS_INFORMATION, MEDIUM, ATTIBUTION_QUALIFIER, FORM_SUBHEADING,
        LANGUAGE_OF_A_WORK, MEDIUM_OF_PERFORMANCE_FOR_MUSIC, NUMBER_OF_PART_SECTION_OF_A_WORK,
        ARRANGED_STATEMENT_FOR_MUSIC, NAME_OR_PART_SECTION_OF_A_WORK, FULLER_FORM_OF_NAME, KEY_FOR_MUSIC, VERSION,
        TITLE_OF_A_WORK, AFFILIATION, VOLUME_SEQUENTIAL_DESIGNATION, BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,
        INTERNATIONAL_STANDARD_SERIAL_NUMBER, AUTHORITY_RECORD_CONTROL_NUMBER, MATERIALS_SPECIFIED, RELATOR_CODE,
        LINKAGE, FIELD_LINK_AND_SEQUENCE_NUMBER);

    // The expected value normalizes each subfield on its own and joins the results with single
    // spaces, in insertion order. The codes 'w', 'x' and '3' are absent from it, so getKeywords
    // must skip exactly those three. With 28 inputs, the expected string therefore has 25 parts
    // and 24 separators.
    assertEquals("Incorrect list of keywords",
        StringHelper.normalizeKeywordForLucene(PERSONAL_NAME) + " " +
        StringHelper.normalizeKeywordForLucene(NUMERATION) + " " +
        StringHelper.normalizeKeywordForLucene(TITLES_AND_OTHER_WORDS_ASSOCIATED_WITH_A_NAME) + " " +
        StringHelper.normalizeKeywordForLucene(DATES_ASSOCIATED_WITH_A_NAME) + " " +
        StringHelper.normalizeKeywordForLucene(RELATOR_TERM) + " " +
        StringHelper.normalizeKeywordForLucene(DATE_OF_A_WORK) + " " +
        StringHelper.normalizeKeywordForLucene(MISCELLANEOOUS_INFORMATION) + " " +
        StringHelper.normalizeKeywordForLucene(MEDIUM) + " " +
        StringHelper.normalizeKeywordForLucene(ATTIBUTION_QUALIFIER) + " " +
        StringHelper.normalizeKeywordForLucene(FORM_SUBHEADING) + " " +
        StringHelper.normalizeKeywordForLucene(LANGUAGE_OF_A_WORK) + " " +
        StringHelper.normalizeKeywordForLucene(MEDIUM_OF_PERFORMANCE_FOR_MUSIC) + " " +
        StringHelper.normalizeKeywordForLucene(NUMBER_OF_PART_SECTION_OF_A_WORK) + " " +
        StringHelper.normalizeKeywordForLucene(ARRANGED_STATEMENT_FOR_MUSIC) + " " +
        StringHelper.normalizeKeywordForLucene(NAME_OR_PART_SECTION_OF_A_WORK) + " " +
        StringHelper.normalizeKeywordForLucene(FULLER_FORM_OF_NAME) + " " +
        StringHelper.normalizeKeywordForLucene(KEY_FOR_MUSIC) + " " +
        StringHelper.normalizeKeywordForLucene(VERSION) + " " +
        StringHelper.normalizeKeywordForLucene(TITLE_OF_A_WORK) + " " +
        StringHelper.normalizeKeywordForLucene(AFFILIATION) + " " +
        StringHelper.normalizeKeywordForLucene(VOLUME_SEQUENTIAL_DESIGNATION) + " " +
        StringHelper.normalizeKeywordForLucene(AUTHORITY_RECORD_CONTROL_NUMBER) + " " +
        StringHelper.normalizeKeywordForLucene(RELATOR_CODE) + " " +
        StringHelper.normalizeKeywordForLucene(LINKAGE) + " " +
        StringHelper.normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER)
        , tag.getKeywords());
  }

  /**
   * Tests that the 800 tag returns multiple instances of data
   * for subfields that can be repeated
   */
  public void testGetHeadingSortKeyReturnsMultiples_800()
      throws Exception {

    final int TAG_800 = 800;

    // REPEATS lists the codes given a second occurrence, and the NON_REPEATS lists give one
    // occurrence each. The two base lists differ only by 't', which is what brings in the second
    // heading below.
    final String REPEATS = "bcdejkmnp";
    final String NON_REPEATS_1 = "abcdejklmnpq";
    final String NON_REPEATS_2 = "abcdejklmnpqt";

    SubfieldTag theTag;
    List<String> theListy;
    Iterator<String> itr;

    theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_800, ' ', ' ', NON_REPEATS_1, REPEATS);
    theListy = theTag.getHeadingSortKey();
    // Without 't', one sort key comes back. It follows the order of the single-occurrence codes
    // and then lists second occurrences only for c, j, k, m, n and p. 'b', 'd' and 'e' are in
    // REPEATS but get no second entry, and 'e' appears nowhere. This matches the repeatable list
    // 'cjkmnp' and the indexed list 'abcdjklmnpqt' checked further down.
    assertEquals("Number of displayable returned for 800", 1, theListy.size());
    itr = theListy.iterator();
    // The expected key comes from the same StringHelper.makeSortKey call over uppercase text, so
    // the test compares against that helper's output rather than against a literal key.
    assertEquals("Tag data display for first for 800",
        StringHelper.makeSortKey(
        "A B C D J K L M N P Q C1 J1 K1 M1 N1 P1", 9999), itr.next());

    theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_800, ' ', ' ', NON_REPEATS_2, REPEATS);
    theListy = theTag.getHeadingSortKey();
    // Adding 't' to the single-occurrence codes raises the count of keys from one to two.
    assertEquals("Number of displayable returned for 800", 2, theListy.size());
    itr = theListy.iterator();
    assertEquals("Tag data display for first for 800",
        StringHelper.makeSortKey(
        "A B C D J K L M N P Q T C1 J1 K1 M1 N1 P1", 9999), itr.next());

    assertEquals("Number of displayable returned for 800", 2, theListy.size());
    // The second key covers only t, k, l, n and p, followed by the second k, n and p, in that
    // order. The name codes and 'c', 'j' and 'm' drop out of it.
    assertEquals("Tag data display for 800",
        StringHelper.makeSortKey("T K L N P K1 N1 P1".toUpperCase(), 9999), itr.next());

  }


  /**
   * Tests that the 800 tag returns multiple instances of data
   * for subfields that can be repeated
   */
  public void testGetHeadingDisplayableReturnsMultiples_800()
      throws Exception {

    final int TAG_800 = 800;

    final String REPEATS = "bcdejkmnp";
    final String NON_REPEATS_1 = "abcdejklmnpq";
    final String NON_REPEATS_2 = "abcdejklmnpqt";

    SubfieldTag theTag;
    List<String> theListy;
    Iterator<String> itr;

    theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_800, ' ', ' ', NON_REPEATS_1, REPEATS);
    // These are the same inputs as the sort key test above, but the expected values are plain
    // lowercase strings compared directly, with no makeSortKey step.
    theListy = theTag.getHeadingDisplayable();
    assertEquals("Number of displayable returned for 800", 1, theListy.size());
    itr = theListy.iterator();
    assertEquals("Tag data display for first for 800",
        "a b c d j k l m n p q c1 j1 k1 m1 n1 p1" , itr.next());

    theTag = BibSubfieldTagTest.buildTestSubfieldTag(TAG_800, ' ', ' ', NON_REPEATS_2, REPEATS);
    theListy = theTag.getHeadingDisplayable();
    // As with the sort keys, the presence of 't' alone produces a second displayable heading.
    assertEquals("Number of displayable returned for 800", 2, theListy.size());
    itr = theListy.iterator();
    assertEquals("Tag data display for first for 800",
        "a b c d j k l m n p q t c1 j1 k1 m1 n1 p1" , itr.next());

    assertEquals("Number of displayable returned for 800", 2, theListy.size());
    // The second heading again holds only t, k, l, n and p plus the repeats k1, n1 and p1.
    assertEquals("Tag data display for 800",
        "t k l n p k1 n1 p1", itr.next());

  }

  //======================================================
  public void testRepeatableSubfields() throws Exception {
    // The constructor accepts a null subfield list. This test and the display tests below start
    // from an empty tag and add subfields afterwards. The repeatable codes come back as one string
    // in this fixed order.
    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);
    assertEquals("bad repeatable", "cjkmnp", tag.getRepeatableSubfieldCodes());
  }
  //======================================================
  public void testIndexedSubfields() throws Exception {
    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);
    // The indexed set leaves out e, f, g, h, o, r, s, u, v, w, x and all numeric codes, which
    // lines up with the codes missing from the heading strings above.
    assertEquals("bad indexed", "abcdjklmnpqt", tag.getIndexedSubfieldCodes());
  }
  //======================================================
  public void testGetSubfieldTagDisplayable_AllIndexedSubfields() throws Exception {

    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);

    String disp;

    String indexedSubfieldCodes = tag.getIndexedSubfieldCodes();
    for (int i = 0; i < indexedSubfieldCodes.length(); i++){

    // The data is 'SF', three spaces and the code. Entries with i % 4 == 3 (i = 3, 7, 11, that is
    // d, m, t) get a period. Entries with i % 3 == 2 (i = 2, 5, 8, 11, that is c, k, n, t) get a
    // trailing space. So 't' gets both and becomes 'SF   t. '.
    String data = "SF   " + indexedSubfieldCodes.charAt(i);
    if (i % 4 == 3) data += ".";
    if (i % 3 == 2) data += " ";
      tag.addSubfield(
          new Subfield(indexedSubfieldCodes.charAt(i), data));
    }

    // The expected text collapses each run of spaces to one, joins subfields with one space and
    // drops trailing space. For example, 'SF   t. ' ends the string as 'SF t.', and the periods
    // inside the text stay.
    disp = tag.getDisplayable();
    assertEquals("all subfields bad displayable",
        "SF a SF b SF c SF d. SF j SF k SF l SF m. SF n SF p SF q SF t." , disp);

    // The two-argument form must give the same text as the plain call for this tag, whose
    // subfields all come from the indexed list.
    disp = tag.getDisplayable(2, true);
    assertEquals("indexed subfields bad displayable",
        "SF a SF b SF c SF d. SF j SF k SF l SF m. SF n SF p SF q SF t." , disp);


  }

  //======================================================
  /**
   * Tests removed multiple spaces, if any, from displayable
   * @throws Exception
   */
  public void testGetSubfieldTagDisplayable_RemoveMultipleSpaces() throws Exception {

    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);

    tag.addSubfield(new Subfield('a', "   All    about circles"));
    // Leading spaces are removed, and the inner run of four spaces becomes one.
    assertEquals("bad removal", "All about circles", tag.getDisplayable());

  }

  //======================================================
  /**
   * Tests removed trailing spaces, if any, from displayable
   * @throws Exception
   */
  public void testGetSubfieldTagDisplayable_RemoveTrailingSpaces() throws Exception {

    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);

    tag.addSubfield(new Subfield('a', "   All    about circles:   "));
    // The trailing spaces go, but the colon before them stays.
    assertEquals("bad removal", "All about circles:", tag.getDisplayable());

  }

  //======================================================
  /**
   * Tests removed trailing punct, if any, from displayable
   * @throws Exception
   */
  public void testGetSubfieldTagDisplayable_RemoveTrailingPunct() throws Exception {

    BibSubfieldTag800 tag = new BibSubfieldTag800(0,0,'1',' ',null);

    // A final period is kept.
    tag.addSubfield(new Subfield('a', "   All    about circles."));
    assertEquals("bad removal", "All about circles.", tag.getDisplayable());

    tag = new BibSubfieldTag800(0,0,'1',' ',null);

    tag.addSubfield(new Subfield('a', "   All    about circles /"));
    // A trailing ' /' is removed together with the space before it, unlike the period above.
    assertEquals("bad removal", "All about circles", tag.getDisplayable());

  }

  //===========================================
  //======= P U N C T U A T I O N    =========
  //===========================================
  private BibSubfieldTag800 doit(String[][] strings) throws Exception {
    // Default indicators for the punctuation tests: first '1', second blank.
    return doit('1', ' ', strings);
  }
  
  private BibSubfieldTag800 doit(char firstIndicator, char secondIndicator, String[][] strings) throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    int i = -1;
    int nonEmptySubfields = 0;
    for (i = 0; i < strings.length; i++) {
      // Only the first character of the code string is used, so each pair must give a
      // one-character code first and the data second.
      Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
      subfields.add(subfield);
      // Counts subfields whose trimmed data is non-empty. punctuateMe is expected to remove blank
      // and all-space subfields, so this count is the size the tag must have afterwards. A
      // subfield holding only punctuation, such as ',', still counts and must survive even if
      // punctuation empties it.
      if (!StringHelper.isEmpty(subfield.getData().trim())) nonEmptySubfields++;
    }

    BibSubfieldTag800 tag = new BibSubfieldTag800(0, 0, firstIndicator, secondIndicator, subfields);
    // Dumps go to stderr on every call, and also to the shared stream.
    System.err.println("\nBefore:"+ tag.asSubfieldDump());
    if (ps == null) {
      // The file has a fixed name in the temp directory. Because ps is static, it is opened once,
      // and every later doit call writes to the same stream; an error while opening fails the
      // current test.
      ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag800_Examples_Part_XXX.txt"));
    }
    if (ps != null) ps.println("\r\nBefore:"+ tag.asSubfieldDump());

    // A snapshot is taken before punctuating so that the two can be compared afterwards. The
    // comparison only prints a note when nothing changed; it does not fail the test.
    BibSubfieldTag800 tag2 = (BibSubfieldTag800) tag.clone();
    tag.punctuateMe();
    System.err.println(" After:"+ tag.asSubfieldDump());
    if (ps != null) ps.println(" After:" + tag.asSubfieldDump());
    if (tag2.equals(tag))  System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
    
    // Checks the count from the loop. For example, a='Blah' plus a 'j' of sixteen spaces gives one
    // non-empty subfield, so the punctuated tag must hold exactly one.
    assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());
    return tag;
  }

  //=============
  void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
    // Compares the data held for the code. Tests pass null as expectedData where punctuation is
    // expected to have removed that subfield.
    assertEquals(message + " code=" + code, expectedData, tag.getSubfieldData(code));
  }

  //=============
  void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
    // The occurrence is a zero-based index into the subfields with that code, in tag order. In the
    // interleaved tests, 0 and 1 pick the first and second 'e'.
    assertEquals(message + " code=" + code + " occurence=" + occurence, expectedData, tag.getSubfields(code).get(occurence).getData());
  }

  //======================================================

  public void test800_Punct_NoSubfields() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    BibSubfieldTag800 tag = new BibSubfieldTag800(0, 0, '1', ' ', subfields);
    // An empty tag must pass through punctuateMe without throwing; nothing else is checked.
    tag.punctuateMe();
  }

  //======================================================
  public void test800_Punct_AOnly_EndsWithoutPeriod_PeriodIsAddedToEnd() throws Exception {
    // With a single 'a' that has no end punctuation, a period is appended to it as the last
    // subfield.
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M"},
    });
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
  }

  //======================================================
  public void test800_Punct_AWithD_DEndsWithDash_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M"},
        {"d", "1913-"}
    });
    // An open date ending in a hyphen is left as is and gets no final period, while 'a' before 'd'
    // takes a comma.
    assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
    assertEquals("bad match", tag, 'd', "1913-");
  }
  //======================================================
  public void test800_Punct_AWithD_DEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M"},
        {"d", "1913-1994"}
    });
    // A closed date range ends the field here, so it gets the final period.
    assertEquals("bad match", tag, 'a', "Nixon, Richard M,");
    assertEquals("bad match", tag, 'd', "1913-1994.");
  }
  //======================================================
  public void test800_Punct_AWithD_AEndsWithPeriodDEndsWithDash_CommaAddedToA_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"d", "1913-"}
    });
    // The comma is appended after the existing period on 'a', giving '.,'.
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
    assertEquals("bad match", tag, 'd', "1913-");
  }
  //======================================================
  public void test800_Punct_AWithD_AEndsWithPeriodDEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"d", "1913-1994"}
    });
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.,");
    assertEquals("bad match", tag, 'd', "1913-1994.");
  }

  //======================================================
  public void test800_Punct_AWithQ_AEndsWithPeriodQEndsWithCloseParen_NoCommaAddedToA_NoPeriodIsAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"q", "(Richard Milhous)"},
    });
    // A 'q' already in parentheses is left alone, 'a' before it gets no comma, and no period
    // follows the closing parenthesis.
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
    assertEquals("bad match", tag, 'q', "(Richard Milhous)");
  }

  //======================================================
  public void test800_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception {
    List<Subfield> subfields = new ArrayList<Subfield>();
    subfields.add(new Subfield('a', "Nixon, Richard M."));
    subfields.add(new Subfield('q', "(Richard Milhous)"));
    BibSubfieldTag800 tag = new BibSubfieldTag800(0, 0, '1', ' ', subfields);
    // An empty objector array is passed. The test only requires that punctuate completes on this
    // tag; there is no assertion on the result.
    AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);
    punct.punctuate(tag);
  }

  //======================================================
  public void test800_Punct_AWithB_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II"},
    });
    // A 'b' directly after 'a' adds nothing to 'a', and the period goes on the last subfield.
    assertEquals("bad match", tag, 'a', "John Paul");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Blooby."},
        {"b", "II"},
    });
    // A single period after a whole word is stripped from 'a' when 'b' follows.
    assertEquals("bad match", tag, 'a', "John Paul Blooby");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithPunctTerminatingInitialLetter_PunctIsNotRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Q."},
        {"b", "II"},
    });
    // A single period after a one-letter initial is kept, unlike the whole-word case above.
    assertEquals("bad match", tag, 'a', "John Paul Q.");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithMultiplePeriodsTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Q....."},
        {"b", "II"}
    });
    // A run of periods is stripped entirely even after an initial, leaving no period at all.
    assertEquals("bad match", tag, 'a', "John Paul Q");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithMultipleMiscPunctTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Q.?.,."},
        {"b", "II"}
    });
    // Mixed trailing marks such as '.', '?' and ',' after an initial are all removed.
    assertEquals("bad match", tag, 'a', "John Paul Q");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithMultipleMiscPunct_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Q?.,:?"},
        {"b", "II"}
    });
    assertEquals("bad match", tag, 'a', "John Paul Q");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithB_AEndsWithMultiplePunctNotTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul Blarby....."},
        {"b", "II"}
    });
    // The same full stripping applies when the run of periods follows a whole word.
    assertEquals("bad match", tag, 'a', "John Paul Blarby");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithDAndB_DEndsWithHyphen_HyphenIsNotRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "1887-"},
        {"b", "II"}
    });
    // With 'd' before 'b', 'a' gets the comma and 'd' keeps its hyphen, while the period still
    // goes on the last subfield 'b'.
    assertEquals("bad match", tag, 'a', "John Paul,");
    assertEquals("bad match", tag, 'd', "1887-");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithQAndB_QEndsWithCloseParen_ParenIsNotRemoved_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"q", "(Johnny-Boy!)"},
        {"b", "II"}
    });
    // A parenthesized 'q' in the middle is untouched, even with '!' inside it, and 'a' gets no
    // comma.
    assertEquals("bad match", tag, 'a', "John Paul");
    assertEquals("bad match", tag, 'q', "(Johnny-Boy!)");
    assertEquals("bad match", tag, 'b', "II.");
  }
  //======================================================
  public void test800_Punct_AWithBAndC_CommaAddedToB_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II"},
        {"c", "Pope"}
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    // 'b' followed by 'c' gets a comma, and 'c' as the last subfield gets the period.
    assertEquals("bad match", tag, 'b', "II,");
    assertEquals("bad match", tag, 'c', "Pope.");
  }
  //======================================================
  public void test800_Punct_AWithBEndsWithCommaAndC_CommaLeftOnB_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II,"},
        {"c", "Pope"}
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    // An existing comma on 'b' is not doubled.
    assertEquals("bad match", tag, 'b', "II,");
    assertEquals("bad match", tag, 'c', "Pope.");
  }
  //======================================================
  public void test800_Punct_AWithBAndDAndU_CommaAddedToB_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II"},
        {"d", "1886-"},
        {"u", "The Vatican"},
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    // The open date in 'd' before 'u' stays unchanged; only 'b' gets a comma.
    assertEquals("bad match", tag, 'b', "II,");
    assertEquals("bad match", tag, 'd', "1886-");
    assertEquals("bad match", tag, 'u', "The Vatican.");
  }
  //======================================================
  public void test800_Punct_AWithBAndE_CommaAddedToB_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II"},
        {"e", "religious fanatic"},
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    assertEquals("bad match", tag, 'b', "II,");
    assertEquals("bad match", tag, 'e', "religious fanatic.");
  }
  //======================================================
  public void test800_Punct_AWithBAndMultipleEs_CommaAddedBefore1stE_CommaAddedBeforeC_CommaAddedBefore2ndE_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"b", "II"},
        {"e", "religious fanatic"},
        {"c", "pope-guy"},
        {"e", "religious fanatic"},
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    assertEquals("bad match", tag, 'b', "II,");
    // Each 'e' and the 'c' between them take a comma when another subfield follows, and only the
    // last 'e' gets the period.
    assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
    assertEquals("bad match", tag, 'c', "pope-guy,");
    assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
  }
  //======================================================
  public void test800_Punct_AWithQWithNoParensAndEndingU_QEnclosedInParens_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"q", "And The Band"},
        {"u", "The Vatican"},
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    // A 'q' without parentheses is wrapped in them, and 'a' still gets no comma before 'q'.
    assertEquals("bad match", tag, 'q', "(And The Band)");
    assertEquals("bad match", tag, 'u', "The Vatican.");
  }
  //======================================================
  public void test800_Punct_AWithQWithNoParensAtTheEnd_QEnclosedInParens_NoPeriodAddedToEndDueToQ() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"q", "And The Band"},
    });
    assertEquals("bad match", tag, 'a', "John Paul");
    // With 'q' last, the closing parenthesis takes the place of the final period.
    assertEquals("bad match", tag, 'q', "(And The Band)");
  }
  //======================================================
  public void test800_Punct_AWithDInTheMiddleWithOpenDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "1886-"},
        {"u", "The Vatican"},
    });
    assertEquals("bad match", tag, 'a', "John Paul,");
    assertEquals("bad match", tag, 'd', "1886-");
    assertEquals("bad match", tag, 'u', "The Vatican.");
  }
  //======================================================
  public void test800_Punct_AWithDInTheMiddleWithClosedDeathDate_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "1886-2306"},
        {"u", "The Vatican"},
    });
    assertEquals("bad match", tag, 'a', "John Paul,");
    // A closed range in 'd' before 'u' gets neither a comma nor a period. A closed 'd' that ends
    // the field does get a period, as in the test above.
    assertEquals("bad match", tag, 'd', "1886-2306");
    assertEquals("bad match", tag, 'u', "The Vatican.");
  }
  //======================================================
  public void test800_Punct_AWithDInTheMiddleWithEmbeddedPeriod_CommaAddedBeforeD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "d. 2763"},
        {"u", "The Vatican"},
    });
    assertEquals("bad match", tag, 'a', "John Paul,");
    // A period inside 'd' is not treated as end punctuation, and nothing is added to 'd'.
    assertEquals("bad match", tag, 'd', "d. 2763");
    assertEquals("bad match", tag, 'u', "The Vatican.");
  }
  //======================================================
  public void test800_Punct_AWithDWithOpenDeathDateFollowedByCAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "1886-"},
        {"c", "Popage"},
    });
    // An open date followed by 'c' gets no comma after the hyphen.
    assertEquals("bad match", tag, 'a', "John Paul,");
    assertEquals("bad match", tag, 'd', "1886-");
    assertEquals("bad match", tag, 'c', "Popage.");
  }
  //======================================================
  public void test800_Punct_AWithDWithOpenDeathDateFollowedByEAtTheEnd_NoCommaAfterD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "John Paul"},
        {"d", "1886-"},
        {"e", "Popage"},
    });
    assertEquals("bad match", tag, 'a', "John Paul,");
    assertEquals("bad match", tag, 'd', "1886-");
    assertEquals("bad match", tag, 'e', "Popage.");
  }
  //======================================================
  public void test800_Punct_QWithParensWithNoCommaFollowedByDWithPeriod_AddsCommaToQ() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"q", "(Richard Milhous)"},
        {"d", "1913-1994."},
    });
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
    // A parenthesized 'q' followed by 'd' takes a comma after the parenthesis, and a 'd' already
    // ending in a period is not changed.
    assertEquals("bad match", tag, 'q', "(Richard Milhous),");
    assertEquals("bad match", tag, 'd', "1913-1994.");
  }

  //======================================================
  public void test800_Punct_EmptyQ() throws Exception {
    // A single empty 'q' counts as zero non-empty subfields, so doit requires the punctuated tag
    // to end up with no subfields.
    doit(new String[][]{
    {"q", ""},
    });
  }
  //======================================================
  public void test800_Punct_QWithOneChar_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"q", "X"},
    });
    // Even a single character is wrapped, giving '(X)'.
    assertEquals("bad match", tag, 'q', "(X)");
  }
  //======================================================
  public void test800_Punct_QWithOneComma_EmptiesQAndNoParens() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"q", ","},
    });
    // A lone comma is stripped, leaving an empty 'q' with no parentheses. The subfield itself
    // stays, matching doit's count of one.
    assertEquals("bad match", tag, 'q', "");
  }
  //======================================================
  public void test800_Punct_QWithOneOpenParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"q", "("},
    });
    // Parentheses are added around a lone '(' or ')' without checking balance: '(' becomes '(()'
    // here and ')' below becomes '())'.
    assertEquals("bad match", tag, 'q', "(()");
  }
  //======================================================
  public void test800_Punct_QWithOneCloseParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"q", ")"},
    });
    assertEquals("bad match", tag, 'q', "())");
  }

  //======================================================
  public void test800_Punct_AWithQWithNoParensAndNoCommaThenDAtEnd_EncloseQInParens_AddsCommaBeforeD() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"q", "Richard Milhous"},
        {"d", "1913-1994."},
    });
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
    // A wrapped 'q' before 'd' gets its comma outside the closing parenthesis.
    assertEquals("bad match", tag, 'q', "(Richard Milhous),");
    assertEquals("bad match", tag, 'd', "1913-1994.");
  }
  //======================================================
  public void test800_Punct_AWithQWithNoParensAndCommaThenDAtEnd_EncloseQInParensAccountsForComma_AddsCommaBeforeD() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Nixon, Richard M."},
        {"q", "Richard Milhous,"},
        {"d", "1913-1994."},
    });
    assertEquals("bad match", tag, 'a', "Nixon, Richard M.");
    // A comma already at the end of the unwrapped text ends up after the closing parenthesis
    // instead of inside it, so there is still only one comma.
    assertEquals("bad match", tag, 'q', "(Richard Milhous),");
    assertEquals("bad match", tag, 'd', "1913-1994.");
  }
  //======================================================
  public void test800_Punct_AWithColonAndDWithEndingWhiteSpaceAtEnd__AddsCommaBeforeD_TrimsD_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Quillon, Brent:"},
        {"d", "1861      "},
    });
    // The colon at the end of 'a' is kept and the comma is added after it. 'd' is trimmed of its
    // trailing spaces before the final period goes on.
    assertEquals("bad match", tag, 'a', "Quillon, Brent:,");
    assertEquals("bad match", tag, 'd', "1861.");
  }
  //======================================================
  public void test800_Punct_AAndQWithStartingAndEndingWhiteSpaceAtEnd_EncloseQInParens_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Quillon, Brent"},
        {"q", "    Blurg!      "},
    });
    assertEquals("bad match", tag, 'a', "Quillon, Brent");
    // Surrounding spaces are trimmed before 'q' is wrapped, and the '!' stays inside the
    // parentheses.
    assertEquals("bad match", tag, 'q', "(Blurg!)");
  }
  //======================================================
  public void test800_Punct_AAllWhiteSpaceAndBAtEndWithEndingPunctuation_EmptiesA_NoPeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "       "},
        {"b", "Blurg!"}
    });
    // The all-space 'a' is removed, and 'b', already ending in '!', gets no period.
    assertEquals("bad match", tag, 'a', null);
    assertEquals("bad match", tag, 'b', "Blurg!");
  }
  //======================================================
  public void test800_Punct_AAndJAllWhiteSpace_EmptiesJ() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Blah"},
        {"j", "                "}
    });
    assertEquals("bad match", tag, 'a', "Blah.");
    // The blank 'j' is removed, which makes 'a' the last subfield, so 'a' gets the period.
    assertEquals("bad match", tag, 'j', null);
  }
  //======================================================
  public void test800_Punct_AAllWhiteSpaceAndEAtEnd_NoCommaAddedToA_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "            "},
        {"e", "What"}
    });
    // With the blank 'a' removed, nothing gets a comma, and 'e' as the last subfield gets the
    // period.
    assertEquals("bad match", tag, 'a', null);
    assertEquals("bad match", tag, 'e', "What.");
  }
  //======================================================
  public void test800_Punct_AAndKAllWhiteSpaceAndEAtEnd_NoCommaAddedToK_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Paul, John"},
        {"k", "            "},
        {"e", "What"}
    });
    // The blank 'k' is dropped, and 'a' takes the comma that comes before 'e'.
    assertEquals("bad match", tag, 'a', "Paul, John,");
    assertEquals("bad match", tag, 'k', null);
    assertEquals("bad match", tag, 'e', "What.");
  }
  //======================================================
  public void test800_Punct_AWithBWhiteSpaceAndCWhiteSpaceAndInterleavedMultipleEs_NoCommaAddedToCOrE_CommaAddedBeforeC_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Paul, John"},
        {"b", "             "},
        {"e", "religious fanatic"},
        {"c", "                  "},
        {"e", "religious fanatic"},
    });
    // Both blank subfields are removed before commas are decided. 'a' and the first 'e' end with
    // commas, and the last 'e' gets the period.
    assertEquals("bad match", tag, 'a', "Paul, John,");
    assertEquals("bad match", tag, 'b', null);
    assertEquals("bad match", tag, 0, 'e', "religious fanatic,");
    assertEquals("bad match", tag, 'c', null);
    assertEquals("bad match", tag, 1, 'e', "religious fanatic.");
  }
  //======================================================
  public void test800_Punct_AEmptyAndDEmpty() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", ""},
        {"d", ""}
    });
    // Both empty subfields are removed, leaving the tag with none.
    assertEquals("bad match", tag, 'a', null);
    assertEquals("bad match", tag, 'd', null);
  }
  //======================================================
  public void test800_Punct_AAndCEnclosedInParens_NoCommaAddedToA_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "DChwazzzzzzz"},
        {"c", "(The King)"}
    });
    // A 'c' in parentheses gets no final period and puts no comma on 'a'.
    assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
    assertEquals("bad match", tag, 'c', "(The King)");
  }
  //======================================================
  public void test800_Punct_AAndCEnclosedInParensWithPeriod_CommaAddedToA() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "DChwazzzzzzz"},
        {"c", "(The King)."}
    });
    assertEquals("bad match", tag, 'a', "DChwazzzzzzz");
    // A period after the closing parenthesis of 'c' is removed, and 'a' stays without a comma.
    assertEquals("bad match", tag, 'c', "(The King)");
  }
  //======================================================
  public void test800_Punct_AAnd4_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Blrafffffff"},
        {"4", "whoooooooozit"}
    });
    // '4' after 'a' is left unpunctuated and the period goes on 'a', so '4' is not treated as the
    // end of the field.
    assertEquals("bad match", tag, 'a', "Blrafffffff.");
    assertEquals("bad match", tag, '4', "whoooooooozit");
  }
  //======================================================
  public void test800_Punct_AAndT_PeriodAddedToA_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Blrafffffff"},
        {"t", "whoooooooozit"}
    });
    assertEquals("bad match", tag, 'a', "Blrafffffff.");
    // A 't' after 'a' puts a period on 'a', and 't' as the last subfield also gets one.
    assertEquals("bad match", tag, 't', "whoooooooozit.");
  }
  //======================================================
  public void test800_Punct_AAndV_SpaceSemicolonAddedToA_PeriodAddedToEnd() throws Exception {
    BibSubfieldTag800 tag = doit(new String[][]{
        {"a", "Blrafffffff"},
        {"v", "whoooooooozit"}
    });
    // A 'v' after 'a' puts ' ;' on 'a' instead of a comma or a period.
    assertEquals("bad match", tag, 'a', "Blrafffffff ;");
    assertEquals("bad match", tag, 'v', "whoooooooozit.");
  }
  //======================================================
   public void test800_MARC1() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Berenholtz, Jim"},
        {"d", "1957-"},
        {"t", "Teachings of the feathered serpent"},
        {"v", "bk. 1"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // Combines several rules: a comma on 'a' before 'd', the open date left alone, ' ;' on 't'
    // before 'v', and a period on the last 'v' even though 'v' already contains one inside.
    assertEquals("bad match", tag, 'a', "Berenholtz, Jim,");
    assertEquals("bad match", tag, 'd', "1957-");
    assertEquals("bad match", tag, 't', "Teachings of the feathered serpent ;");
    assertEquals("bad match", tag, 'v', "bk. 1.");
  }


  //======================================================
  public void test800_MARC2() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Poe, Edgar Allan"},
        {"d", "1809-1849"},
        {"t", "Works"},
        {"l", "German"},
        {"f", "1922"},
        {"s", "Rosl"},
        {"v", "1. Bd"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // The closed date before 't' gets a period. 't', 'l' and 'f' each end with a period before the
    // next subfield, while 's' before 'v' gets ' ;'.
    assertEquals("bad match", tag, 'a', "Poe, Edgar Allan,");
    assertEquals("bad match", tag, 'd', "1809-1849.");
    assertEquals("bad match", tag, 't', "Works.");
    assertEquals("bad match", tag, 'l', "German.");
    assertEquals("bad match", tag, 'f', "1922.");
    assertEquals("bad match", tag, 's', "Rosl ;");
    assertEquals("bad match", tag, 'v', "1. Bd.");
  }

  //======================================================
  public void test800_MARC3() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Joyce, James"},
        {"d", "1882-1941"},
        {"t", "James Joyce archive"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // A closed date before the title takes a period.
    assertEquals("bad match", tag, 'a', "Joyce, James,");
    assertEquals("bad match", tag, 'd', "1882-1941.");
    assertEquals("bad match", tag, 't', "James Joyce archive.");
  }

  //======================================================
  public void test800_MARC4() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Darnell, Jack"},
        {"t", "Edible wild plants of the planet earth"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // Without 'd', 'a' itself takes the period before 't'.
    assertEquals("bad match", tag, 'a', "Darnell, Jack.");
    assertEquals("bad match", tag, 't', "Edible wild plants of the planet earth.");
  }

  //======================================================
  public void test800_MARC5() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Gellerman, Saul W."},
        {"t", "Gellerman effective supervision series"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // An 'a' already ending in an initial's period is not given another one.
    assertEquals("bad match", tag, 'a', "Gellerman, Saul W.");
    assertEquals("bad match", tag, 't', "Gellerman effective supervision series.");
  }


  //======================================================
  public void test800_MARC6() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Armstrong, Louis"},
        {"d", "1900-1971"},
        {"4", "prf"},
        {"t", "Louie Armstrong (Universal City Studios)"},
        {"v", "6"}      ,
    };
    BibSubfieldTag800 tag = doit(strings);
    // '4' between 'd' and 't' is skipped: 'd' gets its period as if 't' followed directly, and '4'
    // is unchanged.
    assertEquals("bad match", tag, 'a', "Armstrong, Louis,");
    assertEquals("bad match", tag, 'd', "1900-1971.");
    assertEquals("bad match", tag, '4', "prf");
    assertEquals("bad match", tag, 't', "Louie Armstrong (Universal City Studios) ;");
    assertEquals("bad match", tag, 'v', "6.");
  }

  //======================================================
  public void test800_MARC7() throws Exception {
    String[][] strings = new String[][]{
        {"a", "Negt, Oskar"},
        {"t", "Schriften"},
        {"v", "Bd. 2"},
        {"w", "(DE-101b)967682460"},
    };
    BibSubfieldTag800 tag = doit(strings);
    // 'w' after 'v' is left unchanged, and the final period goes on 'v', so 'w' is not treated as
    // the end of the field.
    assertEquals("bad match", tag, 'a', "Negt, Oskar.");
    assertEquals("bad match", tag, 't', "Schriften ;");
    assertEquals("bad match", tag, 'v', "Bd. 2.");
    assertEquals("bad match", tag, 'w', "(DE-101b)967682460");
  }


  //======================================================
  public static void main(String[] args) {
    // Logging is configured before the runner starts; the runner is then given just this class's
    // name.
    DestinyConfigurator.configure();
    String[] testCaseName = {
      BibSubfieldTag800Test.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  //======================================================
  public static Test suite() {
    // testType is only used in the null check below.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // A newly built empty suite has zero test cases, so this condition is always true.
    // getSpecificTestMethods therefore always builds the suite from this class, whatever the
    // property holds.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(BibSubfieldTag800Test.class);
    }
    return newSuite;
  }

}
