package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.synchronization.ThreadGovernor;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.jdc.SlaveFailedException;
import com.lanvalix.fsc.jdc.constants.Status;
import com.lanvalix.fsc.test.DestinyTestProperties;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Iterator;

import junit.framework.Test;

import org.apache.log4j.Logger;

/**
 * Runs one unit of work against a single slave. With no wrapper it only uploads and installs the
 * deployment files; with a wrapper it installs if needed and then runs the test. On every path it
 * deregisters itself from the suite when done.
 */
public class SlaveThread implements Runnable {

    /** For logging purposes. */
    private static final Logger logger = Logger.getLogger(SlaveThread.class);

    /** The test suite this thread runs as part of. */
    private DistributedTestSuite testSuite = null;

    /** The test this slave thread will run. */
    private TestWrapper wrapper = null;

    /** The slave that this thread will use to run its test. */
    private Slave slave = null;

    /**
     * Set when run starts so stop can interrupt the thread doing the work; while still null, stop
     * does nothing.
     */
    private Thread thread = null;

    /** Timeout we will use to time out the slave test run. */
    private long testSuiteTimeout = 0;

    /**
     * Share of errors plus failures, from 0.0 to 1.0, above which a whole-suite run is marked for
     * retry. A value of 0.0 or less turns the check off.
     */
    private double testFailureRetryThreshold = 0.0;

    /**
     * Indexed by role: 0 and 1 are the 32- and 64-bit files passed to install, 2 and 3 are two
     * extra files, and 4 and 5 are the 32- and 64-bit installers.
     */
    private File[] deploymentFile = null;

    /**
     * Static, so one limit is shared by every slave thread; the first constructor call builds the
     * governor from the current property value.
     */
    private static ThreadGovernor uploadGovernor = null;

    private static ThreadGovernor bladeInstallGovernor = null;

    public SlaveThread(DistributedTestSuite testSuite, TestWrapper wrapper, Slave slave, File[] deploymentFile) {
        super();
        this.testSuite = testSuite;
        this.wrapper = wrapper;
        this.slave = slave;

        // The default is one hour (3,600,000 ms) for each remote test run.
        this.testSuiteTimeout = DestinyTestProperties.getLongProperty("TEST_SUITE_TIMEOUT_MILLIS", DestinyTestProperties.TEST_SUITE_TIMEOUT_DEFAULT_DEFAULT);
        this.testFailureRetryThreshold = DestinyTestProperties.getDoubleProperty("TEST_FAILURE_RETRY_THRESHOLD", DestinyTestProperties.TEST_FAILURE_RETRY_THRESHOLD_DEFAULT);
        this.deploymentFile = deploymentFile;
        synchronized (SlaveThread.class) {
            if (uploadGovernor == null) {
                uploadGovernor = new ThreadGovernor(DestinyTestProperties.getIntProperty("SLAVE_UPLOAD_THREAD_GOVERNOR_MAX_COUNT", DestinyTestProperties.SLAVE_UPLOAD_THREAD_GOVERNOR_MAX_COUNT_DEFAULT));
            }
            if (bladeInstallGovernor == null) {
                bladeInstallGovernor = new ThreadGovernor(DestinyTestProperties.getIntProperty("SLAVE_BLADE_INSTALL_THREAD_GOVERNOR_MAX_COUNT", DestinyTestProperties.SLAVE_BLADE_INSTALL_THREAD_GOVERNOR_MAX_COUNT_DEFAULT));
            }
        }
    }

    /**
     * The finally makes sure the suite is told this thread is finished on every path, including
     * when upload, install or the test throws.
     */
    @Override
    public void run() {
        this.thread = Thread.currentThread();
        try {
            if (wrapper == null) {
                // These flags record how far the sequence got, so the catch can log which step
                // failed. Failures here are logged and not rethrown.
                boolean uploaded = false;
                boolean installed = false;
                try {
                    uploadZipFile();
                    uploaded = true;
                    install();
                    installed = true;
                } catch (Exception ex) {
                    if (!uploaded) {
                        logger.error("Failed to upload Destiny zip file to slave " + slave.toString(), ex);
                    } else if (!installed) {
                        logger.error("Failed to install Destiny zip file to slave " + slave.toString(), ex);
                    } else {
                        logger.error("Something failed that should not fail. " + slave.toString(), ex);
                    }
                }
            } else {
                runTestSuite();
            }
        } finally {
            testSuite.removeThread(this);
        }
    }

