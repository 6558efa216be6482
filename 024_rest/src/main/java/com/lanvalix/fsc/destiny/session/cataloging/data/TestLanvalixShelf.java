package com.lanvalix.fsc.destiny.session.cataloging.data;

import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Test data: an e-book shelf a site (or, for a district shelf, every site) is linked to. The shelf is a platform of its
 * own, known to the district by its shelf site ID and name in ConfigSite; adding the shelf with updateConfigSite sets
 * them on the site, and removing it puts the site's earlier values back.
 */
public class TestLanvalixShelf implements ITestWrapper
{
    private final String name;
    private final Long siteID = Long.valueOf(RandomHelper.getIntegerAsString(1, 99999));
    private Long shelfID;
    private boolean districtShelf = true;
    private boolean updateConfigSite;

    private Connection conn;
    private Long linkedSiteID;
    private String previousShelfID;
    private String previousShelfSiteName;

    private TestLanvalixShelf(String name)
    {
        this.name = name;
    }

    /** @param name the shelf's name (any text that tells it apart) */
    public static TestLanvalixShelf getInstance(String name)
    {
        return new TestLanvalixShelf(name);
    }

    public void setDistrictShelf(boolean districtShelf)
    {
        this.districtShelf = districtShelf;
    }

    public void setUpdateConfigSite(boolean updateConfigSite)
    {
        this.updateConfigSite = updateConfigSite;
    }

    public void setShelfID(Long shelfID)
    {
        this.shelfID = shelfID;
    }

    public Long getShelfID()
    {
        return shelfID;
    }

    /** @return the shelf's site ID on the shelf platform, which names its host */
    public Long getSiteID()
    {
        return siteID;
    }

    public String getLanvalixShelfSiteName()
    {
        return name;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        if (!updateConfigSite) {
            return;
        }
        this.conn = conn;
        this.linkedSiteID = siteID;
        PreparedStatement stmt = conn.prepareStatement("SELECT LanvalixShelfID, LanvalixShelfSiteName FROM ConfigSite WHERE SiteID = ?");
        try {
            stmt.setLong(1, siteID.longValue());
            ResultSet rs = stmt.executeQuery();
            if (rs.next()) {
                previousShelfID = rs.getString(1);
                previousShelfSiteName = rs.getString(2);
            }
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
        link(String.valueOf(this.siteID), name);
    }

    private void link(String shelfSiteID, String shelfSiteName) throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement("UPDATE ConfigSite SET LanvalixShelfID = ?, LanvalixShelfSiteName = ? WHERE SiteID = ?");
        try {
            stmt.setString(1, shelfSiteID);
            stmt.setString(2, shelfSiteName);
            stmt.setLong(3, linkedSiteID.longValue());
            stmt.executeUpdate();
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    @Override
    public void remove()
    {
        if (conn != null) {
            try {
                link(previousShelfID, previousShelfSiteName);
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to unlink shelf " + name + " from site " + linkedSiteID, ex);
            }
            conn = null;
        }
    }

    @Override
    public void reloadFromEntity()
    {
    }

    @Override
    public String getCleanupName()
    {
        return "TestLanvalixShelf";
    }

    @Override
    public boolean isDistrictObject()
    {
        return districtShelf;
    }
}
