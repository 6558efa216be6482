package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The page counts of a search's titles, between the search's bounds; the counts come as a range
 * set on the limiter.
 */
public class VopacLimiterPages implements Serializable, VopacLimiter {
	private static final long serialVersionUID = 1L;

	private Integer minimum;
	private Integer maximum;
	private VopacLimiterRange<Integer> range = new VopacLimiterRange<Integer>(this);

	public VopacLimiterPages(Integer minimum, Integer maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public Integer getMinimum() {
		return minimum;
	}

	public Integer getMaximum() {
		return maximum;
	}

	public VopacLimiterRange<Integer> getRange() {
		return range;
	}

	public void setRange(VopacLimiterRange<Integer> range) {
		this.range = range;
	}
	public int getType() {
		return TYPE_PAGES;
	}
}
