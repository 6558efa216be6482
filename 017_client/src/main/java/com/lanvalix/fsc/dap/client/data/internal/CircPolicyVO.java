/*
 * Describes one circ policy, tying a circ type and a patron type together with a loan period for a
 * customer number and division. JAXB marshals it as a CircPolicy element, with each property
 * written as a child element named in its annotation.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;
import com.lanvalix.fsc.dap.util.enums.ActionType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "CircPolicy")
public class CircPolicyVO extends BaseVO {

	private static final long serialVersionUID = 1L;

	private ActionType action;
	private String customerNumber;
	/**
	 * Bound as divisionID, matching CircTypeVO and DeleteCircTypeVO but not the divisionId
	 * spelling used by the request VOs and AccessLevelsVO.
	 */
	private Integer divisionID;
	private CircTypeVO circType;
	private PatronTypeVO patronType;
	/**
	 * Primitive, so an unset loan period reads and marshals as 0 rather than being left out.
	 */
	private int loanPeriod;

	public CircPolicyVO() {

	}

	@XmlElement(name = "action")
	public ActionType getAction() {
		return action;
	}

	public void setAction(ActionType action) {
		this.action = action;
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

	@XmlElement(name = "circType")
	public CircTypeVO getCircType() {
		return circType;
	}

	public void setCircType(CircTypeVO circType) {
		this.circType = circType;
	}

	@XmlElement(name = "patronType")
	public PatronTypeVO getPatronType() {
		return patronType;
	}

	public void setPatronType(PatronTypeVO patronType) {
		this.patronType = patronType;
	}

	@XmlElement(name = "loanPeriod")
	public int getLoanPeriod() {
		return loanPeriod;
	}

	public void setLoanPeriod(int loanPeriod) {
		this.loanPeriod = loanPeriod;
	}
}
