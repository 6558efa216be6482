/*
 * Carries lists of homeroom, grade level and user-defined values for patrons, bound to
 * PatronValuesCollection and extending BaseVO.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronValuesCollection")
public class PatronValuesCollectionVO extends BaseVO {
	/**
	 * The lists are not initialised here, so they stay null until set.
	 */
	private List<String> homeroomList;
	private List<String> gradeLevelValueList;
	private List<String> userDefinedValuesList;

	/**
	 * Homerooms are nested in a homerooms wrapper, with one homeroom element per entry.
	 */
	@XmlElementWrapper(name = "homerooms")
	@XmlElement(name = "homeroom")
	public List<String> getHomeroomList() {
		return homeroomList;
	}

	public void setHomeroomList(List<String> homeroomList) {
		this.homeroomList = homeroomList;
	}

	/**
	 * With no wrapper, each entry is written as its own repeated gradeLevelValueList element;
	 * userDefinedValuesList is written the same way.
	 */
	@XmlElement(name = "gradeLevelValueList")
	public List<String> getGradeLevelValueList() {
		return gradeLevelValueList;
	}

	public void setGradeLevelValueList(List<String> gradeLevelValueList) {
		this.gradeLevelValueList = gradeLevelValueList;
	}

	@XmlElement(name = "userDefinedValuesList")
	public List<String> getUserDefinedValuesList() {
		return userDefinedValuesList;
	}

	public void setUserDefinedValuesList(List<String> userDefinedValuesList) {
		this.userDefinedValuesList = userDefinedValuesList;
	}
}
