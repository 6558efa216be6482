package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.io.IOException;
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
public class TitleDetailFacadeBean extends SessionBase implements TitleDetailFacade, TitleDetailFacadeLocal
{
    @Override
    public BibMarc getMarcRecordWithAvailableCopyInfo(Long bibID) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT MarcData FROM BibMaster WHERE BibID = ?");
            stmt.setLong(1, bibID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String serializedMarc = DbUtilCommon.getNTextFromResultSet(rs, "MarcData");
            BibMarc marc = StringHelper.isEmpty(serializedMarc) ? new BibMarc() : new BibMarc(serializedMarc);
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            // 852 holdings: $b the site, $h the call number, $p the barcode
            stmt = conn.prepareStatement("SELECT cs.SiteName, c.CallNumber, c.CopyBarcode FROM Copy c"
                + " JOIN ConfigSite cs ON cs.SiteID = c.SiteID"
                + " WHERE c.BibID = ? AND c.Status = ? AND c.HideFromPatron = ? ORDER BY cs.SiteName, c.CopyBarcode");
            stmt.setLong(1, bibID.longValue());
            stmt.setLong(2, CopySpecs.STATUS_AVAILABLE);
            stmt.setBoolean(3, false);
            rs = stmt.executeQuery();
            while (rs.next()) {
                List<Subfield> subs = new ArrayList<Subfield>();
                subs.add(new Subfield('b', rs.getString(1)));
                if (!StringHelper.isEmpty(rs.getString(2))) {
                    subs.add(new Subfield('h', rs.getString(2)));
                }
                subs.add(new Subfield('p', rs.getString(3)));
                marc.addTag(BibMarc.createNewSubFieldTag(852, ' ', ' ', subs));
            }
            return marc;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the bib " + bibID, ex);
        } catch (IOException ex) {
            throw new BaseException("Failed to read the MARC of the bib " + bibID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
