package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The quiz points and reading levels of a search's titles in a reading program. Both are stored
 * in tenths (22 is 2.2) and ranged as decimals.
 */
public abstract class VopacLimiterReadingProgram implements Serializable {
	private static final long serialVersionUID = 1L;

	private VopacLimiterRange<Double> pointsRange = new VopacLimiterRange<Double>(this);
	private VopacLimiterRange<Double> readingLevelRange = new VopacLimiterRange<Double>(this);

	public void addPoint(long tenths) {
		pointsRange.add(tenths / 10.0);
	}

	public void addReadingLevel(long tenths) {
		readingLevelRange.add(tenths / 10.0);
	}

	public VopacLimiterRange<Double> getPointsRange() {
		return pointsRange;
	}

	public VopacLimiterRange<Double> getReadingLevelRange() {
		return readingLevelRange;
	}
}
