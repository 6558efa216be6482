/*
 * Exercises the JobSpec entity against a live database: creating specs, the single-row finders,
 * the sorted and filtered list finders, the database rules on names and job IDs, and the run URLs
 * from JobSpecSpecs. suite() wraps the chosen test methods in an EntityTestSetup and stores it in
 * the static setup field. Each test reads its site ID, JDBC connection and tracked inserts from
 * that field, so it is null until suite() has run. Each test makes its own rows through
 * JobSpec.create, TestJobSpec.addJobSpec, raw SQL on the Job table or setup.add, and deletes them
 * in a finally block. The ordering tests walk the returned collection and compare each spec name
 * with an expected array, position by position.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestJobSpec;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test here works at the site held by setup. The list finders return every spec at that
 * site, so a row one test leaves behind changes the counts and orderings that other tests assert.
 */
public final class JobSpecTest extends DestinyTestCase {
    public final static String TEST_ALL_TEST_TYPE       = "UNIT";

    /**
     * Shared fixture for every test, assigned only in suite(). It supplies getSiteID,
     * getConnection, add, trackAdds and removeAdds, and the same site ID is reused across all
     * tests.
     */
    private static EntityTestSetup setup = null;

    private Long       testJobID        = null;

    /**
     * As in JUnit 3, the name picks which test method this instance runs.
     */
    public JobSpecTest(String name) {
        super(name);
    }
    
    
    /**
     * Only delegates to DestinyTestCase. Each test creates the data it needs inside its own try
     * block and does not rely on per-test setup here.
     */
    public void setUp() throws Exception {
		super.setUp();
    }
    
    
    public void tearDown() throws Exception {
		super.tearDown();
    }
    
    /**
     * Checks findByPrimaryKey on a miss and on a hit, and checks that create keeps a job ID and
     * last run time when they are supplied.
     */
    public void testFindByPrimaryKey() throws Exception {
        JobSpec jobSpec1 = null;
        JobSpec jobSpec2 = null;
        JobSpec jobSpecFound = null;

        // test no match
        try {
            // 9999999 is taken as a key no row holds, so the finder must throw FinderException
            // rather than return null; reaching fail means the lookup succeeded.
            jobSpecFound = JobSpec.findByPrimaryKey(new Long(9999999));
            fail("Expected a finder exception");
        } catch (FinderException fd) {
            // expected
        }

        try {
            String parms = "this is where the parms live";
			// Taken before either create and passed as the second spec's last run time, so the
			// later equality check compares the exact value supplied, not a time the entity set
			// itself.
			Timestamp expectedTime = TimestampHelper.getNow();

            // Argument order used throughout: site, type, name, job ID, last run time, parameters,
            // then three more. testUpdateShareSettings shows the last two are the
            // share-to-site-type ID and the share-to-site ID.
            jobSpec1 = JobSpec.create(setup.getSiteID(), 1, "name", null, null, parms, null, null, null);
            Long jobSpecID = jobSpec1.getJobSpecID();

            // Loaded again by key instead of reading jobSpec1, so the checks below go through the
            // finder's result.
            jobSpecFound = JobSpec.findByPrimaryKey(jobSpecID);

            // verify data
            assertEquals(setup.getSiteID(), jobSpecFound.getSiteID());
            assertEquals(1, jobSpecFound.getJobSpecType());
            assertEquals("name", jobSpecFound.getJobSpecName());
            assertEquals(parms, jobSpecFound.getJobSpecParms());
            // Null last run time and null job ID passed to create must come back as null, not as
            // default values.
            assertEquals(null, jobSpecFound.getLastRunTime());
            assertEquals(null, jobSpecFound.getJobID());

            // create a record with a last run time
            jobSpec2 = JobSpec.create(setup.getSiteID(), 1, "name2", testJobID, expectedTime, parms, null, null, null);

            // Checked on the object create returned, not through a finder, so this covers what
            // create keeps for a supplied job ID and time.
            assertEquals("name2", jobSpec2.getJobSpecName());
            assertEquals(testJobID, jobSpec2.getJobID());
			assertEquals(expectedTime, jobSpec2.getLastRunTime());
            
        }
        finally {
            // Both removals run in finally so a failed assertion does not leave specs at the
            // shared site for later tests.
            EJBHelper.removeNoThrow(jobSpec1);
            EJBHelper.removeNoThrow(jobSpec2);
        }


    }
    
    /**
     * Checks findBySiteJobSpecTypeAndName on three cases: a name that was never created, the right
     * name under the wrong site, and the right site, type and name.
     */
    public void testFindByName() throws Exception {
        JobSpec jobSpec1 = null;
        JobSpec jobSpecFound = null;
        // The twelve random characters keep the name distinct from rows left by earlier runs, so
        // the not-found check depends only on this test.
        String jobName = "dis be da job " + RandomHelper.getChars(12);

        // test no match
        try {
            // Run before anything is created, so this name must not match at setup's site.
            jobSpecFound = JobSpec.findBySiteJobSpecTypeAndName(setup.getSiteID(), new Integer(1), "dis name not der");
            fail("Expected a finder exception");
        } catch (FinderException fd) {
            // expected
        }

        try {
            String parms = "this is where the parms live";

            jobSpec1 = JobSpec.create(setup.getSiteID(), 1, jobName, null, null, parms, null, null, null);

            try {
                // Same type and name under site -9 must fail, which shows the finder filters on
                // the site as well as the name.
                jobSpecFound = JobSpec.findBySiteJobSpecTypeAndName(new Long(-9), new Integer(1), jobName);
                fail("Shouldn't be found - wrong site");
            } catch (FinderException ex) {
                //expected
            }

            // Matching site, type 1 and name must find the spec just created.
            jobSpecFound = JobSpec.findBySiteJobSpecTypeAndName(setup.getSiteID(), new Integer(1), jobName);

            // verify data
            assertEquals(setup.getSiteID(), jobSpecFound.getSiteID());
            assertEquals(jobName, jobSpecFound.getJobSpecName());
            assertEquals(parms, jobSpecFound.getJobSpecParms());
            assertEquals(null, jobSpecFound.getLastRunTime());
            assertEquals(null, jobSpecFound.getJobID());
            
        }
        finally {
            // Removes the spec even if an assertion failed.
            EJBHelper.removeNoThrow(jobSpec1);
        }
    }

