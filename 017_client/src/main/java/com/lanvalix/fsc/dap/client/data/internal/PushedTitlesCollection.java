/*
 * Groups push requests under a PushedTitlesCollection root; each request pairs a provider site
 * with a subscriber site and the ids to push.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PushedTitlesCollection")
public class PushedTitlesCollection implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<PushedTitlesVO> pushedTitlesVOs = new ArrayList<PushedTitlesVO>();

	/**
	 * The element name pushTitlesVO matches the root name PushedTitlesVO declares. JAXB takes the
	 * property name from this getter, not from the field.
	 */
	@XmlElement(name = "pushTitlesVO")
	public List<PushedTitlesVO> getPushTitlesVOs() {
		return pushedTitlesVOs;
	}

	public void setPushTitlesVOs(List<PushedTitlesVO> pushTitlesVOs) {
		this.pushedTitlesVOs = pushTitlesVOs;
	}
	
	public void addPushTitleVO(PushedTitlesVO pushTitlesVO){
		this.getPushTitlesVOs().add(pushTitlesVO);
	}
}
