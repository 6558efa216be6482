package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.DestinyTestProperties.TestConfiguration;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.TestAllOptions;
import com.lanvalix.fsc.test.TestHelper;
import com.lanvalix.fsc.test.distributed.RemoteTestResult.XpToolInfo;
import com.lanvalix.fsc.test.xptool.DBConnection;
import com.lanvalix.fsc.test.xptool.FailingTestInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import junit.extensions.TestSetup;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is a TestSuite containing all the tests that will be run in a
 * distributed way.  The default junit TestSuite class is not sufficient for
 * the needs of this class.
 *
 */
public class DistributedTestSuite extends TestSuite {

    /** A <code>Logger</code> for this class. */
    private static final Logger logger = Logger.getLogger(DistributedTestSuite.class);

    /** <code>TestAllOptions</code> used to initialize this run */
    private TestAllOptions options = null;

    /** All of the <code>TestCase</code>s for this <code>TestSuite</code> */
    private Vector<Test> tests = null;

    /** All of the Consortium <code>TestWrapper</code>s for this <code>TestSuite</code> */
    private LinkedList<TestWrapper> consortiumTests = null;

    /** All of the District <code>TestWrapper</code>s for this <code>TestSuite</code> */
    private LinkedList<TestWrapper> districtTests = null;

    /** All of the <code>TestWrapper</code>s for this <code>TestSuite</code> */
    private Vector<TestWrapper> testWrappers = null;

    /** Consortium <code>TestCase</code>s for this suite that have failed and are waiting to be retried */
    private LinkedList<TestWrapper> retryConsortiumTests = null;

    /** District <code>TestCase</code>s for this suite that have failed and are waiting to be retried */
    private LinkedList<TestWrapper> retryDistrictTests = null;

    /** The <code>TestCase</code>s to run for this suite. */
    private Map<String, Test> testsByName = null;

    /** Used to resolve duplicate test names. */
    private Map<String, Test> completedTests = null;

    /** The <code>TestResult</code> for this run. */
    private TestResult result = new TestResult();

    /** Number of times to retry a failed test */
    private int retryCount = 0;

    /** Selects a slave to run a <code>TestSuite</code> on.  Manages all of the slaves for a test run. */
    private SlaveSelector selector = null;

    /** <code>Thread</code>s that are executing tests on slaves. */
    private Set<SlaveThread> threads = null;
    
    /** <code>ZipThread</code>s */
    private Set<ZipThread> zipThreads = null;

    /** Expected number of tests to be run */
    private int numTestsExp = 0;

    /** Number of tests run */
    private int numTestsRun = 0;

    /** Number of tests failed */
    private int numTestsFailed = 0;

    /** Number of tests with errors */
    private int numTestsWithErrors = 0;

    /** Unique id for this test run in the XP tool. */
    private long runID = 0;

    /** TestConfiguration for this test run such as Consortium, District or ALL */
    private TestConfiguration testConfiguration = TestConfiguration.ALL;

    /** Whether tests should be run on a local deployment */
    protected boolean useLocalDeploy;
    
    /** Is the DistributiveTestSuite scheduling the consortium retry tests? */
    private boolean buildingConsortiumRetryList;

    /** Is the DistributiveTestSuite scheduling the district retry tests? */
    private boolean buildingDistrictRetryList;

    /** Have individual recovery retry tests been created? */
    private boolean individualRetriesBuilt; 
    
    /** The location for the FSC_DESTINY home directory */
    private final String fscDestinyHome = System.getenv().get("FSC_DESTINY_HOME");

    /** The directory of FSC library jars */
    private final String FSC_CLIENT_LIB_DIR = fscDestinyHome + "\\fsc\\client\\lib\\internalOnly\\";

    /** The dist directory */
    private final String DESTINY_DIST_DIR = System.getenv().get("PROJECTS_HOME") + "/" + System.getenv().get("DESTINY_DIR") + "/app/src/dist/";


    /**
     * Creates a new <code>TestSuite</code>.
     */
    public DistributedTestSuite(TestAllOptions options) {
        super();
        this.options = options;
        DBConnection.setOptions(this.options);
        tests = new Vector<Test>();
        testWrappers = new Vector<TestWrapper>();
        // These maps and sets are touched by slave and zip threads. Iterating them still requires
        // holding their own lock, as done for testsByName and threads below.
        testsByName = Collections.synchronizedMap(new HashMap<String, Test>());
        completedTests = Collections.synchronizedMap(new HashMap<String, Test>());
        threads = Collections.synchronizedSet(new HashSet<SlaveThread>());
        zipThreads = Collections.synchronizedSet(new HashSet<ZipThread>());
        consortiumTests = new LinkedList<TestWrapper>();
        districtTests = new LinkedList<TestWrapper>();
        retryConsortiumTests = new LinkedList<TestWrapper>();
        retryDistrictTests = new LinkedList<TestWrapper>();
        // Each wrapper starts with this many tries. With the default of 2, a failing suite runs at
        // most three times: once plus two retries.
        retryCount = DestinyTestProperties.getIntProperty("TEST_FAILURE_RETRY_COUNT", DestinyTestProperties.TEST_FAILURE_RETRY_COUNT_DEFAULT);
        testConfiguration = TestConfiguration.loadFromSystemProperties();
        useLocalDeploy = Boolean.valueOf(System.getProperty("USE_LOCAL_DEPLOY")).booleanValue();
        setIndividualRetriesBuilt(false);
    	setBuildingConsortiumRetryList(false);
    	setBuildingDistrictRetryList(false);
        
        logger.info("TestConfiguration:" + testConfiguration);
    }

