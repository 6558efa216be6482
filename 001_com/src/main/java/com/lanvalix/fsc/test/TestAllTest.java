/*
 * Unit tests for TestAll.parseOptionsWithSideEffects, which records the parsed options as system
 * properties. Each test passes a single option string and then reads back
 * CONFIGURED_SIZES_TO_LIMIT_BY or TEST_STRATEGY, or expects an IllegalArgumentException for an
 * unknown option, an unknown strategy or an option without a value. tearDown clears both
 * properties so that one test's values never reach the next.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for the command line option parsing of the TestAll class.
 *
 */
public class TestAllTest extends DestinyTestCase
{
    //------------------------------------------------------------------------
    //  Constants
    //------------------------------------------------------------------------

    /** Specifies the test type. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    //========================================================================
    //  Constructors
    //========================================================================

    /**
     *  Creates a new test.
     *
     *@param  Name_ Name.
     */
    public TestAllTest(String Name_)
    {
        super(Name_);
    }
    
    @Override
    protected void tearDown() throws Exception {
    	super.tearDown();
    	// Removing the properties here is needed because parseOptionsWithSideEffects writes
    	// JVM-wide state that would otherwise persist into later tests.
    	System.getProperties().remove("CONFIGURED_SIZES_TO_LIMIT_BY");
    	System.getProperties().remove("TEST_STRATEGY");
	}

    @Override
    protected DestinyTestSetup createTestSetupIfDidNotExistBefore() {
        return null;
    }
    
    public void testParseOptionsWithSideEffects_withSizeOptionEnabled() {
    	String[] args = { "--size=small" };
    	
    	TestAll.parseOptionsWithSideEffects(args);
    	
    	assertEquals("small", System.getProperty("CONFIGURED_SIZES_TO_LIMIT_BY"));
    }

    public void testParseOptionsWithSideEffects_withStrategyOptionSetToDistributed() {
    	String[] args = { "--strategy=distributed" };
    	
    	TestAll.parseOptionsWithSideEffects(args);
    	
    	assertEquals("distributed", System.getProperty("TEST_STRATEGY"));
    }

    public void testParseOptionsWithSideEffects_withStrategyOptionSetToInvalidValue() {
    	// An unrecognised strategy value must be rejected rather than stored.
    	String[] args = { "--strategy=barf" };
    	
    	try {
			TestAll.parseOptionsWithSideEffects(args);
			fail("should throw IllegalArgumentException for bad strategy input");
    	} catch (IllegalArgumentException ex) {
    		return;
    	}
    }

    public void testParseOptionsWithSideEffects_withStrategyOptionWithoutAValue() {
    	// An option without a value must be rejected rather than stored as empty.
    	String[] args = { "--strategy" };
    	
    	try {
    		TestAll.parseOptionsWithSideEffects(args);
    		fail("should throw IllegalArgumentException for bad strategy input");
    	} catch (IllegalArgumentException ex) {
    		return;
    	}
    }

    public void testParseOptionsWithSideEffects_withStrategyOptionSetToMultithreaded() {
    	String[] args = { "--strategy=multithreaded" };
    	
    	TestAll.parseOptionsWithSideEffects(args);
    	
    	assertEquals("multithreaded", System.getProperty("TEST_STRATEGY"));
    }

    /**
     * Verify that parseOptionsWithSideEffects throws an IllegalArgumentException
     * when given an unknown option.
     */
    public void testParseOptionsWithSideEffects_throwsAnExceptionOnBadArguments()
    {
    	String[] args = { "--bogus=value" };
    	
    	try
    	{
    		TestAll.parseOptionsWithSideEffects(args);
    		fail("an exception should have been thrown");
    	}
    	catch ( IllegalArgumentException ex )
    	{
    		// expected exception
    	}
    }

    public void testParseOptionsWithSideEffects_emptySizeOption() {
    	String[] args = { "--size" };

    	try {
    		TestAll.parseOptionsWithSideEffects(args);
    		
    		fail("an exception should have been thrown");
    	} catch (IllegalArgumentException ex) {
    		// expected
    	}
    }

    
    /**
     *  Main method.
     *
     *@param  args The command line arguments
     */
    public static void main(String args[])
    {
        String [] testCaseName = { "-noloading",TestAllTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }


    /**
     *  Gets the suite attribute of the TestAllTest object
     *
     *@return    The suite value
     */
    public static Test suite()
    {
        // Installs the mock context manager before any test in this class runs.
        ContextManager.setContextManager_TEST_ONLY(new MockConsortiumContextManager());
        String testType = System.getProperty("test_type");
        testType = null;
        TestSuite newSuite = null;
        newSuite = new TestSuite();
        // A new TestSuite holds zero cases, so this condition is always true and the suite is
        // always built from this class's test methods.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(TestAllTest.class);
        }
        return newSuite;
    }

}
