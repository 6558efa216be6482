/*
 * Checks how AlphaCounter turns an integer into a fixed-width string of letters read as base-26
 * digits with A as zero, and how next(), prev() and setValue() move it. The one-argument
 * constructor gives ten letters in these assertions, and the second argument sets the width. Each
 * test builds its own counter, so no state is shared between tests.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The Class AlphaCounterTest.
 * 
 */
public class AlphaCounterTest extends DestinyTestCase {
    /** The Constant TEST_ALL_TEST_TYPE. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    
    /**
     * Instantiates a new alpha counter test.
     * 
     * @param Name_
     *            the name_
     */
    public AlphaCounterTest(String Name_) {
        super(Name_);
    }

    
    // ********************************************************************************************
    /**
     * Tests the initial value of the counter.
     */
    public void testInitialValue() {
    		// Worked values: 0 is all A, 1 puts B in the last place, and 26 carries into the next
    		// place, giving ...BA.
    		AlphaCounter ac = new AlphaCounter( 0 );

    		assertEquals( "AAAAAAAAAA", ac.toString() );

    		ac = new AlphaCounter( 1 );

    		assertEquals( "AAAAAAAAAB", ac.toString() );

    		ac = new AlphaCounter( 26 );

    		assertEquals( "AAAAAAAABA", ac.toString() );
    }
    
    
    // ********************************************************************************************
    /**
     * Tests incrementing the counter.
     */
    public void testIncrement() {
	    	AlphaCounter ac = new AlphaCounter( 26 );
	
	    	assertEquals( "AAAAAAAABA", ac.toString() );
	
	    	// From 26 (BA) each next() adds one: 27 is BB, 28 is BC, and four more steps reach 32,
	    	// which is BG.
	    	ac.next();
	    	assertEquals( "AAAAAAAABB", ac.toString() );
	    	ac.next();
	    	assertEquals( "AAAAAAAABC", ac.toString() );
	
	    	ac.next();ac.next();
	    	ac.next();ac.next();
	    	assertEquals( "AAAAAAAABG", ac.toString() );
	
	    	// From 25 (AZ), 26 steps land on 51 = 1*26 + 25, which is BZ, the last value before
	    	// the carry checked next.
	    	ac.setValue( 25 );
	    	for(int i=0;i<26;i++){
	    		ac.next();
	    	}
	    	assertEquals( "AAAAAAAABZ", ac.toString() );
	    	
	    	// 52 = 2*26, so the low digit wraps from Z to A and the next digit rises to C.
	    	ac.next();
	    	assertEquals( "AAAAAAAACA", ac.toString() );
    }

    
    // ********************************************************************************************
    /**
     * Tests decrementing the counter.
     */
    public void testDecrement() {
	    	// Width five, so 26 prints as AAABA.
	    	AlphaCounter ac = new AlphaCounter( 26, 5 );
	
	    	assertEquals( "AAABA", ac.toString() );
	
	    	ac.prev();
	    	assertEquals( "AAAAZ", ac.toString() );
	    	// prev() returns the new value as a string as well as updating the counter; from 25
	    	// (Z) it gives 24, which is Y, and four more steps reach 20, U.
	    	assertEquals( "AAAAY", ac.prev() );
	
	    	ac.prev();ac.prev();ac.prev();ac.prev();
	    	assertEquals( "AAAAU", ac.toString() );
	
	    	// 52 is CA; 26 steps down reach 26 (BA), and one more borrows back to Z.
	    	ac.setValue( 52 );
	    	assertEquals( "AAACA", ac.toString() );
	    	for(int i=0;i<26;i++){
	    		ac.prev();
	    	}
	    	assertEquals( "AAABA", ac.toString() );
	    	
	    	ac.prev();
	    	assertEquals( "AAAAZ", ac.toString() );
    }


    // ********************************************************************************************
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = {AlphaCounterTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    
    // ********************************************************************************************
    /**
     * Builds the test suite; the test methods are selected by
     * getSpecificTestMethods.
     * 
     * @return the suite
     */
    public static Test suite() {
        String testType = "";

        testType = java.lang.System.getProperty("test_type");

        TestSuite newSuite;
        newSuite = new TestSuite();
    
        // The new suite holds no tests, so this condition is always true and the selected methods
        // are always what is returned.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)){
            newSuite = getSpecificTestMethods(AlphaCounterTest.class);
        }
	
        return newSuite;
    }
}
