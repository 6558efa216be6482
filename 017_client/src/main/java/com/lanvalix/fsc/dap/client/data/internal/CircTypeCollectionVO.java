/*
 * Collects circ types for JAXB under the root CircTypeCollectionVO, each written as a circTypes
 * element with no wrapper.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircTypeCollectionVO")
public class CircTypeCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<CircTypeVO> circTypes = new ArrayList<CircTypeVO>();
	
	@XmlElement(name = "circTypes")
	public List<CircTypeVO> getCircTypes() {
		return circTypes;
	}

	public void setCircTypes(List<CircTypeVO> circTypes) {
		this.circTypes = circTypes;
	}
	
	/**
	 * Adds to the list currently held, which after setCircTypes is the caller's own list.
	 */
	public void addCircType(CircTypeVO vo) {
		circTypes.add(vo);
	}
	
}
