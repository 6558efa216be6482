/*
 * Request body naming a customer number, a division id and a list of flrIds strings, marshalled by
 * JAXB as circTypesForFlrIdsRequestVO with one flrIds element per list entry.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * VO to pass for the circTypesForFlrIds request
 *
 */
@StripInvalidXml
@XmlRootElement(name = "circTypesForFlrIdsRequestVO")
public class CircTypesForFlrIdsRequestVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerNumber = null;

	private Integer divisionId = null;

	private List<String> flrIds = new ArrayList<String>();

	public CircTypesForFlrIdsRequestVO() {
	}

	/**
	 * Calls this() first and then the setters, so the flrIds argument replaces the initial empty
	 * list by reference and later changes to it show up here; for example, passing a two-string
	 * list yields two flrIds elements, and passing null leaves the list null.
	 */
	public CircTypesForFlrIdsRequestVO(String customerNumber, Integer divisionId, List<String> flrIds) {
		this();
		this.setCustomerNumber(customerNumber);
		this.setDivisionId(divisionId);
		this.setFlrIds(flrIds);
	}

	/**
	 * @return the flrIds
	 */
	@XmlElement(name = "flrIds")
	public List<String> getFlrIds() {
		return flrIds;
	}

	/**
	 * @param flrIds the flrIds to set
	 */
	public void setFlrIds(List<String> flrIds) {
		this.flrIds = flrIds;
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "divisionId")
	public Integer getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}

}
