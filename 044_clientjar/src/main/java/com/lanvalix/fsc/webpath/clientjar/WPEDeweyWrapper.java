/*
 * Holds Dewey strings that JAXB writes as repeated DEWEY elements; addDewey creates the list on
 * first use, so it stays null until an entry is added or set.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class WPEDeweyWrapper implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<String> deweyList;
	@XmlElement(name="DEWEY")
	public List<String> getDeweyList() {
		return deweyList;
	}

	public void setDeweyList(List<String> deweyList) {
		this.deweyList = deweyList;
	}
	
	public void addDewey(String dewey) {
		if(deweyList == null) {
			deweyList = new ArrayList<String>();
		}
		deweyList.add(dewey);
	}
	

}
