package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A library shelf found by a search.
 */
@StripInvalidXml
@XmlRootElement(name = "LibraryShelfResponse")
public class LibraryShelfResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long libraryShelfId;
	private String name;
	private String customerNumber;
	private Integer divisionID;

	@XmlElement(name = "libraryShelfId")
	public Long getLibraryShelfId()
	{
		return libraryShelfId;
	}

	public void setLibraryShelfId(Long libraryShelfId)
	{
		this.libraryShelfId = libraryShelfId;
	}

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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
}
