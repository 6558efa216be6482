/*
 * JUnit tests of the PickList entity's finders and its ship-job link, run inside an
 * EntityTestSetup wrapper. suite() builds that wrapper and stores it in the static setup field.
 * Every test then reads that field for the site ID and to add or remove fixture data, so the tests
 * must run through suite(). Each test creates pick lists with PickList.create, reads them back
 * through a finder and compares the IDs and delivery methods. It deletes what it made in a finally
 * block, so cleanup still happens after a failed assertion.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestJobEntry;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PickListTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";

  /**
   * Shared by every test instance and null until suite() runs, so a test method called directly
   * fails with a NullPointerException on its first use of setup.
   */
  private static EntityTestSetup setup = null;

  public PickListTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testFindByPrimaryKey() throws Exception {
    PickList pick1 = null;
    PickList pick2 = null;

    try {
      // Two pick lists on the same site with different dates and Long arguments, so a finder that
      // returns the wrong row shows up as a mismatched ID.
      pick1 = PickList.create(setup.getSiteID(), TimestampHelper.getNow(), new Long(1), new Long(1));
      pick2 = PickList.create(setup.getSiteID(), TimestampHelper.getYesterday(), new Long(2), new Long(2));

      PickList pl1 = PickList.findByPrimaryKey(pick1.getPickListID());
      PickList pl2 = PickList.findByPrimaryKey(pick2.getPickListID());

      assertEquals("Invalid pick list found", pick2.getPickListID(), pl2.getPickListID());
      assertEquals("Invalid pick list found", pick1.getPickListID(), pl1.getPickListID());
      // Comparing the delivery method as well as the ID means a finder that loads the right key
      // but the wrong field values still fails.
      assertEquals("Invalid delivery method", pick1.getDeliveryMethod(), pl1.getDeliveryMethod());
      assertEquals("Invalid delivery method", pick2.getDeliveryMethod(), pl2.getDeliveryMethod());
    }
    finally {
      EJBHelper.removeNoThrow(pick1);
      EJBHelper.removeNoThrow(pick2);
    }
  }

  public void testShipJOBIDField() throws Exception {
    PickList pick1 = null;
    TestJobEntry job = TestJobEntry.getInstance();

    try {
      // The job row has to exist before its ID is stored on the pick list.
      setup.add(job);

      pick1 = PickList.create(setup.getSiteID(), TimestampHelper.getNow(), new Long(1), new Long(1));
      pick1.setShipJobID(job.getJobID());
      // The entity returned by update replaces pick1, so later reads use that instance.
      pick1 = EJBHelper.update(pick1);
      
      assertEquals("Invalid pick list found", job.getJobID(), pick1.getShipJobID());
      
      // removing the job should clear the pick list's ship job reference
      Job.findByPrimaryKey(job.getJobID()).remove();
      
      // Fetched again by key, so the assertion checks the value loaded after the job was removed
      // and not the instance held from before.
      pick1 = PickList.findByPrimaryKey(pick1.getPickListID());
      assertNull("pick list should be set to null (cache should have been cleared)", pick1.getShipJobID());
    }
    finally {
      EntityTestSetup.remove(job);
      EJBHelper.removeNoThrow(pick1);
    }
  }
  
  public void testFindBySiteID() throws Exception{
    PickList pick1 = null;
    PickList pick2 = null;
    TestSiteMedia tms = new TestSiteMedia();
    
    try {
      setup.add(tms);
      // One pick list on the shared site and one on the extra TestSiteMedia site, so each site
      // query must return exactly one row and never the other site's row.
      pick1 = PickList.create(setup.getSiteID(), TimestampHelper.getNow(), new Long(1), new Long(1));
      pick2 = PickList.create(tms.getSiteID(), TimestampHelper.getYesterday(), new Long(2), new Long(2));

      Collection list = PickList.findBySiteID(setup.getSiteID());
      
      assertNotNull("No pick list collection returned", list);
      assertEquals("Invalid pick list collection size", 1, list.size());
      PickList pl = (PickList)list.iterator().next();
      assertEquals("Invalid pick list found", pick1.getPickListID(), pl.getPickListID());
      assertEquals("Invalid delivery method", pick1.getDeliveryMethod(), pl.getDeliveryMethod());
      
      list = PickList.findBySiteID(tms.getSiteID());
      assertNotNull("No pick list collection returned", list);
      assertEquals("Invalid pick list collection size", 1, list.size());
      pl = (PickList)list.iterator().next();
      assertEquals("Invalid pick list found", pick2.getPickListID(), pl.getPickListID());
      assertEquals("Invalid delivery method", pick2.getDeliveryMethod(), pl.getDeliveryMethod());
      
      // A site ID with no pick lists must give an empty collection, not null.
      list = PickList.findBySiteID(new Long(9999));
      assertNotNull("No pick list collection returned", list);
      assertEquals("Invalid pick list collection size", 0, list.size());
    }
    finally {
      EJBHelper.removeNoThrow(pick1);
      EJBHelper.removeNoThrow(pick2);
      EntityTestSetup.remove(tms);
    }
  }

  public static void main(String[] args) throws Exception {
    DestinyConfigurator.configure();
    String[] testCaseName = { PickListTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {

    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // A new TestSuite holds no tests, so countTestCases() < 1 is true on every call and the suite
    // always comes from getSpecificTestMethods, whatever test_type is.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(PickListTest.class);
    }

    setup = new EntityTestSetup(newSuite);

    return setup;
  }
}
