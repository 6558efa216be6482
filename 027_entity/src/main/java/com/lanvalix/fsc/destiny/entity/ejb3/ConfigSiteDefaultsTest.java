/*
 * Exercises the single ConfigSiteDefaults row against a live database, reaching it through the
 * no-argument findByPrimaryKey. setUp keeps a value-object snapshot of the row, and tearDown
 * writes that snapshot back through EJBHelper.update, so each test's edits to the shared row are
 * rolled back after it runs. The tests check stored defaults, round-trip the setters through an
 * update and re-find, and check the derived prompt sort keys, a check constraint, create rules,
 * the quest theme fallback and the table's column count. suite() wraps the collected tests in the
 * static EntityTestSetup, which the tests use for connections and patron tracking.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.vopac.DestinyQuestThemes;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *
 * Unit test for the ConfigSiteDefaults entity
 *
 */
public final class ConfigSiteDefaultsTest extends DestinyTestCase {

  /** TEST_ALL_TEST_TYPE test type */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /** setup */
  private static EntityTestSetup setup = null;

  /**
   * Entity found in setUp and reused by tearDown to restore the snapshot, so each test gets a
   * fresh instance.
   */
  private ConfigSiteDefaults configSiteDefaults = null;

  /**
   * Snapshot of the row taken before the test runs; tearDown pushes it back through
   * configSiteDefaults.
   */
  private ConfigSiteDefaultsVO origConfigSiteDefaultsVO = null;

  /**
   * Expected number of columns in the ConfigSiteDefaults table, compared by
   * testNumColumnsConfigSiteDefaults; it must be raised whenever a column is added, or that test
   * fails.
   */
  private static final Long NUM_COLUMNS_CONFIGSITEDEFAULTS = new Long(116);

  /**
   * Constructor for the test
   *
   * @param name String
   */
  public ConfigSiteDefaultsTest(String name) {
    super(name);
  }

  /**
   * Re-set up the parameter as needed
   *
   * @throws Exception
   */
  @Override
  public void setUp() throws Exception {
    // Base setup runs first so the entity lookup below happens in an initialised test environment.
    super.setUp();

    // No key is passed because the table holds one row; every test in this class reads and writes
    // that same row.
    configSiteDefaults = ConfigSiteDefaults.findByPrimaryKey();

    // The value object is kept rather than the entity, so later setter calls on the entity do not
    // alter the saved values.
    origConfigSiteDefaultsVO = configSiteDefaults.getConfigSiteDefaultsValue();

    // we need this so we can undo the update.
    origConfigSiteDefaultsVO.resetDirtyFlags(true);
  }

  /**
   * Tears down the obj
   *
   * @throws Exception
   */
  @Override
  public void tearDown() throws Exception {
    // The snapshot is copied onto the entity before the update, and the entity returned by update
    // replaces the old reference.
    configSiteDefaults.setConfigSiteDefaultsValue(origConfigSiteDefaultsVO);
    configSiteDefaults = EJBHelper.update(configSiteDefaults);

    super.tearDown();
  }

