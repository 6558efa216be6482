package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;

public class BibMarcTest extends DestinyTestCase
{
    public void testIsDirty() throws Exception
    {
        try
        {
            BibMarc marc = new BibMarc();
            // Every constructor, including one parsing a leader-only XML record, must leave the
            // flag clear.
            assertTrue("New marc should be clean", !marc.isDirty());

            marc = new BibMarc(2);
            assertTrue("New marc should be clean", !marc.isDirty());

            marc = new BibMarc(BibType.Type.BOOK);
            assertTrue("New marc should be clean", !marc.isDirty());

            String marcData = "<marc leader=\"01267nam  2200349 a 4500\"></marc>";
            marc = new BibMarc(marcData);
            assertTrue("New marc should be clean", !marc.isDirty());

            // this should add a tag and set the dirty flag
            SubfieldTag tagLccn = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "12-1234"));
            marc.addTag(tagLccn);
            assertTrue("addTag", marc.isDirty());

            // all the boring setter stuff
            marc.setDirty(false);
            assertTrue("setDirty", !marc.isDirty());

            marc.addEditSubfieldTag(10, new Character(' '), new Character(' '), 'a', "12-1234");
            assertTrue("addEditSubfieldTag", marc.isDirty());
            marc.setDirty(false);
            
            marc.build008Tag();
            assertTrue("build008Tag", marc.isDirty());
            marc.setDirty(false);
            
            marc.build008Tag(false);
            assertTrue("build008Tag", marc.isDirty());
            marc.setDirty(false);
            
            marc.cleanse();
            assertTrue("cleans", marc.isDirty());
            marc.setDirty(false);
            
            marc.createOrUpdate005();
            assertTrue("createOrUpdate005", marc.isDirty());
            marc.setDirty(false);

            // Each new 005 timestamp sets the flag again, even right after an earlier update.
            marc.createOrUpdate005(TimestampHelper.getNow());
            assertTrue("createOrUpdate005", marc.isDirty());
            marc.setDirty(false);
            
            
            marc.createOrUpdate005(TimestampHelper.getNow());
            assertTrue("createOrUpdate005", marc.isDirty());
            marc.setDirty(false);
            
            marc.deleteTag(10);
            assertTrue("deleteTag", marc.isDirty());

            FixedTag tag1 = marc.createFixedTag(1, "ABC");
            marc.addTag(tag1);
            marc.setDirty(false);
            
            marc.deleteTag(marc.getTag(1));
            assertTrue("deleteTag", marc.isDirty());
            // 001 is re-added before each delete variant so every call has a tag to remove; its
            // tagID is read only after addTag.
            tag1 = marc.createFixedTag(1, "ABC");
            marc.addTag(tag1);
            marc.setDirty(false);

            marc.deleteTagByID(marc.getTag(1).tagID);
            assertTrue("deleteTagByID", marc.isDirty());
            marc.setDirty(false);

            // An empty tag-number list is still expected to set the flag.
            marc.deleteTags(new int[]{});
            assertTrue("deleteTags", marc.isDirty());
            marc.setDirty(false);

            // Merging an empty record is still expected to set the flag.
            marc.mergeDeDupLocalTags(new BibMarc());
            assertTrue("mergededupLocalTags", marc.isDirty());
            marc.setDirty(false);

            marc.mergeTemplate(new BibMarc(), false);
            assertTrue("mergeTemplate", marc.isDirty());
            marc.setDirty(false);

            marc.punctuate();
            assertTrue("punctuate", marc.isDirty());
            marc.setDirty(false);

            marc.setLeader("00000nam a         4500 ");
            assertTrue("setLeader", marc.isDirty());
            marc.setDirty(false);

            marc.setMaterialType(1);
            assertTrue("setMaterialType", marc.isDirty());
            marc.setDirty(false);

            // checking behavior only
            marc.getExpectedLeader6Char();
            assertTrue("getExpectedLeader6Char", !marc.isDirty());
            marc.setDirty(false);

            marc.setCharacterCodingScheme('a');
            assertTrue("setCharacterCodingScheme", marc.isDirty());

            // lots of moving stuff around
            BibMarc tempMarc = new BibMarc(2);
            // tempMarc is the source record for the three move calls and holds a 010.
            tempMarc.addTag(marc.createSubfieldTag(10, ' ', ' ', 'a', "12-1234"));
            // The flag is still set from setCharacterCodingScheme, and adding to tempMarc does not
            // touch marc's flag.
            marc.setDirty(false);
            marc.moveStandardNumbersIfNoneExist(tempMarc);
            assertTrue("moveStandardNumbersIfNoneExist", marc.isDirty());
            marc.setDirty(false);

