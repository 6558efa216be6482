/*
 * Request to delete a circ type for a customer number and division, marshalled by JAXB as a
 * DeleteCircType element. It names the circ type to remove by circTypeId and carries two further
 * ids, newCircTypeId and newDefaultCircTypeId, as separate elements.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "DeleteCircType")
public class DeleteCircTypeVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private Integer divisionID;
	/**
	 * The three ids are boxed Longs, so any left unset stays null and its element is omitted from
	 * the XML instead of being written as 0.
	 */
	private Long circTypeId;
	private Long newCircTypeId;
	private Long newDefaultCircTypeId;

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement(name = "circTypeId")
	public Long getCircTypeId() {
		return circTypeId;
	}

	public void setCircTypeId(Long circTypeId) {
		this.circTypeId = circTypeId;
	}

	@XmlElement(name = "newCircTypeId")
	public Long getNewCircTypeId() {
		return newCircTypeId;
	}

	public void setNewCircTypeId(Long newCircTypeId) {
		this.newCircTypeId = newCircTypeId;
	}

	@XmlElement(name = "newDefaultCircTypeId")
	public Long getNewDefaultCircTypeId() {
		return newDefaultCircTypeId;
	}

	public void setNewDefaultCircTypeId(Long newDefaultCircTypeId) {
		this.newDefaultCircTypeId = newDefaultCircTypeId;
	}
}
