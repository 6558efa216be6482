package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.server.DestinyServer;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: the server as the README starts it (DestinyServer on a copy of the home folder that
 * the build makes), with its database in memory, on free ports, on the example seed or none. Each
 * test class runs in a JVM of its own (024_rest's Surefire settings), as the server's settings are
 * system properties.
 */
public final class StartedServer {

    public static final File EXAMPLE_SEED = new File("src/main/resources/com/lanvalix/fsc/destiny/server/example-seed.sql");

    private final File home;
    private final DestinyServer server;
    private final String jdbcUrl;

    /**
     * @param seed the SQL that fills the new database, or null
     * @param settings more lines of the home's fsc/bin/config.properties ("NAME=value")
     */
    public StartedServer(File seed, String... settings) throws Exception {
        home = Files.createTempDirectory("server-home").toFile();
        FileUtils.copyDirectory(new File("target/server-home"), home);
        // named as the district database (DB_NAME), which the code's SQL names
        jdbcUrl = "jdbc:h2:mem:destiny;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
        FileWriter config = new FileWriter(new File(home, "fsc/bin/config.properties"), true);
        try {
            config.write("TOMCAT_PORT=" + freePort() + "\nJNDI_PORT=" + freePort() + "\nJDBC_URL=" + jdbcUrl + "\n");
            for (String setting : settings) {
                config.write(setting + "\n");
            }
        } finally {
            config.close();
        }
        // named relative to the working folder, as the README names the home folder
        server = DestinyServer.start(new File("").getAbsoluteFile().toPath().relativize(home.toPath()).toFile(), seed);
    }

    private static int freePort() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        try {
            return probe.getLocalPort();
        } finally {
            probe.close();
        }
    }

    /** @return the URL of a path of the server's web app, e.g. "/rest/version" */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    /** @return the server's home folder (a copy of the one the build makes) */
    public File home() {
        return home;
    }

    /** @return a new connection to the server's database */
    public Connection db() throws Exception {
        return DriverManager.getConnection(jdbcUrl, System.getProperty("DB_USER"), System.getProperty("DB_PASSWORD"));
    }

    public void stop() throws Exception {
        server.stop();
        FileUtils.deleteQuietly(home);
    }
}
