/*
 * Collects JUnit outcomes for a remote test run in synchronized maps keyed by the
 * "className.methodName" string from getName, plus a set of started names and one XpToolInfo
 * record per finished test. addError and addFailure walk down through TestSetup and TestSuite
 * wrappers to leaf tests, and also keep the latest throwable in instance fields. endTest reads
 * those fields and the shared XPTool log buffer to build the test's record, then clears them so
 * the next test starts empty. addTimings is meant to run after the tests, once records exist, to
 * attach each DestinyTestCase's timings.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.TestTimings;
import com.lanvalix.fsc.test.xptool.DBConnection;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.extensions.TestSetup;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Extends junit.framework.TestResult to record failures, errors and XPTool information keyed by the
 * fully qualified test name.
 */
@SuppressWarnings({"rawtypes","serial"})
public class RemoteTestResult extends TestResult implements Serializable {
    private static final Logger logger = Logger.getLogger(RemoteTestResult.class);

    // Keyed by getName; a test is present here only if addFailure reached it as a leaf, and
    // failureCount is this map's size.
    private Map<String, Throwable> failures = null;
    // Holds RemoteException wrappers whose message is the original stack trace text, not the
    // original throwables.
    private Map<String, Throwable> errors = null;
    private Set<String> tests = null;
    // Counts calls to run(TestCase); runCount() returns this rather than the superclass counter.
    private int runCount = 0;
    private boolean logProgress;
    
    private RemoteTestInfo testInfo=null;
    // Buffer shared with the caller that fills it with log text; endTest locks on it, copies it
    // into the record and empties it.
    private StringBuffer XPToolLogBuilder=null;
    private String XPToolFailingFormName=null;    
    
    // Last throwable passed to addError since the previous endTest; endTest reads and resets it.
    private Throwable XPToolThrowable=null;
    private AssertionFailedError XPToolAssertionFailedError=null;
    // Replaced in the constructor by CONSORTIUM or DISTRICT from the consortiumMode flag, and
    // copied into every XpToolInfo.
    private DestinyTestProperties.TestConfiguration testConfiguration = DestinyTestProperties.TestConfiguration.DISTRICT;

    // Per-test record built by endTest; timings is null until addTimings fills it in.
    public class XpToolInfo implements Serializable {
        
        public RemoteTestInfo testInfo;
        public int testNum = 0;        
        public DestinyTestProperties.TestConfiguration testConfiguration = DestinyTestProperties.TestConfiguration.DISTRICT;
        public String testName;
        public String testClass;
        public String testExtraText;
        public String acceptanceLogMessages;
        public String serverLogException;
        public String failingFormName;
        public TestTimings timings;
        
        public XpToolInfo(RemoteTestInfo testInfo, DestinyTestProperties.TestConfiguration testConfiguration, int testNum, String testName, String testClassName, String testExtraText, String acceptanceLogMessages, String serverLogException, String failingFormName, TestTimings timings) {
            this.testInfo = testInfo;
            this.testNum = testNum;
            this.testConfiguration = testConfiguration;
            this.testName = testName;
            this.testClass = testClassName;
            this.testExtraText = testExtraText;
            this.acceptanceLogMessages = acceptanceLogMessages;
            this.serverLogException = serverLogException;
            this.failingFormName = failingFormName;
            this.timings = timings;
        }
        
        public String getTestConfigurationAsText() {
            return this.testConfiguration.toString(); 
        }

        /**
         * True when endTest wrote no acceptance text, meaning no failure or throwable was pending
         * when the test ended.
         */
        public boolean wasSucessful() {
            return StringHelper.isEmpty(acceptanceLogMessages);
        }

    };
    
    protected Map<String, XpToolInfo> xpToolInfo;

    // Takes the consortium flag from the SlaveMachineInfo stored on the slave, so
    // updateSlaveMachineInfo must have attached one first.
    public RemoteTestResult(boolean logProgress, StringBuffer XPToolLogBuilder, RemoteTestInfo testInfo, Slave slave) {
       this(logProgress, XPToolLogBuilder, testInfo,SlaveMachineInfo.getSlaveMachineInfo(slave).isConsortium());
    }
    
    public RemoteTestResult(boolean logProgress, StringBuffer XPToolLogBuilder, RemoteTestInfo testInfo, boolean consortiumMode) {
        super();
        this.failures = Collections.synchronizedMap(new HashMap<String, Throwable>());
        this.errors = Collections.synchronizedMap(new HashMap<String, Throwable>());
        this.tests  = new HashSet<String>();
        this.logProgress = logProgress;
        this.XPToolLogBuilder=XPToolLogBuilder;
        this.testInfo=testInfo;
        if (consortiumMode) {
            testConfiguration =DestinyTestProperties.TestConfiguration.CONSORTIUM;
        } else {
            testConfiguration = DestinyTestProperties.TestConfiguration.DISTRICT;
        }
        this.xpToolInfo =Collections.synchronizedMap(new HashMap<String, XpToolInfo>());
    }
    
