/*
 * Runs JUnit tests against the ForecastSection entity. Each test adds a test forecast through the
 * shared setup, creates sections under that forecast's first class, and then checks the section's
 * sort key, the length of its suffix, its start and end times, and the finder for a class's
 * sections. The static setup is built in suite() and wraps the suite, so the tests only work when
 * run through suite(). Most tests call trackAdds before adding fixtures and removeAdds in finally,
 * so whatever was added is removed even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	Test the {@link ForecastSection} bean.
 */
public final class ForecastSectionTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(); every test dereferences it, so running a test method without
	 * suite() fails with a NullPointerException.
	 */
	private static EntityTestSetup setup = null;
	
	public ForecastSectionTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();		
	}
	
	public void testCreate() throws Exception {
		// The test later reads dept[0].classes[0], so this fixture must supply at least one
		// department that holds at least one class.
		TestForecast f = TestForecast.getInstance(1, new int[] {1});
		ForecastSection fs = null;
		try {
			// Tracking starts before the add so that removeAdds in finally can remove the forecast
			// this test adds.
			setup.trackAdds();
			setup.add(f);
			fs = ForecastSection.create(f.getForecastID(), f.dept[0].classes[0].getClassID(), "Test 1");
			// The expected key comes from the same helper with a width of 99, so the test checks
			// that the bean derives its sort key that way rather than checking a literal value.
			assertEquals("Name sort key", StringHelper.makeSortKey("Test 1",99), fs.getSuffixSortKey());
		} finally {
			// fs is still null if create threw, so the cleanup has to cope with a null bean before
			// the tracked fixtures are removed.
			EJBHelper.removeNoThrow(fs);
			setup.removeAdds();
		}
	}
	
    public void testNameTruncation() throws Exception {
        TestForecast f = TestForecast.getInstance(1, new int[] {1});
        ForecastSection fs = null;
        try {
            setup.trackAdds();
            setup.add(f);
            // A 2000-character name goes in and the assertion expects the stored suffix to be cut
            // to exactly 20 characters.
            fs = ForecastSection.create(f.getForecastID(), f.dept[0].classes[0].getClassID(), RandomHelper.getChars(2000));
            assertEquals("Name length", 20, fs.getSuffix().length());
        } finally {
            EJBHelper.removeNoThrow(fs);
            setup.removeAdds();
        }
    }
    
    public void testTimestampsSetToFirstSecondOfDay() throws Exception {
        final Timestamp WEEK_AGO = TimestampHelper.gimmeAWeekAgo(true);
        final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek(true);
        final Timestamp TOMORROW = TimestampHelper.getTomorrow(true);
        
        try {
            setup.trackAdds();
            TestForecast tf = TestForecast.getInstance(1, new int[] {1});
            setup.add(tf);
            // The first case sets both times. update returns the stored bean, and the assertions
            // read that returned instance.
            ForecastSection fs = ForecastSection.create(tf.getForecastID(), tf.dept[0].classes[0].getClassID(), RandomHelper.getChars(10));
            fs.setStartTime(TOMORROW);
            fs.setEndTime(NEXT_WEEK);
            fs = EJBHelper.update(fs);
            assertEquals(TimestampHelper.setToFirstSecondOfDay(TOMORROW), fs.getStartTime());
            assertEquals(TimestampHelper.setToFirstSecondOfDay(NEXT_WEEK), fs.getEndTime());
            // The second case sets only the start time, and the end time is expected to stay null
            // rather than be set to a day boundary.
            fs = ForecastSection.create(tf.getForecastID(), tf.dept[0].classes[0].getClassID(), RandomHelper.getChars(10));
            fs.setStartTime(TOMORROW);
            fs = EJBHelper.update(fs);
            assertEquals(TimestampHelper.setToFirstSecondOfDay(TOMORROW), fs.getStartTime());
            assertNull(fs.getEndTime());
            // The third case sets only an end time a week in the past, and the start time is
            // expected to stay null.
            fs = ForecastSection.create(tf.getForecastID(), tf.dept[0].classes[0].getClassID(), RandomHelper.getChars(10));
            fs.setEndTime(WEEK_AGO);
            fs = EJBHelper.update(fs);
            assertNull(fs.getStartTime());
            assertEquals(TimestampHelper.setToFirstSecondOfDay(WEEK_AGO), fs.getEndTime());
        } finally {
            setup.removeAdds();
        }
    }
	
	public void testFindByDepartmentID() throws Exception {
		TestForecast f = TestForecast.getInstance(1, new int[] {1});
		ForecastSection fs = null;
		try {
			setup.trackAdds();
			setup.add(f);
			// The count is checked at zero before create, so the later count of 1 can only come
			// from the section created here.
			Collection c = ForecastSection.findSectionsForClass(f.dept[0].classes[0].getClassID());
			assertEquals(0, c.size());
			fs = ForecastSection.create(f.getForecastID(), f.dept[0].classes[0].getClassID(), "Test 1");
			c = ForecastSection.findSectionsForClass(f.dept[0].classes[0].getClassID());
			assertEquals(1, c.size());
		} finally {
			EJBHelper.removeNoThrow(fs);
			setup.removeAdds();
		}
	}	
	
	public static void main(String[] args) throws Exception {
		final String testCaseName[] = {ForecastSectionTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 *	Create a test suite for the test case. All tests are run when the
	 *	system property <b>test_type</b> is set or the suite is empty.
	 */	
	public static Test suite() {

		// Only one named test is added to the suite. With no test_type property the suite runs
		// just testTimestampsSetToFirstSecondOfDay; when the property is set, the suite is
		// replaced by getSpecificTestMethods.
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		newSuite.addTest(new ForecastSectionTest("testTimestampsSetToFirstSecondOfDay"));

		// turn on all tests when a test type is given or the suite is empty
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(ForecastSectionTest.class);
		}
		// The suite is wrapped in an EntityTestSetup and stored statically so that the test
		// methods can reach its fixtures.
		setup = new EntityTestSetup(newSuite); 
		return setup;
	}
}
