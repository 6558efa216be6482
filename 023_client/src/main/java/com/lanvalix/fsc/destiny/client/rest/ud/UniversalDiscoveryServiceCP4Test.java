package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDRequestVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDResponseVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDVO_v4;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Universal Discovery service tests specific to cp4 servers. Tests that imply a certain set of
 * UD data.
 */
public class UniversalDiscoveryServiceCP4Test extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";

	private static UniversalDiscoveryServiceTestSetup setup = null;
	
	public UniversalDiscoveryServiceCP4Test(String testName)
	{
		super(testName);
	}
	
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Given a response VO and a document ID, finds the matching record in the VO and returns it.
	 * @param documentIDResponseVO cannot be null
	 * @param documentID cannot be null
	 * @return the matching record; the test fails if none is found
	 */
	private UDDocumentIDVO_v4 appPrimaryKeyRecordForDocumentID(UDDocumentIDResponseVO_v4 documentIDResponseVO,
			String documentID)
		throws Exception
	{
		assertNotNull("documentIDResponseVO", documentIDResponseVO);
		assertNotNull("documentID", documentID);
		
		UDDocumentIDVO_v4 foundRecord = null;
		
		List<UDDocumentIDVO_v4> recordList = documentIDResponseVO.getValidList();
		// A null valid list counts as no match and fails at the assertion below.
		if ( recordList != null )
		{
			for ( UDDocumentIDVO_v4 record: recordList )
			{
				// First match wins; calling equals on documentID tolerates records whose ID is
				// null.
				if ( documentID.equals(record.getDocumentID()) )
				{
					foundRecord = record;
					break;
				}
			}
		}
		
		// Fails the test instead of returning null, so callers use the result without a null
		// check.
		assertNotNull("Could not find record for document ID: " + documentID, foundRecord);
		
		return foundRecord;
	}
	
	public void testConvertDocumentIDsToAppPrimaryKeys_HonorsLocation()
			throws Exception
		{
			try {
				// Paired with removeAdds in the finally block, so records added here are removed
				// even when an assertion fails.
				setup.trackAdds();

				// First create two members with consortium enabled
				TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
				TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
								
				// Use gateway and add both consortium members to generate connections
				setup.useConsortium();
				setup.add(member1);
				setup.add(member2);
				
				// This looks up the location specified by the REST call. That way I can test that
				// the REST API is honoring the location whether or not the default location is used
				setup.useConsortiumMember(member1);	
				
				// Resolved while member1 is current, then kept for the call made after switching
				// members.
				String MEMBER_1_LOCATION_ID = 
						UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
					
				TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
				
				setup.add(member1bib);
					
				// The expected app primary key is the bib ID as a string.
				String MEMBER_1_APP_PRIMARY_KEY = String.valueOf(member1bib.getBibID());
				String MEMBER_1_DOCUMENT_ID =
						UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);
		
				// Use member 2 and create its records
				setup.useConsortiumMember(member2);
					
				// Create an additional site for member 2
				TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
				
				setup.add(anotherMember2Site);
				
				String MEMBER_2_LOCATION_ID_1 = 
						UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
				String MEMBER_2_LOCATION_ID_2 =
						UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
				String TOKEN = "VALID_TOKEN";
					
				TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II"); // at Member 2, member Site
				
				setup.add(member2bib1);
					
				TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III"); // at Member 2, anotherMember2Site
				
				// Placed at the extra site so the two member 2 bibs live at different locations.
				setup.add(member2bib2, anotherMember2Site);
					
				String MEMBER_2_APP_PRIMARY_KEY_1 = String.valueOf(member2bib1.getBibID());
				String MEMBER_2_APP_PRIMARY_KEY_2 = String.valueOf(member2bib2.getBibID());
					
				String MEMBER_2_DOCUMENT_ID_1 =
						UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);
				String MEMBER_2_DOCUMENT_ID_2 =
						UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(),	member2bib2);
		
				
				setup.useConsortiumMember(member1);
				// The request is built while member1 is current, using that member's connection;
				// the REST call itself is then made from the consortium.
				UDDocumentIDRequestVO_v4 request =
						UniversalDiscoveryServiceTestHelper.documentIDRequestForBib(setup.getConnection(), member1bib);
			
				setup.useConsortium();
				
				// Convert member1's document ID at member1's location
				// result = 1 record
				UDDocumentIDResponseVO_v4 result =
					UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(MEMBER_1_LOCATION_ID,	request, TOKEN);
		
				setup.useConsortiumMember(member1);
														
				assertNotNull("result", result);
				List<UDDocumentIDVO_v4> primaryKeyVOList =	result.getValidList();
				List<String> exceptionList = result.getExceptionList();
				
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				// Exactly one record, since the request holds only member1bib; this also makes
				// get(0) below valid.
				assertEquals("number of primary key VOs",	1, primaryKeyVOList.size());
				
				UDDocumentIDVO_v4 vo = primaryKeyVOList.get(0); // the only record in the request
				assertEquals("app primary key", MEMBER_1_APP_PRIMARY_KEY, vo.getAppPrimaryKey());
				assertEquals("document ID", MEMBER_1_DOCUMENT_ID, vo.getDocumentID());
				
				assertEquals("number of exceptions", 0, exceptionList.size());
				
				setup.useConsortiumMember(member2);
				
				// Set up a request based on member2's two records at its two sites
				//
				// A bogus document ID is added to the request below.
		
				request = UniversalDiscoveryServiceTestHelper.documentIDRequestForBibs(setup.getConnection(), member2bib2, member2bib1);
		
				setup.useConsortium();
										
				// Add an invalid doc ID
				request.getDocumentList().add(1,	"bogus");
		
				// This should succeed with Member 2 MEMBER_2_LOCATION Id. The Invalid Doc ID will be returned
				// in the Exceptions list
				result = UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(MEMBER_2_LOCATION_ID_1,		request, TOKEN);
		
				setup.useConsortiumMember(member2);
				
				assertNotNull("result", result);
				primaryKeyVOList = result.getValidList();
				exceptionList = result.getExceptionList();
				
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				assertEquals("number of primary key VOs", 2,	primaryKeyVOList.size());
				
				// check record #1
				vo = appPrimaryKeyRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_1);
		
				assertEquals("app primary key #1", MEMBER_2_APP_PRIMARY_KEY_1, vo.getAppPrimaryKey());
				assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, vo.getDocumentID());
				
				// check record #2
				vo = appPrimaryKeyRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
		
				assertEquals("app primary key #2", MEMBER_2_APP_PRIMARY_KEY_2, vo.getAppPrimaryKey());
				assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, vo.getDocumentID());
				
				// The invalid ID comes back unchanged in the exception list, not in the valid
				// list.
				assertEquals("number of exceptions", 1, exceptionList.size());
				assertEquals("exception", "bogus", exceptionList.get(0));
									
				// Re-do the request, but use Member 2 MEMBER_2_LOCATION ID 2 
				// This also gets two valid and one invalid
		
				setup.useConsortium();
				
				// Same request, bogus ID included, sent to member 2's second location; both bibs
				// are expected either way, although member2bib2 was added only at that site.
				result = 
					UniversalDiscoveryServiceTestHelper.doConvertDocumentIDsToAppPrimaryKeys(
						MEMBER_2_LOCATION_ID_2,
						request, TOKEN);
		
				setup.useConsortiumMember(member2);
				
				assertNotNull("result", result);
				primaryKeyVOList = result.getValidList();
				exceptionList = result.getExceptionList();
				
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				assertEquals("number of primary key VOs", 2,
						primaryKeyVOList.size());
				
				// check record #1
				vo = appPrimaryKeyRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_1);
		
				assertEquals("app primary key #1", MEMBER_2_APP_PRIMARY_KEY_1, vo.getAppPrimaryKey());
				assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, vo.getDocumentID());
				
				// check record #2
				vo = appPrimaryKeyRecordForDocumentID(result, MEMBER_2_DOCUMENT_ID_2);
		
				assertEquals("app primary key #2", MEMBER_2_APP_PRIMARY_KEY_2, vo.getAppPrimaryKey());
				assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, vo.getDocumentID());
				
				assertEquals("number of exceptions", 1, exceptionList.size());
				assertEquals("exception", "bogus", exceptionList.get(0));
				
			} finally {
				// clean up the records added by this test
				setup.removeAdds();
			}
		}		

	public static void main(String[] args)
	{
		// Enables leftover-data detection for this run; the test removes what it adds through
		// removeAdds.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA",	"TRUE");
		String[] testCaseName = { UniversalDiscoveryServiceCP4Test.class.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite holds no cases, so this branch always runs and the suite
		// always comes from getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryServiceCP4Test.class);
		}

		// The static field is set here, before any test runs, so test methods can reach it; a test
		// run without this suite() finds setup null.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);

		return setup;
	}
}
