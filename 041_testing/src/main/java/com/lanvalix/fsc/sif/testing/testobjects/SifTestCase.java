package com.lanvalix.fsc.sif.testing.testobjects;

import java.lang.reflect.Constructor;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class SifTestCase extends TestCase	{

	public SifTestCase(String name) {
	    super(name);
	}

	/**
	 * Builds a suite from the colon-separated method names in the "test_methods"
	 * system property, or from all tests of the class when it is not set.
	 */
	public static TestSuite getSpecificTestMethods(Class clazz) {
		TestSuite result = null;
		String testsToRun = System.getProperty("test_methods");

		if(testsToRun != null && !testsToRun.equals("")){
		    result = new TestSuite();
		    // StringTokenizer skips empty tokens, so "a::b" or a trailing colon still yields only
		    // a and b.
		    StringTokenizer tokenizer = new StringTokenizer(testsToRun, ":");
		    while(tokenizer.hasMoreTokens()) {
		        String token = tokenizer.nextToken();
		        try {
		            // Needs a public constructor that takes the test name. A token that names no
		            // such method still builds a test, which fails when run.
		            Constructor testConstructor = clazz.getConstructor(new Class[] {String.class});
		            if(testConstructor!=null) {
		                result.addTest((Test)testConstructor.newInstance(new Object[] {token}));
		            }
		        } catch(Exception ex) {
		            ex.printStackTrace();
		        }
		    }
		} else {
		    result = new TestSuite( clazz );
		}
		
		return result;
	}


} // end class SifTestCase
