package com.lanvalix.fsc.destiny.client.online;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibImport;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibImportBean;
import com.lanvalix.fsc.destiny.session.cataloging.remote.BibImportStats;
import com.lanvalix.fsc.destiny.session.cataloging.remote.data.BaseBibImportParams;
import com.lanvalix.fsc.destiny.session.cataloging.remote.data.BibImportJobParams;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.online.ejb.AllianceOnlineGate;
import com.lanvalix.fsc.destiny.session.online.ejb.AllianceOnlineGateBean;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.alliance.AllianceOnlineConnection;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the Alliance Online Gate servlet.
 */
public final class AllianceOnlineGateServletTest extends BaseAnyDestinyTestCase {

	/**
	 * Constructor.
	 * 
	 * @param testName the test name
	 */
	public AllianceOnlineGateServletTest(final String testName) {
		super(testName);
	}

	private boolean isAWOLEnabled = false;

	/**
	 * Reads the AWOL server flag before changing it. tearDown writes this value back, so a server
	 * that was already enabled stays enabled and one that was off is switched off again.
	 */
	@Override
	public void setUp() throws Exception {
		// Enable the AWOL server for the test; tearDown restores the previous setting
		isAWOLEnabled = ((AllianceOnlineGate) EJBFactory
				.lookup(AllianceOnlineGateBean.class))
				.isAWOLServerEnabled();
		if (!isAWOLEnabled) {
			((AllianceOnlineGate) EJBFactory
					.lookup(AllianceOnlineGateBean.class))
					.setAWOLServerEnabled_TESTING_ONLY(true);
		}
		// The previous value is read before it is overridden so that tearDown can put it back. It
		// is set before super.setUp() so the base setup already runs with ASCII7.
		prevCharEnc = System.getProperty("com.lanvalix.fsc.destiny.test.encoding");
		System.setProperty("com.lanvalix.fsc.destiny.test.encoding", "ASCII7");
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		// The base teardown runs first, while the AWOL server and the encoding are still in their
		// test state; the settings are restored afterwards.
		super.tearDown();
		((AllianceOnlineGate) EJBFactory
				.lookup(AllianceOnlineGateBean.class))
				.setAWOLServerEnabled_TESTING_ONLY(isAWOLEnabled);
		// System.setProperty rejects a null value, so a property that was absent before the test
		// is cleared rather than restored.
		if (prevCharEnc != null) {
			System.setProperty("com.lanvalix.fsc.destiny.test.encoding", prevCharEnc);
		} else {
			System.clearProperty("com.lanvalix.fsc.destiny.test.encoding");
		}
	}
	
	/**
	 * Assigned only in suite(), so the tests must run through suite(); run any other way they meet
	 * a null setup.
	 */
	private static BaseTestSetup setup;
	
	/**
	 * Importing a MARC record that duplicates an existing record replaces the
	 * existing record instead of adding a new one.
	 * 
	 * @throws Exception DestinyErrors
	 */
	public void testImportBibReplacesDuplicate() throws Exception {
		Long[] bibID = null;
		BibMarc marc = null;
		BaseTestSetup setup = AllianceOnlineGateServletTest.setup;
		SessionStoreProxy store = BaseTestSetup
				.getDestinyAdminSessionStore(AllianceOnlineGateServletTest.setup
						.getSiteID());
		final String ORIGINAL_TITLE = "Old Title Override";
		final String NEW_TITLE = "New Title Override";

		try {
			//load test records
			bibID = AllianceOnlineGateServletTestUtils.loadUpData(10, "TITLE",
					"red", null);

			// Counted after the ten test records are loaded, so the assertion below measures only
			// the net effect of the import.
			final long totalBibCount = DbUtil.getQueryCount(
					AllianceOnlineGateServletTest.setup.getConnection(),
					"SELECT COUNT(*) FROM BIBMASTER");

			//get the first record
			BibMaster bib = BibMaster.findByPrimaryKey(bibID[0]);
			marc = bib.retrieveMARCData();

			//give the record a known title
			AllianceOnlineGateServletTestUtils.setTitle(marc, ORIGINAL_TITLE);
			bib.updateMARCData(marc);

			//persist the change
			bib = (BibMaster) EJBHelper.update(bib);

			// The new title is changed only in memory and never persisted. The import below
			// therefore sees a record that duplicates the stored one but differs in title.
			AllianceOnlineGateServletTestUtils.setTitle(marc, NEW_TITLE);

			final BaseBibImportParams params = new BibImportJobParams();
			params.setSiteID(AllianceOnlineGateServletTest.setup.getSiteID());
			params.setImportSiteID(AllianceOnlineGateServletTest.setup
					.getSiteID());
			params.setVerboseSummary(false);

			BibImportStats stats = ((BibImport) EJBFactory
					.lookup(BibImportBean.class)).importBib(store, marc, null,
					null, params, null, null);
			// This must be a replacement and not an add. The stored record must take the new title
			// and the row count must stay the same.
			assertEquals(1L, stats.getBibsDuplicateReplaced());

			//assert that the bibmaster row count had no net change
			assertEquals(totalBibCount, DbUtil
					.getQueryCount(AllianceOnlineGateServletTest.setup
							.getConnection(), "SELECT COUNT(*) FROM BIBMASTER"));
			assertEquals(1L, DbUtil
					.getQueryCount(AllianceOnlineGateServletTest.setup
							.getConnection(), "SELECT COUNT(*) FROM BIBMASTER WHERE TITLE='"
							+ QueryBuffer.makeSafeSQLString(NEW_TITLE)
							+ "'"));
			// No row may keep the original title once the duplicate has replaced it.
			assertEquals(0L, DbUtil
					.getQueryCount(AllianceOnlineGateServletTest.setup
							.getConnection(), "SELECT COUNT(*) FROM BIBMASTER WHERE TITLE='"
							+ ORIGINAL_TITLE
							+ "'"));

		} finally {
			// Runs even when an assertion fails, so the loaded records are removed in every case.
			TestBibHelper.removeBibs(bibID);
		}

	}

