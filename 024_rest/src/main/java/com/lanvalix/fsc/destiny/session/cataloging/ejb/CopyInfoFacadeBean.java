package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyCheckoutValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyStatusValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class CopyInfoFacadeBean extends SessionBase implements CopyInfoFacade, CopyInfoFacadeLocal
{
    @Override
    public CopyStatusValue getCopyStatusInformation(SessionStoreProxy store, Long copyID) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT c.SiteID, c.BibID, c.CopyBarcode, c.CallNumber, c.Status, c.PatronID, c.DateOut, c.DateDue,"
                + " c.DateReturned, b.Title, b.Author, b.TitlePeekISBN, ct.CircTypeDescription, l.Name FROM Copy c JOIN BibMaster b ON b.BibID = c.BibID"
                + " LEFT JOIN CircType ct ON ct.CircTypeID = c.CircTypeID LEFT JOIN Location l ON l.LocationID = c.LocationID WHERE c.CopyID = ?");
            stmt.setLong(1, copyID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException(new EJB3FinderException("No copy " + copyID));
            }
            CopyVO copy = (CopyVO) EJBHelper.getVO(CopyVO.class);
            copy.setCopyID(copyID);
            copy.setSiteID(Long.valueOf(rs.getLong(1)));
            copy.setBibID(Long.valueOf(rs.getLong(2)));
            copy.setCopyBarcode(rs.getString(3));
            copy.setCallNumber(rs.getString(4));
            copy.setStatus(rs.getLong(5));
            Long patronID = rs.getObject(6, Long.class);
            CopyStatusValue.CopyInfo info = new CopyStatusValue.CopyInfo(copy, rs.getString(10), rs.getString(11), rs.getString(12),
                rs.getString(13), CopySpecs.getCopyStatusAsString(rs.getLong(5)), rs.getString(14), null, null);
            CopyCheckoutValue checkout = null;
            if (patronID != null) {
                PatronVO patron = PatronSitePatronFindFacadeBean.loadPatronVO(conn, patronID);
                SitePatronVO sitePatron = patron.getSitePatronBySiteIDVO(store.getSiteID(), true);
                PatronInfoValue.SitePatronInfo patronInfo = new PatronInfoValue.SitePatronInfo(patron,
                    (sitePatron != null) ? sitePatron.getPatronBarcode() : null, patron.getPictureName(),
                    (sitePatron != null) ? patronTypeDescription(conn, sitePatron.getPatronTypeID()) : null);
                checkout = new CopyCheckoutValue(rs.getTimestamp(7), rs.getTimestamp(8), rs.getTimestamp(9), patronInfo, null, null);
            }
            return new CopyStatusValue(info, checkout);
        } catch (EJB3FinderException ex) {
            throw new BaseException(ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the status of copy " + copyID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    private static String patronTypeDescription(java.sql.Connection conn, Long patronTypeID) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT PatronTypeDescription FROM PatronType WHERE PatronTypeID = ?");
            stmt.setObject(1, patronTypeID);
            rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }
}
