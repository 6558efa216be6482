package com.lanvalix.fsc.destiny.session.backoffice.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.SitePatronDisplayInfoVO;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.FineInformationValue;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.PatronNoteFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class PatronSitePatronFindFacadeBean extends SessionBase implements PatronSitePatronFindFacade, PatronSitePatronFindFacadeLocal
{
    @Override
    public List<FindSitePatronValue> findPatronByBarcodeAndSite(SessionStoreProxy store, Long siteID, String patronBarcode) throws BaseException
    {
        return findPatrons("sp.SiteID = ? AND sp.PatronBarcode = ?", 1, siteID, patronBarcode);
    }

    /**
     * @param where the condition on the patron's record at a site (sp) and the patron (p), with the
     *            parameters
     * @return at most maxHits patrons, by name, each with all the patron's sites
     */
    public static List<FindSitePatronValue> findPatrons(String where, int maxHits, Object... params) throws BaseException
    {
        List<FindSitePatronValue> patrons = new ArrayList<FindSitePatronValue>();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT DISTINCT p.PatronID, p.LastName, p.FirstName FROM Patron p"
                + " JOIN SitePatron sp ON sp.PatronID = p.PatronID WHERE " + where + " ORDER BY p.LastName, p.FirstName, p.PatronID");
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            List<Long> patronIDs = new ArrayList<Long>();
            while (rs.next() && patronIDs.size() < maxHits) {
                patronIDs.add(Long.valueOf(rs.getLong(1)));
            }
            for (Long patronID : patronIDs) {
                PatronVO patron = loadPatronVO(conn, patronID);
                List<SitePatronDisplayInfoVO> sites = new ArrayList<SitePatronDisplayInfoVO>();
                for (SitePatronVO sitePatron : patron.getSitePatronVOs()) {
                    sites.add(new SitePatronDisplayInfoVO(sitePatron.getSiteID(), sitePatron.getPatronBarcode(), null, sitePatron.isPreferredSite()));
                }
                patrons.add(new FindSitePatronValue(patronID, patron.getFirstName(), patron.getMiddleName(), patron.getLastName(),
                    patron.getGradeLevel(), patron.getPictureName(), sites));
            }
        } catch (EJB3FinderException ex) {
            throw new BaseException("A patron went while the patrons were found", ex);
        } catch (SQLException ex) {
            throw new BaseException("Failed to find patrons", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return patrons;
    }

    @Override
    public PatronInfoValue getPatronInformation(SessionStoreProxy store, Long patronID, Long siteID, boolean withCheckouts) throws BaseException, FinderException
    {
        if (patronID == null) {
            throw new UnauthorizedAccessException("No patron is logged in");
        }
        Long atSite = (siteID != null) ? siteID : store.getSiteID();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            PatronVO patron = loadPatronVO(conn, patronID);
            SitePatronVO sitePatron = patron.getSitePatronBySiteIDVO(atSite, false);
            if (sitePatron == null) {
                throw new EJB3FinderException("Patron " + patronID + " doesn't belong to site " + atSite);
            }
            stmt = conn.prepareStatement("SELECT PatronTypeDescription FROM PatronType WHERE PatronTypeID = ?");
            stmt.setObject(1, sitePatron.getPatronTypeID());
            rs = stmt.executeQuery();
            String patronType = rs.next() ? rs.getString(1) : null;
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            PatronInfoValue info = new PatronInfoValue(new PatronInfoValue.SitePatronInfo(patron, sitePatron.getPatronBarcode(),
                patron.getPictureName(), patronType));

            if (withCheckouts) {
                for (CopyInfoBean copy : CircConversationBean.findCopies(conn, "c.PatronID = ?", patronID)) {
                    if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
                        info.getTextbookCheckouts().add(copy);
                    } else if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
                        info.getAssetCheckouts().add(copy);
                    } else if (copy.isLanvalixEBook()) {
                        info.getLanvalixEBookCheckouts().add(copy);
                    } else {
                        info.getLibraryCheckouts().add(copy);
                    }
                }
            }

            info.getHolds().addAll(HoldFacadeBean.findHolds(conn, patronID));

            stmt = conn.prepareStatement("SELECT f.FineID, b.Title, ft.Description, f.Amount - f.AmountPaid - f.AmountWaived, f.CurrencyUnitID, s.SiteName"
                + " FROM Fine f LEFT JOIN BibMaster b ON b.BibID = f.BibID LEFT JOIN FineType ft ON ft.FineTypeID = f.FineTypeID"
                + " JOIN ConfigSite s ON s.SiteID = f.SiteID WHERE f.PatronID = ? AND f.Active = ? ORDER BY f.FineID");
            stmt.setLong(1, patronID.longValue());
            stmt.setBoolean(2, true);
            rs = stmt.executeQuery();
            while (rs.next()) {
                info.getFines().add(new FineInformationValue(Long.valueOf(rs.getLong(1)), rs.getString(2), rs.getString(3),
                    Long.valueOf(rs.getLong(4)), rs.getObject(5, Long.class), rs.getString(6)));
            }
            info.getPatronNotes().addAll(PatronNoteFacadeBean.findNotes(conn, patronID, atSite, false));
            return info;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the status of patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    @Override
    public PatronVO findByPatronID(Long patronID) throws FinderException
    {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            return loadPatronVO(conn, patronID);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * @return the patron, with the patron's records at each site
     * @throws EJB3FinderException when there is no such patron
     */
    public static PatronVO loadPatronVO(Connection conn, Long patronID) throws SQLException, EJB3FinderException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT FirstName, MiddleName, LastName, PictureName, GradeLevel, DistrictID, UserID"
                + " FROM Patron WHERE PatronID = ?");
            stmt.setLong(1, patronID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new EJB3FinderException("No patron " + patronID);
            }
            PatronVO patron = Patron.getBlankVO();
            patron.setPatronID(patronID);
            patron.setFirstName(rs.getString(1));
            patron.setMiddleName(rs.getString(2));
            patron.setLastName(rs.getString(3));
            patron.setLastFirstMiddleName(Patron.buildFirstLastMiddle(rs.getString(1), rs.getString(2), rs.getString(3), true));
            patron.setPictureName(rs.getString(4));
            patron.setGradeLevel(rs.getString(5));
            patron.setDistrictID(rs.getString(6));
            patron.setUserID(rs.getObject(7, Long.class));
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            stmt = conn.prepareStatement("SELECT SiteID, PatronBarcode, PatronTypeID, PreferredSite FROM SitePatron WHERE PatronID = ? ORDER BY SiteID");
            stmt.setLong(1, patronID.longValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                SitePatronVO sitePatron = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
                sitePatron.setPatronID(patronID);
                sitePatron.setSiteID(Long.valueOf(rs.getLong(1)));
                sitePatron.setPatronBarcode(rs.getString(2));
                sitePatron.setPatronTypeID(rs.getObject(3, Long.class));
                sitePatron.setPreferredSite(rs.getBoolean(4));
                patron.getSitePatronVOs().add(sitePatron);
            }
            return patron;
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }
}
