package com.lanvalix.fsc.jrsupport;

import junit.framework.Test;
import junit.framework.TestCase;

/**
 * Runs DestinyTest (it sits in src/main/java, where Surefire does not look).
 */
public class DestinySuiteTest extends TestCase
{
    public static Test suite()
    {
        return DestinyTest.suite();
    }
}
