/*
 * Exercises the discovery browse call and the document-ID-to-key conversion end to end, checking
 * both their results and the error codes they raise. Each test builds its database fixtures
 * through the shared static setup and then calls the service through
 * UniversalDiscoveryServiceTestHelper with a location ID, a user GUID and a token. It then asserts
 * on the returned records or on the exception code. The static setup only exists once suite() has
 * run, so the tests depend on being launched through that suite. Tests that add data call
 * trackAdds first and removeAdds in a finally block, so fixtures are removed even when an
 * assertion fails. validateBibExistsInV5UDBrowseResults holds the shared rules for the key,
 * acquisition date, alternate IDs and classifiers of one browse record.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResultVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResult_v5;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDRequestVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDResponseVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDVO_v4;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Integration tests for the v5 Universal Discovery browse service.
 */
public class UniversalDiscoveryService5Test extends BaseAnyDestinyTestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	// token the test service is expected to accept
	private final String TOKEN = "VALID_TOKEN";

	/**
	 * Shared by every test method, and assigned only in suite(). It provides the connection, the
	 * default site, fixture insertion, and the trackAdds/removeAdds bookkeeping that undoes the
	 * inserts.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;

	/**
	 * JUnit 3 style: the runner creates one instance per test method, passing that method's name
	 * here.
	 */
	public UniversalDiscoveryService5Test(final String testName) {
		super(testName);
	}

	@Override
	public void setUp() throws Exception {
		// The base setup runs first. The application identity is then set for every test, before
		// any service call is made.
		super.setUp();
		ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	}

	@Override
	public void tearDown() throws Exception {
		// Each mock interface is set back to null so that a mock installed by one test cannot
		// affect the next. The helper's configuration is also reset before the base teardown runs.
		AaspClientFactory.setMockApplicationInterface(null);
		AaspClientFactory.setMockLti1Interface(null);
		AaspClientFactory.setMockOAuth2Interface(null);
		UniversalDiscoveryServiceTestHelper.resetConfiguration();
		super.tearDown();
	}

	/**
	 * Finds the browse result for the given bib and validates its appPrimaryKey, acquisition date, alternate IDs and classifiers.
	 * 
	 * @param conn the database connection
	 * @param browseResults the browse results to scan
	 * @param testBib the bib that is expected in the results
	 * @param expectedAcquisitionDate the expected acquisition date, must not be <code>null</code>
	 */
	@SuppressWarnings("deprecation")
	public static void validateBibExistsInV5UDBrowseResults(final Connection conn, final List<UDBrowseResultVO_v5> browseResults,
			final ITestBib testBib, final Timestamp expectedAcquisitionDate) throws Exception {
		// The expected date is required up front, because it is compared against each matching
		// record without a null check.
		assertNotNull("browse results", browseResults);
		assertNotNull("expectedAcquisitionDate", expectedAcquisitionDate);
		boolean found = false;
		// The bib's BibMaster and BibLibrary rows are loaded by the same ID. The alternate-ID and
		// classifier rules below read their shelf, resold and subtype fields.
		final Long bibID = testBib.getBibID();
		final BibMaster bm = BibMaster.findByPrimaryKey(bibID);
		final BibLibrary bl = BibLibrary.findByPrimaryKey(bibID);
		// The document ID is derived through the database connection. It is the only key used to
		// find the bib's record in the browse list, which may hold records for many other bibs.
		final String DOCUMENT_ID = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY( conn, testBib );
		assertNotNull("documentID", DOCUMENT_ID);
		// Records whose document ID differs are skipped. The first match is fully checked, and the
		// loop then stops. If no record matches, found stays false and the final assertion fails.
		for (final UDBrowseResultVO_v5 browseResult : browseResults) {
			if (!DOCUMENT_ID.equals(browseResult.getDocumentID())) {
				continue;
			}
			// The service reports the bib ID as the app primary key in its decimal string form,
			// for example bib 5012 becomes "5012".
			assertEquals("appPrimaryKey", bibID.toString(), browseResult.getAppPrimaryKey());
			// The record's acquisition date is turned into a Timestamp from its millisecond value,
			// so it can go through TimestampHelper.compareTimestamps with 5 as the last argument.
			assertTrue("updated", TimestampHelper.compareTimestamps(expectedAcquisitionDate, //
					new Timestamp(browseResult.getAcquisitionDate().getTime()), 5));
			//
			// Confirm alternateID field contains the shelfID if we have one
			//
			if (bm.getShelfKtsid() != null) {
				// A shelf ktsid takes precedence over a resold shelf ID. When it is present there
				// must be exactly one alternate ID, prefixed "ktsid:". For example, a ktsid of 42
				// expects the list ["ktsid:42"].
				assertEquals("Number of alternate IDs", 1, browseResult.getAlternateIds().size());
				assertEquals("ktsid", "ktsid:" + bm.getShelfKtsid(), browseResult.getAlternateIds().get(0));
			}
			else if (bm.getResoldShelfID() != null) {
				// With no ktsid but a resold shelf ID, the single alternate ID carries the
				// "flrid:" prefix instead.
				assertEquals("Number of alternate IDs", 1, browseResult.getAlternateIds().size());
				assertEquals("flrid", "flrid:" + bm.getResoldShelfID(), browseResult.getAlternateIds().get(0));
			}
			else {
				// A bib with neither shelf value must report an empty alternate-ID list, not a
				// null one, since size() is called on it.
				assertEquals("Number of alternate IDs", 0, browseResult.getAlternateIds().size());
			}
			//
			// Confirm bibType
			//
			BrowseClassifier bc = BrowseClassifier.UNKNOWN;
			// The first classifier is derived from the first branch that applies, in this order:
			// resold material types 0, 1 and 2, then subtype 157, then type 16 with a ktsid, then
			// type 161, then type 4. A bib matching none of them expects UNKNOWN. For example, a
			// bib of type 16 with no ktsid falls through every branch and expects UNKNOWN.
			if (bm.isResoldShelfBib() && 0 == bm.getResoldMaterialType()) {
				bc = BrowseClassifier.AUDIOBOOK;
			} else if (bm.isResoldShelfBib() && 1 == bm.getResoldMaterialType()) {
				bc = BrowseClassifier.INTERACTIVE_EBOOK;
			} else if (bm.isResoldShelfBib() && 2 == bm.getResoldMaterialType()) {
				/*
				 * Lightbox emits TWO classifiers: the LIGHTBOX identifier first, followed by INTERACTIVE_EBOOK.
				 */
				bc = BrowseClassifier.LIGHTBOX_V9;
				// Only the lightbox branch reads a second classifier. This requires the list to
				// hold at least two entries, with INTERACTIVE_EBOOK at index 1.
				assertEquals("Browse Classifier should have BrowseClassifier.INTERACTIVE_EBOOK for lightbox in addition to lightbox", BrowseClassifier.INTERACTIVE_EBOOK, browseResult.getClassifiers().get( 1 ));
			} else if (bl.getBibSubTypeID() != null && bl.getBibSubTypeID().intValue() == 157) {
				// Subtype 157 is checked before bib type. A type 3 bib with subtype 157, like the
				// interactive multimedia fixture below, therefore expects INTERACTIVE_EBOOK.
				bc = BrowseClassifier.INTERACTIVE_EBOOK;
			} else if (16 == bm.getBibType() && bm.getShelfKtsid() != null) {
				// bib type 16 is only an audiobook when it carries a ktsid
				bc = BrowseClassifier.AUDIOBOOK;
			} else if (161 == bm.getBibType()) {
				bc = BrowseClassifier.AUDIOBOOK;
			} else if (4 == bm.getBibType()) {
				bc = BrowseClassifier.EBOOK;
			}
			// Index 0 must hold the derived classifier for every matched record. For lightbox bibs
			// this means LIGHTBOX_V9 comes first.
			assertEquals("Browse Classifier", bc, browseResult.getClassifiers().get(0));
			//
			found = true;
			break;
		}
		// The failure message includes both the bib ID and its title, so a missing record can be
		// identified among the many fixtures in the larger test.
		Assert.assertTrue("Did not find BibID: " + bibID + " (title: \"" + bm.getTitle() + "\") in search results", found);
	}

	/**
	 * Confirm that a missing or malformed location ID is rejected
	 */
	public void testBrowse_MalformedLocationID() throws Exception {
		// Only a patron is needed, because both requests are expected to fail on the location ID
		// before any bib lookup.
		try {
			setup.trackAdds();
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			{
				// Confirm missing location ID fails as expected
				try {
					// A null location ID must raise InvalidParameter rather than an empty result
					// or a server error.
					UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, null, null, TOKEN);
					fail("malformed locationID should have thrown an exception");
				}
				catch (final Exception ex) {
					// Any exception is caught, and the helper then checks that it carries the
					// expected API error code. A wrong code therefore still fails the test.
					UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
				}
			}
			{
				// Confirm malformed location ID fails as expected
				try {
					// The malformed location ID comes from UniversalDiscoverySpecs, so this test
					// does not need to know its format.
					final String LOCATION_ID = UniversalDiscoverySpecs.malformedLocationID_TEST_ONLY();
					UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
					fail("malformed userGuid should have thrown an exception");
				}
				catch (final Exception ex) {
					UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
				}
			}

		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Build a properly formed guid that refers to a string that isn't a district context
	 */
	public void testBrowse_ContextNotFound() throws Exception {
		// A bib is added so the conversion request carries a real document ID. The failure is then
		// attributable to the location, not to the request body.
		try {
			setup.trackAdds();
			// Need a bib so we can make the request with a valid document
			final TestBib bib = TestBib.getInstance();
			setup.add(bib);
			final UDDocumentIDRequestVO_v4 documentRequestVO = UniversalDiscoveryServiceTestHelper.documentIDRequestForBib( setup.getConnection(), bib);
			try {
				// The location ID is built from a real site GUID but an unknown context name. The
				// service must report InvalidLocation, not InvalidParameter, because the ID itself
				// is well formed.
				final String SITE_GUID = UniversalDiscoverySpecs.siteGUIDForSite_TEST_ONLY(setup.getSite());
				final String LOCATION_ID = UniversalDiscoverySpecs.buildLocationID("bogusContext", SITE_GUID);
				UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, documentRequestVO, TOKEN);
				fail("malformed location ID should have thrown an exception");
			}
			catch (final Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Build a properly formed guid that refers to a string that isn't a site
	 */
	public void testBrowse_SiteNotFound() throws Exception {
		try {
			setup.trackAdds();
			// Need a bib so we can make the request with a valid document
			final TestBib bib = TestBib.getInstance();
			setup.add(bib);
			final UDDocumentIDRequestVO_v4 documentRequestVO = UniversalDiscoveryServiceTestHelper.documentIDRequestForBib( setup.getConnection(), bib);
			try {
				// The mirror of the previous test: the current context name is real, but the site
				// GUID is unknown. This too must produce InvalidLocation.
				final String LOCATION_ID = UniversalDiscoverySpecs.buildLocationID(UserContext.getMyContextName(), "bogusGUID");
				UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, documentRequestVO, TOKEN);
				fail("malformed location ID should have thrown an exception");
			}
			catch (final Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Confirm that a null document ID request fails with a generic server error
	 */
	public void testBrowse_InvalidDocumentIDList() throws Exception {
		// No fixtures are added here, so there is no trackAdds/removeAdds bracket.
		final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
		// This local hides the TOKEN field and holds the same string.
		final String TOKEN = "VALID_TOKEN";
		try {
			// A null request object is expected to fail as a generic 500 server error, not as one
			// of the coded API exceptions checked by the other tests.
			UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, null, TOKEN);
			fail("null app primary key request should have thrown an exception");
		}
		catch (final Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
		}
	}

	/**
	 * Confirm that an empty document ID request returns empty valid and exception lists
	 */
	public void testBrowse_NoResults() throws Exception {
		final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
		// An empty list is a valid request. The service must answer with two non-null empty lists,
		// not nulls and not an error.
		final UDDocumentIDRequestVO_v4 documentIDRequest = new UDDocumentIDRequestVO_v4(new ArrayList<String>());
		final UDDocumentIDResponseVO_v4 result = UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, documentIDRequest, TOKEN);
		assertNotNull("result", result);
		final List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
		assertNotNull("providerRecordList", providerRecordList);
		assertEquals("number of provider records", 0, providerRecordList.size());
		final List<String> exceptionList = result.getExceptionList();
		assertNotNull("exceptionList", exceptionList);
		assertEquals("number of exceptions", 0, exceptionList.size());
	}

	/**
	 * Confirm that an unknown documentID is reported in the exception list and not in the valid list
	 */
	public void testBrowse_DocumentIDNotFound() throws Exception {
		final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
		// -------- Request --------
		final List<String> documentIDList = new ArrayList<String>();
		// The unknown ID is not rejected as a whole request. It comes back in the exception list,
		// by the same string, while the valid list stays empty.
		final String BAD_DOCUMENT_ID = "lsjgldjg";
		documentIDList.add(BAD_DOCUMENT_ID);
		final UDDocumentIDRequestVO_v4 documentIDRequest = new UDDocumentIDRequestVO_v4(documentIDList);
		final UDDocumentIDResponseVO_v4 result = UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, documentIDRequest, TOKEN);
		assertNotNull("result", result);
		final List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
		assertNotNull("providerRecordList", providerRecordList);
		assertEquals("number of provider records", 0, providerRecordList.size());
		final List<String> exceptionList = result.getExceptionList();
		assertNotNull("exceptionList", exceptionList);
		// With a single bad ID, exactly one exception entry is expected, and it must equal the
		// submitted ID.
		assertEquals("number of exceptions", 1, exceptionList.size());
		final String actualDocumentID = exceptionList.get(0);
		assertEquals("document ID", BAD_DOCUMENT_ID, actualDocumentID);
	}

	/**
	 * Confirm that browse returns the single ebook (and not the plain book) with its document ID, key and acquisition date
	 */
	public void testBrowse_SingleBib() throws Exception {
		try {
			setup.trackAdds();
			// Captured before any fixture is created, so it serves as the reference for the
			// ebook's acquisition date.
			final Timestamp createdDate = TimestampHelper.getNow(); // use as bib acquisition date
			// Test eBook (bibType=EBOOK)
			final TestBibAndCopy ebook = TestBibAndCopy.getInstance(BibType.Type.EBOOK);
			setup.add(ebook);
			// The ebook gets an 856 subfield u URL, while the book is left without one. The
			// expected count of 1 means only the ebook may appear in the browse list.
			TestBibHelper.addTagToBib(ebook.getBibID(), 856, "http://www.somesite.com", 'u');
			// Test book (bibType=book)
			final TestBibAndCopy book = TestBibAndCopy.getInstance(BibType.Type.BOOK);
			setup.add(book);

			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			// Computed before the browse, so the single record can be matched against the ebook's
			// document ID.
			final String DOC_ID = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(), ebook);
			//
			final UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
			assertNotNull("result", result);
			assertNotNull("We always return a McFeely version", result.getCacheVersion());
			assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
			final List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
			assertNotNull("browseList", browseList);
			assertEquals("number of provider records", 1, browseList.size());
			final UDBrowseResultVO_v5 record = browseList.get(0);
			assertEquals("document ID", DOC_ID, record.getDocumentID());
			// The expected key is built with a null guard. If the ebook had no bib ID, the
			// record's key would be expected to be null.
			assertEquals("AppPrimaryKey = bibID", ebook.getBibID() != null ? ebook.getBibID().toString() : null, record.getAppPrimaryKey());
			assertTrue("Acquisition Date", TimestampHelper.compareTimestamps(createdDate, //
					new Timestamp(record.getAcquisitionDate().getTime()), 5));
			// A generic ebook has neither a ktsid nor a resold shelf ID, so its alternate-ID list
			// must be empty.
			assertEquals("AlternateIDs - empty list for generic ebook", 0, record.getAlternateIds().size());
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Confirm browse results and their classifiers for a mix of local, district, digital and resold bibs
	 */
	public void testBrowse_MultipleRecords_ClassifierValidation() throws Exception {
		try {
			setup.trackAdds();
			// -------- Setup lanvalix Shelf --------
			final TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			// One shelf object is created in a container. The site below copies its site ID, site
			// name and DCPI member GUID, so the site is tied to this shelf.
			final TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			// -------- Site setup --------
			final TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			final String LANVALIX_SHELF_SITE_NAME = shelf.getLanvalixShelfSiteName();
			librarySite.setLanvalixShelfSiteName(LANVALIX_SHELF_SITE_NAME);
			final String DCPI_MEMBER_GUID = shelf.getDcpiMemberGuid();
			librarySite.setLanvalixShelfDCPIMemberGUID(DCPI_MEMBER_GUID);
			// Let the library separate bibs by all supported available applications
			librarySite.setUseAcceleratedReader( Boolean.TRUE );
			librarySite.setUseFountasAndPinnell( true );
			librarySite.setUseLexile( Boolean.TRUE );
			librarySite.setUseReadingCounts( Boolean.TRUE );
			setup.add(librarySite);

			// -------- Local branch bibs --------
			// Local bib for Resold Audio (Resold bibWithCopy)
			final TestIntegratedLanvalixEBook resoldAudio = TestIntegratedLanvalixEBook.getInstanceOfResold("123", 0).andAddCopies(librarySite, 1);
			resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			resoldAudio.setTitle("Resold audio local");
			
			// The two-argument add attaches the fixture to librarySite. The district-level bibs
			// below use the one-argument add and get their site presence only through
			// andAddCopies.
			setup.add(resoldAudio, librarySite);
			// An extra copy is added to the resold audio bib at the library site. The 250L passed
			// here is not otherwise explained in this code.
			final TestCopy copy = new TestCopy(resoldAudio, 250L);
			setup.add(copy, librarySite);
			// Local ebook
			final TestIntegratedLanvalixEBook library_eBook = TestIntegratedLanvalixEBook.getInstance(12345L);
			library_eBook.setTitle("Library eBook local");
			setup.add(library_eBook, librarySite);
			// Local audiobook
			final TestIntegratedLanvalixEBook library_audiobook = TestIntegratedLanvalixEBook.getInstance(12346L);
			library_audiobook.setTitle("Library audiobook local");
			// Bib type 16 feeds the classifier rule that yields AUDIOBOOK only when a ktsid is
			// present.
			library_audiobook.getTestBib().setBibType(16);
			setup.add(library_audiobook, librarySite);
			// -------- District bibs --------
			// -------- Digital bibs --------
			final String CUSTOM_CONTENT_PROVIDER_SITE_NAME = "Frankenstein";
			// Two custom content providers share tag 555 subfield b but differ in bib type, 4 for
			// ebooks and 16 for audiobooks. Their detection text also differs by suffix, so each
			// provider's match tag points to its own bibs.
			final TestDigitalContentProvider customProvider = TestDigitalContentProvider.getInstance(true);
			customProvider.setBibType(4);
			customProvider.setTagNumber(555);
			customProvider.setSubfield('b');
			customProvider.setDetectionData(CUSTOM_CONTENT_PROVIDER_SITE_NAME + " eBook");
			setup.add(customProvider);
			// Custom provider (for audiobook)
			final TestDigitalContentProvider customAudiobookProvider = TestDigitalContentProvider.getInstance(true);
			customAudiobookProvider.setBibType(16);
			customAudiobookProvider.setTagNumber(555);
			customAudiobookProvider.setSubfield('b');
			customAudiobookProvider.setDetectionData(CUSTOM_CONTENT_PROVIDER_SITE_NAME + " audiobook");
			setup.add(customAudiobookProvider);
			
			// District level eBook
			final TestIntegratedLanvalixEBook library_eBook_district = TestIntegratedLanvalixEBook.getInstance(38833L).andAddCopies(librarySite, 1);
			library_eBook_district.setTitle("District Lanvalix eBook");
			setup.add(library_eBook_district);
			
			// District level Resold audio
			final TestIntegratedLanvalixEBook resold_audio_district 
				= TestIntegratedLanvalixEBook.getInstanceOfResold( "RAD001", 0 )
					.andAddCopies(librarySite, 1);
			resold_audio_district.setTitle("District Resold Audio");
			setup.add(resold_audio_district );
			
			// District level Resold lightbox
			final TestIntegratedLanvalixEBook resold_lightbox_district
				= TestIntegratedLanvalixEBook.getInstanceOfResold( "RAD001", 2 ).andAddCopies(librarySite, 1);
			resold_lightbox_district.setTitle("District Resold Lightbox");
			setup.add( resold_lightbox_district );
			
			// District level Resold interactive
			final TestIntegratedLanvalixEBook resold_interactive_district
				= TestIntegratedLanvalixEBook.getInstanceOfResold( "RAD001", 1 ).andAddCopies(librarySite, 1);
			resold_interactive_district.setTitle("District Resold Interactive");
			setup.add( resold_interactive_district );
			// Local eBook from provider
			final TestIntegratedLanvalixEBook digital_eBook = TestIntegratedLanvalixEBook.getInstance(78901L);
			digital_eBook.setTitle("Digital eBook local");
			// Each digital bib gets the provider's ID and its match tag, so it is recognised as
			// that provider's content.
			digital_eBook.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			digital_eBook.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_eBook, librarySite);
			// Local audiobooks from provider
			final TestIntegratedLanvalixEBook digital_audiobook = TestIntegratedLanvalixEBook.getInstance(78902L);
			digital_audiobook.setTitle("Digital audiobook local");
			digital_audiobook.getTestBib().setBibType(16);
			digital_audiobook.getTestBib().setDigitalContentProviderID(customAudiobookProvider.getDigitalContentProviderID());
			digital_audiobook.getTestBib().addSubfieldTagToList(customAudiobookProvider.createMatchTag());
			setup.add(digital_audiobook, librarySite);
			// Local digital resold audio
			final TestIntegratedLanvalixEBook digital_resoldAudio = TestIntegratedLanvalixEBook.getInstanceOfResold("12345", 0).andAddCopies(
					librarySite, 1);
			// This bib type is replaced a few lines further down by the custom provider's bib
			// type, which was set to 4 above.
			digital_resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			digital_resoldAudio.setTitle("Digital resold audio local");
			digital_resoldAudio.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			digital_resoldAudio.getTestBib().setBibType(customProvider.getBibType());
			digital_resoldAudio.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_resoldAudio, librarySite);
			// -------- Local interactive --------
			// Resold Interactive
			final TestIntegratedLanvalixEBook resoldInteractive = TestIntegratedLanvalixEBook.getInstanceOfResold("FLR_456",
					1).andAddCopies(librarySite, 1);
			// Type EBOOK is set here, but the resold material type of 1 still decides the
			// classifier, because the resold checks come first in the validator.
			resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			resoldInteractive.setTitle("Resold interactive local");
			setup.add(resoldInteractive, librarySite);
			// Local digital resold interactive
			final TestIntegratedLanvalixEBook digital_resoldInteractive = TestIntegratedLanvalixEBook
					.getInstanceOfResold("FLR_45678", 1)
					.andAddCopies(librarySite, 1);
			digital_resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			digital_resoldInteractive.setTitle("Digital resold interactive local");
			digital_resoldInteractive.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			digital_resoldInteractive.getTestBib().setBibType(customProvider.getBibType());
			digital_resoldInteractive.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_resoldInteractive, librarySite);
			
			// Resold lightbox
			final TestIntegratedLanvalixEBook resoldLightbox = TestIntegratedLanvalixEBook.getInstanceOfResold("123456",
					2).andAddCopies(librarySite, 1);
			resoldLightbox.getTestBib().setBibType(BibType.Type.EBOOK);
			resoldLightbox.setTitle("Resold interactive lightbox");
			setup.add(resoldLightbox, librarySite);
			// ------ Safari ------
			final TestDigitalContentProvider safariProvider = TestDigitalContentProvider.createSafariMontage();
			setup.add(safariProvider);
			// A Safari Montage record is built from MARC tags 260, 300, 520, 538 and 856. It
			// carries bib type 5 and is linked to the Safari provider.
			final TestBibAndCopy safari = new TestBibAndCopy();
			safari.setBibType(5);
			safari.setTitle("Safari");
			safari.testBib.setDigitalContentProviderID(safariProvider.getDigitalContentProviderID());
			
			final BibMarc marc = new BibMarc();
			safari.testBib.addSubfieldTagToList(marc.createSubfieldTag(260, ' ', ' ', new Subfield[] { new Subfield('b', "Grant Publishing"), new Subfield('c', "1996") }));
			safari.testBib.addSubfieldTagToList(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "1 streaming video file (ca.31 min.)")));
			safari.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', new Subfield('a', "Another record")));
			safari.testBib.addSubfieldTagToList(marc.createSubfieldTag(538, ' ', ' ', new Subfield('a', "Mode of access: SAFARI Montage server")));
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://safarimontage.com/?m=1&d=02403aa&a=87213"));
			safari.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));				
			
			setup.add(safari, librarySite);
			
			// Generic eBook
			final TestBibAndCopy genericEbook = TestBibAndCopy.getInstance();
			genericEbook.setTitle("Generic eBook local");
			genericEbook.setBibType(4);
			setup.add(genericEbook, librarySite);
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.somesite.com", 'u');
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "Generic EBook", 'z');
			
			// Book
			final TestBibAndCopy bibWithCopy = new TestBibAndCopy();
			bibWithCopy.setBibType(2);
			bibWithCopy.setTitle("Book local");
			// This subfield list, holding one URL, is also reused below for the interactive
			// multimedia bib's 856 tag.
			subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://www.apple.com"));
			bibWithCopy.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));				
			setup.add(bibWithCopy, librarySite);
			
			// Interactive
			final TestBibAndCopy interactiveMultimedia = new TestBibAndCopy();
			interactiveMultimedia.setBibType(3);
			// Subtype 157 makes the validator expect INTERACTIVE_EBOOK for this bib, whatever its
			// bib type of 3.
			interactiveMultimedia.getTestBib().setBibSubTypeID(157);
			interactiveMultimedia.setTitle("Interactive Multimedia local");
			interactiveMultimedia.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));				
			setup.add(interactiveMultimedia, librarySite);
			
			// Blu Ray
			final TestBibAndCopy bluRay = new TestBibAndCopy();
			// A type 5 bib with subtype 111. The material-type test below expects this pair to map
			// to FILM_BLURAY_DISC.
			bluRay.setBibType(5);
			bluRay.getTestBib().setBibSubTypeID(111);
			bluRay.setTitle("Blu-ray local");
			setup.add(bluRay, librarySite);
			
			// Generic audiobook
			final TestBibAndCopy soundRecordingNonMusical = new TestBibAndCopy();
			soundRecordingNonMusical.setBibType(14);
			soundRecordingNonMusical.setTitle( "Generic sound recording non-musical local" );
			setup.add(soundRecordingNonMusical, librarySite);
			// Generic audiobook with audiobook subtype
			TestBibAndCopy soundRecordingNonMusical_AudioBook = new TestBibAndCopy();
			// Both sound recordings have bib type 14. Only the second one carries subtype 161.
			soundRecordingNonMusical_AudioBook.setBibType(14);
			soundRecordingNonMusical_AudioBook.testBib.setBibSubTypeID( 161 );
			soundRecordingNonMusical_AudioBook.setTitle( "Generic sound recording non-musical audiobook local" );
			setup.add(soundRecordingNonMusical_AudioBook, librarySite);
			
			// ------ Local patron ------
			final TestRole roleLocalSearch = TestRole.getInstance(Permission.ADMIN_ROLE);
			roleLocalSearch.addPermission(Permission.CAT_UD_SEARCH);
			roleLocalSearch.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(roleLocalSearch, librarySite);
			final TestPatron patronLocalSearch = TestPatron.getInstance();
			patronLocalSearch.setRole(roleLocalSearch);
			setup.add(patronLocalSearch, librarySite);
			// Check out the interactive bib to the local patron
			TestCircHelper.checkOutCopy(interactiveMultimedia, patronLocalSearch);
			//
			final TestRole roleDistrictSearch = TestRole.getInstance(Permission.ADMIN_ROLE);
			roleDistrictSearch.addPermission(Permission.CAT_UD_SEARCH);
			roleDistrictSearch.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(roleDistrictSearch, librarySite);
			final TestPatron patronDistrictSearch = TestPatron.getInstance();
			patronDistrictSearch.setRole(roleDistrictSearch);
			setup.add(patronDistrictSearch, librarySite);

			// ------ Validation ------
			final String LOCATION_ID_LOCAL = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			final String USER_GUID_DISTRICT_SEARCH = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patronDistrictSearch);
			final Connection conn = setup.getConnection(); 
			// The request uses the library site's location ID, the district patron and a null
			// version, so a full, unmodified-flag-false result is expected.
			final UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID_DISTRICT_SEARCH, LOCATION_ID_LOCAL, null, TOKEN);
			assertNotNull("result", result);
			assertNotNull("We always return a McFeely version", result.getCacheVersion());
			assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
			final List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
			assertNotNull("browseList", browseList);
			// Twenty bibs are created above, and fifteen distinct ones are checked below. The
			// Safari bib, the plain book, the Blu-ray and both sound recordings are therefore
			// expected to be left out. Adding or removing a fixture means updating this count.
			assertEquals("number of provider records", 15, browseList.size());
			// Each expected date comes from the bib's created date at librarySite, including for
			// district bibs, whose only site presence is the copy there.
			validateBibExistsInV5UDBrowseResults( conn, browseList, resold_audio_district, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(resold_audio_district, librarySite ) );
			validateBibExistsInV5UDBrowseResults( conn, browseList, resold_lightbox_district, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(resold_lightbox_district, librarySite ) );
			validateBibExistsInV5UDBrowseResults( conn, browseList, resold_interactive_district, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(resold_interactive_district, librarySite ) );
			
			validateBibExistsInV5UDBrowseResults( conn, browseList, library_eBook_district, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(library_eBook_district, librarySite ) );
			// Local resold audio
			validateBibExistsInV5UDBrowseResults( conn, browseList, resoldAudio, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(resoldAudio, librarySite ) );
			// Local digital resold audio
			validateBibExistsInV5UDBrowseResults( conn, browseList, digital_resoldAudio, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(digital_resoldAudio, librarySite));
			// Local resold interactive
			validateBibExistsInV5UDBrowseResults( conn, browseList, resoldInteractive, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(resoldInteractive, librarySite));
			// Local digital resold interactive
			validateBibExistsInV5UDBrowseResults( conn, browseList, digital_resoldInteractive, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(digital_resoldInteractive, librarySite));
			// Local resold Lightbox
			validateBibExistsInV5UDBrowseResults( conn, browseList, resoldLightbox, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY( resoldLightbox, librarySite ));
			// Generic eBook
			validateBibExistsInV5UDBrowseResults( conn, browseList, genericEbook, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(genericEbook, librarySite));
			// Local eBook
			validateBibExistsInV5UDBrowseResults( conn, browseList, library_eBook, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(library_eBook, librarySite));
			// Local digital eBook
			validateBibExistsInV5UDBrowseResults( conn, browseList, digital_eBook, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(digital_eBook, librarySite));
			// Local audiobook
			validateBibExistsInV5UDBrowseResults( conn, browseList, library_audiobook, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(library_audiobook, librarySite));
			// Local digital audiobook
			validateBibExistsInV5UDBrowseResults( conn, browseList, digital_audiobook, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(digital_audiobook, librarySite));
			// Interactive Multimedia
			validateBibExistsInV5UDBrowseResults( conn, browseList, interactiveMultimedia, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(interactiveMultimedia, librarySite));
			validateBibExistsInV5UDBrowseResults( conn, browseList, interactiveMultimedia, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(soundRecordingNonMusical, librarySite));
			validateBibExistsInV5UDBrowseResults( conn, browseList, interactiveMultimedia, UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(soundRecordingNonMusical_AudioBook, librarySite));
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Confirm that a valid token is accepted and an invalid token is rejected
	 */
	public void testBrowse_TokenHandling() throws Exception {
		// A single ebook with 856 u and z tags gives the valid-token call exactly one record to
		// return.
		try {
			setup.trackAdds();
			final TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance( BibType.Type.EBOOK );
			setup.add(bibWithCopy);
			TestBibHelper.addTagToBib(bibWithCopy.getBibID(), 856, "http://www.somesite.com", 'u');
			TestBibHelper.addTagToBib(bibWithCopy.getBibID(), 856, "Generic EBook", 'z');
			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// The location ID here comes from UniversalDiscoveryServiceTestHelper rather than
			// UniversalDiscoverySpecs as in the other tests.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			final UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
			assertNotNull("result", result);
			assertNotNull("We always return a McFeely version", result.getCacheVersion());
			assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
			final List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
			assertNotNull("browseList", browseList);
			assertEquals("number of provider records", 1, browseList.size());
			// The same user and location are reused, so only the token differs from the successful
			// call. The rejection must carry the InvalidAASPToken code.
			try {
				UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			}
			catch (final Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	/**
	 * Confirm that our resold bibs report the correct UD material types
	 */
	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_ResoldContent_v8() throws Exception {
		/*
		 * Resold book
		 */
		UniversalDiscoveryService udService = new UniversalDiscoveryService8();
		// The third argument is the resold material type. With -1, bib type 2 stays BOOK, and type
		// 5 with subtype 111 stays FILM_BLURAY_DISC.
		assertEquals( "'None' should not override bib type and subtype", UDMaterialType.BOOK, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, -1, null));
		assertEquals( "'None' should not override bib type and subtype", UDMaterialType.FILM_BLURAY_DISC, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, 111L, -1, null));
		/*
		 * Resold book with material type of audiobook
		 */
		assertEquals( "'audiobook' should override bib type and subtype", UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, 0, null));
		// Value 0 gives the resold audiobook type and 1 the resold interactive type, replacing
		// what the bib type and subtype would give.
		assertEquals( "'interactive' should override bib type and subtype", UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, 111L, 1, null));
		// For this service class, material type 2 (lightbox) is expected to map to
		// COMPUTER_INTERACTIVE_MULTIMEDIA.
		assertEquals( "'lightbox' should interactive media prior to version 9 API", UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, 111L, 2, null));
		/*
		 * Generic interactive shelf content, nothing is special about bib
		 */
		assertEquals( "Interactive media default", UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, -8737, null));
		// Unrecognised material type values, such as -8737 or -90980, are expected to fall back to
		// COMPUTER_INTERACTIVE_MULTIMEDIA for either bib.
		assertEquals( "Interactive media default", UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, 111L, -90980, null));
	}

	/**
	 * Confirm that a bib at multiple sites is only returned once per version.
	 */
	public void testBrowse_MultiSiteBib() throws Exception {
		try {
			setup.trackAdds();
			// Two extra sites are created before the bib, so the ebook can then be attached to
			// three sites in all.
			final TestSiteLibrary site2 = TestSiteLibrary.getInstance();
			setup.add(site2);
			final TestSiteLibrary site3 = TestSiteLibrary.getInstance();
			setup.add(site3);
			final Timestamp createdDate = TimestampHelper.getNow(); // use as bib acquisition date
			// Test bib
			final TestBibAndCopy ebook = TestBibAndCopy.getInstance(BibType.Type.EBOOK);
			setup.add(ebook);
			TestBibHelper.addTagToBib(ebook.getBibID(), 856, "http://www.somesite.com", 'u');
			TestBibHelper.addTagToBib(ebook.getBibID(), 856, "Generic EBook", 'z');
			// The same ebook is added again at site2 and site3. The browse must still return it
			// once, giving a count of 1.
			setup.add(ebook, site2);
			setup.add(ebook, site3);
			// Test book (bibType=book)
			final TestBibAndCopy book = TestBibAndCopy.getInstance(BibType.Type.BOOK);
			setup.add(book);

			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
            final UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
			assertNotNull("result", result);
			assertNotNull("We always return a McFeely version", result.getCacheVersion());
			assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
			final List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
			assertNotNull("browseList", browseList);
			assertEquals("number of provider records", 1, browseList.size());
			final UDBrowseResultVO_v5 record = browseList.get(0);
			assertTrue("Acquisition Date", TimestampHelper.compareTimestamps(createdDate, //
					new Timestamp(record.getAcquisitionDate().getTime()), 5));
			assertEquals("AlternateIDs - empty list for generic ebook", 0, record.getAlternateIds().size());
		}
		finally {
			// Clean up adds
			setup.removeAdds();
			// After the tracked removals, every row of BibMaster is deleted through
			// DbUtil.executeUpdateNoThrow, with no WHERE clause.
			DbUtil.executeUpdateNoThrow( setup.getConnection(), "DELETE FROM BibMaster" );
		}
	}

	/**
	 * Confirm that a bib with site specific web info is returned once per version.
	 */
	public void testBrowse_MultiSiteSpecificOpenURLs() throws Exception {
		try {
			setup.trackAdds();
			final Timestamp createdDate = TimestampHelper.getNow(); // use as bib acquisition date
			// Test bibWithCopy
			final TestBibAndCopy ebook = TestBibAndCopy.getInstance(BibType.Type.EBOOK);
			setup.add(ebook);
			// local web info:
			final String LOCAL_URL = "http://ebooks.something.com/reader/primary";
			final String LOCAL_TITLE = "My custom URL at preferred site";
			// Two site-specific web info rows with the same URL and title are attached to one bib.
			// The expected count of 1 means these duplicates must not produce duplicate browse
			// records.
			final TestSiteSpecificWebInfo localWebInfo = TestSiteSpecificWebInfo.getInstance(ebook.getBibID(), LOCAL_URL, LOCAL_TITLE);
			setup.add(localWebInfo);
			// second local web info with the same URL:
			final TestSiteSpecificWebInfo localWebInfo2 = TestSiteSpecificWebInfo.getInstance(ebook.getBibID(), LOCAL_URL, LOCAL_TITLE);
			setup.add(localWebInfo2);
			// Test book (bibType=book)
			final TestBibAndCopy book = TestBibAndCopy.getInstance(BibType.Type.BOOK);
			setup.add(book);

			final TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
            final UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
			assertNotNull("result", result);
			assertNotNull("We always return a McFeely version", result.getCacheVersion());
			assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
			final List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
			assertNotNull("browseList", browseList);
			assertEquals("number of provider records", 1, browseList.size());
			final UDBrowseResultVO_v5 record = browseList.get(0);
			assertEquals("AppPrimaryKey = bibID", (ebook.getBibID() != null) ? ebook.getBibID().toString() : null, record.getAppPrimaryKey());
			assertTrue("Acquisition Date", TimestampHelper.compareTimestamps(createdDate, //
					new Timestamp(record.getAcquisitionDate().getTime()), 5));
			assertEquals("AlternateIDs - empty list for generic ebook", 0, record.getAlternateIds().size());
		}
		finally {
			// Clean up adds
			setup.removeAdds();
		}
	}

	public static void main(final String[] args) {
		// Setting this property before the runner starts makes it visible to the test framework
		// for the whole run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		final String[] testCaseName = { UniversalDiscoveryService5Test.class.getName() };
		// Logging is configured before DestinyTestRunner runs this class's suite.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * @return the test suite
	 */
	public static Test suite() {
		// The test_type property is read here but only tested against null.
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no test cases, so countTestCases() is below 1 and
		// getSpecificTestMethods always supplies the suite.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService5Test.class);
		}
		// The suite is wrapped in the setup decorator and stored in the static field, so every
		// test method reaches the same setup instance.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}

}
