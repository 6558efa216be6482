package com.lanvalix.fsc.Z3950.examples;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Test helper: starts the example server (TestServer.main, 127.0.0.1 port 211) once per JVM, runs
 * the example client against a port, and hands out free ports for the proxies.
 */
public class ZTestServer {

    public static final int PORT = 211;
    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Thread server = new Thread(new Runnable() {
            public void run() {
                TestServer.main(new String[0]);
            }
        }, "TestServer.main");
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", PORT)) {
                started = true;
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("TestServer did not start on port " + PORT);
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Runs TestClient.main as its users do, with a settings file for one database at
     * 127.0.0.1:port searching AUTHOR=Adams; returns the folder the MARC records were written to.
     */
    public static File runClient(int port) throws IOException {
        File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "client").toFile();
        Properties cfg = new Properties();
        cfg.setProperty("index", "AUTHOR");
        cfg.setProperty("term", "Adams");
        cfg.setProperty("dbCount", "1");
        cfg.setProperty("dbSiteName0", "Local");
        cfg.setProperty("dbHost0", "127.0.0.1");
        cfg.setProperty("dbPort0", String.valueOf(port));
        cfg.setProperty("dbName0", "main");
        File settings = new File(dir, "client.properties");
        try (OutputStream out = new FileOutputStream(settings)) {
            cfg.store(out, null);
        }
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", dir.getPath());
        try {
            TestClient.main(new String[] {settings.getPath()});
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        return dir;
    }
}
