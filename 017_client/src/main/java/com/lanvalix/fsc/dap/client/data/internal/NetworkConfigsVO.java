/*
 * Holds a list of network configuration records that JAXB binds to and from a networkConfigs root
 * element.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "networkConfigs")
public class NetworkConfigsVO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<NetworkConfigVO> configs = new ArrayList<NetworkConfigVO>();

	/**
	 * With no name given, JAXB names each list entry after the property, so every record is
	 * written as a repeated configs element.
	 */
	@XmlElement
	public List<NetworkConfigVO> getConfigs() {
		return configs;
	}

	public void setConfigs(List<NetworkConfigVO> configs) {
		this.configs = configs;
	}
}
