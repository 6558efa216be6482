package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A PHC publisher with what it hosts for a site.
 */
@StripInvalidXml
@XmlRootElement(name = "PHCPublisherEverything")
public class PHCPublisherEverythingVO extends PHCPublisherVO
{
	private String siteUrl;
	private List<Long> ktsIds = new ArrayList<Long>();

	@XmlElement(name = "siteUrl")
	public String getSiteUrl()
	{
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
	}

	@XmlElement(name = "ktsId")
	public List<Long> getKtsIds()
	{
		return ktsIds;
	}

	public void setKtsIds(List<Long> ktsIds)
	{
		this.ktsIds = ktsIds;
	}
}
