package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One audited change: who did what.
 */
@StripInvalidXml
@XmlRootElement(name = "Audit")
public class AuditVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String userName;
	private String action;
	private String details;

	@XmlElement(name = "userName")
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	@XmlElement(name = "action")
	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	@XmlElement(name = "details")
	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}
}
