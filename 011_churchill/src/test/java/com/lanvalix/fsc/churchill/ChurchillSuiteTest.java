package com.lanvalix.fsc.churchill;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs the part's own launcher tests (they stand beside the main code and need no server).
 */
public class ChurchillSuiteTest extends TestCase
{
    public static Test suite()
    {
        return new TestSuite(JobLauncherTest.class);
    }
}
