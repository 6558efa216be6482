package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class VopacFacadeBean extends SessionBase implements VopacFacade, VopacFacadeLocal
{
    @Override
    public TitleDetailsVopacValue getVopacTitleDetails(SessionStoreProxy store, Long bibID) throws BaseException
    {
        TitleDetailsVopacValue value = new TitleDetailsVopacValue();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT MarcData, ImageFilename, MultiTitlePeekISBN, ShelfKtsid, ResoldShelfID"
                + " FROM BibMaster WHERE BibID = ?");
            stmt.setLong(1, bibID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No title " + bibID);
            }
            String serializedMarc = DbUtilCommon.getNTextFromResultSet(rs, "MarcData");
            BibMarc marc = StringHelper.isEmpty(serializedMarc) ? new BibMarc() : new BibMarc(serializedMarc);
            value.setMainTitle(marc.getTitle());
            SubfieldTag t245 = marc.getMainTitleTag();
            value.setResponsibility(t245 == null ? null : SubfieldTag.stripTrailingPuncuation(t245.getTagData("c")));
            value.setImageFilename(rs.getString("ImageFilename"));
            value.setMultiTitlePeekISBN(rs.getString("MultiTitlePeekISBN"));
            long ktsid = rs.getLong("ShelfKtsid");
            value.setShelfKtsid(rs.wasNull() ? null : Long.valueOf(ktsid));
            value.setShelfBib(value.getShelfKtsid() != null);
            value.setResoldShelfID(rs.getString("ResoldShelfID"));
            value.setResoldShelfBib(!StringHelper.isEmptyOrWhitespace(value.getResoldShelfID()));
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            // the copies patrons may see, here and at the other sites
            stmt = conn.prepareStatement("SELECT SiteID, Status, CallNumber FROM Copy WHERE BibID = ? AND HideFromPatron = ?"
                + " ORDER BY CopyBarcode");
            stmt.setLong(1, bibID.longValue());
            stmt.setBoolean(2, false);
            rs = stmt.executeQuery();
            while (rs.next()) {
                boolean local = store.getSiteID().longValue() == rs.getLong(1);
                long status = rs.getLong(2);
                boolean available = status == CopySpecs.STATUS_AVAILABLE;
                if (local) {
                    value.setTotalLocal(value.getTotalLocal() + 1);
                    value.setAvailableLocal(value.getAvailableLocal() + (available ? 1 : 0));
                    value.setLostLocal(value.getLostLocal() + (status == CopySpecs.STATUS_LOST ? 1 : 0));
                    if (value.getCallNumber() == null && !StringHelper.isEmptyOrWhitespace(rs.getString(3))) {
                        value.setCallNumber(rs.getString(3));
                    }
                    if (status != CopySpecs.STATUS_LOST) {
                        value.setTotalHoldableCopies(value.getTotalHoldableCopies() + 1);
                    }
                } else {
                    value.setTotalOffsite(value.getTotalOffsite() + 1);
                    value.setAvailableOffsite(value.getAvailableOffsite() + (available ? 1 : 0));
                }
            }
            value.setAvailability(availability(value));
            return value;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the title " + bibID, ex);
        } catch (IOException ex) {
            throw new BaseException("Failed to read the MARC of the title " + bibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    private static int availability(TitleDetailsVopacValue value)
    {
        if (value.isShelfBib() || value.isResoldShelfBib()) {
            return TitleDetailsVopacValue.AVAILABILITY_ONLINE;
        }
        if (value.getAvailableLocal() > 0) {
            return TitleDetailsVopacValue.AVAILABILITY_AVAILABLE;
        }
        if (value.getAvailableOffsite() > 0) {
            return TitleDetailsVopacValue.AVAILABILITY_OFFSITE;
        }
        return value.getTotalLocal() - value.getLostLocal() > 0 ? TitleDetailsVopacValue.AVAILABILITY_ALL_OUT
            : TitleDetailsVopacValue.AVAILABILITY_NONE;
    }
}
