/*
 * Exercises the Job entity's site-and-user finder and its delete behaviour in district mode. The
 * finder test creates three jobs across two sites and two users, each with a different submitted
 * time. It then checks which jobs each site/user filter returns and in what order. The delete test
 * links a partial inventory history row to a job, removes the job, and checks through both SQL and
 * the entity that the link is cleared. Both tests use the static EntityTestSetup built by suite()
 * and clean up in finally blocks.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestJobEntry;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JobDPOTest extends DestinyTestCase{

    public static final String TEST_ALL_TEST_TYPE="UNIT";
    public static final String TEST_MODE="DISTRICT";

    private static EntityTestSetup setup=null;

    private static final String TEST_JOB_NAME="fake.package.test.job";

    public JobDPOTest( String name ){
        super( name );
    }

    public void setUp() throws Exception{
        super.setUp();
    }


    public void tearDown()throws Exception{
        super.tearDown();
    }

    public void testFindBySiteAndUserDistrictCataloger() throws Exception{

        Long siteID = setup.getSiteID();
        // Stays null unless addSite() runs; the finally block passes it to removeSiteBackDoor
        // either way.
        Long siteID2 = null;
        final TestDistrictUser[] districtUsers = {
                TestDistrictUser.getInstance(false, true, true, false, false),
                TestDistrictUser.getInstance(false, true, true, false, false)
        };
        // One slot per job created below, so the finally loop can remove each job by id.
        Long[] jobIDs = new Long[3];
        // Three distinct submitted times let the finder results be checked for newest-first order.
        java.sql.Timestamp aWeekAgo = TimestampHelper.gimmeAWeekAgo();
        java.sql.Timestamp yesterday = TimestampHelper.getYesterday();
        java.sql.Timestamp now = TimestampHelper.getNow();
        Job j;
        try {
            setup.add(districtUsers);
            siteID2 = TestSiteHelper.addSite();
            // Job 0 is on the first site for the first user, submitted a week ago. Job 1 is on the
            // second site for the second user, submitted yesterday. Job 2 is on the second site
            // for the first user, submitted now.
            j = Job.create(siteID, TEST_JOB_NAME,
                           "IgnoredByRegisterManager",
                           1);
            j.setUserID(districtUsers[0].getUserID());
            j.setJobSubmittedTime(aWeekAgo);
            // update returns the instance to keep using, so j is reassigned and the id is read
            // from that returned entity.
            j = EJBHelper.update(j);
            jobIDs[0] = j.getJobID();
            j = Job.create(siteID2, TEST_JOB_NAME,
                           "IgnoredByRegisterManager",
                           1);
            j.setUserID(districtUsers[1].getUserID());
            j.setJobSubmittedTime(yesterday);
            j = EJBHelper.update(j);
            jobIDs[1] = j.getJobID();
            j = Job.create(siteID2, TEST_JOB_NAME,
                           "IgnoredByRegisterManager",
                           1);
            j.setUserID(districtUsers[0].getUserID());
            j.setJobSubmittedTime(now);
            j = EJBHelper.update(j);
            jobIDs[2] = j.getJobID();
            // With both site and user given, only job 0 matches; job 2 has the same user but is on
            // the other site.
            Collection c = Job.findBySiteAndUser(siteID, districtUsers[0].
                                                 getUserID(), 0);
            assertEquals("number of jobs", 1, c.size());
            Iterator iter = c.iterator();
            Job item = (Job)iter.next();
            assertEquals("jobID", jobIDs[0], item.getJobID());
            assertEquals("jobtype", 1, item.getJobType());
            // A null site leaves only the user filter, which matches jobs 0 and 2. Job 2 comes
            // first because its submitted time is later.
            c = Job.findBySiteAndUser(null, districtUsers[0].getUserID(), 0);
            assertEquals("number of jobs", 2, c.size());
            iter = c.iterator();
            item = (Job)iter.next();
            assertEquals("jobID", jobIDs[2], item.getJobID());
            assertEquals("jobtype", 1, item.getJobType());
            item = (Job)iter.next();
            assertEquals("jobID", jobIDs[0], item.getJobID());
            assertEquals("jobtype", 1, item.getJobType());
            // Verify the sort order of the jobs.
            c = Job.findBySiteAndUser(siteID2, null, 0);
            // A null user leaves only the site filter: jobs 1 and 2 on the second site, with job 2
            // (now) ahead of job 1 (yesterday).
            assertEquals("number of jobs", 2, c.size());
            iter = c.iterator();
            item = (Job)iter.next();
            assertEquals("jobID", jobIDs[2], item.getJobID());
            assertEquals("jobtype", 1, item.getJobType());
            item = (Job)iter.next();
            assertEquals("jobID", jobIDs[1], item.getJobID());
            assertEquals("jobtype", 1, item.getJobType());
        } finally {
            // Jobs are removed before the extra site and the users they reference.
            for (int i = 0; i < jobIDs.length; i++) {
                TestJobEntry.removeJob(jobIDs[i]);
            }
            setup.removeSiteBackDoor(siteID2);
            setup.remove(districtUsers);
        }
    }

    public void testDeleteJobNullsAssetPartialInventoryHistoreCompletedReportJobID()
            throws Exception{
        Job job = null;
        PartialInventoryHistory bean;
        TestPartialInventoryHistory history = TestPartialInventoryHistory.
                getInstance(null);
        try {
            setup.trackAdds();
            // The job is created with a null class name; only its id is needed, as the reference
            // stored in the history row.
            job = Job.create(setup.getSiteID(), null,
                             "IgnoredByRegisterManager",
                             1);
            history.setCompletedReportJobID(job.getJobID());
            setup.add(history);
            // Confirms by direct SQL that the history row was stored with the job id before any
            // delete.
            assertEquals("PartialHistory should have jobID", 1L,
                                 DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM PartialInventoryHistory WHERE" +
                    " CompletedReportJobID = " + job.getJobID() +
                    " AND partialID = " + history.getPartialID()));
            bean = PartialInventoryHistory.findByPrimaryKey(history.
                    getPartialID());
            assertEquals("JobID should be set", job.getJobID(),
                         bean.getCompletedReportJobID());

            // After the delete, the history row must still exist with CompletedReportJobID set to
            // NULL. The count below checks exactly that combination, and the re-found entity must
            // agree.
            job.remove();
            assertEquals("PartialHistory should have jobID", 1L,
                                 DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM PartialInventoryHistory WHERE" +
                    " CompletedReportJobID IS NULL AND partialID = " +
                    history.getPartialID()));
            bean = PartialInventoryHistory.findByPrimaryKey(history.
                    getPartialID());
            assertNull("JobID should be cleared",
                       bean.getCompletedReportJobID());
        } finally {
            setup.removeAdds();
        }
    }

    public static void main( String[] args ) throws Exception{
         DestinyConfigurator.configure();
         String[] testCaseName={JobDPOTest.class.getName()};
         DestinyTestRunner.main(testCaseName);

    }


    public static Test suite(){

        String testType=System.getProperty("test_type");
        TestSuite newSuite=new TestSuite();

        // The new suite is empty, so this branch always runs. The resulting wrapper is kept in
        // setup for the test methods.
        if( testType!=null || newSuite==null || newSuite.countTestCases()<1 ){
            newSuite=DestinyTestCase.getSpecificTestMethods(JobDPOTest.class);
        }

        setup=new EntityTestSetup(newSuite);
        return setup;
    }


}
