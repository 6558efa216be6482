/*
 * Checks how JSLogEntryObject turns a LogEntryObject from ReportErrorForm into browser-error
 * fields. Each test fills category, message, date and level on a plain entry, wraps it, and
 * expects those four values passed through unchanged. The message text is split into user agent,
 * browser name and version, OS name and version, and a trailing error line. The cases separate a
 * javascript error report, a one-line crash report with no header lines, and multi-line crash
 * reports, which are the only ones expected to set isCrash and whose error text is trimmed.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class JSLogEntryObjectTest extends DestinyTestCase {

    /**
     * This defines which suite type has to be run in order to run as many
     * tests in this object as possible.
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * The name is the test method JUnit runs, passed straight to DestinyTestCase.
     */
    public JSLogEntryObjectTest(String pTestName) {
        super(pTestName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The message has no OS Version line, so getOsVersion must be null while the other values are
     * read from their "Label: value" lines with the label and the CRLF stripped.
     */
    public void testConstructor() throws Exception {
        // Test the actual usages
        final String MESSAGE = "Quest javascript client error:\r\n" + "User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" + "Browser Name: Firefox\r\n" + "Browser Version: 2.0.0.14\r\n" + "OS Name: Windows 2003/XP 64-bit\r\n" + "'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)";
        LogEntryObject entry = new LogEntryObject();
        entry.setCategory("ReportErrorForm");
        entry.setMessage(MESSAGE);
        // Any fixed date works here, because the assertions only compare it for equality with the
        // wrapped entry.
        entry.setDateTime(TimestampHelper.getNextMonday());
        entry.setLevel("ERROR");
        JSLogEntryObject jsEntry = new JSLogEntryObject(entry);
        assertEquals("category", entry.getCategory(), jsEntry.getCategory());
        assertEquals("message", entry.getMessage(), jsEntry.getMessage());
        assertEquals("date time", entry.getDateTime(), jsEntry.getDateTime());
        assertEquals("level", entry.getLevel(), jsEntry.getLevel());
        assertEquals("browser name", "Firefox", jsEntry.getBrowserName());
        assertEquals("browser version", "2.0.0.14", jsEntry.getBrowserVersion());
        assertEquals("user agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14", jsEntry.getUserAgent());
        assertEquals("os name", "Windows 2003/XP 64-bit", jsEntry.getOsName());
        assertEquals("os version", null, jsEntry.getOsVersion());
        // The last line follows the header lines and has no CRLF, and it becomes the error
        // verbatim, quotes and parentheses included.
        assertEquals("error", "'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)", jsEntry.getError());
    }

    /**
     * This is the same report with an OS Version line between OS Name and the error line, so the
     * version must now be read, and a javascript client error header must leave isCrash false.
     */
    public void testConstructorWithOSVersion() throws Exception {
        // Test the actual usages
        final String MESSAGE = "Quest javascript client error:\r\n" + "User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" + "Browser Name: Firefox\r\n" + "Browser Version: 2.0.0.14\r\n" + "OS Name: Windows 2003/XP 64-bit\r\n" + "OS Version: 5.1\r\n" + "'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)";
        LogEntryObject entry = new LogEntryObject();
        entry.setCategory("ReportErrorForm");
        entry.setMessage(MESSAGE);
        entry.setDateTime(TimestampHelper.getNextMonday());
        entry.setLevel("ERROR");
        JSLogEntryObject jsEntry = new JSLogEntryObject(entry);
        assertEquals("category", entry.getCategory(), jsEntry.getCategory());
        assertEquals("message", entry.getMessage(), jsEntry.getMessage());
        assertEquals("date time", entry.getDateTime(), jsEntry.getDateTime());
        assertEquals("level", entry.getLevel(), jsEntry.getLevel());
        assertEquals("browser name", "Firefox", jsEntry.getBrowserName());
        assertEquals("browser version", "2.0.0.14", jsEntry.getBrowserVersion());
        assertEquals("user agent", "Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14", jsEntry.getUserAgent());
        assertEquals("os name", "Windows 2003/XP 64-bit", jsEntry.getOsName());
        assertEquals("os version", "5.1", jsEntry.getOsVersion());
        assertEquals("error", "'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)", jsEntry.getError());
        // This is the only non-crash case that asserts isCrash, fixing that a header without the
        // crash wording yields false.
        assertEquals("isCrash", false, jsEntry.isCrash());
    }

    /**
     * In this single-line crash report the text follows "crash reported:" on the same line instead
     * of after a CRLF. Every browser and OS field stays null, the error is the text after the
     * colon and space, unchanged and including the JSESSIONID pair, and isCrash is false.
     */
    public void testOldCrashMessage() throws Exception {
        // Test the actual usages
        final String MESSAGE = "Quest client crash reported: 'questActive=top10LoadResultListener; JSESSIONID=2DA1BB47B0B4528778AF9A381466D106; siteIDCookie=115";
        LogEntryObject entry = new LogEntryObject();
        entry.setCategory("ReportErrorForm");
        entry.setMessage(MESSAGE);
        entry.setDateTime(TimestampHelper.getNextMonday());
        entry.setLevel("ERROR");
        JSLogEntryObject jsEntry = new JSLogEntryObject(entry);
        assertEquals("category", entry.getCategory(), jsEntry.getCategory());
        assertEquals("message", entry.getMessage(), jsEntry.getMessage());
        assertEquals("date time", entry.getDateTime(), jsEntry.getDateTime());
        assertEquals("level", entry.getLevel(), jsEntry.getLevel());
        assertEquals("browser name", null, jsEntry.getBrowserName());
        assertEquals("browser version", null, jsEntry.getBrowserVersion());
        assertEquals("user agent", null, jsEntry.getUserAgent());
        assertEquals("os name", null, jsEntry.getOsName());
        // Unlike the multi-line crash cases, nothing is removed from this error and no semicolon
        // is appended.
        assertEquals("error", "'questActive=top10LoadResultListener; JSESSIONID=2DA1BB47B0B4528778AF9A381466D106; siteIDCookie=115", jsEntry.getError());
        assertEquals("isCrash", false, jsEntry.isCrash());
    }

    /**
     * For a multi-line crash report isCrash must be true. The error is rebuilt from the quoted
     * cookie line: the JSESSIONID pair is dropped, the trailing CRLF is removed and a semicolon
     * follows the closing quote, leaving "'questActive=textFocusListener; siteIDCookie=102';".
     */
    public void testIsCrash() {
        // Test the actual usages
        final String MESSAGE = "Quest client crash reported:\r\n" + "User Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.2; .NET CLR 1.1.4322; .NET CLR 2.0.50727)\r\n" + "Browser Name: MSIE\r\n" + "Browser Version: 7.0\r\n" + "OS Name: Windows 2003/XP 64-bit\r\n" + "OS Version: who you tellin?\r\n" + "'questActive=textFocusListener; JSESSIONID=EFB4173EC37F82FEDF9C5246BB08FBC9; siteIDCookie=102'\r\n";
        LogEntryObject entry = new LogEntryObject();
        entry.setCategory("ReportErrorForm");
        entry.setMessage(MESSAGE);
        entry.setDateTime(TimestampHelper.getNextMonday());
        entry.setLevel("ERROR");
        JSLogEntryObject jsEntry = new JSLogEntryObject(entry);
        assertEquals("isCrash", true, jsEntry.isCrash());
        assertEquals("crashMessage", "'questActive=textFocusListener; siteIDCookie=102';", jsEntry.getError());
    }

    /**
     * This is the same crash report without the OS Version line, checking that crash detection and
     * error trimming do not depend on that line being present.
     */
    public void testIsCrash_NoOSVersion() {
        // Test the actual usages
        final String MESSAGE = "Quest client crash reported:\r\n" + "User Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.2; .NET CLR 1.1.4322; .NET CLR 2.0.50727)\r\n" + "Browser Name: MSIE\r\n" + "Browser Version: 7.0\r\n" + "OS Name: Windows 2003/XP 64-bit\r\n" + "'questActive=textFocusListener; JSESSIONID=EFB4173EC37F82FEDF9C5246BB08FBC9; siteIDCookie=102'\r\n";
        LogEntryObject entry = new LogEntryObject();
        entry.setCategory("ReportErrorForm");
        entry.setMessage(MESSAGE);
        entry.setDateTime(TimestampHelper.getNextMonday());
        entry.setLevel("ERROR");
        JSLogEntryObject jsEntry = new JSLogEntryObject(entry);
        assertEquals("isCrash", true, jsEntry.isCrash());
        assertEquals("crashMessage", "'questActive=textFocusListener; siteIDCookie=102';", jsEntry.getError());
    }

    /**
     * Runs this test case from the command line.
     * @param pArgs currently ignored
     */
    public static void main(String[] pArgs) {
        // Configuration through DestinyConfigurator is done before the class name is handed to
        // DestinyTestRunner as its only argument.
        DestinyConfigurator.configure();

        String[] testCaseName = { JSLogEntryObjectTest.class.getName()    };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method is called by the JUnit framework.
     * @return an instance of this test, or a subset of this suite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite holds no tests, so this condition always holds and the
        // returned suite always comes from getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(JSLogEntryObjectTest.class);
        }
        return newSuite;
    }
}