    /**
     * Runs the wrapped test on the slave and reports the result to the test suite.
     */
    private void runTestSuite() {
        Test test = wrapper.getTest();
        String testClass = DistributedTestSuite.getTestClassName(test);
        String testName = wrapper.getTestName();

        boolean slaveFailed = false;
        boolean retryTest = false;
        RemoteTestResult result = null;
        RemoteTestInfo testInfo = new RemoteTestInfo(testSuite.getRunID(), wrapper.isRetry());

        try {
            install();

            result = (RemoteTestResult) slave.invoke("runTest", new Class[] { String.class, String.class, RemoteTestInfo.class },
                    new Object[] { testClass, testName, testInfo }, testSuiteTimeout);

            // A retry is considered only when the test name is empty, so single named tests are
            // never flagged by the failure share.
            retryTest = StringHelper.isEmpty(testName) && looksLikeRetryCandidate(result);
            // Retry status is passed in because one of the slave-failure messages counts only when
            // the run already looks like a retry candidate.
            slaveFailed = looksLikeSlaveFailure(result, retryTest);

            if (slaveFailed) {
                SlaveThread.logTestError(slave, testClass, "Slave " + slave.toString() + " appeears to have failed.", null, wrapper.getRemainingTries());
            } else if (retryTest) {
                SlaveThread.logTestError(slave, testClass, "A large number of tests in this test suite '" + testClass + "' failed.", null,
                        wrapper.getRemainingTries());
            }

        } catch (Throwable ex) {
            /*
             * The result we just got back went sideways, the slave
             * failed while running the test, or there was a problem on local
             * host. Throwable will tell all.
             */
            StringBuffer errorMessage = new StringBuffer(SlaveThread.logTestError(slave, testClass, "Exception caught while running test suite.", ex,
                    wrapper.getRemainingTries()));
            // A failed result is built here so that testComplete always receives a non-null
            // result.
            result = new RemoteTestResult(false, errorMessage, testInfo, slave);
            DestinyTestRunner.failTestSuite(result, test, errorMessage.toString());

            // If a throwable occurs, that means the test did not
            // complete, so consider that to be a slave failure/problem.
            slaveFailed = true;
            retryTest = true;
        } finally {

            // Notify the suite object that the test has been run and give the
            // results back.
            testSuite.testComplete(result, wrapper, slave, slaveFailed, retryTest);
        }
    }

