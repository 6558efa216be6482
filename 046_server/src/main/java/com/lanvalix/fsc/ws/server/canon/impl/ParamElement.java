package com.lanvalix.fsc.ws.server.canon.impl;

import java.util.Collections;
import java.util.List;

/**
 * This class is a simple wrapper for a parameter name and its
 * associated value(s).
 */
public class ParamElement implements Comparable<ParamElement> {

	final String paramName;
	final List<String> paramValues;

	public ParamElement(String paramName, List<String> paramValues) {
		this.paramName = paramName;
		// This sorts the caller's list in place, so a list with two or more values must be
		// mutable. An empty or single-value list is stored untouched.
		if(paramValues.size() > 1) {
			Collections.sort(paramValues);
		}
		this.paramValues = paramValues;
	}

	/**
	 * Compares the param name of this object with the param name of the object passed in
	 * @param o parameter to compare this paramName with
	 * @see Comparable#compareTo(Object)
	 */
	public int compareTo(ParamElement o) {
		// Ordering uses the name only, so two elements with the same name compare as 0 whatever
		// their values.
		return paramName.compareTo(o.paramName);
	}

	/**
	 * Retrieve the paramName
	 * @return - paramName - String value of this object
	 */
	public String getParamName() {
		return paramName;
	}
	
	/**
	 * Retrieve the paramValues
	 * @return - list of strings of param values
	 */
	public List<String> getParamValues() {
		return paramValues;
	}

}
