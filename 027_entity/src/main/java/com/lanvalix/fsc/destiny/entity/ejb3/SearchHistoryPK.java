/*
 * Composite identifier for SearchHistory. It holds userID, searchGroup and searchHistoryID as
 * public fields with matching accessors. Equality requires the same concrete class and equal
 * values in all three fields. The hash is built from the three values concatenated as text, so
 * keys that are equal always produce the same hash.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class SearchHistoryPK implements Serializable
{
    private static final long serialVersionUID = 1L;
    // Attributes -
    public Long               userID;
    public Integer            searchGroup;
    public Long               searchHistoryID;
    
    // Methods -
    
    // ---------------
    // SearchHistoryPK
	public SearchHistoryPK()
	{
		
	}
    
    // ---------------
    // SearchHistoryPK
	public SearchHistoryPK(Long userID, Integer searchGroup, Long searchHistoryID)
    {
        this.userID = userID;
        this.searchGroup = searchGroup;
        this.searchHistoryID = searchHistoryID;
    }
    
    // ---------------
    // equals
    @Override
	public boolean equals(Object obj)
    {
        // Exact class matching means a subclass instance never equals a plain SearchHistoryPK.
        if (obj == null || !(obj.getClass().equals(getClass())))
        {
            return false;
        }
        SearchHistoryPK that = (SearchHistoryPK) obj;
        // Each part is compared with equals on the boxed value, so for example Long 5 and Long 5
        // match even when they are separate objects.
        return this.userID.equals(that.userID) && this.searchGroup.equals(that.searchGroup) && this.searchHistoryID.equals(that.searchHistoryID);
    }
    
    // ---------------
    // hashCode
    @Override
	public int hashCode()
    {
        // Example: userID 12, searchGroup 3, searchHistoryID 45 hash as the string "12345". The
        // key 1, 23, 45 gives the same string, which is allowed because equals still tells them
        // apart.
        return ("" + userID + searchGroup + searchHistoryID).hashCode();
    }
    
    // ---------------
    // getSearchGroup
	public Integer getSearchGroup()
    {
        return this.searchGroup;
    }
    
    // ---------------
    // setSearchGroup
	public void setSearchGroup(Integer searchGroup)
    {
        this.searchGroup = searchGroup;
    }
    
    // ---------------
    // getSearchHistoryID
	public Long getSearchHistoryID()
    {
        return this.searchHistoryID;
    }
    
    // ---------------
    // setSearchHistoryID
	public void setSearchHistoryID(Long searchHistoryID)
    {
        this.searchHistoryID = searchHistoryID;
    }
    
    // ---------------
    // getUserID
	public Long getUserID()
    {
        return this.userID;
    }
    
    // ---------------
    // setUserID
	public void setUserID(Long userID)
    {
        this.userID = userID;
    }
    
    // ---------------
    // toString
	public String toString()
    {
        // Uses the same bracketed name=value layout for all three parts; unset parts print as
        // null.
        return "UserID=[" + this.userID + "], SearchGroup=[" + this.searchGroup + "], SearchHistoryID=[" + this.searchHistoryID + "]";
    }
}
