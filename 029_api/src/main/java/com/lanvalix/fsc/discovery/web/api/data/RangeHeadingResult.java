/*
 * Turns the cataloging limiter objects for interest level, Fountas and Pinnell, reading level,
 * pages, publication year and generic ranges into one serializable shape: a minimum, a maximum and
 * a list of index/value pairs. Each constructor walks the limiter's values in iteration order. For
 * each value it stores the value's text as the index and its count, as a string, as the pair's
 * value. The interest level and Fountas and Pinnell constructors take the bounds from the first
 * and last listed values; the others take them from the range object's own minimum and maximum.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterFountasPinnell;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterInterestLevel;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPages;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPubYear;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterRange;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterReadingLevel;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangeHeadingResult implements Serializable {
	/* Holds any types of range headings ex. Interest Level, Reading Level, Year, Fountas And Pinnell, and
    Page Numbers, those with a minimum, maximum, and an array of possible values with number of holdings
	 */

	public class RangeValuePair implements Serializable {

		/**
		 * Both fields are strings; the int and double overloads turn numeric indexes into text.
		 */
		private String index;
		private String value;

		public RangeValuePair(String index, String value) {
			this.index = index;
			this.value = value;
		}

		public RangeValuePair(int index, String value) {
			this.setIndex(index);
			this.value = value;
		}

		public RangeValuePair(double index, String value) {
			this.setIndex(index);
			this.value = value;
		}

		public String getIndex() {
			return index;
		}

		public void setIndex(String index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = "" + index;
		}

		/**
		 * Uses Java's double-to-string form, so 3 gives "3.0" and 2.5 gives "2.5".
		 */
		public void setIndex(double index) {
			this.index = "" + index;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Creates the list on first use, then inserts at position idx and shifts later entries along.
	 * idx must lie between 0 and the current size, so on a new list only 0 is accepted. Here value
	 * comes before index, while RangeValuePair takes index first.
	 */
	public void addToLevelsRange(int idx, String value, String index) {
		RangeValuePair x = new RangeValuePair(index, value);
		if (levelsRange == null) {
			List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
			this.setLevelsRange(levels);
		}
		levelsRange.add(idx, x);
	}

	public RangeHeadingResult() {}

	public RangeHeadingResult(VopacLimiterInterestLevel input) {
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getLevelsRange().getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			levels.add(new RangeValuePair(type.getValue().toString(), "" + type.getCount()));
		}
		// Bounds are the first and last entries in iteration order, so values A, B, C give minimum
		// A and maximum C. With no values, get(0) throws IndexOutOfBoundsException.
		this.setMinimum(levels.get(0).getIndex());
		this.setMaximum(levels.get(levels.size() - 1).getIndex());
		this.setLevelsRange(levels);
	}

	public RangeHeadingResult(VopacLimiterFountasPinnell input) {
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getLevelsRange().getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			levels.add(new RangeValuePair(type.getValue().toString(), "" + type.getCount()));
		}
		// Same first-and-last bounds rule, and the same failure on an empty values collection, as
		// the interest level constructor.
		this.setMinimum(levels.get(0).getIndex());
		this.setMaximum(levels.get(levels.size() - 1).getIndex());
		this.setLevelsRange(levels);
	}

	public RangeHeadingResult(VopacLimiterReadingLevel input) {
		// Here the bounds come from the range object, so they are set even when it holds no
		// values, and they may differ from the listed entries.
		this.setMinimum("" + input.getLevelsRange().getMinimum());
		this.setMaximum("" + input.getLevelsRange().getMaximum());
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getLevelsRange().getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			levels.add(new RangeValuePair(type.getValue().toString(), "" + type.getCount()));
		}
		this.setLevelsRange(levels);
	}

	public RangeHeadingResult(VopacLimiterPages input) {
		this.setMinimum("" + input.getRange().getMinimum());
		this.setMaximum("" + input.getRange().getMaximum());
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getRange().getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			levels.add(new RangeValuePair(type.getValue().toString(), "" + type.getCount()));
		}
		this.setLevelsRange(levels);
	}

	public RangeHeadingResult(VopacLimiterPubYear input) {
		this.setMinimum("" + input.getYearsRange().getMinimum());
		this.setMaximum("" + input.getYearsRange().getMaximum());
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getYearsRange().getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			// Year values are parsed as int before becoming the index, so "01999" is stored as
			// "1999". Any non-integer text throws NumberFormatException.
			levels.add(new RangeValuePair(Integer.parseInt(type.getValue().toString()), "" + type.getCount()));
		}
		this.setLevelsRange(levels);
	}

	public RangeHeadingResult(VopacLimiterRange input) {
		this.setMinimum("" + input.getMinimum());
		this.setMaximum("" + input.getMaximum());
		List<RangeValuePair> levels = new ArrayList<RangeValuePair>();
		Iterator iterator = input.getValues().iterator();
		while (iterator.hasNext()) {
			VopacLimiterValue type = (VopacLimiterValue) iterator.next();
			levels.add(new RangeValuePair(type.getValue().toString(), "" + type.getCount()));
		}
		this.setLevelsRange(levels);
	}

	private String minimum;
	private String maximum;
	/**
	 * Package-private, and null after the no-argument constructor until setLevelsRange or
	 * addToLevelsRange supplies a list.
	 */
	List<RangeValuePair> levelsRange = null;

	public List<RangeValuePair> getLevelsRange() {
		return levelsRange;
	}

	public void setLevelsRange(List<RangeValuePair> levelsRange) {
		this.levelsRange = levelsRange;
	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getMaximum() {
		return maximum;
	}

	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
}
