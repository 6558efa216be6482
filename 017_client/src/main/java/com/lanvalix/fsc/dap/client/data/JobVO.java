package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.enums.JobStatusType;
import com.lanvalix.fsc.dap.client.enums.JobType;
import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A background job (a report or an import) and its state.
 */
@StripInvalidXml
@XmlRootElement(name = "Job")
public class JobVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private JobType jobType;
	private JobStatusType status;
	private String name;
	private Long siteUserID;
	private String outputFileName;
	private String message;

	@XmlElement(name = "jobType")
	public JobType getJobType()
	{
		return jobType;
	}

	public void setJobType(JobType jobType)
	{
		this.jobType = jobType;
	}

	@XmlElement(name = "status")
	public JobStatusType getStatus()
	{
		return status;
	}

	public void setStatus(JobStatusType status)
	{
		this.status = status;
	}

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "siteUserID")
	public Long getSiteUserID()
	{
		return siteUserID;
	}

	public void setSiteUserID(Long siteUserID)
	{
		this.siteUserID = siteUserID;
	}

	@XmlElement(name = "outputFileName")
	public String getOutputFileName()
	{
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName)
	{
		this.outputFileName = outputFileName;
	}

	@XmlElement(name = "message")
	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
