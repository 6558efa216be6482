/*
 * Request body for pushing titles, under the pushTitlesRequest root. It carries a list of book and
 * shelf rental id pairs together with a list of subscriber ids.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pushTitlesRequest")
@XmlAccessorType(XmlAccessType.NONE)
public class PushTitlesRequestVO implements Serializable {

	/**
	 * Unlike subscriberIds, this list starts as null, so code that reads it must handle a missing
	 * list.
	 */
	@XmlElement(name = "pushTitlesCompoundIds")
	private List<PushTitleCompoundIdVO> pushTitleCompoundIds;

	/**
	 * This list starts empty, so callers can add to what the getter returns; the setter replaces
	 * the list reference.
	 */
	@XmlElement(name = "subscriberIds")
	List<Long> subscriberIds = new ArrayList<Long>();

	public List<PushTitleCompoundIdVO> getPushTitleCompoundIds() {
		return pushTitleCompoundIds;
	}

	public void setPushTitleCompoundIds(final List<PushTitleCompoundIdVO> pushTitleCompoundIds) {
		this.pushTitleCompoundIds = pushTitleCompoundIds;
	}

	public List<Long> getSubscriberIds() {
		return subscriberIds;
	}

	public void setSubscriberIds(List<Long> subscriberIds) {
		this.subscriberIds = subscriberIds;
	}
}
