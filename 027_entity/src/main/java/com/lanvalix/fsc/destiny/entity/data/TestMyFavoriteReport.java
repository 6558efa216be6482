/*
 * Represents one row of the MyFavoriteReport table, a pair of user ID and job spec ID, and inserts
 * or deletes that row with plain SQL through DbUtil. add inserts on the caller's connection only
 * when the pair is not already present. remove opens its own PooledConnection, deletes every row
 * for the pair and closes the connection in finally. There is no entity to reload.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;

/**
 * A test wrapper for a row in the myfavoritereport join table.
 */
public class TestMyFavoriteReport implements ITestWrapper {
    
    private Long userID = null;
    private Long jobSpecID = null;
    
    public TestMyFavoriteReport() {}
    
    public TestMyFavoriteReport(Long userID, Long jobSpecID) {
        this.userID = userID;
        this.jobSpecID = jobSpecID;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        // only insert one row per userID/jobSpecID combo 
        String sql = "SELECT COUNT(*) FROM MyFavoriteReport WHERE UserID = " + userID + " AND JobSpecID = " + jobSpecID;
        // A count above zero means the pair already exists, so a repeated add inserts nothing and
        // leaves the table unchanged.
        long count = DbUtil.getQueryCount(conn, sql);
        if(count > 0)
            return;
        
        // this entity is so simple that we can just insert the data on the fly
        sql = "INSERT INTO MyFavoriteReport(UserID, JobSpecID) VALUES(" + userID + ", " + jobSpecID + ")";
        DbUtil.executeUpdate(conn, sql);
    }

    public void remove() {
        PooledConnection conn = null;
        try {
            // Any BaseException here is ignored, and the connection is closed in finally whether
            // or not the delete ran.
            conn = new PooledConnection();
            DbUtil.executeUpdateNoThrow(conn, "DELETE FROM MyFavoriteReport WHERE userID = " + getUserID() + " AND jobSpecID = " + getJobSpecID());
        }
        catch (BaseException ex) {
            // swallow
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public void reloadFromEntity() throws Exception {
        // nothing to reload
    }

    public String getCleanupName() {
        return "TestMyFavoriteReport";
    }

    public boolean isDistrictObject() {
        return true;
    }
    
    public static TestMyFavoriteReport[] createArray(int i) {
        // Fills the array with empty wrappers whose IDs stay null until set; passing zero gives an
        // empty array.
        TestMyFavoriteReport[] result = new TestMyFavoriteReport[i];
        
        for(int j = 0; j < result.length; j++) {
            result[j] = new TestMyFavoriteReport();
        }
        
        return result;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Long getJobSpecID() {
        return jobSpecID;
    }

    public void setJobSpecID(Long jobSpecID) {
        this.jobSpecID = jobSpecID;
    }
}
