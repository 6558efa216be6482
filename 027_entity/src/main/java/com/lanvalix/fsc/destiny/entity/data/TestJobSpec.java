/*
 * Builds JobSpec value objects for tests, writes them as rows through JobSpec.create and deletes
 * them again. getInstance fills in a random name and a fixed parameter string, and add passes the
 * fields to create, then copies the stored value back so that generated fields such as the ID show
 * up in the wrapper. remove and reloadFromEntity find the row by getPK(), so they only work after
 * add has set the ID. The static addJobSpec overloads and removeJobSpec create and delete rows
 * straight from arguments, with no wrapper object.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.JobSpec;
import com.lanvalix.fsc.destiny.entity.ejb3.JobSpecVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

/**
 * Test data wrapper for JobSpec
 * 
 * 
 */
public abstract class TestJobSpec extends JobSpecVO implements ITestWrapper {

    public static TestJobSpec getInstance() {
        // The class is abstract, so the instance has to come from EJBHelper.getVO and not from a
        // constructor.
        TestJobSpec js = (TestJobSpec)EJBHelper.getVO(TestJobSpec.class);
        js.setJobSpecName(RandomHelper.getPhrase(20));
        js.setJobSpecParms("<data></data>");
        return js;
    }

    public static TestJobSpec[] createArray(int num) {
        TestJobSpec[] result = new TestJobSpec[num];
        for (int index = 0; index < num; ++index) {
            result[index] = TestJobSpec.getInstance();
        }
        return result;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The order of arguments to create is not the order of the fields: the type comes before
        // the name, and the job ID and last run time come before the parameters.
        JobSpec jobSpec = JobSpec.create(
            siteID, 
            getJobSpecType(), 
            getJobSpecName(), 
            getJobID(), 
            getLastRunTime(), 
            getJobSpecParms(), 
            getCreatorUserID(), 
            getShareToSiteTypeID(), 
            getShareToSiteID());
        
        setJobSpecID(jobSpec.getJobSpecID());
        // Copying back after the ID is set means any values that create fills in or changes are
        // also seen by the test.
        EntityHelper.copyPropertiesForTestingOnly(this, jobSpec.getJobSpecValue());
    }

    @Override
    public void remove() {
        try {           
            // Any exception, including a row that is already gone or a key that was never set, is
            // swallowed so that cleanup can go on.
            JobSpec jobSpec = JobSpec.findByPrimaryKey((Long)getPK());
            jobSpec.remove();
        } catch (Exception ex) {
        } 
    }

    public void reloadFromEntity() throws Exception {
        JobSpec jobSpec = JobSpec.findByPrimaryKey((Long)getPK());
        EntityHelper.copyPropertiesForTestingOnly(this, jobSpec.getJobSpecValue());
    }

    @Override
    public String getCleanupName() {
        return "Job Spec";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }
    
    /**
     * Create the job spec, return the job spec ID. Job ID, LastRunTime can be null. 
     */
    public static Long addJobSpec(Long siteID, String jobSpecName, int jobSpecType, String parms) throws Exception {
        // Each addJobSpec overload passes null for every field it doesn't take, so creator user,
        // share-to site type and share-to site are never set by these helpers.
        JobSpec jobSpec = JobSpec.create(siteID, jobSpecType, jobSpecName, null, null, parms, null, null, null);
        return jobSpec.getJobSpecID();
    }

    public static Long addJobSpec(Long siteID, String jobSpecName, int jobSpecType, String parms, Long jobID, Timestamp lastRunTime) throws Exception {
        JobSpec jobSpec = JobSpec.create(siteID, jobSpecType, jobSpecName, jobID, lastRunTime, parms, null, null, null);
        return jobSpec.getJobSpecID();
    }

    public static Long addJobSpec(Long siteID, String jobSpecName, int jobSpecType, String parms, Long jobID, Timestamp lastRunTime, Long userID) throws Exception {
        JobSpec jobSpec = JobSpec.create(siteID, jobSpecType, jobSpecName, jobID, lastRunTime, parms, userID, null, null);
        return jobSpec.getJobSpecID();
    }

    public static void removeJobSpec(Long jobSpecID) throws Exception {
        // A null ID does nothing, and only FinderException (row already gone) is swallowed here;
        // any other failure reaches the caller.
        if (jobSpecID != null) {
            try {
                JobSpec jobSpec = JobSpec.findByPrimaryKey(jobSpecID);
                jobSpec.remove();
            }
            catch (FinderException fex) { }
        }
    }

}
