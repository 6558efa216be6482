package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * The Fountas and Pinnell levels of a search's titles.
 */
public class VopacLimiterFountasPinnell implements Serializable {
	private static final long serialVersionUID = 1L;

	private VopacLimiterRange<String> range = new VopacLimiterRange<String>(this);

	/** The bounds of the search count once each. */
	public VopacLimiterFountasPinnell(String minimum, String maximum) {
		range.add(minimum);
		range.add(maximum);
	}

	public void addLevel(String value) {
		range.add(value);
	}

	public VopacLimiterRange<String> getLevelsRange() {
		return range;
	}
}
