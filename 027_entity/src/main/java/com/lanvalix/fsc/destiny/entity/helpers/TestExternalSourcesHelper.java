/*
 * Test helpers that add, find and delete ExternalSourcesTemp rows, either through the entity's
 * create, findByPrimaryKey and remove calls or with direct SQL on a connection the caller passes
 * in. After each raw-SQL delete the ExternalSourcesTemp entity cache is invalidated, so no cached
 * entity outlives its row. Rows inserted directly get the next value of sequence sTempBibID, which
 * is also their SearchID.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ExternalSourcesTemp;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import junit.framework.Assert;

public class TestExternalSourcesHelper {

    public TestExternalSourcesHelper( ) {        
    }
    
    /**
     * Looks up a row by exact title and fails the test through Assert if none matches. If several
     * rows match, the id of the first returned row is used. The result set and statement are
     * closed in finally, even when the assertion fails.
     */
    static public Long getTempBibIDFromExternalSourcesTemp(Connection conn, String title) throws Exception {
        PreparedStatement stmt = null;
        ResultSet resultSet = null;
        Long tempBibID = null;
        try {
            stmt = conn.prepareStatement("SELECT tempbibid IBID FROM EXTERNALSOURCESTEMP WITH (NOLOCK) WHERE title = ?");
            stmt.setString(1, title);
            resultSet = stmt.executeQuery();
            Assert.assertTrue("Did not find title: " + title, resultSet.next());
            // Column 1 is tempbibid, returned under the alias IBID.
            tempBibID = new Long(resultSet.getLong(1));
        } finally {
            DbUtilCommon.closeNoThrow(resultSet);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return tempBibID;
    }

    /**
     * Uses the three-argument create that takes a source name, and returns the generated TempBibID
     * so the caller can later pass it to removeZMarc.
     */
    static public Long addZMarc(Long zSearchID, String sourceName, BibMarc theMarc) throws Exception {
        Long zBibID=null;

        ExternalSourcesTemp zTemp = ExternalSourcesTemp.create( zSearchID, sourceName, theMarc );
        zBibID = zTemp.getTempBibID();
        
        return zBibID;
    }

    /**
     * A null id is skipped, so cleanup can pass an id that was never set; otherwise the entity is
     * found by key and removed through EJBHelper.removeNoThrow.
     */
    static public void removeZMarc(Long zBibID) throws Exception {
        if (zBibID != null) {
            ExternalSourcesTemp zTemp = ExternalSourcesTemp.findByPrimaryKey( zBibID );
            EJBHelper.removeNoThrow(zTemp);
        }
    }

    /**
     * Null entries are skipped by removeZMarc, but a null array throws NullPointerException on
     * length.
     */
    static public void removeZMarcs(Long[] zBibID) throws Exception {
        for(int i=0; i<zBibID.length; i++) {
            removeZMarc(zBibID[i]);
        }
    }

    /**
     * Uses the two-argument create, which takes no source name.
     */
    static public Long addAllianceMarc(Long allianceSearchID, BibMarc theMarc) throws Exception {
        Long allianceMarcID=null;

        ExternalSourcesTemp allianceTemp = ExternalSourcesTemp.create( allianceSearchID, theMarc );
        allianceMarcID = allianceTemp.getTempBibID();
        
        return allianceMarcID;
    }
    
    static public void removeAllianceMarc(Long allianceMarcID) throws Exception {
        if (allianceMarcID != null) {
            ExternalSourcesTemp allianceTemp = ExternalSourcesTemp.findByPrimaryKey(allianceMarcID);
            EJBHelper.removeNoThrow(allianceTemp);
        }
    }
    
    /**
     * Clears the whole table with SQL; because the delete bypasses the entity layer, the
     * ExternalSourcesTemp cache is invalidated afterwards.
     */
    public static void removeAllExternalSourcesTemp(Connection conn) throws Exception {
        DbUtilCommon.executeUpdate(conn, "DELETE FROM ExternalSourcesTemp");
        EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
    }

    static public void emptyAllExternalSourcesTempTable(Connection conn) throws Exception {
        removeAllExternalSourcesTemp(conn);
    }

    /**
     * Inserts the row directly with SQL instead of going through ExternalSourcesTemp.create.
     * @throws Exception
     */
    public static Long addExternalSourcesTempRecord(Connection conn, Timestamp dateAdded) throws Exception {
        // The same sequence value is written as both TempBibID and SearchID, and dateAdded is
        // stored in DateUpdated as a database literal.
        Long tempID = DbUtil.getNextSEQ("sTempBibID");
        String sql = " INSERT INTO ExternalSourcesTemp (TempBibID, SearchID, DateUpdated) VALUES (" + tempID + ", " + tempID + ", " + TimestampHelper.makeLiteralForDatabase(dateAdded) + ")" ;
        DbUtil.executeUpdate(conn, sql);
        return tempID;
    }

    public static void removeExternalSourcesTempRecord(Connection conn, Long tempID) throws Exception {
     	DbUtil.executeUpdate(conn, "DELETE FROM ExternalSourcesTemp WHERE TempBibID = " + tempID);
        // Needed for the same reason as after the bulk delete: the row was removed outside the
        // entity layer.
        EJBHelper.invalidateEntityCache(ExternalSourcesTemp.class);
    }

}
