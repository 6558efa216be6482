package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A rental (license) of a title on a shelf.
 */
@StripInvalidXml
@XmlRootElement(name = "ShelfRental")
public class ShelfRentalVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private Long ktsId;
	private Integer totalCopies;
	private Integer sharedCopies;
	private Date startDate;
	private Date endDate;
	private boolean unlimited;

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "totalCopies")
	public Integer getTotalCopies()
	{
		return totalCopies;
	}

	public void setTotalCopies(Integer totalCopies)
	{
		this.totalCopies = totalCopies;
	}

	@XmlElement(name = "sharedCopies")
	public Integer getSharedCopies()
	{
		return sharedCopies;
	}

	public void setSharedCopies(Integer sharedCopies)
	{
		this.sharedCopies = sharedCopies;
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

	@XmlElement(name = "unlimited")
	public boolean isUnlimited()
	{
		return unlimited;
	}

	public void setUnlimited(boolean unlimited)
	{
		this.unlimited = unlimited;
	}
}
