package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The reading levels of a search's titles.
 */
public class VopacLimiterReadingLevel implements Serializable {
	private static final long serialVersionUID = 1L;

	private VopacLimiterRange<Double> range = new VopacLimiterRange<Double>(this);

	/** The bounds of the search count once each. */
	public VopacLimiterReadingLevel(Double minimum, Double maximum) {
		range.add(minimum);
		range.add(maximum);
	}

	public void addLevel(Double value) {
		range.add(value);
	}

	public VopacLimiterRange<Double> getLevelsRange() {
		return range;
	}
}
