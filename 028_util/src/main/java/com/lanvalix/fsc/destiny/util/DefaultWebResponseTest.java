package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that DefaultWebResponse builds a WebResponse from a plain HTML string, so httpunit's
 * table lookups work on it.
 */
public class DefaultWebResponseTest extends DestinyTestCase {

    public DefaultWebResponseTest(String name) {
        super(name);
    }

    /**
     * JUnit standard method that gets called before each test case. Performs
     * all of the setup steps required for those test cases.
     *
     * @throws Exception 
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down the test.
     *
     * @throws Exception 
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testDemoDefaultWebResponse() throws Exception{
        // The TR tags are never closed. Both rows are still expected to parse as separate rows of
        // two cells.
        String html =   "<HTML><head></head><body><TABLE id=\"ThisTable\">" +
                        "<TR><TD class=\"RowCol\">Row0Col0</TD>" +
                        "<TD>Row0Col1</TD>\n" +
                        "<TR><TD class=\"RowCol\">Row1Col0</TD>" +
                        "<TD>Row1Col1</TD>\n" +
                        "</TABLE></body></HTML>";
                        
        WebResponse response = new DefaultWebResponse(html);
        
        // The table is found by its id attribute.
        WebTable table = response.getTableWithID("ThisTable");
        assertNotNull(table);
        // getCellAsText takes a zero-based row, then a zero-based column.
        assertEquals("Row0Col0", table.getCellAsText(0,0));
        assertEquals("Row0Col1", table.getCellAsText(0,1));
        assertEquals("Row1Col0", table.getCellAsText(1,0));
        assertEquals("Row1Col1", table.getCellAsText(1,1));
    }

    /**
     * JUnit standard method that provides for easy invocation of the suite of
     * test cases.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { DefaultWebResponseTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * JUnit standard method that declares all of the methods in this class
     * which are "test cases" (ie. the test_ methods) to be executed.
     *
     * @return the junit suite for the DefaultWebResponseTest.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // newSuite is always empty here, so the tests come from getSpecificTestMethods. No
        // database setup is wrapped around them.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) newSuite = getSpecificTestMethods(DefaultWebResponseTest.class);

        return newSuite;
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
}
