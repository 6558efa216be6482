package com.lanvalix.fsc.armstrong.client;

import java.io.Serializable;

/**
 * A sampler parameter whose values are not given but calculated: the list query yields the values,
 * of the given type, that the sampler threads draw from.
 */
public class CalculatedParam implements Serializable {

	/** Serial identifier for Serializable object. */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String listQuery;
	private final String type;

	public CalculatedParam(String name, String listQuery, String type) {
		this.name = name;
		this.listQuery = listQuery;
		this.type = type;
	}

	public String toString() {
		return name + " (" + type + ") = " + listQuery;
	}
}
