/*
 * Request listing Long ids, each written as a repeated ids element under FindSiteUsersRequest.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "FindSiteUsersRequest")
public class FindSiteUsersRequestVO extends BaseVO
{
	private static final long serialVersionUID = 1L;
	
	private List<Long> ids;
	
	/**
	 * The empty list from the constructor lets callers add ids directly through getIDs.
	 */
	public FindSiteUsersRequestVO()
	{
		ids = new ArrayList<Long>();
	}
	
	@XmlElement(name = "ids")
	public List<Long> getIDs()
	{
		return ids;
	}
	public void setIDs(List<Long> ids)
	{
		this.ids = ids;
	}
}
