/*
 * Request payload for a patron name list job, bound to PatronNameListJobRequest and extending
 * BaseJobRequestVO. It holds a name range from nameFrom to nameTo. It also holds lists of patron
 * type ids and names, access level ids and names, and patron barcodes. The first four lists are
 * each written inside a wrapper element, with one child element per entry.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronNameListJobRequest")
public class PatronNameListJobRequestVO extends BaseJobRequestVO {
	private static final long serialVersionUID = 1L;
	private String nameFrom;
	private String nameTo;
	/**
	 * Each list starts empty, so its getter returns a usable list unless a setter was given null.
	 */
	private List<Long> patronTypeIDs = new ArrayList<Long>();
	private List<String> patronTypeNames = new ArrayList<String>();
	private List<Long> accessLevelIDs = new ArrayList<Long>();
	private List<String> accessLevelNames = new ArrayList<String>();
	private List<String> patronBarcodes = new ArrayList<String>();

	@XmlElement(name = "nameFrom")
	public String getNameFrom() {
		return nameFrom;
	}

	public void setNameFrom(String nameFrom) {
		this.nameFrom = nameFrom;
	}

	@XmlElement(name = "nameTo")
	public String getNameTo() {
		return nameTo;
	}

	public void setNameTo(String nameTo) {
		this.nameTo = nameTo;
	}

	@XmlElementWrapper(name = "patronTypeIds")
	@XmlElement(name = "patronTypeId")
	public List<Long> getPatronTypeIDs() {
		return patronTypeIDs;
	}

	/**
	 * Setters replace the list reference rather than copying its entries.
	 */
	public void setPatronTypeIDs(List<Long> patronTypeIDs) {
		this.patronTypeIDs = patronTypeIDs;
	}

	/**
	 * Written under patronNames and patronName, not under a name derived from the property.
	 */
	@XmlElementWrapper(name = "patronNames")
	@XmlElement(name = "patronName")
	public List<String> getPatronTypeNames() {
		return patronTypeNames;
	}

	public void setPatronTypeNames(List<String> patronTypeNames) {
		this.patronTypeNames = patronTypeNames;
	}

	@XmlElementWrapper(name = "accessLevelIds")
	@XmlElement(name = "accessLevelId")
	public List<Long> getAccessLevelIDs() {
		return accessLevelIDs;
	}

	public void setAccessLevelIDs(List<Long> accessLevelIDs) {
		this.accessLevelIDs = accessLevelIDs;
	}

	@XmlElementWrapper(name = "accessLevelNames")
	@XmlElement(name = "accessLevelName")
	public List<String> getAccessLevelNames() {
		return accessLevelNames;
	}

	public void setAccessLevelNames(List<String> accessLevelNames) {
		this.accessLevelNames = accessLevelNames;
	}

	/**
	 * Unlike the other lists, this property carries no XML annotation of its own.
	 */
	public List<String> getPatronBarcodes() {
		return patronBarcodes;
	}

	public void setPatronBarcodes(List<String> patronBarcodes) {
		this.patronBarcodes = patronBarcodes;
	}

}
