package com.lanvalix.fsc.Z3950.examples;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The example client searches the example server for AUTHOR=Adams over loopback and stores the
 * first five records it finds, byte for byte as the server's query engine holds them.
 */
public class TestServerTest extends TestCase {

    public void testClientFetchesRecordsFromServer() throws Exception {
        ZTestServer.start();
        File dir = ZTestServer.runClient(ZTestServer.PORT);
        File data = new File(System.getProperty("Z3950_DATA_ROOT"), "com/lanvalix/fsc/Z3950/examples/data");
        for (int i = 1; i <= 5; i++) {
            byte[] got = Files.readAllBytes(new File(dir, "MARC_Local_" + i + ".001").toPath());
            byte[] expected = Files.readAllBytes(new File(data, "MARC_" + i + ".001").toPath());
            assertTrue("record " + i, Arrays.equals(expected, got));
        }
        assertFalse("five hits at most", new File(dir, "MARC_Local_6.001").exists());
    }
}
