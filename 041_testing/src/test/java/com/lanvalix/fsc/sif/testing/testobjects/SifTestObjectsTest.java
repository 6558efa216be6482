package com.lanvalix.fsc.sif.testing.testobjects;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.GregorianCalendar;

import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * The SIF test framework's helpers and test objects: a SIF test class runs only the methods that "test_methods"
 * names, timestamps become database literals with three-digit fractions, and a section gets the given keys, new
 * ones for the rest, and with random data one meeting time.
 */
public class SifTestObjectsTest extends TestCase
{
    public static class SampleSifTest extends SifTestCase
    {
        public SampleSifTest(String name) { super(name); }
        public void testOne() {}
        public void testTwo() {}
        public void testThree() { fail("not chosen"); }
    }

    public void testChosenMethodsOnly()
    {
        System.setProperty("test_methods", "testOne::testTwo:");
        try
        {
            TestSuite suite = SifTestCase.getSpecificTestMethods(SampleSifTest.class);
            TestResult result = new TestResult();
            suite.run(result);
            assertEquals(2, result.runCount());
            assertTrue(result.wasSuccessful());
        }
        finally
        {
            System.clearProperty("test_methods");
        }
        assertEquals(3, SifTestCase.getSpecificTestMethods(SampleSifTest.class).countTestCases());
    }

    public void testDatabaseLiteral()
    {
        Timestamp ts = new Timestamp(new GregorianCalendar(2026, 0, 5, 7, 8, 9).getTimeInMillis() + 45);
        assertEquals("2026-01-05 07:08:09.045", SifTestHelper.makeLiteralForDatabase(ts, false));
        assertEquals("2026-01-05 07:08:09.000", SifTestHelper.makeLiteralForDatabase(ts, true));
        assertNull(SifTestHelper.makeLiteralForDatabase(null, false));
    }

    public void testSectionKeysAndRandomMeetingTime()
    {
        TestSifSectionInfo section = TestSifSectionInfo.createSectionInfo("S1", null, "T1", null, true);
        assertEquals("S1", section.getPK());
        assertEquals("T1", section.getStaffPersonalRefId());
        assertNotNull(section.getSchoolCourseInfoRefId());
        assertEquals(1, section.getMeetingTimes().size());
        MeetingTime meetingTime = (MeetingTime) section.getMeetingTimes().get(0);
        assertTrue(meetingTime.getDay(), Arrays.asList("SU", "M", "T", "W", "TH", "F", "SA").contains(meetingTime.getDay()));
        assertTrue(TestSifSectionInfo.createSectionInfo(null, null, null, null, false).getMeetingTimes().isEmpty());
    }
}
