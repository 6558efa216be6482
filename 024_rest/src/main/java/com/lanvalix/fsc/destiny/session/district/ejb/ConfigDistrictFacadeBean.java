package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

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
}
