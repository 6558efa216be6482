package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.test.DestinyTestProperties;

import junit.framework.Test;

/**
 * Holds one test scheduled on a slave, along with its retry bookkeeping and configuration.
 */
public class TestWrapper {

    private Test test;

    private int remainingTries;

    private boolean retry = false;

    private String testName;

    /**
     * Defaults to DISTRICT; the setter accepts only DISTRICT or CONSORTIUM.
     */
    private DestinyTestProperties.TestConfiguration testConfiguration = DestinyTestProperties.TestConfiguration.DISTRICT;

    public TestWrapper(Test test, int remainingTries) {
        super();
        this.test = test;
        this.remainingTries = remainingTries;
    }

    /**
     * @return the test
     */
    public Test getTest() {
        return test;
    }

    /**
     * @param test
     *            the test to set
     */
    public void setTest(Test test) {
        this.test = test;
    }

    /**
     * @return the remainingTries
     */
    public int getRemainingTries() {
        return remainingTries;
    }

    /**
     * @param remainingTries
     *            the remainingTries to set
     */
    public void setRemainingTries(int remainingTries) {
        this.remainingTries = remainingTries;
    }

    /**
     * @return the retry
     */
    public boolean isRetry() {
        return retry;
    }

    /**
     * @param retry
     *            the retry to set
     */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    /**
     * @return the testConfiguration
     */
    public DestinyTestProperties.TestConfiguration getTestConfiguration() {
        return testConfiguration;
    }

    /**
     * @param testConfiguration
     *            the testConfiguration to set
     */
    public void setTestConfiguration(DestinyTestProperties.TestConfiguration testConfiguration) {
        // Any other value throws UnsupportedOperationException and leaves the current
        // configuration unchanged. A null argument throws NullPointerException from the switch.
        switch (testConfiguration) {
            case DISTRICT:
            case CONSORTIUM:
                this.testConfiguration = testConfiguration;
                break;
            default:
                throw new UnsupportedOperationException("TestWrapper can only be DISTRICT OR CONSORTIUM.");
        }
    }

    /**
     * @return the testName
     */
    public String getTestName() {
        return testName;
    }

    /**
     * @param testName
     *            the testName to set
     */
    public void setTestName(String testName) {
        this.testName = testName;
    }

}
