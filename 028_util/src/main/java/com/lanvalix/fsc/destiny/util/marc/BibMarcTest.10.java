package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * Tests BibMarc's tag-selection map, squish, material type round trip and template merging. Each
 * assertion records behavior that callers rely on.
 */
public class BibMarcTest extends DestinyTestCase {

	public void testBuildAEDSelectTagMap() throws Exception {
		// Test map with main entry and non-repeatable
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		marc.addTag(marc.createSubfieldTag(110, ' ', ' ', new Subfield('a', "Main Entry")));
		// The map is keyed by Integer tag number, so every lookup below must box the tag as an
		// Integer and not pass a String.
		TreeMap map = marc.buildAEDSelectTagMap();
		assertTrue("Should be able to add repeatable tag if it already exists", map.containsKey(new Integer(20)));
		// Tag 13 was never added but still appears, so repeatable tags are offered whether or not
		// the record already has one.
		assertTrue("Should be able to add repeatable tag if it doesn't already exist", map.containsKey(new Integer(13)));
		assertTrue("Should be able to add non-repeatable tag if it already exists", !map.containsKey(new Integer(245)));
		// A single 110 is enough to block 100, 110, 111 and 130 alike; any 1XX main entry counts,
		// not just the same tag.
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(100)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(110)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(111)));
		assertTrue("Should not be able to add main entry tag if one exists", !map.containsKey(new Integer(130)));
		// Tag 526 must still be offered when a main entry exists.
		assertTrue("Should now be able to add a quiz from here", map.containsKey(new Integer(526)));

		// test fixed tag with no main entry
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		map.clear(); 
		map = marc.buildAEDSelectTagMap();
		assertTrue("Should be able to 100 tag if no Main Entry exists", map.containsKey(new Integer(100)));
		assertTrue("Should be able to 110 tag if no Main Entry exists", map.containsKey(new Integer(110)));
		assertTrue("Should be able to 111 tag if no Main Entry exists", map.containsKey(new Integer(111)));
		assertTrue("Should be able to 130 tag if no Main Entry exists", map.containsKey(new Integer(130)));
		// With no fixed fields present, 006 and 007 are offered but 008 and 009 are not. An absent
		// fixed tag is therefore not always selectable.
		assertTrue("Should have a 006 tag", map.containsKey(new Integer(6)));
		assertTrue("Should have a 007 tag", map.containsKey(new Integer(7)));
		assertTrue("Should not have a 008 tag", !map.containsKey(new Integer(8)));
		assertTrue("Should not have a 009 tag", !map.containsKey(new Integer(9)));

		// test repeatable and non-repeatable fixed tags that already exist
		marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		// Adding 006, 007 and 008 shows that presence hides only the non-repeatable 008. The
		// repeatable 006 and 007 stay selectable.
		marc.addTag(marc.createFixedTag(6, "HI"));
		marc.addTag(marc.createFixedTag(7, "HI"));
		marc.addTag(marc.createFixedTag(8, "HI"));
		map = marc.buildAEDSelectTagMap();
		assertTrue("Should (repeatable) have a 006 tag", map.containsKey(new Integer(6)));
		assertTrue("Should (repeatable) have a 007 tag", map.containsKey(new Integer(7)));
		assertTrue("Should (not repeatable) not have a 008 tag", !map.containsKey(new Integer(8)));
	}

	public void testEquipmentMaterialType() throws Exception
	{
		String XMLData;
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Test Title")));
		marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "I should be a valid ISBN")));
		marc.addTag(marc.createSubfieldTag(110, ' ', ' ', new Subfield('a', "Main Entry")));
		marc.setMaterialType(17);
		XMLData = marc.toString();
	
		StringBuffer tagBuffer = new StringBuffer();
		assertTrue("the equipment XML tag does not exist", XML.getAttribute( XMLData, "marc", "materialType", tagBuffer ));
		assertEquals(Integer.parseInt(tagBuffer.toString()), 17);
		// Re-parsing the XML from toString proves the materialType attribute survives a round trip
		// before the 008 is built from it.
		marc = new BibMarc(XMLData);

		marc.build008Tag();
		assertEquals(marc.getMaterialType(), 17);
		
		// The expected 008 uses the current date, so build008Tag and this line must run on the
		// same calendar day for the comparison to match.
		String now = TimestampHelper.convertDateToStringForTag008( TimestampHelper.getNow() );
		// The rest of the expected 008 is the fixed layout that build008Tag must produce for
		// material type 17.
		FixedTag expected008 = marc.createFixedTag( 8, now + "n           nnn            rneng d" );
		// Make sure 008 tag is correct
		assertNotNull("Expected tag 008", marc.getTag( 8 ) );
		assertEquals("Tags should match", expected008.getDisplayable(), marc.getTag( 8 ).getDisplayable() );		
		
	}
	
	public void testSquish() throws Exception {
	    BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
	    FixedTag tag005 = marc.createFixedTag(5, "200210141212.00");
	    marc.addTag( tag005 );
	    
	    // This 100 has only empty subfields.
	    SubfieldTag tag100 = marc.createSubfieldTag( 100, '0', '0', new Subfield( 'a', "" ) );
	    tag100.addSubfield( new Subfield( 'q', "" ) );
	    // The 650 has empty a and x but a non-empty subfield 2. The test still expects the whole
	    // tag gone, so data in subfield 2 alone does not keep a tag.
	    SubfieldTag tag650 = marc.createSubfieldTag( 650 , '0', '0', new Subfield( 'a', "" ) );
	    tag650.addSubfield( new Subfield( 'x', "" ) );
	    tag650.addSubfield( new Subfield( '2', "sears" ) );
	    marc.addTag( tag650 );

	    SubfieldTag tag245 = marc.createSubfieldTag( 245, '0', '0', new Subfield( 'a', "Killer Frogs" ) );
	    marc.addTag( tag245 );

	    // A 020 whose only subfield is empty must be dropped by squish.
	    SubfieldTag tag020 = marc.createSubfieldTag( 20, ' ', ' ', new Subfield( 'a', "" ) );
	    marc.addTag( tag020 );
	    
	    marc.squish();
	    
	    // The fixed 005 must survive squish even though it has no subfields.
	    assertEquals( "Should have the 005 tag after the squeeze", 1, marc.getAllTags( 5 ).size() );
	    
	    SubfieldTag testTag =(SubfieldTag) marc.getTag( 245 );
	    assertNotNull("Should have a 245 with an 'a' subfield", testTag.getSubfield('a'));
	    
	    assertEquals( "Should not have the 020 tag after the squeeze", 0, marc.getAllTags( 20 ).size() );
	    assertEquals( "Should not have the 100 tag after the squeeze", 0, marc.getAllTags( 100 ).size() );
	    testTag =(SubfieldTag) marc.getTag( 650 );
	    assertNull("Should not have a 650 tag", testTag);
	}

	/**
	 * Identical to testSquish except that 245_a is empty. Squish must still keep the 245 and its
	 * empty 'a' rather than treat it like the other empty tags.
	 */
	public void testSquishLeavesEmpty245a() throws Exception {
	    BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
	    FixedTag tag005 = marc.createFixedTag(5, "200210141212.00");
	    marc.addTag( tag005 );
	    
	    SubfieldTag tag100 = marc.createSubfieldTag( 100, '0', '0', new Subfield( 'a', "" ) );
	    tag100.addSubfield( new Subfield( 'q', "" ) );
	    SubfieldTag tag650 = marc.createSubfieldTag( 650 , '0', '0', new Subfield( 'a', "" ) );
	    tag650.addSubfield( new Subfield( 'x', "" ) );
	    tag650.addSubfield( new Subfield( '2', "sears" ) );
	    marc.addTag( tag650 );

	    SubfieldTag tag245 = marc.createSubfieldTag( 245, '0', '0', new Subfield( 'a', "" ) );
	    marc.addTag( tag245 );

	    SubfieldTag tag020 = marc.createSubfieldTag( 20, ' ', ' ', new Subfield( 'a', "" ) );
	    marc.addTag( tag020 );
	    
	    marc.squish();
	    
	    assertEquals( "Should have the 005 tag after the squeeze", 1, marc.getAllTags( 5 ).size() );
	    
	    SubfieldTag testTag =(SubfieldTag) marc.getTag( 245 );
	    assertNotNull("Should have a 245 with an empty 'a' subfield", testTag.getSubfield('a'));
	    
	    assertEquals( "Should not have the 020 tag after the squeeze", 0, marc.getAllTags( 20 ).size() );
	    assertEquals( "Should not have the 100 tag after the squeeze", 0, marc.getAllTags( 100 ).size() );
	    testTag =(SubfieldTag) marc.getTag( 650 );
	    assertNull("Should not have a 650 tag", testTag);
	}

	
	public void testMergeTemplate() throws Exception {
	    // make a BibMarc
	    BibMarc marc = new BibMarc( 2 );
	    // add a 040 tag
	    marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "Stuff In Here")));
	    // add an author tag
	    marc.addTag(marc.createSubfieldTag( 110, ' ', ' ', new Subfield('a', "Author, Dude")));
	    
	    // Starting from a record with no 010 proves that the 010 checked below can only come from
	    // the template.
	    assertNull("Somehow we found a 010 tag after creating a 'blank' BibMarc", marc.getTag(10));
	    
	    // Create a Template, with 010 tag, and 040 tag
	    BibMarc template = new BibMarc();
		template.setCharacterCodingScheme(' ');
	    template.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "")));
	    List newSubfields = new ArrayList();
	    newSubfields.add( new Subfield( 'a', "" ) );
	    newSubfields.add( new Subfield( 'c', "" ) );
	    template.addTag(marc.createSubfieldTag(40, ' ', ' ', newSubfields));

	    newSubfields.clear();
	    newSubfields.add( new Subfield( 'a', "" ) );
	    newSubfields.add( new Subfield( 'd', "" ) );
	    template.addTag(marc.createSubfieldTag( 100, '1', ' ', newSubfields ));
	    
	    // merge the template
	    marc.mergeTemplate( template, false );
	    
	    // test to see if the new tag is there
	    SubfieldTag tag5 = (SubfieldTag) marc.getTag(10);
	    assertNotNull("Tag 010 from the template wasn't found", tag5);
	    // test to see that the subfield is there
	    Subfield subfield = tag5.getSubfield('a');
	    assertNotNull("Subfield a Required on Tag 010", subfield);
	    
	    // test to see if existing tag is there
	    tag5 = (SubfieldTag) marc.getTag(40);
	    assertNotNull("Tag 040 from the template wasn't found", tag5);
	    // test to see that the subfield is there
	    subfield = tag5.getSubfield('a');
	    assertNotNull("Subfield a Required on Tag 040", subfield);
	    assertEquals("Data for subfield a", "Stuff In Here", subfield.getData());
	    
	    // test to see that 040 template data is not added if a 040 exists
	    subfield = tag5.getSubfield('c');
	    assertNull("Subfield c should not have been added because we already have a 040 tag", subfield);
	    
	    // test to see if the author is still there
	    tag5 = (SubfieldTag) marc.getTag(110);
	    assertNotNull("Tag 110 from the template wasn't found", tag5);
	    assertEquals("We lost the original data in our marc!!", "Author, Dude", tag5.getSubfield('a').getData());
	    // test to make sure template data is not added on top of author
	    tag5 = (SubfieldTag) marc.getTag(100);
	    // The existing 110 blocks the template's 100, because any 1XX main entry counts.
	    assertNull("We shouldn't have the 100 tag from the template because our marc already has a 1XX tag", tag5);
	    
	    // test to make sure the template's author tag is added when no 1XX tag exists
	    BibMarc antiMarc = new BibMarc( 2 );
	    // add a 040 tag
	    antiMarc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "Stuff In Here")));
	    // add an added entry tag
	    antiMarc.addTag(marc.createSubfieldTag( 700, ' ', ' ', new Subfield('a', "Info Dude")));
	    // merge the template
	    antiMarc.mergeTemplate( template, false );
	    // the 100 tag from the template should now be there
	    tag5 = (SubfieldTag) antiMarc.getTag(100);
	    assertNotNull("We shouldn't have the 100 tag from the template because our marc already has a 1XX tag", tag5);
	    
		final String MY_JUNK = "Stuff In Here";

	    //
	    // Multiple tag tests
	    //
		// create the marc 
		 marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		 marc.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', MY_JUNK)));
		 
		// create the template 
		 template = new BibMarc();
		template.setCharacterCodingScheme(' ');
		 // create two 040 tags
		 template.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "")));
		 // The template has two 040s and the record one. Tags are matched by occurrence: the first
		 // keeps its data and the second is added blank from the template.
		 template.addTag(marc.createSubfieldTag(40, ' ', ' ', new Subfield('a', "")));
		
		// merge the template
		marc.mergeTemplate(template, false);

		// get the 040 tags
		List theTags = marc.getAllTags(40);
		assertEquals ("Not enough 40 tags in marc", 2, theTags.size());
		
		// check the data on the first tag
		subfield = ((SubfieldTag)theTags.get(0)).getSubfield('a');
		assertEquals("The data is incorrect for the subfield", MY_JUNK, subfield.getData());
		
		// check the data on the second tag
		subfield = ((SubfieldTag)theTags.get(1)).getSubfield('a');
		assertEquals("The data is incorrect for the subfield", "", subfield.getData());
		 
		
	}

	/**
	 * Unlike other tags, an existing 245 does receive template subfields. Its own subfields must
	 * be left in place.
	 */
	public void testMerge245PreservesUnusedSubfields() throws Exception {
	    //
	    // Test that we don't destroy 245_z and 245_c when merging in the 245_h template
	    //
	    BibMarc marc = new BibMarc( 7 );
	    Subfield[] subs = new Subfield[3];
	    subs[0] = new Subfield( 'a', "Title" );
	    subs[1] = new Subfield( 'z', "z stuff" );
	    subs[2] = new Subfield( 'c', "c stuff" );
	    
	    marc.addTag( marc.createSubfieldTag( 245, ' ', ' ', Arrays.asList( subs ) ) );
	    
	    BibMarc templateMarc = new BibMarc(BibType.getBibTypeXMLTemplate( 7 ));
	    
	    // This merge passes true as the second argument. The later merges in testMerge245 pass
	    // false, and 245_h is still replaced there.
	    marc.mergeTemplate(templateMarc, true);
	    
	    SubfieldTag twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        Subfield twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNotNull("245_h did not merge", twoFortyFiveH);
        assertEquals("245_h is not correct", "[kit]", twoFortyFiveH.getData());
        
        Subfield sf = twoFortyFive.getSubfield( 'a' );
        assertNotNull( "245_a missing", sf );
        assertEquals( "245_a is not correct", "Title", sf.getData() );
        
        sf = twoFortyFive.getSubfield( 'z' );
        assertNotNull( "245_z missing", sf );
        assertEquals( "245_z is not correct", "z stuff", sf.getData() );
        
        
        sf = twoFortyFive.getSubfield( 'c' );
        assertNotNull( "245_c missing", sf );
        assertEquals( "245_c is not correct", "c stuff", sf.getData() );
        
        // The record never had a 'b', so an empty 245_b can only have come from the type 7
        // template.
        sf = twoFortyFive.getSubfield( 'b' );
        assertNotNull( "245_b missing", sf );
        assertEquals( "245_b is not correct", "", sf.getData() );
        
	}
	
	public void testMerge245() throws Exception {
	   
		// make a BibMarc	
		BibMarc marc = new BibMarc(14);
		marc.addTag( marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Title")) );
		marc.addTag( marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Author")) );
	   
		BibMarc template = new BibMarc(BibType.getBibTypeXMLTemplate( 14 ));
		// Each template's 245_h replaces the previous value rather than being skipped. The
		// expected values are "[sound recording]", then "[realia]", then "[electronic resource]".
		marc.mergeTemplate(template, true);
		SubfieldTag twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        Subfield twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNotNull("245_h did not merge", twoFortyFiveH);
        assertEquals("245_h is not correct", "[sound recording]", twoFortyFiveH.getData());
        
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 17 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNotNull("245_h did not merge", twoFortyFiveH);
        assertEquals("245_h is not correct", "[realia]", twoFortyFiveH.getData());
        
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 3 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNotNull("245_h did not merge", twoFortyFiveH);
        assertEquals("245_h is not correct", "[electronic resource]", twoFortyFiveH.getData());

        // This next test changes the material type back to 2 (which has no 245h)
        // Verify that the existing 245h is removed from the BibMarc, since it is no longer
        // in the template associated with the bibliographic record.
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        twoFortyFiveH = twoFortyFive.getSubfield('h');
        // Merging a template without 245_h removes an h that an earlier template added.
        assertNull("245_h did not merge", twoFortyFiveH);
        
        
        // This next test changes the material type back to 2 (which has no 245h)
        // Since the force parameter is false, the 245h should not get added.
		{
			template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));
			marc.mergeTemplate(template, false);
			twoFortyFive = (SubfieldTag)marc.getTag( 245 );
	        twoFortyFiveH = twoFortyFive.getSubfield('h');
	        assertNull("245_h should not have been added", twoFortyFiveH);
		}
		
		// Merge the electronic resource template again
		
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 3 ));  // electronic resource
		// Re-merging type 3 after type 2 must add the h back, so the removal did not leave state
		// that blocks the next merge.
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNotNull("245_h did not merge", twoFortyFiveH);
        assertEquals("245_h is not correct", "[electronic resource]", twoFortyFiveH.getData());
        
        // Change material type to book
		template = new BibMarc(BibType.getBibTypeXMLTemplate( 2 ));  // book
		marc.mergeTemplate(template, false);
		twoFortyFive = (SubfieldTag)marc.getTag( 245 );
        twoFortyFiveH = twoFortyFive.getSubfield('h');
        assertNull("245_h is not in template", twoFortyFiveH);
		
		// Test Add Tag with blank data
		
		BibMarc marcNoExistingTitle = new BibMarc(4);
        assertNull("Somehow we found a 245 tag after creating a 'blank' BibMarc", marcNoExistingTitle.getTag(245));
        
        template = new BibMarc();
        template.setCharacterCodingScheme(' ');
        
        List newSubfields = new ArrayList();
        newSubfields.add( new Subfield( 'a', "" ) );
        newSubfields.add( new Subfield( 'h', "[electronic resource]" ) );
        newSubfields.add( new Subfield( 'b', "" ) );
        newSubfields.add( new Subfield( 'c', "" ) );
        template.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));

		marcNoExistingTitle.mergeTemplate(template, false);

		// test to see if the 245 tag is there
		SubfieldTag tag3 = (SubfieldTag) marcNoExistingTitle.getTag(245);
		assertNotNull("Tag 245 from the template wasn't found", tag3);
		List allSubfields = tag3.getAllSubfields();
		assertNotNull( "Expected a list of all the subfields", allSubfields );
		assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );
		
		assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );

		// this test will verify that 245_a won't be overwritten when merging a 245 tag.
		
		BibMarc marcExistingTitleNoH = new BibMarc(4);
		
        newSubfields = new ArrayList();
        newSubfields.add( new Subfield( 'a', "Existing EBook Title" ) );
        newSubfields.add( new Subfield( 'b', "" ) );
        newSubfields.add( new Subfield( 'c', "" ) );
		marcExistingTitleNoH.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));

		// The existing 245 has a, b, c and no h. The test expects h inserted after 'a' and before
		// 'b', following the template order rather than appended at the end. The existing 'a' data
		// must be kept.
		marcExistingTitleNoH.mergeTemplate(template, false);

		// test to see if the 245 tag is there
		tag3 = (SubfieldTag) marcExistingTitleNoH.getTag(245);
		assertNotNull("Tag 245 from the template wasn't found", tag3);
		allSubfields = tag3.getAllSubfields();
		assertNotNull( "Expected a list of all the subfields", allSubfields );
		assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		assertEquals( "Expected the 'a' data", "Existing EBook Title", ((Subfield)allSubfields.get( 0 )).getData() );
		assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );
		
		assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );
		
		// this test will verify that 245_a won't be overwritten when merging a 245 tag.
		
		 BibMarc marcExistingTitleWithH = new BibMarc(4);
		 
		 newSubfields = new ArrayList();
		 newSubfields.add( new Subfield( 'a', "Existing EBook Title2" ) );
		 newSubfields.add( new Subfield( 'h', "[electronic resource]" ) );
		 newSubfields.add( new Subfield( 'b', "subfield B data" ) );
		 newSubfields.add( new Subfield( 'c', "subfield C data" ) );
		 marcExistingTitleWithH.addTag(marc.createSubfieldTag(245, ' ', ' ', newSubfields));
		 
		 // The existing 245 already has an h with the same value. The merge must keep a single a,
		 // h, b, c sequence and preserve the existing 'a' data.
		 marcExistingTitleWithH.mergeTemplate(template, false);
		 
		 // test to see if the 245 tag is there
		 tag3 = (SubfieldTag) marcExistingTitleWithH.getTag(245);
		 assertNotNull("Tag 245 from the template wasn't found", tag3);
		 allSubfields = tag3.getAllSubfields();
		 assertNotNull( "Expected a list of all the subfields", allSubfields );
		 assertEquals( "Expected the 'a' subfield to be first", 'a', ((Subfield)allSubfields.get( 0 )).getCode() );
		 assertEquals( "Expected the 'a' data", "Existing EBook Title2", ((Subfield)allSubfields.get( 0 )).getData() );
		 assertEquals( "Expected the 'h' subfield to be second", 'h', ((Subfield)allSubfields.get( 1 )).getCode() );
		 assertEquals( "Expected the 'h' data", "[electronic resource]", ((Subfield)allSubfields.get( 1 )).getData() );
		 
		 assertEquals( "Expected the 'b' subfield to be third", 'b', ((Subfield)allSubfields.get( 2 )).getCode() );
		 assertEquals( "Expected the 'c' subfield to be fourth", 'c', ((Subfield)allSubfields.get( 3 )).getCode() );
		
	}
}
