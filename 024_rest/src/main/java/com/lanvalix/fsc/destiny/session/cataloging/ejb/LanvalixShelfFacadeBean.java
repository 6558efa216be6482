package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * The e-book shelf is an outside service: each shelf has its own host (the LANVALIX_SHELF_HOST setting with the
 * site's LanvalixShelfID in it), whose gotoshelf page opens the shelf for a site, or a title of it.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class LanvalixShelfFacadeBean extends SessionBase implements LanvalixShelfFacade, LanvalixShelfFacadeLocal
{
    /** the setting of the shelf service's host, {0} standing for the shelf's ID */
    public static final String SHELF_HOST_PROPERTY = "LANVALIX_SHELF_HOST";
    public static final String DEFAULT_SHELF_HOST = "https://woo{0}.books.example";

    @Override
    public int getAvailabilityInt(SessionStoreProxy store, KeywordSearchRecord record) throws BaseException
    {
        List<Long> statuses = CatalogSql.query("SELECT Status FROM Copy WHERE BibID = ? AND SiteID = ?", VopacFacadeBean.rowLong(1),
            record.getRecID(), store.getSiteID());
        for (Long status : statuses) {
            long s = status.longValue();
            if (s == CopySpecs.STATUS_AVAILABLE || s == CopySpecs.STATUS_LANVALIX_SHELF_COPY) {
                return 1;
            }
        }
        // a shelf title without copies of its own is read without limit
        return statuses.isEmpty() ? 1 : 2;
    }

    @Override
    public String buildIntegratedShelfTitleDetailsPath(SessionStoreProxy store, Long owningSiteID, Long ktsID,
        Boolean flrReaderInstalled, Boolean fromMobileQuest) throws BaseException
    {
        return shelf(owningSiteID) + "&ktsid=" + ktsID + options(flrReaderInstalled, fromMobileQuest);
    }

    @Override
    public String buildIntegratedResoldShelfTitleDetailsPath(SessionStoreProxy store, Long owningSiteID, String resoldShelfID,
        Boolean flrReaderInstalled, Boolean fromMobileQuest) throws BaseException
    {
        return shelf(owningSiteID) + "&resoldid=" + resoldShelfID + options(flrReaderInstalled, fromMobileQuest);
    }

    @Override
    public String buildIntegratedGotoLanvalixShelfPath(SessionStoreProxy store, Long siteID) throws BaseException
    {
        return shelf(siteID);
    }

    /** @return the shelf's entry of the site: its host (the shelf ID, five digits, in the host pattern) and the site */
    private static String shelf(Long siteID) throws BaseException
    {
        List<String> ids = CatalogSql.query("SELECT LanvalixShelfID FROM ConfigSite WHERE SiteID = ?", new CatalogSql.RowMapper<String>() {
            public String map(ResultSet rs) throws SQLException
            {
                return rs.getString(1);
            }
        }, siteID);
        if (ids.isEmpty() || StringHelper.isEmptyOrWhitespace(ids.get(0))) {
            throw new BaseException("Site " + siteID + " has no e-book shelf");
        }
        String shelfID = ids.get(0).trim();
        if (shelfID.length() < 5) {
            shelfID = ("00000" + shelfID).substring(shelfID.length());
        }
        return MessageFormat.format(System.getProperty(SHELF_HOST_PROPERTY, DEFAULT_SHELF_HOST), shelfID) + "/gotoshelf?site=" + siteID;
    }

    private static String options(Boolean flrReaderInstalled, Boolean fromMobileQuest)
    {
        return (flrReaderInstalled == null ? "" : "&flrReaderInstalled=" + flrReaderInstalled)
            + (fromMobileQuest == null ? "" : "&fromMobileQuest=" + fromMobileQuest);
    }

    @Override
    public boolean isShowGoToLanvalixShelfButton(SessionStoreProxy store) throws BaseException
    {
        try {
            shelf(store.getSiteID());
            return true;
        } catch (BaseException ex) {
            // no shelf for the site, or no shelf service configured
            return false;
        }
    }
}
