package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CatalogSql.BibFacts;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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

    @Override
    public LongStringLookup getBestDisplayableCallNumber(SessionStoreProxy store, Long bibID) throws BaseException
    {
        List<LongStringLookup> copies = CatalogSql.query("SELECT CopyID, CallNumber, SiteID FROM Copy WHERE BibID = ? AND CallNumber IS NOT NULL"
            + " AND CallNumber <> '' ORDER BY CopyID", new CatalogSql.RowMapper<LongStringLookup>() {
                public LongStringLookup map(ResultSet rs) throws SQLException
                {
                    return new LongStringLookup(Long.valueOf(rs.getLong(1)), rs.getString(2));
                }
            }, bibID);
        List<Long> sites = CatalogSql.query("SELECT SiteID FROM Copy WHERE BibID = ? AND CallNumber IS NOT NULL AND CallNumber <> ''"
            + " ORDER BY CopyID", VopacFacadeBean.rowLong(1), bibID);
        for (int i = 0; i < copies.size(); i++) {
            if (sites.get(i).equals(store.getSiteID())) {
                return copies.get(i);
            }
        }
        return copies.isEmpty() ? new LongStringLookup(null, null) : copies.get(0);
    }

    @Override
    public KeywordSearchRecord getTitleInformation(Long bibID) throws BaseException
    {
        List<KeywordSearchRecord> bibs = CatalogSql.query("SELECT BibID, Title, BibType FROM BibMaster WHERE BibID = ?",
            new CatalogSql.RowMapper<KeywordSearchRecord>() {
                public KeywordSearchRecord map(ResultSet rs) throws SQLException
                {
                    return new KeywordSearchRecord(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getInt(3));
                }
            }, bibID);
        if (bibs.isEmpty()) {
            throw new BaseException("No title " + bibID);
        }
        return bibs.get(0);
    }

    @Override
    public Collection<KeywordSearchRecord> getSuggestedTitlesForQuest(SessionStoreProxy store, Long bibID, int max)
        throws BaseException
    {
        List<BibFacts> bib = CatalogSql.loadBibs(store, Collections.singletonList(bibID), null);
        List<KeywordSearchRecord> suggested = new ArrayList<KeywordSearchRecord>();
        if (bib.isEmpty()) {
            return suggested;
        }
        BibFacts title = bib.get(0);
        List<Long> atSite = CatalogSql.query("SELECT DISTINCT BibID FROM Copy WHERE SiteID = ? AND HideFromPatron = ? AND BibID <> ?"
            + " ORDER BY BibID", VopacFacadeBean.rowLong(1), store.getSiteID(), Boolean.FALSE, bibID);
        for (BibFacts other : CatalogSql.loadBibs(store, atSite, null)) {
            if (suggested.size() >= max) {
                break;
            }
            boolean sameAuthor = title.record.getAuthor() != null && title.record.getAuthor().equalsIgnoreCase(other.record.getAuthor());
            boolean sharedSubject = !Collections.disjoint(title.subjects, other.subjects);
            if (sameAuthor || sharedSubject) {
                suggested.add(other.record);
            }
        }
        return suggested;
    }
}
