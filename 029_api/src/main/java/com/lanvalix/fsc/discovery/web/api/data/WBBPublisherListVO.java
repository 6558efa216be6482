package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A POJO that should get converted to JSON via the JAXB @XmlRootElement
 * annotation. This will contain references to WBB item publishers that do not
 * have licenses for a user.
 * 
 * 
 * <Publisher> <Id>12345</Id> <Name>Publisher 1</Name> </Publisher>
 *
 */
@XmlRootElement(name = "WBBPublisherList")
public class WBBPublisherListVO implements Serializable {
	/**
	 * Starts empty. addItem appends to whatever list setList last stored, so a list passed in by a
	 * caller is changed in place.
	 */
	private List<DigitalResourceLinkVO> list = new ArrayList<DigitalResourceLinkVO>();

	public List<DigitalResourceLinkVO> getList() {
		return list;
	}

	public void setList(List<DigitalResourceLinkVO> list) {
		this.list = list;
	}

	/**
	 * Allow this to be used to hold an array of data.
	 * 
	 * @param item
	 *            representing a publisher.
	 */
	public void addItem(DigitalResourceLinkVO item) {
		// setList may have stored null, so the list is recreated here before adding.
		if (null == list) {
			list = new ArrayList<DigitalResourceLinkVO>();
		}

		list.add(item);
	}
}
