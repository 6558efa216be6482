/*
 * Collects circ policies for JAXB under the root CircPolicyCollectionVO, each written as a
 * circPolicies element with no wrapper.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircPolicyCollectionVO")
public class CircPolicyCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<CircPolicyVO> circPolicies = new ArrayList<CircPolicyVO>();
	
	@XmlElement(name = "circPolicies")
	public List<CircPolicyVO> getCircPolicies() {
		return circPolicies;
	}

	public void setCircPolicies(List<CircPolicyVO> circPolicies) {
		this.circPolicies = circPolicies;
	}
	/**
	 * Appends to whatever list setCircPolicies last installed, so it also changes that caller's
	 * list; after setCircPolicies(null) it throws NullPointerException.
	 */
	public void addCircPolicy(CircPolicyVO vo) {
		circPolicies.add(vo);
	}
}
