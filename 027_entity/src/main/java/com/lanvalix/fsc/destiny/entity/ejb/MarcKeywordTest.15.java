package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.lucenehelper.SearchResults;

/**
 * Each test builds three bibs whose titles all contain "Fred", so a keyword search for "Fred"
 * finds all three; only the scope, the call-number range and the hidden circ type decide which bib
 * IDs come back. The call numbers 310, 410 and 510 all have three digits, so the expected hits are
 * the same whether the bounds compare as text or as numbers.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

	private static EntityTestSetup setup = null;

	private MarcKeyword mkRemote;

	/**
	 * District-wide search over all library types with only an upper bound. No copy uses a hidden
	 * circ type here, so the call number alone filters the results.
	 */
	public void testLimitSearchOnCallNumberDistrictTo() throws Exception {
		try {
			setup.trackAdds();

			// Called before any bib or copy is added, because the searches below find these
			// records by keyword.
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);

			// Each bib sits at a different site (home site, site1, site2). All of them are inside
			// the district scope, so site placement removes nothing.
			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			TestCopyHelper.addCopy(setup.getSiteID(), bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;


			// With an upper bound of 500, 410 and 310 are kept and 510 is dropped. That makes 2
			// hits, and bib3 is excluded by call number only.
			queryData.setCallNumberRangeTo("500");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			assertEquals(2, hits.getPrimaryKeys().size());
			assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));


		} finally {
			// Kept in finally so it runs even when the search or an assertion throws.
			setup.removeAdds();
		}

	}


	/**
	 * Site-type scope with both bounds. The only copy inside 400 to 500 uses a hidden circ type.
	 */
	public void testLimitSearchOnCallNumberSiteTypeFromAndToRespectsHidden ()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			// Registered with site1, the site that holds the copy using this circ type.
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden,site1);

			// All three copies are at site1. Site2 holds none, so the st1 site-type filter
			// excludes nothing here.
			TestCopy local = new TestCopy();
			local.setCircTypeID(hidden.getCircTypeID());
			local.setCallNumber("410");
			TestCopyHelper.addCopy(site1,bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(site1, bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site1, bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			// Limits the search to sites of type st1, which here means site1 only.
			queryData.siteTypeID = st1.getSiteTypeID();

			queryData.setCallNumberRangeFrom("400");
			queryData.setCallNumberRangeTo("500");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// 410 is the only call number in range, and its copy is hidden, so nothing remains.
			// 310 and 510 fall outside 400 to 500.
			assertEquals(0, hits.getPrimaryKeys().size());
			// no need to check the keys in the results
		} finally {
			setup.removeAdds();
		}
	}

	// test - search callnumbers from 400.
	public void testLimitSearchOnCallNumberSiteTypeFromRespectsHidden()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);

			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden,site1);

			TestCopy local = new TestCopy();
			local.setCircTypeID(hidden.getCircTypeID());
			local.setCallNumber("410");
			TestCopyHelper.addCopy(site1,bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(site1, bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site1, bib3, local3);


			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteTypeID = st1.getSiteTypeID();

			// From 400 alone: 410 and 510 qualify, and 410 is hidden.
			queryData.setCallNumberRangeFrom("400");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// Only bib3 (510) remains. bib2 (310) is below the bound, and bib (410) is dropped for
			// its hidden circ type rather than its call number.
			assertEquals(1, hits.getPrimaryKeys().size());
			assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Site-type scope with an upper bound only, mirroring the lower-bound test above.
	 */
	public void testLimitSearchOnCallNumberSiteTypeToRespectsHidden ()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden,site1);

			TestCopy local = new TestCopy();
			local.setCircTypeID(hidden.getCircTypeID());
			local.setCallNumber("410");
			TestCopyHelper.addCopy(site1,bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(site1, bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site1, bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteTypeID = st1.getSiteTypeID();

			// To 500 alone: 310 and 410 qualify, and 410 is hidden.
			queryData.setCallNumberRangeTo("500");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);


			// Only bib2 (310) remains. bib3 (510) is above the bound, and bib (410) is hidden.
			assertEquals(1, hits.getPrimaryKeys().size());
			assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));

		} finally {
			setup.removeAdds();
		}


	}

	/**
	 * Single-site scope with both bounds. Every copy is at the setup site, and the hidden circ
	 * type is added without a site argument.
	 */
	public void testLimitSearchOnCallNumberSiteFromAndToRespectsHidden ()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden);

			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			local.setCircTypeID(hidden.getCircTypeID());;
			TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			// Search only the setup site, which holds all three copies.
			queryData.siteID = setup.getSiteID();

			queryData.setCallNumberRangeFrom("400");
			queryData.setCallNumberRangeTo("500");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
			// 410 is the only call number between 400 and 500, and its copy is hidden, so there
			// are no hits.
			assertEquals(0, hits.getPrimaryKeys().size());
		} finally {
			setup.removeAdds();
		}

	}

	/**
	 * Single-site scope with a lower bound only.
	 */
	public void testLimitSearchOnCallNumberSiteFromRespectsHidden()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden);

			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			local.setCircTypeID(hidden.getCircTypeID());;
			TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;

			queryData.siteID = setup.getSiteID();

			queryData.setCallNumberRangeFrom("400");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// 510 is kept. 310 is below 400, and 410 is dropped because its copy is hidden.
			assertEquals(1, hits.getPrimaryKeys().size());
			assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Single-site scope with an upper bound only.
	 */
	public void testLimitSearchOnCallNumberSiteToRespectsHidden ()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden);

			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			local.setCircTypeID(hidden.getCircTypeID());;
			TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteID = setup.getSiteID();

			queryData.setCallNumberRangeTo("500");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// 310 is kept. 510 is above 500, and 410 is dropped because its copy is hidden.
			assertEquals(1, hits.getPrimaryKeys().size());
			assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));



		} finally {
			setup.removeAdds();
		}


	}



	/**
	 * District-wide version of the both-bounds hidden test. The copies are spread over three
	 * sites, and only the home-site copy is hidden.
	 */
	public void testLimitSearchOnCallNumberDistrictFromAndToRespectsHidden ()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden);

			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			local.setCircTypeID(hidden.getCircTypeID());;
			TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			// Visible copies go to site1 and site2, so the district scope has to cover sites
			// beyond the home site for these to appear.
			TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

			queryData.setCallNumberRangeFrom("400");
			queryData.setCallNumberRangeTo("500");
			//search for Fred in callnumber range of 400-500 will return no hits in the district
			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// The hidden 410 copy is the only one inside the range. The 310 and 510 copies are
			// visible but outside it, so the count is 0.
			assertEquals(0, hits.getPrimaryKeys().size());

		} finally {
			setup.removeAdds();
		}

	}

	/**
	 * District-wide scope with a lower bound only. The visible copy at or above 400 is at site2.
	 */
	public void testLimitSearchOnCallNumberDistrictFromRespectsHidden()
			throws Exception {
		try {
			setup.trackAdds();

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// NEW DISTRICT WIDE STUFF
			TestBib bib = new TestBib("Fred Jones");
			setup.add(bib);
			TestBib bib2 = new TestBib("Fred Smith");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Fred Walker");
			setup.add(bib3);

			TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
			setup.add(st1);
			TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
			setup.add(st2);

			TestSiteLibrary site1 = new TestSiteLibrary();
			site1.setSiteTypeID(st1.getSiteTypeID());
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			site2.setSiteTypeID(st2.getSiteTypeID());
			setup.add(site2);
			TestCircType hidden = TestCircType.getInstance();
			hidden.setHideFromPatron(true);
			setup.add(hidden);

			TestCopy local = new TestCopy();
			local.setCallNumber("410");
			local.setCircTypeID(hidden.getCircTypeID());;
			TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
			TestCopy local2 = new TestCopy();
			local2.setCallNumber("310");
			TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
			TestCopy local3 = new TestCopy();
			local3.setCallNumber("510");
			TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			queryData.search1 = "Fred";
			queryData.searchType1 = 1;
			queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

			queryData.setCallNumberRangeFrom("400");

			SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

			// bib3 (510 at site2) is the only hit. bib2 (310) is below the bound, and bib (410)
			// has a hidden circ type.
			assertEquals(1, hits.getPrimaryKeys().size());
			assertFalse("Did not Expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
			assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
			assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
		} finally {
			setup.removeAdds();
		}
	}


}
