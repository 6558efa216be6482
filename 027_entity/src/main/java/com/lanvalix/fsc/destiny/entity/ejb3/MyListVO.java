/*
 * Abstract value object for a user's list, keyed by its list ID. It holds name, sort key,
 * description, owner, update time and two visibility flags. Subclasses implement these accessors
 * and the initialize and merge methods that take a MyList entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class MyListVO implements EntityVO, Serializable
{
    private static final long serialVersionUID = 1L;

    public Serializable getPK() {
        // The key is the list ID, which may be null before an ID is assigned.
        return getListID();
    }

    public abstract void initialize(MyList entity);
    public abstract void merge(MyList entity);
    
    public abstract Long getListID();
    public abstract void setListID( Long valIn );
    /**
     * MyListSpecs sets the size limits for name, sort key and description at 30, 255 and 1000.
     */
    public abstract String getName();
    public abstract void setName( String valIn );
    public abstract String getNameSortKey();
    public abstract void setNameSortKey( String valIn );
    public abstract String getDescription();
    public abstract void setDescription( String valIn );
    public abstract Long getUserID();
    public abstract void setUserID( Long valIn );
    public abstract Timestamp getUpdated();
    public abstract void setUpdated( Timestamp valIn );
    
    /**
     * These two flags are primitive booleans, so they cannot be null, and each is read and set on
     * its own.
     */
    public abstract boolean isPublicList();
    public abstract void setPublicList(boolean publicList);

    public abstract boolean isDistrictPublic();
    public abstract void setDistrictPublic(boolean districtPublic);
}
