package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The outcome of placing or removing a hold on a title, or a hold a user has.
 */
@StripInvalidXml
@XmlRootElement(name = "HoldsResponse")
public class HoldsResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String statusMessage;
	private Long ktsId;
	private String userGuid;
	private Integer queuePosition;

	@XmlElement(name = "statusCode")
	public int getStatusCode()
	{
		return statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	@XmlElement(name = "statusMessage")
	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage)
	{
		this.statusMessage = statusMessage;
	}

	@XmlElement(name = "ktsId")
	public Long getKtsId()
	{
		return ktsId;
	}

	public void setKtsId(Long ktsId)
	{
		this.ktsId = ktsId;
	}

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
	}

	@XmlElement(name = "queuePosition")
	public Integer getQueuePosition()
	{
		return queuePosition;
	}

	public void setQueuePosition(Integer queuePosition)
	{
		this.queuePosition = queuePosition;
	}
}
