/*
 * Returns the result of saving one network configuration: the configuration plus flags for a
 * missing IP address and a missing subnet mask.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "saveNetworkConfig")
public class SaveNetworkConfigVO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private NetworkConfigVO networkConfig;
	/**
	 * Primitive flags read false until set.
	 */
	private boolean missingSubnetMask;
	private boolean missingIp;

	/**
	 * With no name given, JAXB takes element names from the bean properties: networkConfig,
	 * missingSubnetMask and missingIp.
	 */
	@XmlElement
	public NetworkConfigVO getNetworkConfig() {
		return networkConfig;
	}

	public void setNetworkConfig(NetworkConfigVO networkConfig) {
		this.networkConfig = networkConfig;
	}

	@XmlElement
	public boolean isMissingSubnetMask() {
		return missingSubnetMask;
	}

	public void setMissingSubnetMask(boolean missingSubnetMask) {
		this.missingSubnetMask = missingSubnetMask;
	}

	@XmlElement
	public boolean isMissingIp() {
		return missingIp;
	}

	public void setMissingIp(boolean missingIp) {
		this.missingIp = missingIp;
	}
}
