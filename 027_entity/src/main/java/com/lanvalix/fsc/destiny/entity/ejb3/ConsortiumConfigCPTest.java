package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the ConsortiumConfig entity
 *
 */
public final class ConsortiumConfigCPTest extends DestinyTestCase {

  /** TEST_ALL_TEST_TYPE human readable test type */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /** test_mode human readable mode */
  public static final String TEST_MODE = "CONSORTIUM";

  /** Setup */
  private static EntityTestSetup setup;

  /** The Consortium Config Default Vo */
  private ConsortiumConfigVO oldCDV;

  /**
   * Constructor for the ConsortiumConfigCPTest
   *
   * @param name String
   */
  public ConsortiumConfigCPTest(String name) {
    super(name);
  }

  /**
   * Set up a ConsortiumConfigVO object to revert from in tearDown
   *
   * @throws Exception
   */
  @Override
  public void setUp() throws Exception {
    super.setUp();

    ConsortiumConfig cd = ConsortiumConfig.findByPrimaryKey();

    oldCDV = cd.getConsortiumConfigVO();

    // we need this so we can undo the update.
    oldCDV.resetDirtyFlags(true);
  }

  /**
   * Override tearDown to make sure we reset
   *
   * @throws Exception
   */
  @Override
  public void tearDown() throws Exception {

    // The row is found again here and the setUp copy is written back, so the next test sees the
    // original configuration.
    ConsortiumConfig cc = ConsortiumConfig.findByPrimaryKey();
    cc.setConsortiumConfigVO(oldCDV);
    cc = EJBHelper.update(cc);

    super.tearDown();
  }

  /**
   * Test the find operation for Consortium Config
   *
   */
  public void testFind() throws Exception {
    // An 8-character random name, so the checks cannot pass on a value the row already held.
    // tearDown puts the old name back.
    final String RANDOM_NAME = RandomHelper.getChars(8);

    ConsortiumConfig cc = ConsortiumConfig.findByPrimaryKey();

    ConsortiumConfigVO oldCdv = cc.getConsortiumConfigVO();

    // The expected name is read from the database, not from the entity, so the first checks
    // compare two separate sources.
    String consortiumName = EntityTestSetup.getConsortiumName(setup.getConnection());

    assertEquals("Consortium Name", consortiumName, cc.getConsortiumName());
    assertEquals("ConsortiumName", consortiumName, oldCdv.getConsortiumName());

    // We will update the Consortium Name

    cc.setConsortiumName(RANDOM_NAME);
    cc = EJBHelper.update(cc);

    // re-find
    cc = ConsortiumConfig.findByPrimaryKey();

    assertEquals("Consortium Name", RANDOM_NAME, cc.getConsortiumName());

    // find again and check that the value was updated

    ConsortiumConfig ro = ConsortiumConfig.findByPrimaryKey();
    assertEquals("Consortium Name", RANDOM_NAME, ro.getConsortiumName());
  }

  /**
   * Test readonly entity
   *
   * @throws Exception
   */
  public void testReadOnlyBean() throws Exception {
    // Make a readonly bean
    ConsortiumConfig cdRO = ConsortiumConfig.findByPrimaryKey();
    // The stored admin password is compared with the hash of the upper-cased default, not with the
    // plain text.
    assertEquals("Admin password is incorrect.",
        EncryptionHelper.hashToString("password".toUpperCase()), cdRO.getConsortiumAdminPassword());
    assertEquals("ConsortiumAdmin name is incorrect.", "superadmin", cdRO.getConsortiumAdminName());
  }

  /**
   * Test that the transport entity updates properly
   *
   * @throws Exception
   */
  public static void testTransportUpdate() throws Exception {
    try {
      setup.trackAdds();
      ConsortiumConfig bean = ConsortiumConfig.findByPrimaryKey();
      bean.setTransport(1);
      bean = EJBHelper.update(bean);
      // The value is read back with plain SQL to show the update reached the table. The
      // single-value query expects the table to hold one row.
      String result = DbUtil.getQueryString(setup.getConnection(), "Select transport from ConsortiumConfig");
      assertEquals("Entity was not updated!", String.valueOf(1), result);

      bean.setTransport(2);
      bean = EJBHelper.update(bean);
      result = DbUtil.getQueryString(setup.getConnection(), "Select transport from ConsortiumConfig");
      assertEquals("Entity was not updated!", String.valueOf(2), result);
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Test that the login locked date gets updated if the password gets updated
   *
   * @throws Exception
   */
  public static void testPasswordUpdate() throws Exception {
    try {
      setup.trackAdds();
      ConsortiumConfig bean = ConsortiumConfig.findByPrimaryKey();
      // Setting the password to its current value must leave loginLocked null. This relies on it
      // being null when the test starts.
      bean.setConsortiumAdminPassword(bean.getConsortiumAdminPassword());
      bean = EJBHelper.update(bean);

      assertNull("The updated date shouldn't have changed", bean.getLoginLocked());
      // A real password change must set loginLocked.
      bean.setConsortiumAdminPassword("password2");
      bean = EJBHelper.update(bean);
      Timestamp lastUpdated = bean.getLoginLocked();
      assertNotNull("The updated date should've have changed", lastUpdated);

      // The one-second pause makes the next loginLocked value strictly later than the first, even
      // if the stored timestamp has coarse precision.
      Thread.sleep(1000);

      bean.setConsortiumAdminPassword("password3");
      bean = EJBHelper.update(bean);
      assertTrue("Updated date should be sooner", lastUpdated.before(bean.getLoginLocked()));
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Test runner main method
   *
   * @param args String[]
   * @throws Exception
   */
  public static void main(String args[]) throws Exception {
    DestinyConfigurator.configure();

    String[] testCaseName = { ConsortiumConfigCPTest.class.getName() };
    DestinyTestRunner.main(testCaseName);

  }

  /**
   * Run the tests
   *
   * @return Test
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      // Collect the test methods of this TestCase to run
      newSuite = getSpecificTestMethods(ConsortiumConfigCPTest.class);
    }

    setup = new EntityTestSetup(newSuite);
    return setup;
  }

}
