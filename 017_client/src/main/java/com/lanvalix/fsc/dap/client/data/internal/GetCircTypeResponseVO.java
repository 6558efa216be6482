/*
 * Returns one circulation type together with a use count, bound by JAXB under the root element
 * GetCircTypeResponse.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="GetCircTypeResponse")
public class GetCircTypeResponseVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CircTypeVO circType;
	/**
	 * This is a primitive, so a response without a useCount element leaves it at 0 rather than
	 * null.
	 */
	private int useCount;

	/**
	 * The CircType for the Id passed in.
	 */
	@XmlElement(name="circType")
	public CircTypeVO getCircType() {
		return circType;
	}
	public void setCircType(CircTypeVO circType) {
		this.circType = circType;
	}

	@XmlElement(name="useCount")
	public int getUseCount() {
		return useCount;
	}
	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}
}