            marc.moveRDATags(tempMarc);
            assertTrue("moveRDATags", marc.isDirty());
            marc.setDirty(false);

            marc.moveAACR2Tags(tempMarc);
            assertTrue("moveAACR2Tags", marc.isDirty());
            marc.setDirty(false);

            // checks
            marc.isWebPathExpress();
            assertTrue("isWebPathExpress", !marc.isDirty());
            marc.setDirty(false);
            
            // Creating a tag without adding it must never dirty the record.
            marc.createFixedTag(6);
            assertTrue("createFixedTag", !marc.isDirty());
            marc.setDirty(false);
            
            marc.createFixedTag(6, "Something");
            assertTrue("createFixedTag", !marc.isDirty());
            marc.setDirty(false);
            
            marc.getLexileTags();
            assertTrue("getLexileTags", !marc.isDirty());
            marc.setDirty(false);

            marc.deleteSiteSpecificSubjectTags();
            assertTrue("deleteSiteSpecificSubjectTags", marc.isDirty());

            ArrayList subfields = new ArrayList();
            subfields.add(new Subfield('a', "Destiny Material Type"));
            subfields.add(new Subfield('b', "HD DVD"));
            marc.addTag(marc.createSubfieldTag(926, ' ', ' ', subfields));
            // The flag is only reset here after deleteSiteSpecificSubjectTags; the 926 with $a
            // "Destiny Material Type" gives deleteAllBibSubTypeTags something to remove.
            marc.setDirty(false);

            marc.deleteAllBibSubTypeTags();
            assertTrue("deleteAllBibSubTypeTags", marc.isDirty());
            marc.setDirty(false);

            marc.setBibSubType("Fred");
            assertTrue("setBibSubType", marc.isDirty());
            
            marc.deleteAllBibSubTypeTags();
            marc.setDirty(false);
            marc.deleteAllBibSubTypeTags();
            // Deleting when no subtype tag is left must not dirty the record, unlike deleteTags
            // with an empty array.
            assertFalse("deleteAllBibSubTypeTags", marc.isDirty());
            
            // 856 fixes
            subfields.clear();
            subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool"));
            subfields.add(new Subfield('5', "Destiny(100)"));
            marc.addTag(marc.createSubfieldTag(856, ' ', ' ', subfields));
            marc.setDirty(false);
            // This 856 already holds $5 "Destiny(100)", with the same 100 as the 100L argument,
            // and its URL has no cust parameter; no change is expected.
            marc.fixLanvalixEBook856Tags("1206579", 100L);
            assertFalse("fixLanvalixEBook856Tags when nothing to fix", marc.isDirty());
            
            subfields.clear();
            subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/cool?cust=1206579"));
            marc.addTag(marc.createSubfieldTag(856, ' ', ' ', subfields));
            marc.setDirty(false);
            // This URL carries cust=1206579, the same value as the first argument, and the tag has
            // no $5; a change is expected.
            marc.fixLanvalixEBook856Tags("1206579", 100L);
            assertTrue("fixFollettEBook856Tags", marc.isDirty());
            
            // renumberLocal600TagsTo690
            marc.addTag(BibMarc.createNewSubFieldTag(600, '1', '2', new Subfield[]{new Subfield('a', "Subject"), new Subfield('b', "More Data"), new Subfield('5', "Destiny(101)")}));
            marc.addTag(BibMarc.createNewSubFieldTag(690, '1', '2', new Subfield[]{new Subfield('a', "Subject"), new Subfield('b', "More Data"), new Subfield('5', "Destiny(101)")}));
            marc.setDirty(false);            
            marc.renumberLocal600TagsTo690();
            assertTrue(marc.isDirty());
            marc.setDirty(false);
            
            

