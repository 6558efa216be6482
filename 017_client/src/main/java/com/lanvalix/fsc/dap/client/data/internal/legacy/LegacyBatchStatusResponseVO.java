package com.lanvalix.fsc.dap.client.data.internal.legacy;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The state of each reservation asked for.
 */
@StripInvalidXml
@XmlRootElement(name = "LegacyBatchStatusResponse")
public class LegacyBatchStatusResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<LegacyCircResponseVO> statuses = new ArrayList<LegacyCircResponseVO>();

	@XmlElement(name = "status")
	public List<LegacyCircResponseVO> getStatuses()
	{
		return statuses;
	}

	public void setStatuses(List<LegacyCircResponseVO> statuses)
	{
		this.statuses = statuses;
	}
}