  /**
   * Reads the row as left by earlier tests, so these expectations hold only because tearDown has
   * restored the snapshot after each one.
   */
  public void testDefaults() throws Exception {
    ConfigSiteDefaults csd = ConfigSiteDefaults.findByPrimaryKey();
    assertEquals(999, csd.getTextbookMaxCheckouts());
    assertEquals(false, csd.isTextbookBlockOnFinesOrOverdues());
    assertEquals(false, csd.isTextbookAutoDemoteCopyCondition());
    assertEquals(1, csd.getTextbookCircsForNew());
    assertEquals(1, csd.getTextbookCircsForGood());
    assertEquals(1, csd.getTextbookCircsForFair());
    assertEquals(1, csd.getTextbookCircsForPoor());
    // should default to false.
    assertEquals(false, csd.isOverdueToLostEnable());
    // With overdue-to-lost disabled by default, the 90-day threshold is still stored and checked
    // here.
    assertEquals(90, csd.getOverdueToLostDays());
    assertEquals(false, csd.isAllowReadingLevelAndInterestLevelSearches());
    assertEquals(true, csd.isDefaultBasicSearchToShowMore());
    assertEquals(9, csd.getStoreBasicSearchTermLength());
    assertEquals(1, csd.getSafariDisplayFlag());
    assertEquals(0, csd.getCreateFinesUsing());
    assertFalse(csd.isProrateFineAmtBasedOnCpyCond());
    assertEquals(0, csd.getAssetCreateFinesUsing());
    assertFalse(csd.isAssetProrateFineAmtBasedOnDeprVal());
    assertFalse(csd.isAllowTextbookCheckoutByISBN());
    // The refund days value is an object that starts out null; testSetters stores 23 in it as an
    // Integer.
    assertNull(csd.getRefundDaysResourceTextbook());
    assertFalse(csd.isAlertDuplicateAssetCheckout());
    assertFalse(csd.isLanvalixShelfCleanupEnabled());
  }

