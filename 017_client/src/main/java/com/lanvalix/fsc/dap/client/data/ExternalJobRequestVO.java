/*
 * Describes one external job for XML exchange: its class name, identifier, display name, status,
 * start and end times and output data, on top of what BaseJobRequestVO carries. Every getter maps
 * to an element of the same name, and setters store values unchecked. The order of start and end
 * times and any status transitions are left to callers.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.enums.JobStatusType;

import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "ExternalJobRequestVO")
public class ExternalJobRequestVO extends BaseJobRequestVO
{
	private static final long serialVersionUID = 1L;
	
	private String jobClassName;
	private String jobIdentifier;
	private String jobDisplayName;
	private JobStatusType jobStatus;
	/**
	 * Start and end times are java.util.Date, which JAXB writes as xs:dateTime. The object is
	 * mutable, and the getter returns the stored instance.
	 */
	private Date jobStartTime;
	private Date jobEndTime;
	/**
	 * Output data travels as one String element, so its whole content sits in memory together with
	 * the rest of the object.
	 */
	private String outputFileData;

	@XmlElement(name = "jobDisplayName")
	public String getJobDisplayName()
	{
		return jobDisplayName;
	}
	public void setJobDisplayName(String jobDisplayName)
	{
		this.jobDisplayName = jobDisplayName;
	}
	
	@XmlElement(name = "jobStartTime")
	public Date getJobStartTime()
	{
		return jobStartTime;
	}
	public void setJobStartTime(Date jobStartTime)
	{
		this.jobStartTime = jobStartTime;
	}
	
	@XmlElement(name = "jobEndTime")
	public Date getJobEndTime()
	{
		return jobEndTime;
	}
	public void setJobEndTime(Date jobEndTime)
	{
		this.jobEndTime = jobEndTime;
	}

	@XmlElement(name = "jobStatus")
	public JobStatusType getJobStatus()
	{
		return jobStatus;
	}
	public void setJobStatus(JobStatusType jobStatus)
	{
		this.jobStatus = jobStatus;
	}

	@XmlElement(name = "outputFileData")
	public String getOutputFileData()
	{
		return outputFileData;
	}
	public void setOutputFileData(String outputFileData)
	{
		this.outputFileData = outputFileData;
	}
	@XmlElement(name = "jobClassName")
	public String getJobClassName()
	{
		return jobClassName;
	}
	public void setJobClassName(String jobClassName)
	{
		this.jobClassName = jobClassName;
	}
	@XmlElement(name = "jobIdentifier")
	public String getJobIdentifier()
	{
		return jobIdentifier;
	}
	public void setJobIdentifier(String jobIdentifier)
	{
		this.jobIdentifier = jobIdentifier;
	}
	
}
