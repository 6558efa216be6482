/*
 * Checks that JSErrorFormatter, fed log entries one at a time through readEntry, builds a grouped
 * text report of browser errors that getOutput returns. The single test builds four messages,
 * three JavaScript error reports and one crash report, gives each the category "ReportErrorForm",
 * and compares the whole output with an expected string joined by CRLF breaks. main sets up
 * logging and runs the class through DestinyTestRunner, while suite decides which test methods
 * run.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class JSErrorFormatterTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Line break used to build the expected report, matching the "\r\n" breaks inside the input
	 * messages.
	 */
	public static final String CRLF = "\r\n";
	
    public JSErrorFormatterTest(String testName) {
        super(testName);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }


    /**
     * Test what happens when a front to back message is received
     * @throws Exception
     */
    public void testFrontToBack() throws Exception {

	    // The second and third messages are identical, so they should merge into one row with
	    // count 2. Their User Agent still names Firefox, which shows the group header comes from
	    // the Browser Name and Browser Version lines rather than the agent string. The fourth
	    // message is a crash report that ends with a cookie-like list.
	    final String[] MESSAGE = {
	    	"Quest javascript client error:\r\n" +
	    	"User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" +
	    	"Browser Name: Firefox\r\n" +
	    	"Browser Version: 2.0.0.14\r\n" +
	    	"OS Name: Windows 2003/XP 64-bit\r\n" +
	    	"'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | " +
	    	"lastEventId: shelfBrowsePreLoadListener)",
		    
	    	"Quest javascript client error:\r\n" +
	    	"User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" +
	    	"Browser Name: MSIE\r\n" +
	    	"Browser Version: 6.0.123\r\n" +
	    	"OS Name: Windows 2003/XP 64-bit\r\n" +
	    	"'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | " +
	    	"lastEventId: shelfBrowsePreLoadListener)",
	    	
	    	"Quest javascript client error:\r\n" +
	    	"User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" +
	    	"Browser Name: MSIE\r\n" +
	    	"Browser Version: 6.0.123\r\n" +
	    	"OS Name: Windows 2003/XP 64-bit\r\n" +
	    	"'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | " +
	    	"lastEventId: shelfBrowsePreLoadListener)",
	    	
	    	"Quest client crash reported:\r\n" +
	    	"User Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.2; .NET CLR 1.1.4322; .NET CLR 2.0.50727)\r\n" +
	    	"Browser Name: MSIE\r\n" +
	    	"Browser Version: 7.0\r\n" +
	    	"OS Name: Windows 2003/XP 64-bit\r\n" +
	    	"OS Version: Alex Brightwood is the king of all of the world of ants and people and sam corley and stuff like that going through from my standpoinT\r\n" +
	    	"'questActive=textFocusListener; JSESSIONID=EFB4173EC37F82FEDF9C5246BB08FBC9; siteIDCookie=102'\r\n"
	    };
	    
	    JSErrorFormatter formatter = new JSErrorFormatter();

	    LogEntryObject[] entries = new LogEntryObject[MESSAGE.length];
	    
	    // The formatter keeps state across readEntry calls, so getOutput is called only after
	    // every entry has been read.
	    for (int index = 0; index < entries.length; index++) {
		    entries[index] = new LogEntryObject();
		    entries[index].setCategory("ReportErrorForm");
		    entries[index].setMessage(MESSAGE[index]);

		    formatter.readEntry(entries[index]);
	    }
	    
	    String result = formatter.getOutput();

	    // Layout: a title and blank line, then for each browser a "Name Version (OS)" header, a
	    // column heading, one row per distinct error with its count right-aligned, and a total
	    // line. Groups appear in the order they were first read. The crash group's header gains "
	    // - Browser Crash" and leaves out its OS Version line. Its row keeps the questActive and
	    // siteIDCookie pairs, drops the JSESSIONID pair and ends with ';'.
	    final String EXPECTED = 
	    	"JavaScript Errors" + 
	    	CRLF + CRLF + 
	    	"Firefox 2.0.0.14 (Windows 2003/XP 64-bit)" + 
	    	CRLF + 
	    	"    COUNT   ERROR" + 
	    	CRLF + 
	    	"        1   'TypeError: $(\"bawgawegwa\") has no properties' " + 
	    	"in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)" + 
	    	CRLF +
	    	"    Total Errors: 1" +
	    	CRLF + CRLF + 
	    	"MSIE 6.0.123 (Windows 2003/XP 64-bit)" + 
	    	CRLF +
	    	"    COUNT   ERROR" +
	    	CRLF +
	    	"        2   'TypeError: $(\"bawgawegwa\") has no properties' " + 
	    	"in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)" +
	    	CRLF +
	    	"    Total Errors: 2" +
	    	CRLF + CRLF +
	    	"MSIE 7.0 (Windows 2003/XP 64-bit) - Browser Crash" +
	    	CRLF + 
	    	"    COUNT   ERROR" + 
	    	CRLF +
	    	"        1   'questActive=textFocusListener; siteIDCookie=102';" +
	    	CRLF +
	    	"    Total Errors: 1" +
	    	CRLF;
	    
	    // The comparison is exact, so spacing, column padding and line endings all have to match.
	    assertEquals(EXPECTED, result);
	}
	    
    public static void main(String[] args) {
    	// Logging is configured before the runner starts, so formatter output during a standalone
    	// run goes through the project's log setup.
    	DestinyConfigurator.configure();
    	String [] testCaseName = {JSErrorFormatterTest.class.getName()};
    	DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds a suite holding only testFrontToBack by default.
     */
    public static Test suite() {
	    String testType = System.getProperty( "test_type");
	    
	    TestSuite newSuite = new TestSuite();
	    newSuite.addTest(new JSErrorFormatterTest("testFrontToBack"));
	    
	    // If the test_type system property is set, the one-test suite is replaced by the one
	    // DestinyTestCase.getSpecificTestMethods builds for this class.
	    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
	        newSuite = DestinyTestCase.getSpecificTestMethods(JSErrorFormatterTest.class);
	    }
	    return newSuite;
    }

}
