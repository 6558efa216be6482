/*
 * Unit tests for FIAParameters, which takes four strings (keyword text, offset within the result
 * set, number of results and a comma-separated extra string) and exposes typed getters plus a
 * query-string toString. The tests expect null, empty or unparseable input to fall back to the
 * class's DEFAULT_ constants. They expect the keyword to be URL-decoded on the way in and
 * URL-encoded on the way out. Site ID and site type ID come from the extra string only when it
 * holds two numeric parts. Each test builds fresh instances, so no state carries between cases.
 */
package com.lanvalix.fsc.destiny.client.cataloging.data;

import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class FIAParametersTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
  public FIAParametersTest(String Name_)
	{
		super(Name_);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}	
	
	public void testFIAParameters() throws Exception
	{ 
    // With null for every argument the keyword stays null, and each numeric getter must return its
    // DEFAULT_ constant instead of parsing anything.
    FIAParameters params = new FIAParameters(null, null, null, null);
    assertNull("KeywordText", params.getKeywordText());
    assertEquals("offset", FIAParameters.DEFAULT_OFFSET_WITHIN_RESULT, params.getOffsetWithinResultSet());
    assertEquals("results", FIAParameters.DEFAULT_NUMBER_OF_RESULTS, params.getNumberOfResults());
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());
    
    // Empty strings behave like null: an empty keyword comes back as null, not "", and empty
    // numbers fall back to the defaults.
    params = new FIAParameters("", "", "", "");
    assertNull("KeywordText", params.getKeywordText());
    assertEquals("offset", FIAParameters.DEFAULT_OFFSET_WITHIN_RESULT, params.getOffsetWithinResultSet());
    assertEquals("results", FIAParameters.DEFAULT_NUMBER_OF_RESULTS, params.getNumberOfResults());
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    // Non-numeric offset and count ("a", "b") must not throw; they fall back to the defaults while
    // the keyword is still kept.
    params = new FIAParameters("test", "a", "b", null);
    assertEquals("KeywordText", "test", params.getKeywordText());
    assertEquals("offset", FIAParameters.DEFAULT_OFFSET_WITHIN_RESULT, params.getOffsetWithinResultSet());
    assertEquals("results", FIAParameters.DEFAULT_NUMBER_OF_RESULTS, params.getNumberOfResults());
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    // Numeric strings are parsed, so "1" and "99" come back as number objects whose intValue() is
    // 1 and 99.
    params = new FIAParameters("test", "1", "99", null);
    assertEquals("KeywordText", "test", params.getKeywordText());
    assertEquals("offset", 1, params.getOffsetWithinResultSet().intValue());
    assertEquals("results", 99, params.getNumberOfResults().intValue());
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    // The input mixes '+', "%20" and raw spaces; the expected value is whatever
    // URLHelper.decodeURL returns, so this checks that the constructor applies that same decoding
    // rather than a fixed decoded text.
    String theString = "This+is%20a%20test+with+a+long+string%20with spaces in%20it";
    String decoded = URLHelper.decodeURL(theString);
    params = new FIAParameters(theString, "1", "99", null);
    assertEquals("KeywordText", decoded, params.getKeywordText());
    assertEquals("offset", 1, params.getOffsetWithinResultSet().intValue());
    assertEquals("results", 99, params.getNumberOfResults().intValue());
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());
	}

  public void testFIAParametersWithExtraParameters() throws Exception
  {
    // The extra string is read as "siteID,siteTypeID", so "1,25" yields siteID 1 and siteTypeID 25
    // as Long values.
    FIAParameters params = new FIAParameters(null, null, null, "1,25");
    assertEquals("siteID", new Long(1), params.getSiteID());
    assertEquals("siteTypeID", new Long(25), params.getSiteTypeID());

    // Each malformed case below must leave both IDs at their defaults together. In "100,bbb" the
    // first part parses but the second does not, and the valid site ID is still not kept on its
    // own.
    params = new FIAParameters(null, null, null, "525");
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    params = new FIAParameters(null, null, null, "aa,bbb");
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    params = new FIAParameters(null, null, null, "100,bbb");
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    // Spaces around the numbers and the comma are tolerated, giving the same 1 and 25 as "1,25".
    params = new FIAParameters(null, null, null, "1  ,  25");
    assertEquals("siteID", new Long(1), params.getSiteID());
    assertEquals("siteTypeID", new Long(25), params.getSiteTypeID());

    // Three parts are rejected even though the first two are valid numbers.
    params = new FIAParameters(null, null, null, "1,25,100");
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());

    params = new FIAParameters(null, null, null, ",");
    assertEquals("siteID", FIAParameters.DEFAULT_SITE_ID, params.getSiteID());
    assertEquals("siteTypeID", FIAParameters.DEFAULT_SITE_TYPE_ID, params.getSiteTypeID());
  }

	public void testToString() throws Exception
	{ 
    // A null or empty keyword is written as nothing after "keywordText=", and extraParams is
    // rebuilt from the default IDs, so it appears even when no extra string was given.
    String emptyResult = "keywordText" + "=" + "" + "&" +
                         "offsetWithinResults" + "=" + FIAParameters.DEFAULT_OFFSET_WITHIN_RESULT + "&" +
                         "numberOfResults" + "=" + FIAParameters.DEFAULT_NUMBER_OF_RESULTS + "&" +
                         "extraParams" + "=" + FIAParameters.DEFAULT_SITE_ID + "," + FIAParameters.DEFAULT_SITE_TYPE_ID;
    FIAParameters params = new FIAParameters(null, null, null, null);
    assertEquals(emptyResult, params.toString());
    
    params = new FIAParameters("", "", "", "");
    assertEquals(emptyResult, params.toString());

    params = new FIAParameters("test", "1", "99", null);
    String OkResult = "keywordText" + "=" + "test" + "&" +
                      "offsetWithinResults" + "=" + "1" + "&" +
                      "numberOfResults" + "=" + "99" + "&" +
                      "extraParams" + "=" + FIAParameters.DEFAULT_SITE_ID + "," + FIAParameters.DEFAULT_SITE_TYPE_ID;
    assertEquals(OkResult, params.toString());

    String theString = "Dogs and Cat*";
    // toString is expected to encode the keyword with URLHelper.encodeURL, the reverse of the
    // decoding the constructor applies.
    String encoded = URLHelper.encodeURL(theString);
    params = new FIAParameters(theString, "1", "99", null);
    OkResult = "keywordText" + "=" + encoded + "&" +
                      "offsetWithinResults" + "=" + "1" + "&" +
                      "numberOfResults" + "=" + "99" + "&" +
                      "extraParams" + "=" + FIAParameters.DEFAULT_SITE_ID + "," + FIAParameters.DEFAULT_SITE_TYPE_ID;
    assertEquals(OkResult, params.toString());

    params = new FIAParameters("whatever", "1", "99", "1,25");
    OkResult = "keywordText" + "=" + "whatever" + "&" +
                      "offsetWithinResults" + "=" + "1" + "&" +
                      "numberOfResults" + "=" + "99" + "&" +
                      "extraParams" + "=" + "1,25";
    assertEquals(OkResult, params.toString());

    // toString writes the parsed IDs rather than echoing the input, so "  1  ,  25  " renders as
    // "1,25".
    params = new FIAParameters("whatever", "1", "99", "  1  ,  25  ");
    OkResult = "keywordText" + "=" + "whatever" + "&" +
                      "offsetWithinResults" + "=" + "1" + "&" +
                      "numberOfResults" + "=" + "99" + "&" +
                      "extraParams" + "=" + "1,25";
    assertEquals(OkResult, params.toString());
	}	

  public static void main(String[] args)
	{
		String[] testCaseName = new String[] {FIAParametersTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() 
	{
		String testType = System.getProperty("test_type");
				
		TestSuite newSuite = new TestSuite();

		// A newly created TestSuite holds no tests, so countTestCases() is 0 and this branch runs
		// whether or not test_type is set; the returned suite is the one getSpecificTestMethods
		// builds for this class.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = getSpecificTestMethods(FIAParametersTest.class);
		}

		return newSuite;
	}
	
}