    /**
     * Runs this test suite and collects test results.
     */
    public void run(TestResult result) {

        // Forces INFO so the progress lines below are always logged.
        logger.setLevel(Level.INFO);

        // isRunning reads this result, so the caller's stop flag controls every loop here.
        this.result = result;

        // With nothing queued, the error is reported against the suite itself before any copying
        // or zipping.
        if (getRemainingSuiteCount() == 0) {
            result.addError(this, new RuntimeException("No tests meet selection criteria."));

            result.endTest(this);

            return;
        }

        File[] zipFiles = null;

        final long pollNewListenersDelayMillis = DestinyTestProperties.getLongProperty("POLL_NEW_LISTENERS_DELAY_MILLIS", DestinyTestProperties.POLL_NEW_LISTENERS_DELAY_MILLIS_DEFAULT);

        try {

            // Copy all of the dependent libraries (internalOnly) to the FSC lib dir
            // so that they can be distributed to the slaves.
            File DESTINY_DEPENDENCIES_INTERNAL_ONLY_DIR =
                new File(System.getenv().get("PROJECTS_HOME") + "/" + System.getenv().get("DESTINY_DIR") + "/destiny-extlib/target/internalOnly");
            // This copy must happen before zipping. FSC_CLIENT_LIB_DIR lies under fscDestinyHome,
            // so the jars and leftover.properties travel in the core zip.
            FileHelper.copyFolder(DESTINY_DEPENDENCIES_INTERNAL_ONLY_DIR, new File(this.FSC_CLIENT_LIB_DIR));

            // Put information about where to check for leftover data into a properties file.
            String dataUrl = System.getProperty("TEST_DETECT_LEFTOVER_DATA_URL");
            // Only a URL starting with "http:" is written; anything else writes no file. A write
            // failure is only logged and the run continues.
            if (!StringHelper.isEmpty(dataUrl) && dataUrl.startsWith("http:")) {
                logger.info("Leftover data detection is " + dataUrl);
                Properties pr = new Properties();
                pr.setProperty("TEST_DETECT_LEFTOVER_DATA_URL", dataUrl);
                try {
                    pr.store(new FileOutputStream(new File(FSC_CLIENT_LIB_DIR + "leftover.properties")), "LeftoverDetection");
                }
                catch (IOException ex) {
                    logger.info("Failure writing leftover properties to internal dependencies");
                }
            }

            // With a local deployment zipFiles stays null. It is passed as null to the selector
            // and slave threads, and the cleanup in finally is skipped.
            if (useLocalDeploy) {
                logger.info("Using pre-existing Destiny deployment for slaves.");
            } else {
                logger.info("Zipping up destiny deployment...");
                // Bundle the various folders
                zipFiles = bundleFSCDestinyForDeployment();
            }

            logger.info("Instantiating slave selector...");
            // Create the slave selector
            selector = new SlaveSelector(this, zipFiles);
            logger.info("Selector Up");

            // Two slaves are required when both configurations have queued tests, otherwise one.
            int minSlavesNeed = (consortiumTests.size() > 0 && districtTests.size() > 0) ? 2 : 1;

            // Two minutes is 120,000 ms.
            long maxSearchWait = System.currentTimeMillis() + (1000 * 60 * 2);

            logger.info("Searching for listeners...");
            // Search for listeners.
            while (System.currentTimeMillis() < maxSearchWait
                    && isRunning()
                    && selector.getTotalSlaves() < minSlavesNeed) {
                logger.info("[Wait: " + System.currentTimeMillis() + "<" + maxSearchWait + "]"+
                            "[Running : " + isRunning() + "][Slaves: " + selector.getTotalSlaves() + "<" + minSlavesNeed + "]");
                JDCUtils.sleep(1000);
            }
            logger.info("Done searching for listeners");
            // Too few slaves stops the result. The finally block still tears down the selector and
            // deletes the zips.
            if (selector.getTotalSlaves() < minSlavesNeed) {
                // Bail.
                logger.error("Not enough slaves. Terminating test run.");
                result.stop();
                return;
            } else {
            	logger.info("Enough slaves to begin run");
            }

            // The upload wait is capped at one hour and polled every pollNewListenersDelayMillis
            // (default 30 s). It also ends when the run is stopped.
            long maxWaitForUploads = System.currentTimeMillis() + (1000 * 60 * 60);

            // Wait for all of the slave threads to finish 
            while (getThreadsSize() > 0
                    && System.currentTimeMillis() < maxWaitForUploads
                    && isRunning()) {
                logger.info("Waiting for " + getThreadsSize() + " slave threads to finish uploading...");
                JDCUtils.sleep(pollNewListenersDelayMillis);
            }

            // runID stays 0 unless XP logging is on, and finally completes the run only when runID
            // > 0. TEST_PERSIST_RUN_IN_DATABASE set to "X" also makes the loop below skip tests
            // that already have results.
            if (options.xpServerLogging) {
                logger.info("Adding test run info to XP tool (" + InetAddress.getLocalHost().getHostAddress() + ")...");
    			if ("X".equals(System.getProperty("TEST_PERSIST_RUN_IN_DATABASE"))) {
    				logger.info("Continuing from previous test run");
    				runID = DBConnection.continueTestRun(numTestsExp, "ALL", false, InetAddress.getLocalHost().getHostAddress(), "DISTRIBUTED");
    			} else {
    				logger.info("Starting new test run");
    				runID = DBConnection.createTestRun(numTestsExp, "ALL", false, InetAddress.getLocalHost().getHostAddress(), "DISTRIBUTED");
    			}
            }
            logger.info("Kicking off slave threads...");
            while (continueRunning()) {
                logger.info(selector.getRunningSlaves() + " test suites actively running.  " + getRemainingSuiteCount() + " test suites in queue.");
                // Holding the selector monitor is required for selector.wait() in waitOnSelector.
                // testComplete notifies under this same monitor after releasing a slave.
                synchronized (selector) {
                	// Runs once, when both queues are empty, no slave is busy and XP logging is
                	// on. It queues newly failing tests as individual retries, and the flag keeps
                	// it from repeating. If nothing was queued, continueRunning then ends the
                	// loop.
                	if (getRemainingSuiteCount() == 0 && selector.getRunningSlaves() == 0 && options.xpServerLogging && !isIndividualRetriesBuilt()) {
                		if (options.xpServerLogging && !isIndividualRetriesBuilt()) {
                			buildIndividualRetryList();
                			setIndividualRetriesBuilt(true);
                		}
                	} else if (getRemainingSuiteCount() == 0) {   // There are no tests that need to be run but we still have running tests wait for one to complete
                        waitOnSelector();
                    } else {
                    	Slave slave = null;
                    	try {
                    		// Keeps asking for a slave fitting the configurations with work left
                    		// until one is free or the run stops.
                    		do {
                    			// Tell the selector which configurations still have tests to run
                    			boolean consortiumTestRemain = getRemainingConsortiumCount() > 0;
                    			boolean districtTestRemain = getRemainingDistrictCount() > 0;

                    			// Select a slave.
                    			slave = selector.acquireSlave(consortiumTestRemain, districtTestRemain);

                    			// There are tests that need to be run, but no free slaves.  Wait for a slave to complete.
                    			// Unless the testing system is going down
                    			if (slave == null && isRunning()) {
                    				waitOnSelector();
                    			}
                    		}
                    		// Keep acquiring a slave until you have one or until the testing is system is going down
                    		while (slave == null && isRunning()); 
                    		if (slave != null && isRunning()) {
                    			// Look up whether the slave is a consortium machine.
                    			SlaveMachineInfo slaveMachineInfo = SlaveMachineInfo.getSlaveMachineInfo(slave);
                    			TestWrapper wrapper = null;
                    			if ("X".equals(System.getProperty("TEST_PERSIST_RUN_IN_DATABASE"))) {
                    				logger.info("Next unrun test");
                    				wrapper = getNextUnrunTest(slaveMachineInfo.isConsortium());
                    			} else {
                    				// Select the next test to run from the queue of tests.
                    				wrapper = getNextTest(slaveMachineInfo.isConsortium());
                    			}

                    			// A null wrapper means no queued test matches this slave's
                    			// configuration, so the slave is handed back without a failure
                    			// flag.
                    			if (wrapper != null) {
                    				Test test = wrapper.getTest();
                    				// We have a test that needs to be run and we've got a free slave.  Let's get busy.
                    				String testClass = getTestClassName(test);
                    				try {
                    					logger.info("Starting test suite '" + testClass + "' on slave " + SlaveMachineInfo.loggerInfo(slave));
                    					// Start the test
                    					SlaveThread slaveThread = new SlaveThread(this, wrapper, slave, zipFiles);
                    					addThread(slaveThread);
                    					new Thread(slaveThread, "Test '" + testClass + "'").start();
                    				} 
                    				catch (Exception ex) {
                    					// There was a problem starting the test.  Bummer.
                    					StringBuffer errorMessage = new StringBuffer(SlaveThread.logTestError(null, testClass, "Failed to acquire slave.", ex, wrapper.getRemainingTries()));
                    					// Routing a startup failure through testComplete re-queues
                    					// the suite if tries remain and releases the slave.
                    					RemoteTestResult remoteResult = new RemoteTestResult(false, errorMessage, new RemoteTestInfo(runID, false), slave);
                    					DestinyTestRunner.failTestSuite(remoteResult, test, errorMessage.toString());
                    					testComplete(remoteResult, wrapper, slave, false, true);
                    				}
                    			} 
                    			else {
                    				selector.releaseSlave(slave, false);
                    			}
                    		}
                    	} catch (TimeoutException ex) {
                    		logger.error("Failed to acquire slave", ex);
                    	}
                    }
                }
                logger.info(getRunningInfo());
            }

            // Queue is empty.  Wait for remaining slaves.
            while (isRunning() && selector.getRunningSlaves() > 0) {
                logger.info("\nWait for remaining slaves to finish. " + selector.getRunningSlaves() + " test suites actively running.  " + getRemainingSuiteCount() + " test suites in queue.");
                synchronized (selector) {
                    waitOnSelector();
                }
                logger.info(getRunningInfo());
            }
            // Report any tests that never produced a result to JUnit
            synchronized (testsByName) {
                Iterator<Test> itr = testsByName.values().iterator();
                while (itr.hasNext() && isRunning()) {
                    DestinyTestRunner.failTestSuite(result, itr.next(), "Test failed to run at all for some reason");
                }
            }
            logger.info("RunEnd: " + TimestampHelper.getNow());
        } catch (Exception ex) {
            // Stopping the result makes isRunning false for every thread watching this suite.
            result.stop();
            logger.error("Test run failed", ex);
        } finally {
            logger.info("Test run complete, " + getRunningInfo());
            if ((runID > 0) && options.xpServerLogging) {
                // Complete the run.  Specifies the number of errors and failures.
                try {
                    // A failure here is only logged, so the thread and zip cleanup below still
                    // runs.
                    DBConnection.completeRun(runID, numTestsRun, numTestsFailed + numTestsWithErrors);
                } catch (Exception ex) {
                    logger.error("Failed to complete TestRun for runID: " + runID, ex);
                }
            }
            // Stop all the slave threads.
            synchronized (threads) {
                if (threads.size() > 0) {
                    Iterator<SlaveThread> itr = threads.iterator();
                    while (itr.hasNext()) {
                        itr.next().stop();
                    }
                }
            }
            // Wait for the threads to complete.
            waitForThreadsToComplete();
            if (selector != null) {
                selector.tearDown();
            }
            if (zipFiles != null) {
                // Try to clean up the zip files
                zipFiles[0].delete();
                zipFiles[1].delete();
                zipFiles[2].delete();
                zipFiles[3].delete();
            }
        }
    }

