package com.lanvalix.fsc.test;

import junit.framework.TestCase;

/**
 * As tests are added or removed from the TestSets, the test in the xml could be sitting there that isn't being run.
 * This wrapper is used to run a fake test that fails because the test that was supposed to run wasn't found in the TestSets.
 *
 *
 */

public class UnknownFailedTestWrapper extends TestCase {
    /**
     * This class declares no test methods, so running it fails in TestCase.runTest with a
     * method-not-found failure.
     */
    public UnknownFailedTestWrapper(final String testName) {
        super(testName);
    }
}