    /**
     * Same three cases as testFindByName, for the finder that takes a site and a name but no type.
     */
    public void testFindBySiteIDAndName() throws Exception {
        JobSpec jobSpec1 = null;
        JobSpec jobSpecFound = null;
        String jobName = "dis be da job " + RandomHelper.getChars(12);

        // test no match
        try {
            // Uses the random name before it is created, so a hit here would mean a leftover or a
            // finder that ignores the name.
            jobSpecFound = JobSpec.findBySiteIDAndName(setup.getSiteID(), jobName);
            fail("Expected a finder exception");
        } catch (FinderException fd) {
            // expected
        }

        try {
            String parms = "this is where the parms live";

            jobSpec1 = JobSpec.create(setup.getSiteID(), 1, jobName, null, null, parms, null, null, null);

            try {
                // The right name under site -9 must not be found.
                jobSpecFound = JobSpec.findBySiteIDAndName(new Long(-9), jobName);
                fail("Shouldn't be found - wrong site");
            } catch (FinderException ex) {
                //expected
            }

            // No type is passed, so this finder matches on site and name only.
            jobSpecFound = JobSpec.findBySiteIDAndName(setup.getSiteID(), jobName);

            // verify data
            assertEquals(setup.getSiteID(), jobSpecFound.getSiteID());
            assertEquals(jobName, jobSpecFound.getJobSpecName());
            assertEquals(parms, jobSpecFound.getJobSpecParms());
            assertEquals(null, jobSpecFound.getLastRunTime());
            assertEquals(null, jobSpecFound.getJobID());
            
        }
        finally {
            EJBHelper.removeNoThrow(jobSpec1);
        }
    }

    /**
     * Checks that a repeated site, type and name is refused with a duplicate-key error.
     */
    public void testUniqueName() throws Exception {
        JobSpec jobSpec = null;
        JobSpec jobSpec2 = null;

        try {
            String parms = "this is where the parms live";

            jobSpec = JobSpec.create(setup.getSiteID(), 1, "name", null, null, parms, null, null, null);
            // Same site and name but type 3 is accepted, so the uniqueness check also covers the
            // type. Only the type-1 repeat below must fail.
            jobSpec2 = JobSpec.create(setup.getSiteID(), 3, "name", null, null, parms, null, null, null);
            
            try {
                // trying to create a duplicate name
                JobSpec jobSpec1 = JobSpec.create(setup.getSiteID(), 1, "name", null, null, parms, null, null, null);

                // fail throws, so the create inside this try must throw CreateException for the
                // test to pass.
                fail("Expected a create exception.");
                EJBHelper.removeNoThrow(jobSpec1);
            } catch (CreateException ex) {
                // expected
                BaseException bex = new BaseException("", ex);
                // DbUtil.isDuplicateException takes a BaseException, so the CreateException is
                // wrapped first. The assertion requires the failure to be a duplicate-key error
                // and not some other create failure.
                assertTrue("should be a duplicate exception.",
                    DbUtil.isDuplicateException(bex));
            }

        }
        finally {
            // Both specs that were created are removed in finally so the names are free for later
            // tests.
            EJBHelper.removeNoThrow(jobSpec2);
            EJBHelper.removeNoThrow(jobSpec);
        }
    }

    /**
     * Checks that create makes up a name when it is given an empty one.
     */
    public void testEmptyName_GeneratesName() throws Exception {
        JobSpec jobSpec = null;

        try {
            String parms = "this is where the parms live";

            // The empty name is replaced, not stored. For example "Unnamed Report 7" matches the
            // pattern below, while "Unnamed Report" with no digits or an empty string would fail
            // it.
            jobSpec = JobSpec.create(setup.getSiteID(), 1, "", null, null, parms, null, null, null);

			// given no name, creates "Unnamed Report %"
			assertTrue("Report name incorrect. ", jobSpec.getJobSpecName().matches("Unnamed Report \\d+"));
        }
        finally {
            // Removed in finally whatever name was generated.
            EJBHelper.removeNoThrow(jobSpec);
        }
    }
    
