package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The average rating of a title, by its KTS id.
 */
@StripInvalidXml
@XmlRootElement(name = "KtsIDAverage")
public class KtsIDAverageVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long ktsID;
	private Double average;

	@XmlElement(name = "ktsID")
	public Long getKtsID()
	{
		return ktsID;
	}

	public void setKtsID(Long ktsID)
	{
		this.ktsID = ktsID;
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
		if (!(obj instanceof KtsIDAverageVO))
			return false;
		KtsIDAverageVO other = (KtsIDAverageVO) obj;
		return Objects.equals(ktsID, other.ktsID);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(ktsID);
	}
}
