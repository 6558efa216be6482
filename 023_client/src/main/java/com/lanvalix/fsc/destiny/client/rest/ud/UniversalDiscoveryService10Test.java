/*
 * Exercises retrieveDocumentIdsAndTitleStatus of the universal discovery service through a test
 * helper. It first checks that a null or malformed location ID is rejected with InvalidParameter.
 * It then checks that a mix of bib IDs returns one status per ID: success, hidden from the user,
 * or title not found. Each test brackets its data with setup.trackAdds and setup.removeAdds in a
 * finally block, so records added through setup are removed even when an assertion fails. The
 * shared setup object is created only in suite(), so the tests need that method to have run first.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIdsAndTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UDTitleRetrievalStatus_v10;
import com.lanvalix.fsc.howk.provider.api.UDTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryService10Test extends BaseAnyDestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	
	/**
	 * Passed as the token argument to every helper call in this class.
	 */
	private final String TOKEN = "VALID_TOKEN";
	
	/**
	 * Assigned in suite(). Each test calls trackAdds, add and removeAdds on it, so running a test
	 * without suite() would hit a null reference.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;
	
	public UniversalDiscoveryService10Test(String testName)
	{
		super(testName);
	}
	
	@Override public void setUp() throws Exception
	{
		super.setUp();
		// The identity is registered after super.setUp, so every test starts with the same name,
		// version and language values.
		ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	}
	
	@Override public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	
	
	public void testretrieveDocumentIdsAndTitleStatus_MalformedLocationID() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			
			setup.add(patron);
			
			UDAppPrimaryKeyRequestVO_v3 bibIDs = new UDAppPrimaryKeyRequestVO_v3(); //bibid not important
			String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			
			try
			{
				// The location ID is null here. The helper must throw, and reaching fail means it
				// did not.
				UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(bibIDs,null,USER_GUID,TOKEN);
				fail("malformed locationID should have thrown an exception");
			}
			catch(Exception ex)
			{
				// Any Exception is caught, and the helper is left to check that it carries the
				// InvalidParameter code.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
			
			
			try
			{
				// The second case keeps the same user GUID but sends a malformed location ID
				// instead of null.
				String LOCATION_ID = UniversalDiscoverySpecs.malformedLocationID_TEST_ONLY();
				
				UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(bibIDs,LOCATION_ID,USER_GUID,TOKEN);
				fail("malformed userGuid should have thrown an exception");
			}
			catch(Exception ex)
			{
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	public void testDoRetrieveDocumentIdsAndTitleStatus_All_3_Status() throws Exception
	{
		// Declared outside the try block so that finally can remove the circ type. It stays null
		// if the test fails before addCircType runs.
		Long CIRC_TYPE_HIDDEN = null;
		
		try
		{
			setup.trackAdds();
			
			Long siteID = setup.getSiteID();
			
			
			TestPatron patron = TestPatron.getInstance();
			
			setup.add(patron,siteID);
			// The patron's role loses CAT_SHOW_HIDDEN_MATERIALS, so a copy with the hidden circ
			// type should come back as HIDDEN_FROM_USER rather than SUCCESS.
			setup.removePermission(patron.getRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS);
			
			// Only bib[0] receives this circ type below, which is why it is the bib expected to be
			// hidden.
			CIRC_TYPE_HIDDEN = TestCircType.addCircType(siteID, "hidden", true);
			
			TestBibAndCopy [] bib = TestBibAndCopy.createArray(2);
			
			bib[0].setCircTypeID(CIRC_TYPE_HIDDEN);
			
			setup.add(bib,siteID);
			
			String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteID);
			String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
			
			// Document IDs come back in the same order as the bibs, so index 0 belongs to the
			// hidden bib and index 1 to the visible one.
			List<String> DOCUMENT_IDS = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(setup.getConnection(),new TestBib [] { bib[0].getTestBib(), bib[1].getTestBib() });
			
			//a bibid expected not to be found
			Long bibIDNotFound = 1L;
			
			// Three keys are sent: the hidden bib, the visible bib and 1L. The result map is
			// therefore expected to hold exactly three entries, keyed by these same strings.
			List<String> bibids = Arrays.asList( new String [] { bib[0].getBibID().toString(), bib[1].getBibID().toString(), bibIDNotFound.toString() });
			
			UDAppPrimaryKeyRequestVO_v3 primaryKeys = new UDAppPrimaryKeyRequestVO_v3(bibids);
			
			UDDocumentIdsAndTitleStatusVO_v10 result = 
				UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(primaryKeys,LOCATION_ID,USER_GUID,TOKEN);
			
			assertNotNull("result",result);
			
			Map<String, UDTitleStatusVO_v10> resultMap = result.getResults();
			
			assertEquals("should have 3 records, one for each status",3,resultMap.size());
			
			String bibIDKey_hidden = bib[0].getBibID().toString();
			String bibIDKey_success = bib[1].getBibID().toString();
			String bibIDKey_notFound = bibIDNotFound.toString();
			
			assertTrue("bibID hidden string",resultMap.containsKey(bibIDKey_hidden));
			assertTrue("bibID success string",resultMap.containsKey(bibIDKey_success));
			assertTrue("bibID not found string",resultMap.containsKey(bibIDKey_notFound));
			
			UDTitleStatusVO_v10 udts = resultMap.get(bibIDKey_success);
			
			assertEquals("documentID",DOCUMENT_IDS.get(1),udts.getDocumentId());
			assertEquals("status",UDTitleRetrievalStatus_v10.SUCCESS,udts.getStatus());
			
			udts = resultMap.get(bibIDKey_hidden);
			
			assertEquals("documentID",DOCUMENT_IDS.get(0),udts.getDocumentId());
			assertEquals("status",UDTitleRetrievalStatus_v10.HIDDEN_FROM_USER,udts.getStatus());
			
			udts = resultMap.get(bibIDKey_notFound);
			// A title that was not found has no document ID, only the TITLE_NOT_FOUND status.
			assertNull("documentID should be null, doesn't exist",udts.getDocumentId());
			assertEquals("status",UDTitleRetrievalStatus_v10.TITLE_NOT_FOUND,udts.getStatus());
		}
		finally
		{
			setup.removeAdds();
			// This runs after removeAdds, so the copy that uses this circ type is already gone
			// when the type itself is removed.
			TestCircType.removeCircType(CIRC_TYPE_HIDDEN);
		}
	}
	
	
	
	public static void main(String[] args)
	{
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = {UniversalDiscoveryService10Test.class.getName()};
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * When running from JUnit, you can just choose this method to run instead of
	 * main().
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		// A new TestSuite counts zero tests, so this branch is taken every time.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService10Test.class);
		}
		
		// The wrapper is stored in the static field that the test methods use for adding and
		// removing data.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}
}
