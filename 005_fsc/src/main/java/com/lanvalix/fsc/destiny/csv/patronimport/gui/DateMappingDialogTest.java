package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.jeta.forms.components.panel.FormPanel;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Builds real dialogs, so it needs a display and the datemapping.jfrm form on the classpath. Under
 * headless AWT the constructor throws HeadlessException.
 */
public class DateMappingDialogTest extends TestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    public DateMappingDialogTest(String sTestName) {
        super(sTestName);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Description: This tests method getDestinyFormattedDate
     * Test Case: This tests successfully getting a formatted date.
     * Input: String dateString, String format 
     * Expected Output: String[](); 
     **/
    public void testGetDestinyFormattedDate() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        // Column 0 always echoes the pattern, even when parsing fails.
        assertEquals("yyyyMMdd", dlg.getDestinyFormattedDate("20070102", "yyyyMMdd")[0]);
        assertEquals("01/02/2007", dlg.getDestinyFormattedDate("20070102", "yyyyMMdd")[1]);
        // Month names parse against the default locale, so this expects an English one.
        assertEquals("01/02/1974", dlg.getDestinyFormattedDate("January 2, 1974", "MMMM d, yyyy")[1]);
        // A pattern SimpleDateFormat rejects gives null in column 1 instead of an exception.
        assertEquals("Howk", dlg.getDestinyFormattedDate("20070102", "Howk")[0]);
        assertNull(dlg.getDestinyFormattedDate("20070102", "Howk")[1]);
    }

    /**
     * Description: This tests method getDestinyFormattedDateTable
     * Test Case: This tests successfully getting a table with formatted date for Testing the YMD_Together format pattern index.
     * Input: patternIndex 
     * Expected Output: String[][](); 
     **/
    public void testGetDestinyFormattedDateTableYMD_Together() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        String[][] results = dlg.getDestinyFormattedDateTable("20071112", DateMappingDialog.PATTERN_YMD);
        // Order and repeats follow PATTERN_YMD_ARRAY exactly. The first two rows show lenient
        // rollover: yy=20, MM=07 and day 1112 become 07/17/2023. Two-digit years resolve relative
        // to the run date, so those rows can change over time.
        String[][] expected = {{"yyMMd", "07/17/2023"}, {"yyMMdd", "07/17/2023"}, {"yyyyMMd", "11/12/2007"}, {"yyyyMMdd", "11/12/2007"}, {"yy-M-d", null}, {"yy-M-dd", null}, {"yy-MM-d", null}, {"yy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yy/M/d", null}, {"yy/M/dd", null}, {"yy/MM/d", null}, {"yy/MM/dd", null}, {"yyyy/M/d", null}, {"yyyy/M/dd", null}, {"yyyy/MM/d", null}, {"yyyy/MM/dd", null}, {"yy M d", null}, {"yy M dd", null}, {"yy MM d", null}, {"yy MM dd", null}, {"yyyy MM d", null}, {"yyyy MM dd", null}};
        // Loops over expected only, so any extra rows in results go unchecked.
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
            }
        }
    }

    /**
     * Description: This tests method getDestinyFormattedDateTable
     * Test Case: This tests successfully getting a table with formatted date for Testing the YMD_Dashes format pattern index.
     * Input: patternIndex 
     * Expected Output: String[][](); 
     **/

    public void testGetDestinyFormattedDateTableYMD_Dashes() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        String[][] results = dlg.getDestinyFormattedDateTable("2007-11-12", DateMappingDialog.PATTERN_YMD);
        // Compact patterns still yield dates from a dashed sample, such as 11/01/2006 for
        // "yyyyMMd". A non-null preview does not mean the pattern fits.
        String[][] expected = {{"yyMMd", "06/19/2020"}, {"yyMMdd", "06/19/2020"}, {"yyyyMMd", "11/01/2006"}, {"yyyyMMdd", "11/01/2006"}, {"yy-M-d", "11/12/2007"}, {"yy-M-dd", "11/12/2007"}, {"yy-MM-d", "11/12/2007"}, {"yy-MM-dd", "11/12/2007"}, {"yyyy-M-d", "11/12/2007"}, {"yyyy-MM-dd", "11/12/2007"}, {"yyyy-M-d", "11/12/2007"}, {"yyyy-MM-dd", "11/12/2007"}, {"yy/M/d", null}, {"yy/M/dd", null}, {"yy/MM/d", null}, {"yy/MM/dd", null}, {"yyyy/M/d", null}, {"yyyy/M/dd", null}, {"yyyy/MM/d", null}, {"yyyy/MM/dd", null}, {"yy M d", null}, {"yy M dd", null}, {"yy MM d", null}, {"yy MM dd", null}, {"yyyy MM d", null}, {"yyyy MM dd", null}};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
            }
        }
    }

    /**
     * Description: This tests method getDestinyFormattedDateTable
     * Test Case: This tests successfully getting a table with formatted date for YMD_Slashes.
     * Input: YMD_Slashes 
     * Expected Output: String[][](); 
     **/
    public void testGetDestinyFormattedDateTableYMD_Slashes() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        String[][] results = dlg.getDestinyFormattedDateTable("2007/11/12", DateMappingDialog.PATTERN_YMD);
        // A slashed sample matches only the slash patterns; every other row is null.
        String[][] expected = {{"yyMMd", null}, {"yyMMdd", null}, {"yyyyMMd", null}, {"yyyyMMdd", null}, {"yy-M-d", null}, {"yy-M-dd", null}, {"yy-MM-d", null}, {"yy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yy/M/d", "11/12/2007"}, {"yy/M/dd", "11/12/2007"}, {"yy/MM/d", "11/12/2007"}, {"yy/MM/dd", "11/12/2007"}, {"yyyy/M/d", "11/12/2007"}, {"yyyy/M/dd", "11/12/2007"}, {"yyyy/MM/d", "11/12/2007"}, {"yyyy/MM/dd", "11/12/2007"}, {"yy M d", null}, {"yy M dd", null}, {"yy MM d", null}, {"yy MM dd", null}, {"yyyy MM d", null}, {"yyyy MM dd", null}};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
            }
        }
    }

    /**
     * Description: This tests method getDestinyFormattedDateTable
     * Test Case: This tests successfully getting a table with formatted date for YMD_Spaces.
     * Input: YMD_Spaces 
     * Expected Output: String[][](); 
     **/
    public void testGetDestinyFormattedDateTableYMD_Spaces() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        String[][] results = dlg.getDestinyFormattedDateTable("2007 11 12", DateMappingDialog.PATTERN_YMD);
        // Compact patterns still return dates from the spaced sample, such as 01/01/2007 for
        // "yyyyMMd", alongside the correct space patterns.
        String[][] expected = {{"yyMMd", "07/11/2020"}, {"yyMMdd", "07/11/2020"}, {"yyyyMMd", "01/01/2007"}, {"yyyyMMdd", "01/01/2007"}, {"yy-M-d", null}, {"yy-M-dd", null}, {"yy-MM-d", null}, {"yy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yyyy-M-d", null}, {"yyyy-MM-dd", null}, {"yy/M/d", null}, {"yy/M/dd", null}, {"yy/MM/d", null}, {"yy/MM/dd", null}, {"yyyy/M/d", null}, {"yyyy/M/dd", null}, {"yyyy/MM/d", null}, {"yyyy/MM/dd", null}, {"yy M d", "11/12/2007"}, {"yy M dd", "11/12/2007"}, {"yy MM d", "11/12/2007"}, {"yy MM dd", "11/12/2007"}, {"yyyy MM d", "11/12/2007"}, {"yyyy MM dd", "11/12/2007"}};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
            }
        }
    }

    /**
     * Description: This tests method getDestinyFormattedDateTable
     * Test Case: This tests successfully getting a table with formatted date for Testing the MDY format pattern index.
     * Input: patternIndex 
     * Expected Output: String[][](); 
     **/
    public void testGetDestinyFormattedDateTableMDY() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        String[][] results = dlg.getDestinyFormattedDateTable("11122007", DateMappingDialog.PATTERN_MDY);
        // "MMddyy" reads all four year digits and takes 2007 literally, because only exactly two
        // digits get century handling. That is why it matches like "MMddyyyy".
        String[][] expected = {{"MMddyy", "11/12/2007"}, {"MMddyyyy", "11/12/2007"}, {"M-d-yy", null}, {"M-dd-yy", null}, {"MM-d-yy", null}, {"MM-dd-yy", null}, {"M-d-yyyy", null}, {"M-dd-yyyy", null}, {"MM-d-yyyy", null}, {"MM-dd-yyyy", null}, {"M/d/yy", null}, {"M/dd/yy", null}, {"MM/d/yy", null}, {"MM/dd/yy", null}, {"M/d/yyyy", null}, {"M/dd/yyyy", null}, {"MM/d/yyyy", null}, {"MM/dd/yyyy", null}, {"M d yy", null}, {"M dd yy", null}, {"MM d yy", null}, {"MM dd yy", null}, {"M d yyyy", null}, {"M dd yyyy", null}, {"MM d yyyy", null}, {"MM dd yyyy", null}, {"MMMM d, yyyy", null}, {"MMMM dd, yyyy", null}, {"MMMM d, yy", null}, {"MMMM dd, yy", null}, {"MMM d, yyyy", null}, {"MMM dd, yyyy", null}, {"MMM d, yy", null}, {"MMM dd, yy", null}};
        for (int i = 0; i < expected.length; i++) {
            for (int j = 0; j < expected[i].length; j++) {
                assertEquals("Row: " + i + ", Col: " + j, expected[i][j], results[i][j]);
            }
        }
    }

    public void testOkAfterSampleEditKeepsFormat() throws Exception {
        DateMappingDialog dlg = new DateMappingDialog(null);
        FormPanel form = (FormPanel) dlg.getContentPane().getComponent(0);
        dlg.setDateFormatString("MM/dd/yyyy");
        form.getTable("datePreviewTable").setRowSelectionInterval(3, 3);
        // The edit rebuilds the rows and drops the selection, so OK keeps the format set before.
        dlg.setSampleDateString("20071112");
        form.getButton("btnOk").doClick();
        assertEquals("MM/dd/yyyy", dlg.getDateFormatString());
    }

    /**
     * Test-suite builder method.
     * 
     * @return the created Test Suite object
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite has no tests, so this is always true and the whole class runs whatever
        // test_type holds.
        if (testType != null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(DateMappingDialogTest.class);
        }
        return newSuite;
    }

    public static void main(String args[]) {
        // Runs this class through the text runner when started directly.
        String[] s = { "-noloading", DateMappingDialogTest.class.getName() };
        TestRunner.main(s);
    }

}
