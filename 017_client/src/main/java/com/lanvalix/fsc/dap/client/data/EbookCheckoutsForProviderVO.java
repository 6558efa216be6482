/*
 * Response holding Integer counts keyed by String in a HashMap, bound to XML under the SiteCounts
 * element.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "EbookCheckoutsForProviderVO")
public class EbookCheckoutsForProviderVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private HashMap<String, Integer> siteCounts;

	/**
	 * Starting with an empty map lets callers put counts without a null check. The setter can
	 * still replace the map, even with null.
	 */
	public EbookCheckoutsForProviderVO()
	{
		siteCounts = new HashMap<String, Integer>();
	}
	
	@XmlElement(name = "SiteCounts")
	public HashMap<String, Integer> getSiteCounts()
	{
		return siteCounts;
	}
	public void setSiteCounts(HashMap<String, Integer> siteCounts)
	{
		this.siteCounts = siteCounts;
	}
}
