package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Test data for awards: award groups, the awards in them and the standard numbers of the titles
 * that won them (tables AwardGroup, AwardName and AwardStdNum). A group or award that is already
 * stored is used as it is; add() stores the rest and remove() deletes only what add() stored.
 */
public class TestAwards implements ITestWrapper {
    private static final Logger logger = Logger.getLogger(TestAwards.class);

    /** One title's award: group name, award name and the title's standard number. */
    private static class Award {
        final String groupName;
        final String awardName;
        final StandardNumber stdNum;

        Award(String groupName, String awardName, StandardNumber stdNum) {
            this.groupName = groupName;
            this.awardName = awardName;
            this.stdNum = stdNum;
        }
    }

    private final List<Award> awards = new ArrayList<Award>();
    private final Map<String, Long> groupIDs = new LinkedHashMap<String, Long>();
    private final Map<String, Long> nameIDs = new LinkedHashMap<String, Long>();
    private final List<Long> addedGroupIDs = new ArrayList<Long>();
    private final List<Long> addedNameIDs = new ArrayList<Long>();

    public void addAward(String groupName, String awardName, ISBN isbn) {
        awards.add(new Award(groupName, awardName, isbn));
    }

    public void addAward(String groupName, String awardName, TestBib bib) {
        addAward(groupName, awardName, new ISBN(bib.getIsbn()));
    }

    public void addAward(String groupName, String awardName, TestBib[] bibs) {
        for (TestBib bib : bibs) {
            addAward(groupName, awardName, bib);
        }
    }

    /** @return the ID of the group, once added */
    public Long getAwardGroupID(String groupName) {
        return groupIDs.get(groupName);
    }

    /** @return the ID of the award in the group, once added */
    public Long getAwardNameID(String groupName, String awardName) {
        return nameIDs.get(groupName + "\n" + awardName);
    }

    public void add(Long siteID, Connection conn) throws Exception {
        for (Award award : awards) {
            Long groupID = groupIDs.get(award.groupName);
            if (groupID == null) {
                groupID = findID(conn, "SELECT AwardGroupID FROM AwardGroup WHERE GroupName = ?", award.groupName, null);
                if (groupID == null) {
                    groupID = nextID(conn, "SELECT MAX(AwardGroupID) FROM AwardGroup");
                    update(conn, "INSERT INTO AwardGroup (AwardGroupID, GroupName, GroupNameSortKey) VALUES (?, ?, ?)",
                        groupID, award.groupName, award.groupName.toUpperCase());
                    addedGroupIDs.add(groupID);
                }
                groupIDs.put(award.groupName, groupID);
            }
            String nameKey = award.groupName + "\n" + award.awardName;
            Long nameID = nameIDs.get(nameKey);
            if (nameID == null) {
                nameID = findID(conn, "SELECT AwardNameID FROM AwardName WHERE AwardName = ? AND AwardGroupID = ?", award.awardName, groupID);
                if (nameID == null) {
                    nameID = nextID(conn, "SELECT MAX(AwardNameID) FROM AwardName");
                    PreparedStatement stmt = conn.prepareStatement(
                        "INSERT INTO AwardName (AwardNameID, AwardGroupID, AwardName, AwardNameSortKey) VALUES (?, ?, ?, ?)");
                    try {
                        stmt.setLong(1, nameID.longValue());
                        stmt.setLong(2, groupID.longValue());
                        stmt.setString(3, award.awardName);
                        stmt.setString(4, award.awardName.toUpperCase());
                        stmt.executeUpdate();
                    }
                    finally {
                        DbUtil.closeNoThrow(stmt);
                    }
                    addedNameIDs.add(nameID);
                }
                nameIDs.put(nameKey, nameID);
            }
            PreparedStatement stmt = conn.prepareStatement(
                "INSERT INTO AwardStdNum (AwardNameID, TagNumber, StdNumSearchKey) VALUES (?, ?, ?)");
            try {
                stmt.setLong(1, nameID.longValue());
                stmt.setInt(2, award.stdNum.getTagNumber());
                stmt.setString(3, award.stdNum.getSortableExtended());
                stmt.executeUpdate();
            }
            finally {
                DbUtil.closeNoThrow(stmt);
            }
        }
    }

    private static Long findID(Connection conn, String sql, String name, Long groupID) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        ResultSet rs = null;
        try {
            stmt.setString(1, name);
            if (groupID != null) {
                stmt.setLong(2, groupID.longValue());
            }
            rs = stmt.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }

    private static Long nextID(Connection conn, String maxSql) throws SQLException {
        Long max = DbUtil.getQueryLong(conn, maxSql);
        return Long.valueOf(max == null ? 1 : max.longValue() + 1);
    }

    private static void update(Connection conn, String sql, Long id, String name, String sortKey) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setLong(1, id.longValue());
            stmt.setString(2, name);
            stmt.setString(3, sortKey);
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** Deletes the title links of the awards, and the awards and groups that add() stored. */
    public void remove() {
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            for (Long nameID : nameIDs.values()) {
                TestBibBase.deleteWhereID(conn, "DELETE FROM AwardStdNum WHERE AwardNameID = ?", nameID);
            }
            for (Long nameID : addedNameIDs) {
                TestBibBase.deleteWhereID(conn, "DELETE FROM AwardName WHERE AwardNameID = ?", nameID);
            }
            for (Long groupID : addedGroupIDs) {
                TestBibBase.deleteWhereID(conn, "DELETE FROM AwardGroup WHERE AwardGroupID = ?", groupID);
            }
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** The awards hold nothing that the database changes. */
    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "awards " + groupIDs.keySet();
    }

    public boolean isDistrictObject() {
        return true;
    }
}