    /**
     * Checks that a spec's JobID must name an existing Job row, and that deleting that Job row
     * sets the spec's JobID to null while the spec stays.
     */
    public void testJobIDfkAndTrigger() throws Exception {
        JobSpec jobSpec     = null;
        Long jobID          = null;
        Statement stmt      = null;
        String sqlStr       = null;
        String parms        = "this is where the parms live";

        try {
            // get a legal, but unuses jobid
            jobID = DbUtil.getNextSEQ("sJobID");
            
            // Try using it on a jobspec
            try {
                // With no Job row for jobID this create must throw CreateException. If it
                // succeeds, fail ends the test.
                jobSpec = JobSpec.create(setup.getSiteID(), 1, "name", jobID, null, parms, null, null, null);
                fail("Should have recoved a create exception when createing a jobspec with a bad jobID");
            }
            catch (CreateException cex) {
                // expeced, the job id will violate the RI
            }

            // create a Job record
            sqlStr = "Insert into Job (JobID, JobClassName, JobDisplayName)" +
                    " VALUES (" + jobID + ", N'testJobIDfk" + RandomHelper.getChars(5) + "', '')";
            // The Job row is inserted with plain JDBC on setup's connection. The five random
            // characters make JobClassName differ between runs.
            stmt = setup.getConnection().createStatement();
            stmt.executeUpdate(sqlStr);
            
            // Be sure we can use it on a jobspec now
            jobSpec = JobSpec.create(setup.getSiteID(), 1, "name", jobID, null, parms, null, null, null);
            
            // delete the job, verify the jobID is null in adb.
            sqlStr = "Delete FROM Job Where JobID=" + jobID;
            // stmt is reused for the delete. After it runs, the spec created just before must
            // still exist.
            stmt.executeUpdate(sqlStr);
            // Cleared so the finally block does not delete the Job row a second time.
            jobID = null;

            // Looked up again by key. The spec must still be found after its Job was deleted, and
            // its JobID must now be null.
            JobSpec tmp = JobSpec.findByPrimaryKey(jobSpec.getJobSpecID());
            assertNotNull("Could not find the JobSpec this time", tmp);
            assertNull("The JobID in the JobSpec table was not updated by the trigger", tmp.getJobID());
        }
        finally {
            // Removes the spec first, then deletes any Job row still present.
            EJBHelper.removeNoThrow(jobSpec);
            
            // delete job
            if (jobID != null) {
                // jobID is still set here only when the test stopped before its own delete ran.
                sqlStr = "Delete FROM Job Where JobID=" + jobID;
                stmt.execute(sqlStr);
            }

        }
    }

    /**
     * Creates six type-1 specs with known names and last run times and one type-6 spec, then
     * checks the type filter, the order of the results and the null-type case.
     */
    public void testGetListOfJobs() throws Exception {
        // Six specs of type 1: index 0 has never run, index 1 ran now, and indexes 2 to 5 ran
        // before the start of last year.
        final int NUM_JOB_SPECS = 6;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
		String base = RandomHelper.getChars(5);
        Statement stmt      = null;
        String sqlStr       = null;
        Long jobID = null;
        Long jobSpecIDOtherType = null;

        try {

            // create a Job record
            jobID = DbUtil.getNextSEQ("sJobID");
            sqlStr = "Insert into Job (JobID, JobClassName, JobDisplayName)" +
                    " VALUES (" + jobID + ", N'testJobIDfk" + RandomHelper.getChars(5) + "', '')";
            stmt = setup.getConnection().createStatement();
            stmt.executeUpdate(sqlStr);

            String xmlData = "Something";
            Timestamp[] timeArray = new Timestamp[NUM_JOB_SPECS];
			String[] nameArray = new String[NUM_JOB_SPECS];

			timeArray[0] = null;
			nameArray[0] = "Null Job" + base;

			timeArray[1] = TimestampHelper.getNow();
			nameArray[1] = "Newest job" + base;
     
			for(pos=2; pos<jobSpecID.length; pos++) {
                // the remaining jobs last ran last year
				nameArray[pos] =  base + " olderjob " + " " + pos;
				// Index pos is dated pos days before the start of last year. Index 2 is two days
				// earlier and index 5 is five days earlier, so a higher index is an older run.
				timeArray[pos] = TimestampHelper.addDays(TimestampHelper.gimmeStartOfLastYear(), 0-pos);
            }

            for(pos=0; pos<jobSpecID.length; pos++) {
                // jobSpecID, nameArray and timeArray share indexes, which lets the loop below
                // check each returned spec by its position.
                jobSpecID[pos] = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[pos], 1, xmlData, jobID, timeArray[pos]);
            } 

            // create a different jobspecType
            jobSpecIDOtherType = TestJobSpec.addJobSpec(setup.getSiteID(), "whatever"+RandomHelper.getChars(5), 6, xmlData, null,  null);

            // get a list
	        Collection jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  new Integer(1));
    
			// Only the six type-1 specs count. The type-6 spec must be left out.
			assertEquals("Should have gotten a return value from getListOfJobs", 6, jsColl.size());            

			// loop through them verify the data
			Iterator itr = jsColl.iterator();
            // The result must come back in index order: the never-run spec, then the one run now,
            // then the older ones from most recent to least recent (index 2, 3, 4, 5).
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				assertNotNull("Should have gotton a Job Spec Record", rec);
				assertEquals("Name incorrect - wrong order???  Position in list="+pos, nameArray[pos], rec.getJobSpecName());
				assertEquals("Job specs in the incorect order or returned the wrong one", jobSpecID[pos], rec.getJobSpecID());
				assertEquals("JobID", jobID, rec.getJobID());
				assertEquals("Params", xmlData, rec.getJobSpecParms());
				// assertEquals also passes when both values are null, which covers index 0, the
				// spec that has never run.
				assertEquals("last Run Time", timeArray[pos], rec.getLastRunTime());
                