    /*
     * Should we continue to kick off tests and receive results?  The run should continue if
     *   1.  The stop has not been signaled, there are still tests that need to be run and there are slaves.
     *   2.  There are no tests that need to be run but there are active slaves.
     *   3.  Nothing is left to run, XP tool logging is on and the individual retries
     *         have not been built yet.
     */
    private boolean continueRunning() {
        // Only the first clause checks isRunning. After a stop, the loop keeps going while any
        // slave is still running. The third clause lets the loop run once more to build the
        // individual retries.
        return (isRunning() && getRemainingSuiteCount() > 0 && selector.getTotalSlaves() > 0) ||
               (getRemainingSuiteCount() == 0 && selector.getRunningSlaves() > 0) ||
               (getRemainingSuiteCount() == 0 && selector.getRunningSlaves() == 0 && options.xpServerLogging && !isIndividualRetriesBuilt());
    }

    /*
     * Wait on the slave selector.  Used to wait during various events because there is no way
     * for the DistributedTestSuite to tell if an event has occurred without polling.
     */
    private void waitOnSelector() {
        // Must be called while holding the selector monitor, or wait() throws
        // IllegalMonitorStateException. An interrupt just returns, and callers re-check their loop
        // conditions.
        try {selector.wait();} catch (InterruptedException ex) {}
    }

