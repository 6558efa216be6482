package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The holds of a user.
 */
@StripInvalidXml
@XmlRootElement(name = "HoldsCollection")
public class HoldsCollectionVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<HoldsResponseVO> holds = new ArrayList<HoldsResponseVO>();

	@XmlElement(name = "hold")
	public List<HoldsResponseVO> getHolds()
	{
		return holds;
	}

	public void setHolds(List<HoldsResponseVO> holds)
	{
		this.holds = holds;
	}
}
