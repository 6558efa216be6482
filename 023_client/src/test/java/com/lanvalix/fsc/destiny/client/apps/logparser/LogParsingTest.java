package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.client.apps.logparser.data.JSLogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.JSLogEntryObjectTest;

import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.BusyTimeIntervalFormatterTest;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.DefaultFormatterTest;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Runs the log parser on a folder of server logs, reads a log through LogEntryParser as it does, and runs the
 * test classes of the parser and its reports.
 */
public class LogParsingTest extends TestCase {

    public void testLogParserProgram() throws Exception {
        File folder = Files.createTempDirectory("logparser").toFile();
        write(new File(folder, "serverlog.txt"), "2008-05-13 06:40:00\tWARN\trequest\t(10.0.0.5 ID:7)\t\t300\t/main.do?tm=Home\r\n"
            + "2008-05-13 06:40:01\tERROR\tJobWrapper\t()\tjava.io.IOException\r\n");
        write(new File(folder, "serverlog-1.txt"), "2008-05-12 06:40:00\tWARN\trequest\t(10.0.0.6 ID:8)\t\t100\t/main.do\r\n");
        write(new File(folder, "other.txt"), "2008-05-12 06:40:00\tWARN\trequest\t(10.0.0.6 ID:8)\t\t100\t/other.do\r\n");
        File report = new File(folder, "report.txt");

        LogParser.main(new String[] {folder.getPath(), report.getPath()});

        String output = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(output, output.contains("/main.do......"));
        assertTrue(output, output.contains("          2   0.200"));
        assertFalse("only server logs are read", output.contains("/other.do"));
        assertFalse("exceptions are shown only when asked for", output.contains("IOException"));
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    public void testReadServerLog() throws Exception {
        String log = "2008-05-13 06:40:00\tWARN\trequest\t(10.0.0.5 ID:7 siteID:104 userID:9)\t\t31\t/main.do?tm=Home\r\n"
            + "2008-05-13 06:45:25\tERROR\tReportErrorForm\t(10.0.0.5 ID:7 siteID:104)\t\tQuest client crash reported:\r\n"
            + "Browser Name: MSIE\r\n"
            + "'questActive=x; JSESSIONID=AB12; siteIDCookie=104'\r\n"
            + "2008-05-13 13:00:00\tWARN\tJobWrapper\t()\tafter hours\r\n";
        LogEntryParser parser = new LogEntryParser(new StringReader(log), "06:00:00", "12:00:00");

        LogEntryObject request = parser.getNextEntry();
        assertEquals(new Integer(31), request.getMillis());
        assertEquals("(10.0.0.5 ID:7 siteID:104)/main.dotm=Home", request.buildKey());
        assertEquals(new Long(9), request.getUserID());

        JSLogEntryObject crash = new JSLogEntryObject(parser.getNextEntry());
        assertTrue(crash.isCrash());
        assertEquals("MSIE", crash.getBrowserName());
        assertEquals("'questActive=x; siteIDCookie=104';", crash.getError());

        assertNull("the 13:00 entry is outside the hours asked for", parser.getNextEntry());
    }

    public void testParserAndReportTestCases() {
        TestSuite suite = new TestSuite();
        suite.addTest(LogEntryParserTest.suite());
        suite.addTest(LogEntryObjectTest.suite());
        suite.addTest(JSLogEntryObjectTest.suite());
        suite.addTest(DefaultFormatterTest.suite());
        suite.addTest(BusyTimeIntervalFormatterTest.suite());
        TestResult result = new TestResult();
        suite.run(result);
        assertTrue(suite.countTestCases() > 20);
        assertEquals(0, result.failureCount() + result.errorCount());
    }
}
