/*
 * Abstract value object carrying one search history row apart from its entity. Concrete instances
 * come from EJBHelper.getVO, so callers use getInstance rather than a constructor. initialize
 * fills the object from a SearchHistory entity and merge writes it back. The composite key of
 * user, group and history ID is built from the three abstract key getters and split back through
 * their setters, and toString lists every field.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

public abstract class SearchHistoryVO implements EntityVO, java.io.Serializable
{
    private static final long serialVersionUID = 1L;


    /**
     * The cast assumes EJBHelper supplies an implementation of this abstract type for the class it
     * is given.
     */
    public static SearchHistoryVO getInstance()
    {
        return (SearchHistoryVO)EJBHelper.getVO(SearchHistoryVO.class);
    }

    /**
     * Builds a new key object from the current field values on each call, so setter calls made
     * after a key was fetched do not change that key.
     */
    public java.io.Serializable getPK()
    {
        return new SearchHistoryPK(getUserID(), getSearchGroup(), getSearchHistoryID());
    }
    
    public SearchHistoryPK getPrimaryKey()
    {
        return (SearchHistoryPK) getPK();
    }

	/**
	 * Copies the three key parts into this object in turn; a null key throws NullPointerException
	 * at the first getter.
	 */
	public void setPrimaryKey(SearchHistoryPK searchHistoryPK)
	{
		setUserID(searchHistoryPK.getUserID());
		setSearchGroup(searchHistoryPK.getSearchGroup());
		setSearchHistoryID(searchHistoryPK.getSearchHistoryID());
	}    

    public abstract void initialize(SearchHistory entity) throws com.lanvalix.fsc.destiny.util.BaseException;
    public abstract void merge(SearchHistory entity) throws com.lanvalix.fsc.destiny.util.BaseException;
    public abstract Long getUserID();
    public abstract void setUserID(Long userID);
    public abstract Integer getSearchGroup();
    public abstract void setSearchGroup(Integer searchGroup);
    public abstract Long getSearchHistoryID();
    public abstract void setSearchHistoryID(Long searchHistoryID);
    /**
     * No setter is declared on this type, so code holding a SearchHistoryVO cannot change the
     * search date through it.
     */
    public abstract java.sql.Timestamp getSearchDate();
    public abstract String getAdditionalLimiters();
    public abstract void setAdditionalLimiters(String additionalLimiters);
    public abstract Long getFixedLimiters();
    public abstract void setFixedLimiters(Long fixedLimiters);
    public abstract Integer getRevision();
    public abstract void setRevision(Integer revision);
    public abstract String getSearchDescription();
    public abstract void setSearchDescription(String searchDescription);
    public abstract String getSearchDetail();
    public abstract void setSearchDetail(String searchDetail);
    public abstract Integer getSearchType();
    public abstract void setSearchType(Integer searchType);

    public abstract SearchHistoryVO copyThisVO();
    


	/**
	 * Returns a human readable representation of this object instance. 
	 * @return object instance as a <code>String</code>
	 */
	public String toString()
	{
		// Null fields print as "null", because StringBuilder.append renders a null object that
		// way.
		StringBuilder ret = new StringBuilder();
		
		ret.append("SearchHistoryVO = {");
		ret.append(" userID: ").append(getUserID());
		ret.append(", searchGroup: ").append(getSearchGroup());
		ret.append(", searchHistoryID: ").append(getSearchHistoryID());
		ret.append(", searchType: ").append(getSearchType());
		ret.append(", searchDetail: ").append(getSearchDetail());
		ret.append(", fixedLimiters: ").append(getFixedLimiters());
		ret.append(", additionalLimiters: ").append(getAdditionalLimiters());
		ret.append(", searchDescription: ").append(getSearchDescription());
		ret.append(", searchDate: ").append(getSearchDate());
		ret.append(", revision: ").append(getRevision());
		ret.append(" }");
		return ret.toString();
	}    
}
