package com.lanvalix.fsc.destiny.util.marc;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.ArrayList;
import java.util.List;

public class BibMarcTest extends DestinyTestCase
{
	/**
	 * Make sure that the templates do not clobber the 245_a, and that the 245_h is only
	 * replaced when forced or when the material type changes
	 * @throws Exception
	 */
	public void testMergeTemplateHonorsForceFlagAndMatlTypeChange() throws Exception
	{
		// (1) Item Cataloging; (2) Bib Cataloging w/ material type change
		BibMarc bm = null;
		BibMarc template = null;
		List subfields = null;
		SubfieldTag tag2 = null;

		// (1) we are in Item Cataloging (forceOverwrite is FALSE)
		{
			// Built with 7 while the template is built with 5. That difference alone gets 245_h
			// replaced here, even though the force flag is false.
			bm = new BibMarc(7);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			template = new BibMarc(5);
			subfields = new ArrayList();
			// An empty template 245_a never overwrites the record's "Hello" in any case. The empty
			// b and c still get added, because every case asserts they are present afterwards.
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('h',"[VideoRecording]"));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			// Force false, as in Item Cataloging.
			bm.mergeTemplate(template, false);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should have changed
			assertEquals("Wrong 245_h","[VideoRecording]",tag2.getSubfield('h').getData());
		}

		// (2) we are in Bib Cataloging w/ material type change
		{
			// Case (2) reuses the template built in case (1), which still carries 245_h
			// "[VideoRecording]", so changing that template also changes what this case tests.
			bm = new BibMarc(7);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// Force true, as in Bib Cataloging with a material type change.
			bm.mergeTemplate(template, true);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should have changed
			assertEquals("Wrong 245_h","[VideoRecording]",tag2.getSubfield('h').getData());
		}