            // getDeclaredMethods counts every method declared in BibMarc itself, private, static
            // and compiler-generated ones such as lambda bodies included, but not inherited ones.
            // Any added or removed method fails this check until the dirty-flag cases above are
            // reviewed and 129 is updated.
            assertEquals("New method detected this test may be affected.  DO NOT JUST CHANGE THIS NUMBER!!!!  If your code change is in a new function that should be setting isDirty, then update this test with another case - DONT BLINDLY CHANGE THE NUMBER!!!", 129, BibMarc.class.getDeclaredMethods().length);
        }
        catch (Throwable e)
        {
            // Rethrown unchanged; since the try body only throws Exception, Java's precise rethrow
            // lets this compile under throws Exception.
            throw e;
        }
    }

    public void testNoHeadingWhenSubfieldAMissing() throws Exception
    {
        BibMarc bibMarc = new BibMarc();
        bibMarc.setCharacterCodingScheme(' ');
        SubfieldTag tag = bibMarc.createSubfieldTag(245, ' ', ' ', new Subfield('x', "lksajdflkasjdf"));
        List theList = tag.getHeadingDisplayable();
        // With no $a, both the display and sort-key lists are empty instead of being built from
        // the other subfields.
        assertEquals("Should not be building a displayable heading when no subfile a", 0, theList.size());
        theList = tag.getHeadingSortKey();
        assertEquals("Should not be building a heading key when no subfile a", 0, theList.size());
    }


    public void test600RemovesJuvenileLiteratureInSubfieldV() throws Exception
    {
     // try likct all 600'S wanna be tags to see if they care about Juv Liter in srubfeild V
        int[] tags = new int[]{600, 610, 611, 630, 650, 651, 655, 657, 690};
        Subfield subFieldWithout,subFieldWithPeriod,subfieldA,subfieldB;
        BibMarc marc = new BibMarc(2);
        subfieldA = new Subfield('a',"Don't Kill Juvenile LiteratUre Me");
        subfieldB =new Subfield('v',"Juvenile LiteratUre.");
        subFieldWithout = new Subfield('v',"Shiznit Weed");
        subFieldWithPeriod = new Subfield('v',"Shiznit Weed 1 Juvenile LiteratUre Shiznit Weed 2");


        for (int pos = 0; pos < tags.length; pos++)
        {
            SubfieldTag tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subfieldB);
            // A $v that is only the phrase plus a period is dropped whole, with no " -- "
            // separator, while the same phrase inside $a is kept.
            assertEquals("Tag stays the same", "Don't Kill Juvenile LiteratUre Me", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag stays the same", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me",9999), tag.getHeadingSortKey().get(0));

            tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subFieldWithout);
            // Any other $v text is appended with " -- " in the display form but only a space in
            // the text given to the sort key.
            assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile LiteratUre Me -- Shiznit Weed", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me Shiznit Weed",9999), tag.getHeadingSortKey().get(0));

            tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subFieldWithPeriod);
            // Worked example: removing "Juvenile LiteratUre" from "Shiznit Weed 1 Juvenile
            // LiteratUre Shiznit Weed 2" leaves the spaces on both sides, so the expected text has
            // two spaces before "Shiznit Weed 2". The mixed case shows the match ignores case.
            assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile LiteratUre Me -- Shiznit Weed 1  Shiznit Weed 2", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile LiteratUre Me Shiznit Weed 1  Shiznit Weed 2",9999), tag.getHeadingSortKey().get(0));
        }
    }
    
    public void test600RemovesJuvenileFictionInSubfieldV() throws Exception
    {
     // try likct all 600'S wanna be tags to see if they care about Juv Fiction in srubfeild V
        int[] tags = new int[]{600, 610, 611, 630, 650, 651, 655, 657, 690};
        Subfield subFieldWithout,subFieldWithPeriod,subfieldA,subfieldB;
        BibMarc marc = new BibMarc(2);
        subfieldA = new Subfield('a',"Don't Kill Juvenile FiCtIon Me");
        subfieldB =new Subfield('v',"Juvenile FiCtIon.");
        subFieldWithout = new Subfield('v',"Shiznit Weed");
        subFieldWithPeriod = new Subfield('v',"Shiznit Weed 1 Juvenile FiCtIon Shiznit Weed 2");


        for (int pos = 0; pos < tags.length; pos++)
        {
            SubfieldTag tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subfieldB);
            assertEquals("Tag stays the same", "Don't Kill Juvenile FiCtIon Me", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag stays the same", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me",9999), tag.getHeadingSortKey().get(0));

            tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subFieldWithout);
            assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile FiCtIon Me -- Shiznit Weed", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me Shiznit Weed",9999), tag.getHeadingSortKey().get(0));

            tag = marc.createSubfieldTag(tags[pos], ' ', ' ', subfieldA);
            tag.addSubfield(subFieldWithPeriod);
            assertEquals("Tag does not include the JV in subfield V", "Don't Kill Juvenile FiCtIon Me -- Shiznit Weed 1  Shiznit Weed 2", tag.getHeadingDisplayable().get(0));
            assertEquals("Tag does not include the JV in subfield V", StringHelper.makeSortKey("Don't Kill Juvenile FiCtIon Me Shiznit Weed 1  Shiznit Weed 2",9999), tag.getHeadingSortKey().get(0));
        }
    }


     public void testTitleNonFileingSortKey() throws Exception
     {
         String data = " The Dog . ";
         int[] tags = new int[]{130, 222, 240, 245, 730, 740, 630, 440, 830};
         BibMarc bibMarc = new BibMarc();
         bibMarc.setCharacterCodingScheme(' ');
         for (int pos = 0; pos < tags.length; pos++)
         {
             // Both indicators are '4' so the skip count applies whichever indicator the tag
             // reads. Worked example: skipping 4 characters of " The Dog . " leaves " Dog . ", and
             // trimming plus dropping the trailing period gives "DOG".
             SubfieldTag tag = bibMarc.createSubfieldTag(tags[pos], '4', '4', new Subfield('a', " The Dog . "));
             List values = tag.getHeadingSortKey();
             assertEquals("Incorrect number of displable string returned", 1, values.size());
             assertEquals("Displayable tag build incorrectly for " + tag.getTagNumber(), "Dog".toUpperCase(), values.get(0));
         }

         // these should not get a non filing correction
         int[] tags1 = new int[]{100,110,111,700,710,711,246,247, 600,610,611,650, 651, 655,657, 658, 690, 691, 699, 400, 410, 411, 490, 800, 810, 811};
         BibMarc bibMarc1 = new BibMarc();
         bibMarc1.setCharacterCodingScheme(' ');
         for (int pos = 0; pos < tags1.length; pos++)
         {
             SubfieldTag tag = bibMarc1.createSubfieldTag(tags1[pos], '4', '4', new Subfield('a'," The Dog . "));
             List values = tag.getHeadingSortKey();
             assertEquals("Incurrect number of displable string returned for tag " + tag.getTagNumber(), 1, values.size());
             // With no nonfiling skip, only the outer spaces and the trailing " ." go and the text
             // is upper-cased, giving "THE DOG".
             assertEquals("Displayable tag build incorrectly for " + tag.getTagNumber(), "The Dog".toUpperCase(), values.get(0));
         }
     }

     public void testBadSubfield() throws Exception
     {
         BibMarc marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         SubfieldTag tag = marc.createSubfieldTag(245, '1', '4');
         tag.addSubfield(new Subfield('&', "Ed"));
         marc.addTag(tag);

         tag = marc.createSubfieldTag(300, '1', '4');
         tag.addSubfield(new Subfield('a', "Ed"));
         marc.addTag(tag);

         byte[] data = marc.getExportBytes();

         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         // Exporting and reloading a record whose 245 has only the subfield code '&' is expected
         // to return 2, the no-title code.
         assertEquals("Expected code for no title", 2, marc.initialize(data));

         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         tag = marc.createSubfieldTag(245, '1', '4');
         // The same result is expected when the subfield code is a control character.
         tag.addSubfield(new Subfield((char)30, "Ed"));
         marc.addTag(tag);

         tag = marc.createSubfieldTag(300, '1', '4');
         tag.addSubfield(new Subfield('a', "Ed"));
         marc.addTag(tag);

         data = marc.getExportBytes();

         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         assertEquals("We should NOT have an empty tag", 2, marc.initialize(data));
     }

     public void testGetARRCReadingProgramTags() throws Exception
     {
         SubfieldTag tag;

         // simple here
         BibMarc marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "ACCELERATED READER", "PQ", "12.3", "2.1", "SSN"));

         List tags = marc.getARRCReadingProgramTags();
         assertEquals("Should return 1 good 526 tag", 1, tags.size());

         // Some good, some bad - make sure we get the good!
         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "AR", "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "RC", "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS!", "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS", "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "READING COUNTS", null, null, null, null));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "Reading Count", "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "", "PQ", null, "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', null, "PQ", "12.3", null, "SSN"));

         tags = marc.getARRCReadingProgramTags();
         // Four of these eight 526 tags are expected back; the set covers short names, near
         // misses, blank and null program names and missing subfields.
         assertEquals("Returned wrong number of good 526 tags", 4, tags.size());

         // case
         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
         // Program-name matching ignores case, so "ar" counts.
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "AR".toLowerCase(), "PQ", "12.3", "2.1", "SSN"));
         marc.addTag(BibSubfieldTag526Test.createNew526(marc, '0', "RC".toUpperCase(), "PQ", "12.3", "2.1", "SSN"));

         tags = marc.getARRCReadingProgramTags();
         assertEquals("Returned wrong number of good 526 tags", 2, tags.size());

         // make sure we pick up all the subfields
         marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         tag = BibSubfieldTag526Test.createNew526(marc, '0', "AR".toLowerCase(), "pq", "12.3", "2.1", "SSN");
         tag.addSubfield(new Subfield('q', "sub_q"));
         tag.addSubfield(new Subfield('r', "sub_r"));
         tag.addSubfield(new Subfield('i', "sub_i"));
         marc.addTag(tag);

         tags = marc.getARRCReadingProgramTags();
         assertEquals("Returned wrong number of good 526 tags", 1, tags.size());
         tag = (SubfieldTag)tags.get(0);
         // Worked number: five subfields from the helper (a, b, c, d, 5) plus q, r and i make 8,
         // so none is dropped from the returned tag.
         assertEquals("Bad count of subfields", 8, tag.getAllSubfields().size());
         assertEquals("Bad value for subfield a ", "AR".toLowerCase(), tag.getSubfield('a').getData());
         assertEquals("Bad value for subfield b ", "pq", tag.getSubfield('b').getData());
         assertEquals("Bad value for subfield c ", "12.3", tag.getSubfield('c').getData());
         assertEquals("Bad value for subfield d ", "2.1", tag.getSubfield('d').getData());
         assertEquals("Bad value for subfield 5 ", "SSN", tag.getSubfield('5').getData());
         assertEquals("Bad value for subfield Q ", "sub_q", tag.getSubfield('q').getData());
         assertEquals("Bad value for subfield r ", "sub_r", tag.getSubfield('r').getData());
         assertEquals("Bad value for subfield i ", "sub_i", tag.getSubfield('i').getData());
     }

     public void testCreatingAMarcWithAn856Uses856Tag() throws Exception
     {
         BibMarc marc = new BibMarc();

         // createSubfieldTag must return the 856 subclass whether the tag is built from a number
         // or from tag XML.
         SubfieldTag tag = marc.createSubfieldTag(856, ' ', ' ');
         assertTrue("Incorrect class returned for 856 tag", tag instanceof BibSubfieldTag856);


         StringBuffer marcString = new StringBuffer();
         marcString.append("<tag number=\"856\" indicator1=\" \" indicator2=\" \" tagID=\"5\">");
         marcString.append("<subfield code=\"a\">RC</subfield>");
         marcString.append("</tag>");

         SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
         assertTrue("Incorrect class returned for XML 856 tag", tag4 instanceof BibSubfieldTag856);
     }

     public void testARRCReadingProgramTagsUpdateIndicator1() throws Exception
     {
         // indicator 1 of a returned reading program tag should be a space
         BibMarc marc = new BibMarc();
         marc.setCharacterCodingScheme(' ');
         marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', RandomHelper.getTitle())));
         SubfieldTag tag1 = BibSubfieldTag526Test.createNew526(marc, '0', "AR", "pq", "12.3", "2.1", "SSN");
         tag1.setFirstIndicator('4');
         marc.addTag(tag1);

         List tags = marc.getARRCReadingProgramTags();
         assertEquals("Returned wrong number of good 526 tags", 1, tags.size());
         tag1 = (SubfieldTag)tags.get(0);
         assertEquals("Bad value for tag number", 526, tag1.getTagNumber());
         assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());
         // The tag held by the record was changed as well, so getARRCReadingProgramTags edits the
         // record and not only the returned list.
         tag1 = (SubfieldTag)marc.getTag(526);
         assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());

         // indicator 1 values 0 and 8 are kept, others become a space
         tag1 = BibSubfieldTag526Test.createNew526(marc, '0', "AR", "pq", "15.4", "2.3", "SSN");
         assertEquals("Bad value for indicator 1", '0', tag1.getFirstIndicator());
         tag1 = BibSubfieldTag526Test.createNew526(marc, '8', "AR", "pq", "15.4", "2.3", "SSN");
         assertEquals("Bad value for indicator 1", '8', tag1.getFirstIndicator());
         tag1 = BibSubfieldTag526Test.createNew526(marc, '5', "AR", "pq", "15.4", "2.3", "SSN");
         assertEquals("Bad value for indicator 1", ' ', tag1.getFirstIndicator());

         
     }

    }
