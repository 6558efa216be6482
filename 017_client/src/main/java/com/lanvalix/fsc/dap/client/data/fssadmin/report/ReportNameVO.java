package com.lanvalix.fsc.dap.client.data.fssadmin.report;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A report offered to a site administrator.
 */
@XmlRootElement(name = "report")
public class ReportNameVO
{
	private String name;
	private String displayName;

	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlElement(name = "displayName")
	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
}
