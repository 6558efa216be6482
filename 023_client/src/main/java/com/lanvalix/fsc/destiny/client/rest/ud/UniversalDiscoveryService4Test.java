/*
 * JUnit 3 tests that call the v4 universal discovery conversion from document IDs to app primary
 * keys and check either the split response or the error code raised. suite() wraps the chosen test
 * methods in a UniversalDiscoveryServiceTestSetup and keeps it in a static field, which every test
 * reads for its database connection and site. A typical test builds a location ID from the current
 * context and the site GUID, wraps document IDs in a request, and passes both with a token string
 * to the helper. Found IDs come back in the valid list as records holding the ID and an app
 * primary key; unknown IDs come back as plain strings in the exception list. Tests that insert
 * bibs call trackAdds before any add and removeAdds in a finally block, so the inserted rows are
 * removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDRequestVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDResponseVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDVO_v4;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/*
 * Asserts the behavior of converting a list of document IDs to app primary keys. Test data
 * (TestBib, TestBibAndCopy) is added per test method and removed again when the test ends.
 */
public class UniversalDiscoveryService4Test extends BaseAnyDestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";
  /**
   * Assigned only by suite(), so the test methods depend on being run through the suite it
   * returns; they use it for the connection, the site and the tracking of inserted test data.
   */
  private static UniversalDiscoveryServiceTestSetup setup = null;

  /**
   * This allows tests to be run one at a time instead of the entire group within the suite.
   * 
   * @param testName name of the individual test to run
   * 
   */
  public UniversalDiscoveryService4Test(String testName) {
    super(testName);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Runs after the base setup so that each test calls the service under a fixed application
    // name, version and language.
    ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
  }

  @Override
  public void tearDown() throws Exception {
    // The three AASP mock interfaces are cleared, and the helper's configuration is reset, before
    // the base tearDown, so no mock or setting left by one test reaches the next.
    AaspClientFactory.setMockApplicationInterface(null);
    AaspClientFactory.setMockLti1Interface(null);
    AaspClientFactory.setMockOAuth2Interface(null);
    UniversalDiscoveryServiceTestHelper.resetConfiguration();
    super.tearDown();
  }

  /**
   * A null location ID and a badly formed one must each fail with InvalidParameter; the bib only
   * gives the request a real document ID, so the failure can only come from the location.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_MalformedLocationID() throws Exception {

    try {
      // Tracking starts before the first add so that removeAdds in the finally block knows which
      // rows to delete.
      setup.trackAdds();
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      UDDocumentIDRequestVO_v4 documentRequestVO =
          UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(), bib);

      // NULL
      try {
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(null,
            documentRequestVO, "VALID_TOKEN");
        // Reached only if the call returns normally; fail throws an AssertionFailedError, which
        // the catch below takes as an Exception and rejects, because it carries no
        // InvalidParameter code.
        fail("malformed location ID should have thrown an exception");
      } catch (Exception ex) {
        UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
      }

      // MALFORMED
      try {
        String LOCATION_ID = UniversalDiscoverySpecs.malformedLocationID_TEST_ONLY();
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentRequestVO, "VALID_TOKEN");
        fail("malformed location ID should have thrown an exception");
      } catch (Exception ex) {
        UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
      }
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * The location ID here is well formed and holds a real site GUID, but its context name does not
   * exist, so the expected code is InvalidLocation rather than InvalidParameter.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_ContextNotFound() throws Exception {

    try {
      setup.trackAdds();
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      UDDocumentIDRequestVO_v4 documentRequestVO =
          UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(), bib);

      // NOT EXISTING
      try {
        String SITE_GUID = UniversalDiscoverySpecs.siteGUIDForSite_TEST_ONLY(setup.getSite());
        String LOCATION_ID =
            UniversalDiscoverySpecs.buildLocationID("bogusContext", SITE_GUID);
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentRequestVO, "VALID_TOKEN");
        fail("malformed location ID should have thrown an exception");
      } catch (Exception ex) {
        UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
      }
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * The reverse of the context test: the real current context name is paired with a GUID that
   * matches no site, which must also give InvalidLocation.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_SiteNotFound() throws Exception {

    try {
      setup.trackAdds();
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      UDDocumentIDRequestVO_v4 documentRequestVO =
          UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(), bib);

      try {
        // Use a GUID for a non-existing site
        String LOCATION_ID =
            UniversalDiscoverySpecs.buildLocationID(UserContext.getMyContextName(), "bogusGUID");

        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentRequestVO, "VALID_TOKEN");
        fail("malformed location ID should have thrown an exception");
      } catch (Exception ex) {
        UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
      }
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * A null request is not reported with a universal discovery error code; the test accepts only
   * the generic server error that the helper checks for. No rows are inserted, so no tracking is
   * needed.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_InvalidDocumentIDList() throws Exception {

    String LOCATION_ID =
        UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(
            setup.getSite());

    String TOKEN = "VALID_TOKEN";

    // NULL
    try {
      UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID, null,
          "VALID_TOKEN");
      fail("null app primary key request should have thrown an exception");
    } catch (Exception ex) {
      // This is any generic exception thrown by the system
      UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
    }
  }

  /**
   * An empty ID list is not an error: the response and both of its lists must be non-null, and
   * each list must have size zero.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_NoResults() throws Exception {

    String LOCATION_ID =
        UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(
            setup.getSite());

    // Empty list
    UDDocumentIDRequestVO_v4 documentIDRequest =
        new UDDocumentIDRequestVO_v4(new ArrayList<String>());
    UDDocumentIDResponseVO_v4 result =
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentIDRequest, "VALID_TOKEN");
    assertNotNull("result", result);

    List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
    assertNotNull("providerRecordList", providerRecordList);
    assertEquals("number of provider records", 0, providerRecordList.size());

    List<String> exceptionList = result.getExceptionList();
    assertNotNull("exceptionList", exceptionList);
    assertEquals("number of exceptions", 0, exceptionList.size());
  }

  /**
   * A single unknown ID produces no valid record and exactly one exception entry, and that entry
   * is the ID string exactly as it was sent.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_DocumentIDNotFound() throws Exception {

    String LOCATION_ID =
        UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(
            setup.getSite());

    List<String> documentIDList = new ArrayList<String>();

    final String BAD_DOCUMENT_ID = "lsjgldjg";

    documentIDList.add(BAD_DOCUMENT_ID);

    UDDocumentIDRequestVO_v4 documentIDRequest = new UDDocumentIDRequestVO_v4(documentIDList);

    UDDocumentIDResponseVO_v4 result =
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentIDRequest, "VALID_TOKEN");

    assertNotNull("result", result);

    List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
    assertNotNull("providerRecordList", providerRecordList);
    assertEquals("number of provider records", 0, providerRecordList.size());

    List<String> exceptionList = result.getExceptionList();
    assertNotNull("exceptionList", exceptionList);
    assertEquals("number of exceptions", 1, exceptionList.size());

    String actualDocumentID = exceptionList.get(0);
    assertEquals("document ID", BAD_DOCUMENT_ID, actualDocumentID);
  }

  public void testDoConvertDocumentIDsToAppPrimaryKeys_SingleBib() throws Exception {

    try {
      setup.trackAdds();
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      // Create another bib to make sure this one isn't selected
      TestBib anotherBib = TestBib.getInstance();
      setup.add(anotherBib);

      String LOCATION_ID =
          UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(
              setup.getSite());

      UDDocumentIDRequestVO_v4 documentIDRequest =
          UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(), bib);

      UDDocumentIDResponseVO_v4 result =
          UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
              documentIDRequest, "VALID_TOKEN");

      assertNotNull("result", result);

      List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
      assertNotNull("providerRecordList", providerRecordList);
      assertEquals("number of provider records", 1, providerRecordList.size());

      UDDocumentIDVO_v4 record = providerRecordList.get(0);
      assertEquals("document ID", documentIDRequest.getDocumentList().get(0),
          record.getDocumentID());
      // The app primary key is the bib's numeric ID as a decimal string, so a bib with ID 42 must
      // give "42".
      assertEquals("app primary key", String.valueOf(bib.getBibID()), record.getAppPrimaryKey());

      List<String> exceptionList = result.getExceptionList();
      assertNotNull("exceptionList", exceptionList);
      assertEquals("number of exceptions", 0, exceptionList.size());
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Searches the valid list in order and returns the first record whose document ID equals the
   * given one. A null list is handled the same as a list with no match: the final assertion fails
   * and names the missing ID. This lets callers check records without depending on the order in
   * which the service returns them.
   */
  private UDDocumentIDVO_v4 appPrimaryKeyRecordForDocumentID(
      UDDocumentIDResponseVO_v4 primaryKeyResponseVO, String documentID) throws Exception {

    assertNotNull("primaryKeyResponseVO", primaryKeyResponseVO);
    assertNotNull("documentID", documentID);

    UDDocumentIDVO_v4 foundRecord = null;
    List<UDDocumentIDVO_v4> recordList = primaryKeyResponseVO.getValidList();
    if (recordList != null) {
      Iterator<UDDocumentIDVO_v4> recordIterator = recordList.iterator();
      while (recordIterator.hasNext()) {
        UDDocumentIDVO_v4 record = recordIterator.next();
        if (documentID.equals(record.getDocumentID())) {
          foundRecord = record;
          break;
        }
      }
    }

    assertNotNull("Could not find record for document ID: " + documentID, foundRecord);
    return foundRecord;
  }

  /**
   * Checks membership only, so neither the order of the exception list nor any duplicates in it
   * affect the result.
   */
  private void validateDocumentIDExistsInExceptionList(List<String> exceptionList,
      String documentID) throws Exception {
    assertNotNull("exceptionList", exceptionList);
    assertNotNull("documentID", documentID);

    if (!exceptionList.contains(documentID)) {
      fail("Did not find documentID: '" + documentID + "' in exception list.");
    }
  }

  /**
   * Three real bibs and two made-up IDs are sent together; the test expects the response to split
   * them into 3 valid records and 2 exceptions, and checks each by ID rather than by position.
   */
  public void testDoConvertDocumentIDsToAppPrimaryKeys_MultipleRecords_SomeNotFound()
      throws Exception {

    try {
      setup.trackAdds();

      // Create three bibs
      TestBib bib = TestBib.getInstance();
      setup.add(bib);

      TestBib anotherBib = TestBib.getInstance();
      setup.add(anotherBib);

      TestBib yetAnotherBib = TestBib.getInstance();
      setup.add(yetAnotherBib);

      String LOCATION_ID =
          UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(
              setup.getSite());

      Connection conn = setup.getConnection();

      String DOCUMENT_ID_1 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bib);
      // The numbering is crossed: DOCUMENT_ID_2 belongs to yetAnotherBib and DOCUMENT_ID_3 to
      // anotherBib, and the expected keys below follow the same pairing.
      String DOCUMENT_ID_2 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, yetAnotherBib);
      String DOCUMENT_ID_3 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, anotherBib);

      String EXPECTED_APP_PRIMARY_KEY_1 = String.valueOf(bib.getBibID());
      String EXPECTED_APP_PRIMARY_KEY_2 = String.valueOf(yetAnotherBib.getBibID());
      String EXPECTED_APP_PRIMARY_KEY_3 = String.valueOf(anotherBib.getBibID());

      final String BOGUS_DOCUMENT_ID_1 = "asgag";
      final String BOGUS_DOCUMENT_ID_2 = "LJDgdgsk";

      // Add valid and bogus IDs out of order
      List<String> documentIDList = new ArrayList<String>();
      // The request order is ID_3, BOGUS_2, ID_1, ID_2, BOGUS_1, so valid and unknown IDs are
      // mixed and the valid ones are not in creation order. A service that stopped at the first
      // unknown ID, or that paired keys by position, would fail the checks below.
      documentIDList.add(DOCUMENT_ID_3);
      documentIDList.add(BOGUS_DOCUMENT_ID_2);
      documentIDList.add(DOCUMENT_ID_1);
      documentIDList.add(DOCUMENT_ID_2);
      documentIDList.add(BOGUS_DOCUMENT_ID_1);

      UDDocumentIDRequestVO_v4 documentIDRequest = new UDDocumentIDRequestVO_v4(documentIDList);

      UDDocumentIDResponseVO_v4 result =
          UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
              documentIDRequest, "VALID_TOKEN");

      assertNotNull("result", result);

      List<UDDocumentIDVO_v4> providerRecordList = result.getValidList();
      assertNotNull("providerRecordList", providerRecordList);
      assertEquals("number of provider records", 3, providerRecordList.size());

      List<String> exceptionList = result.getExceptionList();
      assertNotNull("exceptionList", exceptionList);
      assertEquals("number of exceptions", 2, exceptionList.size());

      // The labels #1 to #3 follow the order of the valid IDs in the request, not the suffixes of
      // the constant names.
      UDDocumentIDVO_v4 record = appPrimaryKeyRecordForDocumentID(result, DOCUMENT_ID_3);
      assertEquals("app primary key #1", EXPECTED_APP_PRIMARY_KEY_3, record.getAppPrimaryKey());
      assertEquals("document ID #1", DOCUMENT_ID_3, record.getDocumentID());

      record = appPrimaryKeyRecordForDocumentID(result, DOCUMENT_ID_1);
      assertEquals("app primary key #2", EXPECTED_APP_PRIMARY_KEY_1, record.getAppPrimaryKey());
      assertEquals("document ID #2", DOCUMENT_ID_1, record.getDocumentID());

      record = appPrimaryKeyRecordForDocumentID(result, DOCUMENT_ID_2);
      assertEquals("app primary key #3", EXPECTED_APP_PRIMARY_KEY_2, record.getAppPrimaryKey());
      assertEquals("document ID #3", DOCUMENT_ID_2, record.getDocumentID());

      validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_1);
      validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_2);
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Uses a bib with a copy, and takes the location ID from the helper rather than from
   * UniversalDiscoverySpecs. The same request is sent twice, with only the token changed.
   */
  public void testConvertDocumentIDsToAppPrimaryKeys_TokenHandling() throws Exception {

    try {
      setup.trackAdds();
      TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
      setup.add(bibWithCopy);

      String LOCATION_ID =
          UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(
              setup.getSite());

      UDDocumentIDRequestVO_v4 documentIDRequest =
          UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(),
              bibWithCopy);

      // Assert that we can get a provider record
      UDDocumentIDResponseVO_v4 result =
          UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
              documentIDRequest, "VALID_TOKEN");
      assertNotNull("result", result);
      List<String> exceptionsList = result.getExceptionList();
      assertNotNull("exceptions list", exceptionsList);
      assertEquals("number of exceptions", 0, result.getExceptionList().size());
      List<UDDocumentIDVO_v4> voList = result.getValidList();
      assertNotNull("voList", voList);
      assertEquals("number of items", 1, voList.size());
      UDDocumentIDVO_v4 vo = voList.get(0);
      assertEquals("app primary key", String.valueOf(bibWithCopy.getBibID()),
          vo.getAppPrimaryKey());

      // Change the token and assert it no longer works
      try {
        // Only the token differs from the call that succeeded above, and the expected code is
        // InvalidAASPToken.
        UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(LOCATION_ID,
            documentIDRequest, "INVALID_TOKEN");
        fail("expected invalid token to throw an exception");
      } catch (Exception ex) {
        UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
            UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
      }
    } finally {
      setup.removeAdds();
    }
  }

  public static void main(String args[]) {

    // Set before the runner starts so that it applies to the whole run; the flag's name points to
    // a check for test data left in the database after the tests.
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

    String[] testCaseName = { UniversalDiscoveryService4Test.class.getName() };
    // Logging is configured before the runner is given this class name and runs its tests.
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // A newly created TestSuite holds no test cases, so countTestCases() is 0 and this branch is
    // taken on every call, whether or not test_type is set.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService4Test.class);
    }

    // Wrapping the suite stores the setup in the static field that every test method reads, and
    // the wrapper, not the bare suite, is what the runner receives.
    setup = new UniversalDiscoveryServiceTestSetup(newSuite);

    return setup;
  }

}
