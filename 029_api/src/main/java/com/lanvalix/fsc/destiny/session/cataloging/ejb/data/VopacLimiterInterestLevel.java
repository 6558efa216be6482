package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.util.InterestGradeLevels;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

/**
 * The interest levels of a search's titles, in the order of the given level names (alphabetical
 * when none are given). The search's bounds are kept apart and add no count.
 */
public class VopacLimiterInterestLevel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String minimum;
	private String maximum;
	private VopacLimiterRange<String> levelsRange;

	public VopacLimiterInterestLevel(final List<String> levelOrder, String minimum, String maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
		Comparator<String> order = null;
		if (levelOrder != null) {
			order = new Comparator<String>() {
				public int compare(String a, String b) {
					return levelOrder.indexOf(a) - levelOrder.indexOf(b);
				}
			};
		}
		levelsRange = new VopacLimiterRange<String>(this, order);
	}

	public String getMinimum() {
		return minimum;
	}

	public String getMaximum() {
		return maximum;
	}

	public void addLevel(String level) {
		levelsRange.add(level);
	}

	/** Counts the level under its description. */
	public void addLevel(InterestGradeLevels.InterestGradeLevel level) {
		addLevel(level.getRangeDescription());
	}

	public VopacLimiterRange<String> getLevelsRange() {
		return levelsRange;
	}
}