  /**
   * Test that changes to the configSiteDefaults can be read back and that db constraints are
   * enforced
   *
   * @throws Exception
   */
  public void testSetters() throws Exception {

    // Declared outside the try so the entity can be reassigned by each find and update inside it.
    ConfigSiteDefaults myConfigSiteDefaults = null;

    /*
     * default path express themes is true.
     */
    TestPatron patron = TestPatron.getInstance();
    try {
      // The patron is registered with the shared setup before any changes and is removed in the
      // finally block, even when an assertion fails.
      setup.add(patron);
      myConfigSiteDefaults = ConfigSiteDefaults.findByPrimaryKey();
      assertTrue(myConfigSiteDefaults.isAllowWebPathExpressThemes());
      assertEquals(0, myConfigSiteDefaults.getDisplayMyQuestPatronPictures());

      myConfigSiteDefaults.setAllowDistrictCircs(true);
      myConfigSiteDefaults.setShowUserField1(true);
      myConfigSiteDefaults.setShowUserField2(true);
      myConfigSiteDefaults.setShowUserField3(false);
      myConfigSiteDefaults.setShowUserField4(true);
      myConfigSiteDefaults.setShowUserField5(true);
      myConfigSiteDefaults.setCleanupTitleOnCopyDelete(false);
      myConfigSiteDefaults.setUseAcceleratedReader(true);
      myConfigSiteDefaults.setUseReadingCounts(true);
      myConfigSiteDefaults.setReserveLeadTime(55);
      myConfigSiteDefaults.setAlertDuplicateTextbookCheckout(true);
      myConfigSiteDefaults.setUseLexile(true);
      myConfigSiteDefaults.setUseFountasAndPinnell(true);
      myConfigSiteDefaults.setEnableSearchSuggestionsInQuest(false);
      myConfigSiteDefaults.setPatronSymbologyCode(2);
      myConfigSiteDefaults.setAllowDistrictAssetCircs(true);
      myConfigSiteDefaults.setVisualSearchDisplay(1);
      myConfigSiteDefaults.setPreferredLanvalixClassicTextbookPrefix(true);
      // The theme is stored as its CSS folder string, which is what the getter is compared against
      // after the reload.
      myConfigSiteDefaults.setDefaultQuestTheme(DestinyQuestThemes.THEME_OCEAN.getCssFolder());

      myConfigSiteDefaults.setAllowUserCreateLogin(false);
      myConfigSiteDefaults.setAllowWebPathExpressThemes(false);

      // Textbooks
      myConfigSiteDefaults.setTextbookMaxCheckouts(97);
      myConfigSiteDefaults.setTextbookBlockOnFinesOrOverdues(true);
      myConfigSiteDefaults.setOverdueToLostEnable(true);
      myConfigSiteDefaults.setOverdueToLostDays(96);
      myConfigSiteDefaults.setTextbookAutoDemoteCopyCondition(true);
      myConfigSiteDefaults.setTextbookCircsForNew(2);
      myConfigSiteDefaults.setTextbookCircsForGood(3);
      myConfigSiteDefaults.setTextbookCircsForFair(4);
      myConfigSiteDefaults.setTextbookCircsForPoor(5);
      myConfigSiteDefaults.setTextbookCircViewToPatron(true);
      myConfigSiteDefaults.setTextbookCircViewToClass(false);
      myConfigSiteDefaults.setTextbookCircViewToTeacher(false);
      myConfigSiteDefaults.setAllowTextbookConsumableCheckout(false);

      myConfigSiteDefaults.setDisplayReviewNameOption(2);
      myConfigSiteDefaults.setEBookGuestPassword("2222222222222222222222222222222222");

      // applies to all patrons
      myConfigSiteDefaults.setDisplayMyQuestPatronPictures(1);
      myConfigSiteDefaults.setSafariDisplayFlag(2);
      myConfigSiteDefaults.setCreateFinesUsing(1);
      myConfigSiteDefaults.setProrateFineAmtBasedOnCpyCond(true);
      myConfigSiteDefaults.setAssetCreateFinesUsing(1);
      myConfigSiteDefaults.setAssetProrateFineAmtBasedOnDeprVal(true);
      myConfigSiteDefaults.setAllowTextbookCheckoutByISBN(true);
      myConfigSiteDefaults.setRefundDaysResourceTextbook(new Integer(23));
      myConfigSiteDefaults.setAlertDuplicateAssetCheckout(true);
      myConfigSiteDefaults.setLanvalixShelfCleanupEnabled(true);

      // Update returns the entity to keep using, so the result must be reassigned.
      myConfigSiteDefaults = EJBHelper.update(myConfigSiteDefaults);

      // invalidate the cache
      EJBHelper.invalidateEntityCache(ConfigSiteDefaults.class);

      // Because the entity cache was just invalidated, this find loads from the database, so the
      // asserts below check persisted values rather than a cached instance.
      myConfigSiteDefaults = ConfigSiteDefaults.findByPrimaryKey();
      assertEquals(true, myConfigSiteDefaults.isAllowDistrictCircs());
      assertEquals(true, myConfigSiteDefaults.isShowUserField1());
      assertEquals(true, myConfigSiteDefaults.isShowUserField2());
      assertEquals(false, myConfigSiteDefaults.isShowUserField3());
      assertEquals(true, myConfigSiteDefaults.isShowUserField4());
      assertEquals(true, myConfigSiteDefaults.isShowUserField5());
      assertEquals(true, myConfigSiteDefaults.isUseAcceleratedReader());
      assertEquals(true, myConfigSiteDefaults.isUseReadingCounts());
      assertEquals(false, myConfigSiteDefaults.isCleanupTitleOnCopyDelete());
      assertEquals(55, myConfigSiteDefaults.getReserveLeadTime());
      assertEquals(true, myConfigSiteDefaults.isUseLexile());
      assertEquals(true, myConfigSiteDefaults.isUseFountasAndPinnell());
      assertEquals(false, myConfigSiteDefaults.isEnableSearchSuggestionsInQuest());
      assertEquals(true, myConfigSiteDefaults.isAlertDuplicateTextbookCheckout());
      assertEquals(2, myConfigSiteDefaults.getPatronSymbologyCode());
      assertEquals(true, myConfigSiteDefaults.isAllowDistrictAssetCircs());
      assertTrue(myConfigSiteDefaults.isPreferredLanvalixClassicTextbookPrefix());
      assertEquals(1, myConfigSiteDefaults.getVisualSearchDisplay());
      assertEquals(DestinyQuestThemes.THEME_OCEAN.getCssFolder(), myConfigSiteDefaults.getDefaultQuestTheme());

      assertFalse("allow user to create own login", myConfigSiteDefaults.isAllowUserCreateLogin());
      assertFalse("allow user to submit webpath suggestions", myConfigSiteDefaults.isAllowWebPathExpressThemes());
      // textbooks
      assertEquals("Wrong max checkouts", 97, myConfigSiteDefaults.getTextbookMaxCheckouts());
      assertTrue("Wrong block on overdue fines", myConfigSiteDefaults.isTextbookBlockOnFinesOrOverdues());
      assertEquals("Wrong overdue days", 96, myConfigSiteDefaults.getOverdueToLostDays());
      assertTrue("Wrong overdue days enable", myConfigSiteDefaults.isOverdueToLostEnable());
      assertTrue("Wrong autoconditioning enable", myConfigSiteDefaults.isTextbookAutoDemoteCopyCondition());
      assertEquals("Wrong new conditioning circs", 2, myConfigSiteDefaults.getTextbookCircsForNew());
      assertEquals("Wrong good conditioning circs", 3, myConfigSiteDefaults.getTextbookCircsForGood());
      assertEquals("Wrong fair conditioning circs", 4, myConfigSiteDefaults.getTextbookCircsForFair());
      assertEquals("Wrong poor conditioning circs", 5, myConfigSiteDefaults.getTextbookCircsForPoor());
      assertFalse("Wrong to teacher", myConfigSiteDefaults.isTextbookCircViewToTeacher());
      assertFalse("Wrong to class", myConfigSiteDefaults.isTextbookCircViewToClass());
      assertFalse("Wrong to class", myConfigSiteDefaults.isAllowTextbookConsumableCheckout());
      assertTrue("Wrong to patron", myConfigSiteDefaults.isTextbookCircViewToPatron());
      // The review name option and the eBook guest password are plain value round trips with no
      // derived state.
      assertEquals(2, myConfigSiteDefaults.getDisplayReviewNameOption());
      assertEquals("2222222222222222222222222222222222", myConfigSiteDefaults.getEBookGuestPassword());

      assertEquals(1, myConfigSiteDefaults.getDisplayMyQuestPatronPictures());
      assertEquals(2, myConfigSiteDefaults.getSafariDisplayFlag());
      assertEquals(1, myConfigSiteDefaults.getCreateFinesUsing());
      assertTrue(myConfigSiteDefaults.isProrateFineAmtBasedOnCpyCond());
      assertEquals(1, myConfigSiteDefaults.getAssetCreateFinesUsing());
      assertTrue(myConfigSiteDefaults.isAssetProrateFineAmtBasedOnDeprVal());
      assertTrue(myConfigSiteDefaults.isAllowTextbookCheckoutByISBN());
      assertEquals(23, myConfigSiteDefaults.getRefundDaysResourceTextbook().intValue());
      assertTrue(myConfigSiteDefaults.isAlertDuplicateAssetCheckout());
      assertTrue(myConfigSiteDefaults.isLanvalixShelfCleanupEnabled());
    }
    finally {
      setup.remove(patron);
    }
  }

