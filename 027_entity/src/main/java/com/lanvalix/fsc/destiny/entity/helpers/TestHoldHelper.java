package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Test helpers that create holds with their audit records, count holds by column, and remove them.
 */
public class TestHoldHelper {

    public TestHoldHelper() {
    }

    public static void removeHold(Long holdID) throws Exception {
        if (holdID!=null) {
            EJBHelper.deleteNoThrow(Hold.class, holdID);
        }
    }

    /**
     * Reserves are stored as Hold rows, so removal is shared with holds.
     */
    public static void removeReserve(Long reserveID) throws Exception {
        removeHold(reserveID);
    }

    public static void removeHolds(Long[] holdIDs) throws Exception {
        // A null array does nothing; null elements are skipped by removeHold.
        if (holdIDs!=null) {
            for(int pos=0; pos<holdIDs.length; pos++) {
                removeHold(holdIDs[pos]);
            }
        }
    }

    public static void removeReserves(Long[] reserveIDs) throws Exception {
        removeHolds(reserveIDs);
    }

    /**
     * This will place a hold and write the necessary auditHold record.
     * @param siteID
     * @param patron The patron placing the hold
     * @param bc The bib and copy that is the target of the hold
     * @param whichCopyZeroBased
     * @param priority
     * @param datePlaced
     * @param expiredDate Pass null to use the current time.
     * @param performedByAdmin
     * @return
     * @throws Exception
     */
    public static Long addHoldWithStats(Long siteID, TestPatron patron, TestBibAndCopies bc, int whichCopyZeroBased, long priority, Timestamp datePlaced, Timestamp expiredDate, boolean performedByAdmin) throws Exception {
        // A null expiry defaults to the current time.
        Timestamp exp = (expiredDate != null) ? expiredDate : TimestampHelper.getNow(true);
        // whichCopyZeroBased must index into bc.copies, or an ArrayIndexOutOfBoundsException is
        // thrown before anything is created.
        Hold newHold = Hold.create(siteID, patron.getPatronID(), bc.bib.ID, bc.copies[whichCopyZeroBased].ID, exp);
        if (datePlaced!=null) {
            newHold.setDatePlaced(datePlaced);
        }
        newHold.setPriority(priority);
        // The entity returned by update replaces the local one, and the hold ID is read from it.
        newHold = EJBHelper.update(newHold);
        // The audit record gets the caller's datePlaced even when it is null. Its flag is the
        // inverse of performedByAdmin, and the site admin is passed every time.
        EntityTestSetup.addAuditHoldRecord(siteID, patron.getPatronID(), bc.copies[whichCopyZeroBased].ID, bc.bib.ID, datePlaced, !performedByAdmin, EntityTestSetup.getSiteAdmin(siteID));
        return newHold.getHoldID();
    }
    
    /**
     * This will place a hold and write the necessary auditHold record.
     * @param siteID
     * @param patron The patron placing the hold
     * @param bc The bib and copy that is the target of the hold
     * @param priority
     * @param datePlaced
     * @param expiredDate Pass null to use the current time.
     * @param performedByAdmin
     * @return
     * @throws Exception
     */
    public static Long addHoldWithStats(Long siteID, TestPatron patron, TestBibAndCopyBase bc, long priority, Timestamp datePlaced, Timestamp expiredDate, boolean performedByAdmin) throws Exception {
        Timestamp exp = (expiredDate != null) ? expiredDate : TimestampHelper.getNow(true);
        Hold newHold = Hold.create(siteID, patron.getPatronID(), bc.getBibID(),
                bc.getCopyID(), exp);
        if (datePlaced!=null) {
            newHold.setDatePlaced(datePlaced);
        }
        newHold.setPriority(priority);
        newHold = EJBHelper.update(newHold);
        EntityTestSetup.addAuditHoldRecord(siteID, patron.getPatronID(), bc.getCopyID(), bc.getBibID(), datePlaced, !performedByAdmin, EntityTestSetup.getSiteAdmin(siteID));
        return newHold.getHoldID();
    }

    /**
     * This will place a hold and write the necessary auditHold record.
     * @param siteID
     * @param patron The patron placing the hold
     * @param bib The bib that is the target of the hold
     * @param priority
     * @param datePlaced
     * @param expiredDate Pass null to use the current time.
     * @param performedByAdmin
     * @return
     * @throws Exception
     */
    public static Long addHoldWithStats(Long siteID, TestPatron patron, TestBibBase bib, long priority, Timestamp datePlaced, Timestamp expiredDate, boolean performedByAdmin) throws Exception {
        Timestamp exp = (expiredDate != null) ? expiredDate : TimestampHelper.getNow(true);
        Hold newHold = Hold.create(siteID, patron.getPatronID(), bib.ID, exp);
        if (datePlaced!=null) {
            newHold.setDatePlaced(datePlaced);
        }
        newHold.setPriority(priority);
        newHold = EJBHelper.update(newHold);
        // Bib-level hold: there is no copy, so the audit record's copy ID is null.
        EntityTestSetup.addAuditHoldRecord(siteID, patron.getPatronID(), null, bib.ID, datePlaced, !performedByAdmin, EntityTestSetup.getSiteAdmin(siteID));
        return newHold.getHoldID();
    }

