/*
 * Exercises the DistrictForecast entity against a live database through JUnit: creation, name
 * truncation, finders, cascade removal of linked forecasts, per-column persistence and start-time
 * ordering. Every test works through the static setup fixture, which suite() builds around the
 * test suite, so suite() must run before any test method. Rows are made either directly with
 * DistrictForecast.create or through fixture objects passed to setup.add. Each test releases them
 * in a finally block so later tests, such as the empty-table check in testFindAll, start clean.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictForecast;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DistrictForecastTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";
  
  /**
   * Shared fixture that wraps the suite and gives tests their database connection and add/remove
   * helpers; it stays null until suite() assigns it.
   */
  private static EntityTestSetup setup = null;
  
  public DistrictForecastTest(String name)
  {
    super(name);
  }
  
  @Override
public void setUp() throws Exception
  {
    super.setUp();
  }
  
  @Override
public void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  public void testCreate() throws Exception
  {
    DistrictForecast f = null;
    try
    {
      // The second argument is a Long id passed to create; the test then checks that a name sort
      // key and a created timestamp were filled in during creation.
      f = DistrictForecast.create("Test 1", new Long(1));
      assertEquals("Name sort key", StringHelper.makeSortKey("Test 1", 99), f.getNameSortKey());
      assertNotNull("Created", f.getCreated());
    }
    finally
    {
      // Runs even when create threw, so f may be null here; the NoThrow variant lets cleanup
      // proceed without masking the original failure.
      EJBHelper.removeNoThrow(f);
    }
  }
  
  public void testNameTruncation() throws Exception
  {
    DistrictForecast f = null;
    try
    {
      // A 2000-character random name must come back cut to 30 characters, the same limit later
      // checked for the Name column in the getter/setter test.
      f = DistrictForecast.create(RandomHelper.getChars(2000), new Long(1));
      assertEquals("Name length", 30, f.getName().length());
    }
    finally
    {
      EJBHelper.removeNoThrow(f);
    }
  }
  
  public void testFindAll() throws Exception
  {
    DistrictForecast f1 = null;
    DistrictForecast f2 = null;
    try
    {
      // Assumes the table holds no district forecasts at start; the counts then grow 0, 1, 2 as
      // each create is committed.
      Collection c = DistrictForecast.findAll();
      assertEquals(0, c.size());
      f1 = DistrictForecast.create("Test", new Long(1));
      c = DistrictForecast.findAll();
      assertEquals(1, c.size());
      f2 = DistrictForecast.create("Tube", new Long(2));
      c = DistrictForecast.findAll();
      assertEquals(2, c.size());
    }
    finally
    {
      EJBHelper.removeNoThrow(f1);
      EJBHelper.removeNoThrow(f2);
    }
  }
  
  public void testDeleteDistrictRemovesAssociatedForecast() throws Exception
  {
    DistrictForecast f = null;
    TestForecast tf = TestForecast.getInstance();
    try
    {
      f = DistrictForecast.create("Test", new Long(1));
      // Links a fixture forecast to the new district forecast by its id, so removing the district
      // forecast should cascade to it.
      tf.setDistrictForecastID(f.getDistrictForecastID());
      setup.add(tf);
      // Proves the forecast exists before removal; without this, the later FinderException could
      // come from a forecast that was never stored.
      Forecast.findByPrimaryKey(tf.getForecastID());
      EJBHelper.removeNoThrow(f);
      // Clearing f stops the finally block from removing the same entity a second time.
      f = null;
      try
      {
        Forecast.findByPrimaryKey(tf.getForecastID());
        fail("Forecast should have been removed with its district forecast");
      }
      catch (FinderException fex)
      {
        // success only known by exception
      }
    }
    finally
    {
      EJBHelper.removeNoThrow(f);
    }
  }
  
  public void testDistrictForecastGettersAndSetters() throws Exception
  {
    TestDistrictForecast tdf = TestDistrictForecast.getInstance();
    try
    {
      setup.add(tdf);
      DistrictForecast df = DistrictForecast.findByPrimaryKey(tdf.getDistrictForecastID());
      // Each autoTest call checks one column through the entity and through the given table, key
      // and column names; the boolean marks whether null is allowed.
      AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), 
          df, 
          df.getDistrictForecastID(),
          df.getStartTime(), 
          false, //null allowed
          "DistrictForecast", //table name
          "DistrictForecastID", //primary key name
          "StartTime", //column name
          "StartTime");
      AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), 
          df, 
          df.getDistrictForecastID(),
          df.getEndTime(), 
          false, //null allowed
          "DistrictForecast", //table name
          "DistrictForecastID", //primary key name
          "EndTime", //column name
          "EndTime");
      AutoEntityTestHelper.autoTestLongField(setup.getConnection(),
          df,
          df.getDistrictForecastID(),
          df.getSiteTypeID(),
          true, //null allowed
          "DistrictForecast",
          "DistrictForecastID",
          "SiteTypeID",
          "SiteTypeID",
          DistrictForecast.class,
          new Long(1),
          Long.class);
      AutoEntityTestHelper.autoTestLongField(setup.getConnection(),
          df,
          df.getDistrictForecastID(),
          df.getUserID(),
          true, //null allowed
          "DistrictForecast",
          "DistrictForecastID",
          "UserID",
          "UserID",
          DistrictForecast.class,
          new Long(1),
          Long.class);
      // The integer column is seeded with 0 instead of a value read from the entity.
      AutoEntityTestHelper.autoTestintField(setup.getConnection(),
          df,
          df.getDistrictForecastID(),
          new Integer(0),
          true, //null allowed
          "DistrictForecast",
          "DistrictForecastID",
          "DistrictReservePercentage",
          "DistrictReservePercentage");
      // Name is a non-null string with length limit 30; the trailing true is passed on to the
      // helper's own check.
      AutoEntityTestHelper.autoTestStringField(setup.getConnection(),
          df,
          df.getDistrictForecastID(),
          df.getName(),
          false, //null allowed
          new Integer(30),
          "DistrictForecast",
          "DistrictForecastID",
          "Name",
          "Name",
          true);
      AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), 
          df, 
          df.getDistrictForecastID(),
          df.getFinalized(), 
          true, //null allowed
          "DistrictForecast", //table name
          "DistrictForecastID", //primary key name
          "Finalized", //column name
          "Finalized");
    }
    finally
    {
      DistrictForecastTest.setup.remove(tdf);
    }
  }
  
  public void testForecastFind_OrderByStartedDate() throws Exception
  {
      // Three finalized and three in-progress forecasts, each set given the same start times in a
      // scrambled order.
      TestDistrictForecast[] finalizedDistrict = new TestDistrictForecast[3];
      TestDistrictForecast[] inProgressDistrict = new TestDistrictForecast[3];
      
      Timestamp NOW = TimestampHelper.getNow();
      Timestamp PAST = TimestampHelper.gimmeAWeekAgo();
      Timestamp FUTURE = TimestampHelper.addDaysToNow(80);
    try
    	{
        for (int i = 0; i < finalizedDistrict.length; i++)
        {
            finalizedDistrict[i] = TestDistrictForecast.getInstance();
            finalizedDistrict[i].setFinalized(TimestampHelper.gimmeAWeekAgo());
            finalizedDistrict[i].setEndTime(TimestampHelper.addDaysToNow(90));
        }
        // Names are chosen so alphabetical order (Alpha, Yankee, Zulu) differs from start order
        // (PAST Yankee, NOW Alpha, FUTURE Zulu), so the asserts show the finder sorts by start
        // time, not by name.
        finalizedDistrict[0].setName("Alpha");
        finalizedDistrict[0].setStartTime(NOW);
        finalizedDistrict[1].setName("Zulu");
        finalizedDistrict[1].setStartTime(FUTURE);
        finalizedDistrict[2].setName("Yankee");
        finalizedDistrict[2].setStartTime(PAST);
    	  setup.add(finalizedDistrict);
        
        for (int i = 0; i < inProgressDistrict.length; i++)
        {
        	inProgressDistrict[i] = TestDistrictForecast.getInstance();
            inProgressDistrict[i].setEndTime(TimestampHelper.addDaysToNow(90));
        }
        inProgressDistrict[0].setName("Alpha Progress");
        inProgressDistrict[0].setStartTime(NOW);
        inProgressDistrict[1].setName("Zulu Progress");
        inProgressDistrict[1].setStartTime(FUTURE);
        inProgressDistrict[2].setName("Yankee Progress");
        inProgressDistrict[2].setStartTime(PAST);
    	  setup.add(inProgressDistrict);
        
    	  // Only the three forecasts with a Finalized timestamp are expected for true; the
    	  // in-progress ones never call setFinalized.
    	  Collection c = DistrictForecast.findForecast(true);
    	  assertEquals(3, c.size());
    	  
    	  
    	  Iterator itr = c.iterator();
    	  DistrictForecast forecast = (DistrictForecast)itr.next();
          // Expected order follows start time: index 2 (a week ago), then index 0 (now), then
          // index 1 (80 days ahead).
          assertEquals(finalizedDistrict[2].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
    	  forecast = (DistrictForecast)itr.next();
          assertEquals(finalizedDistrict[0].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
    	  forecast = (DistrictForecast)itr.next();
          assertEquals(finalizedDistrict[1].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
          
    	  // The same start-time order is expected among the in-progress forecasts returned for
    	  // false.
    	  c = DistrictForecast.findForecast(false);
    	  itr = c.iterator();
    	  forecast = (DistrictForecast)itr.next();
          assertEquals(inProgressDistrict[2].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
          forecast = (DistrictForecast)itr.next();
          assertEquals(inProgressDistrict[0].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
          forecast = (DistrictForecast)itr.next();
          assertEquals(inProgressDistrict[1].getDistrictForecastID(), 
                  forecast.getDistrictForecastID());
      }
      finally
      {
        // Both fixture arrays are removed even if an assertion failed partway.
        setup.remove(finalizedDistrict);
        setup.remove(inProgressDistrict);
      }
  }
  
  /*
   * Required by JUnit basetest class used for test purposes:
   */
  public static void main(String[] args) throws Exception
  {
    // Runs this class by name through DestinyTestRunner.
    String[] testCaseName = {DistrictForecastTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /*
   * Used by the webtest runner to determine list of test methods:
   */
  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // If test type isn't run from webtest or the
    // suite is empty run reflective suite:
    if(testType != null || (newSuite == null || newSuite.countTestCases() < 1) )
    {
      // newSuite was just constructed empty, so countTestCases() is below 1 and this branch is
      // taken whatever test_type holds.
      newSuite = getSpecificTestMethods(DistrictForecastTest.class);
    }
    // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives every
    // test method its fixture.
    setup =  new EntityTestSetup(newSuite);
    return setup;
  }
}
