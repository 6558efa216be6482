/*
 * Runs RebuildStoredProceduresHelper against the test database and expects a null result. The
 * database connection comes from a UtilTestSetup that suite() creates and stores in a static
 * field. The test therefore depends on being run through suite(): otherwise setup is null, and the
 * NullPointerException it causes is caught and reported as a plain failure.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RebuildStoredProceduresHelperTest extends DestinyTestCase {

  //~ Static fields/initializers

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Assigned only in suite() and read by the test method, so it stays null until suite() has run.
   */
  private static UtilTestSetup setup;

  //~ Constructors

  public RebuildStoredProceduresHelperTest(String name) {
    super(name);
  }

  //~ Methods

  /**
   * @see junit.framework.TestCase#setUp()
   */
  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  /**
   * @see junit.framework.TestCase#tearDown()
   */
  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testRebuildStoredProcedures() throws Exception {
    // Any exception, including one thrown while getting the connection, ends in the same fixed
    // failure message, without its own message or stack trace.
    try {
      String result = RebuildStoredProceduresHelper.rebuildStoredProcedures(setup.getConnection(),
                                                                            DbUtilCommon.getDbName(),
                                                                            null);
      
      // Success is signalled by a null result; any non-null string fails the assertion.
      assertNull("Rebuild stored procedures successfull", result);
      
    } catch (Exception ex) {
      fail("Rebuild stored procedures failed");
    }    
  }

  public static void main(String[] args) throws Exception {
    DestinyConfigurator.configure();


    String[] testCaseName = {
        RebuildStoredProceduresHelperTest.class.getName()
        };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(RebuildStoredProceduresHelperTest.class);
    }

    // Wrapping the suite lets UtilTestSetup run its setup around all selected tests. The wrapper
    // is also stored so the test method can reach its connection.
    setup = new UtilTestSetup(newSuite);

    return setup;

  }

}
