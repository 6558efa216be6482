/*
 * Collects LimiterLinkItemValue entries in a list created lazily, so getLimiterItems returns null
 * until an item is added or a list set.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LimiterLinkItemResult implements Serializable {

	private List<LimiterLinkItemValue> limiterItems;

	public List<LimiterLinkItemValue> getLimiterItems() {
		return limiterItems;
	}

	public void setLimiterItems(List<LimiterLinkItemValue> limiterItems) {
		this.limiterItems = limiterItems;
	}

	/**
	 * Appends to whichever list is held, including one passed to setLimiterItems.
	 */
	public void addLimiterItem(LimiterLinkItemValue subject) {
		if (limiterItems == null) {
			limiterItems = new ArrayList<LimiterLinkItemValue>();
		}
		limiterItems.add(subject);
	}
}
