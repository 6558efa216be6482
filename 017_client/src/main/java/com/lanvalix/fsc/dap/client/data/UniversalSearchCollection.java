/*
 * Returns search results under a UniversalSearchCollection root, each a UniversalSearchVO written
 * as a UniversalSearch element, alongside a list of strings written as repeated exceptionList
 * elements.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UniversalSearchCollection")
public class UniversalSearchCollection  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both lists start empty rather than null, so callers can add or iterate without a null check
	 * until a setter replaces them.
	 */
	private List<UniversalSearchVO> universalSearchVOs = new ArrayList<UniversalSearchVO>();
	private List<String> exceptionList = new ArrayList<String>();
	
	@XmlElement(name="UniversalSearch")
	public List<UniversalSearchVO> getUniversalSearchVOs() {
		return universalSearchVOs;
	}
	
	public void setUniversalSearchVOs(List<UniversalSearchVO> universalSearchVOs) {
		this.universalSearchVOs = universalSearchVOs;
	}
	
	@XmlElement(name="exceptionList")
	public List<String> getExceptionList() {
		return exceptionList;
	}

	public void setExceptionList(List<String> exceptionList) {
		this.exceptionList = exceptionList;
	}
	
}
