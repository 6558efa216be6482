/*
 * A mutable Jackson bean holds the same copy data as the local variant, except that it has no
 * location field. Jackson fills it through the no-arg constructor and the setters. Same-package
 * code can set all five fields at once through the package-private constructor.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties, such as a location value, are ignored instead of causing a
 * deserialization error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderOffsiteCopyDetailsVO {
	/**
	 * Spelled callnumber, so the JSON property name follows the getter as "callnumber", not
	 * "callNumber".
	 */
	private String callnumber;
	private String barcode;
	private ProviderCopyStatusSpecs statusCode;
	/**
	 * The List reference is stored and returned as it is, so a caller and this object share one
	 * list.
	 */
	private List<String> copyDescriptions;
	private String fullSiteName;

	public ProviderOffsiteCopyDetailsVO() {
	}
	
	/**
	 * Package-private; it assigns each argument as given, including nulls, and takes no location,
	 * unlike the local copy constructor.
	 */
	ProviderOffsiteCopyDetailsVO(
		String callNumber,
		String barcode,
		ProviderCopyStatusSpecs statusCode,
		List<String> copyDescriptions,
		String fullSiteName
	)
	{
		this.callnumber = callNumber;
		this.barcode = barcode;
		this.statusCode = statusCode;
		this.copyDescriptions = copyDescriptions;
		this.fullSiteName = fullSiteName;
	}
	
	public String getCallnumber() {
		return callnumber;
	}

	public void setCallnumber(String callnumber) {
		this.callnumber = callnumber;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public ProviderCopyStatusSpecs getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(ProviderCopyStatusSpecs statusCode) {
		this.statusCode = statusCode;
	}

	public List<String> getCopyDescriptions() {
		return copyDescriptions;
	}

	public void setCopyDescriptions(List<String> copyDescriptions) {
		this.copyDescriptions = copyDescriptions;
	}

	public String getFullSiteName() {
		return fullSiteName;
	}

	public void setFullSiteName(String fullSiteName) {
		this.fullSiteName = fullSiteName;
	}
}
