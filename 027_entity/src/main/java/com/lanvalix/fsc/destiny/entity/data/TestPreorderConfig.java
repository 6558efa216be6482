package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.PreorderConfig;
import com.lanvalix.fsc.destiny.entity.ejb3.PreorderConfigVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

/**
 * ITestWrapper implementation for PreorderConfigVO
 */
public abstract class TestPreorderConfig extends PreorderConfigVO implements ITestWrapper
{
    /**
     * Get a PreorderConfig instance that begins 1..31 days before today, ends 1..31 days after today
     * and has an adoption year of the current fiscal year (or the current year if that is unavailable)
     */
    public static TestPreorderConfig getInstance()
    {
        TestPreorderConfig c = (TestPreorderConfig)EJBHelper.getVO(TestPreorderConfig.class);
        // The start is always 1 to 31 days before today and the end 1 to 31 days after it, so the
        // config covers today, for example from 5 days ago to 20 days ahead.
        c.setStartDate(TimestampHelper.addDaysToNow(-RandomHelper.getInteger(1, 31)));
        c.setEndDate(TimestampHelper.addDaysToNow(RandomHelper.getInteger(1, 31)));
        try
        {
            c.setAdoptionYear(EntityTestSetup.getCurrentFiscalYear());
        }
        catch (Exception ex)
        {
            // If the fiscal year lookup throws, the calendar year is used instead.
            c.setAdoptionYear(TimestampHelper.getCurrentYear());
        }
        return c;
    }

    /**
     * Get a PreorderConfig instance with the given start date, end date and adoption year.
     */
    public static TestPreorderConfig getInstance(Timestamp startDate, Timestamp endDate, int adoptionYear)
    {
        TestPreorderConfig c = (TestPreorderConfig)EJBHelper.getVO(TestPreorderConfig.class);
        c.setStartDate(startDate);
        c.setEndDate(endDate);
        c.setAdoptionYear(adoptionYear);
        return c;
    }
    
    public static TestPreorderConfig[] createArray(int numberOfPreorderConfigs)
    {
        TestPreorderConfig[] pcs = new TestPreorderConfig[numberOfPreorderConfigs];
        for (int i = 0; i < numberOfPreorderConfigs; i++)
        {
            // Each element gets its own random start and end dates.
            pcs[i] = getInstance();
        }
        return pcs;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // this operation must use the state repository context, so set
        // and change the user context back correctly
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext myContext = userContext.getDistrictContext();
        try
        {
            // The context is switched only when the caller is not already in the state repository.
            if (!myContext.isStateRepository())
            {
                // switch to the state repository context
                userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
            }
            // The config is created while the state repository context is active.
            PreorderConfig pc = PreorderConfig.create(this);
            EntityHelper.copyPropertiesForTestingOnly(this, pc);
        }
        finally
        {
            // The finally block restores the caller's district context even when create throws, so
            // a switched context does not stay on this thread for later tests.
            userContext.setDistrictContext(myContext);
        }
    }

    @Override
    public String getCleanupName()
    {
        return "PreorderConfig";
    }

    @Override
    public boolean isDistrictObject()
    {
        return true;
    }

    public void reloadFromEntity() throws Exception
    {
        throw new UnsupportedOperationException("Implement me");
    }

    public void restoreToEntity() throws Exception
    {
        throw new UnsupportedOperationException("Implement me");
    }

    @Override
    public void remove()
    {
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext myContext = userContext.getDistrictContext();
        try
        {
            if (!myContext.isStateRepository())
            {
                // switch to the state repository context
                userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
            }
            try
            {
                // Delete errors are ignored so that cleanup carries on, and the finally block
                // still restores the context.
                EJBHelper.delete(this);
            }
            catch (Exception ex)
            {
                // ignore errors in remove()
            }
        }
        finally
        {
            userContext.setDistrictContext(myContext);
        }
    }

}
