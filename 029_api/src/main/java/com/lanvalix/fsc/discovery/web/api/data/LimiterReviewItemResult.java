/*
 * Collects LimiterReviewItemValue entries in a lazily created list, so getLimiterItems returns
 * null until an item is added or a list set.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LimiterReviewItemResult implements Serializable {

	private List<LimiterReviewItemValue> limiterItems;

	public List<LimiterReviewItemValue> getLimiterItems() {
		return limiterItems;
	}

	public void setLimiterItems(List<LimiterReviewItemValue> limiterItems) {
		this.limiterItems = limiterItems;
	}

	/**
	 * Appends to whichever list is held, including one passed to setLimiterItems.
	 */
	public void addLimiterItem(LimiterReviewItemValue reviewItemValue) {
		if (limiterItems == null) {
			limiterItems = new ArrayList<LimiterReviewItemValue>();
		}
		limiterItems.add(reviewItemValue);
	}

}
