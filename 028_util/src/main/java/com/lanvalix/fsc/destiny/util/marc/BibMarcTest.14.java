package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Arrays;
import java.util.List;
import org.marc4j.util.UnicodeToAnsel;

/**
 * BibMarc test cases.
 */
public class BibMarcTest
      extends DestinyTestCase
{
   /**
    * Tests to be sure that we remove a 040 without a
    * $b, $e (and blank for $a, $c, $d, $e) if we remove
    * all RDA tags.
    *
    */
   public void testMoveAACR2Tags()
      throws Exception
   {
      BibMarc mine = new BibMarc();
      BibMarc src = new BibMarc();

      src.setLeader("");
      src.addTag(
         BibMarc.createNewSubFieldTag(
            245,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "Snow White", "[videorecording]" }
         )
      );
      src.addTag(
         BibMarc.createNewSubFieldTag(
            260,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "New York, NY", "McGraw Hill", "1964" }
         )
      );

      assertFalse("should not be RDA", src.doesConformToRda());

      mine.setLeader("");
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            40,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "", "", "", "" }
         )
      );
      mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            264,
            ' ',
            '1',
            new char[] {  },
            new String[] { "New York, NY", "McGraw Hill", "1964" }
         )
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {  },
            new String[] { "text", "rdacontent" })
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {  },
            new String[] { "video", "rdamedia" })
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {  },
            new String[] { "volume", "rdacarrier" })
      );

      assertTrue("should be RDA", mine.doesConformToRda());

      mine.moveAACR2Tags(src);
      assertFalse("should not be RDA", mine.doesConformToRda());

      assertEquals("leader", "", mine.getLeader());

      BibSubfieldTag tag8 = (BibSubfieldTag) mine.getTag(40);
      assertNotNull("should have 040", tag8);
      Subfield sub = tag8.getSubfield('a');
      assertNotNull("should have 040_a", sub);
      assertEquals("", "", sub.getData());
      sub = tag8.getSubfield('c');
      assertNotNull("should have 040_c", sub);
      assertEquals("", "", sub.getData());
      sub = tag8.getSubfield('d');
      assertNotNull("should have 040_d", sub);
      assertEquals("", "", sub.getData());
      assertNull(tag8.getSubfieldData('e'));

      SubfieldTag titleTag = mine.getMainTitleTag();
      assertEquals("", "[videorecording]", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

      assertNull("should NOT have 260", mine.getTag(260));

      mine = new BibMarc();
      src = new BibMarc();

      src.setLeader("");
      src.addTag(
         BibMarc.createNewSubFieldTag(
            245,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "Snow White", "[videorecording]" }
         )
      );
      src.addTag(
         BibMarc.createNewSubFieldTag(
            260,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "New York, NY", "McGraw Hill", "1964" }
         )
      );

      assertFalse("should not be RDA", src.doesConformToRda());

      mine.setLeader("");
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            40,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "", "", "", "" }
         )
      );
      mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            260,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "Chicago, IL", "Scholastic", "1999" }
         )
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(336, ' ', ' ', new char[] {  },
            new String[] { "text", "rdacontent" })
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(337, ' ', ' ', new char[] {  },
            new String[] { "video", "rdamedia" })
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(338, ' ', ' ', new char[] {  },
            new String[] { "volume", "rdacarrier" })
      );

      assertTrue("should be RDA", mine.doesConformToRda());

      mine.moveAACR2Tags(src);
      assertFalse("should not be RDA", mine.doesConformToRda());

      assertEquals("leader", "", mine.getLeader());

      tag8 = (BibSubfieldTag) mine.getTag(40);
      assertNotNull("should have 040", tag8);
      sub = tag8.getSubfield('a');
      assertNotNull("should have 040_a", sub);
      assertEquals("", "", sub.getData());
      sub = tag8.getSubfield('c');
      assertNotNull("should have 040_c", sub);
      assertEquals("", "", sub.getData());
      sub = tag8.getSubfield('d');
      assertNotNull("should have 040_d", sub);
      assertEquals("", "", sub.getData());
      assertNull(tag8.getSubfieldData('e'));

      titleTag = mine.getMainTitleTag();
      assertEquals("", "[videorecording]", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

      List tagList = mine.getAllTags(260);
      assertEquals("should have one 260 tag", 1, tagList.size());

      tag8 = (BibSubfieldTag) tagList.get(0);
      List<Subfield> subfields = tag8.getAllSubfields();
      assertEquals("number of subfields for 260", 3, subfields.size());

      assertEquals('a', subfields.get(0).getCode());
      assertEquals("", "Chicago, IL", subfields.get(0).getData());
      assertEquals('b', subfields.get(1).getCode());
      assertEquals("", "Scholastic", subfields.get(1).getData());
      assertEquals('c', subfields.get(2).getCode());
      assertEquals("", "1999", subfields.get(2).getData());

      mine = new BibMarc();
      src = new BibMarc();

      src.setLeader("");
      src.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));

      assertFalse("should not be RDA", src.doesConformToRda());

      mine.setLeader("");
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            40,
            ' ',
            ' ',
            'e',
            ""
         )
      );
      mine.addTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', 'a', "Snow White"));

      mine.moveAACR2Tags(src);
      assertFalse("should not be RDA", mine.doesConformToRda());

      assertEquals("leader", "", mine.getLeader());

      tag8 = (BibSubfieldTag) mine.getTag(40);
      assertNull("should not have 040", tag8);

      titleTag = mine.getMainTitleTag();
      assertNull("should not have 245_h", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

      tag8 = (BibSubfieldTag) mine.getTag(260);
      assertNull("should not have 260", tag8);

      mine = new BibMarc();
      src = new BibMarc();

      src.setLeader("");
      src.addTag(
         BibMarc.createNewSubFieldTag(
            245,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "Snow White", "[videorecording]" }
         )
      );

      assertFalse("should not be RDA", src.doesConformToRda());

      mine.setLeader("");
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            40,
            ' ',
            ' ',
            'e',
            ""
         )
      );
      mine.addTag(
         BibMarc.createNewSubFieldTag(
            245,
            ' ',
            ' ',
            new char[] {  },
            new String[] { "Snow White", "" }
         )
      );

      mine.moveAACR2Tags(src);
      assertFalse("should not be RDA", mine.doesConformToRda());

      assertEquals("leader", "", mine.getLeader());

      tag8 = (BibSubfieldTag) mine.getTag(40);
      assertNull("should not have 040", tag8);

      titleTag = mine.getMainTitleTag();
      assertEquals("", "", titleTag.getSubfieldData('h'));
      assertEquals("title", "Snow White", titleTag.getSubfieldData('a'));

      tag8 = (BibSubfieldTag) mine.getTag(260);
      assertNull("should not have 260", tag8);
   }

   public void testExportValidateDirectory()
      throws Exception
   {
      final String TITLE = RandomHelper.getTitle();
      final String AUHTOR = RandomHelper.getDestinyName();

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', TITLE));
      marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', AUHTOR));

      byte[] marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);

      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 2, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      assertEquals(245, item.tagNumber);
      assertEquals(UnicodeToAnsel.convert(TITLE).length() + 5, item.size);
      assertEquals(0, item.offset);

      item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(1);
      assertEquals(100, item.tagNumber);
      assertEquals(UnicodeToAnsel.convert(AUHTOR).length() + 5, item.size);
      assertEquals(UnicodeToAnsel.convert(TITLE).length() + 5, item.offset);
   }

   public void testExportValidateFixedTag()
      throws Exception
   {
      final String FIXED_DATA_001 = "";
      final String FIXED_DATA_003 = "";
      final String FIXED_DATA_005 = "";
      final String FIXED_DATA_008 = "";
      final String EXPECTED_DATA_001 = FIXED_DATA_001; //no padding
      final String EXPECTED_DATA_003 = FIXED_DATA_003; //no padding
      final String EXPECTED_DATA_005 = StringHelper.leftJustify(FIXED_DATA_005,
            16, ' ') + '\u001e'; // data gets padded
      final String EXPECTED_DATA_008 = StringHelper.leftJustify(FIXED_DATA_008,
            40, ' ') + '\u001e'; // data gets padded

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      marc.addTag(marc.createFixedTag(1, FIXED_DATA_001));
      marc.addTag(marc.createFixedTag(3, FIXED_DATA_003));
      marc.addTag(marc.createFixedTag(5, FIXED_DATA_005));
      marc.addTag(marc.createFixedTag(8, FIXED_DATA_008));

      byte[] marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);
      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 4, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      String data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size);
      assertEquals(EXPECTED_DATA_001, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size);
      assertEquals(EXPECTED_DATA_003, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(2);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size);
      assertEquals(EXPECTED_DATA_005, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(3);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size);
      assertEquals(EXPECTED_DATA_008, data);
   }

   public void testConvertStringToCharacterEncoding()
      throws Exception
   {
      byte[] ba =
         BibMarc.convertToCharacterEncoding('a',
            "");
      assertEquals(1, ba.length);
      assertEquals((byte) 'A', ba[0]);

      ba = BibMarc.convertToCharacterEncoding('a',
            "");
      assertEquals(2, ba.length);
      assertEquals((byte) -60, ba[0]);
      assertEquals((byte) -79, ba[1]);

      ba = BibMarc.convertToCharacterEncoding('a',
            "");
      assertEquals(3, ba.length);
      assertEquals((byte) -32, ba[0]);
      assertEquals((byte) -68, ba[1]);
      assertEquals((byte) -128, ba[2]);

      ba = BibMarc.convertToCharacterEncoding(' ', "");
      assertEquals(1, ba.length);
      assertEquals((byte) 'A', ba[0]);

      ba = BibMarc.convertToCharacterEncoding(' ', "");
      assertEquals(1, ba.length);
      assertEquals((byte) '?', ba[0]);

      ba = BibMarc.convertToCharacterEncoding(' ', "");
      assertEquals(1, ba.length);
      assertEquals((byte) '?', ba[0]);
   }

   public void testExportValidateFixedTagTurkish()
      throws Exception
   {
      final String FIXED_DATA_001 = "";
      final String FIXED_DATA_003 = "";

      final String FIXED_DATA_005 = "";
      final byte[] bytes = new byte[18];
      for (int i = 0; i < bytes.length; i++)
      {
         bytes[i] = (byte) ' ';
      }
      bytes[0] = (byte) 'C';
      bytes[1] = (byte) -60;
      bytes[2] = (byte) -79;
      bytes[17] = (byte) '\u001e';

      final String FIXED_DATA_008 = "";
      final String EXPECTED_DATA_001 = FIXED_DATA_001; //no padding
      final String EXPECTED_DATA_003 = FIXED_DATA_003; //no padding
      final String EXPECTED_DATA_008 = StringHelper.leftJustify(FIXED_DATA_008,
            40, ' ') + '\u001e'; // data gets padded

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme('a');
      marc.addTag(marc.createFixedTag(1, FIXED_DATA_001));
      marc.addTag(marc.createFixedTag(3, FIXED_DATA_003));
      marc.addTag(marc.createFixedTag(5, FIXED_DATA_005));
      marc.addTag(marc.createFixedTag(8, FIXED_DATA_008));

      byte[] marcBytes = marc.getExportBytesTestOnly(99999);
      assertNotNull(marcBytes);
      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 4, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      String data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(EXPECTED_DATA_001, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(EXPECTED_DATA_003, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(2);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(18, item.size);
      assertEquals(bytes.length, data.getBytes("UTF-8").length);
      assertTrue(Arrays.equals(bytes, data.getBytes("UTF-8")));

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(3);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(EXPECTED_DATA_008, data);
   }

   public void testExportValidateNonFixedTagTurkish()
      throws Exception
   {
      final String FIELD_100_A = "Author, Fred\u011f";
      final String FIELD_100_D = "";
      final String FIELD_245_A = "Bogus Title";
      final byte[] bytes = new byte[18];
      for (int i = 0; i < bytes.length; i++)
      {
         bytes[i] = (byte) ' ';
      }

      final String EXPECTED_DATA_245 = "";
      final String EXPECTED_DATA_100 = "";

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme('a');
      marc.addTag(
         BibMarc.createNewSubFieldTag(
            100,
            ' ',
            ' ',
            new char[] {  },
            new String[] { FIELD_100_A, FIELD_100_D }
         )
      );
      marc.addTag(
         BibMarc.createNewSubFieldTag(
            245,
            ' ',
            ' ',
            'a',
            FIELD_245_A
         )
      );

      byte[] marcBytes = marc.getExportBytesTestOnly(99999);
      assertNotNull(marcBytes);
      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 2, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      String data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(EXPECTED_DATA_245, data);

      item = (MarcExportTestHelper.DirectoryEntry) dir.get(1);
      data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size, "UTF-8");
      assertEquals(EXPECTED_DATA_100, data);
   }

   public void testExportValidateTag()
      throws Exception
   {
      final String TITLE_SUB_A = "TITLE ";
      final String TITLE_SUB_B = "AUTHOR";

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
            "TITLE \u00DC");
      tag.addSubfield(new Subfield('b', "AUTHOR"));
      marc.addTag(tag);

      byte[] marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);

      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 1, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      final String EXPECTED_DATA = "";
      String data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size,
            "windows-1252");
      assertEquals(EXPECTED_DATA, data);
   }

   public void testExportInvalidMarcCharacterCausesWarning()
      throws Exception
   {
      final String TITLE_SUB_A = "TITLE ";

      /*
       * Export a record containing a turkish 'I with a dot on it, which does
       * not exist in latin 1.
       */
      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
            "TITLE \u0130");
      marc.addTag(tag);

      byte[] marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);
      assertFalse("no char problem", marc.isConversionWarning());

      /*
       * Now see if we detect another common error, which is fixed tag fields
       * that will export with invalid markup.
       */
      String exp = "D?EATH \u1130";
      marc.addTag(marc.createFixedTag(5, exp));
      marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);
      assertTrue("should be warning", marc.isConversionWarning());

      assertEquals(marcBytes[63], (byte) '?');
      assertEquals(marcBytes[69], (byte) '?');

      marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      tag = marc.createSubfieldTag(245, '1', '4', 'a', "TITLE \u1130");
      marc.addTag(tag);

      marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);
      assertTrue("should be warning", marc.isConversionWarning());

   }

   public void testValidateZMARC()
      throws Exception
   {
      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      marc.addTag(marc.createSubfieldTag(245, '1', '4', 'a', "THIS IS A BOOK"));
      marc.setMaterialType(2);

      assertTrue(marc.isValidZMARC(2));
      assertFalse(marc.isValidZMARC(17));
      assertTrue(marc.isValidZMARC(0));
   }

   /**
    * Exports data that includes a $b with null data.
    *
    */
   public void testExportNullSubfieldData()
      throws Exception
   {

      final String TITLE_SUB_A = "TITLE";

      BibMarc marc = new BibMarc();
      marc.setCharacterCodingScheme(' ');
      SubfieldTag tag = marc.createSubfieldTag(245, '1', '4', 'a',
            "TITLE");
      tag.addSubfield(new Subfield('b', null));
      marc.addTag(tag);

      byte[] marcBytes = marc.getExportBytes();
      assertNotNull(marcBytes);

      List dir = MarcExportTestHelper.getDirectoryEntries(marcBytes);
      assertEquals("Directory size", 1, dir.size());
      MarcExportTestHelper.DirectoryEntry item = (MarcExportTestHelper.DirectoryEntry)
         dir.get(0);
      final String EXPECTED_DATA = "";
      String data = new String(marcBytes,
            item.offset +
            Integer.parseInt(MarcExportTestHelper.getBaseAddressOfData(marcBytes)),
            item.size);
      assertEquals(EXPECTED_DATA, data);
   }
}
