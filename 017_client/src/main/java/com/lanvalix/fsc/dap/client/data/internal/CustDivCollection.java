/*
 * Gathers CustDivVO entries in a HashSet for JAXB, each written as a custDivVO element under the
 * CustDivCollection root.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CustDivCollection")
public class CustDivCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	private Set<CustDivVO> custDivVOs = new HashSet<>();

	@XmlElement(name = "custDivVO")
	public Set<CustDivVO> getCustDivVOs() {
		return this.custDivVOs;
	}

	public void setCustDivVOs(HashSet<CustDivVO> custDivVOs) {
		this.custDivVOs = custDivVOs;
	}

	/**
	 * Set semantics drop an entry equal to one already held, as judged by CustDivVO's equals and
	 * hashCode, and marshalled order follows hash iteration, not insertion.
	 */
	public void addCustDivVO(CustDivVO vo) {
		this.custDivVOs.add(vo);
	}
}
