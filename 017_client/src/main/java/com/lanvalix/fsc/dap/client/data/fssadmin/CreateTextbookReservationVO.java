package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Reserves copies of a textbook for users.
 */
@StripInvalidXml
@XmlRootElement(name = "CreateTextbookReservation")
public class CreateTextbookReservationVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer copies;
	private Date startDate;
	private Date endDate;
	private List<String> userGuids = new ArrayList<String>();

	@XmlElement(name = "copies")
	public Integer getCopies()
	{
		return copies;
	}

	public void setCopies(Integer copies)
	{
		this.copies = copies;
	}

	@XmlElement(name = "startDate")
	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	@XmlElement(name = "endDate")
	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	@XmlElement(name = "userGuid")
	public List<String> getUserGuids()
	{
		return userGuids;
	}

	public void setUserGuids(List<String> userGuids)
	{
		this.userGuids = userGuids;
	}
}
