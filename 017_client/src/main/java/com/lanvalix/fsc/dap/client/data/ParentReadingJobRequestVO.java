package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Asks for a job that reports the reading of students to their parents.
 */
@StripInvalidXml
@XmlRootElement(name = "ParentReadingJobRequest")
public class ParentReadingJobRequestVO extends BaseJobRequestVO
{
	private static final long serialVersionUID = 1L;

	private String fromDate;
	private String toDate;

	@XmlElement(name = "fromDate")
	public String getFromDate()
	{
		return fromDate;
	}

	public void setFromDate(String fromDate)
	{
		this.fromDate = fromDate;
	}

	@XmlElement(name = "toDate")
	public String getToDate()
	{
		return toDate;
	}

	public void setToDate(String toDate)
	{
		this.toDate = toDate;
	}
}
