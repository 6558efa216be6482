package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * Tests for BibMarc: tag lookup, export and import round trips, leader-based material type,
 * indicator handling, and building and updating the 008 tag.
 */
public class BibMarcTest extends DestinyTestCase {

  // ===========================================================
  // Sample-data factories
  // ===========================================================

  private BibMarc getTestMarc()
    throws Exception
  {
    BibMarc m = new BibMarc();

    m.setCharacterCodingScheme(' ');
    m.addTag(m.createFixedTag(1, "C147341E6C8F45B6ACC83245FFA0B18F"));
    m.addTag(m.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));

    // normal case
    Subfield sub = new Subfield('a', "Sphere");
    SubfieldTag tag2 = m.createSubfieldTag(245, '0', '0', sub);
    sub = new Subfield('b', "   Áll     ãbout cırcles. /");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Rhys-Davies, John");
    tag2.addSubfield(sub);
    // escaped chars
    sub = new Subfield('"', "This is a \"test\" of the < > character's & the ampersand");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Fritos");
    tag2 = m.createSubfieldTag(730, '0', '0', sub);
    sub = new Subfield('b', "Original corn chips");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Lay, Frito");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Eight-ball");
    tag2 = m.createSubfieldTag(740, '0', '0', sub);
    sub = new Subfield('b', "Magical device");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Hasbro Corp.");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Rhys-Davies, John");
    tag2 = m.createSubfieldTag(100, '0', '0', sub);
    sub = new Subfield('b', "Salah");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Gimli");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Till, David");
    tag2 = m.createSubfieldTag(700, '0', '0', sub);
    sub = new Subfield('b', "Human");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Male");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Celko, Joe");
    tag2 = m.createSubfieldTag(711, '0', '0', sub);
    sub = new Subfield('b', "Smartie");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Lemon-flavored");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    // publisher info
    sub = new Subfield('a', "Sams Publishing");
    tag2 = m.createSubfieldTag(260, '0', '0', sub);
    sub = new Subfield('b', "201 West 103rd Street");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Indianapolis, Indiana 46290");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    // subject info
    sub = new Subfield('a', "SQL");
    tag2 = m.createSubfieldTag(600, '0', '0', sub);
    sub = new Subfield('b', "Computer Programming Language");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Smarties");
    tag2 = m.createSubfieldTag(650, '0', '0', sub);
    sub = new Subfield('b', "Fruity candy");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Sour candy");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    // The leading spaces are part of the value.
    sub = new Subfield('a', "                           dummies");
    tag2 = m.createSubfieldTag(695, '0', '0', sub);
    sub = new Subfield('b', "intelligent people");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "i.e., geeks");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    // series tags
    sub = new Subfield('a', "! For Dummies");
    tag2 = m.createSubfieldTag(400, '0', '0', sub);
    sub = new Subfield('b', "intelligent people");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "i.e., geeks");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "Another series");
    tag2 = m.createSubfieldTag(440, '0', '0', sub);
    m.addTag(tag2);

    sub = new Subfield('a', "For Smarties");
    tag2 = m.createSubfieldTag(800, '0', '0', sub);
    sub = new Subfield('b', "! stupid people");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "i.e., ! geeks");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    sub = new Subfield('a', "I'm about to fall asleep");
    tag2 = m.createSubfieldTag(270, '0', '0', sub);
    sub = new Subfield('b', "Michael");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "x = y + 43");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    // general note
    sub = new Subfield('a', "This is another note");
    tag2 = m.createSubfieldTag(500, '0', '0', sub);
    sub = new Subfield('b', "It is a boring note! :-)");
    tag2.addSubfield(sub);
    sub = new Subfield('c', "Is it lunch time yet?");
    tag2.addSubfield(sub);
    m.addTag(tag2);

    return m;
  }

  // ===========================================================
  // Test cases
  // ===========================================================

  public void testAllTags()
    throws Exception
  {
    // These are the tag numbers requested from getAllTags(int[]).
    int[] list = { 8, 500, 505, 521 };

    BibMarc marc = createMarc(1);

    marc.addTag(marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")));
    marc.addTag(marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")));
    marc.addTag(marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")));

    // The 008 is added between the two batches of notes. The match count does not depend on
    // insertion order.
    marc.addTag(marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d"));

    marc.addTag(marc.createSubfieldTag(500, ' ', ' ', new Subfield('a', "xxx")));
    marc.addTag(marc.createSubfieldTag(505, ' ', ' ', new Subfield('a', "xxx")));
    marc.addTag(marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "xxx")));

    List matches = marc.getAllTags(list);

    assertNotNull(matches);
    // Seven means every occurrence is returned, duplicates included: one 008 plus two each of 500,
    // 505 and 521. The 245 added by createMarc is not among the requested tags, so it is left out.
    assertEquals(7, matches.size());
  }

  /**
   * Builds the smallest record used by these tests: the given material type and a single 245 $a.
   */
  private BibMarc createMarc(int materialType)
    throws BaseException
  {
    BibMarc marc = new BibMarc( materialType );
    Subfield sub = new Subfield('a', "Sphere");
    SubfieldTag tag = marc.createSubfieldTag(245, '0', '0', sub);
    marc.addTag(tag);

    return marc;
  }

  public void testGetTagDescription()
    throws Exception
  {
    assertEquals("Wrong description for 130",
                 "Main Entry--Uniform Title", MarcHelper.getTagDescription(130) );

    assertEquals("Wrong description for 245",
                 "Title Statement", MarcHelper.getTagDescription(245) );

    // An unknown tag number yields placeholder text rather than null or an exception.
    assertEquals("Wrong default description",
                 "<tag description for -1 unavailable>", MarcHelper.getTagDescription(-1) );
  }

  public void testSetMaterialType() 
    throws Exception
  {
  }
  
  public void testSetBibSubType() 
    throws Exception
  {
    BibMarc marc = new BibMarc(4);
    marc.setBibSubType ("Fred");
    assertEquals( "wrong subtype", "Fred", marc.getBibSubType());
    
    marc.setBibSubType ("Ethel");
    assertEquals( "wrong subtype", "Ethel", marc.getBibSubType());
    
    marc.setBibSubType (null);
    // Setting null clears the subtype.
    assertNull( "should not have a bibsubtype", marc.getBibSubType());
  }

  public void testSettingMaterialTypeOnImport() 
    throws Exception
  {
    BibMarc marc = new BibMarc( 4 );
    // Every record in these tests gets a blank coding scheme before it is built or parsed, so
    // export and import use the same setting.
    marc.setCharacterCodingScheme(' ');
    marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "Stuff")));
    marc.addTag(marc.createSubfieldTag(300, '0', '0', new Subfield('a', "Stuff")));
    
    byte[] exportData = marc.getExportBytes();
    
    // Change to Category of Material = e
    exportData[6] = 'e';

    // A new BibMarc is parsed for each case so that no state is carried over from the previous
    // initialize().
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals(0, marc.initialize( exportData ));
    assertEquals(9, marc.getMaterialType());
    assertTrue(! marc.materialTypeErrorOccurred );
    
    // Change to Category of Material = t
    exportData[6] = 't';
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals(0, marc.initialize( exportData ));
    assertEquals(8, marc.getMaterialType());
    assertTrue(! marc.materialTypeErrorOccurred );
   
    // Change to Category of Material = a, position 7 = b
    exportData[6] = 'a';
    // Bytes 6 and 7 are changed in place and never restored, so every later case in this method
    // still has 'b' at byte 7. The invalid-type case below is therefore 'b' plus the bad byte 6.
    exportData[7] = 'b';
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals(0, marc.initialize( exportData ));
    assertEquals(15, marc.getMaterialType());
    assertTrue(! marc.materialTypeErrorOccurred );
    
    // Change to Category of Material = * (invalid)
    exportData[6] = '*';
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    // An unrecognized leader type is not a parse failure: initialize still returns 0. The problem
    // shows up only through materialTypeErrorOccurred and the later cleanse() message.
    assertEquals(0, marc.initialize( exportData ));
    assertTrue( marc.materialTypeErrorOccurred );
    
    List messages = marc.cleanse();
    assertEquals("Should have one message about an invalid Material type",
                 1, messages.size() );
    
    assertEquals("Error message should be bad material type",
                 "Material Type was unknown; default to \"Book\".",
                 ((Properties)messages.get(0)).getProperty("code") );
    // cleanse() reports leader problems under tag number "000", because the leader has no tag of
    // its own.
    assertEquals("Error message should be regarding material type",
                 "000",
                 ((Properties)messages.get(0)).getProperty("tagNumber") );
  }
  
  public void testVerifyBlankIndicators() 
    throws Exception
  {
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    SubfieldTag tag = null;
    byte[] data = null;
    // This one FixedTag instance is added to three separate records below. It is created from a
    // BibMarc that is thrown away at once.
    FixedTag tag008 = marc.createFixedTag(8, "860331s1979    njua   j      000 0beng d");
    
    // both indicators blank
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    tag = marc.createSubfieldTag(245,' ',' ');
    tag.addSubfield( new Subfield('a', "This is a title") );
    tag.addSubfield( new Subfield('b', "     ") );
    marc.addTag(tag);
    marc.addTag(tag008);
    
    data = marc.getExportBytes();
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Should be ok two space indicators",
                 0, marc.initialize(data));
    // initialize returns 0 and both the 245 and the 008 survive the round trip, whatever this
    // message text says.
    assertEquals("Expected no tags since initialize failed",
                 2, marc.getAllTags().size());
    assertEquals( "1st indicator in m3 must be empty", ' ', 
                  ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
    assertEquals( "2nd indicator in m3 must be empty", ' ', 
                  ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );
    
    // no 008 tag; indicators should remain untouched
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    tag = marc.createSubfieldTag(245,'2','4');
    tag.addSubfield( new Subfield('a', "This is a title") );
    tag.addSubfield( new Subfield('b', "     ") );
    marc.addTag(tag);
    tag = marc.createSubfieldTag(100,'1','4');
    tag.addSubfield( new Subfield('a', "The Sucky Bob") );
    marc.addTag(tag);
    
    data = marc.getExportBytes();
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    // Even without an 008, the record parses with 0 and keeps both tags.
    assertEquals("Should fail based on invalid 260 tag",
                 0, marc.initialize(data));
    assertEquals("Expected no tags since initialize failed",
                 2, marc.getAllTags().size());
    assertEquals( "1st indicator must be maintained", '1', 
                  ((SubfieldTag)marc.getTag(100)).getFirstIndicator() );
    assertEquals( "2nd indicator must be maintained", '4', 
                  ((SubfieldTag)marc.getTag(100)).getSecondIndicator() );
    assertEquals( "1st indicator in m2 must be maintained", '2', 
                  ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
    assertEquals( "2nd indicator in m2 must be maintained", '4', 
                  ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );

    
    
    // first indicator blank, second indicator set
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    tag = marc.createSubfieldTag(245,' ','4');
    tag.addSubfield( new Subfield('a', "The book is terrible") );
    tag.addSubfield( new Subfield('c', "Fred") );
    marc.addTag(tag);
    marc.addTag(tag008);
    
    data = marc.getExportBytes();
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Should be ok first indicator blank",
                 0, marc.initialize(data));
    assertEquals("Expected one 245 and one 008 tag",
                 2, marc.getAllTags().size());
    assertEquals("1st indicator in m3 invalid", ' ', 
                 ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
    assertEquals("2nd indicator in m3 invalid", '4', 
                 ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );
    
    // first indicator set, second indicator blank
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    tag = marc.createSubfieldTag(245,'1',' ');
    tag.addSubfield( new Subfield('a', "REALLY terrible book.") );
    tag.addSubfield( new Subfield('c', "Fred") );
    marc.addTag(tag);
    marc.addTag(tag008);
    
    data = marc.getExportBytes();
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    assertEquals("Should be ok second indicator",
                 0, marc.initialize(data));
    assertEquals("Expected one 245 and one 008 tag",
                 2, marc.getAllTags().size());
    assertEquals("1st indicator in m3 invalid", '1', 
                 ((SubfieldTag)marc.getTag(245)).getFirstIndicator() );
    assertEquals("2nd indicator in m3 invalid", ' ', 
                 ((SubfieldTag)marc.getTag(245)).getSecondIndicator() );
  }

  /**
   * Testing build008Tag() with existing 260 tags.
   *
   */
  public void testBuild008TagWithCopyrightAndPublication()
    throws Exception
  {
    // get todays date converted per our tag 008 rules ('yymmdd')
    String datePart = TimestampHelper.convertDateToStringForTag008(
                        TimestampHelper.getNow());

    SubfieldTag sTag;
    FixedTag fTag;
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    marc.build008Tag();
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("tag 008",
                 datePart+"n           ",
                 fTag.getTagData().substring(0,18));

    sTag = marc.createSubfieldTag(260,'0', '0');
    // With two $c subfields, date1 comes from the first year of the first one and date2 from the
    // year after 'c'. The result is type 't' with 1995 and 2002.
    sTag.addSubfield(new Subfield('c', "1995-1996"));
    sTag.addSubfield(new Subfield('c', "c2002"));
    marc.addTag(sTag);
    // The existing 008 is deleted before each rebuild so the new 260 data is used. A call made
    // while an 008 exists must never leave more than one.
    marc.deleteTag(8);
    marc.build008Tag();
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("tag 008",
                 datePart+"t19952002   ",
                 fTag.getTagData().substring(0,18) );

    sTag = marc.createSubfieldTag(260,'0','0');
    // A lone range gives type 's' with only its first year, so 1996 is dropped.
    sTag.addSubfield(new Subfield('c', "1995-1996"));
    // The old 260 is removed first so that only the new one drives the rebuild.
    marc.deleteTag(260);
    marc.addTag(sTag);
    marc.deleteTag(8);
    marc.build008Tag();
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("tag 008",
                 datePart+"s1995       ",
                 fTag.getTagData().substring(0,18) );

    sTag = marc.createSubfieldTag(260,'0','0');
    sTag.addSubfield(new Subfield('c', "dsfsf ©2002"));
    marc.deleteTag(260);
    marc.addTag(sTag);
    marc.deleteTag(8);
    marc.build008Tag();
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("tag 008",
                 datePart+"s2002       ",
                 fTag.getTagData().substring(0,18) );

    // should have no effect
    marc.build008Tag();
    int count = marc.getAllTags(8).size();
    assertEquals("too many 008 tags created", 1, count);
  }
  
  public void testBuild008TagOnImportWithCopyrightAndPublication() 
    throws Exception
  {
    // get todays date converted per our tag 008 rules ('yymmdd')
    String datePart = TimestampHelper.convertDateToStringForTag008(
                        TimestampHelper.getNow());

    SubfieldTag sTag;
    FixedTag fTag;
    BibMarc marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    // On import the first call still creates an 008 when none exists, with the same 'n' default as
    // the non-import call.
    marc.build008Tag(true); // called on import
    fTag = (FixedTag)marc.getTag(8);
    // The data captured here is the baseline. Later import-mode calls must leave an existing 008
    // untouched even when the 260 changes.
    String tagData = fTag.getTagData();
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("tag 008",
                 datePart+"n           ",
                 fTag.getTagData().substring(0,18));

    sTag = marc.createSubfieldTag(260,'0', '0');
    sTag.addSubfield(new Subfield('c', "1995-1996"));
    sTag.addSubfield(new Subfield('c', "c2002"));
    marc.addTag(sTag);
    marc.build008Tag(true); // Called on import
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

    sTag = marc.createSubfieldTag(260,'0','0');
    sTag.addSubfield(new Subfield('c', "1995-1996"));
    marc.deleteTag(260);
    marc.addTag(sTag);
    marc.build008Tag(true); // Called on import
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

    sTag = marc.createSubfieldTag(260,'0','0');
    sTag.addSubfield(new Subfield('c', "dsfsf ©2002"));
    marc.deleteTag(260);
    marc.addTag(sTag);
    marc.build008Tag(true); // called on import
    fTag = (FixedTag)marc.getTag(8);
    assertNotNull("Expected a 008 tag", fTag);
    assertEquals("Tag should not have changed", tagData, fTag.getTagData() );

    // should have no effect
    marc.build008Tag(true); // called on import
    int count = marc.getAllTags(8).size();
    assertEquals("too many 008 tags created", 1, count);
  }

  public void testUpdate008Tag()
    throws Exception
  {
    Calendar c = Calendar.getInstance();
    // Only the last two digits of the year are kept, matching the yymmdd entry date.
    String year = StringHelper.rightMost(""+c.get(Calendar.YEAR),2);
    // Calendar.MONTH is zero-based, so 1 is added. The "0" prefix and rightMost(…, 2) pad to two
    // digits: month index 2 becomes "03", and day 5 becomes "05".
    String month = StringHelper.rightMost("0"+(c.get(Calendar.MONTH)+1),2);
    String day = StringHelper.rightMost("0"+c.get(Calendar.DAY_OF_MONTH),2);

    BibMarc marc = null;
    marc = new BibMarc();
    marc.setCharacterCodingScheme(' ');
    marc.build008Tag();

    // Each call rewrites the material-specific part of the 40-character 008. The 'b' set for type
    // 3 disappears for type 4, so earlier values are cleared, not merged. The entry date, 'n',
    // blank date1, "eng" and the final 'd' stay fixed.
    marc.update008MaterialType(2);
    assertEquals(year+month+day+"n    "+"                  000 0 eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(3);
    assertEquals(year+month+day+"n    "+"               b  000 0 eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(4);
    assertEquals(year+month+day+"n    "+"            s     000 0 eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(5);
    // For some types the language is preceded by two material codes; here "vl" directly precedes
    // "eng".
    assertEquals(year+month+day+"n    "+"       ---            vleng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(6);
    assertEquals(year+month+day+"n    "+"       nnn            ineng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(7);
    assertEquals(year+month+day+"n    "+"       nnn            bneng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(8);
    // Types 2 and 8 produce identical data, and so do 4 and 12.
    assertEquals(year+month+day+"n    "+"                  000 0 eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(9);
    assertEquals(year+month+day+"n    "+"              a     0   eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(10);
    assertEquals(year+month+day+"n    "+"                        eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(11);
    assertEquals(year+month+day+"n    "+"       uua         n    eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(12);
    assertEquals(year+month+day+"n    "+"            s     000 0 eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(13);
    assertEquals(year+month+day+"n    "+"       nnn            rneng d",
                 ((FixedTag)marc.getTag(8)).getTagData());
    
    marc.update008MaterialType(14);
    assertEquals(year+month+day+"n    "+"       uun              eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    // Types are applied out of order here. The expected data depends only on the type passed, not
    // on the one applied before it.
    marc.update008MaterialType(16);
    assertEquals(year+month+day+"n    "+"       nnn         f    eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());

    marc.update008MaterialType(15);
    assertEquals(year+month+day+"n    "+"        r p       0    0eng d",
                 ((FixedTag)marc.getTag(8)).getTagData());
  }

}
