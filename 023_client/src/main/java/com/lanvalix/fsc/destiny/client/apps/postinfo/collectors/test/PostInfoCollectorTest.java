/*
 * Runs PostInfoCollector against a live test database and checks its output. setUp clears the
 * static AppInfo, UpgradeInfo, UpgradeHelper and PostAppInfo state, finds an install directory,
 * builds Database entries from system properties and registers them with AppInfo; tearDown clears
 * that static state again. Each test builds a collector and drives it through
 * TESTONLY_collectData, toXML or run. It then checks the XML, the zip archive built for upload, or
 * the upload folder of a TestPerfDataCollector servlet. Test data added through the shared
 * BaseTestSetup is undone by removeAdds in finally blocks, and suite() must run first because it
 * creates that shared setup.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.io.file.ZipFileHelper;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.PostInfoCollector;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CollectContactInfoStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.consortium.ejb.ConsortiumFacade;
import com.lanvalix.fsc.destiny.session.consortium.ejb.ConsortiumFacadeBean;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestPerfDataCollector;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.security.Key;
import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests {@link PostInfoCollector}
 */
public final class PostInfoCollectorTest extends BaseAnyDestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public static final boolean RUNS_STANDALONE = true; /*
                                                       * SET this based on if the test will run standalone.
                                                       */

  private static BaseTestSetup setup = null;

  /**
   * JUnit 3 creates one instance per test method; the name passed up here selects which method
   * that instance runs.
   */
  public PostInfoCollectorTest(String aTestName) {
    super(aTestName);
  }

  /**
   * Database last registered by setUp or by a test. Several tests reassign it to a consortium
   * member database, replacing the value setUp stored.
   */
  private Database db = null;
  /**
   * Connection properties built in setUp from the DB_* system properties. They are reused when
   * setUp or a test builds another Database, so every entry carries the same settings.
   */
  private Properties fakeConfigProps = null;

  @Override
  public void setUp() throws Exception {
    super.setUp();
    // Deletes a PostInfo.xml left in the temp directory by an earlier run, so a stale file cannot
    // affect this test.
    FileHelper.deleteNoThrow(FileHelper.getTmpDir() + "PostInfo.xml");

    // These classes keep static state between tests. Clearing them before each test stops
    // registered databases, override properties, flags and post times from carrying over.
    // testSkipUploadofZipFileFromUpgrader depends on this: it expects the post time to start at 0.
    AppInfo.reset();
    UpgradeInfo.reset();
    UpgradeHelper.reset();
    PostAppInfo.reset();

    // Used only in the consortium branch, to open a separate connection for each district
    // database.
    String url = DbUtil.getJDBCUrl();

    //look for the destiny install on these drives
    char[] drives = {'c', 'd', 'e', 'f', 'g'};
    // Appended to each drive letter when FSC_DESTINY_DIR is unset; for example, drive 'd' gives
    // d:\deploy\fsc-destiny.
    final String destinyPath = "\\deploy\\fsc-destiny";
    String path = System.getProperty("FSC_DESTINY_DIR");
    boolean foundDrive = false;

    // With no FSC_DESTINY_DIR property, drives c through g are tried in order and the first
    // existing path is kept. If none exists, the assertion fails setUp and the test method never
    // runs.
    if (StringHelper.isEmpty(path)) {
      System.err.println("No path specified in FSC_DESTINY_DIR");

      for (int i = 0; i < drives.length; i++) {
        path = drives[i] + ":" + destinyPath;
        if (new File(path).exists())
        {
          foundDrive = true;
          break;
        }
      }
      assertTrue("Couldn't find the destiny drive", foundDrive);
    }
    else {
      // An explicit FSC_DESTINY_DIR must name an existing path. No drive probing happens in this
      // branch.
      System.err.println("Path from FSC_DESTINY_DIR = " + path);
      assertTrue("Couldn't find the FSC_DESTINY_DIR - " + path,
              new File(path).exists());

    }

    // The driver class is loaded by name through reflection, and the instance is handed to AppInfo
    // before any Database is built below.
    Driver jdbcDriver = (Driver) Class.forName(DbUtil.JDBC_DRIVER_NAME).newInstance();

    AppInfo.setJdbcDriver(jdbcDriver);

    // Each value is null if its system property is unset. They are stored unchanged by
    // getFakeConfigProps.
    String port = System.getProperty("DB_PORT");
    String name = System.getProperty("DB_NAME");
    String ip = System.getProperty("DB_IP");
    String instance = System.getProperty("DB_INSTANCE");
    String circCatPassword = System.getProperty("DB_PASSWORD");

    // A password of the form $ENC{...} has the wrapper removed, is Base64-decoded, and is then
    // AES-decrypted with a key derived from a fixed passphrase. Every closing brace in the value
    // is removed, not only the wrapper's. Values without the wrapper are used as plain text.
    if (EncryptionHelper.isEncrypted(circCatPassword)) {
      //strip the ENC wrapper and decrypt.
      Key passKey = EncryptionUtil.generateAESKey("AES_KEY_PASSPHRASE_PLACEHOLDER");
      circCatPassword = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(
              circCatPassword.replace("$ENC{", "").replace("}", "")), passKey);
    }

    // Built once per test and shared by every Database created in setUp, and by the extra one in
    // testPostInfoReOpensClosedConnections.
    fakeConfigProps = getFakeConfigProps(ip, port, instance,
            name, circCatPassword);
    // Both info classes get the same install path. testServerLogParamUsesCorrectLog later
    // overrides only the UpgradeInfo copy.
    PostAppInfo.setFscDestinyPath(path);
    UpgradeInfo.setFscDestinyPath(path);
    // In consortium mode the first Database is the default district database, reached over a raw
    // circcatadmin connection. Each element of the district context array then adds one more
    // Database with its own connection, and distributed mode is switched on.
    if (ContextManager.getContextManager().isInConsortiumMode()) {
      this.db = new Database(fakeConfigProps);
      db.getConnectionInfo().setConnection_TestingOnly(DbUtilCommon.
              getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN,
              DbUtil.CIRCCATADMIN_PASSWORD));
      db.setDbName(ContextManager.getContextManager().
              getDefaultDistrictContext().
              getDbName());
      // The display name is the consortium name read through the new connection, so the connection
      // must be set before this call.
      db.setDisplayName(UtilTestSetup.getConsortiumName(db.getConnection()));
      // The connection was opened against the general JDBC URL, so a USE statement switches it to
      // the default district database before it is used.
      DbUtil.executeUpdate(db.getConnection(), "use " + db.getDbName());
      AppInfo.addDatabase(db);
      AppInfo.setDistributedMode(true);
      // A separate sa-level connection, set in both modes.
      UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());

      DistrictContext[] dc = ContextManager.getContextManager().getDistrictContextArray();

      //add dbs to the database array
      if (dc != null && dc.length > 0) {
        for (int i = 0; i < dc.length; i++) {
          // Each district opens its own connection instead of sharing the default one.
          Connection conn = DbUtilCommon.getConnectionNoWrapper(null,
                  url,
                  DbUtil.CIRCCATADMIN_LOGIN,
                  DbUtil.CIRCCATADMIN_PASSWORD);
          // This local variable hides the field, so the field keeps pointing at the default
          // district database.
          Database db = new Database(fakeConfigProps);
          db.setConnection_TestingOnly(conn);
          db.setDbName(dc[i].getDbName());
          db.setDisplayName(dc[i].getDistrictName());
          AppInfo.addDatabase(db);

        }//end for
      } //end if
    } //endif
    else {
      // Standalone mode registers exactly one Database: the current user's database, shown under
      // the shared setup's district name, with distributed mode off.
      this.db = new Database(fakeConfigProps);
      db.getConnectionInfo().setConnection_TestingOnly(
              DbUtil.getCircCatAdminConnectionForTesting());
      db.setDbName(UserContext.getMyDbName());
      // setup is assigned only in suite(). A test run without suite() has a null setup and fails
      // here with a NullPointerException.
      db.setDisplayName(setup.getDistrictName());
      AppInfo.addDatabase(db);
      AppInfo.setDistributedMode(false);
      UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
    }

  } // end of setUp

  /**
   * Copies the five values into a new Properties under the same DB_* keys setUp read them from.
   * The password is the decrypted one when it was wrapped. Properties, being a Hashtable, rejects
   * null values, so an unset argument throws NullPointerException.
   */
  private Properties getFakeConfigProps(String dbIP,
          String dbPort,
          String instance,
          String name,
          String password) {
    Properties fakeConfigProps = new Properties();
    fakeConfigProps.setProperty("DB_PORT",
            dbPort);
    fakeConfigProps.setProperty("DB_IP",
            dbIP);
    fakeConfigProps.setProperty("DB_INSTANCE",
            instance);
    fakeConfigProps.setProperty("DB_NAME",
            name);
    fakeConfigProps.setProperty("DB_PASSWORD",
            password);
    return fakeConfigProps;
  }

  /**
   * Clears the same static state as setUp before the base class cleanup, so no registered
   * Database, override or flag outlives the test.
   */
  @Override
  public void tearDown() throws Exception {
    AppInfo.reset();
    UpgradeInfo.reset();
    UpgradeHelper.reset();
    PostAppInfo.reset();

    super.tearDown();
  }

  /**
   * Test to make sure the xml is proper format.
   */
  public void testPostInfoXML() throws Exception {
    // The expected date is today as eight digits: year, month, day. The test assumes collection
    // happens on the same day as this line.
    String expDate = null;
    {
      //we know the test won't go over midnight
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      expDate = sdf.format(new Date(TimestampHelper.getNow().getTime()));
    }
    // Matches the status type 1 passed to the collector's constructor.
    String expStatus = "1";
    // Whitespace is stripped after escaping, so "something & likeit" appears as
    // "something&amp;likeit".
    String expPostReason = "something&amp;likeit";
    // The actual XML has all whitespace removed, and this declaration is stripped the same way
    // before the comparison. Spacing inside the declaration therefore does not matter.
    String expEncoding = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    // The stored contact name holds a raw ampersand, which must come out escaped as &amp;.
    String expContactName = "Pat&amp;Sample";
    String expContactEmail = "Pat&amp;Sample@mail.example";
    // ">" is escaped, so "815>555>5512" appears as "815&gt;555&gt;5512".
    String expContactPhone = "815&gt;555&gt;5512";

    // Contact details are read from UpgradeInfo's recover properties. Each key is
    // CollectContactInfoStep's simple class name, a dot and the field name, e.g.
    // CollectContactInfoStep.contactName. Storing raw & and > here tests that the collector
    // escapes them.
    UpgradeInfo.getRecoverProperties().setProperty(CollectContactInfoStep.
            class.getSimpleName() + "." +
            "contactName",
            "Pat&Sample");

    UpgradeInfo.getRecoverProperties().setProperty(CollectContactInfoStep.
            class.getSimpleName() + "." +
            "contactEmail",
            "Pat&Sample@mail.example");
    UpgradeInfo.getRecoverProperties().setProperty(CollectContactInfoStep.
            class.getSimpleName() + "." +
            "contactPhone",
            "815>555>5512");

    try {
      setup.trackAdds();
      // Adds a TestConfigDistrict record built from the given string. trackAdds makes removeAdds
      // undo it in finally.
      setup.add(TestConfigDistrict.getInstance("fr,FR, "));
      // The reason has spaces and an ampersand. After escaping and whitespace removal it must read
      // something&amp;likeit.
      PostInfoCollector collector = new PostInfoCollector(1,
              "something & likeit");
      // Gathers the data without uploading; toXML then renders it. Whitespace is removed so the
      // assertions do not depend on indentation or line breaks.
      collector.TESTONLY_collectData();
      String actXML = collector.toXML();
      actXML = StringHelper.removeWhitespace(actXML);
      assertTrue("XML should start with encoding line.",
              StringHelper.startsWith(actXML,
              StringHelper.removeWhitespace(expEncoding)));
      assertContains("Postinfo date wrong",
              "<date>" + expDate +
              "</date>", actXML);
      assertContains("post status wrong",
              "<statusType>" + expStatus + "</statusType>", actXML);
      assertContains("post reason wrong",
              "<postReason>" +
              expPostReason + "</postReason>", actXML);
      // The name assertion requires contactEmail to follow contactName directly, and the phone
      // assertion requires contactPhone to follow contactEmail. Together they fix the element
      // order as name, email, phone.
      assertContains("Contact Name wrong",
              "<contactName>" +
              expContactName + "</contactName><contactEmail>", actXML);
      assertContains("Contact phone wrong",
              "</contactEmail><contactPhone>" +
              expContactPhone + "</contactPhone>", actXML);
      assertContains("Contact email wrong",
              "<contactEmail>" +
              expContactEmail + "</contactEmail>", actXML);
      assertContains("Post info start tag",
              "<PostInfo>",
              actXML);
      assertContains("Post info end tag",
              "</PostInfo>",
              actXML);

    }
    finally {
      setup.removeAdds();
    }
  }

  public void testPostInfoXMLWhenNoContactInfo() throws Exception {
    String expDate = null;
    {
      //we know the test won't go over midnight
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      expDate = sdf.format(new Date(TimestampHelper.getNow().getTime()));
    }
    String expStatus = "1";
    String expPostReason = "something&amp;likeit";
    // No contact properties are set here, and setUp has reset UpgradeInfo, so each contact element
    // must hold the default Unknown.
    String expContactName = "Unknown";
    String expContactEmail = "Unknown";
    String expContactPhone = "Unknown";
    try {
      PostInfoCollector collector = new PostInfoCollector(1,
              "something & likeit");
      collector.TESTONLY_collectData();
      String actXML = collector.toXML();
      actXML = StringHelper.removeWhitespace(actXML);
      assertContains("Postinfo date wrong",
              "<date>" + expDate +
              "</date>", actXML);
      assertContains("post status wrong",
              "<statusType>" + expStatus + "</statusType>", actXML);
      assertContains("post reason wrong",
              "<postReason>" +
              expPostReason + "</postReason>", actXML);
      assertContains("Contact phone wrong",
              "<contactPhone>" +
              expContactPhone + "</contactPhone>", actXML);
      assertContains("Contact email wrong",
              "<contactEmail>" +
              expContactEmail + "</contactEmail>", actXML);
      assertContains("Contact Name wrong",
              "<contactName>" +
              expContactName + "</contactName>", actXML);

    }
    finally {
      setup.removeAdds();
    }
  }

  public void testSkipUploadofZipFileWhenInstallOrCommandLine() throws Exception {
    File expFile = null;
    try {
      // The post time names the temp copy: resources_<millis>.zip in the temp directory. For
      // example, a post time of 12345 gives resources_12345.zip.
      long runTime = System.currentTimeMillis();
      PostAppInfo.setPostTime(runTime);
      // With the skip-upload flag on, run must leave a named copy of the archive in the temp
      // directory and still delete the archive it built for upload.
      PostAppInfo.setSkipUploadParam(true);

      expFile = new File(FileHelper.getTmpDir() + "resources_" + runTime + ".zip");
      assertFalse("File should not exist prior to run.", expFile.exists());
      PostInfoCollector collector = new PostInfoCollector(1,
              "something & likeit");
      //don't upload the file.
      collector.run();
      assertTrue("Should put a copy of zip file in temp dir.", expFile.exists());

      // getZipUploadFile returns the archive built for upload, which run removes once it finishes.
      assertFalse("Original zip used for upload should not exist",
              collector.getZipUploadFile().exists());

      assertTrue("Should delete file", expFile.delete());
      // With skipping off, run takes the normal upload path. The assertions after it check that no
      // temp copy is found and that the upload archive is gone.
      PostAppInfo.setSkipUploadParam(false);

      //reset the post time
      runTime = System.currentTimeMillis();
      PostAppInfo.setPostTime(runTime);

      //now collect the data again.
      collector = new PostInfoCollector(1,
              "something & likeit");
      collector.run();
      assertFalse("Should not put a copy of zip file in temp dir.", expFile.exists());
      assertFalse("Original zip used for upload should not exist",
              collector.getZipUploadFile().exists());
    }
    finally {
      setup.removeAdds();
      FileHelper.deleteNoThrow(expFile);
    }

  }


  /**
   * Test to make sure we put a zip file in the temp dir if the time is 0.  Seems we probably
   * get the time of 0 if called from the upgrader.
   * @throws Exception
   */
  public void testSkipUploadofZipFileFromUpgrader() throws Exception {
    File expFile = null;
    File zeroFile = new File(FileHelper.getTmpDir() +
            "resources_0.zip");

    try {
      // Precondition: setUp's PostAppInfo.reset leaves the post time at 0.
      assertEquals("When run from upgrader, this value won't be set", 0L,
              PostAppInfo.getPostTime());
      // Removes any leftover resources_0.zip so the later check proves this run did not create it.
      zeroFile.delete();
      assertFalse("Shouldn't create a zip file w/time of 0 millis", zeroFile.exists());
      PostAppInfo.setSkipUploadParam(true);

      //collect the data.
      PostInfoCollector collector = new PostInfoCollector(1,
              "something & likeit");
      //don't upload the file.
      collector.run();
      // With a post time of 0, the collector names the temp copy after the time it actually used,
      // exposed by TESTONLY_getPostTimeUsed, and never after 0.
      assertFalse("Shouldn't create a zip file w/time of 0 millis", zeroFile.exists());

      expFile = new File(FileHelper.getTmpDir() + "resources_" +
              collector.
              TESTONLY_getPostTimeUsed() +
              ".zip");

      assertTrue("Should put a copy of zip file in temp dir.", expFile.exists());

      assertFalse("Original zip used for upload should not exist",
              collector.getZipUploadFile().exists());
      assertTrue("Should delete file", expFile.delete());
    }
    finally {
      setup.removeAdds();
      FileHelper.deleteNoThrow(expFile);
      FileHelper.deleteNoThrow(zeroFile);
    }
  }

  /**
   * Test to ensure in the event of subsequent ping, a file is still saved in the temp
   * dir if 10002.
   */
  public void testPingDeferredStillSavesResourceFileInTemp() throws Exception {
    File expFile = null;
    // Deleted before and after the run so its absence reflects this run only.
    File zeroFile = new File(FileHelper.getTmpDir() + "resources_0.zip"); //THIS IS WHAT HAPPENS FROM UPGRADER

    try {
      assertEquals("When run from upgrader, this value won't be set", 0L,
              PostAppInfo.getPostTime());
      zeroFile.delete();
      assertFalse("Shouldn't create a zip file w/time of 0 millis", zeroFile.exists());

      // The subclass makes pingServer return the given code with no network call. Even then, and
      // with no skip-upload flag, run must keep a copy of the archive in the temp directory named
      // after the post time used.
      PostInfoCollectorDeferrsPing collector = new PostInfoCollectorDeferrsPing(1,
              "something & likeit", 10002);
      collector.run();

      expFile = new File(FileHelper.getTmpDir() + "resources_" +
              collector.
              TESTONLY_getPostTimeUsed() +
              ".zip");

      assertTrue("Should put a copy of zip file in temp dir.", expFile.exists());

      assertFalse("Original zip used for upload should not exist",
              collector.getZipUploadFile().exists());
      assertTrue("Should delete file", expFile.delete());
    }
    finally {
      setup.removeAdds();
      FileHelper.deleteNoThrow(expFile);
      FileHelper.deleteNoThrow(zeroFile);
    }
  }

  /**
   * Test double that overrides only pingServer, so a test chooses the ping result that run sees.
   * As an inner class it needs an enclosing test instance.
   */
  private class PostInfoCollectorDeferrsPing extends PostInfoCollector {

    /**
     * Response returned from the ping instead of contacting the server
     */
    int forcePing = 0;

    /**
     * Passes status type and reason on to PostInfoCollector and keeps the ping code for
     * pingServer.
     */
    public PostInfoCollectorDeferrsPing(int statusType,
            String reason,
            int pingResponse) {
      super(statusType, reason);
      forcePing = pingResponse;
    }

    /**
     * Returns the fixed code chosen by the test without contacting any server.
     */
    protected int pingServer() {
      return forcePing;
    }
  }


  /**
   * Test to make sure the server tag is in the xml.
   */
  public void testPostInfoXMLContainsServerTag() throws Exception {
    try {
      setup.trackAdds();
      // Forces distributed mode off, overriding setUp's value in consortium mode. The server
      // element must then carry distributed='false'.
      AppInfo.setDistributedMode(false);
      PostInfoCollector collector = new PostInfoCollector(1,
              "testing stuff");
      collector.TESTONLY_collectData();
      String actXML = collector.toXML();
      actXML = StringHelper.removeWhitespace(actXML);
      assertContains("Server start tag incorrect.",
              StringHelper.removeWhitespace(
              "<DestinyServer distributed='false'>"), actXML);
      assertContains("Server start tag incorrect.", "</DestinyServer>", actXML);
    }
    finally {
      setup.removeAdds();
    }
  }

  public void testPostInfoCollectsInfoForUploadParams() throws Exception {

    // With the skip-post override, run builds and deletes the archive without sending it, so run
    // can be called twice below without a collector servlet.
    PostAppInfo.getOverrideProperties().setProperty("override.skip.post", "true");
    try {
      setup.trackAdds();
      //add in one site,
      List<String> actCustNumList = new ArrayList<String>();
      String actCustName = null;
      TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
      // Adds a consortium member and a site. It then switches the thread's context to the default
      // district to read the consortium name, which is the expected customer name in this mode.
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        String origContext = UserContext.getMyThreadUserContext().getContextName();
        setup.add(mem1);
        TestSite site = new TestSite();
        mem1.useMe();
        setup.add(site);
        UserContext.getMyThreadUserContext().setContextName(ContextManager.getContextManager().getDefaultDistrictContext().getContextName());
        actCustName = ((ConsortiumFacade) EJBFactory.lookup(ConsortiumFacadeBean.class)).
                getConsortiumName();
        String url = DbUtil.getJDBCUrl();

        Connection conn1 =
                DbUtilCommon.getConnectionNoWrapper(null,
                url,
                DbUtil.
                CIRCCATADMIN_LOGIN,
                DbUtil.CIRCCATADMIN_PASSWORD);
        // Registers the member database with AppInfo so the collector visits it as well. This
        // Database is built without config properties.
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(mem1.getDatabaseName());
        db.setDisplayName(mem1.getDistrictName());
        AppInfo.addDatabase(db);

        DistrictContext[] dc = ContextManager.getContextManager().getDistrictContextArray();

        // Reads each district's customer number by switching the thread's context to that
        // district. Empty numbers are left out of the expected list.
        for (int i = 0; i < dc.length; i++) {
          UserContext.getMyThreadUserContext().setContextName(dc[i].getContextName());
          String custNum = BaseTestSetup.getDistrictCustomerNumber(setup.getConnection());
          if (!StringHelper.isEmpty(custNum)) {
            actCustNumList.add(custNum);
          }
        }//for i
        // Restores the original context so the collector and later calls run under the thread's
        // starting context.
        UserContext.getMyThreadUserContext().setContextName(origContext);
      }
      else {
        //standalone
        String custNum = BaseTestSetup.getDistrictCustomerNumber(setup.getConnection());
        if (!StringHelper.isEmpty(custNum)) {
          actCustNumList.add(custNum);
        }
        actCustName = setup.getDistrictName();
      }

      PostInfoCollector collector = new PostInfoCollector(1,
              "testing stuff");
      // Consortium mode is decided during collection, so isConsortiumMode is checked only after
      // this call.
      collector.TESTONLY_collectData(); //doesn't try to upload.
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        assertTrue("Should return true for in consortium mode",
                collector.isConsortiumMode());
      }
      else {
        assertFalse("Should return false for in consortium mode",
                collector.isConsortiumMode());
      }

      // Server IP and name come from UpgradeInfo's upgrade properties, read again on each run. The
      // IP set here is reported after the first run, and the name set below only after the second.
      UpgradeInfo.getUpgradeProperties().setProperty("server.ip",
              "203.0.113.33");
      collector.run();
      assertFalse("Upload file should've been deleted.",
              collector.getZipUploadFile().exists());
      assertEquals("IP wrong ", "203.0.113.33",
              collector.getServerIP());

      UpgradeInfo.getUpgradeProperties().setProperty("server.name",
              "our server");

      collector.run();
      assertEquals("computer name wrong ", "our server",
              collector.getServerName());

      //We can't actually upload the file.  So we wiped it out.  So we can just check the props off the object
      assertEquals("Wrong # of customer #'s returned", actCustNumList.size(),
              collector.getCustNumList().size());
      assertTrue("Actual list didn't contain expected customer numbers.",
              actCustNumList.containsAll(collector.getCustNumList()));

      // The expected name is the consortium name in consortium mode, or the district name when
      // standalone.
      assertEquals("Customer name not correct.", actCustName,
              collector.getCustomerName());
      {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String expDate = sdf.format(new Date(TimestampHelper.getNow().getTime()));
        assertEquals("Incorrect date", expDate,
                collector.getDate());
      }
      /**
       * This is fragile, but the version
       * falls back onto 10.8.
       */
      String version = collector.getDestinyVersion();
      if (version.contains("10.5")) {
        assertContains("Version incorrect", "10.5", collector.getDestinyVersion());
      }
      else if (version.contains("11.0"))
      {
        assertContains("Version incorrect", "11.0", collector.getDestinyVersion());
      }
      else if (version.contains("11.5")) {
        assertContains("Version incorrect", "11.5", collector.getDestinyVersion());
      }
      else if (version.contains("12.0")) {
        assertContains("Version incorrect", "12.0", collector.getDestinyVersion());
      }
      else if (version.contains("12.5")) {
        assertContains("Version incorrect", "12.5", collector.getDestinyVersion());
      }
      else if (version.contains("13.0")) {
        assertContains("Version incorrect", "13.0", collector.getDestinyVersion());
      }
      else if (version.contains("13.5")) {
        assertContains("Version incorrect", "13.5", collector.getDestinyVersion());
      }
       else if (version.contains("14.0")) {
        assertContains("Version incorrect", "14.0", collector.getDestinyVersion());
      }
      else {
        assertContains("Version incorrect", "10.8", collector.getDestinyVersion());
      }
    }
    finally {
      setup.removeAdds();
    }
  }

  public void testBuildZipFile() throws Exception {
    // Scratch directory made unique by the current time in milliseconds; finally deletes it.
    String tempDir = FileHelper.getTmpDir() + "/postInfoTest" +
            System.currentTimeMillis();
    File tempDBTableLogDir = null;

    File postInfoXML = new File(FileHelper.getTmpDir() + "postinfo.xml");
    try {
      setup.trackAdds();
      postInfoXML.delete();
      // The upload host and port are set both as global system properties and as PostAppInfo
      // overrides. They point at the local host and at the TOMCAT_PORT property, default 80, where
      // the TestPerfDataCollector servlet receives uploads.
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_HOST",
              "127.0.0.1"));
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_PORT",
              System.getProperty(
              "TOMCAT_PORT", "80")));

      //lets override for testing
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.host",
              "127.0.0.1");
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.port",
              System.getProperty("TOMCAT_PORT", "80"));

      TestPerfDataCollector servlet = new TestPerfDataCollector();
      // Each upload is stored here in one subdirectory per district, and the assertions below
      // count on that layout.
      File uploadDir = servlet.getConfig().getPostInfoUploadFolder();
      setup.add(servlet);

      // The tablelogs directory must not exist before the run; finally removes whatever the run
      // leaves there.
      tempDBTableLogDir = new File(FileHelper.getTmpDir() + "\\tablelogs");
      assertFalse("Directory should not exist.", tempDBTableLogDir.exists());

      // The current user's database name; the table dumps in the archive are named after it.
      String defaultContext = UserContext.getMyDbName();
      String mem1DbName = null;
      TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        String origContext = UserContext.getMyThreadUserContext().getContextName();
        setup.add(mem1);
        TestSite site = new TestSite();
        mem1.useMe();
        setup.add(site);

        mem1DbName = mem1.getDatabaseName();

        String url = DbUtil.getJDBCUrl();

        Connection conn1 =
                DbUtilCommon.getConnectionNoWrapper(null,
                url,
                DbUtil.
                CIRCCATADMIN_LOGIN,
                DbUtil.CIRCCATADMIN_PASSWORD);
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(mem1.getDatabaseName());
        db.setDisplayName(mem1.getDistrictName());
        AppInfo.addDatabase(db);
        UserContext.getMyThreadUserContext().setContextName(origContext);
      }
      PostInfoCollector pic = new PostInfoCollector(1,
              "test reason");

      pic.run();

      // Exactly one district directory must appear, holding exactly one archive.
      assertEquals(
              "Failed to upload file.  Couldn't find district directory for postinfo upload: " +
              uploadDir.getAbsolutePath() + " . Exists: " + uploadDir.exists(),
              1,
              uploadDir.listFiles().length); //we only created the file for one db.

      File districtDir = uploadDir.listFiles()[0];
      assertEquals("Couldn't find zip upload file. ", 1,
              districtDir.listFiles().length); //we only created the file for one db.

      File uploadFile = districtDir.listFiles()[0];
      File tempDirFile = new File(tempDir);
      tempDirFile.mkdir(); //create a temp dir
      // The archive holds one text dump per table, named table-<db>.circcatadmin.<table>.txt, plus
      // PostInfo.xml. For example, database X gives table-X.circcatadmin.configdistrict.txt.
      ZipFileHelper.unzipFile(uploadFile.getAbsolutePath(), tempDir);
      File cdDefaultContext = new File(tempDir + "\\" + "table-" +
              defaultContext + "." + "circcatadmin." + "configdistrict.txt");
      File csDefaultContext = new File(tempDir + "\\" + "table-" +
              defaultContext + "." + "circcatadmin." + "configsite.txt");
      File postInfoXmlFile = new File(tempDir + "\\" + "PostInfo.xml");
      assertTrue("File should exist " + cdDefaultContext.getName(),
              cdDefaultContext.
              exists());
      assertTrue("File should exist " + csDefaultContext.getName(),
              csDefaultContext.
              exists());
      assertTrue("File should exist " + postInfoXmlFile.getName(),
              postInfoXmlFile.exists());

      // In consortium mode the default district database also contributes consortiumConfig and
      // consortiumMember dumps.
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        String consortiumDBName = ContextManager.getContextManager().
                getDefaultDistrictContext().getDbName();

        File consortiumConfig = new File(tempDir + "\\" + "table-" +
                consortiumDBName + "." + "circcatadmin." + "consortiumConfig.txt");
        File consortiumMember = new File(tempDir + "\\" + "table-" +
                consortiumDBName + "." + "circcatadmin." + "consortiumMember.txt");

        assertTrue("File should exist " + consortiumConfig.getName(),
                consortiumConfig.
                exists());
        assertTrue("File should exist " + consortiumMember.getName(),
                consortiumMember.
                exists());

      } //end if

      // The configdistrict dump must have more than one line. Its lines are joined with no
      // separator before the content checks.
      String[] lines = FileHelper.readAllLinesFromFile(cdDefaultContext, "UTF-8");
      assertTrue("File is empty", lines.length > 1);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < lines.length; i++) {
        sb.append(lines[i]);
      }

      assertContains("Unable to find districtname column.",
              "DistrictName: " + BaseTestSetup.getDistrictName(),
              sb.toString());

      // Password columns appear in the dumps as five asterisks instead of their values.
      assertContains("AdminPassword should be starred out. ",
              "AdminPassword: *****",
              sb.toString());

      assertContains("SMTPPassword should be starred out. ",
              "SMTPPassword: *****",
              sb.toString());
      /**
       * Make sure building the zip file in consortium mode included values for more than one DB
       */
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        // The member database registered above must be dumped too, proving consortium collection
        // covers more than one database.
        File cdMemDbName = new File(tempDir + "\\table-" + mem1DbName + "." +
                "circcatadmin." + "configdistrict.txt");
        File csMem1DbName = new File(tempDir + "\\table-" + mem1DbName + "." +
                "circcatadmin." + "configsite.txt");
        assertTrue("File should exist " + cdMemDbName.getName(),
                cdMemDbName.exists());
        assertTrue("File should exist " + csMem1DbName.getName(),
                csMem1DbName.exists());
      }
      //make sure the xml file has been deleted....
      assertFalse("We should be cleaning up the xml file", postInfoXML.exists());

    }
    finally {
      // Cleanup runs even after a failed assertion. The extracted files, the table log directory
      // and the tracked test data are all removed.
      FileHelper.deleteDirectoryAndContents(new File(tempDir));
      FileHelper.deleteDirectoryAndContents(tempDBTableLogDir);
      setup.removeAdds();
    }
  } //end test


  /**
   * Test the generation of the zip file for an upgrade failure upload.
   */
  public void testBuildZipFileForUpgradeFailure() throws Exception {
    String tempDir = FileHelper.getTmpDir() + "/postInfoTest" +
            System.currentTimeMillis();
    File tempDBTableLogDir = null;
    File postInfoXML = new File(FileHelper.getTmpDir() + "postinfo.xml");
    // Relative paths, so these logs are created in the process working directory; finally deletes
    // both.
    File pastFailureLog = new File("upgradelog-failure-1.txt");
    File currentLog = new File("upgradelog.txt");
    try {
      setup.trackAdds();
      postInfoXML.delete();

      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_HOST",
              "127.0.0.1"));
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_PORT",
              System.getProperty(
              "TOMCAT_PORT", "80")));

      //lets override for testing
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.host",
              "127.0.0.1");
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.port",
              System.getProperty("TOMCAT_PORT", "80"));

      TestPerfDataCollector servlet = new TestPerfDataCollector();
      File uploadDir = servlet.getConfig().getPostInfoUploadFolder();
      setup.add(servlet);

      tempDBTableLogDir = new File(FileHelper.getTmpDir() + "\\tablelogs");
      assertFalse("Directory should not exist.", tempDBTableLogDir.exists());

      // Two one-line files are made from temp files and renamed into place. One is named like a
      // previous failure log, the other like the current log.
      File temp = FileHelper.createTempFileFromString("# delete me", "windows-1252");

      temp.renameTo(pastFailureLog);

      temp = FileHelper.createTempFileFromString("# delete me", "windows-1252");
      temp.renameTo(currentLog);
      /**
       * OK....run this as a failure log upload.
       */
      PostInfoCollector pic = new PostInfoCollector(3,
              "test reason");
      pic.run(); //this should upload the files

      assertEquals(
              "Failed to upload file.  Couldn't find district directory for postinfo upload: " +
              uploadDir.getAbsolutePath() + " . Exists: " + uploadDir.exists(),
              1,
              uploadDir.listFiles().length); //we only created the file for one db.
      File districtDir = uploadDir.listFiles()[0];

      assertEquals("Couldn't find zip upload file. ", 1,
              districtDir.listFiles().length); //we only created the file for one db.

      File uploadFile = districtDir.listFiles()[0];
      File tempDirFile = new File(tempDir);
      tempDirFile.mkdir(); //create a temp dir

      ZipFileHelper.unzipFile(uploadFile.getAbsolutePath(), tempDir);

      File curentFailureLog1 = new File(tempDir + "\\upgradelog-failure-1.txt");
      File curentFailureLog2 = new File(tempDir + "\\upgradelog-failure-2.txt");  //trying to see what happens with old log logic

      assertTrue("File should exist " + curentFailureLog1.getName(),
              curentFailureLog1.
              exists());
      assertTrue("File should exist " + curentFailureLog2.getName(),
              curentFailureLog2.
              exists());
    }
    finally {
      FileHelper.deleteDirectoryAndContents(new File(tempDir));
      FileHelper.deleteDirectoryAndContents(tempDBTableLogDir);
      FileHelper.deleteNoThrow(pastFailureLog);
      FileHelper.deleteNoThrow(currentLog);
      setup.removeAdds();
    }
  } //end test


  public void testServerLogParamUsesCorrectLog() throws Exception {
    String tempDir = FileHelper.getTmpDir() + "/postInfoTest" +
            System.currentTimeMillis();

    // Points UpgradeInfo's install path at the scratch directory, so the collector looks for
    // server logs in the log folder created under it.
    UpgradeInfo.setFscDestinyPath(tempDir);
    File tempDBTableLogDir = null;

    File logDir = new File(tempDir + "/jboss/server/destiny/log");
    File oldServerLog = null;
    logDir.mkdirs();

    try {
      setup.trackAdds();

      tempDBTableLogDir = new File(FileHelper.getTmpDir() + "\\tablelogs");
      assertFalse("Directory should not exist.", tempDBTableLogDir.exists());
      TestConsortiumMember mem1 = TestConsortiumMember.getInstance();
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        String origContext = UserContext.getMyThreadUserContext().getContextName();
        setup.add(mem1);
        TestSite site = new TestSite();
        mem1.useMe();
        setup.add(site);

        String url = DbUtil.getJDBCUrl();

        Connection conn1 =
                DbUtilCommon.getConnectionNoWrapper(null,
                url,
                DbUtil.
                CIRCCATADMIN_LOGIN,
                DbUtil.CIRCCATADMIN_PASSWORD);
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(mem1.getDatabaseName());
        db.setDisplayName(mem1.getDistrictName());
        AppInfo.addDatabase(db);
        UserContext.getMyThreadUserContext().setContextName(origContext);
      }
      // Creates a server log whose name carries a date string, then sets the same string as the
      // server log parameter. The collector must pick that file.
      File temp = FileHelper.createTempFileFromString("# delete me", "windows-1252");
      oldServerLog = new File(logDir.getAbsolutePath() +
              "/serverlog.txt.2008-09-01.txt");
      temp.renameTo(oldServerLog);

      PostAppInfo.setServerLogDateParam("2008-09-01"); //set the appInfo

      PostInfoCollector pic = new PostInfoCollector(1, "test reason");
      // Collection alone builds the archive, reachable through getZipUploadFile without calling
      // run.
      pic.TESTONLY_collectData(); //no upload

      File uploadFile = pic.getZipUploadFile();
      File tempDirFile = new File(tempDir);
      tempDirFile.mkdir(); //create a temp dir

      ZipFileHelper.unzipFile(uploadFile.getAbsolutePath(), tempDir);

      // The dated log must sit at the archive's top level under its original file name.
      File postInfoServerLog = new File(tempDir + "\\" +
              "serverlog.txt.2008-09-01.txt");
      assertTrue("File should exist " + oldServerLog.getName(),
              postInfoServerLog.
              exists());
    }
    finally {
      FileHelper.deleteDirectoryAndContents(logDir);
      FileHelper.deleteDirectoryAndContents(new File(tempDir));
      FileHelper.deleteDirectoryAndContents(tempDBTableLogDir);
      setup.removeAdds();
    }
  }

  /**
   * Test the contents of the xml file written on failure.
   */
  public void testWriteXMLFile() throws Exception {
    // An empty reason is enough, since only the failure file is written.
    PostInfoCollector pic = new PostInfoCollector(1, "");
    NullPointerException nex = new NullPointerException("Chickens can't be null");
    // The failure file must still be XML with the UTF-8 declaration. It must also hold an error
    // element with the exception's toString: class name, colon, message.
    File xmlFile = pic.TESTOnlyWriteFailXMLFile(nex);

    String expEncoding = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    String errMsg =
            "<error>Unable to generate xml file.  Exception: java.lang.NullPointerException: Chickens can't be null</error>";

    // Lines are joined with no separator, so the declaration and the error element are matched as
    // one string.
    String[] lines = FileHelper.readAllLinesFromFile(xmlFile, "UTF-8");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < lines.length; i++) {
      sb.append(lines[i]);
    }

    String xmlText = sb.toString();
    assertTrue("XML should start with encoding line.",
            StringHelper.startsWith(xmlText,
            expEncoding));
    assertContains("Error message tag incorrect", errMsg, xmlText);
  }

  public void testPostInfoPostsZipFile() throws Exception {
    try {
      setup.trackAdds();
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.host",
              "127.0.0.1");
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.port",
              System.getProperty("TOMCAT_PORT", "80"));
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_HOST",
              "127.0.0.1"));
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_PORT",
              System.getProperty(
              "TOMCAT_PORT", "80")));

      TestPerfDataCollector servlet = new TestPerfDataCollector();
      File uploadDir = servlet.getConfig().getPostInfoUploadFolder();
      setup.add(servlet);
      // The upload folder must be empty before run and hold exactly one entry afterwards, which is
      // the district directory created by the upload.
      assertEquals("Shouldn't be any files in the upload dir yet.", 0,
              uploadDir.listFiles().length);
      PostInfoCollector pic = new PostInfoCollector(1, "stuff");
      pic.run();

      assertEquals("Failed to upload file.", 1,
              uploadDir.listFiles().length);
    }
    finally {
      setup.removeAdds();
    }
  }

  public void testPostInfoSkipsPost() throws Exception {
    try {
      setup.trackAdds();
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_HOST",
              "127.0.0.1"));
      setup.add(TestSystemProperty.createGlobal("PROPERTY_PERF_DATA_UPLOAD_PORT",
              System.getProperty(
              "TOMCAT_PORT", "80")));

      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.host",
              "127.0.0.1");
      PostAppInfo.getOverrideProperties().setProperty("override.perf.data.upload.port",
              System.getProperty("TOMCAT_PORT", "80"));
      // With override.skip.post set to true, run sends nothing, so the folder stays empty even
      // though the servlet is reachable.
      PostAppInfo.getOverrideProperties().setProperty("override.skip.post",
              "true");

      TestPerfDataCollector servlet = new TestPerfDataCollector();
      File uploadDir = servlet.getConfig().getPostInfoUploadFolder();
      setup.add(servlet);
      assertEquals("Shouldn't be any files in the upload dir yet.", 0,
              uploadDir.listFiles().length);
      PostInfoCollector pic = new PostInfoCollector(1, "stuff");
      pic.run();
      assertEquals("Shouldn't have uploaded any files.", 0,
              uploadDir.listFiles().length);

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Ensure collecting data succeeds after all the database connections have been closed.
   */
  public void testPostInfoReOpensClosedConnections() throws Exception {

    PostAppInfo.getOverrideProperties().setProperty("override.skip.post", "true");
    TestConfigDistrict tcd = TestConfigDistrict.getInstance();
    try {
      setup.trackAdds();
      // Standalone mode gives the district a fixed customer number, so the XML has at least one
      // customerNumber element to check.
      if (!ContextManager.getContextManager().isInConsortiumMode()) {
        tcd.setCustomerNumber("1112227");
        setup.add(tcd);
      }
      //add in one site,
      List<String> actCustNumList = new ArrayList<String>();
      TestConsortiumMember mem1 = TestConsortiumMember.getInstance();

      String actCustName = null;
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        String origContext = UserContext.getMyThreadUserContext().getContextName();
        setup.add(mem1);
        TestSite site = new TestSite();
        mem1.useMe();
        setup.add(site);
        UserContext.getMyThreadUserContext().setContextName(ContextManager.getContextManager().getDefaultDistrictContext().getContextName());
        actCustName = ((ConsortiumFacade) EJBFactory.lookup(ConsortiumFacadeBean.class)).
                getConsortiumName();
        String url = DbUtil.getJDBCUrl();

        Connection conn1 = DbUtilCommon.getConnectionNoWrapper(null, url,
                DbUtil.
                CIRCCATADMIN_LOGIN,
                DbUtil.CIRCCATADMIN_PASSWORD);
        db = new Database(fakeConfigProps);
        db.setConnection_TestingOnly(conn1);
        db.setDbName(mem1.getDatabaseName());
        db.setDisplayName(mem1.getDistrictName());
        AppInfo.addDatabase(db);

        DistrictContext[] dc = ContextManager.getContextManager().getDistrictContextArray();

        for (int i = 0; i < dc.length; i++) {
          UserContext.getMyThreadUserContext().setContextName(dc[i].getContextName());
          String custNum = BaseTestSetup.getDistrictCustomerNumber(setup.getConnection());
          if (!StringHelper.isEmpty(custNum)) {
            actCustNumList.add(custNum);
          }
        }//for i
        UserContext.getMyThreadUserContext().setContextName(origContext);
      }
      else {
        //standalone
        String custNum = BaseTestSetup.getDistrictCustomerNumber(setup.getConnection());
        if (!StringHelper.isEmpty(custNum)) {
          actCustNumList.add(custNum);
        }
        actCustName = setup.getDistrictName();
      }

      PostInfoCollector collector = new PostInfoCollector(1,
              "testing stuff");

      //Get the list of databases and close all the connections.
      Iterator<Database> dbIter = AppInfo.getDatabases().iterator();
      // Closes every registered connection, including those from setUp. Collection must reopen
      // them to read the data.
      while (dbIter.hasNext()) {
        Database db = dbIter.next();
        db.closeConnection();  //now they are closed.
      }
      collector.TESTONLY_collectData(); //doesn't try to upload.

      //build the xml
      String xml = collector.toXML();

      // This XML is not whitespace-stripped, so each customerNumber element must appear exactly as
      // written, with no spaces inside the tags.
      Iterator<String> custNumIter = actCustNumList.iterator();
      while (custNumIter.hasNext()) {
        String curCustNum = custNumIter.next();
        assertContains("customerNumber",
                "<customerNumber>" + curCustNum +
                "</customerNumber>", xml);

      }

      assertContains("customerName", "<customerName>" + actCustName +
              "</customerName>",
              xml);
      if (ContextManager.getContextManager().isInConsortiumMode()) {
        assertTrue("Should return true for in consortium mode",
                collector.isConsortiumMode());
        // In consortium mode the member's district name must appear; standalone mode expects the
        // shared setup's district name.
        assertContains("district name", "<districtName>" + mem1.getDistrictName() +
                "</districtName>",
                xml);
      }
      else {
        assertFalse("Should return false for in consortium mode",
                collector.isConsortiumMode());
        assertContains("district name", "<districtName>" +
                BaseTestSetup.getDistrictName() + "</districtName>",
                xml);
      }

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Asserts that actTextToSearch contains expFindString. It also is more multiline friendly than
   * assertTextInLine.
   * @param message to display
   * @param expFindString what to find
   * @param actTextToSearch what to search for the findstring
   */
  private void assertContains(String message, String expFindString,
          String actTextToSearch) {
    // Wraps assertTrue so a failure reports the expected fragment and the whole searched text. The
    // message is joined to the fragment with no separator.
    try {
      assertTrue(StringHelper.contains(actTextToSearch, expFindString));
    }
    catch (AssertionFailedError e) {
      throw new AssertionFailedError(message + expFindString +
              " was not found within text " + actTextToSearch);
    }
  }

  /**
   * Sets up logging, then runs this class by name through DestinyTestRunner.
   */
  public
          static void main(String[] args) {
    DestinyConfigurator.configure();
    String[] testCaseName = {PostInfoCollectorTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * A new empty TestSuite has no test cases, so the condition always holds and the methods come
   * from DestinyTestCase.getSpecificTestMethods. The result is wrapped in a BaseTestSetup and
   * stored in the static setup field that setUp and the tests use.
   */
  public static Test
          suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(PostInfoCollectorTest.class);
    }
    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}
