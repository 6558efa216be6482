/*
 * Tests a joblet that moves rows from PendingAudit into Audit. setUp turns off the
 * wait-for-offline-circulation-stats setting and disables the joblet for the current context, and
 * tearDown undoes both in reverse order, so each test calls run(false) itself. testUpdate inserts
 * a pending row with raw SQL, checks that it is absent from Audit, runs the joblet, and checks
 * that the amount and currency unit arrive intact. testInvalidPendingCircRemoved creates a pending
 * row with originator user ID -1 and expects the joblet to leave no such row behind.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditHelperBean;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnit;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.helpers.TestStatHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUpgradeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final
class UpdatePendingCircStatisticsJobletTest
  extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  private static EntityTestSetup setup = null;
  /**
   * Holds the value returned when the setting is forced to false, so tearDown can put back
   * whatever was there before.
   */
  private boolean originalWaitForOfflineCirculationStats;

  public UpdatePendingCircStatisticsJobletTest(String name) {
    super(name);
  }

  @Override
  protected void setUp()
    throws Exception
  {
    super.setUp();
    this.originalWaitForOfflineCirculationStats =
      TestStatHelper.updateWaitForOfflineCirculationStats(false);
    UpdatePendingCircStatisticsJoblet.disableForMyContext();
  }

  @Override
  protected void tearDown()
    throws Exception
  {
    // Restores state in the reverse order of setUp.
    UpdatePendingCircStatisticsJoblet.enableForMyContext();
    TestStatHelper.updateWaitForOfflineCirculationStats(this.originalWaitForOfflineCirculationStats);
    super.tearDown();
  }

  public void testUpdate()
    throws Exception
  {
    Long siteID = setup.getSiteID();
    TestBibAndCopy bibCopy = new TestBibAndCopy();
    TestPatron patron = TestPatron.getInstance();
    Long statID = null;

    UpdatePendingCircStatisticsJoblet joblet = new UpdatePendingCircStatisticsJoblet();

    try {
      setup.add(bibCopy);
      setup.add(patron);

      final long AMOUNT = 9876543210L;
      Long currencyUnitID = CurrencyUnit.findByCharacterCode("BHD").getCurrencyUnitID();

      // 9876543210 is larger than the int maximum 2147483647, so the check after the run shows
      // that the amount is carried as a full long. BHD is looked up only to get a real currency
      // unit ID.
      statID = addPendingAuditRecord(setup.getConnection(), bibCopy.getCopyID(), patron.getPatronID(), 9876543210L, currencyUnitID);

      // Before the run the ID must not exist in Audit; the FinderException is the expected path,
      // and reaching fail() means the row was moved too early.
      try {
        Audit.findByPrimaryKey(statID);
        fail("Should not be in CircStatistics YET!");
      } catch (FinderException ex) {
      }
      joblet.run(false);

      // The row is found under the same ID, so the joblet keeps the pending row's auditID as the
      // Audit key.
      Audit a = Audit.findByPrimaryKey(statID);

      assertEquals("amount", Long.valueOf(9876543210L), a.getAmount());
      assertEquals("currency unit id", currencyUnitID, a.getCurrencyUnitID());
    } finally {
      // Removes every audit record for the site, then the patron and the copy, because this test
      // does not use trackAdds.
      UtilTestSetup.removeAllAuditRecords(siteID);
      setup.remove(patron);
      setup.remove(bibCopy);
    }
  }

  /**
   * Takes the next value of the sAuditID sequence and inserts one PendingAudit row with fixed
   * TransType 0, TransModifier 100 and patronEmpowered 1, then returns the new ID. A SQLException
   * is rethrown as a BaseException, and the statement is closed in all cases without throwing.
   */
  private static Long addPendingAuditRecord(Connection conn, Long copyID, Long patronID, long amount, Long currencyUnitID)
    throws BaseException
  {
    Long auditID = DbUpgradeHelper.getNextID(conn, "sAuditID");
    PreparedStatement stmt = null;
    try {
      final String SQL = "INSERT INTO PendingAudit(auditID, TransType, TransModifier, CopyID, PatronID, patronEmpowered, Amount, CurrencyUnitID) VALUES(?, ?, ?, ?, ?, 1, ?, ?)";
      stmt = conn.prepareStatement(SQL);
      stmt.setLong(1, auditID.longValue());
      stmt.setInt(2, 0);
      stmt.setInt(3, 100);
      stmt.setLong(4, copyID.longValue());
      stmt.setLong(5, patronID.longValue());
      stmt.setLong(6, amount);
      stmt.setLong(7, currencyUnitID.longValue());
      stmt.execute();
    } catch (SQLException ex) {
      throw new BaseException("Unable to add pending audit record.",
        ex);
    }
    finally {
      DbUtilCommon.closeNoThrow(stmt);
    }
    return auditID;
  }

  public void testInvalidPendingCircRemoved()
    throws Exception
  {
    TestBibAndCopy bc = new TestBibAndCopy();
    try
    {
      setup.trackAdds();
      setup.add(bc);
      // An originator user ID of -1 is the invalid case this test expects the joblet to discard.
      Long invalidUserID = new Long(-1L);
      Copy copy = Copy.findByPrimaryKey(bc.getCopyID());
      UpdatePendingCircStatisticsJoblet joblet = 
        new UpdatePendingCircStatisticsJoblet();
      AuditHelperBean fakeBean = new AuditHelperBean();
      Patron pat = null;
      // Creates the pending row through AuditHelperBean with no patron, tagged with the invalid
      // originator ID.
      fakeBean.createPendingAudit(pat, copy, 1, 0,
        0L, false,
        invalidUserID,
        TimestampHelper.getNow().getTime(),
        null, null, null);

      joblet.run(false);

      // The count query embeds -1 directly, giving "OriginatorUserID = -1"; zero rows means the
      // joblet deleted the invalid row.
      assertEquals("Invalid pending circ has not been removed", 0L, 
        DbUtil.getQueryCount(setup
        .getConnection(), "SELECT COUNT(*) FROM PendingAudit WHERE OriginatorUserID = " + invalidUserID));
    }
    finally
    {
      setup.removeAdds();
    }
  }

  public static void main(String[] args)
  {
    String testCaseName[] = { UpdatePendingCircStatisticsJobletTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    newSuite.addTest(new UpdatePendingCircStatisticsJobletTest(
      "testUpdate"));

    // The suite already holds testUpdate, so its count is 1 and it is never null. Only a set
    // test_type replaces it with getSpecificTestMethods; otherwise testInvalidPendingCircRemoved
    // is not run.
    if ((testType != null) || (newSuite == null) || 
      (newSuite.countTestCases() < 1))
    {
      newSuite = getSpecificTestMethods(UpdatePendingCircStatisticsJobletTest.class);
    }
    // Keeps the wrapped suite in the static field that the tests read for their site and
    // connection.
    setup = new EntityTestSetup(newSuite);

    return setup;
  }
}
