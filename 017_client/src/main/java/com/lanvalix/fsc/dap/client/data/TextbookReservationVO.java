package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A reservation of textbook copies for a user.
 */
@StripInvalidXml
@XmlRootElement(name = "TextbookReservation")
public class TextbookReservationVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String reservationGuid;
	private Long ktsId;
	private String userGuid;
	private Integer copies;
	private Date startDate;
	private Date endDate;

	@XmlElement(name = "reservationGuid")
	public String getReservationGuid()
	{
		return reservationGuid;
	}

	public void setReservationGuid(String reservationGuid)
	{
		this.reservationGuid = reservationGuid;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
	}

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
}