  /**
   * Test that the user field prompt sort keys are built from the prompts
   *
   * @throws Exception
   */
  public void testSetSortableUserPrompts() throws Exception {

    // Unlike testSetters, this test adds nothing to setup and does not invalidate the cache before
    // re-finding.
    ConfigSiteDefaults site = null;
    try {
      site = ConfigSiteDefaults.findByPrimaryKey();
      // Generate random user fied prompts
      String[] prompts = new String[5];
      for (int i = 0; i < prompts.length; i++) {
        // Each prompt is 59 random characters; the "1" appended below makes the stored prompt 60
        // characters long.
        prompts[i] = RandomHelper.getChars(59);
      }
      // Update the settings
      site.setUserField1Prompt(prompts[0] + "1");
      site.setUserField2Prompt(prompts[1] + "1");
      site.setUserField3Prompt(prompts[2] + "1");
      site.setUserField4Prompt(prompts[3] + "1");
      site.setUserField5Prompt(prompts[4] + "1");
      // The sort keys are never set directly; the assertions below show the entity derives them
      // from the prompts when they are saved.
      site = EJBHelper.update(site);
      // Refresh
      site = ConfigSiteDefaults.findByPrimaryKey();
      // Verifiy
      assertEquals(StringHelper.makeSortKey(prompts[0], 9999) + "0", site.getUserField1PromptSortKey());
      // The expected key is built from the 59 random characters followed by "0", not from the
      // stored prompt ending in "1". For a prompt "x...x1", the expected key is
      // makeSortKey("x...x", 9999) + "0".
      assertEquals(StringHelper.makeSortKey(prompts[1], 9999) + "0", site.getUserField2PromptSortKey());
      assertEquals(StringHelper.makeSortKey(prompts[2], 9999) + "0", site.getUserField3PromptSortKey());
      assertEquals(StringHelper.makeSortKey(prompts[3], 9999) + "0", site.getUserField4PromptSortKey());
      assertEquals(StringHelper.makeSortKey(prompts[4], 9999) + "0", site.getUserField5PromptSortKey());
    }
    finally {
    }
  }

