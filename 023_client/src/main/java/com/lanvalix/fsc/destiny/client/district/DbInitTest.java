/*
 * Tests DbInit against a database reached through the BaseTestSetup that suite() builds.
 * testDoCreateScheduledProcessingJob clears the ScheduledTweekerJob row, lets
 * DbInit.doCreateScheduledProcessingJob recreate it, then checks its NextRunTime and the number of
 * DigitalContentProvidersCustomJob rows. testPerlMatcher checks, without the database, a regex
 * that matches CREATE INDEX statements on CircCatAdmin views. Because setup is assigned only in
 * suite(), the database test depends on being run through that suite.
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.session.cataloging.remote.DigitalContentProvidersCustomJob;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.district.remote.ScheduledTweekerJob;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public class DbInitTest extends DestinyTestCase
{
  static Logger logger = Logger.getLogger(DbInitTest.class);
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Null until suite() runs; testDoCreateScheduledProcessingJob takes its connection from here.
   */
  private static BaseTestSetup setup = null;


  public DbInitTest(String Name_)
  {
    super(Name_);
  }


  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }


  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }


  public void testDoCreateScheduledProcessingJob() throws Exception
  {
    Connection conn = setup.getConnection();

    // Removing the row first makes the NextRunTime read below come from the row this call creates.
    String sql = "DELETE FROM ScheduledJob WHERE JobClassName='"
                     + ScheduledTweekerJob.class.getName() + "'";

    DbUtilCommon.executeUpdate(conn, sql);

    DbInit.doCreateScheduledProcessingJob(conn);

    Statement stmt = null;
    ResultSet rs = null;

    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery("SELECT NextRunTime FROM ScheduledJob WHERE JobClassName='"
                           + ScheduledTweekerJob.class.getName() + "'");
      // Exactly one matching row is expected; its time is checked below.
      rs.next();
      Timestamp nextRunTime = rs.getTimestamp("NextRunTime");

      // The created job must be due at 05:30.
      assertEquals("should be set up to run at hour 5 am", 5, TimestampHelper.getHoursOfDay(nextRunTime));
      assertEquals("should be set up to run at 30 minutes past 5", 30, TimestampHelper.getMinutesPastHour(nextRunTime));
    }
    finally
    {
      DbUtilCommon.closeNoThrow(rs);
      DbUtilCommon.closeNoThrow(stmt);
    }

    // this is to test adding a new scheduled job to the system
    assertEquals(2L, DbUtil.getQueryCount(setup.getConnection(),
      "SELECT COUNT(*) FROM ScheduledJob WHERE JobClassName='" +
      DigitalContentProvidersCustomJob.class.getName() + "'"));
  }


  public void testPerlMatcher() throws Exception
  {
    // Leading whitespace is optional, whitespace must follow "create", brackets around
    // circcatadmin are optional, and the object name after the dot must contain "view";
    // String.matches needs the whole string to match.
    final String REG_PATTERN = "\\s*+create\\s+.*index\\s+.*\\[?circcatadmin\\]?\\.\\S+view.*";

    String str = "CREATE  UNIQUE  CLUSTERED  INDEX [aasdfasdf] ON [CircCatAdmin].[SiteBibCountView]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str1 = "CREATE  UNIQUE  CLUSTERED  INDEX [sitebib_countview_clustered_index] ON [CircCatAdmin].[SiteView]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str2 = "CREATE  UNIQUE  CLUSTERED  INDEX adflkasdf ON CircCatAdmin.SiteBibCountView([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str3 = "CREATE  UNIQUE  CLUSTERED  INDEX [sitebib_countview_clustered_index] ON [CircCatAdmin].[SiteBibCount]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str4 = "CREATE    INDEX [sitebib_countview_clustered_index] ON [CircCatAdmin].[SiteBibCountView]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str5 = "CREATEINDEX [sitebib_countview_clustered_index] ON [CircCatAdmin].[SiteBibCountView]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";
    String str6 = "   CREATE INDEX [sitebib_countview_clustered_index] ON [CircCatAdmin].[SiteBibCountView]([SearchKey], [SiteID], [TagType], [BibID], [SiteTypeID], [TagNumber]) ON [PRIMARY]";

    // Input is lowercased so the lowercase pattern matches any case in the SQL.
    assertTrue(str.toLowerCase().matches(REG_PATTERN));
    assertTrue(str1.toLowerCase().matches(REG_PATTERN));
    assertTrue(str2.toLowerCase().matches(REG_PATTERN));
    // [sitebibcount] has no "view" after circcatadmin, so it fails.
    assertFalse(str3.toLowerCase().matches(REG_PATTERN));
    assertTrue(str4.toLowerCase().matches(REG_PATTERN));
    // "createindex" has no whitespace after "create", so \s+ fails.
    assertFalse(str5.toLowerCase().matches(REG_PATTERN));
    assertTrue(str6.toLowerCase().matches(REG_PATTERN));
  }


  // TEST HARNESS

  public static void main(String[] args)
  {
    String[] testCaseName = {DbInitTest.class.getName()};

    DestinyConfigurator.configure();

    DestinyTestRunner.main(testCaseName);
  }


  public static Test suite()
  {
    String testType = System.getProperty("test_type");

    // set up the initial suite to use to get all the test methods
    TestSuite newSuite = new TestSuite();

    newSuite.addTest(new DbInitTest("testDoCreateScheduledProcessingJob"));


    // With no test_type property only the database test runs; testPerlMatcher is not in this
    // default suite.
    if ((testType == null) && (newSuite != null) && (newSuite.countTestCases() >= 1))
    {
      // use the given test suite
    }
    else
    {
      newSuite = getSpecificTestMethods(DbInitTest.class);
    }

    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}
