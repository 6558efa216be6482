package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Test data for an authority record, built from rows of tag number, then subfield codes and data
 * in turn ({"100", "a", "Smith, John"}). The entity layer's test setup adds it through the
 * entities; add() here writes the AuthorityMaster row straight through JDBC.
 */
public class TestAuthority implements ITestWrapper {
    private static final Logger logger = Logger.getLogger(TestAuthority.class);

    private final List<String[]> rows = new ArrayList<String[]>();
    private Long ID;

    /** @param tags rows of tag number, then code and data pairs */
    public void addTagsWithSubfields(String[][] tags) {
        for (String[] row : tags) {
            rows.add(row);
        }
    }

    /** @return the authority record of the rows added */
    public AuthorityMarc getAuthorityMarc() {
        return UtilTestSetup.createAuthorityMarc(rows);
    }

    public Long getID() {
        return ID;
    }

    public void setID(Long id) {
        this.ID = id;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        Long authorityID = DbUtil.getNextSEQ("sAuthorityID");
        PreparedStatement stmt = conn.prepareStatement("INSERT INTO AuthorityMaster (AuthorityID, MARCData) VALUES (?, ?)");
        try {
            stmt.setLong(1, authorityID.longValue());
            stmt.setString(2, getAuthorityMarc().toString());
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
        ID = authorityID;
    }

    public void remove() {
        if (ID == null) {
            return;
        }
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            TestBibBase.deleteWhereID(conn, "DELETE FROM AuthorityMaster WHERE AuthorityID = ?", ID);
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** The record is built from the rows; nothing is read back. */
    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "authority " + ID;
    }

    public boolean isDistrictObject() {
        return true;
    }
}
