/*
 * Holds the request fields for deleting a patron type, bound by JAXB under the root element
 * DeletePatronType and serializable for transport. Every property is a reference type, so an unset
 * value is null rather than zero or false.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="DeletePatronType")
public class DeletePatronTypeVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private Integer divisionId;
	private Long patronTypeId;
	/**
	 * JAXB leaves a null property out of the marshalled XML by default instead of writing an empty
	 * element, so callers set only the ids that apply.
	 */
	private Long newPatronTypeId;
	private Long newDefaultPatronTypeId;

	@XmlElement(name="customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}
	@XmlElement(name="divisionId")
	public Integer getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(Integer divisionId) {
		this.divisionId = divisionId;
	}
	@XmlElement(name="patronTypeId")
	public Long getPatronTypeId() {
		return patronTypeId;
	}
	public void setPatronTypeId(Long patronTypeId) {
		this.patronTypeId = patronTypeId;
	}
	@XmlElement(name="newPatronTypeId")
	public Long getNewPatronTypeId() {
		return newPatronTypeId;
	}
	public void setNewPatronTypeId(Long newPatronTypeId) {
		this.newPatronTypeId = newPatronTypeId;
	}

	@XmlElement(name="newDefaultPatronTypeId")
	public Long getNewDefaultPatronTypeId() {
		return newDefaultPatronTypeId;
	}
	public void setNewDefaultPatronTypeId(Long newDefaultPatronTypeId) {
		this.newDefaultPatronTypeId = newDefaultPatronTypeId;
	}
}