				pos++;
            }

            // test for type with none
            jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  new Integer(4));
            // No spec of type 4 was created at this site, so an empty collection is expected, not
            // an exception.
            assertTrue("JobSpecs should have been empty", jsColl.isEmpty());
            
            // no type - get all the others, count should be number in that type, plus 1 for 
            // the one of another type specified above
            jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  null);
            // A null type turns the type filter off: 6 type-1 specs plus 1 type-6 spec gives 7.
            assertEquals("Incorect number of jobSpecs returned", NUM_JOB_SPECS+1, jsColl.size());
            
		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                // Every created spec is removed by key, then the Job row is deleted on the
                // statement used to insert it.
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            TestJobSpec.removeJobSpec(jobSpecIDOtherType);

            // delete job
            if (jobID != null) {
                sqlStr = "Delete FROM Job Where JobID=" + jobID;
                stmt.execute(sqlStr);
            }

        }
    }
    
	/** 
	 * Tests the findBySiteIDAndMultipleJobSpecTypes method
	 */
    public void testGetListOfJobsMultipleTypes() throws Exception {
        // Repeats testGetListOfJobs's setup and checks, then adds a type-9 spec to exercise the
        // finder that takes several types.
        final int NUM_JOB_SPECS = 6;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
		String base = RandomHelper.getChars(5);
        Statement stmt      = null;
        String sqlStr       = null;
        Long jobID = null;
        Long jobSpecIDOtherType = null;
        Long jobSpecIDOtherType2 = null;

        try {

            // create a Job record
            jobID = DbUtil.getNextSEQ("sJobID");
            sqlStr = "Insert into Job (JobID, JobClassName, JobDisplayName)" +
                    " VALUES (" + jobID + ", N'testJobIDfk" + RandomHelper.getChars(5) + "', '')";
            stmt = setup.getConnection().createStatement();
            stmt.executeUpdate(sqlStr);

            String xmlData = "Something";
            Timestamp[] timeArray = new Timestamp[NUM_JOB_SPECS];
			String[] nameArray = new String[NUM_JOB_SPECS];

			timeArray[0] = null;
			nameArray[0] = "Null Job" + base;

			timeArray[1] = TimestampHelper.getNow();
			nameArray[1] = "Newest job" + base;
     
			for(pos=2; pos<jobSpecID.length; pos++) {
                // the remaining jobs last ran last year
				nameArray[pos] =  base + " olderjob " + " " + pos;
				timeArray[pos] = TimestampHelper.addDays(TimestampHelper.gimmeStartOfLastYear(), 0-pos);
            }

            for(pos=0; pos<jobSpecID.length; pos++) {
                // Same six type-1 specs as testGetListOfJobs, in the same index order.
                jobSpecID[pos] = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[pos], 1, xmlData, jobID, timeArray[pos]);
            } 

            // create a different jobspecType
            jobSpecIDOtherType = TestJobSpec.addJobSpec(setup.getSiteID(), "whatever"+RandomHelper.getChars(5), 6, xmlData, null,  null);

            // get a list
	        Collection jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  new Integer(1));
    
			// The type-6 spec must not be counted under type 1.
			assertEquals("Should have gotten a return value from getListOfJobs", 6, jsColl.size());            

			// loop through them verify the data
			Iterator itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				assertNotNull("Should have gotton a Job Spec Record", rec);
				// Same required order as testGetListOfJobs: never-run first, then the newest run,
				// then older runs.
				assertEquals("Name incorrect - wrong order???  Position in list="+pos, nameArray[pos], rec.getJobSpecName());
				assertEquals("Job specs in the incorect order or returned the wrong one", jobSpecID[pos], rec.getJobSpecID());
				assertEquals("JobID", jobID, rec.getJobID());
				assertEquals("Params", xmlData, rec.getJobSpecParms());
				assertEquals("last Run Time", timeArray[pos], rec.getLastRunTime());
                
				pos++;
            }

            // test for type with none
            jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  new Integer(4));
            assertTrue("JobSpecs should have been empty", jsColl.isEmpty());
            
            // no type - get all the others, count should be number in that type, plus 1 for 
            // the one of another type specified above
            jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(),  null);
            // Null type gives all 7 specs at the site before the type-9 spec is added.
            assertEquals("Incorect number of jobSpecs returned", NUM_JOB_SPECS+1, jsColl.size());
            
			// create job with another type
			jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), "whatever"+RandomHelper.getChars(5), 9, xmlData, null,  null);

			// Find with multiple jobspectypes 
			Integer[] types = { new Integer(6), new Integer(9) };
			// Arguments: site, the types to include, a sort selector, a descending flag and a site
			// type ID, which is null here. In these tests selector 0 sorts by name, 1 by type then
			// name, 2 by creator and 3 by last run.
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 0, false, null);
            
            // Only the type-6 and type-9 specs match, giving 2. The six type-1 specs are left out.
            assertEquals("Incorect number of jobSpecs returned", 2, jsColl.size());
            
		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            TestJobSpec.removeJobSpec(jobSpecIDOtherType);
            // The type-9 spec is removed together with the others.
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);

            // delete job
            if (jobID != null) {
                sqlStr = "Delete FROM Job Where JobID=" + jobID;
                stmt.execute(sqlStr);
            }

        }
    }

    /**
	 * Tests the findBySiteIDAndJobSpecType method to
	 * test if the sortOrder parameter is having the desired effect
	 */
    public void testGetListOfJobsBySiteIDAndJobSpecTypeSortOrder() throws Exception {


		// createArray(3) returns three TestJobSpec objects with no rows yet. The names are set out
		// of alphabetical order so that an insertion-order result fails the checks below.
		TestJobSpec[]	jobs = TestJobSpec.createArray(3);

		try {
			// Called before any add so that removeAdds in finally can delete the rows added from
			// here on.
			setup.trackAdds();
			jobs[0].setJobSpecName("Job C");
			jobs[0].setJobSpecType(1);
			jobs[1].setJobSpecName("Job A");
			jobs[1].setJobSpecType(1);
			jobs[2].setJobSpecName("Job B");
			jobs[2].setJobSpecType(1);
			setup.add(jobs);

			// A null type and type 1 must both return jobs[1] "Job A", jobs[2] "Job B" and jobs[0]
			// "Job C", in that order. This holds only if the site has no other specs.
			Collection  jobSpecs = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(), null);

			Iterator jsIter = jobSpecs.iterator();

			assertEquals(jobs[1].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());
			assertEquals(jobs[2].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());
			assertEquals(jobs[0].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());

			// Repeated with type 1 given, which must not change the order.
			jobSpecs = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(), new Integer(1));
			jsIter = jobSpecs.iterator();

			assertEquals(jobs[1].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());
			assertEquals(jobs[2].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());
			assertEquals(jobs[0].getJobSpecName(), ((JobSpec) jsIter.next()).getJobSpecName());
		} finally {
			// Removes the three specs even if an ordering assertion failed.
			setup.removeAdds();
		}
           
    }
    


	/**
     * Tests the findBySiteIDAndMultipleJobSpecTypes method to
     * ensure site and site type id are being honored as expected.
     */
    public void testGetListOfJobsMultipleTypesHonorsSiteAndSiteTypeID() throws Exception {
		//
		// Scenarios tested:
		// - original site has always had access to report
		// - other site with site type has access to report
		// - other site without site type does not have access to report
		//
		Long siteID = setup.getSiteID();
		// Three new sites, each given its own new site type below. Eleven specs are spread across
		// them, site 0 and setup's site, using types 6 and 9 so that every spec passes the type
		// filter.
		TestSite siteA = new TestSite();
		TestSite siteB = new TestSite();
		TestSite siteC = new TestSite();
		TestSiteType siteTypeA = TestSiteType.getInstance("JOE", 10);
		TestSiteType siteTypeB = TestSiteType.getInstance("FRED", 11);
		TestSiteType siteTypeC = TestSiteType.getInstance("GEORGE", 12);
		TestJobSpec jobSpec = TestJobSpec.getInstance();
		TestJobSpec jobSpecDist = TestJobSpec.getInstance();
		TestJobSpec jobSpecASiteType = TestJobSpec.getInstance();
		TestJobSpec jobSpecBSiteType = TestJobSpec.getInstance();
		TestJobSpec jobSpecCSiteType = TestJobSpec.getInstance();
		TestJobSpec jobSpecASite = TestJobSpec.getInstance();
		TestJobSpec jobSpecBSite = TestJobSpec.getInstance();
		TestJobSpec jobSpecCSite = TestJobSpec.getInstance();
		TestJobSpec jobSpecA = TestJobSpec.getInstance();
		TestJobSpec jobSpecB = TestJobSpec.getInstance();
		TestJobSpec jobSpecC = TestJobSpec.getInstance();

		try {
			setup.trackAdds();
			// Add site types
			setup.add(siteTypeA);
			setup.add(siteTypeB);
			setup.add(siteTypeC);

			// Add sites
			siteA.setSiteTypeID(siteTypeA.getSiteTypeID());
			siteB.setSiteTypeID(siteTypeB.getSiteTypeID());
			siteC.setSiteTypeID(siteTypeC.getSiteTypeID());
			
			setup.add(siteA);
			setup.add(siteB);
			setup.add(siteC);
		
			jobSpec.setJobSpecType(6);
			// The only spec owned by setup's site.
			setup.add(jobSpec, siteID);

			jobSpecDist.setJobSpecType(6);
			// Shared to all library site types and owned by site 0, so none of the test sites owns
			// it.
			jobSpecDist.setShareToSiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES);
			setup.add(jobSpecDist, new Long(0));

			jobSpecASiteType.setShareToSiteTypeID(siteTypeA.getSiteTypeID());
			jobSpecASiteType.setJobSpecType(6);
			// Each of these three is shared to one of the new site types and owned by site 0.
			setup.add(jobSpecASiteType, new Long(0));

			jobSpecBSiteType.setShareToSiteTypeID(siteTypeB.getSiteTypeID());
			jobSpecBSiteType.setJobSpecType(6);
			setup.add(jobSpecBSiteType, new Long(0));

			jobSpecCSiteType.setShareToSiteTypeID(siteTypeC.getSiteTypeID());
			jobSpecCSiteType.setJobSpecType(6);
			setup.add(jobSpecCSiteType, new Long(0));

			// Each of these three is shared to one specific new site, has type 9 and is owned by
			// site 0.
			jobSpecASite.setShareToSiteID(siteA.getSiteID());
			jobSpecASite.setJobSpecType(9);
			setup.add(jobSpecASite, new Long(0));
			
			jobSpecBSite.setShareToSiteID(siteB.getSiteID());
			jobSpecBSite.setJobSpecType(9);
			setup.add(jobSpecBSite, new Long(0));

			jobSpecCSite.setShareToSiteID(siteC.getSiteID());
			jobSpecCSite.setJobSpecType(9);
			setup.add(jobSpecCSite, new Long(0));

			jobSpecA.setJobSpecType(9);
			// Each of these three is owned directly by one of the new sites.
			setup.add(jobSpecA, siteA);

			jobSpecB.setJobSpecType(9);
			setup.add(jobSpecB, siteB);

			jobSpecC.setJobSpecType(9);
			setup.add(jobSpecC, siteC);

			// Controls: we expect 2 reports
			Integer[] types = { new Integer(6), new Integer(9) };
			// Control case: the finder must return exactly 2 specs for setup's site. It owns only
			// jobSpec, so one more comes through sharing.
			Collection jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(siteID, types, 1, false, null);
		
			assertEquals(2, jsColl.size());

			// As site A we expect 3 reports
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(siteA.getSiteID(), types, 1, false, null);
			// Site A owns jobSpecA and jobSpecASite is shared to it, and the finder must return 3
			// specs.
			assertEquals(3, jsColl.size());

			// As site A with siteTypeB we expect 4 reports including 1 shared to site type B
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(siteA.getSiteID(), types, 1, false, siteTypeB.getSiteTypeID());
			// The only change from the previous call is siteTypeB's ID as the last argument, and
			// the count must rise from 3 to 4. That extra spec is the one shared to site type B.
			assertEquals(4, jsColl.size());
	

			
		} finally {
			// Removes the sites, site types and specs added after trackAdds.
			setup.removeAdds();
		}
    }
    

	/**
     * Tests the findBySiteIDAndMultipleJobSpecTypes method to
	 * check if sorting by name is working.
     */
    public void testGetListOfJobsMultipleTypesSortedByName() throws Exception {
        // Creates four type-6 specs and checks ascending and descending name order from the finder
        // that takes several types.
        final int NUM_JOB_SPECS = 4;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
        Long jobSpecIDOtherType1 = null;
        Long jobSpecIDOtherType2 = null;
        Long jobSpecIDOtherType3 = null;
        Long jobSpecIDOtherType4 = null;

        String xmlData = "Something";
		// The specs are created in descending name order, so the descending check alone could pass
		// on insertion order. The ascending pass below rules that out.
		String[] nameArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};
		String[] expectedArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};

        try {
            // create different jobspecTypes
            jobSpecIDOtherType1 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[0], 6, xmlData, null, null);
            jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[1], 6, xmlData, null, null);
			jobSpecIDOtherType3 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[2], 6, xmlData, null,  null);
			jobSpecIDOtherType4 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[3], 6, xmlData, null,  null);

			// Find with multiple jobspectypes sorted by name, descending
			Integer[] types = { new Integer(6), new Integer(9) };
			// Selector 0 with descending true must give ZZZZZZZZZ, Esteban, AAAA, 123 Hello. Type
			// 9 is included but no type-9 spec exists at the site.
			Collection jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 0, true, null);
            
			// loop through them verify the data is in descending order
			Iterator itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }  

			// Ascending name order puts the name beginning with a digit first: 123 Hello, AAAA,
			// Esteban, ZZZZZZZZZ.
			expectedArray = new String[] {"123 Hello", "AAAA", "Esteban", "ZZZZZZZZZ"};
			// Check with multiple jobspectypes sorted by name, ascending
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 0, false, null);
            
			// loop through them verify the data is in ascending order
			itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       

            
		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            // The four specs made by this test are removed by key.
            TestJobSpec.removeJobSpec(jobSpecIDOtherType1);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType3);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType4);
        }
    }
    
    /**
	 * Tests the findBySiteIDAndJobSpecType method to
	 * check if sorting by jobspec created by report field is working.
	 */
    public void testGetListOfJobsBySiteIDAndJobSpecType_SortedByCreatedBy() throws Exception {
        // Creates four type-6 specs, each made by a different patron, and checks ascending and
        // descending order by creator from the single-type sorted finder.
        final int NUM_JOB_SPECS = 6;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
        Long jobSpecIDOtherType1 = null;
        Long jobSpecIDOtherType2 = null;
        Long jobSpecIDOtherType3 = null;
        Long jobSpecIDOtherType4 = null;
		TestPatron p1 = TestPatron.getInstance();
		TestPatron p2 = TestPatron.getInstance();
		TestPatron p3 = TestPatron.getInstance();
		TestPatron p4 = TestPatron.getInstance();
		TestBibAndCopy bc = new TestBibAndCopy();

        try {
			// Called before the patrons and bc are added so that removeAdds can clean them up.
			setup.trackAdds();
			setup.add(bc);
			// Initialize the patrons that are going to be used as jobspecCreators
			p1.setLastName("Creator");
			p1.setFirstName("Z");
			// Each patron gets a distinct login ID through its user, and getUserID later links
			// that user to a spec as its creator.
			p1.user.setLoginID("p1");
			setup.add(p1);

			p1.setLastName("Creator");
			p1.setFirstName("A");
			p2.user.setLoginID("p2");
			setup.add(p2);

			p1.setLastName("Creator");
			p1.setFirstName("0");
			p3.user.setLoginID("p3");
			setup.add(p3);

			p1.setLastName("Creator");
			p1.setFirstName("2");
			p4.user.setLoginID("p4");
			setup.add(p4);

            String xmlData = "Something";
			String[] nameArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};
			String[] expectedArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};

            // create jobspecs
			jobSpecIDOtherType1 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[0], 6, xmlData, null, null, p1.getUserID());
			// Each spec is linked to a creator through the extra last argument: ZZZZZZZZZ to p1,
			// Esteban to p2, AAAA to p3 and 123 Hello to p4.
			jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[1], 6, xmlData, null, null, p2.getUserID());
			jobSpecIDOtherType3 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[2], 6, xmlData, null, null, p3.getUserID());
			jobSpecIDOtherType4 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[3], 6, xmlData, null, null, p4.getUserID());

			// Check with jobspectype w/sorting it
			Collection jsColl = JobSpec.findBySiteIDAndJobSpecTypeWithSort(setup.getSiteID(), 6, 2, false);
            
			// loop through them verify the data is sorted
			Iterator itr = jsColl.iterator();
            // Selector 2 with descending false must return the specs in creator order p1, p2, p3,
            // p4, which is ZZZZZZZZZ first. That is the reverse of name order, so a name sort
            // fails this check.
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       
            

			// Check joups with jobspectype w/desc sorting it
			expectedArray = new String[] {"123 Hello", "AAAA", "Esteban", "ZZZZZZZZZ"};
			// Descending true must return exactly the reverse: 123 Hello, AAAA, Esteban,
			// ZZZZZZZZZ.
			jsColl = JobSpec.findBySiteIDAndJobSpecTypeWithSort(setup.getSiteID(), 6, 2, true);
            
			// loop through them and verify the data is in reverse order
			itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }  

		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            TestJobSpec.removeJobSpec(jobSpecIDOtherType1);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType3);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType4);
			// The patrons and bc are removed one by one before removeAdds also runs on everything
			// tracked.
			EntityTestSetup.remove(bc);
			EntityTestSetup.remove(p1);
			EntityTestSetup.remove(p2);
			EntityTestSetup.remove(p3);
			EntityTestSetup.remove(p4);
			setup.removeAdds();
        }
    }

	/**
     * Tests the findBySiteIDAndMultipleJobSpecTypes method to
	 * check if sorting by jobspec created by report field is working.
     */
    public void testGetListOfJobsMultipleTypes_SortedByCreatedBy() throws Exception {
        // Same creator-order check as the previous test, done through the finder that takes
        // several types, with types 6 and 9.
        final int NUM_JOB_SPECS = 6;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
        Long jobSpecIDOtherType1 = null;
        Long jobSpecIDOtherType2 = null;
        Long jobSpecIDOtherType3 = null;
        Long jobSpecIDOtherType4 = null;
		TestPatron p1 = TestPatron.getInstance();
		TestPatron p2 = TestPatron.getInstance();
		TestPatron p3 = TestPatron.getInstance();
		TestPatron p4 = TestPatron.getInstance();
		TestBibAndCopy bc = new TestBibAndCopy();

        try {
			setup.trackAdds();
			setup.add(bc);
			// Initialize the patrons that are going to be used as jobspecCreators
			p1.setLastName("Creator");
			p1.setFirstName("Z");
			p1.user.setLoginID("p1");
			setup.add(p1);

			p1.setLastName("Creator");
			p1.setFirstName("A");
			p2.user.setLoginID("p2");
			setup.add(p2);

			p1.setLastName("Creator");
			p1.setFirstName("0");
			p3.user.setLoginID("p3");
			setup.add(p3);

			p1.setLastName("Creator");
			p1.setFirstName("2");
			p4.user.setLoginID("p4");
			setup.add(p4);

            String xmlData = "Something";
			String[] nameArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};
			String[] expectedArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};

            // create jobspecs
			jobSpecIDOtherType1 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[0], 6, xmlData, null, null, p1.getUserID());
			// As before, the specs are linked to creators p1 to p4 in nameArray order.
			jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[1], 6, xmlData, null, null, p2.getUserID());
			jobSpecIDOtherType3 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[2], 6, xmlData, null, null, p3.getUserID());
			jobSpecIDOtherType4 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[3], 6, xmlData, null, null, p4.getUserID());

			// Check with multiple jobspectypes w/sorting it
			Integer[] types = { new Integer(6), new Integer(9) };
			Collection jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 2, false, null);
            
			// loop through them verify the data is sorted
			Iterator itr = jsColl.iterator();
            // Selector 2 with descending false must keep creator order p1 to p4, which puts
            // ZZZZZZZZZ first.
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       
            

			// Check with multiple jobspectypes w/desc sorting it
			expectedArray = new String[] {"123 Hello", "AAAA", "Esteban", "ZZZZZZZZZ"};
			// The descending flag must reverse the creator order.
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 2, true, null);
            
			// loop through them verify the data is in reverse order
			itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       

		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            TestJobSpec.removeJobSpec(jobSpecIDOtherType1);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType3);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType4);
			EntityTestSetup.remove(bc);
			EntityTestSetup.remove(p1);
			EntityTestSetup.remove(p2);
			EntityTestSetup.remove(p3);
			EntityTestSetup.remove(p4);
			// Cleanup matches the previous test: specs by key, then the added objects, then the
			// tracked adds.
			setup.removeAdds();
        }
    }

	/**
     * Tests the findBySiteIDAndMultipleJobSpecTypes method to
	 * check if sorting by Last Run date is working.
     */
    public void testGetListOfJobsMultipleTypes_SortedByLastRun() throws Exception {
        // Creates four specs over types 6 and 9 with last run times a day apart, and checks both
        // orders of the last-run sort.
        final int NUM_JOB_SPECS = 4;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
        Long jobSpecIDOtherType1 = null;
        Long jobSpecIDOtherType2 = null;
        Long jobSpecIDOtherType3 = null;
        Long jobSpecIDOtherType4 = null;

        String xmlData = "Something";
		String[] nameArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123"};
		String[] expectedArray = {"123", "AAAA" , "Esteban", "ZZZZZZZZZ"};

        try {
            // create different jobspecTypes with lastRun
            jobSpecIDOtherType1 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[0], 6, xmlData, null, TimestampHelper.addDaysToNow(-3));
            // Last run times are 3, 2, 1 and 0 days before now for ZZZZZZZZZ, Esteban, AAAA and
            // 123, and the specs are split between types 6 and 9.
            jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[1], 6, xmlData, null, TimestampHelper.addDaysToNow(-2));
			jobSpecIDOtherType3 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[2], 9, xmlData, null, TimestampHelper.addDaysToNow(-1));
			jobSpecIDOtherType4 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[3], 9, xmlData, null, TimestampHelper.getNow());

			// Check with multiple jobspectypes w/sorting it
			Integer[] types = { new Integer(6), new Integer(9) };
			// Selector 3 with descending false must list the most recent run first: 123 (now),
			// AAAA (one day ago), Esteban (two days), ZZZZZZZZZ (three days).
			Collection jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 3, false, null);
            
			// loop through them verify the data is sorted
			Iterator itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       
            

			// Check with multiple jobspectypes w/desc sorting it
			expectedArray = new String[] {"ZZZZZZZZZ","Esteban", "AAAA" , "123"};
			// Descending true must return the opposite, the oldest run first.
			jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 3, true, null);
            
			// loop through them verify the data is in reverse order
			itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }       

            
		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            TestJobSpec.removeJobSpec(jobSpecIDOtherType1);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType3);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType4);
        }
    }

	/**
     * Tests the findBySiteIDAndMultipleJobSpecTypes method to
	 * check if sorting by name and type is working as expected.
     */
    public void testGetListOfJobsMultipleTypesSortedByName_SortByType_Then_By_Name_Descending() throws Exception {
        // Checks that sort selector 1 orders by type and then by name, with names descending
        // inside each type.
        final int NUM_JOB_SPECS = 6;
        Long [] jobSpecID = new Long[NUM_JOB_SPECS];
		int pos;
        Long jobSpecIDOtherType1 = null;
        Long jobSpecIDOtherType2 = null;
        Long jobSpecIDOtherType3 = null;
        Long jobSpecIDOtherType4 = null;

        String xmlData = "Something";
		String[] expectedArray = {"ZZZZZZZZZ","Esteban", "AAAA" , "123 Hello"};
		// Type 9 gets AAAA and 123 Hello and type 6 gets ZZZZZZZZZ and Esteban. The type-9 specs
		// are created first so that insertion order does not match the expected result.
		String[] nameArray = {"AAAA", "123 Hello", "ZZZZZZZZZ","Esteban" };

        try {
            // create different jobspecTypes
            jobSpecIDOtherType1 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[0], 9, xmlData, null, null);
            jobSpecIDOtherType2 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[1], 9, xmlData, null, null);
			jobSpecIDOtherType3 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[2], 6, xmlData, null,  null);
			jobSpecIDOtherType4 = TestJobSpec.addJobSpec(setup.getSiteID(), nameArray[3], 6, xmlData, null,  null);

			// Find with multiple jobspectypes sorted by type, then by name descending
			Integer[] types = { new Integer(6), new Integer(9) };
			// Selector 1 with descending true must give type 6 before type 9, with names
			// descending in each group: ZZZZZZZZZ, Esteban, then AAAA, 123 Hello.
			Collection jsColl = JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), types, 1, true, null);
            
			// loop through them verify the order
			Iterator itr = jsColl.iterator();
            pos = 0;
			while (itr.hasNext()) {
				JobSpec rec = (JobSpec)itr.next();
				
				assertEquals("wrong order"+"  Position in list="+pos, expectedArray[pos], rec.getJobSpecName());
                
				pos++;
            }  

			
		}
        finally {
            // delete jobspecs
            for(pos=0; pos<jobSpecID.length; pos++) {
                TestJobSpec.removeJobSpec(jobSpecID[pos]);
            } 
            // The four specs are removed by key in finally.
            TestJobSpec.removeJobSpec(jobSpecIDOtherType1);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType2);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType3);
            TestJobSpec.removeJobSpec(jobSpecIDOtherType4);
        }
    }

	/**
	 * Calling findBySiteIDAndMultipleJobSpecTypes with a null array 
	 * for jobTypes should throw a BaseException.
	 */
	public void testFindBySiteIDAndMultipleJobSpecTypesHandlesNull_JobTypes() throws Exception {
		try {
			// A null type array must be rejected with BaseException. Any unchecked exception would
			// escape this catch and error the test.
			JobSpec.findBySiteIDAndMultipleJobSpecTypes(setup.getSiteID(), null , 1, true, null);
			fail("Expected BaseException");
		} catch (BaseException ex) {
			// Expected
		}
	}

    /**
     * With a null type the finder returns every spec at the site. So this passes only when every
     * other test has removed all the specs it created at setup's site.
     */
    public void testGetJobListNoSpecsForSite() throws Exception {
        Collection jsColl = JobSpec.findBySiteIDAndJobSpecType(setup.getSiteID(), null);
        assertTrue("JobSpecs should have been empty", jsColl.isEmpty());
    }

    /**
     * Checks that the share-to-site and share-to-site-type IDs given to create are stored and read
     * back.
     */
    public void testUpdateShareSettings() throws Exception {
        JobSpec jobSpec1 = null;
        JobSpec jobSpecFound = null;

        try {
            String parms = "this is where the parms live";

            // 35, the eighth argument, must come back from getShareToSiteTypeID, and 25, the
            // ninth, from getShareToSiteID.
            jobSpec1 = JobSpec.create(setup.getSiteID(), 1, "name", null, null, parms, null, new Long(35), new Long(25));
            Long jobSpecID = jobSpec1.getJobSpecID();

            jobSpecFound = JobSpec.findByPrimaryKey(jobSpecID);

            // verify data
            assertEquals( setup.getSiteID(), jobSpecFound.getSiteID());
            assertEquals(1, jobSpecFound.getJobSpecType());
            assertEquals("name", jobSpecFound.getJobSpecName());
            assertEquals(parms, jobSpecFound.getJobSpecParms());
            assertEquals(null, jobSpecFound.getLastRunTime());
            assertEquals(null, jobSpecFound.getJobID());

            // The other fields are checked first so that the share arguments are not found to
            // shift any earlier value.
            assertEquals(new Long(25), jobSpecFound.getShareToSiteID());
            assertEquals(new Long(35), jobSpecFound.getShareToSiteTypeID());

        }
        finally {
            EJBHelper.removeNoThrow(jobSpec1);
        }


    }

    /**
     * Fixes the exact run URL for report types 21, 1 and 23. Type 1 has a different shape, with a
     * run_{1} parameter and currentPage=1 instead of jobSpecID={1}.
     */
    public void testGetReportRunURL() throws Exception {
        assertEquals("/backoffice/servlet/handlecrwsavereportform.do?runReport=true&jobSpecID={1}&fromFavoriteReports=true",
        		JobSpecSpecs.getReportRunURL(21));

        assertEquals("/backoffice/servlet/handlepatroncircreportform.do?run_{1}=true&currentPage=1&fromFavoriteReports=true",
        		JobSpecSpecs.getReportRunURL(1));

        assertEquals("/backoffice/servlet/handlebibliographyform.do?action=Run&jobSpecID={1}&fromFavoriteReports=true",
        		JobSpecSpecs.getReportRunURL(23));
    }


    
   /**
    * Configures logging first, then hands this class's name to DestinyTestRunner to run outside a
    * build.
    */
   public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = {JobSpecTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A fresh TestSuite holds no tests, so the condition is always true and the test methods come
     * from getSpecificTestMethods whatever the test_type property holds.
     */
    public static Test suite() {
        String testType        = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(JobSpecTest.class);
        }

		// The EntityTestSetup wrapping the suite is both returned and stored in the static field,
		// which is how the tests reach the site and connection it provides.
		setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
