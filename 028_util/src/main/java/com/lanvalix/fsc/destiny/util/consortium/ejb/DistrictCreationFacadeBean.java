package com.lanvalix.fsc.destiny.util.consortium.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;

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

    /** Setting: the text that the names of the databases that tests create start with (none by default). */
    public static final String PROPERTY_DATABASE_PREFIX_NAME = "DATABASE_PREFIX_NAME";

    /** @return the text that the names of the member databases that tests create start with */
    public static String getDatabasePrefixName() {
        return System.getProperty(PROPERTY_DATABASE_PREFIX_NAME, "");
    }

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

    public void removeConsortiumMember(String saPassword, String databaseName) throws BaseException {
        String name = identifier(databaseName);
        Connection conn = null;
        PreparedStatement delete = null;
        try {
            conn = new PooledConnection();
            delete = conn.prepareStatement("DELETE FROM ConsortiumMember WHERE DatabaseName = ?");
            delete.setString(1, name.toLowerCase());
            delete.executeUpdate();
        }
        catch (SQLException ex) {
            throw new BaseException("Could not remove consortium member " + name, ex);
        }
        finally {
            DbUtilCommon.closeNoThrow(delete);
            DbUtilCommon.closeNoThrow(conn);
        }
        String contextName = name;
        DistrictContext context = ContextManager.getContextManager().getDistrictContextFromDatabaseName(name);
        if (context != null) {
            contextName = context.getContextName();
            ContextManager.getContextManager().removeDistrictContext(contextName);
        }
        removeDistrictDatabase(saPassword, name);
        // A file that another process holds open stays behind; the member is gone all the same.
        if (!FileHelper.deleteDirectoryAndContentsNoThrow(new File(URLHelper.getDistrictResourcesPath(contextName)))) {
            logger.warn("Could not delete all of the district resources of " + contextName);
        }
    }

    public Collection<String> listConsortiumDatabases() {
        Collection<String> names = new ArrayList<String>();
        for (DistrictContext context : ContextManager.getContextManager().getDistrictContextArray(true)) {
            names.add(context.getDbName());
        }
        return names;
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
