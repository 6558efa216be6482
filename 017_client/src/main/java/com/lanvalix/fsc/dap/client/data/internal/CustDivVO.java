package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A customer number with a division; entries are the same when both are.
 */
@StripInvalidXml
@XmlRootElement(name = "CustDiv")
public class CustDivVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private Integer divisionID;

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

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof CustDivVO))
			return false;
		CustDivVO other = (CustDivVO) obj;
		return Objects.equals(customerNumber, other.customerNumber) && Objects.equals(divisionID, other.divisionID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(customerNumber, divisionID);
	}
}