		// (3) we are in Bib Cataloging w/o material type change
		{
			// Built with 5, the same value as the template, so with force false the existing 245_h
			// "[Kit]" must survive.
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, false);
			// 245_h should NOT have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT have changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should NOT have changed
			assertEquals("Wrong 245_h","[Kit]",tag2.getSubfield('h').getData());
		}

		// (4) we are in Bib Cataloging w/o material type change, forced, and the template has no 245_h
		{
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// This template has no 245_h. With force true the record's 245_h is removed, not left
			// in place.
			template = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, true);
			// 245_h should have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			// 245_h was not in the template, so remove it
			assertNull("Should be no 245_h",tag2.getSubfield('h'));
			// 245_a should NOT has changed, Template has 245_a empty
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
		}

		// (5) we are in Bib Cataloging w/o material type change and the template has no 245_h
		{
			bm = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',"Hello"));
			subfields.add(new Subfield('h',"[Kit]"));
			bm.addTag(bm.createSubfieldTag(245, '1', '0', subfields));

			// Same template without 245_h, but with force false the record keeps its 245_h
			// "[Kit]".
			template = new BibMarc(5);
			subfields = new ArrayList();
			subfields.add(new Subfield('a',""));
			subfields.add(new Subfield('b',""));
			subfields.add(new Subfield('c',""));
			template.addTag(template.createSubfieldTag(245, '1', '0', subfields));

			bm.mergeTemplate(template, false);
			// 245_h should NOT have changed
			tag2 = (SubfieldTag)bm.getTag(245);
			assertNotNull("No 245",tag2);
			assertNotNull("No 245_a",tag2.getSubfield('a'));
			assertNotNull("No 245_b",tag2.getSubfield('b'));
			assertNotNull("No 245_c",tag2.getSubfield('c'));
			assertNotNull("No 245_h",tag2.getSubfield('h'));
			// 245_a should NOT have changed
			assertEquals("Wrong 245_a","Hello",tag2.getSubfield('a').getData());
			// 245_h should NOT have changed
			assertEquals("Wrong 245_h","[Kit]",tag2.getSubfield('h').getData());
		}
	}

	public void testGetWellFormedInterestGradeLevelTagList() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		List<BibSubfieldTag521> interestGradeLevelList = null;
		BibSubfieldTag521 our521Tag = null;

		bibMarc = new BibMarc();
		// add the WELL fomed 521 tag, indicator one is set to [2]
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "3-6"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// the indicator one is default, so implied from context
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "3-6"));
		// A range in subfield a with indicator 1 '0' is not returned as an interest grade level.
		// Only the ind1 '2' tag counts.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedInterestGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 3-6", "3-6", our521Tag.getSubfield('a').getData());


		// this time creat our bibMarc with a subfield with ind1 of 2

		bibMarc = new BibMarc();
		// the indicator on our tag is go'n to be a 2
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		// A decimal value with ind1 '2' is rejected for interest level. Only the range "5-8" is
		// returned.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// this one is the well formed interest grade level
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "5-8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedInterestGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 5-8", "5-8", our521Tag.getSubfield('a').getData());
	}




	public void testGetWellFormedReadingGradeLevelTagList() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		List<BibSubfieldTag521> interestGradeLevelList = null;
		BibSubfieldTag521 our521Tag = null;

		bibMarc = new BibMarc();
		// check for a reading level: 4.8
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		// A decimal reading level is returned once, although it appears with ind1 '2' and again
		// with ind1 '0'.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '2', '0', subfields));

		// the indicator on this one is implied, not specified
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "4.8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		// The result here is the reading-level list, despite the variable name.
		interestGradeLevelList = bibMarc.getWellFormedReadingGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 4.8", "4.8", our521Tag.getSubfield('a').getData());


		// this time creat our bibMarc with subfields with ind1 of 0

		bibMarc = new BibMarc();
		// check for a reading level: 19.2

		// two tags with ind1 = 0, only the first one is a valid reading level
		subfields = new ArrayList();
		subfields.add(new Subfield('a', "19.2"));
		// With ind1 '0', the decimal "19.2" is accepted as a reading level while the range "5-8"
		// below is rejected.
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));


		subfields = new ArrayList();
		subfields.add(new Subfield('a', "5-8"));
		bibMarc.addTag(bibMarc.createSubfieldTag(521, '0', '0', subfields));

		interestGradeLevelList = bibMarc.getWellFormedReadingGradeLevelTagList();
		assertEquals("we should only have one tag in our list", 1, interestGradeLevelList.size());

		our521Tag = interestGradeLevelList.get(0);
		assertEquals("subfield a should have been: 19.2", "19.2", our521Tag.getSubfield('a').getData());
	}

	/////////////////////////////////////////////////////////////////////////////
	// Tests for insertSiteAssociationInLanvalixEBookTagsDuringImport()
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Our goal for this test is to ensure that only Lanvalix EBooks tags are modified
	 * Additionally we only want to add a site association.
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_OnlyModifiesLanvalixEBooks() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String url1 = null;
		String url2 = null;
		String url3 = null;
		Long SITEID = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Our first 856 tag WILL have a SiteAssociation, because it is a LanvalixEbooks Url
		subfields = new ArrayList();
		url1 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar1";
		subfields.add(new Subfield('u', url1));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// Our second 856 tag will not have a site association as it is not Lanvalix eBooks
		subfields.clear();
		// A URL not built from LANVALIX_EBOOKS_DEFINING_STRINGS gets no subfield 5 and keeps
		// exactly one subfield.
		url2 = "http://www.google.com/destiny";
		subfields.add(new Subfield('u', url2));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// Our third 856 tag will have a siteAssociation as it is a Lanvalix EBooks Url
		subfields.clear();
		url3 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar2";
		subfields.add(new Subfield('u', url3));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// prepare the call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		List workingList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", 3, workingList.size());

		SubfieldTag tag3 = (SubfieldTag)workingList.get(0);
		assertEquals("wrong number of subfields", 2, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url1, sf.getData());

		sf = tag3.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		// The association text is "Destiny(" + id + ")". For example, 101 gives "Destiny(101)".
		assertEquals("incorrect site id information", "Destiny(" + SITEID + ")", sf.getData());


		tag3 = (SubfieldTag)workingList.get(1);
		assertEquals("wrong number of subfields", 1, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url2, sf.getData());


		tag3 = (SubfieldTag)workingList.get(2);
		assertEquals("wrong number of subfields", 2, tag3.getAllSubfields().size());

		sf = tag3.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url3, sf.getData());

		sf = tag3.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		assertEquals("incorrect site id information", "Destiny(" + SITEID + ")", sf.getData());
	}


	/**
	 * if this EBook tag already has a siteAssociation then we don't want to change it
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_OnlyAddsSiteAssociationIfNoneAlreadyThere() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String url1 = null;
		String url2 = null;
		Long SITEID = null;
		SubfieldTag tag2 = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Our first 856 tag already has a SiteAssociation
		subfields = null;
		subfields = new ArrayList();
		url1 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar1";
		subfields.add(new Subfield('u', url1));
		// This tag already has a subfield 5. It must stay "Destiny(200)", and no second 5 may be
		// added, so its subfield count stays 2.
		subfields.add(new Subfield('5', "Destiny(200)"));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));

		// Our second 856 tag DOES NOT have a SiteAssociation
		subfields = new ArrayList();
		url2 = "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[getRandomShelfURLindex()] + "/foobar2";
		subfields.add(new Subfield('u', url2));
		bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));


		// prepare the call.  remember some URLS have a siteAssociation and some
		// don't. this is what we are hoping changes when we make our call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", 2, tagList.size());

		tag2 = null;
		sf = null;

		tag2 = (SubfieldTag)tagList.get(0);
		assertEquals("wrong number of subfields", 2, tag2.getAllSubfields().size());

		sf = tag2.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url1, sf.getData());

		sf = tag2.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		// we shouldn't be adding a site association in this case
		assertEquals("should have original site association", "Destiny(200)", sf.getData());


		tag2 = (SubfieldTag)tagList.get(1);
		assertEquals("wrong number of subfields", 2, tag2.getAllSubfields().size());

		sf = tag2.getSubfield('u');
		assertNotNull("expected subfield u", sf);
		assertEquals("incorrect url information", url2, sf.getData());

		sf = tag2.getSubfield('5');
		assertNotNull("expected subfield 5", sf);
		assertEquals("should have added site association", "Destiny(101)", sf.getData());
	}


	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_UpdatesMultipleTags() throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String[] URLS = null;
		int j = 0;
		Long SITEID = null;
		SubfieldTag tag = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		// Three URLs per defining string, and j advances by three on each outer pass. With 2
		// defining strings that makes 6 tags.
		URLS = new String[3 * BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length];
		j = 0;
		for( int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++)
		{
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar1";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar2";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar3";
		}

		for( int i = 0; i < URLS.length; i++)
		{
			subfields = new ArrayList();
			subfields.add(new Subfield('u', URLS[i]));
			bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));
		}


		// prepare the call. none of the URLS have a siteAssociation yet,
		// this is what we are hoping changes when we make our call
		SITEID = Long.valueOf(101);
		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(SITEID);

		// find out our updated results
		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", URLS.length, tagList.size());


		tag = null;
		sf = null;

		// The comparison is by index, so getAllTags(856) must return tags in the order they were
		// added.
		for( int i = 0; i < URLS.length; i++)
		{
			tag = (SubfieldTag)tagList.get(i);
			assertEquals( "wrong number of subfields", 2, tag.getAllSubfields().size());

			sf = tag.getSubfield('u');
			assertNotNull("expected subfield u", sf);
			assertEquals("incorrect url information", URLS[i], sf.getData());

			sf = tag.getSubfield('5');
			assertNotNull("expected subfield 5", sf);
			assertEquals("should have added site association", "Destiny(101)", sf.getData());
		}
	}


	/**
	 * District eBooks have a site id of 0
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks() throws Exception
	{
		// A null site id must produce the same "Destiny(0)" association as an explicit 0.
		implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks( null );
	}

	/**
	 * District eBooks have a site id of 0
	 * @throws Exception
	 */
	public void testInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks_Site0() throws Exception
	{
		implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks( Long.valueOf(0) );
	}

	private void implInsertSiteAssociationInLanvalixEBookTagsDuringImport_DistrictEBooks(Long siteID) throws Exception
	{
		BibMarc bibMarc = null;
		List subfields = null;
		Subfield sf = null;
		String[] URLS = null;
		int j = 0;
		SubfieldTag tag = null;
		List tagList = null;

		bibMarc = new BibMarc();
		bibMarc.setMaterialType(4);

		URLS = new String[3 * BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length];
		j = 0;
		for( int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++)
		{
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar1";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar2";
			URLS[j++] =  "http://www" + BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i] + "/foobar3";
		}

		for( int i = 0; i < URLS.length; i++)
		{
			subfields = new ArrayList();
			subfields.add(new Subfield('u', URLS[i]));
			bibMarc.addTag(bibMarc.createSubfieldTag(856, '4', '0', subfields));
		}


		// call the method that is to be tested
		bibMarc.insertSiteAssociationInLanvalixEBookTagsDuringImport(siteID);


		// find out our updated results
		tagList = bibMarc.getAllTags(856);
		assertEquals("wrong number of 856 tags", URLS.length, tagList.size());


		tag = null;
		sf = null;

		for( int i = 0; i < URLS.length; i++)
		{
			tag = (SubfieldTag)tagList.get(i);
			assertEquals( "wrong number of subfields", 2, tag.getAllSubfields().size());

			sf = tag.getSubfield('u');
			assertNotNull("expected subfield u", sf);
			assertEquals("incorrect url information", URLS[i], sf.getData());

			sf = tag.getSubfield('5');
			assertNotNull("expected subfield 5", sf);
			assertEquals("should have added site association", "Destiny(0)", sf.getData());
		}
	}

	public void testMarcInputRow_TagCodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "245 _a Cats /\n");
		// Expected values run tag, indicator 1, indicator 2, subfield code, data. Blank indicators
		// are expected as ' ', and the trailing newline is not part of the data.
		assertEquals(245, ' ', ' ', 'a', "Cats /", row);
	}

	public void testMarcInputRow_CodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "_c Lane, Mara.\n");
		// A row with no tag number yields tag -1, and the subfield code and data are still parsed.
		assertEquals(-1, ' ', ' ', 'c', "Lane, Mara.", row);
	}

	public void testMarcInputRow_WhitespaceCodeDataOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "    _c Lane, Mara.\n");
		// Leading whitespace before the subfield code is ignored.
		assertEquals(-1, ' ', ' ', 'c', "Lane, Mara.", row);
	}

	public void testMarcInputRow_TagInd1Ind2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "400  0# _a Felines\n");
		// A '#' indicator is read as a blank ' '.
		assertEquals(400, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_Ind1NoSpaceInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "   0# _a Felines\n");
		// Indicators may appear without a tag. The tag stays -1 while ind1 is still parsed.
		assertEquals(-1, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_TagInd1SpaceInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "401  0 1 _a Felines\n");
		// Indicators separated by a space are both picked up.
		assertEquals(401, '0' , '1', 'a', "Felines", row);
	}

	public void testMarcInputRow_TagInd1SpaceDefaultInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "401  0 _a Felines\n");
		// When only one indicator is given, ind2 defaults to blank.
		assertEquals(401, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_Ind1SpaceDefaultInd2CodeData() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  0 _a Felines\n");
		assertEquals(-1, '0' , ' ', 'a', "Felines", row);
	}

	public void testMarcInputRow_LeadingTrailingWhitespace() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  856 4 1 _u http://www.library.example  \n");
		// Whitespace around the row is trimmed from the data, but the URL itself is kept whole.
		assertEquals(856, '4' , '1', 'u', "http://www.library.example", row);
	}

	public void testMarcInputRow_WhitespaceOnly() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "  \n");
		// A whitespace-only row parses to tag -1, blank indicators and code, and empty data.
		assertEquals(-1, ' ', ' ', ' ', "", row);
	}

	public void testMarcInputRow_Empty() throws Exception
	{
		BibMarc.MarcInputRow row = new BibMarc.MarcInputRow( "");
		// An empty row must not fail. It gives the same defaults as a whitespace-only row.
		assertEquals(-1, ' ', ' ', ' ', "", row);
	}
}
