package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A textbook and how many of its copies are available.
 */
@StripInvalidXml
@XmlRootElement(name = "TextbookResponse")
public class TextbookResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long ktsId;
	private String title;
	private Integer totalCopies;
	private Integer availableCopies;

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "title")
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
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

	@XmlElement(name = "availableCopies")
	public Integer getAvailableCopies()
	{
		return availableCopies;
	}

	public void setAvailableCopies(Integer availableCopies)
	{
		this.availableCopies = availableCopies;
	}
}
