package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;

public class BibMarcTest
extends DestinyTestCase
{
    /**
     * Convenience method to create a dummy BibMarc to use to call the Punctuation methods on the specified tag.
     * The punctuated tag is returned by the method.
     */
    private Tag gimmePunctuatedTag(Tag originalTag)
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        // Injected bogus tags won't have had their punctuation set, so we have
        // to actually punctuate the fields
        marc.addTag(originalTag);
        marc.punctuate();

        int tagNumber = originalTag.getTagNumber();

        Tag result = marc.getTag(tagNumber);
        return result;
    }

    public void testWrongSizeRecord() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        String marcString = "";

        assertEquals(1,marc.initialize(marcString.getBytes("UTF-8")));
    }



    /**
     * Test method for testing the construction of a marc record.
     *
     */
    public void testConstructMarc()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        assertEquals("The BibMarc size should have been empty",0L,marc.size());
        assertEquals("The material type should be book",2,marc.getMaterialType());
        marc = new BibMarc(7);
        assertEquals("The BibMarc size should have been empty",0L,marc.size());
        assertEquals("The material type should be kit",7,marc.getMaterialType());
    }



    /**
     * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.getDefaultCallNumberAndTagWhenceItCame()'
     *
     */
    public void testDefaultCallNumber()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        DefaultCallNumber dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

        marc = getTestMarc();
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

        Subfield sub = new Subfield('b', "NOT a Call Number");
        SubfieldTag tag = marc.createSubfieldTag(900, ' ',' ', sub);
        tag = (SubfieldTag)marc.addTag(tag);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertNull("The default of a blank BibMarc should be null",dcnAndTag.defaultCallNumber);

        sub = new Subfield('a', "");
        tag.addSubfield(sub);
        tag = (SubfieldTag)marc.updateTag(tag);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("The default call number doesn't match the 900a", "", dcnAndTag.defaultCallNumber);
        assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

        sub = new Subfield('a', "789");
        tag.addSubfield(sub);
        tag = (SubfieldTag)marc.updateTag(tag);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("The default call number doesn't match the 900a", "", dcnAndTag.defaultCallNumber);
        assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

        marc.deleteTag(tag);

        sub = new Subfield('a', "");
        tag = marc.createSubfieldTag(900, ' ',' ', sub);
        tag = (SubfieldTag)marc.addTag(tag);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("The default call number doesn't match the 900a (without leading/trailing spaces)", "", dcnAndTag.defaultCallNumber);
        assertEquals("The default call number didn't come from the 900a", new Integer(tag.getTagNumber()), dcnAndTag.tagNumber);

        marc.deleteTag(tag);

        sub = new Subfield('a', "");
        SubfieldTag tag82 = marc.createSubfieldTag(82, ' ',' ', sub);
        tag82 = (SubfieldTag)marc.addTag(tag82);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("The default call number doesn't match the 82a", "", dcnAndTag.defaultCallNumber);
        assertEquals("The default call number didn't come from the 82a", new Integer(tag82.getTagNumber()), dcnAndTag.tagNumber);

        sub = new Subfield('a', "");
        tag = marc.createSubfieldTag(900, ' ',' ', sub);
        tag = (SubfieldTag)marc.addTag(tag);
        dcnAndTag = marc.getDefaultCallNumberAndTagWhenceItCame();
        assertEquals("The default call number doesn't match the 82a", "", dcnAndTag.defaultCallNumber);
        assertEquals("The default call number didn't come from the 82a", new Integer(tag82.getTagNumber()), dcnAndTag.tagNumber);
    }



    /**
     * Test that the correct keywords are returned for a SubfieldTag.
     */
    public void testSubfieldTagGetKeywords()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        SubfieldTag tag = null;
        Subfield sub = null;

        // Add a 245 with subfields a, b and c
        sub = new Subfield('a', "  Sphere");
        tag = marc.createSubfieldTag(245, '0', '0', sub);
        sub = new Subfield('b', "   All     about circles. :-)");
        tag.addSubfield(sub);
        sub = new Subfield('c', "! Rhys-Davies, John   ");
        tag.addSubfield(sub);
        marc.addTag(tag);
        tag = (SubfieldTag)marc.getTag(245);
        assertNotNull("The 245 tag should exist",tag);
        assertEquals("SPHERE ALL ABOUT CIRCLES RHYS DAVIES JOHN RHYSDAVIES", tag.getKeywords());

        tag = marc.createSubfieldTag(600, '0', '0');
        sub = new Subfield('2', "sears");
        tag.addSubfield(sub);
        sub = new Subfield('a', "American History");
        tag.addSubfield(sub);
        marc.addTag(tag);
        tag = (SubfieldTag)marc.getTag(600);
        assertNotNull("The 600 tag should exist", tag);
        assertEquals("AMERICAN HISTORY", tag.getKeywords());

        tag = marc.createSubfieldTag(452, '0', '0');
        sub = new Subfield('a', "Some sort of subfield");
        tag.addSubfield(sub);
        sub = new Subfield('w', "This w probably won't show up");
        tag.addSubfield(sub);
        marc.addTag(tag);
        tag = (SubfieldTag)marc.getTag(452);
        assertNotNull("The 452 tag should exist", tag);
        assertEquals("SOME SORT OF SUBFIELD", tag.getKeywords());
    }



    /**
     * Test if the correct title description of the marc record is returned.
     * The marc returned from getTestMarc() is used...
     */
    public void testTitleKeywords()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        ArrayList keywords = new ArrayList();
        keywords.add("SPHERE ALL ABOUT CIRCLES THIS IS A TEST OF THE CHARACTERS THE AMPERSAND");
        keywords.add("FRITOS ORIGINAL CORN CHIPS LAY FRITO");
        keywords.add("EIGHT BALL MAGICAL DEVICE HASBRO CORP EIGHTBALL");
        assertEquals(keywords, marc.getTitleKeywords());
    }



    /**
     * Test that the 245c is not included in the keywords.
     * 245c values should not be included as title keywords
     */
    public void testTitleKeywordsExcludes245c()
    throws Exception
    {
        ArrayList keywords = new ArrayList();
        keywords.add("TITLE");

        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        SubfieldTag tag = marc.createSubfieldTag(245, '0', '0', 'c', "craz");
        tag.addSubfield(marc.createSubfield('a', "title"));
        marc.addTag(tag);
        assertEquals(keywords, marc.getTitleKeywords());
    }


    /**
     * Test if the correct author keywords are returned for each author tag
     * together with a 245c.
     */
    public void testAuthorKeywords()
    throws Exception
    {
        ArrayList keywords = new ArrayList();
        keywords.add("AUTHOR");
        keywords.add("CRAZ");

        for (int i = 0; i < BibMarc.MARC_AUTHOR_TAGS.length; i++) {
            BibMarc marc = new BibMarc();
            marc.setCharacterCodingScheme(' ');
            marc.addTag(BibMarc.createNewSubFieldTag(BibMarc.MARC_AUTHOR_TAGS[i],'0','0','a',"author"));
            marc.addTag(marc.createSubfieldTag(245, '0', '0', 'c', "craz"));
            assertEquals(keywords, marc.getAuthorKeywords());
        }
    }



    /**
     * Test that only 245c gets pulled out for the author keywords.
     */
    public void testAuthorKeywords245cOnly()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        marc.addTag(marc.createSubfieldTag(245, '0', '0', 'c', "craz"));
        List<String> keywords = new ArrayList<String>();
        keywords.add("CRAZ");

        assertEquals(keywords, marc.getAuthorKeywords());
    }



    /**
     * Test if the correct publisher description of the marc record is returned.
     * The marc returned from getTestMarc() is used...
     */
    public void testPublisherKeywords()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        ArrayList keywords = new ArrayList();
        keywords.add("SAMS PUBLISHING 201 WEST 103RD STREET INDIANAPOLIS INDIANA 46290");
        assertEquals(keywords, marc.getPublisherKeywords());
    }


    /**
     * Test if the correct subject description of the marc record is returned.
     * The marc returned from getTestMarc() is used...
     */
    public void testSubjectKeywords()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        ArrayList keywords = new ArrayList();
        keywords.add("SQL COMPUTER PROGRAMMING LANGUAGE");
        keywords.add("SMARTIES FRUITY CANDY SOUR CANDY");
        keywords.add("DUMMIES INTELLIGENT PEOPLE IE GEEKS");
        assertEquals(keywords, marc.getSubjectKeywords());
    }



    /**
     * Test if the correct series description of the marc record is returned.
     * The marc returned from getTestMarc() is used...
     */
    public void testSeriesKeywords()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        ArrayList keywords = new ArrayList();
        keywords.add("FOR DUMMIES INTELLIGENT PEOPLE IE GEEKS");
        keywords.add("ANOTHER SERIES");
        keywords.add("FOR SMARTIES STUPID PEOPLE IE GEEKS");
        assertEquals(keywords, marc.getSeriesKeywords());
    }


    /**
     * Test if the correct note description of the marc record is returned.
     * The marc returned from getTestMarc() is used...
     */
    public void testNoteKeywords()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        ArrayList keywords = new ArrayList();
        keywords.add("IM ABOUT TO FALL ASLEEP MICHAEL X Y 43");
        keywords.add("THIS IS ANOTHER NOTE IT IS A BORING NOTE IS IT LUNCH TIME YET");
        assertEquals(keywords, marc.getNoteKeywords());
    }

    /**
     * Test getting the main author tag
     * The marc returned from getTestMarc() is used...
     */
    public void testGetMainAuthorTag()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        Tag authorTag = marc.getMainAuthorTag();
        assertNotNull("The author tag should exist", authorTag);
        assertEquals("Rhys-Davies, John Salah Gimli", authorTag.getDisplayable());
        assertEquals("RHYS DAVIES JOHN SALAH GIMLI", authorTag.getSortable());
    }



    /**
     * Test getting the main title tag and its displayable and sortable forms.
     *
     * The marc returned from getTestMarc() is used...
     */
    public void testGetMainTitleTag()
    throws Exception
    {
        BibMarc marc = null;
        marc = getTestMarc();
        assertNotNull("The MARC should exist", marc);

        SubfieldTag titleTag = marc.getMainTitleTag();
        assertNotNull("The title tag should exist", titleTag);
        assertEquals("Sphere \u00c1ll \u00e3bout c\u0131rcles. / Rhys-Davies, John This is a \"test\" of the < > character's & the ampersand",titleTag.getDisplayable());
        assertEquals("Sphere \u00c1ll \u00e3bout c\u0131rcles.",titleTag.getDisplayable(2, true));
        assertEquals("SPHERE ALL ABOUT CIRCLES",titleTag.getSortable());
    }



    /**
     * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.addTag(Tag)'
     *
     */
    public void testAddSubfieldTag()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        Subfield sub = new Subfield('a', "Sphere");
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
        marc.addTag(tag);

        assertEquals("The BibMarc should contain one tag",1L,marc.size());
        tag = (SubfieldTag)marc.getTag(100);
        assertNull("The 100 tag shouldn't exist", tag);
        tag = (SubfieldTag)marc.getTag(245);
        assertNotNull("The 245 tag should exist", tag);
        assertEquals("The tag number should match",245, tag.getTagNumber());
        assertEquals("The first indicator should be '1'", '1', tag.getFirstIndicator());
        assertEquals("The second indicator should be '5'", '5', tag.getSecondIndicator());
        assertNull("The 'b' subfield shouldn't exist", tag.getSubfieldData('b'));
        String data = tag.getSubfieldData('a');
        assertNotNull("The 'a' subfield should exist",data);
        assertEquals("The subfield should be 'Sphere'","Sphere",data);
    }

    public void testAddAllSubfields()
    throws Exception
    {
        BibMarc bibMarc = new BibMarc();
        bibMarc.setCharacterCodingScheme(' ');

        Subfield sub = new Subfield('a', "Sphere");
        SubfieldTag tag = bibMarc.createSubfieldTag(245, '1', '5', sub);

        assertEquals("The tag should contain one subfield",1, tag.getAllSubfields().size());
        ArrayList newTags = new ArrayList();
        newTags.add(new Subfield('b', "Sphere b"));
        newTags.add(new Subfield('c', "Test me c"));
        int countAdded = tag.addAllSubfields(newTags);
        assertEquals("The number added was incorrect", 2,countAdded);
        assertEquals("The tag should contain one subfield",3, tag.getAllSubfields().size());
        countAdded = tag.addAllSubfields(null);
        assertEquals("The null should have added zero items", 0,countAdded);
        countAdded = tag.addAllSubfields(new ArrayList());
        assertEquals("The empty list should have added zero items", 0,countAdded);
    }



    /**
     * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.addTag(Tag)'
     *
     */
    public void testAddFixedTag()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        FixedTag tag = marc.createFixedTag(8, "");
        marc.addTag(tag);

        assertEquals("The BibMarc should contain one tag",1L,marc.size());
        tag = (FixedTag)marc.getTag(6);
        assertNull("The 006 tag shouldn't exist", tag);
        tag = (FixedTag)marc.getTag(8);
        assertNotNull("The 8 tag should exist", tag);
        assertEquals("The tag number should match",8, tag.getTagNumber());
        assertEquals("The tag data should match","", tag.getTagData());
    }



    /**
     * Test that setting a material type constructs the same 008 tag as build008Tag() followed by
     * setting the material type.
     */
    public void testMaterialTypeCreatesCorrect008()
    throws Exception
    {
        // set Mat type on the marc
        BibMarc myMarc = new BibMarc();
        myMarc.setCharacterCodingScheme(' ');

        myMarc.setMaterialType(11);
        String fromSetMaterialType = myMarc.getTag(8).getDisplayable();

        //set the 008
        myMarc = new BibMarc();
        myMarc.setCharacterCodingScheme(' ');
        myMarc.build008Tag();
        myMarc.setMaterialType(11);
        String fromBuild008 = myMarc.getTag(8).getDisplayable();

        assertEquals("008 created via setMaterialType did not match one created via build008",fromBuild008,fromSetMaterialType);
    }




    /**
     * Test method for 'com.lanvalix.fsc.destiny.util.marc.BibMarc.getMaterialType()'
     *
     */
    public void testMaterialType()
    throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');

        Subfield sub = new Subfield('a', "Bib Type Knowledge");
        SubfieldTag tag = marc.createSubfieldTag(245,'1','0',sub);

        marc.addTag(tag);
        sub = new Subfield('a', "Dave");
        tag = marc.createSubfieldTag(100,'1','0', sub);
        marc.addTag(tag);
        assertEquals("The material type should be book", 2,marc.getMaterialType());
        marc.setMaterialType(3);
        assertEquals("The material type should be computer", 3, marc.getMaterialType());
        marc.setMaterialType(4);
        assertEquals("The material type should be ebook", 4,marc.getMaterialType());
        marc.setMaterialType(17);
        assertEquals("The material type should be equipment", 17,marc.getMaterialType());
    }

    /**
     * Test that the fixed tags get updated correctly when the material type is changed.
     */
    public void testMaterialTypeUpdatesFixedTags() throws Exception {
        BibMarc newMarc = new BibMarc(2);
        newMarc.setLeader("");//just setting leader to '' so it doesnt have an impact on this test
        assertEquals("",newMarc.getLeader());
        assertEquals(2,newMarc.getMaterialType());
        newMarc.setMaterialType(1);
        assertEquals("Expected leader to be modified (column 6)","",newMarc.getLeader());
        newMarc.setMaterialType(4);
        assertEquals("The material type should be ebook",4, newMarc.getMaterialType());
        FixedTag tag008 = (FixedTag)newMarc.getTag(8);
        assertNotNull("No 008 tag exists",tag008);
        String char008 = tag008.getSubString( 23, 1 );
        assertEquals("Expected 008 pos 23 to be 's'",'s',char008.charAt( 0 ));

    }

    /**
     * Verify that, for a record that conforms to RDA ({@link BibMarc#doesConformToRda()}), the 336, 337 and 338
     * tags take the data of the template of the new material type, and keep their data when the material type
     * is books.
     */
    public void testMaterialTypeUpdatesModify33XTagsWhenRecordIsRDAFormat() throws Exception {
        int[] tags = new int[]{336
                ,337
                ,338
        };
        BibMarc newMarc = new BibMarc(2);
        newMarc.setLeader("");//just setting leader to '' so it doesnt have an impact on this test
        //add 040 tag so marc will conform to RDA
        newMarc.addTag( newMarc.createSubfieldTag(40,' ',' '
                ,new Subfield('e',"")));
        //add 33X tags
        newMarc.addTag(newMarc.createSubfieldTag(336
                ,' '
                ,' '
                ,new Subfield[]{
                        new Subfield('a',"text")
                        ,new Subfield('2',"rdacontent")
                }));
        newMarc.addTag(newMarc.createSubfieldTag(337
                ,' '
                ,' '
                ,new Subfield[]{
                        new Subfield('a',"unmediated")
                        ,new Subfield('2',"rdamedia")
                }));
        newMarc.addTag(newMarc.createSubfieldTag(338
                ,' '
                ,' '
                ,new Subfield[]{
                       new Subfield('a',"volume")
                       ,new Subfield('2',"rdacarrier")
               }));


        assertTrue(newMarc.doesConformToRda());

        assertEquals(2,newMarc.getMaterialType());
        List<BibMarc> bibTypes = new ArrayList<BibMarc>();
        for(int i = 1;i < 17;i++){
            if(i != 12 && i != 1){
                bibTypes.add(new BibMarc(BibType.getBibTypeXMLTemplate(i)));
            }
        }

        for(BibMarc bibMarc:bibTypes){
            newMarc.setMaterialType(bibMarc.getMaterialType());
            newMarc.mergeTemplate(bibMarc,false);

            for(int i = 0;i < tags.length;i++){
                SubfieldTag templateTag = (SubfieldTag)bibMarc.getTag(tags[i]);
                String templateSuba = templateTag.getSubfield('a').getData();
                String templateSub2 = templateTag.getSubfield('2').getData();

                SubfieldTag tag = (SubfieldTag)newMarc.getTag(tags[i]);
                if(2 != newMarc.getMaterialType()){
                  assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
                  assertEquals("The "+tags[i]+"'a' subfield should have changed to "+templateSuba+" for mat type "+bibMarc.getMaterialType(),templateSuba, tag.getSubfieldData('a'));
                  assertEquals("The '2' subfield should have changed to "+templateSub2,templateSub2, tag.getSubfieldData('2'));
                }else{
                    if(tags[i] == 336){
                        assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
                        assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"text", tag.getSubfieldData('a'));
                        assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdacontent", tag.getSubfieldData( '2'));
                    }
                    if(tags[i] == 337){
                        assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
                        assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"unmediated", tag.getSubfieldData('a'));
                        assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdamedia", tag.getSubfieldData( '2'));
                    }
                    if(tags[i] == 338){
                        assertNotNull("The "+tags[i]+" tag should exist for material type "+bibMarc.getMaterialType(),tag);
                        assertEquals("The "+tags[i]+"'a' subfield should not have changed for mat type "+bibMarc.getMaterialType(),"volume", tag.getSubfieldData('a'));
                        assertEquals("The '2' subfield should not have changed to "+templateSub2,"rdacarrier", tag.getSubfieldData( '2'));
                    }
                 }
            }
        }

    }
}