	/**
	 * Creates two records with the same control number and checks that
	 * deduping the control numbers removes the original record and keeps the new one.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testRemoveDuplicates() throws Exception {
		final String ORIGINAL_TITLE = "Old Title Override";
		final String NEW_TITLE = "New Title Override";
		Long[] bibID = null;
		Long newBibID = null;
		try {

			//load test records
			bibID = AllianceOnlineGateServletTestUtils.loadUpData(10, "TITLE",
					"red", null);

			long totalBibCount = DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BIBMASTER");

			//get the first record
			BibMaster bib = BibMaster.findByPrimaryKey(bibID[0]);
			BibMarc marc = bib.retrieveMARCData();

			//give the record a known title
			AllianceOnlineGateServletTestUtils.setTitle(marc, ORIGINAL_TITLE);
			bib.updateMARCData(marc);

			//persist the change
			bib = (BibMaster) EJBHelper.update(bib);

			// Again the new title stays in memory only. The record created next carries it, while
			// the stored record keeps the original title.
			AllianceOnlineGateServletTestUtils.setTitle(marc, NEW_TITLE);

			// create a regular bib (not through the AOL gate) with the same
			// MARC data, so the control number is duplicated
			BibMaster newBib = BibMaster.createBibMaster();
			newBibID = newBib.getBibID();
			newBib.updateMARCData(marc);

			// There is one extra row now. The stored record with the original title and the new
			// record with the new title share a control number.
			assertEquals(totalBibCount + 1, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BIBMASTER"));
			assertEquals(1L, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BIBMASTER WHERE TITLE='"
									+ QueryBuffer.makeSafeSQLString(NEW_TITLE)
									+ "'"));
			assertEquals(1L, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BIBMASTER WHERE TITLE='"
									+ ORIGINAL_TITLE
									+ "'"));

			//we have the duplicate control number situation, now kick off the reprocessing
			int nCountRemoved = ((AllianceOnlineGate) EJBFactory
					.lookup(AllianceOnlineGateBean.class))
					.dedupeControlNumbers(null);

			// Exactly one of the two duplicates is removed, and it is the older record, bibID[0];
			// the newly created record survives.
			assertEquals(1, nCountRemoved);
			assertEquals(1L, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BIBMASTER WHERE BIBID="
									+ newBib.getBibID()));
			assertEquals(0L, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM BIBMASTER WHERE BIBID="
									+ bibID[0]));

		} finally {
			TestBibHelper.removeBibs(bibID);
			TestBibHelper.removeBib(newBibID);
		}
	}

	/**
	 * For testing that the AWOL reconciliation of the local gate matches the
	 * reconciliation of the live AWOL server.
	 * @throws Exception throws Exception
	 */
	public void testSimpleRecon() throws Exception {
		Long[] hitBibs = null;

		try {
			setup.trackAdds();

			//add 10, then recon only 1
			hitBibs = AllianceOnlineGateServletTestUtils.loadUpData(10, "TITLE",
					"red", null);
			// The tenth loaded record is reconciled. The same input goes to the local gate and to
			// the live server address so that their answers can be compared.
			BibMarc elementA = BibMaster.findByPrimaryKey(hitBibs[9])
					.retrieveMARCData();

			BibMarc elementB = AllianceOnlineGateServletTestUtils.doRecon(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					elementA, false);
			BibMarc elementC = AllianceOnlineGateServletTestUtils.doRecon(
					"172.30.1.90", "1206579", elementA, false);
			AllianceOnlineGateServletTestUtils.checkDiffsIgnoreTag5And8(
					elementB, elementC);
		} finally {
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that an author search finds the added record and that a keyword
	 * search including the author prefix finds it as well.
	 * 
	 * @throws Exception any errors are DestinyErrors, and are thusly expected
	 */
	public void testStartsWithTitleSearch() throws Exception {
		try {
			String AUTHOR = RandomHelper.getAuthor();
			setup.trackAdds();
			EntityTestSetup.setTestingConsortiumGlobalProperty(
					"AWOL_EMULATION", "true");
			TestBib bib = new TestBib();
			bib.setAuthor(AUTHOR);
			setup.add(bib);
			// Waits for keyword indexing of the added record. Without it the searches below could
			// run before the record is indexed and find nothing.
			TestKeywordHelper.waitForOfflineMarcKeywordProcess();

			String host = "127.0.0.1";
			String customer = "1206579";
			String keywordString = "AUTHOR";
			String keywords = AUTHOR;
			Collection hits = null;
			// Ensure the author search is working
			hits = AllianceOnlineGateServletTestUtils.doSearch(host, customer,
					keywordString, keywords, null, 10, false, false, 0);
			// Guards the test's own assumption. If the author search alone does not find exactly
			// one record, the keyword check below would prove nothing.
			assertEquals(
					"Make sure the test is using a correct assumption on indexing",
					1, hits.size());
			// Now try the keyword search
			keywordString = "KEYWORD";
			// The same author again, now as a keyword search with "AUTHOR: " as part of the search
			// text.
			keywords = "AUTHOR: " + AUTHOR;
			hits = AllianceOnlineGateServletTestUtils.doSearch(host, customer,
					keywordString, keywords, null, 10, false, false, 0);
			assertEquals("Should find title when including leading article",
					1, hits.size());
		} finally {
			// Removed in finally so the emulation property does not carry over into later tests
			// when an assertion fails.
			EntityTestSetup.removeTestingConsortiumGlobalProperty(
					"AWOL_EMULATION");
			setup.removeAdds();
		}
	}

	/**
	 * Checks the control number search: an unknown control number gives an
	 * error, a known one finds the record, and the record matches the one
	 * found by a keyword search.
	 * @throws Exception throws Exception
	 */
	public void testAllianceCtrlNumberSearch() throws Exception {
		Long bibID = null;
		try {
			setup.trackAdds();

			EntityTestSetup.setTestingConsortiumGlobalProperty(
					"AWOL_EMULATION", "true");

			BibMarc viaCtrlNumber = null;
			BibMarc viaKeyword = null;
			String controlNumber = "fol123456";
			String title = "The red barn";
			//create a bib that has a known control number
			{
				BibMarc bibMarc = new BibMarc();
				bibMarc.addTag(bibMarc.createSubfieldTag(245, ' ', ' ', 'a',
						title));
				// Fixed tag 1 holds the control number that the CONTROL_NUMBER search matches on.
				// The same number with an "x" appended is assumed to be absent from the database.
				bibMarc.addTag(bibMarc.createFixedTag(1, controlNumber));
				bibID = EntityTestSetup.addBib(null, bibMarc);
			}
			//in the case of AWOL, if the control number isn't found, it throws a specific
			//error
			try {
				AllianceOnlineGateServletTestUtils.doSearch(
						AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
						"1206579", "CONTROL_NUMBER", controlNumber + "x",
						null, 10, false, false, 0);
				// fail() throws an AssertionFailedError, which is an Error and not an Exception,
				// so the catch below does not swallow it. A search that unexpectedly finds a hit
				// still fails the test. Inside the catch the message must match exactly, so any
				// other gate error fails as well.
				fail("Expected a not found exception");
			} catch (Exception ae) {
				//expected
				assertEquals("AWOL server returned error (-1007)", ae
						.getMessage());
			}
			//assert that we find the above created record via a ctrl number search
			Collection hitsControl = AllianceOnlineGateServletTestUtils
					.doSearch(AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
							"1206579", "CONTROL_NUMBER", controlNumber, null,
							10, false, false, 0);
			assertEquals("Should find a hit with a matching control number", 1,
					hitsControl.size());
			viaCtrlNumber = (BibMarc) hitsControl.iterator().next();

			//assert that we get the exact same MARC bytes back, via CtrlNumber that we get via a 
			//keyword Search
			{
				Collection hitsKeyword = AllianceOnlineGateServletTestUtils
						.doSearch(
								AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
								"1206579", "KEYWORD", title, null, 10, false,
								false, 0);
				assertEquals(
						"Should be able to find the same record via keyword search",
						1, hitsKeyword.size());
				viaKeyword = (BibMarc) hitsKeyword.iterator().next();
				assertEquals(
						"We should get the exact same MARC bytes back, via CtrlNumber that we get via a keyword Search",
						viaKeyword, viaCtrlNumber);
			}
		} finally {
			// Remove the testing global property
			EntityTestSetup.removeTestingConsortiumGlobalProperty(
					"AWOL_EMULATION");
			//cleanup
			TestBibHelper.removeBib(bibID);
			setup.removeAdds();
		}
	}

	/**
	 * For testing to ensure that the title search is returning the same thing Destiny is returning.
	 * @throws Exception throws Exception
	 */
	public void testSimpleTitleSearch() throws Exception {
		Long[] hitBibs = null;
		try {
			setup.trackAdds();
			hitBibs = AllianceOnlineGateServletTestUtils.loadUpData(10, "TITLE",
					"red", null);

		    BibMarc elementA = null, elementB = null;
			System.out.println("\nSearching Destiny AWOL...");
			Collection hits2 = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", "red", null, hitBibs.length, false, false, 0);

			// The hit limit equals the number of loaded records, so this holds only if at least
			// the ten loaded records match "red".
			assertEquals("Invalid number of hits", hitBibs.length, hits2
					.size());
			Iterator iter = hits2.iterator();
			while (iter.hasNext()) {
				// Each hit is mapped back to its stored record through the control number in tag 1
				// and compared with it, ignoring tags 5 and 8.
				elementA = (BibMarc) iter.next();

				//Destiny should be returning what we have in the database.
				elementB = BibMaster.findByAWOLControlNumber(0,
						elementA.getTag(1).getDisplayable())
						.retrieveMARCData();
				AllianceOnlineGateServletTestUtils
						.checkDiffsIgnoreTag5And8(elementA, elementB);
			}

			System.out.println("\nSearching Real AWOL...");
			// The same search against the live server address. Its hits are also looked up in the
			// local database, so every live hit must exist locally under the same control number.
			hits2 = AllianceOnlineGateServletTestUtils.doSearch("172.30.1.90",
					"1206579", "TITLE", "red", null, hitBibs.length, false,
					false, 0);

			assertEquals("Invalid number of hits", hitBibs.length, hits2
					.size());
			iter = hits2.iterator();
			while (iter.hasNext()) {
				elementA = (BibMarc) iter.next();

				//Destiny should be returning what we have in the database.
				elementB = BibMaster.findByAWOLControlNumber(0,
						elementA.getTag(1).getDisplayable())
						.retrieveMARCData();
				AllianceOnlineGateServletTestUtils
						.checkDiffsIgnoreTag5And8(elementA, elementB);
			}
		} finally {
			//cleanup
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * For testing that a title search limited to a bib type only returns
	 * records of that bib type.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testSimpleTitleSearchByBibType() throws Exception {
		Long[] hitBibs = null;
		try {
			setup.trackAdds();
			
			final String TITLE = RandomHelper.getTitle();

	 		//Add 3 records of the same title; the second one gets a different bib type
			final TestBib[] bibs = TestBib.createArray(3);
			for (int i = 0; i < bibs.length; i++) {
					// Every record starts as bib type 2, with a title suffixed by its index; for
					// example, the second record gets TITLE + " 1".
					bibs[i].setBibType(2);
			        
		 		    bibs[i].setTitle(TITLE + " " + i);
			}
			// Only the second record is bib type 5, so the type-5 search below must return just
			// that record, titled TITLE + " 1".
			bibs[1].setBibType(5);

 	        setup.addNoSite(bibs);
		 	
			// Indexed explicitly after adding so the searches below can find all three records.
			for (int i=0;i<bibs.length;i++) {
				KeywordUtil.indexMarc(bibs[i].getBibID());
			}
			BibMarc elementA = null;
			System.out.println("\nSearching Destiny AWOL...");
			// Integer 5 is the bib type limit and 3 is the hit limit, equal to the number of added
			// records.
			Collection hits2 = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", TITLE, Integer.valueOf(5), 3, false, false, 0);

			assertEquals("Invalid number of hits", 1, hits2
					.size());
			
			elementA = (BibMarc) hits2.iterator().next();
			assertEquals("Wrong title", TITLE + " " + 1, elementA.getTitle());
			
			//without a bib type limit all three records are found
			hits2 = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", TITLE, null, 3, false, false, 0);

			assertEquals("Invalid number of hits", 3, hits2
					.size());
						
		} finally {
			//cleanup
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * For testing to ensure that the subject search is returning the same thing Destiny is returning from the database, in the expected order.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testSimpleSubjectSearch() throws Exception {
		Long[] hitBibs = null;
		try {
			setup.trackAdds();

			final String[] TITLES = RandomHelper.getTitleSorted(4);

			final TestBib[] bibs = TestBib.createArray(4);
			// The first record has "Jones" in both tag 600 and tag 650 yet must appear only once.
			// The second record has only "France" and must not appear at all.
			bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, ' ', ' ','a', "Jones"));
			
			bibs[0].addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, ' ', ' ','a', "Jones"));
			bibs[1].addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, ' ', ' ','a', "France"));
			bibs[2].addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, ' ', ' ','a', "Jones"));
			bibs[3].addSubfieldTagToList(BibMarc.createNewSubFieldTag(650, ' ', ' ','a', "Jones"));

