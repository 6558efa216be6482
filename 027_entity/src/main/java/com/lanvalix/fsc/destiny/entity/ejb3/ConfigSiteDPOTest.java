/*
 * Database-backed JUnit tests for the ConfigSite entity: its create and update path, its finders
 * (first site, site type, zone, name, GUIDs, sort keys) and the overrides applied to district
 * media sites. suite() wraps the test methods in an EntityTestSetup and stores it in the static
 * setup field. setUp, the tests and their cleanup all use that object for fixture IDs, the JDBC
 * connection and adding and removing rows. Each test gets a fresh site from setUp, removed again
 * in tearDown, and removes whatever extra sites, site types or zones it adds in its own finally
 * block. Several assertions count or order every matching row in the table, so they assume the
 * database holds only the fixture site besides what the test adds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.data.TestZone;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ConfigSiteDPOTest extends DestinyTestCase {

  @SuppressWarnings("unused")
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  @SuppressWarnings("unused")
  public static final String TEST_MODE = "DISTRICT";
  
  /**
   * Assigned only in suite(); setUp dereferences it for the default circ and patron types, so the
   * tests must run through suite() or setUp fails with a NullPointerException.
   */
  private static EntityTestSetup setup = null;
  /**
   * Per-test site created and persisted in setUp and removed in tearDown; testFindBySiteTypeID
   * expects it to be one of the two sites with no site type.
   */
  private ConfigSite configSite = null;
  /**
   * Holds the ID of the setUp site after its update; the 0 value is replaced before any test body
   * runs.
   */
  private Long configSiteId = new Long(0);

  /**
   * setUp appends the current time in milliseconds, so each test's site name differs; the leading
   * Z letters keep it after the A-prefixed names that testFindFirst expects to come first.
   */
  private static final String SITE_NAME = "ZZZZZZZZZ";
  private static final String SITE_SHORT_NAME = "Site I";
  
  private static final String USER_FIELD_1_PROMPT = "User 1 prompt";
  private static final String USER_FIELD_2_PROMPT = "User 2 prompt";
  private static final String USER_FIELD_3_PROMPT = "User 3 prompt";
  private static final String USER_FIELD_4_PROMPT = "User 4 prompt";
  private static final String DEFAULT_DAYS_OPEN = "COOOOOC";
  /**
   * Opening and closing times share the same date, with opening at 8:15 before closing at 16:40.
   */
  private static final Timestamp DEFAULT_OPENING_TIME  = TimestampHelper.makeTimestamp(2002, 5, 10, 8, 15, 0);
  private static final Timestamp DEFAULT_CLOSING_TIME = TimestampHelper.makeTimestamp(2002, 5, 10, 16, 40, 0);
  
  public ConfigSiteDPOTest(String name) {
    super(name);
  }

  public void setUp() throws Exception {
    super.setUp();


    // The timestamp suffix keeps the name unique across consecutive tests even if a previous
    // tearDown failed to remove its site.
    configSite = ConfigSite.create(SITE_NAME + System.currentTimeMillis(), SITE_SHORT_NAME);
    
    configSite.setUserField1Prompt(USER_FIELD_1_PROMPT);
    configSite.setUserField2Prompt(USER_FIELD_2_PROMPT);
    configSite.setUserField3Prompt(USER_FIELD_3_PROMPT);
    configSite.setUserField4Prompt(USER_FIELD_4_PROMPT);
    configSite.setDefaultDaysOpen(DEFAULT_DAYS_OPEN);
    configSite.setDefaultClosingTime(DEFAULT_CLOSING_TIME);
    configSite.setDefaultOpeningTime(DEFAULT_OPENING_TIME);
    configSite.setDisplayPatronPictures(0);
    configSite.setDeleteExpiredHolds(true);
    configSite.setDeleteExpiredHoldsDays(14);
    configSite.setDefaultILLdeliveryMethod(0);
    // The default circ and patron types come from the shared fixture rather than being created
    // here, so they already exist when the site is saved.
    configSite.setDefaultCircTypeID(setup.getCircTypeRegular());
    configSite.setDefaultPatronTypeID(setup.getPatronTypeStudent());
    
    // The reference returned by update replaces the local one, and the site ID is read only after
    // this call.
    configSite = EJBHelper.update(configSite);
    configSiteId = configSite.getSiteID();
  }

  public void tearDown() throws Exception {
    // removeNoThrow lets super.tearDown run even if the site cannot be removed.
    EJBHelper.removeNoThrow(configSite);
    super.tearDown();
  }

  /**
   * findByFirst(null) is expected to return the site whose name sorts first across all site types:
   * the "AAAAAAAAAA" site beats the "ZZZZZZZZZ" one and the setUp site, provided no existing site
   * name sorts lower.
   */
  public void testFindFirst() throws Exception {
    ConfigSite site;
    Long siteID1 = null;
    Long siteID2 = null;
    try {
      siteID1 = TestSiteHelper.addSite("ZZZZZZZZZ" + RandomHelper.getChars(5));
      siteID2 = TestSiteHelper.addSite("AAAAAAAAAA" + RandomHelper.getChars(5));
      site = ConfigSite.findByFirst(null);
      assertEquals("Did not get the first site in the list", siteID2, site.getSiteID());
    } 
    finally {
      EntityTestSetup.removeSiteBackDoor(siteID1);
      EntityTestSetup.removeSiteBackDoor(siteID2);
    }
  }

  /**
   * Two sites whose names differ only in the last letter. "AAAA" has the new type and "AAAZ" has
   * none, so the type filter, not the name order, decides which one each findByFirst call returns.
   */
  public void testFindFirstWithSiteType() throws Exception {
    Long siteTypeID = null;
    TestSite[] sites = TestSite.createArray(2);
    try {
      siteTypeID = TestSiteType.addSiteType(RandomHelper.getChars(5), 0);
      sites[0].setName("AAAZ");
      sites[1].setName("AAAA");
      sites[1].setSiteTypeID(siteTypeID);
      setup.add(sites);
      // Only sites[1] has the new type, so it is the first site for that type.
      ConfigSite cs = ConfigSite.findByFirst(siteTypeID);
      assertEquals(sites[1].getSiteID(), cs.getSiteID());
      // sites[1] is excluded because it has a type, so the unassigned lookup returns "AAAZ".
      cs = ConfigSite.findByFirst(SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED);
      assertEquals(sites[0].getSiteID(), cs.getSiteID());
      // The all-libraries lookup covers both sites, and "AAAA" sorts before "AAAZ"; the test
      // expects a type added with flag 0 to count as a library type.
      cs = ConfigSite.findByFirst(SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES);
      assertEquals(sites[1].getSiteID(), cs.getSiteID());
    } 
    finally {
      TestSiteType.removeSiteType(siteTypeID);
      EntityTestSetup.remove(sites);
    }
  }

  /**
   * The full-name order of the two sites ("AAA", "BBB") is the reverse of their short-name order
   * ("BB", "AA"), so the result shows which name the sort used.
   */
  public void testFindAllSortedByShortSiteName() throws Exception {
    final String[] SITE_NAMES = {
      "AAA " + RandomHelper.getSiteName(),
      "BBB " + RandomHelper.getSiteName(),
    };
    final String[] SHORT_SITE_NAMES = {
      "BB" + RandomHelper.getChars(5),
      "AA" + RandomHelper.getChars(5),
    };

    Long[] siteIDs = new Long[2];

    try {
      for (int index = 0; index < siteIDs.length; index++) {
        siteIDs[index] = setup.addSite(SITE_NAMES[index], SHORT_SITE_NAMES[index]);
      }

      // With DESC on the short-name key, the "BB" site (siteIDs[0]) must come before the "AA" site
      // (siteIDs[1]).
      Collection<ConfigSite> c = ConfigSite.findAll("ORDER BY SiteShortNameSortKey DESC");
      assertNotNull(c);

      Iterator<ConfigSite> itr = c.iterator();
      int found = 0;
      // Walks the whole result and advances found only when the next expected ID appears, so other
      // sites may sit between the two. The order is enforced because siteIDs[1] is not looked for
      // until siteIDs[0] has been seen; running out of rows first fails on hasNext.
      while (found < siteIDs.length) {
        assertTrue (itr.hasNext());
        ConfigSite cs = itr.next();
        if (siteIDs[found].equals(cs.getSiteID())) {
          found++;
        }
      }
      assertEquals(siteIDs.length, found);
    } 
    finally {
      EntityTestSetup.removeSitesBackDoor(siteIDs);
    }
  }

  /**
   * Three sites whose short names differ in case and trailing digit; the query checks the order
   * that SiteShortNameSortKey gives them.
   */
  public void testNumericShortNameSortKey() throws Exception {
    final String[] SHORT_NAMES = {
      "DAN1",
      "DAN2",
      "dan3",
    };

    Long[] siteIDs = new Long[3];
    Statement stmt = null;
    ResultSet rset = null;
    try {
      for (int index = 0; index < siteIDs.length; index++) {
        siteIDs[index] = setup.addSite(RandomHelper.getSiteName(), SHORT_NAMES[index]);
      }

      stmt = setup.getConnection().createStatement();
      // Plain SQL on the table bypasses the entity finders, so the stored sort key column itself
      // is tested. Only the three new IDs are selected, so other sites cannot disturb the order.
      rset = stmt.executeQuery("SELECT * FROM ConfigSite WHERE siteID IN (" +
        siteIDs[0] + ", " + siteIDs[1] + ", " + siteIDs[2] + ") " +
        "ORDER BY SiteShortNameSortKey DESC");

      // Descending order is expected to give dan3, then DAN2, then DAN1, i.e. siteIDs[2], [1],
      // [0].
      assertTrue("No result set row", rset.next());
      assertEquals(siteIDs[2].longValue(), rset.getLong("SITEID"));
      assertTrue("No result set row", rset.next());
      assertEquals(siteIDs[1].longValue(), rset.getLong("SITEID"));
      assertTrue("No result set row", rset.next());
      assertEquals(siteIDs[0].longValue(), rset.getLong("SITEID"));
    } 
    finally {
      // Result set and statement are closed before the sites are removed; closeNoThrow keeps a
      // close failure from skipping the removal.
      DbUtilCommon.closeNoThrow(rset);
      DbUtilCommon.closeNoThrow(stmt);
      EntityTestSetup.removeSitesBackDoor(siteIDs);
    }
  }

  public void testFindBySiteTypeID() throws Exception {
    boolean foundFirst = false;
    boolean foundSecond = false;
    Long siteTypeID = null;
    ConfigSite configSite2 = null;
    ConfigSite configSite3 = null;
 
    try {
      siteTypeID = TestSiteType.addSiteType("Site Type " + RandomHelper.getChars(5), 0);
      // A freshly created site is checked for its defaults before any setter runs:
      // delete-expired-holds true and ILL delivery method 0.
      configSite2 = ConfigSite.create(
          "A" + RandomHelper.getSiteName(), RandomHelper.getChars(10));
      
      assertEquals("Classic DEL EXPIRED should default to true",
          true,
          configSite2.isDeleteExpiredHolds());                              
      assertEquals(
          "default ILL delivery methods",
          0,
          configSite2.getDefaultILLdeliveryMethod());

      // configSite2 gets every field the setUp site gets plus a site type and reserve lead time,
      // while configSite3 below gets only the site type. That lets one loop check both a full
      // value comparison and a type-only match.
      configSite2.setUserField1Prompt(USER_FIELD_1_PROMPT);
      configSite2.setUserField2Prompt(USER_FIELD_2_PROMPT);
      configSite2.setUserField3Prompt(USER_FIELD_3_PROMPT);
      configSite2.setUserField4Prompt(USER_FIELD_4_PROMPT);
      configSite2.setDefaultDaysOpen(DEFAULT_DAYS_OPEN);
      configSite2.setDefaultClosingTime(DEFAULT_CLOSING_TIME);
      configSite2.setDefaultOpeningTime(DEFAULT_OPENING_TIME);
      configSite2.setDisplayPatronPictures(0);
      configSite2.setDeleteExpiredHolds(true);
      configSite2.setDeleteExpiredHoldsDays(14);
      configSite2.setDefaultILLdeliveryMethod(0);
      configSite2.setSiteTypeID(siteTypeID);
      configSite2.setReserveLeadTime(55);
      configSite2 = EJBHelper.update(configSite2);

      configSite3 = ConfigSite.create("B" + RandomHelper.getSiteName(), 
          RandomHelper.getChars(10));
      configSite3.setSiteTypeID(siteTypeID);
      configSite3 = EJBHelper.update(configSite3);

      Long configSite2ID = configSite2.getSiteID();
      Long configSite3ID = configSite3.getSiteID();
      // Captured after the update, so the comparison below is between the saved state and the same
      // row as returned by the finder.
      ConfigSiteVO configSiteValue2 = configSite2.getConfigSiteValue();
      
      Collection<ConfigSite> configSites = ConfigSite.findBySiteTypeID(siteTypeID);
      // Exactly two sites carry the fresh site type, so the count must be 2 regardless of other
      // data.
      assertEquals("sites", 2, configSites.size());
      
      Iterator itr = configSites.iterator();
      ConfigSite foundConfigSite = null;
      while(itr.hasNext()) {
        foundConfigSite = (ConfigSite)itr.next();

        if ( configSite3ID.equals( foundConfigSite.getSiteID() ) ) {
          ConfigSiteVO foundConfigSiteValue = foundConfigSite.getConfigSiteValue();
          
          assertEquals("Config Site Type IDs", siteTypeID, foundConfigSiteValue.getSiteTypeID());
          
          foundFirst = true;
        }
        else if ( configSite2ID.equals( foundConfigSite.getSiteID() ) ) {
          ConfigSiteVO foundConfigSiteValue = foundConfigSite.getConfigSiteValue();
          // Value-object equality checks every field set above in one assertion, not just the site
          // ID.
          assertEquals( configSiteValue2, foundConfigSiteValue);
          foundSecond = true;
        }
        
        assertEquals("Bad Display Patron Pictures value",
            0, configSite.getDisplayPatronPictures());
      }
      // Both flags must be set, so the loop must have seen each ID at least once; together with
      // the size check of 2, that means once each.
      assertTrue(
        "Did not find both ConfigSite records from findAll",
        foundFirst && foundSecond);

      // The unassigned-type finder is expected to return exactly the fixture site followed by the
      // setUp site. This holds only if no other site without a type exists, since configSite2 and
      // configSite3 both have the new type.
      configSites = ConfigSite.findBySiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED);
      assertEquals("sites", 2, configSites.size());
      itr = configSites.iterator();
      foundConfigSite = (ConfigSite)itr.next();
      assertNotNull("missing site", foundConfigSite);
      assertEquals("bad siteID", setup.getSiteID(), foundConfigSite.getSiteID());
      foundConfigSite = (ConfigSite)itr.next();
      assertEquals("bad siteID", configSiteId, foundConfigSite.getSiteID());
    } 
    finally {
      EJBHelper.removeNoThrow(configSite2);
      EJBHelper.removeNoThrow(configSite3);
      TestSiteType.removeSiteType(siteTypeID);
    }
  }

  /**
   * Zone finders: a null zone ID selects sites without a zone, and the count is compared against a
   * raw COUNT over the whole table.
   */
  public void testFindByZoneID() throws Exception {
    Long zoneID = null;
    ConfigSite configSite2 = null;
    ConfigSite configSite3 = null;
 
    try {
      zoneID = TestZone.addZone("Zone " + RandomHelper.getChars(5));
      configSite2 = ConfigSite.create(
          "Z" + RandomHelper.getSiteName(), RandomHelper.getChars(10));

      configSite3 = ConfigSite.create("B" + RandomHelper.getSiteName(), 
          RandomHelper.getChars(10));

      // The count is taken after both creates, so it includes the two new sites, which have no
      // zone yet.
      long numSites = DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT (*) FROM ConfigSite");
      assertEquals("pretest - all sites unassigned", numSites, ConfigSite.findByZoneID(null).size());
      configSite2.setZoneID(zoneID);
      configSite2 = EJBHelper.update(configSite2);
      // Assigning a zone to configSite2 is expected to drop the unassigned count by exactly one.
      assertEquals("pretest - all but one site unassigned", numSites-1, ConfigSite.findByZoneID(null).size());
      
      configSite3.setZoneID(zoneID);
      configSite3 = EJBHelper.update(configSite3);

      Long configSite2ID = configSite2.getSiteID();
      Long configSite3ID = configSite3.getSiteID();
      
      Collection sites = ConfigSite.findByZoneID(zoneID);
      assertEquals("fine by zone id", 2, sites.size());
      
      Iterator itr = sites.iterator();
      ConfigSite foundConfigSite = null;
      foundConfigSite = (ConfigSite)itr.next();
      // configSite3 ("B" prefix) is expected before configSite2 ("Z" prefix), matching the order
      // of their name prefixes.
      assertEquals("got the right site back in right order", configSite3ID,  foundConfigSite.getSiteID());
      foundConfigSite = (ConfigSite)itr.next();
      assertEquals("got the right site back in right order", configSite2ID,  foundConfigSite.getSiteID());

      // Unlike findByZoneID, findBySiteTypeID(null) is expected to return no sites rather than the
      // unassigned ones.
      sites = ConfigSite.findBySiteTypeID(null);
      assertEquals("find by null site type id", 0, sites.size());

    } 
    finally {
      EJBHelper.removeNoThrow(configSite2);
      EJBHelper.removeNoThrow(configSite3);
      TestZone.removeZone(zoneID);
    }
  }
  
  public void testFindByDCPIMemberGUID() throws Exception {
    final String SITE_DCPI_MEMBER_GUID = "549F965D586315A14E8A02ED4B447833";
    final String SITE2_DCPI_MEMBER_GUID = "549F965D586315A14E8A02ED4B447834";

    try
    {
      // trackAdds records every row added through setup until removeAdds in the finally block
      // deletes them, so this test needs no per-row cleanup.
      setup.trackAdds();
      
      TestSite site = new TestSite();
      setup.add(site);
      TestConfigSite config = TestConfigSite.getInstance(site.getSiteID());
      config.setDcpiMemberGUID(SITE_DCPI_MEMBER_GUID);
      // The config row is attached to its site through setup.add(config, site), which stores the
      // DCPI member GUID set on it.
      setup.add(config, site);
  
      TestSite site2 = new TestSite();
      setup.add(site2);
      TestConfigSite config2 = TestConfigSite.getInstance(site2.getSiteID());
      config2.setDcpiMemberGUID(SITE2_DCPI_MEMBER_GUID);
      setup.add(config2, site2);

      // The two GUIDs differ only in their last character, so each lookup must match the whole
      // value.
      ConfigSite cs = ConfigSite.findByDCPIMemberGUID(SITE_DCPI_MEMBER_GUID);
      assertEquals(site.getSiteID(), cs.getSiteID());

      cs = ConfigSite.findByDCPIMemberGUID(SITE2_DCPI_MEMBER_GUID);
      assertEquals(site2.getSiteID(), cs.getSiteID());

      try { 
        // A single-result finder with no match is expected to throw FinderException rather than
        // return null.
        cs = ConfigSite.findByDCPIMemberGUID("BOGUS");
        fail("Should Not find ConfigSite with bogus dcpi member guid");
      }
      catch (FinderException e) {
        /* swallow */
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }


  public void testFindBySiteName() throws Exception {
    Long siteID = null;
    Long siteID2 = null;
    // A 240-character random name; the lookup below appends one character and still expects this
    // site, so the finder is expected to resolve a name one character longer than the stored one.
    final String SITE_NAME = RandomHelper.getChars(240);
    final String SITE_NAME1 = RandomHelper.getChars(10);
 
    try {
      siteID = setup.addSite(SITE_NAME, RandomHelper.getSiteShortName());
      siteID2 = TestSiteHelper.addSite(SITE_NAME1);
      ConfigSite cs = ConfigSite.findBySiteName(SITE_NAME+"a");
      assertEquals(siteID, cs.getSiteID());

      // The short name has to match exactly and return the second site.
      cs = ConfigSite.findBySiteName(SITE_NAME1);
      assertEquals(siteID2, cs.getSiteID());

    } 
    finally {
      EntityTestSetup.removeSiteBackDoor(siteID);
      EntityTestSetup.removeSiteBackDoor(siteID2);
    }
  }

  
  
  public void testAddEditMediaSiteOverridesParams() throws Exception {
    // Both names contain a single quote, so create and the later finders run with quote characters
    // in their values.
    final String siteName = "test 'Create " + System.currentTimeMillis();
    final String siteShortName = "shor'" + RandomHelper.getChars(5);
    ConfigSite myConfigSite = null;
    try {

      myConfigSite = ConfigSite.create(siteName, siteShortName);
      ConfigSite configSiteFinder = ConfigSite.findByPrimaryKey(myConfigSite.getSiteID());   
      
      configSiteFinder.setAllowDistrictCircs(false);
      configSiteFinder.setUseAcceleratedReader(true);
      configSiteFinder.setUseLexile(true);
      configSiteFinder.setUseFountasAndPinnell(true);
      configSiteFinder.setEnableSearchSuggestionsInQuest(true);
      configSiteFinder.setUseReadingCounts(true);
      // Setting the district media site type is expected to override the flags just set: after
      // reload, district circs is true and the reading-program and search-suggestion flags are
      // false.
      configSiteFinder.setSiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
      configSiteFinder =  EJBHelper.update(configSiteFinder);
      
      configSiteFinder = ConfigSite.findByPrimaryKey(myConfigSite.getSiteID());
      assertTrue("On Media Sites - allow circ across district must be TRUE", configSiteFinder.isAllowDistrictCircs());
      assertFalse("On Media Sites - acelerated reader must be FALSE",configSiteFinder.isUseAcceleratedReader());
      assertFalse("On Media Sites - reading counts must be FALSE", configSiteFinder.isUseReadingCounts());
      assertFalse("On Media Sites - lexile must be FALSE",configSiteFinder.isUseLexile());
      assertFalse("On Media Sites - fountas and pinnell must be FALSE", configSiteFinder.isUseFountasAndPinnell());
      assertFalse("On Media Sites - enable Search Suggestions In Destiny Quest must be false", configSiteFinder.isEnableSearchSuggestionsInQuest()); 
      
      // Tries to set the overridden flags again on a site already of media type; the reload below
      // must still show the forced values.
      configSiteFinder.setAllowDistrictCircs(false);
      configSiteFinder.setUseAcceleratedReader(true);
      configSiteFinder.setUseLexile(true);
      configSiteFinder.setUseReadingCounts(true);
      configSiteFinder = EJBHelper.update(configSiteFinder);
      
      // force reload from DB so that entity is pulling from DB vs the cache
      EJBHelper.invalidateEntityCache(ConfigSite.class, myConfigSite.getSiteID()); 
      configSiteFinder = ConfigSite.findByPrimaryKey(myConfigSite.getSiteID());

      assertTrue("On Media Sites - allow circ across district must be TRUE", configSiteFinder.isAllowDistrictCircs());
      assertFalse("On Media Sites - acelerated reader must be FALSE",configSiteFinder.isUseAcceleratedReader());
      assertFalse("On Media Sites - reading counts must be FALSE", configSiteFinder.isUseReadingCounts());
      assertFalse("On Media Sites - lexile must be FALSE",configSiteFinder.isUseLexile());
      assertFalse("On Media Sites - fountas and pinnell must be FALSE", configSiteFinder.isUseFountasAndPinnell());
      assertFalse("On Media Sites - enable Search Suggestions In Destiny Quest must be false", configSiteFinder.isEnableSearchSuggestionsInQuest()); 

    } 
    finally {
      if(myConfigSite != null){
        // Plain remove() rather than removeNoThrow, so a failed removal makes the test fail.
        myConfigSite.remove();
      }
    }
  }
  
  
  public void testFindDistrictMediaSites() throws Exception {
    final TestSiteMedia tms = new TestSiteMedia();
    try {
      // Assumes the database starts with no media sites; adding one must make the presence check
      // true and the lookup return exactly one.
      assertFalse(ConfigSiteSpecs.areMediaSitesPresent());
      assertEquals(0, ConfigSiteSpecs.findMediaSites().size());
      setup.add(tms);
      assertTrue(ConfigSiteSpecs.areMediaSitesPresent());
      assertEquals(1, ConfigSiteSpecs.findMediaSites().size());
      
    } finally {
      EntityTestSetup.remove(tms);

    }
    
  }
  
  /**
   * Covers GUID lookup for three kinds of site (library, media, combo): each site is read by
   * primary key and then found again by its own GUID.
   */
  public void testFindByGUID() throws Exception {
    try {
      setup.trackAdds();
      TestSiteLibrary librarySite = new TestSiteLibrary();
      setup.add(librarySite);
      TestSiteMedia mediaSite = new TestSiteMedia();
      setup.add(mediaSite);
      TestSite comboSite = TestSite.createCombo_ALL();
      setup.add(comboSite);

      ConfigSite cs = ConfigSite.findByPrimaryKey(mediaSite.getSiteID());
      cs = ConfigSite.findByGUID(cs.getGuid());
      assertEquals("site ID", mediaSite.getSiteID(), cs.getSiteID());

      cs = ConfigSite.findByPrimaryKey(librarySite.getSiteID());
      cs = ConfigSite.findByGUID(cs.getGuid());
      assertEquals("site ID", librarySite.getSiteID(), cs.getSiteID());

      cs = ConfigSite.findByPrimaryKey(comboSite.getSiteID());
      cs = ConfigSite.findByGUID(cs.getGuid());
      assertEquals("site ID", comboSite.getSiteID(), cs.getSiteID());

      try {
        // A well-formed but unknown GUID, null, whitespace only and a non-GUID string must each
        // throw FinderException, not return null or another exception type.
        ConfigSite.findByGUID("FFFFFFFF-FFFF-FFFF-FFFF-FFFFFFFFFFFF");
        fail("expected well-formed non-found GUID to throw a FinderException");
      } catch (FinderException ex) {
        /* swallow */
      }
      
      try {
        ConfigSite.findByGUID(null);
        fail("expected malformed GUID to throw a FinderException");
      } catch (FinderException ex) {
        /* swallow */
      }
      
      try {
        ConfigSite.findByGUID(" \t\r \n");
        fail("expected malformed GUID to throw a FinderException");
      } catch (FinderException ex) {
        /* swallow */
      }
      
      try {
        ConfigSite.findByGUID("bogus");
        fail("expected malformed GUID to throw a FinderException");
      } catch (FinderException ex) {
        /* swallow */
      }
    } 
    finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Configures logging before handing the class name to DestinyTestRunner.
   */
  public static void main(String args[]) throws Exception {
    DestinyConfigurator.configure();
    String[] testCaseName = { ConfigSiteDPOTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    // test_type is read from system properties; only its null check is used here.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A new TestSuite holds no tests, so countTestCases() is below 1 and getSpecificTestMethods
    // builds the suite from this class whatever test_type holds.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(ConfigSiteDPOTest.class);
    }
    // The wrapper is returned as the Test and kept in the static field that setUp and the tests
    // read.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}
