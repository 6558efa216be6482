package com.lanvalix.fsc.Z3950.test;

import com.lanvalix.fsc.Z3950.examples.ZTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import junit.framework.TestCase;

/**
 * The traffic tools sit between the example client and the example server over loopback: ZLog
 * writes the PDUs to ZLog.txt, Zspy prints them, ZCapture stores each one in a file; ZSend replays
 * the captured requests and DumpASN1 prints a captured response.
 */
public class TrafficToolsTest extends TestCase {

    private static void background(final Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static String waitFor(File file, String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (file.exists()) {
                String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                if (content.contains(text)) {
                    return content;
                }
            }
            Thread.sleep(100);
        }
        fail(text + " not in " + file);
        return null;
    }

    private static String out(Runnable r) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(text, true));
        try {
            r.run();
        } finally {
            System.setOut(old);
        }
        return text.toString();
    }

    public void testZLogWritesThePdus() throws Exception {
        ZTestServer.start();
        final int port = ZTestServer.freePort();
        new File(ZLog.LOGNAME).delete();
        background(new Runnable() {
            public void run() {
                ZLog.main(new String[] {"-l", String.valueOf(port), "-m", "127.0.0.1", "-p", String.valueOf(ZTestServer.PORT)});
            }
        });
        Thread.sleep(300);
        ZTestServer.runClient(port);
        String log = waitFor(new File(ZLog.LOGNAME), "<--  [done]");
        assertTrue(log, log.contains("searchRequest {"));
        assertTrue(log, log.contains("resultCount 6,"));
        assertTrue(log, log.contains("presentResponse {"));
    }

    public void testZspyPrintsThePdus() throws Exception {
        ZTestServer.start();
        final int port = ZTestServer.freePort();
        String printed = out(new Runnable() {
            public void run() {
                background(new Runnable() {
                    public void run() {
                        Zspy.main(new String[] {"-l", String.valueOf(port), "-m", "127.0.0.1", "-p",
                            String.valueOf(ZTestServer.PORT), "-a"});
                    }
                });
                try {
                    Thread.sleep(300);
                    ZTestServer.runClient(port);
                    Thread.sleep(300);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(printed, printed.contains("--> [2] searchRequest"));
        assertTrue(printed, printed.contains("<-- [2] searchResponse"));
        assertTrue(printed, printed.contains("    resultCount 6,"));
    }

    public void testZCaptureThenZSendAndDumpASN1() throws Exception {
        ZTestServer.start();
        final int port = ZTestServer.freePort();
        final File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "capture").toFile();
        background(new Runnable() {
            public void run() {
                ZCapture.main(new String[] {"127.0.0.1", String.valueOf(port), "127.0.0.1",
                    String.valueOf(ZTestServer.PORT), dir.getPath()});
            }
        });
        Thread.sleep(300);
        ZTestServer.runClient(port);
        // init, search, present, close
        for (int i = 0; i < 100 && !new File(dir, "c2s_4").exists(); i++) {
            Thread.sleep(100);
        }
        copy(new File(dir, "c2s_1"), ZSend.INITIALIZE_ZSERVER_FILE_NAME);
        copy(new File(dir, "c2s_3"), ZSend.REQUEST_ZSERVER_FILE_NAME);
        copy(new File(dir, "c2s_4"), ZSend.DISCONNECT_ZSERVER_FILE_NAME);
        final String search = new File(dir, "c2s_2").getPath();
        String replay = out(new Runnable() {
            public void run() {
                ZSend.main(new String[] {"127.0.0.1", String.valueOf(ZTestServer.PORT), search});
            }
        });
        assertTrue(replay, replay.contains("count: 6"));
        assertTrue(replay, replay.contains("Adams, Douglas"));

        final String response = new File(dir, "s2c_2").getPath();
        String dump = out(new Runnable() {
            public void run() {
                DumpASN1.main(new String[] {response});
            }
        });
        assertTrue(dump, dump.startsWith("{\n  searchResponse {\n"));
        assertTrue(dump, dump.contains("    resultCount 6,\n"));
    }

    private static void copy(File from, String to) throws Exception {
        Files.copy(from.toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
