/*
 * Groups hidden-title entries under the JAXB root element HiddenTitles, together with a site id
 * that applies to the list as a whole.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "HiddenTitles")
public class HiddenTitleListVO implements Serializable
{

	private static final long serialVersionUID = 1L;
	private Long lanvalixShelfSiteId;

	/**
	 * Starts as an empty ArrayList, so entries keep their insertion order when marshalled. Nothing
	 * here checks that each entry's own lanvalixShelfSiteId matches the list's.
	 */
	private List<HiddenTitleResponseVO> hiddenTitles = new ArrayList<HiddenTitleResponseVO>();

	@XmlElement(name = "lanvalixShelfSiteId")
	public Long getLanvalixShelfSiteId()
	{
		return lanvalixShelfSiteId;
	}

	public void setLanvalixShelfSiteId(Long lanvalixShelfSiteId)
	{
		this.lanvalixShelfSiteId = lanvalixShelfSiteId;
	}

	@XmlElement(name = "hiddenTitles")
	public List<HiddenTitleResponseVO> getHiddenTitles()
	{
		return hiddenTitles;
	}

	public void setHiddenTitles(List<HiddenTitleResponseVO> hiddenTitles)
	{
		this.hiddenTitles = hiddenTitles;
	}
}