    /**
     * Copies the timings of each contained DestinyTestCase into its XPTool info.
     */
    public synchronized void addTimings(Test test) {
        // Recurses through wrappers to each DestinyTestCase; a test without a record, because
        // endTest has not run for it, is skipped.
        if (test instanceof TestSetup) {
            addTimings(((TestSetup) test).getTest());
        } else if (test instanceof TestSuite) {
            @SuppressWarnings("unchecked")
            Enumeration<Test> tests = ((TestSuite) test).tests();
            while (tests.hasMoreElements()) {
                addTimings(tests.nextElement());
            }
        } else if (test instanceof DestinyTestCase) {
            RemoteTestResult.XpToolInfo info = xpToolInfo.get(RemoteTestResult.getName(test));
            if (info != null) {
                info.timings = ((DestinyTestCase) test).getTimings();
            }
        }

    }


    
    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestResult#addError(junit.framework.Test, java.lang.Throwable)
     */
    public synchronized void addError(Test test, Throwable t) {
        if (test instanceof TestSetup) {
            // The wrapped test is first unwrapped by DestinyTestRunner.getTestFromSuiteWrappers,
            // then handled by this same method.
            addError(DestinyTestRunner.getTestFromSuiteWrappers(((TestSetup) test).getTest()),t);
        } else if (test instanceof TestSuite) {
            // The same throwable is recorded for every child, so one suite-level error adds one
            // entry per contained test.
            @SuppressWarnings("unchecked") Enumeration<Test> en = ((TestSuite) test).tests();
            while (en.hasMoreElements()) {
                addError(en.nextElement(), t);
            }
        } else {
            String name = getName(test);
            if (logProgress) logger.error("Error: " + name, t);
            // Converting to text keeps the full trace in the stored value as a string.
            Throwable wrapper = new RemoteException(JDCUtils.stackTraceToString(t));
            errors.put(getName(test), wrapper);
        }
        // Set at every recursion level, so after any call this holds the throwable last reported.
        XPToolThrowable=t;
    }

