/*
 * Exercises the CircType entity against a live database: creation and stored values, defaults,
 * description and sort-key truncation, duplicate descriptions, the site-type finders, fine
 * currency defaults, and what a circ type's hidden flag does to copies and site bibs. Every test
 * takes its site ID, site-type IDs and JDBC connection from the static EntityTestSetup that
 * suite() builds, so suite() must have run before any test. Most tests create entities inside try
 * and remove them in finally with no-throw helpers, so a failed assertion still cleans up. Tests
 * that add sites, site types or config fixtures bracket them with setup.trackAdds() and
 * setup.removeAdds(). Several checks bypass the entity layer with raw SQL counts or cache
 * invalidation, so they see what the database actually holds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CircTypeTest
    extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Shared fixture assigned in suite(). Each test reads its site ID, site-type IDs and connection
   * from it, so it is null until suite() has run.
   */
  private static EntityTestSetup setup = null;

  public CircTypeTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }

  public void testCreate() throws Exception
  {
    CircType circType = null;
    // Both fine values are above Integer.MAX_VALUE, so the equality checks after the reload pass
    // only if the full long values survive the store.
    final long DEFAULT_MAX_FINE = 125000500000L;
    final long DEFAULT_FINE_INCREMENT = 5000000000L;
    try
    {
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(5));
      circType.setDefaultGracePeriod(14L);
      circType.setDefaultMaxRenewals(11L);
      circType.setDefaultMaxFine(DEFAULT_MAX_FINE);
      circType.setDefaultFineIncrement(DEFAULT_FINE_INCREMENT);
      // The entity returned by update replaces the local reference, and the lookup that follows
      // checks the stored values by primary key.
      circType = EJBHelper.update(circType);
      CircType ctLookup = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertNotNull("Couldn't find created circtype", ctLookup);
      assertEquals(14L, ctLookup.getDefaultGracePeriod());
      assertEquals(11L, ctLookup.getDefaultMaxRenewals());
      assertEquals("Max Fine", DEFAULT_MAX_FINE, ctLookup.getDefaultMaxFine());
      assertEquals("Fine Increment", DEFAULT_FINE_INCREMENT, ctLookup.getDefaultFineIncrement());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testCreateHandlesNull() throws Exception
  {
    CircType circType = null;
    try
    {
      // A null site ID is accepted here. The test expects getSiteID() to come back null and both
      // finders to take null as the site.
      circType = CircType.create(null, RandomHelper.getChars(5));
      circType.setDefaultGracePeriod(14L);
      circType.setDefaultMaxRenewals(11L);
      circType = EJBHelper.update(circType);
      // Invalidating the CircType cache before the lookup means the values checked below come from
      // the reloaded row.
      EJBHelper.invalidateEntityCache(CircType.class);
      circType = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertNotNull("Couldn't find created circtype", circType);
      assertEquals(14L, circType.getDefaultGracePeriod());
      assertNull(circType.getSiteID());
      assertEquals(11L, circType.getDefaultMaxRenewals());
      assertNotNull(CircType.findByDescription(null, circType.getCircTypeDescription()));
      // The expected count of 2 covers the circ type made here plus one other circ type with no
      // site already in the database.
      assertEquals(2, CircType.findCircTypeBySite(null).size());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testSortKeyOverflow() throws Exception
  {
    CircType circType = null;
    final String NAME = RandomHelper.getChars(89);
    final String EXPECTED_SORT_KEY = StringHelper.makeSortKey(NAME, 9999);
    try
    {
      // NAME plus one digit makes a 90-character description. The expected key is the key of the
      // 89-character NAME followed by "0", so the final character never reaches the key.
      circType = CircType.create(setup.getSiteID(), NAME + "9");
      assertEquals("create should truncate sort key", EXPECTED_SORT_KEY + "0",
          circType.getCircTypeSortKey());
      // Renaming to NAME plus "8" must give the same key as before, so the setter cuts the key the
      // same way create does. No update call is needed for the getter to show it.
      circType.setCircTypeDescription(NAME + "8");
      assertEquals("update should truncate sort key", EXPECTED_SORT_KEY + "0",
          circType.getCircTypeSortKey());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testCreateTruncates() throws Exception
  {
    CircType circType = null;
    try
    {
      // 91 random characters go in and the reloaded description must be 90 long, so create keeps
      // at most 90 characters.
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(91));
      CircType ctLookup = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertEquals(90, ctLookup.getCircTypeDescription().length());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testStoreTruncates() throws Exception
  {
    CircType circType = null;
    try
    {
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(90));
      // A 91-character rename on a 90-character circ type. The lookup follows with no
      // EJBHelper.update call, and the description it returns must still be 90 characters.
      circType.setCircTypeDescription(RandomHelper.getChars(91));
      CircType ctLookup = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertEquals(90, ctLookup.getCircTypeDescription().length());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testDefaults() throws Exception
  {
    CircType circType = null;
    try
    {
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(10));
      // Reloading by key makes the defaults checked below come from the stored row, not just from
      // the object that create returned.
      circType = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertEquals("Default for maxrenewals", 0L, circType.getDefaultMaxRenewals());
      assertEquals("Default for maxfine", 500L, circType.getDefaultMaxFine());
      assertEquals("Default for maxfineinc", 5L, circType.getDefaultFineIncrement());
      assertEquals("Default for hidefrompatron", false, circType.isHideFromPatron());
      assertEquals("Default for graceperiod", 0L, circType.getDefaultGracePeriod());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public void testCreateTrigger() throws Exception
  {
    CircType circType = null;
    Copy copy = null;
    Long bibID = null;
    try
    {
      // Adds a bib at the setup site for the copy to belong to. Its ID is kept so finally can
      // remove it.
      bibID = EntityTestSetup.addBib(setup.getSiteID(), "ed", "ed", 2);
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(5));
      circType.setDefaultGracePeriod(14L);
      circType.setHideFromPatron(false);
      // The copy is built through CopySpecs and given the circ type before it is stored, while the
      // circ type's hidden flag is still false.
      copy = CopySpecs.createInstance(setup.getSiteID(), bibID, "T 3443");
      copy.setCircTypeID(circType.getCircTypeID());
      copy = EJBHelper.update(copy);
// update trigger should not have changed copy hidden flag
      assertTrue("CircType hidden flag should not have updated in copy", !copy.isHideFromPatron());
// update trigger should change the copy's hidden flag
      circType.setHideFromPatron(true);
      circType = EJBHelper.update(circType);
      // Counts Copy rows through the connection instead of rereading the Copy entity, so the check
      // sees the column value the database holds after the circ type update.
      String query = "SELECT COUNT(*) FROM Copy WHERE CopyID = " + copy.getCopyID() +
          " AND HideFromPatron <> 0";
      assertEquals("CircType hidden flag should have updated in copy", 1L, 
          DbUtilCommon.getQueryCount(setup.getConnection(), query));
    }
    finally
    {
      // Cleanup runs in reverse of creation: copy, then circ type, then bib. copy.remove() is
      // guarded because copy stays null if a step before its creation failed.
      if (copy != null)
      {
        copy.remove();
      }
      if (circType != null)
      {
        EJBHelper.removeNoThrow(circType);
      }
      TestBibHelper.removeBib(bibID);
    }
  }

  public void testReassignCircTypeChangesHidden() throws Exception
  {
    Long siteID = setup.getSiteID();
    CircType circType = null;
    Copy copy = null;
    Copy copy2 = null;
    Long bibID = null;
    Long circTypeID = null;
    try
    {
      bibID = EntityTestSetup.addBib(siteID, RandomHelper.getTitle(), 
          RandomHelper.getAuthor(), 2);
      circType = CircType.create(siteID, RandomHelper.getChars(5));
      circType.setDefaultGracePeriod(14L);
      circType.setHideFromPatron(false);
      circType = EJBHelper.update(circType);
      circTypeID = circType.getCircTypeID();
      // Copy.create takes the circ type ID directly. Because the flag is still false, the new copy
      // must start visible.
      copy = Copy.create(siteID, bibID, RandomHelper.getBarcodeCopy(), circTypeID);
      assertTrue("CircType hidden flag should not have updated in copy",
          !copy.isHideFromPatron());
// change circtype's hidden flag, and create a new copy
      circType.setHideFromPatron(true);
      circType = EJBHelper.update(circType);
      Thread.sleep(100);
// circtype updated above, so need to do a findby
      copy = Copy.findByPrimaryKey(copy.getCopyID());
      assertTrue("CircType hidden flag should have updated in copy", 
            copy.isHideFromPatron());
      // A copy created after the flag change must start hidden, so the flag is copied at creation
      // time as well as on circ type update.
      copy2 = Copy.create(siteID, bibID, RandomHelper.getBarcodeCopy(), circTypeID);
      assertTrue("CircType hidden flag should have updated in copy",
          copy2.isHideFromPatron());
    }
    finally
    {
      // Copies are removed before the circ type they point at, and the bib goes last.
      EJBHelper.removeNoThrow(copy);
      EJBHelper.removeNoThrow(copy2);
      EJBHelper.removeNoThrow(circType);
      TestBibHelper.removeBib(bibID);
    }
  }

  public void testFindBySiteID() throws Exception
  {
    CircType circType1 = null;
    CircType circType2 = null;
    try
    {
      // Uses the fixed descriptions BOGUS1 and BOGUS2. testDupKey shows that a repeated
      // description at one site is rejected, so these must not already exist at the setup site.
      circType1 = CircType.create(setup.getSiteID(), "BOGUS1");
      circType2 = CircType.create(setup.getSiteID(), "BOGUS2");
      Collection ctColl = CircType.findCircTypeBySite(setup.getSiteID());
// expects base setUp() to create Regular
      assertEquals("Expected to find 3 circtypes in site", 3, ctColl.size());
    }
    finally
    {
      if (circType1 != null)
      {
        EJBHelper.removeNoThrow(circType1);
      }
      if (circType2 != null)
      {
        EJBHelper.removeNoThrow(circType2);
      }
    }
  }

  public void testFindCircTypesBySiteType_AllSiteCircTypesInDistrict() throws Exception
  {
    // Both sites are built with the same constructor flags. Only site2 gets the high-school site
    // type, and that difference is what separates the two finder calls below.
    TestSite site = new TestSite(true, false, false);
    TestSite site2 = new TestSite(true, false, false);
    site2.setSiteTypeID(setup.getSiteTypeIDDefaultHighSchool());
    CircType circType1 = null;
    CircType circType2 = null;
    try
    {
      // trackAdds starts recording fixtures, so removeAdds in finally can delete whatever add
      // registers here.
      setup.trackAdds();
      setup.add(site);
      setup.add(site2);
      circType1 = CircType.create(setup.getSiteID(), "BOGUS1");
      circType2 = CircType.create(site.getSiteID(), "BOGUS2");
      // Four results are expected with null: those of the setup site and site, but none from
      // site2, whose site type was changed.
      java.util.ArrayList<CircType> ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(null);
/*
 * Expected to find 4 circtypes: BOGUS1 from default school
 *                               BOGUS2 from site
 *                               Regular from default school
 *                               Regular from site
 */
      assertEquals("Expected to find 4 circtypes in the district.", 4, ctList.size());
      // The index checks fix the order of results: the two BOGUS descriptions come before the
      // Regular ones.
      assertEquals("Expected to find BOGUS1 circtype", 
          circType1.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find BOGUS2 circtype", 
          circType2.getCircTypeDescription(), ctList.get(1).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(2).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(3).getCircTypeDescription());
      // Same fixture, but the district ID is passed as the site-type argument. The only change
      // from the null call is the addition of site2's Regular circ type, at the end of the list.
      ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(
            ConfigSiteSpecs.SITE_ID_MY_DISTRICT);
/*
 * Expected to find 5 circtypes: BOGUS1 from default school
 *                               BOGUS2 from site
 *                               Regular from default school
 *                               Regular from site
 *                               Regular from site2
 *       ** This Node ID is a special case, get all site circ types for all sites
 *          of any site type in district.
 */
      assertEquals("Expected to find 5 circtypes in the district.", 5, ctList.size());
      assertEquals("Expected to find BOGUS1 circtype", 
          circType1.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find BOGUS2 circtype", 
          circType2.getCircTypeDescription(), ctList.get(1).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(2).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(3).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(4).getCircTypeDescription());
    }
    finally
    {
      if (circType1 != null)
      {
        EJBHelper.removeNoThrow(circType1);
      }
      if (circType2 != null)
      {
        EJBHelper.removeNoThrow(circType2);
      }
      setup.removeAdds();
    }
  }

  public void testFindCircTypesBySiteType_AllSiteCircTypesInDistrictExceptMedia() throws Exception
  {
    // TestSiteMedia adds a media site. Its circ type, "media", must be missing from both finder
    // results below, while the ordinary site's circ types are kept.
    TestSite site = new TestSite(true, false, false);
    TestSiteMedia media = new TestSiteMedia();
    CircType circType1 = null;
    CircType circType2 = null;
    CircType circType3 = null;
    try
    {
      setup.trackAdds();
      setup.add(site);
      setup.add(media);
      circType1 = CircType.create(setup.getSiteID(), "BOGUS1");
      circType2 = CircType.create(site.getSiteID(), "BOGUS2");
      circType3 = CircType.create(media.getSiteID(), "media");
      java.util.ArrayList<CircType> ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(null);
/*
 * Expected to find 4 circtypes: BOGUS1 from default school
 *                               BOGUS2 from site
 *                               Regular from default school
 *                               Regular from site
 *        circTypeMedia from site3 (media site)
 *        is not included
 */
      assertEquals("Expected to find 4 circtypes in the district.", 4, ctList.size());
      assertEquals("Expected to find BOGUS1 circtype", 
          circType1.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find BOGUS2 circtype", 
          circType2.getCircTypeDescription(), ctList.get(1).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(2).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(3).getCircTypeDescription());
      // Unlike the previous test, the district ID gives the same four entries as null here. The
      // only added site outside the default type is the media site, and it stays excluded.
      ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(
            ConfigSiteSpecs.SITE_ID_MY_DISTRICT);
/*
 * Expected to find 4 circtypes: BOGUS1 from default school
 *                               BOGUS2 from site
 *                               Regular from default school
 *                               Regular from site
 *        circTypeMedia from site3 (media site)
 *        is NOT included
 */
      assertEquals("Expected to find 4 circtypes in the district.", 4, ctList.size());
      assertEquals("Expected to find BOGUS1 circtype", 
          circType1.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find BOGUS2 circtype", 
          circType2.getCircTypeDescription(), ctList.get(1).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(2).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(3).getCircTypeDescription());
    }
    finally
    {
      if (circType1 != null)
      {
        EJBHelper.removeNoThrow(circType1);
      }
      if (circType2 != null)
      {
        EJBHelper.removeNoThrow(circType2);
      }
      if (circType3 != null)
      {
        EJBHelper.removeNoThrow(circType3);
      }
      setup.removeAdds();
    }
  }

  public void testFindCircTypesBySiteType_SpecificSiteType() throws Exception
  {
    TestSite site = new TestSite(true, false, false);
    CircType circType1 = null;
    CircType circType2 = null;
    // A new site type is created and registered before the site, so the site can be assigned to
    // it. The setup site keeps its own type.
    TestSiteType siteType = TestSiteType.getInstance();
    try
    {
      setup.trackAdds();
      setup.add(siteType);
      site.setSiteTypeID(siteType.getSiteTypeID());
      setup.add(site);
      circType1 = CircType.create(setup.getSiteID(), "BOGUS1");
      circType2 = CircType.create(site.getSiteID(), "BOGUS2");
      // Querying the new type returns only site's circ types, BOGUS2 then Regular.
      java.util.ArrayList<CircType> ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(
            siteType.getSiteTypeID());
/*
 * Expected to find 2 circtypes: BOGUS2 from site
 *                               Regular from site (automatic in setup code)
 */
      assertEquals("Expected to find 2 circtypes for siteType: " + 
          siteType.getSiteTypeDescription() + "(1 created above plus regular circtype)",
          2, ctList.size());
      assertEquals("Expected to find BOGUS2 circtype", 
          circType2.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(1).getCircTypeDescription());
      // With site moved to the new type, null now finds only the setup site's pair. So null does
      // not reach sites of other types.
      ctList = (ArrayList<CircType>)CircType.findCircTypesBySiteType(
            null);
/*
 * Expected to find 2 circtypes: BOGUS1 from default school
 *                               Regular from default school
 */
      assertEquals("Expected to find 2 circtypes for siteType.", 2, ctList.size());
      assertEquals("Expected to find BOGUS1 circtype", 
          circType1.getCircTypeDescription(), ctList.get(0).getCircTypeDescription());
      assertEquals("Expected to find Regular circtype", 
          "Regular", ctList.get(1).getCircTypeDescription());
    }
    finally
    {
      if (circType1 != null)
      {
        EJBHelper.removeNoThrow(circType1);
      }
      if (circType2 != null)
      {
        EJBHelper.removeNoThrow(circType2);
      }
      setup.removeAdds();
    }
  }

  public void testDupKey() throws Exception
  {
    CircType circType1 = null;
    CircType circType2 = null;
    // One random 10-character description is used for both phases of the test.
    String circTypeDesc = RandomHelper.getChars(10);

    try
    {
      circType1 = CircType.create(setup.getSiteID(), circTypeDesc);
      try
      {
        // Phase one: creating a second circ type with the same description at the same site must
        // throw. Any throwable is accepted only if DbUtil.isDuplicateException recognises it as a
        // duplicate.
        circType2 = CircType.create(setup.getSiteID(), circTypeDesc);
        fail("Should have gotten a dup key ex");
      }
      catch (Throwable ex)
      {
        if (!DbUtil.isDuplicateException(ex))
        {
          ex.printStackTrace();
          fail("Should have gotten a dup key ex");
        }
      }
      try
      {
        String startDesc = RandomHelper.getChars(10);
        // Phase two: a circ type is created with a fresh description and then renamed to the taken
        // one, so the duplicate must surface on the update path.
        circType2 = CircType.create(setup.getSiteID(), startDesc);
        circType2.setCircTypeDescription(circTypeDesc);
        circType2 = EJBHelper.update(circType2);
// put cache back
        circType1 = CircType.findByPrimaryKey(circType1.getCircTypeID());
        fail("Should have gotten a dup key ex");
      }
      catch (Throwable ex)
      {
        if (!DbUtil.isDuplicateException(ex))
        {
          ex.printStackTrace();
          fail("Should have gotten a dup key ex");
        }
      }
    }
    finally
    {
      // Both references are removed. circType2 is either still null or holds the entity created in
      // phase two.
      EJBHelper.removeNoThrow(circType1);
      EJBHelper.removeNoThrow(circType2);
    }
  }

  public void testUpdate() throws Exception
  {
    CircType circType = null;
    String circTypeDesc = RandomHelper.getChars(10);
    try
    {
      // Created with one random description and renamed to another, so the reload can tell an
      // applied update from the original value.
      circType = CircType.create(setup.getSiteID(), RandomHelper.getChars(10));
      circType.setCircTypeDescription(circTypeDesc);
      circType = EJBHelper.update(circType);
// put cache back
      circType = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertNotNull(circType);
      assertEquals("Description was not updated", circTypeDesc, circType.getCircTypeDescription());
    }
    finally
    {
      if (circType != null)
      {
        // Cleans up with deleteNoThrow instead of removeNoThrow, and skips the call when no circ
        // type was created.
        EJBHelper.deleteNoThrow(circType);
      }
    }
  }

  public void testIsHideFromPatron() throws Exception
  {
    CircType circType = null;
    try
    {
      // A new circ type starts visible to patrons. After the flag is set and updated, a separate
      // findByPrimaryKey lookup must see it hidden.
      circType = CircType.create(setup.getSiteID(), "STUFFY");
      assertTrue("hide from patron", !circType.isHideFromPatron());
      circType.setHideFromPatron(true);
      circType = EJBHelper.update(circType);
      CircType tempCT = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertTrue("hide from patron", tempCT.isHideFromPatron());
    }
    finally
    {
      EJBHelper.deleteNoThrow(circType);
    }
  }

  public void testDefaultPeriodType() throws Exception
  {
    CircType circType = null;
    try
    {
      circType = CircType.create(setup.getSiteID(), "STUFFY");
      // Hands the helper the connection, the key, the CircType table and CircTypeID column, the
      // defaultPeriodType names, the entity class, and the long values 0 and 1 to check the field
      // with.
      AutoEntityTestHelper.autoTestLongField(setup.getConnection(), circType, (Long)circType.getPK(), 
          new Long(0L), false,
          "CircType", "CircTypeID", "defaultPeriodType", "defaultPeriodType", 
          CircType.class, new Long(1), long.class);
        
      // Writes the column with raw SQL, outside the entity, then invalidates the CircType cache so
      // the next lookup reads the row and returns 2.
      EntityTestSetup.executeSimpleSQL(setup.getConnection(), 
          "UPDATE CIRCTYPE SET defaultPeriodtype=2 WHERE CIRCTYPEID = " + circType.getCircTypeID());
      EJBHelper.invalidateEntityCache(CircType.class);

      CircType ct2 = CircType.findByPrimaryKey(circType.getCircTypeID());
      assertEquals(2L, ct2.getDefaultPeriodType());
    }
    finally
    {
      EJBHelper.removeNoThrow(circType);
    }
  }

  public static void testTriggerUpdateSiteBib() throws Exception
  {
    Long siteID = setup.getSiteID();
    Long hiddenCopyID = null;
    Long visibleCopyID = null;
    CircType hiddenCircType = null;
    Long hiddenCircTypeID = null;
    TestBib bib = new TestBib();

    try
    {
      EntityTestSetup.addBib(siteID, bib);
      // The circ type is created and marked hidden before any copy uses it.
      hiddenCircType = CircType.create(siteID, RandomHelper.getChars(5));

      hiddenCircType.setHideFromPatron(true);
      hiddenCircType = EJBHelper.update(hiddenCircType);
      hiddenCircTypeID = hiddenCircType.getCircTypeID();

      // add a hidden copy
      hiddenCopyID = TestCopyHelper.addCopy(siteID, bib.ID, RandomHelper.getBarcodeCopy(), "FIC B",
          hiddenCircTypeID);
      CircType ct = CircType.findByPrimaryKey(hiddenCircTypeID);
      ct.setHideFromPatron(false);
  
      // add a visible copy
      visibleCopyID = TestCopyHelper.addCopy(siteID, bib.ID, RandomHelper.getBarcodeCopy(), "FIC A");

      // The visible copy, added without a circ type argument, must be named as VisibleCopyID by
      // exactly one SiteBib row. The count runs as SQL on the setup connection.
      assertEquals(1L, 
         DbUtilCommon.getQueryCount(setup.getConnection(),
              "SELECT COUNT(*) FROM SiteBib WHERE VisibleCopyID=" + visibleCopyID));
    }
    finally
    {
      // Cleanup removes the copies by ID before the circ type and the bib.
      TestCopyHelper.removeCopy(visibleCopyID);
      TestCopyHelper.removeCopy(hiddenCopyID);
      EJBHelper.deleteNoThrow(hiddenCircType);
      TestBibHelper.removeBib(bib);
    }
  }

  public void testDeleteCircTypeDeletesInventoryJoins() throws Exception
  {
    try
    {
      setup.trackAdds();
      // The TestCircType fixture is registered through setup.add, so removeAdds clears whatever is
      // left of it. The entity itself is removed in the test body.
      TestCircType circType = TestCircType.getInstance();
      setup.add(circType);
  
      TestBibAndCopy bib = new TestBibAndCopy();
      bib.setCircTypeID(circType.getCircTypeID());
  
      // A partial inventory history owned by the site administrator is registered, then joined to
      // the circ type through the setup connection.
      TestPartialInventoryHistory inventory = 
          TestPartialInventoryHistory.getInstance(TestPatron.getSiteAdmin(setup.getSiteID()).getUserID(), 0);
      setup.add(inventory);
      inventory.addToCircTypeJoin(setup.getConnection(), circType);
  
      CircType ct = CircType.findByPrimaryKey(circType.getCircTypeID());
      // removeNoThrow hides any failure, so only the two counts below prove that the circ type row
      // and its PartialInventoryCircTypeJoin rows are gone.
      EJBHelper.removeNoThrow(ct);
  
      assertEquals("circ type still exists", 0, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM CircType WHERE CircTypeID = " + circType.getCircTypeID()));
      assertEquals("partial inventory joins still exists", 0, DbUtil.getQueryCount(setup.getConnection(), 
          "SELECT COUNT(*) FROM PartialInventoryCircTypeJoin WHERE CircTypeID = " + circType.getCircTypeID()));
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Test that fine CurrencyUnitID is properly set for insertion
   * and update and reflects ConfigDistrict default currency unit ID.
   */
  public void testCreateAndUpdateUsesFineCurrencyUnit() throws Exception
  {
    // IDs are kept so finally can remove both circ types even when an assertion fails partway
    // through.
    Long circTypeID_USD = null;
    Long circTypeID_ILS = null;
    try
    {
      setup.trackAdds();
      // verify that USD is default
      Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
      assertNotNull("currencyUnitID_USD", currencyUnitID_USD);

      // look up CurrencyUnit for ILS
      Long currencyUnitID_ILS = CurrencyUnit.findByCharacterCode("ILS").getCurrencyUnitID();
      assertNotNull("currencyUnitID_ILS", currencyUnitID_ILS);

      // look up CurrencyUnit for MXN
      Long currencyUnitID_MXN = CurrencyUnit.findByCharacterCode("MXN").getCurrencyUnitID();
      assertNotNull("currencyUnitID_MXN", currencyUnitID_MXN);

      // The three codes must map to distinct IDs, or the currency checks below could pass by
      // coincidence.
      assertFalse("USD must be different ID than ILS",
          currencyUnitID_USD.equals(currencyUnitID_ILS));
      assertFalse("ILS must be different ID than MXN",
 currencyUnitID_ILS.equals(currencyUnitID_MXN));

      CircTypeVO vo = CircTypeVO.getInstance();
      vo.setSiteID(setup.getSiteID());
      vo.setCircTypeDescription("My USD Circ Type");
      vo.setDefaultMaxFine(6789L);
      vo.setDefaultFineIncrement(456L);

      // create circ type
      CircType ct = CircType.create(setup.getSiteID(), vo);
      circTypeID_USD = ct.getCircTypeID();
     // verify that default currency is USD
      assertEquals("default fine currency unit ID should be USD",
          currencyUnitID_USD, ct.getCurrencyUnitID());

      // change currency unit to MXN and update
      ct.setCurrencyUnitID(currencyUnitID_MXN);
      ct = EJBHelper.update(ct);
      assertEquals("fine currency unit ID should be MXN",
          currencyUnitID_MXN, ct.getCurrencyUnitID());

      // now change to null and update
      ct.setCurrencyUnitID(null);
      // Setting null and updating does not leave the currency null: the value read back falls back
      // to the district default, USD.
      ct = EJBHelper.update(ct);
      assertEquals("fine currency unit ID should be USD",
          currencyUnitID_USD, ct.getCurrencyUnitID());

      // create district config with ILS default currency unit ID
      TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("de,DE, ");
      // The config district gets ILS as its fine currency and is registered with setup, so
      // removeAdds undoes it. Circ types created after this point default to ILS.
      configDistrict.setFineCurrencyUnitID(currencyUnitID_ILS);
      setup.add(configDistrict);

      // create ILS circ type
      vo = CircTypeVO.getInstance();
      vo.setSiteID(setup.getSiteID());
      vo.setCircTypeDescription("My ILS Circ Type");
      vo.setDefaultMaxFine(2323L);
      vo.setDefaultFineIncrement(101L);

      // create circ type
      ct = CircType.create(setup.getSiteID(), vo);
      circTypeID_ILS = ct.getCircTypeID();
     // verify that default currency is ILS
      assertEquals("default fine currency unit ID should be ILS",
          currencyUnitID_ILS, ct.getCurrencyUnitID());

      // now change currency unit to MXN and update
      ct.setCurrencyUnitID(currencyUnitID_MXN);
      ct = EJBHelper.update(ct);
      assertEquals("fine currency unit ID should be EUR",
          currencyUnitID_MXN, ct.getCurrencyUnitID());

      // and change back to null to test default value is restored
      ct.setCurrencyUnitID(null);
      // Null again falls back, this time to ILS, so the fallback follows the district config in
      // force when the update runs.
      ct = EJBHelper.update(ct);
      assertEquals("fine currency unit ID should be GBP",
          currencyUnitID_ILS, ct.getCurrencyUnitID());
    }
    finally
    {
      // Circ types are removed by ID before removeAdds drops the district config and the other
      // tracked fixtures.
      TestCircType.removeCircType(circTypeID_USD);
      TestCircType.removeCircType(circTypeID_ILS);
      setup.removeAdds();
    }
  }

  public static void main(String args[])
  {
    // Configures logging before handing this class's name to DestinyTestRunner.
    DestinyConfigurator.configure();
    String[] testCaseName =
    { CircTypeTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    // If test_type is set, use that to determine what tests to run.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(CircTypeTest.class);
    }
    // The chosen suite is wrapped in EntityTestSetup and stored in the static field that every
    // test reads, so this assignment must happen before any test runs.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }

}
