package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;

/**
 * What the REST tests stand on, as the server gives it to its resources: an H2 database in memory
 * as the connection PooledConnection hands out, a single district's context on the server's
 * threads, and a folder for the web app. close() puts all back.
 */
public class ServerFixture {

    public final Connection db;
    public final File baseDir;
    private final ContextManager previousContextManager;

    /** @param district the district context to create, or null for none yet */
    public ServerFixture(String databaseName, String district) throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:" + databaseName + ";DB_CLOSE_DELAY=-1");
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        ContextManager contextManager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        if (district != null) {
            contextManager.getOrCreateDistrictContext(district);
        }
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(contextManager);
        baseDir = Files.createTempDirectory("restwebapp").toFile();
    }

    public void close() throws Exception {
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        db.createStatement().execute("DROP ALL OBJECTS");
        db.close();
        FileUtils.deleteQuietly(baseDir);
    }
}
