package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Job;
import com.lanvalix.fsc.destiny.entity.ejb3.JobVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.List;

import javax.ejb.FinderException;

/**
 * Test object that implements the JobValue interface. Can be used to test the Job object and its value.
 * 
 */
public abstract class TestJobEntry extends JobVO implements ITestWrapper {

    public List permissions = null;

	public static final String TEST_JOB_NAME = "Test Job"; 
	public static final String TEST_SUBMITTER_NAME = "Test User"; 
	
    /**
     * Get a test job object. Caller must add it to the driver.
     */
    public static TestJobEntry getInstance() {

    	// initialize job data
		TestJobEntry tj = (TestJobEntry)EJBHelper.getVO(TestJobEntry.class);
		// Every instance gets the same name, submitter, site 0 and job type; callers needing other
		// values set them after this returns.
		tj.setJobStatus(ChurchillJob.JOB_STATUS_COMPLETE);
		tj.setJobEndTime(TimestampHelper.getNow());
		tj.setJobStartTime(TimestampHelper.getNow());
		tj.setJobSubmittedTime(TimestampHelper.getNow());
		tj.setJobDisplayName(TEST_JOB_NAME);
		tj.setSiteID(new Long(0));
		tj.setSubmitterName(TEST_SUBMITTER_NAME);
		tj.setJobType(0);
		
		return tj;
    }
    
    /**
     * Each element is a separate getInstance() object. A num of 0 gives an empty array; a negative
     * num throws NegativeArraySizeException.
     */
    public static TestJobEntry[] createArray(int num) {
        TestJobEntry[] result = new TestJobEntry[num];
        for (int index = 0; index < num; ++index) {
            result[index] = TestJobEntry.getInstance();
        }
        return result;
    }

    /**
     * Returns an array of TestJobEntry where the siteID and userID property for each element is the one supplied
     * in the arguments. Use null as value to leave the property at its default value for that element.
     */
    public static TestJobEntry[] createArray(int num, Long siteID, Long userID) {
        // A null argument keeps the getInstance() value for that property in every element.
        TestJobEntry[] result = createArray(num);
        for (int index = 0; index < num; ++index) {
            if (siteID != null) {
                result[index].setSiteID(siteID);                
            }
            if (userID != null) {
                result[index].setUserID(userID);
            }
        }
        return result;
    }

    /**
     * Add the test job to the driver. Set the jobID.
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // Only these four values go to create; the rest of this value reaches the row through
        // setJobValue and the update below.
        Job job = Job.create(siteID, getJobClassName(), getSubmitterName(), getJobType());   
        job.setJobValue(this);
        job = EJBHelper.update(job);
        // The generated key is kept so remove, reloadFromEntity and restoreToEntity can find the
        // row again.
        setJobID(job.getJobID());

		// Copies the stored value back so this object matches what was persisted.
		EntityHelper.copyPropertiesForTestingOnly(this, job.getJobValue());
    }
    
    /**
     * Remove the test job from the driver.
     */
	@Override
	public void remove() {
	    // Any failure is swallowed so cleanup of a missing job does not stop other cleanup.
	    try {
	        Job job = Job.findByPrimaryKey(getJobID());
	        EJBHelper.removeNoThrow(job);
        } catch (Exception ex) {
        }
    }
	/**
	 * Reloads a JobValue object from an persisted Job.
     * 
	 */
    public void reloadFromEntity() throws Exception {
        Job job = Job.findByPrimaryKey(getJobID());
		EntityHelper.copyPropertiesForTestingOnly(this, job.getJobValue());
    }

	/**
	 * Saves this value to the persisted Job.
	 */
    public void restoreToEntity() throws Exception {
        Job job = Job.findByPrimaryKey(getJobID());
        resetDirtyFlags(true);
        job.setJobValue(this);
        job = EJBHelper.update(job);
    }
    
    
    @Override
    public String getCleanupName() {
        return "Job";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * A null array throws NullPointerException; null entries are skipped by removeJob.
     */
    public static void removeJobs(Long[] jobIDs) throws Exception {
        for (int index = 0; index < jobIDs.length; ++index) {
            removeJob(jobIDs[index]);
        }
    }

	/**
	 * A null ID does nothing and a missing row is ignored; other exceptions reach the caller.
	 */
	public static void removeJob(Long jobID) throws Exception {
		if (jobID != null) {
			try {
				Job j = Job.findByPrimaryKey(jobID);
				j.remove();
			} catch (FinderException ex) {
			}
		}
	}
}
