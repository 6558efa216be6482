/*
 * Holds a set of IdVO entries under the JAXB root element IdCollection. The set is filled either
 * all at once through the setter or one entry at a time through addIdVO.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="IdCollection")
public class IdCollection implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Set<IdVO> idVOs = new HashSet<IdVO>();
	
	@XmlElement(name="idVOs")
	public Set<IdVO> getIdVOs()
	{
		return idVOs;
	}

	public void setIdVOs(HashSet<IdVO> idVOs)
	{
		this.idVOs = idVOs;
	}
	
	/**
	 * Adds to whichever set is current, so an IdVO equal to one already present is dropped. If the
	 * setter last stored null, this throws a NullPointerException.
	 */
	public void addIdVO(IdVO idVO)
	{
		this.idVOs.add(idVO);
	}
	
}
