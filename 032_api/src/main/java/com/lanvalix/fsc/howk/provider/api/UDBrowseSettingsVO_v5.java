/*
 * Carries browse display settings: a list of classifiers for large screens, another for small
 * screens, and a lessIsMore flag. The values are set through the constructor or the setters and
 * returned unchanged.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBrowseSettingsVO_v5 {

	/**
	 * These fields have no access modifier, so any class in this package can read or change them
	 * without the accessors.
	 */
	List<BrowseClassifier> largeScreenCollection;
	List<BrowseClassifier> smallScreenCollection;
	/**
	 * The flag defaults to false when the no-arg constructor is used and JSON omits it.
	 */
	boolean lessIsMore;

	public UDBrowseSettingsVO_v5() {
	}
	
	public UDBrowseSettingsVO_v5(
			List<BrowseClassifier> largeScreenCollection,
			List<BrowseClassifier> smallScreenCollection,
			boolean lessIsMore) {
		this.largeScreenCollection = largeScreenCollection;
		this.smallScreenCollection = smallScreenCollection;
		this.lessIsMore = lessIsMore;
	}

	public List<BrowseClassifier> getLargeScreenCollection()
	{
		return largeScreenCollection;
	}

	public void setLargeScreenCollection(List<BrowseClassifier> largeScreenCollection) 
	{
		this.largeScreenCollection = largeScreenCollection;
	}

	public List<BrowseClassifier> getSmallScreenCollection()
	{
		return smallScreenCollection;
	}

	public void setSmallScreenCollection(List<BrowseClassifier> smallScreenCollection) 
	{
		this.smallScreenCollection = smallScreenCollection;
	}

	/**
	 * The "is" prefix makes the bean property lessIsMore, which is the JSON name Jackson uses.
	 */
	public boolean isLessIsMore() 
	{
		return lessIsMore;
	}

	public void setLessIsMore(boolean lessIsMore) 
	{
		this.lessIsMore = lessIsMore;
	}
	
}
