package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryRecord;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyResponseVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemsVO_v3;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the Universal Discovery APIs, version 3.
 */
public class UniversalDiscoveryService3Test extends BaseAnyDestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	public static final String TEST_MODE = "DISTRICT";
	
	// The setup used by all tests in this class
	private static UniversalDiscoveryServiceTestSetup setup = null;

	/** 
	 * Creates a new instance of UniversalDiscoveryService3Test
	 */
	public UniversalDiscoveryService3Test(String testName) {
		super(testName);
	}

	/*
	 * PURPOSE: Code that executes before every test case. 
	 * Sets the application identity used by the tests.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// The application identity must be set before any service call, so it is set again before
		// every test.
		ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	}
	

	
	/*
	 * PURPOSE: Code that executes after every test case. 
	 * Clears the mock AASP interfaces and resets the configuration settings, whether the test
	 * succeeded or failed.
	 */
	@Override
	public void tearDown() throws Exception {
		// The AASP mocks are static, so they are cleared after each test to keep one test's mock
		// from reaching the next, even when the test fails.
		AaspClientFactory.setMockApplicationInterface(null);
		AaspClientFactory.setMockLti1Interface(null);
		AaspClientFactory.setMockOAuth2Interface(null);
		// Configuration changes made through the helper are undone here, after the mocks are
		// cleared and before the base teardown.
		UniversalDiscoveryServiceTestHelper.resetConfiguration();
		super.tearDown();
	}
	
	/*
	 *  PURPOSE: Create archive data for a copy
	 */
	private Long createCopyArchiveForCopy(TestCopy copy) throws Exception{
		// Writes one CopyArchive row for the copy so history lookups still work after the live
		// copy is removed. The caller owns the row and must delete it; the copy ID is returned for
		// that purpose.
		Long copyID = copy.getCopyID();
		Connection conn = null;
		PreparedStatement stmt = null;
		try 
		{
			// 1. Acquire connection & build prepared statement
			conn = new PooledConnection();
			// 2. Perform SQL processing
			String copyBarcode = copy.getBarcode();
			String callNumber = copy.getCallNumber();
			CallNumber callNum = new CallNumber(callNumber);
			String sortableBarcode = null;
			String displayableBarcode = null;
			// An empty barcode, or one that fails Barcode validation, leaves both barcode columns
			// null instead of failing the insert.
			if (!StringHelper.isEmpty(copyBarcode)) {
				try {
					Barcode barcode = new Barcode(copyBarcode, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
					sortableBarcode = barcode.getSortable();
					displayableBarcode = barcode.getDisplayable();
				} catch (BarcodeValidationException e) {
					// Leave the barcodes unset.
				}
			}
			// Write out a row into the CopyArchive table
			StringBuffer sql = new StringBuffer();
			sql.append("INSERT INTO CopyArchive (CopyID, CollectionType, CallNumberPrefix, CallNumber, DeweyNumber,\n")
					.append("SortableCallNumber, CopyBarcode, SortableCopyBarcode, Temporary, Acquired, Price, Condition, SiteID)\n")
					.append("VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			stmt = conn.prepareStatement(sql.toString());
			// Parameters are bound by position. The order must match the 13 columns listed in the
			// INSERT, so adding or moving a column means changing both together.
			int index = 1;
			stmt.setObject(index++, copyID);
			// CollectionType, Temporary, Acquired, Price and Condition get fixed values. Only the
			// ID, call number parts, barcodes and site come from the copy.
			stmt.setInt(index++, 0);
			stmt.setString(index++, callNum.getCallNumberPrefix());
			stmt.setString(index++, callNum.getCallNumber());
			stmt.setString(index++, callNum.getDeweyNumber());
			stmt.setString(index++, callNum.getSortableCallNumber());
			stmt.setString(index++, displayableBarcode);
			stmt.setString(index++, sortableBarcode);
			stmt.setBoolean(index++, false);
			stmt.setTimestamp(index++, null);
			stmt.setObject(index++, null);
			stmt.setInt(index++, 0);
			stmt.setObject(index++, copy.getSiteID());
			stmt.executeUpdate();
			// 3. Perform exception handling
		} catch (SQLException ex) {
			throw new BaseException("Failed to create CopyArchive for " +
					copyID, ex);
		} finally { // 4. Close all opened resources using DbUtil
			DbUtil.closeNoThrow(stmt);
			DbUtil.closeNoThrow(conn);
		}

		return copyID;
	}
	

	/*
	 * PURPOSE: Create archive data for a bib
	 */
	private Long createBibMasterArchiveForBib(TestBib bib) throws Exception {
		// Writes one BibMasterArchive row from the in-memory TestBib. The caller owns the row and
		// must delete it; the bib ID is returned for that purpose.
		Long bibID = bib.getBibID();
		// 1. Acquire connection & build prepared statement
		Connection conn  = null;
		PreparedStatement stmt = null;
		try
		{
			conn = new PooledConnection();
			StringBuffer sqlBuffer = new StringBuffer();
			// Bundle is fixed at 0 in the SQL text itself, so only 7 placeholders are bound below,
			// not 8.
			sqlBuffer.append("INSERT INTO BibMasterArchive (BibID, CollectionType, Title, TitleSortKey,\n")
					.append("Author, AuthorSortKey, BibType, Bundle)\n")
					.append("VALUES (?, ?, ?, ?, ?, ?, ?, 0)");
			stmt	= conn.prepareStatement(sqlBuffer.toString());
			int index = 1;
			stmt.setObject(index++, bibID);
			stmt.setInt(index++, 0);
			stmt.setString(index++, bib.getTitle());
			stmt.setString(index++, bib.getTitleSortable());
			stmt.setString(index++, bib.getAuthor());
			stmt.setString(index++, bib.getAuthorSortable());
			stmt.setInt(index++, bib.getBibType());
			stmt.executeUpdate();
		}
		// 3. Perform exception handling
		catch (SQLException ex)
		{
			throw new BaseException("Failed to create BibMasterArchive for " + bibID, ex);
		}
		// 4. Close all opened resources using DbUtil
		finally
		{
			DbUtil.closeNoThrow(stmt);
			DbUtil.closeNoThrow(conn);
		}

		return bibID;
	}
	
    // [Valid token]**********************************************************************************************************************
	/*
	 * PURPOSE: To test that a valid token returns the history and an invalid token is rejected.
	 */
	public void testGetCheckoutHistory_TokenHandling() throws Exception {
		try {
			setup.trackAdds();
			/*
			 * Create a check-out of a bib & copy to the patron
			 */ 
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			//create a patron and set up the correct permissions to search the Universal Discovery Catalog
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			// Permission to access the checkout history
			role.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
			setup.add(role);
			// Create patron entry
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron);
			// Create the check-out to the patron
			Timestamp CHECKOUT_DATE = TimestampHelper.getYesterday();
			TestAudit auditCheckout = TestAudit.create();
			auditCheckout.makeCheckoutStat(
					patron.getPatronID(),
					bibWithCopy.getBibID(),
					bibWithCopy.getCopyID(),
					true, // isPermanent
					CHECKOUT_DATE);
			setup.add(auditCheckout);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			Integer LIMIT = 100;
			UDBookbagHistoryItemsVO_v3 result;
			List<UDBookbagHistoryItemVO_v3> voList;
			// #1 Verify a valid token works
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID,
					"VALID_TOKEN", LIMIT);
			assertNotNull("result", result);
			voList = result.getHistoryList();
			assertNotNull("voList", voList);
			assertEquals("number of items", 1, voList.size());
			UDBookbagHistoryItemVO_v3 vo = voList.get(0);
			// Verify the document ID
			assertEquals("Document ID", 
					UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy),
					vo.getDocumentID());
			// #2  Verify an invalid token doesn't work
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID,
						"INVALID_TOKEN", LIMIT);
				// fail() throws an AssertionFailedError, which is an Error, so the catch below
				// does not swallow it; the test fails if no exception is raised.
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				// An invalid token must fail with exactly InvalidAASPToken. Any other exception,
				// or another code, fails the test.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			setup.removeAdds();
		}		
	}
	
	// [Valid token, malformed LibID]******************************************************************************************************
	/*
	 * PURPOSE: To test that a bad format location ID results in an error.
	 */
	public void testGetCheckoutHistory_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();
			//create a patron and set up the correct permissions to search the Universal Discovery Catalog
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			setup.add(role);
			// Create patron entry
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron);
			// A location ID in the wrong format must give InvalidParameter, not InvalidLocation,
			// even though this role lacks the history permission.
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";
			Integer LIMIT = 100;
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
						LIMIT);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}		
	}
	
	// [Valid token, unknown LibID]*******************************************************************************************************
	
	/*
	 * PURPOSE: To test that an unknown location ID results in an error.
	 */
	public void testGetCheckoutHistory_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();
			//create a patron and set up the correct permissions to search the Universal Discovery Catalog
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			setup.add(role);
			// Create patron entry
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron);
			// A well-formed ID that matches no location must give InvalidLocation. Compare the
			// malformed case, which gives InvalidParameter.
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";
			Integer LIMIT = 100;
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
						LIMIT);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}		
	}

    // [Valid token, no items returned ]***************************************************************************************************
	/*
	 * PURPOSE: To test that callers without check-outs see no results.
	 */
	public void testGetCheckoutHistory_NoResults() throws Exception {
		try {
			setup.trackAdds();
			//create a patron and set up the correct permissions to search the Universal Discovery Catalog
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			// Permission to access the checkout history
			role.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
			setup.add(role);
			// Create patron entry
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";
			Integer LIMIT = 100;
			UDBookbagHistoryItemsVO_v3 result;
			List<UDBookbagHistoryItemVO_v3> historyItemList;
			// No check-outs at all
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			assertNotNull("result", result);
			historyItemList = result.getHistoryList();
			assertNotNull("historyItemList", historyItemList);
			// A patron with no check-outs gets a non-null, empty list, not a null list or an
			// error.
			assertEquals("number of history items", 0, historyItemList.size());
		} finally {
			setup.removeAdds();
		}		
	}
 
	// [Valid token]**********************************************************************************************************************
	/*
	 * PURPOSE: To test that the patron's check-outs are returned, including a bib that only remains in the archive.
	 */
	public void testGetCheckoutHistory_Success() throws Exception {
		//Keep track of the data created outside of TestSetup
		Long siteID = null;
		// These IDs are set only once each object exists. The finally block uses whatever has been
		// set by the time an error is thrown.
		Long bibID = null;
		Long copyID = null;
		try {
			/*
			 * Part 1: These are things done one time per test case.
			 */ 
			UniversalDiscoveryService3Test.setup.trackAdds();
			//create a library site
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			UniversalDiscoveryService3Test.setup.add(librarySite);
			siteID = librarySite.getSiteID();
			// We need the siteID for clean up so go ahead and get the information during creation instead of lookup which 
			// could fail later on.
			/*
			 * Part 2: Create the test data.
			 */
			//1 Patron Role, attached to Site
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			// Permission to access the checkout history
			role.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
			UniversalDiscoveryService3Test.setup.add(role, librarySite);
			//1 Patron, attached to Site role
			TestPatron patron = TestPatron.getInstance(role);
			UniversalDiscoveryService3Test.setup.add(patron, librarySite);
			//3 Bib Master records, all will be checked out
			/*
			 * Test data scenario:
			 * a) Basic info, book document type, only title (no sub-type, no ISBN)
			 * b) More info film document type, title, sub-type, and 2 ISBN entries
			 * c) Even more info film document type, title, sub-type, and 1 ISBN entries
			 */
			// a) Basic info, book document type, only title (no sub-type, no ISBN)
			TestBibAndCopy bibWithCopy1 = TestBibAndCopy.getInstance();
			// The escaped title must come back unchanged as the display title, while its sortable
			// form must be the plain "YS" asserted below.
			bibWithCopy1.setTitle("\u00fd\u015f"); //  for sort key edge case
			bibWithCopy1.setBibType(2);
			bibWithCopy1.getTestBib().setBibSubTypeID(null);
			bibWithCopy1.setIsbn(null);
			UniversalDiscoveryService3Test.setup.add(bibWithCopy1, librarySite);
			// b) More info film document type, title, sub-type, and 2 ISBN entries
			String ISBN_1 = RandomHelper.getISBN();
			String ISBN_2 = RandomHelper.getISBN();
			TestBibAndCopy bibWithCopy2 = TestBibAndCopy.getInstance();
			bibWithCopy2.setTitle("Dr. No");
			bibWithCopy2.setBibType(5);
			bibWithCopy2.getTestBib().setBibSubTypeID(111);
			bibWithCopy2.setIsbn(null);
			bibWithCopy2.getTestBib().addIsbn(ISBN_1);
			bibWithCopy2.getTestBib().addIsbn(ISBN_2);
			UniversalDiscoveryService3Test.setup.add(bibWithCopy2, librarySite);
			/*
			 * Archive this bib and copy, so the history still has data for them after the bib is removed below.
			 */
			bibID = createBibMasterArchiveForBib(bibWithCopy2.getTestBib());
			copyID = createCopyArchiveForCopy(bibWithCopy2.getTestCopy());
			// c) Even more info film document type, title, sub-type, and 1 ISBN entries
			String ISBN_3 = RandomHelper.getISBN();
			TestBibAndCopy bibWithCopy3 = TestBibAndCopy.getInstance();
			bibWithCopy3.setTitle("Goldfinger");
			bibWithCopy3.setBibType(5);
			bibWithCopy3.getTestBib().setBibSubTypeID(112);
			bibWithCopy3.setIsbn(ISBN_3);
			UniversalDiscoveryService3Test.setup.add(bibWithCopy3, librarySite);
			//Create check-out date stamps
			Timestamp CHECKOUT_DATE_COPY1 = TimestampHelper.getNow();
			Timestamp CHECKOUT_DATE_COPY2 = TimestampHelper.getLastWeek();
			Timestamp CHECKOUT_DATE_COPY3 = TimestampHelper.getYesterday();
			Long patronID = patron.getPatronID();
			//3 Create the check-outs to the patron
			// For bib copy 1
			TestAudit auditCheckout1 = TestAudit.create();
			auditCheckout1.makeCheckoutStat(
					patronID,
					bibWithCopy1.getBibID(),
					bibWithCopy1.getCopyID(),
					true, // isPermanent
					CHECKOUT_DATE_COPY1);
			UniversalDiscoveryService3Test.setup.add(auditCheckout1, librarySite);
			// For bib copy 2
			TestAudit auditCheckout2 = TestAudit.create();
			auditCheckout2.makeCheckoutStat(
					patronID,
					bibWithCopy2.getBibID(),
					bibWithCopy2.getCopyID(),
					false, // isPermanent
					CHECKOUT_DATE_COPY2);
			UniversalDiscoveryService3Test.setup.add(auditCheckout2, librarySite);
			// For bib copy 3
			TestAudit auditCheckout3 = TestAudit.create();
			auditCheckout3.makeCheckoutStat(
					patronID,
					bibWithCopy3.getBibID(),
					bibWithCopy3.getCopyID(),
					true, // isPermanent
					CHECKOUT_DATE_COPY3);
			UniversalDiscoveryService3Test.setup.add(auditCheckout3, librarySite);
			// Remove the 2nd bib, so only its archive remains
			UniversalDiscoveryServiceTestSetup.remove(bibWithCopy2);
			/*
			 * Part 3: Call the endpoint and verify the results.
			 */
			Connection conn = UniversalDiscoveryService3Test.setup.getConnection();
			String LOCATION_ID  = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			String DOCUMENT_ID_1 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy1);
			String DOCUMENT_ID_3 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy3);
			String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			String TOKEN = "VALID_TOKEN";
			Integer LIMIT = null;
			UDBookbagHistoryItemsVO_v3 result;
			List<UDBookbagHistoryItemVO_v3> recordList;
			UDBookbagHistoryItemVO_v3 record;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			recordList = result.getHistoryList();
			//4. Verify the check-outs were returned correctly
			assertNotNull("recordList", recordList);
			// All three check-outs come back, including the one whose bib was removed, because
			// LIMIT is null.
			assertEquals("number of records", 3, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			assertEquals("title #1", "\u00fd\u015f", record.getTitle());
			// The sortable title is built by the service from the stored title, not copied from
			// the test, so this checks how the sort key handles the escaped characters.
			assertEquals("sortable title #1", "YS", record.getSortableTitle());
			assertEquals("author #1", bibWithCopy1.getAuthor(), record.getAuthor());
			assertEquals("material type #1", UDMaterialType.BOOK, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(
					record.getCheckedOutDate(), CHECKOUT_DATE_COPY1);
			assertNull("ISBN list #1", record.getIsbns());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #3", DOCUMENT_ID_3, record.getDocumentID());
			assertEquals("title #3", "Goldfinger", record.getTitle());
			assertEquals("sortable title #3", "GOLDFINGER", record.getSortableTitle());
			assertEquals("author #3", bibWithCopy3.getAuthor(), record.getAuthor());
			assertEquals("material type #3", UDMaterialType.FILM_DVD, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(
					record.getCheckedOutDate(), CHECKOUT_DATE_COPY3);
			List<String> actualISBNList = record.getIsbns();
			assertNotNull("ISBN list #2", actualISBNList);
			// Verify the ISBN is present, and there are no additional
			assertEquals("Number of ISBNs", 1, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_3));
			//  Record #3 is the removed bib, only available from the archive
			record = recordList.get(2);
			// An item served only from the archive has no document ID, because the bib is gone
			// from the live catalog.
			assertNull("document ID #2", record.getDocumentID());
			assertEquals("title #2", "Dr. No", record.getTitle());
			// The archived sortable title is the value stored from getTitleSortable(); the service
			// must return "DR NO" with the period dropped.
			assertEquals("sortable title #2", "DR NO", record.getSortableTitle());
			assertEquals("author #2", bibWithCopy2.getAuthor(), record.getAuthor());
			// The archive row keeps BibType but not the sub-type, so bib type 5 comes back as the
			// generic FILM here. Copy 3, with the same bib type and sub-type 112, is FILM_DVD.
			assertEquals("material type #2 (should be generic since archive doesn't store bibSubTypeID",
					UDMaterialType.FILM, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(
					record.getCheckedOutDate(), CHECKOUT_DATE_COPY2);
			// The two ISBNs added to bib 2 are not in the archive, so the archived record has a
			// null ISBN list, not an empty one.
			assertNull("ISBN list #3", record.getIsbns());
		} finally {
			// Audit rows are removed by site, which is why this test makes its own library site.
			// The archive rows are removed by ID because setup.removeAdds() does not know about
			// them.
			UniversalDiscoveryServiceTestSetup.removeAllAuditRecords(siteID);
			UniversalDiscoveryServiceTestSetup.removeBibMasterArchive(bibID);
			UniversalDiscoveryServiceTestSetup.removeCopyArchive(copyID);
			UniversalDiscoveryService3Test.setup.removeAdds();
		}
	}	
	
	/*
	 * PURPOSE: To prove that the system honors the value of the limit parameter
	 * 
	 */	
    // [Honors limit]*********************************************************************************************************************
	/**
	 * This unit test:
	 * (1) Verifies that the more recent check-outs are fetched before the older ones
	 * (2) Verifies the limit is honored
 	 * (3) Verifies all records are returned when limit is not supplied
	 * (4) Verifies all records are returned when limit is zero
	 * (5) Verifies the limit set via system property, UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT, is used
 	 * (6) Verifies an invalid system property (UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT) is ignored
	 */	
	public void testGetCheckoutHistory_HonorsLimit() throws Exception {
		try {
			setup.trackAdds();
			/*
			 * Part 1: Create the test data.
			 */ 
			//1 Patron Role
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			// Permission to access the checkout history
			role.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
			setup.add(role);
			//1 Patron, attached to role
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron);
			//3 Bib Master records, all will be checked out
			/*
			 * Test data scenario:
			 * a) Basic info, book document type, only title (no sub-type, no ISBN)
			 * b) More info film document type, title, sub-type, and 2 ISBN entries
			 * c) Even more info film document type, title, sub-type, and 1 ISBN entries
			 */
			// a) Basic info, book document type, only title (no sub-type, no ISBN)
			TestBibAndCopy bibWithCopy1 = TestBibAndCopy.getInstance();
			//  for sort key edge case
			bibWithCopy1.setTitle("\u00fd\u015f"); 
			bibWithCopy1.setBibType(2);
			bibWithCopy1.getTestBib().setBibSubTypeID(null);
			bibWithCopy1.setIsbn(null);
			setup.add(bibWithCopy1);
			// b) More info film document type, title, sub-type, and 2 ISBN entries
			String ISBN_1 = RandomHelper.getISBN();
			String ISBN_2 = RandomHelper.getISBN();
			TestBibAndCopy bibWithCopy2 = TestBibAndCopy.getInstance();
			bibWithCopy2.setTitle("Dr. No");
			bibWithCopy2.setBibType(5);
			bibWithCopy2.getTestBib().setBibSubTypeID(111);
			bibWithCopy2.setIsbn(null);
			bibWithCopy2.getTestBib().addIsbn(ISBN_1);
			bibWithCopy2.getTestBib().addIsbn(ISBN_2);
			setup.add(bibWithCopy2);
			// c) Even more info film document type, title, sub-type, and 1 ISBN entries
			String ISBN_3 = RandomHelper.getISBN();
			TestBibAndCopy bibWithCopy3 = TestBibAndCopy.getInstance();
			bibWithCopy3.setTitle("Goldfinger");
			bibWithCopy3.setBibType(5);
			bibWithCopy3.getTestBib().setBibSubTypeID(112);
			bibWithCopy3.setIsbn(ISBN_3);
			setup.add(bibWithCopy3);
			//Create check-out date stamps
			Timestamp CHECKOUT_DATE_COPY1 = TimestampHelper.getNow();
			Timestamp CHECKOUT_DATE_COPY2 = TimestampHelper.getLastWeek();
			Timestamp CHECKOUT_DATE_COPY3 = TimestampHelper.getYesterday();
			Long patronID = patron.getPatronID();
			//3 Create the check-outs to the patron
			// For bib copy 1
			TestAudit auditCheckout1 = TestAudit.create();
			auditCheckout1.makeCheckoutStat(
					patronID,
					bibWithCopy1.getBibID(),
					bibWithCopy1.getCopyID(),
					true, // isPermanent
					CHECKOUT_DATE_COPY1);
			setup.add(auditCheckout1);
			// For bib copy 2
			TestAudit auditCheckout2 = TestAudit.create();
			auditCheckout2.makeCheckoutStat(
					patronID,
					bibWithCopy2.getBibID(),
					bibWithCopy2.getCopyID(),
					false, // isPermanent
					CHECKOUT_DATE_COPY2);
			setup.add(auditCheckout2);
			// For bib copy 3
			TestAudit auditCheckout3 = TestAudit.create();
			auditCheckout3.makeCheckoutStat(
					patronID,
					bibWithCopy3.getBibID(),
					bibWithCopy3.getCopyID(),
					true, // isPermanent
					CHECKOUT_DATE_COPY3);
			setup.add(auditCheckout3);
			
			/*
			 * Part 2: Call the endpoint with different limits, no system property
			 */
			Connection conn = setup.getConnection();
			String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
			String DOCUMENT_ID_1 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy1);
			String DOCUMENT_ID_2 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy2);
			String DOCUMENT_ID_3 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy3);
			String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			String TOKEN = "VALID_TOKEN";
			Integer LIMIT;
			UDBookbagHistoryItemsVO_v3 result;
			List<UDBookbagHistoryItemVO_v3> recordList;
			UDBookbagHistoryItemVO_v3 record;
			// Test #1: No limit, no system property
			LIMIT = null;
			// Expected order is newest check-out first: copy 1 (now), copy 3 (yesterday), copy 2
			// (last week). So the list order is 1, 3, 2, not the order the bibs were created.
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 3, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Record #3, bibWithCopy2
			record = recordList.get(2);
			assertEquals("document ID #3", DOCUMENT_ID_2, record.getDocumentID());
			// Test #2: limit set to 1
			LIMIT = 1;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 1, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Test #3: limit set to zero
			LIMIT = 0;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 3, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Record #3, bibWithCopy2
			record = recordList.get(2);
			assertEquals("document ID #3", DOCUMENT_ID_2, record.getDocumentID());
			/*
			 * Part 3: All the same exact tests, but with a system property
			 */
			TestSystemProperty property = TestSystemProperty.createGlobal("UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT","2");
			// The property is added through setup so that removeAdds() deletes it after the test.
			setup.add(property);
			// Check now with a system property of two (2)
			// Test #1: No limit, result set = 2 values
			LIMIT = null;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 2, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Test #2: limit set to 1, result set = 2 values 
			LIMIT = 1;
			// The property wins over a smaller request limit: asking for 1 still returns 2 (newest
			// first: copy 1, then copy 3).
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 2, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Test #3: limit set to zero, result set = 2 values
			LIMIT = 0;
			// A zero request limit, which returned all 3 without the property, is also capped at
			// the property value of 2.
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 2, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			/*
			 * Part 4: All the same exact tests, but with an invalid system property
			 */
			TestSystemProperty invalidProperty = TestSystemProperty.createGlobal("UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT","abc");
			setup.add(invalidProperty);
			// Check now with a system property set to letters (invalid value)
			// Test #1: No limit, result set = 3 values
			LIMIT = null;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 3, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Record #3, bibWithCopy2
			record = recordList.get(2);
			assertEquals("document ID #3", DOCUMENT_ID_2, record.getDocumentID());
			// Test #2: limit set to 1, result set = 1 values
			LIMIT = 1;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 1, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Test #3: limit set to zero, result set = 3 values 
			LIMIT = 0;
			result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(LOCATION_ID, USER_GUID, "VALID_TOKEN",
					LIMIT);
			//4. Verify the check-outs were returned correctly
			recordList = result.getHistoryList();
			assertNotNull("recordList", recordList);
			assertEquals("number of records", 3, recordList.size());
			// Record #1, bibWithCopy1
			record = recordList.get(0);
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			// Record #2, bibWithCopy3
			record = recordList.get(1);
			assertEquals("document ID #2", DOCUMENT_ID_3, record.getDocumentID());
			// Record #3, bibWithCopy2
			record = recordList.get(2);
			assertEquals("document ID #3", DOCUMENT_ID_2, record.getDocumentID());
		} finally {
			setup.removeAdds();
		}
	}
	
	// [Unit tests for convertAppPrimaryKeysToDocumentIDs endpoint] ***********************************************************************
	
	// [Valid Token]***********************************************************************************************************************	
	/*
	 * PURPOSE: To test that a valid token results in a successful call and an invalid token is rejected.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_TokenHandling() throws Exception {
		try {
			setup.trackAdds();
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			UDAppPrimaryKeyRequestVO_v3 appPrimaryKeyRequest =
					UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBib(bibWithCopy);
			UDAppPrimaryKeyResponseVO_v3 result;
			List<String> exceptionsList;
			List<UDAppPrimaryKeyVO_v3> voList;
			UDAppPrimaryKeyVO_v3 vo;
			// #1 Verify a valid token works
			result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID,
					appPrimaryKeyRequest, "VALID_TOKEN");
			assertNotNull("result", result);
			exceptionsList = result.getExceptionList();
			assertNotNull("exceptions list", exceptionsList);
			assertEquals("number of exceptions", 0, result.getExceptionList().size());
			voList = result.getValidList();
			assertNotNull("voList", voList);
			assertEquals("number of items", 1, voList.size());
			vo = voList.get(0);
			// Verify the document ID
			assertEquals("document ID", 
					UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy),
					vo.getDocumentID());
			// #2  Verify an invalid token doesn't work
			try {
				UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID,
						appPrimaryKeyRequest, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	// [Invalid Parameters]****************************************************************************************************************
	/*
	 * PURPOSE: To test that a null app primary key request results in an error.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_InvalidParameters() throws Exception {
		// Nothing is created here, so there is no trackAdds/removeAdds pair.
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		String TOKEN = "VALID_TOKEN";
		try {
			UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID, null,
					"VALID_TOKEN");
			fail("null app primary key request should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
		}
	}
	
	// [Valid token, malformed LibID]******************************************************************************************************
	/*
	 * PURPOSE: To test that a bad format location ID results in an error.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			UDAppPrimaryKeyRequestVO_v3 documentListVO = 
					UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBib(bib);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			String TOKEN = "VALID_TOKEN";
			try {
				// A malformed location must give InvalidParameter even when the request holds a
				// real bib.
				UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID, documentListVO,
						"VALID_TOKEN");
					fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	// [Valid token, unknown LibID]*******************************************************************************************************
	/*
	 * PURPOSE: To test that an unknown location ID results in an error.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			UDAppPrimaryKeyRequestVO_v3 documentListVO = 
				UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBib(bib);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID, documentListVO,
						"VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}
	
   // [Valid for single record]***********************************************************************************************************
	/*
	 * PURPOSE: To test that a valid token and a single record succeed.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_SingleResult() throws Exception {
		try {
			setup.trackAdds();
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// A second bib exists so the check proves that only the requested key is converted,
			// not every bib at the site.
			TestBib anotherBib = TestBib.getInstance();
			setup.add(anotherBib);
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String EXPECTED_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(
					setup.getConnection(), bib);
			String TOKEN = "VALID_TOKEN";
			UDAppPrimaryKeyRequestVO_v3 request = 
					UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBib(bib);
			UDAppPrimaryKeyResponseVO_v3 result;
			List<UDAppPrimaryKeyVO_v3> providerRecordList;
			List<String> exceptionList;
			UDAppPrimaryKeyVO_v3 record;
			// Normal call
			result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID,
					request, "VALID_TOKEN");
            assertNotNull("result", result);
            //Verify the records
            providerRecordList = result.getValidList();
			assertNotNull("providerRecordList", providerRecordList);
			assertEquals("number of provider records", 1, providerRecordList.size());
			exceptionList = result.getExceptionList();
			assertNotNull("exceptionList", exceptionList);
			assertEquals("number of exceptions", 0, exceptionList.size());
			// Walk each record of the basic test results
			record = providerRecordList.get(0);
			// The app primary key is the bib ID written as a decimal string.
			assertEquals("app primary key", String.valueOf(bib.getBibID()), record.getAppPrimaryKey());
			assertEquals("document ID", EXPECTED_DOCUMENT_ID, record.getDocumentID());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Finds the valid-list entry whose app primary key matches, taking the first match. A null
	 * valid list, or no match, fails the test, so callers never get null back.
	 */
	private UDAppPrimaryKeyVO_v3 appPrimaryKeyRecordForAppPrimaryKey(UDAppPrimaryKeyResponseVO_v3 primaryKeyResponseVO,
			String appPrimaryKey) throws Exception {
		assertNotNull("primaryKeyResponseVO", primaryKeyResponseVO);
		assertNotNull("appPrimaryKey", appPrimaryKey);
		UDAppPrimaryKeyVO_v3 foundRecord = null;
		List<UDAppPrimaryKeyVO_v3> recordList = primaryKeyResponseVO.getValidList();
		if (recordList != null) {
			for (UDAppPrimaryKeyVO_v3 record : recordList) {
				if (appPrimaryKey.equals(record.getAppPrimaryKey())) {
					foundRecord = record;
					break;
				}
			}
		}
		assertNotNull("Could not find record for app primary key: " + appPrimaryKey, foundRecord);
		return foundRecord;
	}
	
	/**
	 * Exceptions come back as the raw app primary key strings the caller sent. The test fails if
	 * the given key is not among them.
	 */
	private void validateAppPrimaryKeyExistsInExceptionList(List<String> exceptionList, String appPrimaryKey) 
			throws Exception {
		assertNotNull("exceptionList", exceptionList);
		assertNotNull("documentID", appPrimaryKey);
		if (!exceptionList.contains(appPrimaryKey)) {
			fail("Did not find app primary key: '" + appPrimaryKey + "' in exception list.");
		}
	}
	
	// [Multiple Records, some existing, some non-existent]*********************************************************************************
	/*
	 * PURPOSE: To test that a valid token with some unknown records results in some successful results and some exceptions.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_MultipleRecords_SomeNotFound() throws Exception {
		try {
			setup.trackAdds();
			/* 
			 * Part 1: Required setup data
			 */
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			TestBib anotherBib = TestBib.getInstance();
			setup.add(anotherBib);
			TestBib yetAnotherBib = TestBib.getInstance();
			setup.add(yetAnotherBib);
			/*
			 * Part 2: Expected values
			 */
			String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
			String TOKEN = "VALID_TOKEN";
			Connection conn = setup.getConnection();
			String EXPECTED_DOCUMENT_ID_1 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bib);
			String EXPECTED_DOCUMENT_ID_2 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, yetAnotherBib);
			String EXPECTED_DOCUMENT_ID_3 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, anotherBib);
			/*
			 * Part 3: App primary keys, valid and bogus
			 */
			String APP_PRIMARY_KEY_1 = String.valueOf(bib.getBibID());
			String APP_PRIMARY_KEY_2 = String.valueOf(yetAnotherBib.getBibID());
			String APP_PRIMARY_KEY_3 = String.valueOf(anotherBib.getBibID());
			String BOGUS_APP_PRIMARY_KEY_1 = "laskdg";
			String BOGUS_APP_PRIMARY_KEY_2 = "9890Ds99L";
			/*
			 * Part 4: Build the request with the valid and bogus keys mixed together
			 */			   
			List<String> appPrimaryKeys = new ArrayList<String>();
			// Valid and bogus keys are mixed and out of bib order, so the checks below look
			// records up by key instead of by position.
			appPrimaryKeys.add(APP_PRIMARY_KEY_3);
			appPrimaryKeys.add(BOGUS_APP_PRIMARY_KEY_2);
			appPrimaryKeys.add(APP_PRIMARY_KEY_1);
			appPrimaryKeys.add(APP_PRIMARY_KEY_2);
			appPrimaryKeys.add(BOGUS_APP_PRIMARY_KEY_1);
			/*
			 * Part 5: Method under test + validate
			 */
			// Normal call
			UDAppPrimaryKeyResponseVO_v3 result;
			UDAppPrimaryKeyVO_v3 record;
			result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID,
					new UDAppPrimaryKeyRequestVO_v3(appPrimaryKeys), "VALID_TOKEN");
	        assertNotNull("result", result);
	        //Verify the records
	        List<UDAppPrimaryKeyVO_v3> providerRecordList = result.getValidList();
			assertNotNull("providerRecordList", providerRecordList);
			// 5 keys in: the 3 real bib IDs go to the valid list and the 2 non-numeric keys go to
			// the exception list, with none lost or counted twice.
			assertEquals("number of provider records", 3, providerRecordList.size());
			List<String> exceptionList = result.getExceptionList();
			assertNotNull("exceptionList", exceptionList);
			assertEquals("number of exceptions", 2, exceptionList.size());
			// Walk each record of the basic test results
			record = appPrimaryKeyRecordForAppPrimaryKey(result, APP_PRIMARY_KEY_3);
			assertEquals("app primary key #1", APP_PRIMARY_KEY_3, record.getAppPrimaryKey());
			assertEquals("document ID #1", EXPECTED_DOCUMENT_ID_3, record.getDocumentID());
			record = appPrimaryKeyRecordForAppPrimaryKey(result, APP_PRIMARY_KEY_1);
			assertEquals("app primary key #2", APP_PRIMARY_KEY_1, record.getAppPrimaryKey());
			assertEquals("document ID #2", EXPECTED_DOCUMENT_ID_1, record.getDocumentID());
			record = appPrimaryKeyRecordForAppPrimaryKey(result, APP_PRIMARY_KEY_2);
			assertEquals("app primary key #3", APP_PRIMARY_KEY_2, record.getAppPrimaryKey());
			assertEquals("document ID #3", EXPECTED_DOCUMENT_ID_2, record.getDocumentID());
			// Walk each exception
			validateAppPrimaryKeyExistsInExceptionList(exceptionList, BOGUS_APP_PRIMARY_KEY_1);
			validateAppPrimaryKeyExistsInExceptionList(exceptionList, BOGUS_APP_PRIMARY_KEY_2);
		} finally {
			setup.removeAdds();
		}
	}
	
	
	// [No Records]*****************************************************************************************************************
	/*
	 * PURPOSE: To test that a valid token, but no records results in no items & no exceptions.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_NoResults() throws Exception {
		// Create request
		UDAppPrimaryKeyRequestVO_v3 requestVO = new UDAppPrimaryKeyRequestVO_v3();
		// An empty key list must give empty, non-null valid and exception lists, not an error.
		requestVO.setDocumentList(new ArrayList<>());
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		String TOKEN = "VALID_TOKEN";
		UDAppPrimaryKeyResponseVO_v3 result;
		List<UDAppPrimaryKeyVO_v3> providerResultList;
		List<String> exceptionList;
		// Normal call
		result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(LOCATION_ID, requestVO,
				"VALID_TOKEN");
        assertNotNull("result", result);
        //Verify the records
        providerResultList = result.getValidList();
		assertNotNull("providerResultList", providerResultList);
		assertEquals("number of provider results", 0, providerResultList.size());
		exceptionList = result.getExceptionList();
		assertNotNull("exceptionList", exceptionList);
		assertEquals("number of exceptions", 0, exceptionList.size());
	}
	
	/*
	 * PURPOSE: Testing model object to dto object transform
	 * 
	 */
	// [toUDBookbagHistoryVOList]*********************************************************************************************************
	public void testToUDBookbagHistoryVOList_NullInputReturnsEmptyList() throws Exception {
		UniversalDiscoveryService3 udService = new UniversalDiscoveryService3();
		List<UDBookbagHistoryItemVO_v3> udList;
		// A null model list must turn into an empty list, not null.
		udList = udService.toUDBookbagHistoryVOList(null);
		assertNotNull("list", udList);
		assertEquals("number of records", 0, udList.size());
	}

	public void testToUDBookbagHistoryVOList() throws Exception {
		// First, create model list
		UniversalDiscoveryService3 udService = new UniversalDiscoveryService3();
		List<UniversalDiscoveryBookbagHistoryRecord> destinyList = new ArrayList<UniversalDiscoveryBookbagHistoryRecord>();
		List<String> isbnList;
		String ISBN_1 = RandomHelper.getISBN10Digit();
		String ISBN_2 = RandomHelper.getISBN13Digit();
		// ISBN list for record #2
		isbnList = new ArrayList<String>();
		isbnList.add(ISBN_1);
		isbnList.add(ISBN_2);
		// Record 1 has no document ID and no ISBNs, with bib type 2 and no sub-type; it must
		// convert to BOOK with both fields still null.
		destinyList.add(new UniversalDiscoveryBookbagHistoryRecord(
				null, "Dr. No", "DR. NO", "Ian Fleming", "2014-12-28", null, 2, null));
		// Record 2 has bib type 5 and sub-type 112, which must convert to FILM_DVD, matching the
		// live-catalog history test.
		destinyList.add(new UniversalDiscoveryBookbagHistoryRecord(
				"docID_123", "Green Eggs and Ham", "GREEN EGGS AND HAM", "Dr. Seuss", "2015-03-01", isbnList,
				5, Long.valueOf(112L)));
		// Next, convert
		List<UDBookbagHistoryItemVO_v3> udList;
		UDBookbagHistoryItemVO_v3 vo;
		udList = udService.toUDBookbagHistoryVOList(destinyList);
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());
		vo = udList.get(0);
		assertNull("document ID #1", vo.getDocumentID());
		assertEquals("title #1", "Dr. No", vo.getTitle());
		// This conversion passes the sortable title and date strings through unchanged: "DR. NO"
		// keeps its period here, unlike the title built from the archive.
		assertEquals("sortable title #1", "DR. NO", vo.getSortableTitle());
		assertEquals("author #1", "Ian Fleming", vo.getAuthor());
		assertEquals("checked out date #1", "2014-12-28", vo.getCheckedOutDate());
		assertNull("ISBN list #1", vo.getIsbns());
		assertEquals("material type #1", UDMaterialType.BOOK, vo.getMaterialType());
		vo = udList.get(1);
		assertEquals("document ID #2", "docID_123", vo.getDocumentID());
		assertEquals("title #2", "Green Eggs and Ham", vo.getTitle());
		assertEquals("sortable title #2", "GREEN EGGS AND HAM", vo.getSortableTitle());
		assertEquals("author #2", "Dr. Seuss", vo.getAuthor());
		assertEquals("checked out date #2", "2015-03-01", vo.getCheckedOutDate());
		List<String> actualISBNList = vo.getIsbns();
		assertNotNull("ISBN list #2", actualISBNList);
		assertEquals("Number of ISBNs", 2, actualISBNList.size());
		// The ISBN list keeps its input order: the 10-digit ISBN first, then the 13-digit one.
		assertEquals("ISBN #1", ISBN_1, actualISBNList.get(0));
		assertEquals("ISBN #2", ISBN_2, actualISBNList.get(1));
		assertEquals("material type #2", UDMaterialType.FILM_DVD, vo.getMaterialType());
	}
	
	// [toUDAppPrimaryKeyVOList]*********************************************************************************************************
	public void testToUDAppPrimaryKeyVOList_NullInputReturnsEmptyList() throws Exception {
		UniversalDiscoveryService3 udService = new UniversalDiscoveryService3();
		List<UDAppPrimaryKeyVO_v3> udList;
		// As with the history conversion, null input gives an empty list rather than null.
		udList = udService.toUDAppPrimaryKeyVOList(null);
		assertNotNull("list", udList);
		assertEquals("number of records", 0, udList.size());
	}

	public void testToUDAppPrimaryKeyVOList() throws Exception {
		// First, create model list
		UniversalDiscoveryService3 udService = new UniversalDiscoveryService3();
		List<UniversalDiscoveryAppPrimaryKeyRecord> destinyList = new ArrayList<UniversalDiscoveryAppPrimaryKeyRecord>();
		destinyList.add(new UniversalDiscoveryAppPrimaryKeyRecord("1000","document_ID_One"));
		destinyList.add(new UniversalDiscoveryAppPrimaryKeyRecord("2000","document_ID_Two"));
		// Next, convert
		List<UDAppPrimaryKeyVO_v3> udList;
		UDAppPrimaryKeyVO_v3 theUDRecord;
		udList = udService.toUDAppPrimaryKeyVOList(destinyList);
		assertNotNull("list", udList);
		assertEquals("number of records", 2, udList.size());
		// Output order follows input order, and each key stays paired with its own document ID.
		theUDRecord = udList.get(0);
		assertEquals("app primary key #1", "1000", theUDRecord.getAppPrimaryKey());
		assertEquals("document ID #1", "document_ID_One", theUDRecord.getDocumentID());
		theUDRecord = udList.get(1);
		assertEquals("app primary key #2", "2000", theUDRecord.getAppPrimaryKey());
		assertEquals("document ID #2", "document_ID_Two", theUDRecord.getDocumentID());
	}
	
    // [Test case deployment]***************************************************************************************************************
	
	/*
	 *  PURPOSE: To run all the tests in the file
	 */
	public static void main(String[] args) {
		// Must be set before the runner starts so that data left behind by a test is detected
		// during this run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String testCaseName[] = { UniversalDiscoveryService3Test.class.getName() };
		// Configure logging
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}	
	
	
	/*
	 * PURPOSE: Builds the suite, which allows running a single test method (or a group of test methods)
	 * instead of the entire class.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// Pick by specific method
		if(testType!=null || (newSuite == null || (newSuite !=null && newSuite.countTestCases() < 1))) {
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService3Test.class);
		} 
		// Every test reads the static setup, so the tests only run when started through suite();
		// run on their own, setup stays null and the first setup call fails.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}

}
