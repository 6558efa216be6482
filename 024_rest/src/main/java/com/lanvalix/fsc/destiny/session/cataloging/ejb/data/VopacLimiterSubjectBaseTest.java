package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What the tests of the subject and genre limiters share: the heading IDs (the limiter values' keys) that the catalog
 * gave the bibs' subjects and genres (BibMasterSessionBean writes them to VopacSubject and VopacHeading).
 */
public class VopacLimiterSubjectBaseTest
{
    /**
     * @param heading the subject or genre text
     * @param parentID the heading it stands under, null for a top heading
     * @param tagType 3 for a subject, 8 for a genre
     * @return the heading's ID, or null when there is none
     */
    public static Long getVopacHeadingID(Connection conn, String heading, Long parentID, int tagType) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement("SELECT h.VopacHeadingID FROM VopacHeading h"
            + " JOIN VopacSubject s ON s.VopacSubjectID = h.VopacSubjectID WHERE s.SortableData = ? AND h.TagType = ?"
            + (parentID == null ? " AND h.ParentID IS NULL" : " AND h.ParentID = ?"));
        try {
            stmt.setString(1, StringHelper.makeSortKey(heading, 400));
            stmt.setInt(2, tagType);
            if (parentID != null) {
                stmt.setLong(3, parentID.longValue());
            }
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }
}
