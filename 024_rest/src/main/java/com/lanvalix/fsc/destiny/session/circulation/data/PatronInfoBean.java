package com.lanvalix.fsc.destiny.session.circulation.data;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The patron at the circulation desk of a site: who the patron is there (barcode, patron type,
 * picture), how many copies of each collection (library, textbook, asset) the patron has out and
 * overdue, the fines the patron still owes in each, and whether the patron has notes.
 */
public class PatronInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long patronID;
    private PatronVO patron;
    private String patronBarcode;
    /** the URL of the patron's picture, null for none */
    private String patronPicture;
    private String patronTypeDescription;
    /** checkouts and overdues by collection: [library, textbook, asset] */
    private final int[] checkouts = new int[3];
    private final int[] overdues = new int[3];
    private final long[] fines = new long[3];
    private boolean hasNotes;

    /**
     * @param previous the bean the desk holds now; it is handed back when it is this patron's and
     *            no reload is asked for
     * @param siteID the site to see the patron at; null for the store's site
     * @return the patron as the desk of the site sees the patron now
     * @throws BaseException when the patron doesn't belong to the site
     */
    public static PatronInfoBean getPatronInfoBean(SessionStoreProxy store, Long patronID, PatronInfoBean previous,
                                                   boolean reload, Long siteID) throws BaseException {
        if (previous != null && !reload && previous.getPatronID().equals(patronID)) {
            return previous;
        }
        Long atSite = (siteID != null) ? siteID : store.getSiteID();
        PatronInfoBean bean = new PatronInfoBean();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT sp.PatronBarcode, pt.PatronTypeDescription FROM SitePatron sp"
                + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID WHERE sp.PatronID = ? AND sp.SiteID = ?");
            stmt.setLong(1, patronID.longValue());
            stmt.setLong(2, atSite.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("Patron " + patronID + " doesn't belong to site " + atSite);
            }
            bean.patronID = patronID;
            bean.patronBarcode = rs.getString(1);
            bean.patronTypeDescription = rs.getString(2);
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            bean.patron = PatronSitePatronFindFacadeBean.loadPatronVO(conn, patronID);
            bean.patronPicture = URLHelper.getPatronPictureURL(bean.patron.getPictureName(), null);

            stmt = conn.prepareStatement("SELECT CollectionType, DateDue FROM Copy WHERE PatronID = ?");
            stmt.setLong(1, patronID.longValue());
            rs = stmt.executeQuery();
            while (rs.next()) {
                int collection = collectionIndex(rs.getInt(1));
                bean.checkouts[collection]++;
                if (rs.getTimestamp(2) != null && TimestampHelper.getNow().after(rs.getTimestamp(2))) {
                    bean.overdues[collection]++;
                }
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            // a fine for no copy (or a copy since deleted) is a library fine
            stmt = conn.prepareStatement("SELECT c.CollectionType, f.Amount - f.AmountPaid - f.AmountWaived FROM Fine f"
                + " LEFT JOIN Copy c ON c.CopyID = f.CopyID WHERE f.PatronID = ? AND f.Active = ?");
            stmt.setLong(1, patronID.longValue());
            stmt.setBoolean(2, true);
            rs = stmt.executeQuery();
            while (rs.next()) {
                bean.fines[collectionIndex(rs.getInt(1))] += rs.getLong(2);
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);

            stmt = conn.prepareStatement("SELECT COUNT(*) FROM PatronNote WHERE PatronID = ?");
            stmt.setLong(1, patronID.longValue());
            rs = stmt.executeQuery();
            bean.hasNotes = rs.next() && rs.getLong(1) > 0;
        } catch (EJB3FinderException ex) {
            throw new BaseException(ex.getMessage(), ex);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read patron " + patronID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return bean;
    }

    /** @return 0 for a library, 1 for a textbook, 2 for an asset collection type */
    private static int collectionIndex(int collectionType) {
        if (collectionType == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            return 1;
        }
        return (collectionType == CopySpecs.COPY_COLLECTION_TYPE_ASSET) ? 2 : 0;
    }

    private static String formatFine(long amount) {
        LocaleHelper localeHelper = UserContext.getMyContextLocaleHelper();
        return localeHelper.formatCurrency(new CurrencyValue(amount, localeHelper.getFineCurrencyCharacterCode()), 1);
    }

    public Long getPatronID() {
        return patronID;
    }

    public PatronVO getPatron() {
        return patron;
    }

    public String getPatronBarcode() {
        return patronBarcode;
    }

    public String getPatronPicture() {
        return patronPicture;
    }

    public String getPatronTypeDescription() {
        return patronTypeDescription;
    }

    public int getPatronNumLibraryCheckouts() {
        return checkouts[0];
    }

    public int getPatronNumTextbookCheckouts() {
        return checkouts[1];
    }

    public int getPatronNumAssetCheckouts() {
        return checkouts[2];
    }

    public int getPatronNumLibraryOverdues() {
        return overdues[0];
    }

    public int getPatronNumTextbookOverdues() {
        return overdues[1];
    }

    public int getPatronNumAssetOverdues() {
        return overdues[2];
    }

    public String getFineAmountLibrary() {
        return formatFine(fines[0]);
    }

    public String getFineAmountTextbook() {
        return formatFine(fines[1]);
    }

    public String getFineAmountAsset() {
        return formatFine(fines[2]);
    }

    public boolean isHasNotes() {
        return hasNotes;
    }
}
