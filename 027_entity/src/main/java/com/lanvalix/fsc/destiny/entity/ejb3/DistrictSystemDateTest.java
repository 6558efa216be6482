/*
 * Tests the DistrictSystemDate entity's finders and creation rules against the database: lookup by
 * collection type, sorted listing, date-range search, description search including truncated
 * descriptions, and a default on create. Most tests call setup.trackAdds() first and
 * setup.removeAdds() in finally, so every fixture row passed to setup.add during the test is
 * undone afterwards. The static setup is assigned only in suite(), so that must run before any
 * test. Collection type 1 is the default for fixture rows; type 4 is set explicitly where a second
 * type is needed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictSystemDate;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

public final class DistrictSystemDateTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";
  
  /**
   * Fixture assigned in suite(); tests use it to add rows, read the statistical month and get a
   * JDBC connection.
   */
  private static EntityTestSetup setup = null;
  
  
  public DistrictSystemDateTest(String name)
  {
    super(name);
  }
  
  public void testFindForTextbook() throws Exception
  {
    try
    {
      // Starts recording adds so the finally block can remove exactly the rows this test created.
      setup.trackAdds();
      // Start is pinned to the first second of today and end and due to the last second of next
      // Monday, so stored timestamps compare exactly with assertEquals.
      Timestamp today = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
      Timestamp nextMonday = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextMonday());
      TestDistrictSystemDate sd = TestDistrictSystemDate.getInstance();
      sd.setDescription("Foobar");
      sd.setStartDate(today);
      sd.setEndDate(nextMonday);
      sd.setDueDate(nextMonday);
      sd.setCheckoutStartDays(30);
      setup.add(sd);
      // Two rows are expected: the added one plus a default entry already present for type 1.
      List<DistrictSystemDate> l = DistrictSystemDate.findAllByCollectionType(1);
      assertEquals("Should be two in list", 2, l.size());
      DistrictSystemDate d;
      d = l.get(0);
      // Index 0 is the default entry, whose description derives from the fixture's statistical
      // month; the added row must sort after it.
      assertEquals("Default Desc", SystemDateSpecs.getSystemDateDescription(setup.getStatisticalMonth()), d.getDescription());
      d = l.get(1);
      assertEquals("Desc", "Foobar", d.getDescription());
      assertEquals("Start Date", today, d.getStartDate());
      assertEquals("End Date", nextMonday, d.getEndDate());
      assertEquals("Due Date", nextMonday, d.getDueDate());
      assertEquals("Checkout Start Days", 30, d.getCheckoutStartDays());
      // Re-reading by primary key checks the values through a second finder path, not just the
      // list finder.
      DistrictSystemDate d2 = DistrictSystemDate.findByPrimaryKey(d.getSystemDateID());
      assertEquals("Desc", "Foobar", d2.getDescription());
      assertEquals("Start Date", today, d2.getStartDate());
      assertEquals("End Date", nextMonday, d2.getEndDate());
      assertEquals("Due Date", nextMonday, d2.getDueDate());
      assertEquals("Checkout Start Days", 30, d2.getCheckoutStartDays());

    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindForResource() throws Exception
  {
    try
    {
      setup.trackAdds();
      Timestamp today = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
      Timestamp nextMonday = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextMonday());
      TestDistrictSystemDate sd = TestDistrictSystemDate.getInstance();
      sd.setDescription("Foobar");
      sd.setStartDate(today);
      sd.setEndDate(nextMonday);
      sd.setDueDate(nextMonday);
      sd.setCheckoutStartDays(30);
      // Unlike the textbook test, collection type 4 is set explicitly, and type 4 is expected to
      // have its own default entry at index 0.
      sd.setCollectionType(4);
      setup.add(sd);
      List<DistrictSystemDate> l = DistrictSystemDate.findAllByCollectionType(4);
      assertEquals("Should be two in list", 2, l.size());
      DistrictSystemDate d;
      d = l.get(0);
      assertEquals("Default Desc", SystemDateSpecs.getSystemDateDescription(setup.getStatisticalMonth()), d.getDescription());
      d = l.get(1);
      assertEquals("Desc", "Foobar", d.getDescription());
      assertEquals("Start Date", today, d.getStartDate());
      assertEquals("End Date", nextMonday, d.getEndDate());
      assertEquals("Due Date", nextMonday, d.getDueDate());
      assertEquals("Checkout Start Days", 30, d.getCheckoutStartDays());
      DistrictSystemDate d2 = DistrictSystemDate.findByPrimaryKey(d.getSystemDateID());
      assertEquals("Desc", "Foobar", d2.getDescription());
      assertEquals("Start Date", today, d2.getStartDate());
      assertEquals("End Date", nextMonday, d2.getEndDate());
      assertEquals("Due Date", nextMonday, d2.getDueDate());
      assertEquals("Checkout Start Days", 30, d2.getCheckoutStartDays());

    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindAllSorted() throws Exception
  {
    try
    {
      setup.trackAdds();
      // Fifteen rows with random 10-character ASCII descriptions make an ordering bug likely to
      // show.
      TestDistrictSystemDate sd[] = TestDistrictSystemDate.createArray(15);
      for(TestDistrictSystemDate testDistrictSystemDate : sd) {
      	testDistrictSystemDate.setDescription(RandomHelper.getASCII7String(10));
      }
      setup.add(sd);
      DistrictSystemDate last = null;
      List<DistrictSystemDate> sorted = DistrictSystemDate.findAllByCollectionTypeSorted(1);
      for(DistrictSystemDate districtSystemDate : sorted) {
      	if(last != null)
      	{
      		try
      		{
	      		// Strictly less than: two equal sort keys next to each other also fail the test.
	      		assertTrue("last should be less than current: lastSortKey = " + last.getDescriptionSortKey() + 
	      				", currSortKey = " + districtSystemDate.getDescriptionSortKey(), 
	      				last.getDescriptionSortKey().compareTo(districtSystemDate.getDescriptionSortKey()) < 0);
      		}
      		catch (AssertionFailedError ex)
      		{
      			// On failure every sort key is dumped to stderr before rethrowing, to show the
      			// whole order the finder returned.
      			for(DistrictSystemDate dsd2 : sorted) {
      				System.err.println("name: " + dsd2.getDescriptionSortKey() + " -- " + dsd2.getDescriptionSortKey());
      			}
      			ex.printStackTrace(System.err);
      			throw ex;
      		}
      	}
      	last = districtSystemDate;
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindByDates() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestDistrictSystemDate d1 = TestDistrictSystemDate.getInstance();
      TestDistrictSystemDate d2 = TestDistrictSystemDate.getInstance();
      TestDistrictSystemDate d3 = TestDistrictSystemDate.getInstance();
      final Timestamp YESTERDAY = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getYesterday());
      final Timestamp TOMORROW = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
      
      // d1 and d3 span exactly yesterday's first second to tomorrow's last second; d2 is given a
      // wider, not day-aligned range.
      d1.setStartDate(YESTERDAY);
      d1.setEndDate(TOMORROW);
      d1.setDescription("ZZZ");
      setup.add(d1);
      
      d2.setStartDate(TimestampHelper.addDaysToNow(-2));
      d2.setEndDate(TimestampHelper.addDaysToNow(5));
      setup.add(d2);
      
      d3.setStartDate(YESTERDAY);
      d3.setEndDate(TOMORROW);
      d3.setDescription("AAA");
      setup.add(d3);
      
      // Only d1 and d3 are expected for these bounds, d2 is not, and the results are ordered by
      // description, so AAA (d3) comes before ZZZ (d1).
      List<DistrictSystemDate> list = DistrictSystemDate.findByDates(YESTERDAY, TOMORROW);
      
      assertEquals("Should have two district system dates.", 2, list.size());
      assertEquals("Should be the third system date.", d3.getDescription(), list.get(0).getDescription());
      assertEquals("Should be the first system date.", d1.getDescription(), list.get(1).getDescription());
      
      // Day-aligned bounds around d2's range are expected to return d2 alone.
      list = DistrictSystemDate.findByDates(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.addDaysToNow(-2)), 
              TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(5)));
      
      assertEquals("Should have one district system date.", 1, list.size());
      assertEquals("Should be the second system date.", d2.getDescription(), list.get(0).getDescription());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testFindByDescription() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestDistrictSystemDate testDate = TestDistrictSystemDate.getInstance();
      setup.add(testDate);
      
      TestDistrictSystemDate testDate2 = TestDistrictSystemDate.getInstance();
      setup.add(testDate2);
      
      DistrictSystemDate systemDate = DistrictSystemDate.findByDescription(testDate.getDescription(), 1);
      assertEquals("should have found systemDate", testDate.getDescription(), systemDate.getDescription());
      
      systemDate.setLoanPeriodFixedDays(new Long(3));
      // Forces the change to the database and clears the entity cache, so the SQL count below
      // reads the stored row, not a cached copy.
      EJBHelper.updateAndForceWriteTestOnly(systemDate);
      EJBHelper.invalidateEntityCache(DistrictSystemDate.class);
      
      assertEquals(new Long(3),systemDate.getLoanPeriodFixedDays());

      // Counts rows with this id and LoanPeriodFixedDays 3 directly in SQL; 1 shows the update was
      // persisted.
      assertEquals(1L,DbUtil.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM DistrictSystemDate where systemdateID = " 
              + systemDate.getSystemDateID() + " AND LoanPeriodFixedDays = 3"));
      
      DistrictSystemDate systemDate2 = DistrictSystemDate.findByDescription(testDate2.getDescription(), 1);
      
      assertEquals("should have found systemDate", testDate2.getDescription(), systemDate2.getDescription());
      
      try
      {
        // testDate2 was stored under collection type 1, so a lookup under type 4 must throw
        // FinderException.
        systemDate2 = DistrictSystemDate.findByDescription(testDate2.getDescription(), 4);
        fail("Should not have found the asset system date.");
      }
      catch (FinderException fex)
      {
        // pass
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testTruncateAndFindByDescriptionTruncated() throws Exception
  {
    try
    {
      setup.trackAdds();
      TestDistrictSystemDate sysDate = TestDistrictSystemDate.getInstance();
      // A 351-character description, longer than what is stored, so the finder has to match it by
      // truncation.
      String NAME_TOO_LONG = "1" + RandomHelper.getChars(350);
      sysDate.setDescription(NAME_TOO_LONG);
      // Created directly instead of through setup.add, and removed by its own remove() call at the
      // end.
      DistrictSystemDate obj = DistrictSystemDate.create(sysDate);
      
      // find by the full name
      DistrictSystemDate found = DistrictSystemDate.findByDescription(NAME_TOO_LONG, 1);
      assertEquals("should have found using full name", obj.getSystemDateID(), found.getSystemDateID());

      // find by the truncated name:
      found = DistrictSystemDate.findByDescription(StringHelper.leftMost(NAME_TOO_LONG, 50), 1);
      assertEquals("should have found using truncated name", obj.getSystemDateID(), found.getSystemDateID());
     
      obj.remove();
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public void testCreate_UsesCheckOutStartsProperty() throws Exception
  {
    DistrictSystemDate sd = null;
    try
    {
      DistrictSystemDateVO sdv = (DistrictSystemDateVO)EJBHelper.getVO(DistrictSystemDateVO.class);
      sdv.setDescription("Hi");
      sdv.setDueDate(TimestampHelper.getNextMonday());
      sdv.setEndDate(TimestampHelper.getNextWeek());
      sdv.setStartDate(TimestampHelper.gimmeAWeekAgo());
      sd = DistrictSystemDate.create(sdv);
      // The VO never sets checkout start days, yet the created row must report 30, so create fills
      // it in.
      assertEquals("Check out starts days", 30, sd.getCheckoutStartDays());
    }
    finally
    {
      // Guards against create having thrown before sd was assigned.
      if(sd != null)
      {
        sd.remove();
      }
    }
  }
  
  public static void main(String[] args)
  {
    // Sets up logging before the runner starts when run standalone.
    DestinyConfigurator.configure();
    String[] testCaseName = {DistrictSystemDateTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // If test type isn't run from webtest or the
    // suite is empty run reflective suite:
    if(testType != null || newSuite.countTestCases() < 1) 
    {
      // The freshly made suite is empty, so the reflective method list is always taken here.
      newSuite = getSpecificTestMethods(DistrictSystemDateTest.class);
    }
    // Assigning the static fixture here is what later test methods depend on.
    setup =  new EntityTestSetup(newSuite);
    return setup;
  }
}
