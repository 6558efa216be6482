package com.lanvalix.fsc.core.k12.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Runs the example as its users do: a transcript file in, a status file out.
 */
public class GraduationToolsExampleTest extends TestCase {

    public void testImportGraduationAndExport() throws Exception {
        File dir = Files.createTempDirectory("gradexample").toFile();
        File transcripts = new File(dir, "transcripts.csv");
        File status = new File(dir, "status.csv");
        Files.write(transcripts.toPath(), ("student,name,course,credit\n"
                + "S1,\"Lee, Ann\",ENG1,1\nS1,\"Lee, Ann\",ENG2,1\nS1,\"Lee, Ann\",MTH1,1\n"
                + "S1,\"Lee, Ann\",MTH2,\nS1,\"Lee, Ann\",ART1,0.5\nS2,Bo,XYZ9,1\n").getBytes(StandardCharsets.UTF_8));
        PrintStream console = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            GraduationToolsExample.main(new String[] {transcripts.getPath(), status.getPath()});
        } finally {
            System.setOut(console);
        }
        String log = captured.toString("UTF-8");
        assertTrue(log, log.contains("Records inserted: 5"));
        assertTrue(log, log.contains("Line 7: Unknown course XYZ9"));
        assertEquals("\"student\",\"name\",\"requirement\",\"required\",\"earned\",\"inProgress\",\"status\",\"program\"\n"
                + "\"S1\",\"Lee, Ann\",\"REQ-ARTS\",\"1.0\",\"0.5\",\"0.0\",\"50\",\"70\"\n"
                + "\"S1\",\"Lee, Ann\",\"REQ-ENGLISH\",\"2.0\",\"2.0\",\"0.0\",\"100\",\"70\"\n"
                + "\"S1\",\"Lee, Ann\",\"REQ-MATH\",\"2.0\",\"1.0\",\"1.0\",\"100\",\"70\"\n",
                new String(Files.readAllBytes(status.toPath()), StandardCharsets.UTF_8));
    }
}
