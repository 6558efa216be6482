/*
 * Test wrapper around an inactive-site value object. getInstance fills in a random 20-character
 * name and a sort key, and add() creates the InactiveSite entity and takes its ID and sort key
 * back. Cleanup comes in three forms: remove() deletes this fixture's site, removeSite deletes one
 * site by ID, and removeAllInactiveSites clears the table with SQL and then invalidates the entity
 * cache.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.InactiveSite;
import com.lanvalix.fsc.destiny.entity.ejb3.InactiveSiteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestInactiveSite
  extends InactiveSiteVO
  implements ITestWrapper {

  public static TestInactiveSite getInstance() {
    TestInactiveSite isv = (TestInactiveSite) EJBHelper.getVO(
        TestInactiveSite.class);
    isv.setSiteName(RandomHelper.getChars(20));
    // The sort key is built from the random name with a length limit of 240.
    isv.setSiteSortKey(StringHelper.makeSortKey(isv.getSiteName(), 240));
    return isv;
  }

  @Override
  public void add(Long siteID,  Connection conn) throws Exception {
    // Only the site type and the name are passed to create; other fields set on this object are
    // not sent.
    InactiveSite is = InactiveSite.create(getSiteTypeID(), getSiteName());
    // take over the sort key computed by the created entity
    setSiteSortKey(is.getSiteSortKey());

    setSiteID(is.getSiteID());
  }

  @Override
  public void remove() {
    // All exceptions are swallowed, so removing a site that was never added or is already gone
    // does not fail cleanup.
    try {
      InactiveSite.findByPrimaryKey(getSiteID()).remove();
    }
    catch (Exception ex) {
    }
  }

  public void reloadFromEntity() throws Exception {
    // Throws if the site no longer exists; on success it overwrites this object's fields with the
    // entity's values.
    InactiveSite is = InactiveSite.findByPrimaryKey(getSiteID());
    EntityHelper.copyPropertiesForTestingOnly(this, is.getVO());
  }

  @Override
  public String getCleanupName() {
    return "InactiveSite";
  }

  /**
   * Create an array of vos with a single invocation. The sites won't
   * really be created until their respective add() methods are called.
   *
   * @param numberOfItems The number of items.
   * @return The array.
   */
  public static TestInactiveSite[] createArray(int numberOfItems) {
    // For example, 3 gives three unsaved instances, each with its own random name; a negative
    // count throws NegativeArraySizeException.
    TestInactiveSite[] sites = new TestInactiveSite[numberOfItems];

    for (int i = 0; i < sites.length; i++) {
      sites[i] = getInstance();
    }

    return sites;
  }

  @Override
  public boolean isDistrictObject() {
    return true;
  }
  
  public static void removeSite(Long siteID) throws Exception {
    // A null ID is ignored and a missing row is tolerated, but any other exception from remove
    // propagates.
    if (siteID != null) {
      try {
        InactiveSite.findByPrimaryKey(siteID).remove();
      }
      catch (FinderException fex) {
      }
    }
  }
  
  public static void removeAllInactiveSites(EntityTestSetup setup) throws Exception {
    setup.executeUpdate("DELETE FROM InactiveSite");
    // The DELETE bypasses the entities, so the cache is invalidated to keep later finds from
    // returning deleted sites.
    EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.InactiveSite");
  }
}
