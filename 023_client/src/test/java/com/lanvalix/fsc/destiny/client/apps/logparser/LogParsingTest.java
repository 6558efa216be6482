package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.client.apps.logparser.data.JSLogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.JSLogEntryObjectTest;

import java.io.StringReader;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Reads a server log through LogEntryParser as the log parser does, and runs the first commit's parser tests.
 */
public class LogParsingTest extends TestCase {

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

    public void testFirstCommitCases() {
        TestSuite suite = new TestSuite();
        suite.addTest(LogEntryParserTest.suite());
        suite.addTest(LogEntryObjectTest.suite());
        suite.addTest(JSLogEntryObjectTest.suite());
        TestResult result = new TestResult();
        suite.run(result);
        assertTrue(suite.countTestCases() > 20);
        assertEquals(0, result.failureCount() + result.errorCount());
    }
}
