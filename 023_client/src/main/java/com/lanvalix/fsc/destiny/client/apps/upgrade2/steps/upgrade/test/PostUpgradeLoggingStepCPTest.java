/*
 * Tests the post-upgrade step that writes shelf discovery XML for a consortium. It builds two
 * member databases, each with a district, a default site, an extra library site and two ebook bibs
 * whose 856 links name a division and customer number for the site and for the district. It then
 * registers the consortium and both members as upgrade databases and runs the step. Finally it
 * parses each member's XML file and checks the district and site shelf elements against the values
 * placed in the links. The test method depends on the static setup built by suite() and on the
 * static UpgradeInfo state that setUp clears.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostUpgradeLoggingStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationDistrictElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationShelfElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationSiteElement;
import com.lanvalix.fsc.destiny.session.backoffice.remote.xml.LanvalixShelfDiscoveryInformationXMLParser;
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
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Consortium-mode test case; its single test method is driven through the BaseTestSetup wrapper
 * returned by suite().
 */
public final class PostUpgradeLoggingStepCPTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "CONSORTIUM";
   public static final boolean RUNS_STANDALONE = true;

   /**
    * Assigned only in suite(), which wraps the suite in this setup, so the test method can reach
    * the shared connection, context switching and add tracking through it.
    */
   public static BaseTestSetup setup = null;

   public PostUpgradeLoggingStepCPTest(final String testName) {
      super(testName);
   }

   @Override
   public void setUp() throws Exception {
      // UpgradeInfo holds static state (install path, distributed mode, database list), so it is
      // cleared before each test; otherwise values set by an earlier test would carry into this
      // one.
      UpgradeInfo.reset();
      super.setUp();
   }

   @Override
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * The four pairs of constants below hold the same division and customer numbers that appear as
    * the div and cust query parameters of the 856 links added further down; the assertions compare
    * the parsed XML against them.
    */
   public void testDiscoverAllLanvalixEbooksForConsortium() throws Exception {
      final String DISTRICT1_FLR_CUSTOMER_NUMBER = "4400771";
      final String SITE1_FLR_CUSTOMER_NUMBER = "2100770";
      final String DISTRICT1_FLR_DIVISION_ID = "4";
      final String SITE1_FLR_DIVISION_ID = "2";

      final String DISTRICT2_FLR_CUSTOMER_NUMBER = "4200771";
      final String SITE2_FLR_CUSTOMER_NUMBER = "2300770";
      final String DISTRICT2_FLR_DIVISION_ID = "1";
      final String SITE2_FLR_DIVISION_ID = "5";

      try {
         // Starts recording every object passed to setup.add so the finally block can remove them
         // all again, across both member databases.
         setup.trackAdds();
         setup.useConsortium();

         /*
          * Setup the member 1 database
          */
         final TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(member1);

         final TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(member2);

         // The step writes its XML beneath this path, so pointing it at a temp folder keeps output
         // out of a real install; the finally block deletes the folder.
         UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testPostUpgradeLoggingStep/");

         // Switches the active database to member 1, so the following adds, getConnection calls
         // and SQL updates all go to member 1 until the context changes.
         member1.useMe();
         setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
         setup.add(new TestSystemProperty("SHOW_LANVALIX_SHELF_AUTO_DISCOVERY", "true"));
         // Renames the member's default site; this default site later shows up as the first site
         // element in the XML, with no shelf entries.
         final TestConfigSite tcs = TestConfigSite.getCurrentSite(member1.getSiteID());
         tcs.setSiteName("Delta Site 1");
         setup.add(tcs);

         // Extra library site whose ID is written into subfield 5 of the site-level links, which
         // makes it the second site element, the one that carries a shelf.
         final TestSiteLibrary site1 = new TestSiteLibrary("Omega Site 1");
         setup.add(site1);

         TestSiteTextbook tbSite = new TestSiteTextbook();
         setup.add(tbSite);
         TestSiteAsset assetSite = new TestSiteAsset();
         setup.add(assetSite);

         /*
          * Add Lanvalix Shelf link 856 tags to the bibs for the site
          */
         TestBib siteBib1 = new TestBib();
         // Each bib gets two 856 links: one tied to site1 through subfield 5 and one tied to the
         // district through SITE_ID_MY_DISTRICT. Both district links on this member use div 4 and
         // cust 4400771, and the site links use div 2 and cust 2100770.
         siteBib1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=2&cust=2100770&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+site1.getSiteID()+")")
             }));
         // add the district
         siteBib1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=4&cust=4400771&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+ConfigSiteSpecs.SITE_ID_MY_DISTRICT+")")
             }));
         
         setup.add(siteBib1);
         TestBib siteBib2 = new TestBib();
         siteBib2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=2&cust=2100770&ktsID=28467"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+site1.getSiteID()+")")
             }));
         // add the district
         siteBib2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=4&cust=4400771&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+ConfigSiteSpecs.SITE_ID_MY_DISTRICT+")")
             }));
         
         // siteBib2's site link uses a different ktsID from siteBib1, but its district link
         // repeats siteBib1's ktsID. The district count still has to come out as "2", so the
         // expected count follows the number of bibs, not the number of distinct ktsID values.
         setup.add(siteBib2);
         
         // Sets the ebook flag directly in BibMaster for both bibs, through the member 1
         // connection that is still active.
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = "+siteBib1.getBibID());
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = "+siteBib2.getBibID());

         /*
          * Setup the member 2 database
          */
         member2.useMe();
         setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
         setup.add(new TestSystemProperty("SHOW_LANVALIX_SHELF_AUTO_DISCOVERY", "true"));
         final TestConfigSite tcs2 = TestConfigSite.getCurrentSite(member2.getSiteID());
         tcs2.setSiteName("Delta Site 1");
         setup.add(tcs2);

         final TestSiteLibrary site2 = new TestSiteLibrary("Omega Site 1");
         setup.add(site2);

         TestSiteTextbook tbSite2 = new TestSiteTextbook();
         setup.add(tbSite2);
         TestSiteAsset assetSite2 = new TestSiteAsset();
         setup.add(assetSite2);

         /*
          * Add Lanvalix Shelf link 856 tags to the bibs for the site
          */
         TestBib siteBib2_1 = new TestBib();
         siteBib2_1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=5&cust=2300770&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+site2.getSiteID()+")")
             }));
         // add the district
         siteBib2_1.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=1&cust=4200771&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+ConfigSiteSpecs.SITE_ID_MY_DISTRICT+")")
             }));
         
         setup.add(siteBib2_1);
         TestBib siteBib2_2 = new TestBib();
         siteBib2_2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=5&cust=2300770&ktsID=28467"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+site2.getSiteID()+")")
             }));
         // add the district
         siteBib2_2.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, '4', ' ', new Subfield[] {
             new Subfield('u', "http://ebooks.example/shelf/servlet/Control/1?div=1&cust=4200771&ktsID=28465"), new Subfield('z', "Click to read this title"), new Subfield('5', "Destiny("+ConfigSiteSpecs.SITE_ID_MY_DISTRICT+")")
             }));
         
         setup.add(siteBib2_2);
         
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = "+siteBib2_1.getBibID());
         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEBook = 1 WHERE BibID = "+siteBib2_2.getBibID());

         // Returns to the consortium context before the database list is built, so the consortium
         // database is gathered first.
         setup.useConsortium();
         final List<com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database> dbList = new ArrayList<com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database>();

         com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database db = new com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database();

         // add the consortium database
         db = UpgradeHelper.getConsortiumDatabaseForTesting();
         UpgradeHelper.loadJDBCDriver_ForTesting();
         dbList.add(db);

         // Switches to member 1 so that getConnection returns that member's connection, which is
         // then attached to a hand-built Database entry.
         TestConsortiumMember.useConsortiumMember(member1);
         Connection conn1 = setup.getConnection();
         db = new com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database();
         db.setMemberID(member1.getMemberID());
         db.setConnection_TestingOnly(conn1);
         db.setDbName(member1.getDatabaseName());
         db.setContextName(member1.getContextName());
         db.setDisplayName("member1");

         dbList.add(db);

         // Same as the member 1 entry. The context switch must come before getConnection, or
         // member 2's entry would hold the wrong connection.
         TestConsortiumMember.useConsortiumMember(member2);
         Connection conn2 = setup.getConnection();
         db = new com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database();
         db.setMemberID(member2.getMemberID());
         db.setConnection_TestingOnly(conn2);
         db.setDbName(member2.getDatabaseName());
         db.setContextName(member2.getContextName());
         db.setDisplayName("member2");

         dbList.add(db);

         /*
          * Setup up the UpgradeInfo object for the consortium
          */
         UpgradeInfo.setDistributedMode(true);
         UpgradeInfo.setDatabases(dbList);
         
         setup.useConsortium();

         /*
          * Run the step
          */
         PostUpgradeLoggingStep step = new PostUpgradeLoggingStep();
         // Runs the step against every database in UpgradeInfo. It is expected to write one XML
         // file per member, named with LANVALIX_SHELF_XML_FILE_PREFIX plus the member's database
         // name.
         step.doLogOutLanvalixShelfInformation();

         /*
          * Load the XML file for the member 1 district.
          */
         File xmlFile = new File(UpgradeInfo.getFscDestinyPath() + "/" + "LanvalixShelfDiscoveryXML" + "/" +
             PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + member1.getDatabaseName() + ".xml");
         assertTrue("Should have the xml file.", xmlFile.exists());

         LanvalixShelfDiscoveryInformationXMLParser parser = LanvalixShelfDiscoveryInformationXMLParser.parse(xmlFile);
         Collection<LanvalixShelfDiscoveryInformationDistrictElement> districtElements = parser.getDistrictInformation_forTestOnly();
         assertEquals("Should only have one district.", 1, districtElements.size());

         LanvalixShelfDiscoveryInformationDistrictElement element = districtElements.iterator().next();
         assertEquals("District name", member1.getDistrictName(), element.getDistrictName());
         assertEquals("Customer number", member1.getDistrictCustomerNumber(), element.getFscCustomerNumber());
         // Only one district shelf is expected, because all of this member's district links share
         // one div and cust pair. Its count is 2, one for each flagged bib.
         assertEquals("SHould have one shelf element for the district", 1, element.getShelfElements().size());

         LanvalixShelfDiscoveryInformationShelfElement shelfElement = element.getShelfElements().get(0);
         assertEquals("District FLR Customer number", DISTRICT1_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("District FLR Division ID", DISTRICT1_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         assertEquals("District FLR Bib Count", "2", shelfElement.getEbookCount());

         // Site elements are read by position. Index 0 is the member's default site, which no link
         // references, so it has no shelf. Index 1 is site1.
         List<LanvalixShelfDiscoveryInformationSiteElement> siteElements = element.getSiteElements();
         LanvalixShelfDiscoveryInformationSiteElement siteElement = siteElements.get(0);
         assertEquals("Site name", member1.getSite().getName(), siteElement.getSiteName());
         assertEquals("Site customer number", member1.getSite().getCustomerNumber(), siteElement.getFscCustomerNumber());
         assertEquals("Shouldn't have shelf information", 0, siteElement.getShelfElements().size());

         siteElement = siteElements.get(1);
         assertEquals("Site name", site1.getName(), siteElement.getSiteName());
         assertEquals("Site customer number", site1.getCustomerNumber(), siteElement.getFscCustomerNumber());
         assertEquals("Should have 1 shelf element", 1, siteElement.getShelfElements().size());

         shelfElement = siteElement.getShelfElements().get(0);
         assertEquals("Site FLR Customer number", SITE1_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("Site FLR Division ID", SITE1_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         // Both bibs carry a site1 link with div 2 and cust 2100770, so that site shelf also
         // counts 2.
         assertEquals("Site FLR Bib Count", "2", shelfElement.getEbookCount());

         /*
          * Load the XML file for the member 2 district.
          */
         PostUpgradeLoggingStep.doLogOutLanvalixShelfInformationForContext(UserContext.getMyDbName());
         xmlFile = new File(UpgradeInfo.getFscDestinyPath() + "/" + "LanvalixShelfDiscoveryXML" + "/" +
             PostUpgradeLoggingStep.LANVALIX_SHELF_XML_FILE_PREFIX + member2.getDatabaseName() + ".xml");
         assertTrue("Should have the xml file.", xmlFile.exists());

         parser = LanvalixShelfDiscoveryInformationXMLParser.parse(xmlFile);
         districtElements = parser.getDistrictInformation_forTestOnly();
         assertEquals("Should only have one district.", 1, districtElements.size());

         element = districtElements.iterator().next();
         assertEquals("District name", member2.getDistrictName(), element.getDistrictName());
         assertEquals("Customer number", member2.getDistrictCustomerNumber(), element.getFscCustomerNumber());
         // Member 2 mirrors member 1, but its district shelf must carry div 1 and cust 4200771.
         // That shows each member's XML is built from its own database.
         assertEquals("SHould have one shelf element for the district", 1, element.getShelfElements().size());

         shelfElement = element.getShelfElements().get(0);
         assertEquals("District FLR Customer number", DISTRICT2_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("District FLR Division ID", DISTRICT2_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         assertEquals("District FLR Bib Count", "2", shelfElement.getEbookCount());

         siteElements = element.getSiteElements();
         siteElement = siteElements.get(0);
         assertEquals("Site name", member2.getSite().getName(), siteElement.getSiteName());
         assertEquals("Site customer number", member2.getSite().getCustomerNumber(), siteElement.getFscCustomerNumber());
         assertEquals("Shouldn't have shelf information", 0, siteElement.getShelfElements().size());

         siteElement = siteElements.get(1);
         assertEquals("Site name", site2.getName(), siteElement.getSiteName());
         assertEquals("Site customer number", site2.getCustomerNumber(), siteElement.getFscCustomerNumber());
         assertEquals("Should have 1 shelf element", 1, siteElement.getShelfElements().size());

         shelfElement = siteElement.getShelfElements().get(0);
         assertEquals("Site FLR Customer number", SITE2_FLR_CUSTOMER_NUMBER, shelfElement.getFlrCustomerNumber());
         assertEquals("Site FLR Division ID", SITE2_FLR_DIVISION_ID, shelfElement.getFlrDivisionID());
         assertEquals("Site FLR Bib Count", "2", shelfElement.getEbookCount());
      } finally {
         // Runs even when an assertion fails. It removes every tracked add from both members and
         // deletes the temp output folder, so later tests start clean.
         setup.removeAdds();
         FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
      }
   }

   /**
    * Configures logging first, then runs this class by name through the project's test runner.
    */
   public static void main(final String[] args) {
      DestinyConfigurator.configure();
      final String[] testCaseName = { PostUpgradeLoggingStepCPTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite with the one named test. When a test_type system property is set, or the
    * suite ends up empty, it is replaced by the methods that
    * DestinyTestCase.getSpecificTestMethods selects for this class.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      /*
       * Add command line tests to a new suite
       */
      newSuite.addTest(new PostUpgradeLoggingStepCPTest("testDiscoverAllLanvalixEbooksForConsortium"));

      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(PostUpgradeLoggingStepCPTest.class);
      }

      // Wraps the suite in BaseTestSetup and keeps it in the static field that the test method
      // uses. A test method run without going through suite() would find setup null.
      setup = new BaseTestSetup(newSuite);
      return setup;

   }

}
