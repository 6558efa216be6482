package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.data.UserRequestVO;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Users to import into a site.
 */
@StripInvalidXml
@XmlRootElement(name = "userImportRecordsRequest")
public class UserImportRecordsRequestVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String customerNumber;
	private Integer divisionID;
	private List<UserRequestVO> records = new ArrayList<UserRequestVO>();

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

	@XmlElementWrapper(name = "userImportRecords")
	@XmlElement(name = "userImportRecord")
	public List<UserRequestVO> getRecords()
	{
		return records;
	}

	public void setRecords(List<UserRequestVO> records)
	{
		this.records = records;
	}
}
