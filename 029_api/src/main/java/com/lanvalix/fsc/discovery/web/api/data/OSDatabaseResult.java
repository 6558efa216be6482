package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

/**
 * Plain bean for one database entry; every field starts null and the setters store values exactly
 * as passed.
 */
public class OSDatabaseResult implements Serializable {
	private String linkHref;
	private String linkName;
	private String blurbage;

	private String imageSource;
	private String searchTerm;
	/**
	 * Boxed Long, so this stays null until set and callers unboxing it must check for null.
	 */
	private Long searchOrder;
	/**
	 * Held as text; nothing here parses or checks that it is numeric.
	 */
	private String totalRecords;

	/**
	 * @return the linkHref
	 */
	public String getLinkHref() {
		return linkHref;
	}

	/**
	 * @param linkHref the linkHref to set
	 */
	public void setLinkHref(String linkHref) {
		this.linkHref = linkHref;
	}

	/**
	 * @return the linkName
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName the linkName to set
	 */
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * @return the blurbage
	 */
	public String getBlurbage() {
		return blurbage;
	}

	/**
	 * @param blurbage the blurbage to set
	 */
	public void setBlurbage(String blurbage) {
		this.blurbage = blurbage;
	}

	/**
	 * @return the imageSource
	 */
	public String getImageSource() {
		return imageSource;
	}

	/**
	 * @param imageSource the imageSource to set
	 */
	public void setImageSource(String imageSource) {
		this.imageSource = imageSource;
	}

	/**
	 * @return the searchTerm
	 */
	public String getSearchTerm() {
		return searchTerm;
	}

	/**
	 * @param searchTerm the searchTerm to set
	 */
	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	/**
	 * @return the searchOrder
	 */
	public Long getSearchOrder() {
		return searchOrder;
	}

	/**
	 * @param searchOrder the searchOrder to set
	 */
	public void setSearchOrder(Long searchOrder) {
		this.searchOrder = searchOrder;
	}

	public String getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}
}
