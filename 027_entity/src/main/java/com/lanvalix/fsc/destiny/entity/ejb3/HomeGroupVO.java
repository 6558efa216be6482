/*
 * Abstract serializable value object carrying a group's ID, site ID, sort order and name; the
 * sortable name can only be read, since it has no setter. Callers get a concrete subclass through
 * getInstance, and initialize and merge each take a HomeGroup entity and may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class HomeGroupVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public abstract void initialize( HomeGroup em ) throws BaseException;
    public abstract void merge( HomeGroup em ) throws BaseException;

    /**
     * Casts whatever EJBHelper.getVO returns for this class, so a different runtime type fails
     * with ClassCastException.
     */
    public static HomeGroupVO getInstance()
    {
        return (HomeGroupVO)EJBHelper.getVO(HomeGroupVO.class);
    }

    /* HomeGroupID */
    public abstract Long getGroupID();
    public abstract void setGroupID( Long groupID );

    /* SiteID*/
    public abstract Long getSiteID();
    public abstract void setSiteID( Long siteID );
    
    /* GroupSortOrder */
    public abstract int getSortOrder();
    /**
     * The sort order is a primitive int, so unlike the ID fields it can never be null.
     */
    public abstract void setSortOrder( int sortOrder ); 

    /*GroupName*/
    public abstract String getGroupName();
    public abstract void setGroupName( String groupName );
    
    /*GroupSortable*/
    public abstract String getGroupNameSortable();
}
