package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.AutoUpdateFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.IPActivityFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.IPGroupFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.SiteActivityFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.SiteGroupFormatter;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Class to test the LogParser
 */
public final class LogParserTest extends DestinyTestCase {

    /**
     * Unit test indicator
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Simple constructor, calls DestinyTestCase Constructor
     *
     * @param testName test name
     */
    public LogParserTest(final String testName) {
        super(testName);
    } // LogParserTest


    /**
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }


    /*
    *
    * Test Cases start here
    */

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} MAXROWS
     *
     * @throws Exception
     */
    public void testInitializeParser_maxRows() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.maxrows", "10");
        // Every case sets parser.logfile, even when it checks some other setting.
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // Before initializeParser the limit is 9999, and parser.maxrows then replaces it with the
        // parsed value.
        assertEquals(9999, lp.getMaxRows());
        lp.initializeParser(new String[]{}, props);
        assertEquals(10, lp.getMaxRows());

    }


    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} CIRC DESK TIME BOUNDARY
     *
     * @throws Exception
     */
    public void testInitializeParser_circDeskTimeBoundary() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.circ.desk.time.boundary", "2");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // The circ desk formatter is created only by initializeParser, and here only because a
        // time boundary was given.
        assertEquals(null, lp.getCircDeskPerfFormatter());
        lp.initializeParser(new String[]{}, props);
        assertNotNull(lp.getCircDeskPerfFormatter());
    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} BREAK BY SITE ID
     *
     * @throws Exception
     */
    public void testInitializeParser_breakBySiteID() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.break.by.siteID", "true");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // There is no formatter until initialisation. The boolean flag then selects the grouping
        // formatter.
        assertEquals(null, lp.getFormatter());
        lp.initializeParser(new String[]{}, props);
        // Class names are compared, so only the exact class passes, not a subclass.
        assertEquals(SiteGroupFormatter.class.getName(), lp.getFormatter().getClass().getName());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} BREAK BY IP ADDRESS
     *
     * @throws Exception
     */
    public void testInitializeParser_breakByIP() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.break.by.ipAddress", "true");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        assertEquals(null, lp.getFormatter());
        lp.initializeParser(new String[]{}, props);
        // parser.break.by.ipAddress selects the IP grouping formatter, just as the siteID flag
        // selects the site one.
        assertEquals(IPGroupFormatter.class.getName(), lp.getFormatter().getClass().getName());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} ORGANIZE BY SITE ID
     *
     * @throws Exception
     */
    public void testInitializeParser_organizeBySiteID() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.organize.by.siteID.activity", "true");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        assertEquals(null, lp.getFormatter());
        lp.initializeParser(new String[]{}, props);
        // The organize flags select the activity formatters rather than the grouping ones.
        assertEquals(SiteActivityFormatter.class.getName(), lp.getFormatter().getClass().getName());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} ORGANIZE BY IP
     *
     * @throws Exception
     */
    public void testInitializeParser_organizeByIP() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.organize.by.ip.activity", "true");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        assertEquals(null, lp.getFormatter());
        lp.initializeParser(new String[]{}, props);
        assertEquals(IPActivityFormatter.class.getName(), lp.getFormatter().getClass().getName());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} OUTPUT FILE
     *
     * @throws Exception
     */
    public void testInitializeParser_outputFile() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.outputfile", "C:\\test.fil");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        lp.initializeParser(new String[]{}, props);
        // Without arguments, the output file is taken from the property exactly as given.
        assertEquals("C:\\test.fil", lp.getOutputFile());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} OUTPUT FILE OVERRIDE THROUGH ARGUMENTS
     *
     * @throws Exception
     */
    public void testInitializeParser_outputFile_argsOverride() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.outputfile", "C:\\test.fil");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // Arguments win over properties: args[0] is the log file and args[1] the output file, so
        // "output.fil" replaces "C:\\test.fil".
        lp.initializeParser(new String[]{"/", "output.fil"}, props);
        assertEquals("output.fil", lp.getOutputFile());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} LOG FILE
     *
     * @throws Exception
     */
    public void testInitializeParser_logFile() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.logfile", "C:\\");

        final LogParser lp = new LogParser();
        lp.initializeParser(new String[]{}, props);
        // getAbsolutePath returns "C:\\" unchanged only where that path is already absolute, as on
        // Windows. Elsewhere the working directory is prepended.
        assertEquals("C:\\", lp.getLogFile().getAbsolutePath());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} LOG FILE OVERRIDE THROUGH ARGUMENTS
     *
     * @throws Exception
     */
    public void testInitializeParser_logFile_argsOverride() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.logfile", "C:\\input.fil");

        final LogParser lp = new LogParser();
        // A null second argument is accepted, and only the log file is overridden by the
        // arguments.
        lp.initializeParser(new String[]{"C:\\", null}, props);
        assertEquals("C:\\", lp.getLogFile().getAbsolutePath());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} SHOW EXCEPTIONS
     *
     * @throws Exception
     */
    public void testInitializeParser_showExceptions() throws Exception {

        final Properties props = new Properties();
        props.setProperty("parser.show.exceptions", "true");
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // Exceptions are hidden until parser.show.exceptions is set to true.
        assertTrue(!lp.isShowException());
        lp.initializeParser(new String[]{}, props);
        assertTrue(lp.isShowException());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} TO DATE
     *
     * @throws Exception
     */
    public void testInitializeParser_toDate() throws Exception {

        final Properties props = new Properties();
        final String DATA = "2004-10-10 10:00:00";
        props.setProperty("parser.todate", DATA);
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        assertEquals(null, lp.getToDate());
        lp.initializeParser(new String[]{}, props);
        // The date comes back as the same string it was given, not reformatted.
        assertEquals(DATA, lp.getToDate());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} FROM DATE
     *
     * @throws Exception
     */
    public void testInitializeParser_fromDate() throws Exception {

        final Properties props = new Properties();
        final String DATA = "2004-10-10 10:00:00";
        props.setProperty("parser.fromdate", DATA);
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        // The from date is null until initializeParser reads parser.fromdate.
        assertEquals(null, lp.getFromDate());
        lp.initializeParser(new String[]{}, props);
        assertEquals(DATA, lp.getFromDate());

    }

    /**
     * Test method
     * {@link LogParser#initializeParser(String[], Properties)} AUTO UPDATE
     *
     * @throws Exception
     */
    public void testInitializeParser_AutoUpdate() throws Exception {

        final Properties props = new Properties();
        // String.valueOf(true) yields "true", the same text the other flags use.
        props.setProperty("parser.autoupdate", String.valueOf(true));
        props.setProperty("parser.logfile", "/");

        final LogParser lp = new LogParser();
        assertEquals(null, lp.getFormatter());
        lp.initializeParser(new String[]{}, props);
        // The autoupdate flag selects AutoUpdateFormatter as the single formatter.
        assertEquals(AutoUpdateFormatter.class.getName(), lp.getFormatter().getClass().getName());

    }

    /**
     * main method, allows test class to be invoked from the command line
     *
     * @param args command line arguments
     */
    public static void main(final String[] args) {

        // Logging is configured before the runner starts any test.
        DestinyConfigurator.configure();
        final String[] testCaseName = {LogParserTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    } // main

    /**
     * Need to add the List to an empty test suite
     *
     * @return Test to be executed
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A new TestSuite holds no tests, so getSpecificTestMethods always supplies the suite, and
        // its result must be a TestSuite for the cast.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(LogParserTest.class);
        }

        return newSuite;
    } // suite
}
