package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A notification shown to a user.
 */
@StripInvalidXml
@XmlRootElement(name = "UserNotification")
public class UserNotificationVO extends BaseVO
{
	private static final long serialVersionUID = 1L;

	private String userGuid;
	private String message;
	private boolean read;

	@XmlElement(name = "userGuid")
	public String getUserGuid()
	{
		return userGuid;
	}

	public void setUserGuid(String userGuid)
	{
		this.userGuid = userGuid;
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

	@XmlElement(name = "read")
	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
}
