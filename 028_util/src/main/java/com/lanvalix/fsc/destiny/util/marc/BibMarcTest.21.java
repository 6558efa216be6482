package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibMarcTest extends DestinyTestCase {
  public void testGetAllSubjectTagsForSite_UniversalDiscovery() throws Exception {
    long SITE_ID_A = 100L;
    long SITE_ID_B = 200L;
    
    BibMarc marc = new BibMarc();
    
    // A record with no tags must give an empty list, not null, for a null site and for each site
    // ID.
    List<Tag> tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(null);
    assertEquals("number of tags", 0, tagList.size());
    
    tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_A);
    assertEquals("number of tags", 0, tagList.size());
    
    tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_B);
    assertEquals("number of tags", 0, tagList.size());
    
    // ------- add tags
    for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++) {
      int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
      // General subject tags carry no $5 subfield, so they count as shared by every site.
      marc.addEditSubfieldTag(theTagNumber, '0', '0', 'a', "SUBJECT " + theTagNumber);
    }
    
    int theNumberOfSiteSpecificTags_A = 0;
    int theNumberOfSiteSpecificTags_B = 0;
    List<Integer> tagNumbers_A = new ArrayList<Integer>();
    List<Integer> tagNumbers_B = new ArrayList<Integer>();
    
    for (int i = 0; i < BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS.length; i++) {
      int theTagNumber = BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS[i];
      long theSiteID = 0;
      // Divisibility by 3 splits the site-specific tags into two disjoint sets, one per site. The
      // lists keep insertion order because the verification expects that order.
      if (theTagNumber % 3 == 0) {
        theSiteID = SITE_ID_A;
        theNumberOfSiteSpecificTags_A++;
        tagNumbers_A.add(Integer.valueOf(theTagNumber));
      }
      else {
        theSiteID = SITE_ID_B;
        theNumberOfSiteSpecificTags_B++;
        tagNumbers_B.add(Integer.valueOf(theTagNumber));
      }
      List subs = new ArrayList();
      subs.add(new Subfield('a', "SUBJECT_" + theSiteID + " " + theTagNumber));
      // Site A and site B tags differ only in this $5 value and in the $a text, so the site filter
      // below must tell sites apart by this data.
      subs.add(new Subfield('5', "Destiny(" + theSiteID + ")"));
      SubfieldTag tag = new BibMarc().createSubfieldTag(theTagNumber, ' ', ' ', subs);
      marc.addTag(tag);
    }
    
    
    // ------- verify
    tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(null);
    // With a null site, only the general subject tags come back and every site-specific tag is
    // left out.
    assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length, tagList.size());
    for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++) {
      Tag theTag = tagList.get(i);
      int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
      assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
      assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
    }
    
    tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_A);
    // Expected layout: all general subject tags first, in MARC_SUBJECT_TAGS order, then only this
    // site's tags in the order they were added. The other site's tags must not appear.
    assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length + theNumberOfSiteSpecificTags_A, tagList.size());
    for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++) {
      Tag theTag = tagList.get(i);
      int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
      assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
      assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
    }
    for (int i = 0; i < theNumberOfSiteSpecificTags_A; i++) {
      Tag theTag = tagList.get(i + BibMarc.MARC_SUBJECT_TAGS.length);
      int theTagNumber = tagNumbers_A.get(i).intValue();
      assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
      // The "SUBJECT_100" literal repeats the SITE_ID_A value, so change both together. Likewise
      // "SUBJECT_200" repeats SITE_ID_B.
      assertEquals("tag displayable at index " + i, "SUBJECT_100 " + theTagNumber, theTag.getDisplayable());
    }
    
    tagList = marc.getAllSubjectTagsForSite_UniversalDiscovery(SITE_ID_B);
    assertEquals("number of tags", BibMarc.MARC_SUBJECT_TAGS.length + theNumberOfSiteSpecificTags_B, tagList.size());
    for (int i = 0; i < BibMarc.MARC_SUBJECT_TAGS.length; i++) {
      Tag theTag = tagList.get(i);
      int theTagNumber = BibMarc.MARC_SUBJECT_TAGS[i];
      assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
      assertEquals("tag displayable at index " + i, "SUBJECT " + theTagNumber, theTag.getDisplayable());
    }
    for (int i = 0; i < theNumberOfSiteSpecificTags_B; i++) {
      Tag theTag = tagList.get(i + BibMarc.MARC_SUBJECT_TAGS.length);
      int theTagNumber = tagNumbers_B.get(i).intValue();
      assertEquals("tag number at index " + i, theTagNumber, theTag.getTagNumber());
      assertEquals("tag displayable at index " + i, "SUBJECT_200 " + theTagNumber, theTag.getDisplayable());
    }
  }
  
  public void testUpdateBibSubTypeForAudiobooks() throws Exception {
    // Random text shows the outcome depends only on the 856 URL and the material type.
    final String TITLE = RandomHelper.getChars(100);
    final String AUTHOR = RandomHelper.getChars(25);
    final String COPY = RandomHelper.getChars(10);
    final String MATCH_URL = "http://des.axis360qa.baker-taylor.com/Title?itemid=0012407440";
    // This URL differs from MATCH_URL only by one extra letter in the host name, so the match
    // depends on the host.
    final String NON_MATCH_URL = "http://des.axis360qa.bakker-taylor.com/Title?itemid=0012407440";
    BibMarc marc;
    List list;
    SubfieldTag tag;
    Subfield subfield;
    
    marc = new BibMarc(16);
    marc.setCharacterCodingScheme(' ');
    marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
    marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
    marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
    marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', MATCH_URL));
    
    // A matching 856 $u on a type 16 record sets the subtype and adds one 926 tag with the same
    // text in $b. The material type stays unchanged.
    marc.updateBibSubTypeForAudiobooks();
    assertEquals("Subtype should be audiobook", "Audiobook - Digital", marc.getBibSubType());
    assertEquals("bibtype should still be non-musical sound", 16, marc.getMaterialType());
    list = marc.getAllTags(926);
    assertEquals("Should now have a 926 tag", 1, list.size());
    tag = (SubfieldTag)list.get(0);
    subfield = tag.getSubfield('b');
    assertEquals("926 should be audiobook", "Audiobook - Digital", subfield.getData());
    
    marc = new BibMarc(16);
    marc.setCharacterCodingScheme(' ');
    marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
    marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
    marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
    marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', NON_MATCH_URL));
    
    marc.updateBibSubTypeForAudiobooks();
    assertNull("Subtype should be null", marc.getBibSubType());
    assertEquals("bibtype should still be non-musical sound", 16, marc.getMaterialType());
    list = marc.getAllTags(926);
    assertEquals("Should have no 926 tags", 0, list.size());
    
    // Same record as the first case but with material type 14. No subtype and no 926 show that the
    // material type also gates the update.
    marc = new BibMarc(14);
    marc.setCharacterCodingScheme(' ');
    marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "USMoc")));
    marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
    marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR));
    marc.addTag(marc.createSubfieldTag(852, ' ', ' ', 'a', COPY));
    marc.addTag(marc.createSubfieldTag(856, ' ', ' ', 'u', MATCH_URL));
    
    marc.updateBibSubTypeForAudiobooks();
    assertNull("Subtype should be null", marc.getBibSubType());
    assertEquals("bibtype should still be non-musical sound", 14, marc.getMaterialType());
    list = marc.getAllTags(926);
    assertEquals("Should have no 926 tags", 0, list.size());
  }
  
  public static void main(String[] args) {
    DestinyConfigurator.configure();
    final String[] testCaseName = new String[] { BibMarcTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }
  
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A freshly built TestSuite holds no tests, so this branch is always taken.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(BibMarcTest.class);
    }
    return newSuite;
  }
}
