/*
 * Exercises the static checks of PostUpgradeLoggingStep against a shared test database. Each test
 * registers a Database with UpgradeInfo, adds fixture rows through the shared BaseTestSetup, runs
 * one check, and compares the returned message list or written file with exact expected text. The
 * language test and the shelf discovery test wrap their fixtures in trackAdds and removeAdds, so
 * added rows are undone even when an assertion fails. The platter tests feed the check a
 * properties file built as a temp file instead of database rows. setup is filled by suite(), so
 * the tests get their connection only when run through that suite wrapper.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.CommonHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostUpgradeLoggingStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationDistrictElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationShelfElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationSiteElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationXMLParser;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the JUnit test case for the PostUpgradeLoggingStep class.
 *
 */
public final class PostUpgradeLoggingStepTest
extends BaseAnyDestinyTestCase {

   /**
    * The test_type this test belongs to.
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Whether this test can be run standalone through the main method.
    */
   public static final boolean RUNS_STANDALONE = true;

   /**
    * Assigned in suite(). It supplies the database connection, site IDs and names, and the
    * add/track/remove bookkeeping used by the tests here, and it is null until suite() runs.
    */
   public static BaseTestSetup setup = null;


   public PostUpgradeLoggingStepTest(final String testName) {
      super(testName);
   }


   /**
    * UpgradeInfo is driven through static calls, so a Database added by an earlier test would
    * still be registered. Resetting before super.setUp() means each check sees only the Database
    * the current test adds.
    */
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
    * Grows the district one site at a time and reruns doLanguageCheck after each step, so each
    * assertion covers everything added so far: one English site, then one French and one Spanish
    * site, then a site allowing both with French as its default. French goes from 1 to 2 and picks
    * up one default, while Spanish goes from 1 to 2 with no defaults.
    */
   public void testProcessLanguageCheck() throws Exception {

      final TestSiteLibrary libSiteEnglish = new TestSiteLibrary();
      final TestSiteLibrary libSiteSpanish = new TestSiteLibrary();
      final TestSiteLibrary libSiteFrench = new TestSiteLibrary();
      final TestSiteLibrary libSiteFrenchAndSpanish = new TestSiteLibrary();

      try {
         // Manually committing these sites for the test
         setup.trackAdds();

         // The check reads through the Database registered in UpgradeInfo, so that Database is
         // given the setup connection to see the sites added here.
         final Database db = new Database();
         db.setConnection_TestingOnly(setup.getConnection());
         UpgradeInfo.addDatabase(db);

         // English by default
         setup.add(libSiteEnglish);

         // With only a default-language site there are no French or Spanish counts, and the check
         // returns one summary line instead of per-language lines.
         List messages = PostUpgradeLoggingStep.doLanguageCheck();
         assertEquals("Should not see English counts.", 1,
               messages.size());
         assertEquals("French and Spanish not used",
               messages.get(0));

         // One French site and one Spanish site
         libSiteFrench.setAllowFrench(true);
         libSiteSpanish.setAllowSpanish(true);

         setup.add(libSiteFrench);
         setup.add(libSiteSpanish);

         messages = PostUpgradeLoggingStep.doLanguageCheck();
         assertEquals("Should have French and  Spanish", 2, messages
               .size());
         assertEquals("District sites using French 1 (0 default)",
               messages.get(0));
         assertEquals("District sites using Spanish 1 (0 default)",
               messages.get(1));

         // Add a french and spanish site
         libSiteFrenchAndSpanish.setAllowFrench(true);
         libSiteFrenchAndSpanish.setAllowSpanish(true);
         libSiteFrenchAndSpanish.setDefaultLanguage(2);  // French default

         setup.add(libSiteFrenchAndSpanish);

         messages = PostUpgradeLoggingStep.doLanguageCheck();
         assertEquals("Should have French and Spanish", 2, messages
               .size());
         // The French-default site raises the French total to 2 and its default count to 1.
         // Spanish also reaches 2 but keeps 0 defaults because that site's default is French.
         assertEquals("District sites using French 2 (1 default)",
               messages.get(0));
         assertEquals("District sites using Spanish 2 (0 default)",
               messages.get(1));

      } finally {
         // Runs even when an assertion fails, so the language sites do not stay in the shared
         // database for later tests.
         setup.removeAdds();
      }

   }


   /**
    * Builds a properties file in which each watched key is set several times, commented out,
    * indented or given bad values. It then expects one message per key in a fixed order: request
    * count, pterodactyl, calc count, receive request. The two count keys end on an empty
    * assignment, so they are reported as unknown and ignored. The two special keys end on the
    * uncommented values 576 and 8271965, which are reported with the server license count ignored.
    */
   public void testPlatterCheck()
   throws Exception {
      File oldPropsFile = FileHelper.createTempFileFromString(
            "TEST=hi there\r\n" +
            "#BOGUS_PLATTER_REQUEST_COUNT=918\r\n" +
            "#LICENSE_PLATTER_REQUEST_COUNT=918\r\n" +
            // The last value wins; an empty one is reported as unknown
            "LICENSE_PLATTER_REQUEST_COUNT = 918\r\n" +
            "LICENSE_PLATTER_REQUEST_COUNT = Bogus value\r\n" +
            "LICENSE_PLATTER_REQUEST_COUNT=100\r\n" +
            "LICENSE_PLATTER_REQUEST_COUNT\r\n" +
            "LICENSE_PLATTER_REQUEST_COUNT=\r\n" +
            // Same for pterodactyl
            "#PTERODACTYL_PLATTER=4171971\r\n" +
            "PTERODACTYL_PLATTER = 4171971\r\n" +
            "PTERODACTYL_PLATTER = Bogus value\r\n" +
            "PTERODACTYL_PLATTER=100\r\n" +
            "PTERODACTYL_PLATTER\r\n" +
            "PTERODACTYL_PLATTER=\r\n" +
            // Special values that have not been commented
            "#LICENSE_PLATTER_CALC_COUNT=300\r\n" +
            " LICENSE_PLATTER_CALC_COUNT=300\r\n" +
            "LICENSE_PLATTER_CALC_COUNT=576\r\n" +
            "# LICENSE_PLATTER_CALC_COUNT=576\r\n" +
            // And this one (just in case)
            "#SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=300\r\n" +
            " SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=300\r\n" +
            "SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=8271965\r\n" +
            "# SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=8271965\r\n" +
            // Not props
            "lasjdlk llasdlj lkasdl\r\n" +
            "DB_IP=127.0.0.1"
            , "ISO_8859-1");

      // The database name becomes the prefix of each message, giving the "Smokie - Found ..." form
      // asserted below.
      Database db = new Database();
      db.setDbName("Smokie");
      db.setConnection_TestingOnly(setup.getConnection());
      // Parsing of comment lines, repeated keys and the stray free-text line is left to
      // CommonHelper.loadProperties; the check only sees the resulting Properties object.
      final Properties result = CommonHelper.loadProperties(oldPropsFile.getAbsolutePath());

      db.setConfigProperties(result);
      UpgradeInfo.addDatabase(db);

      List messages = PostUpgradeLoggingStep.doPlatterCheck();
      // TEST, DB_IP and the free-text line produce no messages, leaving exactly four.
      assertEquals(4, messages.size());

      assertEquals("Smokie - Found LICENSE_PLATTER_REQUEST_COUNT= "
               + "(unknown value, ignored)", messages.get(0));
      assertEquals("Smokie - Found PTERODACTYL_PLATTER= "
               + "(unknown value, ignored)", messages.get(1));
      assertEquals("Smokie - Found LICENSE_PLATTER_CALC_COUNT=576 "
               + "(special value, server license count ignored)",
               messages.get(2));
      assertEquals("Smokie - Found SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=8271965 "
               + "(special value, server license count ignored)",
               messages.get(3));

   }


   /**
    * A file with none of the four watched keys yields a single not-found line for the database
    * rather than an empty list.
    */
   public void testPlatterCheckNothingFound()
   throws Exception {
      File props = FileHelper
            .createTempFileFromString("TEST=hi there\r\n", "ISO_8859-1");

      Database db = new Database();
      db.setDbName("Smokie");
      db.setConnection_TestingOnly(setup.getConnection());
      final Properties result = CommonHelper.loadProperties(props.getAbsolutePath());

      db.setConfigProperties(result);
      UpgradeInfo.addDatabase(db);

      final List messages = PostUpgradeLoggingStep.doPlatterCheck();
      assertEquals(1, messages.size());

      assertEquals("Smokie - Platter check properties not found",
            messages.get(0));
   }


   /**
    * Test the LanvalixShelf Auto Discovery section written on upgrade.
    *
    * @throws Exception
    */
   public void testDiscoverAllLanvalixEbooks()
   throws Exception {

      // The setup's own site gets no shelf links and is expected first in the site list, with no
      // shelf elements.
      final Long siteID = setup.getSiteID();

      // Each bib below carries two 856 links, one with the site division and customer pair and one
      // with the district pair. The parsed XML is checked against these same constants, so they
      // must match the query parameters built into the URLs.
      final String DISTRICT_FLR_CUSTOMER_NUMBER = "4400771";
      final String SITE1_FLR_CUSTOMER_NUMBER    = "2100770";
      final String DISTRICT_FLR_DIVISION_ID     = "4";
      final String SITE1_FLR_DIVISION_ID        = "2";

      try {
         // Manually committing these sites for the test
         setup.trackAdds();

         // Setup upgrade info
         UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() +
               "/testPostUpgradeLoggingStep/");

         // Setup the fixture
         setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
         setup.add(new TestSystemProperty("SHOW_LANVALIX_SHELF_AUTO_DISCOVERY", "true"));

         final TestConfigSite tcs = TestConfigSite.getCurrentSite(siteID);
         tcs.setSiteName("Delta Site");
         setup.add(tcs);

         final TestSiteLibrary site1 = new TestSiteLibrary("Omega Site");
         setup.add(site1);

         // A textbook site and an asset site are also added. The assertions below read only the
         // first two site elements, which are expected to be the current site and the library
         // site.
         final TestSiteTextbook tbSite = new TestSiteTextbook();
         setup.add(tbSite);

         final TestSiteAsset assetSite = new TestSiteAsset();
         setup.add(assetSite);

         TestBib siteBib1 = new TestBib();
         // The '5' subfield ties this link to site1's ID, while the paired district link uses
         // SITE_ID_MY_DISTRICT. The assertions expect the site pair under site1's element and the
         // district pair under the district element.
         siteBib1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
               856,
               '4',
               ' ',
               new Subfield[] {
                  new Subfield('u', "http://www.follettebooks.com/shelf/servlet/Control/1?" +
                        "div=" + SITE1_FLR_DIVISION_ID + "&" +
                        "cust=" + SITE1_FLR_CUSTOMER_NUMBER + "&" +
                        "ktsID=28465"),
                  new Subfield('z', "Click to read this title"),
                  new Subfield('5', "Destiny(" + site1.getSiteID() + ")")
               }
         ));
         siteBib1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
               856,
               '4',
               ' ',
               new Subfield[] {
                  new Subfield('u', "http://www.follettebooks.com/shelf/servlet/Control/1?" +
                        "div=" + DISTRICT_FLR_DIVISION_ID + "&" +
                        "cust=" + DISTRICT_FLR_CUSTOMER_NUMBER + "&" +
                        "ktsID=28465"),
                  new Subfield('z', "Click to read this title"),
                  new Subfield('5', "Destiny(" + ConfigSiteSpecs.SITE_ID_MY_DISTRICT + ")")
               }
         ));
         setup.add(siteBib1);

         // The second bib repeats the same pair of links, with only the site link's ktsID
         // differing. As a result, the district pair and the site1 pair each end with an ebook
         // count of 2.
         TestBib siteBib2 = new TestBib();
         siteBib2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
               856,
               '4',
               ' ',
               new Subfield[] {
                  new Subfield('u', "http://www.follettebooks.com/shelf/servlet/Control/1?" +
                        "div=" + SITE1_FLR_DIVISION_ID + "&" +
                        "cust=" + SITE1_FLR_CUSTOMER_NUMBER + "&" +
                        "ktsID=28467"),
                  new Subfield('z', "Click to read this title"),
                  new Subfield('5', "Destiny(" + site1.getSiteID() + ")")
               }
         ));
         siteBib2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(
               856,
               '4',
               ' ',
               new Subfield[] {
                  new Subfield('u', "http://www.follettebooks.com/shelf/servlet/Control/1?" +
                        "div=" + DISTRICT_FLR_DIVISION_ID + "&" +
                        "cust=" + DISTRICT_FLR_CUSTOMER_NUMBER + "&" +
                        "ktsID=28465"),
                  new Subfield('z', "Click to read this title"),
                  new Subfield('5', "Destiny(" + ConfigSiteSpecs.SITE_ID_MY_DISTRICT + ")")
               }
         ));
         setup.add(siteBib2);

         // These flag the titles as lanvalix ebooks.
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = " + siteBib1.getBibID());
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = " + siteBib2.getBibID());

         // Okay now write this out
         PostUpgradeLoggingStep.doLogOutLanvalixShelfInformationForContext(UserContext.getMyDbName());

         // The path mirrors where the step writes: FSC Destiny path, then
         // LanvalixShelfDiscoveryXML, then the prefix plus database name and ".xml". The Destiny
         // path already ends in "/", so the joined path holds a doubled slash.
         final File xmlFile = new File(UpgradeInfo.getFscDestinyPath()
               + "/"
               + "LanvalixShelfDiscoveryXML"
               + "/"
               + PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + UserContext.getMyDbName()
               + ".xml");

         assertTrue("Should have the xml file.", xmlFile.exists());

         // Reading the written file back through the XML parser checks the saved structure rather
         // than any in-memory result of the step.
         final LanvalixShelfDiscoveryInformationXMLParser parser = LanvalixShelfDiscoveryInformationXMLParser.parse(xmlFile);

         // There should be only one district
         final Collection<LanvalixShelfDiscoveryInformationDistrictElement> districtElements = parser.getDistrictInformation_forTestOnly();
         assertEquals("Should only have one district.", 1, districtElements.size());

         final LanvalixShelfDiscoveryInformationDistrictElement element = districtElements.iterator().next();
         assertEquals("District name", setup.getDistrictName(), element.getDistrictName());
         // The district customer number is read through the connection, so it reflects the fixture
         // district rather than a constant.
         assertEquals("Customer number", setup.getDistrictCustomerNumber(setup.getConnection()), element.getFscCustomerNumber());
         assertEquals("SHould have one shelf element for the district", 1, element.getShelfElements().size());

         LanvalixShelfDiscoveryInformationShelfElement shelfElement = (LanvalixShelfDiscoveryInformationShelfElement) element.getShelfElements().get(0);
         assertEquals("District FLR Customer number", DISTRICT_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("District FLR Division ID", DISTRICT_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         // The parser returns ebook counts as strings, so they are compared with "2" and not with
         // a number.
         assertEquals("District FLR Bib Count", "2", shelfElement.getEbookCount());

         final List<LanvalixShelfDiscoveryInformationSiteElement> siteElements = element.getSiteElements();

         // Site elements are checked by position: index 0 is expected to be the setup's own site
         // and index 1 the Omega library site.
         LanvalixShelfDiscoveryInformationSiteElement siteElement = siteElements.get(0);
         assertEquals("Site name", setup.getSiteName(setup.getSiteID()), siteElement.getSiteName());
         assertEquals("Site customer number", setup.getSiteCustomerNumber(setup.getSiteID()), siteElement.getFscCustomerNumber());
         assertEquals("Shouldn't have shelf information", 0, siteElement.getShelfElements().size());

         siteElement = siteElements.get(1);
         assertEquals("Site name", site1.getName(), siteElement.getSiteName());
         assertEquals("Site customer number", site1.getCustomerNumber(), siteElement.getFscCustomerNumber());
         assertEquals("Should have 1 shelf element", 1, siteElement.getShelfElements().size());

         shelfElement = (LanvalixShelfDiscoveryInformationShelfElement) siteElement.getShelfElements().get(0);
         assertEquals("Site FLR Customer number", SITE1_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("Site FLR Division ID", SITE1_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         assertEquals("Site FLR Bib Count", "2", shelfElement.getEbookCount());

      }
      finally {
         // Remove all items we just added...no leaking sites into
         // the system!
         setup.removeAdds();

         // Removes the whole temp FSC Destiny path, including the LanvalixShelfDiscoveryXML folder
         // and the file the step wrote, even if an assertion failed.
         FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());

      }

   }

   /**
    * This brings up the unit test tool when running the test as an application.
    */
   public static void main(final String[] args) {
      // Logging is configured before the runner starts, and the runner receives this class name as
      // its only argument.
      DestinyConfigurator.configure();
      String[] testCaseName = {PostUpgradeLoggingStepTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }


   /**
    * A new TestSuite holds no tests, so countTestCases() < 1 is true and the suite is always built
    * by getSpecificTestMethods. Wrapping that suite in BaseTestSetup and storing the wrapper in
    * setup is what gives the test methods their connection and fixture helpers.
    */
   public static Test suite() {

      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(PostUpgradeLoggingStepTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