    /**
     * @param name
     * @return null if it passed
     */
    public Throwable getError(String name) {
        return errors.get(name);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestResult#addFailure(junit.framework.Test, junit.framework.AssertionFailedError)
     */
    public synchronized void addFailure(Test test, AssertionFailedError t) {
        if (test instanceof TestSetup) {
            // Same unwrapping as addError, but failures are stored as the original
            // AssertionFailedError without wrapping.
            addFailure(DestinyTestRunner.getTestFromSuiteWrappers(((TestSetup) test).getTest()), t);
        } else if (test instanceof TestSuite) {
            @SuppressWarnings("unchecked") Enumeration<Test> en = ((TestSuite) test).tests();
            while (en.hasMoreElements()) {
                addFailure(en.nextElement(), t);
            }
        } else {
            if (logProgress) {
                String name = getName(test);
                logger.error("Failure: " + name, t);
            }
            failures.put(getName(test), t);
        }
        XPToolAssertionFailedError=t;
    }

    /**
     * @param name
     * @return null if it passed
     */
    public Throwable getFailure(String name) {
        return failures.get(name);
    }

    /**
     * @param name
     * @return null if no XPTool info was recorded for the test
     */
    public XpToolInfo getXpToolInfo(String name) {
        return xpToolInfo.get(name);
    }

    /**
     * Returns the number of errors that have occurred
     */
    public synchronized int errorCount() {
        return errors.size();
    }

    @SuppressWarnings("unchecked")
    public synchronized Enumeration errors() {
        // Results live in the name-keyed maps; callers use getAllFailedTestNames with getError or
        // getFailure instead.
        throw new UnsupportedOperationException("not expected to be in use");
    }

    /**
     * Returns the number of failures that have occurred
     */
    public synchronized int failureCount() {
        return failures.size();
    }

    @SuppressWarnings("unchecked")
    public synchronized Enumeration failures() {
        throw new UnsupportedOperationException("not expected to be in use");
    }

    /**
     * @return the tests that were run
     */
    public Set<String> tests() {
        return tests;
    }

    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestResult#endTest(junit.framework.Test)
     */
    public void endTest(Test test) {
        if (logProgress) logger.info("Finished test " + getName(test));
        // Waits 100 ms before taking the buffer lock.
        JDCUtils.sleep(100); // Yields a bit for other threads
        // Locking the shared buffer keeps it from changing while it is copied into the record and
        // then cleared.
        synchronized(XPToolLogBuilder) {
	        	try {
	        		String testFullName=getName(test);
	        		// For "com.x.FooTest.test012_login" this yields class "com.x.FooTest" and name
	        		// "test012_login"; a name with no dot, or a null name, throws and lands in the
	        		// outer catch.
	        		int lastDot=testFullName.lastIndexOf('.');
	            	String testClassName=testFullName.substring(0, lastDot);
	            	String testName=testFullName.substring(lastDot+1);
	            	

	            	// Captured here and cleared below, so the value belongs only to the test now
	            	// ending.
	            	XPToolFailingFormName = DestinyTestCase.failingFormName.get();
	            	String testExtraText="";

	        		int testNum=0;
	        		try {                	
                        if (!DBConnection.isUnit(testClassName)) {
	            		// Reads from index 4 up to the first underscore: "test012_login" gives
	            		// "012", so 12; with no underscore the substring throws and testNum stays
	            		// 0.
	            		testNum= Integer.parseInt(testName.substring(4,testName.indexOf('_')));
                        }
	        		}
	        		catch (Exception ex) {
	        			logger.error("could not parse test number from "+testFullName,ex);
	        		} 
	            	
	                StringBuffer acceptanceLogMessages=new StringBuffer();
	                
	            	// wasSuccessful uses the cumulative counts, so after any earlier failure the
	            	// check passes and only the pending per-test throwables decide what is
	            	// appended.
	            	if (!wasSuccessful()) {
	                	if (XPToolAssertionFailedError!=null) {
		                   	acceptanceLogMessages.append("AssertionFailedError: RunID="+testInfo.getRunID() +"\n");
		                   	acceptanceLogMessages.append(JDCUtils.stackTraceToString(XPToolAssertionFailedError));
	                	}
	                	if (XPToolThrowable!=null) {
		                   	acceptanceLogMessages.append("Exception: RunID="+testInfo.getRunID()+"\n");
		                   	acceptanceLogMessages.append(JDCUtils.stackTraceToString(XPToolThrowable));
	                	}
	                }
	            	
	            	
                    // Replaces any earlier record under the same name; timings is passed as null
                    // and filled later by addTimings.
                    xpToolInfo.put(getName(test),
            			new XpToolInfo(testInfo, 
		            			testConfiguration,
		                        testNum, 
		                        testName,
		                        testClassName,
		                        testExtraText,
		                        acceptanceLogMessages.toString(),
		                        XPToolLogBuilder.toString(),
		                        XPToolFailingFormName,
		                        null
                        )
                    );
	        	
	        	}
	        	catch (Exception ex) {
	        		logger.error("Failed to send info to XPTool",ex);
	        	}
	        		
	        	// Runs after the try, so the buffer and pending state are reset even when building
	        	// the record failed.
	        	XPToolLogBuilder.setLength(0);
	        	XPToolThrowable=null;
	        	XPToolAssertionFailedError=null;
	        	XPToolFailingFormName=null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestResult#startTest(junit.framework.Test)
     */
    public void startTest(Test test) {
        // The superclass is not called here, so the started-test set and runCount come from this
        // class.
        String name = getName(test);
        if (logProgress) logger.info("Starting test " + name);
        tests.add(name);
    }

    /**
     * Determines if the test with the given name has run yet.
     * 
     * @param name
     *            The name of the test to query about
     * @return true if the test has run
     */
    public boolean hasRun(String name) {
        return tests.contains(name);
    }

    /*
     * (non-Javadoc)
     * 
     * @see junit.framework.TestResult#run(junit.framework.TestCase)
     */
    protected void run(final TestCase test) {
        // Increments before super.run, which in JUnit calls startTest, runs the test and then
        // calls endTest.
        runCount++;
        super.run(test);
    }

    /**
     * Returns the number of test cases run
     */
    public synchronized int runCount() {
        return runCount;
    }

    /**
     * If the test was not successful, this gets the list of failedTests for both failures and errors.
     * 
     * @return list of failed tests. Note that one can query the failure or error given the test name
     */
    public List<String> getAllFailedTestNames() {
        // A test that has both a failure and an error appears twice in the list.
        List<String> result = new ArrayList<String>(failures.keySet());
        result.addAll(errors.keySet());
        return result;
    }

    /**
     * Creates a name for the test using the fullyQualifedClassName.testMethod
     * 
     * @param test
     *            Must be a valid JUnit test
     * @return the name of the test
     */
    static public String getName(Test test) {
        String name = null;
        try {
            String className = test.getClass().getName();
            // A Test that is not a TestCase causes a ClassCastException, which is logged, and null
            // is returned.
            name = className + "." + ((TestCase) test).getName();
        } catch (Exception ex) {
            logger
                    .error("Failed to get unique test name from test "
                            + test.getClass().getName());
        }
        return name;
    }
}