	 		for (int i = 0; i < bibs.length; i++) {
	 		    bibs[i].setTitle(TITLES[i]);
	 		    setup.addNoSite(bibs[i]);
	 		    KeywordUtil.indexMarc(bibs[i].getBibID());
			}
	 		
			BibMarc elementA = null;
	 		//hardcoded definition of the titles we expect, in order
	 		BibMarc elementB = null;
	 		// TITLES come sorted, so the hits are expected in title order with the "France" record
	 		// left out.
	 		String[] expected = {TITLES[0],TITLES[2],TITLES[3]};
			System.out.println("\nSearching Destiny AWOL...");
			// The hit limit of 5 is above the three expected hits, so an unwanted extra hit would
			// show up in the count.
			Collection hits2 = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579","SUBJECT",
					"Jones", null, 5, false, false, 0);

			assertEquals("Invalid number of hits", 3, hits2
					.size());
			// i walks through expected in step with the iterator, so the order of the hits is
			// checked as well as their content.
			int i = 0;
			Iterator iter = hits2.iterator();
			while (iter.hasNext()) {
				elementA = (BibMarc) iter.next();

				//Destiny should be returning what we have in the database.
				elementB = BibMaster.findByAWOLControlNumber(0,
						elementA.getTag(1).getDisplayable())
						.retrieveMARCData();
				AllianceOnlineGateServletTestUtils
						.checkDiffsIgnoreTag5And8(elementA, elementB);
				assertEquals("Wrong title",expected[i++],elementA.getTitle());
			}
		} finally {
			//cleanup
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * For testing that the title search returns the same thing Destiny is returning after the test MARC records have been loaded.
	 * @throws Exception throws Exception
	 */
	public void testSimpleTitleSearchTurkish() throws Exception {
		Long[] hitBibs = null;
		try {
			setup.trackAdds();
			hitBibs = AllianceOnlineGateServletTestUtils.loadUpData(10, "TITLE",
					"red", null);
			AllianceOnlineGateServletTestUtils.loadBibMarcs(null);
			
			BibMarc elementA = null, elementB = null;
			System.out.println("\nSearching Destiny AWOL...");
			Collection hits2 = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", "red", null, hitBibs.length, false, false, 0);

			assertEquals("Invalid number of hits", hitBibs.length, hits2
					.size());
			Iterator iter = hits2.iterator();
			while (iter.hasNext()) {
				elementA = (BibMarc) iter.next();

				//Destiny should be returning what we have in the database.
				elementB = BibMaster.findByAWOLControlNumber(0,
						elementA.getTag(1).getDisplayable())
						.retrieveMARCData();
				AllianceOnlineGateServletTestUtils
						.checkDiffsIgnoreTag5And8(elementA, elementB);
			}

			System.out.println("\nSearching Real AWOL...");
			hits2 = AllianceOnlineGateServletTestUtils.doSearch("172.30.1.90",
					"1206579", "TITLE", "red", null, hitBibs.length, false,
					false, 0);

			assertEquals("Invalid number of hits", hitBibs.length, hits2
					.size());
			iter = hits2.iterator();
			while (iter.hasNext()) {
				elementA = (BibMarc) iter.next();

				//Destiny should be returning what we have in the database.
				elementB = BibMaster.findByAWOLControlNumber(0,
						elementA.getTag(1).getDisplayable())
						.retrieveMARCData();
				AllianceOnlineGateServletTestUtils
						.checkDiffsIgnoreTag5And8(elementA, elementB);
			}
		} finally {
			//cleanup
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * Imports every MARC record of the AWOL transfer file and reports how
	 * many records were added and replaced.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testImportFile_TESTING_ONLY() throws Exception {
		// The bean is created directly here, not looked up through EJBFactory as in the other
		// tests.
		final BibImportBean fakeBean = new BibImportBean();
		SessionStoreProxy store = BaseTestSetup
				.getDestinyAdminSessionStore(setup.getSiteID());
		// The path is built with backslash separators under the temp directory. Nothing is
		// asserted; the counts are only printed.
		final File file = new File(FileHelper.getTmpDir() + "XFER\\AWOL_USMARC.001");
		final List marcs = AllianceOnlineGateServletTestUtils.loadBibMarcs(file);
		System.out.println("Loaded " + marcs.size() + " marcs.");

		final BaseBibImportParams params = new BibImportJobParams();
		params.setSiteID(setup.getSiteID());
		params.setImportSiteID(setup.getSiteID());
		params.setVerboseSummary(false);

		long imported = 0;
		long dupes = 0;
		final Iterator iter = marcs.iterator();
		while (iter.hasNext()) {
			BibMarc marc = (BibMarc) iter.next();
			BibImportStats stats = fakeBean.importBib(store, marc, null,
					null, params, null, null);
			// Added and replaced records are summed separately over every record in the file.
			imported += stats.getBibsAdded();
			dupes += stats.getBibsDuplicateReplaced();
		}
		System.out.println("Imported " + imported + " records.");
		System.out.println("Replaced " + dupes + " records.");
	}

	/**
	 * Loads a large number of records and reports how many were found.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testImportFileSize_TESTING_ONLY() throws Exception {
		Long[] bibID = AllianceOnlineGateServletTestUtils.loadUpData(1000,
				"TITLE", "cat", null);
		System.out.println("Found " + bibID.length);
	}

	/**
	 * Compares the reconciliation of the local gate with that of the live
	 * AWOL server and prints the differences.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testReconAB() throws Exception {
		final String LINER = "------------------------------------------------------------------------\n";
		Long[] bibIDs = null;
		try {
			bibIDs = AllianceOnlineGateServletTestUtils.loadUpData(
					"172.30.1.90", 10, "TITLE", "cat", null);

			int recCount = 0;
			BibMarc elementA, elementB, elementC;
			final BibMarc[] elementBs = new BibMarc[bibIDs.length],
					elementCs = new BibMarc[bibIDs.length];
			String result;
			Long bibID;
			long startTime;

			// Each server's pass is timed on its own. The division by 1000 truncates, so 2999 ms
			// prints as 2 seconds.
			startTime = System.currentTimeMillis();
			//emulator first
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				// A failed reconciliation leaves the array slot null, and the comparison loop
				// reports a null slot as not found.
				try {
					elementBs[i] = AllianceOnlineGateServletTestUtils.doRecon(
							AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
							"1206579", elementA, false);
				} catch (Exception ex) {
					//no match
				}
			}
			System.out.println("***** reconned " + bibIDs.length
					+ " records from " +
							AllianceOnlineGateServletTest.SERVLET_LOCAL_IP + " in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " seconds.");

			startTime = System.currentTimeMillis();
			//live second
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				try {
					elementCs[i] = AllianceOnlineGateServletTestUtils.doRecon(
							"172.30.1.90", "1206579", elementA, false);
				} catch (Exception ex) {
					//no match
				}
			}
			System.out.println("***** reconned " + bibIDs.length
					+ " records from " + "172.30.1.90" + " in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " seconds.");

			//OK, now go through and compare the diff's!
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				elementB = elementBs[i];
				elementC = elementCs[i];
				//no diffs ever when both are null
				if ((elementB != null) || (elementC != null)) {
					if (elementB == null) {
						System.out.println(LINER + "Emulation did not find record.");
						System.out.println("Local = '"
								+ elementA.getMainTitleTag().getDisplayable()
								+ "' - '"
								+ elementA.toString(true)
								+ "'");
					} else if (elementC == null) {
						System.out.println(LINER + "Live did not find record.");
						System.out.println("Local = '"
								+ elementA.getMainTitleTag().getDisplayable()
								+ "' - '"
								+ elementA.toString(true)
								+ "'");
					} else {
						// Both servers answered here. A null result means no differences, so only
						// differing records are printed.
						result = AllianceOnlineGateServletTestUtils.returnDiffs(
								elementB,
								elementC);
						if (result != null) {
							System.out.println(LINER
									+ "Local = '"
									+ elementA.getMainTitleTag().getDisplayable()
									+ "' - '"
									+ elementA.toString(true)
									+ "'");
							System.out.println("Diffs in bibID " + bibID + ":\n"
									+ result);
						}
					}
				}
				// Stops after 101 records; with ten loaded records this limit is never reached.
				if (++recCount > 100) {
					break;
				}
			}
		} finally {
			TestBibHelper.removeBibs(bibIDs);
		}
	}

	/**
	 * Compares the reconciliation of the local gate with that of the live
	 * AWOL server for records loaded into a media site, and prints the differences.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testLexileReconAB() throws Exception {
		final String LINER = "------------------------------------------------------------------------\n";
		Long[] bibIDs = null;

		TestSiteMedia lexileSite = new TestSiteMedia();
		try {
			setup.add(lexileSite);
			
			// Loaded into the media site instead of the default site; the rest follows
			// testReconAB.
			bibIDs = AllianceOnlineGateServletTestUtils.loadUpData(
					"172.30.1.90", 10, "TITLE", "dog", lexileSite
							.getSiteID());

			int recCount = 0;
			BibMarc elementA, elementB, elementC;
			final BibMarc[] elementBs = new BibMarc[bibIDs.length],
					elementCs = new BibMarc[bibIDs.length];
			String result;
			Long bibID;
			long startTime;

			startTime = System.currentTimeMillis();
			//emulator first
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				try {
					elementBs[i] = AllianceOnlineGateServletTestUtils.doRecon(
							AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
							"1206579", elementA, false);
				} catch (Exception ex) {
					//no match
				}
			}
			System.out.println("***** reconned " + bibIDs.length
					+ " records from " +
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP + " in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " seconds.");

			startTime = System.currentTimeMillis();
			//live second
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				try {
					elementCs[i] = AllianceOnlineGateServletTestUtils.doRecon(
							"172.30.1.90", "1206579", elementA, false);
				} catch (Exception ex) {
					//no match
				}
			}
			System.out.println("***** reconned " + bibIDs.length
					+ " records from " + "172.30.1.90" + " in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " seconds.");

			//OK, now go through and compare the diff's!
			for (int i = 0; i < bibIDs.length; i++) {
				bibID = bibIDs[i];
				elementA = BibMaster.findByPrimaryKey(bibID).retrieveMARCData();
				elementB = elementBs[i];
				elementC = elementCs[i];
				//no diffs ever when both are null
				if ((elementB != null) || (elementC != null)) {
					if (elementB == null) {
						System.out.println(LINER + "Emulation did not find record.");
						System.out.println("Local = '"
								+ elementA.getMainTitleTag().getDisplayable()
								+ "' - '"
								+ elementA.toString(true)
								+ "'");
					} else if (elementC == null) {
						System.out.println(LINER + "Live did not find record.");
						System.out.println("Local = '"
								+ elementA.getMainTitleTag().getDisplayable()
								+ "' - '"
								+ elementA.toString(true)
								+ "'");
					} else {
						result = AllianceOnlineGateServletTestUtils.returnDiffs(
								elementB,
								elementC);
						if (result != null) {
							System.out.println(LINER
									+ "Local = '"
									+ elementA.getMainTitleTag().getDisplayable()
									+ "' - '"
									+ elementA.toString(true)
									+ "'");
							System.out.println("Diffs in bibID " + bibID + ":\n"
									+ result);
						}
					}
				}
				if (++recCount > 100) {
					break;
				}
			}
		} finally {
			TestBibHelper.removeBibs(bibIDs);
		}
	}

	/**
	 * For testing that the control numbers returned by a title search on the
	 * live server and on the emulation are identical.
	 * 
	 * @throws Exception throws Exception
	 */
	public void testCompareODDS2() throws Exception {
		final String TERM = "cat";

		long startTime;

		startTime = System.currentTimeMillis();
		//first go to live and get everything!
		final Collection liveHits = AllianceOnlineGateServletTestUtils
				.doSearch("172.30.1.90", "1206579", "TITLE", "cat", null, 500,
						false, false, 0);
		long liveElapsed = System.currentTimeMillis() - startTime;
		// Records without a control number are left out of the set, so an emulated hit can never
		// match on them.
		final HashSet foundInLive = new HashSet();
		{
			final Iterator iter = liveHits.iterator();
			String controlNumber;
			BibMarc marc;
			while (iter.hasNext()) {
				marc = (BibMarc) iter.next();
				controlNumber = AllianceOnlineGateServletTestUtils
						.getControlNumber(marc);
				if (controlNumber != null) {
					foundInLive.add(controlNumber);
				}
			}
		}

		startTime = System.currentTimeMillis();
		EntityTestSetup.setTestingConsortiumGlobalProperty(
				"AWOL_EMULATION", "true");
		// Stays empty if the emulated search fails. The comparison then reports zero found and
		// zero missing.
		Collection testHits = new ArrayList();
		try {
			//now emulate!
			testHits = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", "cat", null, 500, false, false, 0);
		} catch (Exception ex) {
			// Only this specific gate error is accepted; any other exception fails the test.
			assertEquals("AWOL server returned error (-1007)", ex.getMessage());
		}
		long testElapsed = System.currentTimeMillis() - startTime;

		//now compare against the live hits
		{
			int found = 0;
			int missing = 0;
			Iterator iter = testHits.iterator();
			String controlNumber;
			BibMarc marc;
			while (iter.hasNext()) {
				marc = (BibMarc) iter.next();
				controlNumber = AllianceOnlineGateServletTestUtils
						.getControlNumber(marc);
				// An emulated hit counts as found only if the live search returned the same
				// control number.
				if (foundInLive.contains(controlNumber)) {
					++found;
				} else {
					++missing;
				}
			}
			//now report on our findings
			System.out.println("Test server ("
					+ (testElapsed / 1000)
					+ " seconds) "
					+ "returned "
					+ testHits.size()
					+ " records, "
					+ "live server ("
					+ (liveElapsed / 1000)
					+ " seconds) "
					+ "returned "
					+ liveHits.size());
			System.out.println("Test server matched on " + found
					+ " records but is missing " + missing + " records.");
		}

		EntityTestSetup.removeTestingConsortiumGlobalProperty(
				"AWOL_EMULATION");
	}

	/**
	 * Reconciles records loaded from the live server against the local gate
	 * and prints the differences.
	 * @throws Exception throws Exception
	 */
	public void testLocalRecon() throws Exception {
		final String LINER = "\n------------------------------------------------------------";
		Long[] hitBibs = null;

		try {
			setup.trackAdds();
			hitBibs = AllianceOnlineGateServletTestUtils.loadUpData(
					"172.30.1.90", 100, "TITLE", "dog", null);
			
			BibMarc elementA, elementB;
			String result;
			for (int i = 0; i < hitBibs.length; i++) {
				elementA = BibMaster.findByPrimaryKey(hitBibs[i])
						.retrieveMARCData();

				//OK, do the test!
				elementB = null;
				try {
					elementB = AllianceOnlineGateServletTestUtils.doRecon(
							AllianceOnlineGateServletTest.SERVLET_LOCAL_IP,
							"1206579", elementA, false);
				} catch (Exception ex) {
					//not found...
				}
				if (elementB == null) {
					System.out.println(LINER
							+ "Emulation did not find record.");
					System.out.println("Local = '"
							+ elementA.getMainTitleTag().getDisplayable()
							+ "' - '"
							+ elementA.toString(true)
							+ "'");
					// Records the emulation cannot reconcile are reported and skipped, since there
					// is nothing to compare them with.
					continue;
				}
				// Here the stored record itself is compared with the emulated reconciliation. No
				// live server is queried in this loop.
				result = AllianceOnlineGateServletTestUtils.returnDiffs(
						elementA,
						elementB);
				if (result != null) {
					System.out.println(LINER
							+ "Local = '"
							+ elementA.getMainTitleTag().getDisplayable()
							+ "' - '"
							+ elementA.toString(true)
							+ "'");
					System.out.println("Diffs in bib ID " + hitBibs[i] + ":\n"
							+ result);
				}
			}
		} finally {
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * For testing that the control numbers returned by a local title search
	 * are the ones of the records loaded from the live server.
	 * @throws Exception throws Exception
	 */
	public void testLocalODDS2() throws Exception {
		Long[] hitBibs = null;
		final String TERM = "midnight";

		try {
			setup.trackAdds();
			//load records from the live server
			hitBibs = AllianceOnlineGateServletTestUtils.loadUpData(
					"172.30.1.90", 3000, "TITLE", "midnight", null);
			BibMarc marc;
			final HashSet foundInLive = new HashSet();
			for (int i = 0; i < hitBibs.length; i++) {
				marc = BibMaster.findByPrimaryKey(hitBibs[i])
						.retrieveMARCData();
				foundInLive.add(AllianceOnlineGateServletTestUtils
						.getControlNumber(marc));
			}
			// The search text carries a trailing asterisk, unlike the term used to load the
			// records.
			Collection bibMarc = AllianceOnlineGateServletTestUtils.doSearch(
					AllianceOnlineGateServletTest.SERVLET_LOCAL_IP, "1206579",
					"TITLE", "midnight*", null, 3000, false, false, 0);
			System.out.println("Loaded " + hitBibs.length + ", found "
					+ bibMarc.size());
			int misses = 0;
			int found = 0;
			{
				final Iterator iter = bibMarc.iterator();
				String controlNum;
				while (iter.hasNext()) {
					marc = (BibMarc) iter.next();
					controlNum = AllianceOnlineGateServletTestUtils
							.getControlNumber(marc);
					// A hit whose control number is not among the loaded records is printed and
					// counted as a miss.
					if (!foundInLive.contains(controlNum)) {
						System.out.println("'"
								+ controlNum
								+ "' for '"
								+ marc.getMainTitleTag().getDisplayable()
								+ "' not found locally");
						++misses;
					} else {
						++found;
					}
				}
			}
			System.out.println("\nTotal records not found = " + misses);
			System.out.println("Total records FOUND = " + found);

		} finally {
			TestBibHelper.removeBibs(hitBibs);
			setup.removeAdds();
		}
	}

	/**
	 * Sends a search command without a customer id to the gate and prints the result.
	 */
	public void testNullCustomerNumber() throws Exception {
		// The customer id "zzzzzzz" only serves as a marker for the replace below.
		final AllianceOnlineConnection aolConn = new AllianceOnlineConnection(null, "zzzzzzz",
				"Alliance Online");
		String command = "http://127.0.0.1/gate.cgi?"
				+ aolConn.buildMarcRecordSearchCommand("TITLE", "doesntmatter", null,1,0);
		
		//now strip out the customer code!
		command = StringHelper.replaceFirst(command, "&customer=zzzzzzz", "");
		// new String(byte[]) decodes the response with the platform default charset.
		final String result = new String(URLHelper.downloadFromURL(command, 1,
				5000));
		System.out.println("Command = '"+command+"'\nresult = '"+result+"'");
		
	}

	/**
	 * Utility test case for loading records from the live AWOL server.
	 * @throws Exception throws Exception
	 */
	public void testLoadUpSomeData_TESTINGONLY() throws Exception {
		{
			AllianceOnlineGateServletTestUtils.loadUpData("172.30.1.90", 2000,
					"TITLE", "dog", null);
		}
	}
	
	/**
	 * Utility test case that adds random records to a library site and, with a
	 * lexile, to a media site, plus a fixed set of records, and prints them.
	 * @throws Exception not really
	 */
	public void testMakeUpSomeData_MARC_AND_LEXILE() throws Exception {
	    try {
			setup.trackAdds();

		TestSiteLibrary libSite = new TestSiteLibrary();
	    setup.add(libSite);
	    
	    TestSiteMedia media = new TestSiteMedia();
	    setup.add(media);
	    
	    for (int i=0; i<200; i++) {
			String title = RandomHelper.getTitle();
			String author = RandomHelper.getAuthor();
			String isbn = RandomHelper.getISBN10Digit();
			// A random lexile between 100 and 1500 goes on the media copy only; the library record
			// has none.
			String lexile = String.valueOf(RandomHelper.getInteger(100,1500));
			
			TestBib bib = new TestBib();
			bib.setTitle(title);
			bib.author = author;
			bib.setIsbn(isbn);
			
	        BaseTestSetup.addBib(libSite.getSiteID(),bib);
	        
	        System.out.println("Title: "+title+"\n");
	        System.out.println("Author: "+author+"\n");
	        System.out.println("LCCN: "+bib.getLccn()+"\n");
	        System.out.println("ISBN: "+isbn+"\n");
	        
	        // The clone shares title, author and ISBN with the library record. Only the lexile is
	        // added before it goes to the media site.
	        TestBib bibLexile = (TestBib)bib.clone();
	        bibLexile.lexile=lexile;
	        
	        System.out.println("Lexile: "+lexile+"\n");
	        System.out.println("\n");
	        
	        setup.add(bibLexile,media);
		}

	    String []titles = {"Adam of the road", "All-of-a-kind family.", "\"B\" is for Betsy", "A is for Abigail", "The $1.00 word riddle book", "'Night, mother"};
	    String []authors = {"Gray, Elizabeth Janet", "Taylor, Sydney", "Haywood, Carolyn", "Cheney, Lynne", "Burns, Marilyn", "Norman, Marsha"};
	    String []isbns = {"014032464X","0329046721","015205099X","0689858191","0941355020","0374521387"};
	    
	    System.out.println("AR/RC Records\r\n");
	    
	    // titles, authors and isbns are parallel arrays read by the same index, so all three must
	    // keep six entries in the same order.
	    for (int x=0; x<6; x++) {
	    	TestBib bib = new TestBib();
	    	bib.setTitle(titles[x]);
	    	bib.setAuthor(authors[x]);
	    	bib.setIsbn(isbns[x]);
	    	
	    	BaseTestSetup.addBib(libSite.getSiteID(), bib);
	    	
	    	System.out.println("Title: "+titles[x]+"\n");
	    	System.out.println("Author: "+authors[x]+"\n");
	    	System.out.println("ISBN: "+isbns[x]+"\n");
	    	System.out.println("\n");
	    }
	    
	    System.out.print("sadasd");
	    }
	    finally {
	    	setup.removeAdds();
	    }
	}

    public static void main( String[] args )
    {
        // Logging is configured before the runner starts the tests.
        DestinyConfigurator.configure();
        String[] testCaseName = {AllianceOnlineGateServletTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    private static final String SERVLET_LOCAL_IP = "127.0.0.1";
    /**
     * Static and rewritten by every setUp, so it only holds the value seen before the latest test.
     */
    private static String prevCharEnc = null;

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly made TestSuite holds no tests, so this branch is always taken and the suite
        // always comes from getSpecificTestMethods.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(AllianceOnlineGateServletTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
