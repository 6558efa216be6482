package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.entity.ejb3.Job;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import junit.framework.Assert;

public class JobTestHelper {
   /**
    *  Waits for a job to get to 'complete' status. Waits until this happens
    *  or maxSecondsToWait passes.
    */
   public static Job waitForJobToComplete(Long jobID, int maxSecondsToWait)
         throws EJB3FinderException, InterruptedException, BaseException {
      Job job = Job.findByPrimaryKey(jobID);
      // Wait for job to finish
      int i = 0;
      // Polls once a second, so maxSecondsToWait is roughly the number of refreshes. With 0 there
      // is no wait and the status is checked once.
      while (i < maxSecondsToWait && job.getJobStatus() != 5) {
         Thread.sleep(1000); // don't pound the database
         // A refresh is needed to see the status written by the job after the first load.
         job = com.lanvalix.fsc.destiny.util.EJBHelper.refresh(job);
         i++;
      }
      // Job should be complete by now.
      Assert.assertEquals("Job status incorrect.", 5, job.getJobStatus());
      return job;
   }
}
