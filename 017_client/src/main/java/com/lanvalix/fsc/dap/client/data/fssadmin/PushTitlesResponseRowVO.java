package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of pushing one title to one shelf.
 */
@XmlRootElement(name = "pushTitlesResponse")
public class PushTitlesResponseRowVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long shelfRentalId;
	private Long libraryShelfId;
	private PushTitlesStatus status;

	@XmlElement(name = "shelfRentalId")
	public Long getShelfRentalId()
	{
		return shelfRentalId;
	}

	public void setShelfRentalId(Long shelfRentalId)
	{
		this.shelfRentalId = shelfRentalId;
	}

	@XmlElement(name = "libraryShelfId")
	public Long getLibraryShelfId()
	{
		return libraryShelfId;
	}

	public void setLibraryShelfId(Long libraryShelfId)
	{
		this.libraryShelfId = libraryShelfId;
	}

	@XmlElement(name = "status")
	public PushTitlesStatus getStatus()
	{
		return status;
	}

	public void setStatus(PushTitlesStatus status)
	{
		this.status = status;
	}
}
