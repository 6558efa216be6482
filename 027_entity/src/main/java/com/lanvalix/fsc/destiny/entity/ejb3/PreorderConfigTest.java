/*
 * JUnit tests of how the PreorderConfig finders choose a configuration by its date window and its
 * finalized flag. suite() wraps the selected tests in an EntityTestSetup held in the static setup
 * field. setUp uses that field to add a consortium member and a state repository before each test,
 * and tearDown removes them afterward. Each test calls trackAdds before adding its preorder
 * configs and calls removeAdds in its finally block, so cleanup runs even when an assertion fails.
 * Dates are built relative to now with TimestampHelper.addDaysToNow, so the outcome does not
 * depend on the day the suite runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPreorderConfig;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PreorderConfigTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";

  /**
   * Assigned only in suite(); setUp dereferences it, so tests run outside that suite fail before
   * any test body runs.
   */
  private static EntityTestSetup setup = null;

  /**
   * Per-test fixtures: JUnit creates a new instance for each test method, so these values never
   * carry over from one test to the next.
   */
  TestConsortiumMember member = null;
  TestStateRepository repository = null;
  
  public PreorderConfigTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    
    member = TestConsortiumMember.getInstance();
    setup.add(member);
    repository = TestStateRepository.getInstance();
    setup.add(repository);
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
    
    // The null checks cover a setUp that failed before creating a fixture, so tearDown does not
    // throw a second error on top of the first.
    if (member != null)
      EntityTestSetup.remove(member);
    if (repository != null)
      EntityTestSetup.remove(repository);
  }

  public void testFindByPrimaryKey() throws Exception {
    try {
      setup.trackAdds();
      
      // Two separate instances give two rows, so looking each one up by its own ID shows that the
      // finder really uses the ID.
      TestPreorderConfig pc1 = TestPreorderConfig.getInstance();
      TestPreorderConfig pc2 = TestPreorderConfig.getInstance();
      
      setup.add(pc1);
      setup.add(pc2);
      
      PreorderConfig pl1 = PreorderConfig.findByPrimaryKey(pc1.getPreorderConfigID());
      PreorderConfig pl2 = PreorderConfig.findByPrimaryKey(pc2.getPreorderConfigID());

      assertEquals("Invalid preorder config id", pc2.getPreorderConfigID(), pl2.getPreorderConfigID());
      assertEquals("Invalid preorder config id", pc1.getPreorderConfigID(), pl1.getPreorderConfigID());
      assertEquals("Invalid start date", pc1.getStartDate(), pl1.getStartDate());
      assertEquals("Invalid start date", pc2.getStartDate(), pl2.getStartDate());
      assertEquals("Invalid end date", pc1.getEndDate(), pl1.getEndDate());
      assertEquals("Invalid end date", pc2.getEndDate(), pl2.getEndDate());
      assertEquals("Invalid adoption year", pc1.getAdoptionYear(), pl1.getAdoptionYear());
      assertEquals("Invalid adoption year", pc2.getAdoptionYear(), pl2.getAdoptionYear());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  
  public void testFindActivePreorderConfig() throws Exception{
    try {
      setup.trackAdds();

      // pc1 ran from two days ago to one day ago and has already ended, while pc2 runs from two
      // days ago to two days ahead and includes today, so the finder must prefer the window that
      // contains now.
      TestPreorderConfig pc1 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(-1), 2010);
      
      TestPreorderConfig pc2 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(2), 2011);

      setup.add(pc1);
      setup.add(pc2);

      PreorderConfig config = PreorderConfig.findPreorderConfig();

      assertEquals("Invalid preorder config id", pc2.getPreorderConfigID(), config.getPreorderConfigID());
      assertEquals("Invalid start date", pc2.getStartDate(), config.getStartDate());
      assertEquals("Invalid end date", pc2.getEndDate(), config.getEndDate());
      assertEquals("Invalid adoption year", pc2.getAdoptionYear(), config.getAdoptionYear());
      
      PreorderConfigVO vo = config.getPreorderConfig();
      
      // Per the assertion message, status 1 is the in-progress state, which pc2 is in because its
      // window includes today.
      assertEquals("Should be currently In progress", 
          1, vo.getStatus());
    }
    finally {
      setup.removeAdds();
    }
  }

  
  public void testFindPreorderConfig() throws Exception{
    try {
      setup.trackAdds();

      // With only an expired window present, the finder still returns that config instead of
      // failing.
      TestPreorderConfig pc1 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(-1), 2010);
      
      setup.add(pc1);
      
      PreorderConfig config = PreorderConfig.findPreorderConfig();

      assertEquals("Invalid preorder config id", pc1.getPreorderConfigID(), config.getPreorderConfigID());
      assertEquals("Invalid start date", pc1.getStartDate(), config.getStartDate());
      assertEquals("Invalid end date", pc1.getEndDate(), config.getEndDate());
      assertEquals("Invalid adoption year", pc1.getAdoptionYear(), config.getAdoptionYear());
      
      PreorderConfigVO vo = config.getPreorderConfig();
      
      // Status 2 is the finished state, which this config is in because its end date was
      // yesterday.
      assertEquals("Should be currently Finished", 
          2, vo.getStatus());
    }
    finally {
      setup.removeAdds();
    }
  }

  
  // a finalized config must not be returned by findPreorderConfig
  public void testFindPreorderConfig_Finalized() throws Exception{
    try {
      setup.trackAdds();

      TestPreorderConfig pc1 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(-1), 2010);
      // The flag is set before the add, so the stored row carries it.
      pc1.setFinalized(true);
      
      setup.add(pc1);

      PreorderConfig config = null;
      
      // The finalized config is the only candidate here, so the finder must throw FinderException;
      // fail() runs only if the finder returns normally.
      try {
        config = PreorderConfig.findPreorderConfig();
        fail("Expected FinderException");
      }
      catch (FinderException fe) {
      }
      
      // Same dates as pc1 but not finalized, so it becomes the only eligible config.
      TestPreorderConfig pc2 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(-1), 2010);
      pc2.setFinalized(false);
      
      setup.add(pc2);
      
      config = PreorderConfig.findPreorderConfig();
      PreorderConfigVO vo = config.getPreorderConfig();
      assertEquals("Invalid preorder config id", pc2.getPreorderConfigID(), vo.getPreorderConfigID());
      
      // Same window as pc2, and the finder must now return pc3, the most recently added of the
      // eligible configs.
      TestPreorderConfig pc3 = TestPreorderConfig.getInstance(
          TimestampHelper.addDaysToNow(-2), 
          TimestampHelper.addDaysToNow(-1), 2010);
      pc3.setFinalized(false);
      
      setup.add(pc3);
      
      config = PreorderConfig.findPreorderConfig();
      vo = config.getPreorderConfig();
      assertEquals("Invalid preorder config id", pc3.getPreorderConfigID(), vo.getPreorderConfigID());
    } 
    finally {
      setup.removeAdds();
    }
  }

  public static void main(String[] args) throws Exception {
    DestinyConfigurator.configure();
    String[] testCaseName = { PreorderConfigTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {

    String testType = System.getProperty("test_type");

    TestSuite newSuite = new TestSuite();

    // A new TestSuite holds no tests, so this branch runs on every call and the suite always comes
    // from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(PreorderConfigTest.class);
    }

    setup = new EntityTestSetup(newSuite);

    return setup;
  }
}
