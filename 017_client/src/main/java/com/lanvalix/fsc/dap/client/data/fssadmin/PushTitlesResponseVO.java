/*
 * Response wrapper under the pushTitlesResponse root, holding one row per pushed title as repeated
 * pushTitlesResponseRow elements.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pushTitlesResponse")
@XmlAccessorType(XmlAccessType.NONE)
public class PushTitlesResponseVO implements Serializable {

	/**
	 * This list starts empty, so a response with no rows yields an empty list rather than null,
	 * and rows can be added through the getter.
	 */
	@XmlElement(name = "pushTitlesResponseRow")
	List<PushTitlesResponseRowVO> pushTitlesResponses = new ArrayList<PushTitlesResponseRowVO>();

	public List<PushTitlesResponseRowVO> getPushTitlesResponses() {
		return pushTitlesResponses;
	}

	public void setPushTitlesResponses(List<PushTitlesResponseRowVO> pushTitlesResponses) {
		this.pushTitlesResponses = pushTitlesResponses;
	}

}
