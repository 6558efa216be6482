package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Test data for a copy of a title: its barcode, status, price and the IDs the database gave it.
 * The entity layer's test setup adds it through the entities; add() here writes the Copy row
 * straight through JDBC for the tests below the entity layer.
 */
public abstract class TestCopyBase implements ITestWrapper, ITestCopy, Cloneable {
    private static final Logger logger = Logger.getLogger(TestCopyBase.class);

    /** A field-by-field copy (the lists stay shared), for test data that stands at two places. */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Long ID;
    public String barcode;
    public Long circTypeID;
    public Timestamp acquired;
    public Long price;
    public Long replacementCost;
    public String currencyCode;

    private Long bibID;
    private Long siteID;
    /** Null until set: the entity layer then keeps the status a new copy gets. */
    private Long status;
    private Timestamp dateLastAccountedFor;
    private String lanvalixEBookURL;
    private List<Long> copyCategory = new ArrayList<Long>();

    protected TestCopyBase(String barcode) {
        this.barcode = barcode;
    }

    /** @return the call number that add() stores */
    protected abstract String callNumberToStore();

    /** Writes the Copy row, with a new ID from the copy sequence, for the bib set on this copy. */
    public void add(Long siteID, Connection conn) throws Exception {
        if (bibID == null) {
            throw new BaseException("Set the copy's bib before adding " + getCleanupName());
        }
        Long copyID = DbUtil.getNextSEQ("sCopyID");
        PreparedStatement stmt = conn.prepareStatement(
            "INSERT INTO Copy (CopyID, SiteID, BibID, CopyBarcode, CallNumber, CircTypeID, Status, Price) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        try {
            stmt.setLong(1, copyID.longValue());
            stmt.setObject(2, siteID);
            stmt.setLong(3, bibID.longValue());
            stmt.setString(4, barcode);
            stmt.setString(5, callNumberToStore());
            stmt.setObject(6, circTypeID);
            stmt.setLong(7, status == null ? 0 : status.longValue());
            stmt.setObject(8, price);
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
        ID = copyID;
        this.siteID = siteID;
    }

    /** Deletes the Copy row; a failure is logged so that the other cleanups go on. */
    public void remove() {
        if (ID == null) {
            return;
        }
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            TestBibBase.deleteWhereID(conn, "DELETE FROM Copy WHERE CopyID = ?", ID);
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** Reads the stored barcode, status and site back. */
    public void reloadFromEntity() throws Exception {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT CopyBarcode, Status, SiteID, BibID FROM Copy WHERE CopyID = ?");
            stmt.setLong(1, ID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No copy " + ID);
            }
            barcode = rs.getString(1);
            status = Long.valueOf(rs.getLong(2));
            long site = rs.getLong(3);
            siteID = rs.wasNull() ? null : Long.valueOf(site);
            bibID = Long.valueOf(rs.getLong(4));
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    public String getCleanupName() {
        return "copy " + barcode + " (" + ID + ")";
    }

    public boolean isDistrictObject() {
        return false;
    }

    public Long getCopyID() {
        return ID;
    }

    public Long getBibID() {
        return bibID;
    }

    public void setBibID(Long bibID) {
        this.bibID = bibID;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = Long.valueOf(status);
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public void setReplacementCost(Long replacementCost) {
        this.replacementCost = replacementCost;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setAcquired(Timestamp acquired) {
        this.acquired = acquired;
    }

    public Timestamp getDateLastAccountedFor() {
        return dateLastAccountedFor;
    }

    public void setDateLastAccountedFor(Timestamp dateLastAccountedFor) {
        this.dateLastAccountedFor = dateLastAccountedFor;
    }

    public String getLanvalixEBookURL() {
        return lanvalixEBookURL;
    }

    public void setLanvalixEBookURL(String lanvalixEBookURL) {
        this.lanvalixEBookURL = lanvalixEBookURL;
    }

    /** @return the IDs of the copy categories the copy is put in */
    public List<Long> getCopyCategory() {
        return copyCategory;
    }
}
