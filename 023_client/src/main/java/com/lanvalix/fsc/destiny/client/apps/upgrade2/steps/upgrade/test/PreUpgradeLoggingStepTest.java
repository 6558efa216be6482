/*
 * Checks the pre-upgrade logging step. doBibCopyCheck is run against a shared test database as
 * library, textbook, asset and media holdings are added, and its summary lines are compared with
 * exact totals. A second test checks that the step's environment dump looks like NAME=value
 * output. Fixtures go through the static setup built in suite(), with trackAdds before adding and
 * removeAdds in finally, so rows are undone even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PreUpgradeLoggingStep;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * This is the JUnit test case for the PreUpgradeLoggingStep class.
 * 
 */
public  final class PreUpgradeLoggingStepTest
extends DestinyTestCase {
   
   /**
    * The test_type this test belongs to.
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   /**
    * Whether this test can be run standalone through the main method.
    */
   public static final boolean RUNS_STANDALONE = true;

   /**
    * Assigned by suite(). It supplies the connection and fixture tracking and is null until
    * suite() runs.
    */
   public static BaseTestSetup setup = null;

   
   Logger logger = Logger.getLogger(getClass());
    
   
   public PreUpgradeLoggingStepTest(String testName) {
      super(testName);
   }
   
   
   @Override
   public void setUp() throws Exception {
      // Clear upgrade state left over from earlier tests
       UpgradeInfo.reset();
      super.setUp();
   }
   
   
   @Override
   public void tearDown() throws Exception {
      super.tearDown();
   }
   
   
   /**
    * Totals combine per-site holdings with one library copy, one textbook copy and one asset item
    * on the combo site. Library: 5 titles with 2+3+4+5+6 copies plus the combo title gives 6
    * titles and 21 copies. Textbook: 3 titles with 2+3+4 plus the combo gives 4 and 10. Assets: 2
    * with 5+6 items plus the combo gives 3 and 12. Media: 4 titles with 1+3+5+7 copies gives 16.
    */
   public void testDoBibCopyCheck() throws Exception {
      // create a std library site
      TestSiteLibrary siteLibrary = new TestSiteLibrary();
      TestSiteTextbook siteTextbook = new TestSiteTextbook();
      TestSiteAsset siteAsset = new TestSiteAsset();
      TestSiteMedia siteMedia = new TestSiteMedia();
      TestSite siteCombo = TestSite.createCombo_ALL();

      // fun things to count
      TestBibAndCopies[] libSiteCopies = TestBibAndCopies.createArray(5, new int[] { 2, 3, 4, 5, 6 });
      TestTextbookBibAndCopies[] textSiteCopies = TestTextbookBibAndCopies.createArray(3, new int[] { 2, 3, 4 });
      TestAssetAndItems[] assetSiteItems = TestAssetAndItems.createArray(2, new int[] { 5, 6 });
      
      TestBibAndCopies[] mediaSiteCopies = TestBibAndCopies.createArray(4, new int[] { 1, 3, 5, 7 });
      
      TestBibAndCopy comboSiteLibCopy = new TestBibAndCopy(); 
      TestTextbookBibAndCopy comboSiteTextCopy = new TestTextbookBibAndCopy();
      TestAssetAndItem comboSiteAssetCopy = new TestAssetAndItem();
      
      Connection conn = null;
      try {
         setup.trackAdds();

         conn = setup.getConnection();
         
         TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(false);
         setup.add(tcd);

         // Add sites, but no copies. Shouldn't find anything
         
         siteLibrary.setCustomerNumber("1858223");
         
         setup.add(siteLibrary);
         setup.add(siteTextbook);
         setup.add(siteAsset);
         setup.add(siteMedia);
         setup.add(siteCombo);
          
         // With sites but no holdings the check returns an empty list, so a section appears only
         // once it has something to count.
         List bibList = PreUpgradeLoggingStep.doBibCopyCheck(conn);
         assertEquals("Should not have found any titles or copies", 0, bibList.size());
         
         setup.add(libSiteCopies, siteLibrary);
         setup.add((ITestWrapper[]) textSiteCopies, siteTextbook);
         setup.add(comboSiteLibCopy, siteCombo);
         setup.add(comboSiteTextCopy, siteCombo);
         setup.add(comboSiteAssetCopy, siteCombo);
         setup.add((ITestWrapper[]) assetSiteItems, siteAsset);

         // Add lanvalix ebook to make sure it is excluded from count.
         TestLegacyLanvalixEBook eBook = TestLegacyLanvalixEBook.createLanvalixEBook("11").andAdd856WithDestinyCustomerNumber(siteLibrary, "1",
               new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()});
         // The ebook and its copy go on the library site but must leave the library totals at 6
         // titles and 21 copies.
         setup.add(eBook, siteLibrary);

         // E-textbooks are excluded from the count too.
         TestTextbookBibAndCopy eTextbook = TestTextbookBibAndCopy.createETextbook();
         setup.add(eTextbook, siteTextbook);
         
         bibList = PreUpgradeLoggingStep.doBibCopyCheck(conn);         
         // Media holdings are still absent, so only three sections come back, in library,
         // textbook, asset order.
         assertEquals("Missing section in list", 3, bibList.size());
         assertEquals("Error in library section", "Total number of library titles 6, copies 21", bibList.get(0));
         assertEquals("Error in textbook section", "Total number of textbook titles 4, copies 10", bibList.get(1));
         assertEquals("Error in asset section", "Total number of assets 3, items 12", bibList.get(2));
         
         setup.add(mediaSiteCopies, siteMedia);

         bibList = PreUpgradeLoggingStep.doBibCopyCheck(conn);
         assertEquals("Missing section in list", 4, bibList.size());
         // Adding the media copies appends a fourth line after the other three.
         assertEquals("Error in media section",  "Total number of media titles 4, copies 16", bibList.get(3));
         
      } 
      finally {
         // Undoes all sites, holdings, the ebook and the district change even if an assertion
         // fails.
         setup.removeAdds();
      }      
      
   }
   
   
   public void testGetSetCommandResults()
   throws Exception {
      // Since we're going to assume we're in a bash shell we should
      // see some sort of env variable that starts with a letter in 
      // standard format.
      PreUpgradeLoggingStep step = new PreUpgradeLoggingStep();
      String result = step.TESTONLY_getSetCommandResults();
      
      // DOTALL allows the . to match all characters including newlines
      Matcher m = Pattern.compile("[a-z0-9_]+=.*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(result);
      
      // matches() requires the whole output to fit, so it must begin with a name of letters,
      // digits or underscores followed by "=". For example, "HOME=/root" followed by more lines
      // matches, because .* with DOTALL spans the rest.
      assertTrue("Couldn't find any env variables set in output:" + result, m.matches());
   }
   
   
   public void testDoBibCopyCheck_ExcludesLanvalixShelfBib() throws Exception {
      try {
         setup.trackAdds();
         // FIXME: add test
         assertTrue("CB - Add ShelfBib into queries in PreUpgradeLoggingStep and uncomment this test for 11.0", true);
      } 
      finally {
         setup.removeAdds();
      }      
      
   }


   /**
    * This brings up the unit test tool when running the test as an application.
    */
   public static void main(final String[] args) {
      // Logging is configured before the runner starts, and the runner receives this class name as
      // its only argument.
      DestinyConfigurator.configure();
      String[] testCaseName = {PreUpgradeLoggingStepTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }
   
   
   /**
    * A new TestSuite holds no tests, so countTestCases() < 1 is true and the suite is always built
    * by getSpecificTestMethods. The BaseTestSetup wrapper stored in setup gives the tests their
    * connection and fixture helpers.
    */
   public static Test suite() {

      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();
      if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
         newSuite = DestinyTestCase.getSpecificTestMethods(PreUpgradeLoggingStepTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
