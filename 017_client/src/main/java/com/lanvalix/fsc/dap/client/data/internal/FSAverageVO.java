package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The average rating of a title and how many ratings it has.
 */
@StripInvalidXml
@XmlRootElement(name = "FSAverage")
public class FSAverageVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Double average;
	private Integer count;

	@XmlElement(name = "average")
	public Double getAverage()
	{
		return average;
	}

	public void setAverage(Double average)
	{
		this.average = average;
	}

	@XmlElement(name = "count")
	public Integer getCount()
	{
		return count;
	}

	public void setCount(Integer count)
	{
		this.count = count;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof FSAverageVO))
			return false;
		FSAverageVO other = (FSAverageVO) obj;
		return Objects.equals(average, other.average) && Objects.equals(count, other.count);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(average, count);
	}
}
