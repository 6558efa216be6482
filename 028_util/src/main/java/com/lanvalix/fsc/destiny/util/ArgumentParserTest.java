/*
 * Feeds ArgumentParser one mixed argument array and checks how it splits named options, flags and
 * positional values. The assertions show that "-key=value" stores value under key, while a bare
 * "-key" or "-key=" is set with an empty value. Plain words and a lone "-" are kept as positional
 * parameters in input order.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The Class ArgumentParserTest.
 * 
 */
public class ArgumentParserTest extends DestinyTestCase {
    /** The Constant TEST_ALL_TEST_TYPE. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Instantiates a new argument parser test.
     * 
     * @param Name_
     *            the name_
     */
    public ArgumentParserTest(String Name_) {
        super(Name_);
    }

    /**
     * Test parser.
     */
    public void testParser() {
        // The two arguments with an empty key are not among the positional parameters, since index
        // 4 is null; no key lookup checks them.
        ArgumentParser ap = new ArgumentParser(new String[] {"dummy parm", "-username=foo", "-password=bar", "-emptyoption=", "-=", "-=WhatIfWeHaveAValueAndNoKey", "-flag", "-flag2", "dummy", "positionalParam", "-", "-trailingflag"});
        assertEquals("Username value not correct", "foo", ap.getOption("username"));
        assertEquals("Password value not correct", "bar", ap.getOption("password"));
        assertTrue("Flag was not set", ap.isSet("flag"));
        assertEquals("Flag did not have a value", "", ap.getOption("flag"));
        assertTrue("Flag2 was not set", ap.isSet("flag2"));
        assertEquals("flag2 should not have a value", "", ap.getOption("flag2"));
        assertTrue("emptyoption was not set", ap.isSet("emptyoption"));
        assertEquals("emptyoption should be, well, uh, empty", "", ap.getOption("emptyoption"));
        // A word after a flag stays positional rather than becoming the flag's value: "dummy"
        // after "-flag2" is positional 1, and no option is named positionalParam.
        assertTrue("False positive on flag check", !ap.isSet("positionalParam"));
        assertTrue("Trailing flag not obeyed", ap.isSet("trailingflag"));
        assertEquals("Trailing flag should not have a value", "", ap.getOption("trailingflag"));
        
        // Positional indexes count only non-option arguments, so "dummy parm" is 0 even though
        // options follow it.
        assertEquals("Incorrect positional parameter", "dummy parm", ap.getPositionalParam(0));    
        assertEquals("Incorrect positional parameter", "dummy", ap.getPositionalParam(1));    
        assertEquals("Incorrect positional parameter", "positionalParam", ap.getPositionalParam(2));    
        assertEquals("Incorrect positional parameter", "-", ap.getPositionalParam(3));    
        // An index past the last positional yields null rather than an exception.
        assertNull("Going past end of positional parameters should return null", ap.getPositionalParam(4));
    }
    
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = {ArgumentParserTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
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
        
        if ((testType != null) || (newSuite == null) 
                || (newSuite.countTestCases() < 1)) {
            // The empty new suite makes this condition true every time, so the cast result of
            // getSpecificTestMethods is always returned.
            newSuite = (TestSuite) getSpecificTestMethods(ArgumentParserTest.class);
        }
        
        return newSuite;
    }
}
