/*
 * Persists one saved search for a user. The row is keyed by user, search group and a
 * sequence-generated history ID, and it holds the search type, detail, limiters, description, date
 * and revision. The static create gets the next ID from the sSearchHistoryID sequence, assigns the
 * composite key, trims long text fields and persists through EJBHelper. The finders narrow by
 * user, then by group, then by type, and reject null criteria before any query runs. Key fields
 * have private setters, so the key is fixed once create has run, and getPK builds a
 * SearchHistoryPK from the current values.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The three queries filter on progressively more fields; each always includes userID, which
 * matches the finders' null checks.
 */
@NamedQueries(
        {
            @NamedQuery(name = "SearchHistory.findByUserID", query = "FROM SearchHistory WHERE userID = :userID"),
            @NamedQuery(name = "SearchHistory.findBySearchGroup", query = "FROM SearchHistory WHERE userID = :userID AND searchGroup = :searchGroup"),
            @NamedQuery(name = "SearchHistory.findByUserGroupType", query = "FROM SearchHistory WHERE userID = :userID AND searchGroup = :searchGroup AND searchType = :searchType")
        })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@IdClass(SearchHistoryPK.class)
public class SearchHistory extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    // Attributes -
    @Id
    private Long                    userID;
    // Part of the composite key together with userID and searchHistoryID; SearchHistoryPK must
    // declare the same three names and types.
    @Id
    private Integer                 searchGroup;
    @Id
    private Long                    searchHistoryID;
    private Integer                 searchType;
    private String                  searchDetail;
    private Long                    fixedLimiters;
    private String                  additionalLimiters;
    private String                  searchDescription;
    private Timestamp               searchDate;
    // New rows start at revision 1, because create never sets the revision.
    private Integer                 revision         = 1;
    
    // Methods -
    
    // ---------------
    // create
    public static SearchHistory create(Long userID, Integer searchGroup, Integer searchType, String searchDetail, String searchDescription, Long fixedLimiters, String additionalLimiters) throws CreateException
    {
        // Builds the entity in memory first; it is only persisted by EJBHelper.create at the end
        // of the try block.
        SearchHistory sh = new SearchHistory();
        try
        {
            // The ID comes straight from the database sequence, so it is set before the key is
            // handed over.
            sh.setSearchHistoryID(DbUtil.getNextSEQ("sSearchHistoryID"));
            sh.setUserID(userID);
            sh.setSearchGroup(searchGroup);
            sh.setSearchType(searchType);
            sh.setSearchDetail(searchDetail);
            sh.setFixedLimiters(fixedLimiters);
            
            sh.setSearchDate(TimestampHelper.getNowWithMillis());
            // getPK reads userID, searchGroup and searchHistoryID, so all three must already be
            // set at this point.
            sh.setManuallyAssignedPrimaryKey(sh.getPK());
            
            // Descriptions longer than 256 characters are cut to their first 256; null and shorter
            // values are stored unchanged.
            if (searchDescription != null && searchDescription.length() > 256)
            {
                sh.setSearchDescription(searchDescription.substring(0, 256));
            }
            else
            {
                sh.setSearchDescription(searchDescription);
            }
            // additionalLimiters is trimmed to 256 characters in the same way, but searchDetail
            // has no length check.
            if (additionalLimiters != null && additionalLimiters.length() > 256)
            {
                sh.setAdditionalLimiters(additionalLimiters.substring(0, 256));
            }
            else
            {
                sh.setAdditionalLimiters(additionalLimiters);
            }
            sh = EJBHelper.create(sh);
        }
        catch (Exception ex)
        {
            // The message includes toString of the partly built entity and the full stack trace,
            // so the failing values and the cause appear together.
            throw new CreateException("Error creating " + sh + " -- " + StringHelper.stackTraceToString(ex));
        }
        return sh;
    }
    
    // ---------------
    // remove
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }
    
    // ---------------
    // findByPrimaryKey
    public static SearchHistory findByPrimaryKey(SearchHistoryPK key) throws FinderException
    {
        return (SearchHistory) EJBHelper.findByPK(SearchHistory.class, key);
    }
    
    // ---------------
    // findByUserID
    public static Collection<SearchHistory> findByUserID(Long userID)
    {
        // A null user throws EJBException at once, so the query never runs with a null parameter.
        if (userID == null)
        {
            throw new EJBException("Search criteria must be specified");
        }
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("userID", userID);
        return (Collection<SearchHistory>) EJBHelper.findAll("SearchHistory.findByUserID", vals);
    }
    
    // ---------------
    // findBySearchGroup
    public static Collection<SearchHistory> findBySearchGroup(Long userID, Integer searchGroup)
    {
        // Both userID and searchGroup are required; either one null throws before the query.
        if (userID == null || searchGroup == null)
        {
            throw new EJBException("Search criteria must be specified");
        }
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("userID", userID);
        vals.put("searchGroup", searchGroup);
        return (Collection<SearchHistory>) EJBHelper.findAll("SearchHistory.findBySearchGroup", vals);
    }
    
    // ---------------
    // findByUserGroupType
    public static Collection<SearchHistory> findByUserGroupType(Long userID, Integer searchGroup, Integer searchType)
    {
        // All three criteria are required; any null throws before the query.
        if (userID == null || searchGroup == null || searchType == null)
        {
            throw new EJBException("Search criteria must be specified");
        }
        HashMap<String, Object> vals = new HashMap<String, Object>(3);
        vals.put("userID", userID);
        vals.put("searchGroup", searchGroup);
        vals.put("searchType", searchType);
        return (Collection<SearchHistory>) EJBHelper.findAll("SearchHistory.findByUserGroupType", vals);
    }
    
    // ---------------
    // updateSearchDate
    public void updateSearchDate()
    {
        // Marks the search as used again by refreshing searchDate to the current time with
        // milliseconds; the key and the other fields are left unchanged.
        setSearchDate(TimestampHelper.getNowWithMillis());
    }
    
    // ---------------
    // getSearchDate
    public Timestamp getSearchDate()
    {
        return this.searchDate;
    }
    
    // ---------------
    // setSearchDate
    private void setSearchDate(Timestamp searchDate)
    {
        this.searchDate = searchDate;
    }
    
    // ---------------
    // getAdditionalLimiters
    public String getAdditionalLimiters()
    {
        return this.additionalLimiters;
    }
    
    // ---------------
    // setAdditionalLimiters
    public void setAdditionalLimiters(String additionalLimiters)
    {
        this.additionalLimiters = additionalLimiters;
    }
    
    // ---------------
    // getFixedLimiters
    public Long getFixedLimiters()
    {
        return this.fixedLimiters;
    }
    
    // ---------------
    // setFixedLimiters
    public void setFixedLimiters(Long fixedLimiters)
    {
        this.fixedLimiters = fixedLimiters;
    }
    
    // ---------------
    // getRevision
    public Integer getRevision()
    {
        return this.revision;
    }
    
    // ---------------
    // setRevision
    public void setRevision(Integer revision)
    {
        this.revision = revision;
    }
    
    // ---------------
    // getSearchDescription
    public String getSearchDescription()
    {
        return this.searchDescription;
    }
    
    // ---------------
    // setSearchDescription
    public void setSearchDescription(String searchDescription)
    {
        this.searchDescription = searchDescription;
    }
    
    // ---------------
    // getSearchDetail
    public String getSearchDetail()
    {
        return this.searchDetail;
    }
    
    // ---------------
    // setSearchDetail
    public void setSearchDetail(String searchDetail)
    {
        this.searchDetail = searchDetail;
    }
    
    // ---------------
    // getSearchType
    public Integer getSearchType()
    {
        return this.searchType;
    }
    
    // ---------------
    // setSearchType
    public void setSearchType(Integer searchType)
    {
        this.searchType = searchType;
    }
    
    // ---------------
    // getUserID
    public Long getUserID()
    {
        return this.userID;
    }
    
    // ---------------
    // setUserID
    private void setUserID(Long userID)
    {
        this.userID = userID;
    }
    
    // ---------------
    // getSearchGroup
    public Integer getSearchGroup()
    {
        return this.searchGroup;
    }
    
    // ---------------
    // setSearchGroup
    private void setSearchGroup(Integer searchGroup)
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
    private void setSearchHistoryID(Long searchHistoryID)
    {
        this.searchHistoryID = searchHistoryID;
    }
    
    // ---------------
    // getSearchHistoryValue
    public SearchHistoryVO getSearchHistoryValue() throws BaseException
    {
        SearchHistoryVO vo = (SearchHistoryVO) EJBHelper.getVO(SearchHistoryVO.class);
        vo.initialize(this);
        return vo;
    }
    
    // ---------------
    // setSearchHistoryValue
    public void setSearchHistoryValue(SearchHistoryVO vo) throws BaseException
    {
        // A null VO is ignored, so the entity keeps its current values.
        if (vo != null)
        {
            vo.merge(this);
        }
    }
    
    // ---------------
    // getPK
    public Serializable getPK()
    {
        // Returns a new SearchHistoryPK on every call, built from the current key fields.
        return new SearchHistoryPK(getUserID(), getSearchGroup(), getSearchHistoryID());
    }
    
    // Casts getPK to its concrete key type for callers that need SearchHistoryPK directly.
    public SearchHistoryPK getPrimaryKey()
    {
        return (SearchHistoryPK) getPK();
    }
    
    // ---------------
    // toString
    public String toString()
    {
        // Lists every field, key parts included, in a fixed order; create's error message relies
        // on this output.
        StringBuilder sb = new StringBuilder();
        sb.append("SearchHistory = {");
        sb.append(" userID: ").append(userID);
        sb.append(", searchGroup: ").append(searchGroup);
        sb.append(", searchHistoryID: ").append(searchHistoryID);
        sb.append(", searchType: ").append(searchType);
        sb.append(", searchDetail: ").append(searchDetail);
        sb.append(", fixedLimiters: ").append(fixedLimiters);
        sb.append(", additionalLimiters: ").append(additionalLimiters);
        sb.append(", searchDescription: ").append(searchDescription);
        sb.append(", searchDate: ").append(searchDate);
        sb.append(", revision: ").append(revision);
        sb.append(" }");
        return sb.toString();
    }
}
