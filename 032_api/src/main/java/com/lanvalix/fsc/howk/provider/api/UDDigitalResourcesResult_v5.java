/*
 * Bundles a list of digital resource results with a cache version and an unModified flag. It has
 * the same shape as UDBrowseResult_v5, but its elements are UDDigitalResourcesResultVO_v5.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDDigitalResourcesResult_v5 {

	private Long cacheVersion;
	private boolean unModified;
	/**
	 * The field is named browseResults even though it holds digital resources, so the JSON
	 * property is browseResults too. It starts as an empty list.
	 */
	private List<UDDigitalResourcesResultVO_v5> browseResults = new ArrayList<UDDigitalResourcesResultVO_v5>();
	
	public UDDigitalResourcesResult_v5() {		
	}
	
	public UDDigitalResourcesResult_v5(Long cacheVersion, boolean unModified,
			List<UDDigitalResourcesResultVO_v5> browseResults) {
		super();
		this.cacheVersion = cacheVersion;
		this.unModified = unModified;
		this.browseResults = browseResults;
	}
	public List<UDDigitalResourcesResultVO_v5> getBrowseResults() {
		return browseResults;
	}
	public void setBrowseResults(List<UDDigitalResourcesResultVO_v5> browseResults) {
		this.browseResults = browseResults;
	}

	public void addBrowseResult(UDDigitalResourcesResultVO_v5 browseResult)
	{
		// The constructor or the setter may have replaced the list with null. In that case a new
		// list is created here before the add.
		if(this.browseResults==null) {
			this.browseResults= new ArrayList<UDDigitalResourcesResultVO_v5>();
		}
		this.browseResults.add(browseResult);
	}

	public Long getCacheVersion() {
		return cacheVersion;
	}

	public void setCacheVersion(Long cacheVersion) {
		this.cacheVersion = cacheVersion;
	}

	public boolean isUnModified() {
		return unModified;
	}

	public void setUnModified(boolean unModified) {
		this.unModified = unModified;
	}	

}
