package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The GUID of a user.
 */
@StripInvalidXml
@XmlRootElement(name = "GuidResponse")
public class GuidResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String guid;

	@XmlElement(name = "guid")
	public String getGuid()
	{
		return guid;
	}

	public void setGuid(String guid)
	{
		this.guid = guid;
	}
}
