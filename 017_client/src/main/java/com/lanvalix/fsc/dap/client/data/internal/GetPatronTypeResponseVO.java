/*
 * Wraps the single patron type returned by a lookup in the JAXB root element
 * GetPatronTypeResponse. The fixed serialVersionUID keeps serialized copies readable after a
 * recompile.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="GetPatronTypeResponse")
public class GetPatronTypeResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private PatronTypeVO patronType;

	/**
	 * The PatronType for the Id passed in.
	 */
	@XmlElement(name="patronType")
	public PatronTypeVO getPatronType() {
		return patronType;
	}
	public void setPatronType(PatronTypeVO patronType) {
		this.patronType = patronType;
	}
}
