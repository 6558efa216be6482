/*
 * Request body naming a customer number, a division id and a list of Long ktsIds, marshalled by
 * JAXB as circTypesForKtsIdsRequestVO with one ktsIds element per list entry.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * VO to pass for the circTypesForKtsIds request
 *
 */
@StripInvalidXml
@XmlRootElement(name = "circTypesForKtsIdsRequestVO")
public class CircTypesForKtsIdsRequestVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String customerNumber = null;

	private Integer divisionId = null;

	private List<Long> ktsIds = new ArrayList<Long>();

	public CircTypesForKtsIdsRequestVO() {
	}

	/**
	 * Runs this() and then the setters, so ktsIds is the caller's own list, not a copy; a list of
	 * three ids marshals as three ktsIds elements, and null leaves the field null so a later
	 * getKtsIds().add throws NullPointerException.
	 */
	public CircTypesForKtsIdsRequestVO(String customerNumber, Integer divisionId, List<Long> ktsIds) {
		this();
		this.setCustomerNumber(customerNumber);
		this.setDivisionId(divisionId);
		this.setKtsIds(ktsIds);
	}

	/**
	 * @return the ktsIds
	 */
	@XmlElement(name = "ktsIds")
	public List<Long> getKtsIds() {
		return ktsIds;
	}

	/**
	 * @param ktsIds the ktsIds to set
	 */
	public void setKtsIds(List<Long> ktsIds) {
		this.ktsIds = ktsIds;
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
