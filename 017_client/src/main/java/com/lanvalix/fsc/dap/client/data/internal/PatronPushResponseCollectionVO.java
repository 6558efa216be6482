/*
 * Gathers per-site push responses under a PatronPushResponses root, each entry written as a
 * PatronPushResponse element. Entries are appended through addPatronPushResponses, and
 * getDistinctSiteNames reads them back as the set of sites they came from.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "PatronPushResponses")
public class PatronPushResponseCollectionVO implements Serializable{
	private static final long serialVersionUID = 1L;

	private List<PatronPushResponseVO> patronPushResponses = new ArrayList<PatronPushResponseVO>();

	/**
	 * Recreates an empty list when the field is null, for example after
	 * setPatronPushResponses(null), so adding and iterating never meet a null list.
	 */
	@XmlElement(name = "PatronPushResponse")
	public List<PatronPushResponseVO> getPatronPushResponses() {
		if(patronPushResponses == null)
			patronPushResponses = new ArrayList<PatronPushResponseVO>();
		return patronPushResponses;
	}

	public void setPatronPushResponses(List<PatronPushResponseVO> patronPushResponses) {
		this.patronPushResponses = patronPushResponses;
	}

	public void addPatronPushResponses(PatronPushResponseVO patronPushResponses) {
		this.getPatronPushResponses().add(patronPushResponses);
	}
	
	/**
	 * Duplicate names collapse in the HashSet: responses for sites A, B and A yield {A, B}, in no
	 * set order. A response with no site name adds null once.
	 */
	public HashSet<String> getDistinctSiteNames(){
		HashSet<String> distinctSiteNames = new HashSet<String>();
		for(PatronPushResponseVO vo : getPatronPushResponses()){
			distinctSiteNames.add(vo.getSiteName());
		}
		return distinctSiteNames;
	}
}