    /**
     * Counts Hold rows matching only the criteria given; a null value or a false expectNull flag
     * adds no condition. AND stays empty until the first condition is added.
     */
    public static long countHoldsInDB(Connection conn, Long holdID, Long patronID, Long bibID,
            Long copyID, boolean expectNullCopyID, Long siteID, boolean expectNullSiteID, Long holdStatus,
            Timestamp fromDate, boolean expectNullFromDate, Timestamp expiredDate) throws Exception {
        StringBuffer query = new StringBuffer();
        String AND = "";
        if (holdID != null) {
            query.append(" HoldID=" + holdID);
            AND = " AND ";
        }
        if (holdStatus != null) {
            // holdStatus is compared against the isReady column.
            query.append(AND).append(" isReady= "+holdStatus);
            AND = " AND ";
        }
        if (patronID != null) {
            query.append(AND).append(" patronID= "+patronID);
            AND = " AND ";
        }
        if (bibID != null) {
            query.append(AND).append(" bibID= "+bibID);
            AND = " AND ";
        }
        if (copyID != null) {
            query.append(AND).append(" copyID= "+copyID);
            AND = " AND ";
        }
        // Setting both copyID and expectNullCopyID gives a condition that no row can meet, so the
        // count is 0.
        if (expectNullCopyID) {
            query.append(AND).append(" copyID IS NULL");
            AND = " AND ";
        }
        if (siteID != null) {
            query.append(AND).append(" siteID= "+siteID);
            AND = " AND ";
        }
        if (expectNullSiteID) {
            query.append(AND).append(" siteID IS NULL");
            AND = " AND ";
        }
        if (fromDate != null) {
            query.append(AND).append(" reserveStartDate= "+TimestampHelper.makeLiteralForDatabase(fromDate));
            AND = " AND ";
        }
        if (expectNullFromDate) {
            query.append(AND).append(" reserveStartDate IS NULL");
            AND = " AND ";
        }
        if (expiredDate != null) {
            query.append(AND).append(" expireDate= "+TimestampHelper.makeLiteralForDatabase(expiredDate));
            AND = " AND ";
        }
        // With no criteria, no WHERE is added and every hold is counted. Example: holdID=5 and
        // holdStatus=0 give "SELECT COUNT(*) FROM Hold  WHERE  HoldID=5 AND  isReady= 0".
        if (query.length() > 0) {
            query.insert(0, " WHERE ");
        }
        query.insert(0, "SELECT COUNT(*) FROM Hold ");
        return DbUtilCommon.getQueryCount(conn, query.toString());   
    }
    
    public static long countApprovedPendingReservesInDB(Connection conn, Long siteID, Long patronID, Long bibID, Timestamp fromDate, Timestamp expireDate) throws Exception {
        // Approved pending reserve: copyID IS NULL and isReady 0. siteID is matched only when it
        // is given.
        final boolean isCheckForNullCopyID = true;
        final boolean isCheckForNullSiteID = false;
        final boolean isCheckForNullStartDate = false;
        return countHoldsInDB(conn, null, patronID, bibID, null, isCheckForNullCopyID, siteID, isCheckForNullSiteID, new Long(0), fromDate, isCheckForNullStartDate, expireDate);
    }

    public static long countUnapprovedPendingReservesInDB(Connection conn, Long patronID, Long bibID, Timestamp fromDate, Timestamp expireDate) throws Exception {
        final boolean isCheckForNullCopyID = true;
        // Unapproved: siteID must be NULL as well as copyID, with isReady 0.
        final boolean isCheckForNullSiteID = true;
        final boolean isCheckForNullStartDate = false;
        return countHoldsInDB(conn, null, patronID, bibID, null, isCheckForNullCopyID, null, isCheckForNullSiteID, new Long(0), fromDate, isCheckForNullStartDate, expireDate);
    }

    public static long countHoldsInDB(Connection conn, Long holdID, Long holdStatus) throws Exception {
        // Filters on hold ID and status only; with both null, it counts every hold.
        return countHoldsInDB(conn, holdID, null, null, null, false, null, false, holdStatus, null, false, null);
    }

    public static void removeAllHolds(Connection conn) throws Exception {
        EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM HOLD");
        EJBHelper.invalidateEntityCache(Hold.class);
    }
}
