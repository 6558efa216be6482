/*
 * Carries the query for one page of titles on a library shelf, bound to the pushTitlesListRequest
 * XML root. It holds a shelf id, optional text and date filters, three on/off restrictions, a sort
 * order and paging. Fields start at usable defaults, so a request that sets only the shelf id asks
 * for page 1 with 20 rows and no restriction. Setters store values as given, without range checks.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pushTitlesListRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class PushTitlesBookListRequestVO implements Serializable {

	/**
	 * JAXB builds the object through the implicit no-arg constructor, so these field defaults
	 * still hold when the XML leaves out pageNum or pageSize.
	 */
	private static final int DEFAULT_PAGE_NUM = 1;

	private static final int DEFAULT_PAGE_SIZE = 20;
	
	/**
	 * This is a primitive, so an absent element leaves it at 0 rather than null.
	 */
	@XmlElement(name = "libraryShelfId")
	private long libraryShelfId;

	
	/**
	 * The filter strings are passed through unparsed, and null means no value was sent.
	 */
	@XmlElement(name = "interestLevelFilter")
	private String interestLevelFilter;
	@XmlElement(name = "materialTypeFilter")
	private String materialTypeFilter;

	/**
	 * Each of the three flags defaults to false and is a separate restriction that a caller turns
	 * on.
	 */
	@XmlElement(name = "monthlyAccessTitlesOnly")
	private boolean monthlyAccessTitlesOnly = false;

	@XmlElement(name = "unlimitedTitlesOnly")
	private boolean unlimitedTitlesOnly = false;

	@XmlElement(name = "unpushedTitlesOnly")
	private boolean unpushedTitlesOnly = false;

	/**
	 * The setter stores the caller's Date reference itself, so later changes to that object show
	 * through the getter.
	 */
	@XmlElement(name = "dateFromFilter")
	private Date dateFromFilter;

	/**
	 * This is a free-form sort key sent as is; it stays null when not set.
	 */
	@XmlElement(name = "order")
	private String order;

	@XmlElement(name = "pageNum")
	private int pageNum = DEFAULT_PAGE_NUM;

	@XmlElement(name = "pageSize")
	private int pageSize = DEFAULT_PAGE_SIZE;
	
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

	public boolean isMonthlyAccessTitlesOnly() {
		return monthlyAccessTitlesOnly;
	}

	public void setMonthlyAccessTitlesOnly(boolean monthlyAccessTitlesOnly) {
		this.monthlyAccessTitlesOnly = monthlyAccessTitlesOnly;
	}

	public boolean isUnlimitedTitlesOnly() {
		return unlimitedTitlesOnly;
	}

	public void setUnlimitedTitlesOnly(boolean unlimitedTitlesOnly) {
		this.unlimitedTitlesOnly = unlimitedTitlesOnly;
	}

	public boolean isUnpushedTitlesOnly() {
		return unpushedTitlesOnly;
	}

	public void setUnpushedTitlesOnly(boolean unpushedTitlesOnly) {
		this.unpushedTitlesOnly = unpushedTitlesOnly;
	}

	public Date getDateFromFilter() {
		return dateFromFilter;
	}

	public void setDateFromFilter(Date dateFromFilter) {
		this.dateFromFilter = dateFromFilter;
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
	 * Zero and negative values are not rejected here; whatever is set is what gets serialized.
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
	
}
