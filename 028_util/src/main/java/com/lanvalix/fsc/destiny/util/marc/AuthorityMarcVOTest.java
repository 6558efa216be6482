package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the visual object model for Authority Records.
 */
public class AuthorityMarcVOTest extends DestinyTestCase
{	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
     * Constructor for AuthorityMarcVOTest.
     * @param name
     */
    public AuthorityMarcVOTest(String name)
    {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Test changing the tracing tag type on an AuthorityMarcLineItem which
     * layers on an AuthoritySubfieldTag
     */
    public void testChangeTracingTagType() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "110", "a", "Acme Widget Corporation" },
                                 { null,  "b", "SubUnit" },
                                 { "410", "a", "Acmee Widgets" },
        						 { null,  "b", "SubUnit" }
        };
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        // Each row holds tag number, subfield code and data, and a null tag number adds the
        // subfield to the tag above it. Here that gives a 110 and a 410, each with $a and $b.
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type corporate
        authority.add008Tag(1);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        ArrayList tracingTags = vo.getTracingTags();
        
        // The 110 is the authorized heading and is kept out of this list, so only the 410 counts.
        assertEquals(1, tracingTags.size());

        AuthorityMarcLineItem line = (AuthorityMarcLineItem)tracingTags.get(0);
        // Type 2 is a subject tracing and type 1 an author tracing, matching the 5XX and 4XX tag
        // numbers asserted below.
        line.setType(2);
        
        //change the tag type of this tracing field to be a subject
        //when we merge with the original marc, it should move it to a 510 tag
        AuthorityMarc mergedMarc = vo.mergeWithAuthorityMarc(authority);
        
        List list = mergedMarc.getAllTracingTags();
        assertEquals(1, list.size());
        assertEquals("Changed VO tag type, should have updated the MARC on the merge", 510, ((AuthoritySubfieldTag)list.get(0)).getTagNumber());
        
        //now change the type back to author and make sure the tag switches back over to 410
        line.setType(1);
        // This merges into the result of the first merge. Still finding a single tracing tag shows
        // the 510 is turned back into a 410 in place, not added beside it.
        mergedMarc = vo.mergeWithAuthorityMarc(mergedMarc);
        list = mergedMarc.getAllTracingTags();
        assertEquals(1, list.size());
        assertEquals("Changed VO tag type, should have updated the MARC on the merge", 410, ((AuthoritySubfieldTag)list.get(0)).getTagNumber());
        
    }

    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Corporate Name as hte main entry
     */
    public void testCreateAuthorityVOCorporateName() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "110", "a", "Acme Widget Corporation" },
                                 { null,  "b", "SubUnit" },
                                 { "410", "a", "Acmee Widgets" },
                                 { null,  "b", "SubUnit" },
                                 { "510", "a", "Acme Widgets" },
                                 { null,  "b", "SubUnit" }
        };
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type corporate
        authority.add008Tag(1);
        
        //create the VO for the MARC record and make sure that it has picked
        //up the main authority information
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        // The 1XX heading is held apart from the tracing tags and is read through
        // getAuthorizedTag.
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        // The line item is tied to its MARC tag by tagID. intValue() needs that ID to be non-null,
        // which holds for items built from an existing record.
        assertEquals(authority.getTag(110).tagID, line.getTagID().intValue());
        assertEquals("Corporate Name", line.getLabel(0));
        assertEquals("Acme Widget Corporation", line.getValue(0));
        // Rows follow the template, so row 1 of a corporate heading is $b, labelled "Subordinate
        // Unit".
        assertEquals("Subordinate Unit", line.getLabel(1));
        assertEquals("SubUnit", line.getValue(1));
        assertEquals(2, line.getRowCount());
        
        //check the see also ref tags 
        ArrayList tracingTags = vo.getTracingTags();
        // Both the 410 and the 510 are tracing tags, kept in record order with the 4XX first.
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals(authority.getTag(410).tagID, line.getTagID().intValue());
        assertEquals("Corporate Name", line.getLabel(0));
        assertEquals("Acmee Widgets", line.getValue(0));
        assertEquals("Subordinate Unit", line.getLabel(1));
        assertEquals("SubUnit", line.getValue(1));

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals(authority.getTag(510).tagID, line.getTagID().intValue());
        assertEquals("Corporate Name", line.getLabel(0));
        assertEquals("Acme Widgets", line.getValue(0));
        assertEquals("Subordinate Unit", line.getLabel(1));
        assertEquals("SubUnit", line.getValue(1));
        
        //make sure we account for the boolean property values
        assertTrue(vo.isAuthor());
        // A corporate-name record is expected to allow author and subject use but not series; the
        // personal and meeting tests expect the same.
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }
    
    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Topical Term as hte main entry
     */
    public void testCreateAuthorityVOTopical() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "150", "a", "Bears" },
                                 { "450", "a", "Brown Bears" },
                                 { "550", "a", "Black Ugly Bears" }};
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type topical term
        authority.add008Tag(3);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Topical Term", line.getLabel(0));
        assertEquals("Bears", line.getValue(0));
        // Only $a was given, so the heading has a single row.
        assertEquals(1, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Topical Term", line.getLabel(0));
        assertEquals("Brown Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Topical Term", line.getLabel(0));
        assertEquals("Black Ugly Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(!vo.isAuthor());
        // Topical, geographic, genre/form and chronological records expect subject use only.
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
        
    }

    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Geographic Name as hte main entry
     */
    public void testCreateAuthorityVOGeographical() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "151", "a", "Bears" },
                                 { "451", "a", "Brown Bears" },
                                 { "551", "a", "Black Ugly Bears" }};
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type geographic name
        authority.add008Tag(4);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Geographic Name", line.getLabel(0));
        assertEquals("Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Geographic Name", line.getLabel(0));
        assertEquals("Brown Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Geographic Name", line.getLabel(0));
        assertEquals("Black Ugly Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(!vo.isAuthor());
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }

    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Genre/Form
     */
    public void testCreateAuthorityVOGenreForm() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "155", "a", "Bears" },
                                 { "455", "a", "Brown Bears" },
                                 { "555", "a", "Black Ugly Bears" }};
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type genre/form
        authority.add008Tag(5);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Genre/Form", line.getLabel(0));
        assertEquals("Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Genre/Form", line.getLabel(0));
        assertEquals("Brown Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Genre/Form", line.getLabel(0));
        assertEquals("Black Ugly Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(!vo.isAuthor());
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }
    
    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Chronological Term
     */
    public void testCreateAuthorityVOChronological() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "148", "a", "Bears" },
                                 { "448", "a", "Brown Bears" },
                                 { "548", "a", "Black Ugly Bears" }};
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type chronological term
        authority.add008Tag(6);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Chronological Term", line.getLabel(0));
        assertEquals("Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Chronological Term", line.getLabel(0));
        assertEquals("Brown Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Chronological Term", line.getLabel(0));
        assertEquals("Black Ugly Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(!vo.isAuthor());
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }
    
    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Uniform/Series Title
     */
    public void testCreateAuthorityVOUniformSeriesTitle() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "130", "a", "Bears" },
                                 { "430", "a", "Brown Bears" },
                                 { "530", "a", "Black Ugly Bears" }};
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type uniform/series title
        authority.add008Tag(7);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Uniform/Series Title", line.getLabel(0));
        assertEquals("Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Uniform/Series Title", line.getLabel(0));
        assertEquals("Brown Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Uniform/Series Title", line.getLabel(0));
        assertEquals("Black Ugly Bears", line.getValue(0));
        assertEquals(1, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(!vo.isAuthor());
        // A uniform/series title is the one template here expecting series use and neither author
        // nor subject.
        assertTrue(!vo.isSubject());
        assertTrue(vo.isSeries());
    }
    
    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Meeting Name
     */
    public void testCreateAuthorityVOMeetingName() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "111", "a", "Acme Widget Corporation" },
                                 { null,  "c", "Joliet" },
                                 { null,  "d", "1974" },
                                 { "411", "a", "Acmee Widgets" },
                                 { null,  "c", "Joliet" },
                                 { null,  "d", "1974" },
                                 { "511", "a", "Acme Widgets" },
                                 { null,  "c", "Joliet" },
                                 { null,  "d", "1974" } 
        };
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type meeting name
        authority.add008Tag(2);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Meeting Name", line.getLabel(0));
        assertEquals("Acme Widget Corporation", line.getValue(0));
        // Row order comes from the template, not the input: Date ($d) is row 1 and Location ($c)
        // row 2, although $c was added first.
        assertEquals("Date", line.getLabel(1));
        assertEquals("1974", line.getValue(1));
        assertEquals("Location", line.getLabel(2));
        assertEquals("Joliet", line.getValue(2));
        assertEquals(3, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Meeting Name", line.getLabel(0));
        assertEquals("Acmee Widgets", line.getValue(0));
        assertEquals("Date", line.getLabel(1));
        assertEquals("1974", line.getValue(1));
        assertEquals("Location", line.getLabel(2));
        assertEquals("Joliet", line.getValue(2));
        assertEquals(3, line.getRowCount());

        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Meeting Name", line.getLabel(0));
        assertEquals("Acme Widgets", line.getValue(0));
        assertEquals("Date", line.getLabel(1));
        assertEquals("1974", line.getValue(1));
        assertEquals("Location", line.getLabel(2));
        assertEquals("Joliet", line.getValue(2));
        assertEquals(3, line.getRowCount());
        
        //make sure we account for the boolean property values
        assertTrue(vo.isAuthor());
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }
    
    /**
     * Test creating an AuthorityVO for an Authority MARC record with a
     * Personal name as hte main entry
     */
    public void testCreateAuthorityVOPersonalName() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1979 - " } 
        };
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem line = vo.getAuthorizedTag();
        assertNotNull(line);
        
        assertEquals("Personal Name", line.getLabel(0));
        assertEquals("Harper, Tom", line.getValue(0));
        // Personal names label $d "Dates" while meeting names use "Date"; the labels are compared
        // as exact text.
        assertEquals("Dates", line.getLabel(1));
        assertEquals("1979 - ", line.getValue(1));
        assertEquals(2, line.getRowCount());
        
        ArrayList tracingTags = vo.getTracingTags();
        assertEquals(2, tracingTags.size());

        line = (AuthorityMarcLineItem)tracingTags.get(0);
        assertEquals("Personal Name", line.getLabel(0));
        assertEquals("Harpor, Tom", line.getValue(0));
        assertEquals("Dates", line.getLabel(1));
        assertEquals("1979 - ", line.getValue(1));
        
        line = (AuthorityMarcLineItem)tracingTags.get(1);
        assertEquals("Personal Name", line.getLabel(0));
        assertEquals("Harper, Thomas", line.getValue(0));
        assertEquals("Dates", line.getLabel(1));
        assertEquals("1979 - ", line.getValue(1));
        
        //make sure we account for the boolean property values
        assertTrue(vo.isAuthor());
        assertTrue(vo.isSubject());
        assertTrue(!vo.isSeries());
    }
      
    /**
     * Test adding a tag to an authority MARC record
     */
    public void testAddTagToAuthorityMarc() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " }
        };
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        // This is captured before the VO is built, so the comparison after the merge shows that
        // adding tracings leaves the 008 as it was.
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        // Type 1 becomes a 400 and type 2 a 500 in the merged record.
        item.setType(1); //author tracing
        // Row 0 is written to $a and row 1 to $d for a personal-name template.
        item.setValue(0, "Harpor, Tom");
        item.setValue(1, "1978 - ");
        vo.addTracingTag(item);
        
        item = new AuthorityMarcLineItem();
        item.setType(2); //subject tracing
        item.setValue(0, "Harper, Thomas");
        item.setValue(1, "1980 - ");
        vo.addTracingTag(item);
        
        // The merge adds both new tracings, so 008, 100, 400 and 500 make four tags.
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(4, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals(expected008, new008);
        
        //check the personal name tag
        SubfieldTag tag = (SubfieldTag)newAuthority.getTag(100);
        assertNotNull(tag);
        assertEquals("Harper, Tom", tag.getSubfield('a').getData());
        assertEquals("1979 - ", tag.getSubfield('d').getData());
        // The 100 is not edited, so its blank indicators survive the merge.
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        tag = (SubfieldTag)newAuthority.getTag(400);
        assertNotNull(tag);
        assertEquals("Harpor, Tom", tag.getSubfield('a').getData());
        assertEquals("1978 - ", tag.getSubfield('d').getData());
        // Tags created from the VO get first indicator '1'.
        assertEquals('1', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
        
        tag = (SubfieldTag)newAuthority.getTag(500);
        assertNotNull(tag);
        assertEquals("Harper, Thomas", tag.getSubfield('a').getData());
        assertEquals("1980 - ", tag.getSubfield('d').getData());
        assertEquals('1', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
    }
    
    /**
     * Test that modifying the authority property flags changes the 008 tag
     */
    public void test008Modified() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1978 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1980 - " }
        };
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        
        //remove one of the tracing tags, change the property flags and then
        //resave the marc record.  this should cause the 008 tag to be different
        //than what it was originally
        vo.getTracingTags().remove(0);
        vo.setAuthor(false);
        vo.setSeries(true);
        vo.setSubject(false);
        
        // Removing from getTracingTags() above changes the VO itself, so the merge drops the 400.
        // That leaves 008, 100 and 500: three tags.
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(3, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        // The 008 was captured before the flags changed, so it must differ once they are written
        // back.
        assertTrue("008 not modified", !expected008.equals(new008));
        // substring(14, 17) covers positions 14, 15 and 16. With author off, subject off and
        // series on, they must read "bba": 'b' for each flag turned off and 'a' for the one turned
        // on.
        assertEquals("008 positions 14-16", "bba", new008.substring(14, 17));

        //test that the to marc method does the same thing
        newAuthority = vo.toMarc();
        
        //check the number of tags
        assertEquals(3, newAuthority.getAllTags().size());
        
        //check the 008 tag
        new008 = newAuthority.getTag(8).getDisplayable();
        // toMarc builds the record from the VO alone and must agree with the merge: three tags, no
        // 400 and the same 008 flags.
        assertTrue("008 not modified", !expected008.equals(new008));
        assertEquals("008 positions 14-16", "bba", new008.substring(14, 17));
    }
    
    /**
     * Test deleting a tag from an authority MARC record
     */
    public void testDeleteTagFromAuthorityMarc() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1978 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1980 - " }
        };
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        
        //delete the first tracing tag
        vo.getTracingTags().remove(0);
        
        // The 400 was removed from the VO's list above, so the merge leaves 008, 100 and 500.
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(3, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals(expected008, new008);        
        
        //check the personal name tag
        SubfieldTag tag = (SubfieldTag)newAuthority.getTag(100);
        assertNotNull(tag);
        assertEquals("Harper, Tom", tag.getSubfield('a').getData());
        assertEquals("1979 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        //the 400 tag should still not be there
        tag = (SubfieldTag)newAuthority.getTag(400);
        assertNull(tag);
        
        tag = (SubfieldTag)newAuthority.getTag(500);
        assertNotNull(tag);
        assertEquals("Harper, Thomas", tag.getSubfield('a').getData());
        assertEquals("1980 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        // The 500 was not touched, so its blank indicators stay.
        assertEquals(' ', tag.getSecondIndicator());
    }
    
    /**
     * Test editing a tag on an authority MARC record
     */
    public void testEditTagOnAuthorityMarc() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1978 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1980 - " }
        };
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        
        //edit the first tracing tag
        AuthorityMarcLineItem item = vo.getTracingTags().get(0);
        // Only row 0 ($a) changes; $d keeps its value through the merge.
        item.setValue(0, "Harpppor, Tom");
        
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(4, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals(expected008, new008);
        
        //check the personal name tag
        SubfieldTag tag = (SubfieldTag)newAuthority.getTag(100);
        assertNotNull(tag);
        assertEquals("Harper, Tom", tag.getSubfield('a').getData());
        assertEquals("1979 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        //the 400 tag should have the edited value
        tag = (SubfieldTag)newAuthority.getTag(400);
        assertNotNull(tag);
        assertEquals("Harpppor, Tom", tag.getSubfield('a').getData());
        assertEquals("1978 - ", tag.getSubfield('d').getData());
        // Editing a tracing brings it back with first indicator '1', while the untouched 500 below
        // keeps ' '.
        assertEquals('1', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
        
        tag = (SubfieldTag)newAuthority.getTag(500);
        assertNotNull(tag);
        assertEquals("Harper, Thomas", tag.getSubfield('a').getData());
        assertEquals("1980 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
    }
    
    /**
     * Test that edit sets the proper indicator
     */
    public void testEditTagRetainsProperIndicators() throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        // These are two separate records. The VO comes from newMarc and is merged into marc, and
        // only the $a text differs between them.
        Subfield sub = new Subfield('a', "le tomato");
        marc.addTag(marc.createSubfieldTag(130, ' ', '3', sub)); 
        
        AuthorityMarc newMarc = new AuthorityMarc();
        Subfield newSub = new Subfield('a', "le tomatos");
        newMarc.addTag(marc.createSubfieldTag(130, ' ', '3', newSub)); 
        
        AuthorityMarcVO vo = new AuthorityMarcVO(newMarc);
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(marc);
        
        assertEquals(2, newAuthority.getAllTags().size());
        
        SubfieldTag tag2 = (SubfieldTag)newAuthority.getTag(130);
        assertNotNull(tag2);
        // The merged 130 must carry the indicators ' ' and '3' that both records gave it.
        assertEquals(' ', tag2.getFirstIndicator());
        assertEquals('3', tag2.getSecondIndicator());
    }
    
    /**
     * Test editing a tag on an authority MARC record, which had other sub
     * fields not shown in the VO.
     */
    public void testEditTagOnAuthorityMarcDoesNotAffectUntouchedTags() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1978 - " },
                                 { null,  "w", "nnnn" },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1980 - " },
                                 { null,  "w", "nnnn" }
        };
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        
        //edit the first tracing tag
        AuthorityMarcLineItem item = vo.getTracingTags().get(0);
        // The VO carries only $a and $d, so writing this tracing back from the VO drops its $w.
        item.setValue(0, "Harpppor, Tom");
        
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(4, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals(expected008, new008);
        
        //check the personal name tag
        SubfieldTag tag = (SubfieldTag)newAuthority.getTag(100);
        assertNotNull(tag);
        assertEquals("Harper, Tom", tag.getSubfield('a').getData());
        assertEquals("1979 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        //the 400 tag should have the edited value
        tag = (SubfieldTag)newAuthority.getTag(400);
        assertNotNull(tag);
        assertEquals("Harpppor, Tom", tag.getSubfield('a').getData());
        assertEquals("1978 - ", tag.getSubfield('d').getData());
        //the w subfield should not be there on the edited tag
        assertNull(tag.getSubfield('w'));
        assertEquals('1', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
        
        tag = (SubfieldTag)newAuthority.getTag(500);
        assertNotNull(tag);
        assertEquals("Harper, Thomas", tag.getSubfield('a').getData());
        assertEquals("1980 - ", tag.getSubfield('d').getData());
        //the w subfield should still be there on the untouched tag
        assertEquals("nnnn", tag.getSubfield('w').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
    }
    
    /**
     * Test editing a tag on an authority MARC record and not affecting
     * invalid tags which are really long living on the authority record
     */
    public void testEditTagOnAuthorityMarcDoesNotAffectInvalidTags() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1978 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1980 - " },
                                 { "410", "a", "McDonald's" },
                                 { null, "b", "1878 - "}
        };
        
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        //all these subfields will have record type personal name
        authority.add008Tag(0);
        String expected008 = authority.getTag(8).getDisplayable();
        
        // No edits are made. The 410 is a corporate tracing sitting in a personal-name record.
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        
        // A merge of the unchanged VO must keep all five tags: 008, 100, 400, 500 and the 410.
        AuthorityMarc newAuthority = vo.mergeWithAuthorityMarc(authority);
        
        //check the number of tags
        assertEquals(5, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals(expected008, new008);
        
        //check the personal name tag
        SubfieldTag tag = (SubfieldTag)newAuthority.getTag(100);
        assertNotNull(tag);
        assertEquals("Harper, Tom", tag.getSubfield('a').getData());
        assertEquals("1979 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        //the 400 tag should be unchanged
        tag = (SubfieldTag)newAuthority.getTag(400);
        assertNotNull(tag);
        assertEquals("Harpor, Tom", tag.getSubfield('a').getData());
        assertEquals("1978 - ", tag.getSubfield('d').getData());
        // The 400 was not edited, so it keeps ' ' here, unlike the edit tests, where it comes back
        // with '1'.
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
        
        tag = (SubfieldTag)newAuthority.getTag(500);
        assertNotNull(tag);
        assertEquals("Harper, Thomas", tag.getSubfield('a').getData());
        assertEquals("1980 - ", tag.getSubfield('d').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());

        //check the invalid tag
        tag = (SubfieldTag)newAuthority.getTag(410);
        assertNotNull(tag);
        assertEquals("McDonald's", tag.getSubfield('a').getData());
        assertEquals("1878 - ", tag.getSubfield('b').getData());
        assertEquals(' ', tag.getFirstIndicator());
        assertEquals(' ', tag.getSecondIndicator());
    }

    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcPersonalName() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "100", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "400", "a", "Harpor, Tom" },
                                 { null,  "d", "1979 - " },
                                 { "500", "a", "Harper, Thomas" },
                                 { null,  "d", "1979 - " } 
        };
        char[][] indicators = new char[][] { { '1', ' ' },
                                   { '1', ' ' },
                                   { '1', ' ' } };
        
        // Template 0 is personal name, with two subfields per tag. toMarc is expected to give
        // first indicator '1' on all three tags, although the merge tests expect ' ' on an
        // untouched 100 built the same way.
        toMarcTestHelper(subfields, indicators, 0, 2);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcCorporateName() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "110", "a", "Harper, Tom" },
                                 { null,  "b", "1979 - " },
                                 { "410", "a", "Harpor, Tom" },
                                 { null,  "b", "1979 - " },
                                 { "510", "a", "Harper, Thomas" },
                                 { null,  "b", "1979 - " } 
        };
        char[][] indicators = new char[][] { { '2', ' ' },
                                   { '2', ' ' },
                                   { '2', ' ' } };
        
        // Template 1 is corporate name, with $a and $b per tag and first indicator '2'.
        toMarcTestHelper(subfields, indicators, 1, 2);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcMeeting() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "111", "a", "Harper, Tom" },
                                 { null,  "d", "1979 - " },
                                 { null,  "c", "Sub C" },
                                 { "411", "a", "Harpor, Tom" },
                                 { null,  "d", "1979 - " },
                                 { null,  "c", "Sub C" },
                                 { "511", "a", "Harper, Thomas" },
                                 { null,  "d", "1979 - " },
                                 { null,  "c", "Sub C" } 
        };
        char[][] indicators = new char[][] { { '2', ' ' },
                                   { '2', ' ' },
                                   { '2', ' ' } };
        
        // Template 2 is meeting name, with three subfields per tag; first indicator '2' is
        // expected, as for corporate names.
        toMarcTestHelper(subfields, indicators, 2, 3);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcUniformSeriesTitle() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "130", "a", "Harper, Tom" },
                                 { "430", "a", "Harpor, Tom" },
                                 { "530", "a", "Harper, Thomas" } 
        };
        char[][] indicators = new char[][] { { ' ', '0' },
                                   { ' ', '0' },
                                   { ' ', '0' } };
        
        // Template 7 is uniform/series title. Only the second indicator is set, to '0'.
        toMarcTestHelper(subfields, indicators, 7, 1);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcChronological() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "148", "a", "Harper, Tom" },
                                 { "448", "a", "Harpor, Tom" },
                                 { "548", "a", "Harper, Thomas" } 
        };
        char[][] indicators = new char[][] { { ' ', ' ' },
                                   { ' ', ' ' },
                                   { ' ', ' ' } };
        
        // Template 6 is chronological term; all indicators stay blank.
        toMarcTestHelper(subfields, indicators, 6, 1);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcTopical() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "150", "a", "Harper, Tom" },
                                 { "450", "a", "Harpor, Tom" },
                                 { "550", "a", "Harper, Thomas" } 
        };
        
        char[][] indicators = new char[][] { { ' ', ' ' },
                                   { ' ', ' ' },
                                   { ' ', ' ' } };
        
        // Template 3 is topical term; all indicators stay blank.
        toMarcTestHelper(subfields, indicators, 3, 1);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcGeographical() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "151", "a", "Harper, Tom" },
                                 { "451", "a", "Harpor, Tom" },
                                 { "551", "a", "Harper, Thomas" } 
        };
        char[][] indicators = new char[][] { { ' ', ' ' },
                                   { ' ', ' ' },
                                   { ' ',  ' ' } };
        
        // Template 4 is geographic name; all indicators stay blank.
        toMarcTestHelper(subfields, indicators, 4, 1);
    }
    
    /**
     * Test converting an Authority VO to MARC
     */
    public void testToMarcGenreForm() throws Exception
    {
        // create the authority MARC record
        String[][] subfields = { { "155", "a", "Harper, Tom" },
                                 { "455", "a", "Harpor, Tom" },
                                 { "555", "a", "Harper, Thomas" } 
        };
        char[][] indicators = new char[][] { { ' ', ' ' },
                                   { ' ', ' ' },
                                   { ' ',  '0' } };
        
        // Template 5 is genre/form. Only the 555 row expects second indicator '0'; the 155 and 455
        // rows stay blank.
        toMarcTestHelper(subfields, indicators, 5, 1);
    }
    
    /**
     * Helper method for testing the toMarc methods for the different template
     * types.
     * @param subfields The subfield data for the AuthorityMarc record to create
     * @param indicators The indicators we are expecting for the tags in the marc record
     *                   This array should have the same number of rows as the subfields 
     * @param templateType The template type to use for the marc record.
     * @param numSubfields The number of subfields in each tag of the marc record
     * @throws Exception Any exception thrown during the test
     */
    private void toMarcTestHelper(String[][] subfields, char[][] indicators,
                                  int templateType, int numSubfields) throws Exception
    {
        //create the authority MARC record
        AuthorityMarc authority = new AuthorityMarc();
        authority = UtilTestSetup.createAuthorityMarc(subfields);
        authority.add008Tag(templateType);
        String expected008 = authority.getTag(8).getDisplayable();
        
        AuthorityMarcVO vo = new AuthorityMarcVO(authority);
        //convert the VO into a marc object and check to make sure the numbers match up
        AuthorityMarc newAuthority = vo.toMarc();
        
        //check the number of tags
        assertEquals("Number of tags", 4, newAuthority.getAllTags().size());
        
        //check the 008 tag
        String new008 = newAuthority.getTag(8).getDisplayable();
        assertEquals("008 tag", expected008, new008);
        
        //check all the tags
        SubfieldTag tag;
        // Every caller passes exactly three tags (1XX, 4XX, 5XX). With the 008 that makes the four
        // tags counted above.
        for (int index = 0; index < 3; index++)
        {
            // Rows come in groups of numSubfields per tag, and the tag number sits only on the
            // first row of each group, so index * numSubfields finds it. For the meeting case (3
            // subfields), tag 1 starts at row 3, "411".
            tag = (SubfieldTag)newAuthority.getTag(Integer.parseInt(subfields[index*numSubfields][0]));
            assertNotNull(tag);
            for (int index2 = 0; index2 < numSubfields; index2++)
            {
            	// getSubfield is dereferenced directly, so a subfield missing from the rebuilt tag
            	// fails with a NullPointerException rather than an assertion message.
            	assertEquals("index: " + index, subfields[index * numSubfields + index2][2], tag.getSubfield(subfields[index * numSubfields + index2][1].charAt(0)).getData());
            }
            // indicators has one row per tag, not one per subfield row, so it is indexed by index
            // alone.
            assertEquals("Indicator 1 -- index: " + index, indicators[index][0], tag.getFirstIndicator());
            assertEquals("Indicator 2 -- index: " + index, indicators[index][1], tag.getSecondIndicator());
        }
    }
    
    /**
     * Test updateing the authorized tag--specifically tag 1XX--on an Authority VO.
     * The tag 1XX tag is saved in its own member variable and not in the tracingTags collection,
     * so we need to verify that the VO saves its value properly.
     */
    public void testUpdateAuthorizedTag() throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "Brandt, Robert"));
        marc.addTag(marc.createSubfieldTag(400, ' ', ' ', 'a', "Brandt"));
        marc.add008Tag(0); //personal name template
        
        AuthorityMarcVO vo = new AuthorityMarcVO(marc);
        // Rows 0 and 1 of the personal-name heading are $a and $d, so clearing row 1 leaves only
        // the name.
        vo.getAuthorizedTag().setValue(0, "Brandt, Rob"); //Robert becomes Rob
        vo.getAuthorizedTag().setValue(1, "");
        
        
        AuthorityMarcLineItem item = vo.getTracingTags().get(0);
        // The tracing's $d is cleared too, but only the 1XX is asserted.
        item.setValue(1, "");
        
        
        AuthorityMarc mergedMarc = vo.mergeWithAuthorityMarc(marc);
        
        // getDisplayable must show just "Brandt, Rob", so the emptied $d adds no text.
        assertEquals("Brandt, Rob", mergedMarc.getAuthorizedTag().getDisplayable());
    }
    
    /**
     * Tests that an AuthorityMarcLineItem gets added to the VO's tracing tag
     * collection when we call <code>AuthorityMarcVO.addNewTracingTag</code>
     */
    public void testAddNewTracingTag() throws Exception
    {
        AuthorityMarc marc = new AuthorityMarc();
        marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', "Brandt, Robert"));
        marc.addTag(marc.createSubfieldTag(400, ' ', ' ', 'a', "Brandt"));
        marc.add008Tag(0); //personal name template
        
        AuthorityMarcVO vo = new AuthorityMarcVO(marc);
        // The new, empty line goes in at index 0, ahead of the 400 read from the record.
        vo.addNewTracingTag();
        
        // Both gets run before the size check, so if nothing were added, get(1) would throw before
        // the assertion.
        AuthorityMarcLineItem line0 = vo.getTracingTags().get(0);
        AuthorityMarcLineItem line1 = vo.getTracingTags().get(1);
        assertEquals(2, vo.getTracingTags().size());
        assertEquals("new tracing tag should be first in the list", "", line0.getValue(0));
        assertNull("new tracing tag should have a null tagID", line0.getTagID());
        assertEquals("old tracing tag should still be there", "Brandt", line1.getValue(0));
    }
    
    /**
     * Main test runner, displays the test run
     */
    public static void main(String[] args)
    {

        DestinyConfigurator.configure();
        String testCaseName[] =
            { AuthorityMarcVOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
 
    public static Test suite()
    {
    	// check for system property that tells us that we should only run a certain type of tests
		String testType = System.getProperty("test_type");
		// A new TestSuite holds no tests, so countTestCases() is 0 here. The suite therefore
		// always comes from getSpecificTestMethods, whether or not test_type is set.
		TestSuite newSuite = new TestSuite();
		
		// fall back to the specific test methods when a test type is given or the suite is empty
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(AuthorityMarcVOTest.class);
		
		return newSuite;
    	
    }
	

}
