/*
 * Test wrapper that links a state repository copy to a state participating site. getInstance can
 * hold a copy and a site, and add takes their IDs before creating the join. add switches the user
 * context name to the state repository context, checks that the copy exists there, and creates the
 * join. A finally block restores the previous context name. The join is keyed by the state copy
 * ID, which remove, reloadFromEntity and getPrimaryKey all use.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCopyToSiteJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.StateCopyToSiteJoinVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestStateCopyToSiteJoin extends StateCopyToSiteJoinVO implements ITestWrapper
{
    /**
     * Held only so add can read their IDs; transient keeps them out of serialization of the value
     * object.
     */
    private transient TestCopyTextbook copy;
    private transient TestStateParticipatingSite site;
    
    public static TestStateCopyToSiteJoin getInstance()
    {
        return (TestStateCopyToSiteJoin) EJBHelper.getVO(TestStateCopyToSiteJoin.class);
    }

    public static TestStateCopyToSiteJoin getInstance(TestCopyTextbook copy, TestStateParticipatingSite site)
    {
        // Either argument may be null, and add then keeps whatever ID was already set on this
        // object.
        TestStateCopyToSiteJoin tcsj = getInstance();
        tcsj.copy = copy;
        tcsj.site = site;
        return tcsj;        
    }

    /**
     * Add a testable to the database
     * @param siteID the site who will own the testable data if relevant
     * @param conn   the transaction connection if any
     * @throws Exception 
     */
    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // ignore the passed in siteID as relating to table SCHOOLSITE,
        // since that is NOT the table associated with this object
        
        if (copy != null )
            setStateCopyID(copy.getCopyID());
        if (site != null)
            setStateSiteID(site.getStateSiteID());
        
        // Saved before any checks, so the finally block puts it back even when a check below
        // throws.
        String originalContextName = UserContext.getMyContextName();
        try
        {
            // Without a state repository, this throws before the context is changed; the finally
            // block then resets the same name.
            if (!ContextManager.isRunningWithStateRepository())
            {
                throw new BaseException("You cannot add a TestSiteCopyToSiteJoin without first adding a TestStateRepository");
            }
            ContextManager.getContextManager();
            // Both the Copy lookup and the join creation must run in the state repository context
            // to see its tables.
            UserContext.setMyContextName(ContextManager.getCurrentStateRepositoryContext().getContextName());
            
            try
            {
                // verify that it exists in the Statecopy table
                Copy.findByPrimaryKey(getStateCopyID());
            }
            catch (FinderException ex)
            {
                // A missing copy surfaces as UnsupportedOperationException, not the original
                // FinderException.
                throw new UnsupportedOperationException("The Copy must exist within the State Textbook Office");
            }
            StateCopyToSiteJoin.create(this);
        }
        finally
        {
            UserContext.setMyContextName(originalContextName);
        }
    
    }

    /**
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
     */
    @Override
    public void remove()
    {
        try
        {
            // Any failure, including a missing join, is ignored, so repeated removal is harmless.
            StateCopyToSiteJoin.findByPrimaryKey(getStateCopyID()).remove();
        }
        catch (Exception ex) {}
    }
    
    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
     */
    public void reloadFromEntity() throws Exception
    {
        // Unlike remove, a missing join makes this throw.
        StateCopyToSiteJoin join = StateCopyToSiteJoin.findByPrimaryKey(getStateCopyID());
        EntityHelper.copyPropertiesForTestingOnly(this, join.getStateCopyToSiteJoinVO());
    }
    
    public Long getPrimaryKey()
    {
        // The state copy ID is the join's key, so each state copy has at most one join.
        return getStateCopyID();
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
     */
    @Override
    public String getCleanupName()
    {
        return "StateCopyToSiteJoin";
    }

    @Override
    public boolean isDistrictObject()
    {
        return true;
    }
}
