/*
 * Two review states for a shelf title, each with a display description and an Integer status code.
 * PENDING is 0 and APPROVED is 1.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

@StripInvalidXml
public enum ShelfTitleReviewStatusType {

	PENDING ("Pending", 0), APPROVED ("Approved", 1);
	
	private String desc;
	private Integer status;

	private ShelfTitleReviewStatusType(String desc, Integer status) {
		this.desc = desc;
		this.status = status;
	}

	public String getDescription() {
		return this.desc;
	}

	public Integer getStatus() {
		return this.status;
	}

	/**
	 * Scans values() in order and returns the first constant whose code equals the argument. For
	 * example, 1 gives APPROVED, while 2 or null gives null because no code matches.
	 */
	public static ShelfTitleReviewStatusType getStatus(Integer status) {

		for (ShelfTitleReviewStatusType mt : ShelfTitleReviewStatusType.values()) {
			if (mt.status.equals(status)) {
				return mt;
			}
		}
		return null;

	}
	
}
