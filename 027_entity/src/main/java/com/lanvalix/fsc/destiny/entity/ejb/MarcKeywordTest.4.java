package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.List;

/**
 * Tests for keyword indexing and search: index assets and bibliographic
 * records, run keyword searches against them, and check the number of
 * results returned.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

	private static EntityTestSetup setup = null;	

	private MarcKeyword mkRemote;

	private Long siteID;
	
	public void testIndexAssetTextbookVendorSearch() throws Exception {

		try {

			// Adds made after this call are tracked, so removeAdds in the finally block can delete
			// them even if an assertion fails.
			setup.trackAdds();

			TestTextbookVendor ven = TestTextbookVendor.getInstance();

			ven.setName("Bobo Gronk");

			setup.add(ven);

			// Create an asset
			TestAsset asset = TestAsset.getInstance();
			
			// The vendor name is only expected to be searchable for a textbook asset, so the flag
			// and vendor ID are set before the asset is stored.
			asset.setTextbookAsset(true);

			asset.setTextbookVendorID(ven.getPrimaryKey());

			setup.add(asset);

			// Indexing happens after the asset is stored and before the search. Without it the
			// search would find nothing.
			mkRemote.index(asset.getBibID());

			// Search
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Bobo";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 10;	

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			// Integer.MAX_VALUE as the result limit keeps the hit count from being capped.
			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			// The vendor name is unique to this test, so exactly one asset matches on its first
			// word.
			assertEquals(1, returnStuff.size());
			
			
			// Search2
			asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Gronk";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 10;	

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			// The second word of the vendor name must also hit the same single asset, so each word
			// is indexed separately.
			assertEquals(1, returnStuff.size());
			

		} finally {

			// Cleanup runs on every exit path, so records left behind cannot change hit counts in
			// later tests.
			setup.removeAdds();

			// Keyword indexing is switched off again whether the test passed or failed.
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}


	}
	
	public void testIndexAssetTextbookPublisherSearch() throws Exception {

		try {

			setup.trackAdds();

			TestPublisher pub = TestPublisher.getInstance();

			pub.setName("Robo Fronk");

			setup.add(pub);

			// Create an asset
			TestAsset asset = TestAsset.getInstance();
			
			asset.setTextbookAsset(true);

			asset.setTextbookPublisherID(pub.getPrimaryKey());

			setup.add(asset);

			mkRemote.index(asset.getBibID());

			// Search
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Robo";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 9;

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			// The publisher name must be searchable by its first word alone.
			assertEquals(1, returnStuff.size());
			
			
			// Search2
			asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Fronk";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 9;	

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			// The second word of the publisher name must find the same single asset.
			assertEquals(1, returnStuff.size());

		} finally {

			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}

	}
	
	public void testIndexAssetTextbookBudgetCategorySearch() throws Exception {

		try {

			setup.trackAdds();

			TestTextbookBudgetCategory ttbc = TestTextbookBudgetCategory.getInstance();

			// This reuses the publisher test's name, but a different searchType1 below keeps it to
			// the budget category field.
			ttbc.setName("Robo Fronk");

			setup.add(ttbc);

			// Create an asset
			TestAsset asset = TestAsset.getInstance();
			
			asset.setTextbookAsset(true);

			asset.setTextbookBudgetCategoryID(ttbc.getPrimaryKey());

			setup.add(asset);

			mkRemote.index(asset.getBibID());

			// Search
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Robo";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 8;

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			assertEquals(1, returnStuff.size());
			
			
			// Search2
			asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Fronk";
			asqd.searchPhrasing1 = "any";
			asqd.searchType1 = 8;	

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	
				
			results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			// Each word of the budget category name must find the same single asset.
			assertEquals(1, returnStuff.size());
			

		} finally {

			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}


	}

	public void testIndexAssetWithHyphenatedTitle() throws Exception {
		TestAsset asset = TestAsset.getInstance();
		try {

			setup.trackAdds();

			// The search for "Polo" must find this title, so the hyphen has to split "Water-Polo"
			// into separate keywords.
			asset.setTitle("Green Water-Polo Jersey");

			setup.add(asset);

			mkRemote.index(asset.getBibID());

			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Polo";
			asqd.searchPhrasing1 = "all";

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertNotNull(returnStuff);

			assertEquals(1, returnStuff.size());


		} finally {
			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}

	}

	public void testAssetKeywordsAreUnicodeSafe() throws Exception {
		TestAsset asset = TestAsset.getInstance();
		
		// The mix of punctuation and non-ASCII letters checks that keywords survive outside plain
		// ASCII.
		String SAMPLE_TEXT = "%''\u00fd\u015f";
		
		// This uses Lucene's field-qualified query form, so the apostrophes, percent sign and
		// non-ASCII letters have to pass through both indexing and query parsing.
		String TITLE_SEARCH = "TITLE:(" + SAMPLE_TEXT + ")";
		
		try {

			setup.trackAdds();

			asset.setComposite1Field(SAMPLE_TEXT);
			
			// Assign non null asset template ID
			asset.setAssetTemplateID(new Long(1));

			setup.add(asset);

			mkRemote.index(asset.getBibID());

			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = TITLE_SEARCH;
			asqd.searchPhrasing1 = "all";

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertEquals(1, returnStuff.size());


		} finally {
			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}

	}	
	
	public void testAssetKeywordsAreBuiltFromTextFields() throws Exception {

		try {

			setup.trackAdds();

			// Create fake asset template field
			TestAssetTemplateField field = TestAssetTemplateField.getInstance();

			field.setTemplateType(0);
			field.setFieldName("Bobo");
			field.setDataType(0);
			field.setImportance(0);

			// The field and the asset share asset template 1, which is how the field's value
			// reaches the asset's keywords.
			field.setAssetTemplateID(new Long(1));

			setup.add(field);

			TestAsset asset = TestAsset.getInstance();
			asset.setTitle("Asset 1");
			// The field name passed here must match the one given to the template field above.
			asset.setFieldValue("Bobo", "One darned stupid Bobo Field");

			setup.add(asset);

			mkRemote.index(asset.getBibID());

			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Bobo";
			asqd.searchPhrasing1 = "any";

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			
			asqd.searchType1 = 13;

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			// The title "Asset 1" does not contain "Bobo", so the one hit comes from the template
			// field value.
			assertEquals(1, returnStuff.size());


		} finally {
			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}


	}

	public void testAssetKeywordsAreBuiltAndSearchableFromTextFields() throws Exception {

		try {

			setup.trackAdds();

			// Create fake asset template field
			TestAssetTemplateField field = TestAssetTemplateField.getInstance();

			field.setTemplateType(0);
			field.setFieldName("Bobo");
			field.setDataType(0);
			field.setImportance(0);

			field.setAssetTemplateID(new Long(1));

			setup.add(field);

			TestAsset asset = TestAsset.getInstance();
			asset.setTitle("Asset 1");
			asset.setFieldValue("Bobo", "One darned stupid Bobo Field");

			setup.add(asset);

			// Create another asset with the word Bobo only in its title
			TestAsset asset2 = TestAsset.getInstance();
			asset2.setTitle("This is a book about Bobo");
			
			setup.add(asset2);

			// Only the first asset is indexed here. The single expected hit comes from its field
			// value.
			mkRemote.index(asset.getBibID());

			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "Bobo";
			asqd.searchPhrasing1 = "any";

			asqd.siteID = null;
			asqd.limitToCollectionType = 4;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			
			// Tell the query to search ONLY within the asset field we just created
			asqd.specialAssetKeywording = true;
			// With specialAssetKeywording set, searchType1 carries the template field's ID rather
			// than a search type. Only the asset whose "Bobo" text is in that field should match,
			// not asset2, which has "Bobo" only in its title.
			asqd.searchType1 = field.getAssetTemplateFieldID().intValue();

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

			List returnStuff = results.getPrimaryKeys();

			assertEquals(1, returnStuff.size());


		} finally {
			setup.removeAdds();

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}


	}	
	
	public void testNumericStartsWithSearch() throws Exception {
		// Other tests may leave records behind, so compare hit counts
		// before and after adding the records created by this test
		Long[] bibID = new Long[3];
		String SEARCH_TEXT = "88";

		try {

			// Do a starts-with search before adding any records
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = SEARCH_TEXT;
			asqd.searchPhrasing1 = "startwith";

			asqd.siteID = null;
			asqd.limitToCollectionType = 0;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;			

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
			
			int numAtStart = results.getPrimaryKeys().size();
		
			BibMarc marcRecord = null;			

			marcRecord = new BibMarc(2); // Create a new record

			// The second indicator '4' marks "The " as four non-filing characters, so starts-with
			// matching begins at "88".
			marcRecord.addTag( // Add the title field
				marcRecord.createSubfieldTag(
				245, '0', '4', new Subfield('a', "The 88 states")));

			BibMarc marcRecord2 = new BibMarc(2); // Create another new record

			marcRecord2.addTag( // Add the title field
				marcRecord2.createSubfieldTag(
				245, '0', '0', new Subfield('a', "880 annoyances")));			
			
			BibMarc marcRecord3 = new BibMarc(2); // Create another other new record

			marcRecord3.addTag( // Add the title field
				marcRecord3.createSubfieldTag(
				245, '0', '0', new Subfield('a', "Ay 88 hits")));
						

			bibID[0] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
			
			bibID[1] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
			
			bibID[2] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord3);
			
			// Each record is indexed after it is added, so the second search sees all three.
			mkRemote.index(bibID[0]);

			mkRemote.index(bibID[1]);
			
			mkRemote.index(bibID[2]);
			
			asqd = new AdvancedSearchQueryData();

			asqd.search1 = SEARCH_TEXT;
			asqd.searchPhrasing1 = "startwith";

			asqd.siteID = null;
			asqd.limitToCollectionType = 0;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
			
			// Only two of the three titles count as starting with 88. The first record's second
			// 245 indicator of 4 skips "The " when filing, so it starts with 88, and "880
			// annoyances" starts with the same digits. "Ay 88 hits" has 88 only in the middle.
			// With, say, 5 hits before, 7 are expected.
			assertEquals(numAtStart + 2, results.getPrimaryKeys().size());
			
			
		} finally {

			TestBibHelper.removeBib(bibID[0]);
			TestBibHelper.removeBib(bibID[1]);
			TestBibHelper.removeBib(bibID[2]);
			
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

		}

	}
	
	public void testStartsWithSimilarTitles() throws Exception {
		// Test that startsWith searches on similar titles but not exactly the same work properly
		// Since other tests may produce unknown results due to other leftover test records,
		// check that numbers of hits are different than the gotten before making any new records
		Long bibID = null;
		Long bibID2 = null;

		try {			
		
			BibMarc marcRecord = null;			

			marcRecord = new BibMarc(2); // Create a new record

			marcRecord.addTag( // Add the author field
				marcRecord.createSubfieldTag(
				100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));

			// Both records carry the same non-filing indicator, so they differ only in how "Red
			// Barn" is split into words.
			marcRecord.addTag( // Add the title field
				marcRecord.createSubfieldTag(
				245, '1', '4', new Subfield('a', "The Red Barn")));
			
			
			BibMarc marcRecord2 = new BibMarc(2); // Create a new record

			marcRecord2.addTag( // Add the author field
				marcRecord2.createSubfieldTag(
				100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));

			marcRecord2.addTag( // Add the title field
				marcRecord2.createSubfieldTag(
				245, '1', '4', new Subfield('a', "The Redbarn")));		
			
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

			asqd.search1 = "red barn";
			asqd.searchPhrasing1 = "startwith";

			asqd.siteID = null;
			asqd.limitToCollectionType = 0;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
			
			int numAtStart = results.getPrimaryKeys().size();
					
			
			// The records are added only after the baseline count has been taken.
			bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
			
			bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
			
			mkRemote.index(bibID);
			
			mkRemote.index(bibID2);			

			asqd = new AdvancedSearchQueryData();

			asqd.search1 = "red barn";
			asqd.searchPhrasing1 = "startwith";

			asqd.siteID = null;
			asqd.limitToCollectionType = 0;
			asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

			mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

			results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
					
			// Only the first record should hit
			assertEquals(numAtStart + 1, results.getPrimaryKeys().size());	
			

			// Repeat as a title search across all libraries
			AdvancedSearchQueryData aData = new AdvancedSearchQueryData();
		
			aData.search1 = "red barn";
			aData.searchType1 = 1;
			aData.searchPhrasing1 = "startwith";
	
			aData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

			aData.siteID = null;

			// Only the first record should hit
			assertEquals(numAtStart + 1, mkRemote.searchDocuments(aData, Integer.MAX_VALUE, true).getPrimaryKeys().size());
			
		} finally {

			TestBibHelper.removeBib(bibID);
			TestBibHelper.removeBib(bibID2);			
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

		}

	}
	
	public void testAllKeywordBasicSearch() throws Exception {
		Long bibID = null;
		
		try {			
		
		MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

		// Do a non-branching ALL search
		AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

		asqd.search1 = "Fellowship Tolkien";
		asqd.searchPhrasing1 = "all";

		asqd.siteID = null;
		asqd.limitToCollectionType = 0;
		asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

		SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
	
		// The counts are taken before the record exists, so leftover records from other tests do
		// not change the expected numbers.
		int numAtStart = results.getPrimaryKeys().size();
		
		
		AdvancedSearchQueryData asqd2 = new AdvancedSearchQueryData();

		asqd2.search1 = "Ring Tolkien";
		asqd2.searchPhrasing1 = "exact";

		asqd2.siteID = null;
		asqd2.limitToCollectionType = 0;
		asqd2.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

		results = mk.searchDocuments(asqd2, Integer.MAX_VALUE, true);
		
		int numAtStart2 = results.getPrimaryKeys().size();
		
		
		AdvancedSearchQueryData asqd3 = new AdvancedSearchQueryData();

		asqd3.search1 = "J.R.R. Fellowship";
		asqd3.searchPhrasing1 = "exact";

		asqd3.siteID = null;
		asqd3.limitToCollectionType = 0;
		asqd3.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

		results = mk.searchDocuments(asqd3, Integer.MAX_VALUE, true);
		
		int numAtStart3 = results.getPrimaryKeys().size();
		
		
		BibMarc marcRecord = null;			

		marcRecord = new BibMarc(2); // Create a new record

		marcRecord.addTag( // Add the author field
			marcRecord.createSubfieldTag(
			100, '0', '0', new Subfield('a', "Tolkien")));

		marcRecord.addTag( // Add the title field
			marcRecord.createSubfieldTag(
			245, '1', '0', new Subfield('a', "Fellowship of the Ring")));

		bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
		
		mkRemote.index(bibID);

		results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

		List returnStuff = results.getPrimaryKeys();

		assertNotNull(returnStuff);

		// This should direct hit the one record
		assertEquals(numAtStart + 1, returnStuff.size());	
		
		
		
		results = mk.searchDocuments(asqd2, Integer.MAX_VALUE, true);

		returnStuff = results.getPrimaryKeys();

		assertNotNull(returnStuff);

		// This should not hit the one record
		assertEquals(numAtStart2, returnStuff.size());	
		
		
		asqd = new AdvancedSearchQueryData();

		asqd.search1 = "Tolkien Fellowship";
		asqd.searchPhrasing1 = "exact";

		asqd.siteID = null;
		asqd.limitToCollectionType = 0;
		asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
		
		// The record has only "Tolkien" as its author, so an exact "J.R.R. Fellowship" search must
		// still return the count taken before it was added.
		results = mk.searchDocuments(asqd3, Integer.MAX_VALUE, true);

		returnStuff = results.getPrimaryKeys();

		assertNotNull(returnStuff);

		// This should not hit the one record
		assertEquals(numAtStart3, returnStuff.size());	
		

		
		} finally {

			TestBibHelper.removeBib(bibID);

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

		}

	}		

}
