/*
 * Pairs a heading with a collection of LimiterValue entries for XML output. The collection starts
 * as an empty ArrayList and can be replaced through the setter. Unlike the record classes, this
 * getter does not guard against null, so passing null to the setter makes the getter return null.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is the top level container for the facets used for catalog search.
 * 
 */
@XmlRootElement
public class CatalogSearchLimiter {
	
	/**
	 * Holds entries in insertion order while it remains the default ArrayList.
	 */
	private Collection<LimiterValue> limiterValues = new ArrayList<LimiterValue>();
	
	private String heading;

	/**
	 * Getters/Setters
	 */
	@XmlElementWrapper(name = "limiterValues")
	@XmlElement(name = "limiterValue")
	public Collection<LimiterValue> getLimiterValues() {
		return limiterValues;
	}
	public void setLimiterValues(Collection<LimiterValue> limiterValues) {
		this.limiterValues = limiterValues;
	}
	@XmlElement(name = "heading")
	public String getHeading() {
		return heading;
	}
	public void setHeading(String heading) {
		this.heading = heading;
	}
	
}
