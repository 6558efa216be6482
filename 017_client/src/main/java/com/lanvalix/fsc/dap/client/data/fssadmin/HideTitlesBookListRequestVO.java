/*
 * Describes one page request for the hide titles book list: the shelf, optional interest level,
 * material type and pushed filters, sort order, paging and search terms. Because access is NONE,
 * only the annotated fields are bound to XML, and the getters and setters play no part in it.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML-bound request for the hide titles book list
 */
@XmlRootElement(name="hideTitlesBookListRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class HideTitlesBookListRequestVO implements Serializable {
    /**
     * Field initializers run before JAXB fills in elements, so a request that omits pageNum or
     * pageSize asks for page 1 with 20 titles.
     */
    private static final int DEFAULT_PAGE_NUM = 1;
    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * Library shelf ID
     */
    @XmlElement(name="libraryShelfId")
    private long libraryShelfId;

    /**
     * Interest level filter
     * @see InterestLevel
     */
    @XmlElement(name="interestLevelFilter")
    private String interestLevelFilter;

    /**
     * Type of book filter
     */
    @XmlElement(name="materialTypeFilter")
    private String materialTypeFilter;

    /**
     * Boolean pushed filter
     */
    @XmlElement(name="isPushedFilter")
    private Boolean isPushedFilter;

    /**
     * The sort order travels as free text; nothing here limits its values.
     */
    @XmlElement(name="order")
    private String order;

    @XmlElement(name="pageNum")
    private int pageNum = DEFAULT_PAGE_NUM;

    @XmlElement(name="pageSize")
    private int pageSize = DEFAULT_PAGE_SIZE;

    /**
     * A primitive, so an absent element leaves it at 0; the same holds for libraryShelfId.
     */
    @XmlElement(name="searchLimiter")
    private int searchLimiter;

    /**
     * Search terms
     */
    @XmlElement(name="searchTerms")
    private String searchTerms;

    public long getLibraryShelfId() {
        return libraryShelfId;
    }

    public void setLibraryShelfId(long libraryShelfId) {
        this.libraryShelfId = libraryShelfId;
    }

    public String getInterestLevelFilter() {
        return interestLevelFilter;
    }

    public void setInterestLevelFilter(String interestLevelFilter) {
        this.interestLevelFilter = interestLevelFilter;
    }

    public String getMaterialTypeFilter() {
        return materialTypeFilter;
    }

    public void setMaterialTypeFilter(String materialTypeFilter) {
        this.materialTypeFilter = materialTypeFilter;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public int getPageNum() {
        return pageNum;
    }

    /**
     * No range check is made here, so a zero or negative page number is stored as given.
     */
    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * A null value means no isPushedFilter element was sent, which differs from an explicit false;
     * unboxing a null value to boolean throws NullPointerException.
     */
    public Boolean getIsPushedFilter() {
        return isPushedFilter;
    }

    public void setIsPushedFilter(Boolean isPushedFilter) {
        this.isPushedFilter = isPushedFilter;
    }

    public int getSearchLimiter() {
        return searchLimiter;
    }

    public void setSearchLimiter(int searchLimiter) {
        this.searchLimiter = searchLimiter;
    }

    public String getSearchTerms() {
        return searchTerms;
    }

    public void setSearchTerms(String searchTerms) {
        this.searchTerms = searchTerms;
    }
}
