/*
 * Carries an ordered list of KtsIdVO entries under the JAXB root element KtsIdsToIncludeVO. The
 * list starts empty, and addKtsId appends to whichever list the setter last installed, throwing a
 * NullPointerException if that was null.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="KtsIdsToIncludeVO")
public class KtsIdsToIncludeVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<KtsIdVO> ktsIds = new ArrayList<KtsIdVO>();

	@XmlElement(name="ktsIds")
	public List<KtsIdVO> getKtsIds()
	{
		return ktsIds;
	}
	public void setKtsIds(List<KtsIdVO> ktsIds)
	{
		this.ktsIds = ktsIds;
	}
	public void addKtsId(KtsIdVO ktsId)
	{
		this.ktsIds.add(ktsId);
	}
}
