/*
 * JUnit 3 tests that run DestinyInfoStep's database-version, license-acceptance and
 * default-password checks against real consortium and member databases. Each test registers its
 * test members with the shared BaseTestSetup, which suite() builds around the test methods. The
 * trackAdds/removeAdds pair then undoes those additions in a finally block. The version tests
 * rewrite the VERSION row of the consortium database and of one member database, store both as
 * Database entries in UpgradeInfo's static list, run the check, and read the StepInfo results from
 * getHtmlOutputInfo in the same order as that list. setUp puts the sa connection into UpgradeInfo
 * before each test runs.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.common.CommonHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.StepInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeSpecs;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.DestinyInfoStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Consortium tests of the upgrade checker's DestinyInfoStep.
 *
 */
public final class DestinyInfoStepCPTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM"; // Single District(Test Database) or CONSORTIUM (ComSpace)

  /**
   * Shared fixture wrapper that every test method uses. It stays null until suite() assigns it, so
   * the tests depend on suite() having run first.
   */
  private static BaseTestSetup setup = null;

  /**
   * Create the test case
   *
   * @param testName  Name of the test case
   */
  public DestinyInfoStepCPTest(String testName) {
    super(testName);
  }

  /**
   * TestCase protected method. Test fixture initialization.
   *
   * @throws java.lang.Exception  Thrown by base class
   */
  @Override
  public void setUp() throws Exception {
    // After the base setup, the JDBC driver is loaded and a new sa connection is stored in
    // UpgradeInfo's static state, so it is in place before any step check in the test runs.
    super.setUp();
    
    UpgradeHelper.loadJDBCDriver_ForTesting();
    UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
  }

  /**
   * TestCase protected method. Test fixture will be cleaned up.
   *
   * @throws java.lang.Exception thrown by base method
   */
  @Override
  public void tearDown() throws Exception {
    // Only the base class cleanup runs here. Each test restores its own database changes and
    // removes its additions in its own finally block.
    super.tearDown();
  }

  /* Test checkDestinyVersion to make sure it requires the right DB version */
  public void testCheckDestinyVersionFailsWhenDBVersionTooLow() throws Exception {
    // The member object is created before the try block, but it is registered with the fixture
    // only inside it, after trackAdds, so that removeAdds can undo it.
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    // Holds the consortium's original VERSION value so the finally block can write it back. It
    // stays 0.0 until the query below returns a row.
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        // trackAdds must come before add so that member1 is recorded and then removed again by
        // removeAdds in the finally block.
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        // Entry 0 of dbList is the consortium database. Its connection is also kept in
        // consortiumConn so the finally block can restore the version and then close it.
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        // VERSION is expected to hold at least one row. The INFO column of the first row is read
        // as a float.
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        // The consortium is set to the first spec entry's destinyDbVersion. Its own check is then
        // expected to pass and report that entry's destinyOldVersion label.
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = " + UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyDbVersion);
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // 111 is written so that the member's version is expected to fall before every supported
        // range, which produces the "earlier than" failure asserted below.
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = 111");
        db = new Database();
        // The member Database is built by hand around the fixture's connection, rather than
        // through getConsortiumDatabaseForTesting. Only the name and display name are set.
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to fail with the correct message
        StepInfo info;
        // In these assertions, status 0 means pass and 1 means fail. Each output entry is cast to
        // StepInfo to read its public status and message fields.
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyOldVersion, info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have failed", 1, info.status);
        // The failure text is compared in full. It is built from the first entry's
        // destinyOldVersion, so it tracks changes to that label but not changes to the wording.
        assertEquals("Incorrect message", "Your Destiny version is earlier than "
                    + UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyOldVersion
                    + ". Please contact Vendor Technical Support for upgrade instructions."
                    , info.message);
    } finally {
        // removeAdds runs first to drop member1. The consortium VERSION is restored only when stmt
        // was created, because only then was consortiumConn obtained.
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        // Closing comes last because the restore just above still needs the consortium connection.
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }
 
  /* Test checkDestinyVersion to make sure it checks if DB version is too high */
  public void testCheckDestinyVersionFailsWhenDBVersionTooHigh() throws Exception {
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        // Same setup as the too-low case. Only the versions written and the expected messages
        // differ.
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        // The consortium is set to the last spec entry's destinyDbVersion, so its own check is
        // expected to pass and report that entry's label.
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = "
                                 + UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyDbVersion);
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // 9999 is written so that the member's version is expected to lie beyond the last spec
        // entry, which gives the "later than" failure.
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = 9999");
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to fail with the correct message
        StepInfo info;
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyOldVersion, info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have failed", 1, info.status);
        // The expected text combines the last entry's label with a fixed list of supported
        // versions. Changing the spec table without changing this literal breaks the assertion.
        assertEquals("Incorrect message", "Your Destiny version is later than "
                    + UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyOldVersion
                    + ". This version of the Pre-Upgrade Check application is designed for use with Destiny versions 12.0, 12.5, 13.0, 13.5, 14.0 only.  "
                    + "Please visit the <a href=\"http://www.vendor.example\" target=\"_other\">Vendor web site</a> "
                    + "to download the most current version of this application."
                    , info.message);
    } finally {
        // The cleanup order matches the other version tests: first remove the fixture additions,
        // then restore the consortium version, then close.
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }

  /* Test checkDestinyVersion to make sure it requires the right DB version */
  public void testCheckDestinyVersionFailsWhenDBVersionJustRight() throws Exception {
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        // The consortium is pinned to the last entry so that its own result passes and the test
        // isolates the member's result at index 1.
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = " + UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyDbVersion);
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // The member version is placed strictly inside the first spec entry's range, halfway
        // between its destinyPreviousDbVersion and destinyDbVersion. For example, bounds 100 and
        // 200 give 100 + (200 - 100)/2 = 150, and float-to-string concatenation writes it as
        // "150.0".
        float bottomLimit = UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyPreviousDbVersion;
        float topLimit = UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyDbVersion;
        float justRight =  bottomLimit + (topLimit - bottomLimit)/2;
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = " + justRight);
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to pass with the correct message
        StepInfo info;
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyOldVersion, info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have passed", 0, info.status);
        // A version inside the first range is expected to pass and to be labelled with the first
        // entry's destinyOldVersion.
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyOldVersion, info.message);
    } finally {
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }
  
  /* Test checkDestinyVersion to make sure it requires the right DB version */
  public void testCheckDestinyVersionFailsWhenDBVersionMinimum() throws Exception {
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        // The consortium is again pinned to the last entry's version, so only the member's
        // lower-boundary behaviour is under test.
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = " + UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyDbVersion);
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // The member is set one above the first entry's previous version. If
        // destinyPreviousDbVersion were 100, the member would get 101.0, the lowest whole version
        // above that bound. The assertions expect it to map to the first entry and pass.
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = " + (UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyPreviousDbVersion + 1));
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to pass with the correct message
        StepInfo info;
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length -1].destinyOldVersion, info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have passed", 0, info.status);
        // Passing here shows that the lowest whole version above the previous bound is accepted as
        // the first entry.
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[0].destinyOldVersion, info.message);
    } finally {
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }
  
  /* Test checkDestinyVersion to make sure it requires the right DB version */
  public void testCheckDestinyVersionFailsWhenDBVersionMaximum() throws Exception {
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = " + UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyDbVersion);
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // The member is set exactly to the last entry's destinyDbVersion to probe the top edge of
        // the supported ranges.
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = " + (UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyDbVersion));
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to pass with the correct message
        StepInfo info;
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyOldVersion, info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have passed", 0, info.status);
        // The assertion expects an exact destinyDbVersion to map to that same entry, so the upper
        // bound of a range counts as inside it.
        assertEquals("Incorrect message", UpgradeSpecs.DESTINY_VERSION_INFORMATION[UpgradeSpecs.DESTINY_VERSION_INFORMATION.length - 1].destinyOldVersion, info.message);
    } finally {
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }
  
  /* Test that checkDestinyVersion passes when it's not the original version of destiny but it is the one reported on AU */
  public void testCheckDestinyVersionPassesWhenDatabaseOnAU() throws Exception {
    TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
    float origVer = 0.0F;
    Statement stmt = null;
    ResultSet rs = null;
    Connection consortiumConn = null;
    try {
        setup.trackAdds();
        setup.add(member1);
        
        // Set the ConsortiumMember database to the appropriate version
        final List<Database> dbList = new ArrayList<Database>();
        Database db = new Database();
        db = UpgradeHelper.getConsortiumDatabaseForTesting();
        consortiumConn = db.getConnection();
        stmt = consortiumConn.createStatement();
        rs = stmt.executeQuery("SELECT INFO FROM VERSION");
        assertTrue("Couldn't retrieve the db version", rs.next());
        origVer = rs.getFloat(1);
        // 1169.0 and 1173.0 are literal values, not read from the spec table. The assertions below
        // expect them to be labelled "12.0" and "12.5", so this test breaks if the table's ranges
        // for those labels change.
        DbUtil.executeUpdate(db.getConnection(), "UPDATE VERSION SET INFO = 1169.0");
        UpgradeHelper.loadJDBCDriver_ForTesting();
        dbList.add(db);
        
        // Set our member DB to a fake version number
        TestConsortiumMember.useConsortiumMember(member1);
        final Connection conn1 = setup.getConnection();
        // The member gets a literal version of its own, which the assertions expect to report as
        // "12.5".
        DbUtil.executeUpdate(conn1, "UPDATE VERSION SET INFO = 1173.0");
        db = new Database();
        db.setConnection_TestingOnly(conn1);
        db.setDbName(member1.getDatabaseName());
        db.setDisplayName("member1");
        dbList.add(db);
        
        // Store the database in UpgradeInfo and run the test
        UpgradeInfo.setDatabases(dbList);
        DestinyInfoStep step = new DestinyInfoStep();
        step.checkDbVersion();

        // Assert that the method updated the output message to pass with the correct message
        StepInfo info;
        info = (StepInfo) step.getHtmlOutputInfo().get(0);
        assertEquals("Should have passed", 0, info.status);
        // These labels are compared as literal strings, unlike the other version tests, which read
        // them from UpgradeSpecs.
        assertEquals("Incorrect message", "12.0", info.message);
        info = (StepInfo) step.getHtmlOutputInfo().get(1);
        assertEquals("Should have passed", 0, info.status);
        assertEquals("Incorrect message", "12.5", info.message);
    } finally {
        setup.removeAdds();
        if(stmt != null) {
            DbUtil.executeUpdate(consortiumConn, "UPDATE VERSION SET INFO = " + origVer);
        }
        DbUtil.closeNoThrow(rs, stmt, consortiumConn);
    }
  }

  /**
   * Test checkForEULAAcceptance to make sure the EULA has not been accepted.
   * @throws Exception
   */
  public void testCheckForEULAAcceptance_NotAccepted() throws Exception {
    // tcd carries the license flag. It is set before tcd is added so the stored configuration
    // holds false.
    final TestConfigDistrict tcd = TestConfigDistrict.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.getInstance();
    try {
      setup.trackAdds();
      setup.add(member);
      // tcd and the site are added while the member is current. useConsortium is then called
      // before the consortium Database is fetched.
      BaseTestSetup.useConsortiumMember(member);
      tcd.setLicenseAgreementRead(false);
      setup.add(tcd);
      setup.add(new TestSite());
      BaseTestSetup.useConsortium();
      
      // Store the database in UpgradeInfo and run the test
      final List<Database> dbList = new ArrayList<Database>();
      Database db = new Database();
      db = UpgradeHelper.getConsortiumDatabaseForTesting();
      UpgradeHelper.loadJDBCDriver_ForTesting();
      dbList.add(db);
      
      // Making the member current again means setup.getConnection() returns the member's
      // connection for the Database built by hand.
      BaseTestSetup.useConsortiumMember(member);
      db = new Database();
      // Unlike the version tests, this member entry also carries the member ID, the context name
      // and a non-distributed flag.
      db.setDistributed(false);
      db.setConnection_TestingOnly(setup.getConnection());
      db.setDbName(member.getDatabaseName());
      db.setMemberID(member.getMemberID());
      db.setContextName(member.getConsortiumContextName());
      db.setDisplayName("member1");
      dbList.add(db);
      
      UpgradeInfo.setDatabases(dbList);
      final String tmpDir = FileHelper.getTmpDir();
      // The Destiny install path in UpgradeInfo is pointed at the temporary directory for this
      // check.
      UpgradeInfo.setFscDestinyPath(tmpDir);

      
      final DestinyInfoStep step = new DestinyInfoStep();
      step.checkForEULAAcceptance();
      
      // Exactly one output entry is expected, even though two databases are in the list.
      assertEquals("Should have an error in the HTML.", 1, step.getHtmlOutputInfo().size());
      
      final StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
      assertEquals("Status should be fail", 1, info.status);
      // The message is compared in full, including the double space between its two sentences.
      assertEquals("Destiny's Licensing Agreement has yet to be accepted.  Please login as Destiny Administrator and accept the license agreement before upgrading.", info.message);
    } finally {
      setup.removeAdds();
    }   
  }
  
  /**
   * Test checkForEULAAcceptance to make sure the EULA has been accepted.
   */
  public void testCheckForEULAAcceptance() throws Exception {
    final TestConfigDistrict tcd = TestConfigDistrict.getInstance();
    final TestConsortiumMember member = TestConsortiumMember.getInstance();
    try {
      setup.trackAdds();
      setup.add(member);
      BaseTestSetup.useConsortiumMember(member);
      // This repeats the previous test's arrangement with the flag set to true, so the single
      // entry is expected to report a pass.
      tcd.setLicenseAgreementRead(true);
      setup.add(tcd);
      setup.add(new TestSite());
      BaseTestSetup.useConsortium();
      
      // Store the database in UpgradeInfo and run the test
      final List<Database> dbList = new ArrayList<Database>();
      Database db = new Database();
      db = UpgradeHelper.getConsortiumDatabaseForTesting();
      UpgradeHelper.loadJDBCDriver_ForTesting();
      dbList.add(db);
      
      BaseTestSetup.useConsortiumMember(member);
      db = new Database();
      db.setDistributed(false);
      db.setConnection_TestingOnly(setup.getConnection());
      db.setDbName(member.getDatabaseName());
      db.setMemberID(member.getMemberID());
      db.setContextName(member.getConsortiumContextName());
      db.setDisplayName("member1");
      dbList.add(db);
      
      UpgradeInfo.setDatabases(dbList);
      final String tmpDir = FileHelper.getTmpDir();
      UpgradeInfo.setFscDestinyPath(tmpDir);

      
      final DestinyInfoStep step = new DestinyInfoStep();
      step.checkForEULAAcceptance();
      
      // The size assertion is the same as in the not-accepted case. Only the status and the
      // message differ.
      assertEquals("Should have an error in the HTML.", 1, step.getHtmlOutputInfo().size());
      
      final StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
      assertEquals("Status should be pass", 0, info.status);
      assertEquals("Destiny's Licensing Agreement has been accepted.", info.message);
    } finally {
      setup.removeAdds();
    }   
  }
  
  /**
   * Test warnOnDefaultUsersWithDefaultPasswords to make sure we warn the user
   * if there are members with the default password.
   * @throws Exception  Thrown if any unexpected error occurs
   */
  public void testWarnOnDefaultUsersWithDefaultPasswords() throws Exception {
   
    // The step is created outside the guarded block, and the assertions at the end read the output
    // it gathers.
    DestinyInfoStep step = new DestinyInfoStep();

    try {
      setup.trackAdds();
      
      // The whole test body runs only when the FSC_DESTINY_HOME environment variable is non-empty.
      // Otherwise the test finishes without any assertion, and removeAdds has nothing to undo.
      final String FSC_DESTINY_HOME = System.getenv("FSC_DESTINY_HOME");
      if(!StringHelper.isEmpty(FSC_DESTINY_HOME)) {
          // A backslash separator is appended to the home path before it is stored in AppInfo.
          AppInfo.setFscDestinyPath(FSC_DESTINY_HOME + "\\");
          
          final Properties fakeConfigProps = new Properties();
          fakeConfigProps.setProperty("DB_PORT", System.getProperty("DB_PORT"));
          fakeConfigProps.setProperty("DB_IP", System.getProperty("DB_IP"));
          fakeConfigProps.setProperty("DB_INSTANCE", System.getProperty("DB_INSTANCE"));
          fakeConfigProps.setProperty("DB_NAME", System.getProperty("DB_NAME"));
          fakeConfigProps.setProperty("DB_PASSWORD", System.getProperty("DB_PASSWORD"));
          
          // Three members are created with default sites. The assertions expect member1 and
          // member3 to be reported for keeping the default password, while member2's admin
          // password is changed below.
          TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
          setup.add(member1);
          BaseTestSetup.useConsortiumMember(member1);
          
          // Change the default admin password of this member's site
          TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
          setup.add(member2);
          BaseTestSetup.useConsortiumMember(member2);
      
          // Looks up member2's site administrator through the member's connection and saves a new
          // password, so that admin no longer has the default one.
          Users u = Users.findByPrimaryKey(BaseTestSetup.getSiteAdminID(setup.getConnection(), member2.getSiteID()));
          u.setPassword("Newpassword");
          EJBHelper.update(u);

          // Single District
          final TestConsortiumMember member3 = TestConsortiumMember.createAsDistrictWithDefaultSite();
          setup.add(member3);
          BaseTestSetup.useConsortiumMember(member3);
          // Forces databases to load
          CommonHelper.loadDatabases();
      
          // Run method
          step.checkForDefaultUsersWithDefaultPasswords();
          
          // Entry 0 is expected to be a single warning, status 2, whose message holds a header and
          // an HTML list with one item per affected user.
          StepInfo info = (StepInfo) step.getHtmlOutputInfo().get(0);
          assertEquals("Status should be warning", 2, info.status);
          String message = "We have detected default users that still have the default password associated. These users will be disabled.\n";
          message += "<ul>\n";
          // StringHelper.contains performs substring checks, so list items may appear in any order
          // and other items may be present. The absence of member2 is not asserted.
          assertTrue("Message is incorrect.", StringHelper.contains(info.message, message));
          
          // Getting ready to verify the messages generated by warnOnDefaultUsersWithDefaultPasswords
          member1.useMe();
          message = "<li>" + member1.getDistrictName() + " - User: '" + BaseTestSetup.getSiteAdminUser(member1.getSiteID()).getLoginID() + "' at site '" + member1.getSite().getName() + "' will be disabled since the default password was not changed.</li>";
          assertTrue("Message is incorrect.", StringHelper.contains(info.message, message));

          // member3 is made current the same way before its expected list item is built and
          // checked.
          member3.useMe();
          message = "<li>" + member3.getDistrictName() + " - User: '" + BaseTestSetup.getSiteAdminUser(member3.getSiteID()).getLoginID() + "' at site '" + member3.getSite().getName() + "' will be disabled since the default password was not changed.</li>";
          assertTrue("Message is incorrect.", StringHelper.contains(info.message, message));
      }
    } finally {
      setup.removeAdds();
    }   
  }

 /**
   * Run tests for this test suite.
   *
   * @param   args
   */
  public static void main(final String[] args) {
      // Logging is configured before the runner starts. The runner gets this class's name as its
      // only argument.
      DestinyConfigurator.configure();
    final String[] testCaseName = { DestinyInfoStepCPTest.class.getName() };

      DestinyTestRunner.main(testCaseName);
  }

   /**
   * The Destiny Test Setup that wraps the test methods of this class
   *
   * @return Test  The Destiny Test Setup
   */
  public static Test suite() {
    // The test_type system property is used only in the condition below.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // A TestSuite built just above has no test cases, so countTestCases() < 1 holds and newSuite
    // is always replaced by the methods that getSpecificTestMethods selects for this class.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(DestinyInfoStepCPTest.class);
    }

    // The static fixture is assigned here and returned as the suite, which gives the test methods
    // their non-null setup.
    setup = new BaseTestSetup(newSuite);

    return setup;
  }

}
