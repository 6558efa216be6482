/*
 * Returns the outcome of creating a circ type: the resulting CircTypeVO, two boolean flags and a
 * list of strings. JAXB writes the flags as isDuplicate and isInvalidLoanPeriod, both false unless
 * set.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircTypeCreateResponse")
public class CircTypeCreateResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private boolean duplicate;
	private boolean invalidLoanPeriod;
	private List<String> invalidCircPolicyLoanPeriods = new ArrayList<String>();
	private CircTypeVO circType;
	
	@XmlElement(name = "circType")
	public CircTypeVO getCircType() {
		return circType;
	}

	public void setCircType(CircTypeVO circType) {
		this.circType = circType;
	}

	@XmlElement(name = "isDuplicate")
	public boolean isDuplicate() {
		return duplicate;
	}
	
	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}
	
	@XmlElement(name = "isInvalidLoanPeriod")
	public boolean isInvalidLoanPeriod() {
		return invalidLoanPeriod;
	}
	
	public void setInvalidLoanPeriod(boolean invalidLoanPeriod) {
		this.invalidLoanPeriod = invalidLoanPeriod;
	}
	
	/**
	 * The wrapper puts every string inside one invalidCircPolicyLoanPeriods element, one
	 * circPolicy child per entry; for example, a two-entry list marshals as a wrapper holding two
	 * circPolicy elements.
	 */
	@XmlElementWrapper (name="invalidCircPolicyLoanPeriods")
	@XmlElement(name = "circPolicy")	
	public List<String> getInvalidCircPolicyLoanPeriods() {
		return invalidCircPolicyLoanPeriods;
	}

	/**
	 * Keeps the given list itself rather than copying it.
	 */
	public void setInvalidCircPolicyLoanPeriods(List<String> list) {
		invalidCircPolicyLoanPeriods = list;
	}
}
