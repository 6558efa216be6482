/*
 * Parameter bean for a title search. It carries the site, search text, paging and sort choices,
 * reading-program level and point ranges, Dewey values, client identification and scope flags. The
 * context name is captured from the calling thread's user context when the object is built. The
 * constructor fills in defaults: a new search, sort option 1, reading program and collection type
 * 0, and no page size. Everything else stays at Java defaults (null, or 0 for pageNumber) until a
 * setter changes it.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.List;

public class SearchTitlesRequest
{
  /**
   * The field initializer runs on the constructing thread before the constructor body, so the
   * request keeps that thread's context name even if the thread later switches context.
   */
  private String contextName = UserContext.getMyContextName();
  private Long siteID;
  private String searchString;
  private String digitalSearchType;
  /**
   * A primitive, so an untouched request asks for page 0.
   */
  private int  pageNumber;
  /**
   * Boxed so that null can mean no page size was chosen; the constructor sets null explicitly.
   */
  private Integer pageSize;
  /**
   * The getter and setter use the name SortHelper_SortBy, so property-based tools see this value
   * as sortHelper_SortBy, not as the field's name; it defaults to 1.
   */
  private int  sortHelperSortBy;
  private int readingProgramType;
  /**
   * The reading-level and point bounds are held as strings and stay null when a side of the range
   * is not given.
   */
  private String readingLevelFrom;
  private String readingLevelTo;  
  private String pointsFrom;
  private String pointsTo;
  private String clientVersion;
  private String clientType;
  /**
   * The setter stores the caller's list reference as given, and the field stays null until it is
   * set.
   */
  private List<String> deweys;
  /**
   * Boxed flags allow three states; newSearch starts TRUE while localSiteOnly starts null.
   */
  private Boolean newSearch;
  private Boolean localSiteOnly;
  private int collectionType;
  
  /**
   * @return the contextName
   */
  public String getContextName()
  {
    return contextName;
  }

  /**
   * A null searchString is accepted; the one-argument constructor passes exactly that.
   */
  public SearchTitlesRequest(Long siteID, String searchString)
  {
    this.siteID = siteID;
    this.searchString = searchString;
    pageSize = null;
    sortHelperSortBy = 1;
    readingProgramType = 0;
    newSearch = Boolean.TRUE;
    collectionType = 0;
  }
  
  /**
   * Delegates so both constructors share the same defaults.
   */
  public SearchTitlesRequest(Long siteID)
  {
    this(siteID, null);
  }
  
  /**
   * @param contextName the contextName to set
   */
  public void setContextName(String contextName)
  {
    this.contextName = contextName;
  }

  /**
   * @return the siteID
   */
  public Long getSiteID()
  {
    return siteID;
  }

  /**
   * @param siteID the siteID to set
   */
  public void setSiteID(Long siteID)
  {
    this.siteID = siteID;
  }

  /**
   * @return the searchString
   */
  public String getSearchString()
  {
    return searchString;
  }

  /**
   * @param searchString the searchString to set
   */
  public void setSearchString(String searchString)
  {
    this.searchString = searchString;
  }

  /**
   * @return the digitalSearchType
   */
  public String getDigitalSearchType()
  {
    return digitalSearchType;
  }

  /**
   * @param digitalSearchType the digitalSearchType to set
   */
  public void setDigitalSearchType(String digitalSearchType)
  {
    this.digitalSearchType = digitalSearchType;
  }

  /**
   * @return the pageNumber
   */
  public int getPageNumber()
  {
    return pageNumber;
  }

  /**
   * @param pageNumber the pageNumber to set
   */
  public void setPageNumber(int pageNumber)
  {
    this.pageNumber = pageNumber;
  }

  /**
   * @return the sortHelperSortBy
   */
  public int getSortHelper_SortBy()
  {
    return sortHelperSortBy;
  }

  /**
   * @param sortHelperSortBy the sortHelperSortBy to set
   */
  public void setSortHelper_SortBy(int sortHelperSortBy)
  {
    this.sortHelperSortBy = sortHelperSortBy;
  }

  /**
   * @return the readingProgramType
   */
  public int getReadingProgramType()
  {
    return readingProgramType;
  }

  /**
   * @param readingProgramType the readingProgramType to set
   */
  public void setReadingProgramType(int readingProgramType)
  {
    this.readingProgramType = readingProgramType;
  }

  /**
   * @return the readingLevelFrom
   */
  public String getReadingLevelFrom()
  {
    return readingLevelFrom;
  }

  /**
   * @param readingLevelFrom the readingLevelFrom to set
   */
  public void setReadingLevelFrom(String readingLevelFrom)
  {
    this.readingLevelFrom = readingLevelFrom;
  }

  /**
   * @return the readingLevelTo
   */
  public String getReadingLevelTo()
  {
    return readingLevelTo;
  }

  /**
   * @param readingLevelTo the readingLevelTo to set
   */
  public void setReadingLevelTo(String readingLevelTo)
  {
    this.readingLevelTo = readingLevelTo;
  }

  /**
   * @return the pointsFrom
   */
  public String getPointsFrom()
  {
    return pointsFrom;
  }

  /**
   * @param pointsFrom the pointsFrom to set
   */
  public void setPointsFrom(String pointsFrom)
  {
    this.pointsFrom = pointsFrom;
  }

  /**
   * @return the pointsTo
   */
  public String getPointsTo()
  {
    return pointsTo;
  }

  /**
   * @param pointsTo the pointsTo to set
   */
  public void setPointsTo(String pointsTo)
  {
    this.pointsTo = pointsTo;
  }

  /**
   * @return the clientVersion
   */
  public String getClientVersion()
  {
    return clientVersion;
  }

  /**
   * @param clientVersion the clientVersion to set
   */
  public void setClientVersion(String clientVersion)
  {
    this.clientVersion = clientVersion;
  }

  /**
   * @return the clientType
   */
  public String getClientType()
  {
    return clientType;
  }

  /**
   * @param clientType the clientType to set
   */
  public void setClientType(String clientType)
  {
    this.clientType = clientType;
  }

  /**
   * @return the deweys
   */
  public List<String> getDeweys()
  {
    return deweys;
  }

  /**
   * @param deweys the deweys to set
   */
  public void setDeweys(List<String> deweys)
  {
    this.deweys = deweys;
  }

  /**
   * @return the newSearch
   */
  public Boolean getNewSearch()
  {
    // TRUE unless a caller has cleared or replaced it.
    return newSearch;
  }

  /**
   * @param newSearch the newSearch to set
   */
  public void setNewSearch(Boolean newSearch)
  {
    this.newSearch = newSearch;
  }
  
  /**
   * @return the pageSize
   */
  public Integer getPageSize()
  {
    // Null when the caller never chose a size.
    return pageSize;
  }

  /**
   * @param pageSize the pageSize to set
   */
  public void setPageSize(Integer pageSize)
  {
    this.pageSize = pageSize;
  }
  
  /**
   * @return the localSiteOnly
   */
  public Boolean getLocalSiteOnly()
  {
    return localSiteOnly;
  }

  /**
   * @param localSiteOnly the localSiteOnly to set
   */
  public void setLocalSiteOnly(Boolean localSiteOnly)
  {
    this.localSiteOnly = localSiteOnly;
  }
  
  /**
   * Defaults to 0 from the constructor.
   */
  public int getCollectionType()
  {
    return collectionType;
  }

  public void setCollectionType(int collectionType)
  {
    this.collectionType = collectionType;
  }
}
