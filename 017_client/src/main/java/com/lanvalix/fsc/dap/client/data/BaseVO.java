package com.lanvalix.fsc.dap.client.data;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;

/**
 * Fields every DAP data object has: its id and when it was created and last updated.
 */
public class BaseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Long id;
	protected Date dateCreated;
	protected Date dateUpdated;

	@XmlElement(name = "id")
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	@XmlElement(name = "dateCreated")
	public Date getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated)
	{
		this.dateCreated = dateCreated;
	}

	@XmlElement(name = "dateUpdated")
	public Date getDateUpdated()
	{
		return dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated)
	{
		this.dateUpdated = dateUpdated;
	}
}
