/*
 * Deletes every FountasData row on a new pooled connection, then invalidates the FountasData
 * entity cache by class name. A SQLException is wrapped in BaseException, and the statement and
 * connection are closed in finally.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class TestFountasHelper {

    public TestFountasHelper() {
    }

    static public void removeAllFountasData() throws BaseException {
        Connection con = null;
        Statement stmt = null;
        String remove = "DELETE From FountasData";
        try {
            con = new PooledConnection();
            stmt = con.createStatement();
            stmt.execute(remove);
            // Runs only after the delete succeeds; if the delete fails, the cache is left
            // untouched.
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.FountasData");
        } catch (SQLException ex) {
            throw new BaseException("Could not remove quizes", ex);
        } finally {
        	DbUtilCommon.closeNoThrow(stmt);
        	DbUtilCommon.closeNoThrow(con);
        }
    }
    
}
