/*
 * Holds one limiter option for XML binding and orders such options by description, then low value,
 * then high value. With setGradeLimiter(true), descriptions that StringHelper reports as starting
 * with "prek" sort ahead of the rest.
 */
package com.lanvalix.fsc.webpath.clientjar;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder={"description", "lowValue", "highValue", "count", "selected"})
public class WPELimiterValue implements Serializable, Comparable<Object> 
{
	private static final long serialVersionUID = 1L;
	
	private String description;
	private String lowValue;
	private String highValue;
	private int count;
	private Integer selected = null;
	
	// compareTo reads only the receiver's flag, so the argument's flag is ignored.
	private boolean gradeLimiter;
	
	
	@XmlElement(name="SELECTED")
	public Integer getSelected() {
		return selected;
	}
	public void setSelected(Integer selected) {
		this.selected = selected;
	}
	
	@XmlElement(name="DESCRIPTION")
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	@XmlElement(name="COUNT")
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	@XmlElement(name="HIGHVALUE")
	public String getHighValue() {
		return highValue;
	}
	public void setHighValue(String highValue) {
		this.highValue = highValue;
	}
	
	@XmlElement(name="LOWVALUE")
	public String getLowValue() {
		return lowValue;
	}
	public void setLowValue(String lowValue) {
		this.lowValue = lowValue;
	}
	
	@Override
	public int compareTo(Object incoming) 
	{
		// Any other argument type throws ClassCastException, and a null description on this object
		// throws NullPointerException when it is compared.
		WPELimiterValue compareTo = (WPELimiterValue)incoming;
		
		int ret;
		if (gradeLimiter)  {
			// In grade mode, two "prek" descriptions compare case-sensitively with each other,
			// while all other descriptions compare ignoring case.
			if (StringHelper.startsWithIgnoresCase(description, "prek")) {
				if (StringHelper.startsWithIgnoresCase(compareTo.description, "prek")) {
					ret = description.compareTo(compareTo.description);
				} 
				else {
					return -1;
				}
			} 
			else {
				if (StringHelper.startsWithIgnoresCase(compareTo.description, "prek")) {
					return 1;
				} 
				else {
					ret = description.compareToIgnoreCase(compareTo.description);
				}
			}
		} 
		else {
			ret = description.compareToIgnoreCase(compareTo.description);
		}
		
		if (ret == 0) {
			//order by low value, "BR" values first
			if (StringHelper.startsWithIgnoresCase(lowValue, "BR")) {
				// Two "BR" low values compare as text, ignoring case.
				if (StringHelper.startsWithIgnoresCase(compareTo.lowValue, "BR")) {
					ret = lowValue.compareToIgnoreCase(compareTo.lowValue);
				} 
				else {
					return -1;
				}
			} else {					
				if (StringHelper.startsWithIgnoresCase(compareTo.lowValue, "BR")) {
					return 1;
				} 
				else {
					// Non-"BR" low values compare as numbers, so "3" sorts before "10", where text
					// order would put "10" first. A low or high value that is not an int makes
					// Integer.valueOf throw NumberFormatException.
					ret = Integer.valueOf(lowValue).compareTo(Integer.valueOf(compareTo.lowValue));
				}
			}
				
			//then by high value
			if (ret == 0) {
				ret = Integer.valueOf(highValue).compareTo(Integer.valueOf(compareTo.highValue));
			}
		}
		return ret;
	}
	
	
	public void setGradeLimiter(boolean gradeLimiter) {
		this.gradeLimiter = gradeLimiter;
	}
}
