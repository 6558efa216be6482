/*
 * Describes one browse result as a DocumentInterface. It carries real values only for the document
 * ID, app primary key, acquisition date, alternate IDs and classifiers. The other interface
 * methods return 0 or null regardless of state. The two add methods grow the lists in place and
 * create them if needed.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.BrowseClassifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UDBrowseResultVO_v5 implements DocumentInterface {

	private String documentID;
	private String appPrimaryKey;
	private Date acquisitionDate;
	private List<String> alternateIds;
	private List<BrowseClassifier> classifiers;

	public UDBrowseResultVO_v5() {
	}

	/**
	 * The argument order (alternate IDs, classifiers, date) differs from the order of the
	 * assignments below. Callers must follow the signature.
	 */
	public UDBrowseResultVO_v5(String documentId, String appPrimaryKey, List<String> alternateIds,
			List<BrowseClassifier> classifiers, Date acquisitionDate) {
		this.documentID = documentId;
		this.appPrimaryKey = appPrimaryKey;
		this.acquisitionDate = acquisitionDate;
		this.alternateIds = alternateIds;
		this.classifiers = classifiers;
	}

	@Override
	public String getDocumentID() {
		return documentID;
	}

	public void setDocumentID(String documentId) {
		this.documentID = documentId;
	}

	@Override
	public String getAppPrimaryKey() {
		return appPrimaryKey;
	}

	public void setAppPrimaryKey(String appPrimaryKey) {
		this.appPrimaryKey = appPrimaryKey;
	}

	@Override
	public Date getAcquisitionDate() {
		return acquisitionDate;
	}

	public void setAcquisitionDate(Date acquisitionDate) {
		this.acquisitionDate = acquisitionDate;
	}

	@Override
	public List<String> getAlternateIds() {
		return alternateIds;
	}

	public void setAlternateIds(List<String> alternateIds) {
		this.alternateIds = alternateIds;
	}

	@Override
	public List<BrowseClassifier> getClassifiers() {
		return classifiers;
	}

	public void setClassifiers(List<BrowseClassifier> classifiers) {
		this.classifiers = classifiers;
	}

	public void addAlternateId(String alternateId) {
		// The list is created on first use, so adding works whether the field was never set or was
		// set to null.
		if (this.alternateIds == null)
			this.alternateIds = new ArrayList<String>();
		this.alternateIds.add(alternateId);
	}

	/**
	 * Same lazy creation as addAlternateId. The method name is spelled addClassifer, and callers
	 * must use that spelling.
	 */
	public void addClassifer(BrowseClassifier classifier) {
		if (this.classifiers == null)
			this.classifiers = new ArrayList<BrowseClassifier>();
		this.classifiers.add(classifier);
	}

	/**
	 * @return returns 0
	 */
	@Override
	public float getAdapterRelevance() {
		// There is no relevance field, so every browse result reports 0 whatever was set.
		return 0;
	}

	/**
	 * @return returns null
	 */
	@Override
	public AvailabilityStatus getAvailabilityStatus() {
		// Availability is not tracked here. Callers of the interface must handle null.
		return null;
	}

	/**
	 * @return returns null
	 */
	@Override
	public String getName() {
		// The name, description and both URLs have no backing fields. Each of these getters
		// returns null.
		return null;
	}

	/**
	 * @return returns null
	 */
	@Override
	public String getDescription() {
		return null;
	}

	/**
	 * @return returns null
	 */
	@Override
	public String getLogoURL() {
		return null;
	}

	/**
	 * @return returns null
	 */
	@Override
	public String getLaunchURL() {
		return null;
	}

}
