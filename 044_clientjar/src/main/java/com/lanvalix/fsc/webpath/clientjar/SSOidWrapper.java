/*
 * Holds a list of oids that JAXB writes as repeated SSOID elements; addOid creates the list on
 * first use, so it stays null until something is added or set.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class SSOidWrapper implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Long> oidList;

	@XmlElement(name="SSOID")
	public List<Long> getOidList() {
		return oidList;
	}

	public void setOidList(List<Long> oidList) {
		this.oidList = oidList;
	}

	public void addOid(Long oid) {
		if(oidList == null) {
			oidList = new ArrayList<Long>();
		}
		oidList.add(oid);
	}
}
