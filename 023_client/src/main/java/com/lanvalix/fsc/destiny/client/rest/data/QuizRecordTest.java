/*
 * Verifies that QuizRecord's getters return an empty string for fields set to null, and return
 * "1.0" for the points and reading level set to "1". main sets a leftover-data property,
 * configures logging and passes the class name to DestinyTestRunner. suite returns the selected
 * test methods with no setup wrapper.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class QuizRecordTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    public QuizRecordTest(String testName)
    {
	super(testName);
    }

    @Override public void setUp() throws Exception
    {
	super.setUp();
    }

    @Override public void tearDown() throws Exception
    {
	super.tearDown();
    }

    public void testQuizRecord_NullConvertsToBlankNode() throws Exception
    {
	QuizRecord rec = new QuizRecord();
	// Four setters receive null and two receive numeric text, so one record covers both of the
	// conversions the getters are checked for.
	rec.setInterestLevel(null);
	rec.setPoints("1");
	rec.setQuizID(null);
	rec.setQuizNumber(null);
	rec.setReadingLevel("1");
	rec.setServiceName(null);
	
	assertEquals("",rec.getInterestLevel());
	// The setter was given "1" but "1.0" is expected, so the text read back is not the raw string
	// passed in.
	assertEquals("1.0",rec.getPoints());
	assertEquals("",rec.getQuizID());
	assertEquals("",rec.getQuizNumber());
	assertEquals("1.0",rec.getReadingLevel());
	assertEquals("",rec.getServiceName());
    }
    
    public static void main(String[] args)
    {
	System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
	String[] testCaseName = {QuizRecordTest.class.getName()};
	DestinyConfigurator.configure();
	DestinyTestRunner.main(testCaseName);
    }

    /**
     * When running from JUnit, you can just choose this method to run instead of main().
     */
    public static Test suite()
    {
	String testType = System.getProperty("test_type");

	TestSuite newSuite = new TestSuite();

	// A newly created TestSuite has no tests, so getSpecificTestMethods always supplies the suite,
	// whatever test_type holds.
	if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
	{
	    newSuite = DestinyTestCase.getSpecificTestMethods(QuizRecordTest.class);
	}
	
	// No setup wrapper is applied, because the test only builds and reads an object in memory.
	return newSuite;
    }

}
