/*
 * Builds test rows that join a parent copy to a child copy. The factory methods set only the two
 * copy IDs on a value object. add() persists it and copies the stored entity's values, including
 * its containerItemID, back onto the wrapper. remove() and reloadFromEntity() then use that ID to
 * delete or refresh the row, so add() must run first for either of them to reach a row.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ContainerItemJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.ContainerItemJoinVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * A test wrapper for ContainerItemJoin.
 */
public abstract class TestContainerItemJoin extends ContainerItemJoinVO implements ITestWrapper
{
    /**
     * Only the two copy IDs are set; the containerItemID stays unset until add() copies it from
     * the created entity.
     */
    public static TestContainerItemJoin getInstance(Long parentCopyID, Long childCopyID)
    {
        TestContainerItemJoin info = (TestContainerItemJoin)EJBHelper.getVO(TestContainerItemJoin.class);
        info.setParentCopyID(parentCopyID);
        info.setChildCopyID(childCopyID);
        return info;
    }

    public static TestContainerItemJoin getInstance(ITestCopy parentCopy, ITestCopy childCopy)
    {
        return getInstance(parentCopy.getCopyID(), childCopy.getCopyID());
    }

    /**
     * Builds one join per child, each pointing at the same parent, so the array length equals the
     * number of children and no children gives an empty array. For example, parent 7 with children
     * 8 and 9 gives the joins (7, 8) and (7, 9).
     */
    public static TestContainerItemJoin[] createArray(ITestCopy parentCopy, ITestCopy... childCopies)
    {
        TestContainerItemJoin[] array = new TestContainerItemJoin[childCopies.length];
        for( int i = 0; i < array.length; i++ )
        {
            array[i] = getInstance(parentCopy.getCopyID(), childCopies[i].getCopyID());
        }
        return array;
    }

    public static TestContainerItemJoin[] createArray(Long parentCopyID, Long[] childCopyIDs)
    {
        TestContainerItemJoin[] array = new TestContainerItemJoin[childCopyIDs.length];
        for( int i = 0; i < array.length; i++ )
        {
            array[i] = getInstance(parentCopyID, childCopyIDs[i]);
        }
        return array;
    }

    /**
     * Add this object to the database.
     * 
     * @param siteID - the site ID
     * @param conn - the database connection
     */
    public void add(Long siteID, Connection conn) throws Exception
    {
        ContainerItemJoin info = ContainerItemJoin.create(this);
        // Copying back from the entity's value object gives this wrapper the stored row's values,
        // which remove() and reloadFromEntity() rely on.
        EntityHelper.copyPropertiesForTestingOnly(this, info.getVO());
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove() */
    public void remove()
    {
        // Any exception from the delete is ignored, so remove() never throws.
        try
        {
            EJBHelper.delete(ContainerItemJoin.class, getContainerItemID());
        }
        catch( Exception ex )
        {
            // do nothing
        }
    }

    /** Reload the copy IDs from the entity. */
    public void reloadFromEntity() throws Exception
    {
        try
        {
            // If no row has this ID, the FinderException is ignored and the wrapper keeps its
            // current copy IDs.
            ContainerItemJoinVO cij = (ContainerItemJoinVO)EJBHelper.findByPrimaryKey(ContainerItemJoinVO.class,
                getContainerItemID());
            setParentCopyID(cij.getParentCopyID());
            setChildCopyID(cij.getChildCopyID());
        }
        catch( FinderException ex )
        {
            // do nothing
        }
    }

    /** @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName() */
    public String getCleanupName()
    {
        return "ContainerItemJoin";
    }

}
