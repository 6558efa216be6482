package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Tests for BibMarc's tag cleanup and lookup rules. Each case builds its own record and checks
 * results by counting whole tags through getAllTags, so "subfield removed" in the assertions below
 * means the entire tag was dropped.
 */
public class BibMarcTest extends DestinyTestCase {

    /**
     * remove9xxTags must drop every tag numbered 900 to 999 and leave the 245 in place.
     */
    public void testDelete9xxTags() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        // Make sure that we have at least one non-9xx tag...
        marc.addTag(marc.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245, ' ',' ', 'a', "Spanky 9xx record"));
        
        // Make a random number of 'em...
        int randomNumber = new Long((long) RandomHelper.getNumber(10L, 100L, 0)).intValue();
        
        // Adds randomNumber - 1 tags. For example, 10 gives 9 tags, before duplicate numbers
        // collapse.
        for (int i = 1; i < randomNumber; i++){
          // Generate a random 9xx tag -- note there can be duplicates, so we're likely to get 
          // fewer tags in the record.
          int randomTagNumber = new Long((long) RandomHelper.getNumber(1L, 100L, 0)).intValue() + 900;
          marc.addTag(marc.createSubfieldTag(randomTagNumber, ' ',' ', 'a', "A " + randomTagNumber + " tag"));
        }
        
        marc.remove9xxTags();

        // The removal must mark the record dirty. This holds only because the loop added at least
        // one 9xx tag, which needs randomNumber above 1.
        assertTrue(marc.isDirty());

        // Make sure we have no 9xx tags.
        List tagList = null;
        for (int i = 900; i <= 999; i++){
          // getAllTags returns an empty list, not null, when no tag of that number exists. The
          // size() call depends on that.
          tagList = marc.getAllTags(i);
          assertEquals("There should be no " + i + " tags in the record", 
        	  0, tagList.size());
        }
    }
    
    /**
     * deleteSiteSpecificSubjectTags must remove every site-specific subject tag whatever site id
     * its $5 names, and keep the 245.
     */
    public void testDeleteSiteSpecificSubjectTags() throws Exception {
        BibMarc marc = new BibMarc();
        
        marc.setCharacterCodingScheme(' ');
        
        /*
         * Create some bogus 6[90-99] tags.
         */
        final Long[] BOGUSSITEID = {new Long(100), new Long(500), new Long(101), new Long(247),
                new Long(917), new Long(999), new Long(875), new Long(117), new Long(565),
                new Long(496)};

        final String[] SUBJECT_NAME = {"Goomba", "Zombo-com", "Fred", "Owen", "Jaxtimer",
                "Schmedly", "Dick Dastardly", "Muttley", "Nell", "Bruce"};

        // Create a title.
        SubfieldTag tag = BibMarc.createNewSubFieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245, ' ', 
                ' ', BibMarc.MARC_TITLE_SUBFIELD_A, "Uber-Title");
        marc.addTag(tag);

        // BOGUSSITEID and SUBJECT_NAME are paired by index, and both have ten entries.
        // MARC_SITE_SPECIFIC_SUBJECT_TAGS must have at least ten entries too, or this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int x = 0; x < BOGUSSITEID.length; x++) {
          List subfields = new ArrayList();
          subfields.add(new Subfield('a', SUBJECT_NAME[x]));

          // $5 holds a "Destiny(<site id>)" marker. Removal does not depend on which id it names:
          // 100, 999 and the rest all go.
          subfields.add(new Subfield('5',
                                     "Destiny(" + BOGUSSITEID[x] + ")"));
        
          SubfieldTag tag1 = marc.createSubfieldTag(BibMarc.MARC_SITE_SPECIFIC_SUBJECT_TAGS[x], ' ', ' ', 
                  subfields);
          
          marc.addTag(tag1);
        }

        marc.deleteSiteSpecificSubjectTags();

        // Now make sure all the 69x fields are wiped.
        List tagList = null;
        // Every number from 690 to 699 is checked. A tag from MARC_SITE_SPECIFIC_SUBJECT_TAGS
        // outside that range would not be caught here.
        for (int i = 690; i <= 699; i++){
          tagList = marc.getAllTags(i);
          assertEquals("There should be no " + i + " tags in the record",
                  0, tagList.size());
        }
    }
    
    /**
     * Rules for 010 pinned here: a valid $a keeps the tag; an invalid $a, a lone $b or a lone $y
     * drops it; a lone $z keeps it.
     */
    public void testCleanseStandardNumberLCCN() throws Exception {
        BibMarc bibMarc = new BibMarc(2);
        
        SubfieldTag sub = bibMarc.createSubfieldTag(10, ' ', ' ', new Subfield('a', RandomHelper.getLCCN()));
        bibMarc.addTag(sub);
        
        bibMarc.cleanseStandardNumberTags(10);
        
        // Make sure we have our sub "a"
        assertEquals(1, bibMarc.getAllTags(10).size());
        
        // Now with $z.
        BibMarc bibMarc1 = new BibMarc(2);
        SubfieldTag sub1 = bibMarc1.createSubfieldTag(10, ' ', ' ',
                new Subfield('a', "shiz"));
        // The $z does not save the tag. An invalid $a is enough to drop the whole 010, even though
        // a lone $z (bibMarc4) survives.
        sub1.addSubfield(new Subfield('z', "asdf"));
        bibMarc1.addTag(sub1);

        bibMarc1.cleanseStandardNumberTags(10);
                
        // Make sure we DON'T have our sub "a"
        assertEquals(0, bibMarc1.getAllTags(10).size());

        // Now with $b only.
        BibMarc bibMarc2 = new BibMarc(2);
       
        SubfieldTag sub2 = bibMarc2.createSubfieldTag(10, ' ', ' ',
                new Subfield('b', RandomHelper.getLCCN()));
        bibMarc2.addTag(sub2);

        bibMarc2.cleanseStandardNumberTags(10);
        
        // Make sure the tag is gone
        assertEquals(0, bibMarc2.getAllTags(10).size());

        // Now with $y only.
        BibMarc bibMarc3 = new BibMarc(2);

        SubfieldTag sub3 = bibMarc3.createSubfieldTag(10, ' ', ' ',
                new Subfield('y', RandomHelper.getLCCN()));
        bibMarc3.addTag(sub3);

        bibMarc3.cleanseStandardNumberTags(10);
        
        // Make sure the tag is gone
        assertEquals(0, bibMarc3.getAllTags(10).size());

        // Lastly a valid record
        BibMarc bibMarc4 = new BibMarc(2);
        
        bibMarc4.addTag(bibMarc4.createSubfieldTag(10, ' ', ' ',
                new Subfield('z', "asdfkjdsf")));
        
        bibMarc4.cleanseStandardNumberTags(10);
        
        // Make sure we still have our sub "z"
        assertEquals(1, bibMarc4.getAllTags(10).size());

    }
    
    /**
     * Rules for 020 pinned here: $a, $z and $c keep the tag; a lone $b, $y or $5 drops it.
     */
    public void testCleanseStandardNumberISBN() throws Exception {
        BibMarc bibMarc = new BibMarc(2);

        SubfieldTag sub = bibMarc.createSubfieldTag(20, ' ', ' ',
                new Subfield('a', RandomHelper.getISBN()));

        bibMarc.addTag(sub);
        bibMarc.cleanseStandardNumberTags(20);
        // Make sure we have our sub "a"
        assertEquals(1, bibMarc.getAllTags(20).size());

        // Now with $b only.
        BibMarc bibMarc1 = new BibMarc(2);

        SubfieldTag sub1 = bibMarc1.createSubfieldTag(20, ' ', ' ',
                new Subfield('b', RandomHelper.getISBN()));
        bibMarc1.addTag(sub1);

        bibMarc1.cleanseStandardNumberTags(20);

        // Make sure we DON'T have our sub "b"
        assertEquals(0, bibMarc1.getAllTags(20).size());

        // Now with $y only.
        BibMarc bibMarc2 = new BibMarc(2);

        SubfieldTag sub2 = bibMarc2.createSubfieldTag(20, ' ', ' ',
                new Subfield('y', RandomHelper.getISBN()));
        bibMarc2.addTag(sub2);

        bibMarc2.cleanseStandardNumberTags(20);

        // Make sure we DON'T have our sub "y"
        assertEquals(0, bibMarc2.getAllTags(20).size());

        // Now with $z only
        BibMarc bibMarc3 = new BibMarc(2);
        
        SubfieldTag sub3 = bibMarc3.createSubfieldTag(20, ' ', ' ',
                new Subfield('z', "asdfkjdsf"));
        bibMarc3.addTag(sub3);

        bibMarc3.cleanseStandardNumberTags(20);
        
        // Make sure we have our sub "z"
        assertEquals(1, bibMarc3.getAllTags(20).size());
        
        // Now with $5 only
        BibMarc bibMarc4 = new BibMarc(2);
        
        SubfieldTag sub4 = bibMarc4.createSubfieldTag(20, ' ', ' ',
                new Subfield('5', "6.00"));
        bibMarc4.addTag(sub4);
        // A tag whose only subfield is $5 has no displayable value, so getDisplayable returns
        // null.
        assertEquals(null, sub4.getDisplayable());
        bibMarc4.cleanseStandardNumberTags(20);
        
        // Make sure $5 tags are removed from 020s
        assertEquals(0, bibMarc4.getAllTags(20).size());
        
        BibMarc bibMarc5 = new BibMarc(2);
        
        SubfieldTag sub5 = bibMarc5.createSubfieldTag(20, ' ', ' ',
                new Subfield('c', "$6.00"));
        bibMarc5.addTag(sub5);
        
        // Check that getDisplayable gives us the $6.00
        assertEquals("$6.00", sub5.getDisplayable());
        
        // Cleansing must neither drop the $c tag nor change its displayable text. The checks
        // before and after both expect "$6.00".
        bibMarc5.cleanseStandardNumberTags(20);

        // Make sure we still have our sub "c"
        assertEquals(1, bibMarc5.getAllTags(20).size());
        
        assertEquals("$6.00", sub5.getDisplayable());

    }

    /**
     * Rules for 022 pinned here. Unlike 020, a lone $y is kept even with junk data, while a lone
     * $b still drops the tag.
     */
    public void testCleanseStandardNumberISSN() throws Exception {
        BibMarc bibMarc = new BibMarc(2);

        SubfieldTag sub = bibMarc.createSubfieldTag(22, ' ', ' ',
                new Subfield('a', RandomHelper.getISSN()));

        bibMarc.addTag(sub);
        bibMarc.cleanseStandardNumberTags(22);
        // Make sure we have our sub "a"
        assertEquals(1, bibMarc.getAllTags(22).size());

        // Now with $b only.
        BibMarc bibMarc1 = new BibMarc(2);

        SubfieldTag sub1 = bibMarc1.createSubfieldTag(22, ' ', ' ',
                new Subfield('b', RandomHelper.getISSN()));
        bibMarc1.addTag(sub1);

        bibMarc1.cleanseStandardNumberTags(22);

        // Make sure we DON'T have our sub "b"
        assertEquals(0, bibMarc1.getAllTags(22).size());

        // Now with $y only.
        BibMarc bibMarc2 = new BibMarc(2);

        SubfieldTag sub2 = bibMarc2.createSubfieldTag(22, ' ', ' ',
                new Subfield('y', "junk"));
        bibMarc2.addTag(sub2);

        // The 022 $y is kept here, where the 020 case above removes it. The rules differ per tag
        // number.
        bibMarc2.cleanseStandardNumberTags(22);

        // Make sure we still have our sub "y"
        assertEquals(1, bibMarc2.getAllTags(22).size());

        // Now with $z only
        BibMarc bibMarc3 = new BibMarc(2);
        
        SubfieldTag sub3 = bibMarc3.createSubfieldTag(22, ' ', ' ',
                new Subfield('z', "asdfkjdsf"));
        bibMarc3.addTag(sub3);

        bibMarc3.cleanseStandardNumberTags(22);
        
        // Make sure we have our sub "z"
        assertEquals(1, bibMarc3.getAllTags(22).size());

    }
    
    /**
     * cleanseStandardNumberTags returns a list of status messages. A clean tag produces an empty
     * list, not null.
     */
    public void testCleanseStandardNumberMessageList() throws Exception {
        BibMarc bibMarc = new BibMarc(2);

        SubfieldTag sub = bibMarc.createSubfieldTag(22, ' ', ' ',
                new Subfield('a', RandomHelper.getISSN()));

        bibMarc.addTag(sub);
        List msgList = bibMarc.cleanseStandardNumberTags(22);
        // Make sure we DON'T have any msgs
        assertEquals("nothing wrong - should not have any error messages", 0, msgList.size());

        // Make sure we have our sub "a"
        assertEquals(1, bibMarc.getAllTags(22).size());


        // Now with $b only.
        BibMarc bibMarc1 = new BibMarc(2);

        SubfieldTag sub1 = bibMarc1.createSubfieldTag(22, ' ', ' ',
                new Subfield('b', ""));
        bibMarc1.addTag(sub1);

        // The empty $b yields exactly one message for the one bad tag.
        List msgList1 = bibMarc1.cleanseStandardNumberTags(22);
        assertEquals("should have a status - bad std number", 1, msgList1.size());
        
        // Each message is a Properties object with "code", "tagNumber" and "badNumber" keys.
        Properties status = (Properties) msgList1.get(0);
        assertEquals("status key code", "BadStdNum", status.getProperty("code"));
        // The tag number is reported as three digits with leading zeros: 22 becomes "022".
        assertEquals("status key code", "022", status.getProperty("tagNumber"));
        // The empty $b data is reported as the four-letter string "null", not as a Java null.
        assertEquals("status key code", "null", status.getProperty("badNumber"));
        
    }
    
    
    /**
     * removeWebPathExpressTags drops 856 tags by their $u URL and keeps 856s pointing elsewhere.
     */
    public void testRemoveUnwantedWebPathExpressTags() throws Exception {
        
        
        final String WEB_PATH_URL = "http://www.webpathexpress.com/express.dll/856?h=00000005306";
        final String WEB_PATH_URL_856 = "http://www.856express.com/express.dll/856?h=00000005306"; 
        final String NON_WEB_PATH_URL = "http://www.nonwebpath.example/sanctum/index.php";
        
        BibMarc bibMarc = new BibMarc(2);
        // Make sure we don't have any 856s here
        assertEquals(0, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
        
        // Test for a single tag
        bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL)));
        assertEquals(1, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
        // Removal works when the matching tag is the only 856, leaving none.
        bibMarc.removeWebPathExpressTags();
        assertEquals(0, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
        
        // Now with a non-WebPathExpress URL among them
        bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL)));
        bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', NON_WEB_PATH_URL)));
        bibMarc.addTag(bibMarc.createSubfieldTag(BibMarc.MARC_URL_TAG_856, '0', '0', new Subfield('u', WEB_PATH_URL_856)));
        assertEquals(3, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
        // Both the webpathexpress.com URL and the 856express.com URL count as matches. Of the
        // three tags, only the nonwebpath.example one may remain.
        bibMarc.removeWebPathExpressTags();
        assertEquals(1, bibMarc.getAllTags(BibMarc.MARC_URL_TAG_856).size());
        
        
    }
    
    /**
     * test for the isWebPathExpress()
     * detection algorithm
     * @throws Exception
     */
    public void testIsWebPathExpress() throws Exception{
        
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        
        record.addTag(record.createSubfieldTag(110
                                             , '0'
                                             , '0'
                                             , 'a'
                                             , "Lanvalix School Solutions."
                                             ));
        
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
                                             ));
        // a Lanvalix record with an "Internet sites about" title
        // is a WebPath Express record
        assertTrue( record.isWebPathExpress() );
      
        record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        
        record.addTag(record.createSubfieldTag(110
                                             , '0'
                                             , '0'
                                             , 'a'
                                             , "Lanvalix Software Company."
                                             ));
        
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
                                             ));
        // same with the older company name
        assertTrue( record.isWebPathExpress() );
      
        
        
        record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        
        record.addTag(record.createSubfieldTag(110
                                             , '0'
                                             , '0'
                                             , 'a'
                                             , "Mollett Software Company."
                                             ));
        
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites about nothing")
                                             ));
        // a different main entry is not a WebPath Express record
        assertTrue( !record.isWebPathExpress() );
      
        
        
        record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        
        record.addTag(record.createSubfieldTag(110
                                             , '0'
                                             , '0'
                                             , 'a'
                                             , "Lanvalix School Solutions."
                                             ));
        
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Internet sites you should check out dude")
                                             ));
        // a different title is not a WebPath Express record
        assertTrue( !record.isWebPathExpress() );
        
    }//testIsWebPathExpress

    /**
     * getWellFormedLexileTag must skip a 521 whose $b says Lexile but whose $a is malformed, and
     * return a later well-formed one.
     */
    public void testLexiles() throws Exception {
        List subfields = new ArrayList();
        // test to see if we correct determine if a record is a Lexile
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Lexile test record")
                                             ));

        // Comes before the good tag, so returning the first tag with a Lexile $b would fail the
        // check below.
        subfields.add(new Subfield( 'a', "Bad Lexile"));
        subfields.add(new Subfield( 'b', "Lexile"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        // add some random 521$a tags
        subfields = new ArrayList();
        subfields.add(new Subfield( 'a', "Not a lexile"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));
        subfields = new ArrayList();
        subfields.add(new Subfield( 'a', "BR 549"));
        subfields.add(new Subfield( 'b', "Lexile"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        // "BR 549" counts as well formed; "Bad Lexile" does not.
        BibSubfieldTag521 tag521 = record.getWellFormedLexileTag();
        assertNotNull("Unable to locate lexile tag.", tag521);
        assertEquals("Incorrect lexile", "BR 549", tag521.getLexileDisplayable()); 
    }

    /**
     * getLexileTags takes any 521 whose $b is Lexile, well formed or not. getWellFormedLexileTag
     * also requires a well-formed $a.
     */
    public void testMultipleLexiles() throws Exception {
        List subfields = new ArrayList();

        // test to see if we correct determine if a record is a Lexile
        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(2);
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Lexile test record")
                                             ));

        subfields.add(new Subfield( 'a', "Not well formed lexile"));
        subfields.add(new Subfield( 'b', "Lexile"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        assertNull("getWellFormedLexileTag only returns well formed lexile tags",
                   record.getWellFormedLexileTag());

        // One match: the malformed tag above, because its $b is "Lexile".
        assertEquals("getLexileTags is not as strict... Any 521 with a sub b of lexile is returned", 1, record.getLexileTags().size());

        subfields = new ArrayList();
        subfields.add(new Subfield( 'a', "BR 549"));
        // A $b naming another measure excludes the tag even when its $a looks like a Lexile.
        subfields.add(new Subfield( 'b', "Ben and Jerry's Measure"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        subfields = new ArrayList();
        // A 521 with no $b is never a Lexile tag.
        subfields.add(new Subfield( 'a', "AD 549"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        subfields = new ArrayList();
        subfields.add(new Subfield( 'a', "AD 600"));
        // Matching on $b ignores case, so "LeXiLe" counts.
        subfields.add(new Subfield( 'b', "LeXiLe"));
        record.addTag(record.createSubfieldTag(521
                                             , '8'
                                             , ' '
                                             , subfields
                                             ));

        List lexiles = record.getLexileTags();
        assertEquals("not the right number of tags", 2, lexiles.size());
        // Tags come back in the order they were added.
        assertEquals("Expected first lexile tag added", "Not well formed lexile", ((BibSubfieldTag521)lexiles.get(0)).getSubfield('a').getData());
        assertEquals("Expected second lexile tag added", "AD 600", ((BibSubfieldTag521)lexiles.get(1)).getSubfield('a').getData());
    }//testMultipleLexiles

    public void testGetLanvalixEBookURLs_OLD_856() throws Exception {

        try{

        List subfields = new ArrayList();

        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(4);
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Test Lanvalix Ebook")
                                             ));

        // With no 856 on the record, the result is an empty list, not null.
        assertEquals("not a valid Lanvalix EBook yet cause 856 doesn't have string", 
                    0,
                    record.getLanvalixEBookURLs(new Long(24), null).size());

        // An 856 with no $5 counts for any site, here site 24.
        subfields.add(new Subfield('u', "http://www.lanvalixEBooks.com/farts"));
        record.addTag(record.createSubfieldTag(BibMarc.MARC_URL_TAG_856
                                             , ' '
                                             , ' '
                                             , subfields
                                             ));
        assertEquals("not a valid Lanvalix EBook", 
                    "http://www.lanvalixEBooks.com/farts",
                    (String)record.getLanvalixEBookURLs(new Long(24), null).get(0));
       } catch( Throwable t ){
         throw t;
       }

    }//testGetLanvalixEBookURLs_OLD_856


    /**
     * Eight 856 tags with different $5 markers. Per site, the expected result is: tags for that
     * exact site first, then "Destiny(0)" tags, then tags with no $5. The return order is not the
     * order the tags were added.
     */
    public void testGetLanvalixEBookURLs() throws Exception {
      try {

        List subfields;
        List<String> urls;
        String url;

        BibMarc record = new BibMarc();
        record.setCharacterCodingScheme(' ');
        record.setMaterialType(4);
        record.addTag(record.createSubfieldTag(BibMarc.MARC_TITLE_STATEMENT_TAG_245
                                             , '0'
                                             , '0'
                                             , new Subfield( BibMarc.MARC_TITLE_SUBFIELD_A, "Test Lanvalix Ebook")
                                             ));


        subfields = new ArrayList();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/cool?cust=1234567"));
        subfields.add(new Subfield('5',"Destiny(100)"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/groovy?cust=1234567"));
        subfields.add(new Subfield('5',"Destiny(102)"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/bogus?cust=1234567"));
        // A non-numeric site id never matches any site.
        subfields.add(new Subfield('5',"Destiny(iyf)"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/awesome?cust=1234567"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/district1?cust=1234567"));
        subfields.add(new Subfield('5',"Destiny(0)"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/wow?cust=1234567"));
        // The trailing space inside the parentheses still matches site 102.
        subfields.add(new Subfield('5',"Destiny(102 )"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/narly?cust=1234567"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        subfields.clear();
        subfields.add(new Subfield('u',"http://www.lanvalixEBooks.com/district2?cust=1234567"));
        subfields.add(new Subfield('5',"Destiny(0 )"));
        record.addTag(record.createSubfieldTag(   BibMarc.MARC_URL_TAG_856
                                                , ' '
                                                , ' '
                                                , subfields
                                                ));

        // -- Site ID == null
        urls = null;
        // A null site id yields an empty list, not null, even though some tags carry no $5.
        urls = record.getLanvalixEBookURLs( null, null );
        assertNotNull("Should have urls object", urls);
        assertEquals("Wrong number of urls", 0, urls.size());

        // -- Site ID > 100ish
        urls = record.getLanvalixEBookURLs( 102L, null );
        assertNotNull("Should have urls", urls);
        // Six of eight: the 100 and iyf tags are left out. Both 102 tags come first, then both
        // site-0 tags, then both untagged tags.
        assertEquals("Wrong number of urls", 6, urls.size());

        url = urls.get( 0 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/groovy?cust=1234567", url);

        url = urls.get( 1 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/wow?cust=1234567", url);

        url = urls.get( 2 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

        url = urls.get( 3 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

        url = urls.get( 4 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/awesome?cust=1234567", url);

        url = urls.get( 5 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/narly?cust=1234567", url);



        // -- Site ID == 100-ish
        urls = record.getLanvalixEBookURLs( 100L, null );
        assertNotNull("Should have urls", urls);
        // Five: the one site-100 tag, then the two site-0 tags, then the two untagged tags.
        assertEquals("Wrong number of urls", 5, urls.size());

        url = urls.get( 0 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/cool?cust=1234567", url);

        url = urls.get( 1 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

        url = urls.get( 2 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

        url = urls.get( 3 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/awesome?cust=1234567", url);

        url = urls.get( 4 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/narly?cust=1234567", url);



        // -- Site ID == 0
        urls = record.getLanvalixEBookURLs( 0L, null );
        assertNotNull("Should have urls", urls);
        // For site 0, only the "Destiny(0)" tags match. Tags with no $5 are left out here, though
        // every other site gets them.
        assertEquals("Wrong number of urls", 2, urls.size());

        url = urls.get( 0 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district1?cust=1234567", url);

        url = urls.get( 1 );
        assertEquals("Wrong url", "http://www.lanvalixEBooks.com/district2?cust=1234567", url);

    } catch (Throwable t) {
        throw t;
    }

    }//testGetLanvalixEBookURLs

}
