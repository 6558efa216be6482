/*
 * Describes one circ type for a customer number and division, with its description, default loan
 * period, default flag, two identifiers and a list of circ policies, marshalled by JAXB as a
 * CircType element. toString returns only the description, so printing or listing an instance
 * shows that text.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;
import com.lanvalix.fsc.dap.util.enums.ActionType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircType")
public class CircTypeVO extends BaseVO {
	private static final long serialVersionUID = 1L;

	private ActionType action;
	private Long ktsID;
	private String flrID;
	private String customerNumber;
	private Integer divisionID;
	private String description;

	/**
	 * Has no XmlElement annotation, unlike the other properties, so its binding rests on the JAXB
	 * access rules in effect for the class.
	 */
	private String originalDescription;

	/**
	 * Primitive int, so it is 0 until set and is always marshalled.
	 */
	private int defaultLoanPeriod;
	private boolean defaultCircType;

	/**
	 * Since CircPolicyVO also holds a CircTypeVO, a policy whose circType points back at the type
	 * listing it forms a cycle, which JAXB reports as an error when marshalling.
	 */
	private List<CircPolicyVO> circPolicies = new ArrayList<CircPolicyVO>();

	public CircTypeVO() {

	}
	
	@XmlElement(name = "action")
	public ActionType getAction() {
		return action;
	}

	public void setAction(ActionType action) {
		this.action = action;
	}

	@XmlElement(name = "circPolicies")
	public List<CircPolicyVO> getCircPolicies() {
		return circPolicies;
	}

	public void setCircPolicies(List<CircPolicyVO> circPolicies) {
		this.circPolicies = circPolicies;
	}
	
	public void addCircPolicy(CircPolicyVO circPolicy) {
		this.circPolicies.add(circPolicy);
	}

	@XmlElement(name = "customerNumber")
	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	@XmlElement(name = "divisionID")
	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	@XmlElement(name = "description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlElement(name = "defaultLoanPeriod")
	public int getDefaultLoanPeriod() {
		return defaultLoanPeriod;
	}

	public void setDefaultLoanPeriod(int defaultLoanPeriod) {
		this.defaultLoanPeriod = defaultLoanPeriod;
	}

	/**
	 * Marshalled under the element name isDefault, not defaultCircType.
	 */
	@XmlElement(name = "isDefault")
	public boolean isDefaultCircType() {
		return defaultCircType;
	}
	
	public void setDefaultCircType(boolean defaultCircType) {
		this.defaultCircType = defaultCircType;
	}

	public String getOriginalDescription() {
		return originalDescription;
	}
	
	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	@XmlElement(name = "ktsID")
	public Long getKtsID() {
		return ktsID;
	}
	
	public void setKtsID(Long ktsID) {
		this.ktsID = ktsID;
	}
	
	@XmlElement(name = "flrID")
	public String getFlrID() {
		return flrID;
	}
	
	public void setFlrID(String flrID) {
		this.flrID = flrID;
	}

	/**
	 * Returns description unchanged, so the result is null rather than the text null when no
	 * description is set.
	 */
	@Override
	public String toString() {
		return description;
	}
}
