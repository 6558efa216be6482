package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.marc4j.util.AnselToUnicode;
import org.marc4j.util.UnicodeToAnsel;

public class BibMarcTest extends DestinyTestCase
{
    /**
     * Field data is capped at 9999 bytes, the largest value a four-digit directory length can
     * hold. The expected field is 2 indicators + 2 (delimiter and code) + 9994 + 1 terminator =
     * 9999, so only the first 9994 chars of subfield 'a' survive.
     */
    public void testExportValidateTagTruncate() throws Exception
    {
        String TITLE_TRIM = RandomHelper.getChars(9994);
        // The extra 112 chars push subfield 'a' alone past the cap, so it is cut and subfield 'b'
        // is dropped.
        String TITLE_SUB_A = TITLE_TRIM + RandomHelper.getChars(112); 
        String TITLE_SUB_B = "AUTHOR";
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
        
        // Tag length will be > 9997 chars.  That means there is no room for Subfield 'b'
        tag.addSubfield( new Subfield('b', TITLE_SUB_B) );
        marc.addTag(tag);
    
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 1, dir.size());
        
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        String EXPECTED_DATA = "14\u001fa" + TITLE_TRIM + '\u001e';
        
        // The directory offset is relative to the base address from the leader, so both are added
        // to find the field in the record bytes.
        String data = new String(marcBytes, item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)), item.size);        
        
        assertEquals(EXPECTED_DATA, data);
    }
    
    /**
     * Here subfield 'a' is not cut: 2 + 2 + 9993 + 1 = 9998 bytes. Adding even the delimiter and
     * code of 'b' would make 10000, so 'b' is dropped whole.
     */
    public void testExportValidateTagSubfieldTruncate() throws Exception
    {
        String TITLE_SUB_A = RandomHelper.getChars(9993); 
        String TITLE_SUB_B = "AUTHOR";
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
        
        // Subfield 'a' fills the tag, so there is no room for subfield 'b'
        tag.addSubfield( new Subfield('b', TITLE_SUB_B) );
        marc.addTag(tag);
    
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 1, dir.size());
        
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        String EXPECTED_DATA = "14\u001fa" + TITLE_SUB_A + '\u001e';
        
        String data = new String(marcBytes, item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)), item.size);       
        // The length is checked first so a size mismatch shows up separately from a content
        // mismatch.
        assertEquals(EXPECTED_DATA.length(), data.length());
        assertEquals(EXPECTED_DATA, data);
    }
    
    public void testExportValidateTagSubfield() throws Exception
    {
       
        String EXPECTED_SUB_A = RandomHelper.getChars(9990) + "a\u0131b";
        // These trailing chars do not fit and must be dropped whole, never split mid-character.
        String TITLE_SUB_A = EXPECTED_SUB_A + "\u0132c\u0133"; 
        byte[] EXPECTED_UTF8 = EXPECTED_SUB_A.getBytes("UTF-8");
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme('a');
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
        marc.addTag(tag);
    
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 1, dir.size());
        
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        int tempVal = item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes));
                
        // Using bytes to validate UTF-8 characters. 
        // Calculate tag byte boundaries
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write("14\u001fa".getBytes("UTF-8"));
        os.write(EXPECTED_UTF8);
        os.write("\u001e".getBytes("UTF-8"));
       
        byte[] tagBytes = new byte[item.size];
        System.arraycopy(marcBytes, tempVal, tagBytes, 0, item.size);
       
        assertEquals(9999, item.size);
        byte[] expectedBytes = os.toByteArray();
        assertEquals(9999, expectedBytes.length);
        assertTrue(Arrays.equals(expectedBytes, tagBytes));
 
    }
    
    public void testExportValidateTagSubfield_TwoByteCharacter_CrossesBoundary() throws Exception
    {
       
        String EXPECTED_SUB_A = RandomHelper.getChars(9990) + "aa\u0131";
        String TITLE_SUB_A = EXPECTED_SUB_A + "\u0132c\u0133"; 
        byte[] EXPECTED_UTF8 = EXPECTED_SUB_A.getBytes("UTF-8");
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme('a');
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a', TITLE_SUB_A);
        marc.addTag(tag);
    
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 1, dir.size());
        
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        int tempVal = item.offset + Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes));
                
        // Using bytes to validate UTF-8 characters. 
        // Calculate tag byte boundaries
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write("14\u001fa".getBytes("UTF-8"));
        os.write(EXPECTED_UTF8);
        os.write("\u001e".getBytes("UTF-8"));
       
        byte[] tagBytes = new byte[item.size];
        System.arraycopy(marcBytes, tempVal, tagBytes, 0, item.size);
       
        assertEquals(9999, item.size);
        byte[] expectedBytes = os.toByteArray();
        assertEquals(9999, expectedBytes.length);
        assertTrue(Arrays.equals(expectedBytes, tagBytes));
 
    }
    
    public void testExportValidateLeader() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A\u0131") );  // Adding some UTF-8 chars
        
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        String    EXPECTED_LEADER = "00045nam  2200037 a 4500";
        assertEquals("Expected leader", EXPECTED_LEADER, MarcExportTestHelper.getLeader(marcBytes));
    }
    
    public void testExportValidateLeaderUTF8() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme('a');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A\u0131") );  // Adding some UTF-8 chars
        
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        
        String    EXPECTED_LEADER = "00046nam a2200037 a 4500";
        assertEquals("Expected leader", EXPECTED_LEADER, MarcExportTestHelper.getLeader(marcBytes));
    }
    
    public void testSetCharacterCodingScheme() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        // setCharacterCodingScheme rewrites only leader position 9. The other leader chars are
        // kept as set here.
        marc.setLeader("00044nam a2200037 a 4500");
        
        marc.setCharacterCodingScheme('z');
        assertEquals("00044nam z2200037 a 4500", marc.getLeader());
    }
    
    public void testGetCharacterCodingScheme() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        // setLeader replaces the ' ' set above. The getter reads position 9 of the current leader.
        marc.setLeader("00044nam a2200037 a 4500");
       
        assertEquals('a', marc.getCharacterCodingScheme());
    }
    
    public void testExportValidateEndOfRecord() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "A") );  
        
        byte[] marcBytes = marc.getExportBytes();
        assertNotNull(marcBytes);
        // 29 is the MARC record terminator (0x1D) and must be the last byte.
        assertEquals("Expected End of Record", 29, marcBytes[marcBytes.length - 1]);  
    }
    
    /**
     * The whole record is 49 (base: 24 + 2 × 12 + 1) + 105 + 15 + 1 = 170 bytes. That is far under
     * MAX_TEST_SIZE, so only one record is written. The asserts show the output holds only the 245
     * and 852 entries; the 100 tag is not in it.
     */
    public void testExportValidateSpanFirstPass() throws Exception
    {
        final String TITLE = RandomHelper.getChars(100);
        final String AUTHOR = RandomHelper.getChars(25);
        final String COPY = RandomHelper.getChars(10);
        
        final int MIN_FOR_ONE_852 = 10013;
        
        final int MAX_TEST_SIZE = 10154;
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
        marc.addTag( marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR) );
        marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
        
        byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 2, dir.size());
        
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        assertEquals(245, item.tagNumber);
        // The +5 covers 2 indicators, the delimiter, the subfield code and the field terminator.
        assertEquals(TITLE.length() + 5, item.size);
        assertEquals(0, item.offset);
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
        assertEquals(852, item.tagNumber);
        assertEquals(COPY.length() + 5, item.size);
        assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
    }
    
    /**
     * Both 9005-byte 852s in one record would need 61 (24 + 3 × 12 + 1) + 105 + 2 × 9005 + 1 =
     * 18177 bytes, more than 10154. So the export writes two records, each with the 245 and one
     * 852.
     */
    public void testExportValidateSpanSecondPass() throws Exception
    {
        final String TITLE = RandomHelper.getChars(100);
        final String AUTHOR = RandomHelper.getChars(25);
        final String COPY = RandomHelper.getChars(9000);
        
        final int MIN_FOR_ONE_852 = 10013;
        
        final int MAX_TEST_SIZE = 10154;
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
        marc.addTag( marc.createSubfieldTag(100, ' ', ' ', 'a', AUTHOR) );
        marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
        marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
        
        byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 2, dir.size());
        
        // First record
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        assertEquals(245, item.tagNumber);
        assertEquals(TITLE.length() + 5, item.size);
        assertEquals(0, item.offset);
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
        assertEquals(852, item.tagNumber);
        assertEquals(COPY.length() + 5, item.size);
        assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered

        // Second Record
        marcBytes = MarcExportTestHelper.stripFirstRecord(marcBytes);
        dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 2, dir.size());
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        assertEquals(245, item.tagNumber);
        assertEquals(TITLE.length() + 5, item.size);
        assertEquals(0, item.offset);
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
        assertEquals(852, item.tagNumber);
        assertEquals(COPY.length() + 5, item.size);
        assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
    }
    
    /**
     * Each 852 is 9994 + 5 = 9999 bytes. One record with 245 and one 852 is 49 + 105 + 9999 + 1 =
     * 10154. With both 852s it would be 61 + 105 + 2 × 9999 + 1 = 20165, one byte more than
     * MAX_TEST_SIZE, so the 852s must still be split across two records.
     */
    public void testExportValidateSpanThirdPass() throws Exception
    {
        final String TITLE = RandomHelper.getChars(100);
        final String COPY = RandomHelper.getChars(9994);
        
        final int MIN_FOR_ONE_852 = 10011;
        
        final int MAX_TEST_SIZE = 20164;
        
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE) );
        marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
        marc.addTag( marc.createSubfieldTag(852, ' ', ' ', 'a', COPY) );
        
        byte[] marcBytes = marc.getExportBytesTestOnly(MAX_TEST_SIZE);
        assertNotNull(marcBytes);
        
        List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 2, dir.size());
        
        // First record
        MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        assertEquals(245, item.tagNumber);
        assertEquals(TITLE.length() + 5, item.size);
        assertEquals(0, item.offset);
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
        assertEquals(852, item.tagNumber);
        assertEquals(COPY.length() + 5, item.size);
        assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered

        // Second Record
        marcBytes = MarcExportTestHelper.stripFirstRecord(marcBytes);
        dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
        assertEquals("Directory size", 2, dir.size());
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(0);
        assertEquals(245, item.tagNumber);
        assertEquals(TITLE.length() + 5, item.size);
        assertEquals(0, item.offset);
        
        item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
        assertEquals(852, item.tagNumber);
        assertEquals(COPY.length() + 5, item.size);
        assertEquals(TITLE.length() + 5, item.offset);  // Baseaddress considered
    }
    
    public void testHas245a() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        assertEquals(false, marc.has245a());
        
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'h', "Subfield h") );
        assertEquals(false, marc.has245a());  // Still no 'a'
        
        // Adding subfield 'a' to the record that already has a 245 is what makes has245a true; a
        // 245 with only $h does not count.
        marc.addEditSubfieldTag(245, null, null, 'a', "Title Thingy");
        assertEquals(true, marc.has245a());  // Now it has a 'a'
    }
    
    /**
     * do a quick verification test to convert from unicode to ansel and back
     * @throws Exception
     */    
    public void testUnicodeToAnsel_1() throws Exception
    {
        String temp = new String("\u00e1");  // á
        String charNew = UnicodeToAnsel.convert(temp);
        
        // ANSEL puts the combining accent before the base letter, so the single char á becomes two
        // chars. Converting back must recombine them.
        assertEquals("\u00e2a", charNew);
        
        String char2 = AnselToUnicode.convert(charNew);
        assertEquals(temp, char2);
    }
    
    /**
     * Test removing unwanted subject headings.
     */
    public void testRemoveUnwantedSubjectHeadings() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        
        // No unwanted headings set
        UnwantedSubjectHeadingsValue unwanted = new UnwantedSubjectHeadingsValue(null, null, null, null, null, null);
        
        marc.addTag( marc.createSubfieldTag(245, ' ', ' ', 'a', "Billy and Michael's Excellent Adventure") );
        marc.addTag( marc.createSubfieldTag(600, ' ', '7', '2', "_sEaRs") );
        marc.addTag( marc.createSubfieldTag(610, ' ', '0', 'a', "Road Trips") );
        marc.addTag( marc.createSubfieldTag(611, ' ', '1', 'a', "Driving Mr. Billy") );
        marc.addTag( marc.createSubfieldTag(630, ' ', '5', 'a', "A blue car") );
        marc.addTag( marc.createSubfieldTag(648, ' ', '6', 'a', "Une voiture blue") );
        marc.addTag( marc.createSubfieldTag(650, ' ', '7', '2', "_lOcAl") );
        marc.addTag( marc.createSubfieldTag(690, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(691, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(692, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(693, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(694, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(695, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(696, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(697, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(698, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(699, ' ', '2', 'a', "Not bothering anybody") );
        marc.addTag( marc.createSubfieldTag(651, ' ', '2', 'a', "Just for fun") );
        marc.addTag( marc.createSubfieldTag(653, ' ', '7', '2', "Sears") );
        marc.addTag( marc.createSubfieldTag(654, ' ', '7', '2', "Sears") );
        marc.addTag( marc.createSubfieldTag(656, ' ', '7', '2', "Sears") );
        marc.addTag( marc.createSubfieldTag(657, ' ', '7', '2', "Sears") );
        marc.addTag( marc.createSubfieldTag(658, ' ', '7', '2', "Sears") );
        assertEquals(23, marc.getAllTags().size());
        
        // A null value must remove nothing and return an empty list, not fail.
        List deletedTags = marc.removeUnwantedSubjectHeadings(null);
        assertEquals(0, deletedTags.size());
        assertEquals(23, marc.getAllTags().size());
        
        // Empty unwantedValue means no change
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(0, deletedTags.size());
        assertEquals(23, marc.getAllTags().size());
        
        // Sears
        unwanted.sears = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        // Only the 600 whose $2 is "_sEaRs" goes. The 653, 654, 656, 657 and 658 tags with $2
        // "Sears" stay through every later call as well.
        assertEquals(1, deletedTags.size());
        assertEquals(600, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(22, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
        assertEquals(0, marc.getAllTags(600).size());
        
        // LC
        unwanted.lc = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(1, deletedTags.size());
        assertEquals(610, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(21, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
        assertEquals(0, marc.getAllTags(610).size());
        
        // LCAC
        unwanted.lcac = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(1, deletedTags.size());
        assertEquals(611, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(20, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
        assertEquals(0, marc.getAllTags(611).size());
        
        // Canadian
        unwanted.canadian = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(2, deletedTags.size());
        assertEquals(630, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(648, ((BibSubfieldTag)deletedTags.get(1)).getTagNumber());
        assertEquals(18, marc.getAllTags().size());
        assertEquals(0, marc.getAllTags(630).size());
        assertEquals(0, marc.getAllTags(648).size());
        
        // Local
        unwanted.local = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(11, deletedTags.size());
        assertEquals(650, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(690, ((BibSubfieldTag)deletedTags.get(1)).getTagNumber());
        assertEquals(691, ((BibSubfieldTag)deletedTags.get(2)).getTagNumber());
        assertEquals(692, ((BibSubfieldTag)deletedTags.get(3)).getTagNumber());
        assertEquals(693, ((BibSubfieldTag)deletedTags.get(4)).getTagNumber());
        assertEquals(694, ((BibSubfieldTag)deletedTags.get(5)).getTagNumber());
        assertEquals(695, ((BibSubfieldTag)deletedTags.get(6)).getTagNumber());
        assertEquals(696, ((BibSubfieldTag)deletedTags.get(7)).getTagNumber());
        assertEquals(697, ((BibSubfieldTag)deletedTags.get(8)).getTagNumber());
        assertEquals(698, ((BibSubfieldTag)deletedTags.get(9)).getTagNumber());
        assertEquals(699, ((BibSubfieldTag)deletedTags.get(10)).getTagNumber());
        assertEquals(7, marc.getAllTags().size());
        assertEquals(0, marc.getAllTags(650).size());
        assertEquals(0, marc.getAllTags(690).size());
        assertEquals(0, marc.getAllTags(691).size());
        assertEquals(0, marc.getAllTags(692).size());
        assertEquals(0, marc.getAllTags(693).size());
        assertEquals(0, marc.getAllTags(694).size());
        assertEquals(0, marc.getAllTags(695).size());
        assertEquals(0, marc.getAllTags(696).size());
        assertEquals(0, marc.getAllTags(697).size());
        assertEquals(0, marc.getAllTags(698).size());
        assertEquals(0, marc.getAllTags(699).size());
        
        // Other
        unwanted.other = true;
        deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(1, deletedTags.size());
        assertEquals(651, ((BibSubfieldTag)deletedTags.get(0)).getTagNumber());
        assertEquals(6, marc.getAllTags().size());  // ONLY 1 TAG REMOVED
        assertEquals(0, marc.getAllTags(651).size());
    }
    
    /**
     * Tests to make sure the site-specific subjects are not 
     * part of the tags removed.
     */
    public void testRemoveUnwantedSubjectHeadings_ExcludesSiteSpecificSubjects() throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        
        // Set local subjects, but no other subjects
        UnwantedSubjectHeadingsValue unwanted = new UnwantedSubjectHeadingsValue(null, null, null, null, Boolean.TRUE, null);
        
        // Tag 690 with subfield $a and subfield $5 (site specific subject)
        List subs = new ArrayList<>();
        subs.add( new Subfield('a', "Site Specific Subject") );
        // A $5 subfield marks this 690 as site specific, so it must survive even with the local
        // flag set.
        subs.add( new Subfield('5', "Destiny(100)") );
        marc.addTag( marc.createSubfieldTag(690, ' ', ' ', subs) );
        
        // Add a normal 600 and 690 tag
        marc.addTag( marc.createSubfieldTag(600, ' ', ' ', 'a', "General Subject Tag") );
        marc.addTag( marc.createSubfieldTag(690, ' ', ' ', 'a', "Local Subject Tag") );
        
        List deletedTags = marc.removeUnwantedSubjectHeadings(unwanted);
        assertEquals(1, deletedTags.size());
        assertEquals(1, marc.getAllTags(690).size());  // Site specific tag not removed
        assertEquals(1, marc.getAllTags(600).size());
    }
}