  /**
   * CSD Title Detail Settings Test. Ensure Title Detail settings can be updated and stored
   * in the database
   *
   * @throws Exception
   */
  public void testSetTitleDetailSettings() throws Exception {

    ConfigSiteDefaults site = null;
    try {
      // The five detail sections get the distinct orders 2, 3, 5, 1 and 4, so a value that lands
      // in the wrong column would fail its assertion.
      site = ConfigSiteDefaults.findByPrimaryKey();
      // Update the settings
      site.setDetailExploreOrder(2);
      site.setDetailExploreAlwaysShow(true);
      site.setDetailQuizInfoOrder(3);
      site.setDetailQuizInfoAlwaysShow(true);
      site.setDetailPublicationInfoOrder(5);
      site.setDetailPublicationInfoAlwaysShow(false);
      site.setDetailAwardsOrder(1);
      site.setDetailAwardsAlwaysShow(true);
      site.setDetailAdditionalInfoOrder(4);
      site.setDetailAdditionalInfoAlwaysShow(false);

      // Reassigning the returned entity is needed before the re-find, as in the other tests.
      site = EJBHelper.update(site);
      // Refresh
      site = ConfigSiteDefaults.findByPrimaryKey();
      // Verifiy
      assertEquals("Detail Explore Order", 2, site.getDetailExploreOrder());
      assertTrue("Detail Explore Always Show", site.isDetailExploreAlwaysShow());
      assertEquals("Detail Quiz Info Order", 3, site.getDetailQuizInfoOrder());
      assertTrue("Detail Quiz Info Always Show", site.isDetailQuizInfoAlwaysShow());
      assertEquals("Detail Publication Info Order", 5, site.getDetailPublicationInfoOrder());
      assertFalse("Detail Publication Info Always Show", site.isDetailPublicationInfoAlwaysShow());
      assertEquals("Detail Awards Order", 1, site.getDetailAwardsOrder());
      assertTrue("Detail Awards Always Show", site.isDetailAwardsAlwaysShow());
      assertEquals("Detail Additional Info Order", 4, site.getDetailAdditionalInfoOrder());
      assertFalse("Detail Additional Info Always Show", site.isDetailAdditionalInfoAlwaysShow());

    }
    finally {
    }
  }

  /**
   * Works on a value object copy so that all three visibility flags can be applied in one update.
   */
  public void testTextbookCircViewCheckConstraint() throws Exception {
    ConfigSiteDefaults csd = ConfigSiteDefaults.findByPrimaryKey();
    ConfigSiteDefaultsVO val = csd.getConfigSiteDefaultsValue();

    // With all three flags false, the update is expected to break the database rule that at least
    // one of them stays true.
    val.setTextbookCircViewToClass(false);
    val.setTextbookCircViewToTeacher(false);
    val.setTextbookCircViewToPatron(false);

    try {
      // A failure can come from either the value set or the update; the catch accepts any
      // Exception from both. The error thrown by fail is not an Exception, so it still reaches
      // JUnit.
      csd.setConfigSiteDefaultsValue(val);
      csd = EJBHelper.update(csd);
      fail("should not all be false");
    }
    catch (Exception sex) {
      // expected: the constraint rejects all three being false
    }

  }

