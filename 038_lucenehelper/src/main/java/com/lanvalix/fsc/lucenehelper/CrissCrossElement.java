package com.lanvalix.fsc.lucenehelper;

import java.io.Serializable;

/**
 * One candidate phrase of a CrissCrossList: words joined by single spaces, with the weight that
 * matched document text has given it. Natural ordering puts the heaviest first.
 */
public class CrissCrossElement implements Serializable, Comparable<CrissCrossElement> {

	private final String data;
	private int weight = 0;

	public CrissCrossElement(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void addWeight(int weight) {
		this.weight += weight;
	}

	/**
	 * The words of the phrase, in order.
	 */
	public String[] toArray() {
		return data.split(" ");
	}

	public int compareTo(CrissCrossElement other) {
		return Integer.compare(other.weight, weight);
	}

	/**
	 * The phrase itself, as CrissCrossList puts it into a query.
	 */
	@Override
	public String toString() {
		return data;
	}
}
