/*
 * Checks Database.getSiteCount in consortium mode, where the count depends on which consortium
 * member's data the connection points to. The test seeds two members and gives member2 two sites
 * and member one site. It builds a fresh Database for each check and injects a test-only
 * connection.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DatabaseCPTest
      extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "CONSORTIUM";
   
   public static BaseTestSetup setup = null;

   public DatabaseCPTest(String testName) {
      super(testName);
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
    */
   public void setUp() throws Exception {
      super.setUp();
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
    */
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Tests that we retrieve the number of schools in the connected consortium member database.
    * @throws Exception
    */
   public void testUpdateSiteCount() throws Exception {

      final TestConsortiumMember member = TestConsortiumMember.getInstance();
      final TestConsortiumMember member2 = TestConsortiumMember.getInstance();
      final TestSite site = new TestSite();
      final TestSite[] moreSites = TestSite.createArray(2);

      try {
         setup.trackAdds();
         setup.add(member);
         setup.add(member2);
         // The two sites are added while member2 is selected, and useConsortium switches back
         // before the distributed check.
         BaseTestSetup.useConsortiumMember(member2);
         setup.add(moreSites);
         BaseTestSetup.useConsortium();

         Database db = new Database();
         db.setDistributed(true);
         db.setConnection_TestingOnly(setup.getConnection());
         // With distributed set on the consortium connection, no sites are counted, although
         // member2 already has two.
         assertEquals("Site count", 0L, db.getSiteCount());

         BaseTestSetup.useConsortiumMember(member);
         setup.add(site);
         db = new Database();
         db.setDistributed(false);
         db.setConnection_TestingOnly(setup.getConnection());
         // Selecting member gives 1, its single site, and member2 then gives 2, so the count
         // follows the member behind the connection rather than the total of 3.
         assertEquals("Site count", 1L, db.getSiteCount());

         BaseTestSetup.useConsortiumMember(member2);
         db = new Database();
         db.setDistributed(false);
         db.setConnection_TestingOnly(setup.getConnection());
         assertEquals("Site count", 2L, db.getSiteCount());
      } finally {
         setup.removeAdds();
      }
   }

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String testCaseName[] = { DatabaseCPTest.class.getName() };

      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // Unlike the other suites, this one starts with testUpdateSiteCount, so
      // getSpecificTestMethods replaces it only when the test_type property is set.
      newSuite.addTest(new DatabaseCPTest("testUpdateSiteCount"));
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(DatabaseCPTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
