/*
 * Tests MarcPunctuationTagContainer, which scans a BibMarc for tags whose punctuation it would
 * change and pairs each original tag with a suggested modified tag. The tests build small records
 * with 245, 600 and 901 subfield tags and check which pairs getTagList reports, and in what order.
 * They then mark one suggestion as selected, apply the suggestions and read the record back. The
 * expected modified tags are built separately and never added to the record, so the assertions
 * rely on SubfieldTag equality by content.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MarcPunctuationTagContainerTest extends DestinyTestCase
{

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  public MarcPunctuationTagContainerTest(String name)
  {
      super(name);
  }

  public void setUp() throws Exception
  {
    super.setUp();
  }

  public void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  public void testBasicConstructorWithNoModifications()
    throws Exception
  {
    BibMarc marc = new BibMarc(2);
    marc.addTag(marc.createSubfieldTag(245, ' ', '0', 'a', "One Title."));
    // A 245 that already ends with a period yields no suggestion, so the list comes back empty
    // rather than null.
    MarcPunctuationTagContainer mptc = new MarcPunctuationTagContainer(marc);
    ArrayList<MarcPunctuationTag> array = mptc.getTagList();
    assertNotNull(array);
    assertEquals(0, array.size());
  }
  
  public void testBasicConstructorWithTitleModifications()
    throws Exception
  {
    BibMarc marc = new BibMarc(2);
    SubfieldTag uncheckedTag =
      marc.createSubfieldTag(901, ' ', '0', 'a', "Should not be checked");
    SubfieldTag origTag = 
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title");
    SubfieldTag modTag =
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title.");
    marc.addTag(origTag);
    marc.addTag(uncheckedTag);
    // Only the 245 that lacks a final period is reported; the 901 tag yields no entry.
    MarcPunctuationTagContainer mptc = new MarcPunctuationTagContainer(marc);
    ArrayList<MarcPunctuationTag> array = mptc.getTagList();
    assertNotNull(array);
    assertEquals(1, array.size());
    MarcPunctuationTag mpt = array.get(0); 
    assertEquals(origTag, mpt.getOriginalTag());
    assertEquals(modTag, mpt.getModifiedTag());
  }

  public void testBuildsProperMarcRecordOrderedByTagNumber()
    throws Exception
  {
    BibMarc marc = new BibMarc(2);
    SubfieldTag uncheckedTag =
      marc.createSubfieldTag(901, ' ', '0', 'a', "Should not be checked");
    SubfieldTag origTag = 
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title");
    SubfieldTag modTag =
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title.");
    SubfieldTag orig600Tag = 
      marc.createSubfieldTag(600, ' ', '0', 'a', "One Subject");
    SubfieldTag mod600Tag =
      marc.createSubfieldTag(600, ' ', '0', 'a', "One Subject.");
    // The 600 is added before the 245, yet the list comes back with 245 first, so entries follow
    // tag number and not insertion order.
    marc.addTag(orig600Tag);
    marc.addTag(origTag);
    marc.addTag(uncheckedTag);
    MarcPunctuationTagContainer mptc = new MarcPunctuationTagContainer(marc);
    ArrayList<MarcPunctuationTag> array = mptc.getTagList();
    assertNotNull(array);
    assertEquals(2, array.size());
    MarcPunctuationTag mpt = array.get(0); 
    assertEquals(origTag, mpt.getOriginalTag());
    assertEquals(modTag, mpt.getModifiedTag());
    mpt = array.get(1); 
    assertEquals(orig600Tag, mpt.getOriginalTag());
    assertEquals(mod600Tag, mpt.getModifiedTag());
  }
  
  public void testBuildsProperMarcRecordOrderedByTagNumberHonorsModFlag()
    throws Exception
  {
    BibMarc marc = new BibMarc(2);
    SubfieldTag uncheckedTag =
      marc.createSubfieldTag(901, ' ', '0', 'a', "Should not be checked");
    SubfieldTag origTag = 
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title");
    SubfieldTag modTag =
      marc.createSubfieldTag(245, ' ', '0', 'a', "One Title.");
    SubfieldTag orig600Tag = 
      marc.createSubfieldTag(600, ' ', '0', 'a', "One Subject");
    SubfieldTag mod600Tag =
      marc.createSubfieldTag(600, ' ', '0', 'a', "One Subject.");
    marc.addTag(orig600Tag);
    marc.addTag(origTag);
    marc.addTag(uncheckedTag);
    MarcPunctuationTagContainer mptc = new MarcPunctuationTagContainer(marc);
    ArrayList<MarcPunctuationTag> array = mptc.getTagList();
    assertNotNull(array);
    assertEquals(2, array.size());
    MarcPunctuationTag mpt = array.get(0); 
    assertEquals(origTag, mpt.getOriginalTag());
    assertEquals(modTag, mpt.getModifiedTag());
    mpt = array.get(1); 
    assertEquals(orig600Tag, mpt.getOriginalTag());
    assertEquals(mod600Tag, mpt.getModifiedTag());
    // Only the 600 entry at index 1 is selected; the 245 entry stays unselected.
    mpt.setSelectedModifiedTag(true);
    mptc.applySuggestions();
    BibMarc bm = mptc.getMarcRecord();
    // After applying, the unselected 245 keeps its original text while the selected 600 takes its
    // modified form with the period.
    assertEquals(origTag, bm.getTag(245));
    assertEquals(mod600Tag, bm.getTag(600));
  }
  
  // -----------------------------------------------------------
  // Suite Methods
  // -----------------------------------------------------------

  public static void main(String[] args)
  {
    DestinyConfigurator.configure();
    String[] testCaseName = 
      { MarcPunctuationTagContainerTest.class.getName() }; 
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A new TestSuite holds no tests, so this branch is always taken and getSpecificTestMethods
    // always supplies the suite.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(MarcPunctuationTagContainerTest.class);
    }
    return newSuite;
  }
}
