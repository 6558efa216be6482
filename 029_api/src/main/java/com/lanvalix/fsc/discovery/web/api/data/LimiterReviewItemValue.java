/*
 * Pairs a rating value with a count as plain int fields.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class LimiterReviewItemValue implements Serializable {

	private int ratingValue;
	private int count;

	/**
	 * Widens the stored int to long; the setter takes int, so the value stays in int range.
	 */
	public long getRatingValue() {
		return ratingValue;
	}

	public void setRatingValue(int ratingValue) {
		this.ratingValue = ratingValue;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