    /**
     * Causes this thread to stop.
     */
    public void stop() {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Uploads the deployment files that match the slave's OS width. Nothing is uploaded when the
     * suite uses a local deploy. Any failure is logged and rethrown as SlaveFailedException.
     */
    private void uploadZipFile() throws Exception {
        if (!testSuite.useLocalDeploy) {
            ThreadGovernor.AccessPass access = null;
            try {
                if (StringHelper.startsWithIgnoresCase(slave.toString(), "DestinyB")) {
                    // Loops until a pass is granted; each attempt waits up to
                    // SLAVE_THREAD_GOVERNOR_WAIT_MILLIS (default 10,000 ms). Only slaves whose
                    // names start with "DestinyB" are throttled.
                    while (access == null) {
                        access = uploadGovernor.getAccessPass(DestinyTestProperties.getIntProperty("SLAVE_THREAD_GOVERNOR_WAIT_MILLIS", DestinyTestProperties.SLAVE_THREAD_GOVERNOR_WAIT_MILLIS_DEFAULT));
                        logger.info("Waiting in que to uploading destiny.zip to slave " + slave.toString() + ", " + uploadGovernor.toString());
                    }
                }

                logger.info("Uploading destiny.zip to slave " + slave.toString());

                //Upload the file.  64 bits needs its versions. 
                if (SlaveMachineInfo.getSlaveMachineInfo(slave).isInstaller()) {
                    if (SlaveMachineInfo.getSlaveMachineInfo(slave).isOS64Bit()) {
                        // Installer slaves get only the installer, stored under the name of the
                        // Java file.
                        slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_INSTALLER_64_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE].getName(),
                                DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                    } else {
                        slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_INSTALLER_32_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE].getName(),
                                DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                    }
                } else {
                    if (SlaveMachineInfo.getSlaveMachineInfo(slave).isOS64Bit()) {
                        slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE].getName(),
                                DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                    } else {
                        slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE].getName(),
                                DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                    }

                    // Non-installer slaves also need the JBoss and FSC files, which install passes
                    // to the slave by name.
                    slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JBOSS_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JBOSS_FILE].getName(),
                            DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                    slave.uploadFile(deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_FSC_FILE], deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_FSC_FILE].getName(),
                            DestinyTestProperties.getLongProperty("FILE_UPLOAD_TIMEOUT_MILLIS", DestinyTestProperties.FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT));
                }
            } catch (Exception ex) {
                logger.error("Failed to upload Destiny zip file to slave " + slave.toString() + "::Reason:", ex);
                throw new SlaveFailedException(Status.FAILED, "Failed to upload Destiny zip file to slave " + slave.toString());
            } finally {
                // The pass is released only if it was acquired, so unthrottled slaves never touch
                // the governor.
                if (access != null) {
                    uploadGovernor.releasePass(access);
                }
            }

        }
    }

    /**
     * Installs at most once per slave. INSTALLED is set only after a successful install call, so a
     * failed install is attempted again next time. A null attribute counts as not installed.
     */
    private void install() throws Exception {
        Boolean installed = (Boolean) slave.getAttribute("INSTALLED");
        if (installed == null || !installed) {
            ThreadGovernor.AccessPass access = null;
            try {
                if (StringHelper.startsWithIgnoresCase(slave.toString(), "DestinyB")) {
                    while (access == null) {
                        access = bladeInstallGovernor.getAccessPass(DestinyTestProperties.getIntProperty("SLAVE_THREAD_GOVERNOR_WAIT_MILLIS", DestinyTestProperties.SLAVE_THREAD_GOVERNOR_WAIT_MILLIS_DEFAULT));
                        logger.info("Waiting in que to install Destiny on blade slave " + slave.toString() + ", " + bladeInstallGovernor.toString());
                    }
                }

                logger.info("Installing destiny on slave " + slave.toString());
                if (testSuite.useLocalDeploy) {
                    logger.info("Using existing deployed version of Destiny.");
                    // With a local deploy the three file names are sent as null and only the flag
                    // is passed.
                    slave.invoke("install", new Class[] { String.class, String.class, String.class, Boolean.class }, new Object[] { null, null, null,
                            testSuite.useLocalDeploy }, DestinyTestProperties.getLongProperty("INSTALL_DESTINY_TIMOUT_MILLIS", DestinyTestProperties.INSTALL_DESTINY_TIMEOUT_MILLIS_DEFAULT));
                } else {

                    // The default selects the 32-bit Java file; a 64-bit OS switches to the 64-bit
                    // one.
                    int javaFileType = DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_32_FILE;
                    if (SlaveMachineInfo.getSlaveMachineInfo(slave).isOS64Bit()) {
                        javaFileType = DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JAVA_64_FILE;
                    }

                    //Use the deployment files matching the number of bits for the OS on the slave.
                    if (SlaveMachineInfo.getSlaveMachineInfo(slave).isInstaller()) {
                        slave.invoke("runInstaller", new Class[] { String.class, }, new Object[] { deploymentFile[javaFileType].getName(), },
                                DestinyTestProperties.getLongProperty("INSTALL_DESTINY_TIMOUT_MILLIS", DestinyTestProperties.INSTALL_DESTINY_TIMEOUT_MILLIS_DEFAULT));
                    } else {
                        slave.invoke("install", new Class[] { String.class, String.class, String.class, Boolean.class }, new Object[] {
                                deploymentFile[javaFileType].getName(), deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_JBOSS_FILE].getName(), deploymentFile[DestinyTestProperties.DISTIBUTED_DEPLOYMENT_FSC_FILE].getName(),
                                testSuite.useLocalDeploy }, DestinyTestProperties.getLongProperty("INSTALL_DESTINY_TIMOUT_MILLIS", DestinyTestProperties.INSTALL_DESTINY_TIMEOUT_MILLIS_DEFAULT));
                    }
                }
                slave.setAttribute("INSTALLED", Boolean.TRUE);

                logger.info("Destiny installed on slave " + slave.toString());

            } catch (Exception ex) {
                logger.error("Failed to install Destiny on slave " + slave.toString() + "::Reason:", ex);
                throw new SlaveFailedException(Status.FAILED, "Failed to install Destiny on slave " + slave.toString());
            } finally {
                if (access != null) {
                    bladeInstallGovernor.releasePass(access);
                }
            }
        }
    }

    /**
     * Builds a multi-line CRLF message, logs it at error level and returns it so callers can reuse
     * the text. Lines for a null message, slave or exception are left out.
     */
    public static String logTestError(Slave slave, String testClass, String errorMessage, Throwable ex, int remainingTries) {
        StringBuilder builder = new StringBuilder("Failed to run test '");
        builder.append(testClass + "'\r\n");
        if (errorMessage != null) {
            builder.append("Message: ").append(errorMessage).append("\r\n");
        }
        if (slave != null) {
            builder.append("Slave: ").append(slave).append("\r\n");
        }

        builder.append("Thread: ").append(Thread.currentThread().getName()).append("\r\n");
        builder.append("Remaining Tries: ").append(remainingTries).append("\r\n");

        if (ex != null) {
            builder.append("Exception: ").append(JDCUtils.stackTraceToString(ex)).append("\r\n");
        }

        logger.error(builder);
        return builder.toString();
    }

    /**
     * Determines if it looks like the slave may have failed or is otherwise not able to
     * handle tests. This is based on certain error messages returned when an
     * entire test suite errors.
     * 
     * @param result
     *            to check.
     * @param retryCandidate
     *            whether the result already looks like a retry candidate.
     * @return true, if it looks like the slave may have failed.
     */
    private boolean looksLikeSlaveFailure(RemoteTestResult result, boolean retryCandidate) {

        boolean failure = false;

        // Only consider a slave failure when every test in the result errored.
        if (result.errorCount() >= result.tests().size()) {

            // We check just one of the tests.
            Iterator<String> iter = result.tests().iterator();

            // Only the first test's error is examined; with every test errored, one message is
            // taken as typical.
            Throwable t = result.getError(iter.next());
            String errorMessage = t.getMessage() == null ? "" : t.getMessage();

            // Log something so we can run doctor on machines that go down too
            // much.
            logger.warn("Slave returned message " + slave.toString() + "::Reason:\n" + errorMessage);

            // See if the error message looks like the slave may have failed.
            failure = (errorMessage.contains("------Incomplete run for")
                    || errorMessage.contains("java.net.ConnectException: Connection refused") || (retryCandidate && errorMessage
                        .contains("This test failed to run as part of the suite.")));

        }

        return failure;
    }

    /**
     * Looks at the result to determine if it looks like a lot of tests failed.
     * If the threshold of percent (from properties) of slave tests fail, mark
     * this as a retry candidate.
     * 
     * Only run this test against test suites.
     * 
     * @param result
     *            to check.
     * @return true, if the share of errors and failures exceeds the threshold.
     */
    private boolean looksLikeRetryCandidate(RemoteTestResult result) {
        boolean retry = false;
        if (testFailureRetryThreshold > 0.0) {

            // Example: 9 errors and 0 failures out of 10 tests gives 0.9, above the default 0.80,
            // so a retry is flagged. Exactly 8 of 10 (0.8) is not flagged because the comparison
            // is strictly greater. With no tests and no errors, 0/0 is NaN and never exceeds the
            // threshold.
            int errorAndFailureCount = (result.errorCount() + result.failureCount());
            int testCount = result.tests().size();
            double errorAndFailurePercent = (double) errorAndFailureCount / (double) testCount;

            if (errorAndFailurePercent > testFailureRetryThreshold) {
                retry = true;
            }
        }
        return retry;
    }
}
