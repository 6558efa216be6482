/*
 * Tests AssetSystemDateJoin, the record keyed by site ID and asset template ID that can point to a
 * system date. The tests run against the database supplied by the static EntityTestSetup built in
 * suite(). Adding an asset template through that setup yields a join row for the test site with no
 * system date, which the tests then update, remove or resolve to an effective date. Results are
 * checked both through entity finders and through COUNT(*) queries on the setup's connection, so
 * database state and stale entity caches are both covered. setUp dereferences the setup field, so
 * the tests must be run through suite().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class AssetSystemDateJoinDPOTest
    extends DestinyTestCase
{

  /**
   * Define if the entire unit test is to be run.
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Define the type of test mode
   */
  public static final String TEST_MODE = "DISTRICT";

  /**
   * Declares a new setup object that will configure a database instance for
   * testing.
   */
  private static EntityTestSetup setup = null;

  public AssetSystemDateJoinDPOTest(String name)
  {
    super(name);
  }

  @Override
  public void setUp() throws Exception
  {
    super.setUp();
    // Runs before each test: it loads the setup's site by ID, flags it as an asset site and saves
    // the change, which fails if suite() has not yet assigned setup.
    ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
    cs.setAssetSite(true);
    EJBHelper.update(cs);
  }

  @Override
  public void tearDown() throws Exception
  {
    super.tearDown();
  }

  /**
   * Ensure that when we remove an asset template, the join record goes with it.
   * 
   * @throws Exception
   */
  public void testRemovalOfAssetTemplateRemovesAssetSystemDateJoin()
      throws Exception
  {
    TestAssetTemplate tat = TestAssetTemplate.getInstance();
    TestSystemDate tsd = TestSystemDate.getInstance(4);
    AssetSystemDateJoin asdj = null;
    try
    {
      // Adding the template is expected to create the join row that the finder below locates by
      // site and template ID.
      setup.add(tat);
      setup.add(tsd);

      AssetSystemDateJoinPK pk = new AssetSystemDateJoinPK(setup.getSiteID(),
          tat.getAssetTemplateID());
      asdj = AssetSystemDateJoin.findByPrimaryKey(pk);

      AssetTemplate at = AssetTemplate.findByPrimaryKey(tat.getAssetTemplateID());
      // Removing the template through its entity is expected to delete the join row too, which
      // both checks below rely on.
      at.remove();
      
      // This should force the preClears to happen, and removing the record
      // should cascade to the AssetSystemDateJoin
      assertEquals(0L, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) From AssetSystemDateJoin where siteID = " +
          setup.getSiteID() + " AND AssetTemplateID = " +
          tat.getAssetTemplateID()));

      try {
        // The finder must now fail; finding the row would mean the join entity cache still held it
        // after the database row was deleted. Any exception counts as a pass.
        AssetSystemDateJoin.findByPrimaryKey(pk);
        fail("Cache wasn't flushed!");
      } catch (Exception ex)
      {
      }
      
    } finally
    {
      // removeNoThrow is used because asdj may already have been deleted along with the template.
      EJBHelper.removeNoThrow(asdj);
      EntityTestSetup.remove(tat);
      EntityTestSetup.remove(tsd);
    }
  }

  /**
   * Ensure that when we remove a systemDate, the record has the join to systemDate
   * nulled out
   * 
   * @throws Exception
   */
  public void testRemovalOfSystemDateThrowsForeignKeyConstraint()
      throws Exception
  {
    TestAssetTemplate tat = TestAssetTemplate.getInstance();
    TestSystemDate tsd = TestSystemDate.getInstance();
    AssetSystemDateJoin asdj = null;
    try
    {
      setup.add(tat);
      setup.add(tsd);

      AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
          setup.getSiteID(), tat.getAssetTemplateID());

      AssetSystemDateJoin join = AssetSystemDateJoin
          .findByPrimaryKey(key);
      // Points the join at the new system date and saves it before reading it again by key.
      join.setSystemDateID(tsd.getSystemDateID());
      join = EJBHelper.update(join);

      asdj = AssetSystemDateJoin.findByPrimaryKey(key);

      // Removes the system date while the join still refers to it; the checks below expect the
      // join row to survive with SystemDateID set to null rather than be deleted.
      EntityTestSetup.remove(tsd);
      
      assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) From AssetSystemDateJoin where siteID = " +
          setup.getSiteID() + " AND AssetTemplateID = " +
          tat.getAssetTemplateID() + " AND SystemDateID IS NULL"));

      // Reading the row again by key makes the entity reflect the nulled column, as the database
      // count already did.
      asdj = AssetSystemDateJoin.findByPrimaryKey(key);
      
      assertNull(asdj.getSystemDateID());
      
      
    } finally
    {
      EJBHelper.removeNoThrow(asdj);
      EntityTestSetup.remove(tat);
      EntityTestSetup.remove(tsd);
    }
  }  
  

  /**
   * <p>run through a simple life cycle for the AssetSystemDateJoin</p>
   * @throws Exception
   */
  public void testLifeCycle()
      throws Exception
  {
    TestAssetTemplate tat = TestAssetTemplate.getInstance();
    TestSystemDate tsd = TestSystemDate.getInstance();
    TestSystemDate tsd2 = TestSystemDate.getInstance();
    AssetSystemDateJoin asdj = null;
    try
    {
      setup.add(tat);
      setup.add(tsd);
      setup.add(tsd2);

      // Right after the template is added, exactly one join row exists for it at the test site,
      // with no system date yet.
      assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) From AssetSystemDateJoin where siteID = " +
          setup.getSiteID() + " AND AssetTemplateID = " +
          tat.getAssetTemplateID() + " AND SystemDateID IS NULL"));

      // Clears the cached join entities so the finder below loads from the database rather than
      // from a cached copy.
      EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);
      
      AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
          setup.getSiteID(), tat.getAssetTemplateID());
      
      asdj = AssetSystemDateJoin.findByPrimaryKey(key);
      
      assertEquals(setup.getSiteID(), asdj.getSiteID());
      assertEquals(tat.getAssetTemplateID(), asdj.getAssetTemplateID());
      
      // Assigns the second date, not the first, so the count below shows the update, not some
      // default.
      asdj.setSystemDateID(tsd2.getSystemDateID());
      asdj = EJBHelper.update(asdj);
      
      assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) From AssetSystemDateJoin where siteID = " +
          setup.getSiteID() + " AND AssetTemplateID = " +
          tat.getAssetTemplateID() + " AND SystemDateID = " +
          tsd2.getSystemDateID()));
      
      // The cache is cleared again, but asdj is the object returned by update, so the next check
      // reads that object's own field.
      EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);
      
      assertEquals(tsd2.getSystemDateID(), asdj.getSystemDateID());

      asdj.remove();
      // Cleared after removal so the finally block does not try to remove the join a second time.
      asdj = null;
      
      // the join record itself should now be gone
      assertEquals(0L, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) From AssetSystemDateJoin where siteID = " +
          setup.getSiteID() + " AND AssetTemplateID = " +
          tat.getAssetTemplateID() + " AND SystemDateID = " +
          tsd2.getSystemDateID()));
            
    } finally
    {
      EJBHelper.removeNoThrow(asdj);
      EntityTestSetup.remove(tat);
      EntityTestSetup.remove(tsd);
      EntityTestSetup.remove(tsd2);
    }
  }

  /**
   * test that asset template 1 uses the site's default asset system date
   *
   * @throws Exception
   */
  public void testSimpleGetEffectiveSystemDateID()
      throws Exception
  {
    AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
        setup.getSiteID(), new Long(1));

    // No template is created here, so the test relies on template ID 1 already existing at the
    // test site, with no date of its own; it is expected to resolve to the site's default asset
    // system date.
    Long systemDateID = AssetSystemDateJoin.findByPrimaryKey(
        key).getEffectiveSystemDateID();

    assertEquals("Wrong system date ID",
        EntityTestSetup.getDefaultAssetSystemDateID(setup.getSiteID()), 
        systemDateID);

  }
  
  public void testGetDueDateFromMeOrParent()
      throws Exception
  {
    TestAssetTemplate tComputer = TestAssetTemplate.getInstance("Computer");
    TestAssetTemplate tLaptop = TestAssetTemplate.getInstance("Laptop");
    try
    {
      // trackAdds records everything setup.add creates from here on, so removeAdds in the finally
      // block can delete all of it.
      setup.trackAdds();
      setup.add(tComputer);
      // The parent is set before the laptop is added, so the laptop is saved as a child of
      // Computer.
      tLaptop.setParentID((Long) tComputer.getPK());
      setup.add(tLaptop);

      AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
          setup.getSiteID(), tLaptop.getAssetTemplateID());
      // Neither template has a date of its own at the test site, so resolving through the parent
      // still ends at the site default.
      Long systemDateID = AssetSystemDateJoin.findByPrimaryKey(key).getEffectiveSystemDateID();

      assertEquals("Wrong system date ID",
          EntityTestSetup.getDefaultAssetSystemDateID(setup.getSiteID()), 
          systemDateID);

    } finally
    {
      setup.removeAdds();
    }
  }

  public void testGetDueDateFromMeOrParentWithMultipleSites()
      throws Exception
  {
    TestSiteAsset assetSite = new TestSiteAsset();
    TestAssetTemplate tComputer = TestAssetTemplate.getInstance("Computer");
    TestAssetTemplate tMonitor = TestAssetTemplate.getInstance("Monitor");
    TestAssetTemplate tLaptop = TestAssetTemplate.getInstance("Laptop");
    TestAssetTemplate tServer = TestAssetTemplate.getInstance("Server");
    TestSystemDate date = TestSystemDate.getInstance();
    try
    {
      setup.trackAdds();
      
      setup.add(assetSite);
      // The date is added for the new asset site, not the default test site.
      setup.add(date, assetSite);
      setup.add(tComputer);
      // Only Computer's join at the new site gets the date; the child templates are added
      // afterwards without one.
      TestSystemDate.attachSystemDateToAssetSystemDateJoin(assetSite, tComputer, date);
      
      setup.add(tMonitor);
      tLaptop.setParentID((Long) tComputer.getPK());
      setup.add(tLaptop);
      tServer.setParentID((Long) tComputer.getPK());
      setup.add(tServer);
      
      AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
          assetSite.getSiteID(), tLaptop.getAssetTemplateID());
      // Laptop has no date of its own, so at the new site it resolves to the date attached to its
      // parent, Computer.
      Long systemDateID = AssetSystemDateJoin.findByPrimaryKey(key).getEffectiveSystemDateID();

      assertEquals("Wrong system date ID",
          date.getSystemDateID(), 
          systemDateID);

      // The same template at the original test site has no attached date and falls back to that
      // site's default, which shows that effective dates are resolved per site.
      key = new AssetSystemDateJoinPK(setup.getSiteID(), tLaptop.getAssetTemplateID());
      systemDateID = AssetSystemDateJoin.findByPrimaryKey(key).getEffectiveSystemDateID();

      assertEquals("Wrong system date ID",
          EntityTestSetup.getDefaultAssetSystemDateID(setup.getSiteID()), 
          systemDateID);
    } finally
    {
      setup.removeAdds();
    }
  }
  
  
  /**
   * main method - run this test, well, from the eclipse IDE
   * 
   * @param args
   *          blank
   */
  public static void main(
      String[] args)
      throws Exception
  {
    // Configuration is done before the class name is passed to DestinyTestRunner.
    DestinyConfigurator.configure();
    String[] testCaseName =
    { AssetSystemDateJoinDPOTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    // this gives us a chance to put all the tests we wish to run into the
    // setup object. This is how we run one test at a time
    String testType = System.getProperty(
        "test_type");

    TestSuite newSuite = new TestSuite();

    // The suite has just been created and is empty, so this condition always holds and the
    // specific test methods are always gathered.
    if (testType != null || newSuite == null
        || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(AssetSystemDateJoinDPOTest.class);
    }

    // setUp and every test read this static field, so it must be assigned before any test runs.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }

}
