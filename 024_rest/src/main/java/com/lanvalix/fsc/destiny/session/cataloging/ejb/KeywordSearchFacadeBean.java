package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CatalogSql.BibFacts;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class KeywordSearchFacadeBean extends SessionBase implements KeywordSearchFacade, KeywordSearchFacadeLocal
{
    /** the heading rows of the 035 system control numbers (BibMaster writes them) */
    private static final int SYSTEM_CONTROL_TAG = 35;
    private static final Logger logger = Logger.getLogger(KeywordSearchFacadeBean.class);
    private static final int TOP_TEN = 10;
    /** search types of getKeywordList: all digital resources, the outside providers' only, the district's only */
    private static final int SEARCH_ALL_DIGITAL = 1;
    private static final int SEARCH_EXTERNAL_DIGITAL = 3;

    @Override
    public Long performSystemControlNumberSearch(String controlNumber) throws BaseException
    {
        if (StringHelper.isEmptyOrWhitespace(controlNumber)) {
            return null;
        }
        String wanted = withoutLeadingZeros(withoutPrefix(controlNumber));
        List<String> prefixes = new ArrayList<String>();
        for (String p : DestinySystemProperties.getStringSystemProperty(MarcHelper.VALID_SYSTEM_CONTROL_PREFIXES, "(OCoLC)").split(",")) {
            if (p.trim().length() > 0) {
                prefixes.add(withoutParentheses(p.trim()));
            }
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT BibID, SearchKey FROM BibHeadings WHERE TagNumber = ? AND CollectionType = 0"
                + " AND SearchKey LIKE ? ORDER BY BibID");
            stmt.setInt(1, SYSTEM_CONTROL_TAG);
            stmt.setString(2, "%" + wanted);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String key = rs.getString(2).trim();
                String number = withoutPrefix(key);
                // a number stored with its prefix counts only under a configured prefix
                if (number.length() < key.length()
                    && !prefixes.contains(withoutParentheses(key.substring(0, key.length() - number.length()).trim()))) {
                    continue;
                }
                if (wanted.equals(withoutLeadingZeros(number))) {
                    return Long.valueOf(rs.getLong(1));
                }
            }
            return null;
        } catch (SQLException ex) {
            throw new BaseException("Failed to search the system control number " + controlNumber, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    @Override
    public MarcKeywordList getTopTenTitlesList(SessionStoreProxy store, boolean patronView) throws BaseException
    {
        // the copies that have gone out at least once, counted a title
        List<Long> ids = new ArrayList<Long>();
        for (Long id : CatalogSql.query("SELECT BibID, COUNT(*) FROM Copy WHERE SiteID = ? AND HideFromPatron = ? AND DateOut IS NOT NULL"
            + " GROUP BY BibID ORDER BY COUNT(*) DESC, BibID", VopacFacadeBean.rowLong(1), store.getSiteID(), Boolean.FALSE)) {
            if (ids.size() < TOP_TEN) {
                ids.add(id);
            }
        }
        return VopacFacadeBean.page(CatalogSql.loadBibs(store, ids, null), 0, TOP_TEN);
    }

    @Override
    public MarcKeywordList getKeywordList(SessionStoreProxy store, AdvancedSearchQueryData query, int offset, int pageSize,
        int sortType, boolean descending, Object searchState) throws BaseException
    {
        List<BibFacts> hits = new ArrayList<BibFacts>();
        int type = query.getSearchType();
        if (type != SEARCH_EXTERNAL_DIGITAL) {
            for (BibFacts f : VopacFacadeBean.search(store, query, false)) {
                if (!StringHelper.isEmptyOrWhitespace(f.record.getElectronicResource())) {
                    hits.add(f);
                }
            }
        }
        VopacFacadeBean.sort(hits, sortType, descending);
        MarcKeywordList list = VopacFacadeBean.page(hits, offset, pageSize);
        // the outside providers' index is not reached from here: the caller is told their part is missing
        list.setDcpiError(type == SEARCH_ALL_DIGITAL || type == SEARCH_EXTERNAL_DIGITAL);
        return list;
    }

    @Override
    public void writeBasicSearchStatistics(SessionStoreProxy store, int searchSource, Long siteID, String searchTerm,
        int searchType, Long hitCount, String limiters, String searchDetail, int clientType) throws BaseException
    {
        try {
            CatalogSql.update("INSERT INTO SearchStatistics (SiteID, SearchDate, SearchSource, SearchType, SearchTerm, HitCount,"
                + " Limiters, ClientType) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", siteID, new Timestamp(System.currentTimeMillis()),
                Integer.valueOf(searchSource), Integer.valueOf(searchType), searchTerm, hitCount, limiters, Integer.valueOf(clientType));
        } catch (BaseException ex) {
            // a search is answered even when it cannot be counted
            logger.error("Failed to count the search '" + searchTerm + "' of site " + siteID, ex);
        }
    }

    /** "(OCoLC) 00045678" gives "00045678" */
    private static String withoutPrefix(String controlNumber)
    {
        String s = controlNumber.trim();
        int close = s.indexOf(')');
        return s.startsWith("(") && close > 0 ? s.substring(close + 1).trim() : s;
    }

    private static String withoutParentheses(String prefix)
    {
        return prefix.startsWith("(") && prefix.endsWith(")") ? prefix.substring(1, prefix.length() - 1).trim() : prefix;
    }

    private static String withoutLeadingZeros(String number)
    {
        int i = 0;
        while (i < number.length() - 1 && number.charAt(i) == '0') {
            i++;
        }
        return number.substring(i);
    }
}
