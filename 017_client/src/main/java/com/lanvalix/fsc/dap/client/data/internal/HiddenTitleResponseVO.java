/*
 * Describes one hidden title under the JAXB root element HiddenTitle. It identifies the title by
 * its own id, its site, a numeric book id and a string resource id.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "HiddenTitle")
public class HiddenTitleResponseVO implements Serializable
{

	private static final long serialVersionUID = 1L;
	private Long hiddenTitleID;
	private Long lanvalixShelfSiteId;
	private Long bookID;
	private String resourceID;

	/**
	 * The XML element is named id, not hiddenTitleID. Renaming the Java property therefore leaves
	 * the wire format unchanged, but changing this name string would break it.
	 */
	@XmlElement(name = "id")
	public Long getHiddenTitleID()
	{
		return hiddenTitleID;
	}

	public void setHiddenTitleID(Long hiddenTitleID)
	{
		this.hiddenTitleID = hiddenTitleID;
	}

	@XmlElement(name = "lanvalixShelfSiteId")
	public Long getLanvalixShelfSiteId()
	{
		return lanvalixShelfSiteId;
	}

	public void setLanvalixShelfSiteId(Long lanvalixShelfSiteId)
	{
		this.lanvalixShelfSiteId = lanvalixShelfSiteId;
	}

	@XmlElement(name = "bookID")
	public Long getBookID()
	{
		return bookID;
	}

	public void setBookID(Long bookID)
	{
		this.bookID = bookID;
	}

	@XmlElement(name = "resourceID")
	public String getResourceID()
	{
		return resourceID;
	}

	public void setResourceID(String resourceID)
	{
		this.resourceID = resourceID;
	}
}
