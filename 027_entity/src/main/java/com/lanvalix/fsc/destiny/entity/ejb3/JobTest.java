/*
 * Tests the Job entity's create, store, remove and finder methods against a real database site.
 * suite() wraps the selected test methods in an EntityTestSetup kept in the static field setup,
 * which every test uses for the site ID and the connection, and to add and remove patrons, sites
 * and jobs. Each test creates jobs, usually changes fields and persists them with
 * EJBHelper.update, then reads them back through finders. Some tests clear the entity cache first
 * or write rows with raw SQL, so the values come from the database. tearDown deletes every row
 * from JOB, so each test starts with an empty job table, and the exact row counts the tests assert
 * rely on that. The private helper validateOrder checks the relative order of selected items in a
 * finder result.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestJobEntry;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the ejb3 Job
 * NOT SURE WHY THIS TEST IS CLASSIFIED AS 'UNIT', 
 * IT NEEDS A DATABASE SITE TO RUN.
 */
public final class JobTest extends DestinyTestCase
{
  /**
   * Constructor.
   * @param name java.lang.String
   */
  public JobTest(String name)
  {
    super(name);
  }


    /**
     * Set the test type here.
     */
	public static final String TEST_ALL_TEST_TYPE ="UNIT";

  /**
   * Set up the test environment
   * @throws Exception
   */
  public void setUp() throws Exception
  {
    super.setUp();
  }

  /**
   * Clean up anything that was done in set up
   * @throws Exception
   */
  public void tearDown() throws Exception
  {
      // clean out the job table after every test.
      setup.executeUpdate("Delete from JOB");
      // The entity cache is cleared after the raw DELETE, so a later test cannot get a cached Job
      // whose row no longer exists.
      EJBHelper.invalidateEntityCache(Job.class);

      super.tearDown();
  }

