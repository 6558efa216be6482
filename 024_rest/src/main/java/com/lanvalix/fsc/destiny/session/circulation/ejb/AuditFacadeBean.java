package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.AuditSpecs;
import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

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
public class AuditFacadeBean extends SessionBase implements AuditFacade, AuditFacadeLocal
{
    @Override
    public CheckoutHistoryReturn buildCheckoutHistoryListForPatron(SessionStoreProxy store, Long patronID, int firstRow, int pageSize,
                                                                   int collectionType) throws BaseException
    {
        if (patronID == null) {
            throw new UnauthorizedAccessException("Only a patron who is logged in has a checkout history");
        }
        List<CheckoutHistoryVO> page = new ArrayList<CheckoutHistoryVO>();
        int totalRows = 0;
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT a.BibID, b.Title, b.Author, c.CopyBarcode, a.Created FROM Audit a"
                + " JOIN BibMaster b ON b.BibID = a.BibID LEFT JOIN Copy c ON c.CopyID = a.CopyID"
                + " WHERE a.PatronID = ? AND a.TransType = ? AND a.CollectionType = ? ORDER BY a.Created DESC, a.AuditID DESC");
            stmt.setLong(1, patronID.longValue());
            stmt.setInt(2, AuditSpecs.TRANS_CHECKOUT);
            stmt.setInt(3, collectionType);
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (totalRows >= firstRow && page.size() < pageSize) {
                    page.add(new CheckoutHistoryVO(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getTimestamp(5)));
                }
                totalRows++;
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the checkout history of patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return new CheckoutHistoryReturn(page, totalRows);
    }
}
