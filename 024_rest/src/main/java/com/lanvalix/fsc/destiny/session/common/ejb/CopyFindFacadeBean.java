package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.CopyFindReturn;
import com.lanvalix.fsc.destiny.session.common.data.CopyFindVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class CopyFindFacadeBean extends SessionBase implements CopyFindFacade, CopyFindFacadeLocal
{
    @Override
    public CopyFindReturn copyFindUsingEntity(SessionStoreProxy store, String barcode, int collectionType, int pageNumber, boolean allSites,
                                              boolean forCirc, boolean includeHidden, int pageSize, boolean newestFirst)
        throws BaseException, BadKeywordSearchException
    {
        if (StringHelper.isEmptyOrWhitespace(barcode)) {
            throw new BadKeywordSearchException("No barcode to search for");
        }
        StringBuilder sql = new StringBuilder("SELECT CopyID, CopyBarcode, SiteID FROM Copy WHERE CopyBarcode = ? AND CollectionType = ?");
        if (!allSites) {
            sql.append(" AND SiteID = ?");
        }
        if (forCirc) {
            sql.append(" AND DateWithdrawn IS NULL");
        }
        if (!includeHidden) {
            sql.append(" AND HideFromPatron = ?");
        }
        sql.append(" ORDER BY CopyID").append(newestFirst ? " DESC" : "");
        List<CopyFindVO> page = new ArrayList<CopyFindVO>();
        int total = 0;
        int firstRow = (Math.max(pageNumber, 1) - 1) * pageSize;
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql.toString());
            int param = 1;
            stmt.setString(param++, barcode.trim());
            stmt.setInt(param++, collectionType);
            if (!allSites) {
                stmt.setLong(param++, store.getSiteID().longValue());
            }
            if (!includeHidden) {
                stmt.setBoolean(param++, false);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (total >= firstRow && page.size() < pageSize) {
                    page.add(new CopyFindVO(Long.valueOf(rs.getLong(1)), rs.getString(2), Long.valueOf(rs.getLong(3))));
                }
                total++;
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to find copy " + barcode, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return new CopyFindReturn(page, total);
    }
}
