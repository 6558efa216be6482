/*
 * Drives the back-office web UI over HTTP with an HttpUnit conversation to check the notes printed
 * on the Collection Statistics Summary pages. Each test logs in as the site administrator of the
 * site held by the shared setup, follows report links by their IDs, and searches the page text for
 * a fixed note. The second test also submits the form's viewDetails button before searching. The
 * static setup is created in suite(), so both tests rely on suite() having run before them.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.backoffice.PatronTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CollectionStatsFormHttpTest extends DestinyTestCase {
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   public static final String TEST_MODE = "DISTRICT";
   
   /**
    * Assigned only in suite(); the tests read the site ID from it, so it is null until the suite
    * is built.
    */
   private static PatronTestSetup setup;
      
   public CollectionStatsFormHttpTest(String name) {
      super(name);
   }
   
   public void testFooterMessageCirc() throws Exception{
	   WebConversation wc = new WebConversation();
       WebResponse response = null;       
       
       // Login
       response = HttpTestUtil.login(wc, setup.getSiteID(), PatronTestSetup.getSiteAdmin(setup.getSiteID()));
       
       response = HttpTestUtil.followLinkWithID(response, "TopLevelReports");       
       // The Library Reports link is followed only when the reports page shows it, so the
       // navigation works whether or not that intermediate page is present.
       if(response.getLinkWithID("Library Reports") != null){
    	   response = HttpTestUtil.followLinkWithID(response, "Library Reports");
       }
       response = HttpTestUtil.followLinkWithID(response, "CollectionStatisticsSummary");
       
       String msg = "NOTE: The Collection Statistics Summary Report includes statistics for both current copies and copies that have been deleted.";
       
       assertTrue("Response does not contain: \r\n" + msg, StringHelper.contains(response.getText(), msg));
   }
   
   public void testFooterMessageCopyDetail() throws Exception{
	   WebConversation wc = new WebConversation();
       WebResponse response = null;
         
       // Login
       response = HttpTestUtil.login(wc, setup.getSiteID(), PatronTestSetup.getSiteAdmin(setup.getSiteID()));
       
       response = HttpTestUtil.followLinkWithID(response, "TopLevelReports");       
       if(response.getLinkWithID("Library Reports") != null){
    	   response = HttpTestUtil.followLinkWithID(response, "Library Reports");
       }
       
       response = HttpTestUtil.followLinkWithID(response, "CollectionStatisticsSummary");
       // Submitting the viewDetails button moves from the summary page to the copy detail page,
       // whose note differs from the summary's.
       response = HttpTestUtil.hitButton(response, "backoffice_servlet_CollectionStatsForm",
    		   "viewDetails");
       
       String msg = "NOTE: Copy Details does not include statistics for copies that have been deleted.";
       
       assertTrue("Response does not contain: \r\n" + msg, StringHelper.contains(response.getText(), msg));
   }
   
   public static void main(String[] args) {
      DestinyConfigurator.configure();
      
      String[] testCaseName = {CollectionStatsFormHttpTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }
   
   public static Test suite() {
      String testType = System.getProperty("test_type");
      // Fall back to the class's specific test methods when a test type is set
      // or the suite is empty.
      TestSuite newSuite = new TestSuite();
      newSuite.addTest(new CollectionStatsFormHttpTest("testFooterMessageCirc"));
      // Here the suite already holds testFooterMessageCirc, so its count is 1 and the fallback
      // runs only when the test_type property is set; without that property,
      // testFooterMessageCopyDetail is left out of the run.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(CollectionStatsFormHttpTest.class);
      }
      // Wrapping the suite stores the setup in the static field that the tests use for login.
      setup = new PatronTestSetup(newSuite);
      return setup;
   } 
}
