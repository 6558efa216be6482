/*
 * Checks how LogEntryObject turns its NDC, URL and URL parameters into a grouping key, and how it
 * pulls the site ID, user ID, ID, context name and IP address. In every getter test, values
 * written only into the URL parameters come back null, while the same values in the NDC are found.
 * So each getter reads the NDC string, which holds a parenthesised list of space-separated tokens:
 * a leading address, then name:value pairs. The key tests show that the NDC is normalised before
 * it is joined to the URL, and that the category value changes nothing in the cases shown.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Class to test the Log Parser class LogEntryObject
 */
public final class LogEntryObjectTest extends DestinyTestCase {

    /**
     * Unit test indicator
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Simple constructor, calls DestinyTestCase Constructor
     *
     * @param testName test name
     */
    public LogEntryObjectTest(final String testName) {
        super(testName);
    } // LogEntryObjectTest


    /**
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }


    /*
    *
    * Test Cases start here
    */

    /**
     * Test method
     * {@link LogEntryObject#buildKey()} for the initialrequest category
     *
     * @throws Exception
     */
    public void testBuildKey_initialRequest() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setCategory("initialrequest");
        object.setUrl("/main.do");
        object.setUrlParams("tm=Catalog&l2m=Basic+Search&site=1030");
        object.setNdc("(203.0.113.81 ID:984 siteID:1030)");
        // The key is the NDC, the URL and the parameters joined with no separator. Here that gives
        // "(…siteID:1030)" + "/main.do" + "tm=Catalog…".
        assertEquals("(203.0.113.81 ID:984 siteID:1030)/main.dotm=Catalog&l2m=Basic+Search&site=1030",
                object.buildKey());
    }

    /**
   * Test method {@link LogEntryObject#buildKey()} for the initialrequest
   * category with a user ID in the NDC
   *
   * @throws Exception
   */
  public void testBuildKey_initialRequest_withUserID() throws Exception
    {

      final LogEntryObject object = new LogEntryObject();
      object.setCategory("initialrequest");
      object.setUrl("/common/servlet/logout.do");
      object.setUrlParams("tm=");
      object.setNdc("(203.0.113.82 ID:2942 siteID:204 userID:142433)");
      // The userID token is removed from the NDC inside the key. Entries from different users with
      // the same address, ID and site therefore share a key.
      assertEquals("(203.0.113.82 ID:2942 siteID:204)/common/servlet/logout.dotm=",
          object.buildKey());
    }

    /**
     * Test method {@link LogEntryObject#buildKey()} for the request
     * category where the NDC is duplicated
     *
     * @throws Exception
     */
    public void testBuildKey_request_duplicatedNDC() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setCategory("request");
        object.setUrl("/main.do");
        object.setUrlParams("tm=Catalog&l2m=Basic+Search&site=1030");
        object.setNdc("(203.0.113.81 ID:984 siteID:1030 203.0.113.81 ID:984 siteID:1030)");
        // An NDC that repeats its whole token list collapses to a single copy in the key.
        assertEquals("(203.0.113.81 ID:984 siteID:1030)/main.dotm=Catalog&l2m=Basic+Search&site=1030",
                object.buildKey());
    }

    /**
     * Test method {@link LogEntryObject#buildKey()} for the request
     * category where the NDC is duplicated
     *
     * @throws Exception
     */
    public void testBuildKey_request_duplicatedNDC_withUserID() throws Exception
    {

      final LogEntryObject object = new LogEntryObject();
      object.setCategory("request");
      object
          .setNdc(
              "(203.0.113.82 ID:2942 siteID:204 userID:142433 203.0.113.82 ID:2942 siteID:204)");
      object.setUrl("/common/servlet/logout.do");
      object.setUrlParams("tm=");
      // For a duplicated NDC whose first copy carries a userID, the key keeps one copy without the
      // userID. The NDC is set before the URL here, which shows that the order of the setters does
      // not affect the result.
      assertEquals("(203.0.113.82 ID:2942 siteID:204)/common/servlet/logout.dotm=",
          object.buildKey());
    }

    /**
     * Test method {@link LogEntryObject#buildKey()}  for request category
     *
     * @throws Exception
     */
    public void testBuildKey_request() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setCategory("request");
        object.setUrl("/main.do");
        object.setUrlParams("tm=Catalog&l2m=Basic+Search&site=1030");
        object.setNdc("(203.0.113.81 ID:984 siteID:1030)");
        // The request category gives the same key as initialrequest for identical inputs.
        assertEquals("(203.0.113.81 ID:984 siteID:1030)/main.dotm=Catalog&l2m=Basic+Search&site=1030",
                object.buildKey());
    }


    /**
     * Test method {@link LogEntryObject#getSiteID()}
     *
     * @throws Exception
     */
    public void testGetSiteID() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setUrlParams("siteID=502");
        // siteID=502 in the URL parameters is ignored at the start, middle or end of the string,
        // so the site ID is only taken from the NDC.
        assertNull(object.getSiteID());

        object.setUrlParams("test=x&siteID=502");
        assertNull(object.getSiteID());

        object.setUrlParams("test=x&siteID=502&next=true");
        assertNull(object.getSiteID());

        object.setUrlParams(null);
        assertNull(object.getSiteID());

        object.setUrlParams("test=x");
        assertNull(object.getSiteID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055 userID:149121)");
        object.setUrlParams(null);
        // The siteID:1055 token is parsed to a Long, whether or not a userID token follows it.
        assertEquals(new Long(1055), object.getSiteID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055)");
        assertEquals(new Long(1055), object.getSiteID());

        object.setNdc("()");
        // An empty NDC and a literal "null" value both yield null rather than throwing.
        assertNull(object.getSiteID());

        object.setNdc("(siteID:null)");
        assertEquals(null, object.getSiteID());

    }


    /**
     * Test method {@link LogEntryObject#getUserID()}
     *
     * @throws Exception
     */
    public void testGetUserID() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setUrlParams("userID=502");
        // As with the site ID, a userID in the URL parameters is never read.
        assertNull(object.getUserID());

        object.setUrlParams("test=x&userID=502");
        assertNull(object.getUserID());

        object.setUrlParams("test=x&userID=502&next=true");
        assertNull(object.getUserID());

        object.setUrlParams(null);
        assertNull(object.getUserID());

        object.setUrlParams("test=x");
        assertNull(object.getUserID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055 userID:149121)");
        object.setUrlParams(null);
        // userID:149121 becomes Long 149121.
        assertEquals(new Long(149121), object.getUserID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055)");
        // No userID token gives null.
        assertEquals(null, object.getUserID());


        object.setNdc("()");
        assertNull(object.getUserID());

        object.setNdc("(userID:null)");
        assertEquals(null, object.getUserID());
    }

    /**
     * Test method {@link LogEntryObject#getID()}
     *
     * @throws Exception
     */
    public void testGetID() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setUrlParams("ID=502");
        assertNull(object.getID());

        object.setUrlParams("test=x&ID=502");
        assertNull(object.getID());

        object.setUrlParams("test=x&ID=502&next=true");
        assertNull(object.getID());

        object.setUrlParams(null);
        assertNull(object.getID());

        object.setUrlParams("test=x");
        assertNull(object.getID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055 userID:149121)");
        object.setUrlParams(null);
        // ID:51 becomes Long 51, even though it is followed by siteID and userID tokens.
        assertEquals(new Long(51), object.getID());

        object.setNdc("(203.0.113.83 userID:51 siteID:1055)");
        // userID:51 is not taken as ID:51, so the token name must match in full, not just as a
        // suffix.
        assertEquals(null, object.getID());


        object.setNdc("()");
        assertNull(object.getID());
    }


    /**
     * Test method {@link LogEntryObject#getContextName()}
     *
     * @throws Exception
     */
    public void testGetContextName() throws Exception {

        final LogEntryObject object = new LogEntryObject();
        object.setUrlParams("Context=502");
        assertNull(object.getContextName());

        object.setUrlParams("test=x&Context=502");
        assertNull(object.getContextName());

        object.setUrlParams("test=x&Context=502&next=true");
        assertNull(object.getContextName());

        object.setUrlParams(null);
        assertNull(object.getContextName());

        object.setUrlParams("test=x");
        assertNull(object.getContextName());

        object.setNdc("(203.0.113.83 Context:bubba ID:51 siteID:1055 userID:149121)");
        object.setUrlParams(null);
        // The context value is returned as a String, here "bubba".
        assertEquals("bubba", object.getContextName());

        object.setNdc("(203.0.113.83 Context:fred ID:51 siteID:1055)");
        assertEquals("fred", object.getContextName());


        object.setNdc("()");
        assertNull(object.getContextName());

        object.setNdc("(Context:null)");
        // Unlike the numeric getters, which return null for a "null" value, this getter returns
        // the four-character String "null".
        assertEquals("null", object.getContextName());

    }


    /**
     * Test method {@link LogEntryObject#getIPAddress()}
     *
     * @throws Exception
     */
    public void testGetIPAddress() throws Exception {

        final LogEntryObject object = new LogEntryObject();

        object.setUrlParams(null);
        // A new object with no NDC and null parameters gives a null site ID.
        assertNull(object.getSiteID());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055 userID:149121)");
        // The address is the first token after the opening parenthesis.
        assertEquals("203.0.113.83", object.getIPAddress());

        object.setNdc("(203.0.113.82 ID:2942 siteID:204 userID:142433 203.0.113.82 ID:2942 siteID:204)");
        // For a duplicated NDC, the address of the first copy is returned.
        assertEquals("203.0.113.82", object.getIPAddress());

        object.setNdc("(203.0.113.83 ID:51 siteID:1055)");
        assertEquals("203.0.113.83", object.getIPAddress());

        object.setNdc("(ID:51 siteID:1055)");
        // When the first token is a name:value pair rather than an address, the result is null.
        assertNull(object.getIPAddress());

        // NDC with a leading space cannot be parsed for IP address
        object.setNdc("( ID:51 siteID:1055)");
        assertNull(object.getIPAddress());

        // NDC with invalid IP address cannot be parsed for IP address
        object.setNdc("(555.555.555 ID:51 siteID:1055)");
        // A first token that is not a valid dotted address is not returned.
        assertNull(object.getIPAddress());

        object.setNdc("()");
        assertNull(object.getIPAddress());

        object.setNdc("(siteID:null)");
        // A single name:value token with no address also gives null.
        assertNull(object.getIPAddress());

    }

    /**
     * main method, allows test class to be invoked from the command line
     *
     * @param args command line arguments
     */
    public static void main(final String[] args) {

        // Called here with its full package name; this is the same DestinyConfigurator that is
        // imported.
        com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator.configure();
        final String[] testCaseName = {LogEntryObjectTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    } // main

    /**
     * Need to add the List to an empty test suite
     *
     * @return Test to be executed
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // As in the other suite methods, the new suite is empty, so this branch always runs and
        // the tests are always chosen by getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(LogEntryObjectTest.class);
        }

        return newSuite;
    } // suite
}
