/*
 * Extends the JUnit TestResult so that any DestinyTestCase is flagged as started before the usual
 * start bookkeeping; runProtected only delegates to the base class.
 */
package com.lanvalix.fsc.test;

import junit.framework.Protectable;
import junit.framework.Test;
import junit.framework.TestResult;

public class DestinyTestResult extends TestResult {
    @Override
    public void startTest(Test test) {
        if (test instanceof DestinyTestCase) {
            ((DestinyTestCase)test).setRunStarted(true);
        }
        super.startTest(test);
    }

    @Override
    public void runProtected(final Test test, Protectable p) {
        super.runProtected(test, p);
    }
}