    /**
     * The wait loops poll these sizes, so each thread has to be removed when it finishes or the
     * waits run to their time limits.
     */
    public void removeThread(SlaveThread thread) { threads.remove(thread); }

    public void addThread(SlaveThread thread)    { threads.add(thread); }

    public int getThreadsSize()                  { return threads.size(); }

    public void removeZipThread(ZipThread zipThread) { zipThreads.remove(zipThread); }

    public void addZipThread(ZipThread zipThread)    { zipThreads.add(zipThread); }

    public int getZipThreadsSize()                  { return zipThreads.size(); }

    /*
     * Waits for the threads to complete, giving up after five minutes.
     */
    private void waitForThreadsToComplete() {
        logger.info("Waiting for slave threads to complete...");
        // Five minutes is 300,000 ms, polled every 250 ms.
        long maxWait = System.currentTimeMillis() + (1000 * 60 * 5);
        while (threads.size() > 0 && System.currentTimeMillis() < maxWait) {
            JDCUtils.sleep(250);
        }
    }

    /*
     * Bundle up the FSC Destiny deployment into zip files stored in the tmp
     * directory.  The java 32, java 64, portable firefox and jboss directories
     * are each zipped on their own; the rest of the destiny home directory goes
     * into a separate zip file.  Installer zip files are added when found.
     */
    public File[] bundleFSCDestinyForDeployment() throws java.io.IOException {
        // File temp for the zip files
        String destinyTimestamp = "destiny_" + TestHelper.getNow().getTime();
        // The timestamped directory keeps separate runs from writing into the same zip files.
        String zipTempDir    = FileHelper.getTmpDir() + destinyTimestamp + "/";
        final String DESTINY_TOOLS_JAVA_32_DIR       = System.getenv().get("PROJECTS_HOME") + "/" + System.getenv().get("DESTINY_DIR") + "/destiny-deploy/target/java_32/";
        final String DESTINY_TOOLS_JAVA_64_DIR       = System.getenv().get("PROJECTS_HOME") + "/" + System.getenv().get("DESTINY_DIR") + "/destiny-deploy/target/java_64/";
        final String DESTINY_TOOLS_PORTABLE_FIREFOX_DIR       = System.getenv().get("PORTABLE_FIREFOX");
        final String FSC_DESTINY_JBOSS_DIR       = fscDestinyHome + "/jboss/";
        
        // Make sure the target dir exists
        new File(zipTempDir).mkdirs();

        String java32ZipFile       = zipTempDir + "java32.zip";
        String java64ZipFile       = zipTempDir + "java64.zip";
        String portableFirefoxZipFile       = zipTempDir + "portable_firefox.zip";
        String jbossZipFile        = zipTempDir + "jboss.zip";
        String fscMiscZipFile      = zipTempDir + "fscMiscZipFile.zip";

        // Get the 32 and 64 bit installer files if they exist
        File installer32ZipFile = getInstallerZipFile("cd_32bit.zip");
        File installer64ZipFile = getInstallerZipFile("cd_64bit.zip");
        
        // Zips up the java_32 directory
        ZipThread zipThread = new ZipThread(this, DESTINY_TOOLS_JAVA_32_DIR, java32ZipFile, null);
        addZipThread(zipThread);
        new Thread(zipThread, "Zip '" + DESTINY_TOOLS_JAVA_32_DIR + "'").start();
        
        // Zips up the java_64 directory
        zipThread = new ZipThread(this, DESTINY_TOOLS_JAVA_64_DIR, java64ZipFile, null);
        addZipThread(zipThread);
        new Thread(zipThread, "Zip '" + DESTINY_TOOLS_JAVA_64_DIR + "'").start();
        
        // Zips up the portable firefox directory
        zipThread = new ZipThread(this, DESTINY_TOOLS_PORTABLE_FIREFOX_DIR, portableFirefoxZipFile, null);
        addZipThread(zipThread);
        new Thread(zipThread, "Zip '" + DESTINY_TOOLS_PORTABLE_FIREFOX_DIR + "'").start();

        // Zip up the JBoss jar directory, remove problem files from exclude list
        List<String> excludeJBossList = new ArrayList<String>();
        // Exclude entries use backslash-separated paths relative to the zipped tree.
        excludeJBossList.add("jboss\\log\\");
        excludeJBossList.add("jboss\\server\\destiny\\log");
        excludeJBossList.add("jboss\\server\\destiny\\tmp");
        excludeJBossList.add("jboss\\server\\destiny\\work");

        // Zips up the jboss directory
        zipThread = new ZipThread(this, FSC_DESTINY_JBOSS_DIR, jbossZipFile, excludeJBossList.toArray(new String[0]));
        addZipThread(zipThread);
        new Thread(zipThread, "Zip '" + FSC_DESTINY_JBOSS_DIR + "'").start();

        // Exclude the java and jboss dir from the big zip file job
        List<String> excludeList = new ArrayList<String>();
        excludeList.add("jboss\\");
        excludeList.add("java\\");

        // Read the sub directories to exclude
        File[] fscChildren = new File(fscDestinyHome + "/fsc").listFiles();
        for (int i = 0; i < fscChildren.length; i++) {
            File child = fscChildren[i];
            // The match ignores case, so a folder "DistrictResources2" is excluded as
            // "fsc\DistrictResources2".
            if (child.getName().toLowerCase().startsWith("districtresources")) {
                excludeList.add("fsc\\" + child.getName());
            }
        }
        // Zips up the fsc destiny dir and files, excluding java, jboss, and district resources folders
        zipThread = new ZipThread(this, fscDestinyHome, fscMiscZipFile, excludeList.toArray(new String[0]));
        addZipThread(zipThread);
        new Thread(zipThread, "Zip '" + fscDestinyHome + "'").start();

        // Zipping is awaited for at most one hour, with progress logged at most once a minute. The
        // poll delay (default 1000 ms) is re-read on every pass.
        long maxWait = System.currentTimeMillis() + (1000 * 60 * 60);
        long logIntervalWait = System.currentTimeMillis() + (1000 * 60);
        while (getZipThreadsSize() > 0
                && System.currentTimeMillis() < maxWait
                && isRunning()) {
            if (System.currentTimeMillis() > logIntervalWait) {
                logger.info("Waiting for " + getZipThreadsSize() + " zip threads to finish.");
                logIntervalWait = System.currentTimeMillis() + (1000 * 60);
            }
            JDCUtils.sleep(DestinyTestProperties.getLongProperty("PROPERTY_POLL_ZIP_THREADS_DELAY_MILLIS", 1000));
        }

        // Create an array of zip files
        File[] deployments = new File[7];
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE] = new File(java32ZipFile);  // Java 32 - required
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE] = new File(java64ZipFile);  // Java 64 - required
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_PORTABLE_FIREFOX] = new File(portableFirefoxZipFile);  // Portable Firefox
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JBOSS_FILE] = new File(jbossZipFile);   // JBoss - required
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_FSC_FILE] = new File(fscMiscZipFile); // Core FSC Destiny files
        if (installer32ZipFile != null && installer32ZipFile.exists()) {
            deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_INSTALLER_32_FILE] = installer32ZipFile; // 32 bit installer (optional)
        }
        if (installer64ZipFile != null && installer64ZipFile.exists()) {
            deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_INSTALLER_64_FILE] = installer64ZipFile; // 64 bit installer (optional)
        }
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE].deleteOnExit();
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE].deleteOnExit();
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_PORTABLE_FIREFOX].deleteOnExit();
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JBOSS_FILE].deleteOnExit();
        deployments[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_FSC_FILE].deleteOnExit();
        return deployments;
    }
    
    /*
     * Searches the DESTINY_DIST_DIR directory looking for an installer zip file
     * ending with the given suffix.  If no file is found a null value is returned.
     */
    private File getInstallerZipFile(String endsWith) {
        File zipFile = null;
        
        // Only files starting with "Small" and ending with the suffix match, and the first one
        // returned is used.
        List zipFiles = FileHelper.getFilesStartingOrEndingWith(DESTINY_DIST_DIR, "Small", endsWith);
        if (zipFiles != null && !zipFiles.isEmpty()) {
            zipFile = (File)zipFiles.get(0);
        }
        return zipFile;
    }

    /**
     * Keys look like "<configuration>:<class>.<method>". addTestResults looks results up with the
     * XP tool's configuration text, so both must spell the configuration the same way. An unknown
     * Test type throws, which makes addTest fail.
     */
    private void trackTestNames(String testConfigType, Test test) {
        String className = test.getClass().getName();
        if (test instanceof TestCase) {
            // The key is prefixed with the configuration so the same test can be tracked for each configuration
            testsByName.put(testConfigType + ":" + className + "." + ((TestCase)test).getName(), test);
        }
        else if (test instanceof TestSetup) {
            trackTestNames(testConfigType, ((TestSetup)test).getTest());
        }
        else if (test instanceof TestSuite) {
            TestSuite suite = (TestSuite)test;
            @SuppressWarnings("unchecked")
            Enumeration<Test> en = suite.tests();
            while (en.hasMoreElements()) {
                trackTestNames(testConfigType, en.nextElement());
            }
        }
        else {
            throw new IllegalStateException("I don't know what test " + className + " is.");
        }
    }
    
    /**
     * Find the first test case name in a Test
     *
     * @param test Test to search for test name
     * @return String test name if found, null otherwise
     */
    private String getFirstTestName(Test test) {
        // Searches depth first and returns null for an empty suite or an unknown Test type.
        String result = null;
        if (test instanceof TestCase) {
            result = ((TestCase)test).getName();
        } else if (test instanceof TestSetup) {
            result = getFirstTestName(((TestSetup)test).getTest());
        } else if (test instanceof TestSuite) {
            TestSuite suite = (TestSuite)test;
            @SuppressWarnings("unchecked")
            Enumeration<Test> en = suite.tests();
            if (en.hasMoreElements()) {
                result = getFirstTestName(en.nextElement());
            }
        }
        return result;
    }
    
    /*
     * For acceptance tests, fails the test if a test with the same name and configuration
     * has already completed.  Returns true if the test was failed as a duplicate.
     */
    private boolean failsUniqueAcceptanceTestRule(TestResult result, Test test, XpToolInfo xpToolInfo, Slave slave) {
        // The key holds only configuration and method name, so the same method name in two classes
        // collides. The first completion is kept and the later one is failed. The check applies
        // only when system property test_type is "acceptance".
        boolean found = false;
        if (test instanceof TestCase && "acceptance".equalsIgnoreCase(System.getProperty("test_type"))) {
            TestCase testCase = (TestCase)test;
            String name = testCase.getName();
            // Does a test by this name already exist?
            Test otherTest = completedTests.get(xpToolInfo.getTestConfigurationAsText() + ":" + name);
            if (otherTest != null) {
                // Fail the test because of duplicate names
                result.startTest(test);
                result.addError(test, new IllegalStateException("Test '" + name + "' is defined in both '" + test.getClass().getName() + "' and '" + otherTest.getClass().getName() + "'"));
                result.endTest(test);
                postToXpTool(xpToolInfo, slave);
                testsByName.remove(xpToolInfo.getTestConfigurationAsText() + ":" + testCase.getClass().getName() + "." + testCase.getName());
                found = true;
            } else {
                // New test.  record it in case it is redefined in another test
                completedTests.put(xpToolInfo.getTestConfigurationAsText() + ":" + name, test);
            }
        }
        return found;
    }

    /**
     * Gets the class of <code>Test</code> to be run.  This is needed to start TestSuites on slaves.
     * @return String the class name if it can be determine,
     *         RuntimeException if not
     */
    public static final String getTestClassName(Test test) {
        // For a suite, the class of its first test is used. An empty suite throws from
        // nextElement().
        String className = null;
        
        if (test instanceof TestCase) {
            className = test.getClass().getName();
        } else if (test instanceof TestSuite) {
            className = getTestClassName((Test)((TestSuite)test).tests().nextElement());
        } else if (test instanceof TestSetup) {
            className = getTestClassName(((TestSetup)test).getTest());
        } else {
            throw new UnsupportedOperationException("Don't know what " + test.getClass().getName() + " is.");
        }
        
        return className;
    }
    
    /**
     * Add a test to be run.
     *
     * @param test Test to add to the suite of Tests.
     */
    public void addTest(Test test) {
        // A test may be queued twice, once per configuration, each with its own wrapper and retry
        // budget. numTestsExp counts both: under ALL, a test of 5 cases adds 10. Consortium tests
        // never enter the district queue. While one retry list is being built, the other
        // configuration is skipped.
        TestWrapper wrapper = null;
        boolean addConsortiumTest = testConfiguration.includesConsortium() && !isBuildingDistrictRetryList();
        boolean addDistrictTest = testConfiguration.includesDistrict() && !isBuildingConsortiumRetryList() && !DestinyTestRunner.isConsortiumTest(test);
        if (addConsortiumTest) {
            wrapper = new TestWrapper(test, retryCount);
        	// If building a retry list the set the retry flag
        	if (isBuildingConsortiumRetryList()) {
        		wrapper.setRetry(true);
        		wrapper.setTestName(getFirstTestName(test));
        	}
            wrapper.setTestConfiguration(TestConfiguration.CONSORTIUM);
            tests.add(test);
            testWrappers.add(wrapper);
            trackTestNames(TestConfiguration.CONSORTIUM.toString(), test);
            consortiumTests.add(wrapper);
            numTestsExp += test.countTestCases();
        }
        if (addDistrictTest) {
            wrapper = new TestWrapper(test, retryCount);
            // If building a retry list the set the retry flag
            if (isBuildingDistrictRetryList()) {
                wrapper.setRetry(true);
                wrapper.setTestName(getFirstTestName(test));
            }
            wrapper.setTestConfiguration(TestConfiguration.DISTRICT);
            tests.add(test);
            testWrappers.add(wrapper);
            trackTestNames(TestConfiguration.DISTRICT.toString(), test);
            districtTests.add(wrapper);
            numTestsExp += test.countTestCases();
        }
    }

    /**
     * Returns an enumeration of the suite's tests.
     */
    @SuppressWarnings("unchecked")
    public Enumeration tests() {
        return tests.elements();
    }

    /**
     * Gets the number of consortium tests still waiting to be run, including retries.
     */
    public int getRemainingConsortiumCount() { return consortiumTests.size() + retryConsortiumTests.size(); }

    /**
     * Gets the number of district tests still waiting to be run, including retries.
     */
    public int getRemainingDistrictCount() { return districtTests.size()  + retryDistrictTests.size(); }

    /**
     * get the number of remaining tests in this suite.
     */
    public int getRemainingSuiteCount() { return getRemainingDistrictCount() + getRemainingConsortiumCount(); } 

    /**
     * Returns the number of tests in this suite.
     */
    public int testCount() { return tests.size(); } 

    /**
     * Returns the test at the given index
     */
    public Test testAt(int index) { return tests.get(index); }

    /**
     * DistributedTestSuites are running as long as the TestResult.shouldStop() flag is false.
     */
    public boolean isRunning() { return !result.shouldStop(); }

    /**
     * Gets a TestWrapper that has the same configuration type and has not been run.  
     * 
     * @param consortium boolean to get a consortium test
     * @retrun TestWrapper that is a test not run
     */
    private TestWrapper getNextUnrunTest(boolean consortium) {
        // First-run tests that already have results for runID are discarded, not re-queued.
        // Retries are only considered once no first-run test is left.
        TestWrapper test = getNextFirstRunTest(consortium);
        while (test != null) {
            if (DBConnection.getCountTestResults(runID, test.getTest().getClass().getCanonicalName(),consortium) == 0) {
                return test;
            }
            test = getNextFirstRunTest(consortium);
        }
        // If no tests left to check, check for retry test
        test = getNextRetryTest(consortium);
        return test;
    }

    /**
     * Removes a test from the current tests and returns that test.  This method is
     * synchronized and is safe to use in multi threaded fashion.
     * 
     * @param isConsortiumOnly boolean to indicate the configuration to get the tests from
     * @retrun Test that matches the consortium flag passed in and a test in the queue, or null if
     *               there are no tests left to run
     */
    private TestWrapper getNextTest(boolean isConsortiumOnly) throws Exception {
        // Use the tests collection as a lock.  This prevents other threads from 
        // getting at them while we pull one out.
        TestWrapper test = null;
        // retryTest locks the same tests vector while it adds to the retry queues.
        synchronized (tests) {
            test = getNextFirstRunTest(isConsortiumOnly);
            if (test == null) {
            	test = getNextRetryTest(isConsortiumOnly);
            }
        }
        return test;
    }

    private TestWrapper getNextRetryTest(boolean isConsortiumOnly) {
    	TestWrapper test = null;
    	if (isConsortiumOnly && retryConsortiumTests.size() > 0) {
    		test = retryConsortiumTests.removeFirst();
    		test.setRetry(true);
    	}
    	else if (!isConsortiumOnly && retryDistrictTests.size() > 0) {
    		test = retryDistrictTests.removeFirst();
    		test.setRetry(true);
    	}
    	return test;
    }

    private TestWrapper getNextFirstRunTest(boolean isConsortiumOnly) {
    	TestWrapper test = null;
    	if (isConsortiumOnly && consortiumTests.size() > 0) {
    		test = consortiumTests.removeFirst();
    	}
    	else if (!isConsortiumOnly && districtTests.size() > 0) {
    		test = districtTests.removeFirst();
    	}
    	return test;
    }

    /**
     * If the number of newly failing tests is not greater than the threshold schedule individual test case retries for 
     * each of the new failing tests.
     *
     * @throws Exception
     */
    private void buildIndividualRetryList() throws Exception {
    	// Get the list of newly failing tests and add each as an individual test to be run.
		logger.info("Getting newly failing ATs for today");
    	List<FailingTestInfo> newFailingATs = DBConnection.getNewlyFailingTests();
    	logger.info("Newly failing ATs found: " + newFailingATs.size());
    	// Only build individual retry list if number of newly failing ATs does not exceed the threshold
    	if (newFailingATs.size() <= options.maxNewlyFailingTestsToRetryIndividuals) {
    		for (FailingTestInfo info: newFailingATs) {
    			// A class that cannot be loaded throws out of this method. run() catches that and
    			// stops the whole run.
    			Test individualTestCase = TestSuite.createTest(Class.forName(info.getTestClass()), info.getTestMethod());
    			logger.info("Adding " + info + " to retry list");
    			try {
    				// The flags route the test to only the failing configuration's queue, marked
    				// as a retry with its name. The finally resets both so later addTest calls
    				// queue normally.
    				if (info.getConfiguration().equals(TestConfiguration.DISTRICT)) {
    					setBuildingDistrictRetryList(true);
    				} else {
    					setBuildingConsortiumRetryList(true);
    				}
    				addTest(individualTestCase);
				}
    			finally {
    				setBuildingDistrictRetryList(false);
    				setBuildingConsortiumRetryList(false);
    			}
    		}
    	} else {
    		logger.warn("Skip retrying newly failed tests, because total number of newly failing [" + newFailingATs.size() +  "]" +
    				"is greater than threshold: " + options.maxNewlyFailingTestsToRetryIndividuals);
    	}
    }

    /**
     * Notices from SlaveThreads that a test suite has completed.
     * 
     * @param testResult RemoteTestResult
     */
    public synchronized void testComplete(RemoteTestResult testResult, TestWrapper wrapper, Slave slave, boolean slaveFailure, boolean shouldRetryTest) {
        try {
	        // When a retry is scheduled, this attempt's results are dropped and only the final
	        // attempt is reported. Exhausted tries or shouldRetryTest false record the results
	        // now.
	        if (!shouldRetryTest || !retryTest(wrapper)) {
	            addTestResults(testResult, slave, wrapper);
	        }
        } finally {
            // The slave is always released and the selector notified, even if recording the
            // results throws. The notify wakes the main loop blocked in waitOnSelector.
            synchronized (selector) {
                selector.releaseSlave(slave, slaveFailure);
                selector.notify();
            }
        }
    }

    /**
     * Adds the test result to the test run.
     *
     * @param testResult RemoteTestResult whose results should be added to the collective test run.
     * @param slave Slave the tests was run on.  Added to any remote errors
     */
    private void addTestResults(RemoteTestResult testResult, Slave slave, TestWrapper wrapper) {
        int failureCount = 0;
        int errorCount = 0;
        String testClass = null;

        Set<String> tests = testResult.tests();
        Iterator<String> itr = tests.iterator();
        while (itr.hasNext()) {
            String name = itr.next();
            XpToolInfo xpToolInfo = testResult.getXpToolInfo(name);
            
            Test test = null;

        	// Individual retries carry a test name. They skip the duplicate check because the same
        	// method already completed under the same key during the first pass.
        	boolean individualRetry = !StringHelper.isEmptyOrWhitespace(wrapper.getTestName());
            
        	// Tests are looked up by configuration and name
        	test = testsByName.remove(xpToolInfo.getTestConfigurationAsText() + ":" + name);
            if (test != null) {
                testClass = getTestClassName(test);
                // The acceptance rule states that no duplicate test methods are allowed.
                // To enforce this the test name is tracked after a successful run.  If found again
                // the test runner will fail this test indicating that it does not conform to the accepance rule
                if (!individualRetry) {
	                if (failsUniqueAcceptanceTestRule(result, test, xpToolInfo, slave)) {
	                    continue;
	                }
                }
                result.startTest(test);
                // Test failed
                Throwable failure = testResult.getFailure(name);
                if (failure != null) {
                    failure = wrapExceptionWithSlaveInfo(failure, slave);
                    // The cast relies on failures being AssertionFailedError.
                    // wrapExceptionWithSlaveInfo keeps that type for such input.
                    result.addFailure(test, (AssertionFailedError)failure);
                    failureCount++;
                }
                Throwable error = testResult.getError(name);
                if (error != null) {
                    error = wrapExceptionWithSlaveInfo(error, slave);
                    result.addError(test, error);
                    errorCount++;
                }
                result.endTest(test);
                postToXpTool(xpToolInfo, slave);
            }
            else {
                logger.error("Failed to locate configuration '" + xpToolInfo.getTestConfigurationAsText() + "' test by name " + name);
            }
        }

        // Every reported name is counted, including ones that were not found or were failed as
        // duplicates.
        numTestsRun += testResult.tests().size();
        numTestsFailed += failureCount;
        numTestsWithErrors += errorCount;

        logger.info("Finished running test suite '" + testClass + 
                             "' Failures: " + failureCount + 
                             " Errors: " + errorCount +
                             " Slave: " + SlaveMachineInfo.loggerInfo(slave));
    }

    /**
     * Posts test results and failing form information to the XP tool after a test has completed.
     *
     * @param xpToolInfo XpToolInfo for an individual test
     * @param slave Slave where the test ran
     */
    private void postToXpTool(XpToolInfo xpToolInfo, Slave slave) {
        // Add information to the server log
        if (options.xpServerLogging) {
            try {
                // The totals sent are the running counts at the moment of posting.
                DBConnection.insertTestResult(slave,
                                              xpToolInfo.testInfo,
                                              xpToolInfo.testConfiguration,
                                              xpToolInfo.testNum,
                                              xpToolInfo.testName,
                                              xpToolInfo.testClass,
                                              xpToolInfo.wasSucessful(),
                                              xpToolInfo.testExtraText,
                                              xpToolInfo.acceptanceLogMessages,
                                              xpToolInfo.serverLogException,
                                              numTestsRun,
                                              numTestsFailed + numTestsWithErrors,
                                              xpToolInfo.failingFormName,
                                              xpToolInfo.timings);
            }
            catch (Exception ex) {
                logger.error("Failed to post to XP tool.", ex);
            }
        }
    }

    /**
     * Adds the failing test to the retry queue if there are more retries left.  Otherwise returns false.
     *
     * @param wrapper TestWrapper of the failing test
     * @return boolean false if there are no more retries.  Fatal error.
     */
    public synchronized boolean retryTest(TestWrapper wrapper) {
        boolean result = false;
        Test test = wrapper.getTest();
        String testClass = getTestClassName(test);
        int remainingTries = wrapper.getRemainingTries();
        // Each retry uses up one try. isConsortiumOnly decides which retry queue receives the
        // wrapper.
        if (remainingTries > 0) {
            synchronized (tests) {
                // Try to retry the test again
                wrapper.setRemainingTries(remainingTries - 1);
                if(wrapper.getTestConfiguration().isConsortiumOnly()) {
                    retryConsortiumTests.add(wrapper);
                } else {
                    retryDistrictTests.add(wrapper);
                }
                result = true;
                logger.info("Scheduling retry on test suite '" + testClass + "'.");
            }
        }
        return result;
    }

    /**
     * Wraps the given exception with slave information so its easier to tell
     * where it came from.
     * 
     * @param exception Throwable to wrap with slave information
     * @param slave Slave
     * @return Throwable (a RemoteError or an AssertionFailedError)
     */
    public Throwable wrapExceptionWithSlaveInfo(Throwable exception, Slave slave) {
        Throwable result = null;
        String testConfiguration = "District ";
        if (SlaveMachineInfo.getSlaveMachineInfo(slave).isConsortium()) {
            testConfiguration = "Consortium ";
        }
        // Add the slave information to the trace
        String message = testConfiguration + "Slave: " + slave + "\r\n";
        if (slave != null) {
            if (exception instanceof AssertionFailedError) {
                // The slave prefix goes into the message, while the trace still points at the
                // original throw site.
                result = new AssertionFailedError(message + exception.getMessage());
                result.setStackTrace(exception.getStackTrace());
            }
            else {
                try {
                    result = new RemoteError(message, exception);
                } catch (Exception ex) {
                    StringBuilder errorMessage = new StringBuilder("Failed to wrap exception with slave information");
                    errorMessage.append("----Original Exception:\n");
                    errorMessage.append(JDCUtils.stackTraceToString(exception));
                    errorMessage.append("----Exception during wrapping:\n");
                }

            }
        }
        else {
            // With no slave there is nothing to add, so the exception is returned unchanged.
            result = exception;
        }
        return result;
    }


    /** Gets the generated run id for the current test run */
    public long getRunID() { return runID; }
    
    /**
     * Generates a short line about the operation of the test suite. Provides
     * info on tests completed, failing and with errors.
     * 
     * @return String summary of the results of the current run.
     */
    public String getRunningInfo() {
        // Example output: "\n1,234 of 2,000 test completed with 3 tests failing and 1 tests with
        // errors."
        StringBuilder info = new StringBuilder(64);
        LocaleHelper lh = LocaleHelper.getInstance_US_English();
        info.append("\n").append(lh.formatNumber(Long.valueOf(numTestsRun))).append(" of ");
        info.append(lh.formatNumber(Long.valueOf(numTestsExp))).append(" test completed with ");
        info.append(lh.formatNumber(Long.valueOf(numTestsFailed))).append(" tests failing");
        info.append(" and ").append(lh.formatNumber(Long.valueOf(numTestsWithErrors))).append(" tests with errors.");
        return info.toString();    
    }

    /**
     * Gets the test configuration to run
     * @return an enum that specifies the configuration to run (Consortium, District, ALL)
     */
    public TestConfiguration getTestConfiguration()
    {
        return testConfiguration;
    }

    /**
     * Computes the ratio of remaining consortium tests to remaining district tests.
     *
     * @return float Ratio of consortium tests to district tests, -1 if no district tests remain
     */
    public float getTestRatio() {    
        // Example: 30 consortium and 20 district tests left gives 1.5. With no district tests left
        // the result is -1, even if consortium tests remain.
        float result = -1;
        
        int totalConsortiumTest = getRemainingConsortiumCount();                            
        int totalDistrictTest = getRemainingDistrictCount();  
        if (totalDistrictTest > 0) {
            result = (float)totalConsortiumTest / (float)totalDistrictTest;
        }
        return result;
    }

	public boolean isBuildingConsortiumRetryList() {
		return buildingConsortiumRetryList;
	}

	public void setBuildingConsortiumRetryList(boolean buildingConsortiumRetryList) {
		this.buildingConsortiumRetryList = buildingConsortiumRetryList;
	}

	public boolean isBuildingDistrictRetryList() {
		return buildingDistrictRetryList;
	}

	public void setBuildingDistrictRetryList(boolean buildingDistrictRetryList) {
		this.buildingDistrictRetryList = buildingDistrictRetryList;
	}

	public boolean isIndividualRetriesBuilt() {
		return individualRetriesBuilt;
	}

	public void setIndividualRetriesBuilt(boolean individualRetriesBuilt) {
		this.individualRetriesBuilt = individualRetriesBuilt;
	}

}
