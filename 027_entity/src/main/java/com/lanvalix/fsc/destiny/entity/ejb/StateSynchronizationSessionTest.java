/*
 * Checks that StateSynchronizationSessionBean.addSyncEvent writes one StateSyncQueue row whose XML
 * parameters and byte payload read back unchanged. The bean is created directly with new rather
 * than looked up, and the test queries the table through the connection of the EntityTestSetup
 * built in suite(). TestStateSyncParameters adds one string property so the XML round trip can be
 * checked.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.statesync.StateSyncParameters;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test exercises the bean and ensures it behaves
 * as expected.
 */
public final class StateSynchronizationSessionTest extends DestinyTestCase {

  // EXTREMELY IMPORTANT to set the following field so unit tests
  // are decently categorized in Eclipse's JUnit plugin.
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  // global for convenience
  private static EntityTestSetup setup = null;
  private Connection conn = null;
  /**
   * A fresh instance is made in setUp for each test.
   */
  private StateSynchronizationSessionBean fakeBean = null;

  public StateSynchronizationSessionTest(final String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
    fakeBean = new StateSynchronizationSessionBean();
    // The connection comes from the shared setup, which exists only once suite() has run.
    conn = setup.getConnection();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * Adds a single string property to StateSyncParameters so the test can tell whether its own data
   * survived the XML round trip.
   */
  public static class TestStateSyncParameters extends StateSyncParameters {

    private String myData;

    public String getMyData() {
      return myData;
    }

    public void setMyData(final String myData) {
      this.myData = myData;
    }
  }

  public void testAddSyncEvent() throws Exception {
    final TestStateSyncParameters params = new TestStateSyncParameters();
    params.setMyData("testAddSyncEvent");

    // build an arbitrary byte array
    final byte[] test = new byte[10];
    // Fills the array with bytes 0 through 9, so any reordering or truncation shows up in the byte
    // comparison.
    for (int i = 0 ; i < test.length ; i++) {
      test[i] = (byte) i;
    }

    // ID 0 and event type 3 are what every query below filters on, and the count check expects
    // exactly one such row, so a leftover matching row makes it fail.
    fakeBean.addSyncEvent(new Long(0), 3, test, params);

    // now, inspect the DB
    assertEquals(1L, DbUtil.getQueryCount(conn, "SELECT count(*) FROM StateSyncQueue WHERE ID=0 AND EventType=3"));

    final String xml = DbUtil.getQueryString(conn, "SELECT SyncParameters FROM StateSyncQueue WHERE ID=0 AND EventType=3");
    // Rebuilds the subclass from the stored XML; myData must match the value set before the call.
    final TestStateSyncParameters output = (TestStateSyncParameters) TestStateSyncParameters.buildParamsFromXML(TestStateSyncParameters.class, xml);
    assertEquals("testAddSyncEvent", output.getMyData());

    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery("SELECT ModifiedFields FROM StateSyncQueue WHERE ID=0 AND EventType=3");
      // The row must exist before its ModifiedFields bytes are read.
      assertTrue(rs.next());
      final byte[] outByte = rs.getBytes(1);
      // The length is compared first so the loop below cannot index past either array.
      assertEquals("Input and output byte arrays differ in length", test.length, outByte.length);
      for (int i = 0 ; i < outByte.length ; i++) {
        assertEquals("Byte arrays differ at position " + i, test[i], outByte[i]);
      }
    } finally {
      // Closes the result set and statement while leaving the shared connection open.
      DbUtil.closeNoThrow(rs, stmt, null);
    }

  }

  /***************************************************************************
   * Main Methods
   **************************************************************************/

  public static void main(final String[] args) throws Exception {
    final String testCaseName[] = { StateSynchronizationSessionTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // non-percolating test list
    newSuite.addTest(new StateSynchronizationSessionTest("testAddSyncEvent"));

    // The list already holds testAddSyncEvent, so its count is 1 and it is replaced by
    // getSpecificTestMethods only when test_type is set.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(StateSynchronizationSessionTest.class);
    }
    // Stored in the static field that setUp reads its connection from.
    StateSynchronizationSessionTest.setup = new EntityTestSetup(newSuite);
    return StateSynchronizationSessionTest.setup;
  }
}
