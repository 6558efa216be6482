package com.lanvalix.fsc.destiny.client.common.data;

import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletRequest;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * SynchronizerTokenTest for the SynchronizerToken.java object.
 * 
 * @see com/lanvalix/fsc/destiny/client/common/data/SynchronizerToken.java
 * 
 */
public class SynchronizerTokenTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * The tests show that a session admits one request at a time on the expensive path and four at
     * a time on the bogus path.
     */
    private static final String EXPENSIVE_SERVLET_PATH = "/cataloging/servlet/handlebasicsearchform.do";
    private static final String NOT_EXPENSIVE_SERVLET_PATH = "/bogus.do";
    /**
     * On ignored paths, enter and exit both leave the request counter at 0.
     */
    private static final String IGNORE_SERVLET_PATH = "/quest/servlet/presentquestform.do";
    private static final String IGNORE_SERVLET_PATH_2 = "/dashboard/servlet/presentdashboardimageform.do";
    
    /**
     * Creates this object.
     * 
     * @param name
     */
    public SynchronizerTokenTest(final String name) {
        super(name);
    }

    
    
    /**
     * Test the entering and exiting of several consecutive, non-nested requests for 
     * "expensive" servlets.    
     *
     */
    public void testSuccessiveExpensiveCalls() {
        // Saves the current delay so the finally block can restore it; Integer.getInteger returns
        // 350 when the property is unset or not a number.
        Integer doubleClickDelay = Integer.getInteger("SynchronizerToken.EXPENSIVE_REQUEST_DOUBLE_CLICK_DELAY_MILLIS", 350);
        try {
            // the following line will requets calls to the SynchronizerToken not to refuse multiple requests quicker than 350ms
            System.setProperty("SynchronizerToken.EXPENSIVE_REQUEST_DOUBLE_CLICK_DELAY_MILLIS", "0");
            
            HttpServletRequest[] request = new HttpServletRequest[2];
            final SimpleMockHttpSession session = new SimpleMockHttpSession();
            SynchronizerToken token;
    
            // Perform successive requests for the same 
            // SynchronizerToken object
            for (int i = 0; i < 1; i++) {
                // Get and test a new request
                request[i] = new SimpleMockHttpServletRequest(session, EXPENSIVE_SERVLET_PATH);
                // All requests share one session, so getToken is expected to return the same token
                // and the counter accumulates across requests.
                token = SynchronizerToken.getToken(request[i]);
                assertTrue(token.enter(request[i]));
            }
    
            // This request should fail to enter the lock instead of blocking        
            request[1] = new SimpleMockHttpServletRequest(session, EXPENSIVE_SERVLET_PATH);
            token = SynchronizerToken.getToken(request[1]);
            // The token is already at the expensive limit, so enter must return false at once; an
            // enter that blocked would hang this test instead of failing it.
            assertTrue(!token.enter(request[1]));                
            
            // Perform an exit on each request.
            for (int i = 0; i >= 0; i--) {
                token = SynchronizerToken.getToken(request[i]);
                token.exit(request[i]);
                // After each exit the counter equals the requests still inside; here 1 - 1 = 0.
                assertEquals("Number of stacked requests", i, token.getRequestCounter());
            }
            
            // let's try to decrement one beyond 0... it shouldn't work
            token = SynchronizerToken.getToken(request[1]);
            // request[1] was refused and never counted, so its exit must not push the counter
            // below zero.
            token.exit(request[1]);
            assertEquals("Synchronizer token should not underrun", 0, token.getRequestCounter());
        } finally {
            // reset system variable 
            System.setProperty("SynchronizerToken.EXPENSIVE_REQUEST_DOUBLE_CLICK_DELAY_MILLIS", doubleClickDelay.toString());
        }
    }
 
    
    
    /**
     * Test the entering and exiting of consecutive, non-nested requests.
     */
    public void testThreeSuccessiveCalls() {
        // Check each of the consecutive, non-nested requests.
        HttpServletRequest[] request = new HttpServletRequest[5];
        final SimpleMockHttpSession session = new SimpleMockHttpSession();

        SynchronizerToken token;

        // Perform successive requests for the same 
        // SynchronizerToken object
        for (int i = 0; i < 4; i++) {
            // Get and test a new request
            request[i] = new SimpleMockHttpServletRequest(session, NOT_EXPENSIVE_SERVLET_PATH);
            token = SynchronizerToken.getToken(request[i]);
            // Four non-expensive requests on one session are all admitted, and the counter climbs
            // to 4.
            assertTrue(token.enter(request[i]));
        }

        // This request should fail to enter the lock instead of blocking        
        request[4] = new SimpleMockHttpServletRequest(session, NOT_EXPENSIVE_SERVLET_PATH);
        token = SynchronizerToken.getToken(request[4]);
        // A fifth concurrent request is over the limit and is refused without blocking.
        assertTrue(!token.enter(request[4]));                
        
        // Perform an exit on each request.
        for (int i = 3; i >= 0; i--) {
            token = SynchronizerToken.getToken(request[i]);
            token.exit(request[i]);
            // Exits run in reverse, so the counter goes 4 to 3, 2, 1, 0; after exiting request[3]
            // it is 3, which matches i.
            assertEquals("Number of stacked requests", i, token.getRequestCounter());
        }
        
        // let's try to decrement one beyond 0... it shouldn't work
        token = SynchronizerToken.getToken(request[4]);
        // request[4] never entered, so exiting it at zero leaves the counter at 0.
        token.exit(request[4]);
        assertEquals("Synchronizer token should not underrun", 0, token.getRequestCounter());
    }


    /**
     * Check the synchronization of the counter against multiple
     * simultaneous requests.    
     * 
     * @exception Exception Description of the Exception
     */
    public void testSynchronizationOfCounter() throws Exception {
        // Four threads matches the non-expensive limit, so every enter should be admitted even
        // when all threads are inside at once.
        int MAX_THREADS = 4;
        SynchronizerTest[] tests = new SynchronizerTest[MAX_THREADS];

        HttpSession session = new SimpleMockHttpSession();
        
        // Start MAX_THREADS separate threads
        for (int i = 0; i < MAX_THREADS; i++) {
            tests[i] = new SynchronizerTest(session);
            Thread thread = new Thread(tests[i]);
            thread.start();
        }

        // Sleep 5 seconds
        (Thread.currentThread()).sleep(5000);

        // Stopping all threads
        boolean failed = false;
        // stop() returns only after that runner has left its loop, so its failed flag no longer
        // changes when read.
        for (int i = 0; i < MAX_THREADS; i++) {
            tests[i].stop();
            failed |= tests[i].failed();
        }

        assertTrue("It Failed", !failed);
        // A fresh request on the same session reaches the same token; once every enter has been
        // matched by an exit, the counter must be back at 0.
        SynchronizerToken token = 
            SynchronizerToken.getToken(new SimpleMockHttpServletRequest(session, NOT_EXPENSIVE_SERVLET_PATH));
        assertEquals("After barrage on token", 0, token.getRequestCounter());
    }


    /**
     * Test the forward capability of the SynchronizerToken.  If a forward occurs
     * the enter should be called multiple times and exit just as many times.  These
     * calls should not affect the SynchronizerToken request counter.    
     * @throws Exception
     */
    public void testCounterDuringAForward() throws Exception {
        HttpServletRequest request =
            new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), NOT_EXPENSIVE_SERVLET_PATH);
        SynchronizerToken token = SynchronizerToken.getToken(request);
        // Repeated enter calls with the same request object count once, so after three calls the
        // counter is 1, not 3.
        token.enter(request);
        token.enter(request);
        token.enter(request);
                
        assertEquals("During a forward the counter should remain", 1, token.getRequestCounter());
    }


    /**
     * Test that a request with a path that is listed in the Ignore list will not affect the counter.   
     * @throws Exception
     */
    public void testPathInIgnoreDoesNotCountTowardRequestCount() throws Exception {
        HttpServletRequest request =
            new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), IGNORE_SERVLET_PATH);
        SynchronizerToken token = SynchronizerToken.getToken(request);
        // The path is on the ignore list, so neither enter nor exit moves the counter.
        token.enter(request);
        assertEquals("Path in ignore, counter should remain", 0, token.getRequestCounter());
        token.exit(request);
        assertEquals("Path in ignore, counter should remain", 0, token.getRequestCounter());
    }
    
    /**
     * Test that a request with a path that is listed in the Ignore list will not affect the counter.   
     * @throws Exception
     */
    public void testGizmoPathInIgnoreDoesNotCountTowardRequestCount() throws Exception {
        HttpServletRequest request =
            new SimpleMockHttpServletRequest(new SimpleMockHttpSession(), IGNORE_SERVLET_PATH_2);
        SynchronizerToken token = SynchronizerToken.getToken(request);
        // Same check as above, using a second ignored path.
        token.enter(request);
        assertEquals("Path in ignore, counter should remain", 0, token.getRequestCounter());
        token.exit(request);
        assertEquals("Path in ignore, counter should remain", 0, token.getRequestCounter());
    }




    /**
     * The main program for the SynchronizerTokenTest class.
     *
     * @param args The command line arguments
     */
    public static void main(final String[] args) {
        final String[] testCaseName = {SynchronizerTokenTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Standard suite() method. 
     * 
     * @return Test or TestSuite
     */
    public static Test suite() {        
        // newSuite starts empty, so countTestCases() is 0 and the branch is taken whatever
        // test_type holds.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        //Note:  use different tests based on the test type specified.
        if ((testType != null) ||
                (newSuite == null) ||
                (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(SynchronizerTokenTest.class);
        }
        return newSuite;
    }




    /**
     * SynchronizerTest.
     * 
     */
    private static final class SynchronizerTest implements Runnable {

        /**
         * done.   
         */
        private volatile boolean finished = false;

        /**
         * failed.   
         */
        private boolean failed = false;

        /**
         * stopped.   
         */
        private volatile boolean stopped = false;
        
        /**
         * All runners share this one session, so they contend for the same token.
         */
        private HttpSession session = null;
        
        /**
         * Creates this object.
         */
        public SynchronizerTest(HttpSession session) {
            super();
            this.session = session;
        }
        
        /**
         * Run.
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // Each runner reuses one request object, so every enter is paired with an exit on that
            // same request.
            HttpServletRequest request = new SimpleMockHttpServletRequest(session, NOT_EXPENSIVE_SERVLET_PATH);

            // Loops until stop() sets finished or an enter is refused.
            while ((!finished) && (!failed)) {
                // This is a race condition whereby the outcome of the
                // first request by the thread can be overwritten by a
                // subsequent request by the thread.  However this still
                // veryfies the None of the combinations of steps below
                // will fail, so it is merely suboptimal in the way it
                // checks for failure.
                //
                SynchronizerToken token = SynchronizerToken.getToken(request);
                // A refused enter marks this runner failed; the loop ends after the exit below.
                if (!token.enter(request)) {
                    this.failed = true;
                }
                // The exit runs on every pass, whether or not the enter was admitted.
                token.exit(request);
            } // while

            // Tells stop() that the loop is over and no further enter or exit will run.
            stopped = true;
        } // run


        /**
         * Stop.   
         */
        public void stop() {
            finished = true;
            // Yields until run() reports it has stopped; if run() has not begun yet, finished
            // makes it skip the loop and set stopped.
            while (!stopped) {
                Thread.currentThread().yield();    // Wait until safe to stop    
            }
        } // stop


        /**
         * Failed.   
         * 
         * @return boolean
         */
        public boolean failed() {
            return failed;
        } // failed
    } // SynchronizerTest
} // SynchronizerTokenTest
