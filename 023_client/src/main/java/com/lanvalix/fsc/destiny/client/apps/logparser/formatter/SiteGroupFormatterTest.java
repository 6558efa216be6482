package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks SiteGroupFormatter's per-site breakdown of actions, with a count and an average response
 * time for each.
 */
public final class SiteGroupFormatterTest extends DestinyTestCase
{
   //The name of the test group for which this test class should be run
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**	The carriage return line feed string */
   public static final String CRLF = "\r\n";

   /**
    * Constructor for the test class
    *
    * @param testName The name of the test
    */
   public SiteGroupFormatterTest(String testName)
   {
      super(testName);
   }

   /**
    * This method must be called before every test case.
    *
    * @exception Exception the test cannot be set up
    */
   public void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * This method must be called after every test case
    *
    * @exception Exception the test cannot be torn down
    */
   public void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * This method tests front to back operation of the SiteGroupFormatter
    * class
    *
    * @exception Exception the entries cannot be formatted
    */
   public void testFrontToBack() throws Exception
   {
      // NDC and URLs are parallel arrays: entry i takes NDC[i] and URLs[i].
      final String[] NDC = {"(127.0.0.1 ID:16414 siteID:100)","(127.0.0.1 ID:16414 siteID:100)","(127.0.0.1 ID:16414 siteID:100)","(127.0.0.2 ID:16414 siteID:122)","(203.0.113.1 ID:16414)"};
      final String[] URLs = {"/main.do","/presentcheckoutform.do","/main.do","/presentinventoryform.do","/main.do"};

      SiteGroupFormatter testObj = new SiteGroupFormatter(9999,false);
      // The size is fixed at 5, so NDC and URLs each need at least five elements. A shorter array
      // throws ArrayIndexOutOfBoundsException.
      LogEntryObject[] entries = new LogEntryObject[5];
      for(int i=0;i<entries.length;i++) {
         entries[i] = new LogEntryObject();
         entries[i].setNdc(NDC[i]);
         entries[i].setUrl(URLs[i]);
         // Every entry takes 100, so each average is 100 / 1000 = 0.100 seconds.
         entries[i].setMillis(new Integer(100));
         testObj.readEntry(entries[i]);
      }

      String result = testObj.getOutput();

      // Site 100 has /main.do twice and /presentcheckoutform.do once, for Total URLs 3. The entry
      // with no siteID is grouped under "No siteID", after the numbered sites. Action rows are
      // indented four spaces, and each site block ends with a blank line and its total.
      final String EXPECTED =
      	CRLF+
         "SiteID: 100"+CRLF+
         "    ACTION                                                                                COUNT   AVERAGE SECONDS"+CRLF+
         "    /main.do........................................................................          2   0.100"+CRLF+
         "    /presentcheckoutform.do.........................................................          1   0.100"+CRLF+
         CRLF+
         "                                                                          Total URLs          3"+CRLF+
         "SiteID: 122"+CRLF+
         "    ACTION                                                                                COUNT   AVERAGE SECONDS"+CRLF+
         "    /presentinventoryform.do........................................................          1   0.100"+CRLF+
         CRLF+
         "                                                                          Total URLs          1"+CRLF+
         "SiteID: No siteID"+CRLF+
         "    ACTION                                                                                COUNT   AVERAGE SECONDS"+CRLF+
         "    /main.do........................................................................          1   0.100"+CRLF+
         CRLF+
         "                                                                          Total URLs          1"+CRLF;
      assertEquals(EXPECTED,result);
   }

   /**
    * The main method which kicks off the Test Reflection
    *
    * @param args The array of command line arguments
    */
   public static void main(String[] args)
   {
      DestinyConfigurator.configure();
      String[] testCaseName =
      {
         SiteGroupFormatterTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The method which runs the reflection of the test class
    *
    * @return The Test Suite to run
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite ts = new TestSuite();
      // ts is empty, so countTestCases() is 0, and the suite always comes from
      // getSpecificTestMethods.
      if(testType != null || (ts == null || ts.countTestCases() < 1)) {
         ts = DestinyTestCase.getSpecificTestMethods(SiteGroupFormatterTest.class);
      }
      return ts;
   }
}
