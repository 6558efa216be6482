/*
 * Builds a test join row that records a bib's Fountas level at a site, kept in this object's own
 * fields and written with plain SQL. The factory and setFountasLevel keep the sortable value in
 * step with the level through MarcHelper.findFountasAndPinnell. add inserts the row, using the
 * given site when none is set, then reindexes the bib's keywords. remove deletes the row that
 * matches bib, site and level.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;

import java.sql.Connection;

import junit.framework.Assert;

public abstract class TestFountasExpiredSiteJoin extends
    FountasExpiredSiteJoinVO implements ITestWrapper
{
  /**
   * The SQL in add and remove reads these fields directly.
   */
  private Long bibID = null;
  private Long siteID = null;
  private String fountasLevel = null;
  private int fountasLevelSortable = 0;

  public static TestFountasExpiredSiteJoin getInstance(Long bibID,
      Long siteID, String fountasLevel)
  {
    TestFountasExpiredSiteJoin f = (TestFountasExpiredSiteJoin)
      EJBHelper.getVO(TestFountasExpiredSiteJoin.class);
    f.setBibID(bibID);
    f.setSiteID(siteID);
    f.setFountasLevel(fountasLevel);
    f.setFountasLevelSortable(MarcHelper.findFountasAndPinnell(fountasLevel));
    return f;
  }
  
  /**
   * Chaining form of setFountasLevel; it returns this, and the sortable value is recomputed as
   * well.
   */
  public TestFountasExpiredSiteJoin andSetFountasLevel(String fountasLevel) {
    setFountasLevel(fountasLevel);
    return this;
  }


  /**
   * Left empty, so the fields keep whatever values were set on this object.
   */
  public void reloadFromEntity() throws Exception
  {
  }

  public void add(Long siteID, Connection conn) throws Exception
  {
    Assert.assertNotNull("Bib ID can't be null!", bibID);
    Assert.assertNotNull("fountas Level can't be null!", fountasLevel);
    // A site already set on this object wins over the argument; the argument fills it only when
    // null, so remove later deletes with the same site.
    if (this.siteID == null)
    {
      this.siteID = siteID;
    }
    DbUtilCommon
        .executeUpdate(
            conn,
            "INSERT INTO FountasExpiredSiteJoin (bibID, siteID, fountasLevel, fountasLevelSortable ) values ("
                + bibID
                + ", "
                + ((this.siteID != null) ? this.siteID : siteID)
                + ", '" + fountasLevel + "', " + fountasLevelSortable + ")");
    // The bib's keyword index is rebuilt after the insert.
    KeywordUtil.indexMarc(bibID);
  }

  public void remove()
  {
    PooledConnection conn = null;
    try
    {
      conn = new PooledConnection();
      DbUtilCommon.executeUpdate(conn,
          "Delete from FountasExpiredSiteJoin where " +
              "bibID = " + bibID +
              " AND siteID = " + siteID +
              " AND FountasLevel = '" + fountasLevel + "'");
    }
    catch (Exception ex)
    {
      // Unlike the other removals in this document, a failure here fails the test instead of being
      // ignored.
      Assert.fail("Exception while removing FountasExpiredSiteJoin");
    }
    finally
    {
      DbUtilCommon.closeNoThrow(conn);
    }
  }

  public Long getBibID()
  {
    return bibID;
  }

  public void setBibID(Long bibID)
  {
    this.bibID = bibID;
  }

  public void setFountasLevel(String fountasLevel)
  {
    this.fountasLevel = fountasLevel;
    // Each level change recomputes the sortable value, so the two level columns written by add
    // stay consistent.
    this.fountasLevelSortable = MarcHelper.findFountasAndPinnell(fountasLevel);
  }

  public String getFountasLevel()
  {
    return fountasLevel;
  }

  public int getFountasLevelSortable()
  {
    return fountasLevelSortable;
  }

  public void setSiteID(Long siteID)
  {
    this.siteID = siteID;
  }

  public Long getSiteID()
  {
    return siteID;
  }

  public boolean isDistrictObject()
  {
    return false;
  }

  @Override
  public String getCleanupName()
  {
    return null;
  }
}
