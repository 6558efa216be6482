package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The average rating of a resource, by its id.
 */
@StripInvalidXml
@XmlRootElement(name = "ResourceIDAverage")
public class ResourceIDAverageVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long resourceID;
	private Double average;

	@XmlElement(name = "resourceID")
	public Long getResourceID()
	{
		return resourceID;
	}

	public void setResourceID(Long resourceID)
	{
		this.resourceID = resourceID;
	}

	@XmlElement(name = "average")
	public Double getAverage()
	{
		return average;
	}

	public void setAverage(Double average)
	{
		this.average = average;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ResourceIDAverageVO))
			return false;
		ResourceIDAverageVO other = (ResourceIDAverageVO) obj;
		return Objects.equals(resourceID, other.resourceID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(resourceID);
	}
}
