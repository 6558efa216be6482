/*
 * Builds test scheduled jobs with job type 0 and a next run time a random 1 to 10 days from now.
 * add creates the entity from this wrapper and copies the stored values back, which fills the
 * scheduled job ID. remove, reloadFromEntity and getPrimaryKey all rely on that ID. remove ignores
 * any failure, so deleting a job that was never added or is already gone does not throw.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ScheduledJob;
import com.lanvalix.fsc.destiny.entity.ejb3.ScheduledJobVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

public abstract class TestScheduledJob extends ScheduledJobVO implements ITestWrapper {

    public static TestScheduledJob getInstance(){
        TestScheduledJob test = (TestScheduledJob) EJBHelper.getVO(TestScheduledJob.class);
        // The day offset comes from RandomHelper.getInteger(1,10), so each instance gets a
        // different future run time.
        test.setNextRunTime(TimestampHelper.addDaysToNow(RandomHelper.getInteger(1,10)));
        test.setJobType(0);
        return test;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        ScheduledJobVO vo = (ScheduledJobVO) EJBHelper.create(this);
        // Copying back fills the generated scheduled job ID that the other methods look up by.
        EntityHelper.copyPropertiesForTestingOnly(this, vo);
    }

    @Override
    public void remove() {
        try{
            ScheduledJob.findByPrimaryKey(getScheduledJobID()).remove();
        }catch(Exception ex){
            // no need to clean up a scheduled job        
        }
    }

    public void reloadFromEntity() throws Exception {
        // Refreshes this wrapper from the stored entity's value object, so changes made elsewhere
        // become visible.
        ScheduledJob sj = ScheduledJob.findByPrimaryKey(getScheduledJobID());
        EntityHelper.copyPropertiesForTestingOnly(this, sj.getScheduledJobValue());
    }

    public Long getPrimaryKey() {
        return getScheduledJobID();
    }

    @Override
    public String getCleanupName() {
        return "Scheduled Job";
    }

    @Override
    public boolean isDistrictObject() {
        return true;
    }
}
