/*
 * Holds one heading's ID, name, subject sort key and count, set through the four-argument
 * constructor or one by one; the no-argument constructor leaves the strings null and the count 0.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class LimiterLinkItemValue implements Serializable {

	private String headingID;
	private String headingName;
	private String subjectSortKey;

	private int count;

	public String getHeadingID() {
		return headingID;
	}

	public LimiterLinkItemValue() {
	}

	/**
	 * Assigns the arguments as given, with no null or range checks.
	 */
	public LimiterLinkItemValue(String headingID, String headingName,
			String subjectSortKey, int count) {
		this.headingID = headingID;
		this.headingName = headingName;
		this.subjectSortKey = subjectSortKey;
		this.count = count;
	}

	public void setHeadingID(String headingID) {
		this.headingID = headingID;
	}

	public String getHeadingName() {
		return headingName;
	}

	public void setHeadingName(String headingName) {
		this.headingName = headingName;
	}

	public String getSubjectSortKey() {
		return subjectSortKey;
	}

	public void setSubjectSortKey(String subjectSortKey) {
		this.subjectSortKey = subjectSortKey;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