  /**
   * Run the test from the command line with TestRunner.  The main method
   */
  static public void main(String[] args) throws Exception
  {
    // Sets up log4j configuration before the runner starts, so logging is in place from the first
    // test.
    DestinyConfigurator.configure();
    
    // Only this class's name is passed, so main runs JobTest alone.
    String[] testCaseName = 
    {
       JobTest.class.getName()
    };
    // Run the individual test cases defined by the TestCaseClass subclass.
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Shared by every test instance. suite() assigns it, and the tests read the site ID and
   * connection from it and add or remove patrons, sites and jobs through it. It stays null until
   * suite() runs, so the tests must be started through suite().
   */
  private static EntityTestSetup setup = null;

      /**
       * Get the test suite.
       * @return Test
       */
      public static Test suite()
      {
          // Read here, but set or unset it leads to the same branch below.
          String testType = System.getProperty("test_type");
          
          TestSuite newSuite = new TestSuite();
          // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
          // taken whether or not test_type is set. The suite therefore always comes from
          // getSpecificTestMethods.
          if (testType != null
                  || (newSuite.countTestCases() < 1)
              )
          {
              newSuite = getSpecificTestMethods(JobTest.class);
          }
          
          //Wrap in the data setup class
          setup = new EntityTestSetup(newSuite);
          // The wrapper is returned in place of the bare suite, and the same object stays in setup
          // for the tests to use.
          return setup;
      }
  
  /**
   * Creates one job of type 1, finds it by ID and checks its ID and type. It then asks for JobID 2
   * and expects a FinderException, which assumes no job with that ID exists at that moment.
   */
  public void testFindByPrimaryKey() throws Exception
  {
    Job job = null;
    Long siteID = setup.getSiteID();
    
    try
    {
      // A null class name is accepted. The third argument is the submitter name, as testCreate
      // shows by reading it back through getSubmitterName.
      job = Job.create(siteID, null, "IgnoredByRegisterManager", 
        1);
      Job j = Job.findByPrimaryKey(job.getJobID());
      assertNotNull(j);
      assertEquals(job.getJobID(), j.getJobID());
      assertEquals(1, j.getJobType());
     
      try
      {
        Job.findByPrimaryKey(new Long(2));
        fail("Should've caught a finderexception");
      }
      catch (FinderException ex) 
      {
        //we're good
      }
    }
    finally
    {
      // Runs even when an assertion fails, so the created job does not outlive the test.
      EJBHelper.removeNoThrow(job);    
    }
  }

  /**
   * Checks that remove() returns for a job whose ParentJobID points at its own JobID, a one-job
   * cycle in the parent link.
   */
  public void testRemoveDoesNotGetStuckInRecursion() throws Exception
  {
    Job jobWithSelfAsParent = null;
    Long jobID = null;

    try
    {
      jobWithSelfAsParent = Job.create(setup.getSiteID(), "bogus.class", "IgnoredByRegisterManager",
          1);
      jobID = jobWithSelfAsParent.getJobID();
      // The column is written directly with SQL, so the self-reference is put into the row without
      // going through the entity.
      DbUtil.executeUpdate(setup.getConnection(), 
        "UPDATE Job SET ParentJobID = "+ jobID +" WHERE JobID = " + jobID);
      // The cache is cleared after the raw UPDATE so that remove() works from the row as stored,
      // self-reference included.
      EJBHelper.invalidateEntityCache(Job.class);
      
      // There is no assertion. The test passes if this call returns without throwing.
      jobWithSelfAsParent.remove();
    }
    finally
    {
      // jobID is null only if create threw, and then there is no row to delete.
      if (jobID != null)
      {
        // Runs whether or not remove() succeeded. If it did, this DELETE matches no row.
        DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE FROM Job WHERE JobID = " + jobID);
      }
    }
  }

  /**
   * Uses the same self-parent setup as the test above, but removes the job through removeViaSQL
   * and checks by lookup that the row is gone.
   */
  public void testRemoveViaSQLDoesNotGetStuckInRecursion() throws Exception
  {
    Job jobWithSelfAsParent = null;
    Long jobID = null;

    try
    {
      jobWithSelfAsParent = Job.create(setup.getSiteID(), "bogus.class", "IgnoredByRegisterManager",
          1);
      jobID = jobWithSelfAsParent.getJobID();
      DbUtil.executeUpdate(setup.getConnection(), 
        "UPDATE Job SET ParentJobID = "+ jobID +" WHERE JobID = " + jobID);
      EJBHelper.invalidateEntityCache(Job.class);

      try
      {
        // Confirms the row exists before removal, so a FinderException afterwards can only come
        // from removeViaSQL.
        Job.findByPrimaryKey(jobWithSelfAsParent.getJobID());
      }
      catch(FinderException ex)
      {
        fail("Should find job");
      }
      
      jobWithSelfAsParent.removeViaSQL();

      try
      {
        // After removeViaSQL this lookup must throw. Reaching the fail call means the row
        // survived.
        Job.findByPrimaryKey(jobWithSelfAsParent.getJobID());
        fail("Should not find job");
      }
      catch(FinderException ex)
      {
        // do nothing, job should not be found
      }
    }
    finally
    {
      if (jobID != null)
      {
        DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE FROM Job WHERE JobID = " + jobID);
      }
    }
  }


  /**
   * Builds one parent and one child job and checks that seven finder calls return only the parent,
   * while two find the child too. It then counts Job's public methods whose names start with find
   * and requires exactly nine, so any finder added later fails this test until it is sorted into
   * one group here.
   */
  public void testFindersCorrectlyHideChildJobs() throws Exception
  {
    Job jobParent = null;
    Job jobChild = null;
    Long siteID = setup.getSiteID();
    Long userID = TestPatron.getSiteAdmin(siteID).getUserID();
    String BOGUS_CLASSNAME = "bogus.class";
    
    try
    {
      jobParent = Job.create(siteID, BOGUS_CLASSNAME, "IgnoredByRegisterManager",
          1);
      // The user ID is stored before the child is made, so createChildJob copies it from the
      // parent's value object (testAddChildJob asserts this copy). The user-scoped finders below
      // can then match both rows.
      jobParent.setUserID(userID);
      jobParent = EJBHelper.update(jobParent);
      
      // createChildJob takes the parent's value object and links the child through ParentJobID, as
      // testAddChildJob asserts.
      jobChild = Job.createChildJob(jobParent.getJobValue(), BOGUS_CLASSNAME);
      
      // Both parent and child are pending, yet findByPendingInPriorityOrder must return one row.
      jobParent.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      jobParent = EJBHelper.update(jobParent);
      
      jobChild.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      jobChild = EJBHelper.update(jobChild);

      //these finders should ignore child jobs
      final int numberOfFindersThatShouldIgnoreChildJobs = 7;

      // With both rows pending, only a child filter can bring the count down to 1.
      assertEquals("findByPendingInPriorityOrder should ignore child jobs", 1, Job.findByPendingInPriorityOrder().size());
      // Page 0 with 1000 rows per page, job type 0 and no class names covers both rows, so again
      // only the child filter explains a count of 1.
      assertEquals("findBySiteAndUserPaged should ignore child jobs", 1, Job.findBySiteAndUserPaged(siteID, userID, 0, 1000, 0, (String[])null).size());
      
      assertEquals("findBySiteAndUser should ignore child jobs", 1, Job.findBySiteAndUser(siteID, userID, 0).size());
      assertEquals("findBySiteAndUser should ignore child jobs", 1, Job.findBySiteAndUser(siteID, userID, BOGUS_CLASSNAME,0).size());
      // A start job ID of Long.MAX_VALUE lies beyond any generated ID, and 1000 rows leaves room
      // for both jobs, so a count of 1 again points at the child filter.
      assertEquals("findBySiteAndUser should ignore child jobs", 1, Job.findBySiteAndUser(siteID, userID, BOGUS_CLASSNAME,new Long(Long.MAX_VALUE), 1000, 0).size());
      
      // findByAllRunningAndStartingJobs returns running jobs (see
      // testFindByAllRunningAndStartingJobs). Both jobs get it so only the child filter can
      // explain a count of 1.
      jobParent.setJobStatus(ChurchillJob.JOB_STATUS_RUNNING);
      // Both statuses are changed before either update. Each update's returned entity then
      // replaces the local reference.
      jobChild.setJobStatus(ChurchillJob.JOB_STATUS_RUNNING);
      jobParent = EJBHelper.update(jobParent);
      jobChild = EJBHelper.update(jobChild);

      assertEquals("findByAllRunningAndStartingJobs should ignore child jobs", 1, Job.findByAllRunningAndStartingJobs().size());

      //these finders should guaranteed to include child jobs, everything else should not
      final int numberOfFindersThatShouldIncludeChildJobs = 2;

      // findByPrimaryKey returns the child directly, so it counts as one of the two finders that
      // include child jobs.
      assertNotNull("findByPrimaryKey should find child job", Job.findByPrimaryKey(jobChild.getJobID()));
      // The parent has exactly one child, so this finder must return one row.
      assertEquals("findByParentJobID", 1, Job.findByParentJobID(jobParent.getJobID()).size());

      //if a finder is added, it should be tested in the correct method.. it should be added to the count of 
      // numberOfFindersThatShouldIgnoreChildJobs or numberOfFindersThatShouldIncludeChildJobs
      int totalNumberOfFinders = 0;
      // getMethods lists public methods, inherited ones included, and lists each overload
      // separately, so the three findBySiteAndUser overloads add three to the count.
      for (Method m : Job.class.getMethods())
      {
        if (m.getName().startsWith("find"))
        {
          totalNumberOfFinders++;
        }
      }
      // The expected total is 7 + 2 = 9. Adding or removing any public find method changes the
      // count and fails here until the two constants above are changed to match.
      assertEquals("If this count is off you probably added a finder to Job... Make sure you test if it should include child jobs or not",
        (numberOfFindersThatShouldIgnoreChildJobs + numberOfFindersThatShouldIncludeChildJobs), totalNumberOfFinders);
    }
    finally
    {
      // The child is removed first. Removing the parent also deletes its child row, as
      // testAddChildJob shows.
      EJBHelper.removeNoThrow(jobChild);
      EJBHelper.removeNoThrow(jobParent);
    }
  }
  /**
   * Creates the child with plain create and links it only through setParentJobID, then reads
   * ParentJobID from the row by SQL to confirm the setter reaches the database. The SQL result is
   * compared with the parent's ID.
   */
  public void testSetParentJobID() throws Exception
  {
    Job jobParent = null;
    Job jobChild = null;
    Long siteID = setup.getSiteID();
    Long userID = TestPatron.getSiteAdmin(siteID).getUserID();
    String BOGUS_CLASSNAME = "bogus.class";
    
    try
    {
      jobParent = Job.create(siteID, BOGUS_CLASSNAME, "IgnoredByRegisterManager",
          1);
      jobParent.setUserID(userID);
      jobParent.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      jobParent = EJBHelper.update(jobParent);
            
      jobChild = Job.create(siteID, BOGUS_CLASSNAME, "IgnoredByRegisterManager",
      1);
      jobChild.setUserID(userID);
      jobChild.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      // Set before the update, so one update writes user, status and parent link together.
      jobChild.setParentJobID(jobParent.getJobID());
      jobChild = EJBHelper.update(jobChild);
      
      // ParentJobID should be updated
      assertEquals("Job's parentID should be updated", jobParent.getJobID().longValue(),
          DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT ParentJobID FROM Job Where JobID=" + jobChild.getJobID()));
    }
    finally
    {
      // Cleanup order is child first, then parent.
      EJBHelper.removeNoThrow(jobChild);
      EJBHelper.removeNoThrow(jobParent);
    }
  }

  /**
   * Creates two pending jobs at the test site. job1 has type 1 and is submitted now; job2 has type
   * 0 and is submitted yesterday. findByPendingInPriorityOrder is expected to return job2 before
   * job1.
   */
  public void testFindNextPendingJobRespectsSubmittedTime() throws Exception
  {
    Job job1 = null;
    Job job2 = null;
    Long siteID = setup.getSiteID();
        
    try
    {
      job1 = Job.create(siteID, null, "IgnoredByRegisterManager", 
        1);
      job2 = Job.create(siteID, null, "IgnoredByRegisterManager", 
        0);
      job1.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      job2.setJobStatus(ChurchillJob.JOB_STATUS_PENDING);
      // job2 gets the older submitted time, so an oldest-first order puts it ahead even though it
      // was created second.
      job2.setJobSubmittedTime(TimestampHelper.getYesterday());
      job1.setJobSubmittedTime(TimestampHelper.getNow());
      
      job1 = EJBHelper.update(job1);
      job2 = EJBHelper.update(job2);

      Collection<Job> coll = Job.findByPendingInPriorityOrder();
      // Value objects are collected because validateOrder matches items with equals against the
      // expected value objects.
      ArrayList<JobVO> list = new ArrayList<JobVO>();
      Iterator<Job> iter = coll.iterator();
      while (iter.hasNext())
      {
        list.add(iter.next().getJobValue());
      }
      // Only the relative order of these two items is checked. Any other pending rows in the
      // result are skipped.
      validateOrder(list, new Object[] {job2.getJobValue(), job1.getJobValue()});
      
    }
    finally
    {
      EJBHelper.removeNoThrow(job2);    
      EJBHelper.removeNoThrow(job1);      
    }      
  }  


  /**
   * Creates six jobs over class names foo and bar with display names foo2 and baz.
   * findByClassAndJobName("foo", "foo2") is expected to return job1 and then job3.
   */
  public void testFindByClassAndJobName() throws Exception{
    Job job1 = null;
    Job job2 = null;
    Job job3 = null;
    Job job3b = null;
    Job job4 = null;
    Job job5 = null;
    Long siteID = setup.getSiteID();
       
    try
    {
        
      job1= Job.create(siteID, "foo", "IgnoredByRegisterManager", 1);
      job2= Job.create(siteID, "foo", "IgnoredByRegisterManager", 1);
      job3 = Job.create(siteID, "foo", "IgnoredByRegisterManager", 1);
      job3b= Job.create(siteID, "foo", "IgnoredByRegisterManager", 1);
      job4= Job.create(siteID, "bar", "IgnoredByRegisterManager", 1);
      job5= Job.create(siteID, "bar", "IgnoredByRegisterManager", 1);


      job1.setJobDisplayName("foo2");
      job1.setJobEndTime(TimestampHelper.getNow());
      job2.setJobDisplayName("baz");
      job2.setJobEndTime(TimestampHelper.gimmeAWeekAgo());
      job3.setJobDisplayName("foo2");
      job3.setJobEndTime(TimestampHelper.gimmeEndOfLastMonth());
      // job3b matches both class and display name, but its end time is null, and the assertions
      // below expect it to be left out.
      job3b.setJobDisplayName("foo2");
      job3b.setJobEndTime(null);
      job4.setJobDisplayName("foo2");
      job4.setJobEndTime(TimestampHelper.getNow());
      job5.setJobDisplayName("baz");
      job5.setJobEndTime(TimestampHelper.getNow());
      
      
      job1 = EJBHelper.update(job1);
      job2 = EJBHelper.update(job2);
      job3 = EJBHelper.update(job3);
      job3b = EJBHelper.update(job3b);
      job4 = EJBHelper.update(job4);
      job5 = EJBHelper.update(job5);
      
      
      
      // A raw collection is returned, so the items are cast to Job below.
      Collection coll = Job.findByClassAndJobName("foo", "foo2");

      // Two matches are expected. Of the three foo/foo2 jobs, job3b with its null end time must be
      // absent, and job1 (ended now) must come before job3 (ended at the end of last month).
      assertTrue(coll.size()==2);
      Iterator it=coll.iterator();
      Job j = (Job)it.next();
      assertEquals(j.getJobID(),job1.getJobID());
      j = (Job)it.next();
      assertEquals(j.getJobID(),job3.getJobID());
    }
    finally
    {
      // Only job2 and job1 are removed here. The other four rows go with tearDown's DELETE of the
      // whole JOB table.
      EJBHelper.removeNoThrow(job2);    
      EJBHelper.removeNoThrow(job1);      
    }      
  }


  /**
   * Checks that createChildJob copies the parent's submitter, site, user, priority and job type
   * into a new row linked to the parent. It also checks that getChildJobs counts the child and
   * that remove() on the parent deletes the child row.
   */
  public void testAddChildJob() throws Exception
  {
    Job jobParent = null;
    Job jobChild = null;
    String CHILD_CLASSNAME = "boguschildjob";
    Long userID = TestPatron.getSiteAdmin(setup.getSiteID()).getUserID();

    try
    {
      // create a job w/ a child
      jobParent = Job.create(setup.getSiteID(), null, "IgnoredByRegisterManager", 
        1);
      jobParent.setUserID(userID);
      // Set and stored before the child is made, because the child is built from the parent's
      // value object.
      jobParent.setPriority(20);
      jobParent = EJBHelper.update(jobParent);
      
      // Read before any child exists, so the collection must be empty.
      Collection childJobs = jobParent.getChildJobs();
      assertEquals("child job count", 0, childJobs.size());
      
      jobChild = Job.createChildJob(jobParent.getJobValue(), CHILD_CLASSNAME);
      
      assertEquals("Child job should have parent as it's parent jobID", jobParent.getJobID(), jobChild.getParentJobID());
      assertNotNull("submittedTimeShouldBeSet", jobChild.getJobSubmittedTime());
      assertEquals("submitterName should match parent", jobParent.getSubmitterName(), jobChild.getSubmitterName());
      assertEquals("siteID should match parent", jobParent.getSiteID(), jobChild.getSiteID());
      assertEquals("userID should match parent", jobParent.getUserID(), jobChild.getUserID());
      assertEquals("priority should match parents", jobParent.getPriority(), jobChild.getPriority());
      assertEquals("jobtype should match parents", jobParent.getJobType(), jobChild.getJobType());

      // Re-read after the child is created, so the count goes from 0 to 1.
      childJobs = jobParent.getChildJobs();
      assertEquals("child job count", 1, childJobs.size());

      // The ID is kept because the child row is checked by SQL after the parent is gone.
      Long childJobID = jobChild.getJobID();
      // Removing the parent must take the child with it. The COUNT(*) query checks the table
      // directly rather than through the entity cache.
      jobParent.remove();
      assertEquals("Deleting the parent job should also delete the client jobs", 0, 
          DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Job WHERE JobID = " + childJobID));
    }
    finally
    {
      // Cleanup after the cascade; both jobs may already be gone by this point.
      EJBHelper.removeNoThrow(jobChild);
      EJBHelper.removeNoThrow(jobParent);
    }
  }

  /**
   * Creates six jobs for one patron with submitted times NOW plus 4, 5, 3, 1, 2 and 6 days; the
   * last job goes to a second site. For the test site the finder must return indices 1, 0, 2, 4,
   * 3, newest submission first. With site ID 0 it must return all six, led by index 5 at plus 6
   * days.
   */
  public void testFindBySiteAndUserSorting()
      throws Exception
  {
      Long siteID = setup.getSiteID();
      Long siteID2 = null;
      com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
          com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
      final Timestamp NOW = TimestampHelper.getNow();
      final Timestamp[] JOB_SUBMITTED_TIMES =
          new Timestamp[] { TimestampHelper.addDays(NOW, 4),
                            TimestampHelper.addDays(NOW, 5),
                            TimestampHelper.addDays(NOW, 3),
                            TimestampHelper.addDays(NOW, 1),
                            TimestampHelper.addDays(NOW, 2),
                            TimestampHelper.addDays(NOW, 6)
      };

      final Long[] jobIDs = new Long[JOB_SUBMITTED_TIMES.length];
  
      try
      {
          // add a second site and a patron
          siteID2 = TestSiteHelper.addSite();
          
          // The patron is added through setup and removed through setup.remove in finally.
          setup.add(patron);
          for (int index = 0; index < jobIDs.length; index++)
          {
              // Only the last index, 5, goes to siteID2. Indices 0 to 4 go to the test's site.
              Job j = Job.create((index < jobIDs.length-1)?siteID:siteID2, 
                                 "fake.package.test.job",
                "IgnoredByRegisterManager", 
                  1);
              j.setUserID(patron.getUserID());
              j.setJobSubmittedTime(JOB_SUBMITTED_TIMES[index]);
              j = EJBHelper.update(j);
              jobIDs[index] = j.getJobID();
          }

          // Sorted by submitted time, newest first: index 1 (+5), 0 (+4), 2 (+3), 4 (+2), 3 (+1).
          Long[] expected = new Long[]{ jobIDs[1], jobIDs[0],
                                        jobIDs[2], jobIDs[4], jobIDs[3]
          };
          
          Collection <Job> c = Job.findBySiteAndUser(siteID, patron.getUserID(), 0);
          // Five jobs are expected, because the sixth belongs to siteID2.
          assertEquals("number of jobs", jobIDs.length-1, c.size());
          Iterator itr = c.iterator();
          for (int index = 0; index < expected.length; index++)
          {
              Job item = (Job)itr.next();
              assertEquals("Job Sorting index "+ index, 
                           expected[index], item.getJobID());
          }

          // test all patron jobs
          expected = new Long[]{ jobIDs[5], jobIDs[1], jobIDs[0],
                                 jobIDs[2], jobIDs[4], jobIDs[3]
          };

          // Site ID 0 is expected to match every site, so the sixth job appears too, and first,
          // since plus 6 days is the latest time.
          c = Job.findBySiteAndUser(new Long(0), patron.getUserID(), 0);
          assertEquals("number of jobs", jobIDs.length, c.size());
          itr = c.iterator();
          for (int index = 0; index < expected.length; index++)
          {
              Job item = (Job)itr.next();
              assertEquals("Job Sorting index "+ index, 
                           expected[index], item.getJobID());
          }
          
      }
      finally
      {
          // The jobs are removed first, then the patron and the second site they referred to.
          for (int index=0; index < jobIDs.length; index++)
          {
              TestJobEntry.removeJob(jobIDs[index]);
          }
          setup.remove(patron);
          setup.removeSiteBackDoor(siteID2);
      }
  }

  /**
   * Creates five jobs for one patron at the test site. With a null site and a null user the finder
   * must return all five. The exact count relies on tearDown having emptied JOB before this test.
   */
  public void testFindBySiteAndUserNull()
  throws Exception
  {
    Long siteID = setup.getSiteID();
    com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
      com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
    
    final Timestamp NOW = TimestampHelper.getNow();
    final Timestamp[] JOB_SUBMITTED_TIMES =
      new Timestamp[] { TimestampHelper.addDays(NOW, 2),
                        TimestampHelper.addDays(NOW, 1),
                        TimestampHelper.addDays(NOW, 3),
                        TimestampHelper.addDays(NOW, 5),
                        TimestampHelper.addDays(NOW, 4)
    };
    final Long[] jobIDs = new Long[JOB_SUBMITTED_TIMES.length];

    try 
    {
      // add a patron
      TestPatronHelper.addPatron(siteID, patron);

      
      for (int index = 0; index < jobIDs.length; index++)
      {
        Job j = Job.create(siteID, "fake.package.test.job",
          "IgnoredByRegisterManager", 
          1);
        j.setUserID(patron.getUserID());
        j.setJobSubmittedTime(JOB_SUBMITTED_TIMES[index]);
        j = EJBHelper.update(j);
        jobIDs[index] = j.getJobID();
      }
      
      // Null site and null user turn off both filters. Job type 0 turns off the type filter, as
      // testFindBySiteAndUser_LimitByJobType shows.
      Collection c = Job.findBySiteAndUser(null, null, 0);
      assertEquals("nulls means get all jobs", 5, c.size());
      
    } 
    finally 
    {
      for (int index=0; index < jobIDs.length; index++)
      {
        TestJobEntry.removeJob(jobIDs[index]);
      }
      setup.remove(patron);
    }
  }

  /**
   * Creates one job with class fake.package.test.job. The class-name overload must find it under
   * that name and return nothing for any other name.
   */
  public void testFindBySiteAndUserLimitedByClassName()
    throws Exception
   {
       Long siteID = setup.getSiteID();
       com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
           com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
    
     Job job = null;
   
     try 
     {
       // add a patron
       TestPatronHelper.addPatron(siteID, patron);
   
       job = Job.create(siteID, "fake.package.test.job", 
         "IgnoredByRegisterManager", 
         1);
       job.setUserID(patron.getUserID());
      
       job = EJBHelper.update(job);
       
       
       Collection c = Job.findBySiteAndUser(siteID, patron.getUserID(), "fake.package.test.job",0);
       assertEquals("Should find my job", 1, c.size());

       // A name that matches no row gives an empty collection, not an exception.
       c = Job.findBySiteAndUser(siteID, patron.getUserID(), "bogus class name",0);
       assertEquals("No jobs exist with the bogus name", 0, c.size());
       
     } 
     finally 
     {
       EJBHelper.removeNoThrow(job);
       setup.remove(patron);
     }
   }

  /**
   * Ten jobs come from TestJobEntry.createArray, and the finder returns jobs[9] first, so higher
   * indices come earlier. The overload with a start job ID and a row count returns rows that
   * follow the given job in that order. For example, starting at jobs[8] with 3 rows gives
   * jobs[7], jobs[6], jobs[5]; starting at jobs[2] with 5 rows gives only jobs[1] and jobs[0].
   */
  public void testFindBySiteAndUser_NextPage() throws Exception
  {
    Long siteID = setup.getSiteID();
    com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
        com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
   
    Job job = null;
    TestJobEntry[] jobs = null;
    
    try 
    {
      // trackAdds is called before any add, and removeAdds in finally cleans up the patron and the
      // jobs added after it.
      setup.trackAdds();
      setup.add(patron);

      jobs = TestJobEntry.createArray(10, siteID, patron.getUserID());
      setup.add(jobs);

      Collection<Job> c = Job.findBySiteAndUser(siteID, patron.getUserID(), 0);
      assertEquals("Should find all jobs", 10, c.size());

      Long startJobID = null;
      long nRows = -1;
      // A null start ID with -1 rows is expected to mean no limit, so all ten jobs come back.
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find all jobs", 10, c.size());

      // find the first 5
      startJobID = null;
      nRows = 5;
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find first " + nRows + " jobs", nRows, c.size());
      // With no start ID, the first page begins at the newest job, jobs[9].
      assertEquals("Should find most recent job first", jobs[9].getJobID(), c
        .iterator().next().getJobID());

      // find next 5
      startJobID = jobs[5].getJobID();
      nRows = 5;
      // The start job itself is left out: starting at jobs[5] puts jobs[4] first.
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find last " + nRows + "jobs", nRows, c.size());
      assertEquals("Wrong job", jobs[4].getJobID(), c.iterator().next()
        .getJobID());

      // find next 3
      startJobID = jobs[8].getJobID();
      nRows = 3;
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find last " + nRows + "jobs", nRows, c.size());
      assertEquals("Wrong job", jobs[7].getJobID(), c.iterator().next()
        .getJobID());

      // find next 1
      startJobID = jobs[3].getJobID();
      nRows = 1;
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find last " + nRows + "jobs", nRows, c.size());
      assertEquals("Wrong job", jobs[2].getJobID(), c.iterator().next()
        .getJobID());

      // find last 2
      startJobID = jobs[2].getJobID();
      // Five rows are asked for, but only jobs[1] and jobs[0] follow jobs[2], so the result is
      // short rather than an error.
      nRows = 5;
      c = Job.findBySiteAndUser(siteID, patron.getUserID(), null, startJobID,
        nRows, 0);
      assertEquals("Should find last 2 jobs", 2, c.size());
      assertEquals("Wrong job", jobs[1].getJobID(), c.iterator().next()
        .getJobID());

    } 
    finally
    {
        setup.removeAdds();
      EJBHelper.removeNoThrow(job);
    }
  }

  /**
   * Paging goes by page number and rows per page over the newest-first list jobs[9] down to
   * jobs[0]. Page 0 of 5 starts at jobs[9], and page 1 of 5 starts at jobs[4]. Page 4 with 1 row
   * per page skips 4 rows and lands on jobs[5].
   */
  public void testFindBySiteAndUserPaged_Basic() throws Exception
  {
    Long siteID = setup.getSiteID();
        com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
            com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
    
    Job job = null;
    TestJobEntry[] jobs = null;

    try
    {
      setup.trackAdds();
      setup.add(patron);

      jobs = TestJobEntry.createArray(10, siteID, patron.getUserID());
      setup.add(jobs);

      Collection<Job> c = null;
      // The arguments after site and user are page number, rows per page, job type (0 for all) and
      // class names (null for none).
      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, 5, 0, (String[])null);
      assertEquals("Should find first page", 5, c.size());
      assertEquals("Wrong job ID at top of first page", jobs[9].getJobID(), c.iterator().next().getJobID());

      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 1, 5, 0, (String[])null);
      assertEquals("Should find second page", 5, c.size());
      assertEquals("Wrong job ID at top of second page", jobs[4].getJobID(), c.iterator().next().getJobID());

      // Offset = page × rows per page = 4 × 1 = 4, which skips jobs[9] to jobs[6].
      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 4, 1, 0, (String[])null);
      assertEquals("Should find second page", 1, c.size());
      assertEquals("Wrong job ID at top of second page", jobs[5].getJobID(), c.iterator().next().getJobID());
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(job);
    }
  }

