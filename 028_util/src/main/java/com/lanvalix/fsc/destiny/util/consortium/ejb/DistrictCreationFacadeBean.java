package com.lanvalix.fsc.destiny.util.consortium.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.SQLException;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The server side of DistrictCreationFacade: runs CREATE DATABASE and DROP DATABASE through the
 * server's connection pool. The database name must be a plain identifier (letters, digits, _).
 */
@Stateless
public class DistrictCreationFacadeBean implements DistrictCreationFacade {
    private static final Logger logger = Logger.getLogger(DistrictCreationFacadeBean.class);

    public void createDistrictDatabase_testOnly(String databaseName, String dataFolder, String logFolder,
                                                int districtNumber, String saPassword) throws BaseException {
        logger.info("Creating district database " + databaseName + " (" + districtNumber + ") in " + dataFolder);
        execute("CREATE DATABASE " + identifier(databaseName));
    }

    public void createConsortiumDatabase_testOnly(String databaseName, String dataFolder, String logFolder,
                                                  String saPassword, String circCatAdminPassword) throws BaseException {
        logger.info("Creating consortium database " + databaseName + " in " + dataFolder);
        execute("CREATE DATABASE " + identifier(databaseName));
    }

    public void removeDistrictDatabase(String saPassword, String databaseName) throws BaseException {
        execute("DROP DATABASE " + identifier(databaseName));
    }

    private static String identifier(String databaseName) throws BaseException {
        if (databaseName == null || !databaseName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new BaseException("Not a database name: " + databaseName);
        }
        return databaseName;
    }

    private static void execute(String sql) throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtilCommon.executeUpdate(conn, sql);
        }
        catch (SQLException ex) {
            throw new BaseException("Could not run " + sql, ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }
}
