/*
 * Checks that OneSearchQueryData turns an advanced search form into OneSearch request parameters.
 * The test fills an AdvancedSearchQueryData with three terms, their search types, two operators
 * and three database names. It then calls buildParams and asserts the escaped terms, field names,
 * operators and database list of the result.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchProcessParams;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OneSearchQueryDataTest extends DestinyTestCase
{
    public static final String  TEST_ALL_TEST_TYPE = "UNIT";


    public OneSearchQueryDataTest(String Name_)
    {
        super(Name_);
    }


	public void setUp() throws Exception
	{
		super.setUp();
	}


	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	
	public void testReadFromAdvancedSearchQueryData() throws Exception
	{
		AdvancedSearchQueryData data = new AdvancedSearchQueryData();
		List databases = new ArrayList();
		
		databases.add("wf_fred");
		databases.add("wf_barney");
		databases.add("wf_george");
		data.search1 = "author";
		data.searchType1 = 2;
		data.andOrNot1 = 0;
		data.search2 = "series";
		data.searchType2 = 1;
		data.andOrNot2 = 2;
		data.search3 = "fr ed";
		data.searchType3 = 0;
		data.selectedOneSearchDatabases = databases;
		// The expected mapping: searchType 2, 1 and 0 give wf_author, wf_title and wf_keyword.
		// andOrNot1 of 0 sets operator2 to AND, and andOrNot2 of 2 sets operator3 to NOT. The
		// space in "fr ed" is escaped as +.
		OneSearchQueryData osqd = new OneSearchQueryData(data,"8888888","staff",new Long(100));
		OneSearchSearchProcessParams osspp = osqd.buildParams();
		
		assertEquals("author",osspp.getEscapedTerm1());
		assertEquals("series",osspp.getEscapedTerm2());
		assertEquals("fr+ed",osspp.getEscapedTerm3());
		
		assertEquals("wf_author",osspp.getField1());
		assertEquals("wf_title",osspp.getField2());
		assertEquals("wf_keyword",osspp.getField3());
		
		assertEquals("AND",osspp.getOperator2());
		assertEquals("NOT",osspp.getOperator3());
		
		assertNotNull(osspp.getCheckedDatabases());
		
		List checked = osspp.getCheckedDatabases();
		
		// Database names are expected unchanged and in insertion order.
		assertEquals(3,checked.size());
		assertEquals("wf_fred",checked.get(0));
		assertEquals("wf_barney",checked.get(1));
		assertEquals("wf_george",checked.get(2));
		
	}

    public static void main(String[] args)
    {
		DestinyConfigurator.configure();
		String[] testCaseName = {OneSearchQueryDataTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
    }

    //  Test Entrance
    public static Test suite() 
    {
		// newSuite is created empty, so countTestCases() is always below 1. The suite therefore
		// always comes from getSpecificTestMethods, whether or not test_type is set.
		String			testType = System.getProperty("test_type");
	       TestSuite 		newSuite = new TestSuite();

		if (testType != null || (newSuite == null || newSuite.countTestCases() < 1))
		{ newSuite = getSpecificTestMethods(OneSearchQueryDataTest.class); }
		
		
		return newSuite ;
    }

}
