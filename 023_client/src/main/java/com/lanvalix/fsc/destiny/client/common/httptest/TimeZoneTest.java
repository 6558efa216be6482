/*
 * Checks that the web page footer shows the right time zone abbreviation, both by parsing fixed
 * footer HTML and by loading pages concurrently for several members set to different zones.
 * testTimeZoneMultiThreadedNess creates the members through the static BaseTestSetup assigned in
 * suite(), starts one TimeZoneThread per member, joins them all, and then reads each thread's
 * exception and found zone. Each thread loads the page up to ten times with random pauses and
 * stops at the first footer whose zone lacks the expected abbreviation. suite() must run before
 * any test, because setup is only assigned there.
 */
package com.lanvalix.fsc.destiny.client.common.httptest;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.StringTokenizer;
import java.util.TimeZone;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TimeZoneTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
    
    
    private static Logger logger = Logger.getLogger(TimeZoneTest.class);
    
    public TimeZoneTest(String name) 
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception 
    {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testGrabTimeZone() throws Exception
    {
        String TEST1 =
            "<tr>\r\n    " +
            "<td colSpan=\"3\" background=\"/images/en/template/lowerbar.gif\" " +
                "align=\"center\" height=\"18\">\r\n    " +
            "<span class=\"PageFooter\">&copy;2002-2010</span>\r\n    \r\n        " +
            "<!-- onclick req for safari 2.0 -->\r\n\r\n        " + 
            "<a href=\"/backoffice/servlet/presentaboutform.do\" target=\"_aboutBox\" " +
            "onclick=\"window.open('/backoffice/servlet/presentaboutform.do', " +
            "'_aboutBox', 'status=1, toolbar=1, scrollbars=1')\">" +
            "<span class=\"PageFooter\">Sample Vendor Inc</span></a>\r\n    \r\n      " +
            "&nbsp;&nbsp;<span class=\"PageFooter\">5/4/2009 5:57 PM CEST</span>\r\n    " +
            "</td>\r\n    " +
            "<!-- end footer -->\r\n  </tr>\r\n";

        // grabTimeZone takes the text after the last "PageFooter" span up to the next "<", which
        // is "5/4/2009 5:57 PM CEST", and returns its fourth token, "CEST".
        assertEquals("bad TEST1", "CEST", TimeZoneThread.grabTimeZone(TEST1));
        
        String TEST2 =     
            "<tr>\r\n    " +
            "<td colSpan=\"3\" background=\"/images/en/template/lowerbar.gif\" " +
                "align=\"center\" height=\"18\">\r\n    " +
            "<span class=\"PageFooter\">&copy;2002-2010</span>\r\n    \r\n        " +
            "<!-- onclick req for safari 2.0 -->\r\n\r\n        " +
            "<a href=\"/backoffice/servlet/presentaboutform.do\" target=\"_aboutBox\" "+
            "onclick=\"window.open('/backoffice/servlet/presentaboutform.do', " +
            "'_aboutBox', 'status=1, toolbar=1, scrollbars=1')\">" +
            "<span class=\"PageFooter\">Sample Vendor Inc</span></a>\r\n    \r\n      " +
            "&nbsp;&nbsp;<span class=\"PageFooter\">5/4/2009 5:57 PM PDT</span>\r\n    " +
            "</td>\r\n    <!-- end footer -->\r\n  </tr>\r\n";
            
        assertEquals("bad TEST2", "PDT", TimeZoneThread.grabTimeZone(TEST2));
    }
    
    public void testTimeZoneMultiThreadedNess() throws Exception
    {
        logger.setLevel(Level.DEBUG);
        Timestamp NOW = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // Each row holds a zone ID, its standard abbreviation and its daylight abbreviation.
            // US/Arizona has no daylight time, so its third entry is never chosen as the expected
            // value.
            String timeZoneData[][] = {
                {"Europe/Rome", "CET", "CEST"},
                {"US/Arizona", "MST", "The daylight savings version (MDT) should not appear" },
                {"US/Eastern", "EST", "EDT" },
                {"US/Central", "CST", "CDT"}
            };
        
            TestConsortiumMember members[] = 
                new TestConsortiumMember[timeZoneData.length];
            
            for (int i = 0; i < timeZoneData.length; i++) {
                TimeZone tx = TimeZone.getTimeZone(timeZoneData[i][0]);
                // When a zone is in daylight time at the current moment, the daylight abbreviation
                // replaces the standard one as the expected value. For example, Europe/Rome in
                // summer expects "CEST" instead of "CET".
                if (tx.useDaylightTime() && tx.inDaylightTime(NOW)) {
                    timeZoneData[i][1] = timeZoneData[i][2];
                }
                
                members[i] = TestConsortiumMember.createAsDistrictWithDefaultSite();
                members[i].setTimeZone(timeZoneData[i][0]);
            }
            // The members are added after trackAdds, so removeAdds in the finally block deletes
            // them even if a thread or an assertion fails.
            setup.add(members);
            
            TimeZoneThread zones[] = 
                new TimeZoneThread[timeZoneData.length];

            for (int i = 0; i < zones.length; i++) {
                zones[i] = 
                    new TimeZoneThread(members[i], timeZoneData[i][1]);
                zones[i].start();
            }

            // Waiting for every thread guarantees that each thread's exception and found zone are
            // final and visible before they are read.
            for (int i = 0; i < zones.length; i++) {
                zones[i].join();
            }
            
            // Assertion failures are printed into this buffer instead of being thrown, so one
            // failing thread does not hide the results of the others.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream errorStream = new PrintStream(baos);
            try {
                for (int i = 0; i < zones.length; i++) {
                    try {
                        if (zones[i].getException() != null) {
                            fail("failed: " + StringHelper.stackTraceToString(zones[i].getException()));
                        } else {
                            assertNotNull("timeZoneData["+i+"]",timeZoneData[i]);
                            assertNotNull("zones["+i+"]",zones[i]);
                            assertNotNull("zones["+i+"].getFoundTimezone()",zones[i].getFoundTimezone());
                            // Checks containment, not equality: the found text only has to include
                            // the expected abbreviation.
                            assertTrue("Looking for " + timeZoneData[i][1] + 
                                    " in " + zones[i].getFoundTimezone() +
                                    " in thread " + zones[i].getName(),
                                    zones[i].getFoundTimezone().indexOf(timeZoneData[i][1]) != -1);
                        }
                    } catch (AssertionFailedError ex) {
                        ex.printStackTrace(errorStream);
                    }
                }
            } finally {
                FileHelper.closeNoThrow(errorStream);
            }
            
            // Fails once, with every collected stack trace as the message, if any thread failed.
            assertTrue(baos.toString(), baos.size() == 0);
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Runs a single member's repeated page loads on its own thread. Its fields are written in run
     * and read by the test only after join.
     */
    private static class TimeZoneThread extends Thread {
        
        private TestConsortiumMember mem = null;
        private String timezone = null;
        private WebConversation wc = null;
        /**
         * Starts equal to the expected zone (set in the constructor) and is overwritten on each
         * page load, so after a mismatch it holds the wrong value that the test then reports.
         */
        private String foundTimezone = "";
        private String prevFoundTimezone = "";
        
        /**
         * run cannot throw checked exceptions, so any failure is stored here and rethrown as a
         * test failure by the main thread.
         */
        private Exception exception = null;
        
        Exception getException()
        {
            return exception;
        }

        public TimeZoneThread(TestConsortiumMember mem, String timezone) throws Exception
        {
            this.timezone = timezone;    
            this.prevFoundTimezone = timezone;
            this.foundTimezone = timezone;
            this.mem = mem;
        }
        
        @Override
        public void run()
        {
            log("run:start");
            // Turns off JavaScript in HttpUnit, so pages are parsed without running their scripts.
            HttpUnitOptions.setScriptingEnabled(false);
            WebResponse response = null;
            
            try {

                // The test always passes a member; the consortium branch applies only when none is
                // given.
                if (mem != null) {
                    mem.useMe();
                } else {
                    TimeZoneTest.setup.useConsortium();
                }

                log("run:sleep");
                Thread.sleep(1000);

                // Ten rounds, each with a new WebConversation so that every login starts a fresh
                // session. Random pauses from RandomHelper between 500 and 3000 ms spread the
                // requests of the threads over time.
                for (int index = 0; index < 10; index++) {
                    wc = new WebConversation();
                    log("run:loop:sleep", "index=" + index);
                    Thread.sleep(RandomHelper.getInteger(500, 3000));
                    if (mem != null) {
                        log("login:before");
                        response = HttpTestUtil.login(wc, mem.getSiteID());
                        log("login:after");
                    } else {
                        final String TOMCAT_BASE_URI = "tomcat.base.uri";
                        final String DEFAULT_TOMCAT_BASE_URI = "http://localhost";
                        String URI = System.getProperty(TOMCAT_BASE_URI);

                        log("else:prop");
                        if (URI == null) {
                            URI = DEFAULT_TOMCAT_BASE_URI;
                        }

                        URI += "/";

                        response = wc.getResponse(URI);
                        log("else:resp");
                    }                
                    log("grabtimezone:before", "timezone|"+timezone);
                    // If the page has no footer, grabTimeZone returns null and the indexOf below
                    // throws a NullPointerException. That exception is caught and stored as this
                    // thread's exception.
                    foundTimezone = grabTimeZone(response.getText());                
                    log("grabtimezone:after", "timezone|"+timezone, 
                            "=foundTimezone|"+foundTimezone);

                    
                    // On the first page whose footer lacks the expected abbreviation, the loop
                    // stops and leaves the mismatching value for the test to report.
                    if (foundTimezone.indexOf(timezone) == -1) {
                        log("grabtimezone:error");
                        // NOT a match
                        break;
                    }
                    log("grabtimezone:done");
                }
                
            } catch (InterruptedException ex) {
                exception = ex;
            }  catch (Exception ex) {
                exception = ex;
            }
            log("run:end");
        }
        
        // Trace output is switched off.
        private void log(String message, String ...strings)
        {
        }
        
        /**
         * @param html text of web page, not empty or null
         * @return string of timezone or null if not found
         */
        public static String grabTimeZone(String html) 
        {
            // Skipping 12 characters passes over "PageFooter" (10) plus the closing quote and ">"
            // of the attribute. If the text lacks a following "<" or has fewer than four tokens,
            // substring or nextToken throws instead of returning.
            int index = html.lastIndexOf("PageFooter");
            String temp = null;
            if (index != -1) {
            	temp = html.substring(index+12);
            	temp = temp.substring(0, temp.indexOf("<"));
            	StringTokenizer tok = new StringTokenizer(temp);
            	tok.nextToken();
            	tok.nextToken();
            	tok.nextToken();
            	temp = tok.nextToken();
            }

            return temp;
        }


        public String getFoundTimezone()
        {
            return foundTimezone;
        }
    }
    
    /**
     * Runs only this class through DestinyTestRunner.
     */
    public static void main(String[] args) 
    {
        String[] testCaseName = { TimeZoneTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * This method is used by the harness to dynamically get our suite of tests
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is always empty, so this branch is always taken and the test methods come
        // from getSpecificTestMethods.
        if ((testType != null) || ( (newSuite == null) || (newSuite.countTestCases() < 1) ) )
        {
            newSuite = getSpecificTestMethods(TimeZoneTest.class);
        }
        
        // Wraps the suite in a BaseTestSetup and stores it in the static field that the tests and
        // the threads use for adding, removing and session setup.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
    
    private static BaseTestSetup setup = null;
}
