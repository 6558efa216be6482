/*
 * A mutable Jackson bean describes one copy, with call number, barcode, status code, descriptions,
 * location and full site name. Jackson builds it through the public no-arg constructor and the
 * setters. Code in the same package can instead fill every field at once through the
 * package-private constructor.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Properties in the incoming JSON with no matching setter are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderLocalCopyDetailsVO {
	/**
	 * The field and getter are spelled callnumber with a lowercase n, so the JSON property is
	 * "callnumber" even though the constructor parameter is callNumber.
	 */
	private String callnumber;
	private String barcode;
	/**
	 * Holds a ProviderCopyStatusSpecs enum, so Jackson must find a matching constant for the
	 * incoming status value.
	 */
	private ProviderCopyStatusSpecs statusCode;
	/**
	 * The getter and setter hand the same List reference back and forth, so changes a caller makes
	 * to the list show up in this object.
	 */
	private List<String> copyDescriptions;
	private String location;
	private String fullSiteName;
		
	public ProviderLocalCopyDetailsVO() {
	}

	/**
	 * Package-private, so only code in this package can use this all-fields constructor; it stores
	 * each argument as given, including nulls.
	 */
	ProviderLocalCopyDetailsVO(
		String callNumber,
		String barcode,
		ProviderCopyStatusSpecs statusCode,
		List<String> copyDescriptions,
		String location,
		String fullSiteName
	)
	{
		this.callnumber = callNumber;
		this.barcode = barcode;
		this.statusCode = statusCode;
		this.copyDescriptions = copyDescriptions;
		this.location = location;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFullSiteName() {
		return fullSiteName;
	}

	public void setFullSiteName(String fullSiteName) {
		this.fullSiteName = fullSiteName;
	}
	
}
