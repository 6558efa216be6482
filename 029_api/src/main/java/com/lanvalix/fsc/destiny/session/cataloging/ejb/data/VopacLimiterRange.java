package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The distinct values of a limiter, in ascending order, each with how often it was added. The
 * minimum and maximum are the first and the last value.
 */
public class VopacLimiterRange<T extends Comparable> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Object limiter;
	private final Comparator<? super T> order;
	private final List<VopacLimiterValue<T>> values = new ArrayList<VopacLimiterValue<T>>();

	/** A range of the given limiter, in the values' natural order. */
	public VopacLimiterRange(Object limiter) {
		this(limiter, null);
	}

	/** A range of the given limiter, in the given order (the natural one when null). */
	public VopacLimiterRange(Object limiter, Comparator<? super T> order) {
		this.limiter = limiter;
		this.order = order;
	}

	/** The limiter this range belongs to. */
	public Object getLimiter() {
		return limiter;
	}

	/** Counts the value once more, adding it in its place when it is new. */
	@SuppressWarnings("unchecked")
	public void add(T value) {
		int i = 0;
		for (; i < values.size(); i++) {
			T current = values.get(i).getValue();
			int c = (order != null) ? order.compare(value, current) : value.compareTo(current);
			if (c == 0) {
				values.get(i).increment();
				return;
			}
			if (c < 0) {
				break;
			}
		}
		values.add(i, new VopacLimiterValue<T>(value, 1));
	}

	public List<VopacLimiterValue<T>> getValues() {
		return values;
	}

	public T getMinimum() {
		return values.isEmpty() ? null : values.get(0).getValue();
	}

	public T getMaximum() {
		return values.isEmpty() ? null : values.get(values.size() - 1).getValue();
	}
}
