package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The publication years of a search's titles.
 */
public class VopacLimiterPubYear implements Serializable {
	private static final long serialVersionUID = 1L;

	private VopacLimiterRange<Integer> range = new VopacLimiterRange<Integer>(this);

	/** The bounds of the search count once each. */
	public VopacLimiterPubYear(Integer minimum, Integer maximum) {
		range.add(minimum);
		range.add(maximum);
	}

	public void addYear(Integer value) {
		range.add(value);
	}

	public VopacLimiterRange<Integer> getYearsRange() {
		return range;
	}
}
