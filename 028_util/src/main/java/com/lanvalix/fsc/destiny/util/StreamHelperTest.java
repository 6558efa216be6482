/*
 * Tests StreamHelper.macroSub, which reads text from a Reader and returns an InputStream in which
 * ~P{key}~ tokens are replaced by values from a map. Each case builds the input string, runs the
 * substitution and turns the output back into a String with readFrom so it can be compared. The
 * cases cover one token, a repeated token, extra map entries, text containing a newline, and a key
 * missing from the map.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class StreamHelperTest extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	
	/**
	 * @param name
	 */
	public StreamHelperTest(String name)
	{
		super(name);
	}

	/*
	 * @see TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

    public void testMacroSub() throws Exception
    {
        Map theMap = new HashMap();
        theMap.put("Replace Me", "Replaced 1");
        
        // A token is "~P{", then the map key, then "}~". The whole token, with its delimiters, is
        // replaced by the map value.
        String theData = "This is text ~P{Replace Me}~ this was not replaced";
        StringReader theReader = new StringReader(theData);
        
        InputStream theOutput = StreamHelper.macroSub(theReader,theMap);
        
        assertEquals("Substitution was incorrect","This is text Replaced 1 this was not replaced",readFrom(theOutput));

        
        theData = "This is text ~P{Replace Me}~ this was not ~P{Replace Me}~ replaced";
        theReader = new StringReader(theData);
        
        theOutput = StreamHelper.macroSub(theReader,theMap);
        
        assertEquals("Substitution was incorrect","This is text Replaced 1 this was not Replaced 1 replaced",readFrom(theOutput));
        
        
        // with extra map info.
        theMap = new HashMap();
        theMap.put("Replace Me", "Replaced 1");
        theMap.put("Another test", "Braces");
        
        
        // The map only has "Another test", yet "Another Test" with a capital T is also expected to
        // become "Braces", so key lookup must ignore case.
        theData = "This is text ~P{Replace Me}~ this was not ~P{Another test}~ ~P{Another Test}~ replaced";
        theReader = new StringReader(theData);
        
        theOutput = StreamHelper.macroSub(theReader,theMap);
        
        assertEquals("Substitution was incorrect","This is text Replaced 1 this was not Braces Braces replaced",readFrom(theOutput));
        
        
        //with an embedded new line.
        theData = "This is text ~P{Replace Me}~ this was not ~P{Another test}~ \nreplaced";
        theReader = new StringReader(theData);
        
        theOutput = StreamHelper.macroSub(theReader,theMap);
        
        assertEquals("Substitution was incorrect","This is text Replaced 1 this was not Braces \nreplaced",readFrom(theOutput));
           
        // test missing map info.
        theMap = new HashMap();
        theMap.put("Replace Me", "Replaced 1");
        
        
        // With no entry for "Another test", both of those tokens are expected to stay in the
        // output as written, delimiters included.
        theData = "This is text ~P{Replace Me}~ this was not ~P{Another test}~ ~P{Another Test}~ replaced";
        theReader = new StringReader(theData);
        
        theOutput = StreamHelper.macroSub(theReader,theMap);
        
        assertEquals("Substitution was incorrect","This is text Replaced 1 this was not ~P{Another test}~ ~P{Another Test}~ replaced",readFrom(theOutput));
        
        
    }

    /**
     * @param data the stream to read
     * @return the stream's bytes, each taken as a char
     */
    private static String readFrom(InputStream data) throws Exception
    {
        StringBuffer theBuffer = new StringBuffer();
        
        int ch;
        // read() returns -1 once the stream is exhausted, which ends the loop.
        while ((ch = data.read()) != -1)
        {
            theBuffer.append((char)ch);
        }
        
        return theBuffer.toString();
    }
    
	/**
	 * run me to test w/ the test runner
	 * 
	 * @param args
	 *            - not used
	 */
	public static void main(String args[])
	{
		String[] testCaseName =
			{ StreamHelperTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
		return;
	}

	/**
	 * Build up the suite of test methods
	 */
	public static Test suite()
	{
		// get the test type we're supposed to run.
		String testType = System.getProperty("test_type");

		// get the suite of tests
		TestSuite newSuite = new TestSuite();
		// build a class specific test suite
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			// The new suite is empty, so this branch always runs and collects the class's test
			// methods.
			newSuite = (TestSuite) getSpecificTestMethods(StreamHelperTest.class);
		}
		return newSuite;
	}
}