  /**
   * Page -1 with 1 row per page is expected to return all ten rows, and page -2 to throw
   * FinderException. Pages that start at or past row 10, such as page 10 of 1 and page 2 of 5,
   * must return nothing.
   */
  public void testFindBySiteAndUserPaged_WeirdPageNums() throws Exception
  {
    Long siteID = setup.getSiteID();
        com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
            com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
    
    Job job = null;
    TestJobEntry[] jobs = null;

    try
    {
      setup.trackAdds();
      setup.add(patron);

      jobs = TestJobEntry.createArray(10, siteID, patron.getUserID());
      setup.add(jobs);

      Collection c = null;
      //-1 is a valid page num
      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), -1, 1, 0, (String[])null);
      // The test expects all ten rows back for page -1.
      assertEquals("expect nothing", 10, c.size());

      //-2 starts before the 1st page, should throw an exception
      try
      {
        c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), -2, 5, 0, (String[])null);
        fail("should have thrown FinderException");
      }
      catch (FinderException ex) {}

      // AFTER end
      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 10, 1, 0, (String[])null);
      // Page 10 with 1 row per page starts at offset 10, just past the tenth and last row.
      assertEquals("expect nothing", 0, c.size());

      // Page 2 with 5 rows per page also starts at offset 10, so it is empty.
      c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 2, 5, 0, (String[])null);
      assertEquals("expect nothing", 0, c.size());
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(job);
    }
  }

   /**
    * Rows per page of -1 must throw FinderException. Zero rows per page must give an empty result
    * without an exception.
    */
   public void testFindBySiteAndUserPaged_WeirdRowsPerPage() throws Exception
   {
     Long siteID = setup.getSiteID();
        com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
            com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
     
     Job job = null;
     TestJobEntry[] jobs = null;

     try
     {
       setup.trackAdds();
       setup.add(patron);
   
       jobs = TestJobEntry.createArray(10, siteID, patron.getUserID());
       setup.add(jobs);
   
       Collection c = null;

       //-1 rows per page means throw an exception
       try
       {
         c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, -1, 0, (String[])null);
         fail("should have thrown FInderException");
       }
       catch(FinderException ex) {}
   
       c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, 0, 0, (String[])null);
       assertEquals("expect nothing", 0, c.size());
     }
     finally
     {
       setup.removeAdds();
       EJBHelper.removeNoThrow(job);
     }
   }

   /**
    * Creates ten jobs for patron1 at the test site. The even indices are then moved to a second
    * site, and indices 1, 4 and 7 are moved to patron2.
    */
   public void testFindBySiteAndUserPaged_SpecificSiteSpecificUser() throws Exception
   {
     Long siteID = setup.getSiteID();
        TestSite site = new TestSite();
        TestPatron patron1 = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
 
        Job job = null;
        TestJobEntry[] jobs = null;
   
     try
     {
       setup.trackAdds();
       setup.add(patron1);
       setup.add(patron2);
       setup.add(site);
 
       jobs = TestJobEntry.createArray(10, siteID, patron1.getUserID());
       for (int i = 0; i < jobs.length; i+=2)
       {
         jobs[i].setSiteID(site.getSiteID());
       }
       for (int i = 1; i < jobs.length; i+=3)
       {
         jobs[i].setUserID(patron2.getUserID());
       }
       // After the two loops, the test site with patron1 holds only jobs 3, 5 and 9: the even
       // indices moved away, and 1 and 7 belong to patron2.
       setup.add(jobs);
   
       Collection<Job> c = null;
       Iterator<Job> iter = null;
       // Two rows per page, newest first: page 0 is jobs[9] and jobs[5], and page 1 holds jobs[3]
       // alone.
       c = Job.findBySiteAndUserPaged(siteID, patron1.getUserID(), 0, 2, 0, (String[])null);
       assertEquals("expect first page", 2, c.size());
       iter = c.iterator();
       assertEquals("Wrong job ID on first line of first page", jobs[9].getJobID(), iter.next().getJobID());
       assertEquals("Wrong job ID on third line of first page", jobs[5].getJobID(), iter.next().getJobID());

       c = Job.findBySiteAndUserPaged(siteID, patron1.getUserID(), 1, 2, 0, (String[])null);
       assertEquals("expect second page", 1, c.size());
       iter = c.iterator();
       assertEquals("Wrong job ID on first line of second page", jobs[3].getJobID(), iter.next().getJobID());

       // Only jobs[4] is both on the second site and owned by patron2.
       c = Job.findBySiteAndUserPaged(site.getSiteID(), patron2.getUserID(), 0, 2, 0, (String[])null);
       iter = c.iterator();
       assertEquals("expect first page", 1, c.size());
       assertEquals("Wrong job ID at top of first page", jobs[4].getJobID(), iter.next().getJobID());
     }
     finally
     {
       setup.removeAdds();
       EJBHelper.removeNoThrow(job);
     }
   }

   /**
    * Uses the same split as the previous test, but filters by site only. With a null user, jobs of
    * both patrons at the chosen site are returned.
    */
   public void testFindBySiteAndUserPaged_SpecificSiteAllUsers() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestSite site2 = new TestSite();
         TestPatron patron1 = TestPatron.getInstance();
         TestPatron patron2 = TestPatron.getInstance();
  
         Job job = null;
         TestJobEntry[] jobs = null;
    
      try
      {
        setup.trackAdds();
        setup.add(patron1);
        setup.add(site2);
        // patron2 is added at site2 rather than at the test site.
        setup.add(patron2, site2);

        jobs = TestJobEntry.createArray(10, siteID, patron1.getUserID());
        for (int i = 0; i < jobs.length; i+=2)
        {
          jobs[i].setSiteID(site2.getSiteID());
        }
        for (int i = 1; i < jobs.length; i+=3)
        {
          jobs[i].setUserID(patron2.getUserID());
        }
        setup.add(jobs);
    
        Collection<Job> c = null;
        Iterator<Job> iter = null;
        // The test site keeps the odd indices 1, 3, 5, 7 and 9, whichever user owns them. Three
        // rows per page gives 9, 7, 5 and then 3, 1.
        c = Job.findBySiteAndUserPaged(siteID, null, 0, 3, 0, (String[])null);
        assertEquals("expect first page", 3, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", jobs[9].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on third line of first page", jobs[7].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on third line of first page", jobs[5].getJobID(), iter.next().getJobID());

        c = Job.findBySiteAndUserPaged(siteID, null, 1, 3, 0, (String[])null);
        assertEquals("expect second page", 2, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of second page", jobs[3].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on first line of second page", jobs[1].getJobID(), iter.next().getJobID());

        // site2 holds the even indices. jobs[4] belongs to patron2 yet is returned, because the
        // user filter is null.
        c = Job.findBySiteAndUserPaged(site2.getSiteID(), null, 0, 10, 0, (String[])null);
        iter = c.iterator();
        assertEquals("expect first page", 5, c.size());
        assertEquals("Wrong job ID: site2 line1 page1", jobs[8].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID: site2 line2 page1", jobs[6].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID: site2 line3 page1", jobs[4].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID: site2 line4 page1", jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID: site2 line5 page1", jobs[0].getJobID(), iter.next().getJobID());        
      }
      finally
      {
        setup.removeAdds();
        EJBHelper.removeNoThrow(job);
      }
    }

   /**
    * Creates four jobs for one patron and moves the even ones to a second site. A null site ID
    * must return all four across both sites, newest first: 3, 2, 1 and then 0.
    */
   public void testFindBySiteAndUserPaged_AllSitesSpecificUser() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestPatron patron = TestPatron.getInstance();
         TestJobEntry[] jobs = null;
         TestSite site = new TestSite();
    
      try
      {
        setup.trackAdds();
        setup.add(patron);
        setup.add(site);

        jobs = TestJobEntry.createArray(4, siteID, patron.getUserID());
        for (int i = 0; i < jobs.length; i+=2)
        {
          jobs[i].setSiteID(site.getSiteID());
        }
        setup.add(jobs);
    
        Collection<Job> c = null;
        Iterator<Job> iter = null;
        c = Job.findBySiteAndUserPaged(null, patron.getUserID(), 0, 3, 0, (String[])null);
        assertEquals("expect first page", 3, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", jobs[3].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on second line of first page", jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on third line of first page", jobs[1].getJobID(), iter.next().getJobID());

        c = Job.findBySiteAndUserPaged(null, patron.getUserID(), 1, 3, 0, (String[])null);
        assertEquals("expect second page", 1, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of second page", jobs[0].getJobID(), iter.next().getJobID());
      }
      finally
      {
        // Removes the patron, the site and the jobs added since trackAdds.
        setup.removeAdds();
      }
    }

   /**
    * jobs[2] is moved to another user and another site. With both site and user null, the first
    * page of three is still 3, 2, 1, so neither filter is applied.
    */
   public void testFindBySiteAndUserPaged_AllSitesAllUsers() throws Exception
   {
     Long siteID = setup.getSiteID();
          TestPatron patron = TestPatron.getInstance();
          TestPatron patron2 = TestPatron.getInstance();
          TestJobEntry[] jobs = null;
          TestSite site2 = new TestSite();
          
     
      try
      {
        setup.trackAdds();
        setup.add(patron);
        setup.add(site2);
        setup.add(patron2, site2);

        jobs = TestJobEntry.createArray(4, siteID, patron.getUserID());
        jobs[2].setUserID(patron2.getUserID());
        jobs[2].setSiteID(site2.getSiteID());
        setup.add(jobs);
    
        Collection<Job> c = null;
        Iterator<Job> iter = null;
        c = Job.findBySiteAndUserPaged(null, null, 0, 3, 0, (String[])null);
        assertEquals("expect first page", 3, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", jobs[3].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on second line of first page", jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on third line of first page", jobs[1].getJobID(), iter.next().getJobID());
      }
      finally
      {
        setup.removeAdds();
      }
    }

  /**
   * Class names TestJob0Class to TestJob3Class are set before setup.add stores the jobs, and the
   * finder is given arrays of these names. A job is returned only if its class is in the array and
   * it also passes the site and user filters.
   */
  public void testFindBySiteAndUserPaged_LimitsToClassName() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestPatron patron = TestPatron.getInstance();
         TestPatron patron2 = TestPatron.getInstance();
         TestJobEntry[] jobs = null;
         TestSite site2 = new TestSite();
    
      try
      {
        setup.trackAdds();
        setup.add(patron);
        setup.add(site2);
        setup.add(patron2, site2);

        jobs = TestJobEntry.createArray(4, siteID, patron.getUserID());
        jobs[2].setUserID(patron2.getUserID());
        jobs[2].setSiteID(site2.getSiteID());
        jobs[0].setJobClassName("TestJob0Class");
        jobs[1].setJobClassName("TestJob1Class");
        jobs[2].setJobClassName("TestJob2Class");
        jobs[3].setJobClassName("TestJob3Class");

        setup.add(jobs);
    
        Collection<Job> c = null;
        Iterator<Job> iter = null;
        // jobs[2] is on another site and user, but both filters are null, so only the class name
        // limits the result.
        c = Job.findBySiteAndUserPaged(null, null, 0, 3, 0, new String[]{ jobs[2].getJobClassName() } );
        assertEquals("expect first page", 1, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", jobs[2].getJobID(), iter.next().getJobID());
        
        // jobs[0] has the requested class but belongs to patron, not patron2, so nothing matches.
        c = Job.findBySiteAndUserPaged(null, patron2.getUserID(), 0, 3, 0, 
          new String[]{ jobs[0].getJobClassName() } );
        assertEquals("No jobs for this user", 0, c.size());

        c = Job.findBySiteAndUserPaged(null, patron2.getUserID(), 0, 3, 0, 
          new String[]{ jobs[2].getJobClassName() } );
        assertEquals("expect first page", 1, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", 
          jobs[2].getJobID(), iter.next().getJobID());

        // Two names select two jobs, returned as jobs[2] then jobs[1], the same newest-first order
        // as without a filter.
        c = Job.findBySiteAndUserPaged(null, null, 0, 3, 0, 
          new String[]{ jobs[2].getJobClassName(), jobs[1].getJobClassName() } );
        assertEquals("expect first page", 2, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on first line of first page", 
          jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on first line of first page", 
          jobs[1].getJobID(), iter.next().getJobID());
          
      }
      finally
      {
        setup.removeAdds();
      }
    }

   /**
    * Creates three jobs with types 1, 0 and 1 and one shared submitted time. Type 0 returns all
    * three, so 0 means no type filter. Type 1 returns jobs[2] and then jobs[0].
    */
   public void testFindBySiteAndUserPaged_LimitsByJobType() throws Exception
     {
       Long siteID = setup.getSiteID();
           TestPatron patron = TestPatron.getInstance();
           TestJobEntry[] jobs = null;
           final Timestamp NOW = TimestampHelper.getNow();
      
        try
        {
          setup.trackAdds();
          setup.add(patron);
  
          jobs = TestJobEntry.createArray(3, siteID, patron.getUserID());
          jobs[0].setJobType(1);
          // All three jobs get the same time, so the expected order jobs[2], jobs[0] cannot come
          // from submitted time alone.
          jobs[0].setJobSubmittedTime(NOW);
          jobs[1].setJobType(0);
          jobs[1].setJobSubmittedTime(NOW);
          jobs[2].setJobType(1);
          jobs[2].setJobSubmittedTime(NOW);
          setup.add(jobs);
      
          Collection<Job> c = null;
          Iterator<Job> iter = null;

          // all job types
          c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, 3, 0, 
            new String[] {});
          // An empty class-name array returns all three jobs, so it acts the same as no class
          // filter.
          assertEquals("Wrong number of jobs", 3, c.size());

          // only job type 1
          c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, 3, 1, 
            new String[] {});
          assertEquals("Wrong number of jobs", 2, c.size());
          iter = c.iterator();
          assertEquals("Wrong job ID on second line of first page",
            jobs[2].getJobID(), iter.next().getJobID());
          assertEquals("Wrong job ID on first line of first page",
            jobs[0].getJobID(), iter.next().getJobID());

          }
        finally
        {
          setup.removeAdds();
        }
      }

   /**
    * Creates six jobs at one site with types 1, 0, 1, 1, 0, 1; jobs[3] belongs to patron2, and
    * jobs[4] and jobs[5] have no user. Asking for patron and type 1 gives jobs[5], jobs[2],
    * jobs[0]. jobs[5] has no user yet is included, jobs[3] belongs to another user, and jobs[1]
    * and jobs[4] are type 0.
    */
   public void testFindBySiteAndUserPaged_LimitsByJobTypeAndUserID() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestPatron patron = TestPatron.getInstance();
         TestPatron patron2 = TestPatron.getInstance();
         TestJobEntry[] jobs = null;
         final Timestamp NOW = TimestampHelper.getNow();
    
      try
      {
        setup.trackAdds();
        setup.add(patron);
        setup.add(patron2);

        jobs = TestJobEntry.createArray(6, siteID, patron.getUserID());
        jobs[0].setJobType(1);   // user 1
        jobs[0].setJobSubmittedTime(NOW);
        jobs[1].setJobType(0);
        jobs[1].setJobSubmittedTime(NOW);
        jobs[2].setJobType(1);
        jobs[2].setJobSubmittedTime(NOW);
        jobs[3].setJobType(1);
        jobs[3].setJobSubmittedTime(NOW);
        jobs[3].setUserID(patron2.getUserID()); // user 2
        jobs[4].setJobType(0);
        jobs[4].setJobSubmittedTime(NOW);
        jobs[4].setUserID(null);  // everyone
        jobs[5].setJobType(1);
        jobs[5].setJobSubmittedTime(NOW);
        jobs[5].setUserID(null);  // everyone
        setup.add(jobs);
    
        Collection<Job> c = null;
        Iterator<Job> iter = null;

        c = Job.findBySiteAndUserPaged(siteID, patron.getUserID(), 0, 3, 1, 
          new String[] {});
        assertEquals("Wrong number of jobs", 3, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on third line of first page",
          jobs[5].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on second line of first page",
            jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on first line of first page",
            jobs[0].getJobID(), iter.next().getJobID());
        }
      finally
      {
        setup.removeAdds();
      }
    }

   /**
    * Applies the same type filter through unpaged findBySiteAndUser: type 0 gives three jobs, and
    * type 1 gives jobs[2] and then jobs[0].
    */
   public void testFindBySiteAndUser_LimitByJobType() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestPatron patron = TestPatron.getInstance();
         TestJobEntry[] jobs = null;
         final Timestamp NOW = TimestampHelper.getNow();
    
      try
      {
        setup.trackAdds();
        setup.add(patron);

        jobs = TestJobEntry.createArray(3, siteID, patron.getUserID());
        jobs[0].setJobType(1);
        jobs[0].setJobSubmittedTime(NOW);
        jobs[1].setJobType(0);
        jobs[1].setJobSubmittedTime(NOW);
        jobs[2].setJobType(1);
        jobs[2].setJobSubmittedTime(NOW);
        setup.add(jobs);
    
        Collection c = null;
        c = Job.findBySiteAndUser(siteID, patron.getUserID(), 0);
        assertEquals("Wrong number of jobs", 3, c.size());  
        
        c = Job.findBySiteAndUser(siteID, patron.getUserID(), 1);
        assertEquals("Wrong number of jobs", 2, c.size());
        Iterator<Job> iter = c.iterator();
        assertEquals("Wrong job ID on second line of first page",
          jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on first line of first page",
            jobs[0].getJobID(), iter.next().getJobID());
        }
      finally
      {
        setup.removeAdds();
      }
    }

   /**
    * Unpaged counterpart of the type-and-user test, with the same six jobs and the same expected
    * result: jobs[5], jobs[2], jobs[0].
    */
   public void testFindBySiteAndUser_LimitByJobTypeAndUserID() throws Exception
   {
     Long siteID = setup.getSiteID();
         TestPatron patron = TestPatron.getInstance();
         TestPatron patron2 = TestPatron.getInstance();
         TestJobEntry[] jobs = null;
         final Timestamp NOW = TimestampHelper.getNow();
    
      try
      {
        setup.trackAdds();
        setup.add(patron);
        setup.add(patron2);

        jobs = TestJobEntry.createArray(6, siteID, patron.getUserID());
        jobs[0].setJobType(1);   // user 1
        jobs[0].setJobSubmittedTime(NOW);
        jobs[1].setJobType(0);
        jobs[1].setJobSubmittedTime(NOW);
        jobs[2].setJobType(1);
        jobs[2].setJobSubmittedTime(NOW);
        jobs[3].setJobType(1);
        jobs[3].setJobSubmittedTime(NOW);
        jobs[3].setUserID(patron2.getUserID()); // user 2
        jobs[4].setJobType(0);
        jobs[4].setJobSubmittedTime(NOW);
        jobs[4].setUserID(null);  // everyone
        jobs[5].setJobType(1);
        jobs[5].setJobSubmittedTime(NOW);
        jobs[5].setUserID(null);  // everyone
        setup.add(jobs);
    
        Collection c = null;
        Iterator<Job> iter = null;

        c = Job.findBySiteAndUser(siteID, patron.getUserID(), 1);
        assertEquals("Wrong number of jobs", 3, c.size());
        iter = c.iterator();
        assertEquals("Wrong job ID on third line of first page",
          jobs[5].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on second line of first page",
            jobs[2].getJobID(), iter.next().getJobID());
        assertEquals("Wrong job ID on first line of first page",
            jobs[0].getJobID(), iter.next().getJobID());
        }
      finally
      {
        setup.removeAdds();
      }
    }

   /**
    * Creates six jobs with status values 5, 6, 2, 1, 7 and 3. The finder must return exactly two
    * of them, those at indices 2 and 4 (statuses 2 and 7), in either order.
    */
   public void testFindByAllRunningAndStartingJobs() throws Exception
   {
      Long siteID = setup.getSiteID();
        com.lanvalix.fsc.destiny.entity.data.TestPatron patron =
            com.lanvalix.fsc.destiny.entity.data.TestPatron.getInstance();
    final int[] JOB_STATUS =
        new int[] { 5, 6, 2,
                    1, 7, 3
    };
    final Long[] jobIDs = new Long[JOB_STATUS.length];

    try
    {
      // add a patron
      TestPatronHelper.addPatron(siteID, patron);
      
      for (int index = 0; index < jobIDs.length; index++)
      {
        Job j = Job.create(siteID, "fake.package.test.job", 
          "IgnoredByRegisterManager", 
          1);
        j.setUserID(patron.getUserID());
        j.setJobSubmittedTime(TimestampHelper.getNow());
        j.setJobStatus(JOB_STATUS[index]);   
        j = EJBHelper.update(j);
        jobIDs[index] = j.getJobID();
      }
  
      Collection c = Job.findByAllRunningAndStartingJobs();
      assertEquals("just the running (and pending start) jobs should come back",
                   2, c.size());
      Iterator itr = c.iterator();
      Job j = (Job)itr.next();
      Long jobID = j.getJobID();
      // Each of the two results is checked against both expected IDs, since the test does not fix
      // their order.
      assertTrue("job id mismatch: " + jobID + " expected: " + jobIDs[2] +
                 " or " + jobIDs[4], (jobID.equals(jobIDs[2]) ||
                 jobID.equals(jobIDs[4])));
      j = (Job)itr.next();
      jobID = j.getJobID();
      assertTrue("job id mismatch: " + jobID + " expected: " + jobIDs[2] +
                 " or " + jobIDs[4], (jobID.equals(jobIDs[2]) ||
                 jobID.equals(jobIDs[4])));
 
    } 
    finally
    {
      for (int index=0; index < jobIDs.length; index++)
      {
        TestJobEntry.removeJob(jobIDs[index]);
      }
      setup.remove(patron);
    }
  }

  /**
   * Creates a job with a null class name, clears the entity cache so the finder loads the row from
   * the database, and checks that every row returned for the site carries the new job's ID.
   */
  public void testNTextColumnSupport() throws Exception
  {
    Job job = null;
    Long siteID = setup.getSiteID();
       
    try
    {
        
      job= Job.create(siteID, null, "IgnoredByRegisterManager", 1);
      Long jobID = job.getJobID();
      EJBHelper.invalidateEntityCache(Job.class);

      // With JOB emptied by tearDown, the only job at this site is the one just created.
      Collection jobs = Job.findBySiteAndUser(siteID, null, 0);
      Iterator itr = jobs.iterator();
      while (itr.hasNext())
      {
        Job theJob = (Job)itr.next();
        assertEquals("JobID", jobID, theJob.getJobID());       
      }
    }
    finally
    {
      EJBHelper.removeNoThrow(job);
    }      
  }
  
  /**
   * Passes when the items of expectedOrder that appear in jobCollection appear in that same order
   * and all of them appear; other items are skipped, and matching uses equals. Example: collection
   * [x, b, a] with expected [b, a] skips x, matches b at index 0 and a at index 1, and ends with
   * index 2, which equals the length. With collection [a, b], the first match a is compared with b
   * and fails. An expected item found twice pushes index past the list, and l.get then throws.
   */
  private void validateOrder(Collection jobCollection, Object[] expectedOrder) 
  throws Exception
  {  
    Iterator iter = jobCollection.iterator();
    List l = Arrays.asList(expectedOrder);
    int index = 0;
    while (iter.hasNext())
    {
      Object item = iter.next();
      if (l.contains(item))
      {
        assertEquals("unexpected order", item, l.get(index));
        index++;
      }
    }
    // Catches expected items that never appeared, because index then stops short of the array
    // length.
    assertEquals("number of matches found", index,
                 expectedOrder.length);
  }  

  /**
   * Sets every field after create, stores the job, clears the cache and reloads it by primary key,
   * so each assertion compares a value read back from the database.
   */
  public void testCreate() throws Exception
  {
    Long siteID = setup.getSiteID();
    Job job = null;
    Long jobID = null;
    Properties props = new Properties();
    // A random class name keeps this row from being confused with another test's row.
    String JOB_CLASS = RandomHelper.getChars(10);
    Timestamp START_TIME = TimestampHelper.getYesterday(true);
    Timestamp END_TIME = TimestampHelper.getNow(true);
    String OUTPUT_FILE = RandomHelper.getPathnameChars(10);
    // The submitted time is cut to the start of the day before storing, and the later equality
    // check needs it to come back exactly.
    Timestamp SUBMITTED_TIME = TimestampHelper.truncToDay(
      TimestampHelper.gimmeAWeekAgo());

    try
    {
      job = Job.create(siteID, JOB_CLASS, "IgnoredByRegisterManager", 
          0);
      job.setJobEndTime(END_TIME);
      job.setJobOutputFiles(new JobFile[] { 
        new JobFile(OUTPUT_FILE,null,2)});
      job.setJobParameters(props);
      job.setJobStartTime(START_TIME);
      job.setJobStatus(1);
      job.setJobSubmittedTime(SUBMITTED_TIME);
      job.setPriority(2);
      job.setUserID(new Long(4));
      // Changes the type from the 0 passed to create to 1.
      job.setJobType(1);
      job = EJBHelper.update(job);
      jobID = job.getJobID();

      // clear caches
      EJBHelper.invalidateEntityCache(Job.class);
      
      // After the cache is cleared, this lookup loads the entity afresh from its row.
      job = Job.findByPrimaryKey(jobID);
      assertEquals(END_TIME, job.getJobEndTime());
      assertEquals(props, job.getJobParameters());
      assertEquals(START_TIME, job.getJobStartTime());
      assertEquals(1, job.getJobStatus());
      assertEquals(SUBMITTED_TIME, job.getJobSubmittedTime());
      assertEquals(2, job.getPriority());
      assertEquals(new Long(4), job.getUserID());
      assertEquals(siteID, job.getSiteID());
      assertEquals(JOB_CLASS, job.getJobClassName());
      assertEquals("IgnoredByRegisterManager", job.getSubmitterName());
    }
    finally 
    {
      // Removes the row by ID whether or not the assertions passed.
      TestJobEntry.removeJob(jobID);
    }
  }

  /**
   * Uses the create overload that takes user ID, parameters, two input file names, priority and
   * job type all at once, then reloads the job after clearing the cache. No submitted time is
   * passed, yet one must come back set.
   */
  public void testCreateLongVersion() throws Exception
  {
    Long siteID = setup.getSiteID();
    Job job = null;
    Long jobID = null;
    Properties props = new Properties();
    String JOB_CLASS = RandomHelper.getChars(10);
    String INPUT_FILE = RandomHelper.getPathnameChars(10);
    String ORIG_INPUT_FILE = RandomHelper.getPathnameChars(10);

    try
    {
      Long userID = new Long(5);
      int priority = 1;      
      job = Job.create(siteID, JOB_CLASS, "IgnoredByRegisterManager", 
        userID, props, INPUT_FILE, ORIG_INPUT_FILE, priority, 
        1);
      jobID = job.getJobID();

      // clear caches
      EJBHelper.invalidateEntityCache(Job.class);
      
      job = Job.findByPrimaryKey(jobID);
      assertEquals(props, job.getJobParameters());
      assertNotNull(job.getJobSubmittedTime());
      assertEquals(1, job.getPriority());
      assertEquals(new Long(5), job.getUserID());
      assertEquals(siteID, job.getSiteID());
      assertEquals(JOB_CLASS, job.getJobClassName());
      assertEquals("IgnoredByRegisterManager", job.getSubmitterName());
    }
    finally 
    {
      TestJobEntry.removeJob(jobID);
    }
  }

  public void testCreateDoesNotSetStartTime() throws Exception
  {
    Job job = null;
    Long siteID = setup.getSiteID();
    
    try
    {
      job = Job.create(siteID, null, "IgnoredByRegisterManager", 
          1);
      // A job fresh from create must not have a start time yet.
      assertNull("Newly created job should not have a start time", job.getJobStartTime());
    }
    finally
    {
      EJBHelper.removeNoThrow(job);    
    }
  }

  /**
   * When constructing a Job with Job.create(...), a null siteID
   * should result in siteID=0.
   * @throws Exception
   */
  public void testCreateWithNullSiteID() throws Exception
  {
    Job job = null;
    
    try
    {
      // Passes a null site ID; create must store 0 in its place.
      job = Job.create(null, null, 
          "IgnoredByRegisterManager", 
          1);
      assertNotNull("SiteID should not be null", job.getSiteID());
      assertEquals("siteID should have been converted to 0", 0, job.getSiteID().longValue());
    }
    finally
    {
      EJBHelper.removeNoThrow(job);    
    }
  }

  /**
   * Round-trips the output file list through three stores: one entry, an empty array and null. The
   * first two come back with lengths 1 and 0. After null is stored, getJobOutputFiles still
   * returns a non-null value.
   */
  public void testLoadAndStoreJobFile() throws Exception
  {
    Job job = null;
    Long siteID = setup.getSiteID();
    
    try
    {
      job = Job.create(siteID, null,
        "IgnoredByRegisterManager", 1);
      // Even a brand-new job returns a non-null output file array.
      assertNotNull("JobOutputFiles should not be null",
        job.getJobOutputFiles());

      JobFile jobFile = new JobFile("bogus.txt");
      job.setJobOutputFiles(new JobFile[]{ jobFile });
      job = EJBHelper.update(job);

      Long id = job.getJobID();
      job = null;
      // The lookup comes before the cache is cleared, so the entity checked below is the one this
      // call returned.
      job = Job.findByPrimaryKey(id);
      // clear caches
      EJBHelper.invalidateEntityCache(Job.class);
      
      assertEquals("JobOutputFiles should return an entry", 1, 
        job.getJobOutputFiles().length);

      job.setJobOutputFiles(new JobFile[]{});
      job = EJBHelper.update(job);
      job = null;

      job = Job.findByPrimaryKey(id);
      // clear caches
      EJBHelper.invalidateEntityCache(Job.class);
      
      assertEquals("JobOutputFiles should return an empty array", 0, 
        job.getJobOutputFiles().length);

      // Stores null; the assertion further down expects a non-null array on reload.
      job.setJobOutputFiles(null);
      job = EJBHelper.update(job);
      job = null;

      job = Job.findByPrimaryKey(id);
      // clear caches
      EJBHelper.invalidateEntityCache(Job.class);
      
      assertNotNull("JobOutputFiles should not be null",
        job.getJobOutputFiles());
    }
    finally
      {
        EJBHelper.removeNoThrow(job);    
    }
  }

  /**
   * Checks stoppable and display name both on the entity and in the row. It then changes the row
   * by SQL, clears that one entity from the cache, and expects a fresh lookup to show the changed
   * values.
   */
  public void testStoppableAndJobDisplayName() throws Exception
  {
    Job job = null;
    Connection conn = setup.getConnection();
    Long siteID = setup.getSiteID();
    final String DISPLAY_NAME = RandomHelper.getChars(10);
    try
    {
      // The submitter name is null here.
      job = Job.create(siteID, RandomHelper.getChars(10),
          null, 1);
      
         assertTrue("stoppable", !job.isStoppable());
         // A new job's display name is the empty string, not null.
         assertEquals("JobDisplayName", "", job.getJobDisplayName());
         job.setStoppable(true);
         job.setJobDisplayName(DISPLAY_NAME);
         job = EJBHelper.update(job);
         
         // in-process entity should be good
         assertTrue("stoppable", job.isStoppable());
         // The SQL check that follows uses an N'...' literal, the SQL form of a national-character
         // (Unicode) string, and matches both Stoppable = 1 and the display name.
         assertEquals("JobDisplayName", DISPLAY_NAME, job.getJobDisplayName());

         // check the DB
         assertEquals("should store in database", 1,
                      DbUtilCommon.getQueryCount(conn, 
           " SELECT COUNT(*) FROM Job WHERE JobID = " + job.getJobID() +
           " AND Stoppable = 1 AND JobDisplayName = N'" + DISPLAY_NAME + "'"));

         // change the row directly and knock out the in-process cache
         DbUtilCommon.executeUpdate(conn, 
           "UPDATE Job SET Stoppable = 0, " +
           " JobDisplayName = N'A" + DISPLAY_NAME +
           "' WHERE JobID = " + job.getJobID());
         // Only this job's cache entry is cleared, so the next findByPrimaryKey reads the row
         // changed by SQL. For example, a display name of xyz comes back as Axyz, with Stoppable
         // 0.
         EJBHelper.invalidateEntityCache(Job.class, job.getJobID());

         // re-read the instance so we get a new instance
         Job job1 = job;
         job = Job.findByPrimaryKey(job.getJobID());
         assertTrue("stoppable", !job.isStoppable());
         assertEquals("JobDisplayName", "A" + DISPLAY_NAME, job.getJobDisplayName());
       
    }
    finally
    {
      EJBHelper.removeNoThrow(job);    
    }
  }
  
  /**
   * Stores an output file whose user-defined name is 16384 characters long, together with 512
   * random parameters. It reloads the job by primary key and checks that both come back unchanged.
   */
  public void testStoreJobParamAndJobLongLength() throws Exception
  {
    Job job = null;
    Long siteID = setup.getSiteID();
    
    try
    {
      job = Job.create(siteID, null,
        "IgnoredByRegisterManager", 1);
      assertNotNull("JobOutputFiles should not be null",
        job.getJobOutputFiles());
      
      String longFileName = RandomHelper.getChars(16384);      
      // The second constructor argument is the long name, which getUserDefinedName returns below.
      JobFile jobFile = new JobFile("bogus.txt", longFileName, 0);
      job.setJobOutputFiles(new JobFile[]{ jobFile });
      Properties props = new Properties();
      
      // Keys are 20 random characters. If two ever collide, props holds fewer than 512 entries,
      // which is why the size check compares with props.size().
      for(int i = 0; i < 512; i++){
        props.put(RandomHelper.getChars(20), RandomHelper.getChars(12));
      }
      job.setJobParameters(props);
      job = EJBHelper.update(job);

      Long id = job.getJobID();
      job = null;
      job = Job.findByPrimaryKey(id);
      assertEquals("JobOutputFiles should return an entry", 1, 
        job.getJobOutputFiles().length);
      // The long name must survive storage whole, with no truncation at any length limit.
      assertEquals("The xml contents of the joboutput files are wrong", 
        longFileName,job.getJobOutputFiles()[0].getUserDefinedName());
      
      // validate the properties are saved correctly
      Properties restoredProps = job.getJobParameters();
      assertEquals("The restored properties object is not the same size as the original props file",
        props.size(), restoredProps.size());
      // Each original key must map to the same value after reload. Together with the equal sizes,
      // this shows the two maps match.
      Iterator iter = props.keySet().iterator();
      while (iter.hasNext()){
        String key = (String) iter.next();
        assertEquals("Unable to find property matching orig prop. ", 
          props.get(key), restoredProps.get(key));
      }
 
    }
    finally
      {
        EJBHelper.removeNoThrow(job);    
    }

  }
}
