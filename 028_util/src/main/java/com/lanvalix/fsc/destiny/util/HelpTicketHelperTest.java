/*
 * Checks that HelpTicketHelper.getNextHelpTicketNumber returns 1 when there are no tickets, and
 * one more than the stored ticket number when there are. Each test adds a site, plus a bib and
 * copy, through the static UtilTestSetup created in suite(); the copy gives an inserted ticket a
 * CopyID to refer to. Both tests reset the shared helper and remove all bibs in finally, so the
 * next test starts without a carried-over number or leftover copies.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Statement;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HelpTicketHelperTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE="UNIT";

   private static UtilTestSetup setup;

   public HelpTicketHelperTest(String Name_)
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

   public void testGetNextHelpTicketNumberNoTicketsInDB() throws Exception
   {
      Statement stmt = null;
      try
      {
         Long siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
         // Expecting 1 holds only when the HelpTicket table has no rows; the helper is queried
         // before any bib or ticket is added.
         Long ticketNumber = HelpTicketHelper.getHelper().getNextHelpTicketNumber();
         assertEquals(new Long(1), ticketNumber);

         TestBibAndCopy copy = TestBibAndCopy.getInstance();
         addTestBibAndCopy(siteID, copy, false);

      }
      finally
      {

         // getHelper() returns a shared helper, so this reset runs in finally to keep one test's
         // state from reaching the other.
         HelpTicketHelper.getHelper().setNullTicketNumber();

         setup.removeAllBibs();

         DbUtilCommon.closeNoThrow(stmt);
      }
   }

   public void testGetNextHelpTicketNumberTicketsInDB() throws Exception
   {
      Statement stmt = null;
      try
      {
         Long siteID = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
         TestBibAndCopy copy = TestBibAndCopy.getInstance();
         addTestBibAndCopy(siteID, copy, false);

         //Add the ticket row
         Long helpTicketID = DbUpgradeHelper.getNextID(setup.getConnection(), "sHelpTicketID");
         stmt = setup.getConnection().createStatement();
         // Ticket number 43 is stored here, so the next number is expected to be 43 + 1 = 44.
         stmt.executeUpdate("INSERT INTO HelpTicket (HelpTicketID, RequestedPatronID, Summary, CopyID, TicketNumber)  " + "VALUES(" + helpTicketID + ", 100, 'testSummary', " + copy.getCopyID() + ", 43)");

         Long ticketNumber = HelpTicketHelper.getHelper().getNextHelpTicketNumber();
         assertEquals(new Long(44), ticketNumber);
      }
      finally
      {

         HelpTicketHelper.getHelper().setNullTicketNumber();

         setup.removeAllBibs();

         DbUtilCommon.closeNoThrow(stmt);
      }
   }

   private void addTestBibAndCopy(Long siteID, TestBibAndCopy bc, boolean library) throws Exception
   {
      Connection conn = setup.getConnection();

      bc.testBib.ID = DbUpgradeHelper.addBib(conn);
      // Both callers pass false, so no circ type is added and the copy uses whatever circ type ID
      // the TestBibAndCopy already holds.
      if (library)
      {
         bc.setCircTypeID(DbUpgradeHelper.addCircType_DEPRECATED_PRE_DBUPGRADE_1003(conn, siteID));
      }
      bc.testCopy.ID = DbUpgradeHelper.addCopy(conn, siteID, bc.getBibID(), bc.getCircTypeID(), "FIC U", "23", bc.getBarcode(), null);

   }

   public static void main(String[] args)
   {
      String testCaseName[] =
      {
         HelpTicketHelperTest.class.getName()
      };
      // Logging is configured before the runner starts when the test runs from the command line.
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(HelpTicketHelperTest.class);
      }
      setup = new UtilTestSetup(newSuite);

      return setup;
   }
}
