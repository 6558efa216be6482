package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.data.CircConversationReturn;
import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.circulation.data.CopyInfoBean;
import com.lanvalix.fsc.destiny.session.circulation.data.PatronInfoBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang3.StringEscapeUtils;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class CircConversationBean extends SessionBase implements CircConversation, CircConversationLocal
{
    /** Message codes: information, a refusal the desk may override, an error. */
    public static final int MESSAGE_INFO = 0;
    public static final int MESSAGE_BLOCK = 100;
    public static final int MESSAGE_ERROR = 200;

    @Override
    public CircConversationReturn searchPatron(SessionStoreProxy store, String searchText, Long siteID, boolean reload,
                                               boolean districtWideBarcode, List<CircMessage> priorMessages) throws BaseException
    {
        CircConversationReturn result = start(priorMessages);
        Long atSite = (siteID != null) ? siteID : store.getSiteID();
        String text = StringHelper.isEmpty(searchText) ? "" : searchText.trim();
        List<FindSitePatronValue> hits = districtWideBarcode
            ? PatronSitePatronFindFacadeBean.findPatrons("sp.PatronBarcode = ?", 2, text)
            : PatronSitePatronFindFacadeBean.findPatrons("sp.SiteID = ? AND sp.PatronBarcode = ?", 2, atSite, text);
        if (hits.size() == 1) {
            PatronInfoBean patron = PatronInfoBean.getPatronInfoBean(store, hits.get(0).getPatronID(), store.getCachedCircPatron(), reload,
                districtWideBarcode ? hits.get(0).getSitePatronBySiteIDVO(atSite, true).getSiteID() : atSite);
            store.setCachedCircPatron(patron);
            result.setPatronInfoBean(patron);
            result.setSearchWasInstantHit(true);
            return result;
        }
        if (!store.isPatronLookupByBarcodeOnly() && text.length() > 0) {
            hits = PatronSitePatronFindFacadeBean.findPatrons("UPPER(p.LastName) LIKE ?", store.getPatronLookupMaxHits(), text.toUpperCase() + "%");
        } else {
            hits = new ArrayList<FindSitePatronValue>();
        }
        if (hits.isEmpty()) {
            result.addMessage(message(MESSAGE_ERROR, "CircConversationBean_NoPatronFound", text));
        }
        result.setPatronList(hits);
        return result;
    }

    @Override
    public CircConversationReturn scanForCheckOut(SessionStoreProxy store, String copyBarcode, int scanMode, boolean overrideBlocks, int collectionType,
                                                  String secondBarcode, int copiesScanned, String callNumber, boolean holdOverrideAllowed,
                                                  boolean allowSubstituteOverride, boolean allowedToCirculateOverride, boolean allowHoldOverride,
                                                  List<CircMessage> priorMessages, boolean isAutoTransaction, boolean renewing,
                                                  Timestamp dueDateOverride) throws BaseException
    {
        CircConversationReturn result = start(priorMessages);
        PatronInfoBean patron = store.getCachedCircPatron();
        if (patron == null) {
            result.addMessage(message(MESSAGE_ERROR, "CircConversationBean_NoPatron"));
            return result;
        }
        result.setPatronInfoBean(patron);
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            CopyInfoBean copy = findCopy(conn, store.getSiteID(), copyBarcode, collectionType);
            if (copy == null) {
                result.addMessage(message(MESSAGE_ERROR, "CircConversationBean_CopyNotFound", copyBarcode));
                return result;
            }
            result.setCopyInfoBean(copy);
            if (copy.getPatronID() != null) {
                result.addMessage(message(MESSAGE_ERROR, patron.getPatronID().equals(copy.getPatronID())
                    ? "CircConversationBean_AlreadyCheckedOutToPatron" : "CircConversationBean_CheckedOutToAnotherPatron", copy.getCopyTitle()));
                return result;
            }
            int overdues = patron.getPatronNumLibraryOverdues() + patron.getPatronNumTextbookOverdues() + patron.getPatronNumAssetOverdues();
            if (overdues > 0 && !overrideBlocks) {
                result.addMessage(message(MESSAGE_BLOCK, "CircConversationBean_PatronHasOverdues", String.valueOf(overdues)));
                return result;
            }

            Timestamp dueDate = dueDateOverride;
            if (dueDate == null) {
                dueDate = dueDate(conn, copy.getCopyID());
            }
            stmt = conn.prepareStatement("UPDATE Copy SET PatronID = ?, DateOut = ?, DateDue = ?, DateReturned = NULL, RenewalCount = 0, Status = ?"
                + " WHERE CopyID = ? AND PatronID IS NULL");
            stmt.setLong(1, patron.getPatronID().longValue());
            stmt.setTimestamp(2, TimestampHelper.getNow());
            stmt.setTimestamp(3, dueDate);
            stmt.setLong(4, CopySpecs.STATUS_CHECKED_OUT);
            stmt.setLong(5, copy.getCopyID().longValue());
            if (stmt.executeUpdate() != 1) {
                result.addMessage(message(MESSAGE_ERROR, "CircConversationBean_CheckedOutToAnotherPatron", copy.getCopyTitle()));
                return result;
            }
            copy.setCopyDueDate(dueDate);
            PatronInfoBean updated = PatronInfoBean.getPatronInfoBean(store, patron.getPatronID(), patron, true, null);
            store.setCachedCircPatron(updated);
            result.setPatronInfoBean(updated);
            result.setDateDue(dueDate);
            result.setProcessCheckoutSuccess(true);
            result.addMessage(message(MESSAGE_INFO, "CircConversationBean_CheckedOut", copy.getCopyTitle()));
        } catch (SQLException ex) {
            throw new BaseException("Failed to check out copy " + copyBarcode, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        return result;
    }

    @Override
    public CircConversationReturn renewCopy(SessionStoreProxy store, Long copyID, int scanMode, boolean overrideBlocks,
                                            List<CircMessage> priorMessages, String secondBarcode) throws BaseException
    {
        CircConversationReturn result = start(priorMessages);
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            List<CopyInfoBean> copies = findCopies(conn, "c.CopyID = ?", copyID);
            Long patronID = store.getLoggedInPatronID();
            if (copies.isEmpty() || patronID == null || !patronID.equals(copies.get(0).getPatronID())) {
                throw new UnauthorizedAccessException("Copy " + copyID + " is not out to the patron logged in");
            }
            CopyInfoBean copy = copies.get(0);
            result.setCopyInfoBean(copy);
            if (!isRenewable(conn, copy, true, !overrideBlocks)) {
                result.addMessage(message(MESSAGE_BLOCK, "CircConversationBean_CannotRenew", copy.getCopyTitle()));
                return result;
            }
            Timestamp dueDate = dueDate(conn, copyID);
            stmt = conn.prepareStatement("UPDATE Copy SET DateDue = ?, RenewalCount = RenewalCount + 1 WHERE CopyID = ?");
            stmt.setTimestamp(1, dueDate);
            stmt.setLong(2, copyID.longValue());
            stmt.executeUpdate();
            copy.setCopyDueDate(dueDate);
            result.setDateDue(dueDate);
            result.setProcessCheckoutSuccess(true);
            result.addMessage(message(MESSAGE_INFO, "CircConversationBean_Renewed", copy.getCopyTitle()));
        } catch (SQLException ex) {
            throw new BaseException("Failed to renew copy " + copyID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        return result;
    }

    @Override
    public CircConversationReturn scanCopyForCheckIn_FromMobileAppAPI(SessionStoreProxy store, String copyBarcode, boolean inLibraryUse, int collectionType,
                                                                      List<CircMessage> priorMessages, boolean isAutoTransaction, Long siteID) throws BaseException
    {
        CircConversationReturn result = start(priorMessages);
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            CopyInfoBean copy = findCopy(conn, siteID, copyBarcode, collectionType);
            if (copy == null) {
                result.addMessage(message(MESSAGE_ERROR, "CircConversationBean_CopyNotFound", copyBarcode));
                return result;
            }
            result.setCopyInfoBean(copy);
            if (copy.getPatronID() == null) {
                result.addMessage(new CircMessage(MESSAGE_INFO, "<li>" + MessageHelper.formatMessage("CircMainBean_CopyIsAvailable") + "</li>"));
                return result;
            }
            Timestamp now = TimestampHelper.getNow();
            stmt = conn.prepareStatement("UPDATE Copy SET PatronID = NULL, DateDue = NULL, DateReturned = ?, Status = ? WHERE CopyID = ?");
            stmt.setTimestamp(1, now);
            stmt.setLong(2, CopySpecs.STATUS_AVAILABLE);
            stmt.setLong(3, copy.getCopyID().longValue());
            stmt.executeUpdate();
            result.setDateDue(copy.getCopyDueDate());
            if (copy.getCopyDueDate() != null && now.after(copy.getCopyDueDate())) {
                result.addMessage(message(MESSAGE_BLOCK, "CircConversationBean_CheckedInOverdue", copy.getCopyTitle()));
            }
            result.addMessage(message(MESSAGE_INFO, "CircConversationBean_CheckedIn", copy.getCopyTitle()));
            PatronInfoBean cached = store.getCachedCircPatron();
            if (cached != null && cached.getPatronID().equals(copy.getPatronID())) {
                store.setCachedCircPatron(PatronInfoBean.getPatronInfoBean(store, cached.getPatronID(), cached, true, null));
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to check in copy " + copyBarcode, ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        return result;
    }

    @Override
    public void setCopyIsRenewableFlagOnCopyInfoBeans(SessionStoreProxy store, List<CopyInfoBean> copies, boolean overdueRenewable,
                                                      boolean holdsBlock) throws BaseException
    {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            for (CopyInfoBean copy : copies) {
                copy.setRenewable(isRenewable(conn, copy, overdueRenewable, holdsBlock));
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to find which copies may be renewed", ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /**
     * @return whether the copy has been renewed fewer times than its circulation type allows (and,
     *         as asked, no other patron holds its title and it is not overdue)
     */
    private static boolean isRenewable(Connection conn, CopyInfoBean copy, boolean overdueRenewable, boolean holdsBlock) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT c.RenewalCount, ct.DefaultMaxRenewals,"
                + " (SELECT COUNT(*) FROM Hold h WHERE h.BibID = c.BibID AND h.PatronID <> c.PatronID)"
                + " FROM Copy c JOIN CircType ct ON ct.CircTypeID = c.CircTypeID WHERE c.CopyID = ?");
            stmt.setLong(1, copy.getCopyID().longValue());
            rs = stmt.executeQuery();
            return rs.next() && rs.getLong(1) < rs.getLong(2) && !(holdsBlock && rs.getLong(3) > 0)
                && (overdueRenewable || copy.getCopyDueDate() == null || !TimestampHelper.getNow().after(copy.getCopyDueDate()));
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /** @return the end of the copy's loan period from today; null for a period of 0 days, an unlimited loan */
    private static Timestamp dueDate(Connection conn, Long copyID) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT ct.DefaultLoanPeriod FROM Copy c JOIN CircType ct ON ct.CircTypeID = c.CircTypeID WHERE c.CopyID = ?");
            stmt.setLong(1, copyID.longValue());
            rs = stmt.executeQuery();
            long loanDays = rs.next() ? rs.getLong(1) : 0;
            return (loanDays > 0) ? TimestampHelper.addDays((int) loanDays, true) : null;
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    }

    /**
     * @param where a condition on the copy (c) with the parameters
     * @return the copies, with their titles and sites, by due date
     */
    public static List<CopyInfoBean> findCopies(Connection conn, String where, Object... params) throws SQLException
    {
        List<CopyInfoBean> copies = new ArrayList<CopyInfoBean>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT c.CopyID, c.BibID, c.CopyBarcode, c.CallNumber, c.DateDue, c.Temporary, c.CollectionType,"
                + " c.LanvalixEBook, c.PatronID, b.Title, b.Author, b.BibType, s.SiteShortName, s.SiteName FROM Copy c"
                + " JOIN BibMaster b ON b.BibID = c.BibID JOIN ConfigSite s ON s.SiteID = c.SiteID WHERE " + where + " ORDER BY c.DateDue, c.CopyID");
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                CopyInfoBean copy = new CopyInfoBean();
                copy.setCopyID(Long.valueOf(rs.getLong(1)));
                copy.setBibID(Long.valueOf(rs.getLong(2)));
                copy.setCopyBarcode(rs.getString(3));
                copy.setCopyCallNumber(rs.getString(4));
                copy.setCopyDueDate(rs.getTimestamp(5));
                copy.setCopyTemporary(rs.getBoolean(6));
                copy.setCollectionType(rs.getInt(7));
                copy.setLanvalixEBook(rs.getBoolean(8));
                copy.setPatronID(rs.getObject(9, Long.class));
                copy.setCopyTitle(rs.getString(10));
                copy.setCopyAuthor(rs.getString(11));
                copy.setMaterialType(rs.getInt(12));
                copy.setSiteShortName(rs.getString(13));
                copy.setSiteName(rs.getString(14));
                copies.add(copy);
            }
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return copies;
    }

    /** @return the copy of the collection with this barcode at the site, or null */
    private static CopyInfoBean findCopy(Connection conn, Long siteID, String copyBarcode, int collectionType) throws SQLException
    {
        List<CopyInfoBean> copies = findCopies(conn, "c.SiteID = ? AND c.CopyBarcode = ? AND c.CollectionType = ?", siteID, copyBarcode,
            Integer.valueOf(collectionType));
        return copies.isEmpty() ? null : copies.get(0);
    }

    private static CircConversationReturn start(List<CircMessage> priorMessages)
    {
        CircConversationReturn result = new CircConversationReturn();
        if (priorMessages != null) {
            for (CircMessage message : priorMessages) {
                result.addMessage(message);
            }
        }
        return result;
    }

    /** @return the message as the desk lists it, one list item, its values escaped for HTML */
    private static CircMessage message(int code, String key, Object... values)
    {
        for (int i = 0; i < values.length; i++) {
            values[i] = StringEscapeUtils.escapeHtml4(String.valueOf(values[i]));
        }
        return new CircMessage(code, "<li>" + MessageHelper.formatMessage(key, values) + "</li>");
    }
}
