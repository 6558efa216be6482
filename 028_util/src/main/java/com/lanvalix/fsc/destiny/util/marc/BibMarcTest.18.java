package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;

public class BibMarcTest extends DestinyTestCase {

	/**
	 * The expected count and order below come from the ten subject tags built here. Only tags
	 * whose $5 names SITE1_ID count. The tags naming SITE2_ID, a non-numeric id, or no
	 * Destiny(...) form at all are left out.
	 */
	public void testGetSiteSpecificSubjectTags() throws Exception {
		List subfields = new ArrayList();
		final Long SITE1_ID = new Long(107);
		final Long SITE2_ID = new Long(108);

		final BibMarc TARGET_RECORD = new BibMarc();
		TARGET_RECORD.setCharacterCodingScheme(' ');
		final String[] IGNORED_KEYWORDS = {"SUBJECT1", "SUBJECT2", "SUBJECT3" };
		// KEYWORDS[4] and KEYWORDS[5] are the same string, so two distinct tags carry identical $a
		// data and both must be returned.
		final String[] KEYWORDS = { "GOODSUBJECT0", "GOODSUBJECTA", "GOODSUBJECT1", "GOODSUBJECT2", "GOODSUBJECT10", "GOODSUBJECT10"};

		TARGET_RECORD.setMaterialType(2);
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(245, '0', '0', new Subfield('a', "Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[0]));
		subfields.add(new Subfield('5', "Destiny("+SITE2_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(600, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[1]));
		subfields.add(new Subfield('5', "Destiny(xcvckljxclv)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(650, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[0]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[4]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[5]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[1]));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		// The first $5 holds a non-numeric id and the SITE1_ID comes second, so every $5 of a tag
		// is checked, not only the first. Tag 699 counts as a site-specific subject tag alongside
		// 690.
		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[2]));
		subfields.add(new Subfield('5', "Destiny(a)"));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(699, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', KEYWORDS[3]));
		subfields.add(new Subfield('5', "Destiny(a)"));
		subfields.add(new Subfield('5', "Destiny("+SITE1_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[2]));
		subfields.add(new Subfield('5', "Destiny("+SITE2_ID+")"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', IGNORED_KEYWORDS[2]));
		subfields.add(new Subfield('5', "untouched"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, '8', ' ', subfields));



		// The expected order is not insertion order (0, 10, 10, A, 1, 2). It follows the digit
		// runs compared as numbers (0, 1, 2, 10, 10) with the letter suffix last, so plain string
		// ordering would put GOODSUBJECT10 before GOODSUBJECT2 and fail.
		List tags = TARGET_RECORD.getAllSiteSpecificSubjectTagsForSite(SITE1_ID);
		assertEquals(6, tags.size());
		BibSubfieldTag tag1 = (BibSubfieldTag)tags.get(0);
		assertEquals(KEYWORDS[0], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(1);
		assertEquals(KEYWORDS[2], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(2);
		assertEquals(KEYWORDS[3], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(3);
		assertEquals(KEYWORDS[4], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(4);
		assertEquals(KEYWORDS[4], tag1.getSubfieldData('a'));
		tag1 = (BibSubfieldTag)tags.get(5);
		assertEquals(KEYWORDS[1], tag1.getSubfieldData('a'));
	}

	public void testGetAllSiteIDsFromSiteSpecificSubjectTags() throws Exception {
		List subfields = new ArrayList();

		final BibMarc TARGET_RECORD = new BibMarc();
		TARGET_RECORD.setCharacterCodingScheme(' ');

		TARGET_RECORD.setMaterialType(2);
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(245, '0', '0', new Subfield('a', "Site Specific test record")));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Anything"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(690, ' ', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Does not matter"));
		subfields.add(new Subfield('5', "Destiny(108)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(696, ' ', ' ', subfields));

		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Why have duplictes"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		TARGET_RECORD.addTag(TARGET_RECORD.createSubfieldTag(699, ' ', ' ', subfields));

		// 107 appears on two tags but is returned once. The ids come back as Long values, 107
		// before 108.
		List siteIDs = TARGET_RECORD.getAllSiteIDsFromSiteSpecificSubjectTags();
		assertEquals(2, siteIDs.size());
		assertEquals(107L, ((Long)siteIDs.get(0)).longValue());
		assertEquals(108L, ((Long)siteIDs.get(1)).longValue());
	}

	public void testIsBriefExcludesSiteSpecific() throws Exception {

		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Why have duplictes"));
		subfields.add(new Subfield('5', "Destiny(107)"));
		bm.addTag(bm.createSubfieldTag(699, ' ', ' ', subfields));
		// The same record, holding one 699 with a Destiny(107) $5, must be brief for argument 0
		// and not for argument 2.
		assertTrue(bm.isBrief(0));
		assertFalse(bm.isBrief(2));
	}

	public void testGetBibSubType() throws Exception {




		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		// There is no subtype until a 926 whose $a is "Destiny Material Type" exists; its $b is
		// the subtype.
		assertNull(bm.getBibSubType());
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		assertEquals("HD DVD", bm.getBibSubType());
	}

	public void testCreateBibSubTypeTag() throws Exception {
		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		SubfieldTag tag1 = bm.createBibSubTypeTag("HD DVD");
		assertNotNull(tag1);
		assertEquals(926, tag1.getTagNumber());
		assertEquals(' ', tag1.getFirstIndicator());
		assertEquals(' ', tag1.getSecondIndicator());
		Subfield sub = (Subfield)tag1.getSubfield('a');
		assertEquals("Destiny Material Type",sub.getData());
		sub = (Subfield)tag1.getSubfield('b');
		assertEquals("HD DVD",sub.getData());
	}

	public void testRemoveAllBibSubTypeTags() throws Exception {
		BibMarc bm = new BibMarc(2);
		bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello");
		ArrayList subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// create a different material type
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "Destiny Material Type"));
		subfields.add(new Subfield('b', "HD DVD2"));
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// create another related vendor tag that we should NOT Delete
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "General Tag with crappy data"));
		subfields.add(new Subfield('b', "HD DVD2"));
		// Same $b as the tag above but a different $a, so it is not a subtype tag. Deletion
		// matches on $a, not $b.
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', subfields));
		// delete all the tags that describe the material subtype
		bm.deleteAllBibSubTypeTags();

		List l = bm.getAllTags(926);
		assertEquals(1, l.size());

		BibSubfieldTag tag4 = (BibSubfieldTag)l.get(0);
		assertNotNull(tag4);
		assertEquals(926, tag4.getTagNumber());
		assertEquals(' ', tag4.getFirstIndicator());
		assertEquals(' ', tag4.getSecondIndicator());
		Subfield sub = (Subfield)tag4.getSubfield('a');
		assertEquals("General Tag with crappy data",sub.getData());
		sub = (Subfield)tag4.getSubfield('b');
		assertEquals("HD DVD2",sub.getData());
	}

	public void testMergeDeDupLocalTags_DigitalResource() throws Exception {
		BibMarc bibMarc = new BibMarc();
		BibMarc bibMarc2 = new BibMarc();

		List subfields = new ArrayList();
		List subfields1 = new ArrayList();

		// Same $y and $u as subfields1 below, which makes the incoming 856 a duplicate of the
		// first existing one.
		subfields.add(new Subfield('y', "Digital Resource"));
		subfields.add(new Subfield('u', "http://vendor.example"));

		subfields1.add(new Subfield('y', "Digital Resource"));
		subfields1.add(new Subfield('u', "http://vendor.example"));

		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', subfields));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', new Subfield('y', "Non-Digital Resource")));

		BibSubfieldTag856 st856 = (BibSubfieldTag856)bibMarc2.createSubfieldTag(856, '4', ' ', subfields1);
        st856.setDigitalResource(true);
		bibMarc2.addTag(st856);

       // The count stays at 2 because the duplicate is not added twice. The one tag flagged
       // digital ends up last, so the incoming tag's flag survives the merge.
       bibMarc.mergeDeDupLocalTags(bibMarc2);

       List list = bibMarc.getAllTags(856);
       assertEquals(2, list.size());

       st856=(BibSubfieldTag856)list.get(0);
       assertFalse(st856.isDigitalResource());
       st856=(BibSubfieldTag856)list.get(1);
       assertTrue(st856.isDigitalResource());

	}

	public void testMergeNonDupLocalTags_DigitalResource() throws Exception {
		BibMarc bibMarc = new BibMarc();
		BibMarc bibMarc2 = new BibMarc();

		List subfields = new ArrayList();
		List subfields1 = new ArrayList();

		subfields.add(new Subfield('y', "Digital Resource"));
		subfields.add(new Subfield('u', "http://vendor.example"));

		subfields1.add(new Subfield('y', "Digital Resource"));
		// Only $u differs from the existing tag, which is enough for the incoming 856 to be
		// appended as a third tag.
		subfields1.add(new Subfield('u', "http://vendor2.example"));

		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', subfields));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', ' ', new Subfield('y', "Non-Digital Resource")));

		BibSubfieldTag856 st856 = (BibSubfieldTag856)bibMarc2.createSubfieldTag(856, '4', ' ', subfields1);
        st856.setDigitalResource(true);
		bibMarc2.addTag(st856);

       bibMarc.mergeDeDupLocalTags(bibMarc2);

       List list = bibMarc.getAllTags(856);
       assertEquals(3, list.size());

       st856=(BibSubfieldTag856)list.get(0);
       assertFalse(st856.isDigitalResource());
       st856=(BibSubfieldTag856)list.get(1);
       assertFalse(st856.isDigitalResource());
       st856=(BibSubfieldTag856)list.get(2);
       assertTrue(st856.isDigitalResource());

	}

	public void testTitle245Keywords() throws Exception {
		BibMarc marc = null;

		marc = getTestMarc();

		assertNotNull("The MARC should exist", marc);

		ArrayList keywords = new ArrayList();

		// All 245 keywords come back as one uppercased string in a single-element list.
		keywords.add("SPHERE ALL ABOUT CIRCLES THIS IS A TEST OF THE CHARACTERS THE AMPERSAND");
		assertEquals(keywords, marc.getTitle245Keywords());

	}

	public void testDeleteTagsWithDestinyMaterialSubTypeTags() throws Exception {
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		SubfieldTag tag = bm.createBibSubTypeTag("HD DVD");
		bm.addTag(tag);
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Bogus"));
		// preserving keeps the material subtype 926 but deletes the other 926
		bm.deleteTag(926, true);
		List list = bm.getAllTags(926);
		assertEquals(1, list.size());
		assertEquals("HD DVD", bm.getBibSubType());

		// should delete 926 since we are not "preserving" this type of tag
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Bogus"));
		bm.deleteTag(926, false);
		list = bm.getAllTags(926);
		assertEquals(0, list.size());
		assertNull(bm.getBibSubType());

		// preserving only applies to 926, so 927 tags are all deleted
		tag = bm.createBibSubTypeTag("HD DVD");
		// The tag keeps its subtype subfields but is renumbered, to show preservation depends on
		// the tag number being 926.
		tag.setTagNumber(927);
		bm.addTag(tag);
		bm.addTag(bm.createSubfieldTag(927, ' ', ' ', 'a', "Bogus"));
		bm.deleteTag(927, true);
		list = bm.getAllTags(927);
		assertEquals(0, list.size());

	}

	public void testMergeTemplatesWorkProperlyWithMaterialSubTypes() throws Exception {
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		// test adding a subtype
		BibMarc template1 = new BibMarc(5);
		template1.addTag(template1.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		template1.addTag(template1.createBibSubTypeTag("Greene"));
		// A template's subtype is added when the record has none, replaces a different one, and is
		// removed when the template has none (template3).
		bm.mergeTemplate(template1, false);
		List subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
		assertEquals("Greene", bm.getBibSubType());

		// test replacing a subtype
		BibMarc template2 = new BibMarc(5);
		template2.addTag(template2.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		template2.addTag(template2.createBibSubTypeTag("Yellow"));
		bm.mergeTemplate(template2, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
		assertEquals("Yellow", bm.getBibSubType());

		// test removing a subtype
		BibMarc template3 = new BibMarc(5);
		template3.addTag(template3.createSubfieldTag(245, ' ', ' ', 'h', "[Videorecording]"));
		bm.mergeTemplate(template3, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(0, subTypeTags.size());

		// an unrelated 926 tag stays alongside the subtype tag
		bm.addTag(bm.createSubfieldTag(926, ' ', ' ', 'a', "Hello world!"));
		// template1 and template2 are merged a second time here. The unrelated 926 keeps the count
		// one above the subtype tags, and template3 removes only the subtype tag.
		bm.mergeTemplate(template1, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(2, subTypeTags.size());
		assertEquals("Greene", bm.getBibSubType());
		bm.mergeTemplate(template2, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(2, subTypeTags.size());
		assertEquals("Yellow", bm.getBibSubType());
		bm.mergeTemplate(template3, false);
		subTypeTags = bm.getAllTags(926);
		assertEquals(1, subTypeTags.size());
	}

	public void testMergeTemplatesDoesNotReplaceMaterialSubTypeIfTheyAreTheSame() throws Exception {
		BibMarc bm = new BibMarc(2);
		bm.addTag(bm.createSubfieldTag(245, ' ', ' ', 'a', "Hello"));
		bm.addTag(bm.createBibSubTypeTag("HD DVD"));

		// The tag id tells whether the 926 was kept or recreated. All three merges below must keep
		// origID, even when the subtype value or the template's material type changes, so the
		// existing tag is updated rather than replaced.
		int origID = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();

		// merge the same subtype
		BibMarc tmplt = new BibMarc(2);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD"));

		bm.mergeTemplate(tmplt, false);

		int newID = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

		// change the subtype
		tmplt = new BibMarc(2);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD2"));
		bm.mergeTemplate(tmplt, false);
		int newID2 = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID2);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

		// change materialType
		tmplt = new BibMarc(5);
		tmplt.addTag(bm.createBibSubTypeTag("HD DVD2"));
		bm.mergeTemplate(tmplt, false);
		int newID3 = ((SubfieldTag)bm.getAllTags(926).get(0)).getTagID();
		assertEquals("ID should be the same", origID, newID3);
		assertEquals("Should only be 1 tag", 1, bm.getAllTags(926).size());

	}
}