  public void testCreateWithDefaults() throws Exception {
    try {
      ConfigSiteDefaults.create();
      fail("Should have thrown a CreateException");
    }
    catch (CreateException ex) {
      // success
    }
  }

  public void testDefaultQuestTheme() throws Exception {
    ConfigSiteDefaults site = ConfigSiteDefaults.findByPrimaryKey();
    // Blue maze is the theme expected both in the existing row and in a newly created one.
    assertEquals("Should default to Maze", DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(), site.getDefaultQuestTheme());

    // Removing the only row lets create at the next line succeed instead of throwing as in
    // testCreateWithDefaults.
    site.remove();
    site = ConfigSiteDefaults.create();
    assertEquals("Should default to Maze", DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(), site.getDefaultQuestTheme());

    // set to null
    DbUtil.executeUpdateNoThrow(setup.getConnection(), "UPDATE ConfigSiteDefaults SET defaultQuestTheme = NULL");
    // Without invalidation, the later find could return the cached entity, which still holds the
    // theme set before the raw update.
    EJBHelper.invalidateEntityCache(ConfigSiteDefaults.class);

    site = EJBHelper.refresh(site);
    site = ConfigSiteDefaults.findByPrimaryKey();
    assertEquals("Should default to Maze", DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(), site.getDefaultQuestTheme());

    // Saving the entity whose column was NULL must still leave the getter returning blue maze.
    site = EJBHelper.update(site);
    assertEquals("should be back to blue maze", DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(), site.getDefaultQuestTheme());
  }

  public void testNumColumnsConfigSiteDefaults() throws Exception {
    // Counts the columns of the user table ConfigSiteDefaults using the SQL Server system catalog,
    // where xtype 'U' marks user tables.
    String sql = "select COUNT(*) \r\n" + "FROM syscolumns c\r\n" + "JOIN sysobjects t ON c.id = t.id\r\n" + "WHERE t.xtype = 'U' \r\n" + "AND t.name = 'ConfigSiteDefaults'";
    // The failure message names the other code that must handle a new column; after updating it,
    // change NUM_COLUMNS_CONFIGSITEDEFAULTS to match.
    assertEquals("Update count contained in this test class. Please ensure ConfigDistrictFacadeBean.updateConfigSiteValueFromDefaults has the new column \r\n" + "and also update the UpdateConfigSiteDefaultsJobParams and job.", NUM_COLUMNS_CONFIGSITEDEFAULTS, DbUtil.getQueryLong(
        setup.getConnection(), sql));
  }

  /**
   * Test runner main method
   *
   * @param args String[]
   * @throws Exception
   */
  public static void main(String args[]) throws Exception {
    // Logging is configured before the runner starts, so the test output is logged.
    DestinyConfigurator.configure();

    // Runs this class alone through the project runner.
    String[] testCaseName = { ConfigSiteDefaultsTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Run the tests
   *
   * @return Test
   */
  public static Test suite() {
    // The test_type system property only needs to be present; its value is not read here.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // newSuite is freshly created and empty, so countTestCases() is 0 and this branch always runs;
    // the suite therefore always comes from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      // Collect the test methods of this TestCase to run
      newSuite = getSpecificTestMethods(ConfigSiteDefaultsTest.class);
    }

    // Assigns the static setup that tests use for add, remove and getConnection; running a test
    // without calling suite() first leaves it null.
    setup = new EntityTestSetup(newSuite);

    // The setup wrapper is returned in place of the bare suite so its setup and teardown surround
    // all the tests.
    return setup;
  }
}
