/*
 * Integration-style JUnit 3 tests for the version-2 universal discovery service. They cover
 * bookbag checkouts and holds, renewals, document ID lookup by KTS ID, e-book ribbon search and
 * shelf URL generation, plus direct unit tests of the service's record-to-VO conversions. Most
 * tests build sites, patrons, bibs, copies, holds and roles through the static setup decorator,
 * call the service through UniversalDiscoveryServiceTestHelper with a location ID, user GUID and
 * token string, and then assert on the returned VOs or on the error code of the thrown exception.
 * Each database-backed test calls setup.trackAdds() at the start and setup.removeAdds() in a
 * finally block, so the records it added are removed even when an assertion fails. setup is
 * assigned only in suite(), so the tests depend on being run through that suite; setUp sets the
 * application identity and tearDown clears the AASP mocks and the helper's configuration between
 * tests.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSecurityKey;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictUsers;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircPolicyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeTestHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRenewalVO;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDRenewalVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.HoldStatus_v2;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryService2Test extends BaseAnyDestinyTestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Shared fixture decorator for the whole suite. It is created and assigned in suite(), so it
	 * stays null if a test method runs without going through suite(), and every database-backed
	 * test here would then fail on its first setup call. Besides tracking and removing added
	 * records, it supplies the connection, the default site and site ID, the admin and guest role
	 * IDs and the circ policies that the tests read and change.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;

	/**
	 * Codes chosen by the four shelf URL tests and switched on in impl_testGetLanvalixShelfURL.
	 */
	private static final int USER_TYPE_GUEST				= 0;
	private static final int USER_TYPE_PATRON				= 1;
	private static final int USER_TYPE_DISTRICT_USER		= 2;
	private static final int USER_TYPE_DESTINY_ADMIN		= 3;
	
	public UniversalDiscoveryService2Test(String testName) {
		super(testName);
	}
	
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        // Registers the application identity for every test, after the base class setup has run.
        ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	
	}
	
	@Override
	public void tearDown() throws Exception
	{
		// clean out the AASP mock interface so as not to interfere with other ws's
		AaspClientFactory.setMockApplicationInterface(null);
		AaspClientFactory.setMockLti1Interface(null);
		AaspClientFactory.setMockOAuth2Interface(null);
		// Resets the helper's configuration after each test, before the base tearDown runs, so
		// that configuration changed by one test is not carried into the next. The three AASP mock
		// interfaces above are cleared for the same reason.
		UniversalDiscoveryServiceTestHelper.resetConfiguration();
		super.tearDown();
	}
	

	/**
	 * Do we have a properly formatted due date?
	 * 
	 * We should be given a non-null dueDate value.
	 * The dueDate should be in "yyyy-MM-dd'T'00:00:00Z" format,
	 * and it should match the expectedTimestamp, in terms of
	 * date.
	 */
	private void validateUniversalDiscoveryDueDate(
		String dueDate,
		Timestamp expectedTimestamp
	) throws Exception 
	{
		assertNotNull("dueDate", dueDate);
		assertNotNull("expectedTimestamp", expectedTimestamp);
		
		// getDateInstance returns a locale-dependent DateFormat, and the cast relies on it being a
		// SimpleDateFormat so that its pattern can be replaced. In this pattern only yyyy, MM, dd
		// and the unquoted Z are fields. The colons and zeros are copied literally, and Z prints
		// the JVM default zone offset, such as -0500. The comparison therefore checks only the
		// calendar date and zone offset: a timestamp at the last second of a day formats to the
		// same text as midnight of that day.
		SimpleDateFormat dateFormatter = (SimpleDateFormat) SimpleDateFormat.getDateInstance();
		dateFormatter.applyPattern("yyyy-MM-dd'T'00:00:00Z");
		assertEquals(
			"due date", 
			dateFormatter.format(expectedTimestamp), dueDate
		);
	}
	

	// get checkout list
	
	public void testGetCheckouts_TokenHandling() throws Exception {
		try {
			// From here until removeAdds in the finally block, every record passed to setup.add is
			// recorded so that it can be deleted afterwards.
			setup.trackAdds();
			
			// Create a site, bib, and checked out copy
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy, librarySite);
			
			// The patron's role is given UD search and renew-own-items permissions before the role
			// is stored. The later assertion that the single checkout is renewable is made with
			// this role in place.
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
			setup.add(role, librarySite);
			
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron, librarySite);
			
			final Timestamp DATE_OUT = TimestampHelper.getNow();
			// DATE_DUE lies at the last second of next week's day, so the copy is not overdue when
			// listed. Only its date part matters to validateUniversalDiscoveryDueDate.
			final Timestamp DATE_DUE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextWeek());
			
			TestCircHelper.checkOutCopy(bibWithCopy, patron, DATE_DUE, DATE_OUT);
			
			// The location ID is built for librarySite, the site that holds the copy. The document
			// ID is read through the fixture connection so that it can be compared with the one
			// the service returns.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);  
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy); 

			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			
			// Walk through 2 cases:
			//		invalid token generates error
			//		valid token obtains the expected output

			// Error case: invalid token

			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "INVALID_TOKEN");
				// fail() throws an AssertionFailedError, which is an Error rather than an
				// Exception. It therefore escapes the catch below and fails the test when the
				// invalid token is accepted. Only an exception thrown by the service reaches the
				// error-code check.
				fail("expected invalid token to throw an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidAASPToken
				);
			}
			
			// Check the valid token case to proper output
			
			// do we have a proper result object?
			
			UDBookbagCheckoutsVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "VALID_TOKEN");
			// With a valid token the same call must succeed and return exactly one checkout, the
			// copy checked out above.
			assertNotNull("result", result);
			
			// verify there is a single record in the record list
			
			List<UDBookbagCheckoutVO_v2> checkoutVOList = result.getCheckoutsList();
			assertNotNull("checkoutVOList", checkoutVOList);
			assertEquals("number of checkouts", 1, checkoutVOList.size());
			UDBookbagCheckoutVO_v2 checkoutVO = checkoutVOList.get(0);
			
			// validate the record fields are the expected values
			
			assertEquals("Document ID", DOCUMENT_ID, checkoutVO.getDocumentID());
			assertEquals("Title", bibWithCopy.getTitle(), checkoutVO.getTitle());
			// The expected sortable title is taken from the bib's own titleSortable field rather
			// than a literal, so it follows whatever sortable form the fixture stored.
			assertEquals("Sortable title", bibWithCopy.getTestBib().titleSortable, checkoutVO.getSortableTitle());
			assertEquals("Author", bibWithCopy.getAuthor(), checkoutVO.getAuthor());
			assertEquals("Bib type", UDMaterialType.BOOK, checkoutVO.getMaterialType());
			// This uses this class's own validator, which formats DATE_DUE with the
			// literal-midnight pattern. The helper's normalized-date check, used by the other
			// checkout tests, is not used here.
			validateUniversalDiscoveryDueDate(checkoutVO.getDueDate(), DATE_DUE);
			// Copy IDs come back as strings, so the numeric copy ID is converted with
			// String.valueOf before the comparison.
			assertEquals("copy ID", String.valueOf(bibWithCopy.getCopyID()), checkoutVO.getCopyID());

			// The copy is due next week, so it is not overdue. It is expected to be renewable with
			// the role's renew-own-items permission.
			assertFalse("overdue", checkoutVO.isOverdue());
			
			assertTrue("renewable", checkoutVO.isRenewable());
			
			// This bib keeps the single ISBN the fixture gave it, unlike testGetCheckouts_Success,
			// which clears it. Exactly one ISBN, equal to getIsbn(), is therefore expected.
			List<String> actualISBNList = checkoutVO.getIsbns();
			assertNotNull("ISBN list", actualISBNList);
			assertEquals("Number of ISBNs", 1, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(bibWithCopy.getIsbn()));
		}
		finally {
			// This runs even after a failed assertion, deleting everything recorded since
			// trackAdds. Each later test repeats the same bracket.
			setup.removeAdds();
		}
	}
	
	public void testGetCheckouts_MalformedLocation() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create the user
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// A location ID that is not well formed must be rejected with InvalidParameter. A
			// valid token is passed so that the token check is not what triggers the error.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidParameter
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetCheckouts_LocationNotFound() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create the user
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// Unlike the malformed case, this ID is expected to produce InvalidLocation, the code
			// for a location that cannot be found.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidLocation
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testGetCheckouts_MalformedUser() throws Exception {
		
		try {
			setup.trackAdds();
			
			// The location is valid (it is built from the fixture's default site), so only the
			// user GUID can cause the error. A malformed GUID gives InvalidUser, the same code as
			// an unknown user in the next test.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Malformed user should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetCheckouts_UserNotFound() throws Exception {
		
		try {
			setup.trackAdds();
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				// This GUID-shaped literal belongs to no user created by the test. The service
				// must report InvalidUser rather than returning an empty list.
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(
					LOCATION_ID, 
					"FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", 
					"VALID_TOKEN"
				);
				fail("User not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Scans the checkout list for the first record whose document ID equals the given one. No list
	 * order is assumed, which is why the success test looks records up by ID instead of by index.
	 * Both arguments and the list must be non-null, and a missing record fails the test instead of
	 * returning null.
	 */
	private static UDBookbagCheckoutVO_v2 bookbagCheckoutRecordForDocumentID(
		UDBookbagCheckoutsVO_v2 checkoutsResult,
		String documentID
	) throws Exception
	{
		assertNotNull("checkoutsResult", checkoutsResult);
		assertNotNull("documentID", documentID);
		
		List<UDBookbagCheckoutVO_v2> recordList = checkoutsResult.getCheckoutsList();
		assertNotNull("recordList", recordList);
		
		UDBookbagCheckoutVO_v2 foundRecord = null;
		
		for (UDBookbagCheckoutVO_v2 record : recordList) {
			// equals is called on documentID, which has already been asserted non-null, so records
			// with a null document ID are skipped instead of throwing.
			if (documentID.equals(record.getDocumentID())) {
				foundRecord = record;
				break;
			}
		}
		
		// fail throws, so the return below is reached only with a non-null record.
		if (foundRecord == null) {
			fail("Did not find documentID: " + documentID + " in the bookbag checkouts record list");
		}
		
		return foundRecord;
	}
	
	public void testGetCheckouts_Success() throws Exception {
		
		try {
			// add tracking
			setup.trackAdds();
			// The default site ID is read first because the regular circ type used for the policy
			// lookup below is resolved from it.
			final Long siteID = setup.getSiteID();
	
			// add patron
			
			final TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("p1");
			patron.setPassword("p1");
			setup.add(patron);
			// Two permissions are added to the role the stored patron already has, rather than
			// building a TestRole as the token test does.
			setup.addPermissionToRole(patron.getRoleID(), Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
			setup.addPermissionToRole(patron.getRoleID(), Permission.CIRC_RENEW_OWN_ITEMS);
			// The circ policy for the regular circ type and this patron type is loaded, its
			// renewal limit is raised to 10 and it is saved through TestCircPolicyHelper. All of
			// this happens before any copy is checked out.
			CircPolicyVO studentRegValue = 
				setup.getCircPolicy(
					TestCircType.getTestCircTypeRegular(siteID).getCircTypeID(),
					patron.getPatronTypeID()
				);
			studentRegValue.setMaxRenewals(10L);	
			TestCircPolicyHelper.setCircPolicy(studentRegValue);
			
			TestBibAndCopy bibWithCopy1 = TestBibAndCopy.getInstance(); 
			// The expected sortable title for this accented title is YS: upper-case with the
			// accents stripped. Bib type 2 with its subtype cleared and its ISBN removed is
			// expected to come back as BOOK with a null ISBN list.
			bibWithCopy1.setTitle("ýş");
			bibWithCopy1.setBibType(2);
			bibWithCopy1.getTestBib().setBibSubTypeID(null);  // clear any subtype
			bibWithCopy1.setIsbn(null);
			setup.add(bibWithCopy1);
			
			final String ISBN_1 = RandomHelper.getISBN();
			final String ISBN_2 = RandomHelper.getISBN();

			TestBibAndCopy bibWithCopy2 = TestBibAndCopy.getInstance(); 
			bibWithCopy2.setTitle("Dr. No");
			bibWithCopy2.setBibType(5);
			bibWithCopy2.getTestBib().setBibSubTypeID(111);
			// setIsbn(null) drops the fixture's default ISBN before the two random ISBNs are added
			// directly to the bib. Exactly those two are expected back, in any order.
			bibWithCopy2.setIsbn(null);
			bibWithCopy2.getTestBib().addIsbn(ISBN_1);
			bibWithCopy2.getTestBib().addIsbn(ISBN_2);
			setup.add(bibWithCopy2);

			final String ISBN_3 = RandomHelper.getISBN();
			
			TestBibAndCopy bibWithCopy3 = TestBibAndCopy.getInstance(); 
			// This bib has the same bib type as copy 2 but subtype 112 instead of 111. The
			// assertions expect FILM_DVD here and FILM_BLURAY_DISC there, so the subtype alone
			// selects between the two. Its one ISBN is set through setIsbn.
			bibWithCopy3.setTitle("Goldfinger");
			bibWithCopy3.setBibType(5);
			bibWithCopy3.getTestBib().setBibSubTypeID(112);
			bibWithCopy3.setIsbn(ISBN_3);
			setup.add(bibWithCopy3);
			
			// Copy 1 is due next week and is expected not to be overdue.
			final Timestamp DUE_DATE_COPY1 = TimestampHelper.getNextWeek();
			final Timestamp CHECKOUT_COPY1 = TimestampHelper.getNow();
			
			// Copy 2 is due at the current instant, not at the end of the day, and copy 3 was due
			// yesterday. Both are expected to be reported overdue.
			final Timestamp DUE_DATE_COPY2 = TimestampHelper.getNow();
			final Timestamp CHECKOUT_COPY2 = TimestampHelper.getLastWeek();
			
			final Timestamp DUE_DATE_COPY3 = TimestampHelper.getYesterday();
			final Timestamp CHECKOUT_COPY3 = TimestampHelper.getLastWeek();
			
			TestCircHelper.checkOutCopy(bibWithCopy1, patron, DUE_DATE_COPY1, CHECKOUT_COPY1);
			TestCircHelper.checkOutCopy(bibWithCopy2, patron, DUE_DATE_COPY2, CHECKOUT_COPY2);
			TestCircHelper.checkOutCopy(bibWithCopy3, patron, DUE_DATE_COPY3, CHECKOUT_COPY3);
			
			Connection conn = setup.getConnection();
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy1);
			final String DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy2);
			final String DOCUMENT_ID_3 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy3);

			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			// do we have a proper result object?
			
			UDBookbagCheckoutsVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(LOCATION_ID, USER_GUID, "VALID_TOKEN");
			assertNotNull("result", result);
		
			List<UDBookbagCheckoutVO_v2> recordList = result.getCheckoutsList();
			assertNotNull("recordList", recordList);
			// Exactly three records are expected, one per checked-out copy. Each is then fetched
			// by document ID because the list order is not asserted.
			assertEquals("number of records", 3, recordList.size());
			
			UDBookbagCheckoutVO_v2 record = 
				UniversalDiscoveryService2Test.bookbagCheckoutRecordForDocumentID(result, DOCUMENT_ID_1);		
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			assertEquals("title #1", "ýş", record.getTitle());
			assertEquals("sortable title #1", "YS", record.getSortableTitle());
			assertEquals("author #1", bibWithCopy1.getAuthor(), record.getAuthor());
			assertEquals("bib type #1", UDMaterialType.BOOK, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(record.getDueDate(), DUE_DATE_COPY1);
			assertEquals("copy ID #1", String.valueOf(bibWithCopy1.getCopyID()), record.getCopyID());
			// Copy 1 had its ISBN cleared. For a bib with no ISBNs the service is expected to
			// return null, not an empty list.
			assertNull("ISBN list #1", record.getIsbns());
			assertFalse("overdue #1", record.isOverdue());

			// All three records are expected to be renewable, including the two overdue ones.
			// testDoRenew_Failure, by contrast, expects an actual renewal of an overdue copy to be
			// refused.
			assertTrue("renewable #1", record.isRenewable());
			
			record = 
				UniversalDiscoveryService2Test.bookbagCheckoutRecordForDocumentID(result, DOCUMENT_ID_2);
			assertEquals("document ID #2", DOCUMENT_ID_2, record.getDocumentID());
			assertEquals("title #2", "Dr. No", record.getTitle());
			// The service turns Dr. No into DR NO, dropping the period as well as upper-casing.
			// The conversion test further down passes DR. NO through unchanged, so this
			// normalisation is not done by toUDBookbagCheckoutVOList.
			assertEquals("sortable title #2", "DR NO", record.getSortableTitle());
			assertEquals("author #2", bibWithCopy2.getAuthor(), record.getAuthor());
			assertEquals("bib type #2", UDMaterialType.FILM_BLURAY_DISC, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(record.getDueDate(), DUE_DATE_COPY2);
			assertEquals("copy ID #2", String.valueOf(bibWithCopy2.getCopyID()), record.getCopyID());
			List<String> actualISBNList = record.getIsbns();
			assertNotNull("ISBN list #2", actualISBNList);
			assertEquals("Number of ISBNs", 2, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_1));
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_2));
			// Copy 2 is due exactly at the time of checkout creation and is expected to be overdue
			// when listed.
			assertTrue("overdue #2", record.isOverdue());
			assertTrue("renewable #2", record.isRenewable());
			
			record = 
				UniversalDiscoveryService2Test.bookbagCheckoutRecordForDocumentID(result, DOCUMENT_ID_3);
			assertEquals("document ID #3", DOCUMENT_ID_3, record.getDocumentID());
			assertEquals("title #3", "Goldfinger", record.getTitle());
			assertEquals("sortable title #3", "GOLDFINGER", record.getSortableTitle());
			assertEquals("author #3", bibWithCopy3.getAuthor(), record.getAuthor());
			assertEquals("bib type #3", UDMaterialType.FILM_DVD, record.getMaterialType());
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(record.getDueDate(), DUE_DATE_COPY3);
			assertEquals("copy ID #3", String.valueOf(bibWithCopy3.getCopyID()), record.getCopyID());
			actualISBNList = record.getIsbns();
			assertNotNull("ISBN list #1", actualISBNList);
			assertEquals("Number of ISBNs", 1, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_3));
			assertTrue("renewable #3", record.isRenewable());
			assertTrue("overdue #3", record.isOverdue());
		}
		finally {
			setup.removeAdds();
		}
	}	
	
	public void testGetCheckouts_NonPatronUsersAlwaysGetsEmptyList() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create a district user
			
			TestDistrictUser districtUser = TestDistrictUser.getInstance();
			districtUser.setAllowSiteAccess(true);
			districtUser.setRoleID(setup.getAdminRoleID());
			setup.add(districtUser);
			
			// Three non-patron callers are tried in turn: a district user holding the admin role,
			// the literal GUID destinyadministrator and the literal GUID guest. Each must get a
			// non-null result with an empty, not null, checkout list rather than an error.
			// doRenew, by contrast, rejects the same callers with InvalidUser.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite()); 
			final String TOKEN = "VALID_TOKEN";
			
			UDBookbagCheckoutsVO_v2 result = null;
			List<UDBookbagCheckoutVO_v2> checkoutList = null;
			
			// do we have a proper result object?
			
			result = 
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(
					LOCATION_ID, 
					UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser), 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			checkoutList = result.getCheckoutsList();
			assertNotNull("checkout list", checkoutList);
			assertEquals("number of checkouts", 0, checkoutList.size());
		
			result = 
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(
					LOCATION_ID, 
					"destinyadministrator", 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			checkoutList = result.getCheckoutsList();
			assertNotNull("checkout list", checkoutList);
			assertEquals("number of checkouts", 0, checkoutList.size());
		
			result = 
				UniversalDiscoveryServiceTestHelper.doGetCheckouts(
					LOCATION_ID, 
					"guest", 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			checkoutList = result.getCheckoutsList();
			assertNotNull("checkout list", checkoutList);
			assertEquals("number of checkouts", 0, checkoutList.size());
		}
		finally {
			setup.removeAdds();
		}
	}
	
	// Service layer tests for UniversalDiscoveryBookbagCheckoutRecord 
	// records to UniversalDiscoveryBookbagCheckoutVO records.
	
	public void testToUDBookbagCheckoutVOList_NullInputReturnsEmptyList() throws Exception {
		
		// The conversion tests call a new service object directly and create no records, so they
		// have no trackAdds and removeAdds bracket. A null record list must be turned into an
		// empty list, not null.
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		List<UDBookbagCheckoutVO_v2> udList = udService.toUDBookbagCheckoutVOList(null);
		assertNotNull("list", udList);
		assertEquals("number of records", 0, udList.size());
	}

	public void testToUDBookbagCheckoutVOList() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		List<UniversalDiscoveryBookbagCheckoutRecord>  destinyList = new ArrayList<UniversalDiscoveryBookbagCheckoutRecord>();
		
		final String ISBN_1 = RandomHelper.getISBN10Digit();
		final String ISBN_2 = RandomHelper.getISBN13Digit();

		List<String> isbnList = new ArrayList<String>();
		isbnList.add(ISBN_1);
		isbnList.add(ISBN_2);
		
		// The constructor arguments are, in order: document ID, title, sortable title, author, due
		// date, copy ID, ISBN list, the two flags read back as overdue and renewable (both true
		// here, both false in the second record), bib type and bib subtype.
		destinyList.add(
			new UniversalDiscoveryBookbagCheckoutRecord(
				"docID_456",
				"Dr. No",
				"DR. NO",
				"Ian Fleming",
				"2014-12-28",
				"1003",
				null,
				true,
				true,
				2,
				null
			)
		);
				
		destinyList.add(
			new UniversalDiscoveryBookbagCheckoutRecord(
				"docID_123",
				"Green Eggs and Ham",
				"GREEN EGGS AND HAM",
				"Dr. Seuss",
				"2015-03-01",
				"2004",
				isbnList,
				false,
				false,
				5,
				112L
			)
		);
				
		// The conversion must keep input order and copy each string field unchanged: DR. NO keeps
		// its period and the date strings are not reformatted. A null ISBN list stays null, and a
		// two-entry list keeps its order. Bib type 2 with no subtype becomes BOOK, and type 5 with
		// subtype 112 becomes FILM_DVD, the same mapping the database-backed checkout test
		// expects.
		List<UDBookbagCheckoutVO_v2> udList = udService.toUDBookbagCheckoutVOList(destinyList);
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());
		
		UDBookbagCheckoutVO_v2 vo = udList.get(0);
		assertEquals("document ID #1", "docID_456", vo.getDocumentID());
		assertEquals("title #1", "Dr. No", vo.getTitle());
		assertEquals("sortable title #1", "DR. NO", vo.getSortableTitle());
		assertEquals("author #1", "Ian Fleming", vo.getAuthor());
		assertEquals("due date #1", "2014-12-28", vo.getDueDate());
		assertEquals("copy ID #1", "1003", vo.getCopyID());
		assertNull("ISBN list #1", vo.getIsbns());
		assertTrue("overdue #1", vo.isOverdue());
		assertTrue("renewable #1", vo.isRenewable());
		assertEquals("material type #1", UDMaterialType.BOOK, vo.getMaterialType());
		
		vo = udList.get(1);
		assertEquals("document ID #2", "docID_123", vo.getDocumentID());
		assertEquals("title #2", "Green Eggs and Ham", vo.getTitle());
		assertEquals("sortable title #2", "GREEN EGGS AND HAM", vo.getSortableTitle());
		assertEquals("author #2", "Dr. Seuss", vo.getAuthor());
		assertEquals("due date #2", "2015-03-01", vo.getDueDate());
		assertEquals("copy ID #2", "2004", vo.getCopyID());
		List<String> actualISBNList = vo.getIsbns();
		assertNotNull("ISBN list #2", actualISBNList);
		assertEquals("Number of ISBNs", 2, actualISBNList.size());
		assertEquals("ISBN #1", ISBN_1, actualISBNList.get(0));
		assertEquals("ISBN #2", ISBN_2, actualISBNList.get(1));
		assertFalse("overdue #2", vo.isOverdue());
		assertFalse("renewable #2", vo.isRenewable());
		assertEquals("material type #2", UDMaterialType.FILM_DVD, vo.getMaterialType());
	}
	
	// Tests for Bookbag Hold Processing. 

	// utility functions
	
	/**
	 * Destiny hold states 1 through 18 and the UD hold status each one translates into.
	 */
	public void testUniversalDiscoveryHoldStatusForDestinyHoldStatus() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		// Only Destiny states 2, 3 and 4 map to something other than UNKNOWN: 2 maps to PENDING,
		// and 3 and 4 both map to READY. State 1 and states 5 through 18 map to UNKNOWN. Each
		// assertion message names the state its number is meant to represent, and no number
		// outside 1 to 18 is tried.
		assertEquals("HOLD_STATE_UNAPPROVED", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(1));
		
		assertEquals("HOLD_STATE_PENDING", HoldStatus_v2.PENDING, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(2));
		
		assertEquals("HOLD_STATE_READY", HoldStatus_v2.READY, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(3));
		
		assertEquals("HOLD_STATE_READY_TO_BE_PULLED", HoldStatus_v2.READY, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(4));
		
		// all other statuses map to UNKNOWN
		
		assertEquals("HOLD_STATE_PENDING_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(5));
		
		assertEquals("HOLD_STATE_READY_TO_BE_PULLED_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(6));
		
		assertEquals("HOLD_STATE_DECLINED", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(7));
		
		assertEquals("HOLD_STATE_READY_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(8));
		
		assertEquals("HOLD_STATE_EN_ROUTE_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(9));
		
		assertEquals("HOLD_STATE_LOST_EN_ROUTE_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(10));
		
		assertEquals("HOLD_STATE_RECEIVED_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(11));
		
		assertEquals("HOLD_STATE_CHECKED_OUT", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(12));
		
		assertEquals("HOLD_STATE_RETURNING_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(13));
		
		assertEquals("HOLD_STATE_LOST_RETURNING_ILL", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(14));
		
		assertEquals("HOLD_STATE_EXPIRED", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(15));
		
		assertEquals("HOLD_STATE_UNAVAILABLE", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(16));
		
		assertEquals("HOLD_STATE_NOT_ON_HOLD", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(17));
		
		assertEquals("HOLD_STATE_DISTRICT_WIDE", HoldStatus_v2.UNKNOWN, 
			udService.universalDiscoveryHoldStatusForDestinyHoldStatus(18));
	}
	
	// Service layer tests for UniversalDiscoveryBookbagHoldRecord  
	// records to UniversalDiscoveryBookbagHoldVO records.
	
	public void testToUDBookbagHoldVOList_NullInputReturnsEmptyList() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		// As with checkouts, a null hold list is converted to an empty list, not null.
		List<UDBookbagHoldVO_v2> udList = udService.toUDBookbagHoldVOList(null);
		assertNotNull("list", udList);
		assertEquals("number of records", 0, udList.size());
	}

	public void testToUDBookbagHoldVOList() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		List<UniversalDiscoveryBookbagHoldRecord>  destinyList = new ArrayList<UniversalDiscoveryBookbagHoldRecord>();
		
		final String ISBN_1 = RandomHelper.getISBN10Digit();
		final String ISBN_2 = RandomHelper.getISBN13Digit();

		List<String> isbnList = new ArrayList<String>();
		isbnList.add(ISBN_1);
		isbnList.add(ISBN_2);
		
		// The hold record arguments are document ID, title, sortable title, author, expiration
		// date, Destiny hold state, ISBN list, removable flag, bib type and subtype. States 2 and
		// 3 are the numbers the mapping test sends to PENDING and READY, and the assertions below
		// expect exactly those.
		destinyList.add(
			new UniversalDiscoveryBookbagHoldRecord(
				"docID_456",
				"Dr. No",
				"DR. NO",
				"Ian Fleming",
				"2014-12-28",
				2,
				null,
				true,
				2,
				null
			)
		);
				
		destinyList.add(
			new UniversalDiscoveryBookbagHoldRecord(
				"docID_123",
				"Green Eggs and Ham",
				"GREEN EGGS AND HAM",
				"Dr. Seuss",
				"2015-03-01",
				3,
				isbnList,
				false,
				5,
				112L
			)
		);
				
		// Records keep their order, and string fields such as the expiration date pass through
		// unchanged. The removable flag and a null ISBN list are copied as given, and the bib type
		// and subtype map to BOOK and FILM_DVD as in the checkout conversion.
		List<UDBookbagHoldVO_v2> udList = udService.toUDBookbagHoldVOList(destinyList);
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());
		
		UDBookbagHoldVO_v2 vo = udList.get(0);
		assertEquals("document ID #1", "docID_456", vo.getDocumentID());
		assertEquals("title #1", "Dr. No", vo.getTitle());
		assertEquals("sortable title #1", "DR. NO", vo.getSortableTitle());
		assertEquals("author #1", "Ian Fleming", vo.getAuthor());
		assertEquals("expiration date #1", "2014-12-28", vo.getExpirationDate());
		assertEquals("status #1", HoldStatus_v2.PENDING, vo.getStatus());
		assertNull("ISBN list #1", vo.getIsbns());
		assertTrue("removable #1", vo.isRemoveable());
		assertEquals("material type #1", UDMaterialType.BOOK, vo.getMaterialType());
		
		vo = udList.get(1);
		assertEquals("document ID #2", "docID_123", vo.getDocumentID());
		assertEquals("title #2", "Green Eggs and Ham", vo.getTitle());
		assertEquals("sortable title #2", "GREEN EGGS AND HAM", vo.getSortableTitle());
		assertEquals("author #2", "Dr. Seuss", vo.getAuthor());
		assertEquals("expiration date #2", "2015-03-01", vo.getExpirationDate());
		assertEquals("status #2", HoldStatus_v2.READY, vo.getStatus());
		List<String> actualISBNList = vo.getIsbns();
		assertNotNull("ISBN list #2", actualISBNList);
		assertEquals("Number of ISBNs", 2, actualISBNList.size());
		assertEquals("ISBN #1", ISBN_1, actualISBNList.get(0));
		assertEquals("ISBN #2", ISBN_2, actualISBNList.get(1));
		assertFalse("removable #2", vo.isRemoveable());
		assertEquals("material type #2", UDMaterialType.FILM_DVD, vo.getMaterialType());
	}
	
	// renew

	// test the AASPToken handling
	public void testDoRenew_TokenHandling() throws Exception {
		try {
			setup.trackAdds();
			
			// Create a site, bib, and checked out copy
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			// add hours so a due date can land there
			setup.openAllDays(librarySite);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy, librarySite);
			
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
			setup.add(role, librarySite);
			
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron, librarySite);
			
			CircPolicyVO studentRegValue = 
				setup.getCircPolicy(
					TestCircType.getTestCircTypeRegular(librarySite).getCircTypeID(),
					patron.getPatronTypeID()
				);
			// The renewal limit for this circ type and patron type is set to 1. The single
			// successful renewal made below stays within that limit.
			studentRegValue.setMaxRenewals(1L);	
			TestCircPolicyHelper.setCircPolicy(studentRegValue);
			
			// Unlike the other renewal tests, the copy is checked out without explicit dates, so
			// its original due date comes from checkOutCopy's defaults.
			TestCircHelper.checkOutCopy(bibWithCopy, patron);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);  
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());

			// Walk through 2 cases:
			//		invalid token generates error
			//		valid token obtains the expected output

			// Error case: invalid token

			try {
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidAASPToken
				);
			}
			
			// Check the valid token case to proper output
			
			// do we have a proper result object?
			
			UDRenewalVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");
			assertNotNull("result", result);
			
			// the new due date is expected 10 days from today
			final Timestamp EXPECTED_RENEWAL_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(10));
			// The expected message wraps the title in double quotes and ends with the localized
			// new due date and a period. For a title X it reads "X" renewed. Your new due date is
			// followed by the date, then a period. The date is the last second of the day ten days
			// from now.
			String expected = 
					"\"" + bibWithCopy.getTitle() + "\" renewed." + " Your new due date is " 
					+ HttpTestUtil.timestampToLocalizedDateString(EXPECTED_RENEWAL_DATE) + "." ;
			assertEquals("renewal message", expected , result.getMessage());
	
			// The returned due-date string is also checked with the helper's normalized-date
			// validator against the same end-of-day timestamp.
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(result.getDueDate(), EXPECTED_RENEWAL_DATE);
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testDoRenew_MalformedLocation() throws Exception {
		
		try {
			setup.trackAdds();
			
			// create a patron and a bib
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			// Renewal validates the location the same way the list calls do: a malformed ID gives
			// InvalidParameter even with a valid token and an existing copy.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidParameter
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testDoRenew_LocationNotFound() throws Exception {
		
		try {
			setup.trackAdds();
			
			// create a patron and a bib
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			// No checkout is made in this test, and the expected error concerns only the location:
			// an ID that is never found gives InvalidLocation.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidLocation
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testDoRenew_MalformedUser() throws Exception {
		
		try {
			setup.trackAdds();
	
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			// With a valid location and an existing copy, a malformed user GUID is expected to
			// give InvalidUser.
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");
				fail("Malformed user should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testDoRenew_UserNotFound() throws Exception {
		
		try {
			setup.trackAdds();
	
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				// This GUID-shaped literal matches no user, and the renewal is expected to fail
				// with InvalidUser, as the list calls do.
				UniversalDiscoveryServiceTestHelper.doRenew(
					LOCATION_ID, 
					"FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", 
					COPY_ID, 
					"VALID_TOKEN"
				);
				fail("User not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testDoRenew_NonPatronUsersGeneratesAndError() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create a district user
			
			TestDistrictUser districtUser = TestDistrictUser.getInstance();
			districtUser.setAllowSiteAccess(true);
			districtUser.setRoleID(setup.getAdminRoleID());
			setup.add(districtUser);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite()); 
			final String TOKEN = "VALID_TOKEN";
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			 
			// district user
			
			try {
				// Each non-patron caller must throw InvalidUser, and the message must contain the
				// sentence Only patrons can renew items. The checkout and hold lists instead
				// return an empty list to these same callers.
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, 
					UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser), 
					COPY_ID, 
					"VALID_TOKEN"
				);
				fail("District user renewal should have thrown an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser,
					"Only patrons can renew items."
				);
			}
			
			try {
				// The literal GUID destinyadministrator is rejected in the same way as the created
				// district user.
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, "destinyadministrator", COPY_ID, "VALID_TOKEN");
				fail("Destiny administrator renewal should have thrown an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser,
					"Only patrons can renew items."
				);
			}
			
			try {
				UniversalDiscoveryServiceTestHelper.doRenew(
					LOCATION_ID, 
					"guest", 
					COPY_ID, 
					"VALID_TOKEN"
				);
				fail("Guest renewal should have thrown an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser,
					"Only patrons can renew items."
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testDoRenew_Success() throws Exception {
		
		try {
			// add tracking
			setup.trackAdds();
	
			// add site and patron.
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			// add hours so a due date can land there
			setup.openAllDays(librarySite);
			
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
			setup.add(role, librarySite);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron, librarySite);
			
			CircPolicyVO studentRegValue = 
				setup.getCircPolicy(TestCircType.getTestCircTypeRegular(librarySite).getCircTypeID(),
				patron.getPatronTypeID());
			studentRegValue.setMaxRenewals(10L);
			TestCircPolicyHelper.setCircPolicy(studentRegValue);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance(); 
			setup.add(bibWithCopy, librarySite);
			
			// due next week
			final Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextWeek());
			
			// The copy was checked out last week and is due next week, so it is not overdue when
			// renewed. testDoRenew_Failure shows that an overdue copy is refused.
			TestCircHelper.checkOutCopy(bibWithCopy, patron, DUE_DATE, TimestampHelper.getLastWeek());
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			
			// Renew the item.
			
			final UDRenewalVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");

			// check out results -- due 10 days from now
			
			final Timestamp EXPECTED_RENEWAL_DATE = TimestampHelper.addDaysToNow(10);
			
			// Unlike the token test, the expected date here is the plain now-plus-ten-days
			// timestamp, not moved to the end of the day. validateUniversalDiscoveryNewDueDate
			// also receives the bib and the whole result, while the normalized-date check looks
			// only at the due-date string.
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNewDueDate(bibWithCopy, EXPECTED_RENEWAL_DATE, result);
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(result.getDueDate(), EXPECTED_RENEWAL_DATE);
		}
		finally {
			// remove tracking
			setup.removeAdds();
		}
	}	
	
	public void testDoRenew_Failure() throws Exception {
		
		try {
			setup.trackAdds();
	
			// add site and patron.
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			// add hours so we can test a due date can land there
			setup.openAllDays(librarySite);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, librarySite);
			// Here the permissions are added to the stored patron's existing role instead of
			// building a TestRole as the other renewal tests do.
			setup.addPermissionToRole(patron.getRoleID(), Permission.MANAGE_PATRONS_VIEW_OWN_STATUS);
			setup.addPermissionToRole(patron.getRoleID(), Permission.CIRC_RENEW_OWN_ITEMS);
			CircPolicyVO studentRegValue = 
				setup.getCircPolicy(
					TestCircType.getTestCircTypeRegular(librarySite).getCircTypeID(),
					patron.getPatronTypeID()
				);
			studentRegValue.setMaxRenewals(10L);	
			TestCircPolicyHelper.setCircPolicy(studentRegValue);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance(); 
			setup.add(bibWithCopy, librarySite);
			
			// item is late, we won't be able to renew
			final Timestamp DUE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getYesterday());
			
			// The copy was checked out last week and was due at the last second of yesterday, so
			// it is overdue at the time of the call. The renewal limit of ten has not been
			// reached, since no renewal has been made yet.
			TestCircHelper.checkOutCopy(bibWithCopy, patron, DUE_DATE, TimestampHelper.getLastWeek());
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String COPY_ID = String.valueOf(bibWithCopy.getCopyID());
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				UniversalDiscoveryServiceTestHelper.doRenew(LOCATION_ID, USER_GUID, COPY_ID, "VALID_TOKEN");
				fail("failure to renew should have thrown an exception");
			}
			catch(Exception ex) {
				// The text the exception message must contain is the title in double quotes
				// followed by a period, the same quoting the success message uses.
				String expectedMessage = "Sorry, we are unable to renew \"" + bibWithCopy.getTitle() + "\".";
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, 
					UniversalDiscoveryAPIErrorCode.RenewFailed,
					expectedMessage
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	// Utility functions
	
	public void testToUDRenewalVO_NullReturnsDefaultObject() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		// A null Destiny renewal VO must still produce a non-null UD VO, with both its due date
		// and message left null.
		UDRenewalVO_v2 udVO = udService.toUDRenewalVO(null);
		assertNotNull("udVO", udVO);
		assertNull("due date", udVO.getDueDate());
		assertNull("message", udVO.getMessage());
	}

	public void testToUDRenewalVO() throws Exception {
		
		UniversalDiscoveryService2 udService = new UniversalDiscoveryService2();
		
		final String DUE_DATE = "2016-03-14T00:00:00-5:00";
		final String RENEWAL_MESSAGE = "Your item has been renewed.";
		
		// Only the last two constructor arguments, the due-date string and the message, are
		// checked below. The other four are given fixed values that play no part in the
		// assertions.
		UniversalDiscoveryRenewalVO destinyVO = 
			new UniversalDiscoveryRenewalVO(
				0, 
				null,
				true,
				true,
				DUE_DATE, RENEWAL_MESSAGE
			);
		
		// The due-date string is expected back character for character, so the conversion does not
		// reformat it.
		UDRenewalVO_v2 udVO = udService.toUDRenewalVO(destinyVO);
		assertNotNull("udVO", udVO);
		assertEquals("due date", DUE_DATE, udVO.getDueDate());
		assertEquals("message", RENEWAL_MESSAGE, udVO.getMessage());
	}

	// get document id for this item
	
	public void testGetDocumentID_TokenHandling() throws Exception {
		
		try {
			setup.trackAdds();
	
			// A shelf container holding one shelf object with site ID 101 is stored first. The
			// library site is then linked to that shelf's ID, site name and member GUID before the
			// site itself is added.
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);

			// The e-book is created with KTS ID 9874 and stored on librarySite. The lookup below
			// passes that ID as a string.
			final long KTS_ID = 9874;
			TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(KTS_ID);
			setup.add(eBook, librarySite);
			
			// The location is built from the fixture's default site, not from librarySite.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			// Walk through 2 cases:
			//		invalid token generates error
			//		valid token obtains the expected output

			// Error case: invalid token

			try {
				UniversalDiscoveryServiceTestHelper.doGetDocumentID(LOCATION_ID, String.valueOf(KTS_ID), "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidAASPToken
				);
			}
			
			// Check the valid token case to proper output
			
			String documentID = UniversalDiscoveryServiceTestHelper.doGetDocumentID(
				LOCATION_ID, 
				String.valueOf(KTS_ID), 
				"VALID_TOKEN"
			);
			
			// The expected document ID is derived from the e-book's underlying bib through the
			// fixture connection, and the returned ID must equal it exactly.
			final String EXPECTED_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), eBook.getTestBib());
			
			assertNotNull("documentID", documentID);
			assertEquals("document ID value", EXPECTED_DOCUMENT_ID, documentID);
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetDocumentID_MalformedLocation() throws Exception {
		
		try {
			setup.trackAdds();
	
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);

			final long KTS_ID = 9874;
			TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(KTS_ID);
			setup.add(eBook, librarySite);
			
			// This uses the same shelf, site and e-book arrangement as the token test, but a
			// malformed location is expected to give InvalidParameter.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetDocumentID(LOCATION_ID, String.valueOf(KTS_ID), "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidParameter
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testGetDocumentID_LocationNotFound() throws Exception {
		
		try {
			setup.trackAdds();
	
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);
			
			// This test uses KTS ID 9876 rather than 9874. With a location that is never found,
			// the expected code is InvalidLocation.
			final long KTS_ID = 9876;
			TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(KTS_ID);
			setup.add(eBook, librarySite);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetDocumentID(LOCATION_ID, String.valueOf(KTS_ID), "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidLocation
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetDocumentID_NotFound() throws Exception {
		
		try {
			setup.trackAdds();
	
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String KTS_ID = "12345";		// KTS ID that should not be located
			final String TOKEN = "VALID_TOKEN";
			
			try {
				// No e-book is created here, so KTS ID 12345 matches nothing and the call must
				// throw InvalidKTSID. String.valueOf on a String returns it unchanged.
				UniversalDiscoveryServiceTestHelper.doGetDocumentID(LOCATION_ID, String.valueOf(KTS_ID), "VALID_TOKEN");
				fail("KTSID not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidKTSID
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetDocumentID_Success() throws Exception {
		
		try {
			setup.trackAdds();
	
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);

			// This is the success case with KTS ID 8622. The document ID is obtained with a valid
			// token and must match the one derived from the e-book's bib.
			final long KTS_ID = 8622;
			TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(KTS_ID);
			setup.add(eBook, librarySite);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String TOKEN = "VALID_TOKEN";
			
			String documentID = UniversalDiscoveryServiceTestHelper.doGetDocumentID(
				LOCATION_ID, 
				String.valueOf(KTS_ID), 
				"VALID_TOKEN"
			);
			
			final String EXPECTED_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), eBook.getTestBib());
			
			assertNotNull("documentID", documentID);
			assertEquals("document ID value", EXPECTED_DOCUMENT_ID, documentID);
		}
		finally {
			setup.removeAdds();
		}
	}

	// get hold list
	
	public void testGetHolds_TokenHandling() throws Exception {
		
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy, librarySite);
			
			// The role carries CIRC_DELETE_HOLD_FOR_SELF instead of the renew permission used by
			// the checkout tests, and the hold is later expected to be removable.
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role, librarySite);
			
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron, librarySite);
			
			final Timestamp EXPIRE_DATE = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextWeek());
			
			// A ready hold is placed for this patron on the copy's bib, with its expiration at the
			// last second of next week's day, and stored against librarySite.
			TestHoldTitle hold = TestHoldTitle.createReady(patron, bibWithCopy).andSetDateExpire(EXPIRE_DATE);
			setup.add(hold, librarySite);
		
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);  
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy); 

			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			
			// Walk through 2 cases:
			//		invalid token generates error
			//		valid token obtains the expected output

			// Error case: invalid token

			try {
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} 
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidAASPToken
				);
			}
			
			// Check the valid token case to proper output
			
			// do we have a proper result object?
			
			UDBookbagHoldsVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "VALID_TOKEN");
			assertNotNull("result", result);
			
			// verify there is a single record in the record list
			
			List<UDBookbagHoldVO_v2> holdVOList = result.getHoldsList();
			assertNotNull("checkoutVOList", holdVOList);
			assertEquals("number of checkouts", 1, holdVOList.size());
			UDBookbagHoldVO_v2 holdVO = holdVOList.get(0);
			
			// validate the record fields are the expected values
			
			assertEquals("Document ID", DOCUMENT_ID, holdVO.getDocumentID());
			assertEquals("Title", bibWithCopy.getTitle(), holdVO.getTitle());
			assertEquals("Sortable title", bibWithCopy.getTestBib().titleSortable, holdVO.getSortableTitle());
			assertEquals("Author", bibWithCopy.getAuthor(), holdVO.getAuthor());
			assertEquals("Bib type", UDMaterialType.BOOK, holdVO.getMaterialType());
			// The expiration date is checked with the same literal-midnight validator as the
			// checkout due dates, so only its date and zone offset matter.
			validateUniversalDiscoveryDueDate(holdVO.getExpirationDate(), EXPIRE_DATE);
			// A hold created ready is expected to come back as READY.
			assertEquals("status", HoldStatus_v2.READY, holdVO.getStatus());
			assertTrue("removable", holdVO.isRemoveable());
			
			List<String> actualISBNList = holdVO.getIsbns();
			assertNotNull("ISBN list", actualISBNList);
			assertEquals("Number of ISBNs", 1, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(bibWithCopy.getIsbn()));
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testGetHolds_MalformedLocation() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create the user
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidParameter
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetHolds_LocationNotFound() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create the user
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			try {
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidLocation
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	public void testGetHolds_MalformedUser() throws Exception {
		
		try {
			setup.trackAdds();
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "VALID_TOKEN");
				fail("Malformed user should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testGetHolds_UserNotFound() throws Exception {
		
		try {
			setup.trackAdds();
			
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String TOKEN = "VALID_TOKEN";
			 
			try {
				UniversalDiscoveryServiceTestHelper.doGetHolds(
					LOCATION_ID, 
					"FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", 
					"VALID_TOKEN"
				);
				fail("User not found should have thrown an exception");
			}
			catch(Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, 
					UniversalDiscoveryAPIErrorCode.InvalidUser
				);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Same first-match lookup as bookbagCheckoutRecordForDocumentID, but over the holds list. A
	 * missing document ID fails the test instead of returning null.
	 */
	private static UDBookbagHoldVO_v2 bookbagHoldRecordForDocumentID(
		UDBookbagHoldsVO_v2 holdsResult,
		String documentID
	) throws Exception
	{
		assertNotNull("holdsResult", holdsResult);
		assertNotNull("documentID", documentID);
		
		List<UDBookbagHoldVO_v2> recordList = holdsResult.getHoldsList();
		assertNotNull("recordList", recordList);
		
		UDBookbagHoldVO_v2 foundRecord = null;
		
		for (UDBookbagHoldVO_v2 record : recordList) {
			if (documentID.equals(record.getDocumentID())) {
				foundRecord = record;
				break;
			}
		}
		
		if (foundRecord == null) {
			fail("Did not find documentID: " + documentID + " in the bookbag holds record list");
		}
		
		return foundRecord;
	}
		
	public void testGetHolds_Success() throws Exception {
		
		try {
			setup.trackAdds();
	
			// add patron
			
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);
			
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);
			
			// The second patron, with the default role, exists only to borrow bib 2, the title on
			// which the first patron's pending hold is placed.
			TestPatron otherPatron = TestPatron.getInstance();
			setup.add(otherPatron);
			
			TestBibAndCopy bibWithCopy1 = TestBibAndCopy.getInstance(); 
			bibWithCopy1.setTitle("ýş");
			bibWithCopy1.setBibType(2);
			bibWithCopy1.getTestBib().setBibSubTypeID(null);  // clear any subtype
			bibWithCopy1.setIsbn(null);
			setup.add(bibWithCopy1);
			
			final String ISBN_1 = RandomHelper.getISBN();
			final String ISBN_2 = RandomHelper.getISBN();

			TestBibAndCopy bibWithCopy2 = TestBibAndCopy.getInstance(); 
			bibWithCopy2.setTitle("Dr. No");
			bibWithCopy2.setBibType(5);
			bibWithCopy2.getTestBib().setBibSubTypeID(111);
			bibWithCopy2.setIsbn(null);
			bibWithCopy2.getTestBib().addIsbn(ISBN_1);
			bibWithCopy2.getTestBib().addIsbn(ISBN_2);
			setup.add(bibWithCopy2);

			final String ISBN_3 = RandomHelper.getISBN();
			
			TestBibAndCopy bibWithCopy3 = TestBibAndCopy.getInstance(); 
			bibWithCopy3.setTitle("Goldfinger");
			bibWithCopy3.setBibType(5);
			bibWithCopy3.getTestBib().setBibSubTypeID(112);
			bibWithCopy3.setIsbn(ISBN_3);
			setup.add(bibWithCopy3);
			
			// check out item 2 to another patron
			
			TestCircHelper.checkOutCopy(bibWithCopy2, otherPatron);
			
			// There are three expiration dates, each moved to the last second of its day:
			// tomorrow, 21 days from now and next week.
			final Timestamp EXPIRED_DATE_1 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
			final Timestamp EXPIRED_DATE_2 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(21));
			final Timestamp EXPIRED_DATE_3 = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextWeek());
			
			// Holds 1 and 3 are created ready and hold 2 pending, so the status assertions below
			// expect READY, PENDING and READY for documents 1, 2 and 3.
			TestHoldTitle hold1 = TestHoldTitle.createReady(patron, bibWithCopy1).andSetDateExpire(EXPIRED_DATE_1);
			setup.add(hold1);
			
			TestHoldTitle hold2 = TestHoldTitle.createPending(patron, bibWithCopy2).andSetDateExpire(EXPIRED_DATE_2);
			setup.add(hold2);
			
			TestHoldTitle hold3 = TestHoldTitle.createReady(patron, bibWithCopy3).andSetDateExpire(EXPIRED_DATE_3);
			setup.add(hold3);
			
			Connection conn = setup.getConnection();
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			final String DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy1);
			final String DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy2);
			final String DOCUMENT_ID_3 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy3);

			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			
			// do we have a proper result object?
			
			UDBookbagHoldsVO_v2 result = 
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, USER_GUID, "VALID_TOKEN");
			assertNotNull("result", result);
		
			List<UDBookbagHoldVO_v2> recordList = result.getHoldsList();
			assertNotNull("recordList", recordList);

			// Exactly three holds are expected for this patron. The other patron has a checkout
			// but no holds, so it adds nothing to the list.
			assertEquals("number of records", 3, recordList.size());
			
			UDBookbagHoldVO_v2 record = bookbagHoldRecordForDocumentID(result, DOCUMENT_ID_1);		
			assertEquals("document ID #1", DOCUMENT_ID_1, record.getDocumentID());
			assertEquals("title #1", "ýş", record.getTitle());
			assertEquals("sortable title #1", "YS", record.getSortableTitle());
			assertEquals("author #1", bibWithCopy1.getAuthor(), record.getAuthor());
			assertEquals("material type #1", UDMaterialType.BOOK, record.getMaterialType());
			// Expiration dates here are checked through UniversalDiscoveryFacadeTestHelper's
			// normalized-date validator, not the UniversalDiscoveryServiceTestHelper one used by
			// the checkout tests.
			UniversalDiscoveryFacadeTestHelper.validateUniversalDiscoveryNormalizedDate(record.getExpirationDate(), EXPIRED_DATE_1);
			assertEquals("status #1", HoldStatus_v2.READY, record.getStatus());
			assertNull("ISBN list #1", record.getIsbns());
			assertTrue("removable #1", record.isRemoveable());
			
			record = 
				UniversalDiscoveryService2Test.bookbagHoldRecordForDocumentID(result, DOCUMENT_ID_2);
			assertEquals("document ID #2", DOCUMENT_ID_2, record.getDocumentID());
			assertEquals("title #2", "Dr. No", record.getTitle());
			assertEquals("sortable title #2", "DR NO", record.getSortableTitle());
			assertEquals("author #2", bibWithCopy2.getAuthor(), record.getAuthor());
			assertEquals("material type #2", UDMaterialType.FILM_BLURAY_DISC, record.getMaterialType());
			UniversalDiscoveryFacadeTestHelper.validateUniversalDiscoveryNormalizedDate(record.getExpirationDate(), EXPIRED_DATE_2);
			assertEquals("status #2", HoldStatus_v2.PENDING, record.getStatus());
			List<String> actualISBNList = record.getIsbns();
			assertNotNull("ISBN list #2", actualISBNList);
			assertEquals("Number of ISBNs", 2, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_1));
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_2));
			// Every hold, including the pending one, is expected to be removable under the role's
			// delete-own-hold permission.
			assertTrue("removable #2", record.isRemoveable());
			
			record = 
				UniversalDiscoveryService2Test.bookbagHoldRecordForDocumentID(result, DOCUMENT_ID_3);
			assertEquals("document ID #3", DOCUMENT_ID_3, record.getDocumentID());
			assertEquals("title #3", "Goldfinger", record.getTitle());
			assertEquals("sortable title #3", "GOLDFINGER", record.getSortableTitle());
			assertEquals("author #3", bibWithCopy3.getAuthor(), record.getAuthor());
			assertEquals("material type #3", UDMaterialType.FILM_DVD, record.getMaterialType());
			UniversalDiscoveryFacadeTestHelper.validateUniversalDiscoveryNormalizedDate(record.getExpirationDate(), EXPIRED_DATE_3);
			assertEquals("status #3", HoldStatus_v2.READY, record.getStatus());
			actualISBNList = record.getIsbns();
			assertNotNull("ISBN list #1", actualISBNList);
			assertEquals("Number of ISBNs", 1, actualISBNList.size());
			assertTrue("ISBN #1", actualISBNList.contains(ISBN_3));
			assertTrue("removable #3", record.isRemoveable());
		}
		finally {
			setup.removeAdds();
		}
	}	
	
	public void testGetHolds_NonPatronUsersAlwaysGetsEmptyList() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create a district user
			
			TestDistrictUser districtUser = TestDistrictUser.getInstance();
			districtUser.setAllowSiteAccess(true);
			districtUser.setRoleID(setup.getAdminRoleID());
			setup.add(districtUser);
		
			// The same three non-patron callers used for checkouts must each receive an empty,
			// non-null hold list rather than an error.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite()); 
			final String TOKEN = "VALID_TOKEN";
			
			UDBookbagHoldsVO_v2 result = null;
			List<UDBookbagHoldVO_v2> holdList = null;
			
			// do we have a proper result object?
			
			result = 
				UniversalDiscoveryServiceTestHelper.doGetHolds(
					LOCATION_ID, 
					UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser), 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			holdList = result.getHoldsList();
			assertNotNull("hold list", holdList);
			assertEquals("number of holds", 0, holdList.size());
		
			result = 
				UniversalDiscoveryServiceTestHelper.doGetHolds(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");
			assertNotNull("result", result);
			holdList = result.getHoldsList();
			assertNotNull("hold list", holdList);
			assertEquals("number of holds", 0, holdList.size());
		
			result = 
				UniversalDiscoveryServiceTestHelper.doGetHolds(
					LOCATION_ID, 
					"guest", "VALID_TOKEN"
				);
			assertNotNull("result", result);
			holdList = result.getHoldsList();
			assertNotNull("hold list", holdList);
			assertEquals("number of holds", 0, holdList.size());
		}
		finally {
			setup.removeAdds();
		}
	}

	// search
	
	public void testDoSearch_eBooks() throws Exception {
		
		try {
			setup.trackAdds();
	
			// Create a Lanvalix Shelf ID and 2 sites w/ different
			// ID's for this test.
			
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestIntegratedLanvalixShelf otherShelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember otherShelf = 
				otherShelfContainer.addNewShelfObject(new Long(102), false);
			setup.add(otherShelfContainer);
			
			// Each library site is linked to its own shelf: librarySite to the shelf object with
			// site ID 101, and otherLibrarySite to the one with 102.
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);
			
			TestSiteLibrary otherLibrarySite = TestSiteLibrary.getInstance();
			otherLibrarySite.setCustomerNumber("1675309");
			otherLibrarySite.setSiteShortName("bobo2");
			otherLibrarySite.setLanvalixShelfID(otherShelf.getSiteID().toString());
			otherLibrarySite.setLanvalixShelfSiteName(otherShelf.getLanvalixShelfSiteName());
			otherLibrarySite.setLanvalixShelfDCPIMemberGUID(otherShelf.getDcpiMemberGuid());
			setup.add(otherLibrarySite);
		    
		    // add many ebooks and copies to both sites

			TestIntegratedLanvalixEBook resoldAudio = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"123", 0
				).andAddCopies(librarySite, 1);
			// Each local resold item here has an other-site twin. The twins (other_resoldAudio,
			// other_resoldInteractive and the digital ones) are not among the bibs checked below,
			// and the result counts leave no room for them.
			resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			resoldAudio.setTitle("Resold audio local");
			setup.add(resoldAudio, librarySite);
			// Besides the copy from andAddCopies, a separate TestCopy built with 250L is added for
			// each resold audio item. The searches still expect the local one with BLANK
			// availability.
			TestCopy copy = new TestCopy(resoldAudio, 250L);
			setup.add(copy, librarySite);
			
			TestIntegratedLanvalixEBook other_resoldAudio = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"456", 0
				).andAddCopies(otherLibrarySite, 1);
			other_resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			other_resoldAudio.setTitle("Resold audio other");
			setup.add(other_resoldAudio, otherLibrarySite);
			TestCopy otherCopy = new TestCopy(other_resoldAudio, 250L);
			setup.add(otherCopy, otherLibrarySite);
			
			// Both site-specific library e-books use KTS ID 12345 and get no copies. Only the
			// local one is expected in the results, with UNKNOWN availability.
			TestIntegratedLanvalixEBook library_eBook = TestIntegratedLanvalixEBook.getInstance(12345L);
			library_eBook.setTitle("Library eBook local");
			setup.add(library_eBook, librarySite);
			
			TestIntegratedLanvalixEBook other_library_eBook = TestIntegratedLanvalixEBook.getInstance(12345L);
			other_library_eBook.setTitle("Library eBook other");
			setup.add(other_library_eBook, otherLibrarySite);

			TestDigitalContentProvider customProvider = TestDigitalContentProvider.getInstance(true);
			// make our custom e-book type RESOURCE
			customProvider.setBibType(4);
			// match on a 555b containing "Frankenstein"
			customProvider.setTagNumber(555);
			customProvider.setSubfield('b');
			// Each digital item below gets this provider's ID together with the tag built by
			// createMatchTag(), so all of them carry the 555 b detection value.
			customProvider.setDetectionData("Frankenstein");
			setup.add(customProvider);
			
			// district-wide items with copies on both sites
			
			TestIntegratedLanvalixEBook library_eBook_district = 
				TestIntegratedLanvalixEBook.getInstance(38833L)
				.andAddCopies(librarySite, 1).andAddCopies(otherLibrarySite, 1);
			library_eBook_district.setTitle("District Lanvalix eBook");
			// The district-wide items are added without a site argument but get one copy on each
			// site through andAddCopies. Both searches expect them with a created date taken from
			// librarySite's site bib.
			setup.add(library_eBook_district);

			// The two resold district items share one identifier and differ only in the second
			// argument, 0 or 1. That argument is also what separates the resold audio items from
			// the resold interactive ones elsewhere in this test.
			TestIntegratedLanvalixEBook resold_audio_district =
				TestIntegratedLanvalixEBook.getInstanceOfResold("RAD001", 0)
				.andAddCopies(librarySite, 1)
				.andAddCopies(otherLibrarySite, 1);
			resold_audio_district.setTitle("District Resold Audio");
			setup.add(resold_audio_district);
			
			TestIntegratedLanvalixEBook resold_interactive_district = 
				TestIntegratedLanvalixEBook.getInstanceOfResold("RAD001", 1)
				.andAddCopies(librarySite, 1)
				.andAddCopies(otherLibrarySite, 1);
			resold_interactive_district.setTitle("District Resold Interactive");
			setup.add(resold_interactive_district);

			// digital_eBook keeps its own bib type, while the other digital items take the
			// provider's bib type. It is still expected in both searches, with UNKNOWN
			// availability and no copy added.
			TestIntegratedLanvalixEBook digital_eBook = TestIntegratedLanvalixEBook.getInstance(78901L);
			digital_eBook.setTitle("Digital eBook local");
			digital_eBook.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			digital_eBook.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_eBook, librarySite);
			
			TestIntegratedLanvalixEBook other_digital_eBook = TestIntegratedLanvalixEBook.getInstance(45601L);
			other_digital_eBook.setTitle("Digital eBook other");
			other_digital_eBook.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			other_digital_eBook.getTestBib().setBibType(customProvider.getBibType());
			other_digital_eBook.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(other_digital_eBook, otherLibrarySite);
			
			TestIntegratedLanvalixEBook digital_resoldAudio = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"12345", 0
				).andAddCopies(librarySite, 1);
			digital_resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			digital_resoldAudio.setTitle("Digital resold audio local");
			digital_resoldAudio.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			// This second setBibType call replaces the one a few lines up, so this item ends with
			// the provider's bib type. The same happens for each digital resold item below.
			digital_resoldAudio.getTestBib().setBibType(customProvider.getBibType());
			digital_resoldAudio.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_resoldAudio, librarySite);
			
			TestIntegratedLanvalixEBook other_digital_resoldAudio = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"12367", 0
				).andAddCopies(otherLibrarySite, 1);
			other_digital_resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
			other_digital_resoldAudio.setTitle("Digital resold audio other");
			other_digital_resoldAudio.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			other_digital_resoldAudio.getTestBib().setBibType(customProvider.getBibType());
			other_digital_resoldAudio.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(other_digital_resoldAudio, otherLibrarySite);
			
			TestIntegratedLanvalixEBook resoldInteractive = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"FLR_456", 1
				).andAddCopies(librarySite, 1);
			resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			resoldInteractive.setTitle("Resold interactive local");
			setup.add(resoldInteractive, librarySite);
			
			TestIntegratedLanvalixEBook other_resoldInteractive = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"FLR_789", 1
				).andAddCopies(otherLibrarySite, 1);
			other_resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			other_resoldInteractive.setTitle("Resold interactive other");
			setup.add(other_resoldInteractive, otherLibrarySite);
			
			TestIntegratedLanvalixEBook digital_resoldInteractive = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"FLR_45678", 1
				).andAddCopies(librarySite, 1);
			digital_resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			digital_resoldInteractive.setTitle("Digital resold interactive local");
			digital_resoldInteractive.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			digital_resoldInteractive.getTestBib().setBibType(customProvider.getBibType());
			digital_resoldInteractive.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(digital_resoldInteractive, librarySite);
			
			TestIntegratedLanvalixEBook other_digital_resoldInteractive = 
				TestIntegratedLanvalixEBook.getInstanceOfResold(
					"FLR_78901", 1
				).andAddCopies(otherLibrarySite, 1);
			other_digital_resoldInteractive.getTestBib().setBibType(BibType.Type.EBOOK);
			other_digital_resoldInteractive.setTitle("Digital resold interactive other");
			other_digital_resoldInteractive.getTestBib().setDigitalContentProviderID(customProvider.getDigitalContentProviderID());
			other_digital_resoldInteractive.getTestBib().setBibType(customProvider.getBibType());
			other_digital_resoldInteractive.getTestBib().addSubfieldTagToList(customProvider.createMatchTag());
			setup.add(other_digital_resoldInteractive, otherLibrarySite);
			
			// A second provider backs two bibs, one per site. They carry identical publication,
			// description, note and access tags and differ only in the 856 u value. Neither
			// appears among the checked results, so the counts expect both to be left out.
			TestDigitalContentProvider safariProvider = TestDigitalContentProvider.createSafariMontage();
			setup.add(safariProvider);			
			
			TestBibAndCopy safari = new TestBibAndCopy();
			safari.setBibType(5);
			safari.setTitle("Safari");
			safari.testBib.setDigitalContentProviderID(safariProvider.getDigitalContentProviderID());
			BibMarc marc = new BibMarc();
			safari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					260, ' ', ' ', 
					new Subfield[] { new Subfield('b', "Grant Publishing"), new Subfield('c', "1996") })
			);
			safari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					300, ' ', ' ', 
					new Subfield('a', "1 streaming video file (ca.31 min.)"))
			);
			safari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					520, ' ', ' ', 
					new Subfield('a', "Another record"))
			);
			safari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					538, ' ', ' ', 
					new Subfield('a', "Mode of access: SAFARI Montage server"))
			);
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://safarimontage.com/?m=1&d=02403aa&a=87213"));
			safari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					856, '4', '0', subfields)
			);
			setup.add(safari, librarySite);
			
			TestBibAndCopy otherSafari = new TestBibAndCopy();
			otherSafari.setBibType(5);
			otherSafari.setTitle("Other safari");
			otherSafari.testBib.setDigitalContentProviderID(safariProvider.getDigitalContentProviderID());
			marc = new BibMarc();
			otherSafari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					260, ' ', ' ', 
					new Subfield[] { new Subfield('b', "Grant Publishing"), new Subfield('c', "1996") })
			);
			otherSafari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					300, ' ', ' ', 
					new Subfield('a', "1 streaming video file (ca.31 min.)"))
			);
			otherSafari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					520, ' ', ' ', 
					new Subfield('a', "Another record"))
			);
			otherSafari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					538, ' ', ' ', 
					new Subfield('a', "Mode of access: SAFARI Montage server"))
			);
			subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://safarimontage.com/?m=1&d=02403aa&a=98765"));
			otherSafari.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(
					856, '4', '0', subfields)
			);
			setup.add(otherSafari, otherLibrarySite);
			
			// Generic e-book marc tags
			
			TestBibAndCopy genericEbook = TestBibAndCopy.getInstance();
			// Generic e-books use bib type 4, and two 856 tags, one with subfield u and one with
			// subfield z, are added after each bib is stored, using its bib ID.
			genericEbook.setTitle("Generic eBook local");
			genericEbook.setBibType(4);
			setup.add(genericEbook, librarySite);
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, 
				"http://www.somesite.com", 'u');
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, 
				"Generic EBook", 'z');
			
			TestBibAndCopy otherGenericEbook = TestBibAndCopy.getInstance();
			otherGenericEbook.setTitle("Generic eBook other");
			otherGenericEbook.setBibType(4);
			// This is the only bib here given an explicit status. The district search expects it
			// with availability OUT and a bib-master created date, and the guest search does not
			// include it.
			otherGenericEbook.setStatus(200L);
			setup.add(otherGenericEbook, otherLibrarySite);
			TestBibHelper.addTagToBib(otherGenericEbook.getBibID(), 856, 
				"http://www.someothersite.com", 'u');
			TestBibHelper.addTagToBib(otherGenericEbook.getBibID(), 856, 
				"Other Generic EBook", 'z');
			
			// a couple of non-e-book items with 856 URLs
			
			TestBibAndCopy bibWithCopy = new TestBibAndCopy();
			// These books carry an 856 URL, and the blu-ray items below are created on both sites,
			// but none of them is among the checked results. The counts therefore expect the
			// ribbon search to leave them out.
			bibWithCopy.setBibType(2);
			bibWithCopy.setTitle("Book local");
			subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://www.apple.com"));
			bibWithCopy.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(856, '4','0', subfields)
			);
			setup.add(bibWithCopy, librarySite);
			
			TestBibAndCopy otherBibWithCopy = new TestBibAndCopy();
			otherBibWithCopy.setTitle("Book other");
			subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://www.yahoo.com"));
			otherBibWithCopy.testBib.addSubfieldTagToList(
				marc.createSubfieldTag(856, '4','0', subfields)
			);
			setup.add(otherBibWithCopy, otherLibrarySite);
			
			// Interactive multimedia items (type 3, subtype 157) are expected in the district
			// search from both sites. The local one is later checked out to the searching patron
			// and expected as OUT, while the other site's copy is expected as IN.
			TestBibAndCopy interactiveMultimedia = new TestBibAndCopy();
			interactiveMultimedia.setBibType(3);
			interactiveMultimedia.getTestBib().setBibSubTypeID(157);
			interactiveMultimedia.setTitle("Interactive Multimedia local");
			setup.add(interactiveMultimedia, librarySite);
			
			TestBibAndCopy otherInteractiveMultimedia = new TestBibAndCopy();
			otherInteractiveMultimedia.setBibType(3);
			otherInteractiveMultimedia.getTestBib().setBibSubTypeID(157);
			otherInteractiveMultimedia.setTitle("Interactive Multimedia other");
			setup.add(otherInteractiveMultimedia, otherLibrarySite);

			TestBibAndCopy bluRay = new TestBibAndCopy();
			bluRay.setBibType(5);
			bluRay.getTestBib().setBibSubTypeID(111);
			bluRay.setTitle("Blu-ray local");
			setup.add(bluRay, librarySite);
			
			TestBibAndCopy otherBluRay = new TestBibAndCopy();
			otherBluRay.setBibType(5);
			otherBluRay.getTestBib().setBibSubTypeID(111);
			otherBluRay.setTitle("Blu-ray other");
			setup.add(otherBluRay, otherLibrarySite);

			// add patron and search by the appropriate site or district
			// we will remove the CAT_SEARCH_ALL_SITES_WITH_UD permission from GUEST,
			// but then turn it ON for our patron. This way, we can test guest access
			// off the library site we created.
			Long guestRoleID = setup.getGuestRoleID(librarySite.getSiteID());
			setup.addPermissionToRole(guestRoleID, Permission.CAT_UD_SEARCH);
			setup.removePermission(guestRoleID, Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			
			// The searching patron's role is built from ADMIN_ROLE and holds both UD search
			// permissions. This lets the patron's results include otherLibrarySite items that the
			// guest search does not return.
			TestRole roleDistrictSearch = TestRole.getInstance(Permission.ADMIN_ROLE);
			roleDistrictSearch.addPermission(Permission.CAT_UD_SEARCH);
			roleDistrictSearch.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(roleDistrictSearch, librarySite);
			
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(roleDistrictSearch);
			setup.add(patron, librarySite);
			
			// After this checkout, both searches expect interactiveMultimedia as OUT.
			TestCircHelper.checkOutCopy(interactiveMultimedia, patron);
			
			// These IDs come from the TEST_ONLY builders on UniversalDiscoverySpecs, while the
			// earlier tests build theirs through UniversalDiscoveryServiceTestHelper.
			final String LOCATION_ID = 
				UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			
			final String USER_GUID_DISTRICT_SEARCH = 
				UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			
			// The literal GUID guest is the local searcher. Above, the guest role was given UD
			// search but had the all-sites permission removed.
			final String USER_GUID_LOCAL_SEARCH = "guest";
			
			final String TOKEN = "VALID_TOKEN";
			
			Connection conn = setup.getConnection();
			
			// First, let's run a search as our patron from our site
			
			ProviderQueryVO queryVO = 
				new ProviderQueryVO(SearchType.EBOOKS_RIBBON_V2, "");
			
			// The query has empty text and search type EBOOKS_RIBBON_V2, so no search terms narrow
			// the results.
			UDSearchResult result = 
				UniversalDiscoveryServiceTestHelper.doSearch(
					LOCATION_ID, USER_GUID_DISTRICT_SEARCH, queryVO,
					"VALID_TOKEN"
				);
			// Thirteen distinct bibs are checked for presence below, so a count of 13 leaves no
			// room for any other bib created in this test. Each check also fixes the expected
			// availability and the created date the record must report.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 13);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resold_audio_district, 
				AvailabilityStatus.BLANK, 
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resold_audio_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resold_interactive_district, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resold_interactive_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, library_eBook_district, 
				AvailabilityStatus.OUT,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(library_eBook_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resoldAudio, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resoldAudio, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_resoldAudio, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_resoldAudio, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resoldInteractive, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resoldInteractive, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_resoldInteractive, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_resoldInteractive, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, genericEbook, 
				AvailabilityStatus.IN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(genericEbook, librarySite)
			);
			
			// This other-site item reports the bib master created date rather than a site bib
			// date, the same rule testDoSearch_eBooks_ProperAcquisitionDateObtained checks in
			// isolation.
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherGenericEbook, 
				AvailabilityStatus.OUT,
				UniversalDiscoveryServiceTestHelper.createdDateFromBibMaster(otherGenericEbook)
			);

			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, library_eBook, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(library_eBook, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_eBook, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_eBook, librarySite)
			);
			
			// This is the copy checked out to the searching patron above, hence OUT. Its
			// other-site twin below is expected IN.
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, interactiveMultimedia, 
				AvailabilityStatus.OUT,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(interactiveMultimedia, librarySite)
			);

			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherInteractiveMultimedia, 
				AvailabilityStatus.IN,
				UniversalDiscoveryServiceTestHelper.createdDateFromBibMaster(otherInteractiveMultimedia)
			);

			
			// Next, let's run a search as Guest from our site
			
			queryVO =  new ProviderQueryVO(SearchType.EBOOKS_RIBBON_V2, "");
			
			result = 
				UniversalDiscoveryServiceTestHelper.doSearch(
					LOCATION_ID, USER_GUID_LOCAL_SEARCH, queryVO,
					"VALID_TOKEN"
				);
			// The guest gets 11: the same set minus the two other-site items, otherGenericEbook
			// and otherInteractiveMultimedia. The district-wide items still appear, dated from
			// librarySite.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 11);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resold_audio_district, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resold_audio_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resold_interactive_district, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resold_interactive_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, library_eBook_district, 
				AvailabilityStatus.OUT,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(library_eBook_district, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resoldAudio, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resoldAudio, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_resoldAudio, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_resoldAudio, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, resoldInteractive, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(resoldInteractive, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_resoldInteractive, 
				AvailabilityStatus.BLANK,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_resoldInteractive, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, genericEbook, 
				AvailabilityStatus.IN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(genericEbook, librarySite)
			);

			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, library_eBook, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(library_eBook, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, digital_eBook, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(digital_eBook, librarySite)
			);
			
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, interactiveMultimedia, 
				AvailabilityStatus.OUT,
				UniversalDiscoveryServiceTestHelper.createdDateFromSiteBib(interactiveMultimedia, librarySite)
			);
		}
		finally {
			setup.removeAdds();
		}
	}

	
	/**
	 * Same first-match lookup as the bookbag helpers, but over the search result's document
	 * references. It is an instance method, which is why its callers qualify it with
	 * UniversalDiscoveryService2Test.this.
	 */
	private DocumentReference documentReferenceRecordForDocumentID(
		UDSearchResult result,
		String documentID
	) throws Exception
	{
		assertNotNull("result", result);
		assertNotNull("documentID", documentID);
		
		List<DocumentReference> recordList = result.getDocumentReferences();
		assertNotNull("recordList", recordList);
		
		DocumentReference foundRecord = null;
		
		for (DocumentReference record : recordList) {
			if (documentID.equals(record.getDocumentID())) {
				foundRecord = record;
				break;
			}
		}
		
		if (foundRecord == null) {
			fail("Did not find documentID: " + documentID + " in the search results");
		}
		
		return foundRecord;
	}
	
	public void testDoSearch_eBooks_ProperAcquisitionDateObtained() throws Exception {
		
		try {
			setup.trackAdds();
			
			// Create two sites, each with their own e-book
			// and site provisioning date.  Set the bibMaster
			// date added as well. Searching from site A, site A's
			// e-book should report its site bib date added and
			// site B's e-book its bibMaster date added.
	
			TestSiteLibrary site_a = TestSiteLibrary.getInstance();
			setup.add(site_a);
			
			TestSiteLibrary site_b = TestSiteLibrary.getInstance();
			setup.add(site_b);

			// Add patron
			
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(role, site_a);
			
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron, site_a);
			
			// Pick out 4 dates we can use
			
			final Timestamp DATE_ADDED_BIBMASTER_A = TimestampHelper.addDaysToNow(-15);
			final Timestamp DATE_ADDED_BIBMASTER_B = TimestampHelper.addDaysToNow(-3);

			// In days relative to now, bib master A is -15, bib master B is -3, site bib A is -12
			// and site bib B is -1. Searching from site A, ebook_a must report -12, its own site
			// bib date rather than -15. ebook_b must report -3, its bib master date rather than
			// -1. Each expected value therefore differs from the one that would be wrong.
			final Timestamp DATE_ADDED_SITEBIB_A = TimestampHelper.addDaysToNow(-12);
			final Timestamp DATE_ADDED_SITEBIB_B = TimestampHelper.addDaysToNow(-1);

			// add two ebooks, one on each site
			
			TestBibAndCopy ebook_a = TestBibAndCopy.getInstance();
			ebook_a.setBibType(4);
			setup.add(ebook_a, site_a);
			
			TestBibAndCopy ebook_b = TestBibAndCopy.getInstance();
			ebook_b.setBibType(4);
			setup.add(ebook_b, site_b);

			// set bibmaster dates added values before the site bib dates
	
			Connection conn = setup.getConnection();

			// The dates are written directly through the connection after both bibs are stored,
			// replacing the dates-added values on the stored rows.
			TestBibHelper.setBibMasterDateAdded(conn, ebook_a.getBibID(), DATE_ADDED_BIBMASTER_A);
			TestBibHelper.setBibMasterDateAdded(conn, ebook_b.getBibID(), DATE_ADDED_BIBMASTER_B);

			// set site/site bib dates added values
			
			TestBibHelper.setSiteBibDateAdded(conn, site_a.getSiteID(), ebook_a.getBibID(), DATE_ADDED_SITEBIB_A);
			TestBibHelper.setSiteBibDateAdded(conn, site_b.getSiteID(), ebook_b.getBibID(), DATE_ADDED_SITEBIB_B);
			
			// test the search
			
			final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(site_a);
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			
			final String DOCUMENT_ID_A = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, ebook_a);
			final String DOCUMENT_ID_B = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, ebook_b);
			
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = 
				new ProviderQueryVO(SearchType.EBOOKS_RIBBON_V2, "");
			
			UDSearchResult result = 
				UniversalDiscoveryServiceTestHelper.doSearch(
					LOCATION_ID, USER_GUID, queryVO,
					"VALID_TOKEN"
				);
			// Two results are expected: ebook_a from site_a and ebook_b from site_b. The latter is
			// reached through the role's all-sites permission.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
			
			DocumentReference record = 
				UniversalDiscoveryService2Test.this.documentReferenceRecordForDocumentID(result, DOCUMENT_ID_A);
			assertNotNull("record #1", record);
			// The acquisition date is carried in the adapter relevance. The expected millisecond
			// long is widened to float, so the zero-delta comparison is made at float precision.
			assertEquals("acquisition date #1", DATE_ADDED_SITEBIB_A.getTime(), record.getAdapterRelevance(), 0.0F);
			
			record = 
				UniversalDiscoveryService2Test.this.documentReferenceRecordForDocumentID(result, DOCUMENT_ID_B);
			assertNotNull("record #2", record);
			// ebook_b is not on the searching site, so its bib master date is expected, not its
			// site bib date.
			assertEquals("acquisition date #2", DATE_ADDED_BIBMASTER_B.getTime(), record.getAdapterRelevance(), 0.0F);
			
		}
		finally {
			setup.removeAdds();
		}
	}
	

	// GetLanvalixShelfURL
	
	private String buildExpectedMainLanvalixShelfURL(
		TestIntegratedLanvalixShelfDataMember shelf
	) throws Exception
	{
		assertNotNull("shelf", shelf);
		
		Long shelfSiteID = shelf.getSiteID();
		assertNotNull("shelfSiteID", shelfSiteID);

		// The expected text is wbb, then the shelf site ID padded to five characters, then the
		// fixed host suffix, then /gotoshelf?site= and the unpadded ID.
		// validateMainLanvalixShelfURL only requires the actual URL to contain this text.
		StringBuffer buffer = new StringBuffer();
		buffer.append("wbb");

		// Zero-pad the shelf site ID and take the right-most 5 characters.
		
		String theURLStart = "00000" + shelfSiteID.toString();
		// Padding works by prefixing five zeros and keeping the right-most five characters. For
		// site ID 101, 00000101 becomes 00101, giving wbb00101 and ending ?site=101. ID 202 gives
		// wbb00202.
		buffer.append(StringHelper.rightMost(theURLStart, 5));

		// with .com
		buffer.append(".follettshelf.com");
		// go to shelf context 
		buffer.append("/gotoshelf?site=");
		// add id
		buffer.append(shelfSiteID.toString());
		
		return buffer.toString();
	}

	/**
	 * Checks the user part of a shelf URL as well as the shelf part. A null user ID stands for
	 * guest or Destiny admin, whose URL must carry neither a userguid parameter nor a
	 * secure_signature parameter. Otherwise the user's GUID is looked up, first as a patron by
	 * user ID and then as a district user by primary key, and the URL must contain userguid=
	 * followed by that GUID together with a secure_signature parameter.
	 */
	private void validateMainLanvalixShelfURL(
		String actualURL,
		TestIntegratedLanvalixShelfDataMember shelf,
		Long userID_nullForGuestOrDestinyAdmin		// used to look up the user's GUID
	) throws Exception
	{
		assertNotNull("actual URL", actualURL);
		
		String expectedURL = buildExpectedMainLanvalixShelfURL(shelf);
		assertNotNull("expected URL", expectedURL);
		
		// The expected text may appear anywhere in the actual URL, so extra query parameters
		// before or after it do not matter.
		if (actualURL.contains(expectedURL) == false) {
			fail("Expected to find <" + expectedURL + "> in <" + actualURL + ">");
		}
		
		// When the user ID is null, the user parameters must be absent.
		if (userID_nullForGuestOrDestinyAdmin == null) {
			// validate NO userguid parameter is present
			if (actualURL.contains("userguid=")) {
				fail("Guest or Destiny Admin URLs should not include 'userguid' parameter. "
					+ "URL <" + actualURL + ">");
			}
			// validate NO signature
			if (actualURL.contains(
					"secure_signature="
				) == true
			) {
				fail("Guest or Destiny Admin URLs should not be digitally signed. "
					+ "URL <" + actualURL + ">");
			}
		}
		else {
			// we have the patron or district user's id.
			// Get the patron or district user and get their GUID
			
			String userGUID = null;
			// A FinderException from the patron lookup leads to the district-user lookup. A second
			// FinderException leaves userGUID null, and string concatenation then makes the check
			// below look for the literal text userguid=null.
			try {
				Patron p = Patron.findByUserID(userID_nullForGuestOrDestinyAdmin);
				userGUID = p.getUserGUID();
			}
			catch(FinderException ex) {
				try {
					DistrictUsers du = DistrictUsers.findByPrimaryKey(userID_nullForGuestOrDestinyAdmin);
					userGUID = du.getUserGUID();
				}
				catch(FinderException ex2) {
					// not found by either method. let the userGUID come back null.
				}
			}

			// validate userguid and signature are in there
			
			if (actualURL.contains(
				"userguid=" + userGUID) == false
			) {
				fail("Patron or District User URLs should contain userguid parameter with value <" + 
					userGUID + ">. URL <" + actualURL + ">");			
			}
			
			if (actualURL.contains(
					"secure_signature="
				) == false
			) {
				fail("Patron or District User URLs should be digitally signed. "
					+ "URL <" + actualURL + ">");
			}
		}
	}
	
	public void testGetLanvalixShelfURL_Guest() throws Exception {
		impl_testGetLanvalixShelfURL(USER_TYPE_GUEST);
	}
	
	public void testGetLanvalixShelfURL_Patron() throws Exception {
		impl_testGetLanvalixShelfURL(USER_TYPE_PATRON);
	}
	
	public void testGetLanvalixShelfURL_DistrictUser() throws Exception {
		impl_testGetLanvalixShelfURL(USER_TYPE_DISTRICT_USER);
	}
	
	public void testGetLanvalixShelfURL_DestinyAdmin() throws Exception {
		impl_testGetLanvalixShelfURL(USER_TYPE_DESTINY_ADMIN);
	}
	
	/**
	 * Builds two shelves (site IDs 101 and 202), two library sites each linked to one shelf and
	 * each holding an authorized security key, and a caller of the requested type. It then asks
	 * for the shelf URL from each site as the same caller. Each URL must point at that site's own
	 * shelf. Only patrons and district users, who carry a user ID, get a userguid parameter and a
	 * signature. A code outside the four constants matches no case and leaves USER_GUID null.
	 */
	private void impl_testGetLanvalixShelfURL(int userType) throws Exception {
		
		try {
			setup.trackAdds();
			// Create a custom Lanvalix Shelf ID and 2 sites w/ different
			// ID's for this test, each with an authorized security key.
			
			// Use a custom ID for the Lanvalix Shelf ID
			
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = 
				shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);
			
			TestIntegratedLanvalixShelf otherShelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember otherShelf = 
				otherShelfContainer.addNewShelfObject(new Long(202), false);
			setup.add(otherShelfContainer);
			
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber("8675309");
			librarySite.setSiteShortName("bobo");
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			setup.add(librarySite);			
			
			// authorize the site's security key
			TestSecurityKey librarySiteSecurityKey = TestSecurityKey.getInstance();
			// The key is marked authorized before it is stored against the site, and each site
			// gets its own key.
			librarySiteSecurityKey.setAuthorized(true);
			setup.add(librarySiteSecurityKey, librarySite);
			
			TestSiteLibrary otherLibrarySite = TestSiteLibrary.getInstance();
			otherLibrarySite.setCustomerNumber("8675303");
			otherLibrarySite.setSiteShortName("bobo2");
			otherLibrarySite.setLanvalixShelfID(otherShelf.getSiteID().toString());
			otherLibrarySite.setLanvalixShelfSiteName(otherShelf.getLanvalixShelfSiteName());
			otherLibrarySite.setLanvalixShelfDCPIMemberGUID(otherShelf.getDcpiMemberGuid());
			setup.add(otherLibrarySite);
			
			// authorize the site's security key
			TestSecurityKey otherLibrarySiteSecurityKey = TestSecurityKey.getInstance();
			otherLibrarySiteSecurityKey.setAuthorized(true);
			setup.add(otherLibrarySiteSecurityKey, otherLibrarySite);
	
			// Initialize the proper user based on the input
			// parameters.
			
			String USER_GUID = null;
			Long USER_ID = null;
			
			TestRole role = null;
			TestPatron patron = null;
			TestSitePatron sitePatron = null;
			TestDistrictUser districtUser = null;
			
			// Only patron and district user get a real user ID. Guest and destiny admin pass null,
			// which makes validateMainLanvalixShelfURL expect an unsigned URL.
			switch (userType) {
			
				// guest has no user ID and the GUID 'guest'
				case USER_TYPE_GUEST: {
					USER_GUID = "guest";
					USER_ID = null;
				}
				break;
				
				case USER_TYPE_PATRON: {
					role = TestRole.getInstance(Permission.PATRON_ROLE);
					role.addPermission(Permission.CAT_UD_SEARCH);
					setup.add(role, librarySite);
					
					patron = TestPatron.getInstance();
					patron.setRole(role);
					setup.add(patron, librarySite);
					
					// The patron is also given a site-patron record on otherLibrarySite, so the
					// patron exists on both sites queried below.
					sitePatron = TestSitePatron.getInstance(patron);
					setup.add(sitePatron, otherLibrarySite);
					
					USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
					USER_ID = patron.getUserID();
				}
				break;
				
				case USER_TYPE_DISTRICT_USER: {
					districtUser = TestDistrictUser.getInstance();
					districtUser.setAllowSiteAccess(true);
					districtUser.setRoleID(setup.getAdminRoleID());
					setup.add(districtUser);
					
					USER_GUID = UniversalDiscoverySpecs.userGUIDForUser_TEST_ONLY(districtUser);
					// validateMainLanvalixShelfURL resolves a district user's ID back to the GUID
					// by falling through the patron lookup to the district-user lookup.
					USER_ID = districtUser.getUserID();
				}
				break;
				
				// Destiny admin has no user ID and the GUID 'destinyadministrator'
				case USER_TYPE_DESTINY_ADMIN: {
					USER_GUID = "destinyadministrator";
					USER_ID = null;
				}
				break;
			}
			
			// One location ID is built per site. The same USER_GUID and USER_ID are used for both
			// calls.
			final String LOCATION_ID_LIBRARY_SITE = 
				UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			final String LOCATION_ID_OTHER_LIBRARY_SITE = 
				UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(otherLibrarySite);
			
			final String TOKEN = "VALID_TOKEN";
			
			String result = null;
			
			// Make the call using the parameters we built above.
			
			result = 
				UniversalDiscoveryServiceTestHelper.doGetLanvalixShelfURL(
					LOCATION_ID_LIBRARY_SITE, 
					USER_GUID, 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			// USER_ID, which is null for guest and Destiny admin, selects which set of URL rules
			// validateMainLanvalixShelfURL applies.
			validateMainLanvalixShelfURL(result, shelf, USER_ID);
			
			result = 
				UniversalDiscoveryServiceTestHelper.doGetLanvalixShelfURL(
					LOCATION_ID_OTHER_LIBRARY_SITE, 
					USER_GUID, 
					"VALID_TOKEN"
				);
			assertNotNull("result", result);
			// The call from the other site must produce the other shelf's URL, for example
			// wbb00202 ending ?site=202, under the same user rules.
			validateMainLanvalixShelfURL(result, otherShelf, USER_ID);
		}
		finally {
			setup.removeAdds();
		}
	}

	// ebook search (the ribbon search)
	
	public void testSearchEbooks_GenericEBookStatus() throws Exception {
	
		try {
			setup.trackAdds();
			
			// Create two sites, a patron, and several e-books.
			// The status of an e-book returned without
			// a copy count is UNKNOWN.
	
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);

			TestSiteLibrary otherSite = TestSiteLibrary.getInstance();
			setup.add(otherSite);
			
			// Add patron -- will need UD search and search-all-sites permissions
			
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(role, librarySite);
			
			TestPatron patron = TestPatron.getInstance(role);
			setup.add(patron, librarySite);
			
			// Create e-books (with copies)
			// One is tagged with a URL. The other is not.
			
			// Create e-book with copy and URL
			TestBibAndCopy localEbookWithURL = TestBibAndCopy.getInstance();
			// TestBibAndCopy gives each of these four e-books a copy, while the four TestBib items
			// further down have none.
			localEbookWithURL.setBibType(4);
			setup.add(localEbookWithURL, librarySite);

			// The 856 tags are added after the bib is stored, using its bib ID. One carries
			// subfield u and the other subfield z.
			TestBibHelper.addTagToBib(localEbookWithURL.getBibID(),
				856,"http://www.localsite.com", 'u'
			);
			TestBibHelper.addTagToBib(localEbookWithURL.getBibID(),
				856, "Generic EBook", 'z'
			);
			
			// Create e-book with copy but no URL
			TestBibAndCopy localEbookNoURL = TestBibAndCopy.getInstance();
			localEbookNoURL.setBibType(4);
			setup.add(localEbookNoURL, librarySite);

			// Create e-book with copy and URL
			TestBibAndCopy otherEbookWithURL = TestBibAndCopy.getInstance();
			otherEbookWithURL.setBibType(4);
			setup.add(otherEbookWithURL, otherSite);

			TestBibHelper.addTagToBib(otherEbookWithURL.getBibID(),
				856,"http://www.othersite.com", 'u'
			);
			TestBibHelper.addTagToBib(otherEbookWithURL.getBibID(),
				856, "Generic EBook", 'z'
			);
			
			// Create e-book with copy but no URL
			TestBibAndCopy otherEbookNoURL = TestBibAndCopy.getInstance();
			otherEbookNoURL.setBibType(4);
			setup.add(otherEbookNoURL, otherSite);

			// Create some e-book titles without copies, with and without URLs.
			
			TestBib localEbookWithURL_noCopies = TestBib.getInstance();
			// TestBib creates a title with no copy. These four no-copy items are the ones expected
			// back as UNKNOWN.
			localEbookWithURL_noCopies.setBibType(4);
			setup.add(localEbookWithURL_noCopies, librarySite);

			TestBibHelper.addTagToBib(localEbookWithURL_noCopies.getBibID(),
				856,"http://www.localsite.com", 'u'
			);
			TestBibHelper.addTagToBib(localEbookWithURL_noCopies.getBibID(),
				856, "Generic EBook", 'z'
			);
			
			TestBib localEbookNoURL_noCopies = TestBib.getInstance();
			localEbookNoURL_noCopies.setBibType(4);
			setup.add(localEbookNoURL_noCopies, librarySite);

			// Create e-book without copies but with URL
			TestBib otherEbookWithURL_noCopies = TestBib.getInstance();
			otherEbookWithURL_noCopies.setBibType(4);
			setup.add(otherEbookWithURL_noCopies, otherSite);

			TestBibHelper.addTagToBib(otherEbookWithURL_noCopies.getBibID(),
				856,"http://www.othersite.com", 'u'
			);
			TestBibHelper.addTagToBib(otherEbookWithURL_noCopies.getBibID(),
				856, "Generic EBook", 'z'
			);
			
			// Create e-book without copies or URL
			TestBib otherEbookNoURL_noCopies = TestBib.getInstance();
			otherEbookNoURL_noCopies.setBibType(4);
			setup.add(otherEbookNoURL_noCopies, otherSite);

			// Run the search
			
			final String LOCATION_ID = 
				UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			final String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			final String TOKEN = "VALID_TOKEN";
			
			UDSearchResult result = 
				UniversalDiscoveryServiceTestHelper.doEBookRibbonSearch(LOCATION_ID, USER_GUID, "VALID_TOKEN");
			assertNotNull("result", result);
			
			List<DocumentReference> documentReferences = result.getDocumentReferences();
			assertNotNull("documentReferences", documentReferences);
			
			// Eight results are expected: the four copy-holding and the four copy-less e-books
			// from both sites, reached through the role's all-sites permission.
			assertEquals("number of results", 8, documentReferences.size());

	
			// Validation
			// We get 8 results returned. We expect the following:
			//	localEbookWithURL - IN, 								site provisioned date
			// 	localEbookNoURL - IN, 									site provisioned date
			//	otherEbookWithURL - IN , 								bibmaster added date
			//	otherEbookNoURL - IN,									bibmaster added date
			//	localEbookWithURL_noCopies - UNKNOWN, 					site provisioned date
			//	localEbookNoURL_noCopies - UNKNOWN, 					site provisioned date
			//	otherEbookWithURL_noCopies - UNKNOWN,					bibmaster added date
			//	otherEbookNoURL_noCopies - UNKNOWN, 					bibmaster added date

			Connection conn = setup.getConnection();
			
			// local site items are all on the site, so we get site provisioning date
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, localEbookWithURL, 
				AvailabilityStatus.IN, 
				UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(localEbookWithURL, librarySite)
			);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, localEbookNoURL, 
				AvailabilityStatus.IN,
				UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(localEbookNoURL, librarySite)
			);
			// the other site's items get their date from bibmaster
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherEbookWithURL,
				AvailabilityStatus.IN,
				UniversalDiscoverySpecs.createdDateFromBibMaster_TEST_ONLY(otherEbookWithURL)
			);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherEbookNoURL, 
				AvailabilityStatus.IN,
				UniversalDiscoverySpecs.createdDateFromBibMaster_TEST_ONLY(otherEbookNoURL)
			);
			
			// The other set have no copies and come back as UNKNOWN.
			// Date will come from:
			//	provisioned: site bib
			// 	not provisioned: bibmaster 
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, localEbookWithURL_noCopies, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(localEbookWithURL_noCopies, librarySite)
			);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, localEbookNoURL_noCopies, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoverySpecs.createdDateFromSiteBib_TEST_ONLY(localEbookNoURL_noCopies, librarySite)
			);
			// the other site's items get their date from bibmaster
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherEbookWithURL_noCopies, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoverySpecs.createdDateFromBibMaster_TEST_ONLY(otherEbookWithURL_noCopies)
			);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInEBookSearchResults(
				conn, result, otherEbookNoURL_noCopies, 
				AvailabilityStatus.UNKNOWN,
				UniversalDiscoverySpecs.createdDateFromBibMaster_TEST_ONLY(otherEbookNoURL_noCopies)
			);
		}
		finally {
			setup.removeAdds();
		}
	}

	
	// main()
	
	public static void main(String[] args) {
		// Enables the TEST_DETECT_LEFTOVER_DATA property for this run before logging is configured
		// and DestinyTestRunner is given this class's name.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

		final String[] testCaseName = new String[] {UniversalDiscoveryService2Test.class.getName()};

		DestinyConfigurator.configure();
		// run the test case
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite and wraps it in the shared setup decorator, storing that decorator in the
	 * static field the tests use. A freshly created TestSuite is non-null and holds no tests, so
	 * the condition holds on every call and the suite always comes from getSpecificTestMethods,
	 * whatever test_type is set to.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			// Build up a list of unit test objects to run
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService2Test.class);
		}

		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}
}
