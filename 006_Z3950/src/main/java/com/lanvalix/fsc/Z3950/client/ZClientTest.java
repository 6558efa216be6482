package com.lanvalix.fsc.Z3950.client;

import com.lanvalix.fsc.common.MiscHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ZClientTest extends TestCase {
	
	public final static String TEST_ALL_TEST_TYPE 		= "UNIT";
	
	/**
	 * These tests search a live server and depend on the records it currently holds.
	 */
	public final static String ZFORCE_HOST_FOR_DESTINY = "172.16.4.194";
	public final static String ZFORCE_DATABASE_FOR_DATABASE  = "main";		// hard-coded for Destiny.host right now
	public final static int ZFORCE_PORT_FOR_DESTINY 		 = 211;			// hard coded for Destiny.host


	/**
	 * Constructor for ZClientTest.
	 * @param name the test name
	 */
	public ZClientTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		
	}

	@Override
	public void tearDown() throws Exception {
		// The debug list is static, so it is cleared here to keep one test's entries out of the
		// next.
		ZClient.debugList_internal_testing_only = null;
		super.tearDown();
	}

	/**
	 * Tests a request that spans two pages
	 */
	public void testCacheingOnePage() throws Exception {
		ZClientDatabase[] dbList = null;

		ZClient.debugList_internal_testing_only = new ArrayList();  //force special debugging behavior in ZClient to test caching behavior
		ZClientDatabase db1 = new ZClientDatabase( "Destiny", ZFORCE_HOST_FOR_DESTINY, ZFORCE_PORT_FOR_DESTINY,ZFORCE_DATABASE_FOR_DATABASE );

		dbList= new ZClientDatabase[1];
		dbList[0] = db1;

		ZClientSearch client = new ZClientSearch(dbList);
		ZClientListener listener = new ZClientForTest( dbList.length );
		client.performSearch(ZClientSearch.SUBJECT, "presidents", listener, 12);
		
		// This ends only because setSearchComplete runs for each database even on failure. There
		// is no time limit.
		while (listener.isSearchComplete() == false) {
			MiscHelper.sleep(100);
		}
		
		//---------- Must match all results exactly.  Your records had better already no longer be deleted at the server!
		String[][] EXPECTED  = { {"1","10","1" }, {  "11","10","11" } };

		// The second field of the first entry must be at least 35.
		validateDebugResults( EXPECTED, ZClient.debugList_internal_testing_only, new Integer(35) );
	}
	
	/**
	 * Tests reasonable request
	 */
	public void testBasicCacheing() throws Exception {
		ZClientDatabase[] dbList = null;

		ZClient.debugList_internal_testing_only = new ArrayList();  //force special debugging behavior in ZClient to test caching behavior
		ZClientDatabase db1 = new ZClientDatabase( "Destiny", ZFORCE_HOST_FOR_DESTINY, ZFORCE_PORT_FOR_DESTINY,ZFORCE_DATABASE_FOR_DATABASE );

		dbList= new ZClientDatabase[1];
		dbList[0] = db1;

		ZClientSearch client = new ZClientSearch(dbList);
		ZClientListener listener = new ZClientForTest( dbList.length );
		client.performSearch(ZClientSearch.TITLE, "Frog guts", listener, 5);
		
		while (listener.isSearchComplete() == false) {
			MiscHelper.sleep(100);
		}
		
		//---------- Must match all results exactly.  Your records had better already no longer be deleted at the server!
		String[][] EXPECTED  = { {"1","10","1" } };

		validateDebugResults( EXPECTED, ZClient.debugList_internal_testing_only, new Integer(35) );
	}
	
	/**
	 * Tests reasonable request
	 */
	public void testBasicCacheingLessResultsThanRequested() throws Exception {
		ZClientDatabase[] dbList = null;

		ZClient.debugList_internal_testing_only = new ArrayList();  //force special debugging behavior in ZClient to test caching behavior
		ZClientDatabase db1 = new ZClientDatabase( "Destiny", ZFORCE_HOST_FOR_DESTINY, ZFORCE_PORT_FOR_DESTINY,ZFORCE_DATABASE_FOR_DATABASE );

		dbList= new ZClientDatabase[1];
		dbList[0] = db1;

		ZClientSearch client = new ZClientSearch(dbList);
		ZClientListener listener = new ZClientForTest( dbList.length );
		client.performSearch(ZClientSearch.TITLE, "Adams", listener, 1000);
		
		while (listener.isSearchComplete() == false) {
			MiscHelper.sleep(100);
		}
		
		//---------- Must match all results exactly.  Your records had better already no longer be deleted at the server!
		String[][] EXPECTED  = { {"1","5","1" } };

		validateDebugResults( EXPECTED, ZClient.debugList_internal_testing_only, new Integer(1) );
	}
	
	public void testCacheingMultiplePages() throws Exception {
		
		ZClientDatabase[] dbList = null;

		ZClient.debugList_internal_testing_only = new ArrayList();  //force special debugging behavior in ZClient to test caching behavior
		ZClientDatabase db1 = new ZClientDatabase( "Destiny", ZFORCE_HOST_FOR_DESTINY, ZFORCE_PORT_FOR_DESTINY,ZFORCE_DATABASE_FOR_DATABASE );

		dbList= new ZClientDatabase[1];
		dbList[0] = db1;

		ZClientSearch client = new ZClientSearch(dbList);
		ZClientListener listener = new ZClientForTest( dbList.length );
		client.performSearch(ZClientSearch.TITLE, "Frog guts", listener, 25);
		
		while (listener.isSearchComplete() == false) {
			MiscHelper.sleep(100);
		}
		
		//---------- Must match all results exactly.  Your records had better already no longer be deleted at the server!
		String[][] EXPECTED  = { {"1","10","1" }, {  "11","10","11" },  {  "21","10","21" } };

		validateDebugResults( EXPECTED, ZClient.debugList_internal_testing_only, new Integer(35) );
	}

	public void testSearchRequestingMoreResultsReturnsEntireList() throws Exception {
		
		ZClientDatabase[] dbList = null;

		ZClient.debugList_internal_testing_only = new ArrayList();  //force special debugging behavior in ZClient to test caching behavior
		ZClientDatabase db1 = new ZClientDatabase( "Destiny", ZFORCE_HOST_FOR_DESTINY, ZFORCE_PORT_FOR_DESTINY,ZFORCE_DATABASE_FOR_DATABASE );

		dbList= new ZClientDatabase[1];
		dbList[0] = db1;

		ZClientSearch client = new ZClientSearch(dbList);
		ZClientListener listener = new ZClientForTest( dbList.length );
		client.performSearch(ZClientSearch.TITLE, "Zippy Trippy Story", listener, 20);
		
		while (listener.isSearchComplete() == false) {
			MiscHelper.sleep(100);
		}
		
		ArrayList list = ((ZClientForTest)listener).getRecs();
		// Only 14 records match, so asking for 20 must return exactly those 14.
		assertEquals( "Wrong number of records", 14, list.size() );
	
	}

	/*****************************************
	 * Setup methods for Configuring Tests
	 *****************************************/
	
	/** Runs only the listed test unless a test type is set. */
	 public static Test suite()
	 {
		 String testType	= System.getProperty("test_type");
		 
		 TestSuite newSuite = new TestSuite();
		 // Only this test runs by default.
		 newSuite.addTest(new ZClientTest("testCacheingMultiplePages"));
 
		 // Run the whole class if a test type is set or no tests were added.
		 if ((testType != null) || (newSuite.countTestCases() < 1)) {
			 newSuite = new TestSuite(ZClientTest.class);
		 }
		 
		 return newSuite;
	 }
	
	public static void main (String[] args) {
		String[] s= new String[] {"-noloading", ZClientTest.class.getName() };
		TestRunner.main( s );
	}


	/**
	 * Validates a list of ZClient debugging entries
	 * 
	 * @param expected -- String[i] { results in value "5" search position "1" number of records to retrieve to "6"
	 * @param results -- result from ZClient.debugList_internal_testing_only
	 * @param minSearchResults -- the minimum number of records that must be in any given search
	 *
	 */
	public void validateDebugResults( String[][] expected, List results, Integer minSearchResults ) {

		int count;
		String str;

		
		if ( minSearchResults != null ) {
			// Debug entries are checked only when a minimum is given.
			assertTrue("No results",  results!=null && results.size() > 0 );
			
			//validate that retrieved records >= min
			StringTokenizer stok = new StringTokenizer((String) results.get(0), ",");
			// skip over 1st field (rec idx)
			str = stok.nextToken();
			// The second comma-separated field holds the search's record count.
			str = stok.nextToken();
			// A field that cannot be parsed becomes -1 and fails the minimum check.
			count =  MiscHelper.toInt(str, -1);
			assertTrue( "Search returned too few records. Expected " + minSearchResults + " Got " + count, count >= minSearchResults.intValue() );
		}

		if ( expected != null ) {
			//check exactly.   String[i] { results in value "5" search position "1" number of records to retrieve to "6"
			assertEquals("Wrong number of results. Expected " + expected.length + " Got " + results.size(), expected.length, results.size() );
			for(int i=0;i<expected.length;i++) {
				String[] strings = expected[i];
				StringTokenizer stok = new StringTokenizer((String) results.get(i), ",");
				// skip over the first two fields
				str = stok.nextToken();
				str = stok.nextToken();
				str = stok.nextToken();
				assertEquals( "record to return",strings[0], str );
				str = stok.nextToken();
				assertEquals( "number of records to retrieve" , strings[1], str );
				str = stok.nextToken();
				assertEquals( "starting record number"  ,strings[2], str );
			}
		}
	}
	
}
