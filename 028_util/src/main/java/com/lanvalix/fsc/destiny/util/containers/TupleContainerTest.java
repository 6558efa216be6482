package com.lanvalix.fsc.destiny.util.containers;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests equality of TupleContainer pairs built from a Long and a String.
 */
public class TupleContainerTest extends DestinyTestCase
{

    /**
     * Create a test case.
     *
     * @param name - name of the test
     */
    public TupleContainerTest(String name)
    {
        super(name);
    }

    public void testBasicEquality() throws Exception
    {
        // first and second are built from the same values, 15 and "Hot", so they are the only pair
        // expected to be equal.
        TupleContainer<Long, String> first = new TupleContainer<Long,String>(15L, "Hot");
        TupleContainer<Long, String> second = new TupleContainer<Long,String>(15L, "Hot");
        TupleContainer<Long, String> third = new TupleContainer<Long,String>(10L, "Hot");
        TupleContainer<Long, String> fourth = new TupleContainer<Long,String>(15L, "Cold");
        TupleContainer<Long, String> fifth = new TupleContainer<Long,String>(10L, "Cold");
        
        assertTrue(first.equals(second));
        // third differs only in the Long, fourth only in the String, and fifth in both. A mismatch
        // in either position must break equality.
        assertFalse(first.equals(third));
        assertFalse(first.equals(fourth));
        assertFalse(first.equals(fifth));
        
        assertFalse(second.equals(third));
        assertFalse(second.equals(fourth));
        assertFalse(second.equals(fifth));
        
        assertFalse(third.equals(fourth));
        assertFalse(third.equals(fifth));
        
        assertFalse(fourth.equals(fifth));
    }

    /** < Test type used when running all tests */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * only runs when running this from the command line
     *
     * @param argv - unused
     */
    public static void main( String[] argv )
    {
        // Logging is configured before the runner starts, so the code under test can log when run
        // from the command line.
        DestinyConfigurator.configure();

        String[] testCaseName = { TupleContainerTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Get a list of test suites to run against this class
     *
     * @return list of tests to run
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();

        if( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods( TupleContainerTest.class );
        }
        return newSuite;
    }
}
