package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Test data for a patron in the tests of the util layer, below the entities: the test adds its
 * rows by SQL and keeps their IDs here (UtilTestSetup.getSiteAdmin gives a site's administrator so). add() writes the Patron row and, with a site, its
 * SitePatron row (barcode, patron type and role as set); the entity layer's test setup refuses
 * this class.
 */
public class TestPatronUtil implements ITestWrapper, ITestPatron, ITestUser, ITestCanBeCheckedOutTo {
    private static final Logger logger = Logger.getLogger(TestPatronUtil.class);

    public Long ID;
    public Long patronTypeID;
    public Long roleID;
    public String barcode = RandomHelper.getBarcodePatron();
    public boolean teacher;

    /** The patron's login, where it has one. */
    public Long userID;
    public String loginName;
    public String password;

    private Long siteID;

    public Long getPatronID() {
        return ID;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public Long getUserID() {
        return userID;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        Long patronID = DbUtil.getNextSEQ("sPatronID");
        TestBibBase.update(conn, "INSERT INTO Patron (PatronID, LastName, FirstName) VALUES (?, ?, ?)",
            patronID, RandomHelper.getLastName(), RandomHelper.getFirstName());
        if (siteID != null) {
            TestBibBase.update(conn, "INSERT INTO SitePatron (SiteID, PatronID, PatronBarcode, PatronTypeID, RoleID, Teacher) VALUES (?, ?, ?, ?, ?, ?)",
                siteID, patronID, barcode, patronTypeID, roleID, Boolean.valueOf(teacher));
        }
        ID = patronID;
        this.siteID = siteID;
    }

    public void remove() {
        if (ID == null) {
            return;
        }
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            TestBibBase.deleteWhereID(conn, "DELETE FROM SitePatron WHERE PatronID = ?", ID);
            TestBibBase.deleteWhereID(conn, "DELETE FROM Patron WHERE PatronID = ?", ID);
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** Reads the barcode at the site back. */
    public void reloadFromEntity() throws Exception {
        if (siteID == null) {
            return;
        }
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT PatronBarcode FROM SitePatron WHERE SiteID = ? AND PatronID = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setLong(2, ID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No patron " + ID + " at site " + siteID);
            }
            barcode = rs.getString(1);
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    public String getCleanupName() {
        return "patron " + barcode + " (" + ID + ")";
    }

    public boolean isDistrictObject() {
        return false;
    }
}
