package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ScheduledJobTest extends DestinyTestCase {
    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    private static EntityTestSetup setup = null;
    private Long siteID;
    
    public ScheduledJobTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
    	super.setUp();
    	// setup is assigned only in suite(), so a test run any other way sees null here.
    	siteID = setup.getSiteID();
    }
    
    @Override
    public void tearDown() throws Exception {
    	// Removes every scheduled job after each test so counts and class-name lookups start from
    	// an empty table.
    	DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM ScheduledJob");
        super.tearDown();
    }

    /**
     * testCreate used to test the functionality of the create method
     */
    public void testCreate()
        throws Exception
    {
        Connection conn = setup.getConnection();

        Timestamp TOMORROW = TimestampHelper.getTomorrow();
        Timestamp YESTERDAY = TimestampHelper.getYesterday();
        
        // Argument positions as checked below: site, class name, last run, next run, run interval,
        // interval type, job type, and last the disabled flag.
        ScheduledJob sj = ScheduledJob.create(setup.getSiteID(), "ClassName", null, YESTERDAY, TOMORROW, 1, 1, 1, null, true);
        
        assertEquals(1L,DbUtil.getQueryCount(conn,
        		"SELECT COUNT(*)\n" +
        		"FROM ScheduledJob\n" +
                "WHERE ScheduledJobID= " + sj.getScheduledJobID() + "\n" +
        		"   AND siteID=" + setup.getSiteID() + "\n" +
                "   AND jobClassName='ClassName'\n" +
                "   AND LastRunTime=" + TimestampHelper.makeLiteralForDatabase(YESTERDAY) + "\n" +
                "   AND NextRunTime=" + TimestampHelper.makeLiteralForDatabase(TOMORROW) + "\n" +
                "   AND IntervalType=1\n" +
                "   AND UserID IS NULL\n" +
                "   AND JobType = " + 1 + "\n" +
                "   AND RunInterval=" + 1 + "\n" +
                "   AND disabled = 1"));
    }
    
    /**
     * testFindByNextRunTime used to test the functionality of the Find by next run time
     */
    public void testFindByNextRunTime()
        throws Exception
    {
        Timestamp tomorrow = TimestampHelper.getTomorrow();
        Timestamp twoDays = TimestampHelper.addDays(tomorrow, 1);
        Timestamp threeDays = TimestampHelper.addDays(tomorrow,2);
        Timestamp endOfDayTwoDaysHence = TimestampHelper.setToLastSecondOfDay(twoDays);

        // preCount absorbs jobs already in the table; threeDays lies past the last second of the
        // day two days out, so only two of the three new jobs are counted.
        Collection coll = ScheduledJob.findByNextRunTime(endOfDayTwoDaysHence);
        int preCount = coll.size();
        
        // add these out of order
        ScheduledJob.create(siteID, null, null, null, threeDays, 1, 1, 1, null, false);
        ScheduledJob bean2 = ScheduledJob.create(siteID, null, null, null, twoDays, 1, 1, 1, null, false);
        ScheduledJob bean1 = ScheduledJob.create(siteID, null, null, null, tomorrow, 1, 1, 1, null, false);
        
        coll = ScheduledJob.findByNextRunTime(endOfDayTwoDaysHence);
        assertEquals("Should be 2 jobs",preCount+2, coll.size());
        
        Iterator iter = coll.iterator();
        ScheduledJob job1 = (ScheduledJob)iter.next();
        // Jobs present before the test may come first; the loop skips anything earlier than
        // tomorrow and expects the next one to be bean1, so it relies on the finder returning jobs
        // in ascending next-run-time order.
        while(job1.getNextRunTime().before(tomorrow))
        {
        	job1 = (ScheduledJob)iter.next();
        }
        assertNotNull("No first job", job1);
        assertEquals("Wrong bean!", bean1.getScheduledJobID(), job1.getScheduledJobID());
        
        while(job1.getNextRunTime().before(twoDays))
        {
        	job1 = (ScheduledJob)iter.next();
        }
        assertNotNull("No second job", job1);
        assertEquals("Wrong bean!", bean2.getScheduledJobID(), job1.getScheduledJobID());
    }
    
    /**
     * testFindByNextRunTimeDoesNotFindDisabledJobs used to test that findByNextRunTime does not return disabled jobs 
     */
    public void testFindByNextRunTimeDoesNotFindDisabledJobs() throws Exception {
        Timestamp tomorrow = TimestampHelper.getTomorrow();
        Collection coll = ScheduledJob.findByNextRunTime(tomorrow);
        int preCount = coll.size();
        
        // The last create argument is the disabled flag (testCreate checks that true is stored as
        // disabled = 1); only the enabled job of these two may be found.
        ScheduledJob.create(siteID, null, null, null, tomorrow, 1, 1, 1, null, false);
        ScheduledJob.create(siteID, null, null, null, tomorrow, 1, 1, 1, null, true);
        
        coll = ScheduledJob.findByNextRunTime(tomorrow);
        assertEquals("Should have " + (preCount + 1) + " jobs", preCount + 1, coll.size());        
    }

    /**
     * testSetNextRunTimeActuallyWorks used to test that a changed next run time is seen by the Find by next run time
     */
    public void testSetNextRunTimeActuallyWorks()
        throws Exception
    {
        Timestamp tomorrow = TimestampHelper.getTomorrow();
        Timestamp twoDays = TimestampHelper.addDays(tomorrow, 1);
        Timestamp threeDays = TimestampHelper.addDays(tomorrow,2);
        Timestamp endOfDayTwoDaysHence = TimestampHelper.setToLastSecondOfDay(twoDays);

        Collection coll = ScheduledJob.findByNextRunTime(endOfDayTwoDaysHence);
        int preCount = coll.size();

        // add these out of order
        ScheduledJob.create(setup.getSiteID(), null, null, null, threeDays, 1, 1, 1, null, false);
        ScheduledJob bean2 = ScheduledJob.create(setup.getSiteID(), null, null, null, twoDays, 1, 1, 1, null, false);
        ScheduledJob bean1 = ScheduledJob.create(setup.getSiteID(), null, null, null, tomorrow, 1, 1, 1, null, false);
        
        coll = ScheduledJob.findByNextRunTime(endOfDayTwoDaysHence);
        assertEquals("Should be 2 jobs",preCount+2, coll.size());

        // modify the one that should be first so that it is last
        bean1.setNextRunTime(threeDays);
        // The new run time only reaches the finder once the entity goes back through
        // EJBHelper.update; bean1 is replaced by the returned entity.
        bean1 = EJBHelper.update(bean1);
        coll = ScheduledJob.findByNextRunTime(endOfDayTwoDaysHence);
        // bean1 now runs at threeDays, beyond the bound, so one job fewer comes back.
        assertEquals("Should be 1 job",preCount+1, coll.size());
        Iterator iter = coll.iterator();
        ScheduledJob job1 = (ScheduledJob)iter.next();
        while(job1.getNextRunTime().before(twoDays))
        {
        	job1 = (ScheduledJob)iter.next();
        }
        assertEquals("Wrong bean!", bean2.getScheduledJobID(), job1.getScheduledJobID());
    }

    /**
     * testIncrementNextRunTime used to test that an incremented next run time is written to the database
     */
    public void testIncrementNextRunTime()
        throws Exception
    {
    	ScheduledJob sj = null;
    	try {
    		sj = ScheduledJob.create(setup.getSiteID(), null, null, null, TimestampHelper.getYesterday(), 1,
    				1, 1, null, false);
    		sj.setNextRunTime(TimestampHelper.getYesterday());
    		sj.incrementNextRunTime();
    		sj = EJBHelper.update(sj);

    		// The job started with a next run of yesterday; after incrementing and updating, the
    		// stored NextRunTime must be later than the database's GETDATE().
    		long count = DbUtil.getQueryCount(setup.getConnection(), 
    				"SELECT COUNT(*) FROM ScheduledJob WHERE NextRunTime > GETDATE() AND ScheduledJobID = " + sj.getScheduledJobID());
    		assertEquals("Should have written to DB", 1L, count);
    	} finally {
    		// Removes the job even when the assertion fails.
    		if (sj != null) {
    			sj.remove();
    		}
    	}
    }
    
    /**
     * testFindByJobClassName used to test the functionality of ScheduledJob.findByJobClassName() method
     */
    public void testFindByJobClassName()
        throws Exception
    {
        Timestamp TOMORROW = TimestampHelper.getTomorrow();
        Timestamp YESTERDAY = TimestampHelper.getYesterday();
        
        ScheduledJob.create(setup.getSiteID(), "ClassName", null, YESTERDAY, TOMORROW, 1, 1, 1, null, false);
        
        Collection col = ScheduledJob.findByJobClassName("ClassName");
        // tearDown empties the table after every test, so exactly one job has this class name; a
        // null name matches nothing.
        assertEquals(1, col.size());
        assertEquals("ClassName", ((ScheduledJob) col.iterator().next()).getJobClassName());
        
        col = ScheduledJob.findByJobClassName("XXX");
        assertEquals(0, col.size());
        
        col = ScheduledJob.findByJobClassName(null);
        assertEquals(0, col.size());
    }

    public void testEntityIsNotCached()
        throws Exception
    {
        Timestamp TOMORROW = TimestampHelper.getTomorrow();
        Timestamp YESTERDAY = TimestampHelper.getYesterday();
        Connection conn = setup.getConnection();
        
        Long jobID = null;

        ScheduledJob job =  ScheduledJob.create(setup.getSiteID(), "ClassName", null, YESTERDAY, TOMORROW, 1, 1, 1, null, false);
        jobID = job.getScheduledJobID();
        
        // The row is changed behind the entity; findByPrimaryKey must return the new value, which
        // it would not if a cached copy were served.
        DbUtil.executeUpdate(conn, "UPDATE ScheduledJob SET JobClassName='ClassNameChanged' WHERE ScheduledJobID = " + jobID);
        
        job = ScheduledJob.findByPrimaryKey(jobID);
        assertEquals("class name should have changed", "ClassNameChanged", job.getJobClassName());
        assertEquals("Should have a jobtype of 1",1,job.getJobType());
    }


    /**
     * Runs only when the context time zone is America/Chicago and checks the
     * next run time across the end of daylight saving time.
     * 
     * We need to make sure 2 things: 
     *   The entity incrementNextRunTime is not truncating the hour incorrectly 
     *   The search findByNextRunTime is actually scanning the date combining time
     *       for search (otherwise it would just scan date making 1 job happen twice). 
     * 
     * @throws Exception
     */
    public void testDSTNextRunTime()
    	throws Exception
    {
    	// Months are zero-based here, as the weekday asserts below show (2011, 3, 25 is checked as
    	// a Monday), so these are 31 October 1:00, 1 November 1:00 and 1 November 2:00.
    	final Timestamp LAST_RUNTIME = TimestampHelper.makeTimestamp(2008,9,31,1,0,0);
    	final Timestamp NEXT_RUNTIME = TimestampHelper.makeTimestamp(2008,10,1,1,0,0);
    	final Timestamp NOW = TimestampHelper.makeTimestamp(2008,10,1,2,0,0);
    	
    	UserContext uc = UserContext.getMyThreadUserContext();
    	String originalTimeZone = uc.getDistrictContext().getTimeZone();
    	Long jobID = null;
    	try
    	{
    		// The body only runs when the district time zone is already America/Chicago; in any
    		// other zone the test passes without asserting anything.
    		if ("America/Chicago".equals(uc.getDistrictContext().getTimeZone()))
    		{
    	    	uc.getDistrictContext().setTimeZone("America/Chicago");
    	    	
	        	// The two 1 o'clock instants of the night daylight saving time ends share one
	        	// wall-clock reading, so they are built from epoch milliseconds; makeTimestamp
	        	// takes wall-clock fields and could not tell them apart.
	        	final Timestamp NOV_2_2008_101AM_CDT = new Timestamp(1225605660000L);
	    		final Timestamp NOV_2_2008_1AM_CST = new Timestamp(1225609200000L);
	    		final Timestamp NOV_3_2008_1AM_CST = TimestampHelper.makeTimestamp(2008,10,3,1,0,0);
	    	    // disable jobmanager so it doesn't mess with our code
	        	setup.trackAdds();
	       		setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));
	       	
		        ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, LAST_RUNTIME, 
		        		NEXT_RUNTIME, 1, 1, 1, null, false);
		        jobID = job.getScheduledJobID();

		        job.setNextRunTime(NEXT_RUNTIME);
		        // Test same thing both by updating by passing it to the ejb layer
		        job = EJBHelper.update(job);
		        // NEXT_RUNTIME is 1:00 and NOW is 2:00 on the same day, so the increment must land
		        // one day later at 1:00, which that night is the standard-time hour named by
		        // NOV_2_2008_1AM_CST.
		        job.incrementNextRunTime_internal(NOW);
		        // Test same thing both by updating by passing it to the ejb layer
		        job = EJBHelper.update(job);
		        
		        // Go back into DB to test logic that calculated date is actually correct
		        job = ScheduledJob.findByPrimaryKey(jobID);
		        assertEquals("Expected <" + HttpTestUtil.timestampToLocalizedDateWithTimeString(NOV_2_2008_1AM_CST) + "> but was <" + 
		        		HttpTestUtil.timestampToLocalizedDateWithTimeString(job.getNextRunTime()) + ">",
		        		NOV_2_2008_1AM_CST , job.getNextRunTime());
		        
		        // clear so the job is loaded again through the finder
		        job = null;
		        
		        Collection<ScheduledJob> col = ScheduledJob.findByJobClassName("ClassName");
		        job = col.iterator().next();
		        assertEquals("Expected <" + HttpTestUtil.timestampToLocalizedDateWithTimeString(NOV_2_2008_1AM_CST) + "> but was <" + 
		        		HttpTestUtil.timestampToLocalizedDateWithTimeString(job.getNextRunTime()) + ">",
		        		NOV_2_2008_1AM_CST , job.getNextRunTime());
		        
		        // check we find the first run time logged later 
		        Collection<ScheduledJob> jobs =  ScheduledJob.findByNextRunTime(NOV_2_2008_101AM_CDT);
		        // Exactly this one job must come back for the bound named 1:01 CDT, so the
		        // repeated hour must not yield the job twice.
		        assertEquals(1, jobs.size());
		        assertEquals(jobID, jobs.iterator().next().getScheduledJobID());
		        
		        // go one day forward from NOV_2_2008_1AM_CST
		        // and scanDate will be reached
		    	job.incrementNextRunTime_internal(NOV_2_2008_101AM_CDT);
		        // Test same thing both by updating by passing it to the ejb layer
		        job = EJBHelper.update(job);
		        
		        // Go back into DB to test logic that calculated date is actually correct
		        job = ScheduledJob.findByPrimaryKey(jobID);
		        // Incrementing again from the 1:01 CDT point must move one full day on, to 1:00
		        // CST the next day.
		        assertEquals("Expected <" + HttpTestUtil.timestampToLocalizedDateWithTimeString(NOV_3_2008_1AM_CST) + "> but was <" + 
		        		HttpTestUtil.timestampToLocalizedDateWithTimeString(job.getNextRunTime()) + ">",
		        		NOV_3_2008_1AM_CST , job.getNextRunTime());
    		}
    	}
    	finally
    	{
    		setup.removeAdds();
    		uc.getDistrictContext().setTimeZone(originalTimeZone);
    	}
    }
    
    
    /**
     * Tests that monthly and yearly jobs are incremented to the start of the
     * day one month or one year out.
     * 
     * @throws Exception if something goes horribly wrong
     */
    public void testMonthlyAndYearlyIncrementNextRunTime() throws Exception {
        final Timestamp NOW = TimestampHelper.getNow();
        final Timestamp LAST_RUNTIME = TimestampHelper.makeTimestamp(2008, 9, 31, 1, 0, 0);
        final Timestamp NEXT_RUNTIME = TimestampHelper.addMinutes(NOW, 2);
        
    	// Both checks use exclusive bounds: the next run must fall after the start of that day and
    	// before 4:01 on it.
    	final Timestamp ONE_MONTH_FROM_NOW_BEGINING_OF_DAY = TimestampHelper.addMonths(TimestampHelper.setToFirstSecondOfDay(NOW), 1);
        final Timestamp ONE_MONTH_FROM_NOW_FOUR_HOURS_INTO_THE_DAY =  TimestampHelper.addMinutes(TimestampHelper.addHours(
        		ONE_MONTH_FROM_NOW_BEGINING_OF_DAY,4),1);
    	
    	final Timestamp ONE_YEAR_FROM_NOW_BEGINING_OF_DAY = TimestampHelper.addYears(TimestampHelper.setToFirstSecondOfDay(NOW), 1);
        final Timestamp ONE_YEAR_FROM_NOW_FOUR_HOURS_INTO_THE_DAY =  TimestampHelper.addMinutes(TimestampHelper.addHours(
        		ONE_YEAR_FROM_NOW_BEGINING_OF_DAY,4),1);
        try {
	    	// disable jobmanager so it doesn't mess with our code
        	setup.trackAdds();
       		// trackAdds before add lets removeAdds in finally undo the property, so the job
       		// manager stays off only for this test.
       		setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));
	    	
        	// In this test interval type 2 is expected to step one month and 3, set below, one
        	// year.
        	ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, LAST_RUNTIME, 
	                NEXT_RUNTIME, 1, 2, 1, null, false);
        	 
	        // Test same thing both by updating by passing it to the ejb layer
	        job = EJBHelper.update(job);
	    	job.incrementNextRunTime();
	        assertTrue("<" + HttpTestUtil.timestampToLocalizedDateWithTimeString(job.getNextRunTime()) + "> was not between <" + 
	        		HttpTestUtil.timestampToLocalizedDateWithTimeString(ONE_MONTH_FROM_NOW_BEGINING_OF_DAY) + "> and " +
	        		HttpTestUtil.timestampToLocalizedDateWithTimeString(ONE_MONTH_FROM_NOW_FOUR_HOURS_INTO_THE_DAY) + ">",
	        		job.getNextRunTime().after(ONE_MONTH_FROM_NOW_BEGINING_OF_DAY) &&
	        		job.getNextRunTime().before(ONE_MONTH_FROM_NOW_FOUR_HOURS_INTO_THE_DAY));
	        
	        job.setIntervalType(3);
	        // Reset to two minutes from now so the yearly step starts from the same point as the
	        // monthly one.
	        job.setNextRunTime(NEXT_RUNTIME);
	    	job.incrementNextRunTime();
	        assertTrue("<" + HttpTestUtil.timestampToLocalizedDateWithTimeString(job.getNextRunTime()) + "> was not between <" + 
	        		HttpTestUtil.timestampToLocalizedDateWithTimeString(ONE_YEAR_FROM_NOW_BEGINING_OF_DAY) + "> and " +
	        		HttpTestUtil.timestampToLocalizedDateWithTimeString(ONE_YEAR_FROM_NOW_FOUR_HOURS_INTO_THE_DAY) + ">",
	        		job.getNextRunTime().after(ONE_YEAR_FROM_NOW_BEGINING_OF_DAY) &&
	        		job.getNextRunTime().before(ONE_YEAR_FROM_NOW_FOUR_HOURS_INTO_THE_DAY));
	    } finally {
			setup.removeAdds();
	    }
   }
    
    /**
     * Test cases for incrementing the NextRunTime for Day of Week runInterval jobs.
     * 
     * @throws Exception
     */
    public void testIncrementNextRunTime_DayOfWeekInterval() throws Exception {
    	try {
    		// disable jobmanager so it doesn't mess with our code
    		setup.trackAdds();
    		setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));
    	
    		int runInterval = 0xA0;  // Thursday and Saturday
    		Timestamp startTime = TimestampHelper.setTime(TimestampHelper.getNow(), 10, 0, 0);
    		// The 4 in the interval-type position selects day-of-week scheduling, with runInterval
    		// as the day mask; the 10:00 in startTime is the time of day the expectations use.
    		ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, null, startTime, runInterval, 4, 0, null, false);
    	
    		// Rows are {time passed to the increment, expected next run}. 0xA0 sets bits 5 and 7,
    		// and 2011, 3, 21 is a Thursday: at or before 10:00 the run stays that day at 10:00,
    		// and at 10:01 it moves to Saturday 2011, 3, 23.
    		Timestamp[][] expectedResults = {
    			{TimestampHelper.makeTimestamp(2011,3,21, 10, 0, 0), TimestampHelper.makeTimestamp(2011,3,21, 10, 0, 0)},
    			{TimestampHelper.makeTimestamp(2011,3,21, 9, 0, 0), TimestampHelper.makeTimestamp(2011,3,21, 10, 0, 0)},
    			{TimestampHelper.makeTimestamp(2011,3,21, 10, 1, 0), TimestampHelper.makeTimestamp(2011,3,23, 10, 0, 0)},
    			
    		};
    		for (int i = 0; i < expectedResults.length; i++) {
    			Timestamp[] result = expectedResults[i];
    			job.incrementNextRunTime_internal(result[0]);
    			assertEquals("wrong incremented time for index " + i, result[1], job.getNextRunTime());
    		}

    	} finally {
    		setup.removeAdds();
    	}
    	
    }

    /** A Run once job, whose run time is set to zero should run - immediately 
     * @throws Exception */
    public void testIncrementNextRunTime_RunOnceZeroIncrement() throws Exception {
    	try {
    		// disable jobmanager so it doesn't mess with our code
    		setup.trackAdds();
    		setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));

    		Timestamp startTime = TimestampHelper.addDaysToNow(-1);
    		ScheduledJob job = new ScheduledJob();
    		job.setIntervalType(-2);
    		job.setNextRunTime(startTime);
    		//have to call the internal increment because it uses nextruntime not startime
    		job.incrementNextRunTime_internal(startTime);

    		// Interval type -2 runs once; with a zero increment the next run becomes now rather
    		// than any later time.
    		assertEquals("wrong incremented time for index", TimestampHelper.getNow(), job.getNextRunTime());

    	} finally {
    		setup.removeAdds();
    	}

    }

    /** A non run once job whose interval is 0 should run in a year. */
    public void testIncrementNextRunTime_RunOtherZeroIncrement() throws Exception {
        try {
            // disable jobmanager so it doesn't mess with our code
            setup.trackAdds();
            setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));

            Timestamp startTime = TimestampHelper.addDaysToNow(-3);
            ScheduledJob job = new ScheduledJob();
            job.setIntervalType(1);
            job.setRunInterval(0);
            job.setNextRunTime(startTime);

            // Use the non-internal version because nextruntime remains in the past
            job.incrementNextRunTime();

            // The tolerance given to compareTimestamps covers the time that passes between the
            // increment and this call.
            Timestamp expectedTime = TimestampHelper.addYears(1);
            Timestamp jobNextRunTime = job.getNextRunTime();
            assertTrue("Next Run should be a year out, expected time: " + expectedTime + " nextRunTime: " + jobNextRunTime,
                    TimestampHelper.compareTimestamps(expectedTime, jobNextRunTime, 10));
        } finally {
            setup.removeAdds();
        }

    } 
    
    /**
     * Test incrementing the nextruntime for day of week (intervalType).
     * @throws Exception
     */
    public void testIncrementDayOfWeekInterval() throws Exception {
        try {
            // disable jobmanager so it doesn't mess with our code
            setup.trackAdds();
            setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));

            // The masks in these tests put Sunday at bit 1 through Saturday at bit 7; 52 is 0x34,
            // which sets bits 2, 4 and 5.
            int runInterval = 52; // bit field for Monday, Wednesday, Thursday
            Timestamp startTime = TimestampHelper.setTime(TimestampHelper.getNow(), 4, 0, 0);
            ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, null, startTime,
                    runInterval, 4, 0, null, false);

            // Rows are {input, expected}, with 4:00 passed as the run time. Monday 4:00 and 3:00
            // both give Monday 4:00, 4:01 skips Tuesday to Wednesday, and Wednesday 10:00 gives
            // Thursday 4:00.
            Timestamp[][] expectedResults = {
                    { TimestampHelper.makeTimestamp(2011, 3, 25, 4, 0, 0), TimestampHelper.makeTimestamp(2011, 3, 25, 4, 0, 0) },
                    { TimestampHelper.makeTimestamp(2011, 3, 25, 3, 0, 0), TimestampHelper.makeTimestamp(2011, 3, 25, 4, 0, 0) },
                    { TimestampHelper.makeTimestamp(2011, 3, 25, 4, 1, 0), TimestampHelper.makeTimestamp(2011, 3, 27, 4, 0, 0) },
                    { TimestampHelper.makeTimestamp(2011, 3, 27, 10, 0, 0), TimestampHelper.makeTimestamp(2011, 3, 28, 4, 0, 0) } };
            for (int i = 0; i < expectedResults.length; i++) {
                Timestamp[] result = expectedResults[i];
                assertEquals("wrong incremented time for index " + i, result[1],
                        job.incrementNextRunTimeForDayOfWeekInterval(result[0], 4, 0));
            }

        } finally {
            setup.removeAdds();
        }

    }
    
    /**
     * Test isValidDayOfWeek. This checks whether the date is found in the
     * bitfield of selected days.
     * @throws Exception
     */
    public void testIsValidDayOfWeek() throws Exception {
        try {
            // disable jobmanager so it doesn't mess with our code
            setup.trackAdds();
            setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));

            int runInterval = 52; // bit field for Monday, Wednesday, Thursday
            Timestamp startTime = TimestampHelper.setTime(TimestampHelper.getNow(), 4, 0, 0);
            ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, null, startTime,
                    runInterval, 4, 0, null, false);

            assertEquals("Mon", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 25, 4, 0, 0)));
            assertEquals("Tue", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 26, 4, 0, 0)));
            assertEquals("Wed", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 27, 4, 0, 0)));
            assertEquals("Thu", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 28, 4, 0, 0)));
            assertEquals("Fri", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 29, 4, 0, 0)));
            assertEquals("Sat", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 30, 4, 0, 0)));
            assertEquals("Sun", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 4, 1, 4, 0, 0)));

            // 0xCA sets bits 1, 3, 6 and 7, the complement of 52 within bits 1 to 7, so every
            // answer below flips.
            job.setRunInterval(0xCA); // bit field for Tuesday, Friday, Saturday,
                                           // Sunday
            assertEquals("Mon", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 25, 4, 0, 0)));
            assertEquals("Tue", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 26, 4, 0, 0)));
            assertEquals("Wed", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 27, 4, 0, 0)));
            assertEquals("Thu", false, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 28, 4, 0, 0)));
            assertEquals("Fri", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 29, 4, 0, 0)));
            assertEquals("Sat", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 3, 30, 4, 0, 0)));
            assertEquals("Sun", true, job.isValidDayOfWeek(TimestampHelper.makeTimestamp(2011, 4, 1, 4, 0, 0)));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Test that an invalid interval for a day of week scheduled job is not allowed.
     * 
     */
    public void testInvalidRunIntervalForDayOfWeek() throws Exception {
        try {
            // disable jobmanager so it doesn't mess with our code
            setup.trackAdds();
            setup.add(new TestSystemProperty("DISABLE_JOB_MANAGER", "true"));


            try {
                Timestamp startTime = TimestampHelper.setTime(TimestampHelper.getNow(), 4, 0, 0);
                // A day-of-week job with no day bits must be refused at create time with
                // CreateException.
                ScheduledJob.create(setup.getSiteID(), "ClassName", null, null, startTime, 0, 4, 0, null, false);
                fail("Expected to get a create exception for an invalid interval of no days selected");
            } catch (CreateException ex) {
                // pass
            }

            Timestamp startTime = TimestampHelper.setTime(TimestampHelper.getNow(), 4, 0, 0);
            // 64 is bit 6, a single day, so this create succeeds and only the later updates are
            // rejected.
            ScheduledJob job = ScheduledJob.create(setup.getSiteID(), "ClassName", null, null, startTime, 64, 4, 0, null, false);
            // On update any exception counts as the rejection.
            job.setRunInterval(0);
            try {
                EJBHelper.update(job);
                fail("Expected to get an exception for an invalid interval of no days selected");
            } catch (Exception ex) {
                // pass
            }
            
            // 1024 sets only bit 10, outside the bits 1 to 7 that hold days, so it must be
            // rejected just like 0.
            job.setRunInterval(1024);
            try {
                EJBHelper.update(job);
                fail("Expected to get an exception for an invalid interval where lower bytes indicate no date selected");
            } catch (Exception ex) {
                // pass
            }

            
        } finally {
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception 
    {
        String[] testCaseName = { ScheduledJobTest.class.getName()};
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite ()
    {
	    	String testType = System.getProperty("test_type");
	        TestSuite newSuite = new TestSuite();
	        
	        // with a test type set, or an empty suite, pick the specific test methods
	       	if(testType != null || 
	       			newSuite == null ||
	       			newSuite.countTestCases() < 1)
	        {
	        	newSuite = getSpecificTestMethods(ScheduledJobTest.class);
	        }    
        
        // Wrapping the suite in EntityTestSetup is what sets the static setup that every test
        // reads.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
