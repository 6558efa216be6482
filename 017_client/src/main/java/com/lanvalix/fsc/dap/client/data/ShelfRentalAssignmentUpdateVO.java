package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Changes how many copies of an unlimited rental license are assigned.
 */
@StripInvalidXml
@XmlRootElement(name = "ShelfRentalAssignmentUpdate")
public class ShelfRentalAssignmentUpdateVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long shelfRentalID;
	private String customerNumber;
	private Integer divisionID;
	private Integer assignedCopies;

	@XmlElement(name = "shelfRentalID")
	public Long getShelfRentalID()
	{
		return shelfRentalID;
	}

	public void setShelfRentalID(Long shelfRentalID)
	{
		this.shelfRentalID = shelfRentalID;
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber)
	{
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID()
	{
		return divisionID;
	}

	public void setDivisionID(Integer divisionID)
	{
		this.divisionID = divisionID;
	}

	@XmlElement(name = "assignedCopies")
	public Integer getAssignedCopies()
	{
		return assignedCopies;
	}

	public void setAssignedCopies(Integer assignedCopies)
	{
		this.assignedCopies = assignedCopies;
	}
}
