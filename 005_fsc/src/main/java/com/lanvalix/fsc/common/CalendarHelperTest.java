/*
 * Checks CalendarHelper.formatDaysClosed, which turns a seven-character day-code string into the
 * names of the days marked 'C', including how it answers malformed, empty and null input. suite()
 * wraps the reflectively built test set in CommonUtilsTestSetup, and main runs the class through
 * the JUnit text runner.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CalendarHelperTest extends TestCase
{
    public CalendarHelperTest(String Name_) {
        super(Name_);
    }

    /**
     * setUp and tearDown are empty overrides, so each test starts without any shared fixture.
     */
    protected void setUp()
    {
    }
    
    protected void tearDown()
    {
    }

    public void testFormatDaysClosed() throws Exception
    {
        // Position 0 maps to Sunday and position 6 to Saturday, so the 'C' at each end of
        // "COOOOOC" yields exactly those two names, in string order.
        String[] dayStrings = CalendarHelper.formatDaysClosed("COOOOOC");
        assertEquals("Too many or too few closed days!", 2, dayStrings.length);
        assertEquals("Sunday", dayStrings[0]);
        assertEquals("Saturday", dayStrings[1]);
        
        // The four-character code, the empty string, null and an all-'O' week must each give an
        // empty array, not null.
        dayStrings = CalendarHelper.formatDaysClosed("COO0");
        assertEquals("Too many closed days!", 0, dayStrings.length);
        dayStrings = CalendarHelper.formatDaysClosed("");
        assertEquals("Too many closed days!", 0, dayStrings.length);
        dayStrings = CalendarHelper.formatDaysClosed(null);
        assertEquals("Too many closed days!", 0, dayStrings.length);
        dayStrings = CalendarHelper.formatDaysClosed("OOOOOOO");
        assertEquals("Too many closed days!", 0, dayStrings.length);
    }
    
    public static final String[] monthText =
        { "January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October", "November", "December" };
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static void main (String[] args)
    {
        // Only the class name is passed here, with no -noloading flag.
        String[] testCaseName =
        { CalendarHelperTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null ||newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(CalendarHelperTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
