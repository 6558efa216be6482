package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.data.DistrictTreeReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class ConfigDistrictFacadeBean extends SessionBase implements ConfigDistrictFacade, ConfigDistrictFacadeLocal
{
    /** Site short names are stored cut to this length (ConfigSite.setSiteShortName). */
    private static final int SITE_SHORT_NAME_LENGTH = 10;

    @Override
    public Long getSiteIDforSiteShortName(String siteShortName) throws BaseException
    {
        if (StringHelper.isEmpty(siteShortName)) {
            throw new BaseException("No site short name given");
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT SiteID FROM ConfigSite WHERE SiteShortName = ?");
            stmt.setString(1, StringHelper.leftMost(siteShortName, SITE_SHORT_NAME_LENGTH));
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No site with short name " + siteShortName);
            }
            return Long.valueOf(rs.getLong(1));
        } catch (SQLException ex) {
            throw new BaseException("Failed to find the site " + siteShortName, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    @Override
    public Collection<ConfigSiteVO> getListOfSites() throws BaseException
    {
        Collection<ConfigSiteVO> sites = new ArrayList<ConfigSiteVO>();
        for (ConfigSite site : ConfigSite.findAll()) {
            sites.add(site.getConfigSiteValue());
        }
        return sites;
    }

    @Override
    public ConfigSiteVO getSiteInfo(Long siteID) throws BaseException
    {
        try {
            return ConfigSite.findByPrimaryKey(siteID).getConfigSiteValue();
        } catch (FinderException ex) {
            throw new BaseException("No site " + siteID, ex);
        }
    }

    @Override
    public List<DistrictTreeReturn> getDistrictTree(boolean withDistrict, boolean withInactiveSites) throws BaseException
    {
        List<DistrictTreeReturn> tree = new ArrayList<DistrictTreeReturn>();
        if (withDistrict) {
            tree.add(new DistrictTreeReturn(null, ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName()).getDistrictName(),
                null, false, false, false, false));
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT SiteID, SiteName, SiteShortName, LibrarySite, TextbookSite, AssetSite, SiteTypeID FROM ConfigSite"
                + " ORDER BY SiteName, SiteID");
            rs = stmt.executeQuery();
            while (rs.next()) {
                tree.add(new DistrictTreeReturn(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getBoolean(4), rs.getBoolean(5),
                    rs.getBoolean(6), SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(rs.getObject(7, Long.class))));
            }
            if (withInactiveSites) {
                DbUtilCommon.closeNoThrow(rs);
                DbUtilCommon.closeNoThrow(stmt);
                stmt = conn.prepareStatement("SELECT SiteID, SiteName FROM InactiveSite ORDER BY SiteName, SiteID");
                rs = stmt.executeQuery();
                while (rs.next()) {
                    tree.add(new DistrictTreeReturn(Long.valueOf(rs.getLong(1)), rs.getString(2), null, false, false, false, false));
                }
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the sites of the district", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return tree;
    }

    @Override
    public boolean isAllowWebPathExpressSearch(SessionStoreProxy store) throws BaseException
    {
        return isSiteFlagSet(store.getSiteID(), "AllowWebpathExpressSearch");
    }

    @Override
    public boolean isAllowOneSearch(SessionStoreProxy store) throws BaseException
    {
        return isSiteFlagSet(store.getSiteID(), "AllowOneSearch");
    }

    /** @param column a boolean column of ConfigSite */
    private boolean isSiteFlagSet(Long siteID, String column) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT " + column + " FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            return rs.next() && rs.getBoolean(1);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read " + column + " of site " + siteID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
