/*
 * Unit tests for DriveSpaceCollector that load the static PostAppInfo state with two databases,
 * drive-letter overrides and drive sizes. Each test then runs the collector and compares the XML
 * from the static DriveSpaceCollector.toXML() with an expected string, after removing all
 * whitespace from both. One test uses a local database server, where each drive is listed by
 * letter with its size converted from MB to KB. The other uses a remote one, where the database
 * drives follow the local drives and carry a [REMOTE] prefix. The static setup is built by suite()
 * and supplies the connection used by the local test.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.DriveSpaceCollector;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DriveSpaceCollectorTest
  extends DestinyTestCase
{
  /**
   * unused, use annotations here
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * unused, use annotations here
   */
  public static final boolean RUNS_STANDALONE = true;

  /**
   * Assigned only in suite(). The local-server test calls getConnection() on it, so running a test
   * method without that suite leaves it null.
   */
  private static BaseTestSetup setup = null;

  /**
   * Creates a new instance of DriveSpaceCollectorTest
   * @param s name of one of the unit test methods.
   */
  public DriveSpaceCollectorTest(final String s)
  {
    super(s);
  }


  /**
   * Clears the static AppInfo and PostAppInfo state before the base setup, so databases and
   * overrides from an earlier test cannot leak into the drive list.
   */
  public void setUp() throws Exception
  {
    AppInfo.reset();
    PostAppInfo.reset();
    super.setUp();
  }

  /**
   * Clears the same static state after each test; both tests add databases to PostAppInfo, so
   * without this the next test would start with them already registered.
   */
  public void tearDown() throws Exception
  {
    AppInfo.reset();
    PostAppInfo.reset();
    super.tearDown();
  }

  /** Calculate the free space on the drive
   *
   * @throws Exception
   */
  public void testGetFreeDriveSpaceForMultiDatabases()
    throws Exception
  {
    // Both databases keep their data files on drive e and their logs on drive f. The expected XML
    // merges them into one entry per drive, described 'destiny db, destinyConsortium db' and
    // 'destiny log, destinyConsortium log'.
    Database db = new Database();
    db.setDbName("destiny");

    DatabaseFile dbFile = new DatabaseFile();
    dbFile.setPath("e");
    dbFile.setType(DatabaseFile.Type.DATA);

    DatabaseFile log = new DatabaseFile();
    log.setPath("f");
    log.setType(DatabaseFile.Type.LOG);

    db.getDataFiles().add(dbFile);
    db.getDataFiles().add(log);
    PostAppInfo.addDatabase(db);

    db = new Database();
    db.setDbName("destinyConsortium");

    dbFile = new DatabaseFile();
    dbFile.setPath("e");
    dbFile.setType(DatabaseFile.Type.DATA);

    log = new DatabaseFile();
    log.setPath("f");
    log.setType(DatabaseFile.Type.LOG);

    db.getDataFiles().add(dbFile);
    db.getDataFiles().add(log);
    PostAppInfo.addDatabase(db);


    // Keys ending in .DriveLetter place a location on a drive, and sizeDrive<letter> keys give
    // drive sizes. Locations that share a letter are expected in one description, so windows and
    // fscDestiny on c give 'windows, fsc-destiny'.
    Properties overrides = new Properties();

    // c windows, d temp dir, e dest db, f dest log, g temp db
    overrides.setProperty("windows.DriveLetter","c");            // C:
    overrides.setProperty("fscDestiny.DriveLetter","c");         // C:
    overrides.setProperty("tempDirectory.DriveLetter","d");      // D:
    overrides.setProperty("destiny.DriveLetter","e");            // E:
    overrides.setProperty("destinyLog.DriveLetter","f");         // F:
    overrides.setProperty("destinyConsortium.DriveLetter","e");    // E:
    overrides.setProperty("destinyConsortiumLog.DriveLetter","f"); // F:
    overrides.setProperty("tempDB.DriveLetter","g");             // G:

    overrides.setProperty("sizeDriveC","500");     // 500 MB ==> 512,000 KB
    overrides.setProperty("sizeDriveD","1200");    // 1200 MB ==> 1,228,800 KB
    overrides.setProperty("sizeDriveE","120000");  // 120000 MB ==> 122,880,000 KB
    overrides.setProperty("sizeDriveF","600");     // 600 MB ==> 614400 KB
    overrides.setProperty("sizeDriveG","700");     // 700 MB ==> 716,800 KB

    // putAll adds these keys to the set PostAppInfo already holds, so the test relies on the reset
    // in setUp to start from a fresh set.
    PostAppInfo.getOverrideProperties().putAll(overrides);

    PostAppInfo.setSaConn(setup.getConnection());
    PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
    // With a local server the database drives are expected under the plain letters E and F, not as
    // [REMOTE] entries.
    PostAppInfo.setLocalDBServer(true);

    DriveSpaceCollector collector = new DriveSpaceCollector();

    collector.run();

    // Drives are expected in letter order C to G. The \r\n breaks and the indentation are only for
    // reading, since whitespace is stripped from both strings before the compare.
    String expected = "<freeDriveSpace>" +
                        "    <drive letter='C'>" + "\r\n" +
                        "        <description>windows, fsc-destiny</description>" + "\r\n" +
                        "        <sizeInKB>512000</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='D'>" + "\r\n" +
                        "        <description>temp directory</description>" + "\r\n" +
                        "        <sizeInKB>1228800</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='E'>" + "\r\n" +
                        "        <description>destiny db, destinyConsortium db</description>" + "\r\n" +
                        "        <sizeInKB>122880000</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='F'>" + "\r\n" +
                        "        <description>destiny log, destinyConsortium log</description>" + "\r\n" +
                        "        <sizeInKB>614400</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='G'>" + "\r\n" +
                        "        <description>sql tempdb</description>" + "\r\n" +
                        "        <sizeInKB>716800</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "</freeDriveSpace>";

    // toXML() is static, so it reports what run() collected through shared state rather than
    // through the collector instance.
    String actXML = DriveSpaceCollector.toXML();

    // Compare with white space removed
    actXML = StringHelper.removeWhitespace(actXML);
    expected = StringHelper.removeWhitespace(expected);
    assertEquals(expected, actXML);
  }

  /** Calculate the free space on the drive for remote network paths
   *
   * @throws Exception
   */
  public void testGetFreeDriveSpaceForRemoteMultiDatabases()
    throws Exception
  {
    // The destiny data file uses upper-case 'E' and the destinyConsortium one lower-case 'e', yet
    // only one [REMOTE]E entry is expected, so drive letters must be grouped regardless of case.
    Database db = new Database();
    db.setDbName("destiny");

    DatabaseFile dbFile = new DatabaseFile();
    dbFile.setPath("E");
    dbFile.setType(DatabaseFile.Type.DATA);
    DriveInfo eDrive = new DriveInfo("e");
    eDrive.setSpaceAvailable(120000);

    DatabaseFile log = new DatabaseFile();
    log.setPath("i");
    log.setType(DatabaseFile.Type.LOG);

    db.getDataFiles().add(dbFile);
    DriveInfo fDrive = new DriveInfo("i");
    fDrive.setSpaceAvailable(600);

    db.getDataFiles().add(log);
    PostAppInfo.addDatabase(db);

    db = new Database();
    db.setDbName("destinyConsortium");

    dbFile = new DatabaseFile();
    dbFile.setPath("e");
    dbFile.setType(DatabaseFile.Type.DATA);

    log = new DatabaseFile();
    log.setPath("i");
    log.setType(DatabaseFile.Type.LOG);

    db.getDataFiles().add(dbFile);
    db.getDataFiles().add(log);
    PostAppInfo.addDatabase(db);

    // Only the local drives c, d and g get letter overrides here. The database drives come from
    // the data file paths, and their sizes come from the sizeDriveRemote<letter> keys.
    Properties overrides = new Properties();

    // c windows, d temp dir, g temp db

    overrides.setProperty("windows.DriveLetter","c");            // C:
    overrides.setProperty("fscDestiny.DriveLetter","c");         // C:
    overrides.setProperty("tempDirectory.DriveLetter","d");      // D:
    overrides.setProperty("tempDB.DriveLetter","g");             // G:

    overrides.setProperty("sizeDriveC","500");                   // 500 MB ==> 512,000 KB
    overrides.setProperty("sizeDriveD","1200");                  // 1200 MB ==> 1,228,800 KB
    overrides.setProperty("sizeDriveG","700");                   // 700 MB ==> 716,800 KB

    // Sizes of the remote drives
    overrides.setProperty("sizeDriveRemoteI","2048");
    // The expected output divides these remote values by 1024 and drops the fraction: 120000 /
    // 1024 = 117.19 gives 117 for E, and 2048 / 1024 = 2 gives 2 for I.
    overrides.setProperty("sizeDriveRemoteE","120000");


    PostAppInfo.getOverrideProperties().putAll(overrides);

    PostAppInfo.setSaConn(DbUtil.getSaConnectionForTesting());
    PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
    // With a remote server the SA connection comes from DbUtil rather than the suite setup, and
    // the database drives are expected after the local ones with a [REMOTE] prefix.
    PostAppInfo.setLocalDBServer(false);

    DriveSpaceCollector collector = new DriveSpaceCollector();

    collector.run();

    // Make sure if the drive is E: the size is reported correctly

    String expected = "<freeDriveSpace>" +
                        "    <drive letter='C'>" + "\r\n" +
                        "        <description>windows, fsc-destiny</description>" + "\r\n" +
                        "        <sizeInKB>512000</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='D'>" + "\r\n" +
                        "        <description>temp directory</description>" + "\r\n" +
                        "        <sizeInKB>1228800</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='G'>" + "\r\n" +
                        "        <description>sql tempdb</description>" + "\r\n" +
                        "        <sizeInKB>716800</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='[REMOTE]E'>" + "\r\n" +
                        "        <description>destiny db, destinyConsortium db</description>" + "\r\n" +
                        "        <sizeInKB>117</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "    <drive letter='[REMOTE]I'>" + "\r\n" +
                        "        <description>destiny log, destinyConsortium log</description>" + "\r\n" +
                        "        <sizeInKB>2</sizeInKB>" + "\r\n" +
                        "    </drive>" +
                        "</freeDriveSpace>";

    String actXML = DriveSpaceCollector.toXML();

    // Compare with white space removed
    actXML = StringHelper.removeWhitespace(actXML);
    expected = StringHelper.removeWhitespace(expected);
    assertEquals(expected, actXML);
  }

  // ----------> RUNNING AND SUITE METHOD <---------

  public static void main(String[] args)
  {
    // Report data left over by the tests
    System.setProperty("TEST_DETECT_LEFTOVER_DATA","TRUE");
    
    // Logging is configured before this class name is handed to DestinyTestRunner; the system
    // property set just above asks for leftover test data to be reported.
    DestinyConfigurator.configure();

    String[] testCaseName = { DriveSpaceCollectorTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    newSuite.addTest(new DriveSpaceCollectorTest("testGetFreeDriveSpaceForMultiDatabases"));

    newSuite.addTest(new DriveSpaceCollectorTest("testGetFreeDriveSpaceForRemoteMultiDatabases"));
    
    // When the test_type system property is set, or the hand-built list is empty, the two named
    // tests are replaced by the methods getSpecificTestMethods picks for this class.
    if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(DriveSpaceCollectorTest.class);
    }

    // Wrapping the suite in BaseTestSetup and keeping it in the static field is what gives the
    // tests their database connection through setup.
    setup = new BaseTestSetup(newSuite);

    return setup;
  }
}
