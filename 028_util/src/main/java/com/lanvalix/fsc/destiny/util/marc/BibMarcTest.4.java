package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tests for BibMarc and its tags and subfields: material type handling, tag lookup, delete and
 * update, and the XML-like string form in both directions.
 */
public class BibMarcTest extends DestinyTestCase {

	
	/**
	 * 
	 * Proves that updating the material type of an AACR2 record leaves the
	 * 33X tags already in the record unchanged.
	 * 
	 * @throws Exception
	 */
	public void testMaterialTypeUpdatesDoNotModify33XTagsWhenRecordIsAACR2Format() throws Exception {
		// These expected 336/337/338 values are compared against the record after every template
		// merge below.
		int[] tags = {336, 337, 338};
		String[] Tag336 = {"text","rdacontent"}; 
		String[] Tag337 = {"unmediated","rdamedia"};  
		String[] Tag338 = {"volume","rdacarrier"};
		
		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("00000nam a         4500 ");
		newMarc.addTag(newMarc.createSubfieldTag(336, ' ', ' ', new Subfield[]{new Subfield('a', Tag336[0]), new Subfield('2', Tag336[1])}));
		newMarc.addTag(newMarc.createSubfieldTag(337, ' ', ' ', new Subfield[]{new Subfield('a', Tag337[0]), new Subfield('2', Tag337[1])}));
		newMarc.addTag(newMarc.createSubfieldTag(338, ' ', ' ', new Subfield[]{new Subfield('a', Tag338[0]), new Subfield('2', Tag338[1])}));
		
		// The test relies on this record not conforming to RDA, which is the AACR2 case its name
		// refers to.
		assertFalse(newMarc.doesConformToRda());
		assertEquals(2, newMarc.getMaterialType());
			
		//Create a bunch of BibMarcs based off of the XML templates of all the material types except for types 1 and 12.
		List<BibMarc> bibTypes = new ArrayList<BibMarc>();
		// The upper bound is exclusive, so this builds templates for types 2 to 16 except 12,
		// which is 14 templates.
		for (int i = 1; i < 17; i++) {
			if ( i != 12 && i != 1) {
			bibTypes.add(new BibMarc(BibType.getBibTypeXMLTemplate(i)));
			}
		}
		//for each sample bibtemplate marc, set the materialtype of newMarc to that type, then 
		//merge the templates and ensure that the $a and $2 of every 336, 337, 338 tag doesn't change for any material type of newMarc.
		for (Iterator iterator = bibTypes.iterator(); iterator.hasNext();) {
			BibMarc bibMarc = (BibMarc) iterator.next();
			// newMarc is reused across iterations, so each merge works on a record already changed
			// by earlier merges. The per-iteration asserts report the first type that alters a 33X
			// tag.
			newMarc.setMaterialType(bibMarc.getMaterialType());
			 // The 33X values must survive every merge.
			 newMarc.mergeTemplate(bibMarc, false);
			
			 String origSuba = null;
			 String origSub2 = null;
			
			 for (int i = 0; i < tags.length; i++) {
				// tags holds only 336, 337 and 338, so the default branch is never reached.
				switch (tags[i]) {
				case 336:
					origSuba = Tag336[0];
					origSub2 = Tag336[1];
					break;
				case 337:
					origSuba = Tag337[0];
					origSub2 = Tag337[1];
					break;	
				case 338:
					origSuba = Tag338[0];
					origSub2 = Tag338[1];
					break;	
				default:
					break;
				}
				
				SubfieldTag tag3 = (SubfieldTag) newMarc.getTag(tags[i]);
				assertNotNull("The tag should exist", tag3);
				assertEquals("The 'a' subfield for tag " + tags[i] + " should not have changed: " , origSuba, tag3.getSubfieldData('a'));
				assertEquals("The '2' subfield for tag " + tags[i] + " should not have changed: " , origSub2, tag3.getSubfieldData('2'));
				 
			 }
		}
	}
	
	
	public void testMaterialTypeIntegratingResourceAsEbook() throws Exception {
		
		BibMarc newMarc = new BibMarc(2);
		newMarc.setLeader("00000nai a         4500 ");
		newMarc.addTag(new FixedTag(8,"                      ss                "));
		// The record was built with 2 but reports 4, so getMaterialType must follow the leader and
		// 008 data rather than the constructor argument.
		assertEquals(4, newMarc.getMaterialType());
	}
	
	
	/**
	 * Checks the mapping from FSC material types to MARC material types.
	 * 
	 * @throws Exception
	 */
	public void testMapFSCToMarcMaterialType() throws Exception {
		// The index is the FSC material type, 0 to 16. The mapping is many-to-one: types 2, 4, 12
		// and 15 all map to 'a'. A new type needs another entry here.
		char[] expected = {'0','b','a','m','a','g','k','o','t','e','p','c','a','r','j','a','i'};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("material type FSC to marc not mapping correctly", expected[i], MarcHelper.mapFSCToMarcMaterialType(i));
		}
	}	
	
	public void testGetAllSubfieldTags() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);
		
		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		// 5L selects the long overload of assertEquals.
		assertEquals("The BibMarc should contain five tags",5L,marc.size());
		
		// Tags of one number come back in the order they were added; the asserts below depend on
		// that order.
		List tagList = marc.getAllTags(600);

		// make sure we got two tags
		assertEquals("We should have returned 2 600 tags", 2, tagList.size());

		// make sure they're the right ones
		assertEquals("Science fiction", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Fantasy", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));

		tagList = marc.getAllTags(650);
		// make sure we got two tags
		assertEquals("We should have returned 2 650 tags", 2, tagList.size());

		// make sure they're the right ones
		assertEquals("Something else", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));


		// now get just the 245 tag
		tagList = marc.getAllTags(245);
		// make sure we got one tag
		assertEquals("We should have returned 1 245 tag", 1, tagList.size());

		// make sure they're the right ones
		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));

		// now get the 300 tags, of which there are none
		tagList = marc.getAllTags(300);
		// make sure we got no tags
		assertEquals("We should have returned 0 300 tags", 0, tagList.size());


		// now get 245 & 650 tags
		int[] tagsToGet = {245,650};
		// Results follow record order: 245, then both 650s. The requested numbers are already in
		// record order, so this does not show whether the array order matters.
		tagList = marc.getAllTags(tagsToGet);
		// make sure we got three tags
		assertEquals("We should have returned 3 tags", 3, tagList.size());

		// make sure they're the right ones
		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertEquals("Something else", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));

		// ok, now with NO tag numbers and make sure we've got all the tags
		tagList = marc.getAllTags();

		// add a subfield to a tag of the returned list, then clear the list,
		// and check that the BibMarc itself is not affected
		sub = new Subfield('b', "Subfield B");
		((SubfieldTag)tagList.get(0)).addSubfield(sub);
		// Neither the subfield added above nor this clear may reach the record. That requires
		// getAllTags to return a separate list of separate tag objects; lines 179 to 182 check
		// this.
		tagList.clear();
		
		tagList = marc.getAllTags();
		
		assertEquals("We should have returned all 5 tags", 5, tagList.size());

		assertEquals("Sphere", ((SubfieldTag)tagList.get(0)).getSubfieldData('a'));
		assertNull("The 'b' subfield shouldn't exist", ((SubfieldTag)tagList.get(0)).getSubfieldData('b'));
		
		assertEquals("Science fiction", ((SubfieldTag)tagList.get(1)).getSubfieldData('a'));
		assertEquals("Something else", ((SubfieldTag)tagList.get(2)).getSubfieldData('a'));
		assertEquals("Fantasy", ((SubfieldTag)tagList.get(3)).getSubfieldData('a'));
		assertEquals("Another 650", ((SubfieldTag)tagList.get(4)).getSubfieldData('a'));
			
	}
		
	
	/**
	 * Deletion must match a tag taken from a returned list. An unmatched tag must throw, and no
	 * other tag may be removed.
	 */
	public void testDeleteSubfieldTag() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag);
		
		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		// make sure we've got all the tags
		assertEquals("The BibMarc should contain five tags",5L,marc.size());

		List tags600 = marc.getAllTags(600);

		// be sure we've got both the 600 tags
		assertEquals("We should have both 600s in the List", 2, tags600.size());
		
		tag = (SubfieldTag)tags600.get(1);
		// The tag comes from a returned list, not from the record, so deleteTag has to find the
		// stored tag by matching rather than by object identity.
		marc.deleteTag(tag);
		
		// The earlier list is a snapshot, so deleting from the record leaves its size at 2.
		assertEquals("We should still have both 600s in the List", 2, tags600.size());
		assertEquals("The BibMarc should contain four tags",4L, marc.size());

		tags600 = marc.getAllTags(600);
		assertEquals("There should only be 1 600 tag left.",1, tags600.size());
		
		tag = (SubfieldTag)tags600.get(0);
		assertEquals("Science fiction",tag.getSubfieldData('a'));
		
		// now add a 100 tag with an $a subfield
		SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0');
		sub = new Subfield('a', "whatever");
		tag100.addSubfield(sub);
		marc.addTag(tag100);
		
		// now create another 100 tag but don't add the subfield... that way we'll
		// get an exception b/c it isn't equal to the one in the marc (which has 
		// the $a subfield).
		try{
			SubfieldTag noSuchTag = marc.createSubfieldTag(100, '0', '0');
			// A 100 tag without the stored tag's $a must not match it, so TagNotFoundException is
			// thrown.
			marc.deleteTag(noSuchTag);
			fail("We should get an exception deleting a tag not found");
		} catch (TagNotFoundException ex) {
			// expected
		}

		// make sure the 100 tag we added is still there
		assertNotNull("100 tag should NOT have been deleted because not right ID",marc.getTag(100));

		// and that our 245 tag is still there
		assertNotNull("245 tag should NOT have been deleted because not right tag number",marc.getTag(245));
	}

	/**
	 * updateTag must find the stored tag even after its number changed, replace it in place and
	 * keep the tag count the same.
	 */
	public void testUpdateTag() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Science fiction");
		tag = marc.createSubfieldTag(610, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Something else");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);

		sub = new Subfield('a', "Fantasy");
		tag = marc.createSubfieldTag(610, '0', '0', sub);
		marc.addTag(tag);
		
		sub = new Subfield('a', "Another 650");
		tag = marc.createSubfieldTag(650, '0', '0', sub);
		marc.addTag(tag);
		
		// create a 008 tag also
		marc.addTag(marc.createFixedTag(8,"860331s1979    njua   j      000 0beng d"));

		// make sure we've got all the tags
		assertEquals("The BibMarc should contain six tags",6L,marc.size());

		List tags610 = marc.getAllTags(610);

		// be sure we've got both the 610 tags
		assertEquals("We should have both 610s in the List", 2, tags610.size());
		
		tag = (SubfieldTag)tags610.get(1);
		
		tag.setFirstIndicator('5');
		tag.setSecondIndicator('3');
		// The number changes from 610 to 651 before updateTag, so the stored tag cannot be located
		// by its number.
		tag.setTagNumber(651);
		
		marc.updateTag(tag);
		
		// The list returned earlier does not follow the update.
		assertEquals("We should still have two tags in the List", 2, tags610.size());
		assertEquals("The BibMarc should contain six tags",6L, marc.size());

		tags610 = marc.getAllTags(610);
		assertEquals("There should only be 1 610 tag left.",1, tags610.size());
		
		tag = (SubfieldTag)marc.getTag(651);
		assertNotNull("Make sure the 651 tag exists", tag);
		assertEquals('5', tag.getFirstIndicator());
		assertEquals('3', tag.getSecondIndicator());
		assertEquals(651, tag.getTagNumber());
		
		assertEquals("Fantasy",tag.getSubfieldData('a'));
		
		List tags008 = marc.getAllTags(8);
		assertEquals("We should have only one 008 tag", 1, tags008.size());
		
		FixedTag fixedTag = (FixedTag)tags008.get(0);
		// This turns the 008 into a 001. The count stays at 6, so the update replaces the tag and
		// does not add one.
		fixedTag.setTagNumber(1);
		fixedTag.setTagData("C147341E6C8F45B6ACC83245FFA0B18F");
		
		marc.updateTag(fixedTag);
		assertEquals("The BibMarc should still contain six tags",6L, marc.size());
		tags008 = marc.getAllTags(8);
		assertEquals("We shouldn't have any more 008 tags", 0, tags008.size());
		
		List tags001 = marc.getAllTags(1);
		assertEquals("We should have one 001 tag", 1, tags001.size());
		fixedTag = (FixedTag)tags001.get(0);
		assertEquals(1,fixedTag.getTagNumber());
		assertEquals("C147341E6C8F45B6ACC83245FFA0B18F", fixedTag.getTagData());
		
		/*
		   testing to make sure that update 
		   tag sets the object it is passed
		   to point to the right object in the memory
		   before updating so that if we try to update
		   it again fields in Tag wont lose their data.
		*/
		//first create and add a subfield tag
		tag = marc.createSubfieldTag(999, ' ', ' ');
		sub = new Subfield('a', "Some data");
		tag.addSubfield(sub);
		// addTag's return value is reassigned so that the later updateTag works with the object
		// addTag returned.
		tag = (SubfieldTag)marc.addTag(tag);
		
		//pass update tag the same tag object after you
		//set a few more fields (without passing the
		//return object to tag.)
		sub = new Subfield('b', "Some other data");
		tag.addSubfield(sub);
		tag = (SubfieldTag)marc.updateTag(tag);
		assertEquals(1,marc.getAllTags(999).size());
		// After the update the single 999 tag holds both $a and $b.
		assertEquals(2,((SubfieldTag)marc.getTag(999)).getAllSubfields().size());
	}

	public void testSubfieldToString() throws Exception {
		BibMarc marc = this.getTestMarc();

		SubfieldTag tag = (SubfieldTag)marc.getTag(245);
		assertNotNull("Tag shouldn't be null", tag);
		
		Subfield sub = tag.getSubfield('a');
		assertNotNull("Subfield shouldn't be null", sub);
		
		assertEquals("<subfield code=\"a\">Sphere</subfield>",sub.toString());
		
		// A double quote can itself be a subfield code. It must be escaped as &quot; inside the
		// code attribute, just as all five XML special characters are escaped in the data.
		sub = tag.getSubfield('"');
		assertNotNull("Subfield shouldn't be null", sub);
		assertEquals("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>",sub.toString());
			
	}

	public void testSubfieldFromString() throws Exception {
		Subfield sub = new Subfield("<subfield code=\"a\">Sphere</subfield>");
		assertEquals('a',sub.getCode());
		assertEquals("Sphere",sub.getData());

		// Parsing reverses the escaping in both the code and the data, which gives a round trip
		// with toString.
		sub = new Subfield("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		assertEquals('"',sub.getCode());
		assertEquals("This is a \"test\" of the < > character's & the ampersand",sub.getData());
	}


	public void testTagToString() throws Exception {
		BibMarc marc = this.getTestMarc();

		Tag tag = marc.getTag(1); // get tag 1
		assertNotNull("Tag shouldn't be null", tag);
		
		StringBuffer tagString = new StringBuffer();
		// The tagID is read from the tag itself, so the expected string does not depend on its
		// value. Fixed tags are written without indicator attributes.
		tagString.append("<tag number=\"1\" tagID=\"" + tag.tagID + "\">");
		tagString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		tagString.append("</tag>");
				
		assertEquals(tagString.toString(),tag.toString());

		// ok now test the 245 tag
		tag = null;
		tag = marc.getTag(245);
		assertNotNull("Tag shouldn't be null", tag);
		
		tagString = new StringBuffer();
		tagString.append("<tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + tag.tagID + "\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		// Non-ASCII characters and runs of spaces are expected unchanged in the output, not as
		// entities and not collapsed.
		tagString.append("<subfield code=\"b\">" + "   \u00c1ll     \u00e3bout c\u0131rcles. /</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
				
		assertEquals(tagString.toString(),tag.toString());
	}
	
	public void testTagGetSubfields() throws Exception {
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag tag = bibMarc.createSubfieldTag(245,'0','4');
		tag.addSubfield(new Subfield('a', "The Red Barn : "));
		tag.addSubfield(new Subfield('b', "Ducks on the Run \\ "));
		tag.addSubfield(new Subfield('c', "by Barney Fife"));
		tag.addSubfield(new Subfield('d', "this is not used"));
		// Only the requested codes come back, in tag order, so $c is skipped. The request string
		// is already in tag order, so this does not test reordering.
		List subList = tag.getSubfields("abd");
		assertEquals("Should get back 3 subfields",3,subList.size());
		assertEquals("First subfield should be subfield 'a'",'a',((Subfield)subList.get(0)).getCode());
		assertEquals("Second subfield should be subfield 'b'",'b',((Subfield)subList.get(1)).getCode());
		assertEquals("Third subfield should be subfield 'd'",'d',((Subfield)subList.get(2)).getCode());
	}

	public void testTagGetIndexedSubfieldCodes() throws Exception {
		String str = "";
		
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');
		
		
		str = marc.createSubfieldTag(100,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 100 tag", "abcdjq",str);
		
		str = marc.createSubfieldTag(110,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 110 tag", "abcdn",str);
		
		str = marc.createSubfieldTag(111,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 111 tag", "acden",str);
		
		str = marc.createSubfieldTag(130,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 130 tag", "adklmnps",str);
		
		str = marc.createSubfieldTag(240,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 240 tag", "adklmnps",str);
				
		str = marc.createSubfieldTag(245,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 245 tag", "abnp",str);
		
		str = marc.createSubfieldTag(246,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 246 tag", "abnp",str);
		
		str = marc.createSubfieldTag(247,' ',' ').getIndexedSubfieldCodes();
		assertEquals("Indexed subfields incorrect for 247 tag", "abnp",str);
		
		// Tags without indexed subfields return null, not an empty string, so callers must check
		// for null.
		str = marc.createSubfieldTag(82,' ',' ').getIndexedSubfieldCodes();
		assertNull("082 tag is not indexed... we expect null",str);
	}

	
	public void testTagFromString() throws Exception {
		StringBuffer tagString = new StringBuffer();
		tagString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"4\" tagID=\"10\">");
		tagString.append("<subfield code=\"a\">Sphere</subfield>");
		tagString.append("<subfield code=\"b\">   All     about circles.</subfield>");
		tagString.append("<subfield code=\"c\">Rhys-Davies, John</subfield>");
		tagString.append("<subfield code=\"&quot;\">This is a &quot;test&quot; of the &lt; &gt; character&apos;s &amp; the ampersand</subfield>");
		tagString.append("</tag>");
		
		BibMarc bibMarc = new BibMarc();
		bibMarc.setCharacterCodingScheme(' ');
		SubfieldTag subfieldTag = bibMarc.createSubfieldTag(tagString.toString());

		assertEquals(4,subfieldTag.getAllSubfields().size());
		assertEquals(245,subfieldTag.getTagNumber());
		assertEquals('1',subfieldTag.getFirstIndicator());
		assertEquals('4',subfieldTag.getSecondIndicator());
		// tagID is taken from the tagID attribute of the parsed string.
		assertEquals(10,subfieldTag.tagID);

		tagString = new StringBuffer();
		tagString.append("<tag number=\"1\" tagID=\"25\">");
		tagString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		tagString.append("</tag>");
		
		FixedTag fixedTag = bibMarc.createFixedTag(tagString.toString());
		assertEquals(1, fixedTag.getTagNumber());
		assertEquals("C147341E6C8F45B6ACC83245FFA0B18F", fixedTag.getTagData());
		assertEquals(25, fixedTag.tagID);
	}
	
	
	public void testMARCToString() throws Exception {
		BibMarc marc = new BibMarc();
		marc.setCharacterCodingScheme(' ');

		Subfield sub = new Subfield('a', "Sphere");
		SubfieldTag tag245 = marc.createSubfieldTag(245, '1', '5', sub);

			// Repeated $k subfields keep their added positions among the other subfields; lines
			// 532 to 537 expect the order a, k, b, k, c, k.
			sub = new Subfield('k', "Book");
			tag245.addSubfield(sub);
			sub = new Subfield('b', "Remainder of Title");
			tag245.addSubfield(sub);
			sub = new Subfield('k', "Hardcover");
			tag245.addSubfield(sub);
			sub = new Subfield('c', "Responsibility");
			tag245.addSubfield(sub);
			sub = new Subfield('k', "Another form");
			tag245.addSubfield(sub);

		marc.addTag(tag245);

		sub = new Subfield('a', "Science fiction");
		SubfieldTag tag600 = marc.createSubfieldTag(600, '0', '0', sub);
		marc.addTag(tag600);
		
		// Tags are written in the order they were added, not sorted by number: 245, 600, 001, then
		// 008.
		marc.addTag(marc.createFixedTag(1,"C147341E6C8F45B6ACC83245FFA0B18F"));
		marc.addTag(marc.createFixedTag(8,"860331s1979    njua   j      000 0beng d"));
		
		tag245 = (SubfieldTag)marc.getTag(245);
		tag600 = (SubfieldTag)marc.getTag(600);
		FixedTag tag001 = (FixedTag)marc.getTag(1);
		FixedTag tag008 = (FixedTag)marc.getTag(8);
		
		StringBuffer marcString = new StringBuffer();
		// The leader is written as an attribute of the marc element, ahead of all tags.
		marcString.append("<marc leader=\"" + marc.getLeader() + "\">");
		marcString.append("<tag number=\"245\" indicator1=\"1\" indicator2=\"5\" tagID=\"" + tag245.tagID + "\">");
			marcString.append("<subfield code=\"a\">Sphere</subfield>");
			marcString.append("<subfield code=\"k\">Book</subfield>");
			marcString.append("<subfield code=\"b\">Remainder of Title</subfield>");
			marcString.append("<subfield code=\"k\">Hardcover</subfield>");
			marcString.append("<subfield code=\"c\">Responsibility</subfield>");
			marcString.append("<subfield code=\"k\">Another form</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"600\" indicator1=\"0\" indicator2=\"0\" tagID=\"" + tag600.tagID + "\">");
			marcString.append("<subfield code=\"a\">Science fiction</subfield>");
		marcString.append("</tag>");
		marcString.append("<tag number=\"1\" tagID=\"" + tag001.tagID + "\">");
			marcString.append("C147341E6C8F45B6ACC83245FFA0B18F");
		marcString.append("</tag>");
		marcString.append("<tag number=\"8\" tagID=\"" + tag008.tagID + "\">");
			marcString.append("860331s1979    njua   j      000 0beng d");
		marcString.append("</tag>");
		marcString.append("</marc>");

		assertEquals(marcString.toString(),marc.toString());
	}
	
}
