package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.jbosshelper.cache.DestinyLRUCacheSnapShotTest;
import com.lanvalix.fsc.jbosshelper.cache.DestinyLRUCacheTest;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificJMXWrapperTest;
import com.lanvalix.fsc.jbosshelper.ejb3.DestinyBeanContextPoolTest;
import com.lanvalix.fsc.jbosshelper.jmx.DynamicJMXWrapperTest;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Runs the part's own tests that need no server (they stand beside the main code): the bean context pool, the
 * entity cache, and the JMX wrappers of the MBeans.
 */
public class JbossHelperSuiteTest extends TestCase
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite(JbossHelperSuiteTest.class.getName());
        suite.addTestSuite(DestinyBeanContextPoolTest.class);
        suite.addTestSuite(DestinyLRUCacheTest.class);
        suite.addTestSuite(DestinyLRUCacheSnapShotTest.class);
        suite.addTestSuite(DynamicJMXWrapperTest.class);
        suite.addTestSuite(ContextSpecificJMXWrapperTest.class);
        return suite;
    }
}
