/*
 * Declares two accessors, a Long identifier and a String name, for implementers to supply.
 */
package com.lanvalix.fsc.destiny.entity.data;

public interface ITestCheckboxLimiterValue {
	public Long gimmeCheckboxLimiterID();
	public String gimmeCheckboxLimiterName();
}
