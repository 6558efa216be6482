/*
 * Wraps a list of roster entries under the XML root "rosterEntries". JAXB writes each list item as
 * a repeated element named after the annotated property.
 */
package com.lanvalix.fsc.dap.client.service.destiny.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rosterEntries")
public class DestinyRosterVO implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty list, so getEntries returns null only if setEntries was given null. The
	 * getter returns this list itself, so a caller that adds to it changes this object.
	 */
	private List<DestinyRosterEntryVO> entries = new ArrayList<DestinyRosterEntryVO>();

	@XmlElement
	public List<DestinyRosterEntryVO> getEntries() {
		return entries;
	}

	public void setEntries(List<DestinyRosterEntryVO> entries) {
		this.entries = entries;
	}

}
