package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * One value of a limiter (a reading level, a year, a page count ...) and how many titles have it.
 */
public class VopacLimiterValue<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private T value;
	private int count;

	public VopacLimiterValue(T value, int count) {
		this.value = value;
		this.count = count;
	}

	public T getValue() {
		return value;
	}

	public int getCount() {
		return count;
	}

	void increment() {
		count++;
	}
}
