/*
 * Tests MarcLeaderManager's lookups for the MARC fixed-length tags 006, 007 and 008 and for the
 * authority 008. It covers three areas: primary-field descriptors with their drop-down options,
 * per-material field lists built from a BibFixedTag created through BibMarc, and the cleansing of
 * tag data that fails validation. Each test builds its own BibMarc and tag, calls a static
 * MarcLeaderManager method, and checks the returned FixedMarcField list by index for description,
 * help text, start and end positions, type, validator class, current value and options. Several
 * tests reuse one tag across calls, so error messages recorded on it accumulate and a later call
 * must not see values left by an earlier material type. main and suite assemble the run from this
 * class through DestinyTestRunner and getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.validators.CheckBoxValidator;
import com.lanvalix.fsc.destiny.util.marc.validators.DropDownValidator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MarcLeaderManagerTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  private final int TAG8_MTYPE_INDEX = 5;
  public final boolean runLiveTests = true;
  
  public MarcLeaderManagerTest(String name) {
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
  
  public void testGetTag008AuthorityPrimaryFieldTest() throws Exception {
    // The authority 008 list holds exactly one element, and its first offset element is the
    // date-entered-on-file position, displayed as "Constant".
    List list = MarcLeaderManager.getAuthority008List();
    assertNotNull(list);
    assertEquals(1, list.size());
    MarcLeaderElement elem = (MarcLeaderElement) list.get(0);
    assertEquals("Authority Fixed-Length Data Elements", elem.getName());
    List elems = elem.getOffsetElementList();
    assertNotNull(elems);
    MarcLeaderOffsetElement oe = (MarcLeaderOffsetElement)elems.get(0);
    assertEquals("Constant", oe.getDisplay());
    assertEquals("Date entered on file", oe.getDesc());
  }

  public void testGetTag007PrimaryFieldTest() throws Exception {
    // Passing 7 with true asks for the field that selects the 007 material type: it spans position
    // 0 to 0, has no help text and defaults to "a".
    FixedMarcField fmf = MarcLeaderManager.getPrimaryField(7, true);
    assertNotNull(fmf);
    assertEquals("Material Type", fmf.getDescription());
    assertEquals(0, fmf.getStartPos());
    assertEquals(0, fmf.getEndPos());
    assertNull(fmf.getHelpString());
    assertEquals(1,fmf.getType());
    // Type 1 goes with a DropDownValidator here, while the multi-code fields checked later report
    // type 2 with a CheckBoxValidator.
    assertTrue(fmf.getValidator() instanceof DropDownValidator);
    assertEquals("a", fmf.getValue());
    // Each option row is {display label, code}, so column 0 is compared with the label and column
    // 1 with the one-letter code, in the order listed.
    String[][] options = fmf.getOptions();
    String[][] optdata = { { "Map", "a" },
                           { "Electronic Resource", "c" },
                           { "Globe", "d" },
                           { "Tactile Material", "f" },
                           { "Projected Graphic", "g" },
                           { "Microform", "h" },
                           { "Nonprojected Graphic", "k" },
                           { "Motion Picture", "m" },
                           { "Kit", "o" },
                           { "Notated Music", "q" },
                           { "Remote-Sensing Image", "r" },
                           { "Sound Recording", "s" },
                           { "Text", "t" },
                           { "Videorecording", "v" },
                           { "Unspecified", "z" } };    
    // The lengths are compared first, so the loop cannot index past a shorter options array, and
    // extra options are also caught.
    assertEquals("data len", optdata.length, options.length);
    for (int i = 0; i < optdata.length;i++) {
      assertEquals("opt desc", optdata[i][0], options[i][0]);
      assertEquals("opt code", optdata[i][1], options[i][1]);
    }
  }
  
  public void testGetTag006PrimaryFieldTest() throws Exception {
    // Same lookup for tag 006, whose material-type options are a different set of 13 rows in their
    // own order.
    FixedMarcField fmf = MarcLeaderManager.getPrimaryField(6, true);
    assertNotNull(fmf);
    assertEquals("Material Type", fmf.getDescription());
    assertEquals(0, fmf.getStartPos());
    assertEquals(0, fmf.getEndPos());
    assertNull(fmf.getHelpString());
    assertEquals(1,fmf.getType());
    assertTrue(fmf.getValidator() instanceof DropDownValidator);
    assertEquals("a", fmf.getValue());
    String[][] options = fmf.getOptions();
    String[][] optdata = {{ "Book (monograph)", "a" },
                          { "Music (printed)", "c" },
                          { "Maps, Globes and Atlases", "e" },
                          { "Video (film, filmstrip)", "g" },
                          { "Sound Recording (nonmusical)", "i" },
                          { "Sound Recording (musical)", "j" },
                          { "Picture, Study Print", "k" },
                          { "Computer File/Electronic Resource", "m" },
                          { "Kit", "o" },
                          { "Mixed Material", "p" },
                          { "Artifact (fossil)", "r" },
                          { "Serial/Integrating Resource", "s" },
                          { "Manuscript Language Mtrl.", "t" }};
    assertEquals("data len", optdata.length, options.length);
    for (int i = 0; i < optdata.length;i++) {
      assertEquals("opt desc", optdata[i][0], options[i][0]);
      assertEquals("opt code", optdata[i][1], options[i][1]);
    }

  }
  
  public void testGetTag006FieldListAndOptionsForMaterialTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    // With no data given, the tag's fields come back with default values, e.g. four blanks for the
    // illustrations field.
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(6);
    // Material 'a' with constrainedModMode true yields 12 fields: the selected type at index 0,
    // followed by the fields for that material.
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             'a',
                                                             true);
    assertNotNull(list);
    assertEquals(12, list.size());
    FixedMarcField fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "a", fmf.getValue());
    fmf = (FixedMarcField) list.get(1);
    // check that we get appropriate data element and option values for a 006
    // when the type of material is 'a'
    assertEquals("Illustrations (up to 4)", fmf.getDescription());
    assertEquals("Up to four one-character codes (recorded in " +
                 "alphabetical order) that indicate the presence of " +
                 "types of illustrations in the item.  If fewer than " +
                 "four codes are assigned, the codes are left justified " +
                 "and each unused position contains a blank (#).", 
                 fmf.getHelpString());
    // The illustrations field spans positions 1 to 4 inclusive, four characters, which matches its
    // four-blank default value.
    assertEquals(1, fmf.getStartPos());
    assertEquals(4, fmf.getEndPos());
    assertEquals(2,fmf.getType());
    assertTrue("expecting CheckBoxValidator instance - found " +
               fmf.getValidator().getClass().getName(), 
               (fmf.getValidator() instanceof CheckBoxValidator));
    assertEquals("    ", fmf.getValue());
    // Fifteen options are asserted here, and the loop below checks each of them.
    assertEquals(15, fmf.getOptions().length);
    String[][] data = { { "a","Illustrations" },
                        { "b","Maps" },
                        { "c","Portraits" },
                        { "d","Charts" },
                        { "e","Plans" },
                        { "f","Plates" },
                        { "g","Music" },
                        { "h","Facsimiles" },
                        { "i","Coats of arms" },
                        { "j","Genealogical tables" },
                        { "k","Forms" },
                        { "l","Samples" },
                        { "m","Phonodisc, phonowire, etc." },
                        { "o","Photographs" },
                        { "p","Illuminations" } };
    for (int i = 0; i < data.length; i++) {
      // The expected table is written {code, label}, so its indexes are swapped against the
      // getOptions rows, which are {label, code}.
      assertEquals(data[i][1], fmf.getOptions()[i][0]);
      assertEquals(data[i][0], fmf.getOptions()[i][1]);
    }
  }
  
  
  /**
   * This test checks to make sure that if a 006 field is  
   * passed in with a material type other then the physical material
   * type, the fields are re-initiated for the new material type.
   * @throws Exception
   */
  public void testGetTag006WithDifferentMaterialTypeGetsNewTagData()
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    // The 18-character data puts material 'a' at position 0 and "abcd" at positions 1 to 4, which
    // the first set of checks reads back.
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(6, 
                                                           "aabcdjaefgim010 cc");
    // get a list of fields from a 006 using its own material type 'a'
    List list = MarcLeaderManager.getTagFieldListForTag(tag, 'a');
    assertEquals("Wrong count of field", 12, list.size());
    FixedMarcField fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "a", fmf.getValue());
    fmf = (FixedMarcField) list.get(1);
    // Values are sliced out of the tag data by each field's positions, e.g. "abcd" from positions
    // 1 to 4.
    assertEquals("Illustrations","abcd", fmf.getValue());
    fmf = (FixedMarcField) list.get(2);
    assertEquals("Target Audience", "j", fmf.getValue());
    fmf = (FixedMarcField) list.get(6);
    assertEquals("Conference publication", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(7);
    assertEquals("Festschrift", "1", fmf.getValue());
    fmf = (FixedMarcField) list.get(8);
    assertEquals("Index", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(10);
    assertEquals("Literary Form", "c", fmf.getValue());
    // check that when passing the default value of 't' we get the same results
    // as if we put 't' in the original field
    list = MarcLeaderManager.getTagFieldListForTag(tag, 't');
    assertEquals("Wrong count of field", 12, list.size());
    fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "t", fmf.getValue());
    fmf = (FixedMarcField) list.get(1);
    assertEquals("Illustrations","    ", fmf.getValue());
    fmf = (FixedMarcField) list.get(2);
    assertEquals("Target Audience", " ", fmf.getValue());
    fmf = (FixedMarcField) list.get(6);
    assertEquals("Conference publication", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(7);
    assertEquals("Festschrift", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(8);
    assertEquals("Index", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(10);
    assertEquals("Literary Form", "0", fmf.getValue());
    // check to make sure we get the same processed value as the first one when
    // asking for material type 'a' again
    list = MarcLeaderManager.getTagFieldListForTag(tag, 'a');
    assertEquals("Wrong count of field", 12, list.size());
    fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "a", fmf.getValue());
    fmf = (FixedMarcField) list.get(1);
    assertEquals("Illustrations","abcd", fmf.getValue());
    fmf = (FixedMarcField) list.get(2);
    assertEquals("Target Audience", "j", fmf.getValue());
    fmf = (FixedMarcField) list.get(6);
    assertEquals("Conference publication", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(7);
    assertEquals("Festschrift", "1", fmf.getValue());
    fmf = (FixedMarcField) list.get(8);
    assertEquals("Index", "0", fmf.getValue());
    fmf = (FixedMarcField) list.get(10);
    assertEquals("Literary Form", "c", fmf.getValue());
  }

  
  
  public void testGetTag006FieldListForMaterialDefaultTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(6);
    // Material 'm' changes the layout: index 2 becomes Target audience and index 5 becomes Type of
    // computer file.
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             'm',
                                                             true);
    assertNotNull(list);
    FixedMarcField fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "m", fmf.getValue());
    fmf = (FixedMarcField) list.get(2);
    assertEquals("Target audience", fmf.getDescription());
    fmf = (FixedMarcField) list.get(5);
    assertEquals("Type of computer file", fmf.getDescription());

  }
  
    
  public void testGetTag006FieldListForInvalidMaterialTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(6);
    // when constrainedModMode is true, we will always receive a field list
    // with one or more fields
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             '~',
                                                             true);
    assertNotNull(list);
    FixedMarcField fmf = (FixedMarcField) list.get(0);
    // The unknown code '~' falls back to material 'a' in the type field.
    assertEquals("selected type", "a", fmf.getValue());
    // With constrainedModMode true, the bad code is replaced without recording any error on the
    // tag.
    assertEquals("errors", 0, tag.getErrorMessages().size());
    // here we see if a field list is returned when constrainedModMode is false
    list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                        '~',
                                                        false);
    assertNotNull(list);
    fmf = (FixedMarcField) list.get(0);
    assertEquals("selected type", "a", fmf.getValue());
    // The same tag is reused, so this count of 1 is the single error added by the non-constrained
    // call.
    assertEquals("errors", 1, tag.getErrorMessages().size());
  }

  
  public void testGetTag006FieldListForTagWithCleanseTest() throws Exception
  {
    // this is the list of expected values to null replacement
    String expectedValue[] = { "a", /* type */ 
                               "fg  ", /* illustrations */
                               " ", /* target audience, null */
                               "d", /* gov't pub */
                               "    ", /* null form */ 
                               "m", /* comp. file type */
                               "1", /* niss form flag */
                               "1", /* conf pub flag */
                               "0", /* fest form flag */
                               " ", /* null index flag */
                               "d", /* legacy field, pass through */
                               "c" }; /* literary form */
    BibMarc bibMarc = new BibMarc();
    // The data is read position by position: '~' at position 0 comes back as "a", "fg  " at
    // positions 1 to 4 passes through unchanged, and the 'q' at position 5 comes back as a blank.
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(6, 
                                                           "~fg  qdabh m112rdc");
    
    // The one-argument form takes the material from the tag itself, and the invalid '~' still
    // yields the full 12 fields.
    List list = MarcLeaderManager.getTagFieldListForTag(tag);
    assertNotNull(list);
    assertEquals(expectedValue.length, list.size());
    for (int i = 0; i < expectedValue.length; i++) {
      FixedMarcField fmf = (FixedMarcField) list.get(i);
      assertEquals("Failed on offset " + i, expectedValue[i], fmf.getValue());
    }
    // The replacements of invalid values are expected to leave four error messages on the tag.
    assertEquals("error message count", 
                  4, tag.getErrorMessages().size());    
  }
  
  

  
  
  public void testGetTag008FieldListForSpecificMaterialTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(8);
    // For an 008 with material 'm', the list opens with fields that do not depend on material:
    // date entered on file, then type of date.
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             'm',
                                                             true);
    assertNotNull(list);
    FixedMarcField fmf = (FixedMarcField) list.get(0);
    assertEquals("Date entered on file", fmf.getDescription());
    assertEquals("The computer-generated, six-character numeric string" +
                 " that indicates the date the MARC record was created." +
                 " The date is recorded in the pattern yymmdd.", 
                 fmf.getHelpString());
    // The date field ends at 5, so it covers positions 0 to 5, the six characters of the yymmdd
    // pattern in its help text.
    assertEquals(5, fmf.getEndPos());
    fmf = (FixedMarcField) list.get(1);
    assertEquals("Type of date/Publication status", fmf.getDescription());
    assertEquals("A one-character code that indicates that " +
                 "categorizes the type of dates given in 008/07-10 " +
                 "(Date 1) and 008/11-14 (Date 2). For continuing " +
                 "resources, the code in 008/06 also indicates the " +
                 "publication status.", 
                 fmf.getHelpString());
    // Type of date is the single character at position 6, directly after the six-character date.
    assertEquals(6, fmf.getEndPos());
    // check the options for this guy
    String[][] options = fmf.getOptions();
    String[][] check = { { "b", "No dates given; B.C. date involved" },
                         { "c", "Continuing resource currently published" },
                         { "d", "Continuing resource ceased publication" },
                         { "e", "Detailed date" },
                         { "i", "Inclusive dates of collection" },
                         { "k", "Range of years of bulk of collection" },
                         { "m", "Multiple dates" },
                         { "n", "Dates unknown" },
                         { "p", "Date of distribution and production " +
                                "when different" },
                         { "q", "Questionable date" },
                         { "r", "Reprint/reissue date and original date" },
                         { "s", "Single known date/probable date" },
                         { "t", "Publication date and copyright date" },
                         { "u", "Continuing resource status unknown" },
                         { "|", "No attempt to code" } };
    assertEquals("options", check.length, options.length);
    for (int i = 0; i < check.length; i++) {
      // This expected table is {code, label}, so its column 0 is matched against options column 1.
      assertEquals("option code", check[i][0], options[i][1]);
      assertEquals("option value", check[i][1], options[i][0]);
    }
    // this next check we will check for the field list handling when
    // we are passing into a field the start offset right after
    // a field that whose end offset is bigger then its start offset so
    // that the two fields overlap into the next soon to be processed field
    fmf = (FixedMarcField) list.get(6);
    // we need to make sure that we get a unique field here, even if one row
    // before has a field with the same start offset
    assertEquals("Target audience", fmf.getDescription());
    assertEquals("A one-character code that indicates the audience " +
                 "for which the item is intended.", fmf.getHelpString());
  }
  
  /**
   * This test makes sure that for invalid material types for an 008,
   * some processing still took place.
   */
  public void testGetTag008FieldListForInvalidMaterialTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(8);
    // when constrainedModMode is true, we will always receive a field list
    // with one or more fields
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             '~',
                                                             true);
    assertNotNull(list);
    // get an offset field for one of our special ones 
    FixedMarcField fmf = (FixedMarcField) list.get(5);
    // Even with the invalid code '~', index 5 carries the illustrations field, so a usable layout
    // was still built.
    assertEquals("description", "Illustrations (up to 4)", fmf.getDescription());
    assertEquals("errors", 0, tag.getErrorMessages().size());
    // here we see if a field list is returned when constrainedModMode is false
    // we should see that we processed to the point of failure and got a list 
    // of fields back
    list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                        '~',
                                                        false);
    assertNotNull(list);
    // get an offset field for one of our special ones 
    fmf = (FixedMarcField) list.get(5);
    assertEquals("description", "Illustrations (up to 4)", fmf.getDescription());
    // The tag is shared with the constrained call above, which added none, so this single error
    // comes from the non-constrained call.
    assertEquals("errors", 1, tag.getErrorMessages().size());

  }
  
  
  
  
  public void testGetTag008FieldListForMaterialDefaultTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(8);
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             'm',
                                                             true);
    assertNotNull(list);
    FixedMarcField fmf = (FixedMarcField) list.get(6);
    assertEquals("description for second computer file field", 
                 "Target audience",
                 fmf.getDescription());
  }
  
  public void testGetTag008FieldListAndOptionsForMaterialTest() 
    throws Exception
  {
    BibMarc bibMarc = new BibMarc();
    BibFixedTag tag = (BibFixedTag) bibMarc.createFixedTag(8);
    List list = MarcLeaderManager.getTagFieldListForMaterial(tag,
                                                             'e',
                                                             true);
    assertNotNull(list);
    // Material 'e' yields 19 fields. Index 5 is the relief field at positions 18 to 21, four
    // characters, blank by default, with 12 checkbox options.
    assertEquals(19, list.size());
    FixedMarcField fmf = (FixedMarcField) list.get(5);
    // check that we get appropriate data element and option values for a 008
    // when the type of material is 'e'
    assertEquals("description", "Relief (up to 4)", fmf.getDescription());
    assertEquals("Up to four one-character codes that indicate the relief " +
                 "type specified on the item.  Codes are recorded in order " +
                 "of their importance to the described item.  If fewer than " +
                 "four codes are assigned, the codes are left justified and " +
                 "each unused position contains a blank (#).", 
                 fmf.getHelpString());
    assertEquals(18, fmf.getStartPos());
    assertEquals(21, fmf.getEndPos());
    assertEquals(2, fmf.getType());
    assertTrue("expecting CheckBoxValidator instance - found " +
               fmf.getValidator().getClass().getName(), 
               (fmf.getValidator() instanceof CheckBoxValidator));
    assertEquals("    ", fmf.getValue());
    assertEquals(12, fmf.getOptions().length);
    String[][] data = { { "a", "Contours" },
                        { "b", "Shading" },
                        { "c", "Gradient and bathymetric tints" },
                        { "d", "Hachures" },
                        { "e", "Bathymetry/soundings" },
                        { "f", "Form lines" },
                        { "g", "Spot heights" },
                        { "i", "Pictorially" },
                        { "j", "Land forms" },
                        { "k", "Bathymetry/isolines" },
                        { "m", "Rock drawings" },
                        { "z", "Other relief type" } };
    
    for (int i = 0; i < data.length; i++) {
      // As in the 006 checkbox test, the expected rows are {code, label} and are compared with
      // swapped indexes.
      assertEquals(data[i][1], fmf.getOptions()[i][0]);
      assertEquals(data[i][0], fmf.getOptions()[i][1]);
    }
    
  }
  
  public void testGetTag008FieldListForTagWithCleanseTest() throws Exception
  {
    // this is the list of expected values to null replacement
    String expectedValue[] = { "112864", /* date */
                               "s", /* date type */
                               "0000", /* date 1 */
                               "    ", /* date 2 */
                               "~~~", /* target audience */
                               "abcd", /* illustrations */
                               "  ", /* legacy */
                               " ", /* gov't pub */
                               "a", /* form */
                               "  ", /* legacy */
                               " ", /* festschrift */
                               " ", /* non-fiction */
                               " ", /* biography */
                               "0", /* language */
                               " ", /* legacy */
                               "  ",
                               "eng", /* language */
                               " ", /* legacy */
                               "u" }; /* cataloging source */
    BibMarc bibMarc = new BibMarc();
    // The 40-character data is read with the 'e' layout: "112864" at positions 0 to 5 passes
    // through as the date, '~' at position 6 comes back as "s", and "999X" at positions 7 to 10
    // comes back as "0000".
    BibFixedTag tag = 
      (BibFixedTag) bibMarc.createFixedTag(8, 
                                           "112864~999X19XX~~~abcd   " +
                                           "a     0   eng u");
    List list = MarcLeaderManager.getTagFieldListForTag(tag, 'e');
    assertNotNull(list);
    assertEquals(expectedValue.length, list.size());
    for (int i = 0; i < expectedValue.length; i++) {
      FixedMarcField fmf = (FixedMarcField) list.get(i);
      assertEquals(expectedValue[i], fmf.getValue());
    }
    // The values replaced in this data are expected to leave three error messages on the tag.
    assertEquals("error message count", 
                  3, 
                  tag.getErrorMessages().size());        
  }
  
  //------------------------------------------------------------
  // Suite Methods
  //------------------------------------------------------------
  
  public static void main(String[] args)
  {
    // Set before configuration and before the runner starts, so both run with the property in
    // place.
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    DestinyConfigurator.configure();
    String[] testCaseName = { MarcLeaderManagerTest.class.getName() };
    // The runner is given this class's fully qualified name, so it runs this class's tests.
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    // The test_type property is read from the JVM system properties and is null when it is not
    // set.
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();
    // A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch is always
    // taken. The returned suite therefore always comes from getSpecificTestMethods, whether or not
    // test_type is set.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(MarcLeaderManagerTest.class);
    }
    return newSuite;
  }

}
