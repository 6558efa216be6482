/*
 * Tests UpgradeHelper's server-status checks, long version string, OS and Java data-model
 * detection, member count and default-password warnings. Before each test, setUp clears the static
 * state of AppInfo, UpgradeInfo, UpgradeHelper and PostAppInfo and registers the current context's
 * database with UpgradeInfo. The helper therefore sees a single database unless a test adds more.
 * The server-status tests steer the helper through a temporary FSC path and a stubbed wrapper exit
 * code. The version tests point the same path at a real or a generated deploy directory. The
 * static setup built in suite() supplies the connection, district and site names, and must exist
 * before setUp runs.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Formatter;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class UpgradeHelperTest
   extends BaseAnyDestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   public UpgradeHelperTest(String testName) {

      super(testName);
   }

   public static BaseTestSetup setup = null;  // Object that setsup and breaks down the environment for this test.
   public static final boolean RUNS_STANDALONE = true;

   /**
    * super.setUp runs first and the resets come after, so the Database registered here is the only
    * one UpgradeInfo holds when a test starts. Its display name is the setup's district name.
    */
   @Override
   public void setUp()
      throws Exception {

      super.setUp();
      AppInfo.reset();
      UpgradeInfo.reset();
      UpgradeHelper.reset();
      PostAppInfo.reset();
      Database db = new Database();
      db.setDbName(UserContext.getMyDbName());
      db.setConnection_TestingOnly(setup.getConnection());
      db.setDisplayName(setup.getDistrictName());
      UpgradeInfo.addDatabase(db);
      UpgradeInfo.setDistributedMode(!setup.isTestRunningInDistrictMode());
      UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
   }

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
    * With exit code 11 the check stays false until both wrapper.exe and wrapper.conf exist under
    * jboss/bin in the temp path, and only then turns true. Changing only the exit code to 9 makes
    * it false again, so the result depends on the files and the code together.
    */
   public void testIsDestinyServerUp()
      throws Exception {

      try {
         UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testIsDestinyServerUp/");
         UpgradeInfo.setWrapperExitCode_TEST_ONLY(11);
         assertFalse("Service should not be considered up because the wrapper and/or conf exist.",
               UpgradeHelper.isDestinyServerUp());

         // Create the .exe file.
         String[] FILE_STRUCTURE = {"/jboss/bin/wrapper.exe"};
         TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

         assertFalse("Service should not be considered up because the wrapper and/or conf exist.",
               UpgradeHelper.isDestinyServerUp());

         // Create the .conf file.
         FILE_STRUCTURE = new String[]{"/jboss/bin/wrapper.conf"};
         TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

         assertTrue("Service should be considered up.",
               UpgradeHelper.isDestinyServerUp());

         UpgradeInfo.setWrapperExitCode_TEST_ONLY(9);
         assertFalse("Service should not be considered up.",
               UpgradeHelper.isDestinyServerUp());
      } finally {
         // The temp directory is removed whatever the outcome, so its files cannot make a later
         // run see the service as up.
         FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir(), "testIsDestinyServerUp"));
      }
   }

   /**
    * Same pattern as the Destiny check, but the config file that must exist is
    * keyword.wrapper.conf. The exit codes are 19 (up once both files exist) and 21 (not up).
    */
   public void testIsKeywordServerUp()
      throws Exception {

      try {
         UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testIsKeywordServerUp/");
         UpgradeInfo.setWrapperExitCode_TEST_ONLY(19);
         assertFalse("Service should not be considered up because the wrapper and/or conf exist.",
               UpgradeHelper.isKeywordServerUp());

         // Create the .exe file.
         String[] FILE_STRUCTURE = {"/jboss/bin/wrapper.exe"};
         TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

         assertFalse("Service should not be considered up because the wrapper and/or conf exist.",
               UpgradeHelper.isKeywordServerUp());

         // Create the .conf file.
         FILE_STRUCTURE = new String[]{"/jboss/bin/keyword.wrapper.conf"};
         TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

         assertTrue("Service should be considered up.",
               UpgradeHelper.isKeywordServerUp());

         UpgradeInfo.setWrapperExitCode_TEST_ONLY(21);
         assertFalse("Service should not be considered up.",
               UpgradeHelper.isKeywordServerUp());
      } finally {
         FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir(), "testIsKeywordServerUp"));
      }
   }

   /**
    * Takes the deploy path from the FSC_DESTINY_DIR system property. Failing that, it uses the
    * first of drives G, D, E, C that holds deploy/fsc-destiny, and fails the test if none does.
    */
   public void testGetDestinyVersionString()
      throws Exception {

      String fscPath = System.getProperty("FSC_DESTINY_DIR");
      if (StringHelper.isEmpty(fscPath)) {
         // Look for the deploy directory on the known drive letters.
         String fscDrive = null;
         String driveLetters[] = {"G", "D", "E", "C"};
         boolean foundDrive = false;
         for (String driveLetter : driveLetters) {
            fscDrive = driveLetter + ":";
            foundDrive = new File(fscDrive + "//deploy//fsc-destiny").exists();
            if (foundDrive) {
               fscPath = fscDrive + "//deploy//fsc-destiny";
               break;
            }
         }

         if (!foundDrive) {
            fail("unable to determine destiny drive letter");
         }
      }

      // Build the expected version prefix from the configured release version
      String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();
      // The configured release version must be exactly four digits; the assertions below reject
      // anything else before it is split.
      String errorMessage = "Destiny Version / Release / Point-Release must be formatted as VVRP\n"
            + "where: VV is Version, R is Release, and P is Point-Release\n"
            + "Actual string was: \"" + destinyVersionRelease + "\"\n";
      assertNotNull(
            "Destiny Version / Release / Point-Release is null",
            destinyVersionRelease);
      assertTrue(
            errorMessage + "String is NOT four characters long",
            destinyVersionRelease.length() == 4);
      assertTrue(
            errorMessage + "String is NOT all numeric",
            StringHelper.isNumericCharacters(destinyVersionRelease));

      // For example, "1800" gives version 18 from the first two digits and release 0 from the
      // third; the fourth digit is not used.
      int destinyVersion = MiscHelper.stringToInteger(destinyVersionRelease.substring(0, 2));
      int destinyRelease = MiscHelper.stringToInteger(destinyVersionRelease.substring(2, 3));

      StringBuilder sb = new StringBuilder();
      Formatter formatter = new Formatter(sb);
      // Expected prefix is "version.release"; the point-release is not compared
      formatter.format("%2d.%d", new Integer(destinyVersion), new Integer(destinyRelease));

      // With "1800" the prefix becomes "18.0"; because of %2d, a single-digit version is padded
      // with a leading space.
      destinyVersionRelease = sb.toString();

      UpgradeInfo.setFscDestinyPath(fscPath);

      // Both overloads are checked: the one given null and the no-argument one must each return a
      // string that starts with the prefix.
      String result = UpgradeHelper.getDestinyLongVersionString(null);
      assertNotNull(
            "Could not get Destiny Long Version",
            result);
      assertTrue(
            "Destiny Long Version is \"" + result + "\", expected it to start with \"" + destinyVersionRelease + "\"",
            StringHelper.startsWith(result, destinyVersionRelease));

      result = UpgradeHelper.getDestinyLongVersionString();
      assertNotNull(
            "Could not get Destiny Long Version",
            result);
      assertTrue(
            "Destiny Long Version is \"" + result + "\", expected it to start with \"" + destinyVersionRelease + "\"",
            StringHelper.startsWith(result, destinyVersionRelease));
   }

   /**
    * This test attempts to delete the ear file after calling getDestinyLongVersionString.
    * If any files are still open the delete call will fail.
    */
   public void testGetDestinyVersionStringClosesFiles()
      throws Exception {

      // Builds a throwaway deploy tree under the temp dir so the helper reads a generated
      // destiny.ear rather than a real install.
      String fscPath = FileHelper.getTmpDir() + "//deploy//fsc-destiny";
      String jbossPath = fscPath + "/jboss/server/destiny/deploy/";
      try {
         // Create tmp deploy dir with a fake ear file and fake manifest.
         new File(jbossPath).mkdirs();
         new File(fscPath).mkdirs();
         File tmpEar = FileHelper.createTempFileFromString("fake ear file", "UTF-8");
         File ear = new File(jbossPath + "destiny.ear");
         // The rename only puts a file at destiny.ear; the JarOutputStream below overwrites it
         // with a jar that holds just the manifest read from tmpMan.
         tmpEar.renameTo(ear);
         File tmpMan = FileHelper.createTempFileFromString("the manifest", "UTF-8");

         Manifest man = new Manifest(new FileInputStream(tmpMan));

         // The test's own stream is finished and closed here, so an ear still open at the delete
         // check can only be held by the helper.
         JarOutputStream jos = new JarOutputStream(new FileOutputStream(ear), man);
         jos.finish();
         jos.close();

         // Point the Destiny path at the tmp dir
         UpgradeInfo.setFscDestinyPath(fscPath);
         @SuppressWarnings("unused")
         String result = UpgradeHelper.getDestinyLongVersionString(null);

         assertTrue("Unable to delete the ear file.  File should not be in use.", ear.delete());

      } finally {
         // Removes the generated deploy tree and any jboss directory from the temp dir even when
         // the assertion fails.
         FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "deploy");
         FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "jboss");
      }
   }

   public void testGetOS()
      throws Exception {

      // Only checks that some OS value is returned; the value itself is not compared.
      assertNotNull(UpgradeHelper.getOS());
   }

   /**
    * Test that get member count returns the correct number of sites.
    */
   public void testMemberTest()
      throws Exception {

      try {
         setup.trackAdds();
         // In consortium mode the expected count is the number of district contexts read before
         // adding, plus the two new members. Otherwise exactly one is expected.
         if (ContextManager.getContextManager().isInConsortiumMode()) {
            AppInfo.setDistributedMode(true);
            int sizeBeforeAdding = ContextManager.getContextManager().getDistrictContextArray().length;

            TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
            mem1.setDistrictName(RandomHelper.getTitle());
            setup.add(mem1);

            TestConsortiumMember mem2 = TestConsortiumMember.getInstance();
            mem2.setDistrictName(RandomHelper.getTitle());
            setup.add(mem2);

            // existing districts and 2 new members
            assertEquals("Member count wrong", 2 + sizeBeforeAdding, UpgradeHelper.getMemberCount());

         } else {
            // single mode
            assertEquals("Member count wrong", 1L, UpgradeHelper.getMemberCount());
         }

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The test expects "64" when the detected.java.version property contains x86_64 or 64-Bit, and
    * "32" otherwise. "stuff junk 64" shows that a bare 64 is not enough.
    */
   public void testGetJavaDataModel()
      throws Exception {

      try {
         setup.trackAdds();

         String jrockit64 = "stuff junk x86_64 other stuff";
         String sun64 = "stuff junk 64-Bit other stuff";
         String jrockitJunk = "stuff junk 64";

         UpgradeInfo.getUpgradeProperties().setProperty("detected.java.version", jrockit64);
         assertEquals("64", UpgradeHelper.getJavaDataModel());
         UpgradeInfo.getUpgradeProperties().setProperty("detected.java.version", sun64);
         assertEquals("64", UpgradeHelper.getJavaDataModel());
         UpgradeInfo.getUpgradeProperties().setProperty("detected.java.version", jrockitJunk);
         assertEquals("32", UpgradeHelper.getJavaDataModel());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Adds a site whose site admin gets a changed password, plus a patron with password "test".
    * Only one warning is expected, for the setup's own site admin, so neither the new site's admin
    * nor the patron is reported.
    */
   public void testGetDisplayResetDefaultPasswordWarning_oneMessage()
      throws Exception {

      // no members
      try {
         setup.trackAdds();
         TestSite site = new TestSite();
         setup.add(site);
         TestPatron patron = TestPatron.getInstance();
         patron.setPassword("test");
         setup.add(patron);
         Users u = Users.findByPrimaryKey(setup.getSiteAdminID(setup.getConnection(), site.getSiteID()));
         u.setPassword("Newpassword");
         EJBHelper.update(u);

         List<String> list = UpgradeHelper.getDisplayResetDefaultPasswordWarning();
         assertNotNull(list);
         assertEquals(1, list.size());

         StringBuilder builder = new StringBuilder();
         // The expected text joins district name, login ID and site name with the same fixed
         // wording as the consortium test.
         assertEquals("Should display that the siteadmin will be disabled",
               builder.append(setup.getDistrictName()).append(" - User: '").append(setup.getSiteAdminUser().getLoginID())
                     .append("' at site '").append(setup.getSiteName(setup.getSiteID()))
                     .append("' will be disabled since the default password was not changed.").toString(),
               list.get(0));
      } finally {
         setup.removeAdds();
      }
   }

   public static void main(String[] args) {

      DestinyConfigurator.configure();
      String[] testCaseName = {UpgradeHelperTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The suite starts with testGetDestinyVersionString alone, and its count is never below one. It
    * is replaced by getSpecificTestMethods only when the test_type property is set. Either suite
    * is wrapped in BaseTestSetup and stored in setup.
    */
   public static Test suite() {

      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();
      newSuite.addTest(new UpgradeHelperTest("testGetDestinyVersionString"));

      if ((testType != null) || (newSuite.countTestCases() < 1)) {
         newSuite = DestinyTestCase.getSpecificTestMethods(UpgradeHelperTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
