/*
 * Names a provider site, a subscriber site and the set of ids to push between them, bound by JAXB
 * under a pushTitlesVO root.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "pushTitlesVO")
public class PushedTitlesVO implements Serializable{
	private static final long serialVersionUID = 1L;

	private Long providerSiteId;
	private Long subscriberSiteID;
	/**
	 * A HashSet, so adding the same id twice through addKtsId keeps one entry, and iteration does
	 * not follow insertion order.
	 */
	private HashSet<Long> ktsIdsToPush = new HashSet<>();
	
	/**
	 * JAXB needs a no-argument constructor to create instances while reading XML.
	 */
	public PushedTitlesVO(){}
	
	public PushedTitlesVO(Long providerSiteID, Long subscriberSiteID){
		this.providerSiteId = providerSiteID;
		this.subscriberSiteID = subscriberSiteID;
	}

	@XmlElement(name = "providerSiteId")
	public Long getProviderSiteId() {
		return providerSiteId;
	}

	public void setProviderSiteId(Long providerSiteId) {
		this.providerSiteId = providerSiteId;
	}

	@XmlElement(name = "subscriberSiteID")
	public Long getSubscriberSiteID() {
		return subscriberSiteID;
	}

	public void setSubscriberSiteID(Long subscriberSiteID) {
		this.subscriberSiteID = subscriberSiteID;
	}

	@XmlElement(name = "ktsIdsToPush")
	public HashSet<Long> getKtsIdsToPush() {
		return ktsIdsToPush;
	}

	public void setKtsIdsToPush(HashSet<Long> ktsIdsToPush) {
		this.ktsIdsToPush = ktsIdsToPush;
	}
	
	public void addKtsId(Long ktsId){
		this.getKtsIdsToPush().add(ktsId);
	}
}
