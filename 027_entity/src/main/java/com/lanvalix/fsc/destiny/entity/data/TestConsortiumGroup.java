package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumGroupVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * A test wrapper for ConsortiumGroup.
 */
public abstract class TestConsortiumGroup extends ConsortiumGroupVO implements ITestWrapper
{
    /** 
     * Get a database object for testing purposes.
     * @return the database object to use for testing
     */
    public static TestConsortiumGroup getInstance()
    {
        // The group ID stays null until add(). The name is ten random characters and the sort
        // order defaults to 1.
        TestConsortiumGroup tcg = (TestConsortiumGroup)EJBHelper.getVO(TestConsortiumGroup.class);
        tcg.setGroupID(null);
        tcg.setGroupName(RandomHelper.getChars(10));
        tcg.setSortOrder(new Long(1));
        return tcg;
    }

    /** 
     * Get a database object for testing purposes.
     * @return the database object to use for testing
     */
    public static TestConsortiumGroup getInstance(String groupName, Long sortOrder)
    {
        TestConsortiumGroup tcg = (TestConsortiumGroup)EJBHelper.getVO(TestConsortiumGroup.class);
        tcg.setGroupID(null);
        // A null name or a null sort order falls back to the same defaults as getInstance(): ten
        // random characters, and 1.
        if( groupName == null)
        {
            tcg.setGroupName(RandomHelper.getChars(10));
        }
        else
        {
            tcg.setGroupName(groupName);
        }
        if( sortOrder == null)
        {
            tcg.setSortOrder(new Long(1));
        }
        else
        {
            tcg.setSortOrder(sortOrder);
        }
        return tcg;
    }

    /**
     * Add this object to the database.
     * @param siteID the site ID
     * @param conn the database Connection
     */
    public void add(Long siteID, Connection conn) throws Exception
    {
        // Only the name and sort order are passed to create(), so any group ID already on this
        // wrapper is ignored. initialize(group) then fills this wrapper from the new entity.
        ConsortiumGroup group = ConsortiumGroup.create(getGroupName(), getSortOrder());
        initialize(group);
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove() */
    public void remove()
    {
        // Keyed on the group ID, which is still null if add() was never called.
        EJBHelper.deleteNoThrow(ConsortiumGroup.class, getGroupID());
    }

    /** Reload this object from its entity. */
    public void reloadFromEntity() throws Exception
    {
        ConsortiumGroup cg = ConsortiumGroup.findByPrimaryKey(getGroupID());
        initialize(cg);
    }

    public Long getPrimaryKey()
    {
        return getGroupID();
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName() */
    public String getCleanupName()
    {
        return "Consortium Group";
    }

    /**
     * Each element comes from its own getInstance() call, so every name is random. A count of 0
     * gives an empty array, and a negative count throws NegativeArraySizeException.
     */
    public static TestConsortiumGroup[] createArray(int numberOfItems)
    {
        TestConsortiumGroup[] members = new TestConsortiumGroup[numberOfItems];
        for( int i = 0; i < numberOfItems; i++ )
        {
            members[i] = getInstance();
        }
        return members;
    }
    
    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject() */
    public boolean isDistrictObject()
    {
        return true;
    }
}
