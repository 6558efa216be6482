/*
 * Describes one digital resource as a DocumentInterface. It stores the document ID, classifiers,
 * name, description, logo URL and launch URL. The remaining interface methods return fixed values:
 * null, or 0 for relevance. It is the counterpart of UDBrowseResultVO_v5, which fills the opposite
 * set of members.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDDigitalResourcesResultVO_v5 implements DocumentInterface{
	
	private String documentID;
	private List<BrowseClassifier> classifiers;
	private String name;
	private String description;
	private String logoURL;
	private String launchURL;
	
	public UDDigitalResourcesResultVO_v5() {		
	}
	
	/**
	 * Each argument is stored as given. The classifiers list is kept by reference, not copied.
	 */
	public UDDigitalResourcesResultVO_v5(String documentID,
			List<BrowseClassifier> classifiers, String name,
			String description, String logoURL, String launchURL) {
		this.documentID = documentID;
		this.classifiers = classifiers;
		this.name = name;
		this.description = description;
		this.logoURL = logoURL;
		this.launchURL = launchURL;
	}

	 
	@Override
	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentID) {
		this.documentID = documentID;
	}

	@Override
	public List<BrowseClassifier> getClassifiers() {
		return classifiers;
	}

	public void setClassifiers(List<BrowseClassifier> classifiers) {
		this.classifiers = classifiers;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getLogoURL() {
		return logoURL;
	}

	public void setLogoURL(String logoURL) {
		this.logoURL = logoURL;
	}

	@Override
	public String getLaunchURL() {
		return launchURL;
	}

	public void setLaunchURL(String launchURL) {
		this.launchURL = launchURL;
	}

	/**
	 * @return returns null
	 */
	@Override
	public String getAppPrimaryKey() {
		// There is no app key for a digital resource, so this always returns null.
		return null;
	}

	/**
	 * @return returns 0
	 */
	@Override
	public float getAdapterRelevance() {
		// Relevance is fixed at 0, matching browse results.
		return 0;
	}

	/**
	 * Availability, acquisition date and alternate IDs have no backing fields. Each of these
	 * returns null, and interface callers must allow for that.
	 */
	@Override
	public AvailabilityStatus getAvailabilityStatus() {		
		return null;
	}

	@Override
	public Date getAcquisitionDate() {
		return null;
	}

	@Override
	public List<String> getAlternateIds() {
		return null;
	}

}
