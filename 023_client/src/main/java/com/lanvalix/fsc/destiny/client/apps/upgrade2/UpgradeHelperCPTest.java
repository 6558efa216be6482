/*
 * Integration tests for UpgradeHelper against a consortium database. They create temporary
 * consortium members, register databases with UpgradeInfo, and check the site count and the list
 * of site-admin default-password warnings. Every test relies on the static setup object that
 * suite() builds, so the class has to run through suite() before setUp can use it. Static state in
 * AppInfo, UpgradeInfo, UpgradeHelper and PostAppInfo is cleared before and after each test. Each
 * test brackets its additions with trackAdds and a finally-block removeAdds, so removeAdds runs
 * even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.common.CommonHelper;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class UpgradeHelperCPTest
   extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   public UpgradeHelperCPTest(String testName) {

      super(testName);
   }

   public final static String TEST_MODE = "CONSORTIUM";
   /**
    * Assigned only in suite(); setUp dereferences it, so running a test method without suite()
    * leaves it null.
    */
   public static BaseTestSetup setup = null; // Object that setsup and breaks down the environment for this test.
   public static final boolean RUNS_STANDALONE = true;

   /**
    * Clears the shared static holders before super.setUp so state left by an earlier test cannot
    * leak in. Distributed mode is the opposite of the setup's district mode, and UpgradeInfo gets
    * an SA connection for the code under test.
    */
   @Override
   public void setUp()
      throws Exception {

      AppInfo.reset();
      UpgradeInfo.reset();
      UpgradeHelper.reset();
      PostAppInfo.reset();

      UpgradeInfo.setDistributedMode(!setup.isTestRunningInDistrictMode());
      UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());

      super.setUp();
   }

   /**
    * Resets the same four static holders after each test, then lets the base class finish its own
    * teardown.
    */
   @Override
   public void tearDown()
      throws Exception {

      AppInfo.reset();
      UpgradeInfo.reset();
      UpgradeHelper.reset();
      PostAppInfo.reset();

      super.tearDown();
   }

   /**
    * Creates three members and gives only member2's site admin a new password. It then expects the
    * warning list to grow by exactly two, with member1's and member3's messages at indexes 0 and
    * 1.
    */
   public void testGetDisplayResetDefaultPasswordWarningConsortium()
      throws Exception {

      try {
         setup.trackAdds();

         // When FSC_DESTINY_HOME is unset or empty, the test returns before asserting anything and
         // so passes; the finally block still calls removeAdds.
         String FSC_DESTINY_HOME = System.getenv("FSC_DESTINY_HOME");
         if (StringHelper.isEmpty(FSC_DESTINY_HOME)) {
            return;
         }

         AppInfo.setFscDestinyPath(FSC_DESTINY_HOME + "\\");
         Properties fakeConfigProps = new Properties();
         fakeConfigProps.setProperty("DB_PORT", System.getProperty("DB_PORT"));
         fakeConfigProps.setProperty("DB_IP", System.getProperty("DB_IP"));
         fakeConfigProps.setProperty("DB_INSTANCE", System.getProperty("DB_INSTANCE"));
         fakeConfigProps.setProperty("DB_NAME", System.getProperty("DB_NAME"));
         fakeConfigProps.setProperty("DB_PASSWORD", System.getProperty("DB_PASSWORD"));

         // Loading before any member exists makes origSize count the warnings already present; the
         // second load after the members are added picks up their site admins.
         CommonHelper.loadDatabases();

         List<String> list = UpgradeHelper.getDisplayResetDefaultPasswordWarning();
         assertNotNull(list);
         int origSize = list.size();

         TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(member1);
         setup.useConsortiumMember(member1);

         TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(member2);
         setup.useConsortiumMember(member2);
         // Changing member2's site-admin password keeps member2 out of the warnings, which is why
         // the expected growth is two rather than three.
         Users u = Users.findByPrimaryKey(setup.getSiteAdminID(setup.getConnection(), member2.getSiteID()));
         u.setPassword("Newpassword");
         EJBHelper.update(u);

         TestConsortiumMember member3 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(member3);
         setup.useConsortiumMember(member3);

         // reload the databases to get the new siteadmins added
         CommonHelper.loadDatabases();

         list = UpgradeHelper.getDisplayResetDefaultPasswordWarning();
         assertNotNull(list);
         assertEquals(origSize + 2, list.size());

         member1.useMe();
         // The index checks assume the new members' warnings come first and in creation order.
         // Each message joins district name, login ID and site name with the fixed text.
         assertEquals("Should display that the siteadmin at member 1 will be disabled",
               member1.getDistrictName() + " - User: '" + setup.getSiteAdminUser(member1.getSiteID()).getLoginID()
                     + "' at site '" + member1.getSite().getName()
                     + "' will be disabled since the default password was not changed.",
               list.get(0));

         member3.useMe();
         assertEquals("Should display that the siteadmin at member 3 will be disabled",
               member3.getDistrictName() + " - User: '" + setup.getSiteAdminUser(member3.getSiteID()).getLoginID()
                     + "' at site '" + member3.getSite().getName()
                     + "' will be disabled since the default password was not changed.",
               list.get(1));
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Registers one consortium database flagged distributed and two district databases flagged not
    * distributed with UpgradeInfo. It then asks UpgradeHelper to count sites across all the
    * registered databases.
    */
   public void testGetNumberOfSites()
      throws Exception {

      Connection connConsortium = null;
      Connection connDistrict1 = null;
      Connection connDistrict2 = null;

      try {
         setup.trackAdds();

         String url = DbUtil.getJDBCUrl();

         setup.useConsortium();
         Database consortiumDB = new Database();
         consortiumDB.setDbName(UserContext.getMyDbName());
         connConsortium = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
               DbUtil.CIRCCATADMIN_PASSWORD);
         consortiumDB.setConnection_TestingOnly(setup.getConnection());
         consortiumDB.setContextName(UserContext.getMyContextName());
         consortiumDB.setDistributed(true);
         UpgradeInfo.addDatabase(consortiumDB);

         TestConsortiumMember mem = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(mem);
         mem.useMe();
         Database districtDB = new Database();
         districtDB.setDbName(mem.getDatabaseName());
         connDistrict1 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
               DbUtil.CIRCCATADMIN_PASSWORD);
         // USE switches this raw connection to the member's database, so statements through
         // districtDB run there rather than in the login's default database.
         DbUtil.executeUpdate(connDistrict1, "USE " + mem.getDatabaseName());
         districtDB.setConnection_TestingOnly(connDistrict1);
         districtDB.setContextName(UserContext.getMyContextName());
         districtDB.setDistributed(false);
         UpgradeInfo.addDatabase(districtDB);

         TestConsortiumMember mem2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
         setup.add(mem2);
         mem.useMe();
         Database districtDB2 = new Database();
         districtDB2.setDbName(mem.getDatabaseName());
         connDistrict2 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
               DbUtil.CIRCCATADMIN_PASSWORD);
         DbUtil.executeUpdate(connDistrict2, "USE " + mem2.getDatabaseName());
         districtDB2.setConnection_TestingOnly(connDistrict2);
         districtDB2.setContextName(UserContext.getMyContextName());
         districtDB2.setDistributed(false);
         UpgradeInfo.addDatabase(districtDB2);

         TestSite site = new TestSite();
         setup.add(site);

         // Three sites are expected after the extra TestSite has been added.
         assertEquals("Should be three sites", 3L, UpgradeHelper.getNumberOfSites(UpgradeInfo.getDatabases()));

      } finally {
         setup.removeAdds();
         // Connections are closed only after removeAdds has run.
         DbUtil.closeNoThrow(connConsortium);
         DbUtil.closeNoThrow(connDistrict1);
         DbUtil.closeNoThrow(connDistrict2);
      }
   }

   public static void main(String[] args) {

      DestinyConfigurator.configure();
      String[] testCaseName = {UpgradeHelperCPTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The new suite is empty, so countTestCases() < 1 always holds and the suite always comes from
    * getSpecificTestMethods. The result is wrapped in BaseTestSetup and also kept in the static
    * setup field that setUp reads.
    */
   public static Test suite() {

      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();

      if ((testType != null) || (newSuite.countTestCases() < 1)) {
         newSuite = DestinyTestCase.getSpecificTestMethods(UpgradeHelperCPTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
