/*
 * Pairs an array of range results with a parallel array of titles, one per range; the constructor
 * and setters store the given array references as-is, without checking that the two lengths match.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class DualRangeHeadingResult implements Serializable
{
	RangeHeadingResult[] resultRanges = null;
	// one title per range, in the same order as resultRanges
	String[] titles = null;
	
	/**
	 * Takes titles first and ranges second, the reverse of the field order.
	 */
	public DualRangeHeadingResult(String[] titles, RangeHeadingResult[] ranges)
	{
		super();
		this.titles = titles;
		this.resultRanges = ranges;
	}

	public RangeHeadingResult[] getResultRanges() {
		return resultRanges;
	}

	public void setResultRanges(RangeHeadingResult[] resultRanges) {
		this.resultRanges = resultRanges;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}
}
