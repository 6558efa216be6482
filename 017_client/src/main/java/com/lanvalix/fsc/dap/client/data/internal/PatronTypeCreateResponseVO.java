/*
 * Carries the result of creating a patron type: the patron type itself plus one flag per failed
 * validation. Each boolean is written as an is-prefixed element such as isDuplicate. The names of
 * circulation policies with bad loan periods are listed under invalidCircPolicyLoanPeriods, one
 * circPolicy element each.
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
@XmlRootElement(name = "PatronTypeCreateResponse")
public class PatronTypeCreateResponseVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The flags are primitives, so on an instance where nothing was set each reads false, the same
	 * as a passed check.
	 */
	private boolean invalidMaxCheckouts;
	private boolean invalidMaxHolds;
	private boolean invalidReadyHoldsExpiration;
	private boolean duplicate;
	/**
	 * Starts empty so a response with no bad loan periods yields an empty list rather than null.
	 */
	private List<String> invalidCircPolicyLoanPeriods = new ArrayList<String>();
	
	/**
	 * Null until set; nothing in this class ties it to the flags above.
	 */
	private PatronTypeVO patronType;

	@XmlElement(name = "patronType")
	public PatronTypeVO getPatronType() {
		return patronType;
	}

	public void setPatronType(PatronTypeVO patronType) {
		this.patronType = patronType;
	}

	@XmlElement(name = "isDuplicate")
	public boolean isDuplicate() {
		return duplicate;
	}

	public void setDuplicate(boolean duplicate) {
		this.duplicate = duplicate;
	}

	@XmlElement(name = "isInvalidMaxCheckouts")
	public boolean isInvalidMaxCheckouts() {
		return invalidMaxCheckouts;
	}

	public void setInvalidMaxCheckouts(boolean invalidMaxCheckouts) {
		this.invalidMaxCheckouts = invalidMaxCheckouts;
	}

	@XmlElement(name = "isInvalidMaxHolds")
	public boolean isInvalidMaxHolds() {
		return invalidMaxHolds;
	}

	public void setInvalidMaxHolds(boolean invalidMaxHolds) {
		this.invalidMaxHolds = invalidMaxHolds;
	}

	@XmlElement(name = "isInvalidReadyHoldsExpiration")
	public boolean isInvalidReadyHoldsExpiration() {
		return invalidReadyHoldsExpiration;
	}

	public void setInvalidReadyHoldsExpiration(boolean invalidReadyHoldsExpiration) {
		this.invalidReadyHoldsExpiration = invalidReadyHoldsExpiration;
	}

	@XmlElementWrapper(name = "invalidCircPolicyLoanPeriods")
	@XmlElement(name = "circPolicy")
	public List<String> getInvalidCircPolicyLoanPeriods() {
		return invalidCircPolicyLoanPeriods;
	}

	public void setInvalidCircPolicyLoanPeriods(List<String> invalidCircPolicyLoanPeriods) {
		this.invalidCircPolicyLoanPeriods = invalidCircPolicyLoanPeriods;
	}
}
