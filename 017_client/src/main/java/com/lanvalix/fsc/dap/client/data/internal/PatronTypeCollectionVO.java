/*
 * Wraps a list of patron types for JAXB under a PatronTypeCollectionVO root, with each entry
 * written as a patronTypes element.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="PatronTypeCollectionVO")
public class PatronTypeCollectionVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<PatronTypeVO> patronTypes = new ArrayList<PatronTypeVO>();

	@XmlElement(name = "patronTypes")
	public List<PatronTypeVO> getPatronTypes() {
		return patronTypes;
	}

	public void setPatronTypes(List<PatronTypeVO> patronTypes) {
		this.patronTypes = patronTypes;
	}
	
	/**
	 * Appends to whichever list the field currently holds, including one passed to setPatronTypes,
	 * so a caller holding that list sees the addition.
	 */
	public void addPatronType(PatronTypeVO patronType){
		this.patronTypes.add(patronType);
	}
}
