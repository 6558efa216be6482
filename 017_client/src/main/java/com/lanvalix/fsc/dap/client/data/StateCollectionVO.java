/*
 * Wraps a list of StateVO objects as one JAXB root element named states, with each entry written
 * as a state element; the list can be filled by copying a collection, replaced whole, or edited
 * through the getter.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="states")
public class StateCollectionVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public StateCollectionVO() {}
	
	/**
	 * Copies the elements, not the collection itself; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public StateCollectionVO(Collection<StateVO> states) {
		this.states.addAll(states);
	}

	private List<StateVO> states = new ArrayList<StateVO>();

	@XmlElement(name="state")
	public List<StateVO> getStates() {
		return states;
	}

	public void setStates(List<StateVO> states) {
		this.states = states;
	}

}
